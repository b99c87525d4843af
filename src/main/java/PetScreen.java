/*
 * Runs the pet screens: the pet bar list with its action menu, the quick skill list, battle skill
 * setup, the skill inlay view, the feeding item picker, the attribute-reset result, the rebirth
 * prompt and the pet depot. Keys arrive through handleKey and handleDepotKey, which switch on
 * screenState, subState or panelHost.depotState, edit local copies and send request packets built
 * in gameCore.packet over gameCore.connection. The public read and on...Result methods parse the
 * replies from a DataReader into parallel per-slot and per-skill arrays and move the state on.
 * paintScreen and paintDepot draw from that same state. allocateArrays must run before readPetList
 * fills the slots, and clearPetData releases the sprite and frame resources when the screen is
 * left.
 */
import game.config.ColorTable;
import game.config.GameLabels;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Passes itself as the renderer when painting pet sprites, so drawFrame is called back for each
 * frame those sprites draw.
 */
public final class PetScreen implements SceneRenderer {
    /**
     * Per-slot quality index; -1 marks an empty or locked slot, and paintPetList uses it only when
     * it indexes inside GameLabels.colorPalette.
     */
    public byte[] elementTypes;
    /**
     * Per-slot growth value, shown by refreshDetail through formatDecimal with two places; -1 on
     * slots without a pet.
     */
    public int[] growthRates;
    /**
     * Per-slot happiness level; paintPetList uses it to pick an 8-pixel-wide cell of the happiness
     * image, so level 3 starts at x offset 24.
     */
    public byte[] happinessLevels;
    /**
     * Per-slot text appended to the second detail line; readPetList sets "----" for slots without
     * a pet.
     */
    private String[] petNames;
    /**
     * Per-slot bonus growth; refreshDetail appends it in parentheses after the growth value only
     * when it is above zero.
     */
    private int[] bonusGrowths;
    /**
     * Per-slot value shown on the fourth detail line, followed by the matching personalities entry
     * in parentheses.
     */
    private byte[] potentials;
    private byte[] personalities;
    /**
     * Per-slot level for the last detail line; zero or below shows a fixed text in place of a
     * number.
     */
    private byte[] transformLevels;
    /**
     * Current experience per slot; paintPetList draws it against expCaps as a 50-pixel bar.
     */
    public int[] expValues;
    public int[] expCaps;
    /**
     * Level text per slot, built in readPetList from the level byte plus a suffix; readPetBase
     * resets it to "1".
     */
    public String[] levelLabels;
    /**
     * First list column; filled pets show their name, empty unlocked slots an empty string and
     * slots past the server's count a locked marker.
     */
    public String[] petNameLabels;
    public int[] carryLevels;
    /**
     * Per-slot pet id: above zero is a pet, 0 is an unlocked empty slot and -1 a slot at or past
     * the count readPetList was given.
     */
    public int[] petIds;
    /**
     * Selected list row, wrapped within 0 to slotCount - 1 by the row keys; also indexes every
     * per-slot array.
     */
    private byte selectedSlot;
    /**
     * Per-slot animated sprites fetched in readPetList by creature id and released in
     * clearPetData.
     */
    public AnimatedSprite[] petSprites;
    /**
     * Sprite for the pet panel built by readPetStats; it is released and fetched again on each
     * call, and drawn by drawPortrait and paintDepot.
     */
    private AnimatedSprite portraitSprite;
    /**
     * Sprite resource key per slot, read in readPetList and turned into the string key for
     * Session.getResource.
     */
    private short[] creatureIds;
    /**
     * Number of unlocked bar places; a selection at or past it shows the expand prompt and the
     * center key sends bag op 0.
     */
    public byte unlockedSlots;
    /**
     * 0 list, 1 action menu, 2 quick skill list, 3 battle skill setup, 4 and 7 submit prompts, 5
     * inlay view, 6 feeding grid, 8 attribute-reset result, 9 rebirth prompt.
     */
    public byte screenState = 0;
    /**
     * Status column per slot, rebuilt in refreshDetail: empty for the active pet, a fixed rest
     * label for other pets and "----" for empty slots.
     */
    private String[] statusTexts;
    /**
     * Tip text for the cell under the cursor, built by updateStatusBar2 and drawn below the cursor
     * by moveCursorDrawGrid.
     */
    private String statusBar2Mode;
    /**
     * Frames the tip has been shown since updateStatusBar2 last reset it; the tip is drawn while
     * this is under 30.
     */
    private byte blinkCounter = 0;
    private GameScreen panelHost;
    private GameState gameCore;
    /**
     * Battle slot being edited in state 3, kept within 0 to battleSlotCount - 1 by the left and
     * right keys.
     */
    private byte selectedSkillSlot;
    /**
     * True while a bag op 398 reply of result 0 waits for an answer; a confirm key then sends op 1
     * and any answer key clears it.
     */
    private boolean showingMessage = false;
    /**
     * Per-slot breed code; refreshDetail maps codes of 100 and up into GameLabels.petTypes, modulo
     * its length.
     */
    public int[] breeds;
    private PopupMenu menu;
    /**
     * Counts painted sprite frames; halved before use, so each animation frame shows for two
     * paints.
     */
    private int animFrame = 0;
    /**
     * Learned-skill lists (listMode1 1), filled by readSkillList type 1; a passive flag of 1
     * blocks putting that skill in a battle slot.
     */
    private byte[] learnPassiveFlags;
    private short[] learnIcons;
    private int[] learnIds;
    private byte[] learnLevels;
    private String[] learnNames;
    /**
     * Frame renderers, one row per slot from readPetList, or a single row when readPetStats runs
     * with dataLoaded false.
     */
    private FontRenderer[][] creatureImages;
    /**
     * Six detail lines, rebuilt from their labels by each refreshDetail call.
     */
    private String[] detailLines;
    /**
     * Order matches the selection cases in handleKey state 1. Entry 0 is relabelled per pet,
     * depending on whether it is the active pet. The last (镶嵌) opens the inlay view, state 5.
     */
    private String[] menuItems = {"\u51fa\u6218", "\u5582\u517b", "\u5c5e\u6027", "\u6280\u80fd", "\u8f6c\u751f",
            "\u547d\u540d", "\u653e\u751f", "\u9576\u5d4c"};
    /**
     * Editable copy of the battle slots; countChangedSkills compares its ids with savedIds to find
     * unsubmitted edits.
     */
    private short[] equippedIcons;
    private int[] equippedIds;
    private byte[] equippedLevels;
    private String[] equippedNames;
    /**
     * Battle slots as last confirmed by the server; a failed submit copies them back over the
     * equipped arrays.
     */
    private short[] savedIcons;
    private int[] savedIds;
    private byte[] savedLevels;
    private String[] savedNames;
    /**
     * Inlay-skill lists (listMode1 0 or the inlay view), filled by readSkillList type 2.
     */
    private byte[] inlayPassiveFlags;
    private short[] inlayIcons;
    /**
     * Snapshot of inlay ids and icons taken when reordering starts; cancel or a failed save copies
     * it back.
     */
    private short[] previewInlayIcons;
    private int[] inlayIds;
    private int[] previewInlayIds;
    private byte[] inlayLevels;
    private String[] inlayNames;
    /**
     * Number of usable inlay cells; cursors and tips treat indexes at or past it as empty.
     */
    private byte inlayCapacity;
    /**
     * Grid (0 inlay, 1 learned) the center key reopens from the battle row, set each time a skill
     * is placed.
     */
    private byte previousMode = 1;
    /**
     * Partner cell while reordering inlay skills in subState 4, or -1 when no partner is chosen.
     */
    private byte swapSlot = -1;
    /**
     * Number of pet bar places; every per-slot array is allocated with this length.
     */
    private byte slotCount = 6;
    /**
     * Pet id of the pending feed or skill submit; onFeedResult uses it to find the pet on the map.
     */
    private int targetPetId;
    /**
     * Help text drawn in the bottom panel of the battle skill setup screen.
     */
    private String selectedPetDetailInfo = "\u8bf7\u6309\u4e2d\u952e\u8bbe\u7f6e\u81ea\u52a8\u653b\u51fb\u6240\u65bd\u653e\u6280\u80fd\u7684\u4f18\u5148\u7ea7\uff0c\u53ea\u6709\u5f53\u524d\u9762\u7684\u6280\u80fd\u4e0d\u80fd\u65bd\u653e\u65f6\uff0c\u540e\u9762\u7684\u6280\u80fd\u624d\u4f1a\u65bd\u653e\uff0c\u5426\u5219\u53ea\u4f1a\u65bd\u653e\u524d\u9762\u7684\u6280\u80fd\uff0c\u6700\u591a\u53ef\u8bbe\u7f6e6\u4e2a\u6280\u80fd\uff0c\u5168\u90e8\u7559\u7a7a\u5219\u4f1a\u4f7f\u7528\u666e\u901a\u653b\u51fb\u3002";
    /**
     * Cursor in the inlay or learned grid of state 3, clamped or reset to 0 as the keys move it.
     */
    private byte skillCursor = 0;
    /**
     * Which part of state 3 has focus: 0 inlay grid, 1 learned grid, 2 battle slot row.
     */
    private byte listMode1 = 2;
    /**
     * Formatted stat rows used only while readPetStats builds its info lines, then set back to
     * null.
     */
    private String[][] statLabels;
    private int[][] statColors;
    /**
     * Cursor in the inlay grid of state 5.
     */
    private byte selectedIndex = 0;
    /**
     * Focus in the inlay view: 0 bag grid, 1 inlay grid, 2 learn prompt, 3 reset prompt, 4
     * reordering.
     */
    private byte subState = 0;
    private String messageText;
    /**
     * Type of the last 414 request, set by sendSkillRequest so the reply can be read the same way.
     */
    private byte requestType;
    /**
     * With the info dialog open, 0 draws the overlay and pet sprite, any other value the skill
     * detail page.
     */
    private byte currentPage = 0;
    /**
     * Filled depot and bag places, shown in the grid titles and kept in step by swapDepotSlots.
     */
    private int depotCount;
    private int bagCount;
    private byte bagCapacity;
    private byte depotCapacity;
    /**
     * False only after the depot opens a pet panel; readPetStats then loads the panel frames into
     * a single row, and it ends by setting this true.
     */
    public static boolean dataLoaded;
    /**
     * Per stat index, [0] holds the value and [1] the change, filled by readStatValues.
     */
    private int[][] statValues;
    /**
     * Left edge of the battle slot row, recomputed on every state 3 paint so the row is centred.
     */
    private int statusBar2Value;
    /**
     * Direction of the last depot move, true for bag to depot; onDepotMoveResult uses it to order
     * the reply's two indexes.
     */
    private static boolean depositMode;
    /**
     * Row count handed to the depot grid in buildDepotView.
     */
    private byte depotRows;
    /**
     * Depot and bag records from readDepot; a null entry is an empty place.
     */
    private DepotPet[] depotItems;
    private DepotPet[] bagItems;
    /**
     * Item id passed to confirmPetReset when the player keeps the new attributes in state 8.
     */
    public int selectedItemId = 0;
    public String petName = "";
    public String itemName = "";
    /**
     * Row labels of the attribute-reset table; its length is also the wrap range of attrCursor.
     */
    private String[] attrNames = {"", "\u54c1\u8d28", "\u6210\u957f\u7387", "\u529b\u9053\u8d44\u8d28",
            "\u8eab\u6cd5\u8d44\u8d28", "\u6839\u9aa8\u8d44\u8d28", "\u609f\u6027\u8d44\u8d28",
            "\u610f\u5fd7\u8d44\u8d28", "\u609f\u6027 "};
    /**
     * Before and after columns of the attribute-reset table, drawn next to attrNames.
     */
    public String[] attrValues = new String[9];
    public String[] attrValues2 = new String[9];
    public int attrCursor = 0;

    static {
        // Class loading ends with dataLoaded true, so readPetStats keeps the per-slot frames until
        // a depot panel request clears the flag.
        String[] moods = {"\u6124\u6012", "\u4e0d\u6ee1", "\u6b63\u5e38", "\u5feb\u4e50", "\u5174\u594b"};
        String[] battleStates = {"\u4f11\u606f", "\u51fa\u6218"};
        dataLoaded = true;
    }

    /**
     * Builds no arrays; allocateArrays must run before readPetList, refreshDetail or painting
     * touches the per-slot data.
     */
    public PetScreen(GameScreen panelHost, GameState gameCore) {
        this.panelHost = panelHost;
        this.gameCore = gameCore;
    }

    /**
     * Returns null once clearPetData has run.
     */
    public final FontRenderer[] getFrames() {
        // Mended: after readPetStats with dataLoaded false the frames are one row (row 0), or none.
        return creatureImages == null ? null : creatureImages[creatureImages.length == 1 ? 0 : selectedSlot];
    }

    /**
     * Creates fresh per-slot arrays of slotCount entries; resources held in the old arrays are not
     * released here, which clearPetData does.
     */
    public final void allocateArrays() {
        petIds = new int[slotCount];
        petNameLabels = new String[slotCount];
        levelLabels = new String[slotCount];
        expValues = new int[slotCount];
        expCaps = new int[slotCount];
        breeds = new int[slotCount];
        growthRates = new int[slotCount];
        elementTypes = new byte[slotCount];
        carryLevels = new int[slotCount];
        statusTexts = new String[slotCount];
        creatureIds = new short[slotCount];
        petSprites = new AnimatedSprite[slotCount];
        happinessLevels = new byte[slotCount];
        creatureImages = new FontRenderer[slotCount][];
        petNames = new String[slotCount];
        bonusGrowths = new int[slotCount];
        potentials = new byte[slotCount];
        personalities = new byte[slotCount];
        transformLevels = new byte[slotCount];
    }

    /**
     * Routes one key press by screenState; confirm keys send requests and the replies move the
     * state on, while back keys step down to the previous view.
     */
    public final void handleKey(int key) {
        // An open info dialog of type 0 takes every key; once it closes in state 1 the action menu
        // is rebuilt, since readPetPanel dropped it.
        if (panelHost.dialogOpen && panelHost.gameState.dialogType == 0) {
            panelHost.handleDialog();
            if (!panelHost.dialogOpen && screenState == 1) {
                panelHost.popupMenu = menu = new PopupMenu(menuItems);
            }
            return;
        }
        switch (screenState) {
            case 0:
                switch (key) {
                    // Back first dismisses a pending expand message; otherwise the selection
                    // resets, the screen switches to 11 and all pet data is released.
                    case -7:
                        if (showingMessage) {
                            messageText = null;
                            showingMessage = false;
                            return;
                        }
                        selectedSlot = 0;
                        panelHost.setScreen((short) 11, true);
                        clearPetData();
                        return;
                    // With an expand message up, the confirm keys accept it by sending bag op 1.
                    case -6:
                    case -5:
                        if (showingMessage) {
                            messageText = null;
                            showingMessage = false;
                            sendBagOp((byte) 1);
                            return;
                        }
                        // Inside the unlocked places a confirm key opens the action menu, but only
                        // for a slot holding a pet; past them it asks to expand with op 0.
                        if (selectedSlot < unlockedSlots) {
                            // Mended: was != 0, which let a -1 slot open the menu.
                            if (petIds != null && petIds[selectedSlot] > 0) {
                                // Entry 0 gets the rest label when this pet is the active one,
                                // else the battle label.
                                if (petIds[selectedSlot] == gameCore.hero.activePetId) {
                                    menuItems[0] = "\u4f11\u606f";
                                } else {
                                    menuItems[0] = "\u51fa\u6218";
                                }
                                panelHost.popupMenu = menu = new PopupMenu(menuItems);
                                screenState = 1;
                            }
                            return;
                        }
                        sendBagOp((byte) 0);
                        return;
                    case -4:
                    case -2:
                        // Next row, wrapping: with 6 places, slot 5 goes to 0.
                        selectedSlot++;
                        if (selectedSlot >= slotCount) {
                            selectedSlot = 0;
                        }
                        refreshDetail();
                        return;
                    case -3:
                    case -1:
                        // Previous row, wrapping: slot 0 goes to slotCount - 1.
                        selectedSlot--;
                        if (selectedSlot < 0) {
                            selectedSlot = (byte) (slotCount - 1);
                        }
                        refreshDetail();
                        return;
                    default:
                        return;
                }
            // The menu handles the key first, then the chosen index picks the action; -2 closes it
            // like a finished choice, and any other value outside 0 to 7 keeps it open.
            case 1:
                menu.handleKey(key);
                switch (menu.getSelectedIndex()) {
                    case -2:
                        break;
                    case 0:
                        gameCore.togglePetBattle(petIds[selectedSlot]);
                        break;
                    // Feeding needs at least one pet item; if found, the bag grid opens with all
                    // other items disabled and state 6 takes the keys.
                    case 1: {
                        boolean hasPetItem = false;
                        BinaryAsset[] assets = gameCore.bag.assets;
                        int length = assets.length;
                        for (byte i = 0; i < length; i++) {
                            if (null != assets[i] && isPetItem(assets[i].type)) {
                                hasPetItem = true;
                                break;
                            }
                        }
                        if (hasPetItem) {
                            ItemSlot grid = loadBag();
                            grid.y = 160;
                            for (byte i = 0; i < assets.length; i++) {
                                if (null != assets[i] && !isPetItem(assets[i].type)) {
                                    grid.setDisabled(i, true);
                                }
                            }
                            screenState = 6;
                            panelHost.popupMenu = menu = null;
                            return;
                        }
                        // No pet item in the bag: show a message and fall back to the list.
                        gameCore.showMessage("\u6ca1\u6709\u5ba0\u7269\u9053\u5177");
                        break;
                    }
                    case 2:
                        // Asks for the pet panel (packet 395); dataLoaded true keeps the per-slot
                        // frames when readPetStats runs, and the menu stays until the reply.
                        sendPetPanelRequest(petIds[selectedSlot]);
                        dataLoaded = true;
                        return;
                    case 3:
                        // Requests the skill set and returns with the menu still up; the reply
                        // decides the next state.
                        gameCore.requestPetSkills(petIds[selectedSlot]);
                        return;
                    case 4:
                        screenState = 9;
                        return;
                    case 5:
                        // Rename and release both record the pet id in gameCore.pendingPetId for
                        // the dialog or confirm that follows.
                        gameCore.pendingPetId = petIds[selectedSlot];
                        panelHost.openDialog(21, false, null, 0);
                        break;
                    case 6:
                        gameCore.pendingPetId = petIds[selectedSlot];
                        gameCore.showConfirm("\u4f60\u786e\u5b9a\u8981\u653e\u751f\u8fd9\u53ea\u5ba0\u7269\u5417\uff1f", 397);
                        break;
                    case 7:
                        // The inlay view opens on the reply to request type 0.
                        sendSkillRequest((byte) 0, (byte) 0);
                        return;
                    default:
                        return;
                }
                // Actions that finish here close the menu and return to the list.
                screenState = 0;
                panelHost.popupMenu = menu = null;
                return;
            // Quick skill list from openMenu; back disposes it and reopens the action menu.
            case 2:
                if (panelHost.subMenu != null) {
                    panelHost.subMenu.handleKey(key);
                    if (key == -7) {
                        panelHost.subMenu.disposeElements();
                        panelHost.subMenu = null;
                        screenState = 1;
                        panelHost.popupMenu = menu = new PopupMenu(menuItems);
                        return;
                    }
                    short quickIndex;
                    // The '0' key shows details of the highlighted quick skill, but only for a row
                    // inside quickSkillIds that is not -1.
                    if (key == 48
                            && (quickIndex = ((TableList) panelHost.subMenu.getElement((byte) 0)).getSelectedIndex()) >= 0
                            && quickIndex < gameCore.quickSkillIds.length && gameCore.quickSkillIds[quickIndex] != -1) {
                        sendSkillInfoRequest((short) gameCore.quickSkillIds[quickIndex]);
                        currentPage = 0;
                        gameCore.detailIcon = gameCore.quickSkillLevels[quickIndex];
                    }
                }
                return;
            case 3: {
                // The inlay grid has 5 columns and inlaySlotCount cells, the learned grid 6
                // columns and learnSlotCount cells.
                byte listSize = listMode1 == 0 ? ColorTable.inlaySlotCount : ColorTable.learnSlotCount;
                int rowSize = listMode1 == 0 ? 5 : 6;
                switch (key) {
                    // Back on the battle row asks to submit when edits are pending (state 7), else
                    // returns to the list; back inside a grid returns focus to the battle row.
                    case -7:
                        if (listMode1 == 2) {
                            if (countChangedSkills() > 0) {
                                messageText = "\u60a8\u6539\u53d8\u5ba0\u7269\u6280\u80fd\u8bbe\u7f6e\u672a\u63d0\u4ea4,\u662f\u5426\u540c\u610f\u7cfb\u7edf\u4e3a\u60a8\u63d0\u4ea4\u4fdd\u5b58\u8bbe\u7f6e\uff1f";
                                screenState = 7;
                                break;
                            }
                            screenState = 0;
                            break;
                        }
                        listMode1 = 2;
                        break;
                    // The left soft key always opens the state 4 prompt, worded by whether any
                    // battle slot differs from the saved ones.
                    case -6: {
                        byte changed;
                        if ((changed = countChangedSkills()) > 0) {
                            messageText = new StringBuffer().append("\u6539\u53d8\u4e86").append(changed)
                                    .append("\u4e2a\u6280\u80fd\u8bbe\u7f6e\uff0c\u662f\u5426\u63d0\u4ea4\uff1f")
                                    .toString();
                        } else {
                            messageText = "\u6280\u80fd\u8bbe\u7f6e\u6ca1\u6709\u6539\u53d8\uff0c\u662f\u5426\u7ee7\u7eed\u8bbe\u7f6e\uff1f";
                        }
                        screenState = 4;
                        break;
                    }
                    // On the battle row the center key enters the grid last used; inside a grid it
                    // copies the highlighted skill into the selected battle slot.
                    case -5:
                        if (listMode1 == 2) {
                            listMode1 = previousMode;
                            break;
                        }
                        // An inlay cursor beyond the loaded entries does nothing.
                        if (listMode1 == 0) {
                            if (skillCursor > inlayIds.length - 1) {
                                return;
                            }
                            if (inlayPassiveFlags[skillCursor] == 1) {
                                gameCore.showMessage("\u88ab\u52a8\u6280\u80fd\u59cb\u7ec8\u751f\u6548\uff0c\u4e0d\u7528\u8bbe\u7f6e");
                                return;
                            }
                            equippedIds[selectedSkillSlot] = inlayIds[skillCursor];
                            equippedIcons[selectedSkillSlot] = inlayIcons[skillCursor];
                            equippedLevels[selectedSkillSlot] = inlayLevels[skillCursor];
                            equippedNames[selectedSkillSlot] = inlayNames[skillCursor];
                        } else {
                            if (learnPassiveFlags[skillCursor] == 1) {
                                gameCore.showMessage("\u88ab\u52a8\u6280\u80fd\u59cb\u7ec8\u751f\u6548\uff0c\u4e0d\u7528\u8bbe\u7f6e");
                                return;
                            }
                            equippedIds[selectedSkillSlot] = learnIds[skillCursor];
                            equippedIcons[selectedSkillSlot] = learnIcons[skillCursor];
                            equippedLevels[selectedSkillSlot] = learnLevels[skillCursor];
                            equippedNames[selectedSkillSlot] = learnNames[skillCursor];
                        }
                        // Remembers the grid so the next center press on the battle row reopens
                        // it.
                        previousMode = listMode1;
                        listMode1 = 2;
                        break;
                    case -4:
                        // Moves right along the battle row, stopping at the last slot, then
                        // refreshes the tip.
                        if (listMode1 == 2) {
                            if (selectedSkillSlot == ColorTable.battleSlotCount - 1) {
                                selectedSkillSlot = (byte) (ColorTable.battleSlotCount - 1);
                            } else {
                                selectedSkillSlot++;
                            }
                            updateStatusBar2();
                            return;
                        }
                        // Moves right in the grid, clamped to its last cell: with 10 cells, cursor
                        // 9 stays 9.
                        skillCursor = (byte) (++skillCursor >= listSize ? listSize - 1 : (int) skillCursor);
                        break;
                    case -3:
                        if (listMode1 == 2) {
                            if (selectedSkillSlot == 0) {
                                selectedSkillSlot = 0;
                            } else {
                                selectedSkillSlot--;
                            }
                            updateStatusBar2();
                            return;
                        }
                        skillCursor = --skillCursor < 0 ? (byte) 0 : skillCursor;
                        break;
                    // A row down moves rowSize cells; leaving the bottom resets the cursor to 0
                    // and flips the grid, since |0 - 1| is 1 and |1 - 1| is 0.
                    case -2:
                        if (listMode1 != 2) {
                            skillCursor += rowSize;
                            if (skillCursor >= listSize) {
                                skillCursor = 0;
                                // Example: learned grid of 12 cells, cursor 8 plus 6 is 14, so the
                                // cursor becomes 0 in the inlay grid.
                                listMode1 = (byte) Math.abs(listMode1 - 1);
                            }
                            break;
                        }
                        return;
                    // A row up: going below 0 also resets the cursor and flips the grid, as going
                    // down does.
                    case -1:
                        if (listMode1 != 2) {
                            skillCursor -= rowSize;
                            if (skillCursor < 0) {
                                skillCursor = 0;
                                listMode1 = (byte) Math.abs(listMode1 - 1);
                            }
                            break;
                        }
                        return;
                    case 35:
                        // The '#' key clears the selected battle slot to id 0. This counts as a
                        // change unless the saved id was already 0. Its name goes too, so no tip
                        // shows the removed skill.
                        equippedIds[selectedSkillSlot] = 0;
                        equippedIcons[selectedSkillSlot] = 0;
                        equippedNames[selectedSkillSlot] = null;
                        equippedLevels[selectedSkillSlot] = 0;
                        break;
                    // On the battle row the '0' key shows the slotted skill; in a grid it also
                    // records id, name and icon for the detail page and resets its scroll.
                    case 48: {
                        if (listMode1 == 2) {
                            sendSkillInfoRequest((short) equippedIds[selectedSkillSlot]);
                            gameCore.detailIcon = equippedIcons[selectedSkillSlot];
                            currentPage = 0;
                            break;
                        }
                        // As for the center key, an inlay cursor past the last loaded entry is ignored.
                        if (listMode1 == 0 && skillCursor > inlayIds.length - 1) {
                            return;
                        }
                        int skillId = listMode1 == 0 ? inlayIds[skillCursor] : learnIds[skillCursor];
                        sendSkillInfoRequest((short) skillId);
                        gameCore.detailSkillId = skillId;
                        gameCore.skillName = listMode1 == 0 ? inlayNames[skillCursor] : learnNames[skillCursor];
                        gameCore.detailIcon = listMode1 == 0 ? (int) inlayIcons[skillCursor] : (int) learnIcons[skillCursor];
                        gameCore.detailPage = 0;
                        GameScreen.detailScroll = 0;
                        currentPage = 0;
                        break;
                    }
                    default:
                        break;
                }
                // Each key that reaches here rebuilds the tip text and restarts its display time.
                updateStatusBar2();
                return;
            }
            // Submit prompt from the left soft key: with pending edits, confirm sends all battle
            // slots (413) and back returns to setup.
            case 4:
                if (countChangedSkills() > 0) {
                    switch (key) {
                        case -7:
                            screenState = 3;
                            return;
                        case -6:
                        case -5:
                            sendSkillsBatch(targetPetId = selectedPetId());
                            return;
                        default:
                            return;
                    }
                }
                // With no edits, confirm returns to setup and back leaves to the list.
                switch (key) {
                    case -7:
                        screenState = 0;
                        return;
                    case -6:
                    case -5:
                        screenState = 3;
                        return;
                    default:
                        return;
                }
            // Inlay view, entered on a successful request type 0; subState picks where the key
            // goes.
            case 5:
                switch (subState) {
                    case 0: {
                        // Focus on the scroll bag grid; the selected index is read before the key
                        // is applied.
                        ItemSlot grid = panelHost.getSkillItem(0);
                        byte itemIndex = grid.getSelectedIndex();
                        switch (key) {
                            // Back disposes the bag form and leaves to the list.
                            case -7:
                                panelHost.menu2.disposeElements();
                                panelHost.menu2 = null;
                                screenState = 0;
                                return;
                            case -6:
                            case -5:
                                // Locked or empty bag cells are ignored; a type 37 item starts a
                                // reset, any other item asks to learn it with request type 1.
                                if (null != grid.getSelectedItem() && !grid.isLocked(itemIndex)) {
                                    BinaryAsset[] assets = gameCore.bag.assets;
                                    Item item = assets == null ? null : assets[itemIndex];
                                    // type 37 is the skill reset item; anything else is learned directly
                                    if (!(item != null && item.type == 37)) {
                                        sendSkillRequest((byte) 1, itemIndex);
                                        return;
                                    }
                                    // A reset needs at least one usable inlay cell.
                                    if (inlayCapacity < 1) {
                                        gameCore.showMessage("\u6280\u80fd\u683c\u5c0f\u4e8e2,\u65e0\u9700\u91cd\u7f6e\u6280\u80fd");
                                        return;
                                    }
                                    // Reordering also needs a type 37 item in the bag; the inlay
                                    // ids and icons are saved first so cancel can restore them.
                                    if (hasSkillItem() && null != inlayIcons && selectedIndex < inlayCapacity) {
                                        subState = 4;
                                        selectedIndex = 0;
                                        previewInlayIds = new int[inlayIds.length];
                                        previewInlayIcons = new short[inlayIds.length];
                                        System.arraycopy(inlayIds, 0, previewInlayIds, 0, inlayIds.length);
                                        System.arraycopy(inlayIcons, 0, previewInlayIcons, 0, inlayIds.length);
                                    }
                                }
                                return;
                            // The '0' key shows the selected bag item through setItem, and
                            // currentPage 1 makes paint draw the detail page.
                            case 48:
                                if (null != grid.getSelectedItem() && !grid.isLocked(itemIndex)) {
                                    gameCore.setItem((byte) 0, (byte) 4, itemIndex);
                                    currentPage = 1;
                                }
                                return;
                            default:
                                // Up from the top bag row moves focus to the inlay grid; other
                                // keys move within the bag grid.
                                if (key == -1 && grid.cursorRow == 0) {
                                    subState = 1;
                                    grid.setActive(false);
                                    updateStatusBar2();
                                    return;
                                }
                                panelHost.menu2.handleKey(key);
                                return;
                        }
                    }
                    // Inlay grid focus: the arrows move by moveCursor in rows of 5.
                    case 1:
                        switch (key) {
                            case -7:
                                screenState = 0;
                                break;
                            case -4:
                            case -3:
                            case -2:
                            case -1: {
                                byte moved;
                                // Down past the last row returns focus to the bag grid; up from
                                // the top row keeps the cursor at 0.
                                if ((moved = moveCursor(selectedIndex, ColorTable.inlaySlotCount, key, (byte) 5)) == -2) {
                                    subState = 0;
                                    panelHost.getSkillItem(0).setActive(true);
                                    break;
                                }
                                if (moved == -1) {
                                    selectedIndex = 0;
                                    break;
                                }
                                selectedIndex = moved;
                                break;
                            }
                            // The '0' key requests details only for a filled cell, though the
                            // detail icon is set either way.
                            case 48:
                                if (inlayIds[selectedIndex] != -1) {
                                    sendSkillInfoRequest((short) inlayIds[selectedIndex]);
                                    currentPage = 0;
                                }
                                gameCore.detailIcon = inlayIcons[selectedIndex];
                                break;
                            default:
                                break;
                        }
                        updateStatusBar2();
                        return;
                    // Learn prompt: confirm sends request type 2 with the current bag index; back
                    // returns to the bag grid.
                    case 2:
                        if (key != -5 && key != -6) {
                            if (key == -7) {
                                subState = 0;
                            }
                            return;
                        }
                        sendSkillRequest((byte) 2, panelHost.getSkillItem(0).getSelectedIndex());
                        return;
                    // Reset prompt: confirm sends the new order (415); back restores the snapshot
                    // and returns to the inlay grid.
                    case 3:
                        if (key != -5 && key != -6) {
                            if (key == -7) {
                                subState = 1;
                                System.arraycopy(previewInlayIds, 0, inlayIds, 0, inlayIds.length);
                                System.arraycopy(previewInlayIcons, 0, inlayIcons, 0, inlayIds.length);
                                swapSlot = -1;
                            }
                            return;
                        }
                        sendSkillSave();
                        return;
                    // Reordering: the first center press picks a partner cell, the second swaps
                    // ids and icons of the two cells.
                    case 4: {
                        if (key == -5) {
                            if (swapSlot == -1) {
                                // The partner is the cell to the right, or the one to the left at
                                // a row end or the last usable cell: cursor 2 pairs with 3, cursor
                                // 4 with 3.
                                if ((selectedIndex + 1) % 5 != 0 && selectedIndex != inlayCapacity - 1) {
                                    swapSlot = (byte) (selectedIndex + 1);
                                    return;
                                }
                                swapSlot = (byte) (selectedIndex - 1);
                                return;
                            }
                            // Swap the selected cell's id and icon with the partner's, then clear
                            // the partner.
                            int id = inlayIds[selectedIndex];
                            inlayIds[selectedIndex] = inlayIds[swapSlot];
                            inlayIds[swapSlot] = id;
                            short icon = inlayIcons[selectedIndex];
                            inlayIcons[selectedIndex] = inlayIcons[swapSlot];
                            inlayIcons[swapSlot] = icon;
                            swapSlot = -1;
                            return;
                        }
                        // The left soft key moves on to the reset prompt.
                        if (key == -6) {
                            subState = 3;
                            return;
                        }
                        // Back restores the order saved when reordering began.
                        if (key == -7) {
                            subState = 1;
                            System.arraycopy(previewInlayIds, 0, inlayIds, 0, inlayIds.length);
                            System.arraycopy(previewInlayIcons, 0, inlayIcons, 0, inlayIds.length);
                            swapSlot = -1;
                            return;
                        }
                        // While a partner is set the arrows move the partner; otherwise they move
                        // the main cursor. Out-of-range results -1 and -2 are ignored.
                        if (swapSlot != -1) {
                            byte moved;
                            if ((moved = moveCursor(swapSlot, inlayCapacity, key, (byte) 5)) != -2 && moved != -1) {
                                swapSlot = moved;
                            }
                            return;
                        }
                        byte moved;
                        if ((moved = moveCursor(selectedIndex, inlayCapacity, key, (byte) 5)) != -2 && moved != -1) {
                            selectedIndex = moved;
                        }
                        return;
                    }
                    default:
                        return;
                }
            // Feeding grid: the grid takes the key first; back closes it and refreshes the
            // details.
            case 6: {
                panelHost.menu2.handleKey(key);
                if (key != -5 && key != -6) {
                    if (key == -7) {
                        panelHost.menu2 = null;
                        screenState = 0;
                        refreshDetail();
                    }
                    return;
                }
                Item item;
                // Confirm on a pet item sends packet 416 with the pet id and the item's bag index;
                // onFeedResult brings the reply.
                if ((item = panelHost.getSkillItem(0).getSelectedItem()) != null && isPetItem(item.type)) {
                    targetPetId = selectedPetId();
                    byte itemIndex = panelHost.getSkillItem(0).getSelectedIndex();
                    gameCore.setLoadingState(GameLabels.stateActive);
                    DataReader out;
                    (out = gameCore.packet).reset();
                    out.writeInt(targetPetId);
                    out.writeByte(itemIndex);
                    gameCore.connection.sendPacket(416, out.toByteArray());
                }
                return;
            }
            // Unsaved-edit prompt reached from back in state 3: confirm submits all battle slots,
            // back discards the prompt and leaves to the list.
            case 7:
                switch (key) {
                    case -7:
                        screenState = 0;
                        return;
                    case -6:
                    case -5:
                        sendSkillsBatch(targetPetId = selectedPetId());
                        return;
                    default:
                        return;
                }
            // Attribute-reset result: the left soft key keeps the new attributes, the right keeps
            // the old; both return to state 6.
            case 8:
                switch (key) {
                    case -7:
                        screenState = 6;
                        return;
                    case -6:
                        panelHost.gameState.confirmPetReset(selectedItemId);
                        panelHost.gameState.closeAttributeView();
                        screenState = 6;
                        return;
                    case -4:
                    case -2:
                        // Row cursor wraps over the nine labels: row 8 goes to 0 and row 0 to 8.
                        attrCursor++;
                        if (attrCursor >= attrNames.length) {
                            attrCursor = 0;
                        }
                        return;
                    case -3:
                    case -1:
                        attrCursor--;
                        if (attrCursor < 0) {
                            attrCursor = (byte) (attrNames.length - 1);
                        }
                        return;
                    default:
                        return;
                }
            // Rebirth prompt: back returns to the list, confirm calls rebirthPet for the selected
            // pet and also returns.
            case 9:
                if (key == -7) {
                    screenState = 0;
                }
                if (key != -6 && key != -5) {
                    return;
                }
                gameCore.rebirthPet(petIds[selectedSlot]);
                screenState = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Draws the panel on the right and the sprite centred at x 180; the animation only advances
     * while the sprite is ready.
     */
    private void drawPetSprite(Graphics graphics, AnimatedSprite sprite) {
        int lineHeight;
        Painter.fillPanel(135, ((lineHeight = GameConfig.fontHeight) >> 1) + 28 + 2, 90, 4 * GameConfig.fontHeight,
                3224638, graphics);
        // Sprite top sits two text lines below the title bar; half the sprite's bound height is
        // added to centre it.
        int top = 28 + lineHeight * 2;
        if (sprite != null && sprite.isReady()) {
            sprite.paintPaletted(graphics, 3, 1, animFrame >> 1, 180, top + (sprite.boundHeight >> 1), false, false, this,
                    (byte) 0);
            animFrame++;
        }
    }

    /**
     * Draws the panel sprite loaded by readPetStats.
     */
    public final void drawPortrait(Graphics graphics) {
        drawPetSprite(graphics, portraitSprite);
    }

    /**
     * Draws the view for screenState, with the info dialog taking over while it is open and a
     * pending message on top of everything.
     */
    public final void paintScreen(Graphics graphics) {
        // With the dialog open, page 0 shows the overlay and the selected slot's sprite, any other
        // page the skill detail.
        if (panelHost.dialogOpen && panelHost.gameState.dialogType == 0) {
            if (currentPage == 0) {
                panelHost.drawOverlay(graphics);
                drawPetSprite(graphics, petSprites[selectedSlot]);
                return;
            }
            panelHost.paintSkillDetail(graphics);
            return;
        }
        switch (screenState) {
            case 0:
                paintPetList(graphics);
                break;
            case 1:
                paintPetList(graphics);
                if (menu != null) {
                    menu.paint(graphics);
                }
                break;
            case 2:
                Painter.drawTitle("\u5ba0\u7269\u6280\u80fd", graphics);
                if (panelHost.subMenu != null) {
                    panelHost.subMenu.paint(graphics);
                }
                Painter.drawSoftKeys((byte) -1, (byte) 1, graphics);
                Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", graphics);
                break;
            case 3: {
                Painter.drawTitle("\u5ba0\u7269\u6218\u6597\u8bbe\u5b9a", graphics);
                // Centres the battle row on x 120: with 6 slots, 120 - 126 / 2 gives 57.
                statusBar2Value = 120 - ColorTable.battleSlotCount * 21 / 2;
                Painter.fillPanel(statusBar2Value - 5, 33, 136, 31, 3224638, graphics);
                drawIconGrid(statusBar2Value, 38, ColorTable.battleSlotCount, 21, equippedIcons, graphics, 6);
                Painter.drawText("\u9886\u609f\u6280\u80fd", 4, 69, GameConfig.anchorLeft, -1, 6385235, graphics);
                // The two lower grids start after a five-character label.
                int gridLeft = 4 + GameConfig.charWidthCjk * 5;
                drawIconGrid(gridLeft, 69, ColorTable.learnSlotCount, 21, learnIcons, graphics, 6);
                Painter.drawText("\u9576\u5d4c\u6280\u80fd", 4, 100, GameConfig.anchorLeft, -1, 6385235, graphics);
                drawIconGrid(gridLeft, 100, ColorTable.inlaySlotCount, 21, inlayIcons, graphics, 5);
                Painter.fillPanel(graphics, 4, 147, 232, 145);
                Painter.drawText(selectedPetDetailInfo, 7, 149 + (GameConfig.fontHeight >> 1), 7590856, graphics);
                // The cursor goes on the grid that has focus; state 3 then shows its tip.
                if (listMode1 == 0) {
                    moveCursorDrawGrid(gridLeft, 100, skillCursor, graphics, 5, 21, true);
                    break;
                }
                if (listMode1 == 1) {
                    moveCursorDrawGrid(gridLeft, 69, skillCursor, graphics, 6, 21, true);
                    break;
                }
                moveCursorDrawGrid(statusBar2Value, 38, selectedSkillSlot, graphics, 6, 21, true);
                break;
            }
            case 4:
                Painter.drawDialog(graphics, messageText, (byte) 3);
                break;
            case 5: {
                Painter.drawTitle("\u6280\u80fd\u9576\u5d4c", graphics);
                Painter.drawText("\u5ba0\u7269\u9576\u5d4c\u6280\u80fd", 120, 33, GameConfig.anchorCenter, -1, 7590856,
                        graphics);
                // A filled frame marks reordering; other substates draw an outlined one.
                if (subState == 4) {
                    Painter.fillPanel(63, 54, 114, 51, 3224638, graphics);
                } else {
                    Painter.drawBox(63, 54, 114, 51, 3224638, graphics);
                }
                drawIconGrid(68, 59, ColorTable.inlaySlotCount, 21, inlayIcons, graphics, 5);
                if (subState == 1 || subState == 4) {
                    moveCursorDrawGrid(68, 59, selectedIndex, graphics, 5, 21, true);
                }
                if (swapSlot != -1) {
                    moveCursorDrawGrid(68, 59, swapSlot, graphics, 5, 21, false);
                }
                ItemSlot grid;
                // The bag panel sits 24 pixels above the 320-pixel bottom: grid height 100 and
                // font height 16 give panel height 126, grid y 170 and panel top 149.
                int panelHeight = (grid = panelHost.getSkillItem(0)).height + 10 + GameConfig.fontHeight;
                grid.y = (short) (320 - panelHeight - 24);
                int panelTop = grid.y - GameConfig.fontHeight - 5;
                Painter.fillPanel(graphics, 4, panelTop, 232, panelHeight);
                Painter.drawText("\u5ba0\u7269\u6280\u80fd\u5377\u8f74", 120, panelTop + 5, GameConfig.anchorCenter, -1,
                        7590856, graphics);
                panelHost.menu2.paint(graphics);
                Painter.drawMoney(graphics, gameCore.hero.money, 10, 296 - GameConfig.fontHeight - 2, false);
                // In the bag grid the left soft label follows the item type: 37 reset, 36 learn,
                // others none.
                switch (subState) {
                    case 0: {
                        Item item;
                        if ((item = (BinaryAsset) panelHost.getSkillItem(0).getSelectedItem()) == null) {
                            Painter.drawSoftKeys(null, GameConfig.uiLabels[1], graphics);
                            break;
                        }
                        if (item.type == 37) {
                            Painter.drawSoftKeys("\u6280\u80fd\u91cd\u7f6e", GameConfig.uiLabels[1], graphics);
                            break;
                        }
                        if (item.type == 36) {
                            Painter.drawSoftKeys("\u5b66\u4e60\u6280\u80fd", GameConfig.uiLabels[1], graphics);
                            break;
                        }
                        Painter.drawSoftKeys(null, GameConfig.uiLabels[1], graphics);
                        break;
                    }
                    case 2:
                        Painter.drawDialog(graphics, messageText, (byte) 3);
                        break;
                    case 3:
                        Painter.drawDialog(graphics,
                                "\u6bcf\u6b21\u6280\u80fd\u91cd\u7f6e\u4f1a\u6d88\u8017\u5ba0\u7269\u6280\u80fd\u5145\u503c\u5361.\u662f\u5426\u7ee7\u7eed?",
                                (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 6: {
                paintPetList(graphics);
                ItemSlot grid;
                // Frames the feeding grid 5 pixels out, with a title line above it.
                int left = (grid = panelHost.getSkillItem(0)).x - 5;
                int top = grid.y - GameConfig.fontHeight - 5;
                Painter.drawBox(left, top, grid.width + 10, grid.height + 10 + GameConfig.fontHeight, 3224638, graphics);
                Painter.drawText("\u9009\u62e9\u5ba0\u7269\u9053\u5177", 120, top + 5, GameConfig.anchorCenter, -1, 7590856,
                        graphics);
                panelHost.menu2.paint(graphics);
                break;
            }
            case 7:
                Painter.drawDialog(graphics, messageText, (byte) 3);
                break;
            case 8: {
                Painter.drawTitle("\u5ba0\u7269", graphics);
                Painter.drawSoftKeys((byte) 0, (byte) 1, graphics);
                Painter.drawParagraph(graphics,
                        new StringBuffer().append("\u60a8\u6d88\u8017\u4e86\u4e00\u4e2a").append(itemName)
                        .append(",").append("\u60a8\u7684\u5ba0\u7269").append(petName)
                        .append("\u5c5e\u6027\u53d8\u5316\u5982\u4e0b:").toString(), 7, 28, 226, 7590856, 2);
                // The table starts below the two-line intro paragraph.
                int listTop = 43 + 2 * GameConfig.fontHeight;
                int lineHeight = GameConfig.fontHeight;
                int halfLine = GameConfig.fontHeight >> 1;
                // Rows that fit above the closing paragraph: font height 16 gives table top 75 and
                // (320 - 75 - 24 + 2 - 48) / 16 = 10 rows.
                byte rows = (byte) ((320 - listTop - 24 + 2 - lineHeight * 3) / lineHeight);
                Painter.fillPanel(graphics, 2, listTop - halfLine, 236, 320 - listTop - 24 + halfLine - 2);
                Painter.drawColumn(7, GameConfig.charWidthCjk << 2, listTop, attrNames, attrCursor, graphics, false, rows,
                        "----");
                Painter.drawColumn(80, 80, listTop, attrValues, attrCursor, graphics, false, rows, "----");
                Painter.drawColumn(160, 80, listTop, attrValues2, attrCursor, graphics, true, rows, "----");
                Painter.drawParagraph(graphics,
                        "\u5de6\u8f6f\u952e\u4fdd\u7559\u5ba0\u7269\u65b0\u5c5e\u6027\uff0c\u5e76\u5c06\u5ba0\u7269\u7b49\u7ea7\u6062\u590d\u81f31\u7ea7\uff1b\u53f3\u8f6f\u952e\u4fdd\u7559\u5ba0\u7269\u539f\u6709\u5c5e\u6027\u548c\u7b49\u7ea7\u3002",
                        7, listTop + rows * lineHeight, 226, 7590856, 3);
                break;
            }
            case 9:
                paintPetList(graphics);
                Painter.drawDialog(graphics,
                        "\u8f6c\u751f\u540e\u7ea7\u522b\u53d8\u4e3a1\u7ea7\uff0c\u6210\u957f\u7387\u63d0\u5347\uff0c\u662f\u5426\u8f6c\u751f",
                        "\u786e\u8ba4", "\u8fd4\u56de");
                break;
            default:
                break;
        }
        // A pending expand message draws over whichever view is up.
        if (showingMessage) {
            Painter.drawDialog(graphics, messageText, (byte) 3);
        }
    }

    /**
     * Rebuilds the six detail lines and every status text from the per-slot arrays; it needs
     * petIds and every per-slot array allocated.
     */
    public final void refreshDetail() {
        if (null != petIds && selectedSlot >= 0 && selectedSlot <= petIds.length) {
            detailLines = new String[]{"\u54c1\u79cd\uff1a", "\u6f5c\u8d28\uff1a", "\u6210\u957f\u7387\uff1a",
                    "\u9886\u609f\u529b\uff1a", "\u643a\u5e26\u7b49\u7ea7\uff1a", "\u8f6c\u751f\u7b49\u7ea7\uff1a"};
            String empty = "----";
            for (byte i = 0; i < slotCount; i++) {
                // Status per slot: no text for the active pet, a rest label for other pets, "----"
                // for empty places.
                statusTexts[i] = petIds[i] > 0 ? petIds[i] == gameCore.hero.activePetId ? "" : "\u4f11\u606f" : empty;
            }
            if (petIds[selectedSlot] > 0) {
                int typeIndex = 0;
                // Breeds below 100 use type 0; otherwise the offset wraps: breed 105 with 4 types
                // gives index 1.
                if (breeds != null && selectedSlot >= 0 && selectedSlot <= breeds.length - 1
                        && breeds[selectedSlot] - 100 >= 0) {
                    typeIndex = (breeds[selectedSlot] - 100) % GameLabels.petTypes.length;
                }
                detailLines[0] = new StringBuffer().append(detailLines[0]).append(GameLabels.petTypes[typeIndex]).toString();
                detailLines[1] = new StringBuffer().append(detailLines[1]).append(petNames[selectedSlot]).toString();
                // The bonus is added only when above zero, inside parentheses after the growth
                // value.
                String bonus = bonusGrowths[selectedSlot] > 0
                        ? new StringBuffer().append("(").append(StringUtil.formatDecimal(bonusGrowths[selectedSlot], 2))
                        .append(")").toString() : "";
                detailLines[2] = new StringBuffer().append(detailLines[2])
                        .append(StringUtil.formatDecimal(growthRates[selectedSlot], 2)).append(bonus.trim()).toString();
                detailLines[3] = new StringBuffer().append(detailLines[3]).append(potentials[selectedSlot]).append("(")
                        .append(personalities[selectedSlot]).append(")").toString();
                detailLines[4] = new StringBuffer().append(detailLines[4]).append(carryLevels[selectedSlot]).toString();
                // Pets with a level above zero show it; others get a fixed text on the last line.
                if (transformLevels[selectedSlot] > 0) {
                    detailLines[5] = new StringBuffer().append(detailLines[5]).append(transformLevels[selectedSlot])
                            .toString();
                    return;
                }
                detailLines[5] = new StringBuffer().append(detailLines[5]).append("\u4e0d\u53ef\u8f6c\u751f").toString();
                return;
            }
            // Empty slot: every line keeps its label followed by "----".
            for (int i = 0; i < detailLines.length; i++) {
                detailLines[i] = new StringBuffer().append(detailLines[i]).append(empty).toString();
            }
        }
    }

    /**
     * Overwrites growth, bonus, quality and level fields of the selected slot from the reply, then
     * sets its level text to "1".
     */
    public final void readPetBase(DataReader reader) {
        growthRates[selectedSlot] = reader.readInt();
        bonusGrowths[selectedSlot] = reader.readInt();
        elementTypes[selectedSlot] = reader.readByte();
        transformLevels[selectedSlot] = reader.readByte();
        levelLabels[selectedSlot] = "1";
        refreshDetail();
        Actor actor;
        // If this is the active pet and it stands on the map, its world actor's state is set to 1.
        if (petIds[selectedSlot] == gameCore.hero.activePetId
                && (actor = (WorldPet) gameCore.map.findEntry(petIds[selectedSlot], (byte) 8)) != null) {
            actor.state = 1;
        }
    }

    /**
     * On success the reply holds the bag index then the depot index; the other reply is a message.
     */
    public final void onDepotMoveResult(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        if (reader.readByte() == 1) {
            byte first = reader.readByte();
            byte second = reader.readByte();
            // swapDepotSlots takes source then destination, so a withdraw reverses the pair.
            if (depositMode) {
                swapDepotSlots(depositMode, first, second);
            } else {
                swapDepotSlots(depositMode, second, first);
            }
            // Both titles show the new counts; the destination is refreshed last and keeps the focus.
            if (depositMode) {
                refreshBagList(first);
                refreshDepotList(second);
                return;
            }
            refreshDepotList(second);
            refreshBagList(first);
            return;
        }
        gameCore.showMessage(reader.readString());
    }

    /**
     * Result 0 carries an expand prompt shown as depotState 1, whose confirm sends op 1; result 1
     * applies the new capacity and coins.
     */
    public final void onExpandResult(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 0) {
            messageText = reader.readString();
            panelHost.depotState = 1;
            return;
        }
        if (result == 1) {
            gameCore.showMessage("\u6269\u5bb9\u6210\u529f");
            byte capacity = reader.readByte();
            // The depot only grows: old records move to a larger array and the last new cell is
            // selected.
            if (capacity > depotCapacity) {
                depotCapacity = capacity;
                DepotPet[] expanded = new DepotPet[depotCapacity];
                System.arraycopy(depotItems, 0, expanded, 0, depotItems.length);
                depotItems = expanded;
                refreshDepotList((byte) (depotCapacity - 1));
            } else {
                gameCore.showMessage("\u6700\u5927\u6570\u91cf\u6709\u8bef:");
            }
            // Updates the coin field in the form directly as well as the hero's count.
            gameCore.hero.coinCount = reader.readInt();
            panelHost.depotState = 0;
            ((NumberField) panelHost.menu2.getElement((byte) 4)).value = gameCore.hero.coinCount;
            return;
        }
        // Other results show their message and close any prompt.
        gameCore.showMessage(reader.readString());
        panelHost.depotState = 0;
    }

    /**
     * Reads coins, depot layout and records, then bag capacity and records; DepotPet.read
     * returning false leaves that place null and uncounted.
     */
    public final void readDepot(DataReader reader) {
        gameCore.setLoadingState(GameLabels.stateDone);
        gameCore.hero.coinCount = reader.readInt();
        depotRows = reader.readByte();
        depotCapacity = reader.readByte();
        depotCount = 0;
        // With zero depot capacity no records follow and the old depotItems array is kept.
        if (depotCapacity > 0) {
            depotItems = new DepotPet[depotCapacity];
            for (int i = 0; i < depotCapacity; i++) {
                depotItems[i] = new DepotPet();
                if (depotItems[i].read(reader)) {
                    depotCount++;
                } else {
                    depotItems[i] = null;
                }
            }
        }
        // The bag record count comes after the capacity byte and sizes bagItems; capacity only
        // sizes the grid.
        bagCapacity = reader.readByte();
        byte bagSize = reader.readByte();
        bagCount = 0;
        if (bagSize > 0) {
            bagItems = new DepotPet[bagSize];
            for (int i = 0; i < bagSize; i++) {
                bagItems[i] = new DepotPet();
                if (bagItems[i].read(reader)) {
                    bagCount++;
                } else {
                    bagItems[i] = null;
                }
            }
        }
    }

    /**
     * Builds the skill detail lines in gameCore.infoLines from the reply; result 1 holds data, any
     * other result shows a fixed message.
     */
    public final void readSkillInfo(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        if (reader.readByte() == 1) {
            // A nonzero passive byte replaces the cost and timing lines with one fixed line.
            byte passive = reader.readByte();
            gameCore.infoLines.removeAllElements();
            gameCore.infoColors.removeAllElements();
            gameCore.addInfoLine(reader.readString(), GameConfig.socketColors[0]);
            gameCore.addInfoLine(new StringBuffer().append("\u5f53\u524d\u7b49\u7ea7:").append(reader.readByte()).toString(),
                    GameConfig.socketColors[4]);
            byte weaponCount;
            // Each weapon type byte indexes ColorTable.weaponNames, joined with leading spaces.
            if ((weaponCount = reader.readByte()) > 0) {
                String weapons = "";
                byte[] weaponTypes = new byte[weaponCount];
                for (byte i = 0; i < weaponCount; i++) {
                    weaponTypes[i] = reader.readByte();
                    weapons = new StringBuffer().append(weapons).append(" ")
                            .append(ColorTable.weaponNames[weaponTypes[i]]).toString();
                }
                gameCore.addInfoLine(new StringBuffer().append("\u9700\u8981\u6b66\u5668\uff1a").append(weapons).toString(),
                        GameConfig.socketColors[0]);
            }
            // range, cast time, cooldown, cost
            int[] values;
            (values = new int[4])[0] = reader.readByte() & 0xff;
            // Range is read unsigned, so byte -56 reads as 200; cast time is shown by
            // formatDecimal at one place, and cooldown is the short divided by 10, so 125 gives
            // 12.
            values[1] = reader.readByte();
            values[2] = reader.readShort() / 10;
            short manaCost = reader.readShort();
            short lifeCost = reader.readShort();
            String cost = "";
            // Mana cost wins over life cost; with neither above zero the cost text stays empty.
            if (manaCost > 0) {
                cost = new StringBuffer().append(manaCost).append("\u5185\u529b\u503c").toString();
            } else if (lifeCost > 0) {
                cost = new StringBuffer().append(lifeCost).append("\u751f\u547d").toString();
            }
            if (passive == 0) {
                // Cost and range share a line when both exist; otherwise whichever exists gets its
                // own line.
                if (!StringUtil.isEmpty(cost) && values[0] > 0) {
                    gameCore.addInfoLine(new StringBuffer().append(cost).append("          ").append(values[0])
                            .append("\u5c3a").toString(), GameConfig.socketColors[0]);
                } else if (!StringUtil.isEmpty(cost)) {
                    gameCore.addInfoLine(cost, GameConfig.socketColors[0]);
                } else if (values[0] > 0) {
                    gameCore.addInfoLine(new StringBuffer().append(values[0]).append("\u5c3a").toString(),
                            GameConfig.socketColors[0]);
                }
                gameCore.addInfoLine(new StringBuffer()
                        .append(values[1] > 0
                        ? new StringBuffer().append(StringUtil.formatDecimal(values[1], 1)).append("\u79d2\u541f\u5531")
                        .toString() : "\u77ac\u53d1")
                        .append(values[2] > 0
                        ? new StringBuffer().append("          ").append(values[2]).append("\u79d2\u51b7\u5374").toString()
                        : "").toString(), GameConfig.socketColors[0]);
            } else {
                gameCore.addInfoLine("\u88ab\u52a8\u6280\u80fd", GameConfig.socketColors[2]);
            }
            byte effectCount;
            // Each effect string becomes its own line under a header.
            if ((effectCount = reader.readByte()) > 0) {
                gameCore.addInfoLine("\u6280\u80fd\u6548\u679c\uff1a", GameConfig.socketColors[0]);
                for (int i = 0; i < effectCount; i++) {
                    gameCore.addInfoLine(reader.readString(), GameConfig.socketColors[3]);
                }
            }
            byte nextLevel;
            // A next level above zero adds its required level, costs, timing and effects in the
            // same layout as the current level.
            if ((nextLevel = reader.readByte()) > 0) {
                gameCore.addInfoLine(new StringBuffer().append("\u4e0b\u4e00\u7b49\u7ea7:").append(nextLevel).toString(),
                        GameConfig.socketColors[4]);
                if (nextLevel >= 0) {
                    byte requiredLevel = reader.readByte();
                    int color = GameConfig.socketColors[0];
                    gameCore.addInfoLine(new StringBuffer().append("\u9700\u8981\u7b49\u7ea7:").append(requiredLevel)
                            .toString(), color);
                    values[0] = reader.readByte() & 0xff;
                    values[1] = reader.readByte();
                    values[2] = reader.readShort() / 10;
                    short nextManaCost = reader.readShort();
                    short nextLifeCost = reader.readShort();
                    String nextCost;
                    // values[3] takes the mana cost when positive, else the life cost, and gates
                    // the next-level cost and timing lines.
                    if (nextManaCost > 0) {
                        values[3] = nextManaCost;
                        nextCost = new StringBuffer().append(nextManaCost).append("\u5185\u529b\u503c").toString();
                    } else {
                        values[3] = nextLifeCost;
                        nextCost = new StringBuffer().append(nextLifeCost).append("\u751f\u547d").toString();
                    }
                    if (values[3] > 0) {
                        if (!StringUtil.isEmpty(nextCost) && values[0] > 0) {
                            gameCore.addInfoLine(new StringBuffer().append(nextCost).append("          ").append(values[0])
                                    .append("\u5c3a").toString(), GameConfig.socketColors[0]);
                        } else if (!StringUtil.isEmpty(nextCost)) {
                            gameCore.addInfoLine(nextCost, GameConfig.socketColors[0]);
                        } else if (values[0] > 0) {
                            gameCore.addInfoLine(new StringBuffer().append(values[0]).append("\u5c3a").toString(),
                                    GameConfig.socketColors[0]);
                        }
                        // The next-level timing line is drawn in its own colour.
                        gameCore.addInfoLine(new StringBuffer()
                                .append(values[1] > 0
                                ? new StringBuffer().append(StringUtil.formatDecimal(values[1], 1))
                                .append("\u79d2\u541f\u5531").toString() : "\u77ac\u53d1")
                                .append(values[2] > 0
                                ? new StringBuffer().append("          ").append(values[2]).append("\u79d2\u51b7\u5374")
                                .toString() : "").toString(), 14327619);
                    }
                    byte nextEffectCount;
                    if ((nextEffectCount = reader.readByte()) > 0) {
                        gameCore.addInfoLine("\u6280\u80fd\u6548\u679c\uff1a", GameConfig.socketColors[0]);
                        for (int i = 0; i < nextEffectCount; i++) {
                            String effect = reader.readString();
                            gameCore.addInfoLine(effect, GameConfig.socketColors[3]);
                        }
                    }
                }
            }
            // Opening the dialog makes paintScreen draw the info overlay, and labelIndex points at
            // the last line.
            panelHost.dialogOpen = true;
            gameCore.labelIndex = (byte) (gameCore.infoLines.size() - 1);
            return;
        }
        gameCore.showMessage("\u6ca1\u6709\u8be6\u7ec6\u4fe1\u606f");
    }

    /**
     * Result 1 carries the new unlocked count and coins, and marks the newest slot empty and selects
     * it. Result 0 holds a message that waits for confirmation.
     */
    public final void onBagOpResult() {
        // The reply is taken from gameCore.reader, not passed in.
        gameCore.setLoadingState((byte) 0);
        DataReader response;
        byte result;
        if ((result = (response = gameCore.reader).readByte()) == 1) {
            unlockedSlots = response.readByte();
            gameCore.hero.coinCount = response.readInt();
            showingMessage = false;
            // In the depot the bag, which is the pet bar, gains the new places.
            if (panelHost.screenState == GameState.SCREEN_PET_DEPOT) {
                DepotPet[] bag = new DepotPet[unlockedSlots];
                System.arraycopy(bagItems, 0, bag, 0, Math.min(bagItems.length, bag.length));
                bagItems = bag;
                refreshBagList((byte) (unlockedSlots - 1));
                return;
            }
            // On the pet screen the newest place becomes selected and empty.
            selectedSlot = (byte) (unlockedSlots - 1);
            petIds[selectedSlot] = 0;
            petNameLabels[selectedSlot] = "<\u7a7a>";
            happinessLevels[selectedSlot] = -1;
            growthRates[selectedSlot] = -1;
            elementTypes[selectedSlot] = -1;
            refreshDetail();
            return;
        }
        if (result == 0) {
            messageText = response.readString();
            showingMessage = true;
            return;
        }
        // Any other result shows its message and clears a pending prompt.
        gameCore.showMessage(response.readString());
        showingMessage = false;
    }

    /**
     * Reads the pet panel reply; on success readPetStats fills the info lines and the menu is
     * dropped until the dialog closes.
     */
    public final void readPetPanel(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        panelHost.dialogOpen = true;
        if (reader.readByte() == 1) {
            readPetStats(reader);
            currentPage = 0;
            panelHost.popupMenu = menu = null;
            return;
        }
        gameCore.showMessage("\u6c92\u6709\u5ba0\u7269\u5c5e\u6027");
    }

    /**
     * Reads the panel in wire order: sprite id, frame ids, then prototype, nickname, sex, level,
     * breed, text, growth, a byte, happiness, two value pairs and the stat block.
     */
    public final void readPetStats(DataReader reader) {
        gameCore.infoLines.removeAllElements();
        gameCore.infoColors.removeAllElements();
        short spriteId = reader.readShort();
        byte frameCount;
        // Frame ids are always read to keep the stream in step, but only stored when dataLoaded is
        // false.
        if ((frameCount = reader.readByte()) > 0) {
            if (!dataLoaded) {
                creatureImages = new FontRenderer[1][];
                creatureImages[0] = new FontRenderer[frameCount];
            }
            for (byte i = 0; i < frameCount; i++) {
                short frameId;
                if ((frameId = reader.readShort()) > 0 && !dataLoaded) {
                    creatureImages[0][i] = (FontRenderer) Session.getResource((byte) 0, String.valueOf(frameId), false);
                }
            }
        }
        gameCore.addInfoLine(new StringBuffer().append("\u5ba0\u7269\u539f\u578b: ").append(reader.readString()).toString(),
                7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u6635\u79f0\uff1a").append(reader.readString()).toString(),
                7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u6027\u522b\uff1a")
                .append(reader.readByte() == 0 ? "\u96c4" : "\u96cc").toString(), 7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u7b49\u7ea7\uff1a").append(reader.readByte()).toString(),
                7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u54c1\u79cd\uff1a")
                // Mended: codes below 100 use index 0, as in refreshDetail (was a negative index).
                .append(GameLabels.petTypes[Math.max(0, reader.readInt() - 100) % GameLabels.petTypes.length]).toString(), 7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u6f5c\u8d28\uff1a").append(reader.readString()).toString(),
                7590856);
        int growth = reader.readInt();
        // Growth is in hundredths with a zero pad: 1205 prints 12.05 and 1230 prints 12.30.
        gameCore.addInfoLine(new StringBuffer().append("\u6210\u957f\u7387\uff1a").append(growth / 100).append(".")
                .append(growth % 100 < 10 ? "0" : "").append(growth % 100).toString(), 7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u9886\u609f\u529b\uff1a").append(reader.readByte()).toString(),
                7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u5feb\u4e50\u5ea6\uff1a").append(reader.readByte()).toString(),
                7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u7ecf\u9a8c\u503c\uff1a").append(reader.readInt()).append("/")
                .append(reader.readInt()).toString(), 7590856);
        gameCore.addInfoLine(new StringBuffer().append("\u6c14\u8840\u503c\uff1a").append(reader.readInt()).append("/")
                .append(reader.readInt()).toString(), 7590856);
        // One display row per statLayout entry; statValues is indexed by the stat index each entry
        // names.
        byte statCount = (byte) ColorTable.statLayout.length;
        statValues = new int[85][2];
        readStatValues(reader);
        statLabels = new String[statCount][2];
        statColors = new int[statCount][2];
        for (byte row = 0; row < statCount; row++) {
            byte stat = ColorTable.statLayout[row][0];
            // The first five rows append the change with a sign in parentheses and colour the
            // value by its sign; the rest only take the colour.
            if (row < 5) {
                statLabels[row][0] = ColorTable.statNames[stat];
                statColors[row][0] = GameConfig.fixedColors[0];
                statLabels[row][1] = StringUtil.formatStat(statValues[stat][0], ColorTable.statFormats[stat][0],
                        ColorTable.statFormats[stat][1]);
                statColors[row][1] = GameConfig.fixedColors[0];
                if (statValues[stat][1] < 0) {
                    statColors[row][1] = GameConfig.fixedColors[2];
                    statLabels[row][1] = new StringBuffer().append(statLabels[row][1]).append("(")
                            .append(statValues[stat][1] > 0 ? "+" : "-")
                            .append(StringUtil.formatStat(statValues[stat][1], ColorTable.statFormats[stat][0],
                            ColorTable.statFormats[stat][1])).append(")").toString();
                } else if (statValues[stat][1] > 0) {
                    statColors[row][1] = GameConfig.fixedColors[1];
                    statLabels[row][1] = new StringBuffer().append(statLabels[row][1]).append("(")
                            .append(statValues[stat][1] > 0 ? "+" : "-")
                            .append(StringUtil.formatStat(statValues[stat][1], ColorTable.statFormats[stat][0],
                            ColorTable.statFormats[stat][1])).append(")").toString();
                } else {
                    statColors[row][1] = GameConfig.fixedColors[3];
                }
            } else {
                statLabels[row][0] = ColorTable.statNames[stat];
                statColors[row][0] = GameConfig.fixedColors[0];
                statLabels[row][1] = StringUtil.formatStat(statValues[stat][0], ColorTable.statFormats[stat][0],
                        ColorTable.statFormats[stat][1]);
                if (statValues[stat][1] < 0) {
                    statColors[row][1] = GameConfig.fixedColors[2];
                } else if (statValues[stat][1] > 0) {
                    statColors[row][1] = GameConfig.fixedColors[1];
                } else {
                    statColors[row][1] = GameConfig.fixedColors[3];
                }
            }
        }
        // Each row becomes one line coloured like its value.
        for (byte row = 0; row < statCount; row++) {
            gameCore.addInfoLine(new StringBuffer().append(statLabels[row][0]).append("\uff1a").append(statLabels[row][1])
                    .toString(), statColors[row][1]);
        }
        // Mended: the last line, as in readSkillInfo (was size() + statColors.length, past the end).
        gameCore.labelIndex = (byte) (gameCore.infoLines.size() - 1);
        gameCore.detailIcon = -1;
        statLabels = null;
        statColors = null;
        // The earlier panel sprite is released before the new one is fetched.
        if (portraitSprite != null) {
            Session.releaseResource(Session.spriteType, portraitSprite.resourceKey);
        }
        portraitSprite = (AnimatedSprite) Session.getResource(Session.spriteType, String.valueOf(spriteId), false);
        dataLoaded = true;
    }

    /**
     * Reads each statLayout entry's value and change in order; the stream layout must match the
     * table exactly.
     */
    private void readStatValues(DataReader reader) {
        byte[][] layout;
        int count = (layout = ColorTable.statLayout).length;
        // Entries whose change code is neither 1 nor 2 reuse the last change read, starting at -1.
        int change = -1;
        for (int i = 0; i < count; i++) {
            byte[] entry;
            int value;
            // entry: stat index, change encoding, value width
            if ((entry = layout[i])[2] == 0) {
                // Width code 0 reads a byte, 1 a short, anything else an int.
                value = reader.readByte();
            } else if (entry[2] == 1) {
                value = reader.readShort();
            } else {
                value = reader.readInt();
            }
            statValues[entry[0]][0] = value;
            // Change code 1 reads a short; code 2 reads a byte minus one, so 0 gives -1, 1 gives 0
            // and 2 gives 1.
            if (entry[1] == 1) {
                change = reader.readShort();
            } else if (entry[1] == 2) {
                change = reader.readByte() - 1;
            }
            statValues[entry[0]][1] = change;
        }
    }

    /**
     * Applies a feed reply: on success the world pet and the selected slot take the new happiness
     * and experience.
     */
    public final void onFeedResult(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        if (reader.readBoolean()) {
            byte happiness = reader.readByte();
            int exp = reader.readInt();
            byte potential = reader.readByte();
            // The map actor is looked up by the id stored when the feed was sent.
            WorldPet actor = (WorldPet) gameCore.map.findEntry(targetPetId, (byte) 8);
            if (null != actor) {
                actor.happiness = happiness;
                actor.exp = exp;
            }
            // The slot arrays are skipped once clearPetData has nulled them.
            if (null != petIds) {
                happinessLevels[selectedSlot] = happiness;
                expValues[selectedSlot] = exp;
                potentials[selectedSlot] = potential;
            }
            refreshDetail();
        }
        // The message is read and shown whatever the result, and the feeding grid stays open for
        // another item.
        gameCore.showMessage(reader.readString());
        screenState = 6;
    }

    /**
     * Save reply of the reset order: success drops the snapshot, failure restores it and shows the
     * reason; both end on the inlay grid.
     */
    public final void onSkillSaveResult(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        if (reader.readByte() == 1) {
            previewInlayIds = null;
            previewInlayIcons = null;
        } else {
            System.arraycopy(previewInlayIds, 0, inlayIds, 0, inlayIds.length);
            System.arraycopy(previewInlayIcons, 0, inlayIcons, 0, inlayIds.length);
            gameCore.showMessage(reader.readString());
        }
        swapSlot = -1;
        subState = 1;
    }

    /**
     * Reads battle, learned and inlay lists in that order, with the inlay capacity byte before the
     * inlay list, then opens battle setup.
     */
    public final void readSkillSet(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        if (reader.readByte() == 1) {
            readSkillList((byte) 0, ColorTable.battleSlotCount, reader);
            readSkillList((byte) 1, ColorTable.learnSlotCount, reader);
            inlayCapacity = reader.readByte();
            readSkillList((byte) 2, inlayCapacity, reader);
            // Icons of the learned and inlay lists are loaded in one batch; battle slot icons are
            // not added to it.
            short[] icons = new short[learnIcons.length + inlayIcons.length];
            System.arraycopy(learnIcons, 0, icons, 0, learnIcons.length);
            System.arraycopy(inlayIcons, 0, icons, learnIcons.length, inlayIcons.length);
            gameCore.loadIcons(icons, true);
            screenState = 3;
            updateStatusBar2();
            panelHost.popupMenu = menu = null;
            return;
        }
        // A failed reply returns to the list.
        screenState = 0;
    }

    /**
     * Submit reply: success makes the saved arrays match the edits, so countChangedSkills returns
     * 0; failure copies the saved arrays back.
     */
    public final void onSkillSubmitResult(DataReader reader) {
        gameCore.setLoadingState((byte) 0);
        if (reader.readByte() == 1) {
            gameCore.showMessage("\u6210\u529f\u63d0\u4ea4");
            System.arraycopy(equippedIds, 0, savedIds, 0, equippedIds.length);
            System.arraycopy(equippedIcons, 0, savedIcons, 0, equippedIcons.length);
            System.arraycopy(equippedNames, 0, savedNames, 0, equippedNames.length);
            System.arraycopy(equippedLevels, 0, savedLevels, 0, equippedLevels.length);
        } else {
            gameCore.showMessage("\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
            System.arraycopy(savedIds, 0, equippedIds, 0, savedIds.length);
            System.arraycopy(savedIcons, 0, equippedIcons, 0, savedIcons.length);
            System.arraycopy(savedNames, 0, equippedNames, 0, savedIds.length);
            System.arraycopy(savedLevels, 0, equippedLevels, 0, savedLevels.length);
        }
        screenState = 3;
    }

    /**
     * Parses the 414 reply according to requestType, which was set when the request was sent. Type 0
     * loads the inlay list, 1 shows a message and waits in subState 2, and 2 updates money, raises
     * confirm 414 and reloads the list.
     */
    public final void onActionResult(DataReader reader) {
        // Any result other than 1 shows the reply's message.
        gameCore.setLoadingState((byte) 0);
        if (reader.readByte() == 1) {
            switch (requestType) {
                case 0:
                    // The bag form is loaded before the skills because state 5 paints
                    // panelHost.menu2.
                    loadBag();
                    loadSkills(reader);
                    updateStatusBar2();
                    panelHost.popupMenu = menu = null;
                    return;
                case 1:
                    // The learn prompt text comes from the reply and waits in subState 2 for
                    // confirmation.
                    messageText = reader.readString();
                    subState = 2;
                    return;
                case 2:
                    // Money is updated from the reply before the confirm is raised.
                    gameCore.hero.money = reader.readLong();
                    gameCore.showConfirm(reader.readString(), 414);
                    loadSkills(reader);
                    subState = 0;
                    break;
                default:
                    break;
            }
            return;
        }
        gameCore.showMessage(reader.readString());
    }

    /**
     * Fills every place from a list reply carrying count records; places at or past count get id
     * -1 and read nothing more.
     */
    public final void readPetList(DataReader reader, byte count) {
        for (byte slot = 0; slot < slotCount; slot++) {
            petIds[slot] = slot >= count ? -1 : reader.readInt();
            // Only ids above zero carry the remaining fields; a zero id within count reads nothing
            // more.
            if (petIds[slot] > 0) {
                petNameLabels[slot] = reader.readString();
                levelLabels[slot] = new StringBuffer().append(reader.readByte()).append("\u7ea7").toString();
                expValues[slot] = reader.readInt();
                expCaps[slot] = reader.readInt();
                breeds[slot] = reader.readInt();
                carryLevels[slot] = reader.readInt();
                growthRates[slot] = reader.readInt();
                elementTypes[slot] = reader.readByte();
                creatureIds[slot] = reader.readShort();
                happinessLevels[slot] = reader.readByte();
                petNames[slot] = reader.readString();
                bonusGrowths[slot] = reader.readInt();
                potentials[slot] = reader.readByte();
                personalities[slot] = reader.readByte();
                transformLevels[slot] = reader.readByte();
                byte frameCount;
                // Frame ids of zero or less leave that frame null.
                if ((frameCount = reader.readByte()) > 0) {
                    creatureImages[slot] = new FontRenderer[frameCount];
                    for (byte i = 0; i < frameCount; i++) {
                        short frameId;
                        if ((frameId = reader.readShort()) > 0) {
                            creatureImages[slot][i] = (FontRenderer) Session.getResource((byte) 0, String.valueOf(frameId), false);
                        }
                    }
                }
                petSprites[slot] = (AnimatedSprite) Session.getResource(Session.spriteType, String.valueOf(creatureIds[slot]), false);
            } else {
                // Empty places within count get an empty label, places past it a locked marker,
                // and numeric fields -1.
                petNameLabels[slot] = slot >= count ? "<\u672a\u6fc0\u6d3b>" : "";
                happinessLevels[slot] = -1;
                growthRates[slot] = -1;
                elementTypes[slot] = -1;
                petNames[slot] = "----";
                bonusGrowths[slot] = -1;
                potentials[slot] = -1;
                personalities[slot] = -1;
                transformLevels[slot] = -1;
            }
        }
        refreshDetail();
    }

    /**
     * Draws one frame for a sprite: flag bit 2 sets the first mirror argument and bit 1 the
     * second.
     */
    public final void drawFrame(Graphics graphics, FontRenderer frame, int frameIndex, int x, int y, int anchor,
            int offsetX, int offsetY, byte flags) {
        frame.drawFrame(graphics, x, y, anchor, (flags & 2) != 0, (flags & 1) != 0, (byte) 0);
    }

    /**
     * Sends packet 447 with an empty body and shows the loading state.
     */
    public final boolean sendDetailRequest() {
        gameCore.setLoadingState(GameLabels.stateActive);
        gameCore.packet.reset();
        return gameCore.connection.sendPacket(447, gameCore.packet.toByteArray());
    }

    /**
     * Remembers the request type in requestType so onActionResult can parse the reply. The body is
     * the pet id and the type byte, plus the item index byte for any type other than 0.
     */
    private boolean sendSkillRequest(byte requestType, byte itemIndex) {
        // Stored before sending so the reply is parsed as the same type.
        this.requestType = requestType;
        gameCore.setLoadingState(GameLabels.stateActive);
        DataReader out;
        (out = gameCore.packet).reset();
        out.writeInt(selectedPetId());
        out.writeByte(requestType);
        if (requestType != 0) {
            out.writeByte(itemIndex);
        }
        return gameCore.connection.sendPacket(414, out.toByteArray());
    }

    /**
     * Draws the detail panel for the selected place and the three-column list below it; nothing is
     * drawn before petIds is filled.
     */
    private void paintPetList(Graphics graphics) {
        int lineHeight;
        int halfLine = (lineHeight = GameConfig.fontHeight) >> 1;
        if (petIds == null) {
            return;
        }
        Painter.drawTitle("\u5ba0\u7269", graphics);
        Painter.drawSoftKeys((byte) 32, (byte) 1, graphics);
        int lineCount;
        Painter.fillPanel(117, halfLine + 28 + 2, 117, ((lineCount = detailLines.length) - 1) * lineHeight - 3, 3224638,
                graphics);
        // A locked place shows the expand hint and the coin count in place of details.
        if (selectedSlot >= unlockedSlots) {
            int offset = (lineCount >> 1) * lineHeight;
            Painter.drawText("\u4e2d\u5fc3\u952e\u6269\u5145\u517d\u680f", 60, offset + 28, GameConfig.anchorCenter, -1,
                    7590856, graphics);
            Painter.drawText("\u6211\u7684\u94b1\u5305", 180, offset + 28, GameConfig.anchorCenter, -1, 7590856, graphics);
            Painter.drawNumber((Image) null, (long) gameCore.hero.coinCount, 123, offset + 28 + lineHeight, (byte) 2,
                    7590856, graphics);
            Painter.drawSoftKeys("\u6269\u5145\u517d\u680f", "\u8fd4\u56de", graphics);
        } else if (petIds[selectedSlot] >= 0) {
            for (byte line = 0; line < lineCount; line++) {
                // On the second line the quality name is also drawn right-aligned in its palette
                // colour.
                if (line == 1 && elementTypes[selectedSlot] >= 0
                        && elementTypes[selectedSlot] < GameLabels.colorPalette.length) {
                    int color = GameLabels.colorPalette[elementTypes[selectedSlot]];
                    Painter.drawText(ColorTable.qualityNames[elementTypes[selectedSlot]], 232, halfLine + 28 + 3,
                            GameConfig.anchorRight, -1, color, graphics);
                }
                Painter.drawText(detailLines[line], 5, 28 + line * (lineHeight + 1), GameConfig.anchorLeft, -1, 7590856,
                        graphics);
            }
            if (petIds[selectedSlot] > 0) {
                if (null == GameConfig.happinessImage) {
                    GameConfig.happinessImage = ImageLoader.loadImage("/happiness.png");
                }
                Painter.drawImageRegion(graphics, GameConfig.happinessImage, happinessLevels[selectedSlot] << 3, 0, 8, 8, 120,
                        halfLine + 28 + 5, false, false);
                int spriteTop = 28 + (lineCount >> 1) * lineHeight;
                if (petSprites[selectedSlot] != null && petSprites[selectedSlot].isReady()) {
                    petSprites[selectedSlot].paintPaletted(graphics, 3, 1, animFrame >> 1, 180,
                            spriteTop + (petSprites[selectedSlot].boundHeight >> 1), false, false, this, (byte) 0);
                    animFrame++;
                }
                Painter.drawBar(127, halfLine + 28 + 5, 50, expValues[selectedSlot], expCaps[selectedSlot], graphics);
            }
            // An empty unlocked place offers only the back key.
            if (petIds[selectedSlot] == 0) {
                Painter.drawSoftKeys(null, "\u8fd4\u56de", graphics);
            }
        }
        // The list begins after all detail lines plus half a line.
        int listTop = 28 + (lineCount * lineHeight + halfLine);
        // Rows that fit: with font height 16 and six lines, the list top is 132 and (320 - 132 -
        // 24 + 8 - 2 - 16) / 16 gives 9.
        byte rows = (byte) ((320 - listTop - 24 + halfLine - 2 - lineHeight) / lineHeight);
        Painter.fillPanel(graphics, 2, listTop - halfLine, 236, 320 - listTop - 24 + halfLine - 2);
        Painter.drawColumn(7, 226, listTop, petNameLabels, selectedSlot, graphics, true, rows, "<\u7a7a>");
        Painter.drawColumn(7 + GameConfig.charWidthCjk * 7, 226, listTop, statusTexts, selectedSlot, graphics, false, rows,
                "\u51fa\u6218");
        Painter.drawColumn(231 - 3 * GameConfig.charWidthCjk, 60, listTop, levelLabels, selectedSlot, graphics, false,
                rows, "----");
    }

    /**
     * Falls back to the active pet once the list has been cleared, as on the depot screen.
     */
    private int selectedPetId() {
        if (null == petIds) {
            return gameCore.hero.activePetId;
        }
        return petIds[selectedSlot];
    }

    /**
     * True when the bag holds a type 37 item.
     */
    private boolean hasSkillItem() {
        boolean found = false;
        BinaryAsset[] assets;
        int length = (assets = gameCore.bag.assets).length;
        for (byte i = 0; i < length; i++) {
            if (null != assets[i] && assets[i].type == 37) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Draws the cursor at the cell's 21-pixel grid position, then decides whether to show the tip:
     * index 7 in 5 columns sits at left + 42, top + 21.
     */
    private void moveCursorDrawGrid(int left, int top, byte index, Graphics graphics, int columns, int cellSize,
            boolean focused) {
        int x = left + 21 * (index % columns);
        int y = top + 21 * (index / columns);
        if (focused) {
            Painter.drawCursor(x, y, (byte) 1, graphics);
        } else {
            Painter.drawHighlight(x, y, 20, 20, (byte) 2, graphics);
        }
        // In state 3 the tip needs a loaded cell or a named battle slot; in state 5 a usable inlay
        // cell in subState 1, and it also shows in the bag grid.
        boolean blinkOn = false;
        int skillId = 0;
        boolean showTip;
        check: {
            if (screenState == 3) {
                if (listMode1 == 0) {
                    if (skillCursor >= inlayCapacity) {
                        showTip = false;
                        break check;
                    }
                    skillId = inlayIds[skillCursor];
                } else if (listMode1 == 1) {
                    skillId = learnIds[skillCursor];
                } else if (listMode1 == 2 && equippedNames[selectedSkillSlot] == null) {
                    showTip = false;
                    break check;
                }
            } else if (screenState == 5) {
                if (subState == 1) {
                    if (selectedIndex >= inlayCapacity) {
                        showTip = false;
                        break check;
                    }
                    skillId = inlayIds[selectedIndex];
                } else if (subState == 0) {
                    skillId = 1;
                }
            }
            // An id of -1 marks an empty cell and hides the tip.
            if (skillId == -1) {
                showTip = false;
            } else {
                // the tip stays visible for the first 30 frames after the cursor moved
                if (blinkCounter < 30) {
                    blinkOn = true;
                    blinkCounter++;
                }
                showTip = blinkOn;
            }
        }
        if (showTip) {
            panelHost.drawTip(statusBar2Mode, x, y + 21, graphics, 7590856, null);
        }
    }

    /**
     * Draws count cells in rows of columns; cells inside the icon array get a slot frame and icon,
     * the rest an empty frame.
     */
    private void drawIconGrid(int left, int top, byte count, int cellSize, short[] icons, Graphics graphics, int columns) {
        int iconCount = null == icons ? 0 : icons.length;
        for (byte i = 0; i < count; i++) {
            int x = left + 21 * (i % columns);
            int y = top + 21 * (i / columns);
            if (i < iconCount) {
                Painter.drawSlotFrame(graphics, (byte) 0, x, y);
                Image icon;
                // Icon -1 uses the default attack image; other icons come from the shared cache by
                // their number as a string and are skipped until loaded.
                if (icons[i] == -1) {
                    icon = GameConfig.defaultAttackImage;
                } else {
                    icon = (Image) GameState.iconCache.get(String.valueOf(icons[i]));
                }
                if (icon != null) {
                    graphics.drawImage(icon, x + 2, y + 2, GameConfig.anchorLeft);
                }
            } else {
                Painter.drawSlotFrame(x, y, 20, 20, graphics);
            }
            // Six-column grids number their cells from 1.
            if (columns == 6) {
                Painter.drawSlotNumber(x, y, i + 1, graphics);
            }
        }
    }

    /**
     * Builds the tip text for the focused cell and restarts its display count; an empty cell
     * returns early and leaves both as they were.
     */
    private void updateStatusBar2() {
        if (screenState == 3) {
            if (listMode1 == 0) {
                if (skillCursor >= inlayCapacity) {
                    return;
                }
                statusBar2Mode = new StringBuffer().append(inlayNames[skillCursor]).append(" \u7b49\u7ea7")
                        .append(inlayLevels[skillCursor]).append("(")
                        .append(inlayPassiveFlags[skillCursor] != 1 ? "\u4e3b\u52a8)" : "\u88ab\u52a8)").toString();
            } else if (listMode1 == 1) {
                if (skillCursor >= learnLevels.length) {
                    return;
                }
                statusBar2Mode = new StringBuffer().append(learnNames[skillCursor]).append(" \u7b49\u7ea7")
                        .append(learnLevels[skillCursor]).append("(")
                        .append(learnPassiveFlags[skillCursor] != 1 ? "\u4e3b\u52a8)" : "\u88ab\u52a8)").toString();
            } else if (listMode1 == 2) {
                if (equippedNames[selectedSkillSlot] == null) {
                    return;
                }
                statusBar2Mode = new StringBuffer().append(equippedNames[selectedSkillSlot]).append(" \u7b49\u7ea7")
                        .append(equippedLevels[selectedSkillSlot]).toString();
            }
        } else if (screenState == 5 && subState == 1) {
            if (selectedIndex >= inlayCapacity) {
                return;
            }
            statusBar2Mode = new StringBuffer().append(inlayNames[selectedIndex]).append(" \u7b49\u7ea7")
                    .append(inlayLevels[selectedIndex]).toString();
        }
        blinkCounter = 0;
    }

    /**
     * Moves a cursor in rows of five cells: right wraps to 0 after the last cell, left stops at 0,
     * and leaving the grid vertically returns -2 for down or -1 for up.
     */
    private static byte moveCursor(byte cursor, byte count, int key, byte step) {
        switch (key) {
            case -4:
                if (cursor + 1 > count - 1) {
                    cursor = 0;
                    break;
                }
                cursor++;
                break;
            case -3:
                cursor = (byte) (cursor - 1 < 0 ? (int) cursor : cursor - 1);
                break;
            case -2:
                // Example: 10 cells, cursor 6, down gives 11 beyond 9, so -2 is returned.
                if (cursor + 5 > count - 1) {
                    return -2;
                }
                cursor += 5;
                break;
            case -1:
                // Example: cursor 3, up gives -2 below 0, so -1 is returned.
                if (cursor - 5 < 0) {
                    return -1;
                }
                cursor -= 5;
                break;
            default:
                break;
        }
        return cursor;
    }

    /**
     * Reads count entries; an id of -1 ends that entry, others carry icon, level, name and, for
     * lists 1 and 2, a passive flag.
     */
    private void readSkillList(byte listType, byte count, DataReader reader) {
        byte[] passiveFlags = null;
        String[] names = new String[count];
        int[] ids = new int[count];
        short[] icons = new short[count];
        byte[] levels = new byte[count];
        if (listType != 0) {
            passiveFlags = new byte[count];
        }
        for (byte i = 0; i < count; i++) {
            ids[i] = -1;
        }
        for (byte i = 0; i < count; i++) {
            ids[i] = reader.readInt();
            if (ids[i] != -1) {
                icons[i] = reader.readShort();
                levels[i] = reader.readByte();
                names[i] = reader.readString();
                if (listType != 0) {
                    passiveFlags[i] = reader.readByte();
                }
            }
        }
        // List 0 fills the saved battle arrays and copies them into fresh equipped arrays sized to
        // battleSlotCount.
        if (listType == 0) {
            savedIds = ids;
            savedIcons = icons;
            savedLevels = levels;
            savedNames = names;
            equippedIds = new int[ColorTable.battleSlotCount];
            equippedIcons = new short[ColorTable.battleSlotCount];
            equippedNames = new String[ColorTable.battleSlotCount];
            equippedLevels = new byte[ColorTable.battleSlotCount];
            System.arraycopy(savedIds, 0, equippedIds, 0, savedIds.length);
            System.arraycopy(savedIcons, 0, equippedIcons, 0, savedIcons.length);
            System.arraycopy(savedNames, 0, equippedNames, 0, savedIcons.length);
            System.arraycopy(savedLevels, 0, equippedLevels, 0, savedIcons.length);
            return;
        }
        if (listType == 1) {
            learnIds = ids;
            learnIcons = icons;
            learnLevels = levels;
            learnNames = names;
            learnPassiveFlags = passiveFlags;
            return;
        }
        if (listType == 2) {
            inlayIds = ids;
            inlayIcons = icons;
            inlayLevels = levels;
            inlayNames = names;
            inlayPassiveFlags = passiveFlags;
        }
    }

    /**
     * The bag's items in the grid of data/ui/SinglePack.bin, loaded into panelHost.menu2, with
     * their icons.
     */
    private ItemSlot loadBag() {
        Scene form = new Scene();
        panelHost.menu2 = form;
        form.loadFromResource("data/ui/SinglePack.bin");
        ItemSlot grid = panelHost.getSkillItem(0);
        // The grid reports to panelHost, and icons for the bag's type 4 ids are loaded.
        grid.owner = panelHost;
        grid.setItems(gameCore.bag.assets);
        gameCore.loadIcons(gameCore.bag.getIconIds((byte) 4), true);
        return grid;
    }

    /**
     * Reads the inlay list into the inlay arrays, loads their icons and opens the inlay view with
     * focus on the bag grid.
     */
    private void loadSkills(DataReader reader) {
        // The capacity byte is consumed from the reply, then the count is set from
        // ColorTable.inlaySlotCount.
        inlayCapacity = reader.readByte();
        inlayCapacity = ColorTable.inlaySlotCount;
        readSkillList((byte) 2, inlayCapacity, reader);
        gameCore.loadIcons(inlayIcons, true);
        screenState = 5;
        subState = 0;
    }

    /**
     * Releases every pet sprite, the panel sprite and each frame resource through Session, then
     * nulls the arrays, so paintPetList draws nothing until they are filled again.
     */
    public final void clearPetData() {
        if (null != petSprites) {
            for (int i = 0; i < petSprites.length; i++) {
                if (petSprites[i] != null) {
                    Session.releaseResource(Session.spriteType, petSprites[i].resourceKey);
                }
                petSprites[i] = null;
            }
        }
        if (portraitSprite != null) {
            Session.releaseResource(Session.spriteType, portraitSprite.resourceKey);
        }
        portraitSprite = null;
        petSprites = null;
        creatureIds = null;
        petIds = null;
        petNameLabels = null;
        levelLabels = null;
        expValues = null;
        expCaps = null;
        growthRates = null;
        elementTypes = null;
        inlayIds = null;
        learnIds = null;
        savedIds = null;
        equippedIcons = null;
        equippedIds = null;
        inlayIcons = null;
        learnIcons = null;
        savedIcons = null;
        inlayLevels = null;
        learnLevels = null;
        savedLevels = null;
        inlayNames = null;
        learnNames = null;
        savedNames = null;
        happinessLevels = null;
        if (null != creatureImages && creatureImages.length > 0) {
            for (byte i = 0; i < creatureImages.length; i++) {
                if (null != creatureImages[i]) {
                    for (byte j = 0; j < creatureImages[i].length; j++) {
                        if (null != creatureImages[i][j]) {
                            // Frame records are released under their own resource type.
                            Session.releaseResource(((BaseRecord) creatureImages[i][j]).resourceType,
                                    creatureImages[i][j].resourceKey);
                        }
                        creatureImages[i][j] = null;
                    }
                    creatureImages[i] = null;
                }
            }
        }
        creatureImages = null;
        inlayPassiveFlags = null;
        learnPassiveFlags = null;
        panelHost.menu2 = null;
        previewInlayIcons = null;
        learnIds = null;
        detailLines = null;
    }

    /**
     * Sends the place index then the direction (1 bag to depot, 0 depot to bag) as packet 448.
     */
    private boolean sendDepotMove(byte toDepot, byte slot) {
        gameCore.setLoadingState(GameLabels.stateActive);
        DataReader out;
        (out = gameCore.packet).reset();
        out.writeByte(slot);
        out.writeByte(toDepot);
        // Recorded for onDepotMoveResult, which needs the direction to read its two indexes.
        depositMode = toDepot == 1;
        return gameCore.connection.sendPacket(448, out.toByteArray());
    }

    /**
     * Sends a one-byte depot operation as packet 449: 0 asks to expand, 1 confirms the expand
     * prompt.
     */
    private boolean sendDepotOp(byte op) {
        gameCore.setLoadingState(GameLabels.stateActive);
        DataReader out;
        (out = gameCore.packet).reset();
        out.writeByte(op);
        return gameCore.connection.sendPacket(449, out.toByteArray());
    }

    /**
     * Resets the detail scroll, then sends the current pet id and skill id as packet 483.
     */
    private boolean sendSkillInfoRequest(short skillId) {
        GameScreen.detailScroll = 0;
        gameCore.setLoadingState(GameLabels.stateActive);
        DataReader out;
        (out = gameCore.packet).reset();
        out.writeInt(selectedPetId());
        out.writeShort(skillId);
        return gameCore.connection.sendPacket(483, out.toByteArray());
    }

    /**
     * Sends a one-byte pet bar operation as packet 398: 0 asks to expand, 1 confirms.
     */
    private boolean sendBagOp(byte op) {
        gameCore.setLoadingState(GameLabels.stateActive);
        DataReader out;
        (out = gameCore.packet).reset();
        out.writeByte(op);
        return gameCore.connection.sendPacket(398, gameCore.packet.toByteArray());
    }

    /**
     * Sends the pet id as packet 395; readPetPanel reads the reply.
     */
    private boolean sendPetPanelRequest(int petId) {
        DataReader out = gameCore.packet;
        gameCore.setLoadingState(GameLabels.stateActive);
        out.reset();
        out.writeInt(petId);
        return gameCore.connection.sendPacket(395, out.toByteArray());
    }

    /**
     * Sends the current pet id, the inlay cell count and each inlay id as a short, as packet 415.
     */
    private boolean sendSkillSave() {
        gameCore.setLoadingState(GameLabels.stateActive);
        DataReader out;
        (out = gameCore.packet).reset();
        // Mended: was petIds[selectedSlot], which fails once the list is cleared.
        out.writeInt(selectedPetId());
        byte count = (byte) inlayIds.length;
        out.writeByte(count);
        for (byte i = 0; i < count; i++) {
            out.writeShort((short) inlayIds[i]);
        }
        return gameCore.connection.sendPacket(415, out.toByteArray());
    }

    /**
     * Sends the pet id and one int per battle slot as packet 413.
     */
    private boolean sendSkillsBatch(int petId) {
        DataReader out = gameCore.packet;
        gameCore.setLoadingState(GameLabels.stateActive);
        out.reset();
        out.writeInt(petId);
        for (byte i = 0; i < ColorTable.battleSlotCount; i++) {
            out.writeInt(equippedIds[i]);
        }
        return gameCore.connection.sendPacket(413, out.toByteArray());
    }

    /**
     * Counts battle slots whose id differs from the saved one: saved 5, 0 against equipped 5, 7
     * gives 1.
     */
    private byte countChangedSkills() {
        byte changed = 0;
        for (byte i = 0; i < equippedIds.length; i++) {
            if (equippedIds[i] != savedIds[i]) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Opens the quick skill list built by gameCore and drops the action menu.
     */
    public final void openMenu() {
        panelHost.subMenu = gameCore.createSkillList();
        screenState = 2;
        panelHost.popupMenu = menu = null;
    }

    /**
     * Builds the depot form from readDepot data, replacing elements 1 and 3 with two item grids
     * that keep those ids.
     */
    public final void buildDepotView() {
        Scene form;
        (form = new Scene()).loadFromResource("/data/ui/petDepot.bin");
        panelHost.menu2 = form;
        form.removeElement(1);
        form.removeElement(3);
        // Each grid cell is seven CJK characters wide.
        short columnWidth = (short) (GameConfig.charWidthCjk * 7);
        ItemGrid depotGrid;
        ((ListItem) (depotGrid = new ItemGrid(form))).id = 1;
        ((ListItem) depotGrid).x = 0;
        ((ListItem) depotGrid).y = (short) (refreshDepotList((byte) 0) + GameConfig.fontHeight);
        ((ListItem) depotGrid).width = 240;
        // Both refresh calls run while no grid with id 1 or 3 is in the form, so they only set the
        // titles and return their y for placement.
        depotGrid.height = 160;
        depotGrid.init(depotRows, (byte) 2, columnWidth, (short) 54, depotItems);
        depotGrid.enableEditing(true);
        ItemGrid bagGrid;
        ((ListItem) (bagGrid = new ItemGrid(form))).id = 3;
        ((ListItem) bagGrid).x = 0;
        ((ListItem) bagGrid).y = (short) (refreshBagList((byte) 0) + GameConfig.fontHeight);
        ((ListItem) bagGrid).width = 240;
        // The bag grid fills the space down to y 296.
        bagGrid.height = (short) (296 - ((ListItem) bagGrid).y);
        bagGrid.init(bagCapacity, (byte) 2, columnWidth, (short) 54, bagItems);
        bagGrid.enableEditing(true);
        // Down from the depot goes to the bag and up from the bag returns; the outer edges are -1.
        depotGrid.downId = ((ListItem) bagGrid).id;
        bagGrid.upId = ((ListItem) depotGrid).id;
        bagGrid.downId = -1;
        depotGrid.upId = -1;
        form.addElement(bagGrid);
        form.addElement(depotGrid);
        // Depot cells take the first focus.
        form.setActiveId(((ListItem) depotGrid).id);
    }

    /**
     * Points the depot grid at depotItems, selects an index and rewrites the title with filled and
     * total counts; returns the title's y.
     */
    private short refreshDepotList(byte selection) {
        ItemGrid grid;
        if ((grid = (ItemGrid) panelHost.menu2.getElement((byte) 1)) != null) {
            panelHost.menu2.setActiveId((byte) 1);
            grid.setItems(depotItems);
            grid.setSelectedIndex(selection);
        }
        Label title;
        (title = (Label) panelHost.menu2.getElement((byte) 0)).focusable = false;
        title.text = new StringBuffer().append("\u5ba0\u7269\u4ed3\u5e93:(").append(depotCount).append("/")
                .append(depotCapacity).append(")").toString();
        return ((ListItem) title).y;
    }

    /**
     * Does the same for the bag grid and also shows the hero's coins in the number field.
     */
    private short refreshBagList(byte selection) {
        ItemGrid grid;
        if ((grid = (ItemGrid) panelHost.menu2.getElement((byte) 3)) != null) {
            panelHost.menu2.setActiveId((byte) 3);
            grid.setItems(bagItems);
            grid.setSelectedIndex(selection);
        }
        Label title;
        (title = (Label) panelHost.menu2.getElement((byte) 2)).focusable = false;
        title.text = new StringBuffer().append("\u80cc\u5305:(").append(bagCount).append("/").append(bagCapacity)
                .append(")").toString();
        NumberField coins;
        (coins = (NumberField) panelHost.menu2.getElement((byte) 4)).value = gameCore.hero.coinCount;
        coins.style = 2;
        return ((ListItem) title).y;
    }

    /**
     * Draws the depot form and soft keys for the focused cell; a cell past the records offers
     * expand, a depot pet withdraw, a resting bag pet deposit.
     */
    public final void paintDepot(Graphics graphics) {
        // With the dialog open only the panel overlay and pet sprite are drawn.
        if (panelHost.dialogOpen && panelHost.gameState.dialogType == 0) {
            panelHost.drawOverlay(graphics);
            drawPetSprite(graphics, portraitSprite);
            return;
        }
        Painter.drawTitle("\u5ba0\u7269\u4ed3\u5e93", graphics);
        if (panelHost.menu2 != null) {
            panelHost.menu2.paint(graphics);
        }
        if (panelHost.depotState == 0) {
            int index = -1;
            PetSummary pet = null;
            byte activeId;
            if ((activeId = panelHost.menu2.activeId) == 1 || activeId == 3) {
                index = ((ItemGrid) panelHost.menu2.getElement(activeId)).getSelectedIndex();
            }
            if (activeId == 1) {
                if (depotItems != null && index >= depotItems.length) {
                    Painter.drawSoftKeys("\u6269\u5bb9", "\u8fd4\u56de", graphics);
                } else {
                    if (index != -1) {
                        pet = depotItems[index];
                    }
                    if (pet != null) {
                        Painter.drawSoftKeys("\u53d6\u51fa", "\u8fd4\u56de", graphics);
                    } else {
                        Painter.drawSoftKeys(null, "\u8fd4\u56de", graphics);
                    }
                }
            } else if (activeId == 3) {
                if (bagItems != null && index >= bagItems.length) {
                    Painter.drawSoftKeys("\u6269\u5bb9", "\u8fd4\u56de", graphics);
                } else {
                    if (index != -1) {
                        pet = bagItems[index];
                    }
                    if (pet != null) {
                        if (pet.state == 0) {
                            Painter.drawSoftKeys("\u653e\u5165", "\u8fd4\u56de", graphics);
                        } else {
                            Painter.drawSoftKeys(null, "\u8fd4\u56de", graphics);
                        }
                    } else {
                        Painter.drawSoftKeys(null, "\u8fd4\u56de", graphics);
                    }
                }
            }
            Painter.drawHint("'0'\u952e\u5feb\u901f\u67e5\u770b", graphics);
            // The pet bar's expand prompt (398 result 0).
            if (showingMessage) {
                Painter.drawDialog(graphics, messageText, (byte) 3);
            }
            return;
        }
        // depotState 1 shows the expand prompt from onExpandResult.
        if (panelHost.depotState == 1) {
            Painter.drawDialog(graphics, messageText, (byte) 3);
        }
    }

    /**
     * Depot keys: the info dialog, a missing form, then a pending bar message are handled before
     * depotState decides.
     */
    public final void handleDepotKey(int key) {
        if (panelHost.dialogOpen && panelHost.gameState.dialogType == 0) {
            panelHost.handleDialog();
            return;
        }
        if (panelHost.menu2 == null) {
            return;
        }
        if (showingMessage) {
            // Any confirm or back key closes the message; confirm also accepts the expand with op
            // 1.
            showingMessage = key != -5 && key != -6 && key != -7;
            if (key == -5 || key == -6) {
                sendBagOp((byte) 1);
            }
            return;
        }
        if (panelHost.depotState == 0) {
            if (key == -1 || key == -2 || key == -3 || key == -4) {
                panelHost.menu2.handleKey(key);
                return;
            }
            if (key != -5 && key != -6) {
                if (key == -7) {
                    // Back releases every depot and bag record and returns to the previous screen.
                    for (int i = 0; depotItems != null && i < depotItems.length; i++) {
                        if (depotItems[i] != null) {
                            depotItems[i].release();
                            depotItems[i] = null;
                        }
                    }
                    for (int i = 0; bagItems != null && i < bagItems.length; i++) {
                        if (bagItems[i] != null) {
                            bagItems[i].release();
                            bagItems[i] = null;
                        }
                    }
                    depotItems = null;
                    bagItems = null;
                    panelHost.setScreen(panelHost.returnScreen, true);
                    return;
                }
                // The '0' key requests the panel of the pet under the cursor; dataLoaded false
                // makes readPetStats load its frames into a single row.
                if (key == 48) {
                    byte index = -1;
                    byte activeId;
                    if ((activeId = panelHost.menu2.activeId) == 1 || activeId == 3) {
                        index = (byte) ((ItemGrid) panelHost.menu2.getElement(activeId)).getSelectedIndex();
                    }
                    if (activeId == 1) {
                        PetSummary pet;
                        if (index >= 0 && depotItems != null && index < depotItems.length
                                && (pet = depotItems[index]) != null) {
                            sendPetPanelRequest(pet.petId);
                            dataLoaded = false;
                            return;
                        }
                    } else {
                        PetSummary pet;
                        if (activeId == 3 && index >= 0 && bagItems != null && index < bagItems.length
                                && (pet = bagItems[index]) != null) {
                            sendPetPanelRequest(pet.petId);
                            dataLoaded = false;
                            return;
                        }
                    }
                }
            } else {
                // Confirm keys act on the cell under the cursor in the focused grid.
                byte index = -1;
                PetSummary pet = null;
                byte activeId;
                if ((activeId = panelHost.menu2.activeId) == 1 || activeId == 3) {
                    index = (byte) ((ItemGrid) panelHost.menu2.getElement(activeId)).getSelectedIndex();
                }
                if (activeId == 1) {
                    // A depot cell past the records asks to expand (449 op 0); a pet is withdrawn
                    // with move direction 0.
                    if (depotItems != null && index >= depotItems.length) {
                        sendDepotOp((byte) 0);
                        return;
                    }
                    if (index != -1) {
                        pet = depotItems[index];
                    }
                    if (pet != null) {
                        sendDepotMove((byte) 0, index);
                        return;
                    }
                } else if (activeId == 3) {
                    // A selection past the bag's places is an expand cell of the pet bar (398).
                    if (bagItems != null && index >= bagItems.length) {
                        // Expands the pet bar with op 0, as on the list screen.
                        sendBagOp((byte) 0);
                        return;
                    }
                    if (index != -1 && bagItems != null) {
                        pet = bagItems[index];
                    }
                    if (pet != null) {
                        // Only a pet with state 0 can be deposited; others show a message.
                        if (pet.state == 0) {
                            sendDepotMove((byte) 1, index);
                            return;
                        }
                        gameCore.showMessage("\u4f11\u606f\u72b6\u6001\u7684\u5ba0\u7269\u624d\u53ef\u4ee5\u653e\u5165\u5ba0\u7269\u680f\u3002");
                        return;
                    }
                }
            }
        } else if (panelHost.depotState == 1) {
            // Confirm accepts the depot expand with op 1; back closes the prompt.
            if (key == -5 || key == -6) {
                sendDepotOp((byte) 1);
                return;
            }
            if (key == -7) {
                panelHost.depotState = 0;
            }
        }
    }

    /**
     * Moves a record between the two arrays if both indexes are in range and the target place is
     * empty, resetting its state and both counts.
     */
    private void swapDepotSlots(boolean toDepot, byte from, byte to) {
        String error = "\u4f4d\u7f6e\u4e0d\u5408\u6cd5";
        if (toDepot) {
            // Example: bag 2 to depot 4 with depot place 4 empty moves the record, depot count +1
            // and bag count -1.
            if (from >= 0 && from < bagItems.length && to >= 0 && to < depotItems.length && depotItems[to] == null) {
                depotItems[to] = bagItems[from];
                bagItems[from] = null;
                depotItems[to].state = 0;
                depotCount++;
                bagCount--;
                error = null;
            }
        } else if (from >= 0 && from < depotItems.length && to >= 0 && to < bagItems.length && bagItems[to] == null) {
            bagItems[to] = depotItems[from];
            depotItems[from] = null;
            bagItems[to].state = 0;
            bagCount++;
            depotCount--;
            error = null;
        }
        // A rejected move shows the invalid-position message and changes nothing.
        if (error != null) {
            gameCore.showMessage(error);
        }
    }

    /**
     * Types 33, 52 and 55 count as pet items for feeding.
     */
    private static boolean isPetItem(byte type) {
        if (type != 33 && type != 52 && type != 55) {
            return false;
        }
        return true;
    }
}
