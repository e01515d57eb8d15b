package com.jalrorel.game.free.montezuma2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The maker's library: global properties kept across runs, the server parameters, the gold pack
 * actions and the GUI drawn over the game.
 *
 * Server parameters: the answer of the server URL is kept as it came (record
 * Gamelet.SERVER_PROPS_RMS_NAME) and is plain UTF-8 text, one "key=value" a line (split at the
 * first '='; empty lines and lines starting with '#' skipped); readServerParams() sets each as a
 * global property. The action of gold pack i is the integer parameter "actia_type_" + i.
 */
public final class HCLib
{
	/** file of the global properties */
	private static final String PROPS_NAME = "hcgp";
	/** system property that replaces the server URL (tests) */
	private static final String SERVER_URL_PROPERTY = "hclib.server.url";
	/** server parameter of gold pack i's action */
	private static final String ACTIA_KEY = "actia_type_";
	/** gold packs 0..2 */
	private static final int ACTIA_COUNT = 3;

	public static int iAppID;
	public static int iProviderID;
	public static int iPortID;
	public static String strAppVersion;
	public static String strAppLangID;

	/** actions read once; re-read them when needToReInitAct is set */
	public static volatile boolean actInited = false;
	public static volatile boolean needToReInitAct = false;
	/** action of each gold pack: 0 none, 1 discount */
	private static final int[] actiaType = new int[ACTIA_COUNT];

	private static DefaultGUI gui = null;
	private static RenderContext renderContext = null;

	private static Hashtable<String, String> props = null;

	/**
	 * @param xorKey key of the code's obfuscated strings (none are read here)
	 */
	public static void init(int appID, int providerID, int portID, String appVersion, String appLangID, int xorKey)
	{
		iAppID = appID;
		iProviderID = providerID;
		iPortID = portID;
		strAppVersion = appVersion;
		strAppLangID = appLangID;
		gui = new DefaultGUI(Gamelet.instance);
		gui.onDisplayResize(GameView.Width, GameView.Height);
	}

	//
	// Global properties (stored as text; loaded on first use)
	//
	private static synchronized Hashtable<String, String> props()
	{
		if (props == null)
		{
			props = new Hashtable<String, String>();
			DataInputStreamEx dis = Utils.loadData(PROPS_NAME);
			if (dis != null)
			{
				try
				{
					int n = dis.readInt();
					for (int i = 0; i < n; i++)
					{
						String key = dis.readUTF();
						props.put(key, dis.readUTF());
					}
				}
				catch (Exception e)
				{
					Utils.debug_print("HCLib: global properties unreadable", true, e);
				}
				Utils.closeInputStream(dis);
			}
		}
		return props;
	}

	public static synchronized void saveGlobalProperties()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			Hashtable<String, String> p = props();
			dos.writeInt(p.size());
			for (Enumeration<String> e = p.keys(); e.hasMoreElements();)
			{
				String key = e.nextElement();
				dos.writeUTF(key);
				dos.writeUTF(p.get(key));
			}
			Utils.saveData(PROPS_NAME, bos.toByteArray());
		}
		catch (Exception e)
		{
			Utils.debug_print("HCLib: global properties not saved", true, e);
		}
	}

	public static String getGlobalProperty(String key, String def)
	{
		String v = props().get(key);
		return v != null ? v : def;
	}

	public static int getGlobalProperty(String key, int def)
	{
		try
		{
			return Integer.parseInt(getGlobalProperty(key, "" + def).trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public static long getGlobalProperty(String key, long def)
	{
		try
		{
			return Long.parseLong(getGlobalProperty(key, "" + def).trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public static boolean getGlobalProperty(String key, boolean def)
	{
		String v = getGlobalProperty(key, (String)null);
		if (v == null)
			return def;
		v = v.trim();
		return v.equals("true") || v.equals("1");
	}

	public static void setGlobalProperty(String key, String value)
	{
		if (value == null)
			props().remove(key);
		else
			props().put(key, value);
	}

	public static void setGlobalProperty(String key, int value)
	{
		setGlobalProperty(key, "" + value);
	}

	public static void setGlobalProperty(String key, long value)
	{
		setGlobalProperty(key, "" + value);
	}

	public static void setGlobalProperty(String key, boolean value)
	{
		setGlobalProperty(key, "" + value);
	}

	//
	// Server parameters
	//
	/**
	 * Fetches the server parameters in the background and keeps the answer; readServerParams()
	 * applies it. A failed request keeps the previous answer (or none: the defaults).
	 */
	public static void downloadServerParams()
	{
		new Thread("ServerParams")
		{
			public void run()
			{
				try
				{
					String url = System.getProperty(SERVER_URL_PROPERTY, new String(Gamelet.SERVER_PROPS_URL));
					byte[] answer = Utils.httpRequest(url, "GET", null, null);
					if (answer != null && answer.length > 0)
					{
						Utils.saveData(new String(Gamelet.SERVER_PROPS_RMS_NAME), answer);
						needToReInitAct = true;
					}
				}
				catch (Exception e)
				{
					Utils.debug_print("HCLib: server params not loaded: " + e, false);
				}
			}
		}.start();
	}

	/**
	 * Sets the kept server parameters as global properties.
	 */
	public static void readServerParams()
	{
		DataInputStreamEx dis = Utils.loadData(new String(Gamelet.SERVER_PROPS_RMS_NAME));
		if (dis == null)
			return;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = dis.read(buf)) > 0)
				bos.write(buf, 0, n);
			String[] lines = StringManager.SplitValue(new String(bos.toByteArray(), "UTF-8"), '\n');
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				int ind = line.indexOf('=');
				if (line.length() == 0 || line.charAt(0) == '#' || ind <= 0)
					continue;
				setGlobalProperty(line.substring(0, ind).trim(), line.substring(ind + 1).trim());
			}
		}
		catch (Exception e)
		{
			Utils.debug_print("HCLib: server params unreadable", true, e);
		}
		Utils.closeInputStream(dis);
	}

	//
	// Actions (discount offers on the gold packs)
	//
	public static void downloadActionsParams()
	{
		reInitActionsParams();
		actInited = true;
	}

	/**
	 * Reads the actions from the kept server parameters.
	 */
	public static void reInitActionsParams()
	{
		readServerParams();
		for (int i = 0; i < ACTIA_COUNT; i++)
			actiaType[i] = getGlobalProperty(ACTIA_KEY + i, 0);
	}

	/**
	 * Back after a long pause: the actions are re-read on the next safe screen.
	 */
	public static void resumeActionsParams()
	{
		needToReInitAct = actInited;
	}

	/**
	 * @return action of gold pack i: 0 none, 1 discount
	 */
	public static int getActiaType(int i)
	{
		return i >= 0 && i < ACTIA_COUNT ? actiaType[i] : 0;
	}

	//
	// GUI over the game
	//
	/**
	 * @param type 0 pressed, 1 released, 2 repeated
	 * @return true when the GUI took the key
	 */
	public static boolean keyEvent(int type, int key)
	{
		if (gui == null)
			return false;
		return gui.onKeyEvent(type, Gamelet.instance.getKeyAction(key));
	}

	/**
	 * @param type 0 pressed, 1 released, 2 dragged
	 * @return true when the GUI took the touch
	 */
	public static boolean pointerEvent(int type, int x, int y)
	{
		if (gui == null)
			return false;
		return gui.onPointerEvent(type, x, y);
	}

	/**
	 * @return true while a GUI window is up: the game's tick waits
	 */
	public static boolean update()
	{
		if (gui == null)
			return false;
		gui.onUpdate();
		return gui.isActive();
	}

	/**
	 * The default GUI draws nothing that hides the whole game (its fog is translucent), so the
	 * game is always painted under it.
	 */
	public static boolean isScreenBlocked()
	{
		return false;
	}

	public static void draw(Graphics g)
	{
		if (gui == null)
			return;
		if (renderContext == null || renderContext.graphics != g)
			renderContext = new RenderContext(g);
		gui.onDraw(renderContext);
	}
}
