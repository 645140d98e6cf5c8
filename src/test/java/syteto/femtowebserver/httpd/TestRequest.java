package syteto.femtowebserver.httpd;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Test helper: a request of the web server, parsed from its text.
 */
public class TestRequest{

	/**
	 * The target goes straight into the request line, so it must not hold spaces or line breaks;
	 * it may carry a query string.
	 */
	public static HttpRequest get(String target) throws IOException{
		String text = "GET " + target + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n";
		return new HttpRequest(new BufferedInputStream(new ByteArrayInputStream(text.getBytes("ISO-8859-1"))), "http", "127.0.0.1", new HttpdProperties());
	}
}
