/**
 * A character in the world. x holds the player's role id.
 */
public abstract class Player2 extends Position {
   public String name;
   public int x;
   public int counter;
   public byte facing;
}
