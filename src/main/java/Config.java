/**
 * Holds layout, timing and filter settings as public fields, and tests a byte id against two
 * optional id lists. The allow list and the block list are checked separately, and a caller
 * combines the two results.
 */
public final class Config extends Action {
	public int cellWidth = 10;
	public int columns = 3;
	public int rows = 4;
	public int padding = 5;
	public byte borderWidth = 0;
	public byte borderStyle = 0;
	public boolean enabled = false;
	public byte alignment = 0;
	public byte anchor = -1;
	public int spacing = 10;
	public byte justify = 0;
	public short marginLeft = 0;
	public short marginTop = 0;
	public short marginRight = 0;
	public byte marginBottom = 0;
	public byte weight = 0;
	public short maxLength = 0;
	public byte priority = 0;
	public byte level = 0;
	public short timeout = 0;
	public byte flags = 0;
	public byte retries = 0;
	public byte channel = 0;
	public short[] thresholds = null;
	public short threshold = 0;
	public byte zone = 0;
	public byte region = 0;
	Owner owner = null;
	public byte[] allowedIds = null;
	public byte[] blockedIds = null;

	// a missing list counts as a match
	public final boolean isAllowed(byte id) {
		boolean result = false;
		if(this.allowedIds != null) {
			for(byte i = 0; i < this.allowedIds.length; ++i) {
				if(id == this.allowedIds[i]) {
					return true;
				}
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Unlike isAllowed, a null list here matches nothing: with both lists null, any id is allowed
	 * and not blocked. For example, with blockedIds {3, 7}, id 7 gives true and id 5 gives false.
	 */
	public final boolean isBlocked(byte id) {
		boolean result = false;
		if(this.blockedIds != null) {
			for(byte i = 0; i < this.blockedIds.length; ++i) {
				if(id == this.blockedIds[i]) {
					return true;
				}
			}
		}

		return result;
	}
}
