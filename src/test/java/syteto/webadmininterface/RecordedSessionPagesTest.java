/*
 * Records a small shop session through a real recording proxy and checks how the GUI's weblets
 * show and change it. Before the class, a JDK HttpServer answers by path suffix and a ProxySniffer
 * records nine requests. Two page breaks are then inserted to give the eleven-record layout below,
 * and the GUI Httpd is started on a free local port. WebAdmin and the shared admin client both use
 * the sniffer's admin port. Tests read pages with get, call SssiGetRecordVector's output methods
 * directly, and check the stored effect through admin. All tests share one proxy session, so
 * changes stay visible to later tests; the collapse and load tests put the session back.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Base64;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.TestRequest;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySniffer;
import syteto.utils.Base64Encoder;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

/**
 * A session recorded through the stand-in recording proxy, shown by the recorded-item pages of
 * the GUI (without a licence key: the parts behind the key check are called directly).
 * Vector indexes: 0 page "Home", 1 /shop/, 2 style.css, 3 logo.gif, 4 order.xml, 5 page "Order",
 * 6 form POST, 7 multipart POST, 8 AMF POST, 9 binary POST, 10 missing (404).
 */
public class RecordedSessionPagesTest
{
	static final String W = "/syteto/webadmininterface/";
	static int guiPort;
	/**
	 * Used both to prepare data and to check what the weblets stored on the proxy.
	 */
	static ProxyAdminNetCmd admin;
	/**
	 * Ends with a slash; tests look for it plus a file name in the pages.
	 */
	static String shop;

	@BeforeClass
	public static void recordSession() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back to build shop.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String path = exchange.getRequestURI().getPath();
				// The content type follows the path suffix. A POST gets a fixed body but keeps its
				// path's type, so the order, upload, amf and binary POSTs are all answered as
				// text/html.
				String type = "text/html";
				byte[] body = "<html><h1>Welcome to the shop</h1>\n<p>Order 4711</p>\n</html>".getBytes("ISO-8859-1");
				if (path.endsWith(".css")) { type = "text/css"; body = "h1 { color: red }".getBytes(); }
				if (path.endsWith(".gif")) { type = "image/gif"; body = new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte)0x80, 0, 0}; }
				if (path.endsWith(".xml")) { type = "text/xml"; body = "<order><id>4711</id></order>".getBytes(); }
				if (exchange.getRequestMethod().equals("POST")) { body = "<html>Thank you</html>".getBytes(); }
				exchange.getResponseHeaders().add("Content-Type", type);
				// Only paths ending in "missing" get 404; the body length is sent as a fixed
				// Content-Length.
				exchange.sendResponseHeaders(path.endsWith("missing") ? 404 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		shop = "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/";
		// The real proxy and admin ports are read back from the sniffer below.
		ProxySniffer proxySniffer = new ProxySniffer(0, 0, new NextProxyConfig(), new NtlmConfig(), new PKCS12Container());
		proxySniffer.start();
		// The weblets reach the proxy through these static fields, so they must be set before any
		// page is requested.
		WebAdmin.adminHost = "127.0.0.1";
		WebAdmin.adminPort = proxySniffer.getAdminPort();
		admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		// Leaves the session holding exactly the requests sent below.
		admin.clearRecord();

		// Every request goes through the sniffer as an HTTP proxy and is recorded in order, at
		// vector indexes 0 to 8.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxySniffer.getProxyPort()));
		call(proxy, shop, null, null);
		call(proxy, shop + "style.css", null, null);
		call(proxy, shop + "logo.gif", null, null);
		call(proxy, shop + "order.xml", null, null);
		// The form body decodes to item "book & pen" and qty 2.
		call(proxy, shop + "order", "application/x-www-form-urlencoded", "item=book+%26+pen&qty=2".getBytes());
		// Two parts with boundary XyZ: a text field named comment, and a file a.gif of type
		// image/gif.
		call(proxy, shop + "upload", "multipart/form-data; boundary=XyZ", ("--XyZ\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\nhello world\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.gif\"\r\nContent-Type: image/gif\r\n\r\nGIF89a\r\n--XyZ--\r\n").getBytes());
		call(proxy, shop + "amf", "application/x-amf", amfMessage());
		call(proxy, shop + "binary", "application/octet-stream", new byte[] {0, 1, 2, 'A', (byte)0xFF});
		call(proxy, shop + "missing", null, null);

		Vector records = admin.getRecordVector();
		assertEquals(9, records.size());
		// Inserted first, at 4, in front of the form POST. Inserting Home at 0 afterwards shifts
		// it to 5, which gives the layout in the class comment; doing Home first would need index
		// 5 here.
		records.insertElementAt(new ProxyDataRecord(1001, new HttpPageBreak("Order", 5000, null, 10)), 4);
		// 3000 and 20 appear in the recorder as a think time of 3 seconds ±20%.
		HttpPageBreak home = new HttpPageBreak("Home", 3000, null, 20);
		// Belongs to Home, so the recorder draws this loop, shown with 2 iterations, beside page
		// 1's rows only.
		home.getPageBreakActionHandler().addPageBreakAction(new PageBreakActionInnerLoop(1000, 1000, "browse loop", 1, 2, null, false, 0, null));
		records.insertElementAt(new ProxyDataRecord(1000, home), 0);
		// setRecordVector keeps the ids 1000 and 1001 and those of the recorded items, so records
		// can later be looked up by id.
		admin.setRecordVector(records);

		// Binds port 0 to learn a free port, then releases it for the Httpd.
		ServerSocket free = new ServerSocket(0);
		guiPort = free.getLocalPort();
		free.close();
		Httpd.setLogStream(null);
		Httpd httpd = new Httpd();
		httpd.setServerPort(guiPort);
		httpd.setBindAddress("127.0.0.1");
		// A daemon thread does not keep the JVM alive after the tests.
		httpd.setDaemon(true);
		httpd.start();
		// start returns before the server is listening. Up to 100 connects, 50 ms apart, wait
		// about 5 seconds at most; if none succeeds the loop ends quietly and the first get fails.
		for (int i = 0; i < 100; i++)
		{
			try { new Socket("127.0.0.1", guiPort).close(); break; } catch (IOException e) { Thread.sleep(50); }
		}
	}

	/** AMF0 body "shop.order": object {item: "book", qty: 2, tags: AMF3 array ["new"]} */
	static byte[] amfMessage() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// AMF0 packet header: version 3, no headers, one message.
		out.writeShort(3);
		out.writeShort(0);
		out.writeShort(1);
		// Target and response URI, each a 2-byte length plus its bytes, which is what writeUTF
		// produces for ASCII text.
		out.writeUTF("shop.order");
		out.writeUTF("/1");
		// -1 marks the message length as unknown.
		out.writeInt(-1);
		// Marker 3 opens an anonymous object; each property is a writeUTF name followed by a typed
		// value, 2 for a string and 0 for an 8-byte double.
		out.writeByte(3);
		out.writeUTF("item");
		out.writeByte(2);
		out.writeUTF("book");
		out.writeUTF("qty");
		out.writeByte(0);
		out.writeDouble(2);
		out.writeUTF("tags");
		out.write(new byte[] {17, 9, 3, 1, 6, 7, 'n', 'e', 'w'});
		// An empty name followed by marker 9 closes the object.
		out.writeUTF("");
		out.writeByte(9);
		return bytes.toByteArray();
	}

	static void call(Proxy proxy, String url, String contentType, byte[] content) throws IOException
	{
		// openConnection(proxy) routes the request through the sniffer instead of straight to the
		// shop.
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection(proxy);
		if (content != null)
		{
			// setDoOutput turns the request into a POST carrying this body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			c.getOutputStream().write(content);
		}
		// getResponseCode sends the request and waits for the answer without throwing on 404, as
		// getInputStream would; the body is never read.
		c.getResponseCode();
		c.disconnect();
	}

	static String get(String path) throws IOException
	{
		return get(path, 200);
	}

	static String get(String path, int status) throws IOException
	{
		// Goes straight to the GUI Httpd, not through the proxy.
		HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + guiPort + path).openConnection();
		assertEquals(path, status, c.getResponseCode());
		// The body is not read for an error status, since getInputStream throws for 4xx and 5xx
		// answers.
		if (status != 200)
			return null;
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			b.write(buf, 0, n);
		// ISO-8859-1 maps each byte to one char, so any page decodes without loss.
		return b.toString("ISO-8859-1");
	}

	/** the recorder view of the session, as MainRecorderIframeWeblet shows it (it also fills the display list) */
	static String recorderView(boolean filterBinary, boolean filterNoHtmlText, boolean filterError) throws Exception
	{
		// The vector is fetched fresh each time, so it reflects earlier tests' changes. Tests that
		// address items by displayIndex call this first.
		return SssiGetRecordVector.doRecorderOutput(TestRequest.get(W + "MainRecorderIframeWeblet"), "recorder", admin.getRecordVector(),
			filterBinary, false, filterError, false, filterNoHtmlText, "", null);
	}

	@Test
	public void itemListAppliesTheFilterAndHidesWhatItNames() throws Exception
	{
		// With applyFilter=1, the flags named in the query are stored as TRUE in
		// WebAdminHashtable, and an unnamed one such as filterCache as FALSE.
		String part = new SssiGetRecordVector().execute(new String[0], TestRequest.get("/?applyFilter=1&filterBinary=1&filterNoHtmlText=1"), null);
		assertTrue(part, part.contains("Recorded Session"));
		assertEquals(Boolean.TRUE, WebAdminHashtable.getAttribute("filterBinary"));
		assertEquals(Boolean.TRUE, WebAdminHashtable.getAttribute("filterNoHtmlText"));
		assertEquals(Boolean.FALSE, WebAdminHashtable.getAttribute("filterCache"));

		String all = recorderView(false, false, false);
		assertTrue(all, all.contains(shop + "logo.gif") && all.contains(shop + "style.css") && all.contains(shop + "missing"));
		// With the binary, no-HTML-text and error filters on, the GIF, the stylesheet and the 404
		// item all drop out.
		String filtered = recorderView(true, true, true);
		assertFalse(filtered, filtered.contains(shop + "logo.gif") || filtered.contains(shop + "style.css") || filtered.contains(shop + "missing"));
		// "order<" matches the order URL followed by a tag, so order.xml alone cannot satisfy it.
		assertTrue(filtered, filtered.contains(shop + "order.xml") && filtered.contains(shop + "order<"));
	}

	@Test
	public void recorderAndCompilerViewListPagesAndUrlsAndCollapseAPage() throws Exception
	{
		String recorder = recorderView(false, false, false);
		// Pages are numbered from 1; the Home break sits at vector index 0.
		assertTrue(recorder, recorder.contains("Page #1: Home") && recorder.contains("Page #2: Order"));
		assertTrue(recorder, recorder.contains("user's think time:&nbsp;<A HREF=\"javascript:PopupWindowManageItem(0)\" TITLE=\"Modify Page Break\">3</A> seconds&nbsp;&nbsp;&plusmn;20%"));
		assertTrue(recorder, recorder.contains("POST</SPAN> <A HREF=\"javascript:PopupWindowItemDetails('?displayIndex=6')\""));
		assertTrue(recorder, recorder.contains("404") && recorder.contains("TITLE=\"Collapse Page\""));
		// the inner loop of page 1 is drawn beside its rows only
		int page2 = recorder.indexOf("Page #2: Order");
		assertTrue(recorder, recorder.contains("browse loop</TD><TD NOWRAP>&nbsp;-&nbsp;") && recorder.contains(">2</A>&nbsp;iterations</TD>"));
		// The last 000000.gif before page 2 comes after order.xml, page 1's last row, and none
		// follows page 2's heading, so the loop drawing covers page 1 only.
		assertTrue(recorder, recorder.lastIndexOf("000000.gif", page2) > recorder.indexOf(shop + "order.xml") && recorder.indexOf("000000.gif", page2) < 0);

		String compiler = SssiGetRecordVector.doCompilerOutput(TestRequest.get(W + "MainRecorderIframeWeblet"), "compiler", admin.getRecordVector(), false, false, false, false, false, "", null);
		assertTrue(compiler, compiler.contains("Response Verification") && compiler.contains("Page #2: Order"));
		assertTrue(compiler, compiler.contains("PopupModifyContentTest('?id="));

		// Collapsed and reset at once, before the assertions, so a failure cannot leave page 1
		// collapsed for later tests.
		admin.setCollapsedPageBreak(0, true);
		String collapsed = recorderView(false, false, false);
		admin.setCollapsedPageBreak(0, false);
		assertTrue(collapsed, collapsed.contains("&collapse=0&cIndex=0") && collapsed.contains("TITLE=\"Expand Page\""));
		// Page 1's rows such as style.css are hidden, while page 2's upload row stays.
		assertFalse(collapsed, collapsed.contains(shop + "style.css"));
		assertTrue(collapsed, collapsed.contains(shop + "upload"));
	}

	@Test
	public void requestContentShowsFormParametersMultipartAmfAndHexDump() throws Exception
	{
		// Vector index 6 is the form POST; item is offered for parameter assignment, and "book &
		// pen" is shown escaped with non-breaking spaces.
		String form = get(W + "DataRecordRequestContentIframeWeblet?index=6");
		assertTrue(form, form.contains("assignParamName=item&amp;recordedValueB64=") && form.contains("book&nbsp;&amp;&nbsp;pen"));
		String multipart = get(W + "DataRecordRequestContentIframeWeblet?index=7");
		assertTrue(multipart, multipart.contains("HTTP Disposition [2]") && multipart.contains("Content-Type: image/gif"));
		assertTrue(multipart, multipart.contains("comment<FONT COLOR=BLUE><B>=</B></FONT>hello&nbsp;world") && multipart.contains("a.gif"));
		assertTrue(multipart, multipart.contains("GetDataRecordBinaryDispositionContentWeblet?dispositionIndex=0&download=1&index=7\""));
		String amf = get(W + "DataRecordRequestContentIframeWeblet?index=8");
		// The AMF body is parsed into named values: the string in quotes, qty as the double 2.0,
		// and the AMF3 array as element [0].
		assertTrue(amf, amf.contains("<B>item</B><FONT COLOR=BLUE><B>=</B></FONT>&quot;book&quot;") && amf.contains("<B>qty</B><FONT COLOR=BLUE><B>=</B></FONT>2.0"));
		assertTrue(amf, amf.contains("<B>[0]</B><FONT COLOR=BLUE><B>=</B></FONT>&quot;new&quot;"));
		String binary = get(W + "DataRecordRequestContentIframeWeblet?index=9");
		// The posted bytes 0, 1, 2, 'A', 0xFF appear as the hex dump 00 01 02 41 FF.
		assertTrue(binary, binary.contains("[binary data]") && binary.contains("00&nbsp;01&nbsp;02&nbsp;41&nbsp;FF&nbsp;"));
	}

	@Test
	public void responseContentShowsTextWithSearchAndXml() throws Exception
	{
		recorderView(false, false, false);
		// Display item 1 is the /shop/ page. The search for "order" finds "Order" in its body,
		// highlights it, and sets the anchor the page scrolls to.
		String text = get(W + "DataRecordResponseContentIframeWeblet?displayIndex=1&searchText=order&searchActive=1");
		assertTrue(text, text.contains("<A NAME=\"searchMark\"></A>&#060;p&#062;<FONT COLOR=RED><B>Order</B></FONT>&nbsp;4711"));
		assertTrue(text, text.contains("window.location.href = \"#searchMark\""));
		String notFound = get(W + "DataRecordResponseContentIframeWeblet?displayIndex=1&searchText=basket&searchActive=1");
		assertTrue(notFound, notFound.contains("window.location.href = \"#searchNotFoundMark\""));
		String popup = get(W + "DataRecordResponseContentPopupWeblet?displayIndex=1");
		assertTrue(popup, popup.contains("name=\"searchText\"") && popup.contains("DataRecordResponseContentIframeWeblet?displayIndex=1"));
		// The popup passes the search state on to the iframe URL.
		popup = get(W + "DataRecordResponseContentPopupWeblet?displayIndex=1&searchActive=1&searchText=order");
		assertTrue(popup, popup.contains("DataRecordResponseContentIframeWeblet?displayIndex=1&searchActive=1&searchText=order\""));
		// Index 3 is logo.gif, which the page embeds through the binary content weblet.
		String image = get(W + "DataRecordResponseContentIframeWeblet?index=3");
		assertTrue(image, image.contains("GetDataRecordBinaryContentWeblet?index=3\""));
		String xml = get(W + "DataRecordResponseXmlContentPopupWeblet?displayIndex=4");
		assertTrue(xml, xml.contains("Item 4: XML Response Content") && xml.contains("&nbsp;<B>XML</B>") && xml.contains("DataRecordResponseXmlContentIframeWeblet?displayIndex=4"));
	}

	@Test
	public void changedResponseVerificationReachesTheProxyAndTheReviewPage() throws Exception
	{
		recorderView(false, false, false);
		// Record 1 is /shop/; its id is used afterwards to read the stored test back from the
		// proxy.
		long id = admin.getRecordVectorElement(1).getId();
		// update=1 stores the edited test, with the strings Welcome and 4711, both of which occur
		// in the page body.
		String page = get(W + "PopupModifyContentTestWeblet?id=" + id + "&displayIndex=1&calledFromMainRecorderIframe=1&update=1"
			+ "&verifyHttpStatusCode=1&testHttpStatusCode=200&testMethod=1&testString=Welcome&testStringOp1=2&testString2=4711");
		assertTrue(page, page.contains("Item <A HREF=\"javascript:PopupWindowItemDetails('?displayIndex=1')\">1</A> on Page #1: Home"));
		assertTrue(page, page.contains("200 OK&nbsp;&nbsp;TEXT/HTML&nbsp;&nbsp;"));
		assertEquals("Welcome", admin.getRecordVectorElementById(id).getHttpContentTest().getTestString());
		assertEquals("4711", admin.getRecordVectorElementById(id).getHttpContentTest().getTestString2());
		String review = get(W + "CreateLoadtestReviewContentTestIframeWeblet?selectContentTest=0");
		assertTrue(review, review.contains("Page #1:&nbsp;Home") && review.contains("Welcome"));
	}

	@Test
	public void statusCodeEditOfAnItemWithoutTestMethodIsStored() throws Exception
	{
		recorderView(false, false, false);
		long id = admin.getRecordVectorElement(3).getId();
		// Starts the GIF record from a fresh HttpContentTest before the status-only edit.
		admin.setHttpContentTest(id, new HttpContentTest());
		get(W + "PopupModifyContentTestWeblet?id=" + id + "&displayIndex=3&update=1&verifyHttpStatusCode=1&testHttpStatusCode=404");
		assertEquals(Integer.valueOf(404), admin.getRecordVectorElementById(id).getHttpContentTest().getTestHttpStatusCode());
	}

	@Test
	public void sizeTestForAllUrlsTakesTheChosenStatusCode() throws Exception
	{
		recorderView(false, false, false);
		long id = admin.getRecordVectorElement(10).getId();
		// Taken before the change so it can be compared afterwards.
		int postMethod = admin.getRecordVectorElement(6).getHttpContentTest().getTestMethod();
		get(W + "PopupModifyContentTestWeblet?id=" + id + "&displayIndex=10&update=1&testMethod=2&testSizeDeviation=10"
			+ "&applyAllTestSize=1&applyAllTestSizeResponseCode=404&applyAllTestSizeContentType=%5Bany%5D");
		// applyAllTestSize with status 404 and content type [any] (brackets URL-encoded) turns the
		// test of record 10, the only 404, into a size test with deviation 10.
		assertEquals(HttpContentTest.CONTENT_TEST_SIZE, admin.getRecordVectorElementById(id).getHttpContentTest().getTestMethod());
		// the order page is also text/html, but answered 200
		assertEquals(postMethod, admin.getRecordVectorElement(6).getHttpContentTest().getTestMethod());
	}

	/** the session as .prxdat file: "Shop" by "Jane Tester", the filter hides cached data */
	static File sessionFile() throws IOException
	{
		File file = File.createTempFile("Shop", ".prxdat");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// Every call writes the current proxy session to a new temp file, with a session filter
		// whose host is 127.0.0.1.
		new ProxyDataDump("Shop", "Jane Tester", "order a book", new ProxyDataDumpSessionFilter(false, true, false, false, "127.0.0.1"), admin.getRecordVector()).writeObject(out);
		out.close();
		return file;
	}

	@Test
	public void loadingASessionFileFillsTheSessionSlots() throws Exception
	{
		Vector session = admin.getRecordVector();
		String file = Base64Encoder.encodeForCGI(sessionFile().getPath());
		// Emptied so the size check below shows that the load filled it.
		admin.setAlternateRecordVector(0, new Vector());
		// The checks below show that sessionIndex 1 and 2 load into alternate sessions 0 and 1; 11
		// is the whole session with both page breaks.
		String page = get(W + "PopupLoadDataWeblet?action=loadFile&sessionIndex=1&inputFileB64=" + file);
		assertTrue(page, page.contains("refreshMainMenuAndClose();"));
		get(W + "PopupLoadDataWeblet?action=loadFile&sessionIndex=2&inputFileB64=" + file);
		assertEquals(11, admin.getAlternateRecordVector(0).size());
		assertEquals(11, admin.getAlternateRecordVector(1).size());

		// Emptied so 11 records afterwards can only come from the file.
		admin.clearRecord();
		get(W + "PopupLoadDataWeblet?action=loadFile&sessionIndex=0&inputFileB64=" + file);
		assertEquals(11, admin.getRecordVectorSize());
		// Loading into the main session also takes over the file's filter host.
		assertEquals("127.0.0.1", WebAdminHashtable.getAttribute("filterHost"));
		String listing = recorderView(false, false, false);
		assertTrue(listing, listing.contains("Page #2: Order") && listing.contains(shop + "upload"));

		// Has the .prxdat extension but HTML content.
		File notASession = File.createTempFile("notes", ".prxdat");
		FileOutputStream out = new FileOutputStream(notASession);
		out.write("<html>no session</html>".getBytes());
		out.close();
		get(W + "PopupLoadDataWeblet?action=loadFile&sessionIndex=0&inputFileB64=" + Base64Encoder.encodeForCGI(notASession.getPath()), 500);
		// The failed load answers 500 and leaves the main session as it was.
		assertEquals(11, admin.getRecordVectorSize());
		assertEquals(null, PopupDirectoryNavigatorMime.readProxyDataDumpPartially(notASession));
		admin.setRecordVector(session); // with its inner loop, which the load drops
	}

	@Test
	public void saveDialogShowsTheSessionAndStoreRedirectsToTheProjectNavigator() throws Exception
	{
		// The dialog is filled from the file passed as default input.
		String dialog = get(W + "PopupStoreDataWeblet?selectDefaultInputFileB64=" + Base64Encoder.encodeForCGI(sessionFile().getPath()));
		assertTrue(dialog, dialog.contains("NAME=\"projectName\" VALUE=\"Shop\"") && dialog.contains("NAME=\"author\" VALUE=\"Jane Tester\"")
			&& dialog.contains("NAME=\"comment\" VALUE=\"order a book\""));

		// The name 2Shop is refused before anything is stored.
		String invalid = get(W + "PopupStoreDataWeblet?action=store&filename=2Shop");
		assertTrue(invalid, invalid.contains("invalid filename"));
		// Storing adds the extension, so Shop2 becomes Shop2.prxdat, which WebAdmin then holds as
		// the current file.
		String stored = get(W + "PopupStoreDataWeblet?action=store&sessionIndex=0&filename=Shop2&projectName=Shop&author=Jane&comment=order");
		assertTrue(stored, stored.contains("innerHTML=\"&nbsp;Shop&nbsp;(Shop2.prxdat)&nbsp;&nbsp;&nbsp;'order'&nbsp;\""));
		assertEquals("Shop2.prxdat", WebAdmin.getProxyDataDumpInfo().getFilename());
		String prefix = "window.location.href = '/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?action=storeNewFile&context=";
		// Cuts the context value out of the redirect, from the end of prefix up to the first "';"
		// after it.
		String context = stored.substring(stored.indexOf(prefix) + prefix.length(), stored.indexOf("';", stored.indexOf(prefix)));
		// The context is URL-safe Base64 of strings written with ObjectTransfer. They are read
		// back in order: a first string, the file name, and the download URL carrying the store
		// form's values.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(context)));
		assertEquals("V4.2-A", ObjectTransfer.readObjectString(in));
		assertEquals("Shop2.prxdat", ObjectTransfer.readObjectString(in));
		assertEquals(W + "DownloadStoreDataWeblet?sessionIndex=0&filename=Shop2.prxdat&projectName=Shop&author=Jane&comment=order", ObjectTransfer.readObjectString(in));
	}

	@Test
	public void createLoadTestAndWebToolsAskForTheLicenceKey() throws Exception
	{
		// Without a licence key, both weblets answer with the invalid key message instead of
		// carrying out the action.
		assertTrue(get(W + "PopupCreateLoadtestWeblet?action=createProgram&classname=Shop").contains("<B>Invalid GUI License Key</B>"));
		assertTrue(get(W + "PopupWebToolsWeblet?action=base64&base64Action=to&base64Normal=hello").contains("<B>Invalid GUI License Key</B>"));
	}
}
