import javax.microedition.lcdui.Graphics;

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

   public final void start() {
      this.showMessage("此功能尚未开放");
   }

   public final void render(Graphics g, short view) {
   }

   public final boolean canHandle(short command) {
      return false;
   }

   public final void update(short view) {
   }

   public final void onEvent(int key, short view) {
   }

   public final void setEnabled(int id, boolean confirmed) {
   }

   public final void select(int id) {
   }

   public final void remove(int id) {
   }
}
