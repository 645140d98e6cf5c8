package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The outgoing ("next") proxy server through which the recording proxy and the load tests
 * reach the web servers. Inactive when no host is set.
 */
public class NextProxyConfig {

	private String host = null;
	private int port = -1;

	public NextProxyConfig() {
		super();
	}

	public NextProxyConfig(String host, int port) {
		super();
		this.host = host;
		this.port = port;
	}

	public boolean isActive() {
		// Needs a non-empty host and a positive port; the default port -1 keeps a bare instance
		// inactive.
		return (host != null) && (host.length() > 0) && (port > 0);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		// A version tag goes first; readObject must read the same fields in the same order.
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		ObjectTransfer.writeObjectString(dout, host);
		dout.writeInt(port);
	}

	public void readObject(DataInputStream din) throws IOException {
		// The version tag is read and not checked.
		ObjectTransfer.readObjectString(din);
		host = ObjectTransfer.readObjectString(din);
		port = din.readInt();
	}

}
