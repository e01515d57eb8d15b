package com.jalrorel.game.free.montezuma2;

/**
 * Counts the clicks on each social network's button in the global property
 * "SN_STAT_" + network id.
 */
public final class Statistic
{
	private static final String KEY = "SN_STAT_";
	private static boolean inited = false;

	public static void init()
	{
		inited = true;
	}

	public static void deinit()
	{
		if (inited)
			HCLib.saveGlobalProperties();
		inited = false;
	}

	public static void incSocialStatistic(int socialNetworkId)
	{
		if (!inited)
			return;
		String key = KEY + socialNetworkId;
		HCLib.setGlobalProperty(key, HCLib.getGlobalProperty(key, 0) + 1);
		HCLib.saveGlobalProperties();
	}
}
