import javax.microedition.lcdui.Graphics;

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

   public final void render(Graphics g, short view) {
   }

   public final boolean canHandle(short command) {
      this.showMessage("此功能尚未开放");
      return true;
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
