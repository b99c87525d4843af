/**
 * A pet in the world, following its owner.
 */
public class Player3 extends Actor {
	public byte happiness;
	public int exp;
}
