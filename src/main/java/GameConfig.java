import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shared settings, session values and images of the client. Everything is static.
 */
public final class GameConfig {
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = defaultFont.getHeight();
	public static int lineHeight = fontHeight;
	public static int charWidthCjk = defaultFont.charWidth('国');
	/** Text lines that fit on one page between the title bar and the soft keys. */
	public static int rowHeight = 240 / fontHeight;
	// Anchors: boxWidth and textAnchor are TOP|LEFT, boxHeight and textStyle TOP|HCENTER.
	public static int boxWidth = 20;
	public static int textAnchor = 20;
	public static int boxHeight = 17;
	public static int textStyle = 17;
	public static int anchorLeft = 20;
	public static int anchorCenter = 17;
	/** TOP|RIGHT. */
	public static int anchorRight = 24;
	/** Stat colours: 0 normal, 1 raised, 2 lowered, 3 unchanged. */
	public static int[] fixedColors = {0xFFFFFF, 0x00FF00, 0xFF0000, 0xC8C8C8};
	/** Soft-key labels: 0 the left, 1 the right. */
	public static String[] uiLabels = {"确定", "返回"};
	/** The pet moods strip, 8-px cells, loaded when first drawn. */
	public static Image happinessImage;
	/** The icon of the plain attack (skill icon -1); none ships, so the slot stays blank. */
	public static Image defaultAttackImage;
	public static int centerX = 10;
	public static int centerY = 40;
	public static int panelX = 60;
	public static int colorOlive = 0xC3C36E;
	public static int[] socketColors = {0xFFFFFF, 0x00FF00, 0x00AEEF, 0xC7B299, 0xFCFF00, 0xFF0000};

	public static String sessionKey = "";
	public static String homeUrl = "";
	public static String welcomeText = "";
	public static String serverTag = "";
	public static String pendingMessage = "";
	public static String updateUrl = "";
	/** [0] account, [1] password, [2] the numeric id the server gives. */
	public static String[] slotNames = {"", "", ""};
	public static String[] defaultStats = {""};
	public static int pendingAction;
	public static int lastCategory;
	public static byte currentState;
	private static byte savedState;
	public static boolean popStateAfterSend;
	public static int packetCount;
	public static long lastTickTime;
	public static byte menuDirection;
	public static boolean needsRedraw;
	public static boolean networkBusy;
	public static boolean keysLocked;
	public static boolean loggedIn;
	public static boolean debugMode;
	public static boolean firstLaunch = true;
	public static boolean noSavedAccount;
	public static boolean hasNewMail;
	public static MidiPlayer menuMusic = new MidiPlayer(1);
	/** The three parts of a speech bubble's tail, next to the box first. */
	public static Image bubbleArrow1Image = ImageLoader.loadImage("/ui/bubble1.png");
	public static Image bubbleArrow2Image = ImageLoader.loadImage("/ui/bubble2.png");
	public static Image bubbleArrow3Image = ImageLoader.loadImage("/ui/bubble3.png");

	/** Settings rows {name, value}; row 1/6 is the number of chat bubbles kept. */
	public static String[][][] configTable = {
		{},
		{{"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"气泡数量", "3"}}
	};
	/** Option groups of {name} rows and their on/off state; group 1 are the chat channels a player may block. */
	public static String[][][] optionLabels = {{}, {}};
	private static boolean[][] options = {{}, {}};
	private static int[] channelTypes = {};

	/** Main-menu rows: glyph indices into 17-px cells of mainMenuFontImage, one row per menu action (4 glyphs each). */
	public static int[][] layoutA = {{4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}, {16, 17, 18, 19}, {24, 25, 26, 27}};
	public static int[][] layoutB = {{0, 1, 2, 3}, {4, 5, 6, 7}, {12, 13, 14, 15}, {16, 17, 18, 19}, {24, 25, 26, 27}};
	/** Login-screen items: glyph indices into 15-px cells of /login_item.png. */
	public static int[][] loginItems = {{0, 1}, {2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15},
		{16, 17, 18, 19}, {20, 21, 22, 23}, {24, 25, 26, 27}};

	public static Image gameImage;
	public static Image menuLogoImage;
	public static Image noMoneyImage;
	public static Image loginPanelImage;
	public static Image cornerImage;
	public static Image ornamentImage;
	public static Image mainMenuFontImage;
	public static Image loginItemImage;
	public static Image[] effectImages;
	public static Image missionFontImage;
	public static Image boxImage;
	public static Image headBoxImage;
	/** The effect id TimedSprite plays while its effect level is above 0. */
	public static int timedEffectId = 1;

	public static String getVersion() {
		return "1.0.0";
	}

	/** Sets the state byte sent in every frame header, keeping the old one for popState. */
	public static void pushState(byte state) {
		savedState = currentState;
		currentState = state;
	}

	public static void popState() {
		currentState = savedState;
	}

	public static byte indexOfType(int type) {
		for (byte i = 0; i < channelTypes.length; i++) {
			if (channelTypes[i] == type) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isOptionOn(byte group, byte index) {
		return options[group][index];
	}

	public static void loadMainImages() {
		effectImages = new Image[] {ImageLoader.loadImage("/effect.png")};
		missionFontImage = ImageLoader.loadImage("/ui/MissionFont.png");
		boxImage = ImageLoader.loadImage("/ui/box.png");
		headBoxImage = ImageLoader.loadImage("/ui/headBox.png");
		UnitSprite.statusIcons = ImageLoader.loadImage("/ui/statusIcons.png");
	}

	public static void loadMenuImages() {
		gameImage = ImageLoader.loadImage("/menu_bg.png");
		menuLogoImage = ImageLoader.loadImage("/menu_logo.png");
		noMoneyImage = ImageLoader.loadImage("/menu_free.png");
		loginPanelImage = ImageLoader.loadImage("/login_panel.png");
		cornerImage = ImageLoader.loadImage("/menu_corner.png");
		ornamentImage = ImageLoader.loadImage("/menu_ornament.png");
		mainMenuFontImage = ImageLoader.loadImage("/menu_font.png");
	}

	public static void releaseMenuImages() {
		gameImage = null;
		menuLogoImage = null;
		noMoneyImage = null;
		loginPanelImage = null;
		cornerImage = null;
		ornamentImage = null;
		mainMenuFontImage = null;
		loginItemImage = null;
	}
}
