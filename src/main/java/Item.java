/**
 * A bag item. type and category are codes the server gives; qualityIndex indexes
 * GameLabels.colorPalette.
 */
public class Item {
	public int id;
	public int itemId;
	public byte type;
	public byte baseType;
	public byte category;
	public boolean isSkill;
	public String name;
	public int value;
	public byte qualityIndex;
	public short level;
	public int price;
	public int count;
	public String[] labels;
	public short action;
	public byte kind;

	public final short getAction() {
		return this.action;
	}
}
