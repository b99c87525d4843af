/*
 * Extends a monster with a knock-back slide and blink in state 2, a timed despawn chosen by
 * lifeMode, and a proximity trigger that fires once when the hero enters a 60-pixel box and once
 * when it leaves. The trigger can play an action and show a greeting bubble. statusCodes drive
 * both a head icon (a first code of 4 or less) and name suffixes (codes above 5). Below level 5,
 * some statuses add a flashing hint box beside the icon. releaseResources returns the added fields
 * to their idle values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.config.GameLabels;

public final class UnitSprite extends Monster
{
  /**
   * Indexed by stepCounter as it counts down. Despite the names, the *_X_* tables are subtracted
   * from posY and the *_Y_* tables adjust posX in updateLogic.
   */
  private static final byte[] STEP_Y_OFFSETS = { 1, 0, 0, 0, 1, 0 };

  private static final byte[] STEP_X_OFFSETS_RIGHT = { 23, 3, 5, 8, 6, 0 };

  private static final byte[] STEP_X_OFFSETS_LEFT = { -8, -3, -5, -8, -6, 0 };

  private static final byte[] STEP_X_OFFSETS_UP = { -10, -8, 4, 4, 28, 0 };

  private static final byte[] STEP_Y_OFFSETS_UP = { 16, 15, 13, 10, 8, 0 };

  public static Image statusIcons = null;

  public short lastTargetId = -1;

  public short lastSourceId = -1;

  public String greeting = "";

  private boolean playerNear;

  public byte actionMode = 0;

  public byte actionTarget = -1;

  public byte[] statusCodes = null;

  public byte statusKind;

  /**
   * statusKind is the first code when it is 4 or less, otherwise -1; a null array also gives -1.
   */
  public final void setStatusCodes(byte[] bs)
  {
    this.statusCodes = bs;
    this.statusKind = -1;
    if ((this.statusCodes != null) && (this.statusCodes[0] <= 4))
      this.statusKind = this.statusCodes[0];
  }

  public UnitSprite()
  {
    entityType = 2;
    depth = 2;
  }

  protected final void updateLogic()
  {
    super.updateLogic();

    // state 2: knocked back along the step tables, then blinks before returning to idle
    if (state == 2) {
      // blinkPhase -1 means the slide is still running. stepCounter is decremented before
      // indexing, so the tables are read from the high entries down to index 0.
      if (blinkPhase == -1) {
        stepCounter -= 1;
        int nextX = 0; int nextY = 0;
        if (direction == 2) {
          nextY = posY - STEP_X_OFFSETS_RIGHT[stepCounter];
          nextX = posX - STEP_Y_OFFSETS[stepCounter];
        } else if (direction == 0) {
          nextY = posY - STEP_X_OFFSETS_LEFT[stepCounter];
          nextX = posX - STEP_Y_OFFSETS[stepCounter];
        } else if (direction == 1) {
          nextY = posY - STEP_X_OFFSETS_UP[stepCounter];
          nextX = posX - STEP_Y_OFFSETS_UP[stepCounter];
        } else if (direction == 3) {
          nextY = posY - STEP_X_OFFSETS_UP[stepCounter];
          nextX = posX + STEP_Y_OFFSETS_UP[stepCounter];
        }
        // A step is taken only when collisionAt reports 0. A blocked step zeroes stepCounter,
        // which ends the slide at once and starts the blink.
        if (collisionAt(nextX, nextY) == 0) {
          posY = (short)nextY;
          posX = (short)nextX;
        } else {
          stepCounter = 0;
        }
        if (stepCounter <= 0) {
          knockPhase = 1;
          blinkPhase = 0;
          // Starts four ticks of blinking.
          stepCounter = 4;
        }
      } else if (stepCounter > 0) {
        // With stepCounter 4, 3, 2, 1, blinkPhase becomes 0, 1, 0, 1.
        blinkPhase = ((byte)(stepCounter % 2));
        stepCounter -= 1;
      } else {
        // When the blink ends the unit leaves knock-back and returns to idle. If it is the HUD's
        // selected target, the target lock is released.
        blinkPhase = -1;
        knockedBack = false;
        if ((entityId == scene.selectedTarget) && (entityType == scene.selectedMode)) {
          scene.hud.targetLocked = false;
        }
        setAnimation((byte)0);
        state = 0;
        setAction((byte)0, direction);
        resetMotion();
        syncState();
      }
    }
    // lifeMode 1 despawns after 30 ticks counted only while idle. lifeMode 2 despawns after 100
    // ticks in any state. Either waits while isLocked(0) holds.
    if (lifeMode == 1) {
      if (state == 0) {
        idleTicks += 1;
        if ((idleTicks >= 30) && (!isLocked(0)))
          despawn();
      }
    }
    else if (lifeMode == 2) {
      if (lifeTicks < 100) lifeTicks += 1; else if (!isLocked(0)) {
        this.target = null;
        despawn();
      }

    }

    Position hero = scene.hero;
    // playerNear makes this edge-triggered. The action and greeting fire once on entering the box,
    // and the reset fires once on leaving it.
    if ((hero.posX >= posX - 60) && (hero.posY >= posY - 60) && (hero.posX <= posX + 60) && (hero.posY <= posY + 60)) {
      if (!playerNear) {
        if (actionMode == 1) {
          if ((actionTarget != -1) && (state == 0)) {
            setAction(actionTarget, direction);
          }
          if (!StringUtil.isEmpty(greeting)) {
            Bubble m = new Bubble();
            m.kind = 7;
            m.speaker = this.name;
            m.setStyle(0);
            m.setText(greeting);
            m.align = 2;
            m.offset = 0;
            scene.hud.showBubble((byte)7, m);
          }
        }
        playerNear = true;
      }
    } else if (playerNear) {
      // The unit reverts to idle only if it is still in the action the trigger started, so a state
      // entered since then is kept.
      if ((actionMode == 1) && (actionTarget != -1) && (state == actionTarget)) {
        setAction((byte)0, direction);
      }
      playerNear = false;
    }
    if (hitFlag)
      hitFlag = false;
  }

  protected final void updateAnimation()
  {
    // State 1 plays the attack animation. Without hitFlag it drops back to idle. Animation event 6
    // starts an effect and event 4 applies a hit to linkedTarget; each event is cleared once it
    // has been handled.
    if (state == 1) {
      advanceFrame();
      if (!hitFlag) {
        setAnimation((byte)0);
        setAction((byte)0, direction);
      }
      if (animEvent == 6) {
        animEvent = 0;
        // The effect is skipped when tickCount is a multiple of 20.
        if (tickCount % 20 > 0) {
          super.effectTimer = 50;
          startEffect();
        }
      }
      if (animEvent == 4) {
        applyHit(this.linkedTarget, true, false);
        animEvent = 0;
      } else if (animEvent == 5) {
        animEvent = 0;
      }
    }

    super.updateAnimation();
  }

  /**
   * Codes above 5 are appended as bracketed type names, while 0..4 show only as an icon; e.g.
   * codes {2, 7} add one suffix, the name for 7.
   */
  public final String getDisplayName()
  {
    String label = this.name;
    if (statusCodes != null) {
      for (byte n = 0; n < statusCodes.length; n++) {
        if (statusCodes[n] > 5) {
          label = label + "[" + GameLabels.getTypeName(statusCodes[n]) + "]";
        }
      }
    }
    return label;
  }

  public final void paint(Graphics a)
  {
    super.paint(a);

    int screenX = posX - scene.cameraX;
    int screenY = posY - scene.cameraY;
    if ((visible) && (this.statusKind != -1) && (this.statusKind <= 4)) {
      int iconX = screenX - 5;
      // The icon rises an extra font height when bagPage is below kindTwo, or when it equals
      // kindTwo and this unit is the selected target.
      int iconY = screenY + headOffset - 13 - 
        (GameScreen.bagPage < GameLabels.kindTwo ? 
        GameConfig.fontHeight : 0);
      if ((GameScreen.bagPage == GameLabels.kindTwo) && (scene.selectedMode == entityType) && 
        (scene.selectedTarget == entityId)) {
        iconY -= GameConfig.fontHeight;
      }
      int iconRow = 0;
      // The hint box is drawn only for status kinds 0 and 2 while the scene level is below 5.
      if ((scene.level < 5) && (
        (this.statusKind == 2) || (this.statusKind == 0))) {
        iconX -= 2;
        Image font;
        if ((font = GameConfig.missionFontImage) == null) {
          font = ImageLoader.loadImage("ui/MissionFont.png");
        }
        // hintWidth is a quarter of the font strip. The box shows only when frameCount % 8 is 5, 6
        // or 7, three frames in eight, which makes it flash.
        int hintWidth = font.getWidth() >> 2;
        if (GameState.frameCount % 8 > 4) {
          int frameHeight = font.getHeight() + 4;
          // The box is three quarters of the strip wide plus 10 pixels of padding, and 4 pixels
          // taller than the strip.
          int frameWidth = hintWidth * 3 + 10;
          // bordered box: 2px fill tiles, 4px edges and corners
          Image box;
          if ((box = GameConfig.boxImage) == null) {
            box = ImageLoader.loadImage("ui/box.png");
          }
          // 2-pixel tiles fill between 4-pixel edges; e.g. frameWidth 58 gives (50 >> 1) + 1 = 26
          // columns. Rounding up can overlap the right edge, which is drawn afterwards.
          for (int col = 0; col < (frameWidth - 8 >> 1) + 1; col++) {
            for (int row = 0; row < (frameHeight - 8 >> 1) + 1; row++) {
              Painter.drawRegion(a, box, 4, 4, 2, 2, 0, iconX + 4 + (col << 1), iconY + 4 + (row << 1), GameConfig.boxWidth);
              Painter.drawRegion(a, box, 0, 4, 4, 2, 0, iconX, iconY + 4 + (row << 1), GameConfig.boxWidth);
              Painter.drawRegion(a, box, 6, 4, 4, 2, 0, iconX + frameWidth - 4, iconY + 4 + (row << 1), GameConfig.boxWidth);
            }
            Painter.drawRegion(a, box, 4, 0, 2, 4, 0, iconX + 4 + (col << 1), iconY, GameConfig.boxWidth);
            Painter.drawRegion(a, box, 4, 6, 2, 4, 0, iconX + 4 + (col << 1), iconY + frameHeight - 4, GameConfig.boxWidth);
          }
          Painter.drawRegion(a, box, 0, 0, 4, 4, 0, iconX, iconY, GameConfig.boxWidth);
          Painter.drawRegion(a, box, 6, 0, 4, 4, 0, iconX - 4 + frameWidth, iconY, GameConfig.boxWidth);
          Painter.drawRegion(a, box, 0, 6, 4, 4, 0, iconX, iconY + frameHeight - 4, GameConfig.boxWidth);
          Painter.drawRegion(a, box, 6, 6, 4, 4, 0, iconX - 4 + frameWidth, iconY + frameHeight - 4, GameConfig.boxWidth);

          int textY = iconY + 2;
          int textX = iconX + 5;
          // Kind 0 draws the first quarter followed by the right half. Kind 2 draws the last three
          // quarters in one region. Both fill three quarters of width.
          if (this.statusKind == 0) {
            Painter.drawRegion(a, font, 0, 0, font.getWidth() >> 2, font.getHeight(), 0, textX, textY, GameConfig.boxWidth);
            Painter.drawRegion(a, font, font.getWidth() >> 1, 0, font.getWidth() >> 1, font.getHeight(), 0,
              textX + (font.getWidth() >> 2), textY, GameConfig.boxWidth);
          } else if (this.statusKind == 2) {
            Painter.drawRegion(a, font, font.getWidth() >> 2, 0, (font.getWidth() >> 2) * 3, font.getHeight(), 0, textX,
              textY, GameConfig.boxWidth);
          }
        }
        // The icon shifts left past the hint on every frame, not only when the box is drawn, so it
        // stays put while the box flashes.
        iconX -= hintWidth + 6;
      }
      // Icons are 10x13 cells in one row, with the column taken from statusKind.
      Painter.drawImageRegion(statusIcons, a, iconX, iconY, this.statusKind * 10, iconRow, 10, 13);
    }
  }

  public final void releaseResources()
  {
    super.releaseResources();
    this.statusCodes = null;
    this.statusKind = -1;
    lifeMode = 0;
    this.actionMode = 0;
    this.actionTarget = -1;
    this.lastTargetId = -1;
    this.lastSourceId = -1;
    this.playerNear = false;
    this.greeting = null;
  }

  /**
   * Unless barStyle is 1, draws a 42-pixel bar: two top lines, a 7-row fill from top+2, a 4-high
   * outline from top+5, and a closing line at top+10.
   */
  protected final void paintCursorBar(int left, int top, Graphics a)
  {
    if (barStyle == 1) {
      super.paintCursorBar(left, top, a);
    } else {
      int x2 = left;
      int y2 = top;
      a.setColor(12077571);
      a.drawLine(x2, y2, x2 + 42, y2);
      y2++;
      a.setColor(16763947);
      a.drawLine(x2, y2, x2 + 42, y2);
      y2++;
      a.setColor(2893092);
      a.fillRect(x2, y2, 42, 7);
      y2 += 3;
      a.setColor(16739341);
      a.drawRect(x2, y2, 42, 4);
      y2 += 5;
      a.setColor(8071696);
      a.drawLine(x2, y2, x2 + 42, y2);
    }
  }

  protected final void paintBadge(int left, int top, Graphics a)
  {
    if (barStyle == 1) {
      super.paintBadge(left, top, a);
    } else {
      // Two head-box slices frame the bar's ends. The avatar is drawn clipped to a 21-pixel square
      // right of the bar, and the clip is then reset to the full 240x320 screen.
      Painter.drawImageRegion(GameConfig.headBoxImage, a, left + 42 - 1, top - 3, 5, 23, 23, 20);
      Painter.drawImageRegion(GameConfig.headBoxImage, a, left - 1, top - 3, 0, 23, 5, 20);
      a.setClip(left + 42, top - 6, 21, 21);
      avatar.paintFrame(a, 0, left + 42 + 10, top + 5, 
        false, false, this, (byte)0, null);

      a.setClip(0, 0, 240, 320);
    }
  }
}
