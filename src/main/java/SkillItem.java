/**
 * Item subclass that marks itself as a skill and sets category 7 when constructed.
 */
public final class SkillItem extends Item {
   public SkillItem() {
      this.isSkill = true;
      this.category = 7;
   }
}
