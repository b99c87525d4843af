import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the device starts. startApp builds the engine once and shows the front end.
 */
public final class GameMIDlet extends MIDlet {
	private static GameMIDlet instance;
	private boolean started = false;

	public GameMIDlet() {
		instance = this;
	}

	public static GameMIDlet getInstance() {
		return instance;
	}

	protected final void startApp() {
		// On a resume the display keeps the screen it showed.
		if (!started) {
			started = true;
			// The JAD property points the login connection at another server (see README).
			String address = getAppProperty("login-address");
			if (address != null) {
				TcpNetwork.defaultAddress = address;
			}
			GameEngine.getInstance().loadChannels();
			GameEngine.getInstance().showMainScreen();
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public final Displayable getCanvas() {
		return GameEngine.getInstance().getMainScreen();
	}
}
