/*
 * Holds the items of one level. They are read from a DataReader as a level byte, a count byte and
 * that many item records, and the class offers lookup and release over them.
 */
import java.util.Enumeration;
import java.util.Vector;

public final class ItemGroup {

    private byte level;
    private Vector items = new Vector();

    public final byte getLevel() {
        return this.level;
    }

    public final GameItem[] getItems() {
        // An empty group returns null rather than an empty array.
        if (this.items.size() < 1) {
            return null;
        }
        GameItem[] result = new GameItem[this.items.size()];
        this.items.copyInto(result);
        return result;
    }

    public final void read(DataReader reader) {
        this.level = reader.readByte();
        byte count;
        // A count of zero or less adds nothing. Each item is built with this group's level and
        // kept only when its read returns true.
        if ((count = reader.readByte()) > 0) {
            for (byte i = 0; i < count; ++i) {
                GameItem item;
                if ((item = new GameItem(this.level)).read(reader)) {
                    this.items.addElement(item);
                }
            }
        }
    }

    /**
     * Depth-first: each top item is compared by id and then searched through its own find, so the
     * first match in list order wins.
     */
    public final GameItem find(short itemId) {
        Enumeration e = this.items.elements();
        while (e.hasMoreElements()) {
            GameItem item;
            if ((item = (GameItem) e.nextElement()).getId() == itemId) {
                return item;
            }
            GameItem child;
            if ((child = item.find(itemId)) != null) {
                return child;
            }
        }
        return null;
    }

    public final void dispose() {
        Enumeration e = this.items.elements();
        while (e.hasMoreElements()) {
            GameItem item;
            (item = (GameItem) e.nextElement()).release();
        }
        // With items set to null, any later call fails, so dispose must be the last call.
        this.items = null;
    }
}
