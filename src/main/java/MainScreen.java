import javax.microedition.lcdui.Graphics;

/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class MainScreen extends BaseScreen {
   private static MainScreen instance;

   public static MainScreen getInstance() {
      if(instance == null) {
         instance = new MainScreen();
      }
      return instance;
   }

   private MainScreen() {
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
