/*
 * Keeps a list of quick entries sent by the server and a queue of PendingEntry objects that drives
 * a rotating caption for them. addItem, removeItem and requestTextInput read their data from the
 * engine's reader, and the read order must match what the server writes. paint runs every frame:
 * it drops entries that report ready, expires queued events, rotates the shown entry every 80
 * frames and draws a blinking icon. paintOverlay draws the open menu or prompt. showItemMenu and
 * handleKey open a menu or prompt, and on confirm send packet 497 or 498 or run executeAction.
 * Action parameters sit in fields shared by readParams, applyItem and executeAction, so those
 * fields hold whatever was applied or read last.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 快捷星/星莹（游戏内快捷摘要管理器）
 * 负责维护 快捷星/星莹 列表，并根据服务器指令显示对应菜单、提示文字和交互逻辑。
 */
public final class QuickStarManager {
    /**
     * Supplies the reader, packet buffer and send calls; release sets it to null, so the manager
     * must not be used after release.
     */
    private GameState engine;
    private GameScreen gameCanvas;
    // 底部消息气泡组件（显示快捷提示）
    private SpeechBubble messageBox;
    // 快捷项列表
    private Vector quickItems;
    // 菜单操作模式：0 闲置  1 弹出菜单交互中  2 确认提示
    private byte mode;
    // 当前显示的弹出选项菜单
    private PopupMenu optionMenu;
    // 快捷星/星莹图标显示（自动轮播的小图标）
    private Image iconImage;
    // 自动轮播索引（记录当前显示的快捷项索引）
    private int currentIndex;
    // 排队中的快捷事件列表（多个快捷项排队自动展示）
    private Vector pendingEvents;
    // 待显示事件的轮播索引
    private int selectedIndex;
    // 自动轮播的计时器
    private byte tickCounter;
    // 当前正在显示的快捷ITEM ID
    private int currentId;
    
    /**
     * Body text of the mode 2 prompt, set by activateItem or requestTextInput.
     */
    private String pendingText;
    /**
     * Prompt style passed to Painter.drawText: 0 for server prompts and entries with flag bit 0,
     * and 3 for entries with flag bit 1, which are the only ones key -7 can dismiss.
     */
    private byte pendingFlag;
    // 当前交互的动作类型和相关参数
    private int actionType;
    /**
     * Chooses what a confirm in mode 2 does: 1 reports and removes the current entry, 2 and 4 send
     * packet 498, and 3 runs executeAction.
     */
    private int cmdType;
    /**
     * paramA to targetParam are filled either by readParams or by applyItem, and actionType
     * decides which of them are read.
     */
    private byte paramA;
    private byte paramB;
    private int targetId;
    private int targetParam;
    
    /**
     * Set when an auto-shown entry arrives while the canvas is on neither screen 12 nor screen 10,
     * and cleared only by clearSwitched.
     */
    private boolean switchFlag = false;
    // 快捷星/星莹装饰图标资源（底部常驻星星图标）
    private Image starImage;
    // 当前快捷星/星莹的标题
    private String menuTitle;
    // 快捷项的提示文本
    private String hintText;
    // 为true时执行动作后不自动确认并删除当前快捷项
    private boolean pendingRefresh;
  
    /**
     * When false, paint draws nothing and stops rotation, but paintOverlay and handleKey still
     * work.
     */
    private boolean enabled;
    /**
     * Entry whose prompt is open; confirming copies its fields back before dispatch, because a
     * later applyItem may have overwritten the shared fields.
     */
    private QuickStarItem activeItem;
    
    /**
     * selectedIndex -1 means no queued caption is selected, and currentId -1 means no entry has
     * been shown yet.
     */
    public QuickStarManager(GameState engine) {
    	this.engine = engine;
        this.gameCanvas = this.engine.gameScreen;
        this.quickItems = new Vector();
        this.pendingEvents = new Vector();
        this.messageBox = new SpeechBubble((short)160);
        this.selectedIndex = -1;
        this.currentId = -1;
        this.mode = 0;
        this.enabled = true;
    }

    /**
     * Closes any menu or prompt and returns the canvas to screen 10. starImage is dropped so that
     * paintOverlay loads it again.
     */
    private void resetState() {
        this.mode = 0;
        this.optionMenu = null;
        this.starImage = null;
        this.gameCanvas.setScreen((short)10, true);
    }

    /**
     * Runs only on screen 12 or when the canvas is idle. With selectedIndex set, it shows the
     * selected queued entry with a caption bubble; otherwise it cycles through every quick entry
     * by currentIndex.
     */
    public final void paint(Graphics graphics) {
        if (this.enabled && (this.gameCanvas.screenState == (byte)12 || this.gameCanvas.isIdle())) {
            int curSize;
            java.util.Enumeration enumeration = this.quickItems.elements();
            while (enumeration.hasMoreElements()) {
                QuickStarItem item;
                // Entries that report ready are removed together with their queued event, which
                // may move the selection.
                if ((item = (QuickStarItem)enumeration.nextElement()).isReady()) {
                    this.removeItemById(item.getId());
                }
            }
            // The queue advances only while no menu or prompt is open.
            if (this.mode == (byte)0 && (curSize = this.pendingEvents.size()) > 0) {
                // The first frame with a non-empty queue selects its first event, and currentIndex
                // -1 makes item rotation restart once the queue empties.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                    this.currentIndex = -1;
                    this.refreshDisplay();
                }
                // The byte counter must pass 80, and refreshDisplay resets it to 0 through
                // showItem. Adding curSize keeps the index non-negative: with 3 events at index 2,
                // (2+1+3)%3 = 0.
                if (curSize > 1 && this.tickCounter > (byte)80) {
                	this.selectedIndex = (this.selectedIndex + 1 + curSize) % curSize;
                    this.refreshDisplay();
                }
                for (int i = 0; i < this.pendingEvents.size(); i++) {
                	PendingEntry entry;
                    // Expired events are dropped, and removing the last one returns the manager to
                    // item rotation.
                    if ((entry = (PendingEntry)this.pendingEvents.elementAt(i)).isExpired()) {
                    	this.pendingEvents.removeElementAt(i);
                        if (this.pendingEvents.size() == 0) {
                        	this.resetSelection();
                        }
                    } else {
                    	this.pendingEvents.setElementAt(entry, i);
                    }
                }
                // The counter is a byte, so it wraps from 127 to -128 if no rotation resets it.
                this.tickCounter = (byte)(this.tickCounter + 1);
            }
            // Nothing is drawn until applyItem has set a current entry.
            if (this.currentId != -1) {
                if (this.selectedIndex != -1) {
                    // In queue mode the icon is drawn steadily, and the bubble is hidden on screen
                    // 12.
                    Painter.drawImage(graphics, this.iconImage, 217, 297, -1);
                    if (this.gameCanvas.screenState != (byte)12) {
                    	this.messageBox.draw(graphics);
                    }
                } else {
                    int size;
                    if ((size = this.quickItems.size()) >= 1) {
                        // Restarts rotation after the current entry was removed or the queue
                        // ended, beginning at the entry after the current one. With size 3 and the
                        // current entry at index 2, it resumes at (2+1+3)%3 = 0; if the id is no
                        // longer listed, it starts at 0.
                        if (this.currentIndex == -1) {
                        	this.currentIndex = 0;
                            for (int i = 0; i < size; i++) {
                            	QuickStarItem curItem;
                                if (this.currentId == (curItem = (QuickStarItem)this.quickItems.elementAt(i)).getId()) {
                                	this.currentIndex = (i + 1 + size) % size;
                                    break;
                                }
                            }
                            this.showItem((QuickStarItem)this.quickItems.elementAt(this.currentIndex));
                        }
                        // The next item is shown every 80 frames, and only while no menu or prompt
                        // is open; not in the frame that restarted the rotation.
                        else if (this.tickCounter % 80 == 0 && this.mode == (byte)0) {
                        	this.currentIndex = (this.currentIndex + 1 + size) % size;
                            this.showItem((QuickStarItem)this.quickItems.elementAt(this.currentIndex));
                        }
                        this.tickCounter = (byte)(this.tickCounter + 1);
                    }
                    // 图标闪烁
                    if (this.tickCounter % 20 != 0) {
                        Painter.drawImage(graphics, this.iconImage, 217, 297, -1);
                    }
                }
            }
        }
    }

    /**
     * Leaves currentIndex as it is, so paint resumes item rotation where it was.
     */
    private void resetSelection() {
    	this.selectedIndex = -1;
        this.messageBox.clearLines();
    }

    /**
     * The star image is drawn in every mode, anchored at its bottom-left corner (36 is
     * Graphics.BOTTOM|LEFT) at (0, 296), and loaded again lazily after resetState or reset drop
     * it.
     */
    public final void paintOverlay(Graphics graphics) {
        if (this.mode == (byte)1) {
        	this.optionMenu.paint(graphics);
        } else if (this.mode == (byte)2) {
            Painter.drawText(graphics, this.hintText, this.pendingText, this.pendingFlag);
        }
        if (this.starImage == null) {
        	this.starImage = ImageLoader.loadImage("/ui/starBeauty.png");
        }
        graphics.drawImage(this.starImage, 0, 296, 36);
    }

    /**
     * With no entries it shows a message and closes. A single entry opens its prompt directly
     * without a menu. Otherwise a menu lists the names in list order, so a menu index is also a
     * quickItems index.
     */
    public final void showItemMenu() {
    	this.mode = 0;
        int size;
        if ((size = this.quickItems.size()) > 0) {
            String[] names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = ((QuickStarItem)this.quickItems.elementAt(i)).getName();
            }
            if (size == 1) {
            	this.activateItem((QuickStarItem)this.quickItems.elementAt(0));
                return;
            } else {
            	this.optionMenu = new PopupMenu(names, this.menuTitle);
            	this.gameCanvas.popupMenu = this.optionMenu;
            	this.mode = 1;
            }
        } else {
        	this.engine.showMessage("目前没有*键功能");
        	this.resetState();
        }
    }

    /**
     * In mode 1 the key goes to the menu, then its selection is read: -2 closes, -1 means still
     * choosing, and any other value is an index into quickItems. In mode 2, keys -6, -5 and 42
     * (Canvas.KEY_STAR) confirm.
     */
    public final void handleKey(int key) {
        if (this.mode == (byte)1) {
        	this.optionMenu.handleKey(key);
        	byte result;
            switch (result = this.optionMenu.getSelectedIndex()) {
                case -2:
                	this.resetState();
                    return;
                case -1:
                    return;
                default:
                	this.activateItem((QuickStarItem)this.quickItems.elementAt(result));
                    return;
            }
        } else if (this.mode == (byte)2) {
            if (key == -6 || key == -5 || key == 42) {
                if (this.activeItem != null) {
                	this.applyItem(this.activeItem);
                	// Mended: activeItem was never cleared, so a later server prompt
                	// (requestTextInput) had its action overwritten by the last entry's.
                	this.activeItem = null;
                }
                // The prompt is closed before dispatch, so the action runs with mode 0 and screen
                // 10 restored.
                this.resetState();
                switch (this.cmdType) {
                    case 1:
                    	this.sendItemAction(this.currentId);
                    	this.removeItemById(this.currentId);
                        return;
                    case 2:
                    	this.sendSelect(this.currentId);
                        return;
                    case 3:
                    	this.executeAction();
                        return;
                    case 4:
                    	this.sendSelect(this.currentId);
                }
                return;
            } 
            // Keys other than the confirm keys only matter for style 3 prompts, where -7 dismisses
            // without acting.
            if (this.pendingFlag == 3) {
                if (key == -7) this.resetState();
            }
        }
    }
    /**
     * 添加快捷星到容器
     * */
    public final void addItem() {
        // Reads id, cmdType, type, flags, name, text and icon id in this order. Type 3 entries are
        // followed by an action block read into the shared fields and then copied onto the entry.
        DataReader reader;
        int id = (reader = this.engine.reader).readInt();
        int cmdType = reader.readInt();
        int type = reader.readInt();
        byte flags = reader.readByte();
        String name = reader.readString();
        String text = reader.readString();
        short iconId = reader.readShort();
        QuickStarItem item = new QuickStarItem(id, cmdType, type,flags, name, text, iconId);
        if (type == 3) {
        	this.readParams();
            item.setParamA(this.paramA);
            item.setParamB(this.paramB);
            item.setTargetParam(this.targetParam);
            item.setTargetId(this.targetId);
            item.setActionType(this.actionType);
        }
        QuickStarItem current = item;
        // Flag bit 2 (value 4) marks an entry whose prompt opens at once; from screen 10 the
        // canvas moves to screen 12. Both branches put the entry first in the list and queue an
        // event for it.
        if ((current.getFlags() >>> 2 & 1) == 1) {
        	this.quickItems.insertElementAt(current, 0);
        	PendingEntry entry = new PendingEntry(this, current.getId(), 0); 
        	this.pendingEvents.addElement(entry);
        	this.activateItem(current);
        	if (this.gameCanvas.screenState != (byte)12) {
                if (this.gameCanvas.screenState == (byte)10) {
                    this.gameCanvas.setScreen((short)12, false);
                    return;
                }
                this.switchFlag = true;
            }
        } else {
        	this.quickItems.insertElementAt(current, 0);
        	PendingEntry entry = new PendingEntry(this, current.getId(), 0); 
        	this.pendingEvents.addElement(entry);
        	StringBuffer logSTRING = new StringBuffer();
            logSTRING.append("QuickStarManager.add():新增功能条目：id").append(" = ");
            logSTRING.append(current.getId()).append(", cmdType = ");
            logSTRING.append(current.getCmdType()).append(current.getName());
            logSTRING.toString();
        }
    }

    /**
     * markDirty sets pendingRefresh, so the action a server prompt runs neither reports nor
     * removes the current entry. Only cmdType 3 reads an action block; a blank text runs it at
     * once, and other text opens a style 0 prompt on screen 12.
     */
    public final void requestTextInput() {
    	this.engine.setLoadingState(GameState.STATE_INPUT);
        // A server prompt belongs to no entry: its action reports and removes none.
        this.activeItem = null;
        this.markDirty(true);
        String text = this.engine.reader.readString();
        this.cmdType = this.engine.reader.readInt();
        if (this.cmdType == 3) {
        	this.readParams();
            if (StringUtil.isBlank(text)) {
            	this.executeAction();
                return;
            }
            this.mode = (byte)2;
            this.pendingText = text;
            this.pendingFlag = (byte)0;
            this.gameCanvas.setScreen((short)12, true);
        }
    }
    /**
     * 读取ID并从容器中删除快捷星
     * */
    public final void removeItem() {
    	// Reads the id of the entry to remove from the server data.
    	this.removeItemById(this.engine.reader.readInt());
    }
    /**
     * 根据ID从容器中删除快捷星ITEM
     * */
    private void removeItemById(int id) {
        Enumeration e = this.quickItems.elements();
        while (e.hasMoreElements()) {
            QuickStarItem item;
            if ((item = (QuickStarItem)e.nextElement()).getId() != id) continue;
            this.quickItems.removeElement(item);
            if (this.currentId == id && this.selectedIndex == -1) {
                this.currentIndex = -1;
            }
            break;
        }
        this.removePendingEvent(id);
    }

    public final void removeItemByType(int cmdType) {
        Enumeration e = this.quickItems.elements();
        QuickStarItem found = null;
        while (e.hasMoreElements()) {
            // This matches on getType(), the third field read by addItem.
            // Mended: found kept the last entry when none matched, dropping an unrelated queued event.
            if ((found = (QuickStarItem) e.nextElement()).getType() != cmdType) { found = null; continue; }
            this.quickItems.removeElement(found);
            if (this.currentId == found.getId() && this.selectedIndex == -1) {
                this.currentIndex = -1;
            }
            break;
        }
        // A queued event is removed only when an entry of that type was found.
        if (found != null) {
            this.removePendingEvent(found.getId());
        }
    }
    
    /**
     * Dispatches on actionType using the parameters last read or applied. Cases 1, 2, 3, 24, 25,
     * 28 and unlisted values leave the entry in place. Every other listed case, including the
     * empty case 14, reports currentId with packet 497 and removes it, unless pendingRefresh is
     * set.
     */
    public final void executeAction() {
        // 为1时执行后向服务器确认并删除当前快捷项
        int needRemove = 1;
        switch (actionType) {
            case 1:
                Enumeration e = this.engine.items.elements();
                while (e.hasMoreElements()) {
                    ItemRecord rec;
                    if ((rec = (ItemRecord)e.nextElement()).id == -100) {
                        this.engine.markItemRemoved(this.targetParam);
                    }
                }
                this.engine.resultCode = -2;
                this.engine.sendOp(this.targetId, (byte)-2);
                needRemove = 0;
                break;
            case 2:
                this.engine.selectItem(this.targetId);
                needRemove = 0;
                break;
            case 3:
                this.resetState();
                this.gameCanvas.setPendingCommand((byte)9);
                this.gameCanvas.setTaskId(this.targetId);
                this.engine.showPlayer(this.engine.hero);
                this.engine.useTarget(this.targetId);
                this.gameCanvas.pendingAction3 = true;
                needRemove = 0;
                break;
            case 4:
            	// paramA picks the screen and building: 0→3, 1→4, 2→6, 3→5, and 4 or any other
            	// value→7. For example, paramA 2 switches to screen 6 and selects paramB in
            	// building 4.
            	int entryId = 7;
            	switch (this.paramA) {
            	    case 0:
            	        entryId = 3;
            	        break;
            	    case 1:
            	        entryId = 4;
            	        break;
            	    case 2:
            	        entryId = 6;
            	        break;
            	    case 3:
            	        entryId = 5;
            	        break;
            	    case 4:
            	        entryId = 7;
            	        break;
            	    default:
            	        break;
            	}
                this.gameCanvas.switchTo((short)entryId);
                this.gameCanvas.getBuilding((byte)(2 + this.paramA)).select(paramB);
                break;
            case 6:
                this.engine.openMenuPanel();
                break;
            case 7:
            	this.gameCanvas.switchTo((short)15);
                break;
            case 8:
                this.gameCanvas.switchTo((short)36);
                break;
            case 9:
                this.engine.openTarget(this.targetId);
                break;
            case 10:
            	this.gameCanvas.switchTo((short)126);
                break;
            case 11:
                this.engine.closeMenuPanel();
                break;
            case 12:
                this.gameCanvas.setScreen((short)21, true);
                this.gameCanvas.pageIndex = 1;
                this.gameCanvas.refreshList();
                break;
            case 13:
            	this.gameCanvas.active = false;
            	this.gameCanvas.setScreen((short)99, true);
                break;
            case 14:
                break;
            case 15:
            	this.engine.calendarMode = 1;
            	this.engine.applyCalendar(this.engine.calendarMode, (byte)-1);
            	break;
            case 16:
            	this.gameCanvas.switchTo((short)136);
            	break;
            case 17:
            	this.engine.requestTarget(this.targetId);
            	break;
            case 18:
            	this.gameCanvas.openDialog(17, true, null, 0);
            	break;
            case 19:
            	this.engine.openStore();
                break;
            case 20:
            	this.engine.openCraft();
                break;
            case 22:
            	this.engine.openRank();
                break;
            case 23:
            	this.gameCanvas.switchTo((short)168);
                break;    
            case 24:
            	Overlay.getInstance().hide();
            	needRemove = 0;
                break;
            case 25:
            	this.engine.openTrade();
            	needRemove = 0;
            	break;
            case 26:
            	// The cast gives the byte value -1.
            	EffectManager.getInstance().stop((byte) 0xffffffff);
            	break;
            case 27:
            	if(this.engine.hud != null) this.engine.hud.show((byte)18);
            	break;
            case 28:
            	needRemove = 0;
            	AutoHangPanel.getInstance().toggleHang();
            	break;
            case 29:
            	SecretSkillScreen.getInstance().requestLoad();
            	break;
            default:
                needRemove = 0;
                break;
        }
        if (!this.pendingRefresh && needRemove != 0) {
            this.sendItemAction(this.currentId);
            this.removeItemById(this.currentId);
        }
    }

    /**
     * Reads actionType, then a number of fields that depends on it. Types 1, 9 and 17 read
     * targetParam then targetId; types 2 and 3 read targetId; type 4 reads two bytes; types 5 and
     * 6 read targetParam. Type 24 reads nothing but sets shopOpen. Fields that are not read keep
     * their earlier values.
     */
    public final void readParams() {
        this.actionType = this.engine.reader.readInt();
        switch (this.actionType) {
            case 1:
            case 9:
            case 17:
                this.targetParam = this.engine.reader.readInt();
                this.targetId = this.engine.reader.readInt();
                this.engine.lastGroupId = this.targetParam;
                break;
            case 2:
                this.targetId = this.engine.reader.readInt();
                break;
            case 3:
                this.targetId = this.engine.reader.readInt();
                break;
            case 4:
                this.paramA = this.engine.reader.readByte();
                this.paramB = this.engine.reader.readByte();
                break;
            case 5:
            case 6:
                this.targetParam = this.engine.reader.readInt();
                this.engine.lastGroupId = this.targetParam;
                break;
            case 24:
            	this.engine.shopOpen = true;
            	break;
            default:
            	break;
        }
    }

    /**
     * Shows the hero, then sends the entry id as message 498 and returns the result of
     * engine.send.
     */
    private boolean sendSelect(int id) {
    	this.engine.showPlayer(this.engine.hero);
    	this.engine.packet.reset();
    	this.engine.packet.writeInt(id);
        return this.engine.send(498, this.engine.packet.toByteArray());
    }

    /**
     * Sends the entry id as message 497 without touching the player view.
     */
    private boolean sendItemAction(int id) {
    	this.engine.packet.reset();
    	this.engine.packet.writeInt(id);
        return this.engine.send(497, this.engine.packet.toByteArray());
    }

    /**
     * The entry's type becomes actionType. Clearing pendingRefresh means an entry's action reports
     * and removes it again, even after a server prompt.
     */
    private void applyItem(QuickStarItem item) {
    	this.currentId = item.getId();
    	this.cmdType = item.getCmdType();
        this.actionType = item.getType();
        this.targetParam = item.getTargetParam();
        this.targetId = item.getTargetId();
        this.paramA = item.getParamA();
        this.paramB = item.getParamB();
        this.pendingRefresh = false;
    }

    /**
     * Flag bits 0 and 1 choose the prompt style; if neither is set, pendingFlag keeps its previous
     * value. For example, flags 6 (bits 1 and 2) give style 3.
     */
    private void activateItem(QuickStarItem item) {
    	this.activeItem = item;
    	this.applyItem(item);
    	this.mode = (byte)2;
    	this.pendingText = item.getText();
        byte flag;
        if (((flag = (byte)(item.getFlags() & 3)) & 1) == 1) {
        	this.pendingFlag = (byte)0;
            return;
        } else if ((flag >>> 1 & 1) == 1) {
        	this.pendingFlag = (byte)3;
            return;
        }
    }

    /**
     * Auto-show entries reopen their prompt each time they rotate in. Resetting the counter puts
     * the next rotation 80 frames away.
     */
    private void showItem(QuickStarItem item) {
    	this.applyItem(item);
    	this.iconImage = ImageLoader.loadIcon(item.getIconId());
        if ((item.getFlags() >>> 2 & 1) == 1) {
        	this.activateItem(item);
        }
        this.tickCounter = 0;
    }

    /**
     * Finds the entry whose id matches the selected queued event, shows it and puts its name in
     * the bubble. Heroes below level 10 get a hint prefix before the name.
     */
    private void refreshDisplay() {
        int targetId = ((PendingEntry)this.pendingEvents.elementAt(this.selectedIndex)).id;
        QuickStarItem item;
        int size;
        if ((size = this.quickItems.size()) > 0) {
            int i = 0;
            while (true) {
                if (i >= size) {
                    item = null;
                    break;
                }
                QuickStarItem candidate;
                if (targetId == (candidate = (QuickStarItem)this.quickItems.elementAt(i)).getId()) {
                    item = candidate;
                    break;
                }
                i = i + 1;
            }
        } else {
            item = null;
        }
        this.showItem(item);
        String caption = item.getName();
        if (this.engine.hero.level < 10) {
        	StringBuffer logSTRING = new StringBuffer();
        	logSTRING.append("<按*键打开>");
        	logSTRING.append(item.getName());
        	caption = logSTRING.toString();
        }
        this.messageBox.show(caption, (short)227, (short)297, (byte)3);
    }

    /**
     * Empties both lists and the menu, bubble and images, but keeps mode, enabled, menuTitle and
     * hintText, so the manager stays usable.
     */
    public final void reset() {
    	this.selectedIndex = -1;
    	this.currentId = -1;
        this.iconImage = null;
        if (this.optionMenu != null) {
        	this.optionMenu.release();
            this.optionMenu = null;
            this.gameCanvas.popupMenu = null;
        }
        if (this.messageBox != null) {
        	this.messageBox.reset();
        }
        this.pendingEvents.removeAllElements();
        this.quickItems.removeAllElements();
        this.starImage = null;
    }

    /**
     * Nulls every collaborator after reset; no other method may be called afterwards.
     */
    public final void release() {
    	this.reset();
        this.messageBox = null;
        this.quickItems = null;
        this.pendingEvents = null;
        this.engine = null;
        this.gameCanvas = null;
        this.hintText = null;
        this.menuTitle = null;
    }

    /**
     * idx tracks the matching event's position. When the selected event goes and others remain,
     * the index wraps: with 3 events and index 2 removed, 2 % 2 = 0. Removing an event before the
     * selection shifts the rest left, so the same index names the following event.
     */
    private void removePendingEvent(int id) {
        Enumeration e = this.pendingEvents.elements();
        int total = this.pendingEvents.size();
        int idx = 0;
        while (e.hasMoreElements()) {
        	PendingEntry entry;
            if ((entry = (PendingEntry)e.nextElement()).id != id) {
                ++idx;
                continue;
            }
            this.pendingEvents.removeElement(entry);
            if (this.selectedIndex == idx && (total = this.pendingEvents.size()) > 0) {
                // The next entry has already moved into the removed one's index.
                this.selectedIndex = this.selectedIndex % total;
                this.refreshDisplay();
            }
            break;
        }
        if (this.pendingEvents.size() == 0) {
            this.resetSelection();
        }
    }

    public final void setMenuTitle(String uiLabel) {
    	this.menuTitle = uiLabel;
    }

    public final void setHintText(String actionText) {
    	this.hintText = actionText;
    }

    /**
     * Ignores its argument and always sets pendingRefresh; only applyItem clears it.
     */
    public final void markDirty(boolean needRefresh) {
    	this.pendingRefresh = true;
    }

    public final void setEnabled(boolean visible) {
    	this.enabled = visible;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

	/**
	 * True once an auto-shown entry arrived off screens 10 and 12, until clearSwitched is called.
	 */
	public final boolean hasSwitched() {
		return switchFlag;
	}

	public final void clearSwitched() {
		this.switchFlag = false;
	}
}
