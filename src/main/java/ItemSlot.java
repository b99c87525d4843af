import javax.microedition.lcdui.Graphics;

/**
 * Type 12 element: a grid of item cells, 24 pixels square, as many columns as fit the width. The
 * cursor moves only over cells holding an item that is not disabled. With multi-select on, fire
 * marks or unmarks the cell under the cursor.
 */
public final class ItemSlot extends ListItem {
	public GameScreen owner;
	public byte cursorRow;
	private Item[] items;
	private boolean[] disabled = new boolean[0];
	private boolean[] marked = new boolean[0];
	private byte selectedIndex;
	private boolean focused;
	private boolean multiSelect;

	public ItemSlot(Scene scene) {
		super(scene);
		super.type = 12;
	}

	public final void setItems(Item[] items) {
		this.items = items;
		this.disabled = new boolean[items != null ? items.length : 0];
		this.marked = new boolean[this.disabled.length];
		this.selectedIndex = 0;
		this.cursorRow = 0;
	}

	public final Item[] getPackItems() {
		return this.items;
	}

	public final int getCount() {
		return this.disabled.length;
	}

	public final Item getSelectedItem() {
		return this.selectedIndex < this.getCount() ? this.items[this.selectedIndex] : null;
	}

	public final byte getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setIndex(byte index) {
		this.selectedIndex = index;
		this.cursorRow = (byte)(index / this.columns());
	}

	public final void setDisabled(byte index, boolean disabled) {
		this.disabled[index] = disabled;
	}

	public final boolean isLocked(byte index) {
		return this.disabled[index];
	}

	/**
	 * True when the cursor is on no usable item.
	 */
	public final boolean isEmpty() {
		return !this.isSelectable(this.selectedIndex);
	}

	public final void setActive(boolean active) {
		this.focused = active;
	}

	/**
	 * Turns multi-select on or off; either way the marks are cleared.
	 */
	public final void setRefresh(boolean multiSelect) {
		this.multiSelect = multiSelect;
		this.marked = new boolean[this.getCount()];
	}

	/**
	 * The marked cells in ascending order.
	 */
	public final byte[] getIndices() {
		byte count = 0;
		for(int i = 0; i < this.marked.length; ++i) {
			if(this.marked[i]) {
				++count;
			}
		}

		byte[] indices = new byte[count];
		count = 0;
		for(byte i = 0; i < this.marked.length; ++i) {
			if(this.marked[i]) {
				indices[count++] = i;
			}
		}

		return indices;
	}

	public final void setSlotType(byte slotType) {
	}

	/**
	 * Puts the cursor on the first usable cell.
	 */
	public final void show() {
		for(byte i = 0; i < this.getCount(); ++i) {
			if(this.isSelectable(i)) {
				this.setIndex(i);
				return;
			}
		}
	}

	private int columns() {
		return super.width / 24;
	}

	private boolean isSelectable(int index) {
		return index < this.getCount() && this.items[index] != null && !this.disabled[index];
	}

	public final void paint(Graphics g, short scrollY) {
		int columns = this.columns();
		int visibleRows = super.height / 24;
		int rows = (this.getCount() + columns - 1) / columns;
		// Scrolls so the cursor row is the last visible one once it passes the bottom.
		int firstRow = this.cursorRow >= visibleRows ? this.cursorRow - visibleRows + 1 : 0;
		int left = super.x + (super.width - columns * 24) / 2;
		for(int i = firstRow * columns; i < this.getCount() && i < (firstRow + visibleRows) * columns; ++i) {
			int cellX = left + i % columns * 24;
			int cellY = super.y - scrollY + (i / columns - firstRow) * 24;
			if(this.items[i] != null) {
				this.owner.drawGoodsCell(cellX + 2, cellY + 2, g, this.items[i], false, false);
			}

			if(this.marked[i]) {
				g.setColor(Colors.HIGHLIGHT);
				g.drawRect(cellX + 1, cellY + 1, 21, 21);
			}

			if(this.focused && i == this.selectedIndex) {
				Painter.drawHighlight(cellX, cellY, 23, 23, (byte)1, g);
			}
		}

		Painter.drawScrollBar(rows, visibleRows, this.cursorRow, super.x + super.width - 2, super.y - scrollY, super.height, g);
	}

	/**
	 * Left and right step to the previous or next usable cell. Down and up try the cell below or
	 * above, then the cells to its left in that row; past the last or first row the key goes to
	 * the scene.
	 */
	public final void handleKey(int key) {
		int columns = this.columns();
		switch(key) {
		case -4:
			this.setIndex(this.findNextIndex(this.selectedIndex, this.getCount() - 1));
			break;
		case -3:
			this.setIndex(this.findNextIndex(this.selectedIndex, 0));
			break;
		case -2:
			if((this.cursorRow + 1) * columns < this.getCount()) {
				this.setIndex(this.findNextIndex(Math.min(this.selectedIndex + columns, this.getCount() - 1) + 1, (this.cursorRow + 1) * columns));
			} else {
				super.hintPanel.selectSlot(super.id, key);
			}
			break;
		case -1:
			if(this.cursorRow > 0) {
				this.setIndex(this.findNextIndex(this.selectedIndex - columns + 1, (this.cursorRow - 1) * columns));
			} else {
				super.hintPanel.selectSlot(super.id, key);
			}
			break;
		case -5:
			if(this.multiSelect && this.isSelectable(this.selectedIndex)) {
				this.marked[this.selectedIndex] = !this.marked[this.selectedIndex];
			}
		}
	}

	/**
	 * The first usable cell after from, walking towards to; the cursor's own cell when none is.
	 */
	private byte findNextIndex(int from, int to) {
		int step = from < to ? 1 : -1;
		for(int i = from + step; step > 0 ? i <= to : i >= to; i += step) {
			if(this.isSelectable(i)) {
				return (byte)i;
			}
		}

		return this.selectedIndex;
	}

	public final void update() {
		this.setItems(null);
		this.owner = null;
	}

	public final void setSelected(boolean selected) {
		this.focused = selected;
	}
}
