import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The game's entry form behind GameScreen.openDialog. 确定 hands the typed value on by kind: 21
 * sends the new name of the pet in GameState.pendingPetId, 35 sets AutoHangPanel's hang count, 36
 * sends the number of the hero battle's timed upgrade (reply 665: its notice is the title, its
 * deadline the time it ends), 17 sends the advanced password. Either command returns to the game.
 */
public final class InputDialog extends Form implements CommandListener {
	private TextField field;
	private GameScreen screen;
	private int kind;

	public InputDialog(GameScreen screen, int kind, boolean secret) {
		super("设置高级密码");
		this.screen = screen;
		this.kind = kind;
		String label = "高级密码";
		int size = 9;
		if (kind == 21) {
			setTitle("宠物命名");
			label = "名字";
			size = 8;
		} else if (kind == 35) {
			setTitle("自动挂机");
			label = "挂机次数";
			// Two digits keep the count within its byte.
			size = 2;
		} else if (kind == 36) {
			HeroBattleScreen hero = HeroBattleScreen.getInstance();
			setTitle(hero.getTitle());
			Calendar end = Calendar.getInstance();
			end.setTime(new Date(hero.getDeadline()));
			int minute = end.get(Calendar.MINUTE);
			append(new StringItem("截止时间", end.get(Calendar.YEAR) + "-" + (end.get(Calendar.MONTH) + 1) + "-"
					+ end.get(Calendar.DAY_OF_MONTH) + " " + end.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute));
			label = "数量";
		}
		this.field = new TextField(label, "", size, kind == 21 ? TextField.ANY : TextField.NUMERIC | (secret ? TextField.PASSWORD : 0));
		append(this.field);
		addCommand(new Command("确定", Command.OK, 1));
		addCommand(new Command("返回", Command.BACK, 1));
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		String text = this.field.getString();
		if (command.getCommandType() == Command.OK && text.length() > 0) {
			DataReader body = new DataReader();
			try {
				switch (this.kind) {
				case 21:
					this.screen.gameState.pendingPetName = text;
					body.writeInt(this.screen.gameState.pendingPetId);
					body.write(text);
					this.screen.gameState.send(GameState.REQ_PET_RENAME, body.toByteArray());
					break;
				case 35:
					AutoHangPanel.getInstance().setHangCount(Byte.parseByte(text));
					break;
				case 36:
					HeroBattleScreen.getInstance().sendUpgrade((byte) 1, Integer.parseInt(text));
					break;
				default:
					body.write(text);
					this.screen.gameState.send(GameState.REQ_ADVANCED_PASSWORD, body.toByteArray());
				}
			} catch (NumberFormatException e) {
				// A lone "-" is no number: nothing is handed on.
			}
		}
		GameEngine.getInstance().setDisplay(this.screen);
	}
}
