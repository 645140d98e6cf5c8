package syteto.femtowebserver.httpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One accepted client connection, as a connection adapter hands it to the server.
 */
public abstract class HttpdConnection{

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	/**
	* @return "http" or "https"
	*/
	public abstract String getProtocol();

	/**
	 * The client's address as text.
	 */
	public abstract String getClientAddress();

	/**
	 * Ends the client connection and its streams.
	 */
	public abstract void closeConnection() throws IOException;
}
