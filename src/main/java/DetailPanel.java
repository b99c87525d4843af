import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Type 7 element. A hidden panel is painted only while it is the active element, on top of the
 * others.
 */
public final class DetailPanel extends ListItem {
	public boolean hidden;

	public DetailPanel(Scene scene) {
		super(scene);
		super.type = 7;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		this.hidden = stream.readBoolean();
	}

	public final void paint(Graphics gfx, short scroll) {
		gfx.setColor(Colors.selectionFill);
		gfx.fillRect(super.x, super.y - scroll, super.width, super.height);
	}

	public final void handleKey(int key) {
		super.hintPanel.selectSlot(super.id, key);
	}
}
