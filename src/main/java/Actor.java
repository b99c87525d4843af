import javax.microedition.lcdui.Graphics;

/**
 * A player character with its equipment and skills. The world part that gives it a figure is not
 * in this repository, so refresh and drawAt do nothing.
 */
public class Actor extends Player2 {
   public boolean isPlayer;
   public byte gender;
   public byte sect;
   public EquipItem[] equipment = new EquipItem[16];
   public int equipScore;
   public byte rank;
   public short[] skillIds;
   public ChatBubble chatBox;
   public Object rowHeight;
   private boolean hanging;

   public final void setSect(byte sect) {
      this.sect = sect;
   }

   public final void equip(byte slot, EquipItem item) {
      this.equipment[slot] = item;
   }

   public final void setStats(short equipScore, byte rank) {
      this.equipScore = equipScore;
      this.rank = rank;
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

   public void drawAt(Graphics g, int x, int y, int scale, int facing) {
   }

   public final boolean isHanging() {
      return this.hanging;
   }

   public final void setHanging(boolean hanging) {
      this.hanging = hanging;
   }
}
