/*
 * Shared base for list-style game panels. The constructor takes the game screen, both readers and
 * the hero from a GameState. Subclasses parse ChatItems with readItemInto, page through items with
 * turnPage, and draw through the list, grid, centred and text-page helpers, all laid out on a
 * 240-wide screen. release calls clearState and then drops the shared references, after which the
 * panel must not be used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ChatPanel {
	public String message = "";
	/**
	 * First wrapped line shown by drawTextPage.
	 */
	public int scrollPos;
	protected int itemCount;
	protected int cursorIndex;

	protected GameState gameState;
	protected int pageSize;
	protected String[][] rows;
	/**
	 * Scroll position passed to paintRows and to the grid's scroll bar.
	 */
	protected int visibleRows;
	protected boolean active;
	protected int flags;
	protected String title;
	protected Vector items;
	/**
	 * turnPage keeps pageIndex within 0..pageCount - 1.
	 */
	protected int pageCount;
	protected int pageIndex;
	protected int tick;
	protected PopupMenu dialog;
	protected String inputText;
	protected String hintText;
	protected DataReader reader;
	protected GameScreen renderer;
	protected int frameCounter;
	protected DataReader secondReader;
	protected short typeId;
	protected String[] wrappedLines;
	protected Actor context;

	public ChatPanel(GameState state) {
		items = new Vector();
		pageCount = 0;
		pageIndex = 0;
		tick = 0;
		inputText = "";
		hintText = "";
		frameCounter = 0;

		gameState = state;
		renderer = state.gameScreen;
		reader = state.reader;
		secondReader = state.auxReader;
		context = state.hero;

	}

	public void release() {
		clearState();
		gameState = null;
		renderer = null;
		reader = null;
		secondReader = null;
		context = null;
	}

	protected final void sendText(String input, int actionId) {
		gameState.messageBox.addLabel(input, actionId);
	}

	protected final void showNotice(String message) {
		gameState.messageBox.addMessage(message);
	}

	/**
	 * Leaves items null, so isEmpty reports true afterwards. message and inputText are null too,
	 * so later readers must allow for that.
	 */
	protected void clearState() {
		active = false;
		wrappedLines = null;
		rows = null;
		title = null;
		hintText = null;
		inputText = null;
		items = null;
		message = null;
		if (dialog != null) {
			dialog.release();
			dialog = null;
		}

	}

	/**
	 * Compares the hero's playerId with the item's id, so the panel never opens a chat with the
	 * player's own entry.
	 */
	protected final void startChatWith(int index) {
		if (context.playerId == getItem(index).id) {
			showNotice("不能和自己聊天！");
		} else {
			renderer.openDialog(2, false, getItem(index).name, 2);
		}
	}

	/**
	 * rows is drawn as a two-column table at x 20 and 110. The option panel follows it. With 2
	 * rows and fontHeight 16, headerHeight is 40, the panel starts at y 68 with height 228, and
	 * options begin at y 78. If rows is null, the panel starts at 28.
	 */
	protected final void drawListMenu(Graphics g, String header, String[] options, byte selection) {
		Painter.drawTitle(header, g);
		int headerHeight = rows == null ? 0 : (rows.length * GameConfig.fontHeight + 8);
		int columnOffset = 20;
		int y = 32;

		for (int i = 0; rows != null && i < rows.length; ++i) {
			int x = columnOffset;

			for (int col = 0; col < 2; ++col) {
				Painter.drawText(rows[i][col], x, y, GameConfig.boxWidth, -1, 14327619, g);
				x += 90;
			}

			y += GameConfig.fontHeight;
		}

		y = headerHeight + 28;
		Painter.drawPanel(0, y, 240, 296 - y, g);
		y += 10;

		for (int i = 0; i < options.length; ++i) {
			if (i == selection) {
				Painter.drawHighlight(10, y - 1, 220, GameConfig.fontHeight + 2, (byte) 1, g);
			}

			Painter.drawText(options[i], 20, y, GameConfig.boxWidth, -1, 14327619, g);
			y += GameConfig.fontHeight;
		}

		Painter.drawSoftKeys((byte) 0, (byte) 1, g);
	}

	protected final void drawGridMenu(Graphics g, String header, int canvasX, int canvasY, int canvasWidth, short[] xShift) {
		Painter.drawTitle(header, g);
		// With fontHeight 16: 142 / 16 - 1 = 7 rows.
		byte maxRows = (byte) (142 / GameConfig.fontHeight - 1);
		renderer.paintRows(g, (short) 10, (short) 33, (byte) visibleRows, maxRows, true, rows, null, 120, xShift);
		Painter.drawScrollBar(rows.length, maxRows, visibleRows, 235, 36, 136, g);
	}

	protected final void drawCenteredList(Graphics g) {
		// The panel height allows fontHeight + 2 per row, but rows advance by fontHeight only.
		// With 3 rows of 16 px, rowSpace is 54 and startY is 28 + 107 = 135. Columns sit at x 45
		// and 115.
		int rowSpace = rows.length * (GameConfig.fontHeight + 2);
		int startY = 28 + (268 - rowSpace) / 2;
		Painter.drawPanel(25, startY, 190, rowSpace, g);
		int colOffset = 45;

		for (int i = 0; i < rows.length; ++i) {
			int x = colOffset;

			for (int col = 0; col < 2; col++) {
				Painter.drawText(rows[i][col], x, startY + (GameConfig.fontHeight >> 1), GameConfig.boxWidth, -1, 14327619, g);
				x += 70;
			}

			startY += GameConfig.fontHeight;
		}

		Painter.drawSoftKeys((byte) -1, (byte) 1, g);
	}

	protected final void drawTextPage(Graphics g, String title, int x, int y, int width, int height) {
		Painter.drawTextBox(g, title, 0, 183, 240, 113, 0, 1);
		// A null inputText, as after clearState, leaves only the empty box.
		if (inputText == null)
			return;
		wrappedLines = StringUtil.wrap(inputText, 220);
		int lineCount = wrappedLines.length;
		// With fontHeight 16: 80 / 16 - 1 = 4 lines. endLine is clipped to lineCount, so a short
		// text draws fewer lines.
		byte maxVisible = (byte) (80 / GameConfig.fontHeight - 1);
		int startLine = scrollPos;
		int endLine = scrollPos + maxVisible;
		if (endLine > lineCount) {
			endLine = lineCount;
		}

		for (int i = startLine; i < endLine; i++) {
			int lineY = 219 + (i - startLine) * GameConfig.fontHeight;
			Painter.drawText(wrappedLines[i], 12, lineY, GameConfig.boxWidth, 0, 7590856, g);
		}

		Painter.drawScrollBar(lineCount, maxVisible, scrollPos, 235, 218, 67, g);
	}

	protected final ChatItem getItem(int index) {
		return (ChatItem) items.elementAt(index);
	}

	/**
	 * Also covers the null that clearState leaves behind.
	 */
	protected final boolean isEmpty() {
		return (items == null || items.size() == 0);
	}

	/**
	 * -3 moves back and -4 moves forward. Any other code, or a move past either end, returns false
	 * and leaves tick untouched.
	 */
	protected final boolean turnPage(int direction) {
		if (direction == -3) {
			if (pageIndex > 0) {
				--pageIndex;
				tick = 0;
				return true;
			}
		} else if (direction == -4) {
			if (pageIndex < pageCount - 1) {
				++pageIndex;
				tick = 0;
				return true;
			}
		}

		return false;
	}

	/**
	 * The fields are read in a fixed wire order (int, string, byte, boolean, short, byte, int,
	 * string, short), which has to match the sender byte for byte.
	 */
	protected final void readItemInto(ChatItem item) {
		item.id = reader.readInt();
		item.name = reader.readString();
		item.kind = reader.readByte();
		item.status = reader.readBoolean();
		item.level = reader.readShort();
		item.rank = reader.readByte();
		item.targetId = reader.readInt();
		item.targetName = reader.readString();
		item.targetLevel = reader.readShort();
	}

	protected final void setScreenState(byte newState) {
		gameState.setLoadingState(newState);
	}

	protected final void pushCommand(short command) {
		renderer.setScreen(command, true);
	}
}
