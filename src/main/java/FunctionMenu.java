/*
 * Shows a multi-level popup menu of GameItem entries held in ItemGroup trees and turns the chosen
 * entry into game actions. The owner fills menus with setMenus, picks a group with setMenuIndex
 * and calls loadItems to build a PopupMenu from currentItems. handleInput then feeds keys to that
 * popup and, on a selection, opens a deeper level, steps back a level or runs an action. An action
 * first goes through dispatchAction, which calls into the GameState owner, its GameScreen and
 * several screen singletons, and then through a second switch in handleInput that moves the
 * GameScreen to another screen. A secondary popup opened by action 66 takes input and painting
 * ahead of the main one until it is closed, and many actions read the text and index last passed
 * to setTitle.
 */
import javax.microedition.lcdui.Graphics;

public final class FunctionMenu {
    /**
     * Context text from setTitle, handed to the message, chat, list, form and character actions in
     * dispatchAction; action 52 may replace it with the first mail page.
     */
    private String title;
    /**
     * Context index from setTitle, read by the item, command, choice, character and hero battle
     * actions; action 76 overwrites it with the item page's page size when screenState is 21.
     */
    private int selectedIndex;
    /**
     * Top-level groups, indexed by menuIndex and by each item's group index; loadItems and the
     * back step in handleInput look up parent items through them.
     */
    private ItemGroup[] menus;
    /**
     * Entries of the level now shown; loadItems and the back step read the first entry's group
     * index and sub id, so a level needs at least one entry.
     */
    private GameItem[] currentItems;
    /**
     * -1 means no group is chosen, so the next setMenuIndex call reloads whatever index it gets.
     */
    private byte menuIndex = -1;
    /**
     * When set, every loadItems call fetches the level again from the group tree instead of using
     * currentItems as given.
     */
    private boolean needsReload = false;
    /**
     * The owner's gameScreen, used for screen switches, its state field and the screenState and
     * item page checks.
     */
    private GameScreen state;
    private GameState screen;
    /**
     * Popup for currentItems, rebuilt on each loadItems call and dropped by clearMenu.
     */
    private PopupMenu menu;
    /**
     * Secondary popup built by action 66 from the item page; while it is non-null it gets keys and
     * painting instead of menu.
     */
    private PopupMenu subMenu;
    /**
     * Kind of secondary popup; only 1 is handled.
     */
    private byte subMode;
    
    public FunctionMenu(GameState owner) {
        this.screen = owner;
        this.state = owner.gameScreen;
    }
    
    /**
     * Draws the soft keys, then only the topmost popup, so an open secondary popup hides the main
     * menu; any exception is swallowed so a bad frame never leaves paint.
     */
    public final void paint(Graphics g) {
        try {
            Painter.drawSoftKeys((byte)0, (byte)1, g);

            if (this.subMenu != null) {
                this.subMenu.paint(g);
            }
            else if (this.menu != null) {
                this.menu.paint(g);
            }
        }
        catch (Exception ex) {}
    }
    
    public final GameItem[] getItems() {
        return this.currentItems;
    }
    
    public final void loadItems() {
        // The first entry's sub id names the item whose sub-items form this level, or -1 when the
        // level is a group's top items.
        final short subId = this.currentItems[0].getSubId();
        if (this.needsReload) {
            // With reload on, the level is fetched again from the parent's sub-items, or from the
            // group's top items when there is no parent, so changes in the group tree show up.
            final int groupIndex = this.currentItems[0].getGroupIndex();
            if (subId != -1) {
                this.currentItems = this.menus[groupIndex].find(subId).getSubItems();
            }
            else {
                this.currentItems = this.menus[groupIndex].getItems();
            }
        }
        final int count;
        final String[] titles = new String[count = this.currentItems.length];
        final byte[] indexMap = new byte[count];
        for (byte i = 0; i < count; ++i) {
            titles[i] = this.currentItems[i].getTitle();
            // disabled entries are mapped to -1
            indexMap[i] = (byte)(this.currentItems[i].isDisabled() ? -1 : i);
        }
        // The index map goes with the titles so the popup can tell enabled rows from disabled
        // ones; the cursor starts on row 0.
        this.menu = new PopupMenu(titles);
        this.menu.indexMap = indexMap;
        this.menu.currentIndex = 0;
    }
    
    /**
     * Routes one key to the secondary popup if it is open, else to the main menu, else back to
     * screen 10; any exception thrown along the way is printed and the key is dropped.
     */
    public final void handleInput(final int subIndex) {
        try {
            if (this.subMenu != null) {
                this.subMenu.handleKey(subIndex);
                final byte selectedIndex;
                // -1 means this key made no choice, so the popup keeps waiting.
                if ((selectedIndex = this.subMenu.getSelectedIndex()) != -1) {
                    switch (this.subMode) {
                    case 1: {
                        switch (selectedIndex) {
                            // -2 closes the secondary popup and puts the GameScreen state back to
                            // 0; later keys go to the main menu again.
                            case -2: {
                                this.subMenu.release();
                                this.subMenu = null;
                                this.state.state = 0;
                                return;
                            }
                            default: {
                                // Any other index picks that entry of the GameScreen's item page:
                                // the item's key, type, price, count and labels are copied onto
                                // the owner, the slot is reset to 0 and its detail view opens,
                                // while the secondary popup stays open.
                                final ItemPage page = this.state.itemPage;
                                final Item[] items = page.items;
                                this.screen.showEntry(items[selectedIndex].id, page.pageSize, page.captions[selectedIndex]);
                                this.screen.selectedKey = items[selectedIndex].getAction();
                                this.screen.selectedType = items[selectedIndex].type;
                                this.screen.selectedPrice = items[selectedIndex].price;
                                this.screen.selectedCount = items[selectedIndex].count;
                                this.screen.selectedLabels = items[selectedIndex].labels;
                                GameScreen.selectedSlot = 0;
                                this.screen.openItemDetail(items[selectedIndex].id, items[selectedIndex].type);
                                return;
                            }
                        }
                    }
                    default: {}
                    }
                }
            }
            else if (this.menu != null) {
                this.menu.handleKey(subIndex);
                final byte selectedIndex2;
                // Negative results are codes handled below; a non-negative one is used directly as
                // a position in currentItems.
                switch (selectedIndex2 = this.menu.getSelectedIndex()) {
                    // -3 only shows a message that the player's level is too low.
                    case -3: {
                        this.screen.messageBox.addMessage("你的级别不够，请继续练级！");
                        break;
                    }
                    case -2: {
                        // -2 steps back one level: the first entry's sub id is this level's
                        // parent, and the parent's own sub id names the grandparent, whose
                        // sub-items contain the parent. Example: top item A has child B, whose
                        // children are shown; sub id is B, B's sub id is A, so A's children are
                        // shown next; if B were a top item, the group's top items would be.
                        final int groupIndex = this.currentItems[0].getGroupIndex();
                        final short subId;
                        if ((subId = this.currentItems[0].getSubId()) != -1) {
                            final GameItem parent;
                            final short parentId;
                            if ((parentId = (parent = this.menus[groupIndex].find(subId)).getSubId()) != -1) {
                                this.currentItems = this.menus[groupIndex].find(parentId).getSubItems();
                            }
                            else {
                                this.currentItems = this.menus[groupIndex].getItems();
                            }
                            this.loadItems();
                            break;
                        }
                        // Back at the top level closes the menu: screenState 21 sets the
                        // GameScreen state to 0, 30 leaves everything as it is, and any other
                        // value returns to screen 10.
                        this.clearMenu();
                        if(state.screenState==21){
                        	state.state=0;
                        }else if(state.screenState!=30){
                        this.requestState((byte)10, true);	
                        }
                        break;
                    }
                    case -1: {
                        break;
                    }
                    default: {
                        // An entry with sub-items opens that level, a direct entry goes straight
                        // to openTarget, and only the rest run an action.
                        final GameItem gameItem = this.currentItems[selectedIndex2];
                        final GameItem[] subItems;
                        if (null != (subItems = gameItem.getSubItems())) {
                            this.currentItems = subItems;
                            this.loadItems();
                            return;
                        }
                        if (gameItem.isDirect()) {
                            this.screen.openTarget(gameItem.getAction(), gameItem.getTarget());
                            return;
                        }
                        final short action = gameItem.getAction();
                        // Every action passes through dispatchAction and then the switch below, so
                        // one code can act in both places or in just one; e.g. 13 only opens a
                        // menu in dispatchAction, while 25 only switches to 7 here and opens
                        // navigator screen 4.
                        this.dispatchAction(action);
                        switch (action) {
                            case 2: {
                               this.screen.openCity();
                                break;
                            }
                            case 4: {
                               this.requestAction((short)0);
                                break;
                            }
                            case 5: {
                               this.requestAction((short)17);
                                break;
                            }
                            case 6: {
                               this.requestAction((short)16);
                                break;
                            }
                            case 10: {
                               this.requestAction((short)42);
                                break;
                            }
                            case 11: {
                                // Action 11 needs at least one party member before it switches;
                                // otherwise a not-in-party message is shown.
                                if (this.screen.party.size() > 0) {
                                   this.requestAction((short)21);
                                    break;
                                }
                                this.screen.messageBox.addMessage("你还没有在队伍中");
                                break;
                            }
                            case 15: {
                               // Action 15 marks the GameScreen active before moving to screen 99
                               // and opening navigator screen 13.
                               this.state.active = true;
                               this.requestState((byte)99, true);
                               this.screen.navigator.openScreen(13);
                                break;
                            }
                            case 18: {
                               this.requestState((byte)21, true);
                               this.screen.navigator.openScreen(12);
                                break;
                            }
                            case 20: {
                                break;
                            }
                            case 25: {
                               this.requestAction((short)7);
                               this.screen.navigator.openScreen(4);
                                break;
                            }
                            case 26: {
                               // Action 26 sets flag 2 before switching to 3 and opening navigator
                               // screen 4.
                               this.state.flags[2] = true;
                               this.requestAction((short)3);
                               this.screen.navigator.openScreen(4);
                                break;
                            }
                            case 27: {
                              this.requestAction((short)4);
                               this.screen.navigator.openScreen(4);
                                break;
                            }
                            case 28: {
                              this.requestAction((short)5);
                               this.screen.navigator.openScreen(4);
                                break;
                            }
                            case 29: {
                             this.requestAction((short)6);
                               this.screen.navigator.openScreen(4);
                                break;
                            }
                            case 30: {
                               this.requestAction((short)126);
                               this.screen.navigator.openScreen(10);
                                break;
                            }
                            case 31: {
                              this.requestAction((short)15);
                                break;
                            }
                            case 32: {
                              this.requestAction((short)32);
                                break;
                            }
                            case 33: {
                             this.screen.advanceAuction();
                                break;
                            }
                            case 35: {
                             this.requestAction((short)30);
                                break;
                            }
                            case 36: {
                                this.requestAction((short)36);
                               this.screen.navigator.openScreen(8);
                                break;
                            }
                            case 37: {
                              this.requestAction((short)15);
                               this.screen.navigator.openScreen(7);
                                break;
                            }
                            case 102: {
                               this.requestAction((short)181);
                               // Action 102 also puts the hero battle screen's state byte back to
                               // 0 after the switch.
                               HeroBattleScreen.getInstance().setStateByte((byte)0);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            else {
               // With neither popup present, any key returns to screen 10.
               this.requestState((byte)10, true);
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Drops both popups, releases each current item and group and empties both arrays, then drops
     * the owner references; after this, any call that reaches screen or state throws a
     * NullPointerException.
     */
    public final void release() {
       this.clearMenu();
        if (this.subMenu != null) {
            this.subMenu.release();
            this.subMenu = null;
        }
        // The null check sits in the loop condition, so a menu that never had items skips the
        // loop.
        for (int i = 0; this.currentItems != null && i < this.currentItems.length; ++i) {
            if (this.currentItems[i] != null) {
              this.currentItems[i].release();
            }
          this.currentItems[i] = null;
        }
        for (int j = 0; this.menus != null && j < this.menus.length; ++j) {
            if (this.menus[j] != null) {
              this.menus[j].dispose();
            }
          this.menus[j] = null;
        }
       this.screen = null;
       this.state = null;
    }
    
    private void clearMenu() {
        if (this.menu != null) {
          this.menu.release();
          this.menu = null;
        }
    }
    
    /**
     * Replaces the shown level directly; the popup keeps its old rows until loadItems runs.
     */
    public final void setItems(final GameItem[] currentItems) {
        this.currentItems = currentItems;
    }
    
    /**
     * Makes later loadItems calls fetch the level again from the group tree.
     */
    public final void requestReload(final boolean needsReload) {
        this.needsReload = true;
    }
    
    /**
     * Loads the top items of group menuIndex when b forces it or the index differs; otherwise
     * currentItems keeps whatever deeper level was reached. Example: setMenuIndex(2, false) after
     * the user went down into group 2 leaves that sub-level in place. The popup itself is only
     * rebuilt by loadItems.
     */
    public final void setMenuIndex(final byte menuIndex, final boolean b) {
        if (b || this.menuIndex != menuIndex) {
            this.menuIndex = menuIndex;
            this.currentItems = this.menus[this.menuIndex].getItems();
        }
    }
    
    public final void setMenus(final ItemGroup[] menus) {
        this.menus = menus;
    }
    
    /**
     * Needs setMenus first, with n inside that array.
     */
    public final void setMenu(final int n, final ItemGroup itemGroup) {
        this.menus[n] = itemGroup;
    }
    
    /**
     * Runs the owner-side part of action n; handleInput calls it for each chosen plain entry.
     * Codes not listed do nothing, and many cases read title and selectedIndex as last set by
     * setTitle.
     */
    public final void dispatchAction(final short n) {
        switch (n) {
            case 0: {
                this.screen.resetSelection();
                this.screen.menuState = 2;
                break;
            }
            case 9: {
               this.screen.openPanel();
                break;
            }
            case 13: {
                this.screen.openMenu((byte)0, GameConfig.rowHeight);
               this.state.awaitingReply = false;
                break;
            }
            case 17: {
               this.screen.clearPanel();
                break;
            }
            case 21: {
                this.screen.resetView();
                this.screen.refreshView();
                break;
            }
            case 22: {
               this.screen.openChat();
                break;
            }
            case 34: {
                GameScreen.chatEnabled2 = false;
                GameScreen.chatMuted = false;
              this.screen.listPanel.clear();
                break;
            }
            case 38: {
               this.screen.showInfo();
                break;
            }
            case 39: {
               this.screen.openQuest();
                break;
            }
            case 40: {
                // Actions 40 and 41 go ahead only while no battle is counted: they set GameScreen
                // state 1 or 2 and stamp countdownStart with the current time; during a battle a
                // refusal message is shown instead.
                if (this.state.battle.battleCount == 0) {
                   this.state.state = 1;
                  this.state.countdownStart = ImageLoader.currentTime();
                    break;
                }
                this.screen.messageBox.addMessage("战斗中不能重选角色");
                break;
            }
            case 41: {
                if (this.state.battle.battleCount == 0) {
                  this.state.state = 2;
                  this.state.countdownStart = ImageLoader.currentTime();
                    break;
                }
                this.screen.messageBox.addMessage("战斗中不能退出游戏");
                break;
            }
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47: {
                // Maps codes 42 to 47 onto tabs 0 to 5, e.g. 44 selects tab 2.
                this.screen.selectTab((byte)(n - 42));
                break;
            }
            case 48: {
               this.screen.openStore();
                break;
            }
            case 49: {
              this.screen.listPanel.selectPage(this.screen.profile.page);
                break;
            }
            case 50: {
              this.screen.itemPanel.reload();
                break;
            }
            case 51: {
              this.screen.openBag();
                break;
            }
            case 52: {
                // Outside screenState 21 the stored title becomes the first mail page, and that
                // value stays in title for later actions.
                if(state.screenState!=21)
                this.title=screen.mailPages[0];
               this.screen.showMessage(this.title);
                break;
            }
            case 53: {
                this.screen.showNotice(this.title);
                break;
            }
            case 55: {
                this.screen.showInput(true, this.title);
                break;
            }
            case 56: {
                this.screen.addChatLine(this.title);
                break;
            }
            case 57: {
                // Actions 57-59 require screen.target to be a WorldCharacter, and 59 also a Position.
                // When reached through handleInput, a failed cast is printed and the input
                // dropped.
                this.screen.openFriendInfo(true,((WorldCharacter)this.screen.target).playerId,false);
                break;
            }
            case 58: {
                this.screen.removeFriend(((WorldCharacter)this.screen.target).playerId);
               this.requestState((byte)10, true);
                break;
            }
            case 59: {
               this.screen.sendMessageTo(((Position)this.screen.target).index,((WorldCharacter)this.screen.target).playerId);
               this.requestState((byte)10, true);
                break;
            }
            case 61: {
             this.screen.showItem(this.selectedIndex, false);
                break;
            }
            case 62: {
              this.screen.listPanel.addItem(this.title);
                break;
            }
            case 63: {
              this.screen.itemPanel.addEntry(this.title);
                break;
            }
            case 64: {
                this.screen.showText(true, this.title);
                break;
            }
            case 65: {
                // Action 65 blocks the item page's channel: a channel with no config index cannot
                // be blocked, an option that is on becomes a block with a message naming the
                // channel's label, and an option already off is reported as blocked before.
                final byte index2 = GameConfig.indexOfType(this.state.itemPage.channelCode);
                if (index2 != -1) {
                    if (GameConfig.isOptionOn((byte)1, index2)) {
                       this.screen.setChannelBlock((byte)1, index2);
                       this.screen.messageBox.addMessage("屏蔽" + GameConfig.optionLabels[1][index2][0] + "频道");
                        break;
                    }
                    this.screen.messageBox.addMessage("已经屏蔽过该频道");
                    break;
                }
                this.screen.messageBox.addMessage("此频道不能屏蔽");
                break;
            }
            case 66: {
                // Action 66 opens the secondary popup from the item page's texts, with its values
                // as the index map, and sets GameScreen state 3; handleInput then sends keys to it
                // until -2 closes it.
                this.subMode = 1;
                switch (this.subMode) {
                    case 1: {
                      this.subMenu = new PopupMenu(this.state.itemPage.getTexts());
                        this.subMenu.indexMap = this.state.itemPage.getValues();
                        this.state.state = 3;
                        break;
                    }
                }
                break;
            }
            case 67: {
                ChannelManager.getInstance().refresh();
                break;
            }
            case 68: {
               this.screen.nextNotice();
                break;
            }
            case 69: {
             this.screen.showItem(this.selectedIndex, true);
                break;
            }
            case 70: {
             this.screen.applyCommand((byte)0, (byte)1, this.selectedIndex);
                break;
            }
            case 71: {
                break;
            }
            case 73: {
               this.screen.setTab((byte)0);
                break;
            }
            case 74: {
               this.screen.setTab((byte)1);
                break;
            }
            case 75: {
               this.screen.setTab((byte)2);
                break;
            }
            case 76: {
                short startPos = 0;
                int rowCount = 0;
                int columnCount = 0;
                // In screenState 21 the stage is entered at the item page's position, with page
                // size, start, rows and columns taken from the page after leaving chat; elsewhere
                // the stored selectedIndex is used with zero start, rows and columns.
                if(state.screenState==21){
                this.selectedIndex= this.state.itemPage.pageSize;
                startPos = this.state.itemPage.startPos;
                rowCount = state.itemPage.rowCount;
                columnCount = state.itemPage.columnCount;
                screen.gameScreen.leaveChat();
                }
                this.screen.enterStage((byte)0, this.selectedIndex, startPos, rowCount, columnCount);
                break;
            }
            case 77: {
               this.state.switchTo((short)53);
                break;
            }
            case 78: {
               this.state.switchTo((short)149);
                break;
            }
            case 79: {
                this.screen.openForm((byte)0, (short)1);
               // Action 79 records the screen state as backStage after opening the form.
               this.state.backStage = this.state.screenState;
                break;
            }
            case 80: {
                break;
            }
            case 81: {
                this.screen.refreshPanel();
                break;
            }
            case 83: {
                this.state.openOptions();
                break;
            }
            case 84: {
               this.state.switchTo((short)46);
                break;
            }
            case 85: {
               this.state.switchTo((short)45);
                break;
            }
            case 86: {
                this.screen.showRows((byte)0, GameConfig.rowHeight);
                break;
            }
            case 87: {
               this.screen.closeForm();
                break;
            }
            case 88:
            case 89:
            case 90:
            case 98: {
                // Codes 88, 89, 90 and 98 go to the character screen together with the setTitle
                // context.
                CharacterScreen.getInstance().handleAction(n, this.title, this.selectedIndex);
                break;
            }
            case 91: {
               // Actions 91 and 92 apply choice 0 or 1 with the stored index, then return to
               // screen 10.
               this.screen.applyChoice((byte)-1, (byte)0, this.selectedIndex);
               this.requestState((byte)10, true);
                break;
            }
            case 92: {
               this.screen.applyChoice((byte)-1, (byte)1, this.selectedIndex);
               this.requestState((byte)10, true);
                break;
            }
            case 94: {
                GasCultivationScreen.getInstance().sendGridChange((byte)-1);
                break;
            }
            case 95: {
               // Actions 95 and 97 both switch to 175, then set the cultivation screen's state to
               // 1 or 3.
               this.state.switchTo((short)175);
                GasCultivationScreen.getInstance().setState((byte)1);
                break;
            }
            case 97: {
               this.state.switchTo((short)175);
                GasCultivationScreen.getInstance().setState((byte)3);
                break;
            }
            case 101: {
               HeroBattleScreen.getInstance().sendFight((byte)0, this.selectedIndex, 0, false);
                break;
            }
            case 103: {
                HeroBattleScreen.getInstance().sendRequest(this.selectedIndex);
                break;
            }
            case 104: {
            	SecretSkillScreen.getInstance().requestLoad();
            	break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Moves the GameScreen to another screen by code, for the action switch in handleInput.
     */
    private void requestAction(final short action) {
       this.state.switchTo(action);
    }
    
    /**
     * Widens b to a short for setScreen and always passes true as its flag.
     */
    private void requestState(final byte b, final boolean b2) {
       this.state.setScreen((short)b, true);
    }
    
    /**
     * The guide's menu automation: highlights the row of digit key (49 = row 1), so the key the
     * guide forces next chooses it. A menu the guide has just opened (state.active2) starts at the
     * top group.
     */
    public final void queueCommand(int key) {
        if (this.state.active2 || this.menu == null) {
            this.state.active2 = false;
            this.setMenuIndex((byte)0, true);
            this.loadItems();
        }
        // Example: key 51 puts the cursor on index 2, the third row.
        this.menu.currentIndex = key - 49;
    }

    /** -1 when a guide group ends: the menu is dropped, so the next one opens at the top. */
    public final void setCommand(byte key) {
        if (key == -1) {
            this.clearMenu();
        }
    }

    /**
     * Forces the next setMenuIndex call to reload, since no valid group index equals -1.
     */
    public final void resetMenuIndex(byte b) {
        this.menuIndex = (byte)-1;
    }
    
    /**
     * 0 while no groups are set.
     */
    public final byte getMenuCount() {
        return (byte)((this.menus == null) ? 0 : this.menus.length);
    }
    
    /**
     * Moves the cursor without reading a selection, unlike handleInput; needs a built menu.
     */
    public final void updateMenu(int key) {
        this.menu.handleKey(key);
    }
    
    /**
     * Stores the context that dispatchAction hands to many actions; it should come before such an
     * entry is chosen.
     */
    public final void setTitle(String title, int selectedIndex) {
        this.title = title;
        this.selectedIndex = selectedIndex;
    }
    
}
