package com.jalrorel.game.free.montezuma2;

import java.io.IOException;

/**
 * An HTTP request and its response. Set the method and properties first, then write the body
 * (if any), then read the response.
 */
public interface HttpConnection extends InputConnection, OutputConnection {

	public void setRequestMethod(String method) throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	public int getResponseCode() throws IOException;

	public String getHeaderField(String name) throws IOException;
}
