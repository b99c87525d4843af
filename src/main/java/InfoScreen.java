/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class InfoScreen extends BaseScreen {
   private static InfoScreen instance;

   public static InfoScreen getInstance() {
      if(instance == null) {
         instance = new InfoScreen();
      }
      return instance;
   }

   private InfoScreen() {
   }

   protected final void releaseResources() {
      super.releaseResources();
      instance = null;
   }

   public final boolean canHandle(short command) {
      this.showMessage("此功能尚未开放");
      return true;
   }
}
