/*
 * Stores a ticker's text; the constructor and setter reject null with a NullPointerException
 * raised through getClass.
 */
package com.jalrorel.game.free.montezuma2;

import java.util.zip.CRC32;

public class Ticker extends CRC32 {

	protected String string = null;

	public Ticker(String tickerText) {
		tickerText.getClass();
		string = tickerText;
	}
	
	public void setString(String tickerText) {
		tickerText.getClass();
		string = tickerText;
	}

	public String getString() {
		return string;
	}
}
