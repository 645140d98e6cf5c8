/*
 * Checks TestKey against key files in a fresh temporary directory. Before each test user.home and
 * user.dir point there, and afterwards both are restored and the key file and directory are
 * deleted. Without a file, main prints where it looked and a false result. Key lines without a
 * valid issuer signature are refused with the format error.
 */
package syteto.keymanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestKeyTest
{
	private String userHome;
	private String userDir;
	private File dir;

	@Before
	public void emptyKeyDirectories() throws Exception
	{
		userHome = System.getProperty("user.home");
		userDir = System.getProperty("user.dir");
		dir = Files.createTempDirectory("key").toFile();
		System.setProperty("user.home", dir.getPath());
		System.setProperty("user.dir", dir.getPath());
	}

	@After
	public void restore()
	{
		System.setProperty("user.home", userHome);
		System.setProperty("user.dir", userDir);
		// The file exists only after the second test, and deleting it first lets the directory be
		// deleted.
		new File(dir, TestKey.KEY_FILE).delete();
		dir.delete();
	}

	@Test
	public void withoutKeyFileMainPrintsSearchAndFalse()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures what main prints. System.out is restored in finally even if main throws.
		System.setOut(new PrintStream(buffer));
		try
		{
			TestKey.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String printed = buffer.toString();
		// Both properties name dir, so the printed search path is dir plus prxsniff.key.
		assertTrue(printed, printed.contains("try " + dir.getPath() + File.separator + "prxsniff.key"));
		assertTrue(printed, printed.contains("not found"));
		assertTrue(printed, printed.trim().endsWith("result = false"));
	}

	@Test
	public void keyLinesWithoutIssuerSignatureAreRefused() throws Exception
	{
		// Three lines: all fields with a made-up signature, the fields without any signature, and
		// text with no fields. Each must give the invalid-format error.
		String[] lines = {"1;9.9;P;never;*;" + java.util.Base64.getEncoder().encodeToString(new byte[128]), "1;9.9;P;never", "no key"};
		for (int i = 0; i < lines.length; i++)
		{
			FileWriter w = new FileWriter(new File(dir, TestKey.KEY_FILE));
			w.write(lines[i] + "\n");
			w.close();
			TestKey testKey = new TestKey();
			assertFalse(testKey.validate(false, true));
			assertEquals(TestKey.KEY_ERR_INVALID_KEY_FORMAT, testKey.getKeyErr());
		}
	}
}
