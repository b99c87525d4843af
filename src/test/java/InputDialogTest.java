import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

/**
 * The input dialogs (GameScreen.openDialog): the screens open them as the player would, the typed
 * value goes through the form's command and reaches what the kind leads to.
 */
class InputDialogTest extends GameHarness {
   static Displayable current() {
      return Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
   }

   /** A key as the game loop takes it, past the guide (entering the pets starts the pet guide, which takes the next keys). */
   static void key(int code) throws InterruptedException {
      screen.setPendingCode(code);
      Thread.sleep(250);
   }

   /** Types the text into the open form and fires its command; the game canvas is shown again. */
   static InputDialog answer(String text, int type) throws Exception {
      assertTrue(until(() -> current() instanceof InputDialog));
      InputDialog form = (InputDialog) current();
      ((TextField) form.get(form.size() - 1)).setString(text);
      form.commandAction(new Command("", type, 1), form);
      assertTrue(until(() -> current() == screen));
      return form;
   }

   @Test
   void petRenameSendsTheTypedName() throws Exception {
      state.openTarget(GameState.SCREEN_PETS, 0);
      DataReader m = new DataReader();
      m.writeShort(GameState.REQ_PETS);
      m.writeByte((byte) 1);
      PetScreenTest.pet(m, 5001, "小白", 12);
      feed(m);
      PetScreen pets = state.petScreen;
      pets.handleKey(-5);
      // 6 is the menu's 命名.
      pets.handleKey(54);
      clearSent();
      answer("小黑", Command.OK);
      DataReader body = awaitFrame(GameState.REQ_PET_RENAME);
      assertEquals(5001, body.readInt());
      assertEquals("小黑", body.readString());
      // the reply's ok gives the pet the typed name
      m = new DataReader();
      m.writeShort(GameState.REQ_PET_RENAME);
      m.writeBoolean(true);
      m.write("改名成功");
      feed(m);
      assertEquals("小黑", pets.petNameLabels[0]);
   }

   @Test
   void hangCountReachesTheStartRequest() throws Exception {
      WidgetRegistry.getInstance().canHandle((short) 131);
      DataReader m = new DataReader();
      m.writeShort((short) 647);
      m.writeByte((byte) 0);
      feed(m);
      key(35);
      answer("12", Command.OK);
      clearSent();
      key(-6);
      DataReader body = awaitFrame(644);
      assertEquals(false, body.readBoolean());
      assertEquals(12, body.readByte());
   }

   @Test
   void timedUpgradeShowsTheNoticeAndSendsTheNumber() throws Exception {
      WidgetRegistry.getInstance().canHandle((short) 134);
      DataReader m = new DataReader();
      m.writeShort((short) 665);
      m.writeByte((byte) 0);
      // The deadline, a long: 2030-01-01 00:00 UTC in ms.
      m.writeInt(440);
      m.writeInt(-624577536);
      m.write("限时升级");
      feed(m);
      clearSent();
      InputDialog form = answer("3", Command.OK);
      assertEquals("限时升级", form.getTitle());
      DataReader body = awaitFrame(665);
      assertEquals(1, body.readByte());
      assertEquals(state.roleId, body.readInt());
      assertEquals(3, body.readInt());
   }

   @Test
   void advancedPasswordIsSentAndBackSendsNothing() throws Exception {
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_DIALOG);
      m.writeInt(336);
      m.write("您尚未设置高级密码");
      m.writeInt(0);
      m.writeInt(0);
      m.write("");
      feed(m);
      key(-6);
      clearSent();
      answer("0012", Command.OK);
      assertEquals("0012", awaitFrame(GameState.REQ_ADVANCED_PASSWORD).readString());

      clearSent();
      screen.openDialog(17, true, null, 0);
      answer("0012", Command.BACK);
      Thread.sleep(200);
      assertTrue(sent.isEmpty());
   }
}
