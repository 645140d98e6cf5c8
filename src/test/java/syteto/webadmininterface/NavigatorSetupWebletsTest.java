/*
 * Drives four popup weblets of the GUI through form requests: the APM tool setup and its recording
 * popup, the Java setup, and the text file editor. Before the class, the GUI is started, a scratch
 * directory is made under the my-tests path, and a TestHttpd is opened whose request method post
 * uses. After the class, the two setup files the weblets save are deleted. Each APM test calls
 * saveApmSetup first, so neither relies on the other running before it. The text file tests work
 * in the scratch directory and check that files outside the my-tests tree are answered with 403.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import syteto.utils.Base64Encoder;

/**
 * The APM setup and recording popups (through the stand-in tool in stubs/), the Java setup and
 * the text file popup, served by the GUI's web server.
 */
public class NavigatorSetupWebletsTest
{
	static TestHttpd server;
	static File dir;

	@BeforeClass
	public static void startServer() throws Exception
	{
		WebAdminTest.startGui();
		// The scratch directory sits under the my-tests path so the text file weblet accepts it;
		// the refusal test uses the system temp directory instead.
		dir = Files.createTempDirectory(new File(WebAdmin.getMyTestsPath()).toPath(), "navigator").toFile();
		server = new TestHttpd(null, null);
	}

	/**
	 * Both setups are saved to fixed files on disk; deleting them keeps the values saved here out
	 * of later runs and other test classes.
	 */
	@AfterClass
	public static void removeSetupFiles()
	{
		new File(WebAdminDynaTraceSetup.DYNATRACE_SETUP_FILE).delete();
		new File(WebAdminJavaSetup.JAVA_SETUP_FILE).delete();
	}

	/**
	 * The form text must already be URL-encoded by the caller, so a '+' reaches the weblet as a
	 * space.
	 */
	static String post(String weblet, String form) throws Exception
	{
		return server.request("/syteto/webadmininterface/" + weblet, form);
	}

	/**
	 * FileOutputStream truncates an existing file, so the text replaces any earlier content.
	 */
	static void write(File file, String text) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
	}

	/** points the APM setup at the stand-in tool, with its data in the test directory */
	static void saveApmSetup(String user, String password) throws Exception
	{
		// listProfiles is expected to show these two directories; srv matches the server name
		// saved below, and the space in one name checks that the profile link carries it
		// Base64-encoded.
		new File(dir, "apm/srv/profiles/Shop").mkdirs();
		new File(dir, "apm/srv/profiles/Back End").mkdirs();
		File tool = new File(dir, "tool.sh");
		// The wrapper points the script in stubs/ at the scratch data through an environment
		// variable and forwards every argument with "$@". Single quotes keep paths with spaces as
		// one word.
		write(tool, "#!/bin/sh\nAPM_STANDIN_DIR='" + dir + "/apm' exec sh '" + new File("stubs/apm-cmdtool.sh").getAbsolutePath() + "' \"$@\"\n");
		tool.setExecutable(true);
		// User and password go into the form unencoded, so callers pass plain values.
		String page = post("PopupDirectoryNavigatorDynaTraceSetupWeblet", "action=saveValues&enableDynaTraceOnGUI=1&startCommandlineToolCmd=" + tool
				+ "&cmdToolServerName=srv&cmdToolUsername=" + user + "&cmdToolPassword=" + password + "&cmdToolDefaultProfile=Shop");
		assertTrue(page, page.contains("Setup saved to file"));
	}

	@Test
	public void apmSetupSavesAndResetsAndQueriesTheTool() throws Exception
	{
		saveApmSetup("", "");
		WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();
		assertTrue(setup.getEnableDynaTraceOnGUI());
		assertEquals("srv", setup.getCmdToolServerName());
		assertEquals("Shop", setup.getCmdToolDefaultProfile());

		// No recording has been started yet, so the tool reports not recording for server srv.
		String page = post("PopupDirectoryNavigatorDynaTraceWeblet", "action=getRecordingStatus");
		assertTrue(page, page.contains("Recording Status on srv&nbsp;:&nbsp;&nbsp;<FONT COLOR=\"RED\">not recording</FONT>"));
		page = post("PopupDirectoryNavigatorDynaTraceWeblet", "action=listProfiles");
		assertTrue(page, page.contains("profileB64=" + Base64Encoder.encodeForCGI("Back End") + "\" TITLE=\"Set As Default Profile\">Back End</A>"));
		assertTrue(page, page.contains("Current Default Profile\">&nbsp;<A HREF=\"/syteto/webadmininterface/PopupDirectoryNavigatorDynaTraceWeblet?action=setDefaultProfile&profileB64=U2hvcA\""));
		// without user and password the recording buttons are off
		assertTrue(page, page.contains("VALUE=\"Start Recording\" DISABLED>"));

		// resetValues empties the tool command in the form and also switches the GUI option off in
		// the file on disk.
		page = post("PopupDirectoryNavigatorDynaTraceSetupWeblet", "action=resetValues");
		assertTrue(page, page.contains("NAME=\"startCommandlineToolCmd\" VALUE=\"\""));
		assertFalse(WebAdminDynaTraceSetup.readFromDisk().getEnableDynaTraceOnGUI());
	}

	@Test
	public void recordingStartsAndStopsWithMaskedPassword() throws Exception
	{
		saveApmSetup("admin", "s3cret");
		// The form value run+1 arrives as "run 1". The page echoes the tool command with the
		// password as six asterisks, and the next assertions make sure the real one appears
		// nowhere.
		String page = post("PopupDirectoryNavigatorDynaTraceWeblet", "action=doStartRecording&recordingProfileB64=U2hvcA&sessionName=run+1");
		assertTrue(page, page.contains("Session Name = <FONT COLOR=\"RED\">run 1</FONT>"));
		assertTrue(page, page.contains("-user admin -password ****** start Shop &quot;run 1&quot;"));
		assertFalse(page, page.contains("s3cret"));
		// Asks the tool directly, without the weblets; execute can be run again to re-read the
		// state, which the test expects to be 1 while recording and 0 after the stop.
		ExecDynaTraceCommandlineTool status = new ExecDynaTraceCommandlineTool(1);
		status.execute();
		assertEquals(1, status.getRecordingState());

		page = post("PopupDirectoryNavigatorDynaTraceWeblet", "action=doStartRecording&recordingProfileB64=U2hvcA");
		assertTrue(page, page.contains("[already started ???]"));
		assertTrue(page, page.contains("is already recording"));
		// The stop is sent to the setup weblet, not the recording popup.
		page = post("PopupDirectoryNavigatorDynaTraceSetupWeblet", "action=doStopRecording&recordingProfileB64=U2hvcA");
		assertTrue(page, page.contains("Session Name = <FONT COLOR=\"RED\">run 1</FONT>"));
		status.execute();
		assertEquals(0, status.getRecordingState());
	}

	@Test
	public void javaSetupIsSavedForTheExecAgent() throws Exception
	{
		// javacPath=+ arrives as a single space.
		String page = post("PopupDirectoryNavigatorJavaSetupWeblet", "action=store&javaPath=/opt/jre/bin/java&javaXmx=512&javaOptions=-Dx=1&javacPath=+");
		assertTrue(page, page.contains("VALUE=\"512\" SELECTED"));
		// Reading the file back checks what was stored on disk, not only the redisplayed form.
		WebAdminJavaSetup setup = WebAdminJavaSetup.readFromDisk();
		assertEquals("/opt/jre/bin/java", setup.javaPath);
		assertEquals(512, setup.javaXmx);
		assertEquals("-Dx=1", setup.javaOptions);
		// a blank field takes the default
		assertEquals(new WebAdminJavaSetup().javacPath, setup.javacPath);
	}

	@Test
	public void textFileIsCreatedAndEdited() throws Exception
	{
		String selectDir = "selectDirB64=" + Base64Encoder.encodeForCGI(dir.getPath());
		// Checking that x.txt is absent from the parent directory proves nothing was written
		// outside the chosen directory.
		String page = post("PopupDirectoryNavigatorTextFileWeblet", "action=saveNewFile&" + selectDir + "&fileName=../x.txt&fileText=a");
		assertTrue(page, page.contains("Error: invalid file name"));
		assertFalse(new File(dir.getParentFile(), "x.txt").exists());
		// %22%3C arrives as a quote and a less-than sign, both invalid under fileNameRule; the
		// page echoes them as entities so they stay inside the VALUE attribute.
		page = post("PopupDirectoryNavigatorTextFileWeblet", "action=saveNewFile&" + selectDir + "&fileName=%22%3Cx.txt&fileText=a");
		assertTrue(page, page.contains("VALUE=\"&quot;&lt;x.txt\""));

		// %0A is a line feed, so the file holds two lines.
		page = post("PopupDirectoryNavigatorTextFileWeblet", "action=saveNewFile&" + selectDir + "&fileName=users.txt&fileText=alice%0Abob");
		assertTrue(page, page.contains("File saved"));
		File file = new File(dir, "users.txt");
		assertEquals("alice\nbob", new String(Files.readAllBytes(file.toPath())));
		// saveNewFile does not overwrite: the same name again gives an error.
		page = post("PopupDirectoryNavigatorTextFileWeblet", "action=saveNewFile&" + selectDir + "&fileName=users.txt&fileText=c");
		assertTrue(page, page.contains("Error: file alredy exists"));

		// updateFile names the file by its full path in Base64 and replaces its whole content.
		page = post("PopupDirectoryNavigatorTextFileWeblet", "action=updateFile&" + selectDir + "&filePathB64=" + Base64Encoder.encodeForCGI(file.getPath()) + "&fileText=carol");
		assertTrue(page, page.contains("Update saved"));
		assertTrue(page, page.contains(">carol</TEXTAREA>"));
		assertEquals("carol", new String(Files.readAllBytes(file.toPath())));
		// The text decodes to "</TEXTAREA> &amp;". The file stores it byte for byte, while the
		// page escapes <, > and & so the text cannot close the TEXTAREA early.
		page = post("PopupDirectoryNavigatorTextFileWeblet", "action=updateFile&" + selectDir + "&filePathB64=" + Base64Encoder.encodeForCGI(file.getPath()) + "&fileText=%3C%2FTEXTAREA%3E+%26amp%3B");
		assertTrue(page, page.contains(">&lt;/TEXTAREA&gt; &amp;amp;</TEXTAREA>"));
		assertEquals("</TEXTAREA> &amp;", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void textFileOutsideMyTestsIsRefused() throws Exception
	{
		File outside = Files.createTempFile("outside", ".txt").toFile();
		write(outside, "secret");
		String path = "selectDirB64=" + Base64Encoder.encodeForCGI(outside.getParent()) + "&filePathB64=" + Base64Encoder.encodeForCGI(outside.getPath());
		// One query for each action: edit, update, and creating a new file beside the outside one.
		String[] queries = {"action=editFile&" + path, "action=updateFile&fileText=x&" + path, "action=saveNewFile&fileName=new.txt&fileText=x&" + path};
		for (int i = 0; i < queries.length; i++)
		{
			// Sent as plain GET requests, because the check needs the status code and post returns
			// only the page text.
			URL url = new URL("http://127.0.0.1:" + server.port + "/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet?" + queries[i]);
			assertEquals(queries[i], 403, ((HttpURLConnection) url.openConnection()).getResponseCode());
		}
		assertEquals("secret", new String(Files.readAllBytes(outside.toPath())));
		assertFalse(new File(outside.getParent(), "new.txt").exists());
	}

	@Test
	public void fileNameRule()
	{
		assertTrue(PopupDirectoryNavigatorWeblet.isValidFileName("users 2.txt"));
		// Names that are empty, start with a dot or a space, or contain a slash, backslash, colon,
		// wildcard, quote, angle bracket, pipe or tab are all invalid; a space inside a name is
		// accepted.
		String[] invalid = {"", ".txt", " a.txt", "a/b.txt", "a\\b", "a:b", "a*", "a?", "a\"", "a<", "a|", "a\tb"};
		for (int i = 0; i < invalid.length; i++)
			assertFalse(invalid[i], PopupDirectoryNavigatorWeblet.isValidFileName(invalid[i]));
	}
}
