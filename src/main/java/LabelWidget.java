/*
 * Builds a full-width message label that sizes itself to its wrapped text and sits near the bottom
 * of the screen. It paints a frame plus either plainly wrapped centred lines (mode 0) or rich text
 * (mode 1), wrapping at the same 220-pixel width used to compute the height.
 */
import javax.microedition.lcdui.Graphics;

public final class LabelWidget extends ListEntry
{
  public LabelWidget(String message, byte mode)
  {
    super((byte)0, message, mode, (byte)0, (short)15, Colors.normal);

    x = 0;
    width = 240;
    switch (mode) {
    case 0:
      height = (StringUtil.wrap(message, 220).length * (GameConfig.fontHeight + 1));
      break;
    case 1:
      RichText l = new RichText(message, color, (short)220);
      height = (l.lineCount() * (GameConfig.fontHeight + 1));
    }

    // Leaves two font heights of space below the label above row 296; e.g. fontHeight 12 and three
    // mode-0 lines give height 39, so y = 296 - 39 - 24 = 233.
    y = (296 - height - (GameConfig.fontHeight << 1));
  }

  public final void paint(Graphics a)
  {
    switch (style) {
    case 0:
      String[] s = StringUtil.wrap(text, 220);
      Painter.drawFrame(x, y, width, height, 0, a);
      int len = s.length;
      for (int i = 0; i < len; i++)
        Painter.drawText(s[i], x + width / 2, y + i * GameConfig.fontHeight, 17, -1, color, a);
      break;
    case 1:
      RichText l = new RichText(text, color, (short)220);
      Painter.drawFrame(x, y, width, height, 0, a);
      l.draw(x + width / 2, y, 0, l.lineCount(), a, -1, true);
    }
  }
}
