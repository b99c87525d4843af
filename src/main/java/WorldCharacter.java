import javax.microedition.lcdui.Graphics;

import game.config.GameLabels;

/**
 * A character in the world. roleId holds the player's role id.
 */
public abstract class WorldCharacter extends Position implements SceneRenderer {
   public String name;
   public int roleId;
   public int playerId;
   public byte facing;
   public int level;
   /** Steps left on the hero's walk to a target; 0 when standing. */
   public int pathSteps;
   /** The current action (0 stands, 1 walks); it picks the row of the sprite's action table. */
   public byte state;
   /** Column of the sprite's action table, 0 to 3. */
   public byte direction;
   public byte lastDirection;
   /** Pixels walked per tick. */
   public byte speed = 2;
   /** 1: removed after 30 ticks standing still; 2 (Monster): after 100 ticks. */
   public byte lifeMode;
   public int idleTicks;
   public boolean busy;
   public int fixedX;
   public int fixedY;
   public int fixedZ;
   public Position target;
   public WorldCharacter linkedTarget;
   public AnimatedSprite sprite;
   /** The row drawn and the step of its sequence; the step counts up every tick. */
   public byte animation;
   public int frame;
   private int destX;
   private int destY;

   public final void setImageId(short id) {
      if (this.sprite != null) {
         Session.release(this.sprite);
      }
      this.sprite = (AnimatedSprite)Session.getResource(Session.spriteType, String.valueOf(id), false);
   }

   public final void setAnimation(byte animation) {
      this.animation = animation;
      this.frame = 0;
   }

   public final void setAction(byte action, byte direction) {
      this.state = action;
      this.direction = direction;
      this.setAnimation(action);
   }

   // Effects belong to the larger program, which is not in this repository.
   public final void playEffect(int id, int a, int b, int c, int d) {
   }

   public final void clearEffect() {
   }

   /** Walks to x, y at speed pixels a tick, facing 0 up, 1 left, 2 down or 3 right. */
   public void moveTo(int x, int y, byte speed) {
      this.destX = x;
      this.destY = y;
      this.speed = speed;
      int dx = x - this.posX;
      int dy = y - this.posY;
      int ax = dx < 0 ? -dx : dx;
      int ay = dy < 0 ? -dy : dy;
      this.pathSteps = ((ax > ay ? ax : ay) + speed - 1) / speed;
      this.lastDirection = (byte)(ax > ay ? (dx < 0 ? 1 : 3) : (dy < 0 ? 0 : 2));
      this.idleTicks = 0;
      this.setAction((byte)1, this.lastDirection);
      this.onStart();
   }

   public final void resetMotion() {
      this.state = 0;
   }

   public final void resetPath() {
      this.pathSteps = 0;
   }

   protected void onStart() {
   }

   protected void onFinish() {
   }

   protected void updateLogic() {
      if (this.pathSteps > 0) {
         this.posX = (short)step(this.posX, this.destX);
         this.posY = (short)step(this.posY, this.destY);
         if (--this.pathSteps == 0) {
            this.onFinish();
         }
      }
   }

   private int step(int from, int to) {
      return to - from > this.speed ? from + this.speed : (from - to > this.speed ? from - this.speed : to);
   }

   protected void updateAnimation() {
      this.advanceFrame();
   }

   public final void advanceFrame() {
      ++this.frame;
   }

   public final void despawn() {
      this.scene.remove(this);
   }

   /** Ticks the object, then keeps its box and its place in the visible list. */
   public byte update() {
      this.updateLogic();
      this.updateAnimation();
      if (this.scene == null || this.sprite == null || !this.sprite.isReady()) {
         return 0;
      }
      this.boundsLeft = (short)(this.posX + this.sprite.boundX);
      this.boundsTop = (short)(this.posY + this.sprite.boundY);
      this.boundsRight = (short)(this.boundsLeft + this.sprite.boundWidth);
      this.boundsBottom = (short)(this.boundsTop + this.sprite.boundHeight);
      GameMap view = this.scene;
      if (this.boundsRight < view.viewLeft || this.boundsLeft >= view.viewRight || this.boundsBottom < view.viewTop || this.boundsTop >= view.viewBottom) {
         if (this.inView) view.removeVisible(this);
      } else if (!this.inView) {
         view.addVisible(this, true);
      }
      return 1;
   }

   /** The sprite, and the name in the row above its head, the row UnitSprite lifts its status icon over. */
   public void paint(Graphics g) {
      if (this.sprite != null && this.sprite.isReady()) {
         int x = this.posX - this.scene.cameraX;
         int y = this.posY - this.scene.cameraY;
         this.sprite.paintPaletted(g, this.animation, this.direction, this.frame, x, y, false, false, this, (byte)0);
         if (GameScreen.bagPage < GameLabels.kindTwo || GameScreen.bagPage == GameLabels.kindTwo && this.scene.selectedMode == this.entityType && this.scene.selectedTarget == this.entityId) {
            Painter.drawText(this instanceof UnitSprite ? ((UnitSprite)this).getDisplayName() : this.name, x, y + this.sprite.boundY, 33, 0, 0xFFFFFF, g);
         }
      }
   }

   public void releaseResources() {
      if (this.sprite != null) {
         Session.release(this.sprite);
      }
      this.sprite = null;
      this.pathSteps = 0;
      this.state = 0;
      this.idleTicks = 0;
   }

   public FontRenderer[] getFrames() {
      return null;
   }

   /** Draws the part tile; transform bit 1 mirrors it horizontally and bit 0 vertically. */
   public void drawFrame(Graphics g, FontRenderer part, int slot, int tile, int x, int y, int offX, int offY, byte transform) {
      part.drawFrame(g, tile, x, y, (transform & 2) != 0, (transform & 1) != 0, (byte)0);
   }
}
