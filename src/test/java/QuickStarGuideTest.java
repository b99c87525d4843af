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
      // The novice map, and every guide group done: no step of a former test is showing.
      feed(map(1001));
      feed(guide(2097151, 0, null));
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

   /** An entry that runs client action type on confirm; its parameters are written by the caller. */
   static DataReader action(int id, int type) {
      DataReader m = entry(id, 3, 3, 1, "功能", "是否执行？");
      m.writeInt(type);
      return m;
   }

   /** The guide's progress: mask, the NPC target of groups 0 and 4, and the answers. */
   static DataReader guide(int mask, int target, String[] answers) {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_GUIDE);
      m.writeInt(mask);
      if (answers == null) {
         return m;
      }
      m.writeInt(target);
      m.writeInt(0);
      m.writeInt(target);
      m.writeByte((byte) answers.length);
      for (int i = 0; i < answers.length; i++) {
         m.write(answers[i]);
      }
      return m;
   }

   static DataReader map(int level) {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_MAP);
      m.writeInt(level);
      m.writeShort((short) 120);
      m.writeShort((short) 200);
      return m;
   }

   /** The groups reported with 512 since the last clearSent, in order. */
   static String groups() {
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < sent.size(); i++) {
         Object[] f = (Object[]) sent.elementAt(i);
         if (((Integer) f[0]).intValue() == 512) {
            b.append(((byte[]) f[1])[0]).append(' ');
         }
      }
      return b.toString().trim();
   }

   /** Keys until the showing guide group ends (one key shows a step's whole text, the next closes it). */
   static void untilReported(int count) throws Exception {
      for (int i = 0; i < 12 && groups().length() < 2 * count - 1; i++) {
         press(-5);
      }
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
   void serverPromptRunsItsOwnActionAndReportsNoEntry() throws Exception {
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
      Thread.sleep(200);
      assertEquals(null, frame(498));
      assertEquals(null, frame(497));
   }

   @Test
   void actionsOfTheLargerProgramShowTheNoticeReportAndLeaveThePlayerOnTheMap() throws Exception {
      // 4 selects a cell of bag page 7, 12 opens screen 21; neither is in this repository.
      DataReader m = action(7, 4);
      m.writeByte((byte) 4);
      m.writeByte((byte) 5);
      feed(m);
      feed(action(8, 12));
      // A page that is not the bag, as the pet depot leaves it.
      screen.menu2 = new Scene();
      press(42);
      press(49);
      press(-6);
      assertTrue(until(() -> frame(497) != null && screen.screenState == 10));
      assertEquals(8, frame(497).readInt());
      press(42);
      press(-6);
      assertTrue(until(() -> sent.size() == 2));
      assertEquals(10, screen.screenState);
      screen.menu2 = null;
      // Both reported entries left: the star key finds none.
      press(42);
      assertEquals(10, screen.screenState);
   }

   @Test
   void serverRemovesAnEntry() throws Exception {
      feed(entry(2, 2, 0, 2, "登录奖励", "是否领取？"));
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_STAR_REMOVE);
      m.writeInt(2);
      feed(m);
      press(42);
      assertEquals(10, screen.screenState);
   }

   /** An NPC (kind 2) with id 31 on the map. */
   static void placeNpc() throws Exception {
      DataReader m = new DataReader();
      WorldObjectsTest.npc(m, 31);
      feed(m);
   }

   @Test
   void onTheNoviceMapTheGuideLeadsToTheNpcThenReportsGroupsZeroAndFour() throws Exception {
      placeNpc();
      feed(guide(1 << 15, 31, new String[0]));
      // Group 0 waits for the player: nothing is reported before a key.
      Thread.sleep(300);
      assertEquals("", groups());
      untilReported(2);
      assertEquals("0 4", groups());
   }

   @Test
   void elsewhereTheNoviceGroupsAreReportedUnseen() throws Exception {
      feed(map(2000));
      placeNpc();
      feed(guide(1 << 15, 31, new String[0]));
      assertTrue(until(() -> groups().startsWith("0")));
   }

   /** 小柔's topic list (an option list with callback 0), whose rows are the guide's answers. */
   static DataReader answers(String[] rows) {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_OPTIONS);
      m.write("小柔：主人想了解什么？");
      m.writeInt(0);
      m.writeByte((byte) 0x30);
      m.writeByte((byte) rows.length);
      for (int i = 0; i < rows.length; i++) {
         m.write(rows[i]);
      }
      m.writeByte((byte) 0);
      return m;
   }

   @Test
   void chosenOptionThatIsAnAnswerStartsItsGroup() throws Exception {
      feed(guide(0, 0, new String[]{"装备", "快捷栏", "战斗", "星键功能"}));
      assertEquals(false, state.quickStar.isEnabled());
      feed(answers(new String[]{"以后再说", "星键功能"}));
      press(50);
      untilReported(1);
      // Group 15 introduces the star key, which it turns on.
      assertEquals("15", groups());
      assertTrue(state.quickStar.isEnabled());
   }

   @Test
   void serverStartsAGroupThatAFinishedGroupsEventDoesNotHide() throws Exception {
      feed(guide(1 << 15, 0, new String[0]));
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_GUIDE_EVENT);
      m.writeByte((byte) 3);
      m.writeShort(GameState.MSG_GUIDE_EVENT);
      m.writeByte((byte) 15);
      feed(m);
      untilReported(1);
      assertEquals("3", groups());
   }

   @Test
   void answerWhoseGroupIsDoneUnseenLeavesTheShowingStepToClose() throws Exception {
      // Off the novice map the answer's group (6) is reported unseen; only groups 6 and 14 are open.
      feed(map(2000));
      feed(guide(2097151 & ~(1 << 6) & ~(1 << 14), 0, new String[]{"装备"}));
      screen.switchTo((short) 126);
      feed(answers(new String[]{"装备"}));
      // The key that closes group 14's first step also picks the answer.
      untilReported(2);
      assertEquals("6 14", groups());
   }

   @Test
   void bubbleWhoseLinesAreClearedDrawsNothing() throws Exception {
      SpeechBubble bubble = new SpeechBubble((short) 160);
      bubble.show("登录奖励", (short) 227, (short) 297, (byte) 3);
      bubble.clearLines();
      bubble.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
   }

   @Test
   void removingATypeNoEntryHasKeepsTheQueuedAnnouncements() throws Exception {
      feed(entry(2, 2, 0, 2, "登录奖励", "是否领取？"));
      state.quickStar.removeItemByType(5);
      assertEquals(1, ((java.util.Vector) TipsDialogsMenuTest.field(state.quickStar, "pendingEvents")).size());
   }
}
