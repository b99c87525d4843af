/*
 * Sprite actor whose look is set by readState and applied by update. readState reads an object id
 * and variant, then either loads the sprite at once or stages it as nextSprite. update swaps a
 * staged sprite in once it is ready, recomputes the hit box, and adds the actor to or removes it
 * from the scene's visible set. The hit box comes from the sprite's per-variant box or its single
 * box, offset by the actor position into scene bounds. paint draws the current frame relative to
 * the camera, and every sprite taken from Session is released when replaced or in
 * releaseResources.
 */
import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends Position
{
	public String debugName;
	private short objectId;
	private byte  variant;
	private byte  pendingVariant;
	private short hitLeft;
	private short hitTop;
	private short hitRight;
	private short hitBottom;
	private AnimatedSprite currentSprite;
	private AnimatedSprite nextSprite;
	
	public final void paint(Graphics g)
	{
		if (!currentSprite.isReady()) return;

		short x = posX;
		short y = posY;
		// The world position minus the camera offset gives screen coordinates.
		int screenX = x - scene.cameraX;
		int screenY = y - scene.cameraY;

		currentSprite.setClip(scene);
		currentSprite.paintFrame(g, variant, screenX, screenY, mirror, renderMode, null, (byte)0, null);
		currentSprite.resetClip();
	}
	
	private void updateHitBox()
	{
		if (currentSprite == null) return;
		if (!currentSprite.isReady()) return;

		// Formats 3 and 6 store four shorts per variant: left, top, width and height. Variant 2
		// with 4, -20, 16, 20 gives left 4, top -20, right 20 and bottom 0.
		if (currentSprite.format == 3 || currentSprite.format == 6)
		{
			// One box per variant
			hitLeft   = currentSprite.boxes[variant * 4 + 0];
			hitTop    = currentSprite.boxes[variant * 4 + 1];
			hitRight  = (short)(hitLeft  + currentSprite.boxes[variant * 4 + 2]);
			hitBottom = (short)(hitTop   + currentSprite.boxes[variant * 4 + 3]);
		}
		else
		{
			// Single bounding box
			hitLeft   = currentSprite.boundX;
			hitTop    = currentSprite.boundY;
			hitRight  = (short)(currentSprite.boundX + currentSprite.boundWidth);
			hitBottom = (short)(currentSprite.boundY + currentSprite.boundHeight); 
		}
		
		// Absolute coordinates
		boundsLeft = (short)(posX + hitLeft);
	    // With posX 100, that example gives bounds from 104 to 120.
	    boundsRight = (short)(posX + hitRight);
	              
	    boundsTop = (short)(posY + hitTop);
	    boundsBottom = (short)(posY + hitBottom);
	}
	
	public final byte update()
	{
		if (super.update() == 0)
		{
			return 0;
		}

		if (loadState != Position.LOADED) 
		{
			// The first ready tick only computes the hit box and marks the actor LOADED, and it
			// still returns 0, so normal updates start on the next tick.
			if (currentSprite.isReady())
			{
				updateHitBox();
				loadState = Position.LOADED;
			}
			return 0;
		}

		if (nextSprite != null && nextSprite.isReady())
		{
			// The old sprite keeps drawing until the staged one is ready, and only then is it
			// released; the staged sprite's resource id becomes objectId.
			if (currentSprite != null)
			{
				Session.release(currentSprite);	
			}
			
			currentSprite = nextSprite;
			objectId = ((BaseRecord)currentSprite).resourceId;
			
			nextSprite = null;
			variant = pendingVariant;
			
			updateHitBox();
		}
		
		// Update visibility
		if (boundsRight < scene.viewLeft || boundsLeft >= scene.viewRight || boundsBottom < scene.viewTop || boundsTop >= scene.viewBottom)
		{
			// The actor is out of view only when its bounds lie wholly outside the view, and
			// viewRight and viewBottom are exclusive. Membership changes only on transitions,
			// which inView tracks.
			if (inView) scene.removeVisible(this);
		}
		else if (!inView)
		{
			scene.addVisible(this, true);
		}

		return 1;
	}
	
	public final void readState(DataReader dataReader, byte updateType)
	{
		dataReader.readByte();

		if (updateType != 0) 
		{
			short newObjectId = dataReader.readShort();
			byte newVariant = dataReader.readByte();

			if (newObjectId != objectId)
			{                
				// While a sprite is shown, the new one is staged and any earlier staged one is
				// released, so at most one load is pending.
				if (currentSprite != null)
				{
					if (nextSprite != null) Session.release(nextSprite);
					nextSprite = (AnimatedSprite) Session.getResource(Session.spriteType, String.valueOf(newObjectId), false);
					pendingVariant = newVariant;
				}
				else
				{
					variant = newVariant;
					currentSprite = (AnimatedSprite) Session.getResource(Session.spriteType, String.valueOf(newObjectId), false);
				}

				// objectId changes now, so the same id in a later message is not staged again.
				objectId = newObjectId;
			}
			else if (nextSprite != null)
			{
				// The id is already staged, so the variant goes with the staged sprite.
				pendingVariant = newVariant;
			}
			else
			{
				variant = newVariant;
				updateHitBox();
			}
		}
		else 
		{
			// Type 0 is a full reset: both sprites are released and the new one is loaded
			// directly.
			objectId = dataReader.readShort();
			variant  = dataReader.readByte();

			if (currentSprite != null) Session.release(currentSprite);
			if (nextSprite != null) Session.release(nextSprite);
			nextSprite = null;
			currentSprite = (AnimatedSprite) Session.getResource(Session.spriteType, String.valueOf(objectId), false);

			// A sprite still loading gets its hit box in update once it is ready.
			if (currentSprite.isReady()) updateHitBox();
			else loadState = 0;
		}
	}
	
	public ActorSprite()
	{
		// Starting at -1 means the first incremental message with any other id loads a sprite.
		this.objectId = -1;
		entityType = 11;
        collisionFlag = 1;
        interactFlag = 1;
        depth = 16;
	}
	
	public final void releaseResources()
	{
		super.releaseResources();
		
		if (currentSprite != null)
			Session.release(currentSprite);
		
		currentSprite = null;
		
		if (nextSprite != null)
			Session.release(nextSprite);
		
		nextSprite = null;
		
		objectId = -1;
		variant = -1;
		debugName = null;
	}
	
	public final void paintBase(Graphics g) 
	{
	}
	
	public final void drawOverlay(Graphics g) 
	{
	}
}
