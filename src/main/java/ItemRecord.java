/**
 * Plain record of an item's id, type, count and label, plus a rank that starts at -1.
 */
public final class ItemRecord {
   short id;
   byte type;
   int count;
   String label;
   byte rank = -1;
}
