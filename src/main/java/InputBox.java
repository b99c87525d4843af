/*
 * One form serves every type. open must run before the form is shown, because it rebuilds the
 * fields for the type and stores the screen and type that commandAction reads later.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The text-entry form behind NetworkClient.showForm. Type 3 (用户登录) sets the login fields, type 4
 * (用户注册) sends the registration, type 18 (UC账号注册) sends the account and password as a login
 * request. Either command returns to the canvas.
 */
public final class InputBox extends Form implements CommandListener {
	private TextField account = new TextField("账号", "", 32, TextField.ANY);
	private TextField password = new TextField("密码", "", 32, TextField.PASSWORD);
	private TextField confirm = new TextField("确认密码", "", 32, TextField.PASSWORD);
	private Command okCommand = new Command("确定", Command.OK, 1);
	private Command backCommand = new Command("返回", Command.BACK, 1);
	private LoginScreen screen;
	private byte type;

	public InputBox() {
		super("");
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void open(LoginScreen screen, byte type, String title) {
		this.screen = screen;
		this.type = type;
		setTitle(title);
		// The same TextField objects are appended on every open, and LCDUI refuses an item that a
		// container already owns, so the form is emptied first.
		deleteAll();
		append(account);
		append(password);
		// Type 3 prefills from the first two GameConfig.slotNames entries; type 18 takes the
		// account from the screen and leaves the password blank.
		if (type == 3) {
			account.setString(GameConfig.slotNames[0]);
			password.setString(GameConfig.slotNames[1]);
		} else if (type == 18) {
			account.setString(screen.getAccountFields()[0]);
			password.setString("");
		} else {
			account.setString("");
			password.setString("");
			confirm.setString("");
			append(confirm);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			if (type == 3) {
				screen.setCredentials(account.getString(), password.getString());
			} else if (type == 18) {
				screen.sendLoginRequest(account.getString(), password.getString(), "", (byte) 0, "");
			} else {
				screen.sendRegister(account.getString(), password.getString(), confirm.getString());
			}
		} else {
			// Any command other than OK, here the back command, only resets the screen state.
			screen.resetState();
		}
		// Both branches end by showing the main screen again.
		GameEngine.getInstance().getMainScreen().showScreen();
	}
}
