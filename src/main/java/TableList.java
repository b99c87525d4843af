import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Type 8 element: a table with an optional header line and one selectable row per entry. Each
 * row is an array of ListRow cells, one per column.
 */
public final class TableList extends ListItem {
	private byte columnCount;
	private String[] headers;
	private short[] columnWidths;
	private Vector rows = new Vector();
	private short selectedIndex = 0;
	private boolean focused;

	public TableList(Scene scene) {
		super(scene);
		super.type = 8;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		this.columnCount = stream.readByte();
	}

	public final int getColumnCount() {
		return this.columnCount;
	}

	/**
	 * null shows no header line.
	 */
	public final void setHeaders(String[] headers) {
		this.headers = headers;
	}

	/**
	 * The widths fill total, which becomes the table's width.
	 */
	public final void setColumnWidths(short[] widths, short total) {
		this.columnWidths = widths;
		super.width = total;
	}

	/**
	 * Replaces the rows with one row per entry of texts. icons, colors and centered may be null;
	 * centered is per column.
	 */
	public final void setContent(Image[][] icons, String[][] texts, int[][] colors, boolean[] centered) {
		this.rows.removeAllElements();
		for(int i = 0; i < texts.length; ++i) {
			ListRow[] row = new ListRow[this.columnCount];
			for(int j = 0; j < this.columnCount; ++j) {
				row[j] = new ListRow(this);
				row[j].setContent(icons != null ? new Image[]{icons[i][j]} : null, new int[]{colors != null ? colors[i][j] : Colors.defaultText}, new String[]{texts[i][j]}, null, -1, -1, null, centered != null && centered[j]);
			}

			this.rows.addElement(row);
		}
	}

	public final void addRow(ListRow[] row) {
		this.rows.addElement(row);
	}

	public final int getCount() {
		return this.rows.size();
	}

	/**
	 * -1 when no row is selected.
	 */
	public final short getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setSelectedIndex(int index) {
		this.selectedIndex = (short)index;
	}

	public final void paint(Graphics g, short scrollY) {
		int rowHeight = GameConfig.fontHeight + 4;
		int top = super.y - scrollY;
		if(this.headers != null) {
			for(int j = 0; j < this.columnCount && j < this.headers.length; ++j) {
				Painter.drawText(this.headers[j], this.columnX(j) + (this.columnWidth(j) >> 1), top + 2, Graphics.TOP | Graphics.HCENTER, -1, 7586515, g);
			}

			top += rowHeight;
		}

		int visibleRows = (super.y + super.height - scrollY - top) / rowHeight;
		// Scrolls so the selected row is the last visible one once it passes the bottom.
		int first = this.selectedIndex >= visibleRows ? this.selectedIndex - visibleRows + 1 : 0;
		for(int i = first; i < this.rows.size() && i < first + visibleRows; ++i) {
			int rowY = top + (i - first) * rowHeight;
			if(this.focused && i == this.selectedIndex) {
				g.setColor(Colors.selectionFill);
				g.fillRect(super.x, rowY, super.width, rowHeight);
			}

			ListRow[] row = (ListRow[])this.rows.elementAt(i);
			for(int j = 0; j < row.length; ++j) {
				row[j].paint(g, this.columnX(j), rowY, this.columnWidth(j), rowHeight);
			}
		}

		Painter.drawScrollBar(this.rows.size(), visibleRows, this.selectedIndex, super.x + super.width - 2, top, super.y + super.height - scrollY - top, g);
	}

	private int columnWidth(int column) {
		return this.columnWidths != null ? this.columnWidths[column] : super.width / this.columnCount;
	}

	private int columnX(int column) {
		int left = super.x;
		for(int j = 0; j < column; ++j) {
			left += this.columnWidth(j);
		}

		return left;
	}

	/**
	 * Up and down move the selection; past the first or last row, and for left and right, the
	 * key goes to the scene's neighbours.
	 */
	public final void handleKey(int key) {
		if(key == -1 && this.selectedIndex > 0) {
			--this.selectedIndex;
		} else if(key == -2 && this.selectedIndex < this.rows.size() - 1) {
			++this.selectedIndex;
		} else {
			super.hintPanel.selectSlot(super.id, key);
		}
	}

	public final void update() {
		this.rows.removeAllElements();
		this.headers = null;
	}

	public final void setSelected(boolean selected) {
		this.focused = selected;
	}
}
