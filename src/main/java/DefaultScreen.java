/**
 * WidgetRegistry's slot 13: the view ids that no other screen takes.
 */
public final class DefaultScreen extends BaseScreen {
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
