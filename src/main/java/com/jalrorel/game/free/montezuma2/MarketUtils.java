/*
 * Provides two helpers: httpRequest fetches a URL body into a byte array, logging its steps
 * through Market.debug_print, and MD5 turns a string's digest into lowercase hex. Both catch their
 * exceptions and signal failure through the return value.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MarketUtils
{
	/**
	 * Request http-response
	 * @param urlstr URL
	 * @return response body, or null on failure
	 */
	static final byte[] httpRequest(String urlstr)
	{
		HttpURLConnection httpConn = null;
		byte[] ba = null;
		try
		{
			httpConn = (HttpURLConnection)(new URL(urlstr).openConnection());
			// Caching is disabled so each call reaches the server.
			httpConn.setUseCaches(false);
			int rc = httpConn.getResponseCode();
			Market.debug_print("!!! G_P U.hR RC=" + rc);
			if (rc != HttpURLConnection.HTTP_OK)
			{
				Market.debug_print("!!! ...G_P U.hR RC err!");
				return null;
			}
			DataInputStream dis = new DataInputStream(httpConn.getInputStream());
			int cl = httpConn.getContentLength();
			Market.debug_print("!!! ...G_P U.hR c-len=" + cl);
			// A negative length means the server gave none, so the body is read byte by byte until
			// end of stream.
			if (cl < 0)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				int b;
				while ((b = dis.read()) >= 0)
				{
					dos.write(b);
				}
				return bos.toByteArray();
			}
			else if (cl >= 0)
			{
				ba = new byte[cl];
				dis.readFully(ba);
				return ba;
			}
		}
		catch (Exception e)
		{
			Market.debug_print("!!! ...G_P U.hR exc=" + e);
			e.printStackTrace();
		}
		finally
		{
			// The connection is released on every path, including the early non-200 return.
			if (httpConn != null)
			{
				try
				{
					httpConn.disconnect();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		return ba;
	}

	static final String MD5(String msg)
	{
		try
		{
			// The algorithm name is built from the byte array; the input is encoded with the
			// platform default charset.
			MessageDigest digest = MessageDigest.getInstance(new String(new byte[]{77, 68, 53}));
			digest.update(msg.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masking with 0xFF stops sign extension, and the loop pads to two digits, so byte
				// -1 gives "ff" and byte 10 gives "0a".
				String pre = Integer.toHexString(messageDigest[i] & 0xFF);
				while (pre.length() < 2)
				{
					pre = "0" + pre;
				}
				hexString.append(pre);
			}
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Reached only when the algorithm is unavailable.
		return "";
	}
}
