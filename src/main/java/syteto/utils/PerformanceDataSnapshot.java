package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**

Title: PerformanceDataSnapshot
the state of a running load test, taken once per sampling interval.
*/
public class PerformanceDataSnapshot
{
	private Date snapshotDate = null;
	private long activeThreadCount = 0;
	/**
	 * The -1 defaults remain only in an instance built by the empty constructor before
	 * readObject() fills it.
	 */
	private long passedLoops = -1;
	private long failedLoops = -1;
	private long failedLoopsDelta = 0;
	private long totalPassed = 0;
	private float webTransactionRate = 0;
	private int outstandingRequests = 0;

	/** empty constructor, used before readObject() */
	public PerformanceDataSnapshot()
	{
	}

	/**
	 * @param passedLoops cumulated passed loops
	 * @param failedLoops cumulated failed loops
	 * @param failedLoopsDelta failed loops since the previous snapshot
	 * @param totalPassed cumulated passed URL calls
	 * @param webTransactionRate passed URL calls per second since the previous snapshot
	 */
	public PerformanceDataSnapshot( final Date snapshotDate, final long activeThreadCount, final long passedLoops, final long failedLoops, final long failedLoopsDelta, final long totalPassed, final float webTransactionRate, final int outstandingRequests )
	{
		this.snapshotDate = snapshotDate;
		this.activeThreadCount = activeThreadCount;
		this.passedLoops = passedLoops;
		this.failedLoops = failedLoops;
		this.failedLoopsDelta = failedLoopsDelta;
		this.totalPassed = totalPassed;
		// The rate is taken as given. For example, 500 more passed calls over a 10 s interval
		// would be 50.0.
		this.webTransactionRate = webTransactionRate;
		this.outstandingRequests = outstandingRequests;
	}

	public Date getSnapshotDate()
	{
		return snapshotDate;
	}

	public long getActiveThreadCount()
	{
		return activeThreadCount;
	}

	public long getPassedLoops()
	{
		return passedLoops;
	}

	public long getFailedLoops()
	{
		return failedLoops;
	}

	public long getFailedLoopsDelta()
	{
		return failedLoopsDelta;
	}

	public long getTotalPassed()
	{
		return totalPassed;
	}

	public float getWebTransactionRate()
	{
		return webTransactionRate;
	}

	public int getOutstandingRequests()
	{
		return outstandingRequests;
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		// snapshotDate must be set; an instance built only by the empty constructor throws
		// NullPointerException here. The field order is the stream format and must match
		// readObject().
		out.writeLong( snapshotDate.getTime() );
		out.writeLong( activeThreadCount );
		out.writeLong( passedLoops );
		out.writeLong( failedLoops );
		out.writeLong( failedLoopsDelta );
		out.writeLong( totalPassed );
		// The rate is written as a 4-byte float and read back with readFloat(), so it keeps float
		// precision only.
		out.writeFloat( webTransactionRate );
		out.writeInt( outstandingRequests );
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		snapshotDate = new Date( in.readLong() );
		activeThreadCount = in.readLong();
		passedLoops = in.readLong();
		failedLoops = in.readLong();
		failedLoopsDelta = in.readLong();
		totalPassed = in.readLong();
		webTransactionRate = in.readFloat();
		outstandingRequests = in.readInt();
	}
}

/* ----------------- end of file ------------------------------ */
