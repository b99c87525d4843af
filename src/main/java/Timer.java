/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class Timer extends BaseScreen {
   private static Timer instance;

   public static Timer getInstance() {
      if(instance == null) {
         instance = new Timer();
      }
      return instance;
   }

   private Timer() {
   }

   protected final void releaseResources() {
      super.releaseResources();
      instance = null;
   }

   public final void start() {
      this.showMessage("此功能尚未开放");
   }
}
