/**
 * A pet in the world, following its owner.
 */
public class WorldPet extends Actor {
	public byte happiness;
	public int exp;
}
