/**
 * The larger program's team and guild member lists (not in this repository); the dialogs that
 * answer them come only from those parts.
 */
public final class MemberList {
   public final void openPage(boolean accept, int id, int page) {
   }

   public final void close() {
   }

   public final void toggle(boolean on) {
   }

   public final void clear() {
   }

   public final void closeAll(boolean confirm) {
   }

   public final void load() {
   }

   public final void showAll(boolean confirm) {
   }

   public final void reload() {
   }

   public final void refresh() {
   }

   public final void setLocked(boolean locked) {
   }
}
