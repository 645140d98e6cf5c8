package syteto.webadmininterface;

/**
 * The details of a recorded data record. Here only its text conversion, which other pages
 * use too.
 */
public class SssiGetDataRecordDetails
{
	/**
	 * Escapes a text for HTML output: blanks and tabs stay visible, the HTML special characters
	 * are escaped.
	 * @param color true: the characters &lt; &gt; { } are set off in bold blue
	 */
	public static String htmlToHtml(String text, boolean color)
	{
		StringBuffer sb = new StringBuffer(text.length() + 64);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			String s;
			switch (c)
			{
				case ' ': s = "&nbsp;"; break;
				case '\t': s = "&nbsp;&nbsp;&nbsp;&nbsp;"; break;
				case '<': s = "&#060;"; break;
				case '>': s = "&#062;"; break;
				case '&': s = "&amp;"; break;
				case '"': s = "&quot;"; break;
				case '\'': s = "&#039;"; break;
				default: s = String.valueOf(c);
			}
			if (color && "<>{}".indexOf(c) >= 0)
				s = "<FONT COLOR=BLUE><B>" + s + "</B></FONT>";
			sb.append(s);
		}
		return sb.toString();
	}
}
