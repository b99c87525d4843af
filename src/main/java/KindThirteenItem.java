import javax.microedition.lcdui.Graphics;

/**
 * Type 13 element: no layout file or code uses it, so it holds only the base fields.
 */
public final class KindThirteenItem extends ListItem {
	public KindThirteenItem(Scene scene) {
		super(scene);
		super.type = 13;
	}

	public final void paint(Graphics gfx, short scroll) {}

	public final void handleKey(int key) {}

	public final void update() {}

	public final void setSelected(boolean selected) {}
}
