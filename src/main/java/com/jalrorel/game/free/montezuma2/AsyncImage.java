package com.jalrorel.game.free.montezuma2;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image downloaded from a URL on its own thread. It is ready once the download has ended; if
 * it failed, getImage stays null. Saved and restored as its URL, so a restored one downloads
 * again.
 */
public class AsyncImage {

	private final String url;
	private volatile Image image = null;
	private volatile boolean bReady = false;

	public AsyncImage(String url) {
		this.url = url;
		new Thread() {
			public void run() {
				load();
			}
		}.start();
	}

	private void load() {
		HttpConnection hc = null;
		InputStream in = null;
		try {
			if (url != null) {
				hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
				in = hc.openInputStream();
				image = Image.createImage(in);
			}
		} catch (Exception e) {
			if (MidletAppConfig.DEBUG)
				Utils.debug_print("AsyncImage: " + url, true, e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (hc != null)
					hc.close();
			} catch (Exception e) {
			}
			bReady = true;
		}
	}

	public boolean isReady() {
		return bReady;
	}

	public Image getImage() {
		return image;
	}

	public int getWidth() {
		Image img = image;
		return img == null ? 0 : img.getWidth();
	}

	public int getHeight() {
		Image img = image;
		return img == null ? 0 : img.getHeight();
	}

	public void writeTo(DataOutputStreamEx dos) throws IOException {
		dos.writeXUTF(url);
	}

	public static AsyncImage createAsyncImageFrom(DataInputStreamEx dis) throws IOException {
		return new AsyncImage(dis.readXUTF());
	}
}
