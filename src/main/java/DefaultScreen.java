/**
 * WidgetRegistry creates it for slot 13 and discards it.
 */
public final class DefaultScreen {
   private static DefaultScreen instance;

   public static DefaultScreen getInstance() {
      if(instance == null) {
         instance = new DefaultScreen();
      }
      return instance;
   }

   private DefaultScreen() {
   }
}
