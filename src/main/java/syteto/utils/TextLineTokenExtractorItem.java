package syteto.utils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One token to extract from text lines: the first line that starts with, contains or ends with the
 * search text is located, the line at lineOffset from it (0 = the located line, 1 = the next, -1 =
 * the one before) is split into tokens at each of the delimiter characters, and token number
 * tokenNumber (1 = first) is the result. Example: the line <code>call("listener?sessID=5668BC9D", 1)</code>
 * with the delimiters <code>="</code> has the tokens <code>call(</code>, <code>listener?sessID</code>,
 * <code>5668BC9D</code> and <code>, 1)</code>.
 */
public class TextLineTokenExtractorItem
{
	public static final int LINE_STARTS_WITH = 1;
	public static final int LINE_CONTAINS = 2;
	public static final int LINE_ENDS_WITH = 3;

	private int searchPatternPosition;
	private String searchPattern;
	private int lineOffset;
	private String delimiterChars;
	private int tokenNumber;
	private boolean extractAllTokens = false;

	private int lineNumber = -1;
	private String token = null;
	private String[] allTokens = null;

	public TextLineTokenExtractorItem(int searchPatternPosition, String searchPattern, int lineOffset, String delimiterChars, int tokenNumber)
	{
		this.searchPatternPosition = searchPatternPosition;
		this.searchPattern = searchPattern;
		this.lineOffset = lineOffset;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
	}

	/**
	 * Keeps all tokens of the line (getAllTokens), not only the one of the token number.
	 */
	public void setExtractAllTokens()
	{
		extractAllTokens = true;
	}

	/**
	 * @return the tokens of the line (empty if no line was found), or null without setExtractAllTokens
	 */
	public String[] getAllTokens()
	{
		return allTokens;
	}

	/**
	 * @return the extracted token, null if the line or the token was not found
	 */
	public String getToken()
	{
		return token;
	}

	/**
	 * @return the number (1 = first) of the line the token was taken from, -1 if none
	 */
	public int getLineNumber()
	{
		return lineNumber;
	}

	void extract(Vector lines)
	{
		int found = -1;
		// Stops at the first matching line; later matches are ignored.
		for (int i = 0; i < lines.size() && found == -1; i++)
		{
			String line = (String) lines.elementAt(i);
			// Any position value other than LINE_STARTS_WITH or LINE_ENDS_WITH is handled as
			// LINE_CONTAINS.
			if (searchPatternPosition == LINE_STARTS_WITH ? line.startsWith(searchPattern) : searchPatternPosition == LINE_ENDS_WITH ? line.endsWith(searchPattern) : line.indexOf(searchPattern) != -1)
				found = i;
		}
		// Converted to 1-based; an offset that leads outside the list gives -1. Example: match at
		// index 2 with offset -1 gives line number 2, which is index 1.
		lineNumber = (found == -1 || found + lineOffset < 0 || found + lineOffset >= lines.size()) ? -1 : found + lineOffset + 1;
		Vector tokens = new Vector();
		if (lineNumber != -1)
		{
			// StringTokenizer skips empty tokens, so adjacent delimiter characters never produce a
			// token of their own.
			StringTokenizer st = new StringTokenizer((String) lines.elementAt(lineNumber - 1), delimiterChars);
			while (st.hasMoreTokens())
				tokens.addElement(st.nextToken());
		}
		// Token numbers out of range, including 0 and negatives, give null instead of throwing.
		token = (tokenNumber >= 1 && tokenNumber <= tokens.size()) ? (String) tokens.elementAt(tokenNumber - 1) : null;
		// allTokens is left untouched unless extractAllTokens is set; when set and no line was
		// found, it becomes an empty array.
		if (extractAllTokens)
		{
			allTokens = new String[tokens.size()];
			tokens.copyInto(allTokens);
		}
	}
}
