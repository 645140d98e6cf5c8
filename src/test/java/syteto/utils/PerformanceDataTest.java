/*
 * Runs the load-test program as a child JVM against an in-process HTTP server and checks the
 * PerformanceData it leaves behind. startServer binds a counting handler to a free loopback port
 * and makes a temporary working directory. runLoadTest launches HttpLoadTestProgram there with the
 * caller's options, and waitForResult waits for its exit and reads the result file back. The
 * request counter shared with the handler thread is the reference for the passed-call totals. The
 * remote-agent test drives the running child over sockets with integer commands, and the last two
 * tests build records in memory without any process.
 */
package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.execagent.ExecAgentPerformanceData;
import syteto.proxysniffer.ObjectTransfer;

/**
 * The load-test program (stand-in in stubs/) runs against a local web server: its result file
 * and its remote agent (HttpLoadTestRemoteAgent) as the exec agent uses them.
 */
public class PerformanceDataTest
{
	/**
	 * Bound in startServer to an ephemeral port; url() asks it for the port actually chosen.
	 */
	private HttpServer server;
	/**
	 * Incremented on the server's handler thread and read on the test thread, hence atomic; the
	 * tests that run the program compare it with the passed total.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Working directory of the child process, so its out.txt and the relative result file land
	 * here.
	 */
	private File dir;
	/**
	 * Set by runLoadTest; stays null in the tests that only use objects in memory, which stop()
	 * checks before destroying it.
	 */
	private Process process;

	@Before
	public void startServer() throws IOException
	{
		// Port 0 lets the system pick a free port, and backlog 0 keeps the default queue length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				// Counted before the reply, so each request that reaches the handler is counted
				// even if writing the answer fails.
				requests.incrementAndGet();
				// Five bytes with a fixed Content-Length; the first test expects an average
				// response size of 5 from this.
				byte[] body = "hello".getBytes("ISO-8859-1");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		dir = Files.createTempDirectory("loadtest").toFile();
	}

	@After
	public void stop()
	{
		if (process != null)
			process.destroy();
		// Stops at once, with no grace period for open exchanges.
		server.stop(0);
	}

	private String url()
	{
		// The handler is registered at "/", so any path is answered; the path only shows up in the
		// expected info text "GET " + url().
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/index.html";
	}

	private void runLoadTest(String... options) throws IOException
	{
		// Four fixed entries come before the options: java binary, -cp, class path and main class.
		// With the eight options of the first test the array has 12 entries.
		String[] command = new String[options.length + 4];
		// The child uses the same Java installation and class path as the test, so it loads the
		// same classes.
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "syteto.utils.HttpLoadTestProgram";
		System.arraycopy(options, 0, command, 4, options.length);
		// Error output is merged into standard output and written to out.txt; start returns
		// without waiting, so the caller decides when to wait.
		process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}

	private PerformanceData waitForResult(int seconds) throws Exception
	{
		// waitFor returns false on timeout, which fails here; the still-running child is then
		// destroyed in stop().
		assertTrue("load test still running", process.waitFor(seconds, TimeUnit.SECONDS));
		// The whole program output is the assertion message, so a nonzero exit code shows why it
		// happened.
		assertEquals(new String(Files.readAllBytes(new File(dir, "out.txt").toPath())), 0, process.exitValue());
		PerformanceData data = new PerformanceData();
		// The result file name is relative and is resolved against the child's working directory
		// dir.
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(dir, HttpLoadTestProgram.RESULT_FILE))));
		data.readObject(in);
		in.close();
		return data;
	}

	@Test
	public void resultFileReadsBackWithTotalsRecordsAndSnapshots() throws Exception
	{
		// Two users for two seconds; the test later expects at least two snapshots.
		runLoadTest("-u", "2", "-d", "2", "-url", url(), "-sampling", "1");
		PerformanceData data = waitForResult(30);

		// Every request the server answered must appear as passed, and, as each got a 200 answer,
		// none as failed.
		assertEquals(requests.get(), data.getTotalPassed());
		assertEquals(0, data.getTotalFailed());
		assertEquals(2, data.getParallelUsers());
		assertTrue(data.getTestDurationMillis() >= 2000);
		// Record 0 is the page break and record 1 the single URL, as the page break indexes {0}
		// confirm.
		PerformanceDataRecord[] records = data.getPerformanceDataRecord();
		assertEquals(2, records.length);
		assertArrayEquals(new int[] {0}, data.getPageBreakIndexes());
		assertEquals("GET " + url(), records[1].getInfoText());
		assertEquals(data.getTotalPassed(), records[1].getPassedCount());
		assertEquals(data.getTotalPassed(), data.getPassedLoops());
		// Matches the five-byte body sent by the handler.
		assertEquals(5, records[1].getAverageSize());
		// One data tick per passed call.
		assertEquals(data.getTotalPassed(), records[1].getPassedPerformanceDataTicks().length);
		assertTrue(records[1].getAverageNetworkEstablishTime() >= 0);
		assertTrue(records[1].getPercentile().getPercent(90) <= records[1].getMaxTime());
		PerformanceDataSnapshot[] snapshots = data.getSnapshots();
		assertTrue(snapshots.length >= 2);
		// The last snapshot must already hold the final passed total.
		assertEquals(data.getTotalPassed(), snapshots[snapshots.length - 1].getTotalPassed());
		// More than 5 bytes per passed call, so the exchanged bytes count more than the response
		// bodies alone.
		assertTrue(data.getTotalExchangedBytes() > data.getTotalPassed() * 5);

		// the stream holds everything: writing what was read gives the same file
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(copy);
		data.writeObject(out);
		out.close();
		// Compared byte for byte with the file the child wrote, so any field that reading drops or
		// writing orders differently fails here.
		assertArrayEquals(Files.readAllBytes(new File(dir, HttpLoadTestProgram.RESULT_FILE).toPath()), copy.toByteArray());
	}

	/**
	 * Sends one command code as an int, flushed at once, and returns the socket's input for the
	 * reply; each caller opens a fresh socket per command.
	 */
	private DataInputStream command(Socket socket, int command) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.writeInt(command);
		out.flush();
		return new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	@Test
	public void remoteAgentAnswersWhileTheTestRuns() throws Exception
	{
		// Opens and closes a server socket only to learn a free port number, which is then handed
		// to the child as -remotePort.
		ServerSocket free = new ServerSocket(0);
		int remotePort = free.getLocalPort();
		free.close();
		// A 120 second run keeps the program busy while the agent is queried; the later abort is
		// checked by the duration staying under 60 seconds.
		runLoadTest("-u", "2", "-d", "120", "-url", url(), "-remotePort", "" + remotePort, "-clusterMemberId", "1");

		long start = System.currentTimeMillis();
		// Polls command 3 until it answers true. An IOException means the child is not listening
		// yet, so it retries every 100 ms for up to 20 seconds.
		for (boolean alive = false; !alive; )
		{
			try
			{
				alive = command(new Socket("127.0.0.1", remotePort), 3).readBoolean();
			}
			catch (IOException notYet)
			{
				if (System.currentTimeMillis() - start > 20000)
					fail("remote agent does not answer");
				Thread.sleep(100);
			}
		}
		ExecAgentPerformanceData snapshot = new ExecAgentPerformanceData();
		// Command 1 answers with an ExecAgentPerformanceData whose start date must lie within a
		// minute of now.
		snapshot.readObject(command(new Socket("127.0.0.1", remotePort), 1));
		assertTrue(Math.abs(snapshot.getTestStartDate() - System.currentTimeMillis()) < 60000);

		// Command 4 answers with a record count, here 2, followed by that many records in the form
		// readObject reads with these arguments.
		DataInputStream in = command(new Socket("127.0.0.1", remotePort), 4);
		assertEquals(2, in.readInt());
		PerformanceDataRecord page = new PerformanceDataRecord();
		page.readObject(in, false, "V4.2-A");
		PerformanceDataRecord record = new PerformanceDataRecord();
		record.readObject(in, false, "V4.2-A");
		// As in the result file, the first record is the page break and the second the URL.
		assertTrue(page.isValidPageBreak());
		assertEquals("GET " + url(), record.getInfoText());

		// Command 7 is followed by a long and a string written with ObjectTransfer. The agent
		// acknowledges with true, and the string later appears as the single real-time comment of
		// the result.
		Socket socket = new Socket("127.0.0.1", remotePort);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(7);
		out.writeLong(1500);
		ObjectTransfer.writeObjectString(out, "first comment");
		assertTrue(new DataInputStream(socket.getInputStream()).readBoolean());

		// Command 2 ends the run: the test reads one reply byte, then expects the child to exit
		// within 30 seconds, well before its 120 second duration.
		command(new Socket("127.0.0.1", remotePort), 2).read();
		PerformanceData data = waitForResult(30);
		assertTrue("aborted, not run for 120 s", data.getTestDurationMillis() < 60000);
		// The start date reported while running equals the one stored in the result file.
		assertEquals(snapshot.getTestStartDate(), data.getStartDate());
		assertEquals(1, data.getRealTimeComments().length);
		assertEquals("first comment", data.getRealTimeComments()[0].getRealTimeComment());
		assertEquals(requests.get(), data.getTotalPassed());
	}

	@Test
	public void pagesAndUrlsAreFoundByNumberAndIndex()
	{
		PerformanceData data = new PerformanceData();
		// Type 0 records are page breaks and type 1 records URL calls, as the expected indexes
		// show: page breaks at 0, 3 and 4, URLs at 1, 2 and 5.
		int[] types = {0, 1, 1, 0, 0, 1};
		for (int i = 0; i < types.length; i++)
			data.addPerformanceDataRecord(new PerformanceDataRecord(types[i], "record " + i));

		assertArrayEquals(new int[] {0, 3, 4}, data.getPageBreakIndexes());
		assertEquals(3, data.getMaxPageBreaks());
		assertEquals(3, data.getMaxUrlCalls());
		// With breaks at 0, 3 and 4, getPageBreakIndex(3) gives the third break, 4; there is no
		// fourth, so the result is -1.
		assertEquals(4, data.getPageBreakIndex(3));
		assertEquals(-1, data.getPageBreakIndex(4));
		// Page 1 holds URLs 1 and 2, and page 2, directly followed by another break, holds none.
		// URL 5 follows the break at record 4 and is found by getValidUrlIndexesOfPage(4), while
		// getUrlIndexesOfPage(4) gives null.
		assertArrayEquals(new int[] {1, 2}, data.getUrlIndexesOfPage(1));
		assertArrayEquals(new int[0], data.getUrlIndexesOfPage(2));
		assertArrayEquals(new int[] {5}, data.getValidUrlIndexesOfPage(4));
		assertNull(data.getUrlIndexesOfPage(4));
		// URL 5 is on the third page, URL 2 belongs to the break at record 0, and the page info
		// text of URL 5 is that of the break at record 4.
		assertEquals(3, data.getPageNumber(5));
		assertEquals(0, data.getPageIndexOfUrl(2));
		assertEquals("record 4", data.getPageInfoTextOfUrl(5));
		// Adding a record links it back to the PerformanceData it was added to.
		assertEquals(data, data.getPerformanceDataRecord(5).getPerformanceDataObject());
	}

	@Test
	public void percentilesAndAveragesOfTheCalls()
	{
		PerformanceDataRecord record = new PerformanceDataRecord(1, "url");
		try
		{
			// Without samples the percentile throws instead of returning a value, while the
			// average time reports -1.
			record.getPercentile().getPercent(90);
			fail("no percentile without samples");
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}
		assertEquals(-1, record.getAverageTime());
		// Adds 1000, 900, ... 100 in descending order. The percentiles still come out ordered, so
		// 90 % gives 900, 100 % the maximum 1000 and 5 % the minimum 100, and the average is 5500
		// / 10 = 550.
		for (int time = 10; time >= 1; time--)
			record.addPassedCall(time * 100, 1000, 0, null);
		assertEquals(900, record.getPercentile().getPercent(90));
		assertEquals(1000, record.getPercentile().getPercent(100));
		assertEquals(100, record.getPercentile().getPercent(5));
		assertEquals(550, record.getAverageTime());
		assertEquals(100, record.getMinTime());
		assertEquals(-1, record.getAverageNetworkEstablishTime());
		// Ten passed samples meet a minimum of five.
		assertTrue(record.hasMinNumberOfPassedPerformanceDataTicks(5));
	}
}
