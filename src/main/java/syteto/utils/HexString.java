package syteto.utils;

/** 
 *
 Helper class for converting a byte[] to a hex string and output
 vvvvvv
 1F,03,03,0C,00,14,05,09,00,00,10,00,10,00,10,00
 _................
 ^^^^^^

 Title: HexString <BR><BR> 
 */
public class HexString
{
	private static final char[] HEX_CHAR = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

	private byte[] buffer = null;
	private String hexString = null;

	public HexString( final byte[] buffer )
	{
		this.buffer = buffer;
		if( buffer != null )
			hexString = toHexString( buffer );
	}

	/** returns one byte of the buffer as hex value.
	 * @return hex-value of byte. Result is "00" to "FF".
	 */
	public String getByteAsHex( final int byteOffset )
	{
		// Two hex characters per byte, so offset n covers characters 2n and 2n+1 (offset 0 of
		// {0x1F} gives "1F"). A null buffer leaves hexString null, and this call throws.
		return hexString.substring( byteOffset * 2, byteOffset * 2 + 2 );
	}

	/** converts one byte to char. Binary bytes are replaced with a '.' (period)
	 * @return value of byte as char.
	 */
	public char getByteAsChar( final int byteOffset )
	{
		final byte b = buffer[byteOffset];
		// Java bytes are signed, so 0x80..0xFF are negative and show as '.'. Only 0x20..0x7E show
		// as themselves.
		if( b >= 0x20 && b < 0x7f )
			return (char)b;
		else
			return '.';
	}

	public String getByteAsHtmlChar( final int byteOffset )
	{
		final byte b = buffer[byteOffset];
		// These checks must come before the printable-range test, since all of these characters
		// are printable. Space becomes &nbsp; so runs of spaces stay visible.
		if( b == '<' )
			return "&lt;";
		if( b == '>' )
			return "&gt;";
		if( b == '"' )
			return "&quot;";
		if( b == '&' )
			return "&amp;";
		if( b == ' ' )
			return "&nbsp;";
		if( b == '\'' )
			return "&#039;";
		if( b == '/' )
			return "&#047;";
		if( b == '\\' )
			return "&#092;";
		if( b >= 0x20 && b < 0x7f )
			return "" + (char)b;
		else
			return "&iquest;";
	}

	/** converts byte array to a string of hex values
	 * @return hex-string of byte-array
	 */
	private static String toHexString( byte[] b )
	{
		final StringBuffer sb = new StringBuffer( b.length * 2 );
		for( int i = 0; i < b.length; i++ ) 
		{
			// Masking before the unsigned shift gives an index 0..15 even for negative bytes:
			// (byte)0xA5 gives 'A' then '5'.
			sb.append( HEX_CHAR[( b[i] & 0xf0 ) >>> 4] );
			sb.append( HEX_CHAR[b[i] & 0x0f] );
		}
		return sb.toString();
	}
}

/* ----------------- end of file ------------------------------ */
