package game.config;

/**
 * Name tables indexed by the bytes the server sends.
 */
public class ColorTable {
	/** Unit type names; no unit types are named by this client yet. */
	public static String[] typeNames = {};
	public static String[] genderNames = {"男", "女"};
	public static String[] sectNames = {"无门派", "少林", "武当", "峨眉", "丐帮", "唐门"};
	/** Pet skill slots: the battle row, the learned row and the inlay grid (two rows of 5). */
	public static byte battleSlotCount = 6;
	public static byte learnSlotCount = 6;
	public static byte inlaySlotCount = 10;
	/** Pet quality names, coloured by GameLabels.colorPalette. */
	public static String[] qualityNames = {"普通", "优秀", "精良", "稀有", "史诗", "传说", "神话", "至尊", "无双"};
	/** Pet stat rows in wire order: {stat index, change encoding, value width}, see PetScreen.readStatValues. */
	public static byte[][] statLayout = {{0, 1, 1}, {1, 1, 1}, {2, 1, 1}, {3, 1, 1}, {4, 1, 1},
		{5, 2, 1}, {6, 2, 1}, {7, 2, 1}, {8, 2, 1}, {9, 2, 1}};
	public static String[] statNames = {"力道", "身法", "根骨", "悟性", "意志", "攻击", "防御", "命中", "闪避", "暴击"};
	/** Per stat: {decimal digits, 1 for a percent sign}. */
	public static byte[][] statFormats = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
		{0, 0}, {0, 0}, {1, 1}, {1, 1}, {1, 1}};
	/** Weapon types a skill may require. */
	public static String[] weaponNames = {"刀", "剑", "枪", "棍", "扇", "爪", "弓", "杖"};
}
