/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class EventScreen extends BaseScreen {
   private static EventScreen instance;

   public static EventScreen getInstance() {
      if(instance == null) {
         instance = new EventScreen();
      }
      return instance;
   }

   private EventScreen() {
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
