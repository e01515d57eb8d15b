package com.jalrorel.game.free.montezuma2;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Settings and texts: one table filled from text assets of "KEY=value" lines (split at the first
 * '='; empty lines and lines starting with '#' skipped). "translate" holds the settings,
 * "trans" + i the texts of language i, loaded on top of them.
 */
public final class StringManager
{
	/** settings key of the support link opened from the About screen */
	private static final String SUPPORT_KEY = "SUPPORT_URL";

	private static final Hashtable<String, String> table = new Hashtable<String, String>();

	/** speed-up of slow graphics and animations */
	public static boolean uskor = false;
	/** "more games" link is on */
	public static boolean isMoreGame = false;
	/** language codes, their menu names and their ILANG values */
	public static String[] langs;
	public static String[] langMenu;
	public static int[] nLangMenu;

	/**
	 * Loads the asset of that name into the table.
	 * @param bUtf8 the file is UTF-8 (else ISO-8859-1)
	 */
	public static void init(String name, boolean bUtf8) throws IOException
	{
		Hashtable<String, String> t = read(name, bUtf8);
		table.putAll(t);
	}

	/**
	 * Loads the texts of language langIndex (asset name + langIndex) on top of the table.
	 */
	public static void init(String name, int langIndex, boolean bUtf8) throws IOException
	{
		init(name + langIndex, bUtf8);
	}

	private static Hashtable<String, String> read(String name, boolean bUtf8) throws IOException
	{
		InputStream is = AppCtrl.getResourceAsStream(name);
		if (is == null)
			throw new FileNotFoundException(name);
		Hashtable<String, String> t = new Hashtable<String, String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is, bUtf8 ? "UTF-8" : "ISO-8859-1"));
		try
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				// a UTF-8 byte order mark is not part of the first key
				if (line.length() > 0 && line.charAt(0) == '\uFEFF')
					line = line.substring(1);
				if (line.length() == 0 || line.charAt(0) == '#')
					continue;
				int ind = line.indexOf('=');
				if (ind > 0)
					t.put(line.substring(0, ind), line.substring(ind + 1));
			}
		}
		finally
		{
			br.close();
		}
		return t;
	}

	/**
	 * @return the value, or the key itself when there is none
	 */
	public static String getProperty(String key)
	{
		String v = table.get(key);
		return v != null ? v : key;
	}

	public static String getProperty(String key, String def)
	{
		String v = table.get(key);
		return v != null ? v : def;
	}

	public static int getProperty(String key, int def)
	{
		String v = table.get(key);
		if (v == null)
			return def;
		try
		{
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * "true" and "1" are true, any other value false.
	 */
	public static boolean getProperty(String key, boolean def)
	{
		String v = table.get(key);
		if (v == null)
			return def;
		v = v.trim();
		return v.equals("true") || v.equals("1");
	}

	public static void setProperty(String key, String value)
	{
		table.put(key, value);
	}

	/**
	 * Splits s at every sep; empty parts are kept ("a,,b" gives "a", "", "b").
	 */
	public static String[] SplitValue(String s, char sep)
	{
		int n = 1;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == sep)
				n++;
		String[] parts = new String[n];
		int start = 0;
		for (int i = 0; i < n; i++)
		{
			int end = s.indexOf(sep, start);
			if (end < 0)
				end = s.length();
			parts[i] = s.substring(start, end);
			start = end + 1;
		}
		return parts;
	}

	/**
	 * Characters the image font lacks for a language: those of the language's texts that are not
	 * in abc, each once.
	 * @param name the text set (the language files are "trans" + index)
	 * @param lang language code out of langs, or null for the single language (trans0)
	 */
	public static String getDopChars(String name, String abc, String lang)
	{
		int index = 0;
		if (lang != null && langs != null)
		{
			for (int i = 0; i < langs.length; i++)
				if (lang.equals(langs[i]))
					index = i;
		}
		StringBuffer sb = new StringBuffer();
		try
		{
			java.util.Enumeration<String> e = read("trans" + index, true).elements();
			while (e.hasMoreElements())
			{
				String v = e.nextElement();
				for (int i = 0; i < v.length(); i++)
				{
					char c = v.charAt(i);
					if (abc.indexOf(c) < 0 && sb.indexOf(String.valueOf(c)) < 0)
						sb.append(c);
				}
			}
		}
		catch (IOException ex)
		{
		}
		return sb.toString();
	}

	/**
	 * Opens the support link of the settings (SUPPORT_URL), if there is one.
	 */
	public static void toSupport()
	{
		String url = getProperty(SUPPORT_KEY, null);
		if (url == null)
			return;
		try
		{
			AppCtrl.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e)
		{
		}
	}
}
