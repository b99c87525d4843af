/*
 * Defines an item of type 4 that reads a source offset and a frame number after the shared item
 * data. It paints one region of the first effect image, shifted up by the scroll amount. It
 * ignores keys, updates and selection changes.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Icon extends ListItem {
	private byte offsetX;
	private byte offsetY;
	private int frame;

	public Icon(Scene scene) {
		super(scene);
		super.type = 4;
		super.visible = false;
	}

	public final void readFrom(DataInputStream stream) {
		try {
            super.readFrom(stream);
			// Set again after the shared read, so the icon stays hidden whatever that read left in
			// visible.
			super.visible = false;
			this.offsetX = stream.readByte();
			this.offsetY = stream.readByte();
			this.frame = stream.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void paint(Graphics gfx, short scroll) {
		Painter.drawRegion(gfx, GameConfig.effectImages[0], this.offsetX, this.offsetY, super.width, super.height, this.frame, super.x, super.y - scroll, GameConfig.boxWidth);
	}

	public final void handleKey(int key) {}

	public final void update() {}

	public final void setSelected(boolean selected) {}
}
