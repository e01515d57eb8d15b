/*
 * Turns a URL string into a connection object. For http and https, the wrapper passes each call
 * straight to the platform HttpURLConnection. Any other scheme, and null, throws
 * ConnectionNotFoundException. Callers set the method and headers, may write a body, then read the
 * code, headers or body, and close.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections by URL. Only http and https are known; they give an HttpConnection over
 * java.net.HttpURLConnection.
 */
public class Connector {

	public static final int READ_WRITE = 3;

	public static Connection open(String url, int mode) throws IOException {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
			throw new ConnectionNotFoundException();
		// Only http and https URLs reach this line, and for them URL.openConnection returns an
		// HttpURLConnection, so the cast holds.
		return new HttpImpl((HttpURLConnection) new URL(url).openConnection());
	}

	/**
	 * The request is sent when the body is written or the response is first asked for.
	 */
	private static final class HttpImpl implements HttpConnection {

		private final HttpURLConnection conn;

		HttpImpl(HttpURLConnection conn) {
			this.conn = conn;
			// Each request goes to the server rather than being answered from a cache.
			conn.setUseCaches(false);
		}

		public void setRequestMethod(String method) throws IOException {
			// Must come before the body is written or the response read, because either one sends
			// the request.
			conn.setRequestMethod(method);
		}

		public void setRequestProperty(String key, String value) {
			conn.setRequestProperty(key, value);
		}

		public int getResponseCode() throws IOException {
			return conn.getResponseCode();
		}

		public String getHeaderField(String name) {
			return conn.getHeaderField(name);
		}

		public OutputStream openOutputStream() throws IOException {
			// setDoOutput has to precede getOutputStream; a request whose method is still GET is
			// then sent as POST.
			conn.setDoOutput(true);
			return conn.getOutputStream();
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public InputStream openInputStream() throws IOException {
			return conn.getInputStream();
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		public void close() {
			conn.disconnect();
		}
	}
}
