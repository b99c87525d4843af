/*
 * Holds fixed lookup tables for game display: RGB color values, tier bytes, and Chinese names for
 * battle modes, relations, pet types and reward stats. Callers index most arrays directly. The
 * stat labels and the inherited typeNames are read through getters that return a fallback string
 * instead of failing on a too-large index.
 */
package game.config;

/**
 * 游戏标签和名称配置
 * 存储颜色表和各类显示名称
 */
public final class GameLabels extends ColorTable {

    /**
     * Six pairs of three-element rows, with every slot set to -1.
     */
    public static final short[][][] placeholderGrid = {
        {{-1,-1,-1}, {-1,-1,-1}}, {{-1,-1,-1}, {-1,-1,-1}}, {{-1,-1,-1}, {-1,-1,-1}},
        {{-1,-1,-1}, {-1,-1,-1}}, {{-1,-1,-1}, {-1,-1,-1}}, {{-1,-1,-1}, {-1,-1,-1}}
    };

    /**
     * Nine 24-bit RGB values with no alpha byte, for example 0xFF0000 for pure red.
     */
    public static final int[] colorPalette = {0xFFFFFF, 0x00FF00, 0x00AEEF, 0xEC008C, 0xFF8400, 0x11D3CC, 0x7E05CB, 0xFCFF00, 0xFF0000};

    public static final int[] colorTable = {
        0xC7B299, 0x00B300, 0x0070DD, 0xB100AB, 0xC34500, 0x1C8D6C, 0x3F137B, 0xD09F0B, 0x9C2222
    };

    /**
     * Sixteen entries, so valid indices are 0 to 15; the values are not sorted, since 0x07 comes
     * before 0x06.
     */
    public static final byte[] tierTable = {
        0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x07, 0x06,
        0x08, 0x08, 0x09, 0x09, 0x0A, 0x0A, 0x0A, 0x0C
    };

    public static String[] battleModes = {"副本", "战场", "竞技场", "帮战", "国战"};

    public static final String[] proverbs = {
        "血海深仇", "水火不容", "形同陌路", "萍水相逢", "青眼有加", "相见恨晚", "肃然起敬", "五体投地"
    };

    public static final int[] colorCodes = {0xFF0000, 0x833100, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x13DD47, 0x13DD47, 0xFFEA00};

    private static String[] statLabels = {
        "金钱:", "礼金:", "元宝:", "功勋:", "帮派贡献:", "物品:", "江湖奇遇:", "状态:",
        "称号:", "经验:", "帮派资金:", "声望:", "修为:", "姻缘:", "家族贡献:", "家族资金:",
        "桃李值:", "成就:", "强化物品:", "银票:", "繁荣值:", "精力值", "侠义值", "杀戮值", "战场积分", "掉落组", "骑魂值:", "战驹培养道具:", "通天值:"
    };

    public static String getStatLabel(int index) {
        // Only the upper bound is checked: index 28 gives "通天值:", index 29 or more gives "奖励:",
        // and a negative index still throws ArrayIndexOutOfBoundsException.
        return index < statLabels.length ? statLabels[index] : "奖励:";
    }

    public static String getTypeName(byte t) {
        // Both bounds are checked, so a negative or too-large type yields an empty string rather
        // than an exception.
        return (t < 0 || t >= typeNames.length) ? "" : typeNames[t];
    }

    public static boolean isReserved(byte type) {
        // Returns false for every type.
        return false;
    }

    public static byte stateIdle = 0;

    public static byte stateActive = 1;

    public static byte stateDone = 2;

    public static String[] numeralNames = {"", "大", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static String[] relationTitles = {"师父", "师兄", "师姐", "师弟", "师妹", "自己", "徒弟"};

    public static String[] petTypes = {"天羽", "灵兽", "悍兽", "珍兽", "盾甲", "玄壳", "两栖", "幻毒", "疾速"};

    public static byte kindZero = 0;
    public static byte kindOne = 1;
    public static byte kindTwo = 2;
    public static byte kindThree = 3;
}
