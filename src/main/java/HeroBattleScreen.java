/*
 * A singleton screen for managing mounts. Requests go out on packet ids 658 to 669 through the
 * send helpers, and remove parses each reply from the shared reader into this object's fields.
 * select then picks a state for that reply id and calls showView(181), which leads to update
 * building the controls for that state. render and onEvent read the same fields and the shared
 * messageBox. A yes/no dialog opened with showConfirm comes back to setEnabled under the id it was
 * given, and that id matches the packet it resends. releaseResources frees the parsed data, so the
 * next entry starts empty.
 */
import javax.microedition.lcdui.Graphics;

import game.config.GameLabels;

/**
 * Singleton screen driven by the byte state (0-10). remove stores each server reply for ids
 * 658-669, select maps the reply id to a state, and showView(181) rebuilds the controls.
 * render and onEvent both switch on the same state.
 */
public final class HeroBattleScreen extends BaseScreen {

    // Height of the info bar drawn at the bottom of the skill screens.
    private static final int BOTTOM_BAR_HEIGHT = 4 * GameConfig.fontHeight;
    /**
     * Values 0-10. Set by select, setStateByte and backToSkillEquip; update builds the
     * controls from it.
     */
    private byte state;
    /**
     * Pack position of the last OK press in state 0. update sets it to -1, so the first OK after
     * entering that state always sends mode 0.
     */
    private int lastKey;

    /**
     * Mount shown in the box of states 0 and 7. Reply 659 mode 0 replaces it, 659 mode 1 disposes
     * of it, and 669 mode 0 reads into it. When it is null, drawHeroBox draws the empty
     * placeholder.
     */
    private Mount heroPanel;
    /**
     * Text drawn under the box in state 0, read from reply 659 mode 0.
     */
    private String description;

    /**
     * Lines drawn at the top of state 3, read from reply 662. A reply with a zero count keeps the
     * previous lines.
     */
    private java.lang.String[] hintLines;
    /**
     * Passed, along with both amounts, as the fifth argument of Painter.drawNumber in state 3.
     * Read from reply 662 just before the amounts.
     */
    private byte costLevel;
    /**
     * First amount in state 3, read as a long. The required amount below it is an int.
     */
    private long upgradeCost;
    /**
     * Passed to drawGauge on the third row of the lower panel in state 3.
     */
    private byte upgradePercent;
    private int requiredCost;

    /**
     * The stable's slot count: the number of cells of its grid.
     */
    private byte stableSlots;
    /**
     * Roster length as far as the last reply reported it. Reply 658 mode 1 grows heroes only when
     * its new count is larger than this.
     */
    private byte heroCount;
    /**
     * One Mount per stable cell, indexed by the grid's selected index in render and onEvent. An
     * entry is null where Mount.read returned false, or where reply 658 mode 1 grew the array.
     */
    private Mount[] heroes;

    /**
     * Zero means state 2 builds no grid and answers only the Back key. A 668 reply with a zero
     * count leaves the old skills array in place but still sets this to zero.
     */
    private byte skillCount;
    private ItemCell[] skills;

    /**
     * Count from reply 668. render and update use skillNotes.length instead.
     */
    private byte skillNoteCount;
    private java.lang.String[] skillNotes;

    /**
     * Text rows of state 4. infoCount sets the height of the top panel and the table's y.
     */
    private java.lang.String[] infoLines;
    private int infoCount;
    /**
     * Absolute time in ms from ImageLoader.currentTime(), or 0 when there is no countdown.
     */
    private long infoDeadline;
    /**
     * Absolute time in ms that reply 661 mode 1 sets to seconds*1000 plus
     * ImageLoader.currentTime(). State 6 passes it to drawCountdown.
     */
    private long helpDeadline;
    private byte helperCount;
    /**
     * Taken as sent in reply 665 mode 0, and returned unchanged by getDeadline.
     */
    private long deadline;
    /**
     * Text from reply 665 mode 0, returned by getTitle.
     */
    private java.lang.String notice;
    /**
     * 1 selects state 6 and 0 selects state 5 in select(661). Any other value leaves the state as
     * it was.
     */
    private byte partyMode;
    /**
     * The two party slots. State 5 sends a join only when both slots are non-null, with their ids
     * in index order.
     */
    private Mount[] partyHeroes;
    /**
     * Mounts for the second grid of state 5, built only when partyMode is 0. Null when the reply
     * listed none.
     */
    private Mount[] helperList;

    /**
     * Row count of the state 4 table. onEvent accepts a selected row only below this bound.
     */
    private byte pairCount;
    /**
     * Table rows of two strings each, passed to TableList.setContent.
     */
    private java.lang.String[][] optionPairs;
    /**
     * Byte sent with sendEquip for the table row at the same index.
     */
    private byte[] slotOrder;

    /**
     * Mode byte of the last 663 reply. select(663) goes to state 9 when it is 0 and to state 10
     * otherwise.
     */
    private byte subMode;
    /**
     * Current values, one per attribute, with the matching attrBase and attrNames entries at the
     * same index. All three come from readConfig.
     */
    private int[] attrValues;
    /**
     * Second numeric argument of drawValueBar for each attribute bar.
     */
    private int[] attrBase;
    private java.lang.String[] attrNames;
    private java.lang.String attrNote;
    /**
     * Baseline for the deltas drawn in state 7. It is copied from attrValues on reply 669 mode 0,
     * and again after a successful save that was started by OK (confirmChoice 1).
     */
    private int[] attrBackup;
    /**
     * True after a refresh reply (669 mode 1) until a successful save. While it is set, Back and
     * OK ask whether to save first.
     */
    private boolean attrDirty;

    /**
     * One cell array per tier row of states 8 and 9, filled by replies 663 mode 0 and 667 mode 0.
     * A row is null when its count was zero.
     */
    private ItemCell[][] skillGroups;
    /**
     * Number shown in the label before each tier row, one per entry of skillGroups.
     */
    private byte[] groupTiers;
    /**
     * Cells of the extra grid that state 9 appends with element id 99. It is not built when the
     * reply listed none.
     */
    private ItemCell[] extraItems;
    /**
     * Group grid id that OK in the outfit grid of state 10 jumps back to. It starts at 1, the
     * first group.
     */
    private byte pendingSlot;
    private byte[] pendingLabels;
    /**
     * Groups of state 10, laid out from element id 1 below the outfit grid.
     * ItemCell.clearStateById searches them by type id.
     */
    private ItemCell[][] pendingGroups;
    /**
     * Outfit cells of state 10, grid id 0. sendSwitch mode 2 sends their type ids in order.
     */
    private ItemCell[] outfitItems;
    /**
     * Set by any change to the outfit in state 10, and cleared on entry and by reply 663 mode 2.
     * While it is set, Back asks to save.
     */
    private boolean configChanged;
    /**
     * Passed to Painter.drawNumber along with the value drawn in state 8.
     */
    private byte levelCap;
    /**
     * Value per [group][cell] drawn after the footer label in state 8. It is indexed by
     * messageBox.activeId and the grid's selected index, and reply 667 mode 1 rewrites one entry.
     */
    private int[][] skillLevels;
    /**
     * Records which key opened the save question in state 7: 0 for Back, 1 for OK, and -1 after
     * update. setEnabled(669) and remove(669) read it.
     */
    private byte confirmChoice;

    /**
     * Cleared in releaseResources, so the next getInstance builds a fresh screen.
     */
    private static HeroBattleScreen instance;

    private HeroBattleScreen() {
    }

    /**
     * Builds the screen on the first call, and again on the first call after releaseResources.
     */
    public static HeroBattleScreen getInstance() {
        if (instance == null) {
            instance = new HeroBattleScreen();
        }
        return instance;
    }

    /**
     * Draws the current state. The view argument is not read. Every state draws within x 0 to 240
     * and y 28 to 296, with the title above y 28.
     */
    public final void render(Graphics g, short view) {
        switch (state) {
            case 0: {
                Painter.drawTitle("\u6218\u9a91\u8f6c\u5316", g);
                // State 0: the pack list sits at the bottom, set in update to y 296 minus its
                // height. The upper panel runs from 28 down to the list, and the lower panel from
                // there to 296.
                ListItem packList = messageBox.getElement((byte) 0);
                int upperHeight = packList.y - 28;
                Painter.fillPanel(g, 0, 28, 240, upperHeight);
                int lowerTop = upperHeight + 28;
                Painter.fillPanel(g, 0, lowerTop, 240, 296 - lowerTop);
                // lowerTop - upperHeight works out to 28, so y is 28 + fontHeight/2. For example,
                // with fontHeight 16 the box starts at y 36.
                int y = (lowerTop - upperHeight) + (GameConfig.fontHeight >> 1);
                // The box is ten CJK characters wide and centred. With charWidthCjk 12, bw is 120
                // and x is (240-120)>>1 = 60.
                short bw = (short) (GameConfig.charWidthCjk * 10);
                int bh = 80 + GameConfig.fontHeight;
                int x = (240 - bw) >> 1;
                drawHeroBox(g, x, y, bw, bh);
                Painter.drawText(description, x, (y + bh) + (GameConfig.fontHeight >> 1), 7590856, g);
                messageBox.paint(g);
                break;
            }
            case 1: {
                Painter.drawTitle("\u968f\u8eab\u9a6c\u53a9", g);
                messageBox.paint(g);
                ItemGrid listController = (ItemGrid) (messageBox.getElement((byte) 0));
                // The grid's selection zone picks the soft keys. For zone 2 the mount's slotState
                // chooses between two key sets, and the hint names the '0' shortcut that onEvent
                // handles.
                byte focusZone = listController.getSelectedState();
                switch (focusZone) {
                    case 0: {
                        Painter.drawSoftKeys((byte) 36, (byte) 1, g);
                        break;
                    }
                    case 1: {
                        Painter.drawSoftKeys((byte) -1, (byte) 1, g);
                        break;
                    }
                    case 2: {
                        if (heroes[listController.getSelectedIndex()].slotState == 0) {
                            Painter.drawSoftKeys((byte) 35, (byte) 1, g);
                        } else {
                            Painter.drawSoftKeys((byte) 37, (byte) 1, g);
                        }
                        Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", g);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // When gameScreen.drawOverlay returns true, the overlay is drawn instead of this
                // state's content. The same check guards states 8 to 10.
                if (!gameScreen.drawOverlay(g)) {
                    Painter.drawTitle("\u67e5\u770b\u6218\u9a91", g);
                    int idx = 0;
                    while (true) {
                        if (skillNotes == null) {
                            break;
                        }
                        if (idx >= skillNotes.length) {
                            break;
                        }
                        Painter.drawLines(g, skillNotes, 5, 28);
                        idx++;
                    }
                    // The grid exists only when skillCount is positive, which matches update
                    // building it only in that case.
                    if (skillCount > 0) {
                        messageBox.paint(g);
                        Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", g);
                    }
                }
                break;
            }
            case 3: {
                Painter.drawTitle("\u6218\u9a91\u5347\u7ea7", g);
                // The lower panel is four font lines tall: the owned amount, the required amount
                // and the gauge. With fontHeight 16 the upper panel is 296-64-28 = 204 high, and
                // the lower one starts at 232.
                int upperHeight = 296 - (GameConfig.fontHeight << 2) - 28;
                Painter.fillPanel(g, 0, 28, 240, upperHeight);
                Painter.fillPanel(g, 0, upperHeight + 28, 240, GameConfig.fontHeight << 2);
                int lineX = 5;
                int lineY = 28 + (GameConfig.fontHeight >> 1);
                Painter.drawLines(g, hintLines, lineX, lineY);
                // Adding upperHeight moves lineY from fontHeight/2 below the top panel to
                // fontHeight/2 below the lower panel's top.
                lineY += upperHeight;
                String historyTitle = "\u4f60\u5df2\u62e5\u6709\uff1a";
                g.drawString(historyTitle, lineX, lineY, 0);
                // The amount starts right after the label's pixel width, measured with the default
                // font used for drawing it.
                int valueX = GameConfig.defaultFont.stringWidth(historyTitle) + lineX;
                Painter.drawNumber(null, upgradeCost, valueX, lineY, costLevel, 7590856, g);
                lineY += GameConfig.fontHeight;
                String titleUpgrade = "\u5347\u7ea7\u9700\u8981: ";
                g.drawString(titleUpgrade, lineX, lineY, 0);
                valueX = GameConfig.defaultFont.stringWidth(titleUpgrade) + lineX;
                Painter.drawNumber(null, requiredCost, valueX, lineY, costLevel, 7590856, g);
                lineY += GameConfig.fontHeight;
                Painter.drawGauge(g, upgradePercent, lineX, lineY, 230);
                break;
            }
            case 4: {
                Painter.drawTitle("\u6218\u9a91\u57f9\u517b", g);
                // One line per info row plus one line of margin. With three rows and fontHeight
                // 16, panelHeight is 64.
                int panelHeight = GameConfig.fontHeight * infoCount + GameConfig.fontHeight;
                Painter.fillPanel(g, 0, 28, 240, panelHeight);
                int lineX = 5;
                int lineY = 28 + (GameConfig.fontHeight >> 1);
                Painter.drawLines(g, infoLines, lineX, lineY);
                // The countdown needs at least three lines and a set deadline. It goes right of
                // the third line's text, two lines plus 6 px below the first line.
                if (infoLines != null && infoLines.length > 2 && infoDeadline > 0L) {
                    long remaining = infoDeadline;
                    String timeTitle = infoLines[2];
                    int remainingX = lineX + GameConfig.defaultFont.stringWidth(timeTitle);
                    int remainingY = (lineY + 6) + (GameConfig.fontHeight << 1);
                    Painter.drawCountdown(remaining, g, remainingX, remainingY);
                }
                // This equals 28 + panelHeight, and update places the table one font line below
                // it.
                int lowerTop = (lineY - (GameConfig.fontHeight >> 1)) + panelHeight;
                Painter.fillPanel(g, 0, lowerTop, 240, 296 - lowerTop);
                messageBox.paint(g);
                break;
            }
            case 5: {
                Painter.drawTitle("\u6218\u9a91\u4e92\u52a9", g);
                messageBox.paint(g);
                break;
            }
            case 6: {
                Painter.drawTitle("\u6218\u9a91\u4e92\u52a9\u4e2d", g);
                messageBox.paint(g);
                short remainingX = messageBox.clipX;
                // Countdown row four font lines above 296, with the time drawn right after the
                // label's width.
                int remainingY = 296 - (GameConfig.fontHeight << 2);
                String helperLabel = "\u5269\u4f59\u4e92\u52a9\u65f6\u95f4";
                Painter.drawText("\u5269\u4f59\u4e92\u52a9\u65f6\u95f4", remainingX, remainingY, 7590856, g);
                Painter.drawCountdown(helpDeadline, g, remainingX + GameConfig.defaultFont.stringWidth(helperLabel),
                        remainingY + 6);
                Painter.drawSoftKeys("\u4e2d\u65ad\u643a\u5e26", "\u8fd4\u56de", g);
                break;
            }
            case 7: {
                Painter.drawTitle("\u4e94\u884c\u6d17\u70bc", g);
                short bw = (short) (GameConfig.charWidthCjk * 10);
                int bh = 80 + (GameConfig.fontHeight >> 1);
                int xpos = (240 - bw) >> 1;
                drawHeroBox(g, xpos, 28, bw, bh);
                // Content starts half a line below the box. The bars leave three CJK characters of
                // the 230 px width free.
                int contentY = (bh + 28) + (GameConfig.fontHeight >> 1);
                int barWidth = 230 - GameConfig.charWidthCjk * 3;
                int barHeight = GameConfig.fontHeight;
                String oldText = "";
                int ic = 0;
                // For each attribute, the name is drawn first and its bar one line below.
                // drawValueBar returns the y after the bar, and a quarter line of gap is added
                // before the next attribute.
                for (int idx = 0; attrValues != null && idx < attrValues.length; idx++) {
                    Painter.drawText(attrNames[idx], 5, contentY, GameConfig.boxWidth, -1, 14327619, g);
                    int barY = contentY + GameConfig.fontHeight;
                    // The delta against the baseline is drawn with a sign: value 12 against backup
                    // 9 gives "+3", and 7 against 9 gives "-2". Equal values draw no text. Without
                    // a baseline, oldText stays empty.
                    if (attrBackup != null) {
                        if (attrValues[idx] > attrBackup[idx]) {
                            oldText = "+" + (attrValues[idx] - attrBackup[idx]);
                            ic = 7590856;
                        } else if (attrValues[idx] < attrBackup[idx]) {
                            oldText = "" + (attrValues[idx] - attrBackup[idx]);
                            ic = Colors.negativeText;
                        } else {
                            oldText = "";
                        }
                    }
                    contentY = Painter.drawValueBar(g, oldText, ic, false, attrValues[idx], attrBase[idx], 5, barY,
                            barWidth, barHeight) + (GameConfig.fontHeight >> 2);
                }
                Painter.drawText(attrNote, 5, contentY, 7590856, g);
                Painter.drawSoftKeys((byte) 38, (byte) 1, g);
                Painter.drawSoftKeyLabelsAt(296, "\u4fdd\u5b58", null, g);
                break;
            }
            case 8: {
                if (!gameScreen.drawOverlay(g)) {
                    Painter.drawTitle("\u6280\u80fd\u5347\u7ea7", g);
                    messageBox.paint(g);
                    // drawSelectedInfo returns the y of the name row in the bottom bar. The
                    // requirement footer goes one font line above it.
                    int infoY = drawSelectedInfo(g);
                    Painter.drawSoftKeys((byte) 14, (byte) 1, g);
                    Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", g);
                    int footerY = infoY - GameConfig.fontHeight;
                    ItemGrid listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                    String levelRequirementLabel = "\u5347\u7ea7\u9700\u8981: ";
                    Painter.drawText("\u5347\u7ea7\u9700\u8981: ", 5, footerY, 0, -1, Colors.labelText, g);
                    int levelX = 5 + GameConfig.defaultFont.stringWidth(levelRequirementLabel);
                    // The value comes from the active group's row at the cell under the cursor, so
                    // it changes as the cursor moves.
                    if (skillLevels != null) {
                        Painter.drawNumber(null,
                                skillLevels[messageBox.activeId][listController.getSelectedIndex()],
                                levelX, footerY, levelCap, 7590856, g);
                    }
                }
                break;
            }
            case 9: {
                if (!gameScreen.drawOverlay(g)) {
                    Painter.drawTitle("\u6280\u80fd\u88c5\u5907", g);
                    messageBox.paint(g);
                    drawSelectedInfo(g);
                    Painter.drawSoftKeys((byte) 34, (byte) 1, g);
                    Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", g);
                }
                break;
            }
            case 10: {
                if (!gameScreen.drawOverlay(g)) {
                    Painter.drawTitle("\u6280\u80fd\u88c5\u5907", g);
                    messageBox.paint(g);
                    Painter.drawSoftKeys((byte) 34, (byte) 1, g);
                    drawSelectedInfo(g);
                    Painter.drawSoftKeys((byte) 34, (byte) 1, g);
                    // In the outfit grid (id 0) the hint names the '#' key that onEvent handles as
                    // code 35 to clear a cell. In group grids it names the '0' detail key.
                    if (messageBox.activeId == 0) {
                        Painter.drawSoftKeys((byte) 34, (byte) 1, g);
                        Painter.drawHint("#\u952e\u5378\u4e0b", g);
                    } else {
                        Painter.drawSoftKeys((byte) 33, (byte) 1, g);
                        Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", g);
                    }
                }
                break;
            }
        }
    }

    /**
     * Fills the bottom bar of BOTTOM_BAR_HEIGHT and writes the selected cell's label, with its
     * level right-aligned at x 235 when getQuantity is positive. With fontHeight 16 the bar starts
     * at 232, and the returned y is 236 when a cell is selected and 232 when none is.
     */
    private int drawSelectedInfo(Graphics g) {
        int height = BOTTOM_BAR_HEIGHT;
        int y = 296 - height;
        Painter.fillPanel(g, 0, y, 240, height);
        ItemGrid listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
        ItemCell slot = (ItemCell) (listController.getSelectedItem());
        if (slot != null) {
            y += GameConfig.fontHeight >> 2;
            String name = slot.getLabel();
            Painter.drawText(name, 5, y, 14327619, g);
            if (slot.getQuantity() > 0) {
                // Anchor 24 is Graphics.RIGHT|Graphics.TOP, so the text ends at x 235.
                Painter.drawText("\u7b49\u7ea7:" + slot.getQuantity(), 235, y, 24, -1, 14327619, g);
            }
        }
        return y;
    }

    /**
     * The mount is painted at the box centre, its quantity at the bottom centre, and its back and
     * front parts at the top-left and top-right corners. Without a mount, a labelled placeholder
     * is drawn in Colors.emptyText.
     */
    private void drawHeroBox(Graphics g, int x, int y, int width, int height) {
        if (heroPanel != null) {
            Painter.drawLabelBox(g, x, y, width, height, null, 3224638);
            heroPanel.paint(g, x + (width >> 1), y + (height >> 1));
            heroPanel.paintQuantity(g, x + (width >> 1), y + height);
            heroPanel.paintBack(g, x, y);
            heroPanel.paintFront(g, x + width, y);
        } else {
            Painter.drawLabelBox(g, x, y, width, height, "<\u7a7a>", Colors.emptyText);
        }
    }

    /**
     * Menu commands 132-140 send their request with default arguments. 140 only asks for
     * confirmation; the request goes out from setEnabled(664).
     */
    public final boolean canHandle(short command) {
        switch (command) {
            case 132: {
                sendEnhance((byte) 0, 0);
                return true;
            }
            case 133: {
                sendJoin((byte) 4, 0, 0);
                return true;
            }
            case 134: {
                sendUpgrade((byte) 0, 0);
                return true;
            }
            case 136: {
                sendEquip(gameContext.roleId, (byte) 0, (byte) 0);
                return true;
            }
            case 135: {
                sendRequest(gameContext.roleId);
                return true;
            }
            case 137: {
                sendAssist(gameContext.roleId, (byte) 0);
                return true;
            }
            case 138: {
                sendOrder((byte) 0);
                return true;
            }
            case 139: {
                sendSwitch((byte) 0, (byte) 0);
                return true;
            }
            case 140: {
                showConfirm("\u653e\u751f\u4f1a\u8ba9\u4f60\u6c38\u8fdc\u5931\u53bb\u5b83\uff0c\u4f60\u771f\u7684\u5fcd\u5fc3\u5417\uff1f",
                        664);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    // Builds the controls for the current state; the argument is not used.
    public final void update(short view) {
        switch (this.state) {
            case 0: {
                // State 0: element 0 of the layout is an ItemSlot over the bag's assets, with
                // gameScreen as its owner, and it is pinned to the bottom edge at 296.
                loadLayout("data/ui/SinglePack.bin");
                ItemSlot packList = (ItemSlot) messageBox.getElement((byte) 0);
                packList.owner = gameScreen;
                packList.setItems(gameContext.bag.assets);
                packList.y = (short) (296 - packList.height);
                int count = packList.getPackItems().length;
                // Positions with no item, or with an item whose category is not 14, are disabled,
                // so OK can act only on category-14 items.
                for (byte i1 = 0; i1 < count; i1++) {
                    Item temp = gameContext.bag.assets[i1];
                    if (temp == null || temp.category != 14) {
                        packList.setDisabled(i1, true);
                    }
                }
                gameContext.loadIcons(gameContext.bag.getIconIds((byte) 4), true);
                lastKey = -1;
                break;
            }
            case 1: {
                // State 1 replaces layout element 0 with a two-column grid of 120x98 cells. Two
                // columns of 120 px fill the 240 px width. With upId and downId at -1, vertical
                // keys stay inside the grid.
                loadLayout("/data/ui/SinglePack.bin");
                messageBox.removeElement(0);
                messageBox.clipY = 28;
                messageBox.clipHeight = 296;
                messageBox.anchorX = 0;
                ItemGrid listController = new ItemGrid(messageBox);
                listController.id = 0;
                listController.x = 0;
                listController.y = messageBox.clipY;
                listController.width = 240;
                listController.height = messageBox.clipHeight;
                listController.init(stableSlots, (byte) 2, (short) 120, (short) 98, heroes);
                listController.enableEditing(true);
                listController.upId = -1;
                listController.downId = -1;
                messageBox.addElement(listController);
                messageBox.setActiveId(listController.id);
                break;
            }
            case 2: {
                if (skillCount >= 1) {
                    loadLayout("/data/ui/SinglePack.bin");
                    messageBox.removeElement(0);
                    // The grid starts below the note lines drawn by render (none before a reply brings
                    // some).
                    messageBox.clipY = (short) (28 + (skillNotes == null ? 0 : skillNotes.length) * GameConfig.fontHeight);
                    messageBox.clipHeight = 296;
                    ItemGrid listController = new ItemGrid(messageBox);
                    listController.id = 0;
                    listController.x = messageBox.clipX;
                    listController.y = messageBox.clipY;
                    byte cellCount = (byte) (skills.length);
                    listController.width = (short) (32 * (cellCount + 1));
                    listController.height = (short) ((byte) (ImageLoader.divideRoundUp(cellCount, cellCount)) * 20);
                    listController.init(cellCount, cellCount, (short) 32, (short) 20, skills);
                    listController.rightId = -1;
                    listController.leftId = -1;
                    messageBox.addElement(listController);
                    messageBox.setActiveId(listController.id);
                }
                break;
            }
            case 4: {
                loadLayout("/data/ui/commList2.bin");
                // State 4: the table is split into two equal columns, so a width of 230 gives 115
                // and 115.
                TableList table = (TableList) messageBox.getElement((byte) 0);
                table.setHeaders(null);
                short[] columnWidths = new short[]{
                    (short) (table.width >> 1),
                    (short) (table.width >> 1)
                };
                table.setColumnWidths(columnWidths, table.width);
                // The table starts one font line below the info panel, whose bottom render
                // computes as 28 + fontHeight*(infoCount+1).
                table.y = (short) (GameConfig.fontHeight * infoCount + GameConfig.fontHeight + 28
                        + GameConfig.fontHeight);
                table.height = (short) (296 - table.y);
                // A reply with no rows leaves the table empty.
                if (optionPairs != null) {
                    table.setContent(null, optionPairs, null, null);
                }
                messageBox.setActiveId(table.id);
                messageBox.groupState = 2;
                break;
            }
            case 5:
            case 6: {
                // States 5 and 6 share the main grid of the two party slots, labelled through
                // setLabels. The helper grid is added only when partyMode is 0, one line below the
                // main grid and stretched to y 296.
                loadLayout("/data/ui/SinglePack.bin");
                messageBox.removeElement(0);
                messageBox.clipY = 28;
                messageBox.clipHeight = 296;
                short y = messageBox.clipY;
                ItemGrid mainGrid = createSlotGrid((byte) 0, y, (short) 0, partyHeroes);
                messageBox.addElement(mainGrid);
                mainGrid.setLabels(new String[]{"<\u4e3b\u5750\u9a91>", "<\u4ece\u5750\u9a91>"});
                if (partyMode == 0) {
                    short helperY = (short) (mainGrid.y + mainGrid.height + GameConfig.fontHeight);
                    messageBox.addElement(createSlotGrid((byte) 1, helperY, (short) (296 - helperY), helperList));
                }
                messageBox.setActiveId(mainGrid.id);
                break;
            }
            case 7: {
                // State 7 builds no controls, because render draws everything from the attribute
                // arrays. Entry clears the unsaved flag and any pending choice.
                attrDirty = false;
                confirmChoice = -1;
                break;
            }
            case 8: {
                initSkillGroups(skillGroups, groupTiers);
                break;
            }
            case 9: {
                initSkillGroups(skillGroups, groupTiers);
                if (extraItems != null) {
                    int gapX = GameConfig.charWidthCjk << 1;
                    int itemCount = messageBox.getElementCount();
                    // layoutLevelButtons adds one label and one grid per group, so n groups give
                    // 2n elements and the last grid has id n-1. With 3 groups, itemCount is 6 and
                    // lastGroup is (6-1)>>1 = 2.
                    byte lastGroup = (byte) ((itemCount - 1) >> 1);
                    ListItem lastGrid;
                    (lastGrid = messageBox.getElement(lastGroup)).downId = 99;
                    short bottom = (short) (lastGrid.y + lastGrid.height);
                    short y = (short) (bottom + (GameConfig.fontHeight >> 1));
                    byte extraId = (byte) itemCount;
                    ListItem titleLabel = Label.create(messageBox, extraId, (short) 5, y, "\u589e\u5e45");
                    messageBox.addElement(titleLabel);
                    short gridX = (short) (gapX + 5);
                    ListItem extraGrid;
                    (extraGrid = createSkillGrid(extraId, gridX, y, (short) (240 - gridX),
                            extraItems)).id = 99;
                    extraGrid.downId = -1;
                    // The extra grid links up to the last tier and ends the chain downward. This
                    // replaces the id+1 and id-1 links that createSkillGrid set.
                    extraGrid.upId = lastGroup;
                    messageBox.addElement(extraGrid);
                    // The scroll extent becomes the extra grid's bottom, measured from clipY.
                    messageBox.anchorX = (short) (y + extraGrid.height - messageBox.clipY);
                }
                break;
            }
            case 10: {
                loadLayout("/data/ui/SinglePack.bin");
                messageBox.removeElement(0);
                messageBox.clipY = 28;
                // State 10: the scroll area stops above the bottom bar that drawSelectedInfo
                // fills.
                messageBox.clipHeight = (short) (296 - BOTTOM_BAR_HEIGHT - messageBox.clipY);
                messageBox.anchorX = messageBox.clipHeight;
                short y = (short) (messageBox.clipY + (GameConfig.fontHeight >> 1));
                // At x 20 and width 200, createSkillGrid gives 200/32 = 6 columns.
                ListItem outfitGrid = createSkillGrid((byte) 0, (short) 20, y, (short) 200, outfitItems);
                messageBox.addElement(outfitGrid);
                short bottom = (short) (y + outfitGrid.height);
                short groupsY = (short) (bottom + (GameConfig.fontHeight >> 2));
                // Groups start at id 1, so the first group's upId (id-1) points back to the outfit
                // grid at id 0.
                // layoutLevelButtons adds clipY itself, and groupsY already holds it.
                layoutLevelButtons(messageBox, (byte) 1, pendingGroups, pendingLabels, groupsY - messageBox.clipY);
                // Focus starts in the outfit grid because layoutLevelButtons sets the active id to
                // 0, and OK there first jumps to group 1. Entry also treats the outfit as
                // unchanged.
                pendingSlot = 1;
                configChanged = false;
                break;
            }
        }
    }

    /**
     * Rebuilds the scroll area above the bottom bar and lays out the tier rows from the top of the
     * clip, with grid ids counting from 0.
     */
    private void initSkillGroups(ItemCell[][] groups, byte[] tiers) {
        loadLayout("/data/ui/SinglePack.bin");
        messageBox.removeElement(0);
        messageBox.clipY = 28;
        messageBox.clipHeight = (short) (296 - messageBox.clipY - BOTTOM_BAR_HEIGHT);
        messageBox.anchorX = messageBox.clipHeight;
        layoutLevelButtons(messageBox, (byte) 0, groups, tiers, 0);
    }

    /**
     * For each group, a tier label goes at x 5 and a grid to its right, with grid ids counting up
     * from baseIndex. Each next row starts a quarter line below the previous grid. With
     * charWidthCjk 12 the grids start at x 29 and are 211 wide, which gives 6 columns.
     */
    private void layoutLevelButtons(Scene scene, byte baseIndex, ItemCell[][] groups, byte[] levels, int startY) {
        int labelWidth = GameConfig.charWidthCjk << 1;
        short y = (short) (scene.clipY + startY);
        int count = groups.length;
        ListItem lastGrid = null;
        for (int i = 0; i < count; i++) {
            scene.addElement(Label.create(scene, (byte) (baseIndex + count), (short) 5, y, "" + levels[i] + "\u7ea7"));
            short gridX = (short) (labelWidth + 5);
            short gridWidth = (short) (240 - gridX);
            byte idx = baseIndex;
            baseIndex++;
            lastGrid = createSkillGrid(idx, gridX, y, gridWidth, groups[i]);
            scene.addElement(lastGrid);
            short bottom = (short) (y + lastGrid.height);
            y = (short) (bottom + (GameConfig.fontHeight >> 2));
        }
        // The last grid's down link is removed so focus cannot leave the chain, and anchorX
        // records the content height below clipY. Both steps are skipped when groups is empty.
        if (lastGrid != null) {
            lastGrid.downId = -1;
            scene.anchorX = (short) (lastGrid.y + lastGrid.height - scene.clipY);
        }
        scene.setActiveId((byte) 0);
    }

    /**
     * A two-column grid with cells seven CJK characters wide and 74 px high. A null item array
     * still gives two cells. A height of 0 means one row of 74. All four links are -1, so state 5
     * moves focus between grids only through its own OK handling.
     */
    private ItemGrid createSlotGrid(byte id, short y, short height, GridCell[] slotItems) {
        ItemGrid picGridScreen = new ItemGrid(messageBox);
        short cellWidth = (short) (GameConfig.charWidthCjk * 7);
        byte itemCount = 2;
        if (slotItems != null) {
            itemCount = (byte) slotItems.length;
        }
        picGridScreen.id = id;
        picGridScreen.x = 0;
        picGridScreen.y = y;
        picGridScreen.width = 240;
        if (height == 0) {
            height = 74;
        }
        picGridScreen.height = height;
        picGridScreen.init(itemCount, (byte) 2, cellWidth, (short) 74, slotItems);
        picGridScreen.enableEditing(true);
        picGridScreen.upId = -1;
        picGridScreen.downId = -1;
        picGridScreen.leftId = -1;
        picGridScreen.rightId = -1;
        return picGridScreen;
    }

    // Grid linked to the grids directly above and below it.
    private ListItem createSkillGrid(byte id, short x, short y, short width, GridCell[] slotItems) {
        ItemGrid listControllerItemEntry;
        (listControllerItemEntry = new ItemGrid(messageBox)).id = id;
        listControllerItemEntry.x = x;
        listControllerItemEntry.y = y;
        listControllerItemEntry.width = width;
        // Columns are width/32 and rows are rounded up at 30 px each. Width 211 gives 6 columns,
        // and 8 cells then give 2 rows, 60 px high.
        byte slotCount = (byte) slotItems.length;
        byte columns = (byte) (width / 32);
        listControllerItemEntry.height = (short) ((byte) (ImageLoader.divideRoundUp(slotCount, columns)) * 30);
        listControllerItemEntry.init(slotCount, columns, (short) 32, (short) 30, slotItems);
        listControllerItemEntry.downId = (byte) (id + 1);
        listControllerItemEntry.upId = (byte) (id - 1);
        listControllerItemEntry.rightId = -1;
        listControllerItemEntry.leftId = -1;
        return listControllerItemEntry;
    }

    /**
     * Routes a key for the current state. The view argument is not read. In every state -7 backs
     * out, and keys a state does not claim go to messageBox.handleKey except where the state has
     * no default.
     */
    public final void onEvent(int keyCode, short view) {
        ItemGrid listController;
        switch (state) {
            case 0: {
                switch (keyCode) {
                    case -7: {
                        close();
                        break;
                    }
                    case -6:
                    case -5: {
                        ItemSlot packList = (ItemSlot) messageBox.getElement((byte) 0);
                        // With nothing in the pack, OK and the left key do nothing.
                        if (packList.isEmpty()) {
                            break;
                        }
                        byte id = packList.getSelectedIndex();
                        // The first OK on a position sends mode 0, and a repeated OK on it sends
                        // mode 2. Mode 1 goes out only from setEnabled(659).
                        if (lastKey != id) {
                            lastKey = id;
                            sendSkill(packList.getSelectedIndex(), (byte) 0);
                        } else {
                            sendSkill(packList.getSelectedIndex(), (byte) 2);
                        }
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (keyCode) {
                    case -7: {
                        close();
                        break;
                    }
                    case -6:
                    case -5: {
                        listController = (ItemGrid) (messageBox.getElement((byte) 0));
                        // Zone 0 sends mode 1 with mount id 0, and zone 2 sends mode 2 with the
                        // selected mount's id. Both are unconfirmed, and if reply 658 asks for
                        // confirmation, setEnabled(658) resends mode 1 confirmed.
                        switch (listController.getSelectedState()) {
                            case 0: {
                                sendFight((byte) 1, gameContext.roleId, 0, false);
                                break;
                            }
                            case 2: {
                                sendFight((byte) 2, gameContext.roleId,
                                        heroes[listController.getSelectedIndex()].id, false);
                                break;
                            }
                        }
                        break;
                    }
                    case '0': {
                        listController = (ItemGrid) (messageBox.getElement((byte) 0));
                        switch (listController.getSelectedState()) {
                            case 2: {
                                // '0' on a mount asks packet 668 for that mount's details. Reply
                                // 668 fills skills and skillNotes, and select(668) moves to state
                                // 2.
                                int mountId = heroes[listController.getSelectedIndex()].id;
                                int id = gameContext.roleId;
                                setStatus(GameLabels.stateActive);
                                requestWriter.reset();
                                requestWriter.writeInt(id);
                                requestWriter.writeInt(mountId);
                                connection.sendPacket(668, requestWriter.toByteArray());
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // While a dialog is open, handleDialog takes the key. The same check opens states
                // 8 to 10.
                if (gameScreen.handleDialog()) {
                    break;
                }
                switch (keyCode) {
                    case -7: {
                        // Back returns to state 1 by rebuilding the stable grid from the kept
                        // roster, with no new request.
                        state = 1;
                        showView((short) 181);
                        break;
                    }
                    case -6:
                    case -5:
                    case '0': {
                        if (skillCount > 0) {
                            applySelection((ItemGrid) (messageBox.getElement((byte) 0)));
                        }
                        break;
                    }
                    default: {
                        if (skillCount > 0) {
                            messageBox.handleKey(keyCode);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case -7: {
                        goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        // OK sends assist mode 1 for the player's role. State 3 has no default
                        // branch, so other keys are ignored.
                        sendAssist(gameContext.roleId, (byte) 1);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (keyCode) {
                    case -7: {
                        goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        TableList table = (TableList) messageBox.getElement((byte) 0);
                        short idx = table.getSelectedIndex();
                        // The selected row must be a parsed row, and its byte in slotOrder is the
                        // value sent.
                        if (idx > -1 && idx < pairCount) {
                            sendEquip(gameContext.roleId, (byte) 1, slotOrder[idx]);
                        }
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (keyCode) {
                    case -7: {
                        goBack();
                        return;
                    }
                    case -6: {
                        String tip = "\u8bf7\u9009\u62e9\u8981\u643a\u5e26\u7684\u6218\u9a91";
                        // Both party slots must be filled before the join (mode 0) goes out.
                        // Otherwise the prompt is shown and nothing is sent.
                        if (partyHeroes == null) {
                            showMessage(tip);
                            return;
                        }
                        for (int idx = 0; idx < partyHeroes.length; idx++) {
                            if (partyHeroes[idx] == null) {
                                showMessage(tip);
                                return;
                            }
                        }
                        sendJoin((byte) 0, partyHeroes[0].id, partyHeroes[1].id);
                        break;
                    }
                    case -5: {
                        // setActiveId deselects the grid at the current activeId, so the new id is
                        // computed aside; bumping activeId first left both grids showing a cursor.
                        messageBox.setActiveId((byte) ((messageBox.activeId + 1) % 2));
                        // After focus wraps back to the main grid, the items under the two cursors
                        // swap: the helper picked in grid 1 moves into the main grid's selected
                        // slot, and whatever was there moves into the helper grid. So one OK press
                        // selects in the helper grid, and the next one places the pick.
                        if (messageBox.activeId == 0) {
                            ItemGrid itemGrid = (ItemGrid) (messageBox.getElement((byte) 0));
                            ItemGrid itemGrid2 = (ItemGrid) (messageBox.getElement((byte) 1));
                            GridCell mainItem = itemGrid.getSelectedItem();
                            itemGrid.setSelectedItem(itemGrid2.getSelectedItem());
                            itemGrid2.setSelectedItem(mainItem);
                        }
                        return;
                    }
                    default: {
                        break;
                    }
                }
                messageBox.handleKey(keyCode);
                break;
            }
            case 6: {
                switch (keyCode) {
                    case -7: {
                        goBack();
                        break;
                    }
                    case -6: {
                        // On yes, setEnabled sends join mode 1 with both party mounts.
                        showConfirm("\u4e2d\u65ad\u5c06\u65e0\u6cd5\u6536\u83b7\u7ecf\u9a8c\uff0c\u771f\u7684\u8981\u4e2d\u65ad\u5417\uff1f",
                                661);
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 7: {
                // The same save question serves Back (choice 0, leave after answering) and OK
                // (choice 1, stay).
                String confirmation = "\u4e94\u884c\u5c5e\u6027\u5df2\u7ecf\u5237\u65b0\uff0c\u8981\u4fdd\u5b58\u5417\uff1f";
                switch (keyCode) {
                    case -7: {
                        if (attrDirty) {
                            confirmChoice = 0;
                            showConfirm(confirmation, 669);
                        } else {
                            // With nothing unsaved, Back sends mode 3 and leaves at once.
                            // sendOrder does not set the busy status for mode 3, since no reply is
                            // awaited here.
                            sendOrder((byte) 3);
                            goBack();
                        }
                        break;
                    }
                    case -6: {
                        // Requests a refresh, mode 1. Reply 669 mode 1 loads the new values and
                        // marks them unsaved.
                        sendOrder((byte) 1);
                        break;
                    }
                    case -5: {
                        if (attrDirty) {
                            confirmChoice = 1;
                            showConfirm(confirmation, 669);
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                if (gameScreen.handleDialog()) {
                    break;
                }
                switch (keyCode) {
                    case -7: {
                        goBack();
                        break;
                    }
                    case -5:
                    case -6: {
                        // Upgrades the selected cell with enhance mode 1. Reply 667 mode 2 may ask
                        // for confirmation, which setEnabled(667) resends, and mode 1 replaces the
                        // cell and its requirement.
                        listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                        ItemCell slot = (ItemCell) (listController.getSelectedItem());
                        sendEnhance((byte) 1, slot.getTypeId());
                        break;
                    }
                    case '0': {
                        listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                        applySelection(listController);
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 9: {
                if (gameScreen.handleDialog()) {
                    break;
                }
                switch (keyCode) {
                    case -7: {
                        goBack();
                        break;
                    }
                    case -5:
                    case -6: {
                        byte lastIdx = messageBox.activeId;
                        // The extra grid (id 99) cannot be equipped. Any other grid sends its id
                        // as the group with switch mode 1.
                        if (lastIdx == 99) {
                            showMessage("\u589e\u5e45\u6280\u80fd\u65e0\u9700\u88c5\u5907");
                        } else {
                            sendSwitch((byte) 1, lastIdx);
                        }
                        break;
                    }
                    case '0': {
                        listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                        applySelection(listController);
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 10: {
                if (gameScreen.handleDialog()) {
                    break;
                }
                switch (keyCode) {
                    case -7: {
                        // From the outfit grid, Back leaves to state 9, asking first through
                        // dialog 663 when the outfit changed. From a group grid, it only returns
                        // focus to the outfit grid.
                        if (messageBox.activeId == 0) {
                            if (configChanged) {
                                showConfirm("\u6280\u80fd\u88c5\u5907\u914d\u7f6e\u5df2\u88ab\u66f4\u6539\uff0c\u662f\u5426\u540c\u610f\u5e2e\u4f60\u81ea\u52a8\u4fdd\u5b58\uff1f",
                                        663);
                            } else {
                                backToSkillEquip();
                            }
                        } else {
                            messageBox.setActiveId((byte) 0);
                        }
                        break;
                    }
                    case -6: {
                        // Saves the current outfit. sendSwitch mode 2 sends every outfit type id.
                        sendSwitch((byte) 2, (byte) 0);
                        break;
                    }
                    case -5: {
                        // OK in the outfit grid jumps to the last group used. OK in a group copies
                        // the selected cell into the outfit cell under that grid's cursor, unless
                        // the cell reports isActive, and then focus returns to the outfit grid.
                        if (messageBox.activeId == 0) {
                            messageBox.setActiveId(pendingSlot);
                            break;
                        }
                        pendingSlot = messageBox.activeId;
                        ItemGrid listController2 = (ItemGrid) (messageBox.getElement(pendingSlot));
                        ItemCell slot2 = (ItemCell) (listController2.getSelectedItem());
                        ItemGrid listController3 = (ItemGrid) (messageBox.getElement((byte) 0));
                        ItemCell slot3 = (ItemCell) (listController3.getSelectedItem());
                        if (slot2 != null) {
                            if (slot2.isActive()) {
                                showMessage("\u8be5\u6280\u80fd\u5df2\u6fc0\u6d3b");
                            } else {
                                configChanged = true;
                                // The markers of the outfit cell's current id are cleared before
                                // copyFrom, because afterwards the cell holds the new id.
                                ItemCell.clearStateById(pendingGroups, slot3.getTypeId());
                                slot3.copyFrom(slot2);
                                messageBox.setActiveId((byte) 0);
                            }
                        }
                        break;
                    }
                    case 35: {
                        // Code 35 is the '#' character. It clears the selected outfit cell, and
                        // only while the outfit grid has focus.
                        if (messageBox.activeId == 0) {
                            configChanged = true;
                            ItemGrid listController2 = (ItemGrid) (messageBox.getElement((byte) 0));
                            ItemCell slot2 = (ItemCell) (listController2.getSelectedItem());
                            // Clears the group markers before slot2.reset(), while the slot still
                            // holds the id to look up.
                            ItemCell.clearStateById(pendingGroups, slot2.getTypeId());
                            slot2.reset();
                        }
                        break;
                    }
                    case '0': {
                        listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                        applySelection(listController);
                        break;
                    }
                    default: {
                        messageBox.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns to state 9 and rebuilds it from the skillGroups already held, with no new request.
     */
    private void backToSkillEquip() {
        state = 9;
        showView((short) 181);
    }

    /**
     * Acts only on an item zone (state 2) whose cell has a positive category. The cell's id, name
     * and category are copied into gameContext before openDetail and requestDetail use them. Zones
     * 0 and 1 do nothing.
     */
    private void applySelection(ItemGrid cursor) {
        switch (cursor.getSelectedState()) {
            case 0:
            case 1: {
                return;
            }
            case 2: {
                ItemCell selectedSlot = (ItemCell) (cursor.getSelectedItem());
                if (selectedSlot.getCategory() > 0) {
                    gameContext.skillId = selectedSlot.getTypeId();
                    gameContext.skillName = selectedSlot.getLabel();
                    gameContext.mainSelect = selectedSlot.getCategory();
                    gameContext.skillMode = 0;
                    GameScreen.selectedSlot = 0;
                    gameContext.openDetail((byte) 5, selectedSlot.getCategory());
                    gameContext.requestDetail(selectedSlot.getTypeId(), selectedSlot.getQuantity());
                }
                break;
            }
        }
    }

    /**
     * Receives the answer to a dialog opened with showConfirm. confirm is true for yes, and the id
     * is the one given to showConfirm.
     */
    public final void setEnabled(int id, boolean confirm) {
        if (confirm) {
            switch (id) {
                case 658: {
                    // Resends the state 1 request with the confirmed flag set, after reply 658
                    // mode 1 asked for confirmation.
                    sendFight((byte) 1, gameContext.roleId, 0, true);
                    break;
                }
                case 659: {
                    // Uses the pack position under the cursor now, with mode 1, which only this
                    // path sends.
                    sendSkill(((ItemSlot) messageBox.getElement((byte) 0)).getSelectedIndex(), (byte) 1);
                    break;
                }
                case 661: {
                    sendJoin((byte) 1, partyHeroes[0].id, partyHeroes[1].id);
                    break;
                }
                case 663: {
                    sendSwitch((byte) 2, (byte) 0);
                    break;
                }
                case 664: {
                    // Sends the release request with only the role id. Reply 664 shows a message
                    // and leaves to view 10.
                    int playerId = gameContext.roleId;
                    setStatus(GameLabels.stateActive);
                    requestWriter.reset();
                    requestWriter.writeInt(playerId);
                    connection.sendPacket(664, requestWriter.toByteArray());
                    break;
                }
                case 667: {
                    ItemGrid listController = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                    sendEnhance((byte) 1, ((ItemCell) (listController.getSelectedItem())).getTypeId());
                    break;
                }
                case 669: {
                    // Yes saves with mode 2. When the question came from Back, the screen leaves
                    // without waiting for the save reply. When it came from OK, reply 669 mode 2
                    // updates the baseline.
                    sendOrder((byte) 2);
                    if (confirmChoice == 0) {
                        goBack();
                    }
                    break;
                }
            }
        } else {
            switch (id) {
                // No from Back still leaves, dropping the refreshed values. No from OK keeps the
                // screen open and unsaved.
                case 669:
                    if (confirmChoice == 0) {
                        goBack();
                    }
                    break;
                case 663: {
                    // Declining the auto-save leaves to state 9 and drops the outfit changes.
                    backToSkillEquip();
                    break;
                }
            }
        }
    }

    /**
     * Chooses the state for a reply id and rebuilds the view. For example, 662 gives state 3. For
     * 661, a partyMode other than 0 or 1 keeps the current state but still rebuilds. Ids with no
     * case, such as 659, 664 and 665, return without rebuilding.
     */
    public final void select(int id) {
        switch (id) {
            case 658: {
                this.state = 1;
                break;
            }
            case 661: {
                switch (partyMode) {
                    case 1: {
                        this.state = 6;
                        break;
                    }
                    case 0: {
                        this.state = 5;
                        break;
                    }
                }
                showView((short) 181);
                return;
            }
            case 662: {
                this.state = 3;
                break;
            }
            case 663: {
                if (subMode == 0) {
                    this.state = 9;
                } else {
                    this.state = 10;
                }
                break;
            }
            case 667: {
                this.state = 8;
                break;
            }
            case 666: {
                this.state = 4;
                break;
            }
            case 668: {
                this.state = 2;
                break;
            }
            case 669: {
                this.state = 7;
                break;
            }
            default:
                return;
        }
        showView((short) 181);
    }

    /**
     * Parses a reply from the shared reader. Every case must read fields in exactly the order the
     * server wrote them, because a skipped or extra read shifts every later field.
     */
    public final void remove(int id) {
        switch (id) {
            case 658: {
                // The first byte picks the reply form: 0 is the full roster, 1 is the result of a
                // mode 1 request, and 2 is new slot states.
                switch (reader.readByte()) {
                    case 0: {
                        setStatus(GameLabels.stateDone);
                        stableSlots = reader.readByte();
                        heroCount = reader.readByte();
                        if (heroCount > 0) {
                            heroes = new Mount[heroCount];
                            for (int i = 0; i < heroes.length; ++i) {
                                heroes[i] = new Mount();
                                if (!heroes[i].read(reader)) {
                                    heroes[i] = null;
                                }
                            }
                        } else {
                            // An empty roster replaces the old one too; modes 1 and 2 read its length.
                            heroes = new Mount[0];
                        }
                        break;
                    }
                    case 1: {
                        setStatus((byte) 0);
                        // A true flag means the server wants confirmation, so its text opens
                        // dialog 658. Otherwise a new count and a message follow.
                        if (reader.readBoolean()) {
                            showConfirm(reader.readString(), 658);
                            break;
                        }
                        byte b = reader.readByte();
                        showMessage(reader.readString());
                        // A larger count grows the roster and keeps the existing entries, leaving
                        // the new tail null, and selects the last cell. For example, with
                        // heroCount 3 and b = 4, heroes gets length 4, index 3 is null and the
                        // cursor goes to 3.
                        if (b > heroCount) {
                            heroCount = b;
                            Mount[] grown = new Mount[heroCount];
                            System.arraycopy(heroes, 0, grown, 0, heroes.length);
                            heroes = grown;
                            ItemGrid listController = (ItemGrid) (messageBox.getElement((byte) 0));
                            if (listController != null) {
                                messageBox.setActiveId((byte) 0);
                                listController.setItems(heroes);
                                listController.setSelectedIndex(heroCount - 1);
                            }
                        }
                        break;
                    }
                    case 2: {
                        setStatus((byte) 0);
                        byte b;
                        // The count byte is read only when the flag is true, because && stops
                        // early.
                        if (reader.readBoolean() && (b = reader.readByte()) > 0) {
                            // All b slot states are read; each goes to the mount at its roster
                            // index, and one for a null or missing entry is passed over.
                            for (int i = 0; i < b; ++i) {
                                byte slotState = reader.readByte();
                                if (i < heroes.length && heroes[i] != null) {
                                    heroes[i].slotState = slotState;
                                }
                            }
                        }
                        showMessage(reader.readString());
                        break;
                    }
                }
                break;
            }
            case 659: {
                setStatus((byte) 0);
                switch (reader.readByte()) {
                    case 0: {
                        // Mode 0 reads a new mount and its description. Mode 1 disposes of the
                        // mount when its flag is true, and mode 2 opens a confirmation whose yes
                        // sends mode 1.
                        heroPanel = new Mount();
                        heroPanel.read(reader);
                        description = reader.readString();
                        break;
                    }
                    case 1: {
                        if (reader.readBoolean() && heroPanel != null) {
                            heroPanel.dispose();
                            heroPanel = null;
                        }
                        break;
                    }
                    case 2: {
                        showConfirm(reader.readString(), 659);
                        break;
                    }
                }
                // Every 659 reply ends with a message string, whichever mode it carried.
                showMessage(reader.readString());
                break;
            }
            case 661: {
                setStatus(GameLabels.stateDone);
                // Mode 1 reads exactly two mounts, the length of partyHeroes, and tags them with
                // slotState 2 and 3. It then turns the remaining seconds into an absolute time.
                // For example, 90 seconds gives now + 90000.
                partyMode = reader.readByte();
                switch (partyMode) {
                    case 1: {
                        if (partyHeroes == null) {
                            partyHeroes = new Mount[2];
                        }
                        for (int i = 0; i < partyHeroes.length; ++i) {
                            partyHeroes[i] = new Mount();
                            partyHeroes[i].read(reader);
                            partyHeroes[i].slotState = (byte) (i + 2);
                        }
                        helpDeadline = reader.readInt() * 1000 + ImageLoader.currentTime();
                        break;
                    }
                    case 0: {
                        // Mode 0 frees the previous mounts and starts with two empty party slots,
                        // then reads the helper list.
                        BaseUnit.freeAll(partyHeroes);
                        BaseUnit.freeAll(helperList);
                        helperList = null;
                        partyHeroes = new Mount[2];
                        helperCount = reader.readByte();
                        if (helperCount > 0) {
                            helperList = new Mount[helperCount];
                            for (int i = 0; i < helperList.length; ++i) {
                                helperList[i] = new Mount();
                                if (!helperList[i].read(reader)) {
                                    helperList[i] = null;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 662: {
                setStatus(GameLabels.stateDone);
                showMessage(reader.readString());
                // A zero line count keeps the previous hintLines. The amounts and the percent are
                // always read after it.
                byte b = reader.readByte();
                if (b > 0) {
                    hintLines = new String[b];
                    for (int i = 0; i < hintLines.length; ++i) {
                        hintLines[i] = reader.readString();
                    }
                }
                costLevel = reader.readByte();
                upgradeCost = reader.readLong();
                requiredCost = reader.readInt();
                upgradePercent = reader.readByte();
                break;
            }
            case 663: {
                // Mode 0 carries tiers and extra cells, mode 1 carries the outfit and then the
                // pending tiers, and mode 2 reports a save. A zero group count clears the busy
                // status and keeps the old arrays.
                subMode = reader.readByte();
                switch (subMode) {
                    case 0: {
                        byte b = reader.readByte();
                        if (b > 0) {
                            setStatus(GameLabels.stateDone);
                            // Reads b cell arrays, each with its own count, then b tier bytes,
                            // then one more counted cell array.
                            skillGroups = readSkillGroups(reader, b);
                            groupTiers = readBytes(reader, b);
                            extraItems = readCells(reader);
                        } else {
                            setStatus((byte) 0);
                        }
                        break;
                    }
                    case 1: {
                        outfitItems = readCells(reader);
                        byte b = reader.readByte();
                        if (b > 0) {
                            setStatus(GameLabels.stateDone);
                            pendingGroups = readSkillGroups(reader, b);
                            pendingLabels = readBytes(reader, b);
                        } else {
                            setStatus((byte) 0);
                        }
                        break;
                    }
                    case 2: {
                        setStatus((byte) 0);
                        // Saved: Back no longer asks to save the same outfit again.
                        configChanged = false;
                        showMessage(reader.readString());
                        break;
                    }
                }
                break;
            }
            case 664: {
                setStatus((byte) 0);
                showMessage(reader.readString());
                // The release reply closes this screen by leaving to view 10.
                exitTo((short) 10);
                break;
            }
            case 660: {
                // What the reply to 660 shows is not in this repository.
                showMessage("\u6b64\u529f\u80fd\u5c1a\u672a\u5f00\u653e");
                break;
            }
            case 665: {
                setStatus((byte) 0);
                switch (reader.readByte()) {
                    case 0: {
                        // The deadline and notice are stored before dialog 36 opens, so
                        // getDeadline and getTitle already return them.
                        deadline = reader.readLong();
                        notice = reader.readString();
                        gameScreen.openDialog(36, false, null, 0);
                        break;
                    }
                    case 1: {
                        showMessage(reader.readString());
                        break;
                    }
                }
                break;
            }
            case 666: {
                setStatus(GameLabels.stateDone);
                byte b = reader.readByte();
                // Modes 0 and 1 share one layout. Any other mode reads nothing more.
                switch (b) {
                    case 1:
                    case 0: {
                        infoCount = reader.readByte();
                        if (infoCount > 0) {
                            infoLines = new String[infoCount];
                            for (int i = 0; i < infoLines.length; ++i) {
                                infoLines[i] = reader.readString();
                            }
                            // Seconds become an absolute time, and a value of zero or less leaves
                            // no countdown. For example, 30 seconds gives now + 30000.
                            int millis = reader.readInt() * 1000;
                            infoDeadline = millis > 0 ? millis + ImageLoader.currentTime() : 0L;
                        }
                        // The row pairs come first, then one byte per row. A zero count keeps the
                        // previous rows.
                        pairCount = reader.readByte();
                        if (pairCount > 0) {
                            optionPairs = new String[pairCount][2];
                            for (int i = 0; i < optionPairs.length; ++i) {
                                optionPairs[i][0] = reader.readString();
                                optionPairs[i][1] = reader.readString();
                            }
                            slotOrder = new byte[pairCount];
                            for (int i = 0; i < slotOrder.length; ++i) {
                                slotOrder[i] = reader.readByte();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 667: {
                // Mode 0 is the full list: groups, tier bytes, the cap, then for each group a
                // count byte and that many ints. For example, a count byte of 3 for group 0 means
                // three ints follow for it.
                byte b = reader.readByte();
                switch (b) {
                    case 0: {
                        byte count = reader.readByte();
                        if (count > 0) {
                            setStatus(GameLabels.stateDone);
                            skillGroups = readSkillGroups(reader, count);
                            groupTiers = readBytes(reader, count);
                            levelCap = reader.readByte();
                            skillLevels = new int[count][];
                            for (int i = 0; i < skillLevels.length; ++i) {
                                skillLevels[i] = new int[reader.readByte()];
                                for (int idx = 0; idx < skillLevels[i].length; ++idx) {
                                    skillLevels[i][idx] = reader.readInt();
                                }
                            }
                        } else {
                            setStatus((byte) 0);
                        }
                        break;
                    }
                    case 2: {
                        setStatus((byte) 0);
                        showConfirm(reader.readString(), 667);
                        break;
                    }
                    case 1: {
                        setStatus((byte) 0);
                        if (reader.readBoolean()) {
                            // An upgraded cell replaces the cell under the active grid's cursor,
                            // and its new requirement replaces the matching skillLevels entry.
                            ItemCell slot = new ItemCell();
                            slot.readFrom(reader);
                            ItemGrid listController3 = (ItemGrid) (messageBox.getElement(messageBox.activeId));
                            listController3.setSelectedItem(slot);
                            int cost = reader.readInt();
                            if (skillLevels != null) {
                                skillLevels[messageBox.activeId][listController3.getSelectedIndex()] = cost;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 668: {
                // On success, reads the skill cells and note lines. Otherwise, shows the message
                // and clears the busy status.
                if (reader.readBoolean()) {
                    setStatus(GameLabels.stateDone);
                    skillCount = reader.readByte();
                    if (skillCount > 0) {
                        skills = new ItemCell[skillCount];
                        for (int i = 0; i < skills.length; ++i) {
                            skills[i] = new ItemCell();
                            skills[i].readFrom(reader);
                        }
                    }
                    skillNoteCount = reader.readByte();
                    if (skillNoteCount > 0) {
                        skillNotes = new String[skillNoteCount];
                        for (int i = 0; i < skillNotes.length; ++i) {
                            skillNotes[i] = reader.readString();
                        }
                    }
                } else {
                    showMessage(reader.readString());
                    setStatus((byte) 0);
                }
                break;
            }
            case 669: {
                // Mode 0 loads the mount and attributes and makes them the baseline, so no deltas
                // are drawn. Mode 1 is a refresh, drawn as deltas against that baseline. Mode 2 is
                // the save result.
                switch (reader.readByte()) {
                    case 0: {
                        setStatus(GameLabels.stateDone);
                        if (heroPanel == null) {
                            heroPanel = new Mount();
                        }
                        heroPanel.read(reader);
                        readConfig(reader);
                        if (attrBackup == null) {
                            attrBackup = new int[attrValues.length];
                        }
                        System.arraycopy(attrValues, 0, attrBackup, 0, attrValues.length);
                        break;
                    }
                    case 1: {
                        setStatus((byte) 0);
                        readConfig(reader);
                        attrDirty = true;
                        break;
                    }
                    case 2: {
                        setStatus((byte) 0);
                        if (reader.readBoolean()) {
                            attrDirty = false;
                            // The baseline moves to the saved values only for a save started by
                            // OK. After a save from Back, the screen has already left.
                            if (confirmChoice == 1) {
                                if (attrBackup == null) {
                                    attrBackup = new int[attrValues.length];
                                }
                                System.arraycopy(attrValues, 0, attrBackup, 0, attrValues.length);
                            }
                        }
                        showMessage(reader.readString());
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Every send helper sets the busy status (except sendOrder mode 3), writes its fields in a
     * fixed order and returns the result of connection.sendPacket. Reply 660 only shows a fixed
     * message.
     */
    public final boolean sendRequest(int heroId) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeInt(heroId);
        return connection.sendPacket(660, requestWriter.toByteArray());
    }

    /**
     * Mode 0 is the first OK on a pack position, 2 is a repeated OK, and 1 is a confirmed request.
     */
    private boolean sendSkill(int position, byte mode) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(mode);
        requestWriter.writeInt(position);
        return connection.sendPacket(659, requestWriter.toByteArray());
    }

    /**
     * The confirmed flag is false from key presses and true only from setEnabled(658).
     */
    public final boolean sendFight(byte mode, int roleId, int mountId, boolean confirmed) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(mode);
        requestWriter.writeInt(roleId);
        requestWriter.writeInt(mountId);
        requestWriter.writeBoolean(confirmed);
        return connection.sendPacket(658, requestWriter.toByteArray());
    }

    private boolean sendAssist(int i, byte b) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(b);
        requestWriter.writeInt(i);
        return connection.sendPacket(662, requestWriter.toByteArray());
    }

    /**
     * mode 1 is sent with the table row's slotOrder byte.
     */
    private boolean sendEquip(int heroId, byte mode, byte value) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(mode);
        requestWriter.writeInt(heroId);
        requestWriter.writeByte(value);
        return connection.sendPacket(666, requestWriter.toByteArray());
    }

    /**
     * The role id always goes between the mode and the two mount ids. Menu command 133 sends mode
     * 4 with zero ids.
     */
    private boolean sendJoin(byte mode, int hero1, int hero2) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(mode);
        requestWriter.writeInt(gameContext.roleId);
        requestWriter.writeInt(hero1);
        requestWriter.writeInt(hero2);
        return connection.sendPacket(661, requestWriter.toByteArray());
    }

    /**
     * Builds its payload in a new DataReader rather than the shared requestWriter. The fields are
     * the mode, the role and the value.
     */
    public final boolean sendUpgrade(byte mode, int value) {
        DataReader writer = new DataReader();
        setStatus(GameLabels.stateActive);
        writer.reset();
        writer.writeByte(mode);
        writer.writeInt(gameContext.roleId);
        writer.writeInt(value);
        return connection.sendPacket(665, writer.toByteArray());
    }

    /**
     * Mode 3 skips the busy status. Modes 1 and 2 expect reply 669, which clears it.
     */
    private boolean sendOrder(byte mode) {
        DataReader writer = new DataReader();
        if (mode != 3) {
            setStatus(GameLabels.stateActive);
        }
        writer.reset();
        writer.writeByte(mode);
        writer.writeInt(gameContext.roleId);
        return connection.sendPacket(669, writer.toByteArray());
    }

    /**
     * Reads a count, then per attribute a value, a base and a name, then the note. A zero count
     * keeps the previous arrays. The note is read in every case.
     */
    private void readConfig(DataReader reader) {
        byte count = reader.readByte();
        if (count > 0) {
            attrValues = new int[count];
            attrBase = new int[count];
            attrNames = new String[count];

            for (int i = 0; i < count; i++) {
                attrValues[i] = reader.readInt();
                attrBase[i] = reader.readInt();
                attrNames[i] = reader.readString();
            }
        }
        attrNote = reader.readString();
    }

    private boolean sendEnhance(byte mode, int cardId) {
        DataReader writer = new DataReader();
        setStatus(GameLabels.stateActive);
        writer.reset();
        writer.writeByte(mode);
        writer.writeInt(gameContext.roleId);
        writer.writeInt(cardId);
        return connection.sendPacket(667, writer.toByteArray());
    }

    /**
     * Returns null for a count of zero or less. A group is null when its own count was zero.
     */
    private ItemCell[][] readSkillGroups(DataReader reader, byte count) {
        if (count > 0) {
            ItemCell[][] groups = new ItemCell[count][];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = readCells(reader);
            }
            return groups;
        }
        return null;
    }

    /**
     * Reads a count byte, then that many cells. A count of zero or less gives null, and since the
     * count is a signed byte, a value above 127 reads as negative and also gives null.
     */
    private static ItemCell[] readCells(DataReader reader) {
        byte count = reader.readByte();
        if (count > 0) {
            ItemCell[] heroes = new ItemCell[count];
            for (int i = 0; i < heroes.length; i++) {
                heroes[i] = new ItemCell();
                heroes[i].readFrom(reader);
            }
            return heroes;
        }
        return null;
    }

    /**
     * Null for a count of zero or less. Otherwise, exactly count bytes are read.
     */
    private static byte[] readBytes(DataReader reader, byte count) {
        if (count > 0) {
            byte[] values = new byte[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = reader.readByte();
            }
            return values;
        }
        return null;
    }

    /**
     * Mode 2 appends the outfit's cell count and each cell's type id. Three outfit cells add a
     * byte 3 followed by three ints.
     */
    private boolean sendSwitch(byte mode, byte extra) {
        DataReader writer = new DataReader();
        setStatus(GameLabels.stateActive);
        writer.reset();
        writer.writeByte(mode);
        writer.writeInt(gameContext.roleId);
        writer.writeByte(extra);
        if (mode == 2) {
            writer.writeByte((byte) (outfitItems.length));
            for (int i = 0; i < outfitItems.length; i++) {
                writer.writeInt(outfitItems[i].getTypeId());
            }
        }
        return connection.sendPacket(663, writer.toByteArray());
    }

    /**
     * Changes the state without rebuilding anything. The controls stay as they were until showView
     * leads to update.
     */
    public final void setStateByte(byte state) {
        this.state = state;
    }

    /**
     * Frees the mounts and cells and drops the parsed arrays. Clearing instance makes the next
     * getInstance start from a new object.
     */
    protected final void releaseResources() {
        super.releaseResources();
        BaseUnit.freeAll(partyHeroes);
        BaseUnit.freeAll(helperList);
        helperCount = 0;
        helpDeadline = 0L;
        slotOrder = null;
        optionPairs = null;
        pairCount = 0;
        infoLines = null;
        infoCount = 0;
        skillCount = 0;
        skillNoteCount = 0;
        skillNotes = null;
        ItemCell.clearAll(skills);
        hintLines = null;
        BaseUnit.freeAll(heroes);
        attrValues = null;
        attrBackup = null;
        attrNames = null;
        attrNote = null;
        groupTiers = null;
        pendingLabels = null;
        ItemCell.clearAllGrid(skillGroups);
        ItemCell.clearAllGrid(pendingGroups);
        ItemCell.clearAll(extraItems);
        skillLevels = null;
        instance = null;
    }

    /**
     * The value from reply 665 mode 0, exactly as it was read.
     */
    public final long getDeadline() {
        return deadline;
    }

    public final String getTitle() {
        return notice;
    }
}
