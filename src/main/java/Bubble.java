/**
 * One HUD bubble row group: total rows and the rows in use (TipManager lifts the channel-3 tip
 * above the unused ones).
 */
public final class Bubble {
   public int total;
   public int used;
   /** A speech entry: its kind, who speaks and where it sits; Hud shows none, so text and style are not kept. */
   public byte kind;
   public String speaker;
   public byte align;
   public int offset;

   public final void setStyle(int style) {
   }

   public final void setText(String text) {
   }
}
