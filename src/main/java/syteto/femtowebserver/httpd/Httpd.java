package syteto.femtowebserver.httpd;

import syteto.femtowebserver.lib.Stdout;
import syteto.femtowebserver.lib.ZoneTime;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The web server: set it up, then start() it. It accepts connections on its port and serves each
 * one in its own HttpdThread (one request per connection).
 */
public class Httpd extends Thread{

	/**
	 * Length of the queue of connections the system holds until accept() takes them.
	 */
	private static final int BACKLOG = 50;

	private HttpdProperties httpdProperties = new HttpdProperties();

	private String bindAddress = null;
	/**
	 * Seconds; run() multiplies by 1000 for setSoTimeout, so 60 gives 60000 ms, and 0 lets reads
	 * wait without limit.
	 */
	private int requestTimeout = 60;
	private String connectionAdapterClass = null;

	public Httpd(){
		super("Httpd");
	}

	/**
	* @param logStream null: no logging
	*/
	public static void setLogStream(PrintStream logStream){
		Stdout.setLogStream(logStream);
	}

	public static void setTimeZone(String timeZone){
		ZoneTime.setDefaultTimeZone(timeZone);
	}

	/**
	* @param welcomePage the path served for "/"
	*/
	public void setWelcomePage(String welcomePage){
		httpdProperties.welcomePage = welcomePage;
	}

	public void setServerName(String serverName){
		httpdProperties.serverName = serverName;
	}

	public void setServerPort(int serverPort){
		httpdProperties.serverPort = serverPort;
	}

	/**
	* serve only files of known web content types
	*/
	public void setRestrictedMimeMapping(){
		httpdProperties.restrictedMimeMapping = true;
	}

	/**
	* @param seconds read timeout of a connection
	*/
	public void setRequestTimeout(int seconds){
		requestTimeout = seconds;
	}

	/**
	* @param className a class that extends HttpdFilter
	*/
	public void addFilter(String className){
		addFilter(className, new String[0]);
	}

	public void addFilter(String className, String[] args){
		httpdProperties.addFilter(className, args);
	}

	/**
	* serve the files of a disk directory under a web path prefix
	*
	* @param webPrefix e.g. "/ReportTemplates"
	*/
	public void addDiskDirectoryPath(String webPrefix, String dirPath){
		httpdProperties.addDiskDirectoryPath(webPrefix, dirPath);
	}

	/**
	* @param bindAddress the local address to listen on (default: all)
	*/
	public void setBindAddress(String bindAddress){
		this.bindAddress = bindAddress;
	}

	/**
	* @param className a class that implements HttpdConnectionAdapter
	*/
	public void setConnectionAdapterClass(String className){
		connectionAdapterClass = className;
	}

	@Override
	public void run(){
		int port = httpdProperties.serverPort;
		HttpdConnectionAdapter adapter = null;
		ServerSocket serverSocket = null;
		try{
			// Resolved inside the try, so an unknown host name is reported as a failed start; null
			// listens on all local addresses.
			InetAddress bind = (bindAddress == null) ? null : InetAddress.getByName(bindAddress);
			if (connectionAdapterClass != null){
				// The class needs a public no-arg constructor; a missing class, or one that is not
				// an HttpdConnectionAdapter, also ends run() here.
				adapter = (HttpdConnectionAdapter)Class.forName(connectionAdapterClass).newInstance();
				serverSocket = adapter.createServerSocket(port, BACKLOG, bind);
			} else {
				serverSocket = new ServerSocket(port, BACKLOG, bind);
			}
		} catch (Exception e){
			// With logging off, a failed start is still printed to standard output.
			if (Stdout.getLogStream() != null){
				Stdout.log("# *** error: web server not started on port " + port + " ***");
				Stdout.log("# ", e);
			} else {
				System.out.println("*** error: web server not started on port " + port + ": " + e + " ***");
			}
			return;
		}
		Stdout.log("# web server listening on port " + port);

		// Never ends; each connection is served in its own HttpdThread, so this loop goes straight
		// back to accept().
		while (true){
			Socket socket = null;
			try{
				socket = serverSocket.accept();
				// Set before the connection is handed on, so the request thread reads with this
				// timeout.
				socket.setSoTimeout(requestTimeout * 1000);
				HttpdConnection connection = (adapter == null) ? new HttpdSocketConnection(socket, "http") : adapter.createConnection(socket);
				new HttpdThread(connection, httpdProperties).start();
			} catch (Exception e){
				Stdout.log("# *** error: connection not accepted ***");
				Stdout.log("# ", e);
				// A failure for one client closes only its socket; the server keeps accepting.
				if (socket != null) try {socket.close();} catch (Exception e2){}
			}
		}
	}
}
