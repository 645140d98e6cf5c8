/*
 * Runs a real exec agent process in HTTP mode with basic authentication and a client restriction,
 * and checks it through ExecAgentNetCmd and through hand-made HTTP requests. A second, short-lived
 * agent in HTTPS mode checks the same calls over TLS. The class-wide agent is started once before
 * all tests and destroyed after them, so the tests share its job directory and job ids.
 * startAgent, freePort and connectItem come from ExecAgentTest.
 */
package syteto.execagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import syteto.proxysniffer.ObjectTransfer;

/**
 * Exec agents on the product web server: -http with -auth and -restrict, and -https with a key
 * store made by keytool.
 */
public class ExecAgentHttpTest
{
	/**
	 * Basic credentials as user:password in Base64. The agent gets them with -auth, and clients
	 * send them in the Authorization header.
	 */
	static final String AUTH = java.util.Base64.getEncoder().encodeToString("tester:secret".getBytes());
	static File dir;
	static int port;
	static Process agent;

	@BeforeClass
	public static void startAgent() throws Exception
	{
		dir = Files.createTempDirectory("execagenthttp").toFile();
		port = ExecAgentTest.freePort();
		agent = ExecAgentTest.startAgent(dir, new String[0], new String[] {"-nowelcome", "-http", "" + port, "-auth", AUTH, "-restrict", "127.0.0.1", "-jobdir", new File(dir, "jobs").getPath(), "-debug"}, "web server listening on port " + port);
	}

	@AfterClass
	public static void stopAgent()
	{
		agent.destroy();
	}

	private ExecAgentNetCmd cmd(String auth) throws IOException
	{
		// protocol=2 goes with the agent's -http mode. auth is added only when given, so null
		// makes a call without credentials.
		return new ExecAgentNetCmd(ExecAgentTest.connectItem("host=127.0.0.1;port=" + port + ";protocol=2" + ((auth == null) ? "" : ";auth=" + auth)));
	}

	private HttpURLConnection post(String path, byte[] content) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic " + AUTH);
		// Without content no output stream is opened, and HttpURLConnection sends a GET, as the
		// 404 and 403 checks below do.
		if (content != null)
		{
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(content);
			out.close();
		}
		return connection;
	}

	@Test
	public void callsWithCredentialsAreServed() throws Exception
	{
		ExecAgentNetCmd cmd = cmd(AUTH);
		// 21 users is one above the default licence of 20, so the job is defined but cannot start.
		int jobId = cmd.transmitJobRequest(new ExecAgentJob(dir.getPath(), "syteto.utils.HttpLoadTestProgram", "-u 21 -d 5 -url http://127.0.0.1:" + port + "/", ExecAgentTest.programClass()));
		assertEquals(ExecAgentJob.JOB_STATUS_DEFINED, cmd.getJobStatus(jobId));
		boolean listed = false;
		ExecAgentJobFileItem[] files = cmd.getWorkingDirectoryLookup();
		for (int i = 0; i < files.length; i++)
			listed |= files[i].getFileName().equals("job_" + jobId);
		assertTrue(listed);
		// The job's input file records the arguments as transmitted.
		assertTrue(new String(cmd.acquireJobFile(jobId, "job_" + jobId + ".in")).contains("loadTestArgs=-u 21 -d 5 "));

		// the http form of the start job command, after the encrypted GUI licence key (none here)
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(request);
		// Unlike ExecAgentTest.start, this form carries the key as a byte array, here null.
		out.writeBoolean(false);
		out.writeInt(ExecAgentCmd.CMD_START_JOB);
		ObjectTransfer.writeObjectByteArray(out, null);
		out.writeInt(jobId);
		HttpURLConnection connection = post(ExecAgentHttpCall.CALL_PATH, request.toByteArray());
		assertEquals(200, connection.getResponseCode());
		ExecAgentStartJobResult result = new ExecAgentStartJobResult();
		// The response body is the serialised start result, read with the same readObject as on
		// the plain socket.
		result.readObject(new DataInputStream(connection.getInputStream()));
		assertEquals(ExecAgentStartJobResult.STATUS_INSUFFICIENT_LICENSE, result.getStartStatus());
		assertTrue(result.getFailureExceptionString().contains("max licensed = 20"));
	}

	@Test
	public void callsWithoutOrWithWrongCredentialsAndOtherClientsAreRefused() throws Exception
	{
		String[] refused = {null, java.util.Base64.getEncoder().encodeToString("tester:wrong".getBytes())};
		for (int i = 0; i < refused.length; i++)
		{
			try
			{
				cmd(refused[i]).getOsType();
				fail("served without credentials");
			}
			catch (IOException e)
			{
				// Missing and wrong credentials both surface as an IOException naming HTTP 401.
				assertTrue(e.getMessage(), e.getMessage().contains("HTTP 401"));
			}
		}

		// a client not in the -restrict list (another loopback address of this machine)
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress("127.0.0.2", 0));
		socket.connect(new InetSocketAddress("127.0.0.1", port));
		socket.getOutputStream().write(("POST " + ExecAgentHttpCall.CALL_PATH + " HTTP/1.0\r\nAuthorization: Basic " + AUTH + "\r\nContent-Length: 0\r\n\r\n").getBytes());
		// Twelve bytes hold the protocol and the status code of the status line.
		byte[] status = new byte[12];
		new DataInputStream(socket.getInputStream()).readFully(status);
		socket.close();
		assertEquals("HTTP/1.0 403", new String(status));

		// any other page
		assertEquals(404, post("/index.html", null).getResponseCode());
	}

	@Test
	public void serviceProviderPageIsForbiddenWithoutServiceProviderTicket() throws Exception
	{
		// The agent runs without a ticket, so this page is refused with 403 even with valid
		// credentials.
		assertEquals(403, post("/syteto/execagent/ExecAgentServiceProviderWeblet", null).getResponseCode());
	}

	@Test
	public void httpsServesTheSameCalls() throws Exception
	{
		File httpsDir = Files.createTempDirectory("execagenthttps").toFile();
		File keyStore = new File(httpsDir, "agent.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "execagent", "-keyalg", "RSA", "-keysize", "2048",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		int httpsPort = ExecAgentTest.freePort();
		// The key store reaches the agent's TLS through the standard javax.net.ssl system
		// properties; this agent has no -auth.
		Process httpsAgent = ExecAgentTest.startAgent(httpsDir, new String[] {"-Djavax.net.ssl.keyStore=" + keyStore.getPath(), "-Djavax.net.ssl.keyStorePassword=changeit"},
			new String[] {"-nowelcome", "-https", "" + httpsPort, "-jobdir", new File(httpsDir, "jobs").getPath(), "-debug"}, "web server listening on port " + httpsPort);
		// The default factory is JVM-wide, so it is saved here and put back in finally.
		SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		try
		{
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keyStore);
			trusted.load(in, "changeit".toCharArray());
			in.close();
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			// The trust store is the agent's own key store, so its self-signed certificate is
			// accepted without a certificate authority.
			context.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

			ExecAgentNetCmd cmd = new ExecAgentNetCmd(ExecAgentTest.connectItem("host=127.0.0.1;port=" + httpsPort + ";protocol=3"));
			assertEquals(System.getProperty("os.name"), cmd.getOsType());
			// A fresh working directory lists one entry and knows no job 1.
			assertEquals(1, cmd.getWorkingDirectoryLookup().length);
			assertEquals(ExecAgentJob.JOB_STATUS_UNKNOWN, cmd.getJobStatus(1));
		}
		finally
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
			httpsAgent.destroy();
		}
	}
}
