import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line notice (channel 2), event (channel 3) or timed event (channel 4). A text wider than
 * its box scrolls through once; a shorter one stays for a fixed time.
 */
public final class MessageTip extends ListEntry {
   // Distance of the channel-3 tip's top edge above y 296 (TipManager.calcBottomOffset).
   public static int baseOffset = 20;
   private byte kind;
   private int scroll;

   public MessageTip(byte channel, String text, byte style, byte kind) {
      super(channel, text, style, (byte)0, (short)60, -1);
      this.kind = kind;
      this.x = 0;
      this.y = channel == 2 ? 30 : 296 - baseOffset;
      this.width = 240;
      this.height = GameConfig.fontHeight + 4;
   }

   public final boolean isFinished() {
      Font font = GameConfig.defaultFont;
      if(font.stringWidth(this.text) > this.width - 8) {
         return this.scroll > font.stringWidth(this.text) + this.width;
      }
      return super.isFinished();
   }

   public final void paint(Graphics g) {
      Font font = GameConfig.defaultFont;
      g.setFont(font);
      g.setColor(0);
      g.fillRect(this.x, this.y, this.width, this.height);
      g.setColor(this.kind == 0 ? 16777215 : 16776960);
      g.setClip(this.x + 4, this.y, this.width - 8, this.height);
      if(font.stringWidth(this.text) > this.width - 8) {
         g.drawString(this.text, this.x + this.width - this.scroll, this.y + 2, 20);
         this.scroll += 3;
      } else {
         g.drawString(this.text, this.x + (this.width >> 1), this.y + 2, 17);
      }
      g.setClip(0, 0, 240, 320);
   }
}
