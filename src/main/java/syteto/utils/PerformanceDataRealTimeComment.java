package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**

Title: PerformanceDataRealTimeComment
a comment entered while the load test is running, with its offset from the test start.
*/
public class PerformanceDataRealTimeComment
{
	private long elapsedTimeMillis = 0;
	private String realTimeComment = null;

	/** empty constructor, used before readObject() */
	public PerformanceDataRealTimeComment()
	{
	}

	/** @param elapsedTimeMillis offset from the start of the load test in milliseconds */
	public PerformanceDataRealTimeComment( final long elapsedTimeMillis, final String realTimeComment )
	{
		this.elapsedTimeMillis = elapsedTimeMillis;
		this.realTimeComment = realTimeComment;
	}

	public long getElapsedTimeMillis()
	{
		return elapsedTimeMillis;
	}

	public String getRealTimeComment()
	{
		return realTimeComment;
	}

	/**
	 * The write order here is the stream format: version tag, offset, then comment. readObject()
	 * reads the same fields in the same order, so a new field must be added at the same place in
	 * both methods.
	 */
	public void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeLong( elapsedTimeMillis );
		ObjectTransfer.writeObjectString( out, realTimeComment );
	}

	/**
	 * Both fields are overwritten, so one instance can be refilled from each stream entry.
	 */
	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		elapsedTimeMillis = in.readLong();
		realTimeComment = ObjectTransfer.readObjectString( in );
	}
}

/* ----------------- end of file ------------------------------ */
