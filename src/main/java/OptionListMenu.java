/*
 * Shows a wrapped title above a numbered list of options and moves a selection with up/down keys
 * or digit shortcuts. On confirm or back it can record the chosen text in owner.guide, hide the
 * owner's menu and send the selection over the connection, as the flag bits direct. paint
 * recomputes scrollOffset from selectedIndex, and handleKey reads that offset to map digit keys,
 * so the digit mapping follows the last painted window.
 */
import javax.microedition.lcdui.Graphics;

import game.config.GameLabels;

/**
 * Numbered, scrollable option list in a centred panel. Depending on flags, confirm or back can
 * hide the owner's menu and send the choice over owner.connection.
 */
public final class OptionListMenu
{
  int posY;
  String okLabel = "确定";

  String backLabel = "返回";
  /**
   * Bit 0 changes state on a confirm submit and bit 1 on a back submit. Bit 2 submits on confirm
   * and bit 3 on back. Bit 4 hides the owner's menu on confirm and bit 5 on back.
   */
  byte flags = 0;

  int callbackId = 0;

  /**
   * Read by submit for its length, so it must be set whenever flag bit 2 or 3 is on.
   */
  byte[] selectedBytes = null;

  private GameState owner = null;

  private int selectedIndex = 0;

  private String[] options = null;

  private int optionCount;

  private int scrollOffset;

  private int endIndex;

  private String[] titleLines = null;

  private int titleCount = 0;

  private int visibleCount;

  private int left = 30;
  private int height;
  int posX;

  public OptionListMenu(String title, GameState gs, String[] opt)
  {
    owner = gs;
    options = opt;
    optionCount = options.length;

    titleLines = StringUtil.wrap(title, 170);
    titleCount = titleLines.length;
    // Option rows left after the title; e.g. rowHeight 10 with a two-line title leaves 8 rows. The
    // panel height is capped at rowHeight rows.
    visibleCount = GameConfig.rowHeight - titleCount;
    if (optionCount + titleCount >= GameConfig.rowHeight)
      height = (GameConfig.rowHeight * GameConfig.fontHeight);
    else
      height = ((optionCount + titleCount) * GameConfig.fontHeight);
  }

  public final void handleKey(int keyCode)
  {
    // Digit keys '1'..'9' (codes 49..57) pick a visible row; '3' becomes row 2, selects
    // scrollOffset + 2 and is then handled as a confirm (-5). A digit past the list or the window
    // falls through and matches no branch below.
    if ((keyCode >= 49) && (keyCode <= 57)) {
      if ((keyCode -= 49) < optionCount) {
        if (keyCode < visibleCount) {
          selectedIndex = (scrollOffset + keyCode);
          keyCode = -5;
        }
      }
    }
    // Up wraps from the first option to the last, and down wraps from the last back to the first.
    if (keyCode == -1) {
      if (selectedIndex > 0)
        selectedIndex -= 1;
      else
        selectedIndex = (optionCount - 1);
    }
    else if (keyCode == -2) {
      if (selectedIndex < optionCount - 1)
        selectedIndex += 1;
      else
        selectedIndex = 0;
    }
    else if ((keyCode == -6) || (keyCode == -5)) {
      // A null okLabel disables confirm entirely, including the answer sent to owner.guide.
      if (okLabel != null) {
        owner.guide.setPendingAnswer(options[selectedIndex]);
        if ((flags >> 4 & 0x1) == 1) {
          owner.menuVisible = false;
          owner.menuCloseCount += 1;
        }
        // Returning right after the send skips nothing further, since no later branch runs on
        // confirm.
        if ((flags >> 2 & 0x1) == 1) {
          submit(true, (flags & 0x1) == 1);
          return;
        }
      }
    }
    else if ((keyCode == -7) && 
      (backLabel != null)) {
      if ((flags >> 5 & 0x1) == 1) {
        owner.menuVisible = false;
        owner.menuCloseCount += 1;
      }
      if ((flags >> 3 & 0x1) == 1)
        submit(false, (flags >> 1 & 0x1) == 1);
    }
  }

  public final void paint(Graphics g)
  {
    // When the list overflows, the window scrolls so the selection is its last row; e.g.
    // visibleCount 8 and selectedIndex 10 give scrollOffset 3 and endIndex 11.
    if (optionCount > visibleCount) {
      if (selectedIndex + 1 > visibleCount) {
        scrollOffset = ((byte)(selectedIndex + 1 - visibleCount));
        endIndex = ((byte)(scrollOffset + visibleCount));
      } else {
        scrollOffset = 0;
        endIndex = visibleCount;
      }
    } else {
      scrollOffset = 0;
      endIndex = optionCount;
    }
    // Centres the panel vertically on a 320-pixel-high screen; the extra 10 pixels of panel height
    // pad the 5-pixel inset above and below.
    int top = (320 - height) / 2;
    Painter.fillPanel(left, top, 180, height + 10, 3691870, g);
    for (int i = 0; i < titleLines.length; i++)
    {
      Painter.drawText(titleLines[i], left + 5, top + 5 + i * GameConfig.fontHeight, GameConfig.boxWidth, 0, 7590856, g);
    }

    for (int j = scrollOffset; j < endIndex; j++) {
      if (selectedIndex == j) {
        g.setColor(7232059);
        g.fillRect(left + 5, top + 5 + (j - scrollOffset + titleCount) * GameConfig.fontHeight, 170, GameConfig.fontHeight);

        // Numbers shown are 1-based within the window, so they match the digit keys handleKey
        // accepts.
        Painter.drawText((j - scrollOffset + 1) + "." + options[j], left + 5, top + 5 + (j - scrollOffset + titleCount) * GameConfig.fontHeight, GameConfig.boxWidth, 0, 16777215, g);
      }
      else {
        Painter.drawText((j - scrollOffset + 1) + "." + options[j], left + 5, top + 5 + (j - scrollOffset + titleCount) * GameConfig.fontHeight, GameConfig.boxWidth, 0, 14327619, g);
      }

    }

    Painter.drawSoftKeys(okLabel, backLabel, g);
  }

  private boolean submit(boolean accepted, boolean changeState)
  {
    if (changeState) {
      owner.setLoadingState(GameLabels.stateActive);
    }
    // Packet layout: accepted flag, selected index as a byte, count of selectedBytes as a byte,
    // then those bytes.
    owner.packet.reset();
    owner.packet.writeBoolean(accepted);
    owner.packet.writeByte((byte)selectedIndex);
    owner.packet.writeByte((byte)selectedBytes.length);
    for (byte i = 0; i < selectedBytes.length; i = (byte)(i + 1)) {
      owner.packet.writeByte(selectedBytes[i]);
    }
    return owner.connection.sendPacket(callbackId, owner.packet.toByteArray());
  }
}
