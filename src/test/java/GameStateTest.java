/*
 * Writes server messages into a DataReader, feeds them through GameHarness, and checks what
 * GameState and the game screen made of them. The cases cover role ids, screen changes from
 * command 564 replies, the loading state around a request, several messages in one frame, and the
 * bag message. The schedule and item helpers write fixed message bodies; HeroBattleGasTest reuses
 * item.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

import game.config.GameLabels;

/**
 * The game screen's loop serves what arrives in its gameState.reader, as TcpNetwork.flushBuffer
 * writes it there; each test feeds server frames and waits until a frame of the screen has taken them.
 */
class GameStateTest extends GameHarness {
   /**
    * Writes a command 564 body. With ok it is 1, 1 and three strings, which move screen state 10
    * to 164. Without ok it is 0 and one string, which leaves the state at 10.
    */
   static DataReader schedule(DataReader m, boolean ok) {
      m.writeShort((short) 564);
      if (ok) {
         m.writeByte((byte) 1);
         m.writeByte((byte) 1);
         m.write("青龙帮");
         m.write("白虎帮");
         m.write("未开始");
      } else {
         m.writeByte((byte) 0);
         m.write("暂无赛程");
      }
      return m;
   }

   @Test
   void enteringTheGameShowsTheGameScreen() throws Exception {
      // GameHarness entered as the program does: connectTo the game port, then showMenuScreen.
      assertSame(GameScreen.getInstance(), GameEngine.getInstance().gameScreen);
      assertSame(GameScreen.getInstance(), Display.getDisplay(GameMIDlet.getInstance()).getCurrent());
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_ROLE);
      m.writeInt(1001);
      feed(m);
      assertEquals(1001, state.roleId);
   }

   @Test
   void replyRunsAfterStepOnlyWhenParsed() throws Exception {
      GameScreen screen = GameScreen.getInstance();
      // Screen state 10 is set first, so the asserts can tell whether each reply moved it.
      screen.setScreen((short) 10, false);
      feed(schedule(new DataReader(), false));
      assertEquals(10, screen.screenState);
      feed(schedule(new DataReader(), true));
      assertEquals(164, screen.screenState);
      assertEquals(GameLabels.stateIdle, state.loadingState);
   }

   @Test
   void requestWaitsUntilItsReplyIsParsed() throws Exception {
      GuildWarScreen.getInstance().requestSignUp();
      // The request sets loadingState to active at once; only the parsed command 563 reply brings
      // it back to idle.
      assertEquals(GameLabels.stateActive, state.loadingState);
      DataReader m = new DataReader();
      m.writeShort((short) 563);
      m.write("报名成功");
      feed(m);
      assertEquals(GameLabels.stateIdle, state.loadingState);
   }

   @Test
   void severalMessagesInOneFrameAreAllServed() throws Exception {
      GameScreen screen = GameScreen.getInstance();
      screen.setScreen((short) 10, false);
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_ROLE);
      m.writeInt(7);
      // The 564 reply sits between two role messages. Reading roleId 8 and state 164 shows every
      // message in the frame was served in order.
      schedule(m, true);
      m.writeShort(GameState.MSG_ROLE);
      m.writeInt(8);
      feed(m);
      assertEquals(164, screen.screenState);
      assertEquals(8, state.roleId);
   }

   @Test
   void viewIdThatNoScreenTakesLeavesTheHeroBattleScreenAlone() {
      // View id 10 is taken by no screen, so the update must leave HeroBattleScreen's messageBox
      // null.
      WidgetRegistry.getInstance().update((short) 10);
      assertNull(HeroBattleScreen.getInstance().messageBox);
   }

   /**
    * One present bag entry: flag, type, two ints, category, byte 29, name, a byte, a short and an
    * int. Type 5 adds three ints, and the last one (7) is what the bag test reads back as
    * GasCard.gas.
    */
   static void item(DataReader m, int type, String name, int category) {
      m.writeBoolean(true);
      m.writeByte((byte) type);
      m.writeInt(1);
      m.writeInt(4);
      m.writeByte((byte) category);
      m.writeByte((byte) 29);
      m.write(name);
      m.writeByte((byte) 2);
      m.writeShort((short) 3);
      m.writeInt(5);
      if (type == 5) {
         m.writeInt(10);
         m.writeInt(100);
         m.writeInt(7);
      }
   }

   @Test
   void bagMessageFillsTheBagTheGasSeaAndTheRing() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_BAG);
      // Two bag places follow: place 0 empty, place 1 the type 33 item. This matches assets[0]
      // being null and ownedCount being 1.
      m.writeByte((byte) 2);
      m.writeBoolean(false);
      item(m, 33, "宠物口粮", 0);
      // One gas sea card follows, which lands in slots[0].
      m.writeByte((byte) 1);
      item(m, 5, "精固气", 3);
      // The ring takes 15 entries: this item fills place 0 and the loop writes the 14 empty
      // places.
      item(m, 5, "魂藏气", 4);
      for (int i = 1; i < 15; i++) {
         m.writeBoolean(false);
      }
      m.writeShort(GameState.MSG_ROLE);
      m.writeInt(9);
      feed(m);
      BagLoader bag = state.bag;
      assertNull(bag.assets[0]);
      assertEquals(33, bag.assets[1].type);
      assertEquals("宠物口粮", bag.assets[1].name);
      assertEquals(1, bag.ownedCount);
      assertEquals(1, bag.slotCount);
      assertEquals(7, ((GasCard) bag.slots[0]).gas);
      assertEquals("魂藏气", state.hero.spiritItems[0].name);
      // the message was read to its end: the next one in the frame is served
      assertEquals(9, state.roleId);
   }
}
