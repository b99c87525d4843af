import javax.microedition.lcdui.Graphics;

/**
 * A text box over the screen: the text wrapped to 220 px in one colour, up and down scroll it by
 * a line. The exit screen (canvas state 14) shows the welcome text in it.
 */
public final class SubMenu {
	private String[] lines;
	private int color;
	private int topLine = 0;

	public SubMenu(Object owner, String text, int color, Object icon, byte style) {
		this.lines = StringUtil.wrap(text, 220);
		this.color = color;
	}

	public final void handleKey(int key) {
		if ((key == -1 || key == 50) && this.topLine > 0) {
			--this.topLine;
		} else if ((key == -2 || key == 56) && this.topLine < this.lines.length - GameConfig.rowHeight) {
			++this.topLine;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(this.color);
		g.setFont(GameConfig.defaultFont);
		for (int i = 0; i < GameConfig.rowHeight && this.topLine + i < this.lines.length; i++) {
			g.drawString(this.lines[this.topLine + i], 10, 30 + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
