/*
 * Checks that SmtpMessage delivers a message to a one-shot SMTP listener thread on loopback, whose
 * port is put into the message's private properties. It also checks that ParseArgs.getStringOrAsk
 * reads an absent option from standard input, one line per prompt.
 */
package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

public class SmtpMessageTest
{
	/** a one-message SMTP listener on 127.0.0.1 that keeps what it received */
	static class SmtpListener extends Thread
	{
		/**
		 * Bound to a free loopback port with a backlog of one, since only one connection is
		 * expected.
		 */
		final ServerSocket server;
		/**
		 * Written by the listener thread and read by the test after join; StringBuffer is
		 * synchronized.
		 */
		final StringBuffer received = new StringBuffer();

		SmtpListener() throws Exception
		{
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		}

		public void run()
		{
			try
			{
				Socket s = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				// The greeting goes out before any line is read, as the client waits for it.
				out.print("220 test\r\n");
				out.flush();
				String line;
				// True between DATA and the lone "." line; body lines get no reply until that
				// final dot, which is answered with 250.
				boolean data = false;
				while ((line = in.readLine()) != null)
				{
					// Every received line, command or body, is kept so the test can search it.
					received.append(line).append('\n');
					if (data)
					{
						if (line.equals("."))
						{
							data = false;
							out.print("250 queued\r\n");
						}
					}
					else if (line.startsWith("DATA"))
					{
						data = true;
						out.print("354 go on\r\n");
					}
					else if (line.startsWith("QUIT"))
					{
						out.print("221 bye\r\n");
						out.flush();
						break;
					}
					else
						out.print("250 ok\r\n");
					out.flush();
				}
				s.close();
			}
			catch (Exception e)
			{
				// The exception text is kept in received, so the test's assertion messages show
				// it.
				received.append("*** " + e);
			}
		}
	}

	@Test
	public void eachPromptReadsOneLineOfPipedInput() throws Exception
	{
		InputStream in = System.in;
		// Neither option is in the empty argument array, so each call prompts and takes the next
		// piped line; the original System.in is restored in finally.
		System.setIn(new ByteArrayInputStream("smtp.local\nadmin\n".getBytes("ISO-8859-1")));
		try
		{
			assertEquals("smtp.local", ParseArgs.getStringOrAsk(new String[0], "-host", "host: ", null));
			assertEquals("admin", ParseArgs.getStringOrAsk(new String[0], "-user", "user: ", null));
		}
		finally
		{
			System.setIn(in);
		}
	}

	@Test
	public void sendsTheMessageToTheSmtpServer() throws Exception
	{
		SmtpListener listener = new SmtpListener();
		listener.start();
		SmtpMessage message = new SmtpMessage("127.0.0.1");
		// The constructor only takes the host, so the listener's port is put into the private
		// props field under mail.smtp.port.
		Field props = SmtpMessage.class.getDeclaredField("props");
		props.setAccessible(true);
		((Properties) props.get(message)).put("mail.smtp.port", "" + listener.server.getLocalPort());
		message.send("tester@example.org", "admin@example.org", "load test done", "all 20 users passed");
		// The checks run only after waitForSendCompletion, and the listener is joined for up to 10
		// seconds so the whole conversation is recorded.
		message.waitForSendCompletion();
		listener.join(10000);
		listener.server.close();
		assertNull(message.getErrorException());
		String received = listener.received.toString();
		assertTrue(received, received.contains("RCPT TO:<admin@example.org>"));
		assertTrue(received, received.contains("Subject: load test done"));
		assertTrue(received, received.contains("all 20 users passed"));
	}
}
