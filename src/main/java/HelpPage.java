/*
 * Keeps the text passed to setContent as lines wrapped to the element's width and paints them one
 * font row apart, shifted up by the scroll. update drops the lines, so nothing paints until
 * setContent runs again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Type 3 element: a block of text wrapped to the element's width.
 */
public final class HelpPage extends ListItem {
	private String[] lines;

	public HelpPage(Scene scene) {
		super(scene);
		super.type = 3;
	}

	public final void setContent(String text) {
		this.lines = StringUtil.wrap(text, super.width);
	}

	public final void paint(Graphics gfx, short scroll) {
		for(int i = 0; this.lines != null && i < this.lines.length; ++i) {
			Painter.drawText(this.lines[i], super.x, super.y - scroll + i * GameConfig.fontHeight, GameConfig.boxWidth, -1, Colors.defaultText, gfx);
		}
	}

	public final void handleKey(int key) {
		super.hintPanel.selectSlot(super.id, key);
	}

	public final void update() {
		this.lines = null;
	}
}
