/*
 * Drives another player's profile and the pet inlay, feed and depot screens by building server
 * frames in DataReader, feeding them through the harness, pressing key codes and reading back the
 * frames the client sends. Helpers build shared pieces: the menu tree, a profile opened on ROLE,
 * item records, the pet list and the pet skill screen, and each test appends its own replies.
 * Screen, state and the record of sent frames come from GameHarness and carry over between calls.
 * For that reason clearSent is called just before the key whose outgoing frame a test checks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Another player's profile (CharacterScreen from dialog 194), and the pet actions that PetScreenTest
 * leaves: inlay, feed and the depot. Replies are fed as server frames.
 */
class ProfilePetsTest extends GameHarness {
   /**
    * Role id used as the profile target, and the id the client must echo back in requests 54 and
    * 601.
    */
   static final int ROLE = 2001;

   /** The menu tree with the profile's action menu (group 4): 查看信息 (89). */
   static DataReader menu() {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_MENU);
      // The count 5 matches the five group records that follow: groups 0 to 3 are each their
      // number and a zero node count, and group 4 has one node.
      m.writeByte((byte) 5);
      for (int g = 0; g < 4; g++) {
         m.writeByte((byte) g);
         m.writeByte((byte) 0);
      }
      m.writeByte((byte) 4);
      m.writeByte((byte) 1);
      // Node 41 carries action 89, the same action the info-view test passes to handleAction.
      TipsDialogsMenuTest.node(m, 41, "查看信息", 89, false, false, 0);
      return m;
   }

   /**
    * The menu is fed before the profile opens so that the profile's action menu exists; later
    * tests read the same screen again through getInstance.
    */
   static CharacterScreen profile() throws Exception {
      feed(menu());
      CharacterScreen profile = CharacterScreen.getInstance();
      profile.openProfile("逍遥子", ROLE);
      return profile;
   }

   /**
    * Reads private fields such as slots, infoLines, equippedNames and state by reflection,
    * delegating to TipsDialogsMenuTest.
    */
   static Object field(Object o, String name) throws Exception {
      return TipsDialogsMenuTest.field(o, name);
   }

   /** An item record as createItem reads it, with one detail line. */
   static void item(DataReader m, int type, int id, String name) {
      m.writeByte((byte) type);
      m.writeInt(id);
      m.writeInt(16);
      m.writeByte((byte) 0);
      m.writeByte((byte) 0);
      m.write(name);
      m.writeByte((byte) 3);
      m.writeShort((short) 40);
      m.writeInt(1);
      if (type == 5) {
         m.writeInt(1);
         m.writeInt(2);
         m.writeInt(30);
      }
      m.writeByte((byte) 1);
      m.write(name + "的说明");
   }

   /**
    * Only the type is set, so a bag place is told apart by type alone: the inlay test puts 36 at
    * place 0 and 37 at place 1, and the feed test uses 1 and 33.
    */
   static BinaryAsset bagItem(int type) {
      BinaryAsset item = new BinaryAsset();
      item.type = (byte) type;
      return item;
   }

   @Test
   void profileOpensFromDialog194AndOutlivesIt() throws Exception {
      DataReader m = menu();
      // Dialog 194 appended to the menu frame: text, ROLE, a zero int and the name the profile
      // opens with.
      m.writeShort(GameState.MSG_DIALOG);
      m.writeInt(194);
      m.write("逍遥子请求加你为好友");
      m.writeInt(ROLE);
      m.writeInt(0);
      m.write("逍遥子");
      feed(m);
      // Key 48 ('0') on the dialog opens the profile, screen 101.
      press(48);
      assertEquals(101, screen.screenState);
      // the dialog's life runs out while the profile is shown: the profile stays, the dialog gets
      // its life back
      ListEntry dialog = ((ListEntry[]) field(state.messageBox, "slots"))[1];
      // A life of 1 frame runs out within the three frames waited below, yet the profile must
      // still be showing and the dialog's duration must be refilled above 100.
      dialog.setDuration((short) 1);
      final int frame = GameState.frameCount;
      until(() -> GameState.frameCount > frame + 3);
      assertEquals(101, screen.screenState);
      assertTrue(dialog.getDuration() > 100);
      clearSent();
      // Key 49 ('1') asks for request 54 on ROLE.
      press(49);
      assertEquals(ROLE, awaitFrame(54).readInt());
      press(-7);
      assertEquals(10, screen.screenState);
   }

   @Test
   void infoViewShowsTheRowsTheEquipmentAndItsQuickView() throws Exception {
      // Action 89 is the info view; the reply below is frame 54.
      profile().handleAction(89, "逍遥子", ROLE);
      DataReader m = new DataReader();
      m.writeShort((short) 54);
      m.writeBoolean(true);
      m.writeByte((byte) 0);
      m.writeByte((byte) 2);
      m.writeShort((short) 45);
      String[] texts = {"江湖侠客", "逍遥", "族长", "青龙帮", "长老", "声望:860", "灵儿"};
      // Seven strings, with a zero short written only before the second one.
      for (int i = 0; i < texts.length; i++) {
         if (i == 1) {
            m.writeShort((short) 0);
         }
         m.write(texts[i]);
      }
      m.writeShort((short) 320);
      m.writeShort((short) 150);
      m.writeShort((short) 210);
      m.writeInt(5600);
      m.writeShort((short) 880);
      // This string becomes row 14, "秘笈收集：3/12", and the short 1250 written below becomes row 0,
      // "装备评分:1250".
      m.write("3/12");
      // Bytes 1 and 0 and the 青锋剑 record fill the first equipment place; the loop writes one zero
      // byte for each of the 15 remaining places.
      m.writeByte((byte) 1);
      m.writeByte((byte) 0);
      item(m, 2, 501, "青锋剑");
      for (int i = 1; i < 16; i++) {
         m.writeByte((byte) 0);
      }
      m.writeShort((short) 1250);
      m.writeByte((byte) 3);
      m.writeByte((byte) 1);
      m.writeShort((short) 101);
      feed(m);
      String[] rows = (String[]) field(CharacterScreen.getInstance(), "infoLines");
      assertEquals("装备评分:1250", rows[0]);
      assertEquals("性别:男", rows[9]);
      assertEquals("门派:武当", rows[11]);
      assertEquals("秘笈收集：3/12", rows[14]);
      // '0' on the equipment: the quick view of the selected piece
      press(48);
      assertTrue(screen.dialogOpen);
      assertEquals("青锋剑", state.infoLines.elementAt(0));
      assertEquals("青锋剑的说明", state.infoLines.elementAt(1));
      press(-7);
      assertEquals(101, screen.screenState);
      // Down moves the profile's message box to element 2; two backs then return to screen 10.
      press(-2);
      assertEquals(2, CharacterScreen.getInstance().messageBox.activeId);
      press(-7);
      press(-7);
      assertEquals(10, screen.screenState);
   }

   @Test
   void petSkillAndGasViews() throws Exception {
      CharacterScreen profile = profile();
      // Action 90 answers with frame 514, whose body is the same stat layout as the pet attribute
      // reply.
      profile.handleAction(90, "逍遥子", ROLE);
      DataReader m = new DataReader();
      m.writeShort((short) 514);
      m.writeBoolean(true);
      PetScreenTest.stats(m, "雪球");
      feed(m);
      assertTrue(screen.dialogOpen);
      assertTrue(state.infoLines.contains("昵称：雪球"));
      // the dialog's lines scroll
      press(-2);
      assertEquals(1, GameScreen.detailScroll);
      press(-7);
      assertEquals(0, GameScreen.detailScroll);

      // Action 88 gets frame 594 with two skills; each is a short 100 + i, a short i, a name and
      // two bytes.
      profile.handleAction(88, "逍遥子", ROLE);
      m = new DataReader();
      m.writeShort((short) 594);
      m.writeByte((byte) 2);
      for (int i = 1; i <= 2; i++) {
         m.writeShort((short) (100 + i));
         m.writeShort((short) i);
         m.write("技能" + i);
         m.writeByte((byte) i);
         m.writeByte((byte) 10);
      }
      feed(m);
      clearSent();
      // Down selects the second row, so '0' sends 601 with ROLE and that row's first short, 100 +
      // 2 = 102.
      press(-2);
      press(48);
      DataReader sent = awaitFrame(601);
      assertEquals(ROLE, sent.readInt());
      assertEquals(102, sent.readShort());
      m = new DataReader();
      m.writeShort((short) 601);
      m.writeBoolean(true);
      m.writeByte((byte) 1);
      m.writeByte((byte) 2);
      m.writeByte((byte) 10);
      m.write("说明");
      feed(m);
      assertEquals("技能2", state.infoLines.elementAt(0));
      assertEquals("被动技能", state.infoLines.elementAt(2));
      press(-7);
      press(-7);

      // Action 98 is answered by 643 with one true and fifteen false, which leaves the profile in
      // its state 3.
      profile.handleAction(98, "逍遥子", ROLE);
      m = new DataReader();
      m.writeShort((short) 643);
      m.writeBoolean(true);
      for (int i = 0; i < 15; i++) {
         m.writeBoolean(false);
      }
      feed(m);
      assertEquals(3, ((Byte) field(profile, "state")).intValue());
      press(-7);
      press(-7);
      assertEquals(10, screen.screenState);
   }

   /**
    * The same pet-list frame PetScreenTest.list feeds, without opening screen 127 and checking its
    * request first.
    */
   static PetScreen pets() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.REQ_PETS);
      m.writeByte((byte) 3);
      PetScreenTest.pet(m, 5001, "小白", 12);
      m.writeInt(0);
      m.writeInt(0);
      feed(m);
      return state.petScreen;
   }

   @Test
   void inlayOpensFromTheMenuAndSavesAResetOrder() throws Exception {
      state.bag.assets = new BinaryAsset[]{bagItem(36), bagItem(37)};
      PetScreen pets = pets();
      // Center opens the pet menu; key 56 ('8') sends 414 with the pet id 5001 and a zero byte, 4
      // + 1 = 5 bytes in all.
      pets.handleKey(-5);
      clearSent();
      pets.handleKey(56);
      DataReader sent = awaitFrame(414);
      assertEquals(5001, sent.readInt());
      assertEquals(0, sent.readByte());
      assertEquals(5, sent.length);
      DataReader m = new DataReader();
      m.writeShort((short) 414);
      m.writeByte((byte) 1);
      m.writeByte((byte) 10);
      // Ten cells: the first three hold ids 103, 104 and 105 with their own fields, and the other
      // seven are -1 with no further bytes.
      for (int i = 0; i < 10; i++) {
         m.writeInt(i < 3 ? 103 + i : -1);
         if (i < 3) {
            m.writeShort((short) (3 + i));
            m.writeByte((byte) 1);
            m.write("技能" + i);
            m.writeByte((byte) 0);
         }
      }
      feed(m);
      assertEquals(5, pets.screenState);
      // the reset item (type 37, bag place 1) rearranges: the first cell's partner is its right
      // neighbour, and the second press swaps them
      pets.handleKey(-4);
      pets.handleKey(-5);
      pets.handleKey(-5);
      pets.handleKey(-5);
      pets.handleKey(-6);
      clearSent();
      pets.handleKey(-5);
      sent = awaitFrame(415);
      assertEquals(5001, sent.readInt());
      // The count 10 matches the cells sent; the order 104, 103, 105 shows cells 0 and 1 swapped
      // and cell 2 untouched.
      assertEquals(10, sent.readByte());
      assertEquals(104, sent.readShort());
      assertEquals(103, sent.readShort());
      assertEquals(105, sent.readShort());
      pets.handleKey(-7);
   }

   /** The pet list, then 技能 with a reply of one battle and one learned skill and no inlay places (state 3). */
   static PetScreen skillSetup() throws Exception {
      PetScreen pets = pets();
      pets.handleKey(-5);
      // Key 52 ('4') on the menu opens the skill view.
      pets.handleKey(52);
      DataReader m = new DataReader();
      m.writeShort(GameState.REQ_PET_SKILLS);
      m.writeByte((byte) 1);
      for (int list = 0; list < 2; list++) {
         m.writeInt(101);
         m.writeShort((short) 1);
         m.writeByte((byte) 2);
         m.write("扑咬");
         if (list == 1) {
            m.writeByte((byte) 0);
         }
         for (int i = 1; i < 6; i++) {
            m.writeInt(-1);
         }
      }
      m.writeByte((byte) 0);
      feed(m);
      assertEquals(3, pets.screenState);
      return pets;
   }

   @Test
   void aBattleSlotClearedWithHashIsSubmittedAsZeroAndLosesItsName() throws Exception {
      PetScreen pets = skillSetup();
      // Key 35 ('#') clears battle slot 0, which held 101.
      pets.handleKey(35);
      assertEquals(null, ((String[]) field(pets, "equippedNames"))[0]);
      pets.handleKey(-6);
      clearSent();
      pets.handleKey(-5);
      DataReader sent = awaitFrame(413);
      assertEquals(5001, sent.readInt());
      // The cleared slot is sent as 0, while the slot that was already empty stays -1.
      assertEquals(0, sent.readInt());
      assertEquals(-1, sent.readInt());
   }

   @Test
   void theDetailKeyOnAnInlayCellPastTheCapacityAsksNothing() throws Exception {
      PetScreen pets = skillSetup();
      // center opens the learn list; up from its top row goes to the inlay list, cell 0
      pets.handleKey(-5);
      pets.handleKey(-1);
      // The reply gave no inlay places, so the detail key on cell 0 leaves the screen in state 3.
      pets.handleKey(48);
      assertEquals(3, pets.screenState);
      pets.handleKey(-7);
   }

   @Test
   void feedingSendsThePetAndTheBagPlace() throws Exception {
      state.bag.assets = new BinaryAsset[]{bagItem(1), bagItem(33)};
      PetScreen pets = pets();
      pets.handleKey(-5);
      // Key 50 ('2') opens the feed view, state 6; right then center picks the bag place sent as
      // byte 1.
      pets.handleKey(50);
      assertEquals(6, pets.screenState);
      clearSent();
      pets.handleKey(-4);
      pets.handleKey(-5);
      DataReader sent = awaitFrame(416);
      assertEquals(5001, sent.readInt());
      assertEquals(1, sent.readByte());
      DataReader m = new DataReader();
      m.writeShort((short) 416);
      // Of the reply's fields, the byte 4 lands in happinessLevels and the int 350 in expValues
      // for pet 0.
      m.writeBoolean(true);
      m.writeByte((byte) 4);
      m.writeInt(350);
      m.writeByte((byte) 6);
      m.write("吃饱了");
      feed(m);
      assertEquals(4, pets.happinessLevels[0]);
      assertEquals(350, pets.expValues[0]);
      pets.handleKey(-7);
   }

   static void depotPet(DataReader m, int id, String name) {
      m.writeInt(id);
      // An id of 0 is an empty place and is written with no further fields.
      if (id != 0) {
         m.writeShort((short) 1);
         m.write(name);
         m.writeByte((byte) 10);
         m.writeByte((byte) 0);
      }
   }

   @Test
   void depotMovesAPetAndItsBagExpandCellWidensThePetBar() throws Exception {
      clearSent();
      screen.setScreen(GameState.SCREEN_PET_DEPOT, false);
      awaitFrame(447);
      DataReader m = new DataReader();
      m.writeShort((short) 447);
      m.writeInt(900);
      // After the int 900, byte 6 and byte 2 come the depot's two places (6001 and an empty one),
      // then byte 4 and byte 2 and the bag's two pets.
      m.writeByte((byte) 6);
      m.writeByte((byte) 2);
      depotPet(m, 6001, "阿黄");
      depotPet(m, 0, null);
      m.writeByte((byte) 4);
      m.writeByte((byte) 2);
      depotPet(m, 5001, "小白");
      depotPet(m, 5002, "旺财");
      feed(m);
      PetScreen pets = state.petScreen;
      Scene depot = screen.menu2;
      depot.setActiveId((byte) 3);
      ((ItemGrid) depot.getElement((byte) 3)).setSelectedIndex(1);
      clearSent();
      pets.handleDepotKey(-5);
      assertEquals(0x0101, awaitFrame(448).readShort());
      m = new DataReader();
      m.writeShort((short) 448);
      m.writeByte((byte) 1);
      m.writeByte((byte) 1);
      m.writeByte((byte) 1);
      feed(m);
      // The depot went from one pet to two and the bag from two pets to one, out of the 4 written
      // before the bag's pets.
      assertEquals("宠物仓库:(2/2)", ((Label) depot.getElement((byte) 0)).text);
      assertEquals("背包:(1/4)", ((Label) depot.getElement((byte) 2)).text);
      assertEquals(1, depot.activeId);

      // the bag's first expand cell asks for a wider pet bar (398); its reply adds the place
      depot.setActiveId((byte) 3);
      ItemGrid bag = (ItemGrid) depot.getElement((byte) 3);
      // Index 2 lies past the bag's two pets, on its first expand cell.
      bag.setSelectedIndex(2);
      clearSent();
      pets.handleDepotKey(-5);
      assertEquals(0, awaitFrame(398).readByte());
      m = new DataReader();
      m.writeShort((short) 398);
      m.writeByte((byte) 1);
      m.writeByte((byte) 3);
      m.writeInt(800);
      feed(m);
      assertEquals(1, bag.getSelectedState());
      assertEquals(800, state.hero.coinCount);
      pets.handleDepotKey(-7);
   }
}
