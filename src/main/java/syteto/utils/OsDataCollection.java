package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**

Title: OsDataCollection
operating system data measured on one host during the load test.
*/
public class OsDataCollection
{
	private String hostname = null;

	/** empty constructor, used before readObject() */
	public OsDataCollection()
	{
	}

	public String getHostname()
	{
		return hostname;
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		ObjectTransfer.writeObjectString( out, hostname );
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		hostname = ObjectTransfer.readObjectString( in );
	}
}

/* ----------------- end of file ------------------------------ */
