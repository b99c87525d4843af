import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

/**
 * The game's connection is lost while it runs: the game leaves for the front end, which logs in
 * again, and the next game builds its screens anew.
 */
class LostConnectionTest extends GameHarness {
   @Test
   void failedSendInTheGameLogsInAgainAndTheNextGameOpensTheStable() throws Exception {
      toClient.close();
      // The first write after the server's close may only draw its reset; a later one fails.
      Display display = Display.getDisplay(GameMIDlet.getInstance());
      for (int i = 0; i < 3 && display.getCurrent() == screen; i++) {
         // FunctionMenu, action 101: 随身马厩, before any reply
         HeroBattleScreen.getInstance().sendFight((byte) 0, 0, 0, false);
         until(() -> display.getCurrent() != screen);
      }
      assertNull(GameEngine.getInstance().gameScreen);
      assertSame(GameEngine.getInstance().getMainScreen(), display.getCurrent());
      int command = -1;
      while (command != 1) {
         Socket login = loginPort.accept();
         login.setSoTimeout(5000);
         DataInputStream in = new DataInputStream(login.getInputStream());
         try {
            while (command != 1) {
               command = ((Integer) readFrame(in)[0]).intValue();
            }
         } catch (IOException closed) {
         }
      }
      enter();
      HeroBattleScreen.getInstance().sendFight((byte) 0, 0, 0, false);
      DataReader m = new DataReader();
      m.writeShort((short) 658);
      m.writeByte((byte) 0);
      m.writeByte((byte) 4);
      m.writeByte((byte) 1);
      HeroBattleGasTest.mount(m, 801, "赤兔");
      feed(m);
      assertEquals(181, screen.screenState);
   }
}
