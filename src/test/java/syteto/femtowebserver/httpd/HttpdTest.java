/*
 * Starts one Httpd on a free loopback port for all tests and talks to it over raw sockets with
 * HTTP/1.0 requests. The tests cover weblet calls with query and form parameters, server-side
 * includes in HTML from the class path, a mapped disk directory, a request filter, the session
 * cookie filter and error answers. The last test builds HttpRequest objects straight from byte
 * streams, without the server.
 */
package syteto.femtowebserver.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpdTest{

	/**
	 * Requesting this class path runs TestWeblet, as the expected bodies below show.
	 */
	private static final String WEBLET = "/syteto/femtowebserver/httpd/TestWeblet";
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception{
		// The nanoTime suffix keeps the directories of separate runs apart. secret.txt sits
		// outside web, so it can only be reached by climbing out of /disk.
		File dir = new File(System.getProperty("java.io.tmpdir"), "httpdtest" + System.nanoTime());
		new File(dir, "web").mkdirs();
		write(new File(dir, "web/a.txt"), "disk file");
		write(new File(dir, "secret.txt"), "secret");
		// Port 0 lets the system pick a free port. The socket is closed so that Httpd can bind the
		// same port.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();

		Httpd.setLogStream(null);
		Httpd httpd = new Httpd();
		httpd.setServerPort(port);
		httpd.setBindAddress("127.0.0.1");
		httpd.setRestrictedMimeMapping();
		httpd.setWelcomePage("/syteto/femtowebserver/httpd/sssi.html");
		// TestFilter writes its first argument, "yes", into the X-Filtered header of each
		// response.
		httpd.addFilter("syteto.femtowebserver.httpd.TestFilter", new String[] {"yes"});
		httpd.addFilter("syteto.femtowebserver.filter.HttpSessionCookieHandler");
		httpd.addDiskDirectoryPath("/disk", new File(dir, "web").getPath());
		httpd.setDaemon(true);
		httpd.start();
		// start can return before the server accepts connections, so this polls up to 100 times,
		// 50 ms apart (about 5 s). If no connection ever succeeds, the method returns without an
		// error and the tests then fail on their own connects.
		for (int i = 0; i < 100; i++){
			try {new Socket("127.0.0.1", port).close(); return;} catch (Exception e) {Thread.sleep(50);}
		}
	}

	private static void write(File file, String text) throws Exception{
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
	}

	/** sends a raw request, returns the whole response */
	private static String send(String request) throws Exception{
		Socket socket = new Socket("127.0.0.1", port);
		socket.getOutputStream().write(request.getBytes("ISO-8859-1"));
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		// Reads until the server closes the connection, which marks the end of an HTTP/1.0
		// response sent without keep-alive.
		for (int b; (b = in.read()) != -1;) response.write(b);
		socket.close();
		// Converts with the platform default charset.
		return response.toString();
	}

	private static String get(String path) throws Exception{
		return send("GET " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
	}

	private static String body(String response){
		// The body begins after the first blank line, so "HTTP/1.0 200 OK\r\nA: b\r\n\r\nxyz"
		// gives "xyz".
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}

	@Test
	public void webletAnswersGetAndFormPost() throws Exception{
		// + decodes to a space and %41 to A, so the weblet prints a=b c n=A.
		String response = get(WEBLET + "?a=b+c&n=%41");
		assertTrue(response.startsWith("HTTP/1.0 200 OK\r\n"));
		assertTrue(body(response).startsWith("GET a=b c n=A session="));

		// %u0041 is the %uXXXX form of A and %42 is B, so x becomes AB. The query parameter q is
		// listed before the body parameters.
		String form = "x=%u0041%42&y=1";
		response = send("POST " + WEBLET + "?q=0 HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form);
		assertTrue(body(response).startsWith("POST q=0 x=AB y=1 session="));
	}

	@Test
	public void htmlFromClassPathHasSssiTagsExpanded() throws Exception{
		// Each include comment stays in place and is followed by the TestSssi output for its
		// arguments: "[HELLO one|two words|3]" for three arguments and "[HELLO ]" for none.
		String expected = "A<!-- @syteto.femtowebserver.httpd.TestSssi(one, \"two words\", 3) -->[HELLO one|two words|3]<!-- [sssi done] -->B[HELLO ]C\n";
		String response = get("/syteto/femtowebserver/httpd/sssi.html");
		assertTrue(response.indexOf("Content-Type: text/html\r\n") > 0);
		assertEquals(expected, body(response));
		// / answers with the welcome page set in startServer.
		assertEquals(expected, body(get("/")));
	}

	@Test
	public void diskDirectoryPathServesFilesAndRefusesDotDot() throws Exception{
		assertEquals("disk file", body(get("/disk/a.txt")));
		// Both the plain and the percent-encoded .. must get 403 and must not reach secret.txt
		// outside the mapped directory.
		assertTrue(get("/disk/../secret.txt").startsWith("HTTP/1.0 403"));
		assertTrue(get("/disk/%2e%2e/secret.txt").startsWith("HTTP/1.0 403"));
		assertTrue(get("/disk/missing.txt").startsWith("HTTP/1.0 404"));
	}

	@Test
	public void filterRunsPerRequestAndCanAnswerInstead() throws Exception{
		// The header comes from TestFilter.filterResponse, so its presence shows the filter ran
		// for this request.
		assertTrue(get(WEBLET).indexOf("\r\nX-Filtered: yes\r\n") > 0);
		String response = get(WEBLET + "?deny=1");
		assertTrue(response.startsWith("HTTP/1.0 403 Denied By Filter\r\n"));
		// The abort response replaces the weblet's output, which would contain GET.
		assertFalse(response.indexOf("GET") > 0);
	}

	@Test
	public void sessionCookieFilterSetsAndReadsItsCookie() throws Exception{
		String response = get(WEBLET);
		// 26 is the length of "Set-Cookie: FEMTO_SESS_ID=", and the id ends where "; path=/"
		// starts.
		int start = response.indexOf("Set-Cookie: FEMTO_SESS_ID=") + 26;
		String id = response.substring(start, response.indexOf("; path=/", start));
		assertTrue(body(response).endsWith("session=" + id));

		// The id is sent back among other cookies. The session is reused, so no new cookie is set
		// and the body shows the same id.
		response = send("GET " + WEBLET + " HTTP/1.0\r\nCookie: a=1; FEMTO_SESS_ID=" + id + "\r\n\r\n");
		assertFalse(response.indexOf("Set-Cookie") > 0);
		assertEquals("GET session=" + id, body(response));
	}

	@Test
	public void errorsAreAnsweredWithAResponse() throws Exception{
		assertTrue(get("/no/Such").startsWith("HTTP/1.0 404 Not Found"));
		// Neither the class name of Httpd nor its .class file is served; both give 404.
		assertTrue(get("/syteto/femtowebserver/httpd/Httpd").startsWith("HTTP/1.0 404"));
		assertTrue(get("/syteto/femtowebserver/httpd/Httpd.class").startsWith("HTTP/1.0 404"));
		// TestWeblet throws on ?fail, and the server answers with a 500 page whose body mentions
		// 500.
		String response = get(WEBLET + "?fail=1");
		assertTrue(response.startsWith("HTTP/1.0 500 Internal Server Error"));
		assertTrue(body(response).indexOf("500") > 0);
	}

	@Test
	public void requestIsParsed() throws Exception{
		// %u20AC is the euro sign, %E4 is ä in ISO-8859-1 and + is a space. f= is empty, and g=1x
		// is not a number.
		String form = "e=%u20AC%E4+x&f=&g=1x";
		String raw = "POST /a/b/C?k=%41%zz&k=2&n=12 HTTP/1.1\r\nHost: example:8080\r\nContent-Type: text/plain\r\nContent-Length: " + form.length() + "\r\n\r\n" + form;
		HttpRequest request = new HttpRequest(new BufferedInputStream(new ByteArrayInputStream(raw.getBytes("ISO-8859-1"))), "http", "10.0.0.1", new HttpdProperties());
		assertEquals("/a/b/C", request.getRequest());
		assertEquals("C", request.getRequestFile());
		assertEquals("/a/b", request.getRequestPath());
		assertEquals("k=%41%zz&k=2&n=12", request.getQueryString());
		// The invalid escape %zz is kept as it is. Since k appears twice, the first value is
		// returned.
		assertEquals("A%zz", request.getParameter("k"));
		assertEquals(12, request.getParameterAsInt("n"));
		assertEquals("\u20ac\u00e4 x", request.getParameter("e"));
		assertEquals("", request.getParameter("f"));
		assertEquals(null, request.getParameter("h"));
		// A missing parameter gives null from getParameter but "" from getParameterString. Numeric
		// getters give -1 for a missing or non-numeric value.
		assertEquals("", request.getParameterString("h"));
		assertEquals(-1, request.getParameterAsInt("g"));
		assertEquals(-1, request.getParameterAsLong("h"));
		// Names follow their order of first appearance: query first, then body, with duplicates
		// listed once.
		assertEquals("k n e f g", String.join(" ", request.getParameterNames()));
		// The Host header is split into virtual host and port.
		assertEquals("example", request.getVirtualHost());
		assertEquals(8080, request.getVirtualPort());

		// With a content type other than form-urlencoded, the body is not parsed into parameters
		// and stays available as raw content.
		raw = "POST /x HTTP/1.0\r\nContent-Type: application/octet-stream\r\nContent-Length: 3\r\n\r\na=1";
		request = new HttpRequest(new BufferedInputStream(new ByteArrayInputStream(raw.getBytes())), "http", "10.0.0.1", new HttpdProperties());
		assertEquals(0, request.getParameterNames().length);
		assertEquals("a=1", new String(request.getContent()));
	}
}
