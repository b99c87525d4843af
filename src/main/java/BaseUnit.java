/**
 * A unit the server names by an int id (a war mount on HeroBattleScreen).
 */
public abstract class BaseUnit {
	public int id;

	public abstract void dispose();

	/**
	 * Disposes every entry and empties its place; a null list is left alone.
	 */
	public static void freeAll(BaseUnit[] units) {
		for (int i = 0; units != null && i < units.length; i++) {
			if (units[i] != null) {
				units[i].dispose();
				units[i] = null;
			}
		}
	}
}
