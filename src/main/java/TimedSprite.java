import javax.microedition.lcdui.Graphics;

public final class TimedSprite extends Player2 {
		public short duration = 5000;
		private byte drawMode = 1;
		public byte effectLevel = 1;
		
		public TimedSprite() {
			((Position) this).objectType = 9;
			depth = 14;
		}
		
		public final void paintBase(Graphics graphics) {
			super.paintBase(graphics);
		}
		
		public final void paintIfVisible(Graphics graphics) {
			// While drawMode is positive, the sprite is drawn only when it is the world's focus
			// object, matched by both id and type. After clearState, drawMode is -1, which removes
			// that check.
			if (drawMode > 0 && (world.focusId != objectId || world.focusType != ((Position) this).objectType)) {
				return;
			}
			super.paintIfVisible(graphics);
		}

		public final void loadState(DataReader in) {
			moveMode = in.readByte();
			direction = in.readByte();
			speed = in.readByte();
			// loadState replaces the field default of 5000 with 1000.
			duration = 1000;
			drawMode = 1;
			name = in.readString();
			setImageId(in.readShort());
			setAction(in.readByte());
			setPose(in.readByte(),in.readByte());
			effectLevel = in.readByte();
			if(effectLevel > 0) {
				playEffect(GameConfig.codeNumber, 6, 0, 2, 0);
			} else {
				clearEffect();
			}
		}

		public final void clearState() {
			super.clearState();
			effectLevel = 0;
			duration = 0;
			drawMode = -1;
		}

		public final void initPosition(int x, int y, boolean wait) {
			super.initPosition(x, y, wait);
			// The fixed coordinates are tile coordinates times 16, so tile 3 gives 48.
			fixedX = ((Position)this).tileX << 4;
			fixedY = ((Position)this).tileY << 4;
			fixedZ = 0;
		}

		protected final void onFinish() {
			if (moveState == 1) {
				resetMotion();
				if (!busy) {
					setAction((byte) 0);
					setPose((byte) 0, lastDirection);
				}
			}
			resetPath();
			super.onFinish();
		}
		
	protected final void onStart() {
		if (effectLevel > 0) {
			playEffect(GameConfig.codeNumber, 6, 0, 2, 0);
		}
	}

		protected final void onUpdate() {
			super.onUpdate();
			// In move mode 1, a sprite that stays still for 30 updates expires.
			if (moveMode == 1 && moveState == 0 && ++idleTicks >= 30) {
				expire();
			}
		}

	}
