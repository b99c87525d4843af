/*
 * A world character drawn only while the scene has it selected, whose state is read from a
 * DataReader. It plays a configured effect whenever effectLevel is positive, and with lifeMode 1
 * it despawns after 30 idle updates in state 0.
 */
import javax.microedition.lcdui.Graphics;

public final class TimedSprite extends WorldCharacter {
		public short duration = 5000;
		private byte drawMode = 1;
		public byte effectLevel = 1;
		
		public TimedSprite() {
			entityType = 9;
			depth = 14;
		}
		
		public final void paintBase(Graphics graphics) {
			super.paintBase(graphics);
		}
		
		public final void paint(Graphics graphics) {
			// drawMode is 1 after construction and loadState, so the sprite is drawn only when its
			// id and type are the scene's selection.
			if (drawMode > 0 && (scene.selectedTarget != entityId || scene.selectedMode != entityType)) {
				return;
			}
			super.paint(graphics);
		}

		/**
		 * Fields are read in a fixed order, and duration is reset to 1000 on every load.
		 */
		public final void loadState(DataReader in) {
			lifeMode = in.readByte();
			direction = in.readByte();
			speed = in.readByte();
			duration = 1000;
			drawMode = 1;
			name = in.readString();
			setImageId(in.readShort());
			setAnimation(in.readByte());
			setAction(in.readByte(),in.readByte());
			effectLevel = in.readByte();
			if(effectLevel > 0) {
				playEffect(GameConfig.timedEffectId, 6, 0, 2, 0);
			} else {
				clearEffect();
			}
		}

		public final void releaseResources() {
			super.releaseResources();
			effectLevel = 0;
			duration = 0;
			drawMode = -1;
		}

		public final void initPosition(int x, int y, boolean wait) {
			super.initPosition(x, y, wait);
			// The fixed coordinates are the tile coordinates times 16; tile 3 gives 48.
			fixedX = tileX << 4;
			fixedY = tileY << 4;
			fixedZ = 0;
		}

		protected final void onFinish() {
			if (state == 1) {
				resetMotion();
				if (!busy) {
					setAnimation((byte) 0);
					setAction((byte) 0, lastDirection);
				}
			}
			resetPath();
			super.onFinish();
		}
		
	protected final void onStart() {
		if (effectLevel > 0) {
			playEffect(GameConfig.timedEffectId, 6, 0, 2, 0);
		}
	}

		protected final void updateLogic() {
			super.updateLogic();
			// Because of short-circuiting, idleTicks counts only updates with lifeMode 1 and state
			// 0.
			if (lifeMode == 1 && state == 0 && ++idleTicks >= 30) {
				despawn();
			}
		}

	}
