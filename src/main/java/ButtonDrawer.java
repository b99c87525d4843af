import javax.microedition.lcdui.Graphics;

/**
 * Draws the menu boxes and buttons on the Graphics the canvas hands it each frame.
 */
public final class ButtonDrawer {
	private static ButtonDrawer instance;
	private Graphics graphics;

	public static ButtonDrawer getInstance() {
		if (instance == null) {
			instance = new ButtonDrawer();
		}
		return instance;
	}

	public final void setGraphics(Graphics g) {
		this.graphics = g;
	}

	/** Style 0: a double frame only; 1: a filled panel; 2: a selected button; other: a plain button. */
	public final void drawButton(byte style, int x, int y, int w, int h) {
		Graphics g = this.graphics;
		switch (style) {
		case 0:
			g.setColor(0x6DAD85);
			g.drawRect(x, y, w - 1, h - 1);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
			break;
		case 1:
			Painter.drawPanel(x, y, w, h, 0, 0, 0x1A361A, 0x5E463A, g);
			break;
		case 2:
			Painter.drawPanel(x, y, w, h, 0, 0, 0x6DAD85, 0xFCFF00, g);
			break;
		default:
			Painter.drawBox(x, y, w, h, 0x1A361A, g);
		}
	}
}
