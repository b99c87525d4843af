import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A war mount (战骑) as HeroBattleScreen shows it in its grids and boxes.
 */
public final class Mount extends BaseUnit implements GridCell {
	/**
	 * 0 idle, 2 main and 3 secondary mount of the mutual-help party.
	 */
	public byte slotState;
	private short iconId;
	private String name;
	private byte level;
	private Image model;

	/**
	 * Field order: int id, short iconId, string name, byte level, byte slotState. An id of 0 is an
	 * empty place and nothing more follows; it returns false.
	 */
	public final boolean read(DataReader reader) {
		this.id = reader.readInt();
		if (this.id == 0) {
			return false;
		}
		this.iconId = reader.readShort();
		this.name = reader.readString();
		this.level = reader.readByte();
		this.slotState = reader.readByte();
		this.model = ImageLoader.loadIcon(this.iconId);
		return true;
	}

	public final void dispose() {
		this.model = null;
		this.name = null;
	}

	// The model, centred on (x, y).
	public final void paint(Graphics g, int x, int y) {
		if (this.model != null) {
			g.drawImage(this.model, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// The name, centred above the bottom edge y.
	public final void paintQuantity(Graphics g, int x, int y) {
		if (this.name != null) {
			g.setColor(Colors.labelText);
			g.drawString(this.name, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// The level at the top-left corner.
	public final void paintBack(Graphics g, int x, int y) {
		if (this.level > 0) {
			g.setColor(Colors.normal);
			g.drawString(this.level + "级", x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	// 主 or 从 at the top-right corner for the main and secondary mount.
	public final void paintFront(Graphics g, int x, int y) {
		if (this.slotState == 2 || this.slotState == 3) {
			g.setColor(Colors.HIGHLIGHT);
			g.drawString(this.slotState == 2 ? "主" : "从", x - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
