package com.jalrorel.game.free.montezuma2;

/**
 * The one display of the application. getDisplay returns the same instance for any MIDlet.
 */
public class Display {

	private static final Display display = new Display();

	/**
	 * Volatile because the UI thread reads it (AppCtrl.getCurrentCanvas) while another thread
	 * switches it.
	 */
	private volatile Displayable current = null;

	private Display() {
	}

	public static Display getDisplay(MIDlet midlet) {
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Hides the previous displayable, then shows the new one. Setting the current one again does
	 * nothing. Screens block here until their dialog has changed state, so this must not run on
	 * the UI thread.
	 */
	public void setCurrent(Displayable d) {
		synchronized (this) {
			Displayable prev = current;
			if (prev == d)
				return;
			if (prev != null)
				prev.onUnsetCurrent();
			// Set before onSetCurrent, so a Canvas's showNotify already sees itself current.
			current = d;
			if (d != null)
				d.onSetCurrent();
		}
	}
}
