import game.config.GameLabels;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing routines for the fixed 240x320 screen: a 28-px title bar at the top, content
 * down to y 296 and the soft-key bar below it.
 */
public final class Painter {
	private static final int BAR = 0x1A361A;
	private static final int BORDER = 0x6DAD85;
	private static final int PANEL = 0x222B38;
	private static final int PANEL_BORDER = 0x5E463A;
	private static final int TITLE_TEXT = 0xFFF799;

	public static int waitTicks;
	public static int waitLimit = 300;
	public static int progress;
	public static int progressMax = 100;
	public static int scrollPosition;
	/** Screen waiting to be shown once the front end is left; cleared when the game starts. */
	public static Object pending;
	public static Image loadingImage;

	private static String softKeyName(byte id) {
		switch (id) {
		case 0: return "确定";
		case 1: return "返回";
		case 2: return "选择";
		case 14: return "升级";
		case 33: return "激活";
		case 34: return "装备";
		case 35: return "携带";
		case 36: return "扩充";
		case 37: return "查看";
		case 38: return "洗炼";
		default: return null;
		}
	}

	/** Draws text at the anchor; an outline colour other than -1 draws a one-pixel border around the glyphs. */
	public static void drawText(String text, int x, int y, int anchor, int outline, int color, Graphics g) {
		g.setFont(GameConfig.defaultFont);
		if (outline != -1) {
			g.setColor(outline);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** Wraps the text to the width left and right of x and returns the number of lines drawn. */
	public static int drawText(String text, int x, int y, int color, Graphics g) {
		return drawText(text, x, y, 240 - (x << 1), 20, -1, color, g);
	}

	public static int drawText(String text, int x, int y, int width, int anchor, int outline, int color, Graphics g) {
		String[] lines = StringUtil.wrap(text, width);
		for (int i = 0; i < lines.length; i++) {
			drawText(lines[i], x, y + i * GameConfig.fontHeight, anchor, outline, color, g);
		}
		return lines.length;
	}

	/** Text with a border; style 1 draws the border two pixels wide. */
	public static void drawBorderedText(Graphics g, String text, int x, int y, int anchor, int outline, int color, int style) {
		if (style == 1) {
			g.setColor(outline);
			g.drawString(text, x - 2, y, anchor);
			g.drawString(text, x + 2, y, anchor);
			g.drawString(text, x, y - 2, anchor);
			g.drawString(text, x, y + 2, anchor);
		}
		drawText(text, x, y, anchor, outline, color, g);
	}

	/** Draws the lines one font row apart and returns the y below the last one. */
	public static int drawLines(Graphics g, String[] lines, int x, int y) {
		// A reply with no rows leaves its lines null: nothing to draw.
		if (lines == null) {
			return y;
		}
		drawList(g, lines, x, y, 0xFFFFFF, 0, lines.length);
		return y + lines.length * GameConfig.fontHeight;
	}

	public static void drawList(Graphics g, String[] lines, int x, int y, int color, int first, int count) {
		for (int i = 0; i < count && first + i < lines.length; i++) {
			drawText(lines[first + i], x, y + i * GameConfig.fontHeight, 20, -1, color, g);
		}
	}

	public static void clearScreen(Graphics g) {
		resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	public static void drawTitle(String title, Graphics g) {
		g.setColor(BAR);
		g.fillRect(0, 0, 240, 28);
		g.setColor(BORDER);
		g.drawLine(0, 27, 240, 27);
		drawText(title, 120, (28 - GameConfig.fontHeight) >> 1, 17, 0, TITLE_TEXT, g);
	}

	/** The soft-key bar: left label at the left edge, right label at the right edge; null leaves a side empty. */
	public static void drawSoftKeys(String left, String right, Graphics g) {
		g.setColor(BAR);
		g.fillRect(0, 296, 240, 24);
		g.setColor(BORDER);
		g.drawLine(0, 296, 240, 296);
		if (left != null) {
			drawText(left, 4, 318, 36, 0, 0xFFFFFF, g);
		}
		drawSoftKeyLabelsAt(296, null, right, g);
	}

	/** The fire key's label in the middle of a soft-key bar whose top is y, and the right soft key's; null leaves one empty. */
	public static void drawSoftKeyLabelsAt(int y, String fire, String right, Graphics g) {
		if (fire != null) {
			drawText(fire, 120, y + 22, 33, 0, 0xFFFFFF, g);
		}
		if (right != null) {
			drawText(right, 236, y + 22, 40, 0, 0xFFFFFF, g);
		}
	}

	/** Soft keys by label id (0 确定, 1 返回, ...); -1 leaves a side empty. */
	public static void drawSoftKeys(byte left, byte right, Graphics g) {
		drawSoftKeys(softKeyName(left), softKeyName(right), g);
	}

	/** A one-line hint centred just above the soft-key bar. */
	public static void drawHint(String hint, Graphics g) {
		drawText(hint, 120, 295, 33, 0, 0xFCFF00, g);
	}

	public static void fillPanel(int x, int y, int w, int h, int color, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/** The dark content panel with its border. */
	public static void fillPanel(Graphics g, int x, int y, int w, int h) {
		drawPanel(x, y, w, h, 0, 0, PANEL, PANEL_BORDER, g);
	}

	/** A dialog panel with a double border. */
	public static void drawPanel(int x, int y, int w, int h, Graphics g) {
		drawPanel(x, y, w, h, 1, 2, BAR, BORDER, g);
	}

	/** Fills the panel and draws borders + 1 rectangles, gap pixels apart, in the border colour. */
	public static void drawPanel(int x, int y, int w, int h, int borders, int gap, int fill, int border, Graphics g) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		for (int i = 0; i <= borders; i++) {
			int d = i * gap;
			g.drawRect(x + d, y + d, w - 1 - (d << 1), h - 1 - (d << 1));
		}
	}

	public static void drawBox(int x, int y, int w, int h, int color, Graphics g) {
		drawPanel(x, y, w, h, 0, 0, color, BORDER, g);
	}

	/** An outlined cell with its label centred; a null label draws the outline only. */
	public static void drawLabelBox(Graphics g, int x, int y, int w, int h, String label, int color) {
		g.setColor(PANEL_BORDER);
		g.drawRect(x, y, w - 1, h - 1);
		if (label != null) {
			drawText(label, x + (w >> 1), y + ((h - GameConfig.fontHeight) >> 1), 17, -1, color, g);
		}
	}

	public static void drawFrame(int x, int y, int w, int h, int color, Graphics g) {
		drawPanel(x, y, w, h, 1, 2, color, BORDER, g);
	}

	/** A message panel in the middle of the screen with the given soft keys. */
	public static void drawDialog(Graphics g, String text, String left, String right) {
		String[] lines = StringUtil.wrap(text, 200);
		int h = lines.length * GameConfig.fontHeight + 20;
		int y = (320 - h) >> 1;
		drawPanel(10, y, 220, h, g);
		for (int i = 0; i < lines.length; i++) {
			drawText(lines[i], 120, y + 10 + i * GameConfig.fontHeight, 17, -1, 0xFFFFFF, g);
		}
		if (left != null || right != null) {
			drawSoftKeys(left, right, g);
		}
	}

	public static void drawDialog(Graphics g, RichText text, String left, String right) {
		int h = text.lineCount() * GameConfig.fontHeight + 20;
		int y = (320 - h) >> 1;
		drawPanel(10, y, 220, h, g);
		text.draw(120, y + 10, 0, text.lineCount(), g, -1, true);
		if (left != null || right != null) {
			drawSoftKeys(left, right, g);
		}
	}

	/** Style 0: 确定; 1: 返回; 2: 确定 and 返回; other: no keys. */
	public static void drawDialog(Graphics g, String text, byte style) {
		switch (style) {
		case 0:
			drawDialog(g, text, "确定", null);
			break;
		case 1:
			drawDialog(g, text, null, "返回");
			break;
		case 2:
			drawDialog(g, text, "确定", "返回");
			break;
		default:
			drawDialog(g, text, null, null);
		}
	}

	/** A prompt under a title; style 0 shows 确定, 3 确定 and 返回. */
	public static void drawText(Graphics g, String title, String text, byte style) {
		drawDialog(g, text, style == 3 ? (byte) 2 : style);
		if (title != null) {
			drawTitle(title, g);
		}
	}

	/** Anchor -1 centres the image on (x, y). */
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null) {
			g.drawImage(image, x, y, anchor == -1 ? Graphics.HCENTER | Graphics.VCENTER : anchor);
		}
	}

	/** The image with its top-left corner at (x, y), mirrored as flipX and flipY say. */
	public static void drawImageFlipped(Graphics g, Image image, int x, int y, boolean flipX, boolean flipY) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), ImageLoader.getTransform(flipX, flipY), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** The waiting notice; each call counts one tick towards waitLimit. */
	public static void drawWaiting(Graphics g) {
		waitTicks++;
		drawWaiting(g, waitTicks);
	}

	public static void drawWaiting(Graphics g, int frame) {
		StringBuffer text = new StringBuffer("请稍候");
		for (int i = frame / 5 % 4; i > 0; i--) {
			text.append('.');
		}
		drawDialog(g, text.toString(), null, null);
	}

	/** The connection progress bar; each call advances progress towards progressMax. */
	public static void drawConnecting(Graphics g) {
		if (progress < progressMax) {
			progress++;
		}
		drawProgress(progress * 100 / progressMax, 170, g, 100);
	}

	/** A bar across the screen at y, filled percent/max; loadingImage, when loaded, marks the filled end. */
	public static void drawProgress(int percent, int y, Graphics g, int max) {
		int w = 200 * percent / max;
		g.setColor(BORDER);
		g.drawRect(20, y, 200, 8);
		g.setColor(0xFCFF00);
		g.fillRect(21, y + 1, w - 1 < 0 ? 0 : w - 1, 7);
		if (loadingImage != null) {
			g.drawImage(loadingImage, 20 + w, y + 4, 3);
		}
	}

	/** A filled gauge, percent of width. */
	public static void drawGauge(Graphics g, byte percent, int x, int y, int width) {
		g.setColor(BORDER);
		g.drawRect(x, y, width, 6);
		g.setColor(0x00B300);
		g.fillRect(x + 1, y + 1, (width - 1) * percent / 100, 5);
	}

	/** A bar of value against max with the difference text after it; returns the y below the bar. */
	public static int drawValueBar(Graphics g, String diffText, int diffColor, boolean vertical, int value, int max, int x, int y, int w, int h) {
		int fill = max <= 0 ? 0 : (value > max ? max : value) * (vertical ? h : w) / max;
		g.setColor(PANEL_BORDER);
		g.drawRect(x, y, w, h);
		g.setColor(0x00AEEF);
		if (vertical) {
			g.fillRect(x + 1, y + h - fill + 1, w - 1, fill - 1 < 0 ? 0 : fill - 1);
		} else {
			g.fillRect(x + 1, y + 1, fill - 1 < 0 ? 0 : fill - 1, h - 1);
		}
		drawText(value + "/" + max, x + (w >> 1), y + ((h - GameConfig.fontHeight) >> 1), 17, 0, 0xFFFFFF, g);
		if (diffText != null) {
			drawText(diffText, x + w + 2, y, 20, -1, diffColor, g);
		}
		return y + h;
	}

	public static void drawNumber(int x, int y, int value, Graphics g) {
		drawText(String.valueOf(value), x, y, 20, 0, 0xFFFFFF, g);
	}

	/** An amount with its currency: the icon when given, else the currency's name after the number. */
	public static void drawNumber(Image icon, long value, int x, int y, byte currency, int color, Graphics g) {
		if (icon != null) {
			g.drawImage(icon, x, y, 20);
			x += icon.getWidth() + 2;
		}
		String text = String.valueOf(value);
		if (icon == null) {
			String name = GameLabels.getStatLabel(currency);
			text += name.endsWith(":") ? name.substring(0, name.length() - 1) : name;
		}
		drawText(text, x, y, 20, -1, color, g);
	}

	/** Time left until the deadline (milliseconds of ImageLoader.currentTime) as h:mm:ss. */
	public static void drawCountdown(long deadline, Graphics g, int x, int y) {
		long s = (deadline - ImageLoader.currentTime()) / 1000;
		if (s < 0) {
			s = 0;
		}
		long m = s / 60 % 60;
		long sec = s % 60;
		drawText(s / 3600 + ":" + (m < 10 ? "0" : "") + m + ":" + (sec < 10 ? "0" : "") + sec, x, y, 20, -1, 0xFFFFFF, g);
	}

	/** A selection frame around a cell; style 1 one pixel, 2 two pixels wide. */
	public static void drawHighlight(int x, int y, int w, int h, byte style, Graphics g) {
		g.setColor(0xFCFF00);
		for (int i = 0; i < style; i++) {
			g.drawRect(x + i, y + i, w - (i << 1), h - (i << 1));
		}
	}

	/** A small downward arrow whose tip is at (x, y); style 1 yellow, others white. */
	public static void drawCursor(int x, int y, byte style, Graphics g) {
		g.setColor(style == 1 ? 0xFCFF00 : 0xFFFFFF);
		g.fillTriangle(x - 4, y - 6, x + 4, y - 6, x, y);
	}

	/** The 20-px slot frame of an item of the given kind (0 plain). */
	public static void drawSlotFrame(Graphics g, byte kind, int x, int y) {
		drawPanel(x, y, 20, 20, 0, 0, PANEL, GameLabels.colorTable[kind < 0 || kind >= GameLabels.colorTable.length ? 0 : kind], g);
	}

	public static void drawSlotFrame(int x, int y, int w, int h, Graphics g) {
		fillPanel(g, x, y, w, h);
	}

	/** Draws the region (sx, sy, w, h) of the image with its top-left at (x, y). */
	public static void drawImageRegion(Image image, Graphics g, int x, int y, int sx, int sy, int w, int h) {
		g.drawRegion(image, sx, sy, w, h, 0, x, y, 20);
	}

	public static void drawImageRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, boolean flipX, boolean flipY) {
		g.drawRegion(image, sx, sy, w, h, ImageLoader.getTransform(flipX, flipY), x, y, 20);
	}

	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	/** A vertical bar at x: the thumb shows the visible part of the total at pos. */
	public static void drawScrollBar(int total, int visible, int pos, int x, int y, int h, Graphics g) {
		if (total <= visible || total <= 0) {
			return;
		}
		int thumb = h * visible / total;
		if (thumb < 4) {
			thumb = 4;
		}
		int top = y + (h - thumb) * (pos > total - visible ? total - visible : pos) / (total - visible);
		g.setColor(BAR);
		g.fillRect(x, y, 3, h);
		g.setColor(BORDER);
		g.fillRect(x, top, 3, thumb);
	}

	/** The help page's bar between the title and the soft keys: scroll pos of total content height. */
	public static void drawScrollBar(Graphics g, int pos, int total, int x, int width, int thumbColor, int trackColor, int borderColor) {
		int h = 268;
		int thumb = total <= h ? h : h * h / total;
		int top = 28 + (total <= h ? 0 : (h - thumb) * pos / (total - h));
		drawPanel(x, 28, width, h, 0, 0, trackColor, borderColor, g);
		g.setColor(thumbColor);
		g.fillRect(x, top, width, thumb);
	}

	/** "page/count" centred at x, with arrows when more pages exist on either side. */
	public static void drawPager(Graphics g, int page, int count, int x, int y, boolean highlighted) {
		int color = highlighted ? 0xFCFF00 : 0xFFFFFF;
		drawText((page + 1) + "/" + count, x, y, 17, 0, color, g);
		if (page > 0) {
			drawText("<", x - 30, y, 17, 0, color, g);
		}
		if (page < count - 1) {
			drawText(">", x + 30, y, 17, 0, color, g);
		}
	}

	/** A marker at the right edge at the page's share of the height h. */
	public static void drawPageIndicator(int count, int color, int page, int x, int y, int h, Graphics g) {
		if (count <= 0) {
			return;
		}
		int seg = h / count;
		g.setColor(BAR);
		g.fillRect(x - 3, y, 3, h);
		g.setColor(color == -1 ? BORDER : color);
		g.fillRect(x - 3, y + seg * page, 3, seg);
	}

	/** Text entry field: the selected one is highlighted and shows a blinking caret; masked shows stars. */
	public static void drawInputField(Graphics g, String text, int x, int y, int w, int h, int index, int selected, boolean masked, int tick) {
		drawPanel(x, y, w, h, 0, 0, 0, index == selected ? 0xFCFF00 : BORDER, g);
		String shown = text == null ? "" : text;
		if (masked) {
			StringBuffer stars = new StringBuffer();
			for (int i = shown.length(); i > 0; i--) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		g.setClip(x + 1, y + 1, w - 2, h - 2);
		drawText(shown, x + 4, y + ((h - GameConfig.fontHeight) >> 1), 20, -1, 0xFFFFFF, g);
		if (index == selected && tick % 20 < 10) {
			int cx = x + 4 + GameConfig.defaultFont.stringWidth(shown);
			g.drawLine(cx, y + 4, cx, y + h - 5);
		}
		resetClip(g);
	}

	/** The menu backdrop: a dark band from y top to y bottom with a bordered edge. */
	public static void drawBackground(int top, int bottom, Graphics g) {
		g.setColor(BAR);
		g.fillRect(0, top, 240, bottom - top);
		g.setColor(BORDER);
		g.drawLine(0, top, 240, top);
		g.drawLine(0, bottom - 1, 240, bottom - 1);
	}

	/** A button label: style 0 plain, 1 highlighted. */
	public static void drawLabel(int x, int y, String text, Graphics g, byte style) {
		drawBox(x - 4, y - 2, GameConfig.defaultFont.stringWidth(text) + 8, GameConfig.fontHeight + 4, style == 1 ? BORDER : BAR, g);
		drawText(text, x, y, 20, -1, 0xFFFFFF, g);
	}

	/** Text centred at x in a filled box; style 2 adds a border. */
	public static void drawCenteredLabel(String text, int x, int y, int textColor, int fillColor, Graphics g, byte style) {
		int w = GameConfig.defaultFont.stringWidth(text) + 12;
		int h = GameConfig.fontHeight + 4;
		g.setColor(fillColor);
		g.fillRect(x - (w >> 1), y, w, h);
		if (style == 2) {
			g.setColor(textColor);
			g.drawRect(x - (w >> 1), y, w - 1, h - 1);
		}
		drawText(text, x, y + 2, 17, -1, textColor, g);
	}

	/** A bordered box of the given fill with the text aligned by align (0 left, 1 centre, else right). */
	public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int fill, int align) {
		drawBox(x, y, w, h, fill, g);
		int ty = y + ((h - GameConfig.fontHeight) >> 1);
		if (align == 0) {
			drawText(text, x + 2, ty, 20, -1, 0xFFFFFF, g);
		} else if (align == 1) {
			drawText(text, x + (w >> 1), ty, 17, -1, 0xFFFFFF, g);
		} else {
			drawText(text, x + w - 2, ty, 24, -1, 0xFFFFFF, g);
		}
	}

	/** A button centred at x; the selected one is highlighted. */
	public static void drawButton(String text, int x, int y, Graphics g, byte style, boolean selected) {
		int w = GameConfig.defaultFont.stringWidth(text) + 16;
		ButtonDrawer.getInstance().setGraphics(g);
		ButtonDrawer.getInstance().drawButton((byte) (selected ? 2 : 3), x - (w >> 1), y, w, GameConfig.fontHeight + 6);
		drawText(text, x, y + 3, 17, -1, selected ? 0xFCFF00 : 0xFFFFFF, g);
	}

	/**
	 * One column of a list: rows of text from top, one per font line, at most rows of them,
	 * scrolled so the selected row shows. Null or empty entries show emptyText. With highlight
	 * the selected row gets a bar across the column's width.
	 */
	public static void drawColumn(int x, int width, int top, String[] texts, int selected, Graphics g, boolean highlight, byte rows, String emptyText) {
		int first = selected >= rows ? selected - rows + 1 : 0;
		for (int i = first; i < texts.length && i < first + rows; i++) {
			int y = top + (i - first) * GameConfig.fontHeight;
			if (highlight && i == selected) {
				g.setColor(Colors.selectionFill);
				g.fillRect(x - 2, y, width, GameConfig.fontHeight);
			}
			String text = StringUtil.isEmpty(texts[i]) ? emptyText : texts[i];
			drawText(text, x, y, 20, -1, i == selected ? Colors.HIGHLIGHT : Colors.normal, g);
		}
	}

	/** Text wrapped to the width, at most maxLines lines. */
	public static void drawParagraph(Graphics g, String text, int x, int y, int width, int color, int maxLines) {
		drawList(g, StringUtil.wrap(text, width), x, y, color, 0, maxLines);
	}

	/** A 4-px bar filled in proportion to value / max. */
	public static void drawBar(int x, int y, int width, int value, int max, Graphics g) {
		g.setColor(PANEL);
		g.fillRect(x, y, width, 4);
		if (max > 0 && value > 0) {
			g.setColor(0x00AEEF);
			g.fillRect(x, y, (int) ((long) width * Math.min(value, max) / max), 4);
		}
		g.setColor(BORDER);
		g.drawRect(x - 1, y - 1, width + 1, 5);
	}

	/** The number of a 20-px slot at its bottom-right corner. */
	public static void drawSlotNumber(int x, int y, int n, Graphics g) {
		drawText(String.valueOf(n), x + 19, y + 20, 40, 0, 0xFFFFFF, g);
	}

	/** The player's money after the 金钱 label; outlined draws it with a black border. */
	public static void drawMoney(Graphics g, long money, int x, int y, boolean outlined) {
		drawText(GameLabels.getStatLabel(0) + money, x, y, 20, outlined ? 0 : -1, 0xFCFF00, g);
	}
}
