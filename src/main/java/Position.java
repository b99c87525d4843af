/**
 * A world object.
 */
public abstract class Position {
   public static final byte MODE_FULL = 1;
   public byte mode;
   public int index;
}
