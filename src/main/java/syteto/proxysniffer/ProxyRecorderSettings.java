/*
 * Wraps the next proxy configuration and writes it to a stream or reads it back, after a version
 * string that readObject reads and drops.
 */
package syteto.proxysniffer;

import syteto.utils.NextProxyConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The settings of the recording proxy that the GUI reads: the outgoing (next) proxy.
 */
public class ProxyRecorderSettings {

	private NextProxyConfig nextProxyConfig = new NextProxyConfig();

	public ProxyRecorderSettings() {
		super();
	}

	public ProxyRecorderSettings(NextProxyConfig nextProxyConfig) {
		super();
		this.nextProxyConfig = nextProxyConfig;
	}

	public NextProxyConfig getNextProxyConfig() {
		return nextProxyConfig;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		nextProxyConfig.writeObject(dout);
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
		// A fresh config replaces the old one, so reading leaves unchanged a config handed to the
		// constructor or got through the getter.
		nextProxyConfig = new NextProxyConfig();
		nextProxyConfig.readObject(din);
	}

}
