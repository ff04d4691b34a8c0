/*
 * Shows a form where the user enters a name and password, prefilled from GameData, and then
 * returns to the game canvas. openWithText builds the fields and the OK and back commands for
 * login or registration, then makes the form current. commandAction handles both commands. OK
 * copies the entered values into GameData and saves settings, and back sets name and password to
 * null. Either way, commandAction then removes all items and commands so the next open starts with
 * an empty form. shown is 1 from opening until a command is handled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class LoginForm extends Form implements CommandListener {

	public static final int MODE_LOGIN = 1;
	public static final int MODE_PLAIN = 2;
	public static final int MODE_THIRD = 3;
	public static final int MODE_REGISTER = 4;

	private int mode;
	private MIDlet midlet = null;
	private Canvas canvas = null;
	private TextField nameField;
	public String name;
	private TextField passwordField;
	public String password;
	private Command okCommand,  cancelCommand;
	public int shown = 0;

	public LoginForm(MIDlet midlet, Canvas canvas) {
		super(GameData.texts.get(1));
		this.midlet = midlet;
		this.canvas = canvas;
		name = null;
		password = null;
		okCommand = null;
		cancelCommand = null;
		shown = 0;
	}

	public void open(int mode) {
		openWithText(mode, null);
	}

	/**
	 * Only MODE_LOGIN and MODE_REGISTER build fields and commands. Any other mode appends nothing but
	 * still makes the form current and sets shown.
	 */
	public void openWithText(int mode, String message) {
		this.mode = mode;
		name = GameData.userName;
		password = GameData.userPassword;
		switch (this.mode) {
			case MODE_LOGIN:
				// Login mode caps both fields at 10 characters and masks the password. Register mode
				// below allows 30 and leaves the password visible.
				nameField = new TextField(GameData.texts.get(30) + ":", name, 10, TextField.ANY);
				passwordField = new TextField(GameData.texts.get(31) + ":", password, 10, TextField.PASSWORD);
				if (message != null)
					append(message);
				append(nameField);
				append(passwordField);
				append(GameData.texts.get(43));
				okCommand = new Command(GameData.texts.get(28), Command.OK, 1);
				cancelCommand = new Command(GameData.texts.get(46), Command.BACK, 2);
				addCommand(okCommand);
				addCommand(cancelCommand);
				setCommandListener(this);
			break;
			case MODE_REGISTER:
				nameField = new TextField(GameData.texts.get(30) + ":", name, 30, TextField.ANY);
				passwordField = new TextField(GameData.texts.get(31) + ":", password, 30, TextField.ANY);
				if (message != null)
					append(message);
				append(nameField);
				append(passwordField);
				append(GameData.texts.get(43));
				okCommand = new Command(GameData.texts.get(29), Command.OK, 1);
				cancelCommand = new Command(GameData.texts.get(46), Command.BACK, 2);
				addCommand(okCommand);
				addCommand(cancelCommand);
				setCommandListener(this);

			break;
		}
		if (Display.getDisplay(midlet).getCurrent() != this)
			Display.getDisplay(midlet).setCurrent(this);
		shown = 1;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			switch (mode) {
				case MODE_LOGIN:
				case MODE_REGISTER:
					// Fields that are blank after trimming leave name and password at the
					// prefilled GameData values, so those are saved unchanged. Non-blank input is
					// stored without trimming.
					if (nameField.getString().trim().length() > 0 && passwordField.getString().trim().length() > 0) {
						name = nameField.getString();
						password = passwordField.getString();
					}
				break;
			}
			GameData.userName = name;
			GameData.userPassword = password;
			GameData.saveSettings();
		} else {
			name = null;
			password = null;
		}
		passwordField = null;
		nameField = null;
		removeCommand(okCommand);
		removeCommand(cancelCommand);
		cancelCommand = null;
		okCommand = null;
		// openWithText appends new items on every call, so clearing them here keeps a reopened
		// form from showing duplicate fields.
		deleteAll();
		if (Display.getDisplay(midlet).getCurrent() != canvas)
			Display.getDisplay(midlet).setCurrent(canvas);
		shown = 0;
	}
}
