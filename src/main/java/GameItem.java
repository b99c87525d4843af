/**
 * A node of the function-menu tree. Layout read by read: short id, string title, short action,
 * int target, boolean disabled, boolean direct, byte n, then n child nodes in the same layout.
 */
public final class GameItem {
	private byte level;
	private short id;
	private GameItem[] subItems;
	private short subId = -1;
	private String title;
	private short action;
	private int target;
	private boolean disabled;
	private boolean direct;

	public GameItem(byte level) {
		this.level = level;
	}

	public final boolean read(DataReader reader) {
		this.id = reader.readShort();
		this.title = reader.readString();
		this.action = reader.readShort();
		this.target = reader.readInt();
		this.disabled = reader.readBoolean();
		this.direct = reader.readBoolean();
		byte count = reader.readByte();
		if(count > 0) {
			this.subItems = new GameItem[count];
			for(byte i = 0; i < count; ++i) {
				(this.subItems[i] = new GameItem(this.level)).read(reader);
				this.subItems[i].subId = this.id;
			}
		}

		return true;
	}

	public final short getId() {
		return this.id;
	}

	public final short getSubId() {
		return this.subId;
	}

	public final int getGroupIndex() {
		return this.level;
	}

	public final GameItem[] getSubItems() {
		return this.subItems;
	}

	public final String getTitle() {
		return this.title;
	}

	public final boolean isDisabled() {
		return this.disabled;
	}

	public final boolean isDirect() {
		return this.direct;
	}

	public final short getAction() {
		return this.action;
	}

	public final int getTarget() {
		return this.target;
	}

	/**
	 * Depth first among the children and their children; null when nothing matches.
	 */
	public final GameItem find(short itemId) {
		for(int i = 0; this.subItems != null && i < this.subItems.length; ++i) {
			if(this.subItems[i].id == itemId) {
				return this.subItems[i];
			}

			GameItem child;
			if((child = this.subItems[i].find(itemId)) != null) {
				return child;
			}
		}

		return null;
	}

	public final void release() {
		// FunctionMenu.release may have nulled these entries already (an open submenu's items)
		for(int i = 0; this.subItems != null && i < this.subItems.length; ++i) {
			if(this.subItems[i] != null) {
				this.subItems[i].release();
			}
		}

		this.subItems = null;
	}
}
