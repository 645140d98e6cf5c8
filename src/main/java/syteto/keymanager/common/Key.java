package syteto.keymanager.common;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;

/**
 * The GUI license key: the first line of the key file, parsed into its fields.
 * <p>
 * Line format: <code>productId;major.minor;edition;expiry;host;signature</code>
 * <ul>
 * <li>productId: number of the product (1 = Proxy Sniffer)</li>
 * <li>major.minor: highest product version the key is valid for</li>
 * <li>edition: D = free edition (demo), E = enhanced edition, P = professional edition (with SSL)</li>
 * <li>expiry: last valid day as yyyy-mm-dd, or "never"</li>
 * <li>host: IP address or host name the key is bound to, or "*"</li>
 * <li>signature: Base64 RSA signature (SHA256withRSA) of the text before the last ';', made by
 * the issuer of the key; verified with the issuer's public key</li>
 * </ul>
 */
public class Key
{
	private static final String ISSUER_PUBLIC_KEY =
		"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC085QEZiecgliKscppshfmh1OrXgD3jKwEHDH9P7o1A3lqB5OF5mwbJfZmMxOw04ZOaZRi/OWBP940FN9KPiTO8K2yVdeuM2eQ4rH/v8E2n4ae2qi/RSpkmAzUmxT5A2jY2m/0EVTgM1Digggy69nvjLMr5fBEFV/a22gFEA/LhwIDAQAB";

	private String keyString;
	private int productId;
	private int maxMajorVersion;
	private int maxMinorVersion;
	private char edition;
	private boolean neverExpires;
	private int expYear;
	private int expMonth;
	private int expDay;
	private String boundHost;
	private String signature;

	/**
	 * @throws IllegalArgumentException if the line does not have the key format
	 */
	public Key(String keyString)
	{
		if (keyString == null)
			throw new IllegalArgumentException("no key");
		this.keyString = keyString;
		// The line is trimmed before splitting. StringTokenizer skips empty fields, so ";;" yields
		// fewer than 6 tokens and is rejected.
		StringTokenizer st = new StringTokenizer(keyString.trim(), ";");
		if (st.countTokens() != 6)
			throw new IllegalArgumentException("invalid key format");
		try
		{
			productId = Integer.parseInt(st.nextToken());
			String version = st.nextToken();
			// "5.2" gives major 5 and minor 2. Without a dot, substring(0, -1) throws, and the
			// catch below turns that into "invalid key format".
			int dot = version.indexOf('.');
			maxMajorVersion = Integer.parseInt(version.substring(0, dot));
			maxMinorVersion = Integer.parseInt(version.substring(dot + 1));
			String ed = st.nextToken();
			if (ed.length() != 1 || "DEP".indexOf(ed.charAt(0)) < 0)
				throw new IllegalArgumentException("invalid edition");
			edition = ed.charAt(0);
			String expiry = st.nextToken();
			neverExpires = expiry.equals("never");
			if (!neverExpires)
			{
				StringTokenizer date = new StringTokenizer(expiry, "-");
				expYear = Integer.parseInt(date.nextToken());
				// The month is stored 0 based, so month 12 becomes 11.
				expMonth = Integer.parseInt(date.nextToken()) - 1;
				expDay = Integer.parseInt(date.nextToken());
				// A fourth part such as "-01" is rejected here. A missing part throws
				// NoSuchElementException, which is caught below.
				if (date.hasMoreTokens() || expMonth < 0 || expMonth > 11 || expDay < 1 || expDay > 31)
					throw new IllegalArgumentException("invalid expiry date");
			}
			boundHost = st.nextToken();
			signature = st.nextToken();
		}
		catch (IllegalArgumentException e)
		{
			// NumberFormatException is an IllegalArgumentException, so a bad number passes through
			// with its own message instead of being wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("invalid key format: " + e);
		}
	}

	/**
	 * @return true if the signature of the key fields is the issuer's
	 */
	public boolean isFormalValid()
	{
		try
		{
			// Any failure here returns false instead of throwing: bad Base64, an algorithm the
			// runtime lacks, or a malformed signature.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(ISSUER_PUBLIC_KEY)));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(publicKey);
			String trimmed = keyString.trim();
			// The signed bytes are the UTF-8 text of the first five fields, without the last ';'.
			// Changing the trim or the charset makes issued keys fail.
			verifier.update(trimmed.substring(0, trimmed.lastIndexOf(';')).getBytes("UTF-8"));
			return verifier.verify(java.util.Base64.getDecoder().decode(signature));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isBoundToHost()
	{
		return !boundHost.equals("*");
	}

	/**
	 * @param ipOrHost an IP address or host name of this machine
	 */
	public boolean matchToHost(String ipOrHost)
	{
		// This compares text only, ignoring case. No name is resolved to an address.
		return boundHost.equalsIgnoreCase(ipOrHost);
	}

	public boolean neverExpires()
	{
		return neverExpires;
	}

	public int getExpYear()
	{
		return expYear;
	}

	/**
	 * @return the month of the last valid day, 0 to 11
	 */
	public int getExpMonth()
	{
		return expMonth;
	}

	public int getExpDay()
	{
		return expDay;
	}

	public int getProductId()
	{
		return productId;
	}

	public int getMaxMajorVersion()
	{
		return maxMajorVersion;
	}

	public int getMaxMinorVersion()
	{
		return maxMinorVersion;
	}

	/**
	 * @return true for the free edition
	 */
	public boolean isOnlyDemo()
	{
		return edition == 'D';
	}

	/**
	 * @return true for the enhanced and the professional edition
	 */
	public boolean isEnhancedEdition()
	{
		// The professional edition counts as enhanced too.
		return edition != 'D';
	}

	/**
	 * @return true for the professional edition
	 */
	public boolean isSslEnabled()
	{
		return edition == 'P';
	}

	/**
	 * @return the key line as read
	 */
	public String toString()
	{
		return keyString;
	}
}
