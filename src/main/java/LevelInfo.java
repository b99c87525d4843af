/**
 * Holds one level number as a public byte field, with no other state.
 */
public final class LevelInfo {
	public byte level;
}
