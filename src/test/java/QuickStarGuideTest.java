import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The '*' quick functions and the tutorial, fed as the server's messages to the running game screen
 * and driven by its keys; what the client sends is read from the game socket.
 */
class QuickStarGuideTest extends GameHarness {
   @BeforeEach
   void current() throws Exception {
      state.messageBox.clearQueue();
      state.quickStar.reset();
      screen.setScreen((short) 10, false);
      Thread.sleep(150);
      clearSent();
   }

   static DataReader entry(int id, int cmdType, int type, int flags, String name, String text) {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_STAR_ADD);
      m.writeInt(id);
      m.writeInt(cmdType);
      m.writeInt(type);
      m.writeByte((byte) flags);
      m.write(name);
      m.write(text);
      m.writeShort((short) 2);
      return m;
   }

   @Test
   void starKeyConfirmsAnEntryTheServerPushed() throws Exception {
      feed(entry(2, 2, 0, 2, "登录奖励", "是否领取今日登录奖励？"));
      press(42);
      assertEquals(12, screen.screenState);
      press(-6);
      assertTrue(until(() -> frame(498) != null));
      assertEquals(2, frame(498).readInt());
      assertEquals(10, screen.screenState);
   }

   @Test
   void finishedGuideGroupIsReportedOnce() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_GUIDE);
      m.writeInt(1 << 15);
      m.writeInt(0);
      m.writeInt(0);
      m.writeInt(0);
      m.writeByte((byte) 0);
      feed(m);
      // The meridian page (126) starts group 14: two steps, each shown in full by one key and
      // closed by the next.
      screen.switchTo((short) 126);
      Thread.sleep(150);
      for (int i = 0; i < 6 && frame(512) == null; i++) {
         press(-5);
      }
      assertEquals(14, frame(512).readByte());
      clearSent();
      screen.switchTo((short) 126);
      press(-5);
      press(-5);
      assertEquals(null, frame(512));
   }

   @Test
   void serverPromptRunsItsOwnActionAfterAnEntryWasConfirmed() throws Exception {
      feed(entry(5, 2, 0, 1, "登录奖励", "是否领取？"));
      press(42);
      press(-6);
      assertTrue(until(() -> frame(498) != null));
      clearSent();
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_STAR_INPUT);
      m.write("是否打开秘技？");
      m.writeInt(3);
      m.writeInt(29);
      feed(m);
      assertEquals(12, screen.screenState);
      press(-6);
      assertTrue(until(() -> frame(655) != null));
      assertEquals(null, frame(498));
   }
}
