package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**

Title: ScreenshotImage
the screenshot of a web page, stored with the page's PerformanceDataRecord.
*/
public class ScreenshotImage
{
	private int width = 0;
	private int height = 0;
	private byte[] imageData = null;
	private String textDescription = "";

	/** empty constructor, used before readObject() */
	public ScreenshotImage()
	{
	}

	/** @return the width of the image scaled to the passed height, keeping the aspect ratio */
	public int calcNewWidth( final int newHeight )
	{
		if( height <= 0 )
			return 0;
		// Float math rounded to the nearest pixel, e.g. an 800x600 image scaled to height 150
		// gives 800*150/600 = 200.
		return Math.round( (float)width * newHeight / height );
	}

	/** @return the MD5 sum of the image data, used as key of the image */
	public String calcMD5()
	{
		// ISO-8859-1 maps each byte to one char, so the string carries the bytes unchanged; null
		// image data is hashed as an empty text.
		MD5 md5 = new MD5( imageData == null ? "" : new String( imageData, StandardCharsets.ISO_8859_1 ) );
		md5.calc();
		return md5.toString();
	}

	public String getTextDescription()
	{
		return textDescription;
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeInt( width );
		out.writeInt( height );
		ObjectTransfer.writeObjectByteArray( out, imageData );
		ObjectTransfer.writeObjectString( out, textDescription );
	}

	/**
	 * Fields must be read in the order writeObject writes them: version, width, height, image
	 * bytes, text.
	 */
	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		width = in.readInt();
		height = in.readInt();
		imageData = ObjectTransfer.readObjectByteArray( in );
		textDescription = ObjectTransfer.readObjectString( in );
		// Keeps getTextDescription non-null even when readObjectString returns null.
		if( textDescription == null )
			textDescription = "";
	}
}

/* ----------------- end of file ------------------------------ */
