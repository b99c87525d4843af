/**
 * The larger program's friend list (not in this repository).
 */
public final class ListPanel {
   public final void clear() {
   }

   public final void selectPage(int page) {
   }

   public final void addItem(String name) {
   }
}
