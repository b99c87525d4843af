/**
 * One HUD bubble row group: total rows and the rows in use (TipManager lifts the channel-3 tip
 * above the unused ones).
 */
public final class Bubble {
   public int total;
   public int used;
   /** A speech entry: its kind, who speaks, the text and where it sits. */
   public byte kind;
   public String speaker;
   public String text;
   public int style;
   public byte align;
   public int offset;

   public final void setStyle(int style) {
      this.style = style;
   }

   public final void setText(String text) {
      this.text = text;
   }
}
