import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

/** The game's connection is lost while it runs: the game leaves for the front end, which logs in again. */
class LostConnectionTest extends GameHarness {
   @Test
   void failedSendInTheGameLogsInAgainOnANewLoginConnection() throws Exception {
      toClient.close();
      // The first write after the server's close may only draw its reset; a later one fails.
      Display display = Display.getDisplay(GameMIDlet.getInstance());
      for (int i = 0; i < 3 && display.getCurrent() == screen; i++) {
         state.send(564, new byte[0]);
         until(() -> display.getCurrent() != screen);
      }
      assertNull(GameEngine.getInstance().discreen);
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
   }
}
