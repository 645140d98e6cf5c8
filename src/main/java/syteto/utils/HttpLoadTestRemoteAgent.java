package syteto.utils;

import syteto.execagent.ExecAgentPerformanceData;
import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/** 

Title: HttpLoadTestRemoteAgent
*/

public class HttpLoadTestRemoteAgent extends Thread // a running server, listens for remote commands
{
	/**
	 * Each connection starts with one of these codes as an int. The values are the wire protocol
	 * shared with remote clients, so existing numbers must not change.
	 */
	public static final int CMD_GET_PERFORMANCE_SNAPSHOT = 1; // returns ExecAgentPerformanceData
	public static final int CMD_ABORT_LOADTEST = 2;
	public static final int CMD_CHECK_ALIVE = 3;
	public static final int CMD_GET_PERFORMANCE_DATA_RECORDS = 4; // returns the performance data records of type PerformanceDataRecord.class
	public static final int CMD_GET_PAGE_INFO_TEXT_OF_URL = 41; // returns pageInfoText of passed urlId
	public static final int CMD_GET_THREAD_STEP_SNAPSHOT = 5; // returns information how many threads are running inside one step
	public static final int GET_SELECTED_DATA_RECORDS = 6; // returns the performance data records of type PerformanceDataRecord.class, but only the selected range (urlId-Range)
	public static final int CMD_ADD_REAL_TIME_COMMENT = 7; // adds a new real-time comment
	public static final int CMD_GET_CUMULATED_TRAFFIC = 8; // returns the total number of exchanged bytes
	public static final int CMD_ABORT_LOADTEST_WITH_MESSAGE = 9;

	private ServerSocket serverSocket = null;
	private boolean markNearShutdown = false;
	private boolean shutdown = false;
	/**
	 * Held while one command runs, so commands run one at a time and shutdown() can wait for the
	 * running one.
	 */
	private Integer executeLock = new Integer( 1 );
	private int serverPort = -1;
	private Thread mainThread = null;
	private Object[] loadThreads = null;
	private PerformanceData performanceData = null;
	private Boolean[] abortedByRemote = null;

	HttpLoadTestRemoteAgent( final int serverPort, final Thread mainThread, final Object[] loadThreads, final PerformanceData performanceData, final Boolean[] abortedByRemote  )
	{
		this.serverPort = serverPort;
		this.mainThread = mainThread;
		this.loadThreads = loadThreads;
		this.performanceData = performanceData;
		this.abortedByRemote = abortedByRemote;
	}

	void markNearShutdown()
	{
		markNearShutdown = true;
	}

	void shutdown()
	{
		shutdown = true;

		// try shutdown with lock first, close without lock if that failed
		boolean violentShutdown = true;
		// Closing under the lock waits for a running command to finish. If that close throws,
		// including when run() has not yet created the socket, it is tried again without the lock.
		synchronized( executeLock )
		{
			try
			{
				serverSocket.close();
				violentShutdown = false;
			}
			catch( Exception ex )
			{}
		}
		if( violentShutdown == true )
		{
			try
			{
				serverSocket.close();
			}
			catch( Exception ex )
			{}
		}
	}

	public void run()
	{
		try
		{
			// If the port cannot be bound, the thread prints a message and ends; there is no
			// retry.
			serverSocket = new ServerSocket( serverPort );
		}
		catch( Exception ex )
		{
			System.out.println( "" );
			System.out.println( ">>> *** error: HttpLoadTestRemoteAgent unable to create socket on port " + serverPort );
			System.out.println( "" );
			return;
		}

		while( true )
		{
			try
			{
				if( (shutdown) == true )
					break;	// stop

				// shutdown() closes the server socket, so a blocked accept throws SocketException.
				// That is caught quietly, and the loop then sees the shutdown flag and stops.
				Socket socket = serverSocket.accept();

				synchronized( executeLock )
				{

					// One command per connection: read the code, write the reply, flush, then
					// close everything.
					DataInputStream in = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );
					DataOutputStream out = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );

					try
					{
						// perform the function for Remote-Agent
						switch( in.readInt() )
						{
							// An unknown code matches no case: nothing is written and the
							// connection is just closed.
							case CMD_GET_PERFORMANCE_SNAPSHOT:
							{
								// get PerformanceData
								ExecAgentPerformanceData execAgentPerformanceData = new ExecAgentPerformanceData( performanceData, loadThreads, markNearShutdown );
								execAgentPerformanceData.writeObject( out );
								break;
							}
							case CMD_ABORT_LOADTEST:
								// The one-element array is shared with the creator, so the flag
								// set here is visible to it.
								abortedByRemote[0] = new Boolean( true ); // set abort flag
								break;
							case CMD_CHECK_ALIVE:
								// just send something back, initiater knows that application is still running
								out.writeBoolean( true );
								break;
							case CMD_GET_PERFORMANCE_DATA_RECORDS:
								// get PerformanceDataRecord records
								final PerformanceDataRecord[] performanceDataRecords = performanceData.getPerformanceDataRecord();
								out.writeInt( performanceDataRecords.length );
								for( int i = 0; i < performanceDataRecords.length; i++ )
									performanceDataRecords[i].writeObject( out, false );
								break;
							case CMD_GET_PAGE_INFO_TEXT_OF_URL:
								{
									// get page info text of the passed url
									final int urlId = in.readInt();
									ObjectTransfer.writeObjectString( out, performanceData.getPageInfoTextOfUrl( urlId ) );
									break;
								}
							case CMD_GET_THREAD_STEP_SNAPSHOT:
							{
								// Threads whose step is outside 0..stepCount-1, including negative
								// steps, are reported in the last int as not yet started.
								final int stepCount = performanceData.getMaxPageBreaks() + performanceData.getMaxUrlCalls();
								final int[] stepCounts = new int[stepCount];
								for( int i = 0; i < stepCount; i++ )
									stepCounts[i] = 0;
								int notYetStartedCount = 0;

								for( int i = 0; i < loadThreads.length; i++ )
								{
									if( loadThreads[i] != null )
									{
										// count the threads per execution step
										final int step = ((ThreadStepInterface)loadThreads[i]).getExecutionStep();
										if( step >= 0 && step < stepCount )
											stepCounts[step]++;
										else
											notYetStartedCount++;
									}
								}
								// writing result, format:
								// int: n, size of steps
								// int[]: step-counts, number of threads for each step
								// int: number of threads outside the step range
								out.writeInt( stepCount );
								for( int i = 0; i < stepCount; i++ )
									out.writeInt( stepCounts[i] );
								out.writeInt( notYetStartedCount ); // threads not yet started
								break;
							}
							// The range is inclusive and no count is written first, so the client
							// must expect endIndex - startIndex + 1 records (3..5 gives 3).
							case GET_SELECTED_DATA_RECORDS:
							{
								// read passed range
								int startIndex = in.readInt();
								int endIndex = in.readInt();
								for( int i = startIndex; i <= endIndex; i++ )
								{
									performanceData.getPerformanceDataRecord()[i].writeObject( out, true );
								}
								break;
							}
							case CMD_ADD_REAL_TIME_COMMENT: // add real-time comment
							{
								final long currentTimeMillis = in.readLong();
								final String comment = ObjectTransfer.readObjectString( in );
								// Once markNearShutdown() or shutdown() has been called, comments
								// are refused and the client receives false.
								if( markNearShutdown == false && shutdown == false )
								{
									performanceData.addRealTimeComment( new PerformanceDataRealTimeComment( currentTimeMillis, comment ) );
									out.writeBoolean( true );	// comment created (entered)
								}
								else
									out.writeBoolean( false );	// too late for comment insertion
								break;
							}
							case CMD_GET_CUMULATED_TRAFFIC:
							{
								out.writeLong( performanceData.getTotalExchangedBytes() );
								break;
							}
							case CMD_ABORT_LOADTEST_WITH_MESSAGE:
							{
								final String msg = ObjectTransfer.readObjectString( in );
								performanceData.addTestDescription( msg );
								
								abortedByRemote[0] = new Boolean( true ); // set abort flag

								break;
							}
						}
						// The output is buffered; this flush sends the reply before the streams
						// are closed.
						out.flush();
					}
					catch( SocketException ex )
					{}
					catch( Exception ex )
					{
						System.out.println( "" );
						System.out.println( ">>> *** error: HttpLoadTestRemoteAgent.run() failed." );
						ex.printStackTrace();
						System.out.println( "" );
					}

					try
					{
						// Each close has its own try so that one failure does not skip the others.
						in.close();
					}
					catch( Exception ex )
					{};
					try
					{
						out.close();
					}
					catch( Exception ex )
					{};
					try
					{
						socket.close();
					}
					catch( Exception ex )
					{};
				}
			}
			catch( SocketException ex )
			{}
			catch( Exception ex )
			{
				// Any failure other than a SocketException ends the accept loop for good.
				ex.printStackTrace();
				break; // stop loop
			}
		}
	}
}

/* ----------------- end of file ------------------------------ */
