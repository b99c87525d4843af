/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class Overlay extends BaseScreen {
   private static Overlay instance;

   public static Overlay getInstance() {
      if(instance == null) {
         instance = new Overlay();
      }
      return instance;
   }

   private Overlay() {
   }

   public final void hide() {
   }
}
