/*
 * Keeps the client certificate entries as three parallel vectors that share one index: the file,
 * its password and a "1" or "0" active flag. addItem appends to all three, which keeps index i
 * pointing at one entry. writeObject writes a version string and then the vectors in a fixed
 * order, and readObject must read them back in that same order.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The HTTPS client certificates of the personal settings: PKCS#12 files with their passwords,
 * each switched on or off.
 */
public class PKCS12Container {

	private Vector files = new Vector();
	private Vector passwords = new Vector();
	/**
	 * The flags are held as "1" and "0" strings so that writeObjectStringVector can store them,
	 * and hasActiveItem searches for "1".
	 */
	private Vector active = new Vector();

	public PKCS12Container() {
		super();
	}

	public void addItem(String file, String password, boolean isActive) {
		files.addElement(file);
		passwords.addElement(password);
		active.addElement(isActive ? "1" : "0");
	}

	public boolean hasActiveItem() {
		return active.contains("1");
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		ObjectTransfer.writeObjectStringVector(dout, files);
		ObjectTransfer.writeObjectStringVector(dout, passwords);
		ObjectTransfer.writeObjectStringVector(dout, active);
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
		// readObject replaces the vectors; a vector that was written as null comes back as null.
		files = ObjectTransfer.readObjectStringVector(din);
		passwords = ObjectTransfer.readObjectStringVector(din);
		active = ObjectTransfer.readObjectStringVector(din);
	}

}
