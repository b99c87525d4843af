/**
 * A row of a ChatPanel list: a player and the player they are linked to.
 */
public final class ChatItem {
	public int id;
	public String name;
	public byte kind;
	public boolean status;
	public short level;
	public byte rank;
	public int targetId;
	public String targetName;
	public short targetLevel;
}
