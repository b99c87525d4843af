import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The front end, driven by keys on the running MIDlet against a login server played
 * by this test on a local socket. The tests share one program run, so they run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginFlowTest {
	static Socket conn;
	static DataInputStream in;
	static DataOutputStream out;
	static CanvasScreen canvas;
	static AccountMenu menu = AccountMenu.getInstance();

	@BeforeAll
	static void start() throws Exception {
		MidiPlayer.enabled = false;
		GameHarness.launch();
		canvas = GameEngine.getInstance().getMainScreen();
	}

	// ---- helpers -----------------------------------------------------------------------------

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "condition not reached");
	}

	static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int canvasState() {
		return ((Byte) get(canvas, "state")).intValue();
	}

	static LoginScreen login() {
		return (LoginScreen) get(NetworkClient.getInstance(), "loginScreen");
	}

	static int netState() {
		return ((Byte) get(login(), "netState")).intValue();
	}

	/** True while the canvas thread sleeps between frames, where a press cannot be lost. */
	static boolean canvasWaiting() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = e.getValue();
			for (int i = 0; i < stack.length; i++) {
				if (stack[i].getClassName().equals("CanvasScreen") && stack[i].getMethodName().equals("run")) {
					return e.getKey().getState() == Thread.State.TIMED_WAITING && stack[0].getMethodName().equals("wait");
				}
			}
		}
		return false;
	}

	/** One key press between frames, then two frames for the canvas thread to act on it. */
	static void key(int code) throws InterruptedException {
		for (int i = 0; i < 40 && !canvasWaiting(); i++) {
			Thread.sleep(25);
		}
		canvas.keyPressed(code);
		Thread.sleep(250);
	}

	static void accept() throws IOException {
		conn = GameHarness.loginPort.accept();
		conn.setSoTimeout(5000);
		in = new DataInputStream(conn.getInputStream());
		out = new DataOutputStream(conn.getOutputStream());
	}

	/** Reads one client frame and checks its command; returns a reader over its payload. */
	static DataReader frame(int command) throws IOException {
		assertEquals(9253, in.readShort());
		int length = in.readShort();
		in.readByte();
		assertEquals(command, in.readShort());
		byte[] payload = new byte[length - 3];
		in.readFully(payload);
		DataReader reader = new DataReader();
		reader.setData(payload, payload.length);
		return reader;
	}

	/** Sends one server frame holding the messages written into body. */
	static void reply(DataReader body) throws IOException {
		out.writeShort(9253);
		out.writeShort(body.length + 2);
		out.write(body.toByteArray());
		out.flush();
	}

	/** The server-list block: row 0 the game port, row 1 a row with a hint. */
	static void serverList(DataReader w) {
		w.writeBoolean(false);
		w.writeInt(7);
		w.writeInt(2);
		w.writeInt(1);
		w.write("测试服");
		w.write("127.0.0.1:" + GameHarness.gamePort.getLocalPort());
		w.writeByte((byte) 0);
		w.writeByte((byte) 5);
		w.write("");
		w.writeInt(2);
		w.write("维护服");
		w.write("127.0.0.1:1");
		w.writeByte((byte) 4);
		w.writeByte((byte) 0);
		w.write("服务器维护中");
		w.write("");
		w.write("");
		w.write("");
	}

	static InputBox form() throws InterruptedException {
		waitFor(() -> Display.getDisplay(GameMIDlet.getInstance()).getCurrent() instanceof InputBox);
		return (InputBox) Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
	}

	static void submit(InputBox box, String account, String password) {
		((TextField) box.get(0)).setString(account);
		((TextField) box.get(1)).setString(password);
		box.commandAction(new Command("确定", Command.OK, 1), box);
	}

	/** Moves to the main-menu row of an action (1 login, 3 repair, 4 help) and confirms it. */
	static void menuAction(int action) throws InterruptedException {
		for (int i = 0; i < 5 && AccountMenu.getThreshold(AccountMenu.hasSavedAccount(), menu.selectedIndex) != action; i++) {
			key(-2);
		}
		key(-5);
	}

	/** A server message: its id byte, then what the caller writes. */
	static DataReader message(int id) {
		DataReader w = new DataReader();
		w.writeByte((byte) id);
		return w;
	}

	/** Answers the 23 that follows a login reply. */
	static void answerToken(String token) throws IOException {
		frame(23);
		DataReader w = message(23);
		w.write(token);
		reply(w);
	}

	/** Sends the messages in w, then login result 1 with the server list; answers the 23 that follows. */
	static void replyWithList(DataReader w) throws Exception {
		w.writeByte((byte) -1);
		w.writeByte((byte) 1);
		serverList(w);
		reply(w);
		answerToken("token");
		waitFor(() -> canvasState() == 6);
	}

	/** Answers the login request 1 with a failure and its reason. */
	static void answerLoginFailed(String reason) throws IOException {
		frame(1);
		DataReader w = message(-1);
		w.writeByte((byte) 0);
		w.write(reason);
		reply(w);
	}

	@Test
	@Order(1)
	void startShowsTitleThenMenuAndConnects() throws Exception {
		waitFor(() -> canvasState() == 16);
		key(53);
		accept();
		// framing client to server: marker 9253, length 4, state byte, command 99, payload 1
		byte[] first = new byte[8];
		in.readFully(first);
		assertArrayEquals(new byte[] { 0x24, 0x25, 0, 4, GameConfig.currentState, 0, 99, 1 }, first);
		waitFor(() -> menu.mode == 1);
		assertEquals(-8, canvasState());
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	@Order(2)
	void mainMenuRowsWrapAndOpenLogin() throws Exception {
		key(-1);
		assertEquals(0, menu.selectedIndex);
		key(-1);
		assertEquals(GameConfig.layoutA.length - 1, menu.selectedIndex);
		menuAction(1);
		assertEquals(3, menu.mode);
		key(-7);
		assertEquals(1, menu.mode);
	}

	@Test
	@Order(3)
	void loginNeedsBothFieldsThenSendsThemAndShowsTheList() throws Exception {
		menuAction(1);
		assertEquals(2, menu.selected);
		key(-5);
		assertEquals((byte) 3, get(login(), "dialogStep"));
		assertEquals(0, in.available());
		key(-5);
		menu.selected = 0;
		key(-5);
		submit(form(), "tester", "secret");
		waitFor(() -> Display.getDisplay(GameMIDlet.getInstance()).getCurrent() == canvas);
		assertEquals("tester", GameConfig.slotNames[0]);
		menu.selected = 2;
		key(-5);
		DataReader sent = frame(1);
		sent.readByte();
		sent.readInt();
		assertEquals("0", sent.readString());
		assertEquals("tester", sent.readString());
		assertEquals("secret", sent.readString());
		// framing server to client: bytes before the marker are skipped, and one frame may carry
		// several messages (-5 with its byte, then -1)
		out.writeShort(0);
		DataReader w = message(-5);
		w.writeByte((byte) 0);
		replyWithList(w);
		waitFor(() -> netState() == 1);
		assertEquals("token", GameConfig.pendingMessage);
	}

	@Test
	@Order(4)
	void serverListRowWithHintShowsItInsteadOfConnecting() throws Exception {
		String[][] rows = (String[][]) get(canvas, "serverList");
		assertEquals("维护", rows[1][3]);
		assertEquals("5", rows[0][4]);
		key(-2);
		key(-5);
		assertEquals(1, get(canvas, "hintState"));
		assertEquals(1, get(canvas, "selectedIndex"));
		assertEquals(6, canvasState());
		key(-7);
		assertEquals(-8, canvasState());
		assertEquals(1, menu.mode);
		// the canvas dropped its list on 返回; the main-menu row shows the last reply's rows again
		menuAction(6);
		assertEquals(6, canvasState());
		Scene list = (Scene) get(canvas, "serverMenu");
		key(-2);
		assertEquals(1, ((TableList) list.getFocused()).getSelectedIndex());
		key(-7);
		assertEquals(1, menu.mode);
	}

	@Test
	@Order(5)
	void resultStatesUpdatePromptAndImmediateFailure() throws Exception {
		menuAction(1);
		menu.selected = 2;
		key(-5);
		frame(1);
		DataReader w = message(-1);
		w.writeByte((byte) 2);
		w.write("有新版本");
		w.write("127.0.0.1/new.jad");
		serverList(w);
		reply(w);
		answerToken("");
		waitFor(() -> netState() == 20);
		assertEquals("127.0.0.1/new.jad", GameConfig.updateUrl);
		key(-7);
		waitFor(() -> canvasState() == 6);
		key(-7);
		menuAction(1);
		// without the 23 round trip (lastCategory set), this reply's own result applies at once
		GameConfig.lastCategory = 1;
		menu.selected = 2;
		key(-5);
		answerLoginFailed("密码错误");
		waitFor(() -> netState() == 2);
		GameConfig.lastCategory = 0;
		key(-5);
		assertEquals(3, menu.mode);
	}

	@Test
	@Order(6)
	void registrationThroughAgreementAndForm() throws Exception {
		menu.selected = 3;
		key(-5);
		frame(32);
		DataReader w = message(-32);
		w.write("用户协议");
		w.write("一、请文明游戏。");
		w.write("127.0.0.1/agreement");
		reply(w);
		frame(34);
		w = message(-34);
		w.writeByte((byte) 0);
		reply(w);
		waitFor(() -> menu.mode == 88);
		// back leaves the agreement for the login screen; asking again shows it without a request
		key(-7);
		assertEquals(3, menu.mode);
		menu.selected = 3;
		key(-5);
		assertEquals(88, menu.mode);
		key(-6);
		submit(form(), "newbie", "pw1234");
		DataReader sent = frame(2);
		for (int i = 0; i < 7; i++) {
			sent.readByte();
		}
		assertEquals("0", sent.readString());
		assertEquals("newbie", sent.readString());
		w = message(-2);
		w.writeByte((byte) 1);
		w.write("");
		w.write("newbie");
		w.write("pw1234");
		serverList(w);
		reply(w);
		// registered: the client enters the game with the new account (22)
		frame(22);
		assertTrue(GameConfig.debugMode);
		w = message(-22);
		w.writeByte((byte) 0);
		w.write("");
		reply(w);
		answerLoginFailed("稍后再试");
		answerToken("");
		waitFor(() -> netState() == 2);
		key(-5);
		assertEquals(3, menu.mode);
		key(-7);
		assertEquals(1, menu.mode);
		// the enter-game path leaves loggedIn set, which would pick server 0 by itself later
		GameConfig.loggedIn = false;
	}

	@Test
	@Order(7)
	void helpOpensThePageOfATitle() throws Exception {
		menuAction(4);
		assertEquals(4, menu.mode);
		key(-2);
		key(-5);
		assertEquals(1, get(menu, "helpState"));
		String[][] pages = (String[][]) get(menu, "helpPages");
		assertEquals(4, pages.length);
		key(-7);
		key(-7);
		assertEquals(1, menu.mode);
	}

	@Test
	@Order(8)
	void gameRepairDeletesTheStoreAndNetworkRepairReconnects() throws Exception {
		RecordStore store = CanvasScreen.recordStore;
		store.addRecord(new byte[] { 1, 0, 2, 0, 3 }, 0, 5);
		menuAction(3);
		assertEquals(4, menu.step);
		waitFor(() -> Session.stage == 5);
		waitFor(() -> menu.step == 0);
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			assertFalse("dataRs".equals(stores[i]));
		}
		menuAction(1);
		// down on the last login item keeps it
		menu.selected = (byte) (GameConfig.loginItems.length - 1);
		key(-2);
		assertEquals(GameConfig.loginItems.length - 1, menu.selected);
		menu.selected = 6;
		key(-5);
		assertEquals((byte) 20, get(login(), "dialogStep"));
		accept();
		frame(99);
		key(-5);
		key(-7);
	}

	@Test
	@Order(9)
	void exitAsksThenShowsTheWelcomeText() throws Exception {
		assertEquals(1, menu.mode);
		key(-7);
		assertEquals(13, canvasState());
		key(-7);
		assertEquals(-8, canvasState());
		key(-7);
		key(-5);
		assertEquals(14, canvasState());
		assertNotNull(get(canvas, "subMenu"));
		canvas.setState((byte) -8, (byte) 14);
	}

	@Test
	@Order(10)
	void lostConnectionAsksThenReconnectsOnTheNextAction() throws Exception {
		// a frame length under 2 breaks the connection
		out.write(new byte[] { 0x24, 0x25, 0, 1 });
		out.flush();
		waitFor(() -> canvasState() == 11);
		conn.close();
		key(-5);
		assertEquals(-8, canvasState());
		menuAction(1);
		menu.selected = 2;
		key(-5);
		accept();
		frame(99);
		// the confirm replayed after the reconnect goes on to the login itself
		frame(1);
		replyWithList(new DataReader());
	}

	@Test
	@Order(11)
	void choosingAServerConnectsToItsGamePort() throws Exception {
		key(-5);
		Socket game = GameHarness.gamePort.accept();
		// the game server speaks first (message 700, int 1001); the canvas leaves it to the game screen
		game.getOutputStream().write(new byte[] { 0x24, 0x25, 0, 8, 0x02, (byte) 0xBC, 0, 0, 0x03, (byte) 0xE9 });
		waitFor(() -> GameEngine.getInstance().getMainScreen() == null);
		assertSame(GameScreen.getInstance(), GameEngine.getInstance().gameScreen);
		assertEquals(1, GameConfig.currentState);
		game.close();
	}
}
