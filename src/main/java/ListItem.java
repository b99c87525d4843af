import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every Scene element. Layout bytes (Scene.readFrom): byte id, short x, short y, short
 * width, short height, byte upId, byte downId, byte leftId, byte rightId, boolean focusable,
 * boolean visible; then per kind: 1 Label +9, 4 Icon +6, 7 DetailPanel + boolean hidden, 8 TableList
 * + byte columnCount, 10 Holder + a nested scene (header and elements), 11 SoftKeyItem + byte
 * value; kinds 2, 3, 5, 6, 9, 12, 13 and 14 nothing more.
 */
public abstract class ListItem {
	public Scene hintPanel;
	public byte type;
	public byte id;
	public short x;
	public short y;
	public short width;
	public short height;
	public byte upId = -1;
	public byte downId = -1;
	public byte leftId = -1;
	public byte rightId = -1;
	public boolean focusable;
	public boolean visible;

	protected ListItem(Scene scene) {
		this.hintPanel = scene;
	}

	public void readFrom(DataInputStream stream) throws IOException {
		this.id = stream.readByte();
		this.x = stream.readShort();
		this.y = stream.readShort();
		this.width = stream.readShort();
		this.height = stream.readShort();
		this.upId = stream.readByte();
		this.downId = stream.readByte();
		this.leftId = stream.readByte();
		this.rightId = stream.readByte();
		this.focusable = stream.readBoolean();
		this.visible = stream.readBoolean();
	}

	public void initColors() {
	}

	public void paint(Graphics g, short scrollY) {
	}

	public void handleKey(int key) {
	}

	public void update() {
	}

	public void setSelected(boolean selected) {
	}
}
