/*
 * Starts the web admin GUI once, in a fresh temporary directory and on a free port, and then
 * checks its answers over HTTP. startGui points user.dir and user.home at that directory, sends
 * Stdout's log into the shared buffer and runs WebAdmin.main on a daemon thread. The tests then
 * use the static dir and port, and get sends requests through TestHttpd.request.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import syteto.femtowebserver.lib.Stdout;

/**
 * Starts the GUI without a licence key in an empty directory, with -debug.
 */
public class WebAdminTest
{
	static File dir;
	static int port;
	static ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeClass
	public static void startGui() throws Exception
	{
		// one GUI for all test classes: WebAdmin keeps its first MyTests directory
		if (dir != null)
			return;
		dir = Files.createTempDirectory("webadmin").toFile();
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("user.home", dir.getPath());
		// Port 0 makes the system pick a free port, and closing the socket frees that number for
		// the GUI to bind.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		Stdout.setLogStream(new PrintStream(log, true));
		Thread gui = new Thread()
		{
			public void run()
			{
				WebAdmin.main(new String[] {"-nowelcome", "-port", "" + port, "-tz", "UTC", "-dgs", "c", "-debug"});
			}
		};
		// As a daemon, the GUI thread does not keep the JVM running after the tests finish.
		gui.setDaemon(true);
		gui.start();
		// Waits at most 100 × 50 ms = 5 s for MyTests to appear. The loop goes on without failing
		// if it never does.
		for (int i = 0; i < 100 && !new File(dir, "MyTests").exists(); i++)
			Thread.sleep(50);
		Thread.sleep(500);
	}

	static String get(String path) throws Exception
	{
		return TestHttpd.request(port, path, null);
	}

	@Test
	public void helpPrintsTheOptions()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The help text goes to System.out. The finally block restores it, so a failure in main
		// cannot leave stdout redirected.
		System.setOut(new PrintStream(buffer));
		try
		{
			WebAdmin.main(new String[] {"-nowelcome", "-help"});
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(buffer.toString(), buffer.toString().contains("-port <port>"));
	}

	@Test
	public void startCreatesMyTestsAndServesKeyNotValidPage() throws Exception
	{
		assertTrue(new File(dir, "MyTests" + File.separator + "Trash").isDirectory());
		assertEquals("UTC", syteto.proxysniffer.ProxySnifferSettings.getTimeZone());
		String page = get("/syteto/webadmininterface/KeyNotValidWeblet");
		assertTrue(page, page.contains("Invalid GUI License Key"));
		// The expected key path is built from dir because startGui set user.dir and user.home to
		// it.
		assertTrue(page, page.contains("try " + dir.getPath() + File.separator + "prxsniff.key"));
		assertTrue(page, page.contains("not found"));
	}

	@Test
	public void debugFilterLogsRequestAndResponse() throws Exception
	{
		// Points Stdout at the shared buffer again so the dump lines of this request end up in
		// log.
		Stdout.setLogStream(new PrintStream(log, true));
		get("/syteto/webadmininterface/KeyNotValidWeblet?noHtmlPageHeader=1");
		String logged = log.toString();
		assertTrue(logged, logged.contains("-> dump(): GET /syteto/webadmininterface/KeyNotValidWeblet?noHtmlPageHeader=1"));
		assertTrue(logged, logged.contains("<- dump(): HTTP/1.0 200 OK"));
	}

	@Test
	public void mainPageWithoutKeyShowsTheKeyMissingFrame() throws Exception
	{
		String page = get("/");
		assertTrue(page, page.contains("window.name = 'PrxMainMenu';") && page.contains("<B>Recorded Session</B>"));
		assertTrue(page, page.contains("<IFRAME SRC=\"/syteto/webadmininterface/KeyNotValidWeblet?noHtmlPageHeader=1\""));
		assertTrue(page, !page.contains("sssi") && !page.contains("Apply Filter"));
	}

	@Test
	public void changedPluginClassFileIsAnUpdateOfTheSession() throws Exception
	{
		File plugins = new File(WebAdmin.getMyTestsPath(), WebAdmin.PLUGINDIR);
		plugins.mkdirs();
		// The 3-byte class file on disk differs from the 1-byte code the plugin holds, so
		// needUpdate must report true. After doVarSourceHandlerUpdate the plugin carries the
		// file's 3 bytes, so a second check reports false.
		Files.write(new File(plugins, "ShopPlugin.class").toPath(), new byte[] {1, 2, 3});
		syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin plugin = new syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin(1, "demo.ShopPlugin", 1, 1, true);
		plugin.setPluginCode(new byte[] {9}, 0);
		syteto.proxysniffer.ProxySnifferVarSourceHandler sources = new syteto.proxysniffer.ProxySnifferVarSourceHandler();
		sources.setVarSource(plugin);
		assertTrue(new CheckUpdatedLoadtestPlugins(sources).needUpdate());
		CheckUpdatedLoadtestPlugins.doVarSourceHandlerUpdate(sources);
		assertEquals(3, plugin.getPluginCode().length);
		assertTrue(!new CheckUpdatedLoadtestPlugins(sources).needUpdate());
	}
}
