package com.jalrorel.game.free.montezuma2;

/**
 * Asks for an e-mail address in a dialog with OK and Cancel. getEmail blocks its caller, which
 * must not be the UI thread, until one of them is pressed.
 */
public class EmailInput extends Form implements CommandListener {

	private static final int MAX_SIZE = 100;

	private final Command cmdOk = new Command("OK", Command.OK, 1);
	private final Command cmdCancel = new Command("Cancel", Command.CANCEL, 2);
	private TextField field = null;

	private volatile boolean bAnswered = false;
	private volatile String strResult = null;

	public EmailInput() {
		super(null);
	}

	/**
	 * Shows the dialog over the current displayable and puts that one back afterwards.
	 * @return the text entered, or null on Cancel
	 */
	public String getEmail(String title, String label, String text) {
		setTitle(title);
		field = new TextField(label, text, MAX_SIZE, TextField.EMAILADDR);
		append(field);
		addCommand(cmdOk);
		addCommand(cmdCancel);
		setCommandListener(this);

		Display display = Display.getDisplay(null);
		Displayable prev = display.getCurrent();
		display.setCurrent(this);
		while (!bAnswered)
			Utils.sleep(20);
		display.setCurrent(prev);
		return strResult;
	}

	// Runs on the UI thread when a button is pressed.
	public void commandAction(Command c, Displayable d) {
		if (c == cmdOk)
			strResult = field.getString();
		bAnswered = true;
	}
}
