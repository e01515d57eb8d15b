/*
 * Gathers the static helpers the game calls from many places: device identity, Android logging
 * under one tag, a blocking HTTP call that returns the whole response body, app-private data
 * files, and two listener registries that hold each listener at most once. The helpers keep no
 * state of their own beyond the tag, the billing key and the two listener lists.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Device info, logging, HTTP, app-private data files and the activity listeners.
 */
public final class Utils
{
	/**
	 * Every debug_print overload logs under this one tag, so filtering the log by it shows all of
	 * the game's output.
	 */
	private static final String TAG = "GAME";

	/** Play billing public key (set by Platform.initMarketKey), null when not configured */
	public static String AM_KEY = null;

	/** fed by AppCtrl */
	static final Vector<ActivityResultListener> RESULT_LISTENERS = new Vector<ActivityResultListener>();
	/**
	 * Each Vector call is synchronized on its own, so listeners can be added from one thread while
	 * the list is read on another.
	 */
	static final Vector<ActivityEventListener> EVENT_LISTENERS = new Vector<ActivityEventListener>();

	public interface ActivityResultListener
	{
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Activity events: 2 = pause, 3 = resume.
	 */
	public interface ActivityEventListener
	{
		void onActivityEvent(int event);
	}

	public static void addActivityResultListener(ActivityResultListener listener)
	{
		// contains compares with equals, so registering the same listener twice still leaves a
		// single entry.
		if (!RESULT_LISTENERS.contains(listener))
			RESULT_LISTENERS.addElement(listener);
	}

	public static void addActivityStatusListener(ActivityEventListener listener)
	{
		if (!EVENT_LISTENERS.contains(listener))
			EVENT_LISTENERS.addElement(listener);
	}

	/**
	 * @return the Android id of the device, "" when unknown
	 */
	public static String getDeviceID()
	{
		String id = null;
		try
		{
			// Any failure here is swallowed, and the method returns "" instead.
			id = Settings.Secure.getString(AppCtrl.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
		}
		// Callers get "" rather than null, so they can concatenate or compare the result without a
		// null check.
		return id != null ? id : "";
	}

	public static String getDeviceUniqueString()
	{
		return getDeviceID();
	}

	public static String getDeviceName()
	{
		// For example, manufacturer "Acme" and model "X1" give "Acme X1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getAM_BASE64_PUBLIC_KEY()
	{
		return AM_KEY;
	}

	public static void sleep(long ms)
	{
		try
		{
			// An interrupt ends the sleep early, and the caller is not told.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public static void debug_print(String msg, boolean isError)
	{
		if (isError)
			Log.e(TAG, msg);
		else
			Log.d(TAG, msg);
	}

	public static void debug_print(String msg, boolean isError, Object[] params)
	{
		StringBuilder sb = new StringBuilder(msg);
		if (params != null)
		{
			sb.append(" [");
			// For example, msg "buy" with params {"sku", 3} gives "buy [sku, 3]", an empty array
			// gives "buy []", and null params leave msg unchanged.
			for (int i = 0; i < params.length; i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(params[i]);
			}
			sb.append(']');
		}
		debug_print(sb.toString(), isError);
	}

	public static void debug_print(String msg, boolean isError, Throwable t)
	{
		if (isError)
			Log.e(TAG, msg, t);
		else
			Log.d(TAG, msg, t);
	}

	public static void track(String what)
	{
		AppCtrl.appcontrol.analit.track(what, null);
	}

	/**
	 * @param params comma-separated event parameters (slot1, slot2 ...)
	 */
	public static void track(String what, String params)
	{
		// For example, "a,b" becomes {"a", "b"}, and null stays null.
		AppCtrl.appcontrol.analit.track(what, params != null ? StringManager.SplitValue(params, ',') : null);
	}

	/**
	 * @param headers pairs {name, value}, may be null
	 * @return the response body
	 */
	public static byte[] httpRequest(String url, String method, byte[] body, String[][] headers) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try
		{
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			// A connect or read that takes longer than 15 seconds throws an IOException to the
			// caller.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (headers != null)
			{
				for (int i = 0; i < headers.length; i++)
					conn.setRequestProperty(headers[i][0], headers[i][1]);
			}
			if (body != null)
			{
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// For an error status such as 404, getInputStream throws an IOException, so only
			// successful bodies are returned.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			is.close();
			return bos.toByteArray();
		}
		finally
		{
			// This runs even when a step above throws.
			conn.disconnect();
		}
	}

	/**
	 * Keeps data in the app-private file of that name (replaced).
	 */
	public static void saveData(String name, byte[] data)
	{
		OutputStream os = null;
		try
		{
			// MODE_PRIVATE replaces any earlier file of the same name.
			os = AppCtrl.context.openFileOutput(name, Context.MODE_PRIVATE);
			os.write(data);
		}
		catch (Exception e)
		{
			// Failures are only logged, so the caller cannot tell that the save failed, and the
			// file may be left partly written.
			debug_print("saveData " + name, true, e);
		}
		finally
		{
			closeOutputStream(os);
		}
	}

	/**
	 * @return a stream over the app-private file of that name, null when there is none
	 */
	public static DataInputStreamEx loadData(String name)
	{
		try
		{
			// A missing file throws FileNotFoundException, which turns into null here; otherwise
			// the caller owns the returned stream and must close it.
			return new DataInputStreamEx(AppCtrl.context.openFileInput(name));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void closeInputStream(InputStream is)
	{
		// Null is accepted, so a finally block can pass a stream that was never opened.
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void closeOutputStream(OutputStream os)
	{
		if (os != null)
		{
			try
			{
				os.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
