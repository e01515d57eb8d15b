package com.jalrorel.game.free.montezuma2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.Vector;

/**
 * Ties the activity to the MIDlet: creates the Gamelet and the game's view, passes the activity's
 * lifecycle to them and serves the game's resources, sizes and a few system services.
 */
public class AppCtrl
{
	/** stage size the game draws in */
	private static final int STAGE_WIDTH = 1280;
	private static final int STAGE_HEIGHT = 720;
	/** request code of getActivityResult */
	private static final int RC_ACTIVITY_RESULT = 7001;

	public static Activity context = null;
	public static AppCtrl appcontrol = null;
	public static MidletView midletView = null;

	/** view size in device pixels, 0 until the view has its first size */
	public static int WIDTHPIXELS = 0;
	public static int HEIGHTPIXELS = 0;
	/** device pixels per stage pixel */
	public static float scaleX = 1f;
	public static float scaleY = 1f;

	/** index into MidletAppConfig.SCREEN_SIZE_RES_PREFS; -1 = none, Platform checks the screen size */
	public static int resourceIndex = -1;
	public static boolean _market3Enabled = true;
	/** true while the activity is paused: the views stop drawing */
	public static volatile boolean bStatePause = false;

	public HCAnalyticsProvider analit;
	private Gamelet midlet;

	/** startApp/pauseApp run here, one after another, never on the UI thread */
	private static final Object STATE_SYNC = new Object();
	private static final Vector<Integer> STATE_QUEUE = new Vector<Integer>();
	private static Thread stateThread = null;

	private static final Vector<ApplicationStatusListener> STATUS_LISTENERS = new Vector<ApplicationStatusListener>();

	/** getActivityResult waits here for onActivityResult */
	private static final Object RESULT_SYNC = new Object();
	private static boolean bWaitResult = false;
	private static Intent resultIntent = null;

	/**
	 * Told when the application goes to and comes from the background.
	 */
	public interface ApplicationStatusListener
	{
		void onStart();
		void onStop();
	}

	public AppCtrl(Activity activity)
	{
		context = activity;
		appcontrol = this;
		analit = new HCAnalyticsProvider();
	}

	public void onCreate()
	{
		Window win = context.getWindow();
		if (MidletAppConfig.FULL_SCREEN)
		{
			context.requestWindowFeature(Window.FEATURE_NO_TITLE);
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (MidletAppConfig.KEEP_SCREEN_ON)
		{
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		midlet = new Gamelet();

		if (MidletAppConfig.ENABLE_OPENGL)
			midletView = new MidletViewOGL(context);
		else
			midletView = new MidletViewCanvas(context);
		context.setContentView(midletView);
		midletView.requestFocus();
		hideNavigation();
	}

	public void start()
	{
		setMidletState(MIDlet.STATE_RUN);
	}

	public void onStart()
	{
		Object[] ls = STATUS_LISTENERS.toArray();
		for (int i = 0; i < ls.length; i++)
			((ApplicationStatusListener)ls[i]).onStart();
	}

	public void onResume()
	{
		bStatePause = false;
		start();
		activityEvent(3);
	}

	public void onPause()
	{
		bStatePause = true;
		setMidletState(MIDlet.STATE_PAUSE);
		activityEvent(2);
	}

	public void onStop()
	{
		Object[] ls = STATUS_LISTENERS.toArray();
		for (int i = 0; i < ls.length; i++)
			((ApplicationStatusListener)ls[i]).onStop();
	}

	public void onDestroy()
	{
		if (midletView != null)
			midletView.destroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_ACTIVITY_RESULT)
		{
			synchronized (RESULT_SYNC)
			{
				resultIntent = resultCode == Activity.RESULT_OK ? data : null;
				bWaitResult = false;
				RESULT_SYNC.notifyAll();
			}
			return;
		}
		Object[] ls = Utils.RESULT_LISTENERS.toArray();
		for (int i = 0; i < ls.length; i++)
			((Utils.ActivityResultListener)ls[i]).onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent)
	{
		if (midlet != null)
			midlet.onNewIntent(intent);
	}

	/**
	 * BACK reaches the game as a key event of the view (MidletView maps it to 1048560); while the
	 * game shows its canvas the activity must not finish on it.
	 */
	public boolean onBackPressed()
	{
		return midletView != null && getCurrentCanvas() != null;
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		// the system shows the navigation bar again after dialogs and the like
		if (hasFocus)
			hideNavigation();
	}

	/**
	 * Last step of the MIDlet's exit.
	 */
	public void destroy()
	{
		context.finish();
	}

	private void hideNavigation()
	{
		if (MidletAppConfig.HIDE_NAVIGATION)
		{
			context.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private void activityEvent(int event)
	{
		Object[] ls = Utils.EVENT_LISTENERS.toArray();
		for (int i = 0; i < ls.length; i++)
			((Utils.ActivityEventListener)ls[i]).onActivityEvent(event);
	}

	/**
	 * Queues a MIDlet state change for the state thread: startApp waits for the view's size, so it
	 * must not run on the UI thread.
	 */
	private void setMidletState(int state)
	{
		synchronized (STATE_SYNC)
		{
			STATE_QUEUE.addElement(Integer.valueOf(state));
			if (stateThread != null)
				return;
			stateThread = new Thread("MIDletState")
			{
				public void run()
				{
					while (true)
					{
						int st;
						synchronized (STATE_SYNC)
						{
							if (STATE_QUEUE.isEmpty())
							{
								stateThread = null;
								return;
							}
							st = STATE_QUEUE.remove(0).intValue();
						}
						try
						{
							midlet.setState(st);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			};
			stateThread.start();
		}
	}

	public static void reCreateScale()
	{
		scaleX = WIDTHPIXELS / (float)STAGE_WIDTH;
		scaleY = HEIGHTPIXELS / (float)STAGE_HEIGHT;
	}

	public static boolean isLibCanStart()
	{
		return WIDTHPIXELS > 0;
	}

	public static Canvas getCurrentCanvas()
	{
		Displayable d = Display.getDisplay(null).getCurrent();
		return d instanceof Canvas ? (Canvas)d : null;
	}

	public static void addApplicationStatusListener(ApplicationStatusListener listener)
	{
		if (!STATUS_LISTENERS.contains(listener))
			STATUS_LISTENERS.addElement(listener);
	}

	public static void removeApplicationStatusListener(ApplicationStatusListener listener)
	{
		STATUS_LISTENERS.removeElement(listener);
	}

	/** asset name of a resource path: one leading '/' dropped */
	private static String assetName(String name)
	{
		return name.startsWith("/") ? name.substring(1) : name;
	}

	/**
	 * @return the asset, or null when it is missing
	 */
	public static InputStream getResourceAsStream(String name)
	{
		try
		{
			return context.getAssets().open(assetName(name));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @return the (uncompressed) asset's descriptor, or null when it is missing
	 */
	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name)
	{
		try
		{
			return context.getAssets().openFd(assetName(name));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean haveNetworkConnection()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
		return ni != null && ni.isConnected();
	}

	/**
	 * Starts an activity for a result and waits for it. Call from a worker thread only.
	 * @return the result's data, or null when the activity gave none (cancelled, failed)
	 */
	public static synchronized Intent getActivityResult(final Intent intent)
	{
		synchronized (RESULT_SYNC)
		{
			bWaitResult = true;
			resultIntent = null;
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						context.startActivityForResult(intent, RC_ACTIVITY_RESULT);
					}
					catch (Exception e)
					{
						synchronized (RESULT_SYNC)
						{
							bWaitResult = false;
							RESULT_SYNC.notifyAll();
						}
					}
				}
			});
			while (bWaitResult)
			{
				try
				{
					RESULT_SYNC.wait();
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
			return resultIntent;
		}
	}

	public static void track(String page)
	{
		appcontrol.analit.track(page, null);
	}

	public static boolean isDemoVersion()
	{
		return false;
	}

	public static void demoExit()
	{
		appcontrol.destroy();
	}
}
