/**
 * A quick-star ('*' key) entry pushed by the server. type is the entry's action type; for type 3
 * the action parameters read after it replace it through setActionType.
 */
public final class QuickStarItem {
	private int id;
	private int cmdType;
	private int type;
	private byte flags;
	private String name;
	private String text;
	private short iconId;
	private byte paramA;
	private byte paramB;
	private int targetId;
	private int targetParam;

	public QuickStarItem(int id, int cmdType, int type, byte flags, String name, String text, short iconId) {
		this.id = id;
		this.cmdType = cmdType;
		this.type = type;
		this.flags = flags;
		this.name = name;
		this.text = text;
		this.iconId = iconId;
	}

	public final int getId() {
		return this.id;
	}

	public final int getCmdType() {
		return this.cmdType;
	}

	public final int getType() {
		return this.type;
	}

	public final byte getFlags() {
		return this.flags;
	}

	public final String getName() {
		return this.name;
	}

	public final String getText() {
		return this.text;
	}

	public final short getIconId() {
		return this.iconId;
	}

	public final byte getParamA() {
		return this.paramA;
	}

	public final byte getParamB() {
		return this.paramB;
	}

	public final int getTargetId() {
		return this.targetId;
	}

	public final int getTargetParam() {
		return this.targetParam;
	}

	public final void setParamA(byte paramA) {
		this.paramA = paramA;
	}

	public final void setParamB(byte paramB) {
		this.paramB = paramB;
	}

	public final void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public final void setTargetParam(int targetParam) {
		this.targetParam = targetParam;
	}

	public final void setActionType(int actionType) {
		this.type = actionType;
	}

	/** An entry lives until the server removes it. */
	public final boolean isReady() {
		return false;
	}
}
