package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PageBreakActionDataInstance {

	public static final int ACTION_INNER_LOOP	= 1;
	
	public PageBreakActionDataInstance() {
		super();
	}
	
	/**
	 * Action Data Instances are stored in a Hashtable where the Unique Key identifies every Action Data Instance
	 */
	public abstract String getUniqueKey();
	
	public abstract int getActionType();
	
	/**
	 * Only a version tag is written; readObject consumes exactly that tag, so the two must stay
	 * paired.
	 */
	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
	}
	
}
