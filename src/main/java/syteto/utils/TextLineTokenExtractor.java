package syteto.utils;

import java.util.Vector;

/**
 * Extracts tokens from text lines, e.g. the lines of a response content: add the items, call
 * extractTokens(), then read the result of each item.
 */
public class TextLineTokenExtractor
{
	private Vector lines;
	private Vector items = new Vector();

	/**
	 * @param lines the text lines (String)
	 */
	public TextLineTokenExtractor(Vector lines)
	{
		this.lines = lines;
	}

	public void addTokenExtractorItem(TextLineTokenExtractorItem item)
	{
		items.addElement(item);
	}

	/**
	 * Each item searches the same lines on its own; calling this again overwrites every item's
	 * previous result.
	 */
	public void extractTokens()
	{
		for (int i = 0; i < items.size(); i++)
			((TextLineTokenExtractorItem) items.elementAt(i)).extract(lines);
	}
}
