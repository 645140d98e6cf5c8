/*
 * Checks Lib's number, HTML, string and time formatting and the Base64 CGI encoding. Number
 * formatting reads the static ProxySnifferSettings.defaultNumberGroupingSeparator, so its value is
 * saved when the test instance is made and restored after each test.
 */
package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import syteto.proxysniffer.ProxySnifferSettings;

public class LibTest
{
	/**
	 * JUnit makes a new instance per test, so this holds the value from before that test changed
	 * it.
	 */
	private final char separator = ProxySnifferSettings.defaultNumberGroupingSeparator;

	@After
	public void restoreSeparator()
	{
		ProxySnifferSettings.defaultNumberGroupingSeparator = separator;
	}

	@Test
	public void numbersUseTheGroupingSeparatorSetting()
	{
		ProxySnifferSettings.defaultNumberGroupingSeparator = ',';
		assertEquals("1,234,567", Lib.formatLong(1234567L));
		assertEquals("-12,345", Lib.formatInt(-12345));
		// 2500 / 1000f is 2.5, shown with one decimal.
		assertEquals("2.5", Lib.formatFloat(2500 / 1000f, 1));
		ProxySnifferSettings.defaultNumberGroupingSeparator = '\'';
		// With two decimals, 1234.567 rounds to 1234.57, and the separator groups thousands.
		assertEquals("1'234.57", Lib.formatFloat(1234.567f));
	}

	@Test
	public void base64ForCgiRoundTripsWithoutUrlCharacters()
	{
		String text = "/home/user/MyTests/R\u00e9sultat \u20ac?a=1&b=2/>>>???.prxres";
		String encoded = Base64Encoder.encodeForCGI(text);
		// Only letters, digits, underscore and minus appear, so the text can go into a URL
		// unescaped.
		assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
		assertEquals(text, Base64Decoder.decodeForCGI(encoded));
		// The true flag decodes the CGI form, even with padding appended.
		assertEquals(text, new Base64Decoder(encoded + "==", true).processString());
		assertEquals("user:pwd", new Base64Decoder(Base64Encoder.encode("user:pwd")).processString());
		assertEquals("dXNlcjpwd2Q=", Base64Encoder.encode("user:pwd"));
	}

	@Test
	public void htmlTextAndEntities()
	{
		assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", Lib.toHtmlText("a <b> & \"c\""));
		assertEquals("&nbsp;&nbsp;&lt;x&gt;", Lib.toHtmlText("  <x>", true));
		// Named entities become numeric ones; an unknown name is left as it is.
		assertEquals("&#160;x&#228;&amp;&#8482;&unknown;", Lib.htmlToUnicode("&nbsp;x&auml;&amp;&trade;&unknown;"));
		assertEquals("a&amp;b&amp;c", Lib.replaceTextPattern("a&b&c", "&", "&amp;", 0));
	}

	@Test
	public void stringPiecesAndTimes()
	{
		assertArrayEquals(new String[] {"abc", "def", "g"}, Lib.splitString("abcdefg", 3));
		assertEquals("abcd..", Lib.truncateString("abcdefgh", 6, ".."));
		// 3725 seconds are 1 hour, 2 minutes and 5 seconds, with minutes and seconds padded to two
		// digits.
		assertEquals("1 h 02 min 05 sec", Lib.formatElapsedSeconds(3725));
		assertEquals("1:23.456", Lib.formatElapsedMillisToMinutes(83456));
	}
}
