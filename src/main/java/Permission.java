/**
 * The permission asked by dialog 608, which belongs to the larger program (not in this repository).
 */
public final class Permission {
   private static Permission instance;

   public static Permission getInstance() {
      if(instance == null) {
         instance = new Permission();
      }
      return instance;
   }

   public final boolean isGranted() {
      return false;
   }
}
