/*
 * Starts one exec agent process and one GUI web server for the whole class, and registers the
 * agent under id 1 so that the weblets and the ExecAgentNetCmd in cmd reach the same agent. Each
 * test writes a template into the project directory and turns it into a defined job through
 * configure. Some tests then start the job over the agent's port. The weblet pages are then
 * checked against what cmd reports for the same job id. All tests share the agent and its job
 * directory, so the job count check compares the count before and after its request.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.execagent.ExecAgentTest;
import syteto.utils.Base64Encoder;
import syteto.xml.LoadTestTemplateXmlData;

/**
 * The exec agent job screens of the GUI against an exec agent running the load-test program
 * stand-in, without a licence key: jobs are handed over from load test templates and started
 * with the agent's start command (as behind the key check of ExecAgentNetCmd.startJob).
 */
public class ExecAgentJobScreensTest
{
	/**
	 * One agent process serves every test and is destroyed only in stop, so jobs left by one test
	 * are still held by the agent when the next test runs.
	 */
	static Process agent;
	static int agentPort;
	/**
	 * Command connection built from connect data item 1, used to query job status, records and
	 * files, and to abort and delete jobs without going through the GUI pages.
	 */
	static ExecAgentNetCmd cmd;
	/**
	 * Temporary directory holding the program class file and template.xml; template() overwrites
	 * the same template.xml on each call.
	 */
	public static File project;
	public static File program;
	public static TestHttpd gui;

	@BeforeClass
	public static void start() throws Exception
	{
		File dir = ExecAgentTest.agentDir();
		agentPort = ExecAgentTest.freePort();
		// The agent gets a plain listener on agentPort and a job directory inside the agent
		// directory; the last argument is the ready line expected from the agent once it listens
		// on that port.
		agent = ExecAgentTest.startAgent(dir, new String[0], new String[] {"-nowelcome", "-plain", "" + agentPort, "-jobdir", new File(dir, "jobs").getPath()}, "exec agent ready on port " + agentPort);
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		list.readFromTextFile(new BufferedReader(new StringReader("id=1\ndescription=test agent\nhost=127.0.0.1\nport=" + agentPort + "\nprotocol=1\n")));
		// Set globally so that the GUI's weblets can resolve execAgentId=1 to this agent.
		WebAdmin.setExecAgentConnectDataList(list);
		cmd = new ExecAgentNetCmd(list.getDataItem(1));
		startGui();
	}

	/** a project directory with the load-test program, and the GUI's web server */
	public static void startGui() throws Exception
	{
		project = Files.createTempDirectory("project").toFile();
		// The file is named after the fully qualified class; configuredJobShowsItsParameters
		// expects the page to show syteto.utils.HttpLoadTestProgram as the program.
		program = new File(project, "syteto.utils.HttpLoadTestProgram.class");
		Files.write(program.toPath(), ExecAgentTest.programClass());
		// A GUI server on its own free port; the templates' load test URLs point at gui.port, so
		// the running program calls a local server.
		gui = new TestHttpd(null, null);
	}

	@AfterClass
	public static void stop()
	{
		// Only the agent process is stopped; the GUI server runs as a daemon thread (see
		// TestHttpd).
		agent.destroy();
	}

	static File template(String arguments, int users) throws Exception
	{
		File template = new File(project, "template.xml");
		// The program is named relative to the project directory, and the arguments go into an XML
		// attribute, so callers write quotes as &quot;.
		Files.write(template.toPath(), ("<loadTestTemplate><loadTestProgram path=\"" + program.getName() + "\" arguments=\"" + arguments + "\"/><concurrentUsers>" + users
				+ "</concurrentUsers><execAgent id=\"1\"/></loadTestTemplate>").getBytes("ISO-8859-1"));
		return template;
	}

	/** the job of a template, handed to the agent as XmlStartLoadTestWeblet does behind its key check */
	static int configure(String arguments, int users) throws Exception
	{
		// The template is parsed and the job is handed to the agent it names; the assertion checks
		// that agent 1 was used and shows the job's error message if not.
		XmlConfigJob job = new XmlConfigJob(LoadTestTemplateXmlData.loadFromXml(template(arguments, users)));
		assertEquals(job.getErrorMessage(), 1, job.getExecAgentId());
		return job.getJobId();
	}

	static String page(String weblet, String query) throws Exception
	{
		// Always a GET; the caller's query goes in unchanged, so it must already be encoded.
		return gui.request("/syteto/webadmininterface/" + weblet + "?" + query, null);
	}

	static String jobQuery(int jobId)
	{
		// The acquire and live error weblets identify a job by the program file path (Base64 for
		// CGI), agent 1 and the job id; programParamsB64 is sent empty.
		return "filePathB64=" + Base64Encoder.encodeForCGI(program.getPath()) + "&execAgentId=1&jobId=" + jobId + "&programParamsB64=";
	}

	/** the three bytes of pkg/A.class in the zip */
	static String zippedClass(File zip) throws Exception
	{
		ZipFile zipFile = new ZipFile(zip);
		byte[] content = new byte[3];
		// readFully reads exactly three bytes, enough for the "old" and "new" markers, and throws
		// if the entry is shorter.
		new DataInputStream(zipFile.getInputStream(zipFile.getEntry("pkg/A.class"))).readFully(content);
		zipFile.close();
		return new String(content, "ISO-8859-1");
	}

	@Test
	public void zippedProgramWithADirectoryEntryIsRezippedAndKeptWhenASourceIsMissing() throws Exception
	{
		File dir = Files.createTempDirectory("rezip").toFile();
		new File(dir, "pkg").mkdir();
		File source = new File(dir, "pkg/A.class");
		Files.write(source.toPath(), "new".getBytes("ISO-8859-1"));
		File zip = new File(dir, "Shop.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A directory entry pkg/ comes before the class entry, so the rezip has to handle an entry
		// without a file of its own.
		out.putNextEntry(new ZipEntry("pkg/"));
		out.putNextEntry(new ZipEntry("pkg/A.class"));
		out.write("old".getBytes("ISO-8859-1"));
		out.close();
		// Backdating the zip by a minute makes the source newer than the zip, which needRezip must
		// report.
		zip.setLastModified(System.currentTimeMillis() - 60000);
		assertTrue(XmlStartLoadTestWeblet.needRezip(dir.getPath(), zip.getPath()));
		XmlStartLoadTestWeblet.doRezip(dir.getPath(), zip.getPath());
		assertEquals("new", zippedClass(zip));
		// With its source deleted, a second rezip must keep the zipped content instead of dropping
		// the entry, and must leave no .tmp file behind.
		source.delete();
		XmlStartLoadTestWeblet.doRezip(dir.getPath(), zip.getPath());
		assertEquals("new", zippedClass(zip));
		assertFalse(new File(zip.getPath() + ".tmp").exists());
	}

	@Test
	public void screensBehindTheLicenceKeyRefuse() throws Exception
	{
		// The job count is taken first, so the refusal can be checked as no new job in the agent's
		// working directory lookup.
		int jobs = cmd.getWorkingDirectoryLookup().length;
		assertTrue(page("XmlStartLoadTestWeblet", "filePathB64=" + Base64Encoder.encodeForCGI(template("-d 5", 1).getPath())).contains("<B>Invalid GUI License Key</B>"));
		assertEquals("no job handed over", jobs, cmd.getWorkingDirectoryLookup().length);
		assertTrue(page("PopupDirectoryNavigatorDisplayJobsWeblet", "execAgentId=1").contains("<B>Invalid GUI License Key</B>"));
		assertTrue(page("PopupClusterStartConfigUsersWeblet", "jobId=0").contains("<B>Invalid GUI License Key</B>"));
	}

	@Test
	public void configuredJobShowsItsParameters() throws Exception
	{
		// The annotation quotes are written as &quot; because they go into the template's XML
		// attribute; the page later shows -u 3 before these arguments, taken from concurrentUsers.
		int jobId = configure("-d 300 -url http://127.0.0.1:1/ -annotation &quot;first run&quot;", 3);
		// Configuring only defines the job; it does not run until it is started.
		assertEquals(ExecAgentJob.JOB_STATUS_DEFINED, cmd.getJobStatus(jobId));
		String page = page("PopupExecAgentStartConfigWeblet", "execAgentId=1&jobId=" + jobId);
		assertTrue(page, page.contains("Exec Agent: <B>test agent</B>&nbsp;&nbsp;&ndash;&nbsp;&nbsp;Job: <B>" + jobId + "</B>"));
		assertTrue(page, page.contains("<TD NOWRAP>&nbsp;configured&nbsp;</TD>"));
		assertTrue(page, page.contains("&nbsp;<B>syteto.utils.HttpLoadTestProgram</B>&nbsp;"));
		assertTrue(page, page.contains("&nbsp;-u 3 -d 300 -url http://127.0.0.1:1/ -annotation &quot;first run&quot;&nbsp;"));
		assertTrue(page, page.contains("Concurrent Users:&nbsp;</TD>\r\n<TD NOWRAP>&nbsp;3&nbsp;"));
		// -d 300 seconds is shown as 5 min 00 sec; no loop limit is given, so the page shows
		// unlimited.
		assertTrue(page, page.contains("Planned Test Duration:&nbsp;</TD>\r\n<TD NOWRAP>&nbsp;5 min 00 sec&nbsp;"));
		assertTrue(page, page.contains("Max. Loops per User:&nbsp;</TD>\r\n<TD NOWRAP>&nbsp;unlimited&nbsp;"));
		assertTrue(page, page.contains("Annotation:&nbsp;</TD>\r\n<TD NOWRAP>&nbsp;first run&nbsp;"));
		assertTrue(page, page.contains("VALUE=\"startJobNow\""));
		// The job is deleted so that later tests find no defined job left from this one.
		assertTrue(cmd.deleteJob(jobId));
	}

	@Test
	public void filesOfACompletedJobAreAcquiredIntoTheProject() throws Exception
	{
		// A two second run against the GUI server's root, so the job can complete within the 30 s
		// wait below.
		int jobId = configure("-d 2 -sampling 1 -url http://127.0.0.1:" + gui.port + "/", 1);
		// Started directly through the agent's port, not through a GUI page.
		assertEquals(ExecAgentStartJobResult.STATUS_STARTED, ExecAgentTest.start(agentPort, jobId).getStartStatus());
		ExecAgentTest.waitForStatus(cmd, jobId, ExecAgentJob.JOB_STATUS_COMPLETED, 30);
		// Before anything is acquired, the page lists the job's files: the result file is checked
		// by default and the job's job_<id>.out is listed unchecked.
		String page = page("PopupDirectoryNavigatorAcquireLoadTestWeblet", jobQuery(jobId));
		assertTrue(page, page.contains("syteto.utils.HttpLoadTestProgram: Test Completed&nbsp;&nbsp;-&nbsp;&nbsp;test agent / Job " + jobId));
		assertTrue(page, page.contains("VALUE=\"HttpLoadTestProgram.prxres\" CHECKED>"));
		assertTrue(page, page.contains("VALUE=\"job_" + jobId + ".out\">"));

		// Sent as a form: acquireFile_0 names the single file to copy into the project directory,
		// and loadPrxFileToAnalyseLoadTest asks for a link that loads it into the analysis popup.
		page = gui.request("/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet", jobQuery(jobId) + "&action=remoteJobCompleted&acquireFile_0=HttpLoadTestProgram.prxres&loadPrxFileToAnalyseLoadTest=1");
		assertTrue(page, page.contains("1 File(s) acquired"));
		File acquired = new File(project, "HttpLoadTestProgram.prxres");
		assertTrue(page, page.contains("PopupAnalyseLoadtestWeblet?loadFileB64=" + Base64Encoder.encodeForCGI(acquired.getPath())));
		// The copied file must match, byte for byte, the file the agent still holds for the job.
		assertArrayEquals(cmd.acquireJobFile(jobId, "HttpLoadTestProgram.prxres"), Files.readAllBytes(acquired.toPath()));
	}

	@Test
	public void liveErrorPagesShowTheFailedCallsOfARunningJob() throws Exception
	{
		// The GUI server answers /missing with 404, so the calls of this 60 s run fail while the
		// job is still running.
		int jobId = configure("-d 60 -url http://127.0.0.1:" + gui.port + "/missing", 1);
		assertEquals(ExecAgentStartJobResult.STATUS_STARTED, ExecAgentTest.start(agentPort, jobId).getStartStatus());
		// Polls up to 200 times with 100 ms between tries (20 s) until record 1 has a failure
		// info; the null check covers the time before the agent has any records.
		for (int i = 0; i < 200 && (cmd.getSelectedDataRecords(jobId, 1, 1) == null || cmd.getSelectedDataRecords(jobId, 1, 1)[0].getFailureInfo().length == 0); i++)
			Thread.sleep(100);
		// The summary covers the record range 0 to 1, which includes record 1, the one polled
		// above.
		String page = page("PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet", jobQuery(jobId) + "&dataRecordIndexStart=0&dataRecordIndexEnd=1");
		assertTrue(page, page.contains("&nbsp;unexpected HTTP status code 404 (Not Found)&nbsp;"));
		assertTrue(page, page.contains("&nbsp;GET http://127.0.0.1:" + gui.port + "/missing&nbsp;"));
		page = page("PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet", jobQuery(jobId) + "&dataRecordIndex=1&failureInfoIndex=0");
		assertTrue(page, page.contains("Error Log"));
		assertTrue(page, page.contains("404"));
		// Once the job is aborted and completed, the same live summary request shows [No Data].
		assertTrue(cmd.abortRunningJob(jobId));
		ExecAgentTest.waitForStatus(cmd, jobId, ExecAgentJob.JOB_STATUS_COMPLETED, 20);
		assertTrue(page("PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet", jobQuery(jobId) + "&dataRecordIndexStart=0&dataRecordIndexEnd=1").contains("<B>[No Data]</B>"));
	}
}
