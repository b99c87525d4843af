/*
 * Runs the pre-game screens on a thread of its own. Each frame of run handles the key latched by
 * keyPressed through handleInput, picked by the byte state. It then polls the TCP connection,
 * passes each message in game.incoming to NetworkClient.processMessage, and paints the current
 * state. setState switches states and does each state's entry work. The normal path goes from the
 * splash image (126) to the press-any-key title (16), through NetworkClient screens (-8) and
 * server selection (6), to a connecting wait (22). That wait ends in resetGame, which stops the
 * loop and calls showMenuScreen. The constructor also loads static byte/short/short tables from a
 * resource and from the "dataRs" record store.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class CanvasScreen extends GameCanvas implements Runnable {
	private Graphics graphics;
	/**
	 * Overwritten before the thread starts, because every branch of the constructor calls
	 * setState.
	 */
	private byte state = 16;
	/**
	 * Holds the state the screen came from, or a sub-case such as -9 (restore session). States 9
	 * and 11 read it.
	 */
	private byte stateParam = -8;
	private Scene serverMenu = null;
	/**
	 * Cycles 0..79 and drives the blinking prompt in state 16.
	 */
	private byte frameTick = 0;
	/**
	 * Cleared by resetGame or by the quit key in state 14, which ends run after the current frame.
	 */
	private volatile boolean running = true;
	/**
	 * While false, run skips painting and flushing. resumeDelay counts frames down and sets it
	 * back to true.
	 */
	public static boolean drawEnabled = true;
	private byte resumeDelay = 0;
	/**
	 * -1000 is the "no key" value. run checks for it and resets to it every frame.
	 */
	private volatile int lastKey = -1000;
	private NetworkClient ui = null;
	/**
	 * Counts up to 121 and then wraps to 0.
	 */
	private byte animTick = 40;
	private volatile boolean keyDown = false;
	private String[][] serverList = null;
	private int selectedIndex = -1;
	/**
	 * 1 shows the hint bar for row selectedIndex. Painting sets it to 0 again after 12 frames.
	 */
	private int hintState = -1;
	private boolean pausedMusic = false;
	private SubMenu subMenu;
	/**
	 * Counts painted frames in states 22 and 9. resetGame runs on the second one.
	 */
	private int waitCount = 0;
	private GameEngine game;
	private Image flashImage = null;
	private int flashFrames = 0;
	private byte textScroll = 0;
	/**
	 * Three parallel rows per entry (a byte widened to short, then two shorts), read from
	 * /data/version.v.
	 */
	public static short[][] versionTable;
	public static RecordStore recordStore = null;
	/**
	 * Same three-row layout as versionTable, read from the records of "dataRs". recordIds holds
	 * the matching record ids.
	 */
	public static short[][] recordTable;
	public static int[] recordIds;

	/**
	 * Returns true at once when no connection is in progress. If a connection is in progress and
	 * marked visible, it sets reconnecting so run shows the wait dialog, and returns false.
	 * Otherwise it reconnects synchronously and returns true.
	 */
	public final boolean checkConnection() {
		if (!GameEngine.connecting) {
			return true;
		} else if (GameEngine.visible) {
			GameEngine.reconnecting = true;
			return false;
		} else {
			GameEngine.getInstance().reconnect();
			// ui is rebound so it reads and writes through GameEngine.tcpNetwork as it stands
			// after reconnect.
			ui.bind(GameEngine.tcpNetwork, game.outgoing, game.incoming);
			return true;
		}
	}

	/**
	 * The graphics are fetched before ButtonDrawer receives them. lastTickTime is set here so the
	 * 70-second silence check in run counts from construction. The thread starts only after the
	 * first setState, so the first frame already has a state.
	 */
	protected CanvasScreen(GameEngine engine) {
		super(false);
		((Canvas) this).setFullScreenMode(true);
		graphics = getGraphics();
		ButtonDrawer.getInstance().setGraphics(graphics);
		loadStoredData();
		GameConfig.lastTickTime = ImageLoader.currentTime();
		game = engine;
		ui = new NetworkClient(this);
		// Three entry paths: redraw goes to NetworkClient with param -9, a ready engine goes to
		// NetworkClient with param 11, and anything else shows the splash.
		if (GameConfig.needsRedraw) {
			setState((byte) -8, (byte) -9);
			if (!GameConfig.networkBusy) {
				GameEngine.getInstance().reconnect();
				ui.bind(GameEngine.tcpNetwork, engine.outgoing, engine.incoming);
				NetworkClient.restoreSession();
			} else {
				GameConfig.keysLocked = false;
				GameConfig.networkBusy = false;
			}
		} else if (GameEngine.isReady()) {
			setState((byte) -8, (byte) 11);
			GameEngine.resetReady(false);
		} else {
			setState((byte) 126, (byte) 126);
		}

		new Thread(this).start();
	}

	/**
	 * Only latches the key. Nothing is handled until the next frame of run.
	 */
	public final void keyPressed(int keyCode) {
		lastKey = keyCode;
		keyDown = true;
	}

	/**
	 * keyDown goes false, so run ignores the released code stored in lastKey.
	 */
	public final void keyReleased(int keyCode) {
		lastKey = keyCode;
		ImageLoader.releaseKeys();
		keyDown = false;
	}

	public final void setState(byte newState, byte param) {
		state = newState;
		stateParam = param;
		// Resets the wait counter so that any timeout in state 9 counts from entering the state.
		Painter.waitTicks = 0;
		switch (newState) {
			case -8:
				NetworkClient.enter();
				return;
			case 6:
				GameConfig.loadMenuImages();
				// The flag is cleared before the call, so the automatic pick of row 0 happens once
				// per login.
				if (GameConfig.loggedIn) {
					GameConfig.loggedIn = false;
					selectServer(0);
				}

				if (GameConfig.debugMode) {
					resetGame();
				}
				break;
			case 9:
				frameTick = 0;
				if (stateParam == -9) {
					NetworkClient.restoreSession();
				}
				break;
			case 13:
				return;
			case 14:
				subMenu = new SubMenu(null, GameConfig.welcomeText, 14202742, null, (byte) 2);
				return;
			case 22:
				waitCount = 0;
				return;
			default:
				return;
		}

	}

	private void handleInput() {
		switch (state) {
			case -8:
				NetworkClient.handleKey(lastKey);
				break;
			case 6: {
				int key = lastKey;
				// The row is read from the focused TableList only when focusDirection is not -1.
				// Only then do the two keys below connect.
				if (serverMenu.focusDirection != -1) {
					selectedIndex = ((TableList) serverMenu.getFocused()).getSelectedIndex();
					if (key == -6 || key == -5) {
						selectServer(selectedIndex);
						break;
					}
				}

				// The list is disposed before leaving for the NetworkClient state, with 6 recorded
				// as the origin.
				if (key == -7) {
					if (serverMenu != null) {
						serverMenu.disposeElements();
						serverMenu = null;
					}

					setState((byte) -8, (byte) 6);
				}

				return;
			}
			case 9:
				// Once the timeout dialog is up, any key re-enters state 9, which restarts the
				// wait count and frameTick.
				if (Painter.waitTicks >= Painter.waitLimit) {
					setState((byte) 9, (byte) 6);
				}

				return;
			case 11: {
				int key = lastKey;
				if (key != -6 && key != -5) {
					return;
				}

				// State 11 is passed as the origin. connecting and visible make checkConnection
				// defer with reconnecting, and make run inject a key later.
				setState((byte) -8, state);
				GameEngine.connecting = true;
				GameEngine.visible = true;
				return;
			}
			case 13: {
				int key = lastKey;
				if (key != -6 && key != -5) {
					if (key == -7) {
						setState((byte) -8, (byte) 13);
					}

					return;
				}

				setState((byte) 14, (byte) 13);
				break;
			}
			case 14: {
				int key = lastKey;
				if (key != -6 && key != -5) {
					if (key == -7) {
						// running is cleared before quitMidlet so the loop does not paint another
						// frame.
						running = false;
						GameEngine.getInstance().quitMidlet();
						break;
					}

					subMenu.handleKey(key);
					return;
				}

				ImageLoader.openLink(GameMIDlet.getInstance(), GameConfig.homeUrl);
				break;
			}
			case 16: {
				int key = lastKey;
				// Any key at all leaves the title, because -1000 is the only value rejected.
				if (key != -1000) {
					Session.begin();
					setState((byte) -8, (byte) 16);
				}

				return;
			}
			default:
				break;
		}

	}

	/**
	 * Column 5 of a row is a hint. If it is non-empty, the hint is only shown and nothing
	 * connects. Otherwise column 0 is parsed into a byte for pushState, column 1 becomes serverTag
	 * and column 2 is the address. For example, row {"3","t","addr",…,""} pushes 3 and connects to
	 * "addr".
	 */
	private void selectServer(int index) {
		int serverIndex = index;
		// paint shows the hint of row selectedIndex, so it names this row also on the auto-pick path
		selectedIndex = index;
		if (!serverList[serverIndex][5].equals("")) {
			hintState = 1;
		} else {
			GameConfig.pushState((byte) Integer.parseInt(serverList[serverIndex][0]));
			GameConfig.serverTag = serverList[serverIndex][1];
			String url = serverList[serverIndex][2];
			GameEngine.getInstance().connectTo(url);
			// State 22 lets two frames paint before resetGame hands over to the game.
			setState((byte) 22, (byte) 6);
			if (serverMenu != null) {
				serverMenu.disposeElements();
				serverMenu = null;
			}

		}
	}


	/**
	 * A null states leaves everything untouched, including serverList. Row i of the list stands
	 * for servers[i], because selectServer indexes serverList with the list's selected row. Each
	 * states[i] needs at least as many cells as the list has columns.
	 */
	public final void loadServers(String[][] servers, String[][] states) {
		if (states == null) {
			return;
		}
		serverList = servers;
		if (serverMenu != null) {
			serverMenu.disposeElements();
		}
		serverMenu = null;
		serverMenu = new Scene();
		serverMenu.loadFromResource("/data/ui/commList3.bin");
		TableList list = (TableList) serverMenu.getElement((byte) 0);
		// The list sits 2 px inside the clip on each edge: height 268 - 4 = 264.
		serverMenu.clipHeight = 268;
		((ListItem) list).y = (short) (serverMenu.clipY + 2);
		((ListItem) list).height = (short) (serverMenu.clipHeight - 4);
		list.setHeaders(new String[] { "服务器", "角色", "状态" });

		for (int i = 0; i < states.length; i++) {
			ListRow[] rows = new ListRow[list.getColumnCount()];
			for (int j = 0; j < list.getColumnCount(); j++) {
				rows[j] = new ListRow(list);
				rows[j].setContent(null, new int[] { GameConfig.colorOlive }, new String[] { states[i][j] },
					null, -1, -1, null, j != 0);
			}
			list.addRow(rows);
		}

		// Focuses the list so that keys passed through serverMenu.handleKey move its selection.
		serverMenu.setActiveId(((ListItem) list).id);
		serverMenu.groupState = 2;
	}

	public final void run() {
		while (running) {
			// Wraps after 79, giving an 80-frame cycle.
			if (frameTick == 79) {
				frameTick = 0;
			} else {
				++frameTick;
			}
			long startTime = ImageLoader.currentTime();
			if (animTick <= 120) {
				animTick += 1;
			} else {
				animTick = 0;
			}

			// Input is ignored entirely while GameConfig.keysLocked is true.
			if (!GameConfig.keysLocked && keyDown) {
				if (lastKey != -1000) {
					// serverMenu gets the key before handleInput, so the selection read in state 6
					// already reflects this press.
					if (serverMenu != null) {
						serverMenu.handleKey(lastKey);
					}

					handleInput();
				}
			}

			network:
			{
				if (GameEngine.tcpNetwork != null) {
					if (TcpNetwork.connected) {
						byte id;
						// Any connection state other than 0 or connected sends the screen to the
						// network-failure dialog, with the current state kept as its param.
						if ((id = GameEngine.tcpNetwork.state) != 0
							&& id != TcpNetwork.STATE_CONNECTED) {
							setState((byte) 11, state);
							TcpNetwork.enabled = false;
							TcpNetwork.connected = false;
							break network;
						}

						// no traffic for 70 seconds counts as a lost connection
						if (ImageLoader.currentTime()
							- GameConfig.lastTickTime >= 70000L) {
							setState((byte) 11, state);
							TcpNetwork.enabled = false;
							TcpNetwork.connected = false;
							break network;
						}
					}

					// Each message in game.incoming starts with an id byte, and processMessage
					// consumes the rest. An exception drops the remaining messages, since clear()
					// runs anyway.
					// After connectTo the bytes belong to the game screen, which does not exist
					// before resetGame: they wait in the connection's buffer for its own flush.
					if (GameEngine.initialized) {
						GameEngine.tcpNetwork.flushBuffer((byte) 0);
					}
					if (game.incoming.length > 0) {
						try {
							while (game.incoming.getPosition() < game.incoming.length) {
								byte id = game.incoming.readByte();
								(new StringBuffer())
									.append("[处理消息]Menu.processMessage():id=")
									.append(id).toString();
								NetworkClient.processMessage(id);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						game.incoming.reset();
					}
				}
			}

			// Cleared after every frame, so a key held down is handled in only one frame.
			lastKey = -1000;
			if (running && CanvasScreen.drawEnabled) {
				this.graphics.setFont(GameConfig.defaultFont);
				// While reconnecting, only a wait dialog is painted. If visible was set, it is
				// cleared and the key -6 is fed once through handleInput for the current state, as
				// if it had been pressed.
				if (GameEngine.reconnecting) {
					Painter.clearScreen(graphics);
					Painter.drawDialog(graphics, "连接中请稍候...", null, null);
					if (GameEngine.visible) {
						GameEngine.visible = false;
						keyPressed(-6);
						handleInput();
						lastKey = -1000;
					}
				} else {

					String hint;
					Graphics g;
					switch (state) {
						case -8:
							NetworkClient.paint(graphics);
							break;
						case 6:
							g = graphics;
							// `320 - h >> 1` parses as (320 - h) >> 1, which centres vertically.
							// For h = 200 this gives y = 60, and anchor 17 centres the image on x
							// = 120.
							g.drawImage(GameConfig.gameImage, 120, 320 - GameConfig.gameImage.getHeight() >> 1, 17);
							Painter.drawTitle("选择服务器", g);
							Painter.drawSoftKeys("进入", "返回", g);
							if (serverMenu != null) {
								serverMenu.paint(g);
							}

							if (hintState == 1) {
								hint = serverList[selectedIndex][5];
								// textScroll is incremented before the test, so values 1..12 draw
								// the hint. At 13 it resets and the hint is switched off.
								textScroll++;
								if (textScroll < 13) {
									Painter.drawBar(0, 145, 240, 30, 0, g);
									Painter.drawText(hint, 120 - GameConfig.defaultFont.stringWidth(hint) / 2, 149, 20, -1, 16777215, g);
								} else {
									textScroll = 0;
									if (state == 6) {
										hintState = 0;
									}
								}
							}
							break;
						case 9:
							g = graphics;
							Painter.drawWaiting(g);
							// Only a wait entered from server selection hands over. The counter is
							// shared with state 22.
							if (stateParam == 6) {
								if (waitCount < 2) {
									waitCount += 1;
									if (waitCount == 2) {
										resetGame();
									}
								}
							}

							if (Painter.waitTicks >= Painter.waitLimit) {
								hint = "网络状况不好，请您尝试修复网络或稍后再试。";
								Painter.drawDialog(g, hint, (byte) 0);
							}
							break;
						case 11:
							hint = "网络故障，点击确定重新连接";
							Painter.drawDialog(graphics, hint, (byte) 0);
							break;
						case 13:
							g = graphics;
							g.setColor(0);
							g.fillRect(0, 0, 240, 320);
							Painter.drawText("确认退出？", 120 - (GameConfig.defaultFont.stringWidth("确认退出？") >> 1),
								160 - GameConfig.defaultFont.stringWidth("确"), GameConfig.boxWidth, -1, 16777215, g);
							Painter.drawSoftKeys("是", "否", g);
							break;
						case 14:
							g = graphics;
							g.setColor(0);
							g.fillRect(0, 0, 240, 320);
							g.setColor(16777215);
							Painter.drawSoftKeys("确认", "退出", g);
							subMenu.paint(g);
							break;
						case 16:
							g = graphics;
							g.drawImage(GameConfig.gameImage, 120, 320 - GameConfig.gameImage.getHeight() >> 1, 17);
							// The logo's top sits 15/2 px above the game image's top, using the
							// same centring arithmetic.
							g.drawImage(GameConfig.menuLogoImage, 120, 320 - GameConfig.gameImage.getHeight() - 15 >> 1, 17);
							// Anchor 24 at x 240 pins the image's top-right corner to the screen
							// corner.
							g.drawImage(GameConfig.noMoneyImage, 240, 0, 24);
							g.setColor(0);
							NetworkClient.paintOverlay(g);
							// Shows the prompt for 10 of every 15 frames.
							if (frameTick % 15 < 10) {
								Painter.drawBorderedText(g, "任意键进入游戏", 120, 320 - 3 * GameConfig.fontHeight, GameConfig.textStyle, 0, 16774656, 1);
							}
							break;
						case 22:
							g = graphics;
							Painter.drawBox(0, 0, 240, 320, 0, g);
							Painter.drawBox(10, 140, 220, 40, 0, g);
							Painter.drawDialog(g, "连接中，请稍候...", null, null);
							if (waitCount < 2) {
								waitCount += 1;
								if (waitCount == 2) {
									resetGame();
								}
							}
							break;
						// The first frame only loads the image. Frames 2..11 draw it centred, and
						// frame 11 (flashFrames 11 > 10) moves on to state 16. If loading returns
						// null, the move happens on that same frame.
						case 126:
							++flashFrames;
							if (flashImage == null) {
								flashImage = ImageLoader.loadImage("flashimg_c.png");
								System.out.println("not exists flashImage OR not flashScreen state!!");
							} else {
								graphics.setColor(0);
								graphics.fillRect(0, 0, 240, 320);
								graphics.drawImage(flashImage, 240 - flashImage.getWidth() >> 1, 320 - flashImage.getHeight() >> 1, 20);
							}

							if (null != flashImage && flashFrames <= 10) {
								break;
							}

							setState((byte) 16, (byte) 126);
							flashImage = null;
							flashFrames = 0;
					}

					graphics.setColor(65280);
				}

				this.flushGraphics();
			}

			// After drawEnabled is turned off, painting resumes on the frame where this count
			// reaches zero.
			if (resumeDelay > 0) {
				resumeDelay -= 1;
				if (resumeDelay == 0) {
					CanvasScreen.drawEnabled = true;
				}
			}

			// Keeps frames about 100 ms apart. A 30 ms frame waits 70 ms, and a frame of 100 ms or
			// more only yields. The wait can end early if the monitor is notified, and an
			// interrupt is ignored.
			long elapsed = ImageLoader.currentTime() - startTime;

			try {
				if (elapsed < 100L) {
					synchronized (this) {
						this.wait(100L - elapsed);
					}
				} else {
					Thread.yield();
				}
			} catch (InterruptedException e) {
			}
		}

	}

	public final void showScreen() {
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this);
	}

	/**
	 * running is cleared first so the loop ends after the frame that called this. Menu resources
	 * are released before showMenuScreen takes over.
	 */
	private void resetGame() {
		running = false;
		Painter.pending = null;
		GameEngine.getActive().pending = null;
		serverList = null;
		ui.release();
		Session.reset();
		GameConfig.releaseMenuImages();
		GameEngine.getInstance().showMenuScreen();
	}

	/**
	 * Music is stopped only in the NetworkClient state, and the stop is recorded so that
	 * showNotify restarts only what was stopped here.
	 */
	protected final void hideNotify() {
		if (MidiPlayer.enabled && state == -8) {
			GameConfig.menuMusic.stop();
			pausedMusic = true;
		}

	}

	protected final void showNotify() {
		if (MidiPlayer.enabled && state == -8 && pausedMusic) {
			GameConfig.menuMusic.play("/mid/0.mid");
			pausedMusic = false;
		}

	}

	/**
	 * version.v holds a short count followed by count entries of byte, short, short. A failure
	 * part-way leaves the table filled up to that point, or null if it comes before allocation.
	 * Records use the same layout. A null record leaves its slot at 0 and trailing slots unfilled.
	 * The store stays open in recordStore for clearRecords.
	 */
	private void loadStoredData() {
		InputStream stream = this.getClass().getResourceAsStream("/data/version.v");

		byte[] data;
		DataReader reader;
		try {
			data = new byte[stream.available()];
			stream.read(data);
			stream.close();
			(reader = new DataReader()).setData(data, data.length);
			short count = reader.readShort();
			versionTable = new short[3][count];

			for (int i = 0; i < count; i++) {
				versionTable[0][i] = (short) reader.readByte();
				versionTable[1][i] = reader.readShort();
				versionTable[2][i] = reader.readShort();
			}
		} catch (Exception e) {
		}

		try {
			if ((recordStore = RecordStore.openRecordStore("dataRs", true)).getNumRecords() != 0) {
				recordTable = new short[3][recordStore.getNumRecords()];
				recordIds = new int[recordStore.getNumRecords()];
				int i = 0;
				RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

				while (enumeration.hasNextElement()) {
					recordIds[i] = enumeration.nextRecordId();
					if ((data = recordStore.getRecord(recordIds[i])) != null) {
						(reader = new DataReader()).setData(data, data.length);
						recordTable[0][i] = (short) reader.readByte();
						recordTable[1][i] = reader.readShort();
						recordTable[2][i] = reader.readShort();
						++i;
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * A store that is already gone is ignored. The static tables are nulled in every case.
	 */
	public static void clearRecords() {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("dataRs");
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		recordTable = null;
		recordIds = null;
		System.gc();
	}
}
