/*
 * Tests how HttpTestURL reports failed calls: a refused connection, a 404 from a local HttpServer,
 * and three broken answers from a raw socket server. The first two failures are also wrapped in a
 * PerformanceDataRecordFailureInfo and read back from serialized PerformanceData, so their status,
 * step, headers and content are checked on the read copy.
 */
package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpTestURLTest
{
	/**
	 * Every call is the same GET of /shop/missing.html?id=7 expecting status 200; results are read
	 * right after execute returns.
	 */
	private static HttpTestURL get(int port, int timeout, LogVector log)
	{
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", port, "GET /shop/missing.html?id=7 HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n", null, timeout, new Integer(200), null, log);
		url.execute();
		return url;
	}

	/** the failure as the result file gives it back */
	private static PerformanceDataRecordFailureInfo storeFailure(HttpTestURL url, LogVector log) throws IOException
	{
		// Two records are added so the failure can be attached to record 1 and fetched from the
		// same index after reading.
		PerformanceData data = new PerformanceData("test", null, 1, 10, 5, 1, 1, 10, new String[] {"127.0.0.1"});
		data.addPerformanceDataRecord(new PerformanceDataRecord(0, "page"));
		data.addPerformanceDataRecord(new PerformanceDataRecord(1, "url"));
		data.getPerformanceDataRecord(1).addFailedCall(new PerformanceDataRecordFailureInfo(data, url, url.getErrorTypeString(), log, new Object[0]));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writing and reading back means the assertions check what the result file keeps, not the
		// object built here.
		data.writeObject(new DataOutputStream(bytes));
		PerformanceData read = new PerformanceData();
		read.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, read.getTotalFailed());
		return read.getPerformanceDataRecord(1).getFailureInfo()[0];
	}

	@Test
	public void failedCallsAreStoredWithFailureInfoAndStatus() throws Exception
	{
		// Closing the socket at once frees the port, so the following connect is refused.
		ServerSocket free = new ServerSocket(0);
		int refusedPort = free.getLocalPort();
		free.close();
		LogVector log = new LogVector();
		PerformanceDataRecordFailureInfo refused = storeFailure(get(refusedPort, 5, log), log);
		HttpTestURL failed = refused.failedUrl;
		// The status -9, its type and the step where the call stopped survive the round trip.
		assertEquals(-9, failed.getStatus());
		assertEquals(10, failed.getStatusType());
		assertEquals(HttpTestURL.STEP_OPEN_CONNECTION, failed.getExecutionStep());
		assertEquals(HttpTestURL.httpStatusToString(-9), refused.getErrorText());
		// The failure names the current thread because execute ran on it.
		assertEquals(Thread.currentThread().getName(), refused.getFailureThreadName());
		assertEquals(2, refused.getTotalFailed().length);
		assertTrue(refused.getLogVector().getLog().size() >= 2);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				// The body is 21 characters of HTML, a 2-byte line break and 11 characters, 34
				// bytes in all.
				byte[] body = "<html>not here</html>\r\nsecond line".getBytes("ISO-8859-1");
				exchange.getResponseHeaders().add("Content-Type", "text/html");
				exchange.sendResponseHeaders(404, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try
		{
			log = new LogVector();
			PerformanceDataRecordFailureInfo notFound = storeFailure(get(server.getAddress().getPort(), 5, log), log);
			failed = notFound.failedUrl;
			assertEquals(404, failed.getStatus());
			assertEquals(10, failed.getStatusType());
			// The server's 404 differs from the expected 200, so the call fails with this text.
			assertEquals("unexpected HTTP status code 404 (Not Found)", failed.getErrorTypeString());
			assertTrue((String) failed.getHeader().elementAt(0), ((String) failed.getHeader().elementAt(0)).startsWith("HTTP/1.1 404"));
			// The content type is stored in upper case.
			assertEquals("TEXT/HTML", failed.getContentType());
			assertEquals(34, failed.getContentLength());
			assertTrue(failed.isAsciiContent());
			assertEquals("second line", failed.getContentStringVector().elementAt(1));
			// The request file keeps the query string, while the parsed URL's file below drops it.
			assertEquals("/shop/missing.html?id=7", failed.getRequestFile());
			HttpRequestHeader request = failed.getRequestHeaderObject();
			assertEquals("GET", request.getHttpRequestMethod());
			assertEquals(server.getAddress().getPort(), request.getTargetPort());
			assertEquals("/shop/missing.html", request.getParsedUrl().getFile());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void brokenResponsesGetNegativeStatus() throws Exception
	{
		final ServerSocket serverSocket = new ServerSocket(0);
		// Each connection gets the next answer in turn: no HTTP status line, a response promising
		// 100 content bytes but sending 3, and no answer at all.
		final String[] answers = {"garbage\r\n\r\n", "HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nabc", null};
		Thread server = new Thread()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < answers.length; i++)
					{
						Socket socket = serverSocket.accept();
						if (answers[i] == null)
							Thread.sleep(3000);
						else
						{
							OutputStream out = socket.getOutputStream();
							out.write(answers[i].getBytes("ISO-8859-1"));
							out.flush();
						}
						socket.close();
					}
				}
				catch (Exception ex)
				{
				}
			}
		};
		server.start();
		int port = serverSocket.getLocalPort();
		// The calls run one after another, each taking the next connection the thread accepts.
		assertEquals(HttpTestURL.STATUS_INVALID_HTTP_DATA, get(port, 5, null).getStatus());
		HttpTestURL aborted = get(port, 5, null);
		assertEquals(HttpTestURL.STATUS_CONNECTION_ABORTED, aborted.getStatus());
		// The headers were complete, so the call broke off while receiving the content, 3 of 100
		// bytes in.
		assertEquals(HttpTestURL.STEP_RECEIVE_RESPONSE_CONTENT, aborted.getExecutionStep());
		HttpTestURL timeout = get(port, 1, null);
		assertEquals(HttpTestURL.STATUS_NO_RESPONSE, timeout.getStatus());
		assertEquals("no response from web server (timeout)", timeout.getErrorTypeString());
		// Waits until the thread has served all three connections, including the silent one.
		server.join();
		serverSocket.close();
	}
}
