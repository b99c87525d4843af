/*
 * Shows a scrolling grid of item cells inside a list panel and moves a selection cursor over it.
 * init sets the layout and items, paint draws the visible rows around currentRow, and handleKey
 * moves selectedIndex by direction codes, passing the key to hintPanel when it would leave the
 * first or last row. Indexes below itemCount are real slots that may hold null; indexes from
 * itemCount up to totalItems are selectable only in editing mode, where they show the <扩容n> label.
 * itemCount changes only in init and setSelectedIndex; setItems leaves it alone.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid extends ListItem {
    private byte columns;
    private byte rows;
    private byte currentRow;
    private short cellHeight;
    private short cellWidth;
    private GridCell[] items;
    private byte totalItems;
    private int itemCount;
    private boolean focused;
    private int selectedIndex;
    private int visibleRows;
    private boolean editable;
    private String[] labels;

    public ItemGrid(Scene hintPanel) {
        super(hintPanel);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
    }

    public final void init(byte totalItems, byte columns, short cellWidth, short cellHeight, GridCell[] items) {
        this.totalItems = totalItems;
        this.columns = columns;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.items = items;
        this.itemCount = items != null ? items.length : 0;
        this.rows = (byte)ImageLoader.divideRoundUp(totalItems, columns);
        // Integer division: height 100 and cellHeight 32 give 3 visible rows.
        this.visibleRows = height / cellHeight;
    }

    public final void paint(Graphics g, short scrollY) {
        int itemInnerWidth = this.cellWidth - 5;
        int itemInnerHeight = this.cellHeight - 5;
        // The left margin is one share of the spare width split into columns + 1 parts; e.g. width
        // 200 and four 45-pixel cells give (200 - 180) / 5 = 4.
        int startX = super.x + (super.width - this.columns * this.cellWidth) / (this.columns + 1);
        int startY = super.y - scrollY;
        byte startRow = 0;
        // Scrolls only when the cursor row is past the visible rows, keeping it as the bottom
        // visible row; e.g. 3 visible rows and currentRow 4 draw rows 2 to 4.
        if (this.rows > this.visibleRows && this.currentRow + 1 > this.visibleRows) {
            startRow = (byte)(this.currentRow + 1 - this.visibleRows);
        }

        for(int rowIndex = startRow; rowIndex < startRow + this.visibleRows && rowIndex < this.rows; ++rowIndex) {
            for(int colIndex = 0; colIndex < this.columns && rowIndex * this.columns + colIndex < this.totalItems; ++colIndex) {
                int cellX = startX + colIndex * this.cellWidth;
                int cellY = startY + (rowIndex - startRow) * this.cellHeight;
                int itemIndex = rowIndex * this.columns + colIndex;
                // Editing mode labels every slot: past itemCount with the <扩容n> text, empty slots
                // with their custom label or <空n>, occupied slots with no text, numbered from 1.
                if (this.editable) {
                    String label = new StringBuffer("<扩容").append(itemIndex + 1).append(">").toString();
                    int color = Colors.defaultText;
                    if (itemIndex < this.itemCount) {
                        color = 0x31343E;
                        label = this.items[itemIndex] != null ? "" : (this.labels != null && !StringUtil.isEmpty(this.labels[itemIndex]) ? this.labels[itemIndex] : new StringBuffer("<空").append(itemIndex + 1).append(">").toString());
                    }

                    // A focused selection overrides the colour.
                    if (this.selectedIndex == itemIndex && this.focused) {
                        color = 0x386269;
                    }

                    Painter.drawLabelBox(g, cellX, cellY, itemInnerWidth, itemInnerHeight, label, color);
                }

                if (itemIndex < this.itemCount && this.items[itemIndex] != null) {
                    this.items[itemIndex].paint(g, cellX + (itemInnerWidth >> 1), cellY + (itemInnerHeight >> 2));
                    this.items[itemIndex].paintFront(g, cellX + itemInnerWidth, cellY);
                    this.items[itemIndex].paintQuantity(g, cellX + (this.cellWidth >> 1), cellY + itemInnerHeight);
                    this.items[itemIndex].paintBack(g, cellX, cellY);
                }

                // In editing mode the selected cell gets a box highlight; otherwise a cursor is
                // drawn at the item's anchor point.
                if (this.focused && this.selectedIndex == itemIndex) {
                    if (this.editable) {
                        Painter.drawHighlight(cellX - 1, cellY - 1, this.cellWidth - 1, this.cellHeight - 1, (byte)1, g);
                    } else {
                        Painter.drawCursor(cellX + (itemInnerWidth >> 1), cellY + (itemInnerHeight >> 2), (byte)1, g);
                    }
                }
            }
        }

        Painter.drawScrollBar(this.rows, this.visibleRows, this.currentRow, super.x + super.width - 2, super.y - scrollY, height, g);
    }

    /**
     * Direction -4 moves to the next selectable index and -3 to the previous one. -2 and -1 search
     * the row below or above, from the cell in the same column back to that row's first cell, so
     * the cursor lands there or on the nearest selectable cell to its left; e.g. with 4 columns
     * and selectedIndex 5, -2 checks 9 then 8. On the last or first row the key goes to
     * hintPanel.selectSlot instead.
     */
    public final void handleKey(int direction) {
        this.currentRow = (byte)(this.selectedIndex / this.columns);
        switch(direction) {
        case -4:
            this.selectedIndex = this.findNextIndex(this.selectedIndex, this.totalItems - 1);
            break;
        case -3:
            this.selectedIndex = this.findNextIndex(this.selectedIndex, 0);
            break;
        case -2:
            if (this.currentRow != this.rows - 1) {
                this.selectedIndex = this.findNextIndex(this.selectedIndex + this.columns + 1, (this.currentRow + 1) * this.columns);
            } else {
                hintPanel.selectSlot(super.id, direction);
            }
            break;
        case -1:
            if (this.currentRow != 0) {
                this.selectedIndex = this.findNextIndex(this.selectedIndex - this.columns + 1, (this.currentRow - 1) * this.columns);
            } else {
                hintPanel.selectSlot(super.id, direction);
            }
        }

        this.currentRow = (byte)(this.selectedIndex / this.columns);
    }

    /**
     * Scans from the index after from toward to, in either direction and including to, returning
     * the first selectable index.
     */
    private int findNextIndex(int from, int to) {
        int i;
        if (from < to) {
            for(i = from + 1; i <= to; ++i) {
                if (this.isSelectable(i)) {
                    return i;
                }
            }
        } else {
            for(i = from - 1; i >= to; --i) {
                if (this.isSelectable(i)) {
                    return i;
                }
            }
        }

        // Nothing matched: the cursor stays (from is not the cursor for the -2/-1 searches).
        return this.selectedIndex;
    }

    private boolean isSelectable(int index) {
        // In editing mode every index below totalItems is selectable, including those past
        // itemCount.
        return index < this.totalItems && (this.editable || index < this.itemCount && this.items[index] != null);
    }

    /**
     * Drops items and labels; itemCount keeps its old value until setSelectedIndex or init.
     */
    public final void update() {
        this.items = null;
        this.labels = null;
    }

    public final void setSelected(boolean focused) {
        this.focused = focused;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Also refreshes itemCount from the current items array.
     */
    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.currentRow = (byte)(this.selectedIndex / this.columns);
        this.itemCount = this.items != null ? this.items.length : 0;
    }

    public final void enableEditing(boolean editable) {
        this.editable = editable;
    }

    public final void setItems(GridCell[] items) {
        this.items = items;
    }

    /**
     * Returns 0 for a slot at or beyond itemCount, 1 for an empty slot and 2 for an occupied one.
     */
    public final byte getSelectedState() {
        byte state = 0;
        if (this.selectedIndex < this.itemCount) {
            state = 1;
            if (this.items[this.selectedIndex] != null) {
                state = 2;
            }
        }

        return state;
    }

    /**
     * Indexes at or beyond itemCount are ignored.
     */
    public final void setSelectedItem(GridCell item) {
        if (this.selectedIndex < this.itemCount) {
            this.items[this.selectedIndex] = item;
        }

    }

    public final GridCell getSelectedItem() {
        return this.selectedIndex < this.itemCount ? this.items[this.selectedIndex] : null;
    }

    public final void setLabels(String[] labels) {
        this.labels = labels;
    }
}
