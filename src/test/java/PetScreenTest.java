import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 20: the pets, driven through GameState as the stand-in server would.
 */
class PetScreenTest {
   static GameScreen screen;
   static GameState state;
   static ByteArrayOutputStream sent = new ByteArrayOutputStream();

   @BeforeAll
   static void start() throws Exception {
      if (GameEngine.getActive() == null) {
         org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      }
      while (GameEngine.getActive() == null) {
         Thread.sleep(50);
      }
      if (GameEngine.tcpNetwork == null) {
         GameEngine.tcpNetwork = new TcpNetwork(GameEngine.getInstance(), "127.0.0.1:1");
      }
      screen = GameScreen.getInstance();
      state = screen.gameState;
      // A failed start-up connection closes the shared streams a while later; let it pass.
      Thread.sleep(2000);
   }

   static void feed(DataReader m) throws InterruptedException {
      state.listener.write(m.toByteArray(), m.length);
      for (int i = 0; i < 60 && state.listener.length > 0; i++) {
         Thread.sleep(50);
      }
      Thread.sleep(200);
   }

   /** Sends go to sent from here on; returns its size. */
   static int mark() throws Exception {
      Field out = TcpNetwork.class.getDeclaredField("outputStream");
      out.setAccessible(true);
      out.set(null, new DataOutputStream(sent));
      TcpNetwork.enabled = true;
      return sent.size();
   }

   /** The command of the last frame sent (marker, length, state byte, command), once one is. */
   static int lastCommand(int before) throws InterruptedException {
      for (int i = 0; i < 60 && sent.size() == before; i++) {
         Thread.sleep(50);
      }
      byte[] b = sent.toByteArray();
      for (int i = b.length - 7; i >= 0; i--) {
         if ((b[i] & 0xFF) == 0x24 && (b[i + 1] & 0xFF) == 0x25 && ((b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF) == b.length - i - 4) {
            return (b[i + 5] & 0xFF) << 8 | b[i + 6] & 0xFF;
         }
      }
      return -1;
   }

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

   @Test
   void petListMenuAndBattleToggle() throws Exception {
      int before = mark();
      state.openTarget(GameState.SCREEN_PETS, 0);
      assertEquals(GameState.REQ_PETS, lastCommand(before));
      assertEquals(GameState.SCREEN_PETS, screen.screenState);

      DataReader m = new DataReader();
      m.writeShort(GameState.REQ_PETS);
      m.writeByte((byte) 3);
      pet(m, 5001, "小白", 12);
      m.writeInt(0);
      m.writeInt(0);
      feed(m);
      PetScreen pets = state.panelManager;
      assertEquals(5001, pets.petIds[0]);
      assertEquals("12级", pets.levelLabels[0]);
      assertEquals(-1, pets.petIds[3]);
      assertEquals("<未激活>", pets.petNameLabels[3]);

      // The menu on the pet; its first entry (出战) sends the battle toggle for it. (Keys go to the
      // screen directly: on entering 127 the pet guide takes the first keys.)
      pets.handleKey(-5);
      assertEquals(1, pets.screenState);
      before = mark();
      pets.handleKey(-5);
      assertEquals(0, pets.screenState);
      assertEquals(GameState.REQ_PET_BATTLE, lastCommand(before));

      m = new DataReader();
      m.writeShort(GameState.REQ_PET_BATTLE);
      m.writeInt(5001);
      feed(m);
      assertEquals(5001, state.itemData.activePetId);
   }

   @Test
   void attributeRepliesFollowTheStatLayout() throws Exception {
      screen.setScreen((short) 10, false);
      DataReader m = new DataReader();
      m.writeShort((short) 395);
      m.writeByte((byte) 1);
      m.writeShort((short) 1);
      m.writeByte((byte) 0);
      m.write("白狐");
      m.write("小白");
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
      m.writeShort((short) 120);
      m.writeByte((byte) 0);
      m.writeShort((short) 80);
      m.writeByte((byte) 1);
      m.writeShort((short) 95);
      m.writeByte((byte) 1);
      m.writeShort((short) 50);
      m.writeByte((byte) 2);
      m.writeShort((short) 15);
      m.writeByte((byte) 1);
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

   @Test
   void decimalsKeepTheirDigits() {
      assertEquals("12.05", StringUtil.formatDecimal(1205, 2));
      assertEquals("12.30", StringUtil.formatDecimal(1230, 2));
      assertEquals("0.5", StringUtil.formatDecimal(5, 1));
      assertEquals("7", StringUtil.formatDecimal(7, 0));
      assertEquals("2.5%", StringUtil.formatStat(-25, (byte) 1, (byte) 1));
   }
}
