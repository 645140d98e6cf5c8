/*
 * Holds the details of one sampled URL call, taken from an HttpTestURL when the call has run. The
 * five step times and the value of a "dynaTrace" response header line are always copied. The
 * request and response headers are kept only from extension type 2 up, and the contents only from
 * type 3 up. The extTypeSupports methods compare the type against these thresholds. writeObject
 * and readObject use one fixed field order, and readObject overwrites every field.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**

Title: PerformanceDataTickExtension
details of one sampled URL call: the times of its execution steps and, depending on the
extension type, its request and response headers and contents.

Extension types: 0 = none, 1 = times, 2 = times and headers, 3 = times, headers and contents.
*/
public class PerformanceDataTickExtension
{
	/**
	 * The values rise with the amount of detail kept, so each extTypeSupports check is a single >=
	 * comparison and includes everything the lower types keep.
	 */
	public static final int EXT_TYPE_NONE = 0;
	public static final int EXT_TYPE_TIMES = 1;
	public static final int EXT_TYPE_TIMES_HEADERS = 2;
	public static final int EXT_TYPE_TIMES_HEADERS_CONTENTS = 3;

	private int extType = EXT_TYPE_NONE;
	/**
	 * -1 marks a step time that was not measured; PerformanceDataRecord's step averages skip
	 * negative times.
	 */
	private long networkEstablishTime = -1;
	private long requestTransmitTime = -1;
	private long responseHeaderWaitTime = -1;
	private long responseHeaderReceiveTime = -1;
	private long responseContentReceiveTime = -1;
	private String requestHeaderString = null;
	private byte[] requestContent = null;
	private String responseHeaderString = null;
	private byte[] responseContent = null;
	private String dynaTraceResponseHeaderFieldValue = null;

	/** empty constructor, used before readObject() */
	public PerformanceDataTickExtension()
	{
	}

	/** takes the details of an executed call */
	public PerformanceDataTickExtension( final int extType, final HttpTestURL url )
	{
		this.extType = extType;
		networkEstablishTime = url.networkEstablishTime;
		requestTransmitTime = url.requestTransmitTime;
		responseHeaderWaitTime = url.responseHeaderWaitTime;
		responseHeaderReceiveTime = url.responseHeaderReceiveTime;
		responseContentReceiveTime = url.responseContentReceiveTime;
		Vector header = url.getHeader();
		StringBuffer responseHeader = new StringBuffer();
		// A null header vector leaves the response header empty and the dynaTrace value null. Each
		// line gets a trailing CRLF, so the lines ["A", "B"] become "A\r\nB\r\n".
		for( int i = 0; header != null && i < header.size(); i++ )
		{
			String line = (String)header.elementAt( i );
			responseHeader.append( line ).append( "\r\n" );
			// The match ignores case, and when several lines match, the last one wins. For
			// example, "DynaTrace:  x1 " gives "x1": the first 10 characters are cut off and the
			// rest is trimmed.
			if( line.toLowerCase().startsWith( "dynatrace:" ) )
				dynaTraceResponseHeaderFieldValue = line.substring( "dynatrace:".length() ).trim();
		}
		// The response header string is also kept under this check; its threshold matches
		// extTypeSupportsResponseHeader. Type 1 keeps only the times and the dynaTrace value.
		if( extTypeSupportsRequestHeader( extType ) )
		{
			// ISO-8859-1 maps each byte to exactly one character, so the header bytes are kept
			// without loss.
			requestHeaderString = new String( url.getRequestHeader(), StandardCharsets.ISO_8859_1 );
			responseHeaderString = responseHeader.toString();
		}
		// This check also covers the response content; both content checks use the same threshold,
		// type 3.
		if( extTypeSupportsRequestContent( extType ) )
		{
			requestContent = url.getRequestContent();
			responseContent = url.responseContent;
		}
	}

	public static boolean extTypeSupportsRequestHeader( final int extType )
	{
		// For example, type 2 or 3 returns true, and type 0 or 1 returns false.
		return extType >= EXT_TYPE_TIMES_HEADERS;
	}

	public static boolean extTypeSupportsRequestContent( final int extType )
	{
		return extType >= EXT_TYPE_TIMES_HEADERS_CONTENTS;
	}

	public static boolean extTypeSupportsResponseHeader( final int extType )
	{
		return extType >= EXT_TYPE_TIMES_HEADERS;
	}

	public static boolean extTypeSupportsResponseContent( final int extType )
	{
		return extType >= EXT_TYPE_TIMES_HEADERS_CONTENTS;
	}

	public int getExtType()
	{
		return extType;
	}

	public long getNetworkEstablishTime()
	{
		return networkEstablishTime;
	}

	public long getRequestTransmitTime()
	{
		return requestTransmitTime;
	}

	public long getResponseHeaderWaitTime()
	{
		return responseHeaderWaitTime;
	}

	public long getResponseHeaderReceiveTime()
	{
		return responseHeaderReceiveTime;
	}

	public long getResponseContentReceiveTime()
	{
		return responseContentReceiveTime;
	}

	public String getRequestHeaderString()
	{
		return requestHeaderString;
	}

	public byte[] getRequestContent()
	{
		return requestContent;
	}

	public String getResponseHeaderString()
	{
		return responseHeaderString;
	}

	public byte[] getResponseContent()
	{
		return responseContent;
	}

	/** @return the value of the response header field "dynaTrace", or null */
	public String getDynaTraceResponseHeaderFieldValue()
	{
		return dynaTraceResponseHeaderFieldValue;
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		// The fields are written in the exact order that readObject reads them back; changing one
		// side breaks the stream for every object that follows.
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeInt( extType );
		out.writeLong( networkEstablishTime );
		out.writeLong( requestTransmitTime );
		out.writeLong( responseHeaderWaitTime );
		out.writeLong( responseHeaderReceiveTime );
		out.writeLong( responseContentReceiveTime );
		ObjectTransfer.writeObjectString( out, requestHeaderString );
		ObjectTransfer.writeObjectByteArray( out, requestContent );
		ObjectTransfer.writeObjectString( out, responseHeaderString );
		ObjectTransfer.writeObjectByteArray( out, responseContent );
		ObjectTransfer.writeObjectString( out, dynaTraceResponseHeaderFieldValue );
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		// The string is read only to advance the stream past it; its value is not used.
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		extType = in.readInt();
		networkEstablishTime = in.readLong();
		requestTransmitTime = in.readLong();
		responseHeaderWaitTime = in.readLong();
		responseHeaderReceiveTime = in.readLong();
		responseContentReceiveTime = in.readLong();
		requestHeaderString = ObjectTransfer.readObjectString( in );
		requestContent = ObjectTransfer.readObjectByteArray( in );
		responseHeaderString = ObjectTransfer.readObjectString( in );
		responseContent = ObjectTransfer.readObjectByteArray( in );
		dynaTraceResponseHeaderFieldValue = ObjectTransfer.readObjectString( in );
	}
}

/* ----------------- end of file ------------------------------ */
