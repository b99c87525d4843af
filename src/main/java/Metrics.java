/**
 * Item marked with type code 5, holding three offsets.
 */
public final class Metrics extends Item {
	public int xOffset;
	public int yOffset;
	public int zOffset;

	public Metrics() {
		super.type = 5;
	}
}
