package syteto.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Reads the data lines of a variable input file in random order, each line once until all have
 * been read (then, with EOF_REOPEN_FILE, again in a new order).
 */
public class VarRandomInputFileReader extends AbstractInputFileReader
{
	private Vector lines = new Vector();
	private Vector remaining;
	private Random random = new Random();

	/**
	 * Reads the whole file.
	 * @param eofAction EOF_REOPEN_FILE or EOF_STOP
	 * @throws IOException if the file cannot be read
	 */
	public VarRandomInputFileReader(String path, String commentTag, String delimiter, int eofAction) throws IOException
	{
		super(path, commentTag, delimiter, eofAction);
		BufferedReader reader = new BufferedReader(new FileReader(path));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			if (isDataLine(line))
				lines.addElement(line);
		}
		reader.close();
		// A copy, so drawing lines from remaining leaves the full list for the next round.
		remaining = (Vector) lines.clone();
	}

	public boolean getNextLine()
	{
		// Refills only when a round is used up; a file without data lines still returns false.
		if (remaining.size() == 0 && eofAction == EOF_REOPEN_FILE)
			remaining = (Vector) lines.clone();
		if (remaining.size() == 0)
			return false;
		// Removing the drawn line gives each line exactly once per round.
		setLine((String) remaining.remove(random.nextInt(remaining.size())));
		return true;
	}
}
