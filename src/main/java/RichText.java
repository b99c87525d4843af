import game.config.GameLabels;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A rich-text block wrapped to a width. "<#|c=N|...|$>text</#>" shows text in palette colour N
 * (the highlight colour when N is past the palette), and "\n" breaks a line.
 */
public final class RichText {
	/** Lines; each holds runs {String text, Integer colour}. */
	private final Vector lines = new Vector();
	private Vector line = new Vector();
	private final StringBuffer run = new StringBuffer();
	private int runColor;

	public RichText(String text, int color, short width) {
		Font font = GameConfig.defaultFont;
		this.runColor = color;
		int lineWidth = 0;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (text.startsWith("<#|", i)) {
				int end = text.indexOf("$>", i);
				this.endRun();
				this.runColor = colorOf(text.substring(i, end), color);
				i = end + 2;
			} else if (text.startsWith("</#>", i)) {
				this.endRun();
				this.runColor = color;
				i += 4;
			} else if (c == '\n') {
				this.endLine();
				lineWidth = 0;
				i++;
			} else {
				int w = font.charWidth(c);
				if (lineWidth + w > width && lineWidth > 0) {
					this.endLine();
					lineWidth = 0;
				}
				if (c != '\r') {
					this.run.append(c);
					lineWidth += w;
				}
				i++;
			}
		}
		this.endLine();
	}

	private static int colorOf(String tag, int color) {
		int at = tag.indexOf("|c=");
		if (at == -1) {
			return color;
		}
		int end = tag.indexOf('|', at + 3);
		int index = Integer.parseInt(tag.substring(at + 3, end));
		return index >= 0 && index < GameLabels.colorPalette.length ? GameLabels.colorPalette[index] : Colors.HIGHLIGHT;
	}

	private void endRun() {
		if (this.run.length() > 0) {
			this.line.addElement(new Object[] {this.run.toString(), new Integer(this.runColor)});
			this.run.setLength(0);
		}
	}

	private void endLine() {
		this.endRun();
		this.lines.addElement(this.line);
		this.line = new Vector();
	}

	public final int lineCount() {
		return this.lines.size();
	}

	/**
	 * Draws lines first to last one font row apart from y (the agreement pager passes the last line
	 * of its page, the others lineCount()); centred lines are centred on x, others start at x. An
	 * outline colour other than -1 borders the glyphs.
	 */
	public final void draw(int x, int y, int first, int last, Graphics g, int outline, boolean centered) {
		Font font = GameConfig.defaultFont;
		for (int i = first; i <= last && i < this.lines.size(); i++) {
			Vector runs = (Vector) this.lines.elementAt(i);
			int cx = x;
			if (centered) {
				int w = 0;
				for (int j = 0; j < runs.size(); j++) {
					w += font.stringWidth((String) ((Object[]) runs.elementAt(j))[0]);
				}
				cx -= w >> 1;
			}
			for (int j = 0; j < runs.size(); j++) {
				Object[] r = (Object[]) runs.elementAt(j);
				String s = (String) r[0];
				Painter.drawText(s, cx, y + (i - first) * GameConfig.fontHeight, 20, outline, ((Integer) r[1]).intValue(), g);
				cx += font.stringWidth(s);
			}
		}
	}
}
