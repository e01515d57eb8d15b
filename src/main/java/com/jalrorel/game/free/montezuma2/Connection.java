/*
 * Connection that can be closed, where closing may fail with IOException.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.IOException;

public interface Connection {

	public void close() throws IOException;
}
