import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world's screen part: the clip rectangle on the screen (AnimatedSprite culls tile grids to
 * it), the camera, the view rectangle in world pixels, and the objects the server placed.
 */
public abstract class ClipRect extends BaseRecord {
	public int left;
	public int top;
	public int right = 240;
	public int bottom = 320;
	public int cameraX;
	public int cameraY;
	public int viewLeft;
	public int viewTop;
	public int viewRight = 240;
	public int viewBottom = 320;
	public Position hero;
	public Hud hud = new Hud();
	public Vector objects = new Vector();
	/** The objects on screen, painted in this order. */
	public Vector visible = new Vector();

	public final void add(Position object) {
		object.scene = (GameMap) this;
		this.objects.addElement(object);
	}

	public final void remove(Position object) {
		this.removeVisible(object);
		this.objects.removeElement(object);
		object.releaseResources();
	}

	/** sorted: insert by depth, else append. */
	public final void addVisible(Position object, boolean sorted) {
		object.inView = true;
		int i = this.visible.size();
		while (sorted && i > 0 && ((Position) this.visible.elementAt(i - 1)).depth > object.depth) {
			--i;
		}
		this.visible.insertElementAt(object, i);
	}

	public final void removeVisible(Position object) {
		object.inView = false;
		this.visible.removeElement(object);
	}

	/** Ticks every object; an object may leave the world during its own tick. */
	public final void update() {
		this.viewLeft = this.cameraX;
		this.viewTop = this.cameraY;
		this.viewRight = this.cameraX + this.right;
		this.viewBottom = this.cameraY + this.bottom;
		for (int i = this.objects.size() - 1; i >= 0; --i) {
			if (i < this.objects.size()) {
				((Position) this.objects.elementAt(i)).update();
			}
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < this.visible.size(); ++i) {
			Position object = (Position) this.visible.elementAt(i);
			object.paintBase(g);
			object.paint(g);
			object.drawOverlay(g);
		}
	}
}
