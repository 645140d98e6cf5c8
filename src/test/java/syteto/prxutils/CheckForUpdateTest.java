/*
 * Checks that CheckForUpdate.main, given a query encoded twice with Base64Encoder.encodeForCGI,
 * prints each key and value as "key = value" on its own line; System.out is swapped for a buffer
 * and restored in finally.
 */
package syteto.prxutils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import syteto.utils.Base64Encoder;

public class CheckForUpdateTest
{
	@Test
	public void mainPrintsTheDecodedQuery() throws Exception
	{
		String query = Base64Encoder.encodeForCGI(Base64Encoder.encodeForCGI("k=0cc1&v=V4.2-A&la=127.0.0.1&os=Linux"));
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			CheckForUpdate.main(new String[] {query});
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("k = 0cc1\nv = V4.2-A\nla = 127.0.0.1\nos = Linux\n", buffer.toString().replace("\r\n", "\n"));
	}
}
