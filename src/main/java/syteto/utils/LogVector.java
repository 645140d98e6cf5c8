package syteto.utils;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Collects log lines in memory; they can be dumped or read later.
 */
public class LogVector implements LogVectorInterface
{
	private Vector log = new Vector();

	public LogVector()
	{
	}

	public void log(String text)
	{
		log.addElement(text);
	}

	/**
	 * @return the collected lines (Strings)
	 */
	public Vector getLog()
	{
		// Returns the live Vector, not a copy, so changes by the caller alter this log.
		return log;
	}

	public void dumpLog(PrintStream out)
	{
		for (int i = 0; i < log.size(); i++)
			out.println((String) log.elementAt(i));
	}
}
