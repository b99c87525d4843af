import javax.microedition.lcdui.Graphics;

/**
 * A creature of the world (UnitSprite). Fights, collisions and the target bar belong to the larger
 * program, which is not in this repository: their hooks do nothing here.
 */
public abstract class Monster extends WorldCharacter {
	public byte blinkPhase = -1;
	public byte stepCounter;
	public byte knockPhase;
	public byte animEvent;
	public byte barStyle;
	public boolean knockedBack;
	public boolean hitFlag;
	public boolean visible = true;
	public int lifeTicks;
	public int tickCount;
	public int effectTimer;
	/** The head above posY (the sprite's top, kept up each tick): UnitSprite's status icon stands there. */
	public int headOffset;
	public AnimatedSprite avatar;

	protected void updateLogic() {
		++this.tickCount;
		this.headOffset = this.sprite == null ? 0 : this.sprite.boundY;
		super.updateLogic();
	}

	/** 0: the map is free at x, y. */
	public final int collisionAt(int x, int y) {
		return 0;
	}

	public final boolean isLocked(int kind) {
		return false;
	}

	public final void syncState() {
	}

	public final void startEffect() {
	}

	public final void applyHit(WorldCharacter target, boolean show, boolean critical) {
	}

	protected void paintCursorBar(int left, int top, Graphics g) {
	}

	protected void paintBadge(int left, int top, Graphics g) {
	}
}
