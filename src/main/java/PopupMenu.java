import javax.microedition.lcdui.Graphics;

/**
 * A numbered choice list. After each key getSelectedIndex gives -1 (nothing chosen), -2 (back),
 * -3 (a disabled entry was chosen) or the chosen entry's index from indexMap.
 */
public final class PopupMenu {
	private String[] titles;
	/** Result index of each row; -1 marks a disabled row. Null: the row number itself. */
	public byte[] indexMap;
	public int currentIndex;
	private int scrollOffset;
	private byte result = -1;

	private String title;

	public PopupMenu(String[] titles) {
		this.titles = titles;
	}

	/** A list under a title bar. */
	public PopupMenu(String[] titles, String title) {
		this.titles = titles;
		this.title = title;
	}

	/** Up/down move (wrapping), fire or the left soft key choose, digits 1-9 choose that row, the right soft key goes back. */
	public final void handleKey(int key) {
		this.result = -1;
		int count = this.titles.length;
		switch (key) {
		case -1:
			this.currentIndex = (this.currentIndex + count - 1) % count;
			break;
		case -2:
			this.currentIndex = (this.currentIndex + 1) % count;
			break;
		case -5:
		case -6:
			this.choose(this.currentIndex);
			break;
		case -7:
			this.result = -2;
			break;
		default:
			if (key >= 49 && key <= 57 && key - 49 < count) {
				this.currentIndex = key - 49;
				this.choose(this.currentIndex);
			}
		}
		int rows = GameConfig.rowHeight;
		if (this.currentIndex < this.scrollOffset) {
			this.scrollOffset = this.currentIndex;
		} else if (this.currentIndex >= this.scrollOffset + rows) {
			this.scrollOffset = this.currentIndex - rows + 1;
		}
	}

	private void choose(int row) {
		byte index = this.indexMap == null ? (byte) row : this.indexMap[row];
		this.result = index == -1 ? (byte) -3 : index;
	}

	public final byte getSelectedIndex() {
		return this.result;
	}

	/** The list in a panel above the soft keys, the current row highlighted, disabled rows grey. */
	public final void paint(Graphics g) {
		int rows = Math.min(this.titles.length, GameConfig.rowHeight);
		int h = rows * GameConfig.fontHeight + 10;
		int y = 296 - h;
		Painter.drawPanel(0, y, 150, h, g);
		for (int i = 0; i < rows; i++) {
			int row = this.scrollOffset + i;
			int ty = y + 5 + i * GameConfig.fontHeight;
			if (row == this.currentIndex) {
				g.setColor(0x6DAD85);
				g.fillRect(3, ty, 144, GameConfig.fontHeight);
			}
			boolean disabled = this.indexMap != null && this.indexMap[row] == -1;
			Painter.drawText((row + 1) + "." + this.titles[row], 6, ty, 20, -1, disabled ? 0x888888 : 0xFFFFFF, g);
		}
		if (this.title != null) {
			Painter.drawTitle(this.title, g);
		}
		Painter.drawSoftKeys("确定", "返回", g);
	}

	public final void release() {
		this.titles = null;
		this.indexMap = null;
	}
}
