/*
 * Starts the GUI server and a recording proxy, points WebAdmin at the proxy's admin port, and
 * writes users.txt into the tests path. Before each test the proxy's record is cleared and filled
 * with two records: a GET of login.html whose response has a script line with sessID, and a form
 * POST of user=alice&item=42. Tests post to the var handler weblets as the GUI forms would. They
 * then read back vars, extractors, assigners and var sources over the admin connection, or install
 * their own handlers through it.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySniffer;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.Base64Encoder;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

/**
 * The var handler pages of the GUI on a session loaded into the stand-in recording proxy.
 */
public class VarHandlerTest
{
	/**
	 * Admin connection to the proxy, used to load records and to read or replace the var handler
	 * and the var source handler.
	 */
	static ProxyAdminNetCmd admin;

	@BeforeClass
	public static void startProxyAndGui() throws Exception
	{
		WebAdminTest.startGui();
		// The proxy is given zero ports; its admin port is read back after start and stored in
		// WebAdmin, so the weblets reach this proxy.
		ProxySniffer proxy = new ProxySniffer(0, 0, new NextProxyConfig(), new NtlmConfig(), new PKCS12Container());
		proxy.start();
		WebAdmin.adminPort = proxy.getAdminPort();
		admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		FileWriter out = new FileWriter(new File(WebAdmin.getMyTestsPath(), "users.txt"));
		// A # comment line and two comma-separated lines; column 1 holds the user name and column
		// 2 the password.
		out.write("# user, password\nalice, secret1\nbob, secret2\n");
		out.close();
	}

	/** a page with a session id, then a form sent */
	@Before
	public void loadSession() throws Exception
	{
		Vector header = new Vector();
		header.addElement("Content-Type: text/html");
		byte[] page = "<script>\n  call(\"listener?sessID=5668BC9D\", 1);\n</script>".getBytes("ISO-8859-1");
		Vector records = new Vector();
		records.addElement(new ProxyDataRecord(1, new HttpRequest(new Date(), "GET", "http://127.0.0.1/login.html", "HTTP/1.1", new Vector(), null), new HttpResponse(new Date(), 200, "OK", header, page)));
		Vector formHeader = new Vector();
		formHeader.addElement("Content-Type: application/x-www-form-urlencoded");
		// Record 2 sends form content in which user=alice is later replaced by a var.
		records.addElement(new ProxyDataRecord(2, new HttpRequest(new Date(), "POST", "http://127.0.0.1/order", "HTTP/1.1", formHeader, "user=alice&item=42".getBytes()), new HttpResponse(new Date(), 200, "OK", header, "ok".getBytes())));
		// The record is cleared first so that each test starts from these two records, ids 1 and 2
		// at indexes 0 and 1.
		admin.clearRecord();
		admin.setRecordVector(records);
	}

	static String get(String pathAndQuery) throws Exception
	{
		return call(pathAndQuery, null);
	}

	static String call(String pathAndQuery, String form) throws Exception
	{
		// A null form means a GET; otherwise the form is posted unchanged, so callers encode
		// values themselves, such as %23 for # and %3D for =.
		return TestHttpd.request(WebAdminTest.port, "/syteto/webadmininterface/" + pathAndQuery, form);
	}

	@Test
	public void varFromInputFileIsAssignedToAFormParameter() throws Exception
	{
		// The input file choice lists users.txt from the tests path.
		String page = get("DataRecordVarHandlerIframeWeblet?index=0&action=setInputFile");
		assertTrue(page, page.indexOf("<OPTION VALUE=\"users.txt\">") > 0);
		// Defines userName from column 1 of users.txt, comma-delimited, with # comments and
		// trimmed values; varScope=2 is checked below as the user scope.
		call("DataRecordVarHandlerIframeWeblet", "index=1&displayIndex=-1&action=setInputFile&inputFile=users.txt&varScope=2&lineOrder=1&eofAction=1&commentTag=%23&varDelimiter=,&trimValues=1&varName=userName&lineColumn=1&apply=Apply");
		// the link of the form parameter user=alice in the request content
		page = get("DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=21&assignParamName=user&recordedValueB64=" + Base64Encoder.encodeForCGI("alice") + "&index=1");
		// The assign menu fills in the text to replace as name=value of the form parameter.
		assertTrue(page, page.indexOf("NAME=\"replaceText\" VALUE=\"user=alice\"") > 0);
		// assignTarget=2 puts the var into the request content, replacing the first occurrence of
		// user=alice in the record at index 1.
		page = call("DataRecordVarHandlerIframeWeblet", "index=1&displayIndex=-1&action=assignVarMenu&varName=userName&assignTarget=2&replaceText=user%3Dalice&recordedValue=alice&replaceOccurrence=1&apply=Assign");
		assertTrue(page, page.indexOf("Request Content Text Pattern 'alice'") > 0);

		ProxySnifferVar userName = admin.getVarHandler().getVar("userName");
		assertEquals(ProxySnifferVar.SCOPE_USER, userName.getScope());
		// The extractor refers to its source through the var source handler, and the assigner is
		// bound to data record id 2, the POST.
		ProxySnifferVarExtractorInputFile column = (ProxySnifferVarExtractorInputFile) userName.getVarExtractors()[0];
		assertEquals(1, column.getLineColumn());
		assertEquals(",", ((ProxySnifferVarSourceTextfile) column.getVarSource(admin.getVarSourceHandler())).getVarDelimiter());
		ProxySnifferVarAssignerRequestContentTextPattern assigner = (ProxySnifferVarAssignerRequestContentTextPattern) userName.getVarAssigners()[0];
		assertEquals(2, assigner.getDataRecordId());
		assertEquals("user=alice", assigner.getReplaceText());
	}

	@Test
	public void varIsExtractedFromAResponseTextLine() throws Exception
	{
		// Finds the line with listener in the response of the record at index 0 and splits it at =
		// and " (%3D%22): call(, listener?sessID, 5668BC9D and , 1); so token 3 is the id.
		String form = "index=0&displayIndex=-1&action=extractVarMenu&varExtractorType=21&varName=sessID&varScope=2&tokenSearchPatternPosition=2&tokenSearchPattern=listener&tokenVarExtractLineOffset=0&tokenDelimiterChars=%3D%22&tokenNumber=3";
		String page = call("DataRecordVarHandlerIframeWeblet", form);
		assertTrue(page, page.indexOf("5668BC9D</FONT> (line 2)") > 0);
		// With apply=Extract the var is stored, and its extractor keeps the recorded value and
		// record id 1.
		call("DataRecordVarHandlerIframeWeblet", form + "&apply=Extract");
		ProxySnifferVarExtractorTextLinePattern extractor = (ProxySnifferVarExtractorTextLinePattern) admin.getVarHandler().getVar("sessID").getVarExtractors()[0];
		assertEquals("5668BC9D", extractor.getRecordedValue());
		assertEquals(1, extractor.getDataRecordId());
	}

	@Test
	public void newVarsAreCheckedAndMisuseIsShown() throws Exception
	{
		String define = "index=0&displayIndex=-1&action=askCreateNewVar&apply=Define&javaVarName=";
		assertTrue(call("DataRecordVarHandlerIframeWeblet", "index=1&action=assignVarMenu").indexOf("Currently there are no variables") > 0);
		// A name that starts with a digit and a Java keyword are both refused.
		assertTrue(call("DataRecordVarHandlerIframeWeblet", define + "1x&varScope=2&initialValueType=1").indexOf("invalid var name") > 0);
		assertTrue(call("DataRecordVarHandlerIframeWeblet", define + "int&varScope=2&initialValueType=1").indexOf("reserved keyword") > 0);
		// Initial value type 4 is refused for scope 0, shown as inner loop var; with scope 3 it is
		// accepted as the loop counter.
		assertTrue(call("DataRecordVarHandlerIframeWeblet", define + "n&varScope=0&initialValueType=4").indexOf("not supported for <B>[inner loop var]") > 0);
		call("DataRecordVarHandlerIframeWeblet", define + "n&varScope=3&initialValueType=4");
		assertEquals(ProxySnifferVar.INITIAL_VALUE_LOOP_COUNTER, admin.getVarHandler().getVar("n").getInitialValueType());
		// A second definition of n with another scope is refused.
		assertTrue(call("DataRecordVarHandlerIframeWeblet", define + "n&varScope=2&initialValueType=1").indexOf("different scope") > 0);

		// extracted from the response of the first URL, assigned to its own request
		call("DataRecordVarHandlerIframeWeblet", "index=0&action=extractVarMenu&varName=sid&varScope=2&tokenSearchPatternPosition=2&tokenSearchPattern=listener&tokenVarExtractLineOffset=0&tokenDelimiterChars=%3D&tokenNumber=2&apply=Extract");
		// sid is taken from the response of record index 0 and assigned to that record's own
		// request, which is sent before the response, so the page reports assigned before
		// extracted.
		String page = call("DataRecordVarHandlerIframeWeblet", "index=0&action=assignVarMenu&varName=sid&assignTarget=1&replaceText=login&recordedValue=login&apply=Assign");
		assertTrue(page, page.indexOf("var assigned before extracted") > 0);
	}

	@Test
	public void inputFileTestShowsTheColumnsOrTheMissingFile() throws Exception
	{
		ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
		// Two text file sources, users.txt, which exists, and missing.txt, which does not; the
		// test page shows rows for the first and an open error for the second.
		sources.setVarSource(new ProxySnifferVarSourceTextfile("users.txt", 2, 1, "#", ",", 2));
		sources.setVarSource(new ProxySnifferVarSourceTextfile("missing.txt", 2, 2, "#", ",", 1));
		admin.setVarSourceHandler(sources);
		ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
		// The password var reads column 2 of the source keyed file:users.txt, so the page shows
		// column 2 as password, then secret2, then [EOF].
		vars.addVar(new ProxySnifferVar("password", 2, ProxySnifferVar.INITIAL_VALUE_NULL, null)).addVarExtractor(new ProxySnifferVarExtractorInputFile("password", "file:users.txt", 2));
		admin.setVarHandler(vars);
		String page = get("DataRecordVarHandlerTestInputFileWeblet?uniqueKeyB64=" + Base64Encoder.encodeForCGI("file:users.txt"));
		assertTrue(page, page.indexOf("2: <B>password</B>") > 0 && page.indexOf("'</FONT>secret2<FONT") > 0 && page.indexOf("[EOF]") > 0);
		page = get("DataRecordVarHandlerTestInputFileWeblet?uniqueKeyB64=" + Base64Encoder.encodeForCGI("file:missing.txt"));
		assertTrue(page, page.indexOf("Error: unable to open file") > 0);
	}

	@Test
	public void tokensOfAResponseLineAreListed() throws Exception
	{
		// Here the pattern and delimiters are sent Base64-encoded; with token 1 selected, the page
		// still lists every token and links 5668BC9D as token 3.
		String page = get("DataRecordVarHandlerTextLineTokenWeblet?index=0&tokenSearchPatternPosition=2&tokenSearchPattern=" + Base64Encoder.encodeForCGI("listener") + "&tokenVarExtractLineOffset=0&tokenDelimiterChars=" + Base64Encoder.encodeForCGI("=\"") + "&tokenNumber=1");
		assertTrue(page, page.indexOf("&nbsp;listener?sessID&nbsp;") > 0 && page.indexOf("selectedToken=3\" TITLE") > 0 && page.indexOf("&nbsp;5668BC9D&nbsp;") > 0);
	}

	@Test
	public void theVarsAreListedForTheResponseVerification() throws Exception
	{
		ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
		vars.addVar(new ProxySnifferVar("zip", ProxySnifferVar.SCOPE_USER, ProxySnifferVar.INITIAL_VALUE_NULL, null));
		vars.addVar(new ProxySnifferVar("city", ProxySnifferVar.SCOPE_GLOBAL, ProxySnifferVar.INITIAL_VALUE_NULL, null));
		admin.setVarHandler(vars);
		String page = get("PopupModifyContentTestDisplayVarWeblet?displayIndex=1&parentTargetField=mainForm.testString");
		// city is listed before zip even though it was added after it, and its global marker
		// follows its name.
		int city = page.indexOf("<B>{$city}</B>");
		assertTrue(page, city > 0 && page.indexOf("[global var]") > city && page.indexOf("<B>{$zip}</B>") > city);
	}
}
