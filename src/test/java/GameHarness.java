import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;

/**
 * The running MIDlet joined to a game server played on local sockets, the way the program joins:
 * the login connection, connectTo the chosen server's game port, then showMenuScreen. Messages
 * fed here go as a server frame through SocketReader and TcpNetwork.flushBuffer to GameState;
 * the frames the client sends are collected from the game socket. Test classes of the game
 * screen extend it; each runs in its own JVM, so the MIDlet starts once per class.
 */
abstract class GameHarness {
   static ServerSocket loginPort;
   static ServerSocket gamePort;
   static DataOutputStream toClient;
   /** The frames the client sent, as {Integer command, byte[] payload}. */
   static final Vector sent = new Vector();
   static GameScreen screen;
   static GameState state;

   /** Opens the two server ports and starts the MIDlet (once per JVM) with the login port as its login address. */
   static void launch() throws Exception {
      loginPort = new ServerSocket(0);
      gamePort = new ServerSocket(0);
      loginPort.setSoTimeout(5000);
      gamePort.setSoTimeout(5000);
      TcpNetwork.defaultAddress = "127.0.0.1:" + loginPort.getLocalPort();
      org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      until(() -> GameEngine.getActive() != null && GameEngine.getActive().getMainScreen() != null);
   }

   @BeforeAll
   static void joinGame() throws Exception {
      launch();
      GameEngine.getInstance().reconnect();
      loginPort.accept();
      enter();
   }

   /** Joins the game port (again, once leaveGame has dropped the game screen). */
   static void enter() throws Exception {
      GameEngine engine = GameEngine.getInstance();
      if (engine.gameScreen == null) {
         until(() -> engine.getMainScreen() != null);
         engine.connectTo("127.0.0.1:" + gamePort.getLocalPort());
         Socket game = gamePort.accept();
         toClient = new DataOutputStream(game.getOutputStream());
         final DataInputStream in = new DataInputStream(game.getInputStream());
         Thread reader = new Thread(() -> {
            try {
               while (true) {
                  sent.addElement(readFrame(in));
               }
            } catch (IOException closed) {
            }
         });
         reader.setDaemon(true);
         reader.start();
         engine.showMenuScreen();
      }
      screen = GameScreen.getInstance();
      state = screen.gameState;
   }

   /** One frame the client sent, as {Integer command, byte[] payload}. */
   static Object[] readFrame(DataInputStream in) throws IOException {
      in.readShort();
      byte[] payload = new byte[in.readShort() - 3];
      in.readByte();
      int command = in.readShort();
      in.readFully(payload);
      return new Object[]{new Integer(command), payload};
   }

   static boolean until(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
         Thread.sleep(50);
      }
      return condition.getAsBoolean();
   }

   /** Sends the messages as one server frame and waits until a whole frame of the game screen has served them. */
   static void feed(DataReader messages) throws Exception {
      final int packets = GameConfig.packetCount;
      toClient.writeShort(9253);
      toClient.writeShort(messages.length + 2);
      toClient.write(messages.toByteArray(), 0, messages.length);
      toClient.flush();
      until(() -> GameConfig.packetCount != packets);
      final int frame = GameState.frameCount;
      until(() -> GameState.frameCount >= frame + 3);
   }

   static void press(int key) throws InterruptedException {
      screen.keyPressed(key);
      Thread.sleep(250);
   }

   static void clearSent() {
      sent.removeAllElements();
   }

   /** The payload of the first frame sent with this command since the last clearSent, or null. */
   static DataReader frame(int command) {
      for (int i = 0; i < sent.size(); i++) {
         Object[] f = (Object[]) sent.elementAt(i);
         if (((Integer) f[0]).intValue() == command) {
            DataReader p = new DataReader();
            p.setData((byte[]) f[1], ((byte[]) f[1]).length);
            return p;
         }
      }
      return null;
   }

   /** The payload of the first frame sent with this command since the last clearSent, once it has come. */
   static DataReader awaitFrame(int command) throws InterruptedException {
      until(() -> frame(command) != null);
      return frame(command);
   }

   /** The command of the last frame sent since the last clearSent, once one is. */
   static int lastCommand() throws InterruptedException {
      until(() -> !sent.isEmpty());
      Thread.sleep(100);
      return sent.isEmpty() ? -1 : ((Integer) ((Object[]) sent.lastElement())[0]).intValue();
   }
}
