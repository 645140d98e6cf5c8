package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The NTLM account of the personal settings: domain, user name and password, and whether it is
 * switched on.
 */
public class NtlmConfig {

	private boolean active = false;
	private String domain = null;
	private String username = null;
	private String password = null;

	public NtlmConfig() {
		super();
	}

	public NtlmConfig(boolean active, String domain, String username, String password) {
		super();
		this.active = active;
		this.domain = domain;
		this.username = username;
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Valid when a user name and a password are set, whether or not the account is active.
	 */
	public boolean isValid() {
		// The domain is not required, and the active flag does not count.
		return (username != null) && (username.length() > 0) && (password != null) && (password.length() > 0);
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		// Written after the tag in this order: active, domain, username, password. readObject must
		// read them in exactly this order. The password goes into the stream as given.
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		dout.writeBoolean(active);
		ObjectTransfer.writeObjectString(dout, domain);
		ObjectTransfer.writeObjectString(dout, username);
		ObjectTransfer.writeObjectString(dout, password);
	}

	public void readObject(DataInputStream din) throws IOException {
		// The version tag is read and not checked, so only this field layout can be read back.
		ObjectTransfer.readObjectString(din);
		active = din.readBoolean();
		domain = ObjectTransfer.readObjectString(din);
		username = ObjectTransfer.readObjectString(din);
		password = ObjectTransfer.readObjectString(din);
	}

}
