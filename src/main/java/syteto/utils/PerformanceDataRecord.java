package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**

Title: PerformanceDataRecord
the measured data of one step of a load test: a web page (data type 0) or a URL (data type 1).
Holds the counts and times of all passed and failed calls, the sampled passed calls
(PerformanceDataTick) and the failures (PerformanceDataRecordFailureInfo).
*/
public class PerformanceDataRecord
{
	public static final int DATA_TYPE_NONE = -1;
	public static final int DATA_TYPE_PAGE = 0;
	public static final int DATA_TYPE_URL = 1;

	private int dataType = DATA_TYPE_NONE;
	private String infoText = null;
	private long passedCount = 0;
	private long failedCount = 0;
	private long timeSum = 0;
	/**
	 * -1 in minTime and maxTime means there has been no passed call yet. The first measured time
	 * replaces both; for example, a first call of 120 ms sets both to 120.
	 */
	private long minTime = -1;
	private long maxTime = -1;
	private long sizeSum = 0;
	private long pageBreakDelaySum = 0;
	private Vector passedTickVector = new Vector();
	private Vector failureInfoVector = new Vector();
	private ScreenshotImage screenshotImage = null;
	PerformanceData performanceData = null;

	/** empty constructor, used before readObject() */
	public PerformanceDataRecord()
	{
	}

	/**
	 * @param dataType DATA_TYPE_PAGE or DATA_TYPE_URL
	 * @param infoText page label or URL
	 */
	public PerformanceDataRecord( final int dataType, final String infoText )
	{
		this.dataType = dataType;
		this.infoText = infoText;
	}

	/**
	 * adds a passed call
	 * @param time response time in milliseconds
	 * @param size bytes received
	 * @param pageBreakDelay think time before a page in milliseconds
	 * @param dataTickExtension details of the call, or null
	 */
	public synchronized void addPassedCall( final long time, final long size, final long pageBreakDelay, final PerformanceDataTickExtension dataTickExtension )
	{
		// All counters change under this object's lock, so the synchronized getters never see a
		// count without its matching time and size sums.
		passedCount++;
		timeSum += time;
		sizeSum += size;
		pageBreakDelaySum += pageBreakDelay;
		// The minTime < 0 test lets the first call set the minimum, because the -1 marker would
		// otherwise stay below every real time.
		if( minTime < 0 || time < minTime )
			minTime = time;
		if( time > maxTime )
			maxTime = time;
		// Each passed call is also kept as a tick, stamped with the current time, in addition to
		// the summed counters.
		passedTickVector.addElement( new PerformanceDataTick( System.currentTimeMillis(), (int)time, dataTickExtension ) );
	}

	/** adds a failed call, with its failure info or null */
	public synchronized void addFailedCall( final PerformanceDataRecordFailureInfo failureInfo )
	{
		failedCount++;
		// A null failure info still counts as failed but leaves no entry, so failedCount can
		// exceed the number of failure infos.
		if( failureInfo != null )
			failureInfoVector.addElement( failureInfo );
	}

	/** adds the calls of the same record of a cluster member, its failures marked with the member */
	synchronized void addClusterMemberRecord( final PerformanceDataRecord record, final String execAgentDescription, final String execAgentIpAddress )
	{
		// Counts and sums are added, so averages over the merged record weigh each member by its
		// passed calls. For example, 2 calls averaging 100 plus 8 calls averaging 200 give 1800 /
		// 10 = 180.
		passedCount += record.passedCount;
		failedCount += record.failedCount;
		timeSum += record.timeSum;
		sizeSum += record.sizeSum;
		pageBreakDelaySum += record.pageBreakDelaySum;
		// A member without passed calls has minTime -1 and must not become the minimum.
		if( record.minTime >= 0 && (minTime < 0 || record.minTime < minTime) )
			minTime = record.minTime;
		// Math.max works with the -1 marker because any measured time is greater.
		maxTime = Math.max( maxTime, record.maxTime );
		passedTickVector.addAll( record.passedTickVector );
		// The member's own failure info objects are marked and added, not new ones, so the member
		// record sees the same execution agent marks.
		for( int i = 0; i < record.failureInfoVector.size(); i++ )
		{
			PerformanceDataRecordFailureInfo failureInfo = (PerformanceDataRecordFailureInfo)record.failureInfoVector.elementAt( i );
			failureInfo.setExecAgent( execAgentDescription, execAgentIpAddress );
			failureInfoVector.addElement( failureInfo );
		}
		// The first screenshot found is kept; screenshots of later members are ignored.
		if( screenshotImage == null )
			screenshotImage = record.screenshotImage;
	}

	public int getDataType()
	{
		return dataType;
	}

	public String getInfoText()
	{
		return infoText;
	}

	/** @return true for a URL record */
	public boolean isValidPerformanceData()
	{
		return dataType == DATA_TYPE_URL;
	}

	/** @return true for a page record */
	public boolean isValidPageBreak()
	{
		return dataType == DATA_TYPE_PAGE;
	}

	public synchronized boolean hasMinNumberOfPassedPerformanceDataTicks( final int minNumber )
	{
		return passedTickVector.size() >= minNumber;
	}

	public synchronized long getPassedCount()
	{
		return passedCount;
	}

	public synchronized long getFailedCount()
	{
		return failedCount;
	}

	/** @return average response time of the passed calls in milliseconds, -1 = no passed call */
	public synchronized long getAverageTime()
	{
		if( passedCount == 0 )
			return -1;
		// For example, a timeSum of 1000 over 3 passed calls gives 333.33, which rounds to 333.
		return Math.round( (double)timeSum / passedCount );
	}

	public synchronized long getMinTime()
	{
		return minTime;
	}

	public synchronized long getMaxTime()
	{
		return maxTime;
	}

	/** @return average size of the passed calls in bytes, -1 = no passed call */
	public synchronized long getAverageSize()
	{
		if( passedCount == 0 )
			return -1;
		return Math.round( (double)sizeSum / passedCount );
	}

	/** @return average think time before the page in milliseconds */
	public synchronized long getAveragePageBreakDelay()
	{
		// Unlike the other averages, this returns 0, not -1, when there is no passed call.
		if( passedCount == 0 )
			return 0;
		return Math.round( (double)pageBreakDelaySum / passedCount );
	}

	/** @return average time of one execution step of the sampled calls (0 = network connect .. 4 = content receive), -1 = not available */
	private synchronized long getAverageStepTime( final int step )
	{
		long sum = 0;
		int count = 0;
		for( int i = 0; i < passedTickVector.size(); i++ )
		{
			PerformanceDataTickExtension ext = ((PerformanceDataTick)passedTickVector.elementAt( i )).getDataTickExtension();
			if( ext == null )
				continue;
			// The order of this array defines the step numbers used by the five getters below.
			long[] times = { ext.getNetworkEstablishTime(), ext.getRequestTransmitTime(), ext.getResponseHeaderWaitTime(), ext.getResponseHeaderReceiveTime(), ext.getResponseContentReceiveTime() };
			if( times[step] >= 0 )
			{
				sum += times[step];
				count++;
			}
		}
		if( count == 0 )
			return -1;
		return Math.round( (double)sum / count );
	}

	public long getAverageNetworkEstablishTime()
	{
		return getAverageStepTime( 0 );
	}

	public long getAverageRequestTransmitTime()
	{
		return getAverageStepTime( 1 );
	}

	public long getAverageResponseHeaderWaitTime()
	{
		return getAverageStepTime( 2 );
	}

	public long getAverageResponseHeaderReceiveTime()
	{
		return getAverageStepTime( 3 );
	}

	public long getAverageResponseContentReceiveTime()
	{
		return getAverageStepTime( 4 );
	}

	/** @return the percentiles of the response times of the sampled passed calls */
	public Percentile getPercentile()
	{
		// The percentiles are built from a copied array of the ticks, so calls added later do not
		// change them.
		return new Percentile( getPassedPerformanceDataTicks() );
	}

	public synchronized PerformanceDataTick[] getPassedPerformanceDataTicks()
	{
		// The ticks are copied under the lock, so callers can iterate the result without holding
		// it.
		PerformanceDataTick[] ticks = new PerformanceDataTick[passedTickVector.size()];
		passedTickVector.copyInto( ticks );
		return ticks;
	}

	public synchronized PerformanceDataRecordFailureInfo[] getFailureInfo()
	{
		PerformanceDataRecordFailureInfo[] failureInfo = new PerformanceDataRecordFailureInfo[failureInfoVector.size()];
		failureInfoVector.copyInto( failureInfo );
		return failureInfo;
	}

	/** @return the snapshot of the failed call of the passed failure info, or null */
	public HttpTestURL getFailedUrl( final PerformanceDataRecordFailureInfo failureInfo )
	{
		// This reads only the passed failure info, not this record's state.
		return failureInfo.failedUrl;
	}

	/** @return the PerformanceData that holds this record */
	public PerformanceData getPerformanceDataObject()
	{
		return performanceData;
	}

	public boolean hasScreenshotImage()
	{
		return screenshotImage != null;
	}

	public ScreenshotImage getScreenshotImage()
	{
		return screenshotImage;
	}

	/** @param withDetails true: the sampled calls, the failure infos and the screenshot are included */
	public synchronized void writeObject( final DataOutputStream out, final boolean withDetails ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeInt( dataType );
		ObjectTransfer.writeObjectString( out, infoText );
		out.writeLong( passedCount );
		out.writeLong( failedCount );
		out.writeLong( timeSum );
		out.writeLong( minTime );
		out.writeLong( maxTime );
		out.writeLong( sizeSum );
		out.writeLong( pageBreakDelaySum );
		// Without details, only the summary counts are written. The reader must pass the same
		// withDetails, or it misreads everything that follows in the stream.
		if( !withDetails )
			return;
		// Each list is preceded by its size, so readObject() knows how many entries follow.
		out.writeInt( passedTickVector.size() );
		for( int i = 0; i < passedTickVector.size(); i++ )
			((PerformanceDataTick)passedTickVector.elementAt( i )).writeObject( out );
		out.writeInt( failureInfoVector.size() );
		for( int i = 0; i < failureInfoVector.size(); i++ )
			((PerformanceDataRecordFailureInfo)failureInfoVector.elementAt( i )).writeObject( out );
		// A boolean flag marks a present screenshot, and readObject() creates one only when the
		// flag is set.
		out.writeBoolean( screenshotImage != null );
		if( screenshotImage != null )
			screenshotImage.writeObject( out );
	}

	/**
	 * @param withDetails must be the same as on writeObject()
	 * @param streamVersion version of the stream's producer
	 */
	public synchronized void readObject( final DataInputStream in, final boolean withDetails, final String streamVersion ) throws IOException
	{
		// streamVersion is not used by this method.
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		dataType = in.readInt();
		infoText = ObjectTransfer.readObjectString( in );
		passedCount = in.readLong();
		failedCount = in.readLong();
		timeSum = in.readLong();
		minTime = in.readLong();
		maxTime = in.readLong();
		sizeSum = in.readLong();
		pageBreakDelaySum = in.readLong();
		// The lists and the screenshot are reset before the withDetails check, so a summary-only
		// read never keeps details from an earlier content of this instance.
		passedTickVector = new Vector();
		failureInfoVector = new Vector();
		screenshotImage = null;
		if( !withDetails )
			return;
		final int tcount = in.readInt();
		for( int i = 0; i < tcount; i++ )
		{
			PerformanceDataTick tick = new PerformanceDataTick();
			tick.readObject( in );
			passedTickVector.addElement( tick );
		}
		final int fcount = in.readInt();
		for( int i = 0; i < fcount; i++ )
		{
			PerformanceDataRecordFailureInfo failureInfo = new PerformanceDataRecordFailureInfo();
			failureInfo.readObject( in );
			failureInfoVector.addElement( failureInfo );
		}
		if( in.readBoolean() )
		{
			screenshotImage = new ScreenshotImage();
			screenshotImage.readObject( in );
		}
	}
}

/* ----------------- end of file ------------------------------ */
