import javax.microedition.lcdui.Graphics;

/**
 * A world object.
 */
public abstract class Position {
   public static final byte MODE_FULL = 1;
   public byte mode;
   public int index;
   public static final byte LOADED = 1;
   /** The world this object is placed in. */
   public GameMap scene;
   public int entityId;
   /** The object kind: 2 UnitSprite, 9 TimedSprite, 11 ActorSprite. */
   public byte entityType;
   /** Paint order in the world's visible list: lower depths are painted first. */
   public byte depth;
   public byte collisionFlag;
   public byte interactFlag;
   public short posX;
   public short posY;
   public short tileX;
   public short tileY;
   public boolean mirror;
   public boolean renderMode;
   /** World-space box, kept up by update once the sprite is ready. */
   public short boundsLeft;
   public short boundsTop;
   public short boundsRight;
   public short boundsBottom;
   /** Set while the object is in its world's visible list. */
   public boolean inView;
   public byte loadState;

   /** One world tick; 0 tells an override not to go on. */
   public byte update() {
      return 1;
   }

   /** Places the object at the pixel position x, y (tiles are 16 pixels). */
   public void initPosition(int x, int y, boolean wait) {
      this.posX = (short)x;
      this.posY = (short)y;
      this.tileX = (short)(x >> 4);
      this.tileY = (short)(y >> 4);
   }

   public void paintBase(Graphics g) {
   }

   public void paint(Graphics g) {
   }

   public void drawOverlay(Graphics g) {
   }

   /** Called when the object leaves its world. */
   public void releaseResources() {
   }
}
