package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
  * The server of the plain exec agent protocol: accepts the connections on the agent's port and
  * serves each one in an ExecAgentClientThread. The thread ends if the port cannot be opened.
  */
public class ExecAgentDispatcherThread extends Thread {
  private int port = -1;
  private String bindAddress = null;
  private Vector restrictedIps = null;

  /**
    * @param bindAddress null: all local addresses
    * @param restrictedIps the remote ip addresses allowed to connect, empty: all
    */
  public ExecAgentDispatcherThread(int port, String bindAddress, Vector restrictedIps) {
    super("ExecAgentDispatcherThread");
    this.port = port;
    this.bindAddress = bindAddress;
    this.restrictedIps = restrictedIps;
  }

  public void run() {
    ServerSocket serverSocket = null;
    try {
      // Backlog of 50 pending connections. A null address binds all local addresses.
      serverSocket = new ServerSocket(port, 50, (bindAddress == null) ? null : InetAddress.getByName(bindAddress));
    }
    catch (IOException e) {
      Stdout.log("*** error: exec agent not started on port " + port + ": " + e + " ***");
      return;
    }
    Stdout.log("exec agent ready on port " + port);
    while (true) {
      try {
        Socket socket = serverSocket.accept();
        String remoteIp = socket.getInetAddress().getHostAddress();
        // Compared as text with getHostAddress(), so entries must be numeric addresses in that
        // form, not host names. An empty list lets every client in.
        if ((restrictedIps.size() > 0) && !restrictedIps.contains(remoteIp)) {
          Stdout.log("*** connection from " + remoteIp + " refused: not in the list of allowed ip addresses ***");
          socket.close();
          continue;
        }
        // One thread per connection; this loop only accepts.
        new ExecAgentClientThread(socket).start();
      }
      catch (IOException e) {
        // An accept failure is logged and the loop goes on; once the port is bound the thread does
        // not end.
        Stdout.log("*** error: connection not accepted: " + e + " ***");
      }
    }
  }
}
