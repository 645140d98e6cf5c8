package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import syteto.femtowebserver.httpd.Httpd;

/**
 * The GUI's web server on a free port of 127.0.0.1, for tests of weblets (test only).
 */
public class TestHttpd
{
	public final int port;

	/**
	 * @param diskPrefix web path of dir, or null
	 */
	public TestHttpd(String diskPrefix, String dir) throws Exception
	{
		// Binding to port 0 finds a free port; the socket is closed so that Httpd can bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		Httpd.setLogStream(null);
		Httpd httpd = new Httpd();
		httpd.setServerPort(port);
		httpd.setBindAddress("127.0.0.1");
		if (diskPrefix != null)
			httpd.addDiskDirectoryPath(diskPrefix, dir);
		httpd.setDaemon(true);
		httpd.start();
		// Up to 100 tries at 50 ms, about 5 s. It returns on the first accepted connection and
		// ends silently otherwise.
		for (int i = 0; i < 100; i++)
		{
			try { new Socket("127.0.0.1", port).close(); return; } catch (Exception e) { Thread.sleep(50); }
		}
	}

	/**
	 * @param form POST content, null for a GET
	 */
	public String request(String path, String form) throws Exception
	{
		return request(port, path, form);
	}

	/**
	 * @param form POST content, null for a GET
	 * @return the page the web server on 127.0.0.1:port answers with 200
	 */
	public static String request(int port, String path, String form) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (form != null)
		{
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("ISO-8859-1"));
		}
		// Any other status fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = in.read()) != -1;)
			b.write(n);
		// ISO-8859-1 maps each byte to one char, so the page text matches the bytes byte for byte.
		return b.toString("ISO-8859-1");
	}
}
