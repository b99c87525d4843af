/**
 * The chat phrases of the larger program's chat channels (not in this repository).
 */
public final class ChoiceTable {
   public static String[] choices = new String[2];
   public static int choiceIndex = 1;
}
