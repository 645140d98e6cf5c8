package syteto.utils;

import java.util.Hashtable;

/**
 * Parses a list of key=value pairs separated by commas, such as
 * <code>realm="x", nonce="y", qop=auth</code>. Quoted values may contain commas.
 */
public class KeyValueParser
{
	private Hashtable values = new Hashtable();

	public KeyValueParser(String text)
	{
		int pos = 0;
		int len = text.length();
		while (pos < len)
		{
			int eq = text.indexOf('=', pos);
			if (eq < 0)
				break;
			String key = text.substring(pos, eq).trim();
			// Strips one leading comma left before a key, e.g. when the text itself starts with a
			// comma.
			if (key.startsWith(","))
				key = key.substring(1).trim();
			pos = eq + 1;
			while (pos < len && text.charAt(pos) == ' ')
				pos++;
			String value;
			if (pos < len && text.charAt(pos) == '"')
			{
				int end = text.indexOf('"', pos + 1);
				// An unterminated quote makes the value run to the end of the text.
				if (end < 0)
					end = len;
				value = text.substring(pos + 1, end);
				// Anything between the closing quote and the next comma is dropped.
				pos = text.indexOf(',', end);
				pos = (pos < 0) ? len : pos + 1;
			}
			else
			{
				int end = text.indexOf(',', pos);
				if (end < 0)
					end = len;
				value = text.substring(pos, end).trim();
				pos = end + 1;
			}
			// Keys are stored in lowercase so getValue ignores case; a repeated key keeps its last
			// value.
			values.put(key.toLowerCase(), value);
		}
	}

	/**
	 * @return the value without quotes, null if the key is absent (keys ignore case)
	 */
	public String getValue(String key)
	{
		return (String) values.get(key.toLowerCase());
	}
}
