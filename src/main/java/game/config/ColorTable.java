package game.config;

/**
 * Name tables indexed by the bytes the server sends.
 */
public class ColorTable {
	/** Unit type names; no unit types are named by this client yet. */
	public static String[] typeNames = {};
	public static String[] genderNames = {"男", "女"};
	public static String[] sectNames = {"无门派"};
}
