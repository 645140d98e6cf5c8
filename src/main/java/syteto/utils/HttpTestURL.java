/*
 * Performs one HTTP call over a new plain socket and keeps the request, the response and the step
 * timings. execute walks fixed steps (connect, send, wait for the first response byte, read the
 * header through HttpResponseHeader, read the content, check status and MIME type) and sets
 * executionStep before each, so a failure shows the step it stopped in. Each exception kind is
 * turned by fail into a negative status, and the socket is closed and the total time taken in
 * every case. writeObject and readObject carry the request, outcome and response, and readObject
 * derives content length and type again from the stored header.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

/**

Title: HttpTestURL
executes one HTTP call (plain HTTP over a new connection) and keeps what was sent and
received: the snapshot of a failed call is stored with its PerformanceDataRecordFailureInfo.

Status: the HTTP status code, or a negative code if the call failed before a status was received.
Status type: 0 = passed, or the kind of failure (STATUS_TYPE_xxx).
*/
public class HttpTestURL
{
	// negative status codes
	public static final int STATUS_NO_RESPONSE = -2;
	/**
	 * Negative codes are stored in status by fail; httpStatusToString names each of them.
	 */
	public static final int STATUS_INVALID_HTTP_DATA = -7;
	public static final int STATUS_CONNECTION_ABORTED = -8;
	public static final int STATUS_CONNECTION_REFUSED = -9;
	public static final int STATUS_UNKNOWN_HOST = -10;
	public static final int STATUS_PROXY_CONNECTION_FAILED = -11;
	public static final int STATUS_NO_CLIENT_SOCKET = -98;

	// status types
	public static final int STATUS_TYPE_PASSED = 0;
	/**
	 * execute sets only PASSED, UNEXPECTED_STATUS_CODE and MIME_TYPE_MISMATCH; readObject can
	 * restore any value.
	 */
	public static final int STATUS_TYPE_UNEXPECTED_STATUS_CODE = 10;
	public static final int STATUS_TYPE_MIME_TYPE_MISMATCH = 12;
	public static final int STATUS_TYPE_CONTENT_SIZE_MISMATCH = 14;
	public static final int STATUS_TYPE_NO_CONTENT = 16;
	public static final int STATUS_TYPE_TEXT_NOT_FOUND = 18;
	public static final int STATUS_TYPE_ERROR_TEXT_FOUND = 19;
	public static final int STATUS_TYPE_VAR_EXTRACTION_FAILED = 20;

	// execution steps
	public static final int STEP_NOT_STARTED = 0;
	/**
	 * The steps ascend in the order execute passes them, and executionStep keeps the last one
	 * begun, so after a failure it names the failing step.
	 */
	public static final int STEP_OPEN_CONNECTION = 1;
	public static final int STEP_TRANSMIT_REQUEST = 2;
	public static final int STEP_WAIT_RESPONSE_HEADER = 3;
	public static final int STEP_RECEIVE_RESPONSE_HEADER = 4;
	public static final int STEP_RECEIVE_RESPONSE_CONTENT = 5;
	public static final int STEP_CHECK_RESPONSE = 6;

	private String protocol = "http";
	private String host = null;
	private int port = 80;
	private byte[] requestHeader = null;
	private byte[] requestContent = null;
	private int timeoutSeconds = 0;
	private Integer expectedHttpStatus = null;
	private String expectedMimeType = null;
	private LogVector logVector = null;

	/**
	 * Stays 0 until execute or readObject sets it.
	 */
	private int status = 0;
	private int statusType = STATUS_TYPE_PASSED;
	private int executionStep = STEP_NOT_STARTED;
	private Vector header = null;
	private String contentType = null;
	/**
	 * -1 means the response header has no Content-Length, in which case the content is read until
	 * the connection closes.
	 */
	private long contentLength = -1;
	byte[] responseContent = null;
	private long totalTime = -1;
	// times of the execution steps in milliseconds, -1 = step not completed
	long networkEstablishTime = -1;
	long requestTransmitTime = -1;
	long responseHeaderWaitTime = -1;
	long responseHeaderReceiveTime = -1;
	long responseContentReceiveTime = -1;
	// bytes sent and received on the network connection
	long transferredBytes = 0;

	/** empty constructor, used before readObject() */
	public HttpTestURL()
	{
	}

	/**
	 * @param protocol "http"
	 * @param requestHeader full request header, e.g. "GET /index.html HTTP/1.0\r\n\r\n"
	 * @param requestContent request content or null
	 * @param timeoutSeconds timeout for connecting and for each read
	 * @param expectedHttpStatus if not null: any other HTTP status is a failure
	 * @param expectedMimeType if not null: a response of another MIME type is a failure
	 * @param logVector if not null: receives the log of the call
	 */
	public HttpTestURL( final String protocol, final String host, final int port, final String requestHeader, final byte[] requestContent, final int timeoutSeconds, final Integer expectedHttpStatus, final String expectedMimeType, final LogVector logVector )
	{
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		// ISO-8859-1 gives one byte per character, so the array length is the byte count written
		// to the network.
		this.requestHeader = requestHeader.getBytes( StandardCharsets.ISO_8859_1 );
		this.requestContent = requestContent;
		this.timeoutSeconds = timeoutSeconds;
		this.expectedHttpStatus = expectedHttpStatus;
		this.expectedMimeType = expectedMimeType;
		this.logVector = logVector;
	}

	private void log( final String text )
	{
		if( logVector != null )
			logVector.log( text );
	}

	/** executes the HTTP call
	 @return the HTTP status code, or a negative status if no valid response was received */
	public int execute()
	{
		final long startTime = System.currentTimeMillis();
		long stepTime = startTime;
		// Created before the try so that the finally block can close it even when connect fails.
		Socket socket = new Socket();
		try
		{
			executionStep = STEP_OPEN_CONNECTION;
			log( "connect to " + host + ":" + port );
			// Seconds are turned into milliseconds; a timeout of 0 means no limit for the connect
			// and for each read.
			socket.connect( new InetSocketAddress( host, port ), timeoutSeconds * 1000 );
			socket.setSoTimeout( timeoutSeconds * 1000 );
			networkEstablishTime = System.currentTimeMillis() - stepTime;

			executionStep = STEP_TRANSMIT_REQUEST;
			stepTime = System.currentTimeMillis();
			OutputStream out = new BufferedOutputStream( socket.getOutputStream() );
			out.write( requestHeader );
			transferredBytes += requestHeader.length;
			if( requestContent != null )
			{
				out.write( requestContent );
				transferredBytes += requestContent.length;
			}
			out.flush();
			requestTransmitTime = System.currentTimeMillis() - stepTime;
			// Logs only the request line, the first token when the header is split at CR and LF.
			log( "request transmitted: " + new StringTokenizer( new String( requestHeader, StandardCharsets.ISO_8859_1 ), "\r\n" ).nextToken() );

			executionStep = STEP_WAIT_RESPONSE_HEADER;
			stepTime = System.currentTimeMillis();
			BufferedInputStream in = new BufferedInputStream( socket.getInputStream() );
			// One byte is read to time the wait for the response apart from its reception; reset()
			// puts it back so the status line reaches HttpResponseHeader whole. An immediate end
			// of stream becomes an EOFException and thus a connection-aborted status.
			in.mark( 1 );
			if( in.read() == -1 )
				throw new EOFException( "connection closed without response" );
			in.reset();
			responseHeaderWaitTime = System.currentTimeMillis() - stepTime;

			executionStep = STEP_RECEIVE_RESPONSE_HEADER;
			stepTime = System.currentTimeMillis();
			// No timeout is passed, so the read timeout set on the socket after connecting governs
			// the header reads.
			HttpResponseHeader responseHeader = new HttpResponseHeader( null, in, 0, null, null );
			Vector lines = new Vector();
			lines.addElement( responseHeader.getStatusLine() );
			lines.addAll( responseHeader.getHeader() );
			// Counts each line plus 2 for CR LF and then 2 for the empty end line: "HTTP/1.1 200
			// OK" (15 characters) and one 20-character field give 17 + 22 + 2 = 41.
			for( int i = 0; i < lines.size(); i++ )
				transferredBytes += ((String)lines.elementAt( i )).length() + 2;
			transferredBytes += 2;
			header = lines;
			status = responseHeader.getHttpStatusCode();
			// A Content-Length that is not a number throws NumberFormatException here, which is
			// caught below as invalid HTTP data.
			parseResponseHeader();
			responseHeaderReceiveTime = System.currentTimeMillis() - stepTime;
			log( "response header received: " + responseHeader.getStatusLine() );

			executionStep = STEP_RECEIVE_RESPONSE_CONTENT;
			stepTime = System.currentTimeMillis();
			// Responses to HEAD and those with status 1xx, 204 or 304 carry no content, and a
			// Content-Length of 0 also skips reading, leaving responseContent null.
			final boolean noContent = new String( requestHeader, StandardCharsets.ISO_8859_1 ).startsWith( "HEAD " ) || status < 200 || status == 204 || status == 304;
			if( !noContent && contentLength != 0 )
			{
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// With a Content-Length the loop stops once at least that many bytes arrived, so a
				// final read can overshoot: a length of 100 and one read of 150 bytes keeps all
				// 150.
				for( int n = in.read( buffer ); n != -1; n = in.read( buffer ) )
				{
					content.write( buffer, 0, n );
					transferredBytes += n;
					if( contentLength >= 0 && content.size() >= contentLength )
						break;
				}
				responseContent = content.toByteArray();
				// Fewer bytes than declared raise an EOFException, which ends as
				// STATUS_CONNECTION_ABORTED.
				if( contentLength >= 0 && responseContent.length < contentLength )
					throw new EOFException( "connection closed after " + responseContent.length + " of " + contentLength + " content bytes" );
			}
			responseContentReceiveTime = System.currentTimeMillis() - stepTime;
			log( "response content received: " + getResponseContentSize() + " bytes" );

			executionStep = STEP_CHECK_RESPONSE;
			// The status is checked first, and the MIME type only if the status matched.
			// contentType is upper case, so the expected type is upper-cased for the prefix test:
			// "text/html" matches "TEXT/HTML; CHARSET=UTF-8", while a missing Content-Type counts
			// as a mismatch.
			if( expectedHttpStatus != null && status != expectedHttpStatus.intValue() )
				statusType = STATUS_TYPE_UNEXPECTED_STATUS_CODE;
			else if( expectedMimeType != null && (contentType == null || !contentType.startsWith( expectedMimeType.toUpperCase() )) )
				statusType = STATUS_TYPE_MIME_TYPE_MISMATCH;
			if( statusType != STATUS_TYPE_PASSED )
				log( "*** error: " + getErrorTypeString() );
		}
		catch( UnknownHostException ex )
		{
			// The narrower exceptions are caught before IOException, of which they are subclasses,
			// so each gets its own negative status.
			fail( STATUS_UNKNOWN_HOST, ex.toString() );
		}
		catch( ConnectException ex )
		{
			fail( STATUS_CONNECTION_REFUSED, ex.toString() );
		}
		catch( NoRouteToHostException ex )
		{
			fail( STATUS_CONNECTION_REFUSED, ex.toString() );
		}
		catch( SocketTimeoutException ex )
		{
			fail( STATUS_NO_RESPONSE, ex.toString() );
		}
		catch( ProtocolException ex )
		{
			fail( STATUS_INVALID_HTTP_DATA, ex.toString() );
		}
		catch( IOException ex )
		{
			fail( STATUS_CONNECTION_ABORTED, ex.toString() );
		}
		catch( NumberFormatException ex )
		{
			// Raised by Long.parseLong on a Content-Length field that is not a number.
			fail( STATUS_INVALID_HTTP_DATA, ex.toString() );
		}
		finally
		{
			// Taken in the finally block, so failed calls also have a total time.
			totalTime = System.currentTimeMillis() - startTime;
			try
			{
				socket.close();
			}
			catch( IOException ex )
			{}
		}
		// After a failure this is the negative code set by fail.
		return status;
	}

	private int fail( final int negativeStatus, final String text )
	{
		status = negativeStatus;
		// Every failure gets this type, so getErrorTypeString sees status < 0 and returns the text
		// of the negative code.
		statusType = STATUS_TYPE_UNEXPECTED_STATUS_CODE;
		log( "*** error: " + httpStatusToString( status ) + " - " + text );
		return status;
	}

	/** takes content length and MIME type from the response header */
	private void parseResponseHeader()
	{
		// Any NumberFormatException from parsing goes to the caller: execute reports it as invalid
		// HTTP data, readObject ignores it.
		String length = getHeaderField( header, "Content-Length" );
		if( length != null )
			contentLength = Long.parseLong( length );
		contentType = getHeaderField( header, "Content-Type" );
		if( contentType != null )
			contentType = contentType.toUpperCase();
	}

	/** @return the value of the named field of the header lines (status or request line first), or null */
	private static String getHeaderField( final Vector lines, final String name )
	{
		// Starts at index 1 to skip the status or request line; a null vector yields null. The
		// name is matched trimmed and case-insensitively, and the first matching line wins.
		for( int i = 1; lines != null && i < lines.size(); i++ )
		{
			String line = (String)lines.elementAt( i );
			int colon = line.indexOf( ':' );
			if( colon > 0 && line.substring( 0, colon ).trim().equalsIgnoreCase( name ) )
				return line.substring( colon + 1 ).trim();
		}
		return null;
	}

	public int getStatus()
	{
		return status;
	}

	public int getStatusType()
	{
		return statusType;
	}

	public int getExecutionStep()
	{
		return executionStep;
	}

	/** @return a short description of the failure */
	public String getErrorTypeString()
	{
		if( statusType == STATUS_TYPE_UNEXPECTED_STATUS_CODE )
		{
			// E.g. expected 200 but received 404 gives "unexpected HTTP status code 404 (Not
			// Found)", while -9 gives "network connection refused or no route to host".
			if( status < 0 )
				return httpStatusToString( status );
			return "unexpected HTTP status code " + status + " (" + httpStatusToString( status ) + ")";
		}
		return statusTypeToString( statusType );
	}

	/** @return the response header lines, the status line first, or null if no response header was received */
	public Vector getHeader()
	{
		return header;
	}

	/** @return the MIME type of the response in upper case, or null */
	public String getContentType()
	{
		return contentType;
	}

	/** @return the content length of the response header, or the received size if the header has none */
	public long getContentLength()
	{
		// -1 (no Content-Length) falls back to the number of bytes received.
		if( contentLength >= 0 )
			return contentLength;
		return getResponseContentSize();
	}

	public long getResponseContentSize()
	{
		if( responseContent == null )
			return 0;
		return responseContent.length;
	}

	public boolean hasContent()
	{
		return responseContent != null && responseContent.length > 0;
	}

	public boolean isAsciiContent()
	{
		return hasContent() && Lib.isAsciiContent( responseContent, 512 );
	}

	/** @return the response content as lines */
	public Vector getContentStringVector()
	{
		Vector lines = new Vector();
		if( responseContent == null )
			return lines;
		// Each byte becomes one character; the text is split at LF and one trailing CR is dropped,
		// so "a\r\nb\n" gives "a" and "b", and an empty line in between stays an empty element.
		String content = new String( responseContent, StandardCharsets.ISO_8859_1 );
		int start = 0;
		while( start < content.length() )
		{
			int end = content.indexOf( '\n', start );
			if( end == -1 )
				end = content.length();
			String line = content.substring( start, end );
			if( line.endsWith( "\r" ) )
				line = line.substring( 0, line.length() - 1 );
			lines.addElement( line );
			start = end + 1;
		}
		return lines;
	}

	public byte[] getRequestHeader()
	{
		return requestHeader;
	}

	public byte[] getRequestContent()
	{
		return requestContent;
	}

	/** @return path and query of the request line, or null */
	public String getRequestFile()
	{
		// Parses the stored request header anew on every call.
		return getRequestHeaderObject().getTargetPath();
	}

	/** @return true if the request content is XML data */
	public boolean isXmlRequest()
	{
		Vector lines = new Vector();
		// The first token is the request line, which getHeaderField skips. The request counts as
		// XML only with content present and a Content-Type containing "xml" in any case, e.g.
		// "application/soap+xml".
		StringTokenizer st = new StringTokenizer( new String( requestHeader, StandardCharsets.ISO_8859_1 ), "\r\n" );
		while( st.hasMoreTokens() )
			lines.addElement( st.nextToken() );
		String type = getHeaderField( lines, "Content-Type" );
		return requestContent != null && type != null && type.toLowerCase().indexOf( "xml" ) >= 0;
	}

	public HttpRequestHeader getRequestHeaderObject()
	{
		// The SSL flag is derived from the protocol name "https", ignoring case.
		return new HttpRequestHeader( new String( requestHeader, StandardCharsets.ISO_8859_1 ), protocol.equalsIgnoreCase( "https" ), host, port );
	}

	/** @return the time of the whole call in milliseconds */
	public long getTotalTime()
	{
		return totalTime;
	}

	public static String httpStatusToString( final int status )
	{
		// Covers the negative codes of this class and the standard HTTP codes; any other value
		// gives the unknown text.
		switch( status )
		{
			case STATUS_NO_RESPONSE: return "no response from web server (timeout)";
			case STATUS_INVALID_HTTP_DATA: return "invalid HTTP protocol data received";
			case STATUS_CONNECTION_ABORTED: return "network connection aborted by peer";
			case STATUS_CONNECTION_REFUSED: return "network connection refused or no route to host";
			case STATUS_UNKNOWN_HOST: return "TCP/IP hostname not found";
			case STATUS_PROXY_CONNECTION_FAILED: return "network connection to proxy server failed";
			case STATUS_NO_CLIENT_SOCKET: return "no more client sockets available on load source";
			case 100: return "Continue";
			case 101: return "Switching Protocols";
			case 102: return "Processing";
			case 200: return "OK";
			case 201: return "Created";
			case 202: return "Accepted";
			case 203: return "Non-Authoritative Information";
			case 204: return "No Content";
			case 205: return "Reset Content";
			case 206: return "Partial Content";
			case 207: return "Multi-Status";
			case 300: return "Multiple Choices";
			case 301: return "Moved Permanently";
			case 302: return "Found";
			case 303: return "See Other";
			case 304: return "Not Modified";
			case 305: return "Use Proxy";
			case 307: return "Temporary Redirect";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 402: return "Payment Required";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 405: return "Method Not Allowed";
			case 406: return "Not Acceptable";
			case 407: return "Proxy Authentication Required";
			case 408: return "Request Timeout";
			case 409: return "Conflict";
			case 410: return "Gone";
			case 411: return "Length Required";
			case 412: return "Precondition Failed";
			case 413: return "Request Entity Too Large";
			case 414: return "Request-URI Too Long";
			case 415: return "Unsupported Media Type";
			case 416: return "Requested Range Not Satisfiable";
			case 417: return "Expectation Failed";
			case 422: return "Unprocessable Entity";
			case 423: return "Locked";
			case 424: return "Failed Dependency";
			case 500: return "Internal Server Error";
			case 501: return "Not Implemented";
			case 502: return "Bad Gateway";
			case 503: return "Service Unavailable";
			case 504: return "Gateway Timeout";
			case 505: return "HTTP Version Not Supported";
			case 507: return "Insufficient Storage";
		}
		return "*** unknown status code ***";
	}

	public static String statusTypeToString( final int statusType )
	{
		switch( statusType )
		{
			case STATUS_TYPE_PASSED: return "passed";
			case STATUS_TYPE_UNEXPECTED_STATUS_CODE: return "unexpected HTTP status code";
			case STATUS_TYPE_MIME_TYPE_MISMATCH: return "MIME type mismatch";
			case STATUS_TYPE_CONTENT_SIZE_MISMATCH: return "content size mismatch";
			case STATUS_TYPE_NO_CONTENT: return "no response content received";
			case STATUS_TYPE_TEXT_NOT_FOUND: return "expected text not found in content";
			case STATUS_TYPE_ERROR_TEXT_FOUND: return "error text found in content";
			case STATUS_TYPE_VAR_EXTRACTION_FAILED: return "session variable extraction failed";
		}
		return "unknown error";
	}

	public static String executionStepToString( final int executionStep )
	{
		switch( executionStep )
		{
			case STEP_NOT_STARTED: return "Not Started";
			case STEP_OPEN_CONNECTION: return "Open Network Connection";
			case STEP_TRANSMIT_REQUEST: return "Transmit Request";
			case STEP_WAIT_RESPONSE_HEADER: return "Wait for Response Header";
			case STEP_RECEIVE_RESPONSE_HEADER: return "Receive Response Header";
			case STEP_RECEIVE_RESPONSE_CONTENT: return "Receive Response Content";
			case STEP_CHECK_RESPONSE: return "Check Response";
		}
		return "Unknown Step";
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		// readObject must read in exactly this order. The timeout, the expected status and type,
		// the log, the step timings and transferredBytes are not written.
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		ObjectTransfer.writeObjectString( out, protocol );
		ObjectTransfer.writeObjectString( out, host );
		out.writeInt( port );
		ObjectTransfer.writeObjectByteArray( out, requestHeader );
		ObjectTransfer.writeObjectByteArray( out, requestContent );
		out.writeInt( status );
		out.writeInt( statusType );
		out.writeInt( executionStep );
		ObjectTransfer.writeObjectStringVector( out, header );
		ObjectTransfer.writeObjectByteArray( out, responseContent );
		out.writeLong( totalTime );
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		protocol = ObjectTransfer.readObjectString( in );
		host = ObjectTransfer.readObjectString( in );
		port = in.readInt();
		requestHeader = ObjectTransfer.readObjectByteArray( in );
		requestContent = ObjectTransfer.readObjectByteArray( in );
		status = in.readInt();
		statusType = in.readInt();
		executionStep = in.readInt();
		header = ObjectTransfer.readObjectStringVector( in );
		responseContent = ObjectTransfer.readObjectByteArray( in );
		totalTime = in.readLong();
		// Content type and length are not stored but derived again from the header; a bad
		// Content-Length is ignored here, and a null header leaves both unset.
		try
		{
			parseResponseHeader();
		}
		catch( NumberFormatException ex )
		{}
	}
}

/* ----------------- end of file ------------------------------ */
