/*
 * A single shared object draws and handles keys for several front-end screens: a repair menu, the
 * login screen with an in-place repair progress overlay, a networked-help browser, the scrolling
 * credits and an account-help notice. setMode chooses the screen by mode number, resets the
 * cursor, scroll and step, and loads that screen's data: menu images and music, the help scene and
 * pages, the wrapped credits or the wrapped help text. Each screen pairs a draw method, called
 * every frame, with a key handler that moves selectedIndex or scrollOffset. Repair progress moves
 * Session forward one stage per frame after a short delay, and records are cleared at stage 5.
 * reset drops the loaded help, text and credit data.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class AccountMenu {
    public static boolean enabled = true;
    private static AccountMenu instance = null;
    byte phase = 0;
    AccountPanel panel = null;
    /**
     * getThreshold reads this table when levelId is 0, which means slot 0 has no saved name, and
     * reads thresholdsB otherwise.
     */
    private static byte[] thresholdsA = { 1, 2, 3, 4, 6 };
    private static byte[] thresholdsB = { 0, 1, 3, 4, 6 };

    public int selectedIndex = 0; // item的位置

    private Scene helpBook;
    public byte subState = 0;
    public byte step = 0;
    private String[] passwordHelpTexts = { "如果您忘记了账号的密码，可以执行“密码找回”操作，找回自己的密码，进行该操作需要选择账号的找回方式。如果您还没有设置绑定的手机号或者邮箱，请先去个人中心开启相应功能；", "高级密码是由6-16位数字或字母组成，高级密码可以绑定手机、绑定邮箱、解除手机绑定、解除邮箱绑定；在游戏中也可以打开安全锁来保护自己的账号；", "此操作可以修改您的高级密码，修改高级密码需要你提供旧的高级密码；若是您忘记了自己的高级密码，则可以传真账号绑定的证件复印件给客服进行重置；", "当您的账号绑定手机后，可以使用绑定的手机号找回您的账号密码；手机绑定需要输入您的高级密码，如果您还没有设置高级密码，请使用个人中心的设置高级密码功能先行设置；", "手机解绑可以解除你已经绑定的手机号，手机解绑需要你输入你的账号以及该账号的高级密码。",
	  "当您账号绑定邮箱后，可以使用绑定的邮箱找回您的账号密码。绑定需要账号和高级密码。如果您还没有设置高级密码，请使用个人中心的设置高级密码功能先行设置；",
	  "邮箱解绑可以解除你已经绑定的邮箱，邮箱解绑需要你提供解绑的账号以及该账号的高级密码。",
        "证件绑定需要您提供自己有效的证件号码和需要绑定的账号、密码、高级密码。如果您还没有设置高级密码，请使用个人中心的设置高级密码功能先行设置；",
        "此操作会冻结您的账号，一旦账号冻结，您将不能对账号进行其他操作。请慎用；冻结账号需要您输入账号和证件号；如果您还没有设置高级密码，请使用个人中心的设置高级密码功能先行设置；",
	  "当您的账号处于冻结状态中，你可以输入自己的账号和绑定的证件号来对自己的账号进行解冻。" };
    private String[] wrappedText;

    public byte mode = 16, subMode = (byte) 1;
   
    public byte pendingAction = 0;

    public boolean waiting = false;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static final AccountMenu getInstance() {
	if (instance == null) {
	    instance = new AccountMenu();
	}
	return instance;
    }

    public int repairTicks = 0;



    private AccountMenu() {
	String[] menu_ope_names = { "密码找回", "设置高级密码", "修改高级密码",
		"手机绑定", "手机解绑", "邮箱绑定", "邮箱解绑", "证件绑定",
		"冻结账号", "账号解冻" };
    }

    /**
     * Centres gameImage vertically on a 320-pixel-high screen and horizontally at x 120. For
     * example, an image 200 pixels high is drawn from y 60, and the menu logo 10 pixels below it
     * at y 70.
     */
    public static void drawLogo(Graphics g) {
	g.drawImage(GameConfig.gameImage, 120,
		(320 - GameConfig.gameImage.getHeight()) >> 1,
		Graphics.TOP | Graphics.HCENTER);
	g.drawImage(GameConfig.menuLogoImage, 120,
		((320 - GameConfig.gameImage.getHeight()) >> 1)
			+ 10, Graphics.TOP | Graphics.HCENTER);
	g.drawImage(GameConfig.noMoneyImage, 240,
		0, Graphics.RIGHT | Graphics.TOP);
    }

    // 绘制修复游戏中的画面
    public final void drawRepair(Graphics g) {
	drawLogo(g);
	// The repair menu's layout depends on whether slot 0 holds a name: 0 selects layoutA, 1
	// selects layoutB.
	byte levelId = hasSavedAccount();
	int[][] items = getLevelTable(levelId);
	Painter.drawBackground(2, 308, g);
	ButtonDrawer.getInstance().drawButton((byte) 1, 62, 135, 111,
		175);
	for (int i = 0; i < items.length; i++) {
	    int[] slot = items[i];
	    boolean reverse = selectedIndex == i;
	    final int HEIGHT = 15;
	    // Rows are 26 pixels apart, so row 0 sits at y 165 and row 1 at y 191.
	    int rectY = 125 + 20 + i * (4 + HEIGHT + 7) + 20;
	    int numLeft = 84;
	    if (reverse)
		ButtonDrawer.getInstance().drawButton((byte) 2,
			numLeft - 1, rectY - 4, 70, HEIGHT);
	    else
		ButtonDrawer.getInstance().drawButton((byte) 3,
			numLeft - 1, rectY - 4, 70, HEIGHT);
	    // 绘制等级内容
	    for (int j = 0; j < slot.length; j++) {
		// A -1 entry leaves that glyph position empty. Other values pick a 17-pixel cell of the
		// font strip (value × 17), and glyphs are placed 14 pixels apart.
		if (slot[j] != -1) {
		    Painter.drawImageRegion(g, GameConfig.mainMenuFontImage,
			    slot[j] * 17, 0, 17, 17, (j * 14) + numLeft + 4,
			    rectY, false, false);
		}
	    }
	}
	// Step 4 is the repair in progress. repairTicks counts frames, and once it passes 2 the stage
	// advances every frame. After stage 5 the records are cleared and showMessage shows the
	// result; it puts step back to 0 after 12 frames.
	if (step == 4) {
	    if (Session.stage == 5) {
		showMessage(g, "已经成功修复游戏");
		return;
	    }
	    Painter.drawDialog(g, Session.stageNames[Session.stage] + "修复中...",
		    null, null);

	    this.repairTicks++;
	    if (repairTicks > 2) {
		Session.advance();
	    }
	    if (Session.stage == 5) {
		CanvasScreen.clearRecords();
	    }
	}
    }

    /**
     * 处理修复游戏中的事件，返回-1表示不需要处理，其它整数为选中项的位置
     */
    public final byte handleKey(int keyCode) {
	// The result stays -1 unless a confirm key arrives. All keys are ignored while phase is not 0.
	byte noti = -1;
	if (phase != 0) {
	} else {
	    byte levelId = hasSavedAccount();
	    int[][] items = getLevelTable(levelId);
	    switch (keyCode) {
	    case -5:
	    case -6:
		// Confirm returns the selected index. menuMusic playback stops for every item except the
		// first.
		if (selectedIndex > 0) {
		    GameConfig.menuMusic.stop();
		}
		noti = (byte) selectedIndex;
		break;
	    // '2' and '4' (codes 50 and 52) and the negative navigation codes move up with wraparound:
	    // with 3 items, index 0 goes to 2.
	    case '2':
	    case '4':
	    case -3:
	    case -1:
		selectedIndex = (selectedIndex == 0 ? items.length - 1
			: selectedIndex - 1);
		break;
	    case -2:
	    case -4:
	    case '6':
	    case '8':
		selectedIndex = (selectedIndex == (items.length - 1) ? 0
			: selectedIndex + 1);
		break;
	    default:
		break;
	    }
	}
	return noti;
    }

    /**
     * A level outside 0 to 4 gives 1. For example, levelId 1 with level 2 gives thresholdsB[2] =
     * 3.
     */
    public static int getThreshold(int levelId, int level) {
	byte[] thresholds = levelId == 0 ? thresholdsA : thresholdsB;
	if (level >= 0 && level < thresholds.length) {
	    return thresholds[level];
	} else {
	    return 1;
	}
    }

    /**
     * Returns 1 when slot 0 holds a non-empty name and 0 otherwise. Both getLevelTable and
     * getThreshold are keyed on this value.
     */
    public static byte hasSavedAccount() {
	int levelId = 0;
	if (StringUtil.isNotEmpty(GameConfig.slotNames[0])) {
	    levelId = 1;
	}
	return (byte) levelId;
    }

    private static int[][] getLevelTable(byte levelId) {
	if (0 == levelId) {
	    return GameConfig.layoutA;
	} else {
	    return GameConfig.layoutB;
	}
    }

 
    /**
     * Every mode first clears selectedIndex, the shared Painter scroll position and step. The
     * switch then prepares only the data that the chosen screen reads.
     */
    public final void setMode(byte mode,byte subMode) {
	this.mode = mode;
	this.subMode = subMode;
	this.selectedIndex = 0;
	Painter.scrollPosition = 0;
	step = 0;
	switch (mode) {
	case 1:
	    byte levelId = hasSavedAccount();
	    // Without a name in slot 0 the cursor starts on item 1, and noSavedAccount is set.
	    this.selectedIndex = (0 == levelId ? (byte) 1 : 0);
	    GameConfig.noSavedAccount = 0 == levelId;
	    GameConfig.loadMenuImages();
	    GameConfig.menuMusic.play("/mid/0.mid");
	    break;
	case 3:
	    // The login cursor starts on item 2 when slot 0 has no name and on item 3 when it has one.
	    phase = 0;
	    selected =
		!StringUtil.isNotEmpty(GameConfig.slotNames[0]) ? (byte) 2
			    : (byte) 3;
		break;
	case 4:
		// Scene element 0 is the intro HelpPage, and elements 1 to 4 are Labels that receive the
		// four section titles.
		helpBook = new Scene();
		helpBook.loadFromResource("/data/ui/netHelp.bin");
		HelpPage page = getHelpPage(0);
		String[] title_texts = new String[]{"联网条件","联网操作","异常处理","游戏关于"};
		for(byte i=1;i<5;i++)
		((Label)helpBook.getElement(i)).text =  title_texts[i-1];
		page
			.setContent("游戏无法登陆很多是因为手机的联网出现了问题导致的。点击标题阅读帮助，可以更快使您了解并解决问题");
		helpBook.setActiveId((byte) 0);
		loadHelp();
		scrollOffset = 0;
		break;
	case 5:
		// In this text '/' is the line separator given to StringUtil.wrap, so each "//" leaves a
		// blank line between sections. The wrap width is 240 minus three times centerX.
		String temp = "制作人:";
		temp += "/成员01、成员02";
		temp += "//";
		temp += "服务器:";
		temp += "/成员03、成员04、成员05、成员06、成员02、成员07、成员08、成员09";
		temp += "//";
		temp += "客户端:";
		temp += "/成员10、成员11、成员12、成员13、成员14、成员15、成员16、成员17、成员09";
		temp += "//";
		temp += "编辑器：";
		temp += "/成员18、成员19、成员20、成员09";
		temp += "//";
		temp += "美术：";
		temp += "/成员21、成员22、成员23、成员24、成员25、成员26、成员27、成员28、成员29、成员30、成员31、成员32、成员09";
		temp += "//";
		temp += "策划：";
		temp += "/成员01、成员33、成员34、成员35、成员36、成员37、成员38、成员39、成员40、成员41";
		temp += "//";
		temp += "QA：";
		temp += "/成员42、成员43、成员44、成员45、成员46、成员47、成员41";
		temp += "//";
		temp += "监制：";
		temp += "/成员09、成员48、成员17、成员20、成员41";
		temp += "//";
		temp += "鸣谢：";
		temp += "/感谢各种TV各种卫视，示例工作室的各个支撑团队对醉江湖的支持，最主要的是醉江湖的全体玩家！";
		temp += "//";
		temp += "客户电话：";
		temp += "000-00000000";
		temp += "/示例工作室诚意出品";
		
		credits = StringUtil.wrap(temp, 240 - GameConfig.centerX * 3, '/');
		
		break;
	case 18:
	    pendingAction = 0;
	    break;
	case 19:
	    waiting = false;
	    subState = 0;
	    // Only the first help text is wrapped, at 200 pixels; drawInfo displays it.
	    wrappedText = StringUtil.wrap(passwordHelpTexts[0], 200);
	    break;
	default:
	    break;
	}

    }



    private HelpPage getHelpPage(int index) {
	return (HelpPage) helpBook.getElement((byte) 0);
    }
    /**
     * Shared by two screens: the help pages count it in lines, and the credits count it in pages.
     */
    private int scrollOffset = 0;

    /**
     * Reads the whole resource, sized by available(), and decodes it as UTF-8. Pages are split at
     * two consecutive [$newline$] markers, and each page is then split into lines at 230 pixels.
     * Any failure is only printed.
     */
    private void loadHelp() {
	InputStream in = this.getClass().getResourceAsStream("/help.bin");
	try {
	    this.helpData = new byte[in.available()];
	    new DataInputStream(in).readFully(helpData);
	    in.close();
	    String content = new String(helpData, "UTF-8");
	    String page[] = StringUtil.split(content, "[$newline$][$newline$]");
	
	    helpPages = new String[page.length][];
	    for (int i = 0; i < page.length; i++)
		helpPages[i] = StringUtil.splitWrapped(page[i],
			"[$blank$]", "[$newline$]", 230);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    private byte[] helpData;
    private String[][] helpPages;
    private int helpState = 0;
    public final void drawHelp(Graphics g) {

	g
		.drawImage(GameConfig.gameImage, 120,
			(320 - GameConfig.gameImage.getHeight()) >> 1,
			Graphics.TOP | Graphics.HCENTER);
	Painter.drawTitle("游戏帮助", g);
	Painter.drawSoftKeys((byte) 0, (byte) 1, g);
	
	// helpState 0 shows the scene as a table of contents. Otherwise section activeId 1 to 4 shows
	// helpPages[activeId - 1], so activeId 1 maps to page 0.
	if (helpState == 0){
	if (helpBook != null)
	    helpBook.paint(g);
	 Painter.drawScrollBar(g,4,getHelpPage(0).height+50, 232, 3,0x6dad85, 0x1a361a,0x1a361a); 
	} else {

	// Draws at most rowHeight lines, starting at the line scrollOffset, one fontHeight apart.
	for (int i = 0; i < GameConfig.rowHeight; i++) {
	    if (i + scrollOffset < helpPages[helpBook.activeId - 1].length) {
		g
			.drawString(
				helpPages[helpBook.activeId - 1][i
					+ scrollOffset], 5, 38
					+ GameConfig.fontHeight * i,
				0);
	    }
	}
        // Page count rounds up: 25 lines with rowHeight 10 give 3 pages.
        int pageCount = helpPages[helpBook.activeId-1].length% GameConfig.rowHeight==0?helpPages[helpBook.activeId-1].length/ GameConfig.rowHeight:helpPages[helpBook.activeId-1].length/ GameConfig.rowHeight+1;
	Painter.drawPager(g, scrollOffset/GameConfig.rowHeight, pageCount, 120, 296-GameConfig.fontHeight, false);
        Painter.drawSoftKeys((byte)-1, (byte)1, g);

	}

    }

    /**
     * In the contents view, -7 returns to mode 1 with subMode 4 and frees the help scene and
     * pages. Confirm opens a section only when activeId is not 0, because element 0 is the intro.
     * Other keys go to the scene's own navigation.
     */
    public final void handleHelpKey(int key) {
	if (helpState == 0) {
	    if (key == -7) {
		setMode((byte) 1,(byte)4);
		
		scrollOffset = 0;
		helpBook.disposeElements();
		helpBook = null;
		helpPages = null;
		return;
	    } else if (key == -6 || key == -5) {
		if (helpBook.activeId != 0) {
		    helpState = 1;
		    return;
		}
	    } else
		helpBook.handleKey(key);
	} else {
	    switch (key) {
	    case -7:// 回到帮助目录
		helpState = 0;
		scrollOffset = 0;
		break;
	    case -1:
	    case 50:
	    case -3:
	    case 52:
		// Moves back one page of lines: an offset of 10 with rowHeight 10 becomes 0.
		scrollOffset = scrollOffset > 0 ? scrollOffset
			- GameConfig.rowHeight : scrollOffset;
		break;
	    case -2:
	    case 54:
	    case -4:
	    case 56:
		// This is the section's line count, not its page count. The offset advances only while the
		// next page still starts before the last line: with 25 lines, an offset of 20 stays at 20.
		int pageCount = helpPages[helpBook.activeId-1].length;
		scrollOffset = (scrollOffset+GameConfig.rowHeight) < pageCount?
				scrollOffset + GameConfig.rowHeight:scrollOffset;

		break;

	    }

	}

    }

    /**
     * Draws the credits page at scrollOffset, converted to a line offset by rowHeight, along with
     * the pager and page indicator. It also recomputes pageCount, which handleCreditsKey uses.
     */
    public final void drawCredits(Graphics g) {
	Painter.drawTitle("制作人员名单", g);
	Painter.drawSoftKeys((byte) -1, (byte) 1, g);
	g.setFont(GameConfig.defaultFont);
	g.setColor(0x73d3c8);
	if (credits != null) {
	    Painter.drawList(g, credits, GameConfig.centerX,
		    GameConfig.centerY, 0x73d3c8,
		    GameConfig.rowHeight * scrollOffset, GameConfig.rowHeight);
	    // Here scrollOffset counts pages, not lines, because drawList gets rowHeight *
	    // scrollOffset. Rounds up: 20 lines with rowHeight 10 give 2 pages, 21 lines 3.
	    pageCount = (credits.length + GameConfig.rowHeight - 1) / GameConfig.rowHeight;
	}
	Painter.drawPager(g, scrollOffset, pageCount, 120, 296
		- GameConfig.fontHeight, false);
	Painter.drawPageIndicator(pageCount, -1, scrollOffset, 240, 28,
		268, g);
    }

    /**
     * Paging wraps in both directions: moving down from the last page goes to page 0, and moving
     * up from page 0 goes to the last page.
     */
    public final void handleCreditsKey(int keyCode) {
	switch (keyCode) {
	case 56:
	case -2:
	case -4:
	    scrollOffset = (scrollOffset < pageCount - 1) ? scrollOffset + 1
		    : 0;
	    break;
	case 50:
	case -1:
	case -3:
	    scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : pageCount - 1;
	    break;
	case -7: // 回到主菜单
	    setMode((byte) 1,(byte)5);
	    break;
	}
    }

    /**
     * Phase 0 draws the plain login screen. Phase 7 draws the same screen with the repair progress
     * dialog on top.
     */
    public final void drawLogin(Graphics g) {
	if (phase == 0 || phase == 7) {
	    drawLogo(g);
	    ButtonDrawer.getInstance().drawButton((byte) 1, 1, 142, 238, 177);
	    ButtonDrawer.getInstance().drawButton((byte) 0, 0, 134, 240, 177);
	    g.drawImage(GameConfig.loginPanelImage, 120, 129,
		    Graphics.TOP | Graphics.HCENTER);
	    g.drawImage(GameConfig.cornerImage,
		    239 - GameConfig.cornerImage.getWidth(),
		    319 - (GameConfig.cornerImage.getHeight() << 1),
		    Graphics.RIGHT | Graphics.TOP);
	    g.drawImage(GameConfig.ornamentImage, 229,
		    142 - GameConfig.ornamentImage.getHeight(),
		    Graphics.RIGHT | Graphics.TOP);
	    g.drawImage(GameConfig.ornamentImage, 11,
		    142 - GameConfig.ornamentImage.getHeight(),
		    Graphics.LEFT | Graphics.TOP);
	    // animTick cycles from 0 to 120 and back to 0. drawInputField receives it as its animation
	    // counter.
	    if (animTick < 120) {
		animTick++;
	    } else {
		animTick = 0;
	    }
	    // 前两项带输入框，其余分两行排列
	    for (int i = 0; i < GameConfig.loginItems.length; i++) {
		// Items 0 and 1 are labels, each with a text field for its slot name, placed 30 pixels
		// apart. Items 2 to 4 share a row at y 222 and items 5 and up a row at y 252, each 70
		// pixels apart.
		if (i <= 1) {
		    drawLoginItem(g, GameConfig.loginItems[i], 11, 162 + i * 30, i);
		    Painter.drawInputField(g, GameConfig.slotNames[i], 61,
			    171 + i * 30 - 5, 105, 25, i, selected, i == 1,
			    animTick);
		} else if (i <= 4) {
		    drawLoginItem(g, GameConfig.loginItems[i], 15 + 70 * (i - 2),
			    222, i);
		} else {
		    drawLoginItem(g, GameConfig.loginItems[i], 15 + 70 * (i - 5),
			    252, i);
		}
	    }
	    Painter.drawText("game.example", 120,
		    319 - GameConfig.fontHeight - 10, GameConfig.textAnchor, 0,
		    0xffffff, g);
	    // This is the same repair sequence as drawRepair. flushGraphics puts the dialog on the
	    // display before the stage advances. On completion the cursor moves to item 2.
	    if (phase == 7) {
		if (Session.stage == 5) {
		    showMessage(g, "已经成功修复游戏");
		    selected = 2;
		    return;
		}
		Painter.drawDialog(g, Session.stageNames[Session.stage] + "修复中...",
			null, null);
		if (GameMIDlet.getInstance().getCanvas() != null) {
		    ((GameCanvas) GameMIDlet.getInstance().getCanvas())
			    .flushGraphics();
		}
		if (++repairTicks > 2) {
		    Session.advance();
		}
		if (Session.stage == 5) {
		    CanvasScreen.clearRecords();
		}
	    }
	}
    }

    /**
     * Loads the glyph strip on first use. Only items above 1 get a button background, highlighted
     * when index equals selected. Each glyph is a 15-pixel cell.
     */
    private void drawLoginItem(Graphics g, int[] glyphs, int x, int y, int index) {
	if (GameConfig.loginItemImage == null) {
	    GameConfig.loginItemImage = ImageLoader.loadImage("/login_item.png");
	}
	if (index > 1) {
	    if (index == selected && index > 1) {
		ButtonDrawer.getInstance().drawButton((byte) 2, x, y, 70, 15);
	    } else {
		ButtonDrawer.getInstance().drawButton((byte) 3, x, y, 70, 15);
	    }
	}
	for (int j = 0; j < glyphs.length; j++) {
	    if (glyphs[j] != -1) {
		Painter.drawImageRegion(g, GameConfig.loginItemImage, glyphs[j] * 15, 0,
			15, 15, x + 4 + j * 15, y + 7, false, false);
	    }
	}
    }

   private int pageCount;
    private int animTick = 0;
    private String[] credits;


    /**
     * Index of the highlighted login item. drawLogin and drawLoginItem compare item indexes
     * against it.
     */
    public byte selected;
    /**
     * Mode 19 (login items 4 and 5): the account help text that setMode(19) wrapped. The account
     * operations it describes are not in this program, so the notice follows.
     */
    public static void drawInfo(Graphics g) {
	// Needs setMode(19) to have run so that wrappedText is set. Shows at most rowHeight lines,
	// then the not-yet-available dialog.
	AccountMenu menu = getInstance();
	g.drawImage(GameConfig.gameImage, 120,
		(320 - GameConfig.gameImage.getHeight()) >> 1,
		Graphics.TOP | Graphics.HCENTER);
	g.setColor(0xffffff);
	for (int i = 0; i < menu.wrappedText.length && i < GameConfig.rowHeight; i++) {
	    g.drawString(menu.wrappedText[i], 20, 38 + GameConfig.fontHeight * i, 0);
	}
	drawUnavailable(g);
    }

    /**
     * Title-screen overlay: CanvasScreen already draws the title images and text, nothing is added.
     */
    public static void drawScreen(Graphics g) {
    }

    public static void drawUnavailable(Graphics g) {
	Painter.drawDialog(g, "此功能尚未开放", (byte) 0);
    }
    /**
     * Clears the help scene's elements before dropping it, then releases every lazily loaded text
     * array.
     */
    public final void reset() {
	if (helpBook != null)
	    helpBook.disposeElements();
	helpBook = null;
	wrappedText = null;
	helpPages = null;
	credits = null;
	helpData = null;
    }
    /**
     * Shows the message for 12 consecutive calls. The 13th call resets the counter and ends the
     * repair states that called it.
     */
    private void showMessage(Graphics g, String msg) {
	if (++tickCounter < 13) {
	    Painter.fillPanel(0, 145, 240,
		    30, 0, g);
	    int y = 149;
	    int x = 240 / 2 - GameConfig.defaultFont.stringWidth(msg) / 2;
	    Painter.drawText(msg, x, y, 20, -1,
		    0xffffff, g);
	    return;
	} else {
	    tickCounter = 0;
	}
	// Leaving phase 7 or step 4 stops the repair overlay from being drawn on later frames.
	if (phase == 7) {
	    phase = 0;
	}
	if (mode == 6) {
	    step = 0;
	}
	if (step == 4) {
	    step = 0;
	}

    }
    /**
     * Frame counter for showMessage, kept across calls.
     */
    private byte tickCounter = 0;
}
