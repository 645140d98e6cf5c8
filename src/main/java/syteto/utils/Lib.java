package syteto.utils;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * Static helpers: HTML text, number and time formats, byte content checks.
 */
public class Lib
{
	/** names of the HTML entities of the characters 160 to 255 */
	private static final String[] LATIN1_ENTITIES = {
		"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
		"deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
		"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
		"ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
		"agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
		"eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
	};

	/** other HTML entities and their character codes */
	private static final String[] OTHER_ENTITIES = {"trade", "euro", "hellip", "mdash", "ndash", "bull", "lsquo", "rsquo", "ldquo", "rdquo"};
	/**
	 * Paired by index with OTHER_ENTITIES, so both arrays must keep the same length and order.
	 */
	private static final int[] OTHER_ENTITY_CODES = {8482, 8364, 8230, 8212, 8211, 8226, 8216, 8217, 8220, 8221};

	private Lib()
	{
	}

	/**
	 * Escapes the HTML special characters &amp; &lt; &gt; and &quot;. Null gives "".
	 */
	public static String toHtmlText(String text)
	{
		return toHtmlText(text, false);
	}

	/**
	 * Escapes the HTML special characters.
	 * @param keepBlanks true: every blank becomes &amp;nbsp;, so that indented lines keep their indent
	 */
	public static String toHtmlText(String text, boolean keepBlanks)
	{
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case ' ': sb.append(keepBlanks ? "&nbsp;" : " "); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces named HTML entities that XML does not know by numeric character references,
	 * e.g. &amp;nbsp; by &amp;#160;. &amp;amp; &amp;lt; &amp;gt; &amp;quot; and unknown names stay.
	 */
	public static String htmlToUnicode(String html)
	{
		if (html == null || html.indexOf('&') < 0)
			return html;
		StringBuffer sb = new StringBuffer(html.length());
		int pos = 0;
		while (pos < html.length())
		{
			int amp = html.indexOf('&', pos);
			int semi = (amp < 0) ? -1 : html.indexOf(';', amp);
			if (amp < 0 || semi < 0)
			{
				sb.append(html.substring(pos));
				break;
			}
			sb.append(html.substring(pos, amp));
			int code = entityCode(html.substring(amp + 1, semi));
			// For an unknown name only the '&' is copied and scanning resumes right after it, so
			// in "&x &nbsp;" the later &nbsp; is still converted.
			if (code < 0)
			{
				sb.append('&');
				pos = amp + 1;
			}
			else
			{
				sb.append("&#" + code + ";");
				pos = semi + 1;
			}
		}
		return sb.toString();
	}

	private static int entityCode(String name)
	{
		for (int i = 0; i < LATIN1_ENTITIES.length; i++)
			if (LATIN1_ENTITIES[i].equals(name))
				return 160 + i;
		for (int i = 0; i < OTHER_ENTITIES.length; i++)
			if (OTHER_ENTITIES[i].equals(name))
				return OTHER_ENTITY_CODES[i];
		return -1;
	}

	/**
	 * Replaces every occurrence of pattern in text, from the index start on.
	 */
	public static String replaceTextPattern(String text, String pattern, String replacement, int start)
	{
		if (text == null || pattern == null || pattern.length() == 0)
			return text;
		// Text before start is copied unchanged; start must lie within 0 to text.length() or
		// substring throws.
		StringBuffer sb = new StringBuffer(text.substring(0, start));
		int pos = start;
		int found;
		while ((found = text.indexOf(pattern, pos)) >= 0)
		{
			sb.append(text.substring(pos, found));
			sb.append(replacement);
			pos = found + pattern.length();
		}
		sb.append(text.substring(pos));
		return sb.toString();
	}

	/**
	 * Shortens text to at most maxLength characters, ending with the suffix when shortened.
	 */
	public static String truncateString(String text, int maxLength, String suffix)
	{
		if (text == null || text.length() <= maxLength)
			return text;
		// E.g. maxLength 10 and suffix "..." keep 7 characters plus "...". A suffix longer than
		// maxLength is returned alone, longer than maxLength.
		int keep = Math.max(0, maxLength - suffix.length());
		return text.substring(0, keep) + suffix;
	}

	private static DecimalFormat numberFormat(int decimals)
	{
		// Decimal separator and minus sign are fixed so the output does not follow the default
		// locale; only the grouping separator comes from ProxySnifferSettings. A new format is
		// built per call, so no instance is shared between threads.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
		symbols.setDecimalSeparator('.');
		symbols.setMinusSign('-');
		// E.g. decimals 2 gives the pattern "#,##0.00"; decimals 0 or less gives no fraction.
		StringBuffer pattern = new StringBuffer("#,##0");
		if (decimals > 0)
			pattern.append('.');
		for (int i = 0; i < decimals; i++)
			pattern.append('0');
		return new DecimalFormat(pattern.toString(), symbols);
	}

	/**
	 * @return the number with the grouping separator of ProxySnifferSettings
	 */
	public static String formatInt(int value)
	{
		return numberFormat(0).format(value);
	}

	public static String formatLong(long value)
	{
		return numberFormat(0).format(value);
	}

	/**
	 * @return the number with two decimal places
	 */
	public static String formatFloat(float value)
	{
		return formatFloat(value, 2);
	}

	public static String formatFloat(float value, int decimals)
	{
		return numberFormat(decimals).format(value);
	}

	/**
	 * @return e.g. "45 sec", "2 min 05 sec", "1 h 02 min 05 sec", "3 d 01 h 02 min 05 sec"
	 */
	public static String formatElapsedSeconds(int seconds)
	{
		String sign = (seconds < 0) ? "-" : "";
		// Widened to long before abs, so Integer.MIN_VALUE does not stay negative.
		long s = Math.abs((long) seconds);
		// E.g. 93784 seconds gives "1 d 02 h 03 min 04 sec"; the leading unit has no zero padding.
		long d = s / 86400;
		long h = (s / 3600) % 24;
		long m = (s / 60) % 60;
		s = s % 60;
		if (d > 0)
			return sign + d + " d " + twoDigits(h) + " h " + twoDigits(m) + " min " + twoDigits(s) + " sec";
		if (h > 0)
			return sign + h + " h " + twoDigits(m) + " min " + twoDigits(s) + " sec";
		if (m > 0)
			return sign + m + " min " + twoDigits(s) + " sec";
		return sign + s + " sec";
	}

	/**
	 * @return minutes, seconds and milliseconds, e.g. 83456 gives "1:23.456"
	 */
	public static String formatElapsedMillisToMinutes(long millis)
	{
		String sign = (millis < 0) ? "-" : "";
		millis = Math.abs(millis);
		String ms = "" + (millis % 1000);
		while (ms.length() < 3)
			ms = "0" + ms;
		// Minutes are not wrapped into hours, e.g. 3723000 gives "62:03.000".
		return sign + (millis / 60000) + ":" + twoDigits((millis / 1000) % 60) + "." + ms;
	}

	private static String twoDigits(long value)
	{
		return (value < 10) ? "0" + value : "" + value;
	}

	/**
	 * @return true if the content holds no control characters other than tab, line feed,
	 * form feed and carriage return
	 */
	public static boolean isAsciiContent(byte[] content)
	{
		return (content == null) || isAsciiContent(content, content.length);
	}

	/**
	 * Checks only the first maxLength bytes.
	 */
	public static boolean isAsciiContent(byte[] content, int maxLength)
	{
		if (content == null)
			return true;
		// A maxLength larger than the array just checks the whole array.
		int len = Math.min(content.length, maxLength);
		for (int i = 0; i < len; i++)
		{
			// Masked to 0..255, so bytes from 128 up pass; only C0 controls other than tab, LF, FF
			// and CR, and DEL (0x7f), fail.
			int b = content[i] & 0xff;
			if (b < 0x20 && b != '\t' && b != '\n' && b != '\f' && b != '\r')
				return false;
			if (b == 0x7f)
				return false;
		}
		return true;
	}

	/**
	 * Replaces each character that is not printable ASCII by a '.'.
	 * @param keepLineBreaks true: CR, LF and tab stay
	 */
	public static String toAsciiString(String text, boolean keepLineBreaks)
	{
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Everything from 0x7f up, including non-ASCII letters, becomes '.'.
			if (c >= 0x20 && c < 0x7f)
				sb.append(c);
			else if (keepLineBreaks && (c == '\r' || c == '\n' || c == '\t'))
				sb.append(c);
			else
				sb.append('.');
		}
		return sb.toString();
	}

	/**
	 * Splits text into pieces of chunkSize characters; the last piece may be shorter.
	 */
	public static String[] splitString(String text, int chunkSize)
	{
		// Rounds up: length 10 and chunkSize 4 give 3 pieces of 4, 4 and 2. Empty text gives an
		// empty array; chunkSize must be above 0.
		int n = (text.length() + chunkSize - 1) / chunkSize;
		String[] pieces = new String[n];
		for (int i = 0; i < n; i++)
			pieces[i] = text.substring(i * chunkSize, Math.min(text.length(), (i + 1) * chunkSize));
		return pieces;
	}

	public static void sortIntegerArray(Integer[] array)
	{
		// Natural order; a null element makes Arrays.sort throw.
		Arrays.sort(array);
	}

	public static void sortStringArray(String[] array)
	{
		Arrays.sort(array);
	}

	/**
	 * @return the name of this host, "localhost" if unknown
	 */
	public static String getLocalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}

	/**
	 * @return the IP address of this host, "127.0.0.1" if unknown
	 */
	public static String getLocalHostIpAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			return "127.0.0.1";
		}
	}

	/**
	 * @return the number in text (blanks ignored), -1 if it is not a number
	 */
	public static int getInt(String text)
	{
		try
		{
			// Null also gives -1, as does the text "-1", so a real -1 cannot be told apart from a
			// non-number.
			return Integer.parseInt(text.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
