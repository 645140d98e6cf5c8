/*
 * Tests DigestAuthContext in three ways: its hash helpers are called by reflection on inputs with
 * a known result, a parsed 401 challenge is answered and the sent response is recomputed from the
 * line's own values, and main's printed log is searched for the realm, nonce and qop it should
 * report.
 */
package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class DigestAuthContextTest
{
	/**
	 * setAccessible lets methods that are not public run, and invoke with a null target requires
	 * them to be static.
	 */
	private static Object call(String name, Class[] types, Object[] args) throws Exception
	{
		Method m = DigestAuthContext.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@Test
	public void responseMatchesTheWorkedExampleOfRfc2617() throws Exception
	{
		Class s = String.class;
		String ha1 = (String) call("calcHA1", new Class[] {s, s, s}, new Object[] {"Mufasa", "testrealm@host.com", "Circle Of Life"});
		String ha2 = (String) call("calcHA2", new Class[] {s, s}, new Object[] {"GET", "/dir/index.html"});
		// Joins HA1, nonce, nc, cnonce, qop and HA2; any change in how these are combined or
		// hashed alters the expected value.
		String response = (String) call("calcDigestResponse", new Class[] {s, s, s, s, s, s},
			new Object[] {ha1, "dcd98b7102dd2f0e8b11d0f600bfb0c093", "00000001", "0a4f113b", "auth", ha2});
		assertEquals("6629fae49393a05397450978507c4ef1", response);
	}

	@Test
	public void challengeWithAnAbsoluteDomainAndAQopListIsAnsweredWithAuth() throws Exception
	{
		// The challenge offers both auth and auth-int and an absolute domain URL; the context must
		// accept it and answer with auth.
		String challenge = "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"r\", domain=\"http://127.0.0.1/\", nonce=\"n1\", qop=\"auth,auth-int\"\r\n\r\n";
		HttpResponseHeader header = new HttpResponseHeader(null, new BufferedInputStream(new ByteArrayInputStream(challenge.getBytes("ISO-8859-1"))), 0, null, null);
		DigestAuthContext context = new DigestAuthContext("u", "p");
		assertTrue(context.read401DigestResponse(header, null));
		// The first seven characters of the header line are cut before the rest is parsed as key
		// and value pairs.
		KeyValueParser line = new KeyValueParser(context.calcFirstDigestRequestHeaderLine(new HttpRequestHeader("GET /x HTTP/1.1\r\n\r\n", false, "127.0.0.1", 80)).substring(7));
		Class s = String.class;
		String ha1 = (String) call("calcHA1", new Class[] {s, s, s}, new Object[] {"u", "r", "p"});
		String ha2 = (String) call("calcHA2", new Class[] {s, s}, new Object[] {"GET", "/x"});
		// The nc and cnonce picked by the context are taken from the line itself, because they are
		// not fixed by the test.
		assertEquals(call("calcDigestResponse", new Class[] {s, s, s, s, s, s}, new Object[] {ha1, "n1", line.getValue("nc"), line.getValue("cnonce"), "auth", ha2}), line.getValue("response"));
	}

	@Test
	public void selfTestPrintsTheDigestLog()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output goes to a buffer so the printed log can be searched; finally restores System.out
		// even if main throws.
		System.setOut(new PrintStream(buffer));
		try
		{
			DigestAuthContext.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("realm = Access To Private Area"));
		assertTrue(printed, printed.contains("nonce = I5dq+bo2BAA=19a31b4932858aa2fdb10b9a61037f6ddffeac30"));
		assertTrue(printed, printed.contains("qop = auth"));
	}
}
