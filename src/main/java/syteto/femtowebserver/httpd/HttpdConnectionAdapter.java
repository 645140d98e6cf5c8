package syteto.femtowebserver.httpd;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes the server socket and the client connections of a web server, e.g. for SSL. Named by
 * Httpd.setConnectionAdapterClass; the class needs a public no-arg constructor. Without one the
 * server uses plain sockets.
 */
public interface HttpdConnectionAdapter{

	/**
	* @param bindAddress null: all local addresses
	*/
	ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress) throws IOException;

	/**
	 * Wraps each accepted socket, whose read timeout is already set; an exception here closes that
	 * socket and the server goes on accepting.
	 */
	HttpdConnection createConnection(Socket socket) throws IOException;
}
