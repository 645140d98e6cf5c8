package syteto.execagent;

import syteto.femtowebserver.httpd.HttpdConnection;
import syteto.femtowebserver.httpd.HttpdConnectionAdapter;
import syteto.femtowebserver.httpd.HttpdSocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLServerSocketFactory;

/**
  * The https connections of an exec agent started with -https. The server certificate is the one
  * of the Java key store settings of the agent's JVM:
  * -Djavax.net.ssl.keyStore=&lt;file&gt; -Djavax.net.ssl.keyStorePassword=&lt;password&gt;
  */
public class ExecAgentSslSocketConnectionAdapter implements HttpdConnectionAdapter
{
public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress) throws IOException
  {
  // Only the key store property is checked. Without it the agent does not start serving https, and
  // the message tells the operator what to add.
  if (System.getProperty("javax.net.ssl.keyStore") == null)
    {
    throw new IOException("no server certificate - start the exec agent with -Djavax.net.ssl.keyStore=<key store file> -Djavax.net.ssl.keyStorePassword=<password>");
    }
  return SSLServerSocketFactory.getDefault().createServerSocket(port, backlog, bindAddress);
  }

public HttpdConnection createConnection(Socket socket) throws IOException
  {
  // Requests compare against the protocol name "https", e.g. for the default port 443 in
  // HttpRequest.
  return new HttpdSocketConnection(socket, "https");
  }
}
