/**
 * One skill row of another player's skill list.
 */
public final class SkillRow {
   public int skillId;
   public short iconId;
   public String name;
   public byte level;
   public byte maxLevel;
}
