import javax.microedition.lcdui.Graphics;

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
