import javax.microedition.lcdui.Graphics;

/**
 * A cell of an ItemGrid. The grid calls paint at the cell's centre x in its upper quarter, then
 * paintFront at the top-right corner, paintQuantity at the bottom centre and paintBack at the
 * top-left corner.
 */
public interface GridCell {
	void paint(Graphics g, int x, int y);

	void paintFront(Graphics g, int x, int y);

	void paintQuantity(Graphics g, int x, int y);

	void paintBack(Graphics g, int x, int y);
}
