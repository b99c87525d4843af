/*
 * Runs a screen for gas cards with four states. State 0 shows five quality tiers over a bag list.
 * State 1 shows a ring of fifteen slots that holds the hero's cards or the cards of an actor found
 * on the map. State 2 feeds chosen bag cards into one target card, and state 3 shows a full-height
 * bag list. setState releases the resources of the state being left and update loads the new one,
 * while render and onEvent both switch on the same state field. Requests go out as codes 636 to
 * 639 and remove reads each reply from reader, updating the ring, the bag and the text labels;
 * fateIndexMap turns list rows back into bag slots for every request.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.config.GameLabels;

/**
 * A single shared instance is reached through getInstance. clear drops it, so the next getInstance
 * call builds a new one with every field back at its initial value.
 */
public final class GasCultivationScreen extends BaseScreen {

    private static GasCultivationScreen instance;
    private int slotId;
    /**
     * The meaning depends on the state. In state 0 it is a tier from 0 to 4 that wraps at both
     * ends, and the 636 reply also sets it. In state 1 it is a ring slot from 0 to 14.
     */
    private byte selectedIndex;
    /**
     * unlocked, qualityNames and names each hold five entries. loadDefault allocates them and the
     * 636 reply fills them, so that state must be entered before the reply is read.
     */
    private boolean unlocked[];
    private String qualityNames[];
    private String names[];
    private RichText effectLabel;
    private RichText subLabel;
    private RichText expLabel;
    /**
     * Parallel to fateIndexMap: row r of this list is the card in bag slot fateIndexMap[r]. It is
     * null, never empty, when no card passes the filter.
     */
    private Item[] fateList;
    private Image qualityIcons[];
    private String pendingText;
    /**
     * 0 means the tier row has focus, 1 means the summon button has focus and 2 means the bag list
     * is active. render draws the tier highlight only in 0 and colours the button red only in 1.
     */
    private byte subMode;
    private boolean inDetail = false;
    /**
     * This is the state left by the last real change of state. The back key of state 2 uses it to
     * return to where the upgrade view was opened from.
     */
    private byte prevState = -1;
    /**
     * This gives the colorPalette index for each locked tier's label colour. For example, tier 4
     * uses palette entry 7, while unlocked tiers use a fixed colour pair instead.
     */
    private int[] qualityIndices = {1, 2, 3, 4, 7};
    private String[] qualityLabels = {"精固", "气固", "意定", "魄伏", "魂藏"};
    private short marginX = 5;
    /**
     * (240 - 10 - 200) / 4 is 7 in integer division. The five 40-pixel icons therefore start at x
     * 5, 52, 99, 146 and 193, and the last one ends at 233, leaving the same 5-pixel margin on the
     * right.
     */
    private short itemGap = (short) ((240 - marginX * 2 - 40 * 5) / 4);
    /**
     * Equals 230, the wrap width passed to every RichText label on this screen.
     */
    private short labelWidth = (short) (240 - marginX * 2);
    /**
     * selectedName and selectedValue are recorded on each key-48 lookup. showResult later reads
     * them for the first info line and the icon id, so they must survive until that reply arrives.
     */
    private String selectedName = "";
    private int selectedValue = -1;

    private GasCultivationScreen() {
        super();
        state = -1;
        prevState = -1;
    }

    public static GasCultivationScreen getInstance() {
        if (instance == null) {
            instance = new GasCultivationScreen();
        }
        return instance;
    }

    /**
     * The whole 240 by 320 screen is cleared to black first. Whenever gameScreen.drawOverlay
     * returns true it paints instead of the page. In state 0, inDetail switches between the tier
     * detail text and the tier row with its panels.
     */
    public final void render(Graphics g, short view) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        switch (state) {
            case 0: {
                if (!gameScreen.drawOverlay(g)) {
                    if (inDetail) {
                        Painter.drawTitle(qualityLabels[selectedIndex], g);
                        Painter.drawText(qualityNames[selectedIndex], 15, 33, 0x73D3C8, g);
                    } else {
                        Painter.drawTitle("炼气", g);

                        // The panel starts at y 28, so its bottom is 78 + itemGap + (lines + 1) *
                        // fontHeight + fontHeight + 5. This matches the list top that onEvent and
                        // select(636) compute. For example, with a font height of 16 and one label
                        // line it is 78 + 7 + 32 + 16 + 5 = 148.
                        Painter.fillPanel(0, 28, 240, (subLabel.lineCount() + 1) * GameConfig.fontHeight + 40 + itemGap + 10
                                + GameConfig.fontHeight + 5, 0x222B38, g);
                        subLabel.draw(marginX, 38, 0, subLabel.lineCount(), g, 0xFFFFFFFF, false);
                        int effectY = 38 + subLabel.lineCount() * GameConfig.fontHeight;
                        for (int i = 0; i < qualityLabels.length; i++) {
                            // Unlocked tiers get a red and yellow label. Locked tiers also get a
                            // slot frame, and their label takes its colour from colorPalette
                            // through qualityIndices.
                            if (unlocked[i]) {
                                // Anchor 20 is Graphics.TOP | LEFT. Icons sit fontHeight + 5 below
                                // the label row, and each label is centred on x + 20, the middle
                                // of its 40-pixel icon.
                                g.drawImage(qualityIcons[i], marginX + i * (40 + itemGap), effectY + (GameConfig.fontHeight + 5), 20);
                                Painter.drawBorderedText(g, qualityLabels[i], marginX + i * (40 + itemGap) + 20, effectY, GameConfig.boxHeight, 0xFF0000, 0xFFF799, 1);
                            } else {
                                g.drawImage(qualityIcons[i], marginX + i * (40 + itemGap), effectY + (GameConfig.fontHeight + 5), 20);
                                Painter.drawSlotFrame(marginX + i * (40 + itemGap) - 2, effectY - 2 + (GameConfig.fontHeight + 5), 40, 40, g);
                                Painter.drawBorderedText(g, qualityLabels[i], marginX + i * (40 + itemGap) + 20, effectY, GameConfig.boxHeight, 0x000000, GameLabels.colorPalette[qualityIndices[i]], 1);
                            }
                            if (selectedIndex == i && subMode == 0) {
                                // The 43 by 43 highlight starts 3 pixels up and left of the icon,
                                // so it frames the icon. It is drawn only in sub-mode 0, because
                                // in sub-mode 1 the focus is on the button below.
                                Painter.drawHighlight(marginX + i * (40 + itemGap) - 3, effectY - 3 + (GameConfig.fontHeight + 5), 43, 43, (byte) 2, g);
                            }
                        }
                        // This steps past the icon row: 40 for the icon height, fontHeight + 5 for
                        // the label offset, plus a 2-pixel gap before the button.
                        effectY += 40 + (GameConfig.fontHeight + 5) + 2;
                        if (subMode == 1) {
                            Painter.drawCenteredLabel("召唤'魄伏'", 120, effectY, 0xFF0000, 0xC75553, g, (byte) 2);
                        } else {
                            Painter.drawCenteredLabel("召唤'魄伏'", 120, effectY, 0xFFF799, 0x233E49, g, (byte) 2);
                        }
                        effectY += GameConfig.fontHeight + 6;

                        // The lower panel starts 3 pixels above the button-row bottom and ends 25
                        // pixels above the screen bottom, leaving room for the key hint on the
                        // last text row.
                        Painter.fillPanel(0, effectY - 3, 240, 320 - effectY - 28 + 3, 0x222B38, g);
                        if (messageBox != null) {
                            messageBox.paint(g);
                        }

                        if (popupMenu != null) {
                            popupMenu.paint(g);
                        }

                        Painter.drawText("'0'键快速查看", 120, (320 - GameConfig.fontHeight), GameConfig.boxHeight, 0, 0x73D3C8, g);
                    }
                }
                break;
            }
            case 1: {
                paintGasPanel(g);
                break;
            }
            case 2: {
                if (!gameScreen.drawOverlay(g)) {
                    Painter.drawTitle("吞噬升级", g);

                    int effectY = 33;
                    // The lines drawn here stack the card cell, the name, then the exp, effect and
                    // lower-level labels, each advancing y by its line count. loadFateList puts
                    // the list top 8 pixels below this text using the same sums.
                    gameScreen.drawGoodsCell(marginX, effectY, g, selectedGas, false, false);
                    effectY += GameConfig.fontHeight + 5;
                    Painter.drawText(itemName, marginX, effectY, 20, 0xFFFFFF, GameLabels.colorPalette[selectedGas.qualityIndex], g);
                    effectY += GameConfig.fontHeight;
                    expLabel.draw(marginX, effectY, 0, expLabel.lineCount(), g, 0xFFFFFFFF, false);
                    effectY += expLabel.lineCount() * GameConfig.fontHeight;
                    effectLabel.draw(marginX, effectY, 0, effectLabel.lineCount(), g, 0xFFFFFFFF, false);
                    effectY += effectLabel.lineCount() * GameConfig.fontHeight;
                    subLabel.draw(marginX, effectY, 0, subLabel.lineCount(), g, 0xFFFFFFFF, false);
                    // In state 2, loadFateList always creates messageBox. popupMenu exists
                    // whenever absorbMode is 0, because onEvent sets both together.
                    Painter.fillPanel(0, getPanel((byte) 0).y - 10, 240, getPanel((byte) 0).height + 23, 0x222B38, g);
                    messageBox.paint(g);

                    if (absorbMode == 0) {
                        popupMenu.paint(g);
                    }

                    Painter.drawText("'0'键快速查看", 120, (320 - GameConfig.fontHeight), GameConfig.boxHeight, 0, 0x73D3C8, g);

                    // periodically repeat the usage notice
                    absorbTimer++;
                    // absorbTimer grows by one per paint of state 2. The notice therefore comes
                    // back every 241 frames until the state is left, and loadFateList resets the
                    // count.
                    if (absorbTimer > 240) {
                        absorbTimer = 0;
                        gameContext.showNotice("吞噬升级将获得被吞噬气的所有经验，可多选，一键吞噬将吞噬比当前品质低的所有气！");
                    }
                }
                break;
            }
            case 3: {
                if (!gameScreen.drawOverlay(g)) {
                    Painter.drawTitle("气海", g);
                    if (messageBox != null) {
                        messageBox.paint(g);
                    }
                    if (popupMenu != null) {
                        popupMenu.paint(g);
                    }

                    Painter.drawText("'0'键快速查看", 120, (320 - GameConfig.fontHeight), GameConfig.boxHeight, 0, 0x73D3C8, g);
                }
                break;
            }
        }
    }
    private Actor currentSpirit;

    /**
     * Paints state 1: a dark field, the mirrored background, the actor, five group glyphs, the
     * total gas and the fifteen slots. popupState decides whether the bag list (0) or the action
     * menu (1) is drawn on top.
     */
    public final void paintGasPanel(Graphics g) {
        if (gameScreen.drawOverlay(g)) {
            return;
        }

        Painter.drawTitle("聚气", g);
        // Fills from y 28 to y 292 (28 + 264), the band between the title bar and the bottom rows.
        g.setColor(0x050D21);
        g.fillRect(0, 20 + 8, 240, 320 - 56);
        Image srcImg = boxBackground;
        int x = 0;
        int y = 20 + 8 + 20;
        int w;
        int h;
        if (srcImg != null) {
            // mirror the background quarter into all four corners
            w = srcImg.getWidth();
            h = srcImg.getHeight();
            // With the MIDP Sprite transform codes, 0 draws the quarter unchanged at the top left.
            // 1 (TRANS_MIRROR_ROT180) flips it vertically below, 2 (TRANS_MIRROR) flips it
            // horizontally to the right, and 3 (TRANS_ROT180) fills the bottom right. The picture
            // therefore spans 2w by 2h from y 48.
            g.drawRegion(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), 0, x, y, 20);
            g.drawRegion(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), 1, x, y + h, 20);
            g.drawRegion(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), 2, x + w, y, 20);
            g.drawRegion(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), 3, x + w, y + h, 20);
        }

        if (currentSpirit != null) {
            // The actor is drawn at (120, 170). The cast means currentSpirit must be a
            // WorldCharacter in both loadGridData and openGrid.
            currentSpirit.drawAt(g, 60 * 2, 85 * 2, 2, ((WorldCharacter) currentSpirit).facing);
        }

        // fontImage is split into five equal columns. Column i is drawn by slot 1 + 3i (slots 1,
        // 4, 7, 10 and 13, the middle slot of each group), moved by gridOffsets[i] so the glyph
        // sits beside its group.
        for (int i = 0; i < 5; i++) {
            int iw = fontImage.getWidth() / 5;
            int ih = fontImage.getHeight();
            Painter.drawImageRegion(g, fontImage, fontImage.getWidth() / 5 * i, 0, iw, ih, gridPositions[1 + i * 3][0] + gridOffsets[i][0],
                    gridPositions[1 + i * 3][1] + gridOffsets[i][1], false, false);
        }

        Painter.drawText("元气值:" + totalGas, 3, 277 + 15 - GameConfig.fontHeight, GameConfig.boxWidth, 0xFFFFFF, 0xFFFFFF, g);
        for (int i = 0; i < gridPositions.length; i++) {
            x = gridPositions[i][0];
            y = gridPositions[i][1];
            // The index is i / 3, which never exceeds 4, so only the first five gridColors entries
            // are reached here. The same group index picks the placeholder image for an empty
            // slot.
            g.setColor(gridColors[i / 3]);
            if (selectedIndex == i) {
                Painter.drawCursor(x, y, (byte) 1, g);
            }
            if (gridItems[i] != null) {
                gameScreen.drawGoodsCell(x, y, g, gridItems[i], false, false);
            } else {
                g.drawImage(posImages[i / 3], x, y, GameConfig.boxWidth);
            }
            if (gridItems[selectedIndex] != null) {
                drawFateTooltip(gridItems[selectedIndex], gridPositions[selectedIndex][0] - 2, gridPositions[selectedIndex][1] + 22, g);
            }
        }
        // popupState -1 means ring navigation, 0 means the bag list is open to fill an empty slot,
        // and 1 means the action menu is open for an occupied slot.
        if (popupState == 0) {
            Painter.fillPanel(0, getPanel((byte) 0).y - 10, 240, getPanel((byte) 0).height + 20, 0x222B38, g);
            if (messageBox != null) {
                messageBox.paint(g);
            }
        } else if (popupState == 1) {
            popupMenu.paint(g);
        }
        Painter.drawText("'0'键快速查看", 120, (320 - GameConfig.fontHeight), GameConfig.boxHeight, 0, 0x73D3C8, g);
    }

    /**
     * Builds a two-part text split by '|' and wraps it at 210 pixels. The box is the widest line
     * plus 5 wide and lines * fontHeight + 4 high. The right edge is kept at 220 or less: a
     * 100-wide box asked for at x 150 would end at 250, so it moves to x 120.
     */
    private static void drawFateTooltip(GasCard f, int x, int y, Graphics g) {
        String text = f.name + "(" + f.level + "级)|" + "经验:" + f.exp + "/" + f.expCap;
        String[] lines = StringUtil.wrap(text, 200 + 10, '|');
        int boxW = 0;
        for (int i = 0; i < lines.length; i++) {
            if (GameConfig.defaultFont.stringWidth(lines[i]) + 5 > boxW) {
                boxW = GameConfig.defaultFont.stringWidth(lines[i]) + 5;
            }
        }
        int boxH = (lines.length) * GameConfig.fontHeight + 4;
        if (boxW + x > 220) {
            x = 220 - boxW;
        }
        Painter.drawBox(x, y, boxW, boxH, 0x38555E, g);
        for (byte i = 0; i < lines.length; i++) {
            // The first line is the card name, coloured by its quality. The lines after it use
            // socketColors[1].
            if (i == 0) {
                Painter.drawText(lines[i], x + 2, y + 1 + i * GameConfig.fontHeight, GameConfig.boxWidth, -1, GameLabels.colorPalette[f.qualityIndex], g);
            } else {
                Painter.drawText(lines[i], x + 2, y + 1 + i * GameConfig.fontHeight, GameConfig.boxWidth, -1, GameConfig.socketColors[1], g);
            }
        }
    }

    public final boolean canHandle(short command) {
        return false;
    }

    /**
     * If the new state differs from the old one, the old state's release method runs first. The
     * assignment and update always run, so setting the current state again reloads it without
     * releasing it.
     */
    public final void setState(byte newState) {
        if (state != newState) {
            switch (state) {
                case 0:
                    releaseDefault();
                    break;
                case 1:
                    releaseGridData();
                    break;
                case 2:
                    releaseUpdataGas();
                    break;
                case 3:
                    releaseSubPanel();
                    break;
            }
            // This is written after the release call, so it holds the state being left even though
            // several release methods set prevState to -1.
            prevState = state;
        }

        state = newState;
        update(state);
    }

    /**
     * The argument is never read. The switch uses the state field, so a call always re-enters the
     * current state.
     */
    public final void update(short view) {
        switch (state) {
            case 0: {
                loadDefault();
                break;
            }
            case 1: {
                loadGridData();
                break;
            }
            case 2: {
                loadFateList();
                break;
            }
            case 3: {
                loadInitPanel();
                break;
            }
        }
    }

    /**
     * Loads the five tier icons and resets the focus to tier 0 in sub-mode 0. It does not create
     * subLabel, which render needs in state 0; the 636 reply builds it after entering this state.
     */
    private void loadDefault() {
        names = new String[5];
        unlocked = new boolean[5];
        qualityNames = new String[5];
        qualityIcons = new Image[5];
        for (int i = 0; i < qualityIcons.length; i++) {
            qualityIcons[i] = ImageLoader.loadImage("/ui/pinzhi_" + i + ".png");
        }
        subMode = 0;
        selectedIndex = 0;
        inDetail = false;
        popupMenu = null;
    }

    /**
     * Releases the tier icons, the list and the scene, and puts the cursor back on tier 0.
     */
    private void releaseDefault() {
        if (qualityIcons != null) {
            for (int i = 0; i < qualityIcons.length; i++) {
                qualityIcons[i] = null;
            }
        }
        qualityIcons = null;
        if (fateList != null) {
            for (int i = 0; i < fateList.length; i++) {
                fateList[i] = null;
            }
        }
        fateList = null;
        messageBox = null;
        selectedIndex = 0;
    }

    /**
     * Entry for state 1, using the spirit held in gameContext.hero. It lays out the ring, sums
     * the gas of occupied slots into totalGas and assigns every slot its group.
     */
    private void loadGridData() {
        gridPositions = new int[15][2];

        currentSpirit = gameContext.hero;
        slotId = ((WorldCharacter) currentSpirit).playerId;

        // place the 15 slots on a ring around the center
        int len = gridPositions.length;
        for (int i = 0; i < len; i++) {
            // Each ringOffsets pair lies on a circle of radius 100. It is scaled to 85 with
            // integer division and centred at (115, 145), and y is subtracted so positive offsets
            // go up. For example, slot 0 (100, 0) lands at (200, 145) and slot 4 (-10, 99) at
            // (107, 61).
            gridPositions[i][0] = 110 + 85 * ringOffsets[i][0] / 100 + 5;
            gridPositions[i][1] = 140 - 85 * ringOffsets[i][1] / 100 + 5;
        }

        totalGas = 0;
        // gridItems and the hero's spiritItems are the same array. Changes made by the 637 reply
        // therefore land directly in the hero's data.
        gridItems = gameContext.hero.spiritItems;
        {
            gameContext.setCurrentActor(Actor.fromList(gameContext.hero.spiritItems), true);
        }
        gridGroups = new byte[15];
        for (int i = 0; i < gridItems.length; i++) {
            gridGroups[i] = -1;
            if (gridItems[i] != null) {
                totalGas += gridItems[i].gas;
            }

            // The group is slot / 3: slots 0 to 2 form group 0, up to slots 12 to 14 in group 4.
            // In state 1, buildFateList keeps only the cards whose category maps to the group of
            // the selected slot.
            gridGroups[i] = (byte) ((byte) i / 3);
        }
        posImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            posImages[i] = ImageLoader.loadImage("/pos_" + i + ".png");
        }
        popupState = -1;
        boxBackground = ImageLoader.loadImage("/box_bg.png");
        fontImage = ImageLoader.loadImage("/fate_font.png");
        popupMenu = null;
    }

    /**
     * Enters state 1 for the actor that the map returns for slotId rather than for the hero. The
     * state field is assigned directly, so no release method and no update run. data must have at
     * least 15 entries, and an icon is requested for each occupied one.
     */
    public final void openGrid(int slotId, GasCard[] data) {
        this.state = 1;
        this.slotId = slotId;

        currentSpirit = (Actor) gameContext.map.findEntry(slotId, (byte) 3);
        gridPositions = new int[15][2];
        int len = gridPositions.length;
        for (int i = 0; i < len; i++) {
            gridPositions[i][0] = 110 + 85 * ringOffsets[i][0] / 100 + 5;
            gridPositions[i][1] = 140 - 85 * ringOffsets[i][1] / 100 + 5;
        }
        gridItems = data;
        gridGroups = new byte[15];
        for (int i = 0; i < 15; i++) {
            gridGroups[i] = (byte) (i / 3);
            if (data[i] != null) {
                gameContext.loadIcon((byte) 5, (short) data[i].value);
            }
        }
        totalGas = 0;
        for (int i = 0; i < gridItems.length; i++) {
            if (gridItems[i] != null) {
                totalGas += gridItems[i].gas;
            }
        }
        posImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            posImages[i] = ImageLoader.loadImage("/pos_" + i + ".png");
        }
        popupState = -1;
        selectedIndex = 0;
        boxBackground = ImageLoader.loadImage("/box_bg.png");
        fontImage = ImageLoader.loadImage("/fate_font.png");
    }

    /**
     * Clears the ring layout, images, scene and menu of state 1, and clears gasBusy so the next
     * ring opens unblocked.
     */
    private void releaseGridData() {
        gridPositions = null;
        if (fateList != null) {
            for (int i = 0; i < fateList.length; i++) {
                fateList[i] = null;
            }
        }
        if (posImages != null) {
            for (int i = 0; i < posImages.length; i++) {
                posImages[i] = null;
            }
        }
        posImages = null;
        fateList = null;
        messageBox = null;
        popupMenu = null;
        boxBackground = null;
        fontImage = null;
        prevState = -1;
        gasBusy = false;
    }
    private Image[] posImages;
    /**
     * Read once, when the class is initialised. Static fields initialise in textual order, so this
     * field must stay above gridOffsets, which reads it.
     */
    private static byte unitSize = (byte) GameConfig.fontHeight;
    private static byte rowOffset = 25;
    private int[][] gridPositions;
    private int[] gridColors = {0xFFFF00,
        0x00FFDC,
        0x00FFFF,
        0xFF0000,
        0xC3AF60,
        0x471F00,
        0x002D3D,
        0x005B,
        0x3A0202,
        0x000000
    };
    /**
     * Gives the pixel shift of glyph i from the middle slot of group i. For example, group 4 (slot
     * 13) moves by unitSize on both axes and group 1 by 5 across and -25 down.
     */
    private static byte[][] gridOffsets = {
        {(byte) (unitSize + 5), (byte) -unitSize},
        {5, (byte) -rowOffset},
        {(byte) -unitSize, (byte) (-unitSize - 15)},
        {(byte) (-unitSize - 5), (byte) (unitSize >> 1)},
        {unitSize, unitSize}
    };
    private GasCard[] gridItems;
    private byte[] gridGroups;
    /**
     * These are the options for an occupied slot. In handleKey, index 0 starts the upgrade flow
     * for that slot (request 639 with mode 1) and index 1 takes the card off the ring (request 637
     * with action 1).
     */
    private String actionNames[] = new String[]{"吞噬升级", "取下"};
    private byte popupState = -1;
    private int totalGas = 0;
    /**
     * 0 means placing a card and 1 means removing one. It is the first byte of request 637 and
     * also picks the branch when the 637 reply is read, so it must not change while a request is
     * in flight.
     */
    private byte pendingAction = -1;
    private byte state = -1;

    /**
     * Drops the state-2 target, scene, menu and list when the upgrade view is left.
     */
    private void releaseUpdataGas() {
        System.out.println("releaseUpdataGas");
        selectedGas = null;
        messageBox = null;
        popupMenu = null;
        if (fateList != null) {
            for (int i = 0; i < fateList.length; i++) {
                fateList[i] = null;
            }
        }
        prevState = -1;
        fateList = null;
    }
    /**
     * The card being upgraded. It is set before each 639 request, and the 638 reply writes its new
     * exp, expCap, gas and level into it.
     */
    private GasCard selectedGas;
    private String effectText = "效果:";
    private String lowerText = "下级:";
    private String expText = "经验:";
    /**
     * targetIndex and targetMode are the first two bytes of requests 638 and 639. Mode 0 means
     * targetIndex is a bag slot, chosen from the list in states 0 and 3. Mode 1 means a ring slot,
     * chosen from the action menu in state 1.
     */
    private byte targetIndex = -1;
    private byte targetMode = -1;
    /**
     * While this is true, keys -5 and -6 in ring navigation return at once without opening the
     * menu or list. releaseGridData clears it.
     */
    public static boolean gasBusy = false;
    private Image boxBackground;
    private Image fontImage;
    /**
     * Index 0 sends only the rows marked in the list, while index 1 sends no rows, which is
     * written as a count of -1.
     */
    private String[] absorbOptions = new String[]{"吞噬", "一键吞噬所有"};
    /**
     * 0 while the absorb menu is open in state 2, -1 otherwise. While it is 0, every key goes to
     * that menu first.
     */
    private byte absorbMode = -1;
    private int absorbTimer = 0;
    private String itemName;

    /**
     * Needs expLabel, effectLabel and subLabel, which the 639 reply creates before select(639)
     * moves to this state. The list is rebuilt below that text and made active so keys reach it at
     * once.
     */
    private void loadFateList() {
        // Was targetMode = -1, which wiped the target set just before the 639 request, so every
        // 638 went out with kind -1; absorbMode is the state-2 flag that starts at -1.
        absorbMode = -1;
        absorbTimer = 0;

        int h = 33 + GameConfig.fontHeight + 5 + GameConfig.fontHeight + (expLabel.lineCount() * GameConfig.fontHeight) + (effectLabel.lineCount() * GameConfig.fontHeight) + (subLabel.lineCount() * GameConfig.fontHeight) + 8;
        buildFateList((short) h);
        getPanel((byte) 0).setActive(true);
        getPanel((byte) 0).setRefresh(true);
        gameContext.showNotice("吞噬升级将获得被吞噬气的所有经验，可多选，一键吞噬将吞噬比当前品质低的所有气！");
    }
    /**
     * Fifteen points about 24 degrees apart on a radius-100 circle. Starting from the right and
     * going up, they run counter-clockwise on screen once loadGridData or openGrid flips y.
     */
    private int[][] ringOffsets = {
        {100, 0},
        {91, 40},
        {66, 74},
        {30, 95},
        {-10, 99},
        {-49, 86},
        {-80, 58},
        {-97, 20},
        {-97, -20},
        {-81, -58},
        {-50, -86},
        {-10, -99},
        {30, -95},
        {66, -74},
        {91, -40}
    };
    /**
     * Maps each list row to the bag slot it came from. Every request that names a card sends these
     * bag slots rather than list rows.
     */
    private byte[] fateIndexMap;

    /**
     * State 3 places the list top at y 48 and clips its rows to y 48 through 312. Focus is put on
     * element 0 so keys reach the list.
     */
    private void loadInitPanel() {
        popupMenu = null;
        buildFateList((short) 48);
        messageBox.setClipY((short) 48);
        messageBox.setClipHeight((short) 264);
        messageBox.setActiveId((byte) 0);
    }

    /**
     * Builds a new scene on each call, so the list's previous cursor and marks are lost.
     * select(636) moves the cursor again afterwards. The filter depends on the current state,
     * targetMode and selectedIndex.
     */
    private void buildFateList(short height) {
        messageBox = new Scene();
        messageBox.loadFromResource("data/ui/SinglePack.bin");
        ItemSlot panel = getPanel((byte) 0);
        panel.owner = gameScreen;
        panel.setSlotType((byte) 28);
        // The argument is the list's top y (the callers pass the bottom of the text above it).
        panel.y = height;
        // For example, a y of 180 gives a height of 292 - 180 - 5 = 107.
        panel.height = (short) (292 - panel.y - 5);

        // tmp has one entry per bag slot, so it can hold every card. Only the first count entries
        // are then copied into fateList.
        Item[] tmp = new Item[gameContext.bag.slotCount];
        fateIndexMap = new byte[gameContext.bag.slotCount];
        int count = 0;

        // collect the cards usable in the current state, remembering their original slots
        for (int i = 0; i < gameContext.bag.slots.length; i++) {
            // Entries are reset to -1 as the scan reaches them. Because count never exceeds i, a
            // later reset never overwrites an entry already written.
            fateIndexMap[i] = -1;
            if (gameContext.bag.slots[i] == null) {
                continue;
            }
            // In state 2 with targetMode 0, the card being upgraded stays in the bag, so its slot
            // is skipped to keep it from being fed to itself.
            if (state == 2) {
                if (targetMode == 0 && targetIndex == i) {
                    continue;
                }
            } else if (state == 1) {
                if (ImageLoader.categoryOf(gameContext.bag.slots[i].category) != gridGroups[selectedIndex]) {
                    continue;
                }
            }

            tmp[count] = gameContext.bag.slots[i];
            fateIndexMap[count] = (byte) i;
            count++;
        }

        // With no cards, fateList is null. Callers check this before entering sub-mode 2 or
        // opening the absorb menu.
        if (count == 0) {
            fateList = null;
        } else {
            fateList = new Item[count];
            System.arraycopy(tmp, 0, fateList, 0, count);
        }
        panel.setItems(fateList);
        panel.setActive(false);
        panel.show();

        gameContext.loadIcons(gameContext.bag.getIconIds((byte) 5), true);
        messageBox.groupState = 2;
    }

    /**
     * Drops the scene, list and menu of state 3.
     */
    private void releaseSubPanel() {
        messageBox = null;
        if (fateList != null) {
            for (int i = 0; i < fateList.length; i++) {
                fateList[i] = null;
            }
        }
        fateList = null;
        popupMenu = null;
        prevState = -1;
    }

    /**
     * Routes each key by state. In states 0, 2 and 3, an open game dialog takes the key first and
     * then an open menu takes it. Only when neither exists does the key go to the sub-mode or list
     * logic.
     */
    public final void onEvent(int key, short view) {
        int keyCode = key;
        switch (state) {
            case 0: {
                if (gameScreen.handleDialog()) {
                    return;
                }
                if (popupMenu != null) {
                    popupMenu.handleKey(keyCode);
                    byte dialogIdx = popupMenu.getSelectedIndex();
                    // -2 closes the menu without action. 0 confirms: the selected card becomes the
                    // target in mode 0 and request 639 is sent for its bag slot. Any other value
                    // leaves the menu open.
                    switch (dialogIdx) {
                        case -2: {
                            popupMenu = null;
                            break;
                        }
                        case 0: {
                            popupMenu = null;
                            selectedGas = (GasCard) getPanel((byte) 0).getSelectedItem();
                            targetIndex = fateIndexMap[getPanel((byte) 0).getSelectedIndex()];
                            targetMode = 0;
                            sendSelect((byte) 0, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                            break;
                        }
                    }
                    return;
                }
                switch (subMode) {
                    case 0: {
                        if (inDetail) {
                            // While the detail page is open, every key except -7 is ignored.
                            if (keyCode == -7) {
                                inDetail = false;
                            }
                            return;
                        }
                        switch (keyCode) {
                            case 48: {
                                inDetail = true;
                                break;
                            }
                            case -6:
                            case -5: {
                                // Locked tiers ignore the confirm keys. An unlocked tier sends
                                // request 636 with its index.
                                if (unlocked[selectedIndex]) {
                                    sendGridChange(selectedIndex);
                                }
                                break;
                            }
                            case -7: {
                                close();
                                releaseDefault();
                                break;
                            }
                            // Moving left from tier 0 wraps to tier 4. The label is rebuilt for
                            // the new tier and the list moves to the new bottom of the tier panel,
                            // which depends on the label's line count.
                            case -3: {
                                if (selectedIndex > 0) {
                                    selectedIndex = (byte) (selectedIndex - 1);
                                } else {
                                    selectedIndex = (byte) (qualityLabels.length - 1);
                                }
                                subLabel = new RichText(names[selectedIndex], 0xFFFFFF, labelWidth);
                                int h = 78 + itemGap + (subLabel.lineCount() + 1) * GameConfig.fontHeight + 10 + GameConfig.fontHeight + 5;
                                buildFateList((short) h);
                                break;
                            }
                            case -4: {
                                if (selectedIndex < qualityLabels.length - 1) {
                                    selectedIndex = (byte) (selectedIndex + 1);
                                } else {
                                    selectedIndex = 0;
                                }
                                subLabel = new RichText(names[selectedIndex], 0xFFFFFF, labelWidth);
                                int h = 78 + itemGap + (subLabel.lineCount() + 1) * GameConfig.fontHeight + 10 + GameConfig.fontHeight + 5;
                                buildFateList((short) h);
                                break;
                            }
                            case -2: {
                                // Moves focus to the summon button and swaps in a fixed label, and
                                // the list stays as it is. Key -1 in sub-mode 1 restores the
                                // tier's own text.
                                subLabel = new RichText("冲击该境界需：", 0xFFFFFF, labelWidth);
                                subMode = 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (keyCode) {
                            case -2: {
                                if (fateList != null) {
                                    subMode = 2;
                                    getPanel((byte) 0).setActive(true);
                                }
                                break;
                            }
                            case -1: {
                                subLabel = new RichText(names[selectedIndex], 0xFFFFFF, labelWidth);
                                subMode = 0;
                                break;
                            }
                            case -7: {
                                close();
                                releaseDefault();
                                break;
                            }
                            case -6:
                            case -5: {
                                // Sends request 636 with -2 for the button. Because pendingGridId
                                // is then not -1, select(636) puts the list cursor on the last
                                // row.
                                sendGridChange((byte) -2);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // When the panel cursorRow is 0, key -1 returns to sub-mode 1 before the list
                        // sees the key.
                        if (getPanel((byte) 0).cursorRow == 0) {
                            if (keyCode == -1) {
                                subMode = 1;
                                getPanel((byte) 0).setActive(false);
                                return;
                            }
                        }
                        // The list sees the key before this switch. Key 48 asks for details of the
                        // card under the cursor by its bag slot and remembers its name, icon id
                        // and quality colour for showResult.
                        if (messageBox != null) {
                            messageBox.handleKey(keyCode);
                        }
                        switch (keyCode) {
                            case 48: {
                                Item item = getPanel((byte) 0).getSelectedItem();
                                if (item == null) {
                                    break;
                                }
                                gameContext.runAction((byte) 0, item.itemId, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                                selectedName = item.name;
                                selectedValue = item.value;

                                {
                                    gameScreen.resultColor = GameLabels.colorPalette[item.qualityIndex];
                                }
                                break;
                            }
                            case -6:
                            case -5: {
                                popupMenu = new PopupMenu(confirmOptions);
                                break;
                            }
                            case -7: {
                                close();
                                releaseDefault();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Passes true, so key -7 in ring navigation closes the screen rather than
                // returning true.
                handleKey(keyCode, true);
                break;
            }
            case 2: {
                if (gameScreen.handleDialog()) {
                    return;
                }
                if (absorbMode == 0) {
                    popupMenu.handleKey(keyCode);
                    byte dialogIdx = popupMenu.getSelectedIndex();
                    switch (dialogIdx) {
                        case -2: {
                            popupMenu = null;
                            absorbMode = -1;
                            break;
                        }
                        case 0: {
                            // getIndices returns the marked list rows. They are turned into bag
                            // slots in place before the batch request is sent.
                            byte[] indices = getPanel((byte) 0).getIndices();
                            for (int i = 0; i < indices.length; i++) {
                                indices[i] = fateIndexMap[indices[i]];
                            }
                            sendBatchSelect(targetMode, targetIndex, indices);
                            popupMenu = null;
                            absorbMode = -1;
                            break;
                        }
                        case 1: {
                            sendBatchSelect(targetMode, targetIndex, null);
                            popupMenu = null;
                            absorbMode = -1;
                            break;
                        }
                    }
                    return;
                }
                switch (keyCode) {
                    case 48: {
                        Item item = getPanel((byte) 0).getSelectedItem();
                        if (item == null) {
                            return;
                        }
                        gameContext.runAction((byte) 0, item.itemId, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                        selectedName = item.name;
                        selectedValue = item.value;

                        {
                            gameScreen.resultColor = GameLabels.colorPalette[item.qualityIndex];
                        }
                        break;
                    }
                    // Only -6, not -5, opens the absorb menu, and only when the list has at least
                    // one card.
                    case -6: {
                        if (fateList == null) {
                            return;
                        }
                        popupMenu = new PopupMenu(absorbOptions);
                        absorbMode = 0;
                        break;
                    }
                    case -7: {
                        // Returning from state 2 to state 0 reloads the tiers with request 636 and
                        // -1, which leaves the list cursor where buildFateList puts it. Otherwise
                        // the state before the upgrade view is restored.
                        if (prevState == 0) {
                            setState((byte) 0);
                            sendGridChange((byte) -1);
                        } else {
                            setState(prevState);
                        }
                        gameContext.messageBox.removeNotices();
                        return;
                    }
                }
                // Keys that fall through the switch, including 48 and -6, also reach the list, and
                // clearFocus follows each one.
                if (messageBox != null) {
                    messageBox.handleKey(keyCode);
                    messageBox.clearFocus();
                }
                break;
            }
            // State 3 works like sub-mode 2 of state 0. The confirm keys open the menu only with a
            // card under the cursor, -7 releases the list and closes, and other keys move the
            // list.
            case 3: {
                if (gameScreen.handleDialog()) {
                    return;
                }
                if (popupMenu != null) {
                    popupMenu.handleKey(keyCode);
                    byte dialogIdx = popupMenu.getSelectedIndex();
                    switch (dialogIdx) {
                        case -2: {
                            popupMenu = null;
                            return;
                        }
                        case 0: {
                            popupMenu = null;
                            selectedGas = (GasCard) getPanel((byte) 0).getSelectedItem();
                            targetIndex = fateIndexMap[getPanel((byte) 0).getSelectedIndex()];
                            targetMode = 0;
                            sendSelect((byte) 0, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                            break;
                        }
                    }
                    break;
                }
                switch (keyCode) {
                    case 48: {
                        Item item = getPanel((byte) 0).getSelectedItem();
                        if (item == null) {
                            break;
                        }
                        gameContext.runAction((byte) 0, item.itemId, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                        selectedName = item.name;
                        selectedValue = item.value;

                        {
                            gameScreen.resultColor = GameLabels.colorPalette[item.qualityIndex];
                        }
                        break;
                    }
                    case -6:
                    case -5: {
                        Item item = getPanel((byte) 0).getSelectedItem();
                        if (item != null) {
                            popupMenu = new PopupMenu(confirmOptions);
                        }
                        break;
                    }
                    case -7: {
                        releaseSubPanel();
                        close();
                        break;
                    }
                    default: {
                        if (messageBox != null) {
                            messageBox.handleKey(keyCode);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles keys for the ring in state 1. It returns true only for -7 when mode is false, after
     * releasing the ring data, so the caller decides how to leave; every other path returns false.
     */
    public final boolean handleKey(int key, boolean mode) {
        if (gameScreen.handleDialog()) {
            return false;
        }
        int dialogIdx = 0;
        int keyCode = key;
        if (popupState == 0) {
            if (keyCode == -7) {
                // -7 leaves the list but keeps its scene. render stops drawing the list once
                // popupState is no longer 0.
                popupState = -1;
            } else if (keyCode == 48) {
                Item item = getPanel((byte) 0).getSelectedItem();
                if (item != null) {
                    gameContext.runAction((byte) 0, item.itemId, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                    selectedName = item.name;
                    selectedValue = item.value;

                    {
                        gameScreen.resultColor = GameLabels.colorPalette[item.qualityIndex];
                    }
                }
            } else {
                if (messageBox != null) {
                    messageBox.handleKey(keyCode);
                }
                // After the list has taken the key, a focusDirection of 0 (OK) sends a place request
                // (pendingAction 0) for the selected card into the selected slot.
                if (messageBox.focusDirection == 0) {
                    Item item = getPanel((byte) 0).getSelectedItem();
                    if (item != null) {
                        pendingAction = 0;
                        sendAction(selectedIndex, fateIndexMap[getPanel((byte) 0).getSelectedIndex()]);
                    }
                }
                messageBox.clearFocus();
            }
        } else if (popupState == 1) {
            popupMenu.handleKey(keyCode);
            dialogIdx = popupMenu.getSelectedIndex();
            switch (dialogIdx) {
                case -2: {
                    popupMenu = null;
                    popupState = -1;
                    break;
                }
                case 0: {
                    selectedGas = gridItems[selectedIndex];
                    targetIndex = selectedIndex;
                    targetMode = 1;
                    sendSelect((byte) 1, selectedIndex);

                    popupMenu = null;
                    popupState = -1;
                    break;
                }
                case 1: {
                    popupMenu = null;
                    popupState = -1;
                    pendingAction = 1;
                    sendAction(selectedIndex, (byte) -1);
                    break;
                }
            }
        } else {
            // -2 and -4 step back and -1 and -3 step forward, wrapping over all gridItems slots.
            // Stepping back from slot 0 reaches slot 14.
            switch (keyCode) {
                case -2:
                case -4: {
                    selectedIndex = (byte) (selectedIndex - 1);
                    if (selectedIndex < 0) {
                        selectedIndex = (byte) (gridItems.length - 1);
                    }
                    break;
                }
                case -7: {
                    releaseGridData();
                    if (mode) {
                        close();
                    } else {
                        return true;
                    }
                    break;
                }
                case -1:
                case -3: {
                    selectedIndex = (byte) (selectedIndex + 1);
                    if (selectedIndex >= gridItems.length) {
                        selectedIndex = 0;
                    }
                    break;
                }
                case 48: {
                    Item item = gridItems[selectedIndex];
                    if (item == null) {
                        break;
                    }
                    // A ring slot's details are asked for with action 12, the slot index and
                    // slotId. The list path uses action 0 with a bag slot instead.
                    gameContext.runAction((byte) 12, selectedIndex, slotId);
                    selectedName = item.name;
                    selectedValue = item.value;

                    {
                        gameScreen.resultColor = GameLabels.colorPalette[item.qualityIndex];
                    }
                    break;
                }
                case -5:
                case -6: {
                    if (gasBusy) {
                        return false;
                    }

                    // An occupied slot opens the action menu. An empty slot opens the bag list
                    // filtered to its group, with its top at y 180 and a height of 107.
                    if (gridItems[selectedIndex] != null) {
                        popupMenu = new PopupMenu(actionNames);
                        popupState = 1;
                    } else {
                        popupState = 0;
                        buildFateList((short) 180);
                        messageBox.setActiveId((byte) 0);
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * 639 moves to the upgrade view only when the last 639 reply carried detail. 636 rebuilds the
     * list below the tier panel, using the same height sum as onEvent.
     */
    public final void select(int event) {
        switch (event) {
            case 639: {
                if (hasDetail) {
                    setState((byte) 2);
                }
                break;
            }
            case 636: {
                int h = 78 + itemGap + (subLabel.lineCount() + 1) * GameConfig.fontHeight + 10 + GameConfig.fontHeight + 5;
                buildFateList((short) h);
                if (fateList != null && pendingGridId != -1) {
                    // After a 636 request with a value other than -1, a non-empty list puts its
                    // cursor on the last row.
                    getPanel((byte) 0).setIndex((byte) (getPanel((byte) 0).getPackItems().length - 1));
                }
                break;
            }
        }
    }

    public final void setEnabled(int id, boolean confirmed) {
    }
    private String[] confirmOptions = new String[]{"吞噬升级"};
    private boolean hasDetail = false;

    /**
     * Reads the reply for the given request code from reader. Each branch first marks the request
     * done, and the reads must follow the order the reply was written in.
     */
    public final void remove(int type) {
        switch (type) {
            case 636: {
                setStatus(GameLabels.stateDone);
                gameScreen.setScreenWithoutUpdate((short) 175);

                // The state is entered before reading, because loadDefault allocates the
                // five-entry arrays the loop fills. That also resets selectedIndex, which is read
                // from the reply at the end.
                setState((byte) 0);
                byte kind = reader.readByte();
                pendingText = reader.readString();
                // With kind 2 the text is shown as a confirm and then emptied, so showMessage
                // below receives an empty string.
                if (kind == 2) {
                    showConfirm(pendingText, 636);
                    pendingText = "";
                }

                // When the flag is false, qualityNames keeps the entries loadDefault allocated.
                // names and unlocked are read for all five tiers either way.
                boolean hasQualityNames = reader.readBoolean();
                for (int i = 0; i < 5; i++) {
                    if (hasQualityNames) {
                        qualityNames[i] = reader.readString();
                    }
                    names[i] = reader.readString();
                    unlocked[i] = reader.readBoolean();
                }
                showMessage(pendingText);
                pendingText = "";

                // The reply picks the tier, which indexes names next, so it must be from 0 to 4.
                selectedIndex = reader.readByte();
                // Focus on the summon button goes back to the tier row. Sub-mode 2 keeps the list
                // active.
                if (subMode == 1) {
                    subMode = 0;
                }
                subLabel = new RichText(names[selectedIndex], 0xFFFFFF, labelWidth);
                break;
            }
            case 637: {
                setStatus(GameLabels.stateDone);
                boolean ok = reader.readBoolean();
                if (ok) {
                    // gridIdx is the ring slot that was filled. flag is a bag slot, checked
                    // against 0 to slotCount - 1 before the bag is touched.
                    byte gridIdx = reader.readByte();
                    byte flag = reader.readByte();

                    // pendingAction 0: the selected card goes into slot gridIdx and leaves card
                    // slot flag, where any previous occupant goes back, when flag is a place of the
                    // gas sea. totalGas is kept equal to the sum of gas over the occupied slots.
                    if (pendingAction == 0) {
                        GasCard oldGas = gridItems[gridIdx];
                        gridItems[gridIdx] = (GasCard) getPanel((byte) 0).getSelectedItem();
                        // If flag is out of range, the bag is left alone and only the value is
                        // logged, but the ring and totalGas are still updated.
                        if (flag < gameContext.bag.slotCount && flag >= 0) {
                            gameContext.bag.setSlotState((byte) 5, flag);
                            if (oldGas != null) {
                                totalGas -= oldGas.gas;
                                gameContext.bag.addItem(oldGas, flag);
                            }
                        } else {
                            System.out.println("gridId is " + flag);
                        }
                        totalGas += gridItems[gridIdx].gas;
                    } else {
                        // pendingAction 1: the item at the cursor returns to card slot flag, and
                        // its gas is taken out of totalGas.
                        gameContext.bag.setSlotState((byte) 5, flag);
                        gameContext.bag.addItem(gridItems[selectedIndex], flag);
                        totalGas -= gridItems[selectedIndex].gas;
                        gridItems[selectedIndex] = null;
                    }
                    // After a successful place or remove, the ring goes back to navigation. A
                    // failed reply leaves popupState unchanged.
                    popupState = -1;
                }
                showMessage(reader.readString());
                break;
            }
            case 638: {
                setStatus(GameLabels.stateDone);
                // Wire order: success flag, then on success three ints (exp, expCap, gas)
                // and a level byte, and always a message string.
                boolean ok = reader.readBoolean();
                if (ok) {
                    // The list is rebuilt at its current top y before the new values are stored,
                    // using the bag as it stands after the reply.
                    buildFateList(getPanel((byte) 0).y);
                    selectedGas.exp = reader.readInt();
                    selectedGas.expCap = reader.readInt();
                    selectedGas.gas = reader.readInt();
                    selectedGas.level = reader.readByte();
                    // A ring target is written back into the hero's array. It then asks for the
                    // target's detail again with request 639 so the labels show the new values.
                    if (targetMode == 1) {
                        gameContext.hero.spiritItems[targetIndex] = selectedGas;
                    }
                    sendSelect(targetMode, targetIndex);
                }
                showMessage(reader.readString());
                break;
            }
            case 639: {
                setStatus(GameLabels.stateDone);
                // A false flag keeps the labels from the last detailed reply.
                hasDetail = reader.readBoolean();
                showMessage(reader.readString());
                if (hasDetail) {
                    itemName = reader.readString();
                    // The prefixes are reset before each append, so repeated replies never stack
                    // text.
                    effectText = "效果:";
                    lowerText = "下级:";
                    expText = "经验:";
                    effectText = effectText + reader.readString();
                    lowerText = lowerText + reader.readString();
                    expText = expText + reader.readString();
                    effectLabel = new RichText(effectText, 0x73D3C8, labelWidth);
                    subLabel = new RichText(lowerText, 0xFF0000, labelWidth);
                    expLabel = new RichText(expText, 0xFFFFFF, labelWidth);
                    // The list goes below the three labels plus two extra rows. With a font height
                    // of 16 and one line each, that is 38 + 5 * 16 + 15 = 133.
                    int h = 35 + 3 + ((expLabel.lineCount() + effectLabel.lineCount() + subLabel.lineCount() + 2) * GameConfig.fontHeight) + 15;
                    buildFateList((short) h);
                }
                break;
            }
        }
    }

    /**
     * Sends two bytes, the mode and the slot, as request 639. The status stays active until remove
     * reads the reply.
     */
    private void sendSelect(byte typeId, byte slot) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(typeId);
        requestWriter.writeByte(slot);
        connection.sendPacket(639, requestWriter.toByteArray());
    }

    /**
     * Request 638 carries the mode, the slot, a count and the bag slots. For example, two cards
     * from bag slots 3 and 7 give bytes mode, slot, 2, 3, 7, while a null array writes a count of
     * -1 and no slots.
     */
    private void sendBatchSelect(byte typeId, byte slot, byte[] items) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(typeId);
        requestWriter.writeByte(slot);
        if (items == null) {
            requestWriter.writeByte((byte) -1);
        } else {
            requestWriter.writeByte((byte) items.length);
            for (int i = 0; i < items.length; i++) {
                requestWriter.writeByte(items[i]);
            }
        }
        connection.sendPacket(638, requestWriter.toByteArray());
    }

    /**
     * Request 637 starts with pendingAction. For a place in ring slot 4 from bag slot 9 the bytes
     * are 0, 4, 9. For a removal from ring slot 4 they are 1, 4, and cardSlot is not written.
     */
    private void sendAction(byte gridSlot, byte cardSlot) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(pendingAction);
        if (pendingAction == 0) {
            requestWriter.writeByte(gridSlot);
            requestWriter.writeByte(cardSlot);
        } else {
            requestWriter.writeByte(gridSlot);
        }
        connection.sendPacket(637, requestWriter.toByteArray());
    }
    private byte pendingGridId = -1;

    /**
     * Remembers the value sent so select(636) can tell a reload (-1) from a tier or button
     * request.
     */
    public final void sendGridChange(byte slotIndex) {
        setStatus(GameLabels.stateActive);
        requestWriter.reset();
        requestWriter.writeByte(slotIndex);
        pendingGridId = slotIndex;
        connection.sendPacket(636, requestWriter.toByteArray());
    }

    /**
     * Reads a detail reply into the info lines: a result string, a count byte, then for each entry
     * a flag byte, two strings and a blank spacer line. A count of 2 gives 2 + 2 * 3 = 8 lines, so
     * labelIndex becomes 7.
     */
    public final void showResult() {
        // Was enterState((byte) 0), which re-entered the current state and wiped its data; like
        // every other reply reader this one starts by setting the status.
        setStatus((byte) 0);
        gameContext.infoLines.removeAllElements();
        gameContext.infoColors.removeAllElements();
        gameContext.addInfoLine(selectedName, GameConfig.socketColors[0]);
        gameContext.addInfoLine(reader.readString(), gameScreen.resultColor);
        byte len = reader.readByte();
        for (byte i = 0; i < len; i++) {
            int color = GameConfig.socketColors[0];
            // A flag of 1 keeps socketColors[0]; any other value uses socketColors[5] for all
            // three lines of that entry.
            if (reader.readByte() != 1) {
                color = GameConfig.socketColors[5];
            }
            gameContext.addInfoLine(reader.readString(), color);
            gameContext.addInfoLine(reader.readString(), color);
            gameContext.addInfoLine(" ", color);
        }
        gameScreen.dialogOpen = true;
        GameScreen.selectedSlot = 0;
        gameContext.labelIndex = (byte) (gameContext.infoLines.size() - 1);
        gameContext.skillIcon = (short) selectedValue;

        {
            gameContext.loadIcon((byte) 5, (short) selectedValue);
        }
    }

    /**
     * Every caller passes 0, and the result is element 0 of the scene that buildFateList loads, so
     * messageBox must be set before this is called.
     */
    private ItemSlot getPanel(byte id) {
        return (ItemSlot) messageBox.getElement((byte) 0);
    }

    /**
     * After the base class clears, the labels, tier arrays and shared instance are dropped, so
     * getInstance builds a new screen next time.
     */
    public final void clear() {
        super.clear();
        effectLabel = null;
        subLabel = null;
        expLabel = null;
        qualityNames = null;
        names = null;
        pendingText = null;
        unlocked = null;
        instance = null;
    }
}
