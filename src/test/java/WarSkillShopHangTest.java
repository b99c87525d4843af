import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Guild war, secret skills, treasure shop and auto-hang, fed as the server's replies to
 * the running game screen and driven by its keys.
 */
class WarSkillShopHangTest extends GameHarness {
   @BeforeEach
   void onTheMenu() throws Exception {
      state.messageBox.clearQueue();
      screen.setScreen((short) 11, false);
      clearSent();
   }

   static DataReader reply(int id) {
      DataReader m = new DataReader();
      m.writeShort((short) id);
      return m;
   }

   /** The payload of the first frame sent with this command since clearSent, once it is. */
   static byte[] payload(int command) throws InterruptedException {
      return awaitFrame(command).toByteArray();
   }

   static String tip() throws Exception {
      return TipsDialogsMenuTest.slotText(state.messageBox, 0);
   }

   static int rows(BaseScreen s) {
      return ((TableList) s.messageBox.getElement((byte) 0)).getCount();
   }

   @Test
   void guildWarRankingSwitchesRoundsAndHistoryAsksForTheChosenRound() throws Exception {
      state.openTarget((short) 114, 0);
      assertEquals(565, lastCommand());
      DataReader m = reply(565);
      m.writeByte((byte) 2);
      m.write("第一轮");
      m.writeByte((byte) 2);
      for (int i = 0; i < 2; i++) {
         m.writeByte((byte) i);
         m.write("帮" + i);
         m.write("100");
      }
      m.write("决赛");
      m.writeByte((byte) 0);
      feed(m);
      GuildWarScreen war = GuildWarScreen.getInstance();
      assertEquals(165, screen.screenState);
      assertEquals(2, rows(war));
      // Fire opens the round menu; '2' picks the final, which has no entries yet, and closes it.
      press(-5);
      assertNotNull(war.popupMenu);
      press(50);
      assertNull(war.popupMenu);
      assertEquals(0, rows(war));

      clearSent();
      state.openTarget((short) 115, 0);
      assertArrayEquals(new byte[]{0, 0, 0, 0}, payload(566));
      m = reply(566);
      m.write("第三届");
      m.writeByte((byte) 2);
      m.writeInt(3);
      m.write("第三届");
      m.writeInt(2);
      m.write("第二届");
      m.writeByte((byte) 1);
      m.write("青龙帮");
      m.write("白虎帮");
      m.write("青龙帮胜");
      feed(m);
      assertEquals(166, screen.screenState);
      assertEquals(1, rows(war));
      clearSent();
      press(-5);
      press(50);
      assertArrayEquals(new byte[]{0, 0, 0, 2}, payload(566));
      // That round has options but no result rows: the first round's row is not shown under it.
      m = reply(566);
      m.write("第二届");
      m.writeByte((byte) 1);
      m.writeInt(3);
      m.write("第三届");
      m.writeByte((byte) 0);
      feed(m);
      assertEquals(0, rows(war));
   }

   @Test
   void guildWarScheduleAndRankingOpenedWithNoRowsShowEmpty() throws Exception {
      GuildWarScreen.getInstance().clear();
      state.openTarget((short) 113, 0);
      DataReader m = reply(564);
      m.writeByte((byte) 0);
      m.write("本周赛程尚未公布");
      feed(m);
      // A function-menu row that opens the view itself (its action is the view id).
      GuildWarScreen war = GuildWarScreen.getInstance();
      state.openTarget((short) 164, 0);
      assertTrue(until(() -> war.messageBox != null && war.messageBox.groupState == Scene.STATE_BOTH));
      assertEquals(0, rows(war));
      state.openTarget((short) 165, 0);
      assertTrue(until(() -> screen.screenState == 165));
      war.render(Image.createImage(240, 320).getGraphics(), (short) 165);
   }

   static void skill(DataReader m, int typeId, String name, int kind, int state) {
      m.writeShort((short) typeId);
      m.writeShort((short) 1);
      m.write(name);
      m.writeByte((byte) 1);
      m.writeByte((byte) kind);
      m.writeByte((byte) state);
   }

   /** The list (655) with two skills, then fire asks for the first one's configuration (654). */
   static SecretSkillScreen openSkillConfig() throws Exception {
      SecretSkillScreen.getInstance().requestLoad();
      assertEquals(655, lastCommand());
      DataReader m = reply(655);
      m.writeByte((byte) 2);
      skill(m, 101, "降龙十八掌", 1, 2);
      m.writeByte((byte) 1);
      m.write("刚猛的掌法");
      m.write("秘笈效果：攻击提升15%");
      skill(m, 103, "独孤九剑", 1, 1);
      m.writeByte((byte) 0);
      m.write("秘笈效果：暴击提升5%");
      m.writeByte((byte) 1);
      skill(m, 201, "第一重", 1, 2);
      m.write("第一重：攻击+50");
      m.writeByte((byte) 0);
      feed(m);
      assertEquals(180, screen.screenState);
      clearSent();
      press(-5);
      assertArrayEquals(new byte[]{0, 101}, payload(654));

      // Two pack slots (the second empty) and three groups, the last with no skills yet.
      m = reply(654);
      skill(m, 101, "降龙十八掌", 1, 2);
      m.writeByte((byte) 2);
      m.writeByte((byte) 12);
      m.writeByte((byte) 5);
      skill(m, 101, "降龙十八掌", 1, 2);
      skill(m, 0, "", 1, 0);
      m.writeByte((byte) 3);
      m.write("外功秘笈");
      m.writeByte((byte) 2);
      skill(m, 101, "降龙十八掌", 1, 2);
      skill(m, 103, "独孤九剑", 1, 1);
      m.write("身法秘笈");
      m.writeByte((byte) 1);
      skill(m, 102, "凌波微步", 2, 1);
      m.write("内功秘笈");
      m.writeByte((byte) 0);
      feed(m);
      SecretSkillScreen skills = SecretSkillScreen.getInstance();
      assertEquals(6, skills.messageBox.getElement((byte) 6).id);
      return skills;
   }

   @Test
   void secretSkillsListConfigureAndActivate() throws Exception {
      SecretSkillScreen skills = openSkillConfig();
      // Fire enters the first group; Down moves from one group to the next.
      press(-5);
      assertEquals(2, skills.messageBox.activeId);
      press(-2);
      assertEquals(4, skills.messageBox.activeId);
      press(-1);
      assertEquals(2, skills.messageBox.activeId);

      // 独孤九剑 into the empty pack slot, then the left soft key activates the pack.
      press(-7);
      press(-4);
      press(-5);
      press(-4);
      press(-5);
      assertEquals(0, skills.messageBox.activeId);
      clearSent();
      press(-6);
      assertArrayEquals(new byte[]{2, 0, 101, 0, 103}, payload(656));
      DataReader m = reply(656);
      m.write("秘笈配置已保存");
      feed(m);
      assertEquals("秘笈配置已保存", tip());
      // Saved: Back goes to the list without asking again, and Back there leaves.
      press(-7);
      assertNull(TipsDialogsMenuTest.slotText(state.messageBox, 1));
      assertEquals(180, screen.screenState);
      press(-7);
      // closed: back on the menu it was opened from
      assertEquals(11, screen.screenState);
   }

   @Test
   void changedSecretSkillsAskOnBackAndYesSaves() throws Exception {
      // 独孤九剑 into the first pack slot; Back on the pack asks to save, and yes sends the pack.
      openSkillConfig();
      press(-5);
      press(-4);
      press(-5);
      press(-7);
      assertEquals("秘笈配置已被更改，是否同意帮你自动保存？", TipsDialogsMenuTest.slotText(state.messageBox, 1));
      clearSent();
      press(-6);
      assertArrayEquals(new byte[]{2, 0, 103, 0, 0}, payload(656));
      screen.setScreen((short) 10, false);
   }

   @Test
   void secretSkillWithNoGroupsKeepsThePackFocusedAndBackLeaves() throws Exception {
      SecretSkillScreen skills = openSkillConfig();
      press(-7);
      clearSent();
      press(-5);
      assertArrayEquals(new byte[]{0, 101}, payload(654));
      DataReader m = reply(654);
      skill(m, 101, "降龙十八掌", 1, 2);
      m.writeByte((byte) 1);
      m.writeByte((byte) 12);
      m.writeByte((byte) 5);
      skill(m, 101, "降龙十八掌", 1, 2);
      m.writeByte((byte) 0);
      feed(m);
      // Fire on the pack has no group to go to.
      press(-5);
      assertEquals(0, skills.messageBox.activeId);
      press(-7);
      press(-7);
      assertEquals(11, screen.screenState);
   }

   static void slot(DataReader m, int id, int icon, int quality, String name) {
      m.writeInt(id);
      m.writeInt(1);
      m.writeInt(icon);
      m.writeByte((byte) quality);
      m.write(name);
      m.writeInt(30);
      m.writeShort((short) 1);
      m.writeByte((byte) 0);
      m.writeByte((byte) 0);
   }

   static DataReader shopOpens(int rewards) {
      DataReader m = reply(635);
      m.writeByte((byte) rewards);
      if (rewards == 0) {
         return m;
      }
      for (int i = 0; i < rewards; i++) {
         m.writeByte((byte) 2);
         m.writeByte((byte) 1);
         m.write("多宝阁");
      }
      m.writeByte((byte) 10);
      for (int i = 0; i < 10; i++) {
         m.write("说明" + i + "|第二行");
      }
      return m;
   }

   @Test
   void treasureShopOpensShowsItemDetailAndStarts() throws Exception {
      state.map.level = 1001;
      feed(shopOpens(1));
      // The view request: mode 0, subState 0, the first reward's cursor, the map.
      assertArrayEquals(new byte[]{0, 0, 2, 0, 0, 3, (byte) 0xE9}, payload(633));
      assertEquals(178, screen.screenState);
      DataReader m = reply(633);
      m.writeByte((byte) 1);
      m.writeByte((byte) 0);
      m.writeByte((byte) 0);
      m.writeByte((byte) 2);
      m.writeByte((byte) 8);
      for (int i = 0; i < 8; i++) {
         slot(m, 3001 + i, 1 + i, i, "宝物" + i);
      }
      feed(m);
      // '0' shows the item's detail; fire closes it.
      press(-4);
      press(48);
      assertTrue(screen.dialogOpen);
      assertEquals("宝物1", state.infoLines.elementAt(0));
      assertEquals("等级:30", state.infoLines.elementAt(1));
      press(-5);
      assertFalse(screen.dialogOpen);
      // Down twice reaches the start button (8); fire sends mode 1 with start set.
      clearSent();
      press(-2);
      press(-2);
      press(-5);
      assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 3, (byte) 0xE9, 1, 0}, payload(633));
      press(-7);
      assertEquals(11, screen.screenState);
   }

   @Test
   void treasureShopQuestionIsConfirmedAndTheSecondModeTakesASlot() throws Exception {
      feed(shopOpens(1));
      DataReader m = reply(633);
      m.writeByte((byte) 2);
      m.writeByte((byte) 0);
      m.writeByte((byte) 1);
      m.writeByte((byte) 2);
      m.writeByte((byte) 1);
      slot(m, 4001, 3, 4, "天蚕丝");
      m.writeByte((byte) 0);
      m.writeByte((byte) 3);
      m.writeShort((short) 100);
      m.writeByte((byte) 2);
      m.writeByte((byte) 0);
      feed(m);
      // Slot 1 is not open yet: fire takes it.
      clearSent();
      press(-5);
      assertArrayEquals(new byte[]{2, 0, 0, 0, 0, 0, 0, 1}, payload(633));
      m = reply(633);
      m.writeByte((byte) 2);
      m.writeByte((byte) 1);
      m.writeByte((byte) -1);
      m.write("夺宝需消耗100元宝，确定吗？");
      feed(m);
      assertEquals("夺宝需消耗100元宝，确定吗？", TipsDialogsMenuTest.slotText(state.messageBox, 1));
      clearSent();
      press(-6);
      assertArrayEquals(new byte[]{2, 1, 0, 0, 0, 0, 0, 1}, payload(633));
      press(-7);
   }

   @Test
   void repliesWithNothingToShowLeaveTheGameGoingOn() throws Exception {
      state.openTarget((short) 113, 0);
      DataReader m = reply(564);
      m.writeByte((byte) 0);
      m.write("本周赛程尚未公布");
      feed(m);
      assertEquals("本周赛程尚未公布", tip());
      state.messageBox.clearQueue();
      SecretSkillScreen.getInstance().requestLoad();
      m = reply(655);
      m.writeByte((byte) 0);
      m.write("尚未学习任何秘笈");
      feed(m);
      assertEquals("尚未学习任何秘笈", tip());
      // A shop with no reward does not open.
      clearSent();
      feed(shopOpens(0));
      assertNull(frame(633));
      assertEquals(11, screen.screenState);
   }

   static void lines(DataReader m, String a, String b) {
      m.writeByte((byte) 2);
      m.write(a);
      m.write(b);
   }

   @Test
   void autoHangSettingsStartStatusAndFinish() throws Exception {
      state.roleId = 1001;
      state.openTarget((short) 131, 0);
      assertArrayEquals(new byte[]{0, 0, 3, (byte) 0xE9, 1}, payload(647));
      DataReader m = reply(647);
      lines(m, "每次挂机消耗挂机符一张", "剩余挂机符：5张");
      feed(m);
      assertEquals(179, screen.screenState);
      // The count comes from the number entry ('#'); fire starts with it.
      AutoHangPanel.getInstance().setHangCount((byte) 3);
      clearSent();
      press(-5);
      assertArrayEquals(new byte[]{0, 3}, payload(644));
      m = reply(644);
      m.writeByte((byte) 1);
      m.write("开始挂机");
      feed(m);
      assertEquals(646, lastCommand());
      m = reply(646);
      lines(m, "挂机地点：新手村", "已获得经验：1200");
      m.writeInt(600);
      feed(m);
      assertTrue(state.hero.isHanging());
      // Fire on 一键完成 sends 0; the server asks, and yes confirms with 1.
      clearSent();
      press(-5);
      assertArrayEquals(new byte[]{0}, payload(645));
      m = reply(645);
      m.writeByte((byte) 0);
      m.write("一键完成需要10元宝，确定吗？");
      feed(m);
      clearSent();
      press(-6);
      assertArrayEquals(new byte[]{1}, payload(645));
      m = reply(645);
      m.writeByte((byte) 1);
      m.write("挂机已结束");
      feed(m);
      assertFalse(state.hero.isHanging());
      assertEquals(10, screen.screenState);
   }

   @Test
   void autoHangRefusedStartAsksNoStatusAndBackOnTheQuestionSendsNothing() throws Exception {
      state.openTarget((short) 131, 0);
      DataReader m = reply(647);
      m.writeByte((byte) 0);
      feed(m);
      clearSent();
      press(-5);
      m = reply(644);
      m.writeByte((byte) 0);
      m.write("挂机符不足");
      feed(m);
      assertEquals("挂机符不足", tip());
      m = reply(644);
      m.writeByte((byte) 2);
      m.write("是否开始挂机？");
      feed(m);
      press(-7);
      Thread.sleep(200);
      assertEquals(1, sent.size());
      assertEquals(179, screen.screenState);
      press(-7);
   }
}
