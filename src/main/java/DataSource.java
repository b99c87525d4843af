/**
 * The consignment durations of the larger program's trade (not in this repository).
 */
public final class DataSource {
   public static String[] levelNames = new String[3];
   public static int[] levelValues = new int[3];
}
