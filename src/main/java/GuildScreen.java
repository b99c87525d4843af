/**
 * A WidgetRegistry screen of a part of the larger program that is not here.
 */
public final class GuildScreen extends BaseScreen {
   private static GuildScreen instance;

   public static GuildScreen getInstance() {
      if(instance == null) {
         instance = new GuildScreen();
      }
      return instance;
   }

   private GuildScreen() {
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
