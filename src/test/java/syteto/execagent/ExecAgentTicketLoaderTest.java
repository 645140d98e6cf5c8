/*
 * Checks that ExecAgentTicketLoader refuses a ticket in three cases: no ticket file, a file whose
 * text is not ticket data, and a Base64 file holding a serialized ticket with a made-up signature.
 * Each case points user.home and user.dir at a fresh temporary directory, loads, and then looks
 * for the refusal reason in the loader's log.
 */
package syteto.execagent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

/**
 * Without a ticket file, with one that holds no ticket and with one whose signature is wrong, the
 * loader refuses and says why.
 */
public class ExecAgentTicketLoaderTest
{
	/**
	 * Used by every case: asserts that loading fails and leaves no ticket, then returns the log
	 * text for the caller to search. The two properties are global to the JVM and are not restored
	 * afterwards.
	 */
	private String load(File home) throws Exception
	{
		System.setProperty("user.home", home.getPath());
		System.setProperty("user.dir", home.getPath());
		ExecAgentTicketLoader loader = new ExecAgentTicketLoader();
		assertFalse(loader.loadFromFile(7993));
		assertNull(loader.getLoadedTicket());
		return loader.getLog().toString();
	}

	@Test
	public void refusesWithoutAndWithAMalformedTicketFile() throws Exception
	{
		File home = Files.createTempDirectory("ticket").toFile();
		String log = load(home);
		assertTrue(log, log.contains("file \"ExecAgentTicket.dat\" not found"));

		// Plain text stands where Base64 ticket data belongs, so the failure comes from reading
		// and not from the signature check.
		FileWriter ticket = new FileWriter(new File(home, "ExecAgentTicket.dat"));
		ticket.write("no ticket\r\n");
		ticket.close();
		log = load(home);
		assertTrue(log, log.contains("*** error: unable to read data from ExecAgentTicket.dat"));
		// Guards against a success line that might appear next to the read error.
		assertFalse(log, log.contains("ticket valid"));
	}

	@Test
	public void refusesATicketWithAWrongSignature() throws Exception
	{
		File home = Files.createTempDirectory("ticket").toFile();
		ExecAgentTicket ticket = new ExecAgentTicket();
		// 128 Base64-encoded bytes give the signature field a usable shape, but they are set by
		// hand rather than made by signing this ticket.
		ticket.setTicketSignature(Base64.getEncoder().encodeToString(new byte[128]));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ticket.writeObject(new DataOutputStream(data), true);
		// The file holds the Base64 text of the serialized ticket, so decoding and reading succeed
		// and the signature check is what refuses it.
		Files.write(new File(home, "ExecAgentTicket.dat").toPath(), Base64.getEncoder().encode(data.toByteArray()));
		String log = load(home);
		assertTrue(log, log.contains("*** error: ticket signature not valid"));
	}
}
