import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens WidgetRegistry routes to. remove(id) parses the reply to request id from
 * reader; GameState calls select(id) after it only when setStatus left GameLabels.stateDone.
 */
public abstract class BaseScreen {
   /** Every screen built in the running game, reached by getInstance inside WidgetRegistry or not. */
   private static final Vector built = new Vector();
   protected DataReader reader;
   protected DataReader requestWriter;
   protected TcpNetwork connection;
   protected Scene messageBox;
   protected PopupMenu popupMenu;
   protected GameScreen gameScreen;
   protected GameState gameContext;

   protected BaseScreen() {
      this.gameScreen = GameScreen.getInstance();
      this.gameContext = this.gameScreen.gameState;
      this.reader = this.gameContext.reader;
      this.requestWriter = new DataReader();
      this.connection = GameEngine.tcpNetwork;
      built.addElement(this);
   }

   /** Clears the screens the game built, so each getInstance in the next game builds a new one. */
   public static void clearBuilt() {
      for(int i = 0; i < built.size(); ++i) {
         ((BaseScreen)built.elementAt(i)).clear();
      }
      built.removeAllElements();
   }

   public void render(Graphics g, short view) {
   }

   public boolean canHandle(short command) {
      return false;
   }

   public void update(short view) {
   }

   public void onEvent(int key, short view) {
   }

   public void setEnabled(int id, boolean confirmed) {
   }

   public void select(int id) {
   }

   public void remove(int id) {
   }

   public void clear() {
      this.releaseResources();
   }

   protected void releaseResources() {
      this.messageBox = null;
      this.popupMenu = null;
   }

   public void setStatus(byte status) {
      this.gameContext.setLoadingState(status);
   }

   public void showMessage(String text) {
      this.gameContext.showMessage(text);
   }

   public void showConfirm(String text, int id) {
      this.gameContext.showConfirm(text, id);
   }

   public void showMenu(String[] items) {
      this.popupMenu = new PopupMenu(items);
   }

   public void loadLayout(String path) {
      this.messageBox = new Scene();
      this.messageBox.loadFromResource(path);
   }

   public void showView(short view) {
      this.gameScreen.switchTo(view);
   }

   public void goBack() {
      this.gameScreen.setScreen(this.gameScreen.backStage, false);
   }

   /** Back to the screen the panel was opened from: the guide's texts have the right key lead back to the menu. */
   public void close() {
      this.goBack();
   }

   public void exitTo(short screenId) {
      this.gameScreen.setScreen(screenId, false);
   }
}
