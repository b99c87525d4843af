import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The '*' quick functions and the tutorial, fed as the server's messages to the running game screen
 * and driven by its keys; what the client sends is read from the connection's stream.
 */
class QuickStarGuideTest {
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
      // The failed connection above is noticed by the canvas a while later, which disables sending.
      Thread.sleep(2000);
      Field out = TcpNetwork.class.getDeclaredField("outputStream");
      out.setAccessible(true);
      out.set(null, new DataOutputStream(sent));
      TcpNetwork.enabled = true;
   }

   @BeforeEach
   void current() throws Exception {
      screen = GameScreen.getInstance();
      state = screen.gameState;
      state.messageBox.clearQueue();
      state.quickStar.reset();
      screen.setScreen((short) 10, false);
      Thread.sleep(150);
      sent.reset();
   }

   static boolean until(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
         Thread.sleep(50);
      }
      return condition.getAsBoolean();
   }

   static void feed(DataReader m) throws InterruptedException {
      state.listener.write(m.toByteArray(), m.length);
      until(() -> state.listener.length == 0);
      Thread.sleep(150);
   }

   static void press(int key) throws InterruptedException {
      screen.keyPressed(key);
      Thread.sleep(250);
   }

   /** The payload of the first frame sent with this command, or null. */
   static DataReader frame(int command) {
      byte[] b = sent.toByteArray();
      int at = 0;
      while (at + 7 <= b.length) {
         int len = ((b[at + 2] & 255) << 8 | (b[at + 3] & 255)) - 3;
         if (((b[at + 5] & 255) << 8 | (b[at + 6] & 255)) == command) {
            DataReader p = new DataReader();
            p.setData(java.util.Arrays.copyOfRange(b, at + 7, at + 7 + len), len);
            return p;
         }
         at += 7 + len;
      }
      return null;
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
      sent.reset();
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
      sent.reset();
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
