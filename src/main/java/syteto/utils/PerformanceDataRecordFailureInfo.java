package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**

Title: PerformanceDataRecordFailureInfo
one failed call of a URL: when and in which thread it failed, the snapshot of the call
(HttpTestURL), its log, and the statistics of all records and threads at that time.
*/
public class PerformanceDataRecordFailureInfo
{
	private Date failureDate = null;
	private String errorText = null;
	private String failureThreadName = null;
	private String execAgentDescription = null;
	private String execAgentIpAddress = null;
	private LogVector logVector = null;
	private int[] threadStepCounts = null;
	private int noStepCount = -1;
	private long[] totalPassed = new long[0];
	private long[] totalFailed = new long[0];
	private long[] averageTime = new long[0];
	HttpTestURL failedUrl = null;

	/** empty constructor, used before readObject() */
	public PerformanceDataRecordFailureInfo()
	{
	}

	/**
	 * takes the failure of the current thread
	 * @param performanceData the load test's data, its records' statistics are copied
	 * @param failedUrl the failed call, or null
	 * @param errorText short error description, or null
	 * @param logVector log of the failed call, or null
	 * @param loadThreads the load test's threads (ThreadStepInterface), their steps are counted
	 */
	public PerformanceDataRecordFailureInfo( final PerformanceData performanceData, final HttpTestURL failedUrl, final String errorText, final LogVector logVector, final Object[] loadThreads )
	{
		// The date and thread name are taken at construction, so the object must be built in the
		// failing thread at the time of the failure.
		failureDate = new Date();
		failureThreadName = Thread.currentThread().getName();
		this.failedUrl = failedUrl;
		this.errorText = errorText;
		this.logVector = logVector;
		// The statistics are copied per record index, and the three arrays stay index-aligned with
		// the records returned here.
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		totalPassed = new long[records.length];
		totalFailed = new long[records.length];
		averageTime = new long[records.length];
		// threadStepCounts has one slot per record index, so its length equals the number of
		// records.
		threadStepCounts = new int[records.length];
		noStepCount = 0;
		for( int i = 0; i < records.length; i++ )
		{
			totalPassed[i] = records[i].getPassedCount();
			totalFailed[i] = records[i].getFailedCount();
			averageTime[i] = records[i].getAverageTime();
		}
		// Null slots in loadThreads are skipped. Each other entry must implement
		// ThreadStepInterface, or the cast throws ClassCastException. For example, three records
		// and threads at steps 0, 0, 2 and -1 give {2, 0, 1} and a noStepCount of 1.
		for( int i = 0; i < loadThreads.length; i++ )
		{
			if( loadThreads[i] != null )
			{
				final int step = ((ThreadStepInterface)loadThreads[i]).getExecutionStep();
				// A step outside the record indexes, including a negative one, counts as outside
				// any record.
				if( step >= 0 && step < records.length )
					threadStepCounts[step]++;
				else
					noStepCount++;
			}
		}
	}

	public Date getFailureDate()
	{
		return failureDate;
	}

	public String getErrorText()
	{
		return errorText;
	}

	public String getFailureThreadName()
	{
		return failureThreadName;
	}

	/** @return description of the cluster member (exec agent) on which the failure occurred, or null */
	public String getExecAgentDescription()
	{
		return execAgentDescription;
	}

	/** marks the failure with the cluster member on which it occurred */
	void setExecAgent( final String description, final String ipAddress )
	{
		execAgentDescription = description;
		execAgentIpAddress = ipAddress;
	}

	public String getExecAgentIpAddress()
	{
		return execAgentIpAddress;
	}

	public LogVector getLogVector()
	{
		return logVector;
	}

	/** @return the number of threads per record index at the time of the failure, or null */
	public int[] getThreadStepCounts()
	{
		return threadStepCounts;
	}

	/** @return the number of threads outside of any record at the time of the failure, -1 = not available */
	public int getNoStepCount()
	{
		return noStepCount;
	}

	/** @return passed calls per record index at the time of the failure */
	public long[] getTotalPassed()
	{
		return totalPassed;
	}

	public long[] getTotalFailed()
	{
		return totalFailed;
	}

	/** @return average time per record index at the time of the failure, -1 = not available */
	public long[] getAverageTime()
	{
		return averageTime;
	}

	private static void writeLongArray( final DataOutputStream out, final long[] values ) throws IOException
	{
		out.writeInt( values.length );
		for( int i = 0; i < values.length; i++ )
			out.writeLong( values[i] );
	}

	private static long[] readLongArray( final DataInputStream in ) throws IOException
	{
		// A negative length read here makes the array creation throw NegativeArraySizeException.
		long[] values = new long[in.readInt()];
		for( int i = 0; i < values.length; i++ )
			values[i] = in.readLong();
		return values;
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		// failureDate must be set; an instance built only by the empty constructor throws
		// NullPointerException here. The write order must match readObject().
		out.writeLong( failureDate.getTime() );
		ObjectTransfer.writeObjectString( out, errorText );
		ObjectTransfer.writeObjectString( out, failureThreadName );
		ObjectTransfer.writeObjectString( out, execAgentDescription );
		ObjectTransfer.writeObjectString( out, execAgentIpAddress );
		// A length of -1 marks a null array, and readObject() turns it back into null.
		out.writeInt( threadStepCounts == null ? -1 : threadStepCounts.length );
		for( int i = 0; threadStepCounts != null && i < threadStepCounts.length; i++ )
			out.writeInt( threadStepCounts[i] );
		out.writeInt( noStepCount );
		writeLongArray( out, totalPassed );
		writeLongArray( out, totalFailed );
		writeLongArray( out, averageTime );
		// Boolean flags mark the optional log and the failed call, and readObject() builds an
		// object only when its flag is set.
		out.writeBoolean( logVector != null );
		if( logVector != null )
			ObjectTransfer.writeObjectStringVector( out, logVector.getLog() );
		out.writeBoolean( failedUrl != null );
		if( failedUrl != null )
			failedUrl.writeObject( out );
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		failureDate = new Date( in.readLong() );
		errorText = ObjectTransfer.readObjectString( in );
		failureThreadName = ObjectTransfer.readObjectString( in );
		execAgentDescription = ObjectTransfer.readObjectString( in );
		execAgentIpAddress = ObjectTransfer.readObjectString( in );
		final int steps = in.readInt();
		// A negative count gives null and skips the loop.
		threadStepCounts = steps < 0 ? null : new int[steps];
		for( int i = 0; i < steps; i++ )
			threadStepCounts[i] = in.readInt();
		noStepCount = in.readInt();
		totalPassed = readLongArray( in );
		totalFailed = readLongArray( in );
		averageTime = readLongArray( in );
		logVector = null;
		if( in.readBoolean() )
		{
			logVector = new LogVector();
			Vector log = ObjectTransfer.readObjectStringVector( in );
			for( int i = 0; i < log.size(); i++ )
				logVector.log( (String)log.elementAt( i ) );
		}
		failedUrl = null;
		if( in.readBoolean() )
		{
			failedUrl = new HttpTestURL();
			failedUrl.readObject( in );
		}
	}
}

/* ----------------- end of file ------------------------------ */
