/*
 * Draws a timed text bubble. setText wraps the text to at most maxWidth and caps its height at two
 * font lines. draw then places a boxed background, arrow images and the wrapped lines around an
 * anchor point. A lifetime of zero never expires; otherwise draw stops painting once elapsed
 * passes lifetime. Plain mode skips the arrows and centers the text above the point, while show
 * and drawAt set that point before the text is set or drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class SpeechBubble
{
	private short lifetime;
	private byte anchor;
	private int textWidth;
	private int textHeight;
	private String lines[];
	private short lineCount;
	private short elapsed;
	private boolean active;
	private short posX;
	private short posY;
	/**
	 * Two font lines; with fontHeight 12 this is 24.
	 */
	private static final short maxHeight = (short)(GameConfig.fontHeight << 1);
	/**
	 * Eight times charWidthCjk; text wider than this wraps onto more lines.
	 */
	private static final short maxWidth = (short)(GameConfig.charWidthCjk << 3);
	private boolean plain;

	public SpeechBubble()
	{
		this((short)0);
	}

	public SpeechBubble(boolean flag)
	{
		this((short)0);
		this.plain = true;
	}
	
	public SpeechBubble(short val)
	{
		// Anchor 5 centers the text above the point.
		this.anchor = 5;
		this.lifetime = val;
		this.plain = false;
	}

	public final void reset()
	{
		this.active = false;
		this.lineCount = 0;
		this.lines = null;
	}

	public final void setText(String text)
	{
		// Empty text leaves any earlier lines and the active flag unchanged.
		if (StringUtil.isEmpty(text))
		{
			return;
		}

		this.textWidth = (GameConfig.defaultFont.stringWidth(text));
		// The width is the full string width capped at maxWidth, so short text stays on one line
		// at its own width.
		this.textWidth = (this.textWidth > (int)maxWidth) ? (int)maxWidth : this.textWidth;
		
		this.lines = StringUtil.wrap(text, this.textWidth);
		this.lineCount = (short)this.lines.length;
		this.textHeight = (this.lineCount * GameConfig.fontHeight);
		// Height is capped at two lines, and draw shows only the lines that fit.
		this.textHeight = (this.textHeight > (int)SpeechBubble.maxHeight) ? (int)SpeechBubble.maxHeight : this.textHeight;
		this.active = true;
		this.elapsed = 0;
	}

	public final void show(String text, short posX, short posY, byte position)
	{
		this.anchor = position;
		this.posX = posX;
		this.posY = posY;
		this.setText(text);
	}

	public final void draw(Graphics g)
	{
		// elapsed advances on every call, even when the bubble is inactive. With lifetime 30, the
		// 31st call and every later one paint nothing.
		if ((++this.elapsed > this.lifetime) && this.lifetime > 0)
		{
			return;
		}
		
		if (this.active && this.lineCount > 0)
		{
			int textX = 0;
			int textY = 0;
			int arrow1X = 0;
			int arrow1Y = 0;
			int baseX = 0;
			int baseY = 0;
			
			boolean flipH = false;
			boolean flipV = false;
			
			int arrow3Y = 0;
			int arrow3X = 0;
			int arrow2X = 0;
			int arrow2Y = 0;
			
			int arrow1Height = GameConfig.bubbleArrow1Image.getHeight();
			int defaultWidth = GameConfig.bubbleArrow1Image.getWidth();
			int arrow2Height = GameConfig.bubbleArrow2Image.getHeight();

			if (!this.plain)
			{
				// Place the text and the arrow images around the anchor point
				switch (this.anchor)
				{
					// Anchors 0, 2 and 4 put the text below the point, and 1, 3 and 5 above it. 0
					// and 1 extend right, 2 and 3 extend left, and 4 and 5 center it; flipV is set
					// for the cases below the point.
					case 0:
						baseX = this.posX + 10;
						baseY = this.posY + 26;
						textX = baseX;
						textY = baseY + 5;
						arrow1X = baseX;
						arrow1Y = baseY - arrow1Height + 2;
						arrow2X = arrow1X - 5;
						arrow3Y = (arrow2Y = arrow1Y - arrow1Height / 2) - arrow2Height / 2;
						arrow3X = arrow2X - arrow2Height / 2;
						flipH = true;
						flipV = true;
						break;

					case 1:
						baseX = this.posX + 10;
						baseY = this.posY - 26;
						textX = baseX;
						// The text is raised by its height plus 5, so its bottom edge sits 5
						// pixels above baseY.
						textY = baseY - (this.textHeight + 5);
						arrow1Y = baseY - 1;
						arrow1X = textX;
						arrow2X = textX - 3;
						arrow3Y = (arrow2Y = arrow1Y + arrow1Height / 2) + arrow2Height / 2;
						arrow3X = arrow2X - arrow2Height / 2;
						flipH = true;
						flipV = false;
						break;

					case 2:
						baseX = this.posX - 10;
						baseY = this.posY + 26;
						textX = baseX - this.textWidth;
						textY = baseY + 5;
						arrow1X = baseX;
						arrow1Y = baseY;
						arrow2X = arrow1X + (defaultWidth << 1) / 3;
						arrow3Y = (arrow2Y = arrow1Y - arrow1Height / 2) - arrow2Height / 2;
						arrow3X = arrow2X + arrow2Height / 2;
						flipH = false;
						flipV = true;
						break;

					case 3:
						baseX = this.posX - 16;
						baseY = this.posY - 26;
						textX = baseX - this.textWidth;
						textY = baseY - (this.textHeight + 5);
						arrow1Y = baseY - 1;
						arrow2X = (arrow1X = baseX - defaultWidth) + (defaultWidth << 1) / 3;
						arrow3Y = (arrow2Y = arrow1Y + arrow1Height / 2) + arrow2Height / 2;
						arrow3X = arrow2X + arrow2Height / 2;
						flipH = false;
						flipV = false;
						break;

					case 4:
						baseX = this.posX - 6;
						baseY = this.posY + 26;
						textX = this.posX - (this.textWidth >> 1);
						textY = baseY + 5;
						arrow1X = baseX - defaultWidth / 2;
						arrow1Y = baseY - defaultWidth / 2;
						arrow2X = arrow1X + (defaultWidth << 2) / 5;
						arrow3Y = (arrow2Y = arrow1Y - arrow1Height / 2 + 1) - arrow2Height / 2 + 1;
						arrow3X = arrow2X + arrow2Height / 2;
						flipH = false;
						flipV = true;
						break;

					case 5:
						baseX = this.posX - 6;
						baseY = this.posY - 26;
						textX = this.posX - (this.textWidth >> 1);
						textY = baseY - (this.textHeight + 5);
						arrow1Y = baseY - 1;
						arrow1X = baseX;
						arrow2X = baseX + (defaultWidth << 1) / 3;
						arrow3Y = (arrow2Y = arrow1Y + arrow1Height / 2) + arrow2Height / 2;
						arrow3X = arrow2X + arrow2Height / 2;
						flipH = false;
						flipV = false;
						break;

					// Any other anchor leaves the text and arrow positions at 0.
					default:
						break;
				}
			}
			else
			{
				textX = this.posX - (this.textWidth >> 1);
				textY = this.posY - (this.textHeight + 5);
			}

			// The box adds a 5-pixel margin on every side, so 40 by 24 text gives a 50 by 34 box.
			// The button is then drawn 1 pixel in from the box's top-left corner.
			int boxX = textX - 5;
			int boxY = textY - 5;
			int boxWidth = this.textWidth + 10;
			int boxHeight = this.textHeight + 10;
			
			ButtonDrawer.getInstance().drawButton((byte)4, boxX + 1, boxY + 1, boxWidth - 1, boxHeight - 1);
			
			if (!this.plain)
			{
				// arrow3 is drawn when elapsed % 5 is 1, arrow2 when it is 0 or 1, and arrow1 on
				// every frame. elapsed 6 draws all three, and elapsed 7 draws only arrow1.
				if (this.elapsed % 5 == 1 || this.elapsed % 5 == 0)
				{
					if (this.elapsed % 5 == 1)
					{
						Painter.drawImageFlipped(g, GameConfig.bubbleArrow3Image, arrow3X, arrow3Y, flipH, flipV);
					}
					Painter.drawImageFlipped(g, GameConfig.bubbleArrow2Image, arrow2X, arrow2Y, flipH, flipV);
				}				
				Painter.drawImageFlipped(g, GameConfig.bubbleArrow1Image, arrow1X, arrow1Y, flipH, flipV);
			}

			// White, the same value passed as the text color below.
			g.setColor(16777215);
			// Only lines that start within textHeight are drawn, so under the two-line cap a
			// five-line text shows its first two lines.
			for (int i = 0; i < this.lineCount && i * GameConfig.fontHeight < this.textHeight; i++)
			{
				Painter.drawText(this.lines[i], textX, textY + i * GameConfig.fontHeight, 20, -1, 0xFFFFFF, g);
			}
		}
	}

	public final void drawAt(Graphics g, short posX, short posY)
	{
		this.posX = posX;
		this.posY = posY;
		this.draw(g);
	}

	public final void clearLines()
	{
		// Unlike reset, this keeps active set. draw needs lineCount above zero, though, so nothing
		// paints until setText runs again.
		this.lines = null;
		this.lineCount = 0;
	}

	public final void resetElapsed()
	{
		// Restarts the lifetime count without changing the text.
		this.elapsed = 0;
	}
}
