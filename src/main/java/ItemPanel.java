/**
 * The larger program's blacklist (not in this repository).
 */
public final class ItemPanel {
   public final void reload() {
   }

   public final void addEntry(String name) {
   }
}
