package syteto.prxutils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The command runner of the exec agent's jobs on Unix.
 */
public class ExecOsCommandNowaitUnixTest
{
	@Test
	public void outputWrittenJustBeforeTheExitIsKept() throws Exception
	{
		File dir = Files.createTempDirectory("execos").toFile();
		File out = new File(dir, "job.out");
		File err = new File(dir, "job.err");
		// the output is still in the pipe when the command ends; one run in a few loses it
		for (int i = 0; i < 50; i++)
		{
			ExecOsCommandNowaitUnix command = new ExecOsCommandNowaitUnix("head -c 60000 /dev/zero", null, dir, out, err);
			command.exec().join();
			assertEquals("run " + i, 0, command.getExitValue());
			assertEquals("run " + i, 60000, out.length());
		}
	}
}
