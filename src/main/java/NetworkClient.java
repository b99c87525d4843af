import javax.microedition.lcdui.Graphics;

/**
 * Controller behind canvas state -8: owns the LoginScreen, sends through the bound connection,
 * hands the login replies to the LoginScreen, and opens the server list and the text-entry form.
 * A new one comes with each CanvasScreen; getInstance gives the latest.
 */
public final class NetworkClient {
	private static NetworkClient instance;
	private CanvasScreen canvas;
	private LoginScreen loginScreen;
	private TcpNetwork connection;
	private String[][] servers;
	private String[][] rows;

	public NetworkClient(CanvasScreen canvas) {
		instance = this;
		this.canvas = canvas;
		this.loginScreen = new LoginScreen(this);
	}

	public static NetworkClient getInstance() {
		return instance;
	}

	/**
	 * writer is GameEngine.outgoing and reader GameEngine.incoming.
	 */
	public final void bind(TcpNetwork connection, DataReader writer, DataReader reader) {
		this.connection = connection;
		this.loginScreen.setStreams(writer, reader);
	}

	public final boolean send(int command, byte[] data) {
		return this.connection.sendPacket(command, data);
	}

	public final void release() {
		this.loginScreen.clear();
	}

	public static void enter() {
		instance.loginScreen.retry();
	}

	/**
	 * The main menu has no back key of its own: there -7 asks whether to quit (canvas state 13).
	 */
	public static void handleKey(int key) {
		AccountMenu menu = AccountMenu.getInstance();
		if (key == -7 && menu.mode == 1 && menu.step == 0 && !menu.waiting) {
			instance.canvas.setState((byte) 13, (byte) -8);
			return;
		}
		instance.loginScreen.handleKey(key);
	}

	public static void paint(Graphics g) {
		instance.loginScreen.paint(g);
	}

	public static void paintOverlay(Graphics g) {
		instance.loginScreen.paintOverlay(g);
	}

	public static void processMessage(byte id) {
		instance.loginScreen.handleMessage(id);
	}

	/**
	 * Logs in again with the saved credentials after the connection was rebuilt.
	 */
	public static void restoreSession() {
		instance.loginScreen.loginAgain();
	}

	/**
	 * Every login-phase send starts a new wait for its reply.
	 */
	public static void onSend() {
		instance.loginScreen.resetNetState((byte) 0);
		Painter.progress = 0;
	}

	public final boolean isConnected() {
		return this.canvas.checkConnection();
	}

	/**
	 * Null lists show again the list of the last login reply, since the canvas drops its list menu
	 * on 返回 and on a choice. The main-menu row (fromMenu) opens the login screen while no list has
	 * come yet, since the list comes with the login reply.
	 */
	public final void showServerList(String[][] servers, String[][] rows, boolean fromMenu) {
		if (rows != null) {
			this.servers = servers;
			this.rows = rows;
		}
		if (fromMenu && this.rows == null) {
			AccountMenu.getInstance().setMode((byte) 3, (byte) 1);
			return;
		}
		this.canvas.loadServers(this.servers, this.rows);
		this.canvas.setState((byte) 6, (byte) -8);
	}

	public static void showForm(LoginScreen screen, AccountMenu menu, byte type, String title) {
		InputBox form = GameEngine.getInputBox();
		form.open(screen, type, title);
		GameEngine.getInstance().setDisplay(form);
	}

	/**
	 * The network repair: a fresh connection to the login server, bound like the first.
	 */
	public static void resetConnection() {
		GameEngine engine = GameEngine.getInstance();
		engine.reconnect();
		instance.bind(GameEngine.tcpNetwork, engine.outgoing, engine.incoming);
	}

	/**
	 * The game repair runs its stages from the start; the cached resources are dropped.
	 */
	public final void beginRepair() {
		Session.clearData();
		Session.initData();
	}

	public final void close() {
		this.connection.close();
	}
}
