/**
 * The item page of an actor, which GameScreen shows for it.
 */
public final class ItemPage {
   public Item[] items;
   public String[] captions;
   public int pageSize;
   public short startPos;
   public int rowCount;
   public int columnCount;
   public int channelCode;

   public final String[] getTexts() {
      return this.captions;
   }

   // The sub-menu's index map: row i chooses item i.
   public final byte[] getValues() {
      byte[] values = new byte[this.captions.length];
      for(byte i = 0; i < values.length; ++i) {
         values[i] = i;
      }
      return values;
   }
}
