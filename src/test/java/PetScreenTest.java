import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The pets, driven through GameState as the stand-in server would.
 */
class PetScreenTest extends GameHarness {
   static void pet(DataReader m, int id, String name, int level) {
      m.writeInt(id);
      m.write(name);
      m.writeByte((byte) level);
      m.writeInt(300);
      m.writeInt(1000);
      m.writeInt(103);
      m.writeInt(10);
      m.writeInt(1205);
      m.writeByte((byte) 2);
      m.writeShort((short) 1);
      m.writeByte((byte) 3);
      m.write("优秀");
      m.writeInt(50);
      m.writeByte((byte) 5);
      m.writeByte((byte) 3);
      m.writeByte((byte) 0);
      m.writeByte((byte) 0);
   }

   /** Opens the pet list (screen 127) with three unlocked slots: 小白, then two empty ones. */
   static PetScreen list() throws Exception {
      clearSent();
      state.openTarget(GameState.SCREEN_PETS, 0);
      assertEquals(GameState.REQ_PETS, lastCommand());
      assertEquals(GameState.SCREEN_PETS, screen.screenState);

      DataReader m = new DataReader();
      m.writeShort(GameState.REQ_PETS);
      m.writeByte((byte) 3);
      pet(m, 5001, "小白", 12);
      m.writeInt(0);
      m.writeInt(0);
      feed(m);
      return state.petScreen;
   }

   @Test
   void petListMenuAndBattleToggle() throws Exception {
      PetScreen pets = list();
      assertEquals(5001, pets.petIds[0]);
      assertEquals("12级", pets.levelLabels[0]);
      assertEquals(-1, pets.petIds[3]);
      assertEquals("<未激活>", pets.petNameLabels[3]);

      // The menu on the pet; its first entry (出战) sends the battle toggle for it. (Keys go to the
      // screen directly: on entering 127 the pet guide takes the first keys.)
      pets.handleKey(-5);
      assertEquals(1, pets.screenState);
      clearSent();
      pets.handleKey(-5);
      assertEquals(0, pets.screenState);
      assertEquals(GameState.REQ_PET_BATTLE, lastCommand());

      DataReader m = new DataReader();
      m.writeShort(GameState.REQ_PET_BATTLE);
      m.writeInt(5001);
      feed(m);
      assertEquals(5001, state.hero.activePetId);
   }

   @Test
   void expandingFromALaterLockedSlotOpensTheNextSlot() throws Exception {
      PetScreen pets = list();
      // up from slot 0 wraps to slot 5, a locked one; its center key asks to expand (398)
      pets.handleKey(-1);
      clearSent();
      pets.handleKey(-5);
      assertEquals(0, awaitFrame(398).readByte());
      DataReader m = new DataReader();
      m.writeShort((short) 398);
      m.writeByte((byte) 1);
      m.writeByte((byte) 4);
      m.writeInt(900);
      feed(m);
      assertEquals("<空>", pets.petNameLabels[3]);
      assertEquals("<未激活>", pets.petNameLabels[5]);
      pets.handleKey(-7);
   }

   /** The attribute body (PetScreen.readPetStats) of 395 after its byte 1, and of 514. */
   static void stats(DataReader m, String nickname) {
      m.writeShort((short) 1);
      m.writeByte((byte) 0);
      m.write("白狐");
      m.write(nickname);
      m.writeByte((byte) 0);
      m.writeByte((byte) 12);
      m.writeInt(99);
      m.write("优秀");
      m.writeInt(1205);
      m.writeByte((byte) 5);
      m.writeByte((byte) 3);
      m.writeInt(300);
      m.writeInt(1000);
      m.writeInt(850);
      m.writeInt(850);
      // Rows 0-4: short value, short change; rows 5-9: short value, byte change + 1.
      short[] rows = {30, 2, 25, 0, 28, -1, 20, 0, 22, 1};
      for (int i = 0; i < rows.length; i++) {
         m.writeShort(rows[i]);
      }
      // Then five battle values, each a short and a byte.
      short[] battle = {120, 0, 80, 1, 95, 1, 50, 2, 15, 1};
      for (int i = 0; i < battle.length; i += 2) {
         m.writeShort(battle[i]);
         m.writeByte((byte) battle[i + 1]);
      }
   }

   @Test
   void attributeRepliesFollowTheStatLayout() throws Exception {
      screen.setScreen((short) 10, false);
      DataReader m = new DataReader();
      m.writeShort((short) 395);
      m.writeByte((byte) 1);
      stats(m, "小白");
      feed(m);

      assertTrue(screen.dialogOpen);
      assertTrue(state.infoLines.contains("品种：天羽"));
      assertTrue(state.infoLines.contains("成长率：12.05"));
      assertTrue(state.infoLines.contains("力道：30(+2)"));
      assertTrue(state.infoLines.contains("身法：25"));
      assertTrue(state.infoLines.contains("根骨：28(-1)"));
      int attack = state.infoLines.indexOf("攻击：120");
      assertEquals(new Integer(GameConfig.fixedColors[2]), state.infoColors.elementAt(attack));
      assertEquals(new Integer(GameConfig.fixedColors[3]), state.infoColors.elementAt(attack + 1));
      assertEquals(new Integer(GameConfig.fixedColors[1]), state.infoColors.elementAt(attack + 3));
      assertEquals(state.infoLines.size() - 1, state.labelIndex);
      screen.dialogOpen = false;
   }
}
