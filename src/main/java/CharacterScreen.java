/*
 * Shows another player's details in one of five views: a profile action menu, a character sheet
 * with equipment and info lines, a pet panel, a skill list and a gas-cultivation grid.
 * handleAction stores the target and sends a request whose body is the target id. remove parses
 * each reply into detail, infoLines, skills or the pet and gas screens. select, given a reply id,
 * sets state and calls update to build that view's layout. render and onEvent dispatch on the same
 * state. exit clears per-player data and either steps back from a sub-view to state 4 or restores
 * the screen id kept in savedState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.config.ColorTable;
import game.config.GameLabels;

/**
 * Singleton view of another player. state picks the view: 0 to 3 are reached through the reply ids
 * 54, 514, 594 and 643 (see select), and 4 is the profile panel.
 */
public final class CharacterScreen extends BaseScreen {

    /**
     * Shared instance. It is null until getInstance runs, and null again after clear.
     */
    private static CharacterScreen instance;
    /**
     * Current view, 0 to 4. render, update and onEvent all switch on it, and exit uses it to tell
     * a sub-view from the profile panel.
     */
    private byte state;
    /**
     * Character built from a 54 reply. render and onEvent for state 0 cast it to WorldCharacter,
     * and releaseResources leaves it in place.
     */
    private Actor detail;
    /**
     * Target id, written as the int body of every request, including the 601 skill query.
     */
    private int playerId;
    /**
     * Fifteen display lines for state 0, filled and then reordered by the 54 reply.
     */
    private String[] infoLines;
    private String playerName;
    /**
     * Skill rows from a 594 reply, indexed the same way as the rows of the state-2 table.
     */
    private SkillRow[] skills;
    /**
     * Screen id that was current before this screen claimed 101. render for state 4 picks the
     * background painter from it, and exit restores it.
     */
    private short savedState;

    private CharacterScreen() {
    }

    /**
     * Opens on the profile panel (state 4). update reads playerName and playerId, so they are set
     * first.
     */
    public final void openProfile(String name, int id) {
        this.playerName = name;
        this.playerId = id;
        state = 4;
        update((short) 101);
    }

    /**
     * Built lazily. clear() drops the instance, so the next call builds a fresh one.
     */
    public static CharacterScreen getInstance() {
        if (instance == null) {
            instance = new CharacterScreen();
        }
        return instance;
    }

    // Swaps the row at target with each listed row in turn.
    private static void reorderRows(String[] rows, int target, int[] sources) {
        // Every swap goes through target, so the calls rotate a chain. For target 13 and sources
        // {0, 9}, old row 13 lands at 0, old row 0 at 9, and old row 9 at 13.
        if (rows == null) {
            return;
        }
        if (sources.length < 1) {
            return;
        }
        for (int i = 0; i < sources.length; i++) {
            String tmp = rows[sources[i]];
            rows[sources[i]] = rows[target];
            rows[target] = tmp;
        }
    }

    /**
     * Reply to 594: a signed count byte, then for each skill an unsigned short id, a short icon
     * id, a name, a level byte and a max-level byte, read in that order. A count of zero or less
     * means no rows, and a message string follows instead; skills then keeps its earlier value.
     */
    private void loadSkills() {
        byte count;
        if ((count = reader.readByte()) > 0) {
            setStatus(GameLabels.stateDone);
            skills = new SkillRow[count];
            for (int i = 0; i < count; ++i) {
                skills[i] = new SkillRow();
                SkillRow b;
                (b = skills[i]).skillId = reader.readUnsignedShort();
                b.iconId = reader.readShort();
                b.name = reader.readString();
                b.level = reader.readByte();
                b.maxLevel = reader.readByte();
            }
        } else {
            showMessage(reader.readString());
            setStatus((byte) 0);
        }
    }

    /**
     * Reply to 643. The first boolean decides whether any data follows. After that, each
     * of the 15 grid slots has its own result, and a false leaves that slot null.
     */
    private void loadGasGrid() {
        if (reader.readBoolean()) {
            setStatus(GameLabels.stateDone);
            GasCultivationScreen.gasBusy = true;
            GasCard[] metrics = new GasCard[15];
            // Slots are read in order 0 to 14, so each array index matches the slot's position in
            // the reply.
            for (int i = 0; i < 15; ++i) {
                if (reader.readBoolean()) {
                    metrics[i] = (GasCard) gameContext.createItem(true);
                } else {
                    metrics[i] = null;
                }
            }
            // The grid is tied to playerId, the target recorded by handleAction.
            GasCultivationScreen.getInstance().openGrid(playerId, metrics);
            return;
        }
        setStatus((byte) 0);
        showMessage("对方不在线不能查看");
    }

    /**
     * All four actions send the same body, the target id as an int, and differ only in message id:
     * 88→594, 89→54, 90→514, 98→643. Replies come back to remove under the same ids. Any
     * other action only records the target.
     */
    public final void handleAction(int action, String target, int id) {
        // The target is recorded before the switch, so the reply handlers and update can use it.
        playerName = target;
        playerId = id;
        switch (action) {
            case 88: {
                setStatus(GameLabels.stateActive);
                requestWriter.reset();
                requestWriter.writeInt(playerId);
                connection.sendPacket(594, requestWriter.toByteArray());
                break;
            }
            case 89: {
                setStatus(GameLabels.stateActive);
                requestWriter.reset();
                requestWriter.writeInt(playerId);
                connection.sendPacket(54, requestWriter.toByteArray());
                break;
            }
            case 90: {
                setStatus(GameLabels.stateActive);
                requestWriter.reset();
                requestWriter.writeInt(playerId);
                connection.sendPacket(514, requestWriter.toByteArray());
                break;
            }
            case 98: {
                setStatus(GameLabels.stateActive);
                requestWriter.reset();
                requestWriter.writeInt(playerId);
                connection.sendPacket(643, requestWriter.toByteArray());
                break;
            }
        }
    }

    /**
     * Draws the current view. States 0 and 2 draw their own content only when drawOverlay returns
     * false. State 1 draws the overlay and then the pet portrait over it.
     */
    public final void render(Graphics g, short view) {
        switch (state) {
            case 0: {
                if (!gameScreen.drawOverlay(g)) {
                    if (detail != null) {
                        // The title is the character's name followed by a fixed suffix.
                        Painter.drawTitle(new StringBuffer().append(((WorldCharacter) this.detail).name).append("信息").toString(), g);
                        this.detail.drawAt(g, 120, 80, 2, 3);
                    }
                    if (this.messageBox != null) {
                        this.messageBox.paint(g);
                        // The quick-view hint appears only while element 0 or 1 of the layout has
                        // focus.
                        if (this.messageBox.activeId == 0 || this.messageBox.activeId == 1) {
                            Painter.drawHint("'0'键快速查看", g);
                        }
                    }
                }
                return;
            }
            case 1: {
                this.gameScreen.drawOverlay(g);
                this.gameContext.petScreen.drawPortrait(g);
                return;
            }
            case 2: {
                if (gameScreen.drawOverlay(g)) {
                    return;
                }
                Painter.drawTitle("驯兽术", g);
                Painter.drawSoftKeys((byte) -1, (byte) 1, g);
                if (messageBox != null) {
                    messageBox.paint(g);
                    // The hint appears only when the focused table has at least one row.
                    if (((TableList) messageBox.getElement(messageBox.activeId)).getCount() > 0) {
                        Painter.drawHint("'0'键快速查看", g);
                    }
                }
                return;
            }
            case 3: {
                GasCultivationScreen.getInstance().paintGasPanel(g);
                return;
            }
            case 4: {
                // The background is whatever screen was active before 101 was claimed. Ids 10 and
                // 16 repaint through render, 21 through paintList, and any other id through paint.
                // The function menu is then drawn on top.
                switch (savedState) {
                    case 10: {
                        gameScreen.render(g);
                        break;
                    }
                    case 16: {
                        gameScreen.render(g);
                        break;
                    }
                    case 21: {
                        gameScreen.paintList(g);
                        break;
                    }
                    default: {
                        gameScreen.paint(g);
                        break;
                    }
                }
                gameContext.functionMenu.paint(g);
                return;
            }
        }
    }

    /**
     * Claims no command.
     */
    public final boolean canHandle(short command) {
        return false;
    }

    public final void update(short view) {
        // Screen id 101 is claimed only once. A repeated update from select or openProfile
        // therefore cannot overwrite savedState with 101, and exit can still restore the earlier
        // id.
        if (gameScreen.screenState != 101) {
            savedState = gameScreen.screenState;
            gameScreen.screenState = 101;
        }
        // Builds the layout for the current state. States 1 and 3 build nothing here, since their
        // panels come from the pet and gas screens.
        switch (state) {
            case 0: {
                // Loads the character-sheet layout, then fills table element 2 with infoLines.
                loadLayout("/data/ui/OutfitOnbody.bin");
                gameScreen.setItemPage(detail.itemPage);
                String[] infos = infoLines;
                TableList slot;
                (slot = (TableList) messageBox.getElement((byte) 2)).x = (short) ((240 - slot.width) / 2);
                slot.y = (short) (291 - slot.height);
                // An index of -1 leaves no row selected.
                slot.setSelectedIndex(-1);
                int length = infos.length;
                for (int i = 0; i < length; ++i) {
                    // Each info line becomes one row in which every column holds the same text and
                    // the same colour value.
                    ListRow[] rows = new ListRow[slot.getColumnCount()];
                    for (int j = 0; j < slot.getColumnCount(); ++j) {
                        rows[j] = new ListRow(slot);
                        rows[j].setContent(null, new int[]{7590856}, new String[]{infos[i]}, null, -1, -1, null, false);
                    }
                    slot.addRow(rows);
                }
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                // The skill table is element 0, and it takes focus.
                loadLayout("/data/ui/commList2.bin");
                TableList slot = (TableList) this.messageBox.getElement((byte) 0);
                this.messageBox.setActiveId(slot.id);
                this.messageBox.groupState = Scene.STATE_BOTH;
                if (skills != null) {
                    // One row per skill. Column 0 holds the name with its icon, and column 1 holds
                    // "level/max", such as 3/10.
                    String[][] cells = new String[skills.length][slot.getColumnCount()];
                    slot.setHeaders(new String[]{"技能名称", "等级"});
                    Image[][] icons = new Image[cells.length][slot.getColumnCount()];
                    for (byte i = 0; i < cells.length; ++i) {
                        cells[i][0] = skills[i].name;
                        cells[i][1] = new StringBuffer().append(skills[i].level).append("/").append(skills[i].maxLevel).toString();
                        short iconId = skills[i].iconId;
                        // Icons are cached under the decimal string of their id. A missing icon is
                        // loaded first and then fetched from the cache.
                        if (!GameState.iconCache.containsKey(String.valueOf(iconId))) {
                            gameContext.loadIcon((byte) 5, iconId);
                        }
                        icons[i][0] = (Image) GameState.iconCache.get(String.valueOf(iconId));
                    }
                    // The flag is false for column 0 and true for every later column.
                    boolean[] flags = new boolean[slot.getColumnCount()];
                    for (byte i = 0; i < slot.getColumnCount(); ++i) {
                        flags[i] = i > 0;
                    }
                    slot.setContent(icons, cells, null, flags);
                    return;
                }
                return;
            }
            case 4: {
                // Profile panel: the function menu is set to index 4, its items are loaded, and it
                // is titled with playerName and playerId, which openProfile set before calling
                // update.
                gameContext.functionMenu.setMenuIndex((byte) 4, true);
                gameContext.functionMenu.loadItems();
                gameContext.functionMenu.setTitle(playerName, playerId);
                return;
            }
        }
    }

    /**
     * Keys go to any open dialog first. The view itself acts only when handleDialog returns false,
     * except in state 1, which always checks its exit keys.
     */
    public final void onEvent(int key, short view) {
        switch (state) {
            case 0: {
                if (!gameScreen.handleDialog()) {
                    // Keys -6, -5 and -7 all leave the sheet. Any other key goes to the outfit
                    // handler for this character's roleId.
                    if (key == -6 || key == -5 || key == -7) {
                        exit();
                        return;
                    }
                    gameScreen.handleOutfitKey(false, ((WorldCharacter) detail).roleId);
                }
                return;
            }
            case 1: {
                gameScreen.handleDialog();
                if (key == -6 || key == -5 || key == -7) {
                    exit();
                }
                return;
            }
            case 2: {
                if (!gameScreen.handleDialog()) {
                    // The table moves its selection before the index is read, so index already
                    // reflects this key press.
                    messageBox.handleKey(key);
                    TableList slot;
                    short index = (slot = (TableList) messageBox.getElement((byte) 0)).getSelectedIndex();
                    switch (key) {
                        case -7: {
                            exit();
                            return;
                        }
                        // Key 48 is the '0' quick-view key named in the hint. It asks for the
                        // selected skill's details, with a body of playerId as an int followed by
                        // the skill id as a short.
                        case 48: {
                            if (skills == null || skills[index] == null) {
                                return;
                            }
                            short skillId = (short) skills[index].skillId;
                            GameScreen.selectedSlot = 0;
                            setStatus(GameLabels.stateActive);
                            requestWriter.reset();
                            requestWriter.writeInt(playerId);
                            requestWriter.writeShort(skillId);
                            connection.sendPacket(601, requestWriter.toByteArray());
                            // The 601 reply carries neither name nor icon. remove titles the
                            // panel from skillName.
                            gameContext.skillName = skills[index].name;
                            gameContext.skillIcon = skills[index].iconId;
                            gameContext.skillMode = 0;
                            return;
                        }
                        default: {
                            break;
                        }
                    }
                }
                return;
            }
            case 3: {
                // In the gas view, -7 exits only when handleKey returns true for that key.
                if (GasCultivationScreen.getInstance().handleKey(key, false) && key == -7) {
                    exit();
                }
                return;
            }
            case 4: {
                // After exit, the same key still reaches the function menu.
                if (key == -7) {
                    exit();
                }
                gameContext.functionMenu.handleInput(key);
                return;
            }
        }
    }

    /**
     * Drops per-player data. detail and savedState are left untouched.
     */
    protected final void releaseResources() {
        super.releaseResources();
        skills = null;
        infoLines = null;
        playerId = 0;
        playerName = null;
    }

    /**
     * After clear, getInstance builds a new instance with every field at its default.
     */
    public final void clear() {
        super.clear();
        instance = null;
    }

    /**
     * releaseResources runs first, so playerName and playerId are already cleared. Leaving a sub-view returns
     * to state 4 without calling update again. Leaving the profile panel hands the screen id back
     * to savedState. A saved id of 30 also switches to gameScreen.backStage.
     */
    public final void exit() {
        releaseResources();
        switch (state) {
            case 4: {
                gameScreen.screenState = savedState;
                break;
            }
            default: {
                state = 4;
                if (savedState == 30) {
                    gameScreen.setScreen(gameScreen.backStage, false);
                }
                break;
            }
        }
    }

    /**
     * Maps a reply id to its view: 54 to 0, 514 to 1, 594 to 2 and 643 to 3. Any other id leaves
     * state unchanged and skips update.
     */
    public final void select(int tabIndex) {
        byte b = -1;
        switch (tabIndex) {
            case 54: {
                b = 0;
                break;
            }
            case 514: {
                b = 1;
                break;
            }
            case 594: {
                b = 2;
                break;
            }
            case 643: {
                b = 3;
                break;
            }
        }
        if (b > -1) {
            state = b;
            update((short) 101);
        }
    }

    /**
     * Every read advances reader, so the reads must keep the order in which the fields arrive.
     * Moving one read shifts every later field.
     */
    public final void remove(int status) {
        switch (status) {
            case 514: {
                // Pet reply: a true flag is followed by pet stats, which petScreen reads, and a
                // false flag by a message string.
                if (reader.readBoolean()) {
                    setStatus(GameLabels.stateDone);
                    PetScreen.dataLoaded = false;
                    gameContext.petScreen.readPetStats(reader);
                    gameScreen.dialogOpen = true;
                    return;
                }
                setStatus((byte) 0);
                showMessage(reader.readString());
                break;
            }
            case 54: {
                if (reader.readBoolean()) {
                    setStatus(GameLabels.stateDone);
                    // A fresh Actor replaces any earlier one. It is named and identified from the
                    // target that handleAction stored.
                    detail = null;
                    detail = new Actor();
                    detail.isPlayer = true;
                    ((WorldCharacter) detail).name = playerName;
                    ((WorldCharacter) detail).roleId = playerId;
                    detail.map = gameContext.map;
                    infoLines = new String[15];
                    // The gender and sect bytes index the name tables directly, so each value must
                    // lie inside its array.
                    byte gender = reader.readByte();
                    detail.gender = gender;
                    infoLines[0] = new StringBuffer().append("性别:").append(ColorTable.genderNames[gender]).toString();
                    byte sect = reader.readByte();
                    detail.setSect(sect);
                    infoLines[1] = new StringBuffer().append("门派:").append(ColorTable.sectNames[sect]).toString();
                    infoLines[2] = new StringBuffer().append("等级:").append(String.valueOf(reader.readShort())).append("级").toString();
                    infoLines[3] = new StringBuffer().append("称号:").append(reader.readString()).toString();
                    infoLines[4] = new StringBuffer().append("红名值:").append(reader.readShort()).append(" ").toString();
                    infoLines[5] = new StringBuffer().append("家族/职务:").append(reader.readString()).append("/").append(reader.readString()).toString();
                    infoLines[6] = new StringBuffer().append("帮派/职务:").append(reader.readString()).append("/").append(reader.readString()).toString();
                    // Entry 7 is shown exactly as sent, with no label.
                    infoLines[7] = reader.readString();
                    infoLines[8] = new StringBuffer().append("伴侣:").append(reader.readString()).toString();
                    infoLines[9] = new StringBuffer().append("内功伤害:").append(reader.readUnsignedShort()).toString();
                    infoLines[10] = new StringBuffer().append("外功攻强:").append(reader.readUnsignedShort()).append("--").append(reader.readUnsignedShort()).toString();
                    infoLines[11] = new StringBuffer().append("功力值:").append(reader.readInt()).toString();
                    infoLines[12] = new StringBuffer().append("元气值:").append(reader.readUnsignedShort()).toString();
                    // The secret-collection text arrives here but goes into entry 14 only after
                    // the equipment and stats are read.
                    String secret = reader.readString();
                    // Sixteen equipment flags. A 1 is followed by one skipped byte and an item
                    // record, which is equipped in that slot. Any other value means the slot is
                    // empty.
                    for (byte slot = 0; slot < 16; ++slot) {
                        if (reader.readByte() == 1) {
                            reader.readByte();
                            detail.equip(slot, (EquipItem) gameContext.createItem(true));
                        }
                    }
                    gameContext.showDetail(GameState.buildPanel(detail), true);
                    // setStats runs before entry 13 is written, because that entry shows
                    // detail.equipScore.
                    detail.setStats(reader.readShort(), reader.readByte());
                    infoLines[13] = new StringBuffer().append("装备评分:").append(detail.equipScore).toString();
                    infoLines[14] = new StringBuffer().append("秘笈收集：").append(secret).toString();
                    // Reorders entries for display. This call rotates through target 13: old 13
                    // (the score) goes to 0, old 0 to 9, old 9 to 3, old 3 to 12, old 12 to 2, old
                    // 2 to 5, old 5 to 7, old 7 to 10, old 10 to 4, and old 4 to 13. The next two
                    // calls swap 11 with 1 and 10 with 8.
                    reorderRows(infoLines, 13, new int[]{0, 9, 3, 12, 2, 5, 7, 10, 4});
                    reorderRows(infoLines, 11, new int[]{1});
                    reorderRows(infoLines, 10, new int[]{8});
                    // Skill slots: a count byte, then one short per slot.
                    byte count = reader.readByte();
                    detail.setSlotCount(count);
                    for (int i = 0; i < count; ++i) {
                        detail.setSkill(reader.readShort(), i);
                    }
                    detail.refresh();
                    ((Position) detail).mode = Position.MODE_FULL;
                    return;
                }
                // On a false flag no further fields follow, and a fixed offline message is shown.
                setStatus((byte) 0);
                showMessage("对方不在线不能查看");
                break;
            }
            case 594: {
                loadSkills();
                return;
            }
            case 643: {
                loadGasGrid();
                return;
            }
            // Skill-detail reply to the 601 request sent from state 2. Status resets first. Then
            // follow either the kind, level and max-level bytes and a description, or a message
            // string.
            case 601: {
                setStatus((byte) 0);
                if (reader.readBoolean()) {
                    byte kind = reader.readByte();
                    byte level = reader.readByte();
                    byte maxLevel = reader.readByte();
                    String desc = reader.readString();
                    // Kind 0 gets the active-skill label, and any other value gets the passive
                    // one.
                    String typeText = kind == 0 ? "主动技能" : "被动技能";
                    gameContext.infoLines.removeAllElements();
                    gameContext.infoColors.removeAllElements();
                    gameContext.addInfoLine(gameContext.skillName, GameConfig.socketColors[0]);
                    gameContext.addInfoLine(new StringBuffer().append("等级:").append(level).append("/").append(maxLevel).toString(), GameConfig.socketColors[4]);
                    gameContext.addInfoLine(typeText, GameConfig.socketColors[2]);
                    gameContext.addInfoLine("技能效果：", GameConfig.socketColors[0]);
                    gameContext.addInfoLine(desc, GameConfig.socketColors[3]);
                    gameScreen.dialogOpen = true;
                    // labelIndex points at the last info line, which is the description.
                    gameContext.labelIndex = (byte) (gameContext.infoLines.size() - 1);
                    return;
                }
                showMessage(reader.readString());
                return;
            }
            default: {
                break;
            }
        }
    }

    public final void setEnabled(int id, boolean confirmed) {
    }
}
