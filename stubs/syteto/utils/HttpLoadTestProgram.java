package syteto.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**

Title: HttpLoadTestProgram
STAND-IN for the load-test program that an exec agent runs as a job (a generated, compiled
program of the larger product, not in these files). It runs -u users for -d seconds; each user
calls one URL of this machine again and again through HttpTestURL (one page with one URL per
loop). What happens is recorded in a PerformanceData: the calls per page and URL, the failures
with their snapshots, and one snapshot per sampling interval. With -remotePort it serves the
exec agent's commands through HttpLoadTestRemoteAgent while it runs. At the end it writes
HttpLoadTestProgram.prxres into its working directory.

usage: java syteto.utils.HttpLoadTestProgram -u users -d seconds -url http://127.0.0.1:port/path
       [-remotePort port] [-t timeoutSeconds] [-sampling seconds] [-annotation text]
other options of the exec agent's command line (-clusterMemberId, -prxspmode, ...) are ignored.
*/
public class HttpLoadTestProgram
{
	public static final String RESULT_FILE = "HttpLoadTestProgram.prxres";

	private static int outstandingRequests = 0;

	/** a virtual user: calls the URL in a loop until the test ends */
	static class VirtualUser extends Thread implements ThreadStepInterface
	{
		private final PerformanceData performanceData;
		private final Object[] loadThreads;
		private final URL url;
		private final int timeout;
		private final long endTime;
		private volatile int executionStep = -1;
		volatile boolean stop = false;

		VirtualUser( final int userNumber, final PerformanceData performanceData, final Object[] loadThreads, final URL url, final int timeout, final long endTime )
		{
			super( "VirtualUser-" + userNumber );
			this.performanceData = performanceData;
			this.loadThreads = loadThreads;
			this.url = url;
			this.timeout = timeout;
			this.endTime = endTime;
		}

		public int getExecutionStep()
		{
			return executionStep;
		}

		public void run()
		{
			final PerformanceDataRecord pageRecord = performanceData.getPerformanceDataRecord( 0 );
			final PerformanceDataRecord urlRecord = performanceData.getPerformanceDataRecord( 1 );
			final int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
			final String file = url.getFile().length() == 0 ? "/" : url.getFile();
			final String requestHeader = "GET " + file + " HTTP/1.0\r\nHost: " + url.getHost() + ":" + port + "\r\nUser-Agent: HttpLoadTestProgram\r\n\r\n";
			while( !stop && System.currentTimeMillis() < endTime )
			{
				executionStep = 0;
				final long loopStart = System.currentTimeMillis();
				LogVector log = new LogVector();
				HttpTestURL testUrl = new HttpTestURL( url.getProtocol(), url.getHost(), port, requestHeader, null, timeout, new Integer( 200 ), null, log );
				executionStep = 1;
				synchronized( HttpLoadTestProgram.class )
				{
					outstandingRequests++;
				}
				testUrl.execute();
				synchronized( HttpLoadTestProgram.class )
				{
					outstandingRequests--;
				}
				performanceData.addExchangedBytes( testUrl.transferredBytes );
				if( testUrl.getStatusType() == HttpTestURL.STATUS_TYPE_PASSED )
				{
					final long size = testUrl.getResponseContentSize();
					urlRecord.addPassedCall( testUrl.getTotalTime(), size, 0, new PerformanceDataTickExtension( performanceData.getPercentileUrlSamplingRateAddOption(), testUrl ) );
					final long loopTime = System.currentTimeMillis() - loopStart;
					pageRecord.addPassedCall( loopTime, size, 0, null );
					performanceData.addPassedLoop( loopTime, size );
					executionStep = -1;
				}
				else
				{
					urlRecord.addFailedCall( new PerformanceDataRecordFailureInfo( performanceData, testUrl, testUrl.getErrorTypeString(), log, loadThreads ) );
					pageRecord.addFailedCall( null );
					performanceData.addFailedLoop();
					executionStep = -1;
					pause( 1000 );	// a user waits a moment before retrying after an error
				}
			}
		}
	}

	private static void pause( final long millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch( InterruptedException ex )
		{}
	}

	private static void usage( final String error )
	{
		System.out.println( "*** error: " + error );
		System.out.println( "usage: java syteto.utils.HttpLoadTestProgram -u users -d seconds -url http://127.0.0.1:port/path [-remotePort port] [-t timeoutSeconds] [-sampling seconds] [-annotation text]" );
		System.exit( 1 );
	}

	public static void main( final String[] args ) throws IOException
	{
		int users = 0, duration = 0, timeout = 60, sampling = 15;
		Integer remotePort = null;
		URL url = null;
		try
		{
			users = ParseArgs.hasOption( args, "-u" ) ? ParseArgs.getInteger( args, "-u" ).intValue() : 0;
			duration = ParseArgs.hasOption( args, "-d" ) ? ParseArgs.getInteger( args, "-d" ).intValue() : 0;
			if( ParseArgs.hasOption( args, "-t" ) )
				timeout = ParseArgs.getInteger( args, "-t" ).intValue();
			if( ParseArgs.hasOption( args, "-sampling" ) )
				sampling = ParseArgs.getInteger( args, "-sampling" ).intValue();
			remotePort = ParseArgs.getInteger( args, "-remotePort" );
			if( ParseArgs.getString( args, "-url" ) != null )
				url = new URL( ParseArgs.getString( args, "-url" ) );
		}
		catch( Exception ex )
		{
			usage( "invalid option value: " + ex.getMessage() );
		}
		if( users <= 0 || duration <= 0 || timeout <= 0 || sampling <= 0 )
			usage( "-u and -d must be greater than 0" );
		if( url == null || !url.getProtocol().equals( "http" ) )
			usage( "-url must be an http URL" );
		String annotation = ParseArgs.getString( args, "-annotation" );
		if( annotation != null && annotation.length() >= 2 && annotation.startsWith( "\"" ) && annotation.endsWith( "\"" ) )
			annotation = annotation.substring( 1, annotation.length() - 1 );

		final int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		PerformanceData performanceData = new PerformanceData( "HttpLoadTestProgram " + url, annotation, users, duration, timeout, sampling, PerformanceDataTickExtension.EXT_TYPE_TIMES, 10, new String[] { url.getHost() + ":" + port } );
		performanceData.addPerformanceDataRecord( new PerformanceDataRecord( PerformanceDataRecord.DATA_TYPE_PAGE, "Page 1" ) );
		performanceData.addPerformanceDataRecord( new PerformanceDataRecord( PerformanceDataRecord.DATA_TYPE_URL, "GET " + url ) );

		final long endTime = performanceData.getStartDate() + duration * 1000L;
		VirtualUser[] loadThreads = new VirtualUser[users];
		Boolean[] abortedByRemote = { new Boolean( false ) };
		HttpLoadTestRemoteAgent remoteAgent = null;
		if( remotePort != null )
		{
			remoteAgent = new HttpLoadTestRemoteAgent( remotePort.intValue(), Thread.currentThread(), loadThreads, performanceData, abortedByRemote );
			remoteAgent.setDaemon( true );
			remoteAgent.start();
		}
		for( int i = 0; i < users; i++ )
			loadThreads[i] = new VirtualUser( i + 1, performanceData, loadThreads, url, timeout, endTime );
		for( int i = 0; i < users; i++ )
			loadThreads[i].start();
		System.out.println( "load test started: " + users + " users, " + duration + " s, " + url );

		// one snapshot per sampling interval, until the end of the test or an abort
		long nextSnapshot = performanceData.getStartDate() + sampling * 1000L;
		while( System.currentTimeMillis() < endTime && !abortedByRemote[0].booleanValue() )
		{
			pause( 100 );
			if( System.currentTimeMillis() >= nextSnapshot && nextSnapshot < endTime )
			{
				takeSnapshot( performanceData, loadThreads );
				nextSnapshot += sampling * 1000L;
			}
		}
		if( abortedByRemote[0].booleanValue() )
			System.out.println( "load test aborted" );
		if( remoteAgent != null )
			remoteAgent.markNearShutdown();
		for( int i = 0; i < users; i++ )
			loadThreads[i].stop = true;
		for( int i = 0; i < users; i++ )
		{
			try
			{
				loadThreads[i].join( (timeout + 5) * 1000L );
			}
			catch( InterruptedException ex )
			{}
		}
		performanceData.markTestEnd();
		takeSnapshot( performanceData, loadThreads );

		DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( RESULT_FILE ) ) );
		performanceData.writeObject( out );
		out.close();
		if( remoteAgent != null )
			remoteAgent.shutdown();
		System.out.println( "result written to " + RESULT_FILE );
		System.exit( 0 );
	}

	private static void takeSnapshot( final PerformanceData performanceData, final VirtualUser[] loadThreads )
	{
		int active = 0;
		for( int i = 0; i < loadThreads.length; i++ )
		{
			if( loadThreads[i].isAlive() )
				active++;
		}
		synchronized( HttpLoadTestProgram.class )
		{
			performanceData.addSnapshot( active, outstandingRequests );
		}
		System.out.println( Math.round( (System.currentTimeMillis() - performanceData.getStartDate()) / 1000f ) + " s: " + active + " users active, " + performanceData.getTotalPassed() + " passed, " + performanceData.getTotalFailed() + " failed URL calls" );
	}
}

/* ----------------- end of file ------------------------------ */
