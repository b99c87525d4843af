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
}
