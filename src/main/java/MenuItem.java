/*
 * List entry that hands both its painting and its completion check to the owning dialog handler.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends ListEntry
{
	private DialogHandler owner;
	public int index;
	public byte layer;
	public byte priority;
	public int originX;
	public int originY;

	public MenuItem(DialogHandler owner, String label, int index, short displayOrder)
	{
		super((byte)1, label, (byte)0, (byte)0, displayOrder, Colors.DEFAULT);
		this.owner = owner;
		this.index = index;
	}
	
	public final void paint(Graphics g)
	{
		owner.drawDialog(g, this);
	}

	public final boolean isFinished()
	{
		boolean visible = super.isFinished();
		// The owner decides the result; the base class's finished state is only passed in.
		return owner.handleCommand(this, visible);	
	}
}
