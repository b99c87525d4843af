/**
 * The screen effects of the larger program, which are not in this repository.
 */
public final class EffectManager {
	private static EffectManager instance;

	public static EffectManager getInstance() {
		if (instance == null) {
			instance = new EffectManager();
		}
		return instance;
	}

	public final void stop(byte id) {
	}
}
