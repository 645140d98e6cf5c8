package com.room4me.xml;

/**
 * STAND-IN for SmallXMLParser of the outside library com.room4me.xml (not served by a package
 * registry): a small replacement that lays out an XML text for display, one element, text or
 * comment per line, indented by two blanks per nesting level.
 */
public class SmallXMLParser
{
	private String xml;

	public SmallXMLParser(String xml)
	{
		this.xml = xml;
	}

	/**
	 * @return the XML laid out, lines separated by CRLF; a text that is not XML comes back trimmed
	 */
	public String getXMLAsText()
	{
		StringBuffer sb = new StringBuffer(xml.length() * 2);
		int depth = 0;
		int pos = 0;
		while (pos < xml.length())
		{
			int start = xml.indexOf('<', pos);
			if (start < 0)
				start = xml.length();
			String text = xml.substring(pos, start).trim();
			if (text.length() > 0)
				appendLine(sb, depth, text);
			if (start == xml.length())
				break;
			int end = xml.indexOf(xml.startsWith("<!--", start) ? "-->" : ">", start);
			end = (end < 0) ? xml.length() : end + (xml.startsWith("<!--", start) ? 3 : 1);
			String tag = xml.substring(start, end);
			if (tag.startsWith("</"))
				depth = Math.max(0, depth - 1);
			appendLine(sb, depth, tag);
			if (!tag.startsWith("</") && !tag.startsWith("<?") && !tag.startsWith("<!") && !tag.endsWith("/>"))
				depth++;
			pos = end;
		}
		return sb.toString();
	}

	private static void appendLine(StringBuffer sb, int depth, String line)
	{
		for (int i = 0; i < depth; i++)
			sb.append("  ");
		sb.append(line).append("\r\n");
	}
}
