/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class StatusScreen extends BaseScreen {
   private static StatusScreen instance;

   public static StatusScreen getInstance() {
      if(instance == null) {
         instance = new StatusScreen();
      }
      return instance;
   }

   private StatusScreen() {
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
