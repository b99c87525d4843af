import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Type 10 element: a nested scene, read from the layout right after the base fields.
 */
public final class Holder extends ListItem {
	public Scene owner;

	public Holder(Scene parent, Scene nested) {
		super(parent);
		super.type = 10;
		this.owner = nested;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		this.owner.readFrom(stream);
	}

	public final void paint(Graphics gfx, short scroll) {
		this.owner.paint(gfx);
	}

	public final void handleKey(int key) {
		this.owner.handleKey(key);
	}

	public final void update() {
		this.owner.disposeElements();
	}

	/** Selects cell index of the nested grid. */
	public final void select(byte index) {
		this.owner.setActiveId(index);
	}
}
