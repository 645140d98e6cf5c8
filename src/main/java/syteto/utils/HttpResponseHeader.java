package syteto.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads and parses the header of an HTTP response (status line and header fields) from an
 * input stream. The stream is left at the first byte of the response content.
 */
public class HttpResponseHeader
{
	private String statusLine = null;
	private int httpStatusCode = -1;
	private Vector header = new Vector();

	/**
	 * @param logVectorInterface a LogVectorInterface that gets the status line, or null
	 * @param in the response stream
	 * @param readTimeoutMillis read timeout set on socket while the header is read (0 = none)
	 * @param socket the connection of the stream, or null
	 * @param logPrefix put before each log line, or null
	 * @throws IOException if the stream ends early; ProtocolException if the status line is not HTTP
	 */
	public HttpResponseHeader(Object logVectorInterface, BufferedInputStream in, int readTimeoutMillis, Socket socket, String logPrefix) throws IOException
	{
		// The timeout stays set on the socket after the header has been read.
		if (socket != null && readTimeoutMillis > 0)
			socket.setSoTimeout(readTimeoutMillis);
		statusLine = readLine(in);
		if (statusLine == null)
			throw new IOException("no HTTP response received");
		StringTokenizer st = new StringTokenizer(statusLine, " ");
		try
		{
			// For "HTTP/1.1 200 OK", the first token must start with "HTTP/" (case ignored) and
			// the second must be an integer. Missing tokens also give ProtocolException.
			if (!st.nextToken().toUpperCase().startsWith("HTTP/"))
				throw new IOException();
			httpStatusCode = Integer.parseInt(st.nextToken());
		}
		catch (Exception e)
		{
			throw new ProtocolException("invalid HTTP response status line: " + statusLine);
		}
		// The object must implement LogVectorInterface, or the cast throws ClassCastException.
		if (logVectorInterface != null)
			((LogVectorInterface) logVectorInterface).log(((logPrefix == null) ? "" : logPrefix) + statusLine);
		String line;
		// The header ends at the first empty line. If the stream ends before that line,
		// IOException is thrown.
		while ((line = readLine(in)) != null && line.length() > 0)
			header.addElement(line);
		if (line == null)
			throw new IOException("incomplete HTTP response header");
	}

	private static String readLine(BufferedInputStream in) throws IOException
	{
		// The header is read byte by byte, so nothing past it is consumed and the stream stays at
		// the first content byte. Each byte becomes one ISO-8859-1 character.
		ByteArrayOutputStream line = new ByteArrayOutputStream(128);
		int c;
		while ((c = in.read()) != -1 && c != '\n')
		{
			// A CR is dropped anywhere in the line, not only before the LF.
			if (c != '\r')
				line.write(c);
		}
		// null only if the stream ended before any byte was read. A last line without LF is still
		// returned.
		if (c == -1 && line.size() == 0)
			return null;
		return line.toString("ISO-8859-1");
	}

	public int getHttpStatusCode()
	{
		return httpStatusCode;
	}

	public String getStatusLine()
	{
		return statusLine;
	}

	/**
	 * @return the header lines "Name: value" (without the status line)
	 */
	public Vector getHeader()
	{
		return header;
	}

	/**
	 * @return the value of the first header field of that name (case ignored), null if absent
	 */
	public String getHeaderField(String name)
	{
		for (int i = 0; i < header.size(); i++)
		{
			String line = (String) header.elementAt(i);
			int colon = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped. For repeated fields the
			// first one wins.
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}
}
