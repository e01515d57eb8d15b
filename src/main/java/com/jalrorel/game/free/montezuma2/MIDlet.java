/*
 * Provides a base for an application lifecycle: setState turns state changes into startApp or
 * pauseApp calls, and subclasses supply those abstract methods. getAppProperty loads a resource of
 * "key: value" lines once into a shared table and answers version keys from the installed package
 * info first. getKeyAction maps digit keys directly and otherwise asks the current Canvas for its
 * game action.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

public abstract class MIDlet
{
	private static final byte RESOURCE_PATH_BYTES[] = { 0x2F, 0x72, 0x73, 0x75 };

	protected static final int STATE_NONE = 0;
	protected static final int STATE_RUN = 1;
	protected static final int STATE_PAUSE = 2;

	private static Hashtable htAppProperties = null;
	public static int GET_SIGNATURES = 0;
	protected int state;

	protected MIDlet()
	{
		state = STATE_NONE;
	}

	protected void setState(int _state)
	{
		// Repeating the current state calls nothing.
		if (_state == state) return;

		try
		{
			if (_state == STATE_RUN)
			{
				startApp();
			}
			else if (_state == STATE_PAUSE)
			{
				pauseApp();
			}
		}
		finally
		{
			// The new state is recorded even if startApp or pauseApp throws; STATE_NONE only
			// records.
			state = _state;
		}
	}

	public final void notifyDestroyed()
	{
		try
		{
			if (AppCtrl.appcontrol != null)
			{
				AppCtrl.appcontrol.destroy();
			}
		}
		catch (Exception e){}
	}

	public final void notifyPaused()
	{
	}

	public final void resumeRequest()
	{
	}

	public final String getAppProperty(String key)
	{
		// The table is filled once and shared by all instances; a read failure leaves it empty or
		// partly filled, and loading is not retried.
		if (htAppProperties == null)
		{
			htAppProperties = new Hashtable();
			try
			{
				String rspath = new String(RESOURCE_PATH_BYTES);
				BufferedReader br = new BufferedReader(new InputStreamReader(AppCtrl.getResourceAsStream(rspath)), 8192);
				String line = null;
				while ((line = br.readLine()) != null)
				{
					// "key: value" lines
					int ind = line.indexOf(':');
					// Requires at least one character after the colon and the skipped one; e.g.
					// "A: b" gives ind 1 and length 4 > 3, so key "A" and value "b".
					if (ind > 0 && line.length() > (ind + 2))
					{
						htAppProperties.put(line.substring(0, ind), line.substring(ind + 2, line.length()));
					}
				}
				br.close();
			}
			catch (Exception e)
			{
			}
		}
		String s = null;
		try
		{
			PackageInfo pi = AppCtrl.context.getPackageManager().getPackageInfo(AppCtrl.context.getPackageName(), GET_SIGNATURES);
			// Version keys come from the package info; other keys, or a failed lookup, fall
			// through to the table.
			if (key.equals("MIDlet-Version") || key.equals("versionName"))
			{
				s = pi.versionName;
			}
			else if (key.equals("versionCode"))
			{
				s = "" + pi.versionCode;
			}
		}
		catch (Exception e)
		{
		}
		if (s == null && key != null)
		{
			s = (String)htAppProperties.get(key);
		}
		return s;
	}

	public final boolean platformRequest(String url) throws ConnectionNotFoundException
	{
		try
		{
			// Starts a browsable view intent for the URL; any failure is swallowed, and the method
			// returns false in every case.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			AppCtrl.context.startActivity(intent);
			SystemClock.sleep(10L);
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public int getKeyAction(int keyCode)
	{
		// digit keys '2', '8', '4', '6', '5'
		if (keyCode == 50)
		{
			return 0;
		}
		if (keyCode == 56)
		{
			return 1;
		}
		if (keyCode == 52)
		{
			return 2;
		}
		if (keyCode == 54)
		{
			return 3;
		}
		if (keyCode == 53)
		{
			return 4;
		}
		if (keyCode == 1048560)
		{
			return 7;
		}
		try
		{
			// Game actions 1, 2, 5, 6 and 8 give the same results as digits 2, 4, 6, 8 and 5
			// respectively.
			int action = ((Canvas)Display.getDisplay(this).getCurrent()).getGameAction(keyCode);
			if (action == 1)
			{
				return 0;
			}
			if (action == 2)
			{
				return 2;
			}
			if (action == 5)
			{
				return 3;
			}
			if (action == 6)
			{
				return 1;
			}
			if (action == 8)
			{
				return 4;
			}
		}
		catch (Exception e)
		{
		}

		// Returned when no mapping matches or the lookup throws.
		return 2013265919;
	}

	protected abstract void startApp();

	protected abstract void onNewIntent(Intent intent);

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean forceDestroy);

	public final int checkPermission(String permission)
	{
		// Every permission gets the same answer, 1.
		return 1;
	}
}
