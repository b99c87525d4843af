/**
 * An outfit entry of the larger program's wardrobe (not in this repository).
 */
public final class ItemEntry {
   public int entryId;
   public int ownedCount;
}
