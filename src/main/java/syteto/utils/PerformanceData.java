package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**

Title: PerformanceData
the result of a load test: its parameters, the measured data per page and URL
(PerformanceDataRecord), the snapshots taken per sampling interval, comments and warnings.
A result file (*.prxres) holds one PerformanceData (writeObject / readObject).
A merged cluster result holds the results of its members.
*/
public class PerformanceData
{
	private String prxVersion = "V4.2-A";
	private String infoText = null;
	private String executorsAnnotation = null;
	private long startDate = 0;
	/**
	 * -1 marks a running test. getEndDate() then returns the current time.
	 */
	private long endDate = -1;
	private int parallelUsers = 0;
	private int loopsPerUser = 0;
	private int maxTestDuration = 0;
	private int requestTimeout = 0;
	private int samplingInterval = 0;
	private long startupDelay = 0;
	private int percentilePageSamplingRate = 100;
	private int percentileUrlSamplingRate = 100;
	private int percentileUrlSamplingRateAddOption = PerformanceDataTickExtension.EXT_TYPE_NONE;
	private int httpProtocolVersion = 0;
	private String[] targetHosts = new String[0];
	private String[] userInputFieldNames = new String[0];
	private String[] userInputFieldValues = new String[0];
	private String loadSourceHostname = null;
	private String loadSourceIpAddress = null;
	private String loadSourceOsName = null;
	private long passedLoops = 0;
	private long failedLoops = 0;
	private long passedLoopTimeSum = 0;
	private long passedLoopSizeSum = 0;
	private long totalExchangedBytes = 0;
	private float recycledNetworkConnectionRate = 0;
	/**
	 * -1 means no SSL. A merge yields -1 as soon as one member has -1.
	 */
	private float sslCacheEfficiency = -1;
	private int sslSessionCreateCount = 0;
	private int sslSessionReuseCount = 0;
	private Vector recordVector = new Vector();
	private Vector snapshotVector = new Vector();
	private Vector realTimeCommentVector = new Vector();
	private Vector testDescriptionVector = new Vector();
	private OsDataCollection[] osDataCollections = new OsDataCollection[0];
	private DataCollectionSet dataCollectionSet = new DataCollectionSet();
	private PerformanceData[] clusterMemberPerformanceData = new PerformanceData[0];

	/** empty constructor, used before readObject() */
	public PerformanceData()
	{
	}

	/**
	 * starts the data of a load test that starts now on this machine
	 * @param infoText name of the load test program
	 * @param executorsAnnotation annotation of the test run, or null
	 * @param maxTestDuration planned duration in seconds
	 * @param requestTimeout seconds
	 * @param samplingInterval seconds between snapshots
	 * @param percentileUrlSamplingRateAddOption details taken per sampled URL call (PerformanceDataTickExtension type)
	 * @param httpProtocolVersion 10 = HTTP/1.0, 11 = HTTP/1.1
	 */
	public PerformanceData( final String infoText, final String executorsAnnotation, final int parallelUsers, final int maxTestDuration, final int requestTimeout, final int samplingInterval, final int percentileUrlSamplingRateAddOption, final int httpProtocolVersion, final String[] targetHosts )
	{
		this.infoText = infoText;
		this.executorsAnnotation = executorsAnnotation;
		this.parallelUsers = parallelUsers;
		this.maxTestDuration = maxTestDuration;
		this.requestTimeout = requestTimeout;
		this.samplingInterval = samplingInterval;
		this.percentileUrlSamplingRateAddOption = percentileUrlSamplingRateAddOption;
		this.httpProtocolVersion = httpProtocolVersion;
		// The array is kept by reference, not copied.
		this.targetHosts = targetHosts;
		startDate = System.currentTimeMillis();
		loadSourceHostname = Lib.getLocalHostName();
		loadSourceIpAddress = Lib.getLocalHostIpAddress();
		loadSourceOsName = System.getProperty( "os.name" );
	}

	// ----- recording of a running load test -----

	/** @return the index of the added record */
	public synchronized int addPerformanceDataRecord( final PerformanceDataRecord record )
	{
		// The record gets a link back to this object. Its index is its position in recordVector,
		// which the page and URL lookups use.
		record.performanceData = this;
		recordVector.addElement( record );
		return recordVector.size() - 1;
	}

	/** adds a passed loop of a user, with its time (ms) and size (bytes) */
	public synchronized void addPassedLoop( final long time, final long size )
	{
		passedLoops++;
		passedLoopTimeSum += time;
		passedLoopSizeSum += size;
	}

	public synchronized void addFailedLoop()
	{
		failedLoops++;
	}

	public synchronized void addExchangedBytes( final long bytes )
	{
		totalExchangedBytes += bytes;
	}

	/** takes a snapshot of the current totals */
	public synchronized void addSnapshot( final long activeThreadCount, final int outstandingRequests )
	{
		final long now = System.currentTimeMillis();
		// The first snapshot measures from the start of the test.
		long lastDate = startDate;
		long lastPassed = 0;
		long lastFailedLoops = 0;
		if( snapshotVector.size() > 0 )
		{
			PerformanceDataSnapshot last = (PerformanceDataSnapshot)snapshotVector.lastElement();
			lastDate = last.getSnapshotDate().getTime();
			lastPassed = last.getTotalPassed();
			lastFailedLoops = last.getFailedLoops();
		}
		final long totalPassed = getTotalPassed();
		// Rate is passed URL calls per second since the last snapshot. 500 more calls in 10000 ms
		// give 500*1000/10000 = 50. If no time has passed, the rate is 0 instead of a division by
		// zero.
		final float rate = now > lastDate ? (totalPassed - lastPassed) * 1000f / (now - lastDate) : 0;
		// failedLoops - lastFailedLoops is the number of loops that failed in this interval.
		snapshotVector.addElement( new PerformanceDataSnapshot( new Date( now ), activeThreadCount, passedLoops, failedLoops, failedLoops - lastFailedLoops, totalPassed, rate, outstandingRequests ) );
	}

	/** adds the operating system data measured on a host */
	public synchronized void addOsDataCollection( final OsDataCollection osDataCollection )
	{
		// A new array is built on each add, so an array returned earlier by getOsDataCollections()
		// keeps its contents.
		OsDataCollection[] collections = new OsDataCollection[osDataCollections.length + 1];
		System.arraycopy( osDataCollections, 0, collections, 0, osDataCollections.length );
		collections[osDataCollections.length] = osDataCollection;
		osDataCollections = collections;
	}

	public synchronized void addRealTimeComment( final PerformanceDataRealTimeComment comment )
	{
		realTimeCommentVector.addElement( comment );
	}

	/** adds a warning about the test run */
	public synchronized void addTestDescription( final String text )
	{
		testDescriptionVector.addElement( text );
	}

	/** marks the end of the load test */
	public synchronized void markTestEnd()
	{
		endDate = System.currentTimeMillis();
	}

	/**
	 * merges the results of the members of a cluster job, which ran the same load test program:
	 * the test parameters of the first member; the users, loops, calls and bytes of all; their
	 * failures marked with their member; per sampling interval one snapshot of all members
	 * @param memberDescriptions description of the exec agent of each member
	 * @param clusterName load source of the merged result
	 */
	public static PerformanceData mergeClusterMembers( final PerformanceData[] members, final String[] memberDescriptions, final String clusterName )
	{
		// members must hold at least one element, and memberDescriptions at least as many as
		// members.
		final PerformanceData first = members[0];
		// Users start at 0 because they are summed below. The constructor takes this machine's
		// time and host; the start date and hostname are overwritten below, but the IP address and
		// OS name remain those of this machine.
		PerformanceData merged = new PerformanceData( first.infoText, first.executorsAnnotation, 0, first.maxTestDuration, first.requestTimeout, first.samplingInterval, first.percentileUrlSamplingRateAddOption, first.httpProtocolVersion, first.targetHosts );
		merged.loadSourceHostname = clusterName;
		merged.loopsPerUser = first.loopsPerUser;
		merged.startupDelay = first.startupDelay;
		merged.percentilePageSamplingRate = first.percentilePageSamplingRate;
		merged.percentileUrlSamplingRate = first.percentileUrlSamplingRate;
		merged.userInputFieldNames = first.userInputFieldNames;
		merged.userInputFieldValues = first.userInputFieldValues;
		// The first member's set is shared, not copied.
		merged.dataCollectionSet = first.dataCollectionSet;
		merged.realTimeCommentVector.addAll( first.realTimeCommentVector ); // each member got the same comments
		// Min and max start from a real member value. The loop visits the first member again,
		// which changes neither.
		merged.startDate = first.startDate;
		merged.endDate = first.endDate;
		// Starts at 0 so the members' shares can be summed. It becomes -1 once any member has -1
		// and stays -1.
		merged.sslCacheEfficiency = 0;
		int snapshots = 0;
		for( int m = 0; m < members.length; m++ )
		{
			final PerformanceData member = members[m];
			merged.startDate = Math.min( merged.startDate, member.startDate );
			merged.endDate = Math.max( merged.endDate, member.endDate );
			merged.parallelUsers += member.parallelUsers;
			merged.passedLoops += member.passedLoops;
			merged.failedLoops += member.failedLoops;
			merged.passedLoopTimeSum += member.passedLoopTimeSum;
			merged.passedLoopSizeSum += member.passedLoopSizeSum;
			merged.totalExchangedBytes += member.totalExchangedBytes;
			// A plain mean over the members. Rates of 80 and 60 give 40 + 30 = 70.
			merged.recycledNetworkConnectionRate += member.recycledNetworkConnectionRate / members.length;
			merged.sslCacheEfficiency = (member.sslCacheEfficiency < 0 || merged.sslCacheEfficiency < 0) ? -1 : merged.sslCacheEfficiency + member.sslCacheEfficiency / members.length;
			merged.sslSessionCreateCount += member.sslSessionCreateCount;
			merged.sslSessionReuseCount += member.sslSessionReuseCount;
			for( int i = 0; i < member.recordVector.size(); i++ )
			{
				PerformanceDataRecord record = (PerformanceDataRecord)member.recordVector.elementAt( i );
				// Records are matched by position, so the members must share the same record
				// sequence. A merged record is created the first time a member reaches index i.
				if( i == merged.recordVector.size() )
					merged.addPerformanceDataRecord( new PerformanceDataRecord( record.getDataType(), record.getInfoText() ) );
				((PerformanceDataRecord)merged.recordVector.elementAt( i )).addClusterMemberRecord( record, memberDescriptions[m], member.loadSourceIpAddress );
			}
			for( int i = 0; i < member.testDescriptionVector.size(); i++ )
			{
				// Vector.contains uses equals, so a warning reported by several members appears
				// once.
				if( !merged.testDescriptionVector.contains( member.testDescriptionVector.elementAt( i ) ) )
					merged.testDescriptionVector.addElement( member.testDescriptionVector.elementAt( i ) );
			}
			// Each member's OS data stays a separate entry.
			for( int i = 0; i < member.osDataCollections.length; i++ )
				merged.addOsDataCollection( member.osDataCollections[i] );
			// The merged result gets as many snapshots as the longest member.
			snapshots = Math.max( snapshots, member.snapshotVector.size() );
		}
		// the members' snapshots of the same interval: totals of the members that ended go on
		for( int s = 0; s < snapshots; s++ )
		{
			long date = 0, active = 0, passedLoops = 0, failedLoops = 0, failedLoopsDelta = 0, totalPassed = 0;
			float rate = 0;
			int outstandingRequests = 0;
			for( int m = 0; m < members.length; m++ )
			{
				final Vector memberSnapshots = members[m].snapshotVector;
				if( memberSnapshots.size() == 0 )
					continue;
				// A member with fewer snapshots repeats its last one. Its cumulative totals keep
				// counting, so the sums never drop.
				PerformanceDataSnapshot snapshot = (PerformanceDataSnapshot)memberSnapshots.elementAt( Math.min( s, memberSnapshots.size() - 1 ) );
				passedLoops += snapshot.getPassedLoops();
				failedLoops += snapshot.getFailedLoops();
				totalPassed += snapshot.getTotalPassed();
				if( s < memberSnapshots.size() )
				{
					// The interval values below come only from members that have snapshot s. With
					// members of 3 and 2 snapshots, at s = 2 the second member adds its last
					// totals but no rate or active threads.
					date = Math.max( date, snapshot.getSnapshotDate().getTime() );
					active += snapshot.getActiveThreadCount();
					failedLoopsDelta += snapshot.getFailedLoopsDelta();
					rate += snapshot.getWebTransactionRate();
					outstandingRequests += snapshot.getOutstandingRequests();
				}
			}
			merged.snapshotVector.addElement( new PerformanceDataSnapshot( new Date( date ), active, passedLoops, failedLoops, failedLoopsDelta, totalPassed, rate, outstandingRequests ) );
		}
		// Members are kept by reference and written as nested results by writeObject.
		merged.clusterMemberPerformanceData = members;
		return merged;
	}

	// ----- test parameters -----

	/** @return version of the program that produced the data */
	public String getPrxVersion()
	{
		return prxVersion;
	}

	public String getInfoText()
	{
		return infoText;
	}

	/** @return the annotation, "" if none */
	public String getExecutorsAnnotation()
	{
		return executorsAnnotation == null ? "" : executorsAnnotation;
	}

	public synchronized String[] getTestDescription()
	{
		String[] texts = new String[testDescriptionVector.size()];
		testDescriptionVector.copyInto( texts );
		return texts;
	}

	public long getStartDate()
	{
		return startDate;
	}

	/** @return end date, or the current time while the test is running */
	public long getEndDate()
	{
		// While the test runs, the duration keeps growing.
		if( endDate < 0 )
			return System.currentTimeMillis();
		return endDate;
	}

	public long getTestDurationMillis()
	{
		return getEndDate() - startDate;
	}

	public int getParallelUsers()
	{
		return parallelUsers;
	}

	/** @return planned loops per user, 0 = unlimited */
	public int getLoopsPerUser()
	{
		return loopsPerUser;
	}

	/** @return planned test duration in seconds, 0 = unlimited */
	public int getMaxTestDuration()
	{
		return maxTestDuration;
	}

	public int getRequestTimeout()
	{
		return requestTimeout;
	}

	public int getSamplingInterval()
	{
		return samplingInterval;
	}

	public long getStartupDelay()
	{
		return startupDelay;
	}

	public int getPercentilePageSamplingRate()
	{
		return percentilePageSamplingRate;
	}

	public int getPercentileUrlSamplingRate()
	{
		return percentileUrlSamplingRate;
	}

	public int getPercentileUrlSamplingRateAddOption()
	{
		return percentileUrlSamplingRateAddOption;
	}

	public int getHttpProtocolVersion()
	{
		return httpProtocolVersion;
	}

	public static String httpProtocolVersionToString( final int httpProtocolVersion )
	{
		switch( httpProtocolVersion )
		{
			case 10: return "HTTP/1.0";
			case 11: return "HTTP/1.1";
		}
		return "unknown";
	}

	public String[] getTargetHosts()
	{
		return targetHosts;
	}

	public String[] getUserInputFieldNames()
	{
		return userInputFieldNames;
	}

	public String[] getUserInputFieldValues()
	{
		return userInputFieldValues;
	}

	public String getLoadSourceHostname()
	{
		return loadSourceHostname;
	}

	public String getLoadSourceIpAddress()
	{
		return loadSourceIpAddress;
	}

	public String getLoadSourceOsName()
	{
		return loadSourceOsName;
	}

	public boolean isClusterDataCollection()
	{
		return clusterMemberPerformanceData.length > 0;
	}

	public PerformanceData[] getClusterMemberPerformanceData()
	{
		return clusterMemberPerformanceData;
	}

	/** @return one line with the test parameters, shown under diagrams */
	public String getTestParameterInfoText()
	{
		// The duration is rounded to whole seconds: 12500 ms gives 13 s.
		return infoText + " - " + parallelUsers + " users - " + ZoneTime.dateToShortString( new Date( startDate ), false ) + " - " + Math.round( getTestDurationMillis() / 1000f ) + " s";
	}

	public String getTestParameterInfoTextVerySmall()
	{
		return parallelUsers + " users, " + Math.round( getTestDurationMillis() / 1000f ) + " s";
	}

	// ----- results -----

	/** @return passed URL calls */
	public synchronized long getTotalPassed()
	{
		long sum = 0;
		for( int i = 0; i < recordVector.size(); i++ )
		{
			PerformanceDataRecord record = (PerformanceDataRecord)recordVector.elementAt( i );
			// Only URL records count; page records are left out.
			if( record.getDataType() == PerformanceDataRecord.DATA_TYPE_URL )
				sum += record.getPassedCount();
		}
		return sum;
	}

	/** @return failed URL calls */
	public synchronized long getTotalFailed()
	{
		long sum = 0;
		for( int i = 0; i < recordVector.size(); i++ )
		{
			PerformanceDataRecord record = (PerformanceDataRecord)recordVector.elementAt( i );
			if( record.getDataType() == PerformanceDataRecord.DATA_TYPE_URL )
				sum += record.getFailedCount();
		}
		return sum;
	}

	public long getPassedLoops()
	{
		return passedLoops;
	}

	public long getFailedLoops()
	{
		return failedLoops;
	}

	/** @return failed loops in percent of all loops */
	public synchronized float getSessionErrorRate()
	{
		// No loops give 0 instead of NaN.
		if( passedLoops + failedLoops == 0 )
			return 0;
		// 5 failed and 95 passed give 5%.
		return failedLoops * 100f / (passedLoops + failedLoops);
	}

	/** @return average time of a passed loop in milliseconds */
	public synchronized long getSessionTime()
	{
		if( passedLoops == 0 )
			return 0;
		return Math.round( (double)passedLoopTimeSum / passedLoops );
	}

	/** @return average size of a passed loop in bytes */
	public synchronized long getSessionSize()
	{
		if( passedLoops == 0 )
			return 0;
		return Math.round( (double)passedLoopSizeSum / passedLoops );
	}

	/** @return bytes sent and received */
	public long getTotalSize()
	{
		return totalExchangedBytes;
	}

	public long getTotalExchangedBytes()
	{
		return totalExchangedBytes;
	}

	/** @return kilobytes (1000 bytes) per second */
	public float getTotalNetworkThroughput()
	{
		final long duration = getTestDurationMillis();
		if( duration <= 0 )
			return 0;
		// Bytes per millisecond equal kilobytes (1000 bytes) per second: 5000000 bytes in 10000 ms
		// give 500.
		return (float)totalExchangedBytes / duration;
	}

	/** @return passed URL calls per second */
	public float getWebTransactionRate()
	{
		final long duration = getTestDurationMillis();
		if( duration <= 0 )
			return 0;
		return getTotalPassed() * 1000f / duration;
	}

	/** @return average of the values of the records of the passed data type weighted by their passed calls, -1 = not available */
	private synchronized long getWeightedAverage( final int dataType, final boolean networkEstablishTime )
	{
		double sum = 0;
		long count = 0;
		for( int i = 0; i < recordVector.size(); i++ )
		{
			PerformanceDataRecord record = (PerformanceDataRecord)recordVector.elementAt( i );
			long value = networkEstablishTime ? record.getAverageNetworkEstablishTime() : record.getAverageTime();
			// Records without a measured value (negative) are skipped. Averages of 100 ms with 10
			// passes and 200 ms with 30 passes give (1000+6000)/40 = 175.
			if( record.getDataType() == dataType && value >= 0 )
			{
				sum += (double)value * record.getPassedCount();
				count += record.getPassedCount();
			}
		}
		if( count == 0 )
			return -1;
		return Math.round( sum / count );
	}

	/** @return average response time of the pages in milliseconds, -1 = not available */
	public long getAveragePageTime()
	{
		return getWeightedAverage( PerformanceDataRecord.DATA_TYPE_PAGE, false );
	}

	/** @return average response time of the page record at the passed index, -1 = not available */
	public long getPageTime( final int pageBreakIndex )
	{
		// The index is not checked. One outside the records throws ArrayIndexOutOfBoundsException.
		return getPerformanceDataRecord( pageBreakIndex ).getAverageTime();
	}

	/** @return average time to open a network connection in milliseconds, -1 = not available */
	public long getAverageNetworkEstablishTime()
	{
		return getWeightedAverage( PerformanceDataRecord.DATA_TYPE_URL, true );
	}

	/** @return average number of outstanding requests of the snapshots, -1 = not available */
	public synchronized int getAverageOutstandingRequests()
	{
		if( snapshotVector.size() == 0 )
			return -1;
		long sum = 0;
		for( int i = 0; i < snapshotVector.size(); i++ )
			sum += ((PerformanceDataSnapshot)snapshotVector.elementAt( i )).getOutstandingRequests();
		return Math.round( (float)sum / snapshotVector.size() );
	}

	/** @return percent of the network connections that were kept alive and used again */
	public float getRecycledNetworkConnectionRate()
	{
		return recycledNetworkConnectionRate;
	}

	/** @return percent of the SSL sessions that were used again, -1 = no SSL */
	public float getSSLCacheEfficiency()
	{
		return sslCacheEfficiency;
	}

	public int getSSLSessionCreateCount()
	{
		return sslSessionCreateCount;
	}

	public int getSSLSessionReuseCount()
	{
		return sslSessionReuseCount;
	}

	/** @return sum of the average think times of all pages (per loop) in milliseconds */
	public synchronized long getPageBreakDelaySum()
	{
		long sum = 0;
		for( int i = 0; i < recordVector.size(); i++ )
		{
			PerformanceDataRecord record = (PerformanceDataRecord)recordVector.elementAt( i );
			if( record.getDataType() == PerformanceDataRecord.DATA_TYPE_PAGE )
				sum += record.getAveragePageBreakDelay();
		}
		return sum;
	}

	/** @return sum of the average response times of all URLs (per loop) in milliseconds */
	public synchronized long getUrlResponseTimeSum()
	{
		long sum = 0;
		for( int i = 0; i < recordVector.size(); i++ )
		{
			PerformanceDataRecord record = (PerformanceDataRecord)recordVector.elementAt( i );
			if( record.getDataType() == PerformanceDataRecord.DATA_TYPE_URL && record.getAverageTime() >= 0 )
				sum += record.getAverageTime();
		}
		return sum;
	}

	// ----- records, pages and URLs -----

	public synchronized PerformanceDataRecord[] getPerformanceDataRecord()
	{
		PerformanceDataRecord[] records = new PerformanceDataRecord[recordVector.size()];
		recordVector.copyInto( records );
		return records;
	}

	public synchronized PerformanceDataRecord getPerformanceDataRecord( final int index )
	{
		return (PerformanceDataRecord)recordVector.elementAt( index );
	}

	/** @return record indexes of the records of the passed data type from..to (exclusive) */
	private synchronized int[] getIndexes( final int dataType, final int from, final int to )
	{
		Vector v = new Vector();
		// from and to must lie within 0..record count.
		for( int i = from; i < to; i++ )
		{
			if( getPerformanceDataRecord( i ).getDataType() == dataType )
				v.addElement( new Integer( i ) );
		}
		int[] indexes = new int[v.size()];
		for( int i = 0; i < indexes.length; i++ )
			indexes[i] = ((Integer)v.elementAt( i )).intValue();
		return indexes;
	}

	/** @return number of page records */
	public int getMaxPageBreaks()
	{
		return getPageBreakIndexes().length;
	}

	/** @return number of URL records */
	public synchronized int getMaxUrlCalls()
	{
		return getIndexes( PerformanceDataRecord.DATA_TYPE_URL, 0, recordVector.size() ).length;
	}

	/** @return record indexes of the pages */
	public synchronized int[] getPageBreakIndexes()
	{
		return getIndexes( PerformanceDataRecord.DATA_TYPE_PAGE, 0, recordVector.size() );
	}

	/** @param pageNumber 1 = first page
	 @return record index of the page, -1 = no such page */
	public int getPageBreakIndex( final int pageNumber )
	{
		int[] pages = getPageBreakIndexes();
		if( pageNumber < 1 || pageNumber > pages.length )
			return -1;
		return pages[pageNumber - 1];
	}

	/** @param pageNumber 1 = first page
	 @return record indexes of the URLs of the page, null = no such page */
	public int[] getUrlIndexesOfPage( final int pageNumber )
	{
		final int pageBreakIndex = getPageBreakIndex( pageNumber );
		if( pageBreakIndex < 0 )
			return null;
		return getValidUrlIndexesOfPage( pageBreakIndex );
	}

	/** @param pageBreakIndex record index of a page
	 @return record indexes of the URLs of the page */
	public synchronized int[] getValidUrlIndexesOfPage( final int pageBreakIndex )
	{
		int end = pageBreakIndex + 1;
		// A page's URLs are the records after it, up to the next page record or the end.
		while( end < recordVector.size() && getPerformanceDataRecord( end ).getDataType() != PerformanceDataRecord.DATA_TYPE_PAGE )
			end++;
		return getIndexes( PerformanceDataRecord.DATA_TYPE_URL, pageBreakIndex + 1, end );
	}

	/** @return record index of the page of the passed URL, -1 = none */
	public synchronized int getPageIndexOfUrl( final int urlIndex )
	{
		// An index past the end searches from the last record. URLs before the first page give -1.
		for( int i = Math.min( urlIndex, recordVector.size() - 1 ); i >= 0; i-- )
		{
			if( getPerformanceDataRecord( i ).getDataType() == PerformanceDataRecord.DATA_TYPE_PAGE )
				return i;
		}
		return -1;
	}

	/** @return number of the page of the passed URL, 1 = first page, 0 = none */
	public int getPageNumber( final int urlIndex )
	{
		final int pageIndex = getPageIndexOfUrl( urlIndex );
		// A page index of -1 counts over 0..0 and gives 0. Otherwise this counts the pages up to
		// and including the URL's page.
		return getIndexes( PerformanceDataRecord.DATA_TYPE_PAGE, 0, pageIndex + 1 ).length;
	}

	/** @return label of the page of the passed URL, or null */
	public String getPageInfoTextOfUrl( final int urlIndex )
	{
		final int pageIndex = getPageIndexOfUrl( urlIndex );
		if( pageIndex < 0 )
			return null;
		return getPerformanceDataRecord( pageIndex ).getInfoText();
	}

	public synchronized PerformanceDataSnapshot[] getSnapshots()
	{
		PerformanceDataSnapshot[] snapshots = new PerformanceDataSnapshot[snapshotVector.size()];
		snapshotVector.copyInto( snapshots );
		return snapshots;
	}

	public synchronized PerformanceDataRealTimeComment[] getRealTimeComments()
	{
		PerformanceDataRealTimeComment[] comments = new PerformanceDataRealTimeComment[realTimeCommentVector.size()];
		realTimeCommentVector.copyInto( comments );
		return comments;
	}

	public OsDataCollection[] getOsDataCollections()
	{
		return osDataCollections;
	}

	public DataCollectionSet getDataCollectionSet()
	{
		return dataCollectionSet;
	}

	// ----- stream -----

	private static void writeStringArray( final DataOutputStream out, final String[] strings ) throws IOException
	{
		// The array must not be null. Length first, then the strings, as readStringArray expects.
		out.writeInt( strings.length );
		for( int i = 0; i < strings.length; i++ )
			ObjectTransfer.writeObjectString( out, strings[i] );
	}

	private static String[] readStringArray( final DataInputStream in ) throws IOException
	{
		String[] strings = new String[in.readInt()];
		for( int i = 0; i < strings.length; i++ )
			strings[i] = ObjectTransfer.readObjectString( in );
		return strings;
	}

	/**
	 * The field order must match readObject exactly. Cluster members are written recursively with
	 * their own headers.
	 */
	public synchronized void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		ObjectTransfer.writeObjectString( out, prxVersion );
		ObjectTransfer.writeObjectString( out, infoText );
		ObjectTransfer.writeObjectString( out, executorsAnnotation );
		out.writeLong( startDate );
		out.writeLong( endDate );
		out.writeInt( parallelUsers );
		out.writeInt( loopsPerUser );
		out.writeInt( maxTestDuration );
		out.writeInt( requestTimeout );
		out.writeInt( samplingInterval );
		out.writeLong( startupDelay );
		out.writeInt( percentilePageSamplingRate );
		out.writeInt( percentileUrlSamplingRate );
		out.writeInt( percentileUrlSamplingRateAddOption );
		out.writeInt( httpProtocolVersion );
		writeStringArray( out, targetHosts );
		writeStringArray( out, userInputFieldNames );
		writeStringArray( out, userInputFieldValues );
		ObjectTransfer.writeObjectString( out, loadSourceHostname );
		ObjectTransfer.writeObjectString( out, loadSourceIpAddress );
		ObjectTransfer.writeObjectString( out, loadSourceOsName );
		out.writeLong( passedLoops );
		out.writeLong( failedLoops );
		out.writeLong( passedLoopTimeSum );
		out.writeLong( passedLoopSizeSum );
		out.writeLong( totalExchangedBytes );
		out.writeFloat( recycledNetworkConnectionRate );
		out.writeFloat( sslCacheEfficiency );
		out.writeInt( sslSessionCreateCount );
		out.writeInt( sslSessionReuseCount );
		// The flag true must match the one passed to PerformanceDataRecord.readObject.
		out.writeInt( recordVector.size() );
		for( int i = 0; i < recordVector.size(); i++ )
			((PerformanceDataRecord)recordVector.elementAt( i )).writeObject( out, true );
		out.writeInt( snapshotVector.size() );
		for( int i = 0; i < snapshotVector.size(); i++ )
			((PerformanceDataSnapshot)snapshotVector.elementAt( i )).writeObject( out );
		out.writeInt( realTimeCommentVector.size() );
		for( int i = 0; i < realTimeCommentVector.size(); i++ )
			((PerformanceDataRealTimeComment)realTimeCommentVector.elementAt( i )).writeObject( out );
		ObjectTransfer.writeObjectStringVector( out, testDescriptionVector );
		out.writeInt( osDataCollections.length );
		for( int i = 0; i < osDataCollections.length; i++ )
			osDataCollections[i].writeObject( out );
		dataCollectionSet.writeObject( out );
		out.writeInt( clusterMemberPerformanceData.length );
		for( int i = 0; i < clusterMemberPerformanceData.length; i++ )
			clusterMemberPerformanceData[i].writeObject( out );
	}

	public synchronized void readObject( final DataInputStream in ) throws IOException
	{
		// The stream version is used only by the record readers.
		final String streamVersion = ObjectTransfer.readObjectString( in );
		prxVersion = ObjectTransfer.readObjectString( in );
		infoText = ObjectTransfer.readObjectString( in );
		executorsAnnotation = ObjectTransfer.readObjectString( in );
		startDate = in.readLong();
		endDate = in.readLong();
		parallelUsers = in.readInt();
		loopsPerUser = in.readInt();
		maxTestDuration = in.readInt();
		requestTimeout = in.readInt();
		samplingInterval = in.readInt();
		startupDelay = in.readLong();
		percentilePageSamplingRate = in.readInt();
		percentileUrlSamplingRate = in.readInt();
		percentileUrlSamplingRateAddOption = in.readInt();
		httpProtocolVersion = in.readInt();
		targetHosts = readStringArray( in );
		userInputFieldNames = readStringArray( in );
		userInputFieldValues = readStringArray( in );
		loadSourceHostname = ObjectTransfer.readObjectString( in );
		loadSourceIpAddress = ObjectTransfer.readObjectString( in );
		loadSourceOsName = ObjectTransfer.readObjectString( in );
		passedLoops = in.readLong();
		failedLoops = in.readLong();
		passedLoopTimeSum = in.readLong();
		passedLoopSizeSum = in.readLong();
		totalExchangedBytes = in.readLong();
		recycledNetworkConnectionRate = in.readFloat();
		sslCacheEfficiency = in.readFloat();
		sslSessionCreateCount = in.readInt();
		sslSessionReuseCount = in.readInt();
		// Each collection is replaced, never merged with earlier contents.
		recordVector = new Vector();
		final int rcount = in.readInt();
		for( int i = 0; i < rcount; i++ )
		{
			PerformanceDataRecord record = new PerformanceDataRecord();
			record.readObject( in, true, streamVersion );
			// This sets the record's back link to this object.
			addPerformanceDataRecord( record );
		}
		snapshotVector = new Vector();
		final int scount = in.readInt();
		for( int i = 0; i < scount; i++ )
		{
			PerformanceDataSnapshot snapshot = new PerformanceDataSnapshot();
			snapshot.readObject( in );
			snapshotVector.addElement( snapshot );
		}
		realTimeCommentVector = new Vector();
		final int ccount = in.readInt();
		for( int i = 0; i < ccount; i++ )
		{
			PerformanceDataRealTimeComment comment = new PerformanceDataRealTimeComment();
			comment.readObject( in );
			realTimeCommentVector.addElement( comment );
		}
		testDescriptionVector = ObjectTransfer.readObjectStringVector( in );
		osDataCollections = new OsDataCollection[in.readInt()];
		for( int i = 0; i < osDataCollections.length; i++ )
		{
			osDataCollections[i] = new OsDataCollection();
			osDataCollections[i].readObject( in );
		}
		dataCollectionSet = new DataCollectionSet();
		dataCollectionSet.readObject( in );
		// Each member is read recursively, starting with its own version header.
		clusterMemberPerformanceData = new PerformanceData[in.readInt()];
		for( int i = 0; i < clusterMemberPerformanceData.length; i++ )
		{
			clusterMemberPerformanceData[i] = new PerformanceData();
			clusterMemberPerformanceData[i].readObject( in );
		}
	}
}

/* ----------------- end of file ------------------------------ */
