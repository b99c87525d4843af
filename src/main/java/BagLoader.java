/**
 * The player's bag and gas sea, as GameState.readBag fills them.
 */
public final class BagLoader {
	public BinaryAsset[] assets = new BinaryAsset[0];
	/** The places of the gas sea, and the bag places that hold an item. */
	public int slotCount;
	public int ownedCount;
	/** Container 5, the gas sea: the gas cards GasCultivationScreen lists and places. */
	public Item[] slots = new Item[0];

	/**
	 * The icon ids of the items in the given container (4 the bag, 5 the gas sea).
	 */
	public final short[] getIconIds(byte container) {
		Item[] items = container == 5 ? this.slots : this.assets;
		short[] ids = new short[items.length];
		for (int i = 0; i < ids.length; i++) {
			if (items[i] != null) {
				ids[i] = (short) items[i].value;
			}
		}
		return ids;
	}

	/**
	 * Empties a slot of the gas sea (container 5), the only container callers pass.
	 */
	public final void setSlotState(byte container, byte slot) {
		this.slots[slot] = null;
	}

	public final void addItem(Item item, byte slot) {
		this.slots[slot] = item;
	}
}
