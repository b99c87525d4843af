import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pet in a cell of the pet depot or of the pet bag (PetScreen.readDepot).
 */
public final class DepotPet extends PetSummary implements GridCell {
	private short iconId;
	private String name;
	private byte level;
	private Image icon;

	/**
	 * Field order: int petId, short iconId, string name, byte level, byte state. An id of 0 is an
	 * empty place and nothing more follows; it returns false.
	 */
	public final boolean read(DataReader reader) {
		this.petId = reader.readInt();
		if (this.petId == 0) {
			return false;
		}
		this.iconId = reader.readShort();
		this.name = reader.readString();
		this.level = reader.readByte();
		this.state = reader.readByte();
		this.icon = ImageLoader.loadIcon(this.iconId);
		return true;
	}

	public final void release() {
		this.icon = null;
		this.name = null;
	}

	public final void paint(Graphics g, int x, int y) {
		if (this.icon != null) {
			g.drawImage(this.icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// 出战 at the top-right corner for a pet that is not resting.
	public final void paintFront(Graphics g, int x, int y) {
		if (this.state != 0) {
			g.setColor(Colors.HIGHLIGHT);
			g.drawString("出战", x - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void paintQuantity(Graphics g, int x, int y) {
		if (this.name != null) {
			g.setColor(Colors.labelText);
			g.drawString(this.name, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void paintBack(Graphics g, int x, int y) {
		g.setColor(Colors.normal);
		g.drawString(this.level + "级", x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
	}
}
