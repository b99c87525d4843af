import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One cell of an TableList row: texts in their colours, each after its icon if there is one.
 */
public final class ListRow {
	private Image[] icons;
	private int[] colors;
	private String[] texts;
	private int[] outlines;
	private int fillColor;
	private int borderColor;
	private Image background;
	private boolean centered;

	public ListRow(TableList table) {
	}

	/**
	 * outlines null, fillColor -1 and borderColor -1 mean no outline, no fill and no border.
	 * centered centres the texts in the cell instead of starting them at its left edge.
	 */
	public final void setContent(Image[] icons, int[] colors, String[] texts, int[] outlines, int fillColor, int borderColor, Image background, boolean centered) {
		this.icons = icons;
		this.colors = colors;
		this.texts = texts;
		this.outlines = outlines;
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.background = background;
		this.centered = centered;
	}

	public final void paint(Graphics g, int x, int y, int w, int h) {
		if(this.background != null) {
			g.drawImage(this.background, x, y, GameConfig.boxWidth);
		}

		if(this.fillColor != -1) {
			g.setColor(this.fillColor);
			g.fillRect(x, y, w, h);
		}

		if(this.borderColor != -1) {
			g.setColor(this.borderColor);
			g.drawRect(x, y, w, h);
		}

		int left = x + 2;
		for(int i = 0; this.texts != null && i < this.texts.length; ++i) {
			if(this.icons != null && this.icons[i] != null) {
				g.drawImage(this.icons[i], left, y, GameConfig.boxWidth);
				left += this.icons[i].getWidth() + 2;
			}

			if(this.texts[i] != null) {
				int outline = this.outlines != null ? this.outlines[i] : -1;
				if(this.centered) {
					Painter.drawText(this.texts[i], x + (w >> 1), y + 2, Graphics.TOP | Graphics.HCENTER, outline, this.colors[i], g);
				} else {
					Painter.drawText(this.texts[i], left, y + 2, GameConfig.boxWidth, outline, this.colors[i], g);
				}
			}
		}
	}
}
