package com.jalrorel.game.free.montezuma2;

/**
 * Interface definition for a callback to be invoked when an
 * item is affected by a
 * high-level user interface event.
 */
public interface ItemCommandListener
{
	/**
	 * Called by a system to indicate that a command
	 * has been invoked on a particular item.
	 * @param cmd the command that was activated
	 * @param item the item on which the command
	 * was invoked
	 */
	public void commandAction(Command cmd, Item item);
}
