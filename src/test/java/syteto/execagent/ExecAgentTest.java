/*
 * Starts an exec agent as a separate Java process on the plain protocol, with a local com.sun
 * HttpServer as the target of its load tests. The tests check startup output, job transmit, start,
 * live data, completion, result download, delete, abort, the licence limit and the client
 * restriction. The agent, the server and cmd are created once before all tests and stopped after
 * them, so all jobs share one job directory. The static helpers also serve ExecAgentHttpTest.
 */
package syteto.execagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.utils.PerformanceData;

/**
 * An exec agent with the plain protocol, started as a user starts it, without a ticket, running
 * the load-test program stand-in against a local web server. The start command is sent on the
 * socket (ExecAgentNetCmd.startJob needs the GUI licence key).
 */
public class ExecAgentTest
{
	static File dir;
	static File jobDir;
	static int port;
	static Process agent;
	static HttpServer server;
	static ExecAgentNetCmd cmd;

	/** starts an exec agent in dir (where it finds WebAdminJavaSetup.dat) and waits until it serves */
	public static Process startAgent(File dir, String[] javaOptions, String[] options, String ready) throws Exception
	{
		// Five fixed entries: the java launcher, user.home, -cp, the class path and the main
		// class. Java options go after user.home, and agent options go after the main class.
		String[] command = new String[javaOptions.length + options.length + 5];
		command[0] = System.getProperty("java.home") + "/bin/java";
		// user.home points at dir too, so anything the agent keeps under the user home stays in
		// the temporary directory.
		command[1] = "-Duser.home=" + dir.getPath();
		System.arraycopy(javaOptions, 0, command, 2, javaOptions.length);
		command[javaOptions.length + 2] = "-cp";
		command[javaOptions.length + 3] = System.getProperty("java.class.path");
		command[javaOptions.length + 4] = "syteto.execagent.ExecAgent";
		System.arraycopy(options, 0, command, javaOptions.length + 5, options.length);
		// All output goes to agent.out, which output() reads back.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "agent.out")).start();
		// Polls up to 200 times 100 ms, 20 seconds in all, for the ready text. The assertion then
		// shows the whole output if the text never came.
		for (int i = 0; i < 200 && !output(dir).contains(ready); i++)
			Thread.sleep(100);
		assertTrue(output(dir), output(dir).contains(ready));
		return process;
	}

	public static String output(File dir) throws IOException
	{
		File out = new File(dir, "agent.out");
		return out.exists() ? new String(Files.readAllBytes(out.toPath())) : "";
	}

	public static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port; closing the socket frees it for the agent.
		ServerSocket s = new ServerSocket(0);
		int freePort = s.getLocalPort();
		s.close();
		return freePort;
	}

	public static ExecAgentConnectDataItem connectItem(String text) throws IOException
	{
		// The connect item format has one key=value per line; the tests write it on one line with
		// semicolons.
		return ExecAgentConnectDataItem.readFromTextFile(new BufferedReader(new StringReader(text.replace(';', '\n'))));
	}

	public static byte[] programClass() throws IOException
	{
		// Reads the compiled program from the build output, so the classes must be compiled before
		// the tests run.
		return Files.readAllBytes(new File("target/classes/syteto/utils/HttpLoadTestProgram.class").toPath());
	}

	@BeforeClass
	public static void startAgent() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with 200 and the five bytes "hello"; this is the target of the jobs'
		// -url.
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				byte[] body = "hello".getBytes("ISO-8859-1");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		dir = agentDir();
		jobDir = new File(dir, "jobs");
		port = freePort();
		agent = startAgent(dir, new String[0], new String[] {"-nowelcome", "-plain", "" + port, "-jobdir", jobDir.getPath(), "-restrict", "127.0.0.1"}, "exec agent ready on port " + port);
		// protocol=1 goes with the agent's -plain mode.
		cmd = new ExecAgentNetCmd(connectItem("host=127.0.0.1;port=" + port + ";protocol=1"));
	}

	/** a directory for an exec agent, with the Java setup of its jobs */
	public static File agentDir() throws IOException
	{
		File dir = Files.createTempDirectory("execagent").toFile();
		// the product jar is not built yet: the jobs take the program from target/classes
		FileWriter setup = new FileWriter(new File(dir, "WebAdminJavaSetup.dat"));
		// File.pathSeparator keeps the class path valid on each platform.
		setup.write("javaClasspath=." + File.pathSeparator + new File("target/classes").getAbsolutePath() + "\r\n");
		setup.close();
		return dir;
	}

	@AfterClass
	public static void stopAgent()
	{
		agent.destroy();
		server.stop(0);
	}

	private int transmit(String args) throws IOException
	{
		// Every job points -url at the local server, so a load test needs no outside network.
		return cmd.transmitJobRequest(new ExecAgentJob(dir.getPath(), "syteto.utils.HttpLoadTestProgram", args + " -url http://127.0.0.1:" + server.getAddress().getPort() + "/", programClass()));
	}

	/** the plain start job command as ExecAgentCmd.startJob sends it after its licence key check */
	public static ExecAgentStartJobResult start(int agentPort, int jobId) throws IOException
	{
		Socket socket = new Socket("127.0.0.1", agentPort);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// Sends a false boolean, the command code and the job id. Unlike the http form in
		// ExecAgentHttpTest, no key field is sent.
		out.writeBoolean(false);
		out.writeInt(ExecAgentCmd.CMD_START_JOB);
		out.writeInt(jobId);
		out.flush();
		ExecAgentStartJobResult result = new ExecAgentStartJobResult();
		result.readObject(new DataInputStream(socket.getInputStream()));
		socket.close();
		return result;
	}

	public static void waitForStatus(ExecAgentNetCmd cmd, int jobId, int status, int seconds) throws Exception
	{
		// Polls every 100 ms for up to the given seconds, then asserts once more, so a timeout
		// fails with the last status seen.
		for (int i = 0; i < seconds * 10 && cmd.getJobStatus(jobId) != status; i++)
			Thread.sleep(100);
		assertEquals(status, cmd.getJobStatus(jobId));
	}

	private ExecAgentPerformanceData waitForSnapshot(int jobId) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			// null means the job has no live data yet.
			ExecAgentPerformanceData snapshot = cmd.getJobPerformanceSnapshot(jobId);
			if (snapshot != null)
				return snapshot;
			Thread.sleep(100);
		}
		fail("no live data of job " + jobId);
		// Never reached after fail, but the method needs a return.
		return null;
	}

	@Test
	public void startupShowsSettingsAndTheDefaultLicence() throws Exception
	{
		String out = output(dir);
		assertTrue(out, out.contains("### exec agent protocol = plain"));
		assertTrue(out, out.contains("### working directory = " + jobDir.getPath()));
		assertTrue(out, out.contains("### ticket type = [no ticket]"));
		// Without a ticket the agent allows 20 virtual users, the limit the licence tests rely on.
		assertTrue(out, out.contains("### max local virtual users for this exec agent = 20"));
	}

	@Test
	public void jobRunsAndItsResultIsAcquired() throws Exception
	{
		int jobId = transmit("-u 2 -d 5 -sampling 1");
		assertEquals(ExecAgentJob.JOB_STATUS_DEFINED, cmd.getJobStatus(jobId));
		assertTrue(cmd.getJobInput(jobId).getLoadTestArgs().startsWith("-u 2 -d 5 -sampling 1 -url "));
		assertEquals(ExecAgentStartJobResult.STATUS_STARTED, start(port, jobId).getStartStatus());

		ExecAgentPerformanceData snapshot = waitForSnapshot(jobId);
		// The start date is the agent's clock in milliseconds and may differ from the test's clock
		// by up to a minute.
		assertTrue(Math.abs(snapshot.getTestStartDate() - System.currentTimeMillis()) < 60000);
		assertEquals(ExecAgentJob.JOB_STATUS_RUNNING, cmd.getJobStatus(jobId));
		// A running job is not deleted.
		assertFalse("a running job is not deleted", cmd.deleteJob(jobId));
		waitForStatus(cmd, jobId, ExecAgentJob.JOB_STATUS_COMPLETED, 30);
		// A completed job is not started again.
		assertEquals(ExecAgentStartJobResult.STATUS_FAILED, start(port, jobId).getStartStatus());

		boolean listed = false;
		ExecAgentJobFileItem[] files = cmd.getJobDirectoryLookup(jobId);
		for (int i = 0; i < files.length; i++)
			listed |= files[i].getFileName().equals("HttpLoadTestProgram.prxres");
		assertTrue(listed);
		// The result file is named after the program class with .prxres. The agent runs on this
		// machine, so the downloaded bytes can be compared with the file in its job directory.
		byte[] result = cmd.acquireJobFile(jobId, "HttpLoadTestProgram.prxres");
		assertArrayEquals(Files.readAllBytes(new File(cmd.getJobDirectory(jobId), "HttpLoadTestProgram.prxres").toPath()), result);
		PerformanceData data = new PerformanceData();
		data.readObject(new DataInputStream(new ByteArrayInputStream(result)));
		assertEquals(2, data.getParallelUsers());
		assertTrue(data.getTotalPassed() > 0);
		// A name leading out of the job directory gives null instead of a file.
		assertNull("only files of the job directory", cmd.acquireJobFile(jobId, "../jobIdCounter.dat"));

		listed = false;
		files = cmd.getWorkingDirectoryLookup();
		for (int i = 0; i < files.length; i++)
			listed |= files[i].getFileName().equals("job_" + jobId) && files[i].isDirectory();
		assertTrue(listed);
		assertTrue(cmd.deleteJobs(new int[] {jobId}));
		assertEquals(ExecAgentJob.JOB_STATUS_UNKNOWN, cmd.getJobStatus(jobId));
	}

	@Test
	public void abortEndsARunningJob() throws Exception
	{
		// A duration of 600 seconds keeps the job running until it is aborted.
		int jobId = transmit("-u 1 -d 600");
		assertEquals(ExecAgentStartJobResult.STATUS_STARTED, start(port, jobId).getStartStatus());
		// Waiting for live data ensures the job is running before the abort.
		waitForSnapshot(jobId);
		assertTrue(cmd.abortRunningJob(jobId));
		waitForStatus(cmd, jobId, ExecAgentJob.JOB_STATUS_COMPLETED, 20);
		assertTrue(cmd.deleteJob(jobId));
	}

	@Test
	public void jobWithMoreUsersThanTheLicenceIsRefused() throws Exception
	{
		int jobId = transmit("-u 21 -d 5");
		ExecAgentStartJobResult result = start(port, jobId);
		assertEquals(ExecAgentStartJobResult.STATUS_INSUFFICIENT_LICENSE, result.getStartStatus());
		// 21 users against 20 licensed: the start is refused, and the job stays defined.
		assertTrue(result.getFailureExceptionString(), result.getFailureExceptionString().startsWith("insufficient number of licensed virtual users on this exec agent"));
		assertTrue(result.getFailureExceptionString(), result.getFailureExceptionString().contains("max licensed = 20"));
		assertEquals(ExecAgentJob.JOB_STATUS_DEFINED, cmd.getJobStatus(jobId));
	}

	@Test
	public void systemTimeAndOsType() throws Exception
	{
		// The agent's clock may differ from the test's by up to 5 seconds.
		assertTrue(Math.abs(cmd.getSystemTime() - System.currentTimeMillis()) < 5000);
		assertEquals(System.getProperty("os.name"), cmd.getOsType());
	}

	@Test
	public void clientNotInTheRestrictListIsRefused() throws Exception
	{
		// another loopback address of this machine
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress("127.0.0.2", 0));
		socket.connect(new InetSocketAddress("127.0.0.1", port));
		// The timeout makes a hanging connection fail the test instead of blocking it.
		socket.setSoTimeout(10000);
		// closed at once, before any command
		assertEquals(-1, socket.getInputStream().read());
		socket.close();
		// The agent logs the address it refused.
		assertTrue(output(dir).contains("connection from 127.0.0.2 refused"));
	}
}
