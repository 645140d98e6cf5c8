package syteto.webadmininterface;

import java.util.Hashtable;

/**
 * Values that the pages of the Web Admin GUI keep between requests (the GUI has one user).
 * Numbers and flags are stored as Integer, Long, Boolean or as their text.
 */
public class WebAdminHashtable
{
	/**
	 * Hashtable synchronizes each single call, but a get followed by a put is not atomic. It holds
	 * no null values, hence setAttribute removes on null.
	 */
	private static Hashtable table = new Hashtable();

	private WebAdminHashtable()
	{
	}

	/**
	 * @return the value, null if none
	 */
	public static Object getAttribute(String name)
	{
		return table.get(name);
	}

	/**
	 * Stores the value; null removes it.
	 */
	public static void setAttribute(String name, Object value)
	{
		if (value == null)
			table.remove(name);
		else
			table.put(name, value);
	}

	public static void removeAttribute(String name)
	{
		table.remove(name);
	}

	public static String getString(String name, String defaultValue)
	{
		Object value = table.get(name);
		return (value == null) ? defaultValue : value.toString();
	}

	public static void putString(String name, String value)
	{
		setAttribute(name, value);
	}

	public static boolean getBoolean(String name, boolean defaultValue)
	{
		Object value = table.get(name);
		// A stored Boolean or a text both count: "true" in any case gives true, and every other
		// text gives false.
		return (value == null) ? defaultValue : Boolean.valueOf(value.toString()).booleanValue();
	}

	public static void putBoolean(String name, boolean value)
	{
		table.put(name, Boolean.valueOf(value));
	}

	public static int getInt(String name, int defaultValue)
	{
		// The cast keeps the low 32 bits: a stored 4294967297 gives 1.
		return (int) getLong(name, defaultValue);
	}

	/**
	 * @return the stored number, defaultValue if there is none or it is not a number
	 */
	public static long getLong(String name, long defaultValue)
	{
		Object value = table.get(name);
		// Any Number passes through longValue, so a Double 2.7 gives 2. Text is trimmed and
		// parsed, so "2.7" gives defaultValue.
		if (value instanceof Number)
			return ((Number) value).longValue();
		try
		{
			return (value == null) ? defaultValue : Long.parseLong(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static void putLong(String name, long value)
	{
		table.put(name, Long.valueOf(value));
	}
}
