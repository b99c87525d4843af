/*
 * Feeds encoded server messages into the running game screen and checks the tip slots, dialogs,
 * option list and function menu, reading private state through reflection. Each test builds a
 * DataReader, hands it to feed and drives keys with press. Because the screen's own loop advances
 * queued tips and dialogs, the tests poll with until. Before each test, enter rejoins the game and
 * the message box queue is emptied. WarSkillShopHangTest reuses slotText from here.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import game.config.GameLabels;

/**
 * Tips, dialogs, option lists and the function menu, fed as the server's messages to the running
 * game screen, whose loop (one frame per 100 ms) serves them and the keys.
 */
class TipsDialogsMenuTest extends GameHarness {
   // Leaving the game (the function menu test) drops the screen; the next test joins again.
   @BeforeEach
   void current() throws Exception {
      enter();
      // Emptying the queue stops a tip or dialog left over from an earlier test from holding slot
      // 0 or 1 when this test's messages arrive.
      state.messageBox.clearQueue();
   }

   /**
    * Turns reflection's checked exceptions into a RuntimeException, so the call can sit inside the
    * lambdas passed to until.
    */
   static String tip(int slot) {
      try {
         return slotText(state.messageBox, slot);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   static Object field(Object o, String name) throws Exception {
      // getDeclaredField searches only the object's own class, so a field declared in a superclass
      // would throw NoSuchFieldException; setAccessible opens private fields.
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   static String slotText(TipManager tips, int slot) throws Exception {
      // slots is indexed by slot number: these tests use 0 for tips and warnings, 1 for dialogs
      // and 2 for the notice. An empty slot is null and reports null text.
      ListEntry entry = ((ListEntry[]) field(tips, "slots"))[slot];
      return entry == null ? null : entry.getText();
   }

   @Test
   void tipAndWarningShowInTurnAndLeave() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_TIP);
      m.write("提示一");
      m.writeShort(GameState.MSG_WARNING);
      m.write("警告二");
      m.writeShort(GameState.MSG_NOTICE);
      m.writeBoolean(false);
      m.write("公告");
      feed(m);
      // The tip takes slot 0 at once and the notice takes slot 2, while the warning waits in the
      // queue; the loop later moves the warning into slot 0 and then empties the slot.
      assertEquals("提示一", tip(0));
      assertEquals("公告", tip(2));
      assertTrue(until(() -> "警告二".equals(tip(0))));
      assertTrue(until(() -> tip(0) == null));
   }

   @Test
   void repeatedTipIsMergedEvenAtTheQueueHead() throws Exception {
      // A separate TipManager lets the queue be inspected without the frame loop consuming it.
      TipManager tips = new TipManager(state);
      tips.addMessage("同一条");
      tips.addMessage("同一条");
      tips.addMessage("另一条");
      Vector queue = (Vector) field(tips, "queue");
      // The two identical messages merge into one entry, so three adds leave two queued, the
      // merged one at the head.
      assertEquals(2, queue.size());
      ListEntry head = (ListEntry) queue.elementAt(0);
      tips.clearQueue();
      // The head was taken before clearing, and clearQueue leaves it with no text.
      assertNull(head.getText());
   }

   @Test
   void dialogAnswersReachTheScreensSetEnabled() throws Exception {
      // Creates the SecretSkillScreen instance before the dialog with id 656 is answered, since
      // the cancel below reaches its setEnabled.
      SecretSkillScreen.getInstance();
      screen.setScreen((short) 30, false);
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_DIALOG);
      m.writeInt(656);
      m.write("是否保存配置？");
      m.writeInt(0);
      m.writeInt(0);
      m.write("");
      feed(m);
      assertEquals("是否保存配置？", slotText(state.messageBox, 1));
      // Key '1' (49) is not an answer: the dialog stays open and the screen state remains 30.
      press(49);
      assertEquals(30, screen.screenState);
      press(-7);
      assertNull(slotText(state.messageBox, 1));
      // cancel: SecretSkillScreen.setEnabled(656, false) leaves the configure view for the map
      assertEquals(10, screen.screenState);

      m = new DataReader();
      m.writeShort(GameState.MSG_DIALOG);
      m.writeInt(644);
      m.write("开始挂机？");
      m.writeInt(0);
      m.writeInt(0);
      m.write("");
      feed(m);
      press(-6);
      // confirm: AutoHangPanel.setEnabled(644, true) sends the start request and waits for it
      assertEquals(GameLabels.stateActive, state.loadingState);
      // Resets the loading state so the wait started by the confirm does not carry into the next
      // test.
      state.setLoadingState(GameLabels.stateIdle);
   }

   /** A blessing (711) of two rows, 仙草 and 灵石. */
   static void bless(DataReader m, String title) {
      m.writeShort(GameState.MSG_BLESS);
      m.write(title);
      // Row count 2, then four strings per row.
      m.writeByte((byte) 2);
      m.write("仙草");
      m.write("1");
      m.write("0");
      m.write("1");
      m.write("灵石");
      m.write("2");
      m.write("1");
      m.write("5");
   }

   @Test
   void blessingDialogClosesOnlyOnceTheBarIsFull() throws Exception {
      DataReader m = new DataReader();
      bless(m, "祈福");
      feed(m);
      // One press does not close it: the dialog stays until its bar is full, so the loop keeps
      // pressing on each poll until slot 1 empties.
      press(-6);
      assertEquals("祈福", tip(1));
      assertTrue(until(() -> {
         screen.keyPressed(-6);
         return tip(1) == null;
      }));
      // Closing the dialog clears the shared rows and the busy flag.
      assertNull(state.rows);
      assertFalse(state.busy);
   }

   @Test
   void secondBlessingFillsItsBarAfterTheFirstClearedTheRows() throws Exception {
      DataReader m = new DataReader();
      bless(m, "祈福1");
      bless(m, "祈福2");
      feed(m);
      // Dismissing the first clears the rows the two share; the second's bar then fills without them.
      assertTrue(until(() -> {
         screen.keyPressed(-6);
         return !"祈福1".equals(tip(1));
      }));
      assertTrue(until(() -> "祈福2".equals(tip(1))));
      // Painted here too once the game's frame has loaded the bar's images.
      Object bar = field(state.messageBox, "dialogHandler");
      assertTrue(until(() -> {
         try {
            return ((Image[]) field(bar, "smallBoxImages"))[3] != null;
         } catch (Exception notYet) {
            return false;
         }
      }));
      ListEntry second = ((ListEntry[]) field(state.messageBox, "slots"))[1];
      // Paints the second dialog's entry repeatedly on an off-screen 240 x 320 image, so its
      // painting runs with the loaded images before it is dismissed.
      Graphics g = Image.createImage(240, 320).getGraphics();
      for (int i = 0; i < 40; i++) {
         second.paint(g);
      }
      assertTrue(until(() -> {
         screen.keyPressed(-6);
         return tip(1) == null;
      }));
   }

   @Test
   void optionListSendsTheChosenIndex() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_OPTIONS);
      m.write("请选择");
      m.writeInt(710);
      m.writeByte((byte) 0x34);
      m.writeByte((byte) 3);
      m.write("甲");
      m.write("乙");
      m.write("丙");
      m.writeByte((byte) 1);
      m.writeByte((byte) 7);
      feed(m);
      assertTrue(state.menuVisible);
      // Key '2' (50) picks the second option and closes the menu; the sent packet is compared byte
      // for byte.
      press(50);
      assertFalse(state.menuVisible);
      assertArrayEquals(new byte[]{1, 1, 1, 7}, state.packet.toByteArray());
   }

   /**
    * One node: a short id, the title, a short action, an int, the disabled and direct flags and a
    * child count. Children follow their parent directly, as tree() lays them out.
    */
   static void node(DataReader m, int id, String title, int action, boolean disabled, boolean direct, int children) {
      m.writeShort((short) id);
      m.write(title);
      m.writeShort((short) action);
      m.writeInt(0);
      m.writeBoolean(disabled);
      m.writeBoolean(direct);
      m.writeByte((byte) children);
   }

   static DataReader tree() {
      DataReader m = new DataReader();
      m.writeByte((byte) 0);
      // Six top-level nodes follow: 英雄战场 has two children and 系统 has one, 帮派战场 is disabled and
      // 帮战赛程 is a direct command.
      m.writeByte((byte) 6);
      node(m, 1, "英雄战场", 0, false, false, 2);
      node(m, 11, "进入战场", 102, false, false, 0);
      node(m, 12, "英雄排行", 103, false, false, 0);
      node(m, 2, "秘技", 104, false, false, 0);
      node(m, 4, "城市", 2, false, false, 0);
      node(m, 5, "帮派战场", 0, true, false, 0);
      node(m, 6, "帮战赛程", 113, false, true, 0);
      node(m, 7, "系统", 0, false, false, 1);
      node(m, 71, "退出游戏", 41, false, false, 0);
      return m;
   }

   @Test
   void functionMenuMovesThroughTwoLevelsAndLeavesTheGame() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_MENU);
      m.writeByte((byte) 1);
      DataReader t = tree();
      m.write(t.toByteArray(), t.length);
      feed(m);
      screen.setScreen((short) 10, false);
      // On the map (state 10), -6 opens the function menu, state 11; '1' enters the first node's
      // submenu and -7 goes back up.
      press(-6);
      assertEquals(11, screen.screenState);
      press(49);
      assertEquals("进入战场", state.functionMenu.getItems()[0].getTitle());
      press(-7);
      assertEquals("英雄战场", state.functionMenu.getItems()[0].getTitle());
      // '4' is the disabled 帮派战场, which shows the level tip; '3' is 城市 (action 2).
      press(52);
      assertEquals("你的级别不够，请继续练级！", tip(0));
      press(51);
      // The level tip still holds slot 0, so the second tip is awaited until the loop shows it.
      assertTrue(until(() -> "此功能尚未开放".equals(tip(0))));
      // action 104: the secret skills panel asks for its list (655) and waits for it
      press(50);
      assertEquals(GameLabels.stateActive, state.loadingState);
      state.setLoadingState(GameLabels.stateIdle);
      // a direct command goes to the WidgetRegistry screen that takes it: guild war asks for its schedule
      clearSent();
      press(53);
      assertEquals(564, lastCommand());
      state.setLoadingState(GameLabels.stateIdle);
      // '6' opens 系统's submenu, and '1' there picks 退出游戏 (action 41).
      press(54);
      assertEquals("退出游戏", state.functionMenu.getItems()[0].getTitle());
      press(49);
      // the open submenu's items are released with the tree, and the front end shows
      assertTrue(until(() -> GameEngine.getInstance().getMainScreen() != null));
      assertNull(GameEngine.getInstance().gameScreen);
   }
}
