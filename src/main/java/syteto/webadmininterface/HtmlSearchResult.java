package syteto.webadmininterface;

import syteto.utils.Lib;

import java.util.Vector;

/**
 * Text lines prepared for HTML output with the matches of a search string (any case) marked;
 * each match gets an anchor searchMatch1, searchMatch2, ...
 */
public class HtmlSearchResult
{
	private Vector formattedResult = new Vector();
	private boolean[] matchLines;
	private int matchCount = 0;

	/**
	 * @param lines the text lines (String)
	 * @param searchString null or "": nothing is marked
	 */
	public HtmlSearchResult(Vector lines, String searchString)
	{
		matchLines = new boolean[lines.size()];
		String search = (searchString == null) ? "" : searchString.toLowerCase();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			StringBuffer sb = new StringBuffer();
			int pos = 0;
			int found;
			// The length check keeps an empty search from looping forever, because indexOf("",
			// pos) always returns pos.
			while (search.length() > 0 && (found = line.toLowerCase().indexOf(search, pos)) >= 0)
			{
				// The counter runs over all lines, so every anchor is unique and the first match
				// is always searchMatch1.
				matchCount++;
				matchLines[i] = true;
				// Only the text pieces are escaped; the anchor and SPAN markup are appended raw.
				sb.append(Lib.toHtmlText(line.substring(pos, found), true));
				sb.append("<A NAME=\"searchMatch" + matchCount + "\"></A><SPAN style=\"background-color: #FFFF00\">");
				sb.append(Lib.toHtmlText(line.substring(found, found + search.length()), true));
				sb.append("</SPAN>");
				// Scanning resumes after the match, so matches never overlap: "aa" in "aaa" counts
				// once.
				pos = found + search.length();
			}
			sb.append(Lib.toHtmlText(line.substring(pos), true));
			formattedResult.addElement(sb.toString());
		}
	}

	/** @return the lines as HTML (String) */
	public Vector getFormattedResult()
	{
		return formattedResult;
	}

	public int getMatchCount()
	{
		return matchCount;
	}

	/** @return true if the line at the index holds a match */
	public boolean matchLine(int index)
	{
		// Throws for an index outside 0 .. lines.size() - 1.
		return matchLines[index];
	}

	/** @return a script that scrolls the page to the first match */
	public static String javaScriptJumpToFirstMatch()
	{
		return javaScriptJumpToHrefTarget("#searchMatch1");
	}

	/** @return a script that scrolls the page to the anchor, e.g. "#top" */
	public static String javaScriptJumpToHrefTarget(String target)
	{
		return "<script type=\"text/javascript\">\r\n<!--\r\nwindow.location.href = \"" + target + "\";\r\n// -->\r\n</script>\r\n";
	}
}
