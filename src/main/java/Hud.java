/**
 * The head-up display of the larger program, which is not in this repository.
 */
public final class Hud {
	/** Kept while the selected target's bar stays on the HUD. */
	public boolean targetLocked;

	/** The HUD's speech rows belong to the larger program too. */
	public final void showBubble(byte kind, Bubble bubble) {
	}

	public final void show(byte panel) {
	}
}
