package syteto.utils;

/**
 * Base64 decoding of the forms that Base64Encoder writes.
 */
public class Base64Decoder
{
	private String encoded;
	private boolean forCGI;

	/**
	 * Standard form (ISO-8859-1 text).
	 */
	public Base64Decoder(String encoded)
	{
		this(encoded, false);
	}

	/**
	 * @param forCGI true: URL-safe alphabet, UTF-8 text (padding is accepted too)
	 */
	public Base64Decoder(String encoded, boolean forCGI)
	{
		this.encoded = encoded;
		this.forCGI = forCGI;
	}

	/**
	 * @return the decoded text
	 * @throws IllegalArgumentException if the value is not Base64
	 */
	public String processString()
	{
		try
		{
			// trim removes outer blanks only. The decoders reject blanks or line breaks inside the
			// value with IllegalArgumentException.
			String s = encoded.trim();
			if (forCGI)
			{
				// Padding is removed first, so a value with or without "=" decodes the same.
				while (s.endsWith("="))
					s = s.substring(0, s.length() - 1);
				return new String(java.util.Base64.getUrlDecoder().decode(s), "UTF-8");
			}
			return new String(java.util.Base64.getDecoder().decode(s), "ISO-8859-1");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Every Java runtime must support UTF-8 and ISO-8859-1, so this cannot happen in
			// practice.
			throw new RuntimeException("" + e);
		}
	}

	public static String decodeForCGI(String encoded)
	{
		return new Base64Decoder(encoded, true).processString();
	}
}
