/**
 * A pet as a list row names it: its id and its state (0 resting, other values in battle).
 */
public abstract class PetSummary {
	public int petId;
	public byte state;

	public abstract void release();
}
