/*
 * Runs a cluster load test from end to end. Two exec agent processes and a job controller thread
 * are started once. A load test template with a cluster is turned into a job, and the job
 * controller splits the users and writes each member's input. Each member is then started directly
 * on its agent, and the results are fetched and merged through the web admin popups. A third agent
 * entry points at a port where nothing answers, for the failure path, and one plain test checks
 * the user split by load factor.
 */
package syteto.jobcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.execagent.ExecAgentTest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.ExecAgentJobScreensTest;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;
import syteto.webadmininterface.TestHttpd;
import syteto.webadmininterface.WebAdmin;
import syteto.webadmininterface.XmlConfigJob;
import syteto.xml.LoadTestTemplateXmlData;

/**
 * Cluster jobs of the GUI through the job controller stand-in (in this JVM) on two exec agents
 * and one that is down. Without a licence key the members are started behind the key check of
 * ExecAgentNetCmd.startJob: the test does what JobControllerStartExecAgentJobThread does before
 * it and sends the agent's start command.
 */
public class ClusterJobTest
{
	/**
	 * Index i holds the process and port of the agent with id i + 1.
	 */
	static Process[] agents = new Process[2];
	static int[] agentPorts = new int[2];
	static File project;
	static File program;
	static TestHttpd gui;
	static JobControllerNetCmd cmd = new JobControllerNetCmd();

	@BeforeClass
	public static void start() throws Exception
	{
		// Records of id, description and port, separated by blank lines. Agent 3 gets port 1,
		// where the later test expects the connection to be refused.
		String list = "";
		for (int i = 0; i < 2; i++)
		{
			File dir = ExecAgentTest.agentDir();
			agentPorts[i] = ExecAgentTest.freePort();
			agents[i] = ExecAgentTest.startAgent(dir, new String[0], new String[] {"-nowelcome", "-plain", "" + agentPorts[i], "-jobdir", new File(dir, "jobs").getPath()}, "exec agent ready on port " + agentPorts[i]);
			list += "id=" + (i + 1) + "\ndescription=agent " + (i + 1) + "\nport=" + agentPorts[i] + "\n\n";
		}
		ExecAgentConnectDataList execAgents = new ExecAgentConnectDataList();
		execAgents.readFromTextFile(new BufferedReader(new StringReader(list + "id=3\ndescription=agent down\nport=1\n")));
		WebAdmin.setExecAgentConnectDataList(execAgents);

		final File controllerDir = Files.createTempDirectory("jobcontroller").toFile();
		ProxySnifferSettings.jobControllerPort = ExecAgentTest.freePort();
		// JobController.main runs in a daemon thread so it does not keep the JVM alive. The loop
		// below waits up to about 5 s for its port to accept.
		Thread controller = new Thread()
		{
			public void run()
			{
				JobController.main(new String[] {"-nowelcome", "-port", "" + ProxySnifferSettings.jobControllerPort, "-jobdir", controllerDir.getPath()});
			}
		};
		controller.setDaemon(true);
		controller.start();
		for (int i = 0; i < 100; i++)
		{
			try { new Socket("127.0.0.1", ProxySnifferSettings.jobControllerPort).close(); break; } catch (IOException e) { Thread.sleep(50); }
		}
		// The GUI, its project directory, its load test program and its web server are shared with
		// ExecAgentJobScreensTest.
		ExecAgentJobScreensTest.startGui();
		project = ExecAgentJobScreensTest.project;
		program = ExecAgentJobScreensTest.program;
		gui = ExecAgentJobScreensTest.gui;
	}

	@AfterClass
	public static void stop()
	{
		// Only the agent processes need stopping, because the controller thread is a daemon.
		agents[0].destroy();
		agents[1].destroy();
	}

	/** a cluster job of a template, handed to the job controller as XmlStartLoadTestWeblet does behind its key check */
	static int configure(String members, int users) throws Exception
	{
		// The template runs the GUI's program with -d 2 -sampling 1 against the GUI's own web
		// server, with the given user count, in cluster 5 named "two agents". members is raw XML
		// of member elements.
		File template = new File(project, "cluster.xml");
		Files.write(template.toPath(), ("<loadTestTemplate><loadTestProgram path=\"" + program.getName() + "\" arguments=\"-d 2 -sampling 1 -url http://127.0.0.1:" + gui.port + "/\"/><concurrentUsers>" + users
				+ "</concurrentUsers><cluster id=\"5\" name=\"two agents\">" + members + "</cluster></loadTestTemplate>").getBytes("ISO-8859-1"));
		XmlConfigJob job = new XmlConfigJob(LoadTestTemplateXmlData.loadFromXml(template));
		// The job's error message is shown if the template did not yield a cluster job.
		assertTrue(job.getErrorMessage(), job.isClusterJob());
		// the steps of PopupClusterStartFinalWeblet before the start of the members
		cmd.createExecAgentSubdirectories(job.getJobId());
		cmd.createExecAgentJobInput(job.getJobId());
		cmd.createExecAgentJobFile(job.getJobId(), new PopupClusterStartSplitDefinition());
		return job.getJobId();
	}

	/** what JobControllerStartExecAgentJobThread does up to ExecAgentNetCmd.startJob, then the start command */
	static ExecAgentNetCmd startMember(int jobId, long execAgentId) throws Exception
	{
		// Reads back what configure wrote for this member: its input file, its agent connection
		// data and the load test class from its subdirectory. From these it builds the job that
		// the agent receives.
		String subdir = JobControllerClientThread.getExecAgentSubdir(jobId, execAgentId);
		ClusterJobInputFile input = new ClusterJobInputFile(new String(Files.readAllBytes(new File(JobControllerClientThread.getExecAgentInputFileName(jobId, execAgentId)).toPath()), "ISO-8859-1"));
		ExecAgentConnectDataItem item = ExecAgentConnectDataItem.readFromTextFile(new BufferedReader(new FileReader(new File(subdir, "execAgent.dat"))));
		ExecAgentJob job = new ExecAgentJob(input.getItemValue("loadedFromLocalPath"), input.getLoadTestFilename(), input.getLoadTestArgs(), Files.readAllBytes(new File(subdir, input.getLoadTestFilename() + ".class").toPath()));
		// Marks the job as a member of this cluster job by member id and cluster job id.
		job.setClusterMemberLocalId(item.getClusterMemberLocalId());
		job.setClusterJobId(jobId);
		ExecAgentNetCmd agentCmd = new ExecAgentNetCmd(item);
		// The job request goes straight to the agent's port, and the agent must answer that the
		// job started.
		assertEquals(ExecAgentStartJobResult.STATUS_STARTED, ExecAgentTest.start(item.getAgentPort(), agentCmd.transmitJobRequest(job)).getStartStatus());
		return agentCmd;
	}

	static String page(String weblet, String query) throws Exception
	{
		return gui.request("/syteto/webadmininterface/" + weblet, query);
	}

	@Test
	public void usersAreSplitByLoadFactor()
	{
		// The factors 1, 2.5 and 1.5 sum to 5. 10 users split exactly as 2, 5 and 3. 7 users have
		// shares of 1.4, 3.5 and 2.1, which are expected as 1, 4 and 2. 1 user (shares 0.2, 0.5
		// and 0.3) goes only to member 2, and member 2 holds 2.5 of 5, which is 50%.
		ExecAgentClusterData cluster = new ExecAgentClusterData(1, "three");
		cluster.addMember(new ExecAgentClusterDataMember(1, 1, 0));
		cluster.addMember(new ExecAgentClusterDataMember(2, 2.5f, 0));
		cluster.addMember(new ExecAgentClusterDataMember(3, 1.5f, 0));
		assertArrayEquals(new int[] {2, 5, 3}, cluster.splitUsers(10));
		assertArrayEquals(new int[] {1, 4, 2}, cluster.splitUsers(7));
		assertArrayEquals(new int[] {0, 1, 0}, cluster.splitUsers(1));
		assertEquals(50f, cluster.getLoadFactorPercent(2), 0.001f);
	}

	@Test
	public void clusterJobRunsOnTwoAgentsAndItsResultsAreMerged() throws Exception
	{
		// Load factors 1 and 3 over 4 users give 1 and 3 users.
		int jobId = configure("<member execAgentId=\"1\" loadFactor=\"1\"/><member execAgentId=\"2\" loadFactor=\"3\"/>", 4);
		ExecAgentClusterData cluster = cmd.getClusterData(jobId);
		assertEquals(1, cluster.getMember(1).getConcurrentUsers());
		assertEquals(3, cluster.getMember(2).getConcurrentUsers());
		// Member 2's input carries its own user count, -u 3, ahead of the template's arguments.
		assertTrue(new String(cmd.acquireJobFile(jobId, 3, 2, "execAgent.in")).contains("loadTestArgs=-u 3 -d 2 -sampling 1"));
		// Both real agents must answer the keep-alive check with their member ids.
		ExecAgentKeepAliveItem[] keepAlive = cmd.checkClusterExecAgentsKeepAlive(jobId);
		assertTrue(ExecAgentKeepAliveItem.isAlive(keepAlive, 1, 1) && ExecAgentKeepAliveItem.isAlive(keepAlive, 2, 3));

		ExecAgentNetCmd[] members = {startMember(jobId, 1), startMember(jobId, 2)};
		// The popup shows the whole job, so its job parameter has the total of 4 users.
		String page = page("PopupClusterStartFinalWeblet", "jobId=" + jobId);
		assertTrue(page, page.contains("<B>two agents</B>"));
		assertTrue(page, page.contains("Job Parameter:&nbsp;syteto.utils.HttpLoadTestProgram -u 4 -d 2 -sampling 1"));
		// Waits for each member's agent job to complete, with a limit of 30.
		for (int i = 0; i < 2; i++)
			ExecAgentTest.waitForStatus(members[i], cmd.getExecAgentJobId(jobId, i + 1), ExecAgentJob.JOB_STATUS_COMPLETED, 30);

		// The final aggregate lists each member with its users and offers the merged result file,
		// checked by default.
		page = page("PopupClusterAcquireLoadTestWeblet", "jobId=" + jobId + "&action=acquireFinalAggregate");
		assertTrue(page, page.contains("Exec Agent&nbsp;<B>agent 1</B>: 1 user&nbsp;"));
		assertTrue(page, page.contains("Exec Agent&nbsp;<B>agent 2</B>: 3 users&nbsp;"));
		assertFalse(page, page.contains("[no data available]"));
		assertTrue(page, page.contains("VALUE=\"syteto.utils.HttpLoadTestProgram.prxres\"  CHECKED>"));
		// The acquired file is the merged result that is read below from the project directory.
		page = page("PopupClusterAcquireLoadTestWeblet", "jobId=" + jobId + "&directoryType=1&action=acquireFiles&acquireFile_0=syteto.utils.HttpLoadTestProgram.prxres");
		assertTrue(page, page.contains("1 File(s) acquired"));

		PerformanceData merged = new PerformanceData();
		DataInputStream in = new DataInputStream(new FileInputStream(new File(project, "syteto.utils.HttpLoadTestProgram.prxres")));
		merged.readObject(in);
		in.close();
		// The merged data reports the cluster's total users and the cluster name as the load
		// source, and it keeps each member's data.
		assertEquals(4, merged.getParallelUsers());
		assertEquals("two agents", merged.getLoadSourceHostname());
		PerformanceData[] memberData = merged.getClusterMemberPerformanceData();
		assertEquals(2, memberData.length);
		assertEquals(memberData[0].getTotalFailed() + memberData[1].getTotalFailed(), merged.getTotalFailed());
		// Failures must occur so that the sum check above is not just 0 = 0 + 0.
		assertTrue(merged.getTotalFailed() > 0);
		// The last failure info of record 1 names the agent it came from, here agent 2.
		assertEquals("agent 2", merged.getPerformanceDataRecord(1).getFailureInfo()[merged.getPerformanceDataRecord(1).getFailureInfo().length - 1].getExecAgentDescription());
	}

	@Test
	public void memberOnAnAgentThatIsDownIsNotStarted() throws Exception
	{
		// A single member on agent 3, whose port has no agent behind it.
		int jobId = configure("<member execAgentId=\"3\" loadFactor=\"1\"/>", 1);
		ExecAgentKeepAliveItem[] keepAlive = cmd.checkClusterExecAgentsKeepAlive(jobId);
		assertFalse(ExecAgentKeepAliveItem.isAlive(keepAlive, 3, 1));
		// The inactive items name the agent that did not answer.
		assertEquals(3, ExecAgentKeepAliveItem.getInactiveItems(keepAlive)[0].getExecAgentId());
		try
		{
			// fails in JobControllerStartExecAgentJobThread at the transmission, before the licence check
			cmd.startExecAgentJobs(jobId);
			fail();
		}
		catch (IOException e)
		{
			// The message names the cluster job, the member's agent and the connect error.
			assertTrue(e.getMessage(), e.getMessage().startsWith("cluster job " + jobId + " not started on all members: exec agent 3: java.net.ConnectException"));
		}
		String page = page("PopupClusterAcquireLoadTestWeblet", "jobId=" + jobId + "&action=acquireFinalAggregate");
		// The member without data is shown in a coloured row marked [no data available], and the
		// aggregate status is -1.
		assertTrue(page, page.contains("<TR BGCOLOR=\"#EEA9A9\">"));
		assertTrue(page, page.contains("Exec Agent&nbsp;<B>agent down</B>: 1 user&nbsp;&nbsp;<B>[no data available]</B>"));
		assertEquals(-1, cmd.getClusterJobStatus(jobId).getAggregatePerformanceDataStatus());
	}
}
