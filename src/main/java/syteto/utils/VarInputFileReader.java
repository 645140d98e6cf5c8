package syteto.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the data lines of a variable input file in their order.
 */
public class VarInputFileReader extends AbstractInputFileReader
{
	private BufferedReader reader;
	private int linesSinceOpen = 0;

	/**
	 * @param eofAction EOF_REOPEN_FILE or EOF_STOP
	 * @throws IOException if the file cannot be opened
	 */
	public VarInputFileReader(String path, String commentTag, String delimiter, int eofAction) throws IOException
	{
		super(path, commentTag, delimiter, eofAction);
		reader = new BufferedReader(new FileReader(path));
	}

	/**
	 * With EOF_STOP returns false at the end; with EOF_REOPEN_FILE starts again at the first line,
	 * but only if a data line was read since the last open.
	 */
	public boolean getNextLine() throws IOException
	{
		String line;
		// a file without data lines is not reopened
		while ((line = reader.readLine()) != null || (eofAction == EOF_REOPEN_FILE && linesSinceOpen > 0 && reopen()))
		{
			if (line != null && isDataLine(line))
			{
				setLine(line);
				linesSinceOpen++;
				return true;
			}
		}
		return false;
	}

	public void close() throws IOException
	{
		reader.close();
	}

	/**
	 * Always returns true so it can sit in the loop condition; an open failure throws IOException
	 * instead.
	 */
	private boolean reopen() throws IOException
	{
		reader.close();
		reader = new BufferedReader(new FileReader(path));
		linesSinceOpen = 0;
		return true;
	}
}
