package syteto.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a text (UTF-8 bytes); toString() gives 32 lowercase hex digits.
 */
public class MD5
{
	private String text;
	private byte[] digest = null;

	public MD5(String text)
	{
		this.text = text;
	}

	public void calc()
	{
		try
		{
			// UTF-8 is fixed so the digest does not depend on the platform charset; a checked
			// failure is rethrown unchecked.
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			throw new RuntimeException("" + e);
		}
	}

	/**
	 * @return the digest as lowercase hex, calculated first if calc() was not called
	 */
	public String toString()
	{
		// A null text only fails here, when calc runs.
		if (digest == null)
			calc();
		StringBuffer sb = new StringBuffer(32);
		for (int i = 0; i < digest.length; i++)
		{
			String hex = Integer.toHexString(digest[i] & 0xff);
			// Pads single hex digits so each byte gives two characters, e.g. 0x0a gives "0a".
			if (hex.length() < 2)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}
}
