package syteto.webadmininterface;

import java.util.Vector;

/**
 * Numbered text lines for an HTML display with a text search: the lines that contain the
 * searched text show it in red, and the first of them carries the anchor "searchMark".
 */
public class HtmlTextSearchObject
{
	private Vector lineNumbers = new Vector();
	private Vector lines = new Vector();
	private String searchText = null;
	private int firstHitLine = -1;

	public void add(int lineNumber, String line)
	{
		// lineNumbers and lines are parallel: the same index gives the number and the text of one
		// line.
		lineNumbers.addElement(new Integer(lineNumber));
		lines.addElement(line);
	}

	/**
	 * Searches the lines for the text (ignoring case).
	 * @return true if a line contains it
	 */
	public boolean search(String text)
	{
		searchText = text;
		// Reset first, so a search without a hit also removes the anchor of an earlier search.
		firstHitLine = -1;
		// Stops at the first hit; only that line gets the anchor, but getHtmlLineText marks the
		// text in every line.
		for (int i = 0; i < lines.size() && firstHitLine < 0; i++)
		{
			if (((String)lines.elementAt(i)).toLowerCase().indexOf(text.toLowerCase()) >= 0)
				firstHitLine = i;
		}
		return firstHitLine >= 0;
	}

	/**
	 * @return the line numbers, each between prefix and postfix
	 */
	public String getHtmlLineNumbers(String prefix, String postfix)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lineNumbers.size(); i++)
			sb.append(prefix + lineNumbers.elementAt(i) + postfix);
		return sb.toString();
	}

	/**
	 * @return the lines as HTML, each between prefix and postfix, with the searched text marked
	 */
	public String getHtmlLineText(String prefix, String postfix)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			sb.append(prefix);
			// firstHitLine is an index into the lines, not one of the stored line numbers.
			if (i == firstHitLine)
				sb.append("<A NAME=\"searchMark\"></A>");
			// Before search() is called, searchText is null, so no text is marked and no anchor is
			// written.
			int hit = (searchText == null || searchText.length() == 0) ? -1 : line.toLowerCase().indexOf(searchText.toLowerCase());
			while (hit >= 0)
			{
				sb.append(SssiGetDataRecordDetails.htmlToHtml(line.substring(0, hit), false));
				sb.append("<FONT COLOR=RED><B>" + SssiGetDataRecordDetails.htmlToHtml(line.substring(hit, hit + searchText.length()), false) + "</B></FONT>");
				// The rest of the line is searched again, so hits never overlap and each one is
				// marked separately.
				line = line.substring(hit + searchText.length());
				hit = line.toLowerCase().indexOf(searchText.toLowerCase());
			}
			sb.append(SssiGetDataRecordDetails.htmlToHtml(line, false));
			sb.append(postfix);
		}
		return sb.toString();
	}
}
