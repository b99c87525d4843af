import javax.microedition.lcdui.Graphics;

/**
 * Type 5 element: no layout file or code uses it, so it holds only the base fields.
 */
public final class Message extends ListItem {
	public Message(Scene scene) {
		super(scene);
		super.type = 5;
	}

	public final void paint(Graphics gfx, short scroll) {}

	public final void handleKey(int key) {}

	public final void update() {}

	public final void setSelected(boolean selected) {}
}
