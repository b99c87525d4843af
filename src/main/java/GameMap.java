import java.io.InputStream;

/**
 * The map the hero stands on; level is the map id (1001 is the novice map). The world part that
 * loads maps is not in this repository, so the map holds only the objects the server places.
 */
public final class GameMap extends ClipRect {
	/** The object the hero heads for, and its kind (2 = an NPC). */
	public int selectedTarget;
	public int selectedMode;

	public final boolean load(InputStream stream) {
		return true;
	}

	/** The fire key on the map: the object after the selected one in the visible list, the first after the last. */
	public final void selectNext() {
		if (this.visible.isEmpty()) {
			return;
		}
		int i = 0;
		while (i < this.visible.size() && !this.isSelected((Position) this.visible.elementAt(i))) {
			++i;
		}
		Position object = (Position) this.visible.elementAt(i < this.visible.size() - 1 ? i + 1 : 0);
		this.selectedTarget = object.entityId;
		this.selectedMode = object.entityType;
	}

	private boolean isSelected(Position object) {
		return object.entityId == this.selectedTarget && object.entityType == this.selectedMode;
	}

	/** The map object with this id and kind, or null. */
	public final Position findEntry(int id, byte kind) {
		for (int i = 0; i < this.objects.size(); ++i) {
			Position object = (Position) this.objects.elementAt(i);
			if (object.entityId == id && object.entityType == kind) {
				return object;
			}
		}
		return null;
	}
}
