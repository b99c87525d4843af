import javax.microedition.lcdui.Graphics;

/**
 * A player character with its equipment and skills. The world part that gives it a figure is not
 * in this repository, so refresh does nothing and drawAt draws the equipment alone.
 */
public class Actor extends WorldCharacter {
   public boolean isPlayer;
   public byte gender;
   public EquipItem[] equipment = new EquipItem[16];
   /** The 15 places of the gas ring (聚气). */
   public GasCard[] spiritItems = new GasCard[15];
   public int equipScore;
   public short[] skillIds;
   public ItemPage itemPage;
   public Object map;
   /** A pet actor sets 1 after its rebirth (PetScreen.readPetBase). */
   public byte state;
   public int activePetId;
   public int coinCount;
   public long money;
   private boolean hanging;

   public final void setSect(byte sect) {
   }

   public final void equip(byte slot, EquipItem item) {
      this.equipment[slot] = item;
   }

   public final void setStats(short equipScore, byte rank) {
      this.equipScore = equipScore;
   }

   public final void setSlotCount(byte count) {
      this.skillIds = new short[count];
   }

   public final void setSkill(short skillId, int slot) {
      this.skillIds[slot] = skillId;
   }

   public void refresh() {
   }

   // Without the world part the hero never walks, so a tip waiting for it shows at once.
   public boolean isIdle() {
      return true;
   }

   /**
    * The actor at (x, y): the places of its item page (itemPage, set by GameState.buildPanel) in
    * rows of 22-pixel cells centred there, the selected place framed.
    */
   public void drawAt(Graphics g, int x, int y, int scale, int facing) {
      ItemPage page = this.itemPage;
      if(page == null) {
         return;
      }
      int left = x - page.columnCount * 11;
      int top = y - page.rowCount * 11;
      for(int i = 0; i < page.pageSize; ++i) {
         int cellX = left + i % page.columnCount * 22;
         int cellY = top + i / page.columnCount * 22;
         GameScreen.getInstance().drawGoodsCell(cellX + 1, cellY + 1, g, page.items[i], false, false);
         if(i == page.startPos) {
            Painter.drawHighlight(cellX, cellY, 22, 22, (byte)1, g);
         }
      }
   }

   /** The bubble over the hero's head and the cells left to walk before the guide's walk ends. */
   public SpeechBubble bubble = new SpeechBubble();
   public int gridLeft;

   public final void showBubble(String text) {
      this.bubble.setText(text);
   }

   // Without the world part there is no path to walk: pathSteps stays 0.
   public final void moveTo(int x, int y, byte speed) {
   }

   public final boolean isHanging() {
      return this.hanging;
   }

   public final void setHanging(boolean hanging) {
      this.hanging = hanging;
   }

   /**
    * An actor carrying the given gas ring.
    */
   public static Actor fromList(GasCard[] items) {
      Actor actor = new Actor();
      actor.spiritItems = items;
      return actor;
   }
}
