/**
 * A queued announcement of a new quick-star entry. QuickStarManager checks isExpired once a frame;
 * after 300 frames (about 30 s) the announcement is dropped.
 */
public final class PendingEntry {
	public int id;
	private int ticks;

	/** The manager argument is not kept. */
	public PendingEntry(QuickStarManager manager, int id, int ticks) {
		this.id = id;
		this.ticks = ticks;
	}

	public final boolean isExpired() {
		return ++this.ticks > 300;
	}
}
