/*
 * Owns the MIDlet's display switching and its single TcpNetwork connection. loadChannels resets
 * session data, loads images and reads text settings from the Channels.bin resource.
 * showMainScreen, showMenuScreen and restartGame switch between the canvas front end and the game
 * screen. The static initialized flag decides where network data goes: while it is set, a new
 * connection sends command 99 through sendBufferedData and received bytes are flushed into
 * incoming. connectTo clears the flag before it switches servers.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GameEngine {
   private static InputBox inputBox;
   private GameMIDlet midlet;
   private CanvasScreen mainScreen;
   public GameScreen gameScreen;
   private static GameEngine instance;
   /**
    * Set only by restartGame; resetReady clears it.
    */
   private static boolean ready;
   public static boolean connecting = true;
   public static boolean visible = true;
   public static boolean reconnecting = false;
   public static TcpNetwork tcpNetwork;
   /**
    * TcpNetwork.flushBuffer writes received bytes here while initialized is true.
    */
   public DataReader incoming = new DataReader();
   public DataReader outgoing = new DataReader();
   public static boolean initialized = false;
   public static boolean dataLoaded = false;
   /**
    * Work left for the active engine; leaving the menu drops it along with Painter.pending.
    */
   public Object pending;

   public static GameEngine getInstance() {
      if (instance == null) {
         instance = new GameEngine();
      }

      return instance;
   }

   private GameEngine() {
      // Building the engine marks the front end as initialized, so connections opened before
      // connectTo send command 99.
      initialized = true;
      this.midlet = GameMIDlet.getInstance();
   }

   public static GameEngine getActive() {
      return instance;
   }

   public static boolean isReady() {
      return ready;
   }

   public static void resetReady(boolean z) {
      ready = false;
   }

   public final void resetGame() {
      // Music is turned off before data and images are reloaded.
      MidiPlayer.enabled = false;
      getInstance().loadChannels();
      this.showMainScreen();
   }

   public final void loadChannels() {
      Session.clearData();
      Session.initData();
      GameConfig.loadMainImages();
      GameConfig.loadMenuImages();
      Session.loadData();
      inputBox = new InputBox();

      DataInputStream stream;
      try {
         // A missing resource, or a file shorter than four UTF strings, ends in the catch and
         // leaves the GameConfig values as they were; dataLoaded is set either way.
         if((stream = new DataInputStream(this.getClass().getResourceAsStream("/Channels.bin"))).available() > 0) {
            GameConfig.sessionKey = stream.readUTF();
            // The second string is read only to skip past it.
            stream.readUTF();
            GameConfig.homeUrl = stream.readUTF();
            GameConfig.welcomeText = stream.readUTF();
         }
         stream.close();
      } catch (Exception ignored) {
      }

      dataLoaded = true;
   }

   public static InputBox getInputBox() {
      return inputBox;
   }

   public final void setDisplay(Displayable displayable) {
      Display.getDisplay(this.midlet).setCurrent(displayable);
   }

   public final void showMainScreen() {
      if(this.mainScreen == null) {
         // The canvas is built once and reused until showMenuScreen drops it.
         this.mainScreen = new CanvasScreen(this);
      }

      this.setDisplay(this.mainScreen);
      System.gc();
   }

   public final void showMenuScreen() {
      // Dropping the canvas lets the gc call below reclaim it while the game screen is shown.
      this.mainScreen = null;
      this.gameScreen = GameScreen.getInstance();
      this.setDisplay(this.gameScreen);
      GameConfig.needsRedraw = false;
      System.gc();
   }

   public final CanvasScreen getMainScreen() {
      return this.mainScreen;
   }

   public final void restartGame() {
      initialized = true;
      // The front end starts over: state 6 would otherwise enter the game again without a server.
      GameConfig.debugMode = false;
      connecting = true;
      GameConfig.currentState = 1;
      ready = true;
      this.gameScreen = null;
      // Main images are reloaded only when the canvas is null, which happens after showMenuScreen.
      if(this.mainScreen == null) {
         GameConfig.loadMainImages();
         this.mainScreen = new CanvasScreen(this);
      }

      this.setDisplay(this.mainScreen);
      System.gc();
   }

   public final void quitMidlet() {
      this.midlet.quit();
   }

   /**
    * Sends command 99 with the single byte 1, and only while initialized is true. outgoing is
    * reset and reused for it.
    */
   public final void sendBufferedData(TcpNetwork network) {
      if(initialized) {
         this.outgoing.reset();
         this.outgoing.writeByte((byte)1);
         network.sendPacket(99, this.outgoing.toByteArray());
      }
   }

   public final void connectTo(String address) {
      if(tcpNetwork == null) {
         return;
      }

      // isGameServerUrl accepts any non-empty address; an empty one keeps the current connection.
      if(TcpNetwork.isGameServerUrl(address)) {
         try {
            // initialized is cleared before the new socket opens, so the new connection skips
            // sendBufferedData and received data is flushed to the game screen reader instead of
            // incoming.
            initialized = false;
            tcpNetwork.close();
            tcpNetwork = null;
            tcpNetwork = new TcpNetwork(this, address);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public final void reconnect() {
      try {
         if(tcpNetwork != null) {
            tcpNetwork.close();
            tcpNetwork = null;
         }

         // Connects to the default login address; since initialized is still true, the new
         // connection sends command 99 as soon as it opens.
         tcpNetwork = new TcpNetwork(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
