/**
 * A request of the larger program waiting for dialog 999999 (not in this repository).
 */
public final class PendingAction {
   public final void reset(boolean keep) {
   }
}
