package syteto.utils;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Reads the data lines of a variable input file one by one and splits each into its values
 * (columns). Empty lines and lines that start with the comment tag are no data lines.
 */
public abstract class AbstractInputFileReader
{
	/** at the end of the file: start again at its first line */
	public static final int EOF_REOPEN_FILE = 1;
	/** at the end of the file: getNextLine() returns false */
	public static final int EOF_STOP = 2;

	/**
	 * Subclasses use these fields to open the file and to act at its end.
	 */
	protected String path;
	protected int eofAction;
	private String commentTag;
	private String delimiter;
	private boolean trimValues = true;
	private String[] lineVars = null;

	/**
	 * @param commentTag null or "" = no comment lines
	 * @param delimiter the text between two values of a line; null or "" = the line is one value
	 */
	public AbstractInputFileReader(String path, String commentTag, String delimiter, int eofAction)
	{
		this.path = path;
		this.commentTag = commentTag;
		this.delimiter = delimiter;
		this.eofAction = eofAction;
	}

	/**
	 * @param trimValues true: leading and trailing blanks are removed from the values
	 */
	public void setTrimValues(boolean trimValues)
	{
		this.trimValues = trimValues;
	}

	/**
	 * Reads the next data line.
	 * @return false if there is none
	 */
	public abstract boolean getNextLine() throws IOException;

	/**
	 * Closes the file if the reader still holds it open.
	 */
	public void close() throws IOException
	{
	}

	/**
	 * @param column 1 = the first value of the line
	 * @return the value of the current line in this column
	 * @throws RuntimeException if the line has no such column
	 */
	public String getLineVar(int column)
	{
		// Columns start at 1. A column past the end throws ArrayIndexOutOfBoundsException, and a
		// call before the first setLine throws NullPointerException.
		String value = lineVars[column - 1];
		return trimValues ? value.trim() : value;
	}

	protected boolean isDataLine(String line)
	{
		// The comment tag is checked after trimming, so indented comment lines are skipped too.
		// Lines of only blanks are never data.
		return line.trim().length() > 0 && (commentTag == null || commentTag.length() == 0 || !line.trim().startsWith(commentTag));
	}

	protected void setLine(String line)
	{
		// Pattern.quote makes the delimiter literal, so "|" or "." are not read as regular
		// expressions. The limit -1 keeps empty values at the end: "a;b;" gives "a", "b", "".
		lineVars = (delimiter == null || delimiter.length() == 0) ? new String[] {line} : line.split(Pattern.quote(delimiter), -1);
	}
}
