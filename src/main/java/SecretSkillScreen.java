/*
 * Drives a two-view skill screen from server replies: a list view (state 0) shows one skill page
 * at a time, and a configure view (state 1) fills pack slots from grouped collections. Requests go
 * out through requestWriter and connection.sendPacket under codes 654, 655 and 656, remove parses
 * the matching replies into the arrays, and select switches state for the same codes. enterState
 * rebuilds messageBox from the loaded layout plus grids built over those arrays, render draws the
 * current state each frame, and onEvent routes keys by state. releaseResources drops every array
 * and the singleton.
 */
import javax.microedition.lcdui.Graphics;
import game.config.GameLabels;

public final class SecretSkillScreen extends BaseScreen {

    private static final int textColor = Colors.text;
    /**
     * Cleared by releaseResources, so the next getInstance builds a fresh screen with no leftover
     * data.
     */
    private static SecretSkillScreen instance;

    // List view
    private byte pageCount;
    private ItemCell[] skills;
    private byte selectedIndex;
    /**
     * Parallel to skills by page index; a page whose line count was zero keeps a null entry here.
     */
    private String[][] skillDescriptions;
    private String[] skillTitles;
    private int scrollOffset;
    private int scrollDelay;
    private String[][] levelTexts;
    /**
     * Rows may be empty but are allocated for every page; levelTexts holds the text drawn beside
     * each entry.
     */
    private ItemCell[][] subSkills;

    // Configure view
    private ItemCell[] packItems;
    private byte collectedCount;
    private byte totalCount;
    private byte packCount;
    private byte groupCount;
    private ItemCell[][] groupItems;
    private String[] groupNames;
    /**
     * Element id of the group grid that gets focus when select is pressed on the pack grid.
     */
    private byte lastSelected;
    private ItemCell headerItem;
    /**
     * Set by every slot change so that Back from the pack grid offers to save before leaving.
     */
    private boolean configChanged;
    /**
     * Selected skill index kept across the 654 round trip so the list view reopens on the same
     * skill.
     */
    private int savedSelection;

    /**
     * Three and a half font heights; with fontHeight 16 that is 48 + 8 = 56 px, the height of the
     * label panel under the configure view.
     */
    private static final int rowHeight = 3 * GameConfig.fontHeight + (GameConfig.fontHeight >> 1);

    /**
     * -1 means no view built yet, 0 the list view, 1 the configure view.
     */
    private byte state = -1;
    /**
     * Stays -1 until setState first runs; leaveConfig uses it to choose between closing and
     * returning to the list.
     */
    private byte previousState = -1;

    private SecretSkillScreen() {
        state = -1;
        previousState = -1;
    }

    public static SecretSkillScreen getInstance() {
        if (instance == null) {
            instance = new SecretSkillScreen();
        }
        return instance;
    }

    /**
     * Draws only the current state; state -1 draws nothing.
     */
    public final void render(Graphics g, short view) {
        int y;
        switch (state) {
            case 0:
                Painter.drawTitle("武功秘笈", g);
                int lineHeight = GameConfig.fontHeight;
                Painter.fillPanel(g, 0, 53, 240, 243);
                // Content starts a quarter line below the panel top at 53, then shifts by
                // scrollOffset, which only ever becomes zero or negative.
                y = 53 + (lineHeight >> 2);
                g.setClip(5, y, 240, 243);
                y += scrollOffset;
                Painter.drawText(skills[selectedIndex].getLabel(), 5, y, GameConfig.textAnchor, -1, 14327619, g);
                Painter.drawText("等级:" + skills[selectedIndex].getQuantity(), 235, y, 24, -1, 14327619, g);
                int linesEnd = Painter.drawLines(g, skillDescriptions[selectedIndex], 5, y + lineHeight);
                // drawText's return is multiplied by lineHeight to step y past the wrapped title,
                // so y ends just below it.
                y = linesEnd + lineHeight * Painter.drawText(skillTitles[selectedIndex], 5, linesEnd, textColor, g);
                y += lineHeight >> 2;
                g.setClip(0, y, 240, 296 - y);
                // Guards against a page without a sub-skill row when the arrays differ in length.
                if (subSkills != null && selectedIndex < subSkills.length) {
                    // Stops at the first null entry as well as at the row end.
                    for (int index = 0; index < subSkills[selectedIndex].length && subSkills[selectedIndex][index] != null; ++index) {
                        subSkills[selectedIndex][index].paint(g, 5, y);
                        // Each entry advances by its wrapped line count times lineHeight + 6,
                        // leaving a gap between entries.
                        y += Painter.drawText(levelTexts[selectedIndex][index], 31, y, 204, 0, -1, textColor, g) * (lineHeight + 6);
                    }
                }

                Painter.resetClip(g);
                messageBox.paint(g);
                // Pause at the top before scrolling, then scroll until the content end is visible
                if (scrollDelay-- > 0) {
                    if (scrollDelay == 0) {
                        scrollOffset = 0;
                    }

                    return;
                }

                // y is now the bottom of this frame's content. While it is below 296, the content
                // moves up one pixel per frame; scrollDelay is left at -1 during this phase.
                if (y > 296) {
                    --scrollOffset;
                    return;
                }

                // Bottom reached: hold for ten frames, after which the check above puts
                // scrollOffset back to 0 and the text jumps to the top.
                scrollDelay = 10;
                return;
            case 1:
                Painter.drawTitle("武功秘笈", g);
                // Header row sits half a line below 28, above the configure grids that start at
                // clipY.
                y = 28 + (GameConfig.fontHeight >> 1);
                if (headerItem != null) {
                    headerItem.paint(g, 5, y);
                    headerItem.paintQuantity(g, 9, y + 20);
                    Painter.drawText(headerItem.getLabel(), 25, y, 0, -1, 14327619, g);
                }

                Painter.drawText("秘笈收集:" + collectedCount + "/" + totalCount, 235, y, 24, -1, 14327619, g);
                messageBox.paint(g);
                // Focus on the pack grid (id 0) offers the # key to clear a slot; focus on a group
                // grid shows a different soft key pair.
                if (messageBox.activeId == 0) {
                    Painter.drawSoftKeys((byte) 34, (byte) 1, g);
                    Painter.drawHint("#键卸下", g);
                } else {
                    Painter.drawSoftKeys((byte) 33, (byte) 1, g);
                }

                int panelHeight = rowHeight;
                // The label panel sits flush against the 296 bottom edge, rowHeight tall.
                int panelTop = 296 - panelHeight;
                Painter.fillPanel(g, 0, panelTop, 240, panelHeight);
                ItemGrid grid;
                ItemCell selected;
                // Works for either focus, since every focusable element is an ItemGrid; labels
                // never take focus because grid up and down ids skip them.
                if ((selected = (ItemCell) (grid = (ItemGrid) this.messageBox.getElement(this.messageBox.activeId)).getSelectedItem()) != null) {
                    Painter.drawText(((ItemCell) grid.getSelectedItem()).getLabel(), 5, panelTop + (GameConfig.fontHeight >> 2), textColor, g);
                }
                break;
            default:
        }
    }

    public final boolean canHandle(short command) {
        return false;
    }

    /**
     * Rebuilds the layout for the current state without touching previousState.
     */
    public final void update(short view) {
        this.enterState(this.state);
    }

    private void enterState(byte newState) {
        short top;
        ItemGrid grid;
        // Unlike setState, this does not record the prior state.
        state = newState;
        switch (newState) {
            case 0:
                loadLayout("/data/ui/SinglePack.bin");
                // Drops the layout's element 0 so the grid built below can take id 0.
                messageBox.removeElement(0);
                messageBox.clipY = 28;
                messageBox.clipHeight = 26;
                // Set equal to the strip height here; the configure view instead sets anchorX to
                // the full height of its stacked elements.
                messageBox.anchorX = messageBox.clipHeight;
                top = messageBox.clipY;
                // One row holding every skill, since columns equals pageCount: with 5 pages each
                // cell is 240 / 6 = 40 px wide and the grid 32 px tall.
                grid = buildGrid(this.messageBox, (byte) 0, (short) 0, top, (short) 240, this.skills, this.pageCount);
                grid.downId = -1;
                grid.upId = -1;
                // Restores the skill chosen before the 654 request; requestLoad sets it back to 0.
                grid.setSelectedIndex(savedSelection);
                messageBox.addElement(grid);
                messageBox.setActiveId((byte) 0);
                resetScroll();
                return;
            case 1:
                loadLayout("/data/ui/SinglePack.bin");
                messageBox.removeElement(0);
                // With fontHeight 16, clipY = 56 and clipHeight = 296 - 56 - 56 = 184.
                messageBox.clipY = (short) (48 + (GameConfig.fontHeight >> 1));
                messageBox.clipHeight = (short) (296 - messageBox.clipY - rowHeight);
                messageBox.anchorX = 0;
                top = messageBox.clipY;
                byte elementId = 1;
                // Pack slots in a single row, packCount columns wide.
                grid = buildGrid(this.messageBox, (byte) 0, (short) 0, top, (short) 240, this.packItems, this.packCount);
                grid.downId = -1;
                grid.upId = -1;
                messageBox.addElement(grid);
                short rowY = (short) (top + grid.height);
                // One line of spacing between the pack grid and the first group label.
                rowY = (short) (rowY + GameConfig.fontHeight);

                // Each group adds a label then a grid, so ids run label 1, grid 2, label 3, grid 4
                // and so on, with grids seven columns wide.
                for (int group = 0; group < groupCount; ++group) {
                    messageBox.addElement(Label.create(this.messageBox, elementId++, (short) 0, rowY, groupNames[group]));
                    short gridY = (short) (rowY + GameConfig.fontHeight);
                    grid = buildGrid(this.messageBox, elementId++, (short) 0, gridY, (short) 240, groupItems[group], (byte) 7);
                    messageBox.addElement(grid);
                    rowY = (short) (gridY + grid.height);
                    // A quarter line separates one group's grid from the next label.
                    rowY = (short) (rowY + (GameConfig.fontHeight >> 2));
                    if (group == 0) {
                        // Without this, the first group grid's upId would be 0 and the up key
                        // would jump back to the pack grid.
                        grid.upId = -1;
                    }
                }

                // Ends down navigation at the last grid; with no groups this is the pack grid
                // again.
                grid.downId = -1;
                // Total height of the stacked content below clipY.
                messageBox.anchorX = (short) (rowY - messageBox.clipY);
                messageBox.setActiveId((byte) 0);
                // Id 2 is the first group grid, the default target when selecting from the pack
                // grid. With no groups it is -1, which setActiveId ignores, so the pack keeps the
                // focus.
                lastSelected = (byte) (groupCount > 0 ? 2 : -1);
                configChanged = false;
                break;
            default:
                break;
        }
    }

    private static ItemGrid buildGrid(Scene scene, byte id, short x, short y, short width, ItemCell[] items, byte columns) {
        ItemGrid grid;
        (grid = new ItemGrid(scene)).id = id;
        grid.x = 0;
        grid.y = y;
        grid.width = 240;
        // A group with a count of zero has a null row: an empty grid.
        byte count = (byte) (items != null ? items.length : 0);
        // Divides by columns + 1, so 7 columns give 30 px cells.
        short cellWidth = (short) (240 / (columns + 1));
        // Rows times 32 px: for 10 items in 7 columns, divideRoundUp gives 2 rows and a height of
        // 64.
        grid.height = (short) ((byte) ImageLoader.divideRoundUp(count, columns) * 32);
        grid.init(count, columns, cellWidth, (short) 32, items);
        // Ids step by 2 because each group grid follows its label (label 1, grid 2, label 3, grid
        // 4, ...). Up and down therefore skip the labels. Scene.selectSlot reads downId for the
        // down key (-2) and upId for the up key (-1).
        grid.downId = (byte) (id + 2);
        grid.upId = (byte) (id - 2);
        grid.rightId = -1;
        grid.leftId = -1;
        return grid;
    }

    public final void onEvent(int key, short view) {
        ItemCell slot;
        switch (state) {
            case 0:
                // The key is applied first so selectedIndex reflects any move this key made.
                this.messageBox.handleKey(key);
                selectedIndex = (byte) ((ItemGrid) this.messageBox.getFocused()).getSelectedIndex();
                switch (key) {
                    case -7:
                        close();
                        return;
                    case -6:
                    case -5:
                        // Kept so enterState restores this skill when the list view is rebuilt
                        // later.
                        savedSelection = selectedIndex;
                        short typeId = this.skills[this.selectedIndex].getTypeId();
                        setStatus(GameLabels.stateActive);
                        super.requestWriter.reset();
                        super.requestWriter.writeShort(typeId);
                        // Asks for the configure data of the selected skill's type; remove and
                        // select handle the 654 reply.
                        super.connection.sendPacket(654, super.requestWriter.toByteArray());
                        return;
                    case -4:
                    case -3:
                        // Restarts the pause-and-scroll cycle for the skill now shown.
                        resetScroll();
                        return;
                }
                return;
            case 1:
                switch (key) {
                    case -7:
                        // Back from a group grid only returns focus to the pack grid; from the
                        // pack grid it leaves, first offering a save when slots changed.
                        if (messageBox.activeId == 0) {
                            if (configChanged) {
                                // The answer arrives in setEnabled under 656.
                                showConfirm("秘笈配置已被更改，是否同意帮你自动保存？", 656);
                                return;
                            }

                            leaveConfig();
                            return;
                        }

                        messageBox.setActiveId((byte) 0);
                        return;
                    case -6:
                        // Sends the current slot layout without asking first.
                        this.requestActivate();
                        return;
                    case -5:
                        if (messageBox.activeId == 0) {
                            // Sends focus to the group grid used last; a -1 there leaves the pack
                            // keeping focus.
                            messageBox.setActiveId(lastSelected);
                            return;
                        }

                        lastSelected = messageBox.activeId;
                        ItemCell chosen = (ItemCell) ((ItemGrid) messageBox.getElement(lastSelected)).getSelectedItem();
                        slot = (ItemCell) ((ItemGrid) messageBox.getElement((byte) 0)).getSelectedItem();
                        if (chosen != null) {
                            // A collected entry must be marked, not yet active, and of the same
                            // kind as the chosen slot before it can fill it.
                            if (!chosen.isMarked()) {
                                showMessage("该秘笈尚未学习，无法激活");
                                return;
                            }
                            if (chosen.isActive()) {
                                showMessage("该秘笈已激活");
                                return;
                            }
                            if (!ItemCell.sameKind(chosen, slot)) {
                                showMessage("本栏位不可激活此类型秘笈");
                                return;
                            }
                            configChanged = true;
                            // Clears the state of the group entry with the slot's old type id, so
                            // it no longer shows as placed, before the slot takes the new entry.
                            ItemCell.clearStateById(groupItems, slot.getTypeId());
                            slot.copyFrom(chosen);
                            // Focus returns to the pack grid after a successful placement.
                            messageBox.setActiveId((byte) 0);
                            return;
                        }

                        return;
                    // Key 35 is the '#' character, the unequip key named in the hint.
                    case 35:
                        if (messageBox.activeId == 0) {
                            configChanged = true;
                            slot = (ItemCell) ((ItemGrid) messageBox.getElement((byte) 0)).getSelectedItem();
                            ItemCell.clearStateById(groupItems, slot.getTypeId());
                            slot.reset();
                            return;
                        }
                        return;
                    default:
                        this.messageBox.handleKey(key);
                        return;
                }
            default:
        }
    }

    private void leaveConfig() {
        // -1 means the configure view was the first view opened, so there is no list to return to.
        if (previousState == -1) {
            close();
        } else {
            enterState((byte) 0);
        }
    }

    private void resetScroll() {
        scrollOffset = 0;
        scrollDelay = 10;
    }

    public final void select(int event) {
        switch (event) {
            case 654:
                // previousState is still -1 only on the first entry into the configure view.
                // setState records the prior state there. Later entries just rebuild the view and
                // leave previousState unchanged, so leaveConfig returns to the list.
                if (previousState == -1) {
                    setState((byte) 1);
                    showView((short) 180);
                } else {
                    enterState((byte) 1);
                }
                break;
            case 655:
                // The list reply always records the prior state and shows view 180.
                setState((byte) 0);
                showView((short) 180);
                break;
            case 656:
                // Saved: Back no longer asks to save the same configuration again.
                configChanged = false;
                break;
            default:
        }
    }

    public final void remove(int event) {
        switch (event) {
            case 654:
                this.headerItem = new ItemCell();
                this.headerItem.readFrom(this.reader);
                // Reply layout: header item, slot count, then either the full data or a single
                // message string when the count is zero or less.
                packCount = this.reader.readByte();
                if (packCount > 0) {
                    setStatus(GameLabels.stateDone);
                    // Order must match the sender exactly: totals, pack items, group count, then
                    // name, count and items for each group.
                    totalCount = this.reader.readByte();
                    collectedCount = this.reader.readByte();
                    this.packItems = new ItemCell[this.packCount];

                    int index;
                    for (index = 0; index < this.packItems.length; ++index) {
                        this.packItems[index] = new ItemCell();
                        this.packItems[index].readFrom(this.reader);
                    }

                    groupCount = this.reader.readByte();
                    if (groupCount > 0) {
                        this.groupItems = new ItemCell[groupCount][];
                        this.groupNames = new String[this.groupCount];

                        for (index = 0; index < this.groupItems.length; ++index) {
                            this.groupNames[index] = this.reader.readString();
                            byte itemCount;
                            // A group with a zero count keeps a null row, which buildGrid treats
                            // as empty.
                            if ((itemCount = this.reader.readByte()) > 0) {
                                this.groupItems[index] = new ItemCell[itemCount];

                                for (int item = 0; item < itemCount; ++item) {
                                    this.groupItems[index][item] = new ItemCell();
                                    this.groupItems[index][item].readFrom(this.reader);
                                }
                            }
                        }
                    }
                } else {
                    showMessage(this.reader.readString());
                    setStatus((byte) 0);
                }
                break;
            case 655:
                // Two passes in this order: first each page's skill, description lines and title,
                // then for every page its sub-skill count and item-with-text pairs.
                pageCount = this.reader.readByte();
                if (pageCount > 0) {
                    setStatus(GameLabels.stateDone);
                    skills = new ItemCell[pageCount];
                    skillDescriptions = new String[pageCount][];
                    skillTitles = new String[pageCount];
                    subSkills = new ItemCell[pageCount][];
                    levelTexts = new String[pageCount][];

                    int page;
                    byte count;
                    for (page = 0; page < this.pageCount; ++page) {
                        this.skills[page] = new ItemCell();
                        this.skills[page].readFrom(this.reader);
                        if ((count = this.reader.readByte()) > 0) {
                            this.skillDescriptions[page] = new String[count];
                        }

                        for (int line = 0; line < count; ++line) {
                            this.skillDescriptions[page][line] = this.reader.readString();
                        }

                        this.skillTitles[page] = this.reader.readString();
                    }

                    // Second pass, read only after all pages from the first pass.
                    for (page = 0; page < this.pageCount; ++page) {
                        count = this.reader.readByte();
                        this.subSkills[page] = new ItemCell[count];
                        this.levelTexts[page] = new String[count];

                        for (int item = 0; item < count; ++item) {
                            this.subSkills[page][item] = new ItemCell();
                            this.subSkills[page][item].readFrom(this.reader);
                            this.levelTexts[page][item] = this.reader.readString();
                        }
                    }
                } else {
                    setStatus((byte) 0);
                    showMessage(this.reader.readString());
                }
                break;
            case 656:
                setStatus(GameLabels.stateDone);
                showMessage(this.reader.readString());
                break;
            default:
        }
    }

    public final boolean requestLoad() {
        savedSelection = 0;
        setStatus(GameLabels.stateActive);
        super.requestWriter.reset();
        // An empty 655 request; the reply fills the list arrays.
        return super.connection.sendPacket(655, super.requestWriter.toByteArray());
    }

    private boolean requestActivate() {
        setStatus(GameLabels.stateActive);
        super.requestWriter.reset();
        // Payload is the slot count as a byte followed by each slot's type id as a short, in slot
        // order.
        super.requestWriter.writeByte((byte) this.packItems.length);

        for (int index = 0; index < this.packItems.length; ++index) {
            super.requestWriter.writeShort(this.packItems[index].getTypeId());
        }

        return super.connection.sendPacket(656, super.requestWriter.toByteArray());
    }

    public final void setEnabled(int event, boolean result) {
        switch (event) {
            case 656:
                if (result) {
                    // Confirming saves the changed layout; declining leaves the configure view
                    // unsaved.
                    this.requestActivate();
                    return;
                }

                this.leaveConfig();
            default:
        }
    }

    protected final void releaseResources() {
        super.releaseResources();
        ItemCell.clearAll(this.skills);
        ItemCell.clearAllGrid(this.subSkills);
        this.skillTitles = null;
        this.skillDescriptions = null;
        this.pageCount = 0;
        this.levelTexts = null;
        this.groupCount = 0;
        this.groupNames = null;
        ItemCell.clearAllGrid(this.groupItems);
        ItemCell.clearAll(this.packItems);
        // Clearing the singleton makes the next getInstance start with state -1 and no data.
        instance = null;
    }

    private void setState(byte newState) {
        // The only place previousState changes; the first configure entry after the list therefore
        // records state 0.
        this.previousState = this.state;
        this.state = newState;
    }
}
