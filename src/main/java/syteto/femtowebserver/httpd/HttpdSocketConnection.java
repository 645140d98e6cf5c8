/*
 * Wraps an accepted socket as an HttpdConnection: streams and client address come straight from
 * the socket, while the protocol is only the label passed in, which Httpd sets to "http" when no
 * connection adapter is configured.
 */
package syteto.femtowebserver.httpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client connection over a socket (plain, or SSL when a connection adapter made it).
 */
public class HttpdSocketConnection extends HttpdConnection{

	private Socket socket = null;
	private String protocol = null;

	public HttpdSocketConnection(Socket socket, String protocol){
		this.socket = socket;
		this.protocol = protocol;
	}

	public InputStream getInputStream() throws IOException{
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException{
		return socket.getOutputStream();
	}

	public String getProtocol(){
		return protocol;
	}

	public String getClientAddress(){
		// The numeric address text is returned, so no host name lookup is done.
		return socket.getInetAddress().getHostAddress();
	}

	public void closeConnection() throws IOException{
		// Closing the socket also closes both streams returned above.
		socket.close();
	}
}
