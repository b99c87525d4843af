/**
 * Opens a page of the larger program's page screens (not in this repository).
 */
public final class Navigator {
   public final void openScreen(int page) {
   }
}
