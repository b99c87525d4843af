/**
 * The larger program's battle state (not in this repository): no battle is ever running here.
 */
public final class Battle {
   public int battleCount;
}
