/*
 * A grid cell filled from a server record. readFrom loads the fields, the icon and the mark. paint
 * draws the slot frame for the cell's kind, a second kind-0 frame while the state is active, then
 * the centred icon. copyFrom, clearStateById and reset change the state. The static helpers null
 * out rows of cells.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemCell implements GridCell
{
	private Image icon;
	private byte state;
	private short typeId;
	private short iconId;
	private byte quantity;
	private boolean marked;
	private String label;
	private byte kind;

	public ItemCell()
	{
	}

	/**
	 * Field order: type, icon, label, quantity, kind, state.
	 */
	public final void readFrom(DataReader dataReader)
	{
		// All six fields are read in stream order before any is stored, and reordering these reads
		// would misalign the rest of the record.
		short typeId = dataReader.readShort();
		short iconId = dataReader.readShort();
		String label = dataReader.readString();
		byte quantity = dataReader.readByte();
		byte kind = dataReader.readByte();
		byte state = dataReader.readByte();

		this.typeId = typeId;
		this.iconId = iconId;
		this.label = label;
		this.quantity = quantity;
		this.kind = kind;
		this.state = state;

		// With no positive icon id the previous icon is kept.
		if (this.iconId > 0)
		{
			// For example, icon id 12 loads /icon/12.png.
			this.icon = ImageLoader.loadIcon(this.iconId);
		}

		// State 0 clears the mark, 1 and 2 set it; other values leave it unchanged.
		switch (state)
		{
			case 0:
				this.marked = false;
				break;

			case 1:
			case 2:
				this.marked = true;
				break;
		}
	}

	public final void paint(Graphics graphics, int x, int y)
	{
		Painter.drawSlotFrame(graphics, this.kind, x, y);
		
		if (this.isActive())
		{
			// The kind-0 frame is drawn over the kind frame, so an active cell shows both.
			Painter.drawSlotFrame(graphics, (byte)0, x, y);
		}

		if (this.icon == null)
		{
			return;
		}

		// Centres the icon in a 20 px cell; a 16 px icon is offset by 2.
		int drawX = x + ((20 - this.icon.getWidth()) >> 1);
		int drawY = y + ((20 - this.icon.getHeight()) >> 1);
		
		// A marked cell draws its image directly; an unmarked one goes through
		// Painter.drawImageRegion with the full image bounds.
		if (this.marked)
		{
			graphics.drawImage(this.icon, drawX, drawY, 0);
		}
		else
		{
			Painter.drawImageRegion(this.icon, graphics, drawX, drawY, 0, 0, this.icon.getWidth(), this.icon.getHeight());
		}
	}

	public final void paintBack(Graphics graphics, int x, int y)
	{
	}

	public final void paintFront(Graphics graphics, int x, int y)
	{
	}

	public final void paintQuantity(Graphics graphics, int x, int y)
	{
		if (this.quantity > 0)
		{
			// The number sits 10 px above the bottom-centre y the grid passes. A zero or negative
			// quantity draws nothing.
			Painter.drawNumber(x, y - 10, (int)this.quantity, graphics);
		}
	}

	public final String getLabel()
	{
		return this.label;
	}

	public final short getTypeId()
	{
		return this.typeId;
	}

	public final short getIconId()
	{
		return this.iconId;
	}

	public static void clearAll(ItemCell[] slots)
	{
		for (int i = 0; slots != null && i < slots.length; i++)
		{
			if (slots[i] != null)
			{
				// Icon and label are dropped before the array entry itself is nulled.
				slots[i].icon = null;
				slots[i].label = null;
				slots[i] = null;
			}
		}
	}

	public static void clearAllGrid(ItemCell[][] rows)
	{
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			clearAll(rows[i]);
		}
	}

	public final byte getQuantity()
	{
		return this.quantity;
	}

	public final byte getCategory()
	{
		return this.kind;
	}

	/**
	 * State 2 is active, 1 inactive, -1 after reset.
	 */
	public final boolean isActive()
	{
		if (this.state == 2)
		{
			return true;
		}
		return false;
	}

	/**
	 * Only 2 or 1 is written here, and marked is left as it is.
	 */
	private void setState(boolean active)
	{
		if (active)
		{
			this.state = 2;
		}
		else
		{
			this.state = 1;
		}
	}

	public final boolean isMarked()
	{
		return this.marked;
	}

	/**
	 * Both slots must be non-null.
	 */
	public static boolean sameKind(ItemCell slot1, ItemCell slot2)
	{
		if (slot1.kind == slot2.kind)
		{
			return true;
		}
		return false;
	}

	/**
	 * Matching slots become inactive but keep their contents.
	 */
	public static void clearStateById(ItemCell[][] rows, short typeId)
	{
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			for (int j = 0; rows[i] != null && j < rows[i].length; j++)
			{
				if (rows[i][j] != null && typeId == rows[i][j].typeId)
				{
					rows[i][j].setState(false);
				}
			}
		}
	}

	/**
	 * Kind is not copied, and the source slot is made active.
	 */
	public final void copyFrom(ItemCell other)
	{
		if (other == null)
		{
			return;
		}
		this.icon = other.icon;
		this.state = other.state;
		this.typeId = other.typeId;
		this.iconId = other.iconId;
		this.quantity = other.quantity;
		this.marked = other.marked;
		this.label = other.label;
		// The source becomes active, not this cell, which keeps the state copied from the source
		// before the change.
		other.setState(true);
	}

	public final void reset()
	{
		this.icon = null;
		// With -1 and a null icon, isActive is false and paint draws only the frame.
		this.state = -1;
		this.typeId = -1;
		this.iconId = -1;
		this.quantity = 0;
		this.marked = false;
		this.label = null;
	}
}
