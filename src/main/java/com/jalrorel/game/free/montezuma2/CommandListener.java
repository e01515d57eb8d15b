/*
 * Callback that receives a Command together with a Displayable.
 */
package com.jalrorel.game.free.montezuma2;

public interface CommandListener {

	public void commandAction(Command command, Displayable item);
}
