package syteto.utils;

/**
 * Base64 encoding. The standard form encodes the text as ISO-8859-1 bytes (e.g. for HTTP basic
 * authentication); the CGI form uses UTF-8 bytes and the URL-safe alphabet without padding, so
 * that the value can stand in a URL or an HTML attribute as it is.
 */
public class Base64Encoder
{
	private Base64Encoder()
	{
	}

	public static String encode(String text)
	{
		try
		{
			// Characters outside ISO-8859-1 are replaced by "?" before encoding.
			return java.util.Base64.getEncoder().encodeToString(text.getBytes("ISO-8859-1"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new RuntimeException("" + e);
		}
	}

	public static String encodeForCGI(String text)
	{
		try
		{
			return encodeForCGI(text.getBytes("UTF-8"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new RuntimeException("" + e);
		}
	}

	public static String encodeForCGI(byte[] data)
	{
		// The URL alphabet uses "-" and "_" for "+" and "/". Without padding, "a" gives "YQ"
		// rather than "YQ==".
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}
}
