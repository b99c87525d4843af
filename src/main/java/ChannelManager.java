/**
 * The larger program's chat channels (not in this repository).
 */
public final class ChannelManager {
   private static ChannelManager instance;

   public static ChannelManager getInstance() {
      if(instance == null) {
         instance = new ChannelManager();
      }
      return instance;
   }

   public final void refresh() {
   }
}
