/**
 * One HUD bubble row group: total rows and the rows in use (TipManager lifts the channel-3 tip
 * above the unused ones).
 */
public final class Bubble {
   public int total;
   public int used;
}
