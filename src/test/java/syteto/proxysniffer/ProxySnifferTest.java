/*
 * Runs a ProxySniffer between raw client sockets and a local HttpServer, then inspects and changes
 * the recorded calls through a ProxyAdminNetCmd connected to the sniffer's admin port. Each test
 * starts from a fresh server and sniffer made in start. Two tests record two calls with
 * recordTwoCalls; the vars test records none and installs its own records. Recorded data, vars and
 * var sources are compared as serialized bytes after going through a prxdat dump, the admin
 * connection, or both. The last test checks that an admin call fails with an IOException when
 * nothing listens on the port.
 */
package syteto.proxysniffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

public class ProxySnifferTest
{
	/**
	 * Target web server; its port is chosen by the system and read back when the request URLs are
	 * built.
	 */
	private HttpServer server;
	private ProxySniffer proxySniffer;
	/**
	 * Admin client; every admin call in the tests goes through it to the sniffer started in start.
	 */
	private ProxyAdminNetCmd admin;

	@Before
	public void start() throws Exception
	{
		// Port 0 lets the system pick a free port, so parallel runs do not clash.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Only /page.html gets the HTML page; every other path, here /item, gets the gzip
				// 404.
				if (exchange.getRequestURI().getPath().equals("/page.html")) {
					// The page holds b, p and h1 texts; the recorded content test is expected to
					// pick the h1 text.
					byte[] page = "<html><b>Hi</b><p>Order 4711</p><h1>Welcome to the shop</h1></html>".getBytes("ISO-8859-1");
					exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
					exchange.sendResponseHeaders(200, page.length);
					exchange.getResponseBody().write(page);
				} else {
					// chunked and gzip-encoded
					exchange.getResponseHeaders().add("Content-Type", "text/plain");
					exchange.getResponseHeaders().add("Content-Encoding", "gzip");
					// A length of 0 makes HttpServer send the body chunked, so the proxy receives
					// a chunked, gzip-encoded 404 whose final size is unknown in advance.
					exchange.sendResponseHeaders(404, 0);
					GZIPOutputStream gzip = new GZIPOutputStream(exchange.getResponseBody());
					gzip.write("no such item\n  second line  \n".getBytes("ISO-8859-1"));
					// finish writes the gzip trailer without closing the exchange stream;
					// exchange.close below ends the response.
					gzip.finish();
				}
				exchange.close();
			}
		});
		server.start();
		// Both port arguments are 0, and the ports in use are read back through getProxyPort and
		// getAdminPort rather than fixed.
		proxySniffer = new ProxySniffer(0, 0, new NextProxyConfig(), new NtlmConfig(), new PKCS12Container());
		proxySniffer.start();
		admin = new ProxyAdminNetCmd("127.0.0.1", proxySniffer.getAdminPort());
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	/**
	 * Sends one raw request to the proxy port and returns the whole answer as ISO-8859-1 text.
	 */
	private String callThroughProxy(String requestHead, String content) throws IOException
	{
		Socket socket = new Socket("127.0.0.1", proxySniffer.getProxyPort());
		OutputStream out = socket.getOutputStream();
		// The blank line after the head ends the headers; the content follows, and the caller's
		// Content-Length must match it.
		out.write((requestHead + "\r\n\r\n" + content).getBytes("ISO-8859-1"));
		out.flush();
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// Reads byte by byte until end of stream, so it returns only once the proxy closes the
		// connection.
		for (int c = in.read(); c != -1; c = in.read()) {
			answer.write(c);
		}
		socket.close();
		return answer.toString("ISO-8859-1");
	}

	/**
	 * Records a GET of the page with a cookie, then a form POST to /item; the POST's
	 * Content-Length 7 matches the seven characters of "id=5&b=".
	 */
	private void recordTwoCalls() throws IOException
	{
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String answer = callThroughProxy("GET " + base + "/page.html HTTP/1.1\r\nHost: 127.0.0.1\r\nCookie: a=1", "");
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("</html>"));
		answer = callThroughProxy("POST " + base + "/item?x=1 HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: 7", "id=5&b=");
		// The server sent the 404 chunked, but the answer must carry a Content-Length header.
		assertTrue(answer, answer.startsWith("HTTP/1.1 404") && answer.indexOf("Content-Length: ") > 0);
	}

	/**
	 * Serializes records with ProxyDataRecord.writeVector so that two vectors can be compared byte
	 * for byte, covering every written field.
	 */
	private static byte[] bytesOf(Vector records) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ProxyDataRecord.writeVector(new DataOutputStream(bytes), records);
		return bytes.toByteArray();
	}

	@Test
	public void recordsTwoCallsWithRequestResponseAndContentTest() throws Exception
	{
		recordTwoCalls();
		// Recording is already on after start: state 1, which recordStateToString names
		// "recording".
		assertEquals(1, admin.getRecordState());
		assertEquals("recording", ProxySniffer.recordStateToString(admin.getRecordState()));
		assertEquals(2, admin.getRecordVectorSize());
		Vector records = admin.getRecordVector();

		ProxyDataRecord page = (ProxyDataRecord)records.elementAt(0);
		assertTrue(page.isDataTypeHttpData());
		assertEquals("GET", page.getHttpRequest().getHttpMethod());
		assertEquals("/page.html", page.getHttpRequest().getUri());
		// The header name is given in lower case while the request sent "Cookie", so the lookup
		// must ignore case.
		assertEquals("a=1", page.getHttpRequest().getHeaderField("cookie"));
		assertEquals(200, page.getHttpResponse().getStatus());
		// The content type comes back in upper case and without the charset parameter.
		assertEquals("TEXT/HTML", page.getHttpResponse().getContentType());
		assertEquals(HttpContentTest.CONTENT_TEST_STRING, page.getHttpContentTest().getTestMethod());
		assertEquals("Welcome to the shop", page.getHttpContentTest().getTestString());

		// Fetches the second record by its id instead of by index, so lookup by id is covered as
		// well.
		ProxyDataRecord item = admin.getRecordVectorElementById(((ProxyDataRecord)records.elementAt(1)).getId());
		assertEquals("/item", item.getHttpRequest().getPlainFile());
		assertEquals("application/x-www-form-urlencoded", item.getHttpRequest().getContentType());
		assertEquals("id=5&b=", item.getHttpRequest().getContentString());
		assertEquals(404, item.getHttpResponse().getStatus());
		// The stored content is the decoded text, not the gzip bytes the server sent.
		assertEquals("no such item", item.getHttpResponse().getContentString().substring(0, 12));
		// Lines are trimmed, so "  second line  " becomes "second line" at index 1.
		assertEquals("second line", item.getHttpResponse().getTrimmedContentStringVector().elementAt(1));
		assertEquals(404, item.getHttpContentTest().getTestHttpStatusCode().intValue());
		// Index 2 is past the two records and gives null rather than an exception.
		assertNull(admin.getRecordVectorElement(2));
	}

	@Test
	public void prxdatReadsBackEqualAndCommandsChangeTheSession() throws Exception
	{
		recordTwoCalls();
		Vector records = admin.getRecordVector();
		long pageId = ((ProxyDataRecord)records.elementAt(0)).getId();
		HttpPageBreak pageBreak = new HttpPageBreak("Start", 3000, null, 20);
		pageBreak.getPageBreakActionHandler().addPageBreakAction(new PageBreakActionInnerLoop(100, 101, "loop", 1, 3, null, false, 1, null));
		// Record 100 goes in front, so the page moves to index 1 and the item to index 2, which is
		// why later checks use index 2 for the item.
		records.insertElementAt(new ProxyDataRecord(100, pageBreak), 0);

		File file = File.createTempFile("session", ".prxdat");
		file.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// The dump holds project, user and comment texts, a session filter and the three records.
		new ProxyDataDump("shop", "tester", "two calls", new ProxyDataDumpSessionFilter(true, false, false, false, "127.0.0.1"), records).writeObject(out);
		out.close();
		ProxyDataDump dump = new ProxyDataDump();
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		dump.readObject(in);
		in.close();
		assertEquals("shop", dump.getProjectName());
		// Byte equality of both vectors shows the page break with its inner loop survives the file
		// as well as the HTTP records.
		assertArrayEquals(bytesOf(records), bytesOf(dump.getProxyData()));

		admin.clearRecord();
		assertEquals(0, admin.getRecordVectorSize());
		// Sends the records read from the file back to the sniffer, which must hand out the same
		// bytes again.
		admin.setRecordVector(dump.getProxyData());
		assertArrayEquals(bytesOf(records), bytesOf(admin.getRecordVector()));

		// the inner loop ends at page break 101, which does not exist
		admin.cleanupPageBreakActions();
		// The page break record itself stays at index 0; only its action list is emptied.
		assertEquals(0, admin.getRecordVectorElement(0).getHttpPageBreak().getPageBreakActionHandler().size());

		admin.disableAllHttpContentTestsStatusAndMime(-9999, "[any]");
		// With any status and any MIME type, the item's test is switched off.
		assertEquals(HttpContentTest.CONTENT_TEST_NONE, admin.getRecordVectorElement(2).getHttpContentTest().getTestMethod());
		admin.resetAllHttpResponseTests(200, "text/html");
		// The reset restores the string test for the page, which was recorded with status 200 and
		// text/html.
		assertEquals(HttpContentTest.CONTENT_TEST_STRING, admin.getRecordVectorElementById(pageId).getHttpContentTest().getTestMethod());
		// The 404 text/plain item is not restored by this reset and keeps no test.
		assertEquals(HttpContentTest.CONTENT_TEST_NONE, admin.getRecordVectorElement(2).getHttpContentTest().getTestMethod());

		admin.replaceStringAllHttpContentTests("Welcome to the shop", "the shop", "", "");
		assertEquals("the shop", admin.getRecordVectorElementById(pageId).getHttpContentTest().getTestString());
		HttpContentTest test = new HttpContentTest();
		test.applySizeTest(10);
		// Replaces the page's test with a size test by record id.
		admin.setHttpContentTest(pageId, test);
		assertEquals(HttpContentTest.CONTENT_TEST_SIZE, admin.getRecordVectorElementById(pageId).getHttpContentTest().getTestMethod());
		admin.resetSingleHttpResponseTest(pageId);
		// The single reset brings back the recorded text "Welcome to the shop", not the "the shop"
		// it held before the size test.
		assertEquals("Welcome to the shop", admin.getRecordVectorElementById(pageId).getHttpContentTest().getTestString());
	}

	/**
	 * Writes the var handler followed by the var source handler into one buffer, so both are
	 * compared in one array.
	 */
	private static byte[] bytesOf(ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		varHandler.writeObject(new DataOutputStream(bytes));
		varSourceHandler.writeObject(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/**
	 * Builds a var source of three kinds and one var n with four extractors and five assigners,
	 * then checks they read back unchanged from a prxdat dump and through the admin connection.
	 * Finally checks that an inner loop counted by n survives cleanup only while n is defined.
	 */
	@Test
	public void varsOfEveryKindGoThroughPrxdatAndAdminPortAndKeepTheirInnerLoops() throws Exception
	{
		ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
		sources.setVarSource(new ProxySnifferVarSourceTextfile("users.txt", 2, 1, "#", ",", 1));
		sources.setVarSource(new ProxySnifferVarSourceConstantValue("c"));
		ProxySnifferVarSourceLoadtestPlugin plugin = new ProxySnifferVarSourceLoadtestPlugin(1, "MyPlugin", 2, 5, true, 7);
		plugin.setPluginCode(new byte[] {1, 2}, 5);
		sources.setVarSource(plugin);
		ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
		ProxySnifferVar n = vars.addVar(new ProxySnifferVar("n", ProxySnifferVar.SCOPE_LOOP, ProxySnifferVar.INITIAL_VALUE_CONSTANT, "3"));
		n.addVarExtractor(new ProxySnifferVarExtractorInputFile("n", "file:users.txt", 2));
		n.addVarExtractor(new ProxySnifferVarExtractorTextLinePattern("n", 7, "5668BC9D", 2, "sessID", 0, "=\"", 3));
		n.addVarExtractor(new ProxySnifferVarExtractorUserInputField("n", "Count", "3"));
		// Plugin extractor and assigner refer to the plugin by its unique key, not by object.
		n.addVarExtractor(new ProxySnifferVarExtractorLoadtestPlugin(1, "n", plugin.getUniqueKey()));
		n.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern("n", 8, "5", "id=5", 1));
		n.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern("n", 8, "5", "id=5", 0));
		n.addVarAssigner(new ProxySnifferVarAssignerRequestHeader("n", 8, "a=1", "Cookie", 2, "a=1", 1, 0));
		n.addVarAssigner(new ProxySnifferVarAssignerRequestHeaderTextPattern("n", 8, "1", "a=1", 1, 0));
		n.addVarAssigner(new ProxySnifferVarAssignerLoadtestPlugin("n", 8, plugin.getUniqueKey(), 1));
		// Counts match the calls above, so no extractor or assigner was dropped or merged.
		assertEquals(4, n.getVarExtractors().length);
		assertEquals(5, n.getVarAssigners().length);

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The dump has no records, only vars and var sources.
		new ProxyDataDump("shop", "tester", "vars", new ProxyDataDumpSessionFilter(), new Vector(), vars, sources).writeObject(new DataOutputStream(file));
		ProxyDataDump dump = new ProxyDataDump();
		dump.readObject(new DataInputStream(new java.io.ByteArrayInputStream(file.toByteArray())));
		assertArrayEquals(bytesOf(vars, sources), bytesOf(dump.getVarHandler(), dump.getVarSourceHandler()));
		// Beyond equal bytes, the third assigner must come back as the header assigner, so order
		// and type are kept.
		assertEquals("Cookie", ((ProxySnifferVarAssignerRequestHeader)dump.getVarHandler().getVar("n").getVarAssigners()[2]).getFieldName());

		admin.setVarHandler(vars);
		admin.setVarSourceHandler(sources);
		assertArrayEquals(bytesOf(vars, sources), bytesOf(admin.getVarHandler(), admin.getVarSourceHandler()));

		// an inner loop whose number of iterations is the var n stays while n is defined
		HttpPageBreak start = new HttpPageBreak("Start", 0, null, 0);
		start.getPageBreakActionHandler().addPageBreakAction(new PageBreakActionInnerLoop(100, 101, "loop", 2, 0, "n", false, 1, null));
		Vector records = new Vector();
		records.addElement(new ProxyDataRecord(100, start));
		// Here the end page break 101 exists, so only whether n is defined decides whether the
		// loop stays.
		records.addElement(new ProxyDataRecord(101, new HttpPageBreak("End", 0, null, 0)));
		admin.setRecordVector(records);
		admin.cleanupPageBreakActions();
		assertEquals(1, admin.getRecordVectorElement(0).getHttpPageBreak().getPageBreakActionHandler().size());
		// The changed handler is sent again so that the sniffer no longer knows n before cleanup
		// runs.
		vars.removeVar("n");
		admin.setVarHandler(vars);
		admin.cleanupPageBreakActions();
		assertEquals(0, admin.getRecordVectorElement(0).getHttpPageBreak().getPageBreakActionHandler().size());
	}

	/**
	 * The timeout stops the test instead of letting it hang if the connection attempt does not
	 * fail.
	 */
	@Test(timeout = 20000)
	public void callFailsWithIOExceptionWhenTheProxyIsDown() throws Exception
	{
		// Opening and closing a server socket yields a port with nothing listening.
		ServerSocket unused = new ServerSocket(0);
		int port = unused.getLocalPort();
		unused.close();
		try {
			new ProxyAdminNetCmd("127.0.0.1", port).getRecordState();
			// Reached only when no IOException was thrown.
			assertTrue("no IOException", false);
		} catch (IOException expected) {
		}
	}
}
