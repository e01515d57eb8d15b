package com.jalrorel.game.free.montezuma2;

import java.util.Vector;

/**
 * Base of Screen and Canvas: title, commands and command listener. Display calls onSetCurrent and
 * onUnsetCurrent when the displayable is shown or replaced.
 */
public abstract class Displayable {

	protected String strTitle = null;
	protected CommandListener commandListener = null;
	protected Vector vCommands = new Vector();

	public void setTitle(String title) {
		strTitle = title;
	}

	/**
	 * Adding a command that is already there does nothing.
	 */
	public void addCommand(Command cmd) {
		if (!vCommands.contains(cmd))
			vCommands.addElement(cmd);
	}

	public void removeCommand(Command cmd) {
		vCommands.removeElement(cmd);
	}

	/**
	 * Null removes the listener.
	 */
	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	// Called by Display on the thread that calls setCurrent.
	protected void onSetCurrent() {
	}

	protected void onUnsetCurrent() {
	}
}
