/*
 * Drives the hero battle screen and the gas cultivation screen through the calls and key presses
 * the menus use. It checks each request frame with assertSent and what each fed reply does to the
 * screen, grids, bag and ring. The static helpers write reply bodies: mount, skill, stable,
 * attributes and ringReply, plus bag, which reuses GameStateTest.item. All tests share the class's
 * one MIDlet and GameState, so several first set screen state 10 or clearSent before they act.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/**
 * Hero battle and gas cultivation, started as the function menu starts them and
 * fed the server's replies.
 */
class HeroBattleGasTest extends GameHarness {
   /**
    * One mount entry: int id, short 16, name, byte 30, byte 0. The stable, mutual help and
    * refining replies all list mounts in this form.
    */
   static void mount(DataReader m, int id, String name) {
      m.writeInt(id);
      m.writeShort((short) 16);
      m.write(name);
      m.writeByte((byte) 30);
      m.writeByte((byte) 0);
   }

   /**
    * One skill entry: short id, short 1, name, then bytes 2, 1 and 1.
    */
   static void skill(DataReader m, int id, String name) {
      m.writeShort((short) id);
      m.writeShort((short) 1);
      m.write(name);
      m.writeByte((byte) 2);
      m.writeByte((byte) 1);
      m.writeByte((byte) 1);
   }

   /**
    * Waits for the first frame with this command since the last clearSent, then checks its bytes
    * and ints in that order. Trailing payload is not checked. If no frame came in time, p is null
    * and the read throws.
    */
   static void assertSent(int command, int[] bytes, int[] ints) throws InterruptedException {
      DataReader p = awaitFrame(command);
      for (int i = 0; i < bytes.length; i++) {
         assertEquals(bytes[i], p.readByte());
      }
      for (int i = 0; i < ints.length; i++) {
         assertEquals(ints[i], p.readInt());
      }
   }

   /** The bag message: no bag items; six gas cards of categories 0-5 (groups 0-4, 0); a ring with place 0 filled. */
   static void bag() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_BAG);
      m.writeByte((byte) 0);
      m.writeByte((byte) 6);
      for (int i = 0; i < 6; i++) {
         GameStateTest.item(m, 5, "气" + i, i);
      }
      GameStateTest.item(m, 5, "环", 0);
      for (int i = 1; i < 15; i++) {
         m.writeBoolean(false);
      }
      feed(m);
   }

   /** As FunctionMenu's actions 95 and 97 do, then a frame for the view's update. */
   static void openGas(byte gasState) throws InterruptedException {
      screen.switchTo((short) 175);
      GasCultivationScreen.getInstance().setState(gasState);
      Thread.sleep(300);
   }

   @Test
   void stableOpensAndShowsAMountWithNoNotes() throws Exception {
      screen.setScreen((short) 10, false);
      clearSent();
      // FunctionMenu, action 101
      HeroBattleScreen hero = HeroBattleScreen.getInstance();
      // Mode 0 opens the stable; the request is command 658 carrying byte 0 and two int zeros.
      hero.sendFight((byte) 0, 0, 0, false);
      assertSent(658, new int[]{0}, new int[]{0, 0});
      DataReader m = new DataReader();
      m.writeShort((short) 658);
      // Mode 0 reply with 4 places and 2 mounts; serving it moves the screen to state 181.
      m.writeByte((byte) 0);
      m.writeByte((byte) 4);
      m.writeByte((byte) 2);
      mount(m, 801, "赤兔");
      mount(m, 802, "的卢");
      feed(m);
      assertEquals(181, screen.screenState);

      // Key 48 asks for the selected mount's skills, sending the role id and mount id 801.
      press(48);
      assertSent(668, new int[0], new int[]{state.roleId, 801});
      m = new DataReader();
      m.writeShort((short) 668);
      m.writeBoolean(true);
      m.writeByte((byte) 2);
      skill(m, 11, "冲锋");
      skill(m, 12, "践踏");
      m.writeByte((byte) 0);
      feed(m);
      // state 2 built its skill row though the reply had no notes
      ItemCell first = (ItemCell) ((ItemGrid) hero.messageBox.getElement((byte) 0)).getSelectedItem();
      assertEquals("冲锋", first.getLabel());
   }

   /**
    * Feeds a mode 0 stable reply with the given place count and one entry per id. An id of 0
    * writes a lone int 0 for an empty place; any other id writes a full mount named by its index.
    */
   static void stable(int places, int[] ids) throws Exception {
      DataReader m = new DataReader();
      m.writeShort((short) 658);
      m.writeByte((byte) 0);
      m.writeByte((byte) places);
      m.writeByte((byte) ids.length);
      for (int i = 0; i < ids.length; i++) {
         if (ids[i] == 0) {
            m.writeInt(0);
         } else {
            mount(m, ids[i], "战骑" + i);
         }
      }
      feed(m);
   }

   @Test
   void rideReplyGivesEachPlaceItsSlotState() throws Exception {
      screen.setScreen((short) 10, false);
      HeroBattleScreen hero = HeroBattleScreen.getInstance();
      hero.sendFight((byte) 0, 0, 0, false);
      stable(4, new int[]{801, 0, 803});
      // The queue is cleared so that slot 0 afterwards holds only the ride reply's text.
      state.messageBox.clearQueue();
      DataReader m = new DataReader();
      m.writeShort((short) 658);
      m.writeByte((byte) 2);
      m.writeBoolean(true);
      // The count 3 precedes the slot states 0, 0 and 2, one per listed place. After two -4
      // presses the selected entry is the third, which must now carry 2.
      m.writeByte((byte) 3);
      m.writeByte((byte) 0);
      m.writeByte((byte) 0);
      m.writeByte((byte) 2);
      m.write("战骑2已设为骑乘战骑");
      feed(m);
      assertEquals("战骑2已设为骑乘战骑", TipsDialogsMenuTest.slotText(state.messageBox, 0));
      press(-4);
      press(-4);
      ItemGrid roster = (ItemGrid) hero.messageBox.getElement((byte) 0);
      assertEquals(2, ((Mount) roster.getSelectedItem()).slotState);
   }

   @Test
   void emptyStableGrowsOnExpansion() throws Exception {
      screen.setScreen((short) 10, false);
      HeroBattleScreen.getInstance().sendFight((byte) 0, 0, 0, false);
      stable(4, new int[0]);
      DataReader m = new DataReader();
      m.writeShort((short) 658);
      m.writeByte((byte) 1);
      // Mode 1 expansion reply: false, byte 2, then the text, sent after an empty 4-place stable.
      m.writeBoolean(false);
      m.writeByte((byte) 2);
      m.write("马厩扩容成功");
      feed(m);
      // the new places are empty and the cursor stands on the last
      ItemGrid roster = (ItemGrid) HeroBattleScreen.getInstance().messageBox.getElement((byte) 0);
      assertEquals(1, roster.getSelectedIndex());
      assertEquals(1, roster.getSelectedState());
   }

   @Test
   void mutualHelpWithNoHelpersDropsTheOldList() throws Exception {
      state.openTarget((short) 133, 0);
      DataReader m = new DataReader();
      m.writeShort((short) 661);
      m.writeByte((byte) 0);
      m.writeByte((byte) 2);
      mount(m, 801, "赤兔");
      mount(m, 802, "的卢");
      // A second 661 reply in the same frame lists no helpers, so the helper grid must drop the
      // two mounts of the first.
      m.writeShort((short) 661);
      m.writeByte((byte) 0);
      m.writeByte((byte) 0);
      feed(m);
      // the helper grid keeps no place of the earlier list
      ItemGrid helpers = (ItemGrid) HeroBattleScreen.getInstance().messageBox.getElement((byte) 1);
      assertEquals(0, helpers.getSelectedState());
   }

   @Test
   void refiningMarksOnlyTheChangedAttribute() throws Exception {
      state.openTarget((short) 138, 0);
      DataReader m = new DataReader();
      m.writeShort((short) 669);
      m.writeByte((byte) 0);
      mount(m, 801, "赤兔");
      attributes(m, 35);
      m.writeShort((short) 669);
      m.writeByte((byte) 1);
      // The mode 1 reply changes only the first attribute, from 35 to 41; the second stays at 52.
      attributes(m, 41);
      feed(m);
      Image shot = Image.createImage(240, 320);
      // Renders state 181 onto a 240 by 320 image. Every row below the first bar, down to y 290,
      // must be one colour right of the bars, so only the changed attribute got text there.
      HeroBattleScreen.getInstance().render(shot.getGraphics(), (short) 181);
      // right of the bars, below the first bar's "+6", nothing is written
      int f = GameConfig.fontHeight;
      // For example, with a font height of 12, firstBar = 80 + 6 + 28 + 6 + 12 = 132, and the scan
      // starts at y 145.
      int x = 5 + 230 - GameConfig.charWidthCjk * 3 + 2;
      int firstBar = 80 + (f >> 1) + 28 + (f >> 1) + f;
      int[] row = new int[240 - x];
      for (int y = firstBar + f + 1; y < 290; y++) {
         shot.getRGB(row, 0, row.length, x, y, row.length, 1);
         for (int i = 1; i < row.length; i++) {
            assertEquals(row[0], row[i], "y " + y);
         }
      }
   }

   /** Two attributes (the first at the given value, the second at 52) and the note. */
   static void attributes(DataReader m, int first) {
      m.writeByte((byte) 2);
      m.writeInt(first);
      m.writeInt(100);
      m.write("金");
      m.writeInt(52);
      m.writeInt(100);
      m.write("木");
      m.write("洗炼会重新随机五行属性");
   }

   @Test
   void trainingWithNoRowsStillBuildsItsTable() throws Exception {
      clearSent();
      state.openTarget((short) 136, 0);
      // Opening view 136 sends command 666 with byte 0 and the role id.
      assertSent(666, new int[]{0}, new int[]{state.roleId});
      DataReader m = new DataReader();
      m.writeShort((short) 666);
      m.writeByte((byte) 0);
      // The reply carries one line, an int 0 and zero rows. The table must still exist, with count
      // 0, and the group state must be STATE_BOTH.
      m.writeByte((byte) 1);
      m.write("当前培养：无");
      m.writeInt(0);
      m.writeByte((byte) 0);
      feed(m);
      HeroBattleScreen hero = HeroBattleScreen.getInstance();
      assertEquals(0, ((TableList) hero.messageBox.getElement((byte) 0)).getCount());
      assertEquals(Scene.STATE_BOTH, hero.messageBox.groupState);
   }

   @Test
   void savedSkillOutfitLeavesWithoutAskingAgain() throws Exception {
      state.openTarget((short) 139, 0);
      DataReader m = new DataReader();
      m.writeShort((short) 663);
      m.writeByte((byte) 1);
      m.writeByte((byte) 1);
      skill(m, 11, "冲锋");
      m.writeByte((byte) 1);
      m.writeByte((byte) 1);
      skill(m, 12, "践踏");
      m.writeByte((byte) 1);
      feed(m);
      // '#' empties the outfit slot, then the left soft key saves the outfit
      press(35);
      clearSent();
      press(-6);
      awaitFrame(663);
      m = new DataReader();
      m.writeShort((short) 663);
      m.writeByte((byte) 2);
      m.write("技能配置已保存");
      feed(m);
      // After the save reply, -7 leaves at once, so no second prompt text is queued in slot 1.
      press(-7);
      assertNull(TipsDialogsMenuTest.slotText(state.messageBox, 1));
   }

   @Test
   void gasSeaCardDevoursTheMarkedCards() throws Exception {
      bag();
      // Gas state 3 is opened; two -5 presses then send command 639 with bytes 0, 0.
      openGas((byte) 3);
      clearSent();
      press(-5);
      press(-5);
      assertSent(639, new int[]{0, 0}, new int[0]);
      DataReader m = new DataReader();
      m.writeShort((short) 639);
      // Reply: true, an empty string, the card name, two effect lines and a progress string.
      m.writeBoolean(true);
      m.write("");
      m.write("气0");
      m.write("元气+10");
      m.write("元气+15");
      m.write("20/100");
      feed(m);

      // the devour list leaves the target out: its first row is card 1
      press(-5);
      press(-6);
      clearSent();
      press(-5);
      // The devour request carries 0, 0, then 1, 1. The third int of the reply (25) becomes slot
      // 0's gas.
      assertSent(638, new int[]{0, 0, 1, 1}, new int[0]);
      m = new DataReader();
      m.writeShort((short) 638);
      m.writeBoolean(true);
      m.writeInt(60);
      m.writeInt(200);
      m.writeInt(25);
      m.writeByte((byte) 3);
      m.write("吞噬成功");
      feed(m);
      assertEquals(25, ((GasCard) state.bag.slots[0]).gas);
      // After the devour, the client asks for the target card again with the same 639 request.
      assertSent(639, new int[]{0, 0}, new int[0]);
   }

   /**
    * Command 637 reply: the success flag, bytes 1 and 5, then an empty text.
    */
   static void ringReply(boolean ok) throws Exception {
      DataReader m = new DataReader();
      m.writeShort((short) 637);
      m.writeBoolean(ok);
      m.writeByte((byte) 1);
      m.writeByte((byte) 5);
      m.write("");
      feed(m);
   }

   @Test
   void ringTakesACardFromTheSeaAndGivesItBack() throws Exception {
      bag();
      openGas((byte) 1);
      // place 1 (group 0) lists cards 0 and 5; the second is placed
      press(-1);
      press(-5);
      press(-4);
      clearSent();
      press(-5);
      // Placing sends 0, 1, 5 and taking back sends 1, 1. On success the same Item object moves
      // between bag.slots[5] and spiritItems[1], as assertSame checks both ways.
      assertSent(637, new int[]{0, 1, 5}, new int[0]);
      Item card = state.bag.slots[5];
      ringReply(true);
      assertSame(card, state.hero.spiritItems[1]);
      assertNull(state.bag.slots[5]);

      press(-5);
      press(-2);
      clearSent();
      press(-5);
      assertSent(637, new int[]{1, 1}, new int[0]);
      ringReply(true);
      assertNull(state.hero.spiritItems[1]);
      assertSame(card, state.bag.slots[5]);
   }

   @Test
   void refiningListQuickViewKeepsTheQualities() throws Exception {
      bag();
      // FunctionMenu, action 94
      GasCultivationScreen.getInstance().sendGridChange((byte) -1);
      DataReader m = new DataReader();
      m.writeShort((short) 636);
      // Reply 636: byte 0, an empty text, false, then five names, each flagged true for the first
      // three, and a closing byte 1.
      m.writeByte((byte) 0);
      m.write("");
      m.writeBoolean(false);
      for (int i = 0; i < 5; i++) {
         m.write("境界" + i);
         m.writeBoolean(i < 3);
      }
      m.writeByte((byte) 1);
      feed(m);
      // the requirement view, the list, then a card's quick view
      press(-2);
      press(-2);
      clearSent();
      press(48);
      awaitFrame(GameState.REQ_CARD_VIEW);
      m = new DataReader();
      m.writeShort(GameState.REQ_CARD_VIEW);
      m.write("品质：精良");
      m.writeByte((byte) 0);
      feed(m);
      // dialogOpen is cleared by hand so that the next key presses reach the list and not the
      // quick view.
      screen.dialogOpen = false;

      // back up to the qualities: the second is still chosen and unlocked
      press(-1);
      press(-1);
      clearSent();
      press(-5);
      // After the two -1 presses, selecting sends 636 with byte 1, the second quality, still
      // unlocked.
      assertSent(636, new int[]{1}, new int[0]);
   }

   @Test
   void anotherPlayersRingOpensAndShowsACardsQuickView() throws Exception {
      clearSent();
      // Action 98 with a name and player id 2002 sends 643 carrying only that id.
      CharacterScreen.getInstance().handleAction(98, "路人", 2002);
      assertSent(643, new int[0], new int[]{2002});
      DataReader m = new DataReader();
      m.writeShort((short) 643);
      m.writeBoolean(true);
      // Fifteen ring places: place 0 is an item followed by an extra byte 0, and the others are
      // empty flags; serving the reply shows state 101.
      for (int i = 0; i < 15; i++) {
         if (i == 0) {
            GameStateTest.item(m, 5, "精固气", 0);
            m.writeByte((byte) 0);
         } else {
            m.writeBoolean(false);
         }
      }
      feed(m);
      assertEquals(101, screen.screenState);

      clearSent();
      press(48);
      // The quick view request carries byte 12, then ring place 0 and the other player's id.
      assertSent(GameState.REQ_CARD_VIEW, new int[]{12}, new int[]{0, 2002});
      m = new DataReader();
      m.writeShort(GameState.REQ_CARD_VIEW);
      m.write("品质：精良");
      m.writeByte((byte) 1);
      m.writeByte((byte) 1);
      m.write("当前效果");
      m.write("元气+10");
      feed(m);
      assertTrue(screen.dialogOpen);
      assertEquals("精固气", state.infoLines.elementAt(0));
      assertEquals("元气+10", state.infoLines.elementAt(3));
      screen.dialogOpen = false;
      press(-7);
   }
}
