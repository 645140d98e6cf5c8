package syteto.webadmininterface;

import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * The details of a recorded data record. Here only its text conversions, which other pages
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
				// A tab becomes four non-breaking spaces so that indentation stays visible.
				case '\t': s = "&nbsp;&nbsp;&nbsp;&nbsp;"; break;
				case '<': s = "&#060;"; break;
				case '>': s = "&#062;"; break;
				case '&': s = "&amp;"; break;
				case '"': s = "&quot;"; break;
				case '\'': s = "&#039;"; break;
				default: s = String.valueOf(c);
			}
			// The colour wraps the escaped form, so '<' shows as bold blue "&#060;". Braces are
			// not escaped but are still coloured.
			if (color && "<>{}".indexOf(c) >= 0)
				s = "<FONT COLOR=BLUE><B>" + s + "</B></FONT>";
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * @return the recorded response in one line of HTML: status, content type and size, e.g.
	 * "200 OK&amp;nbsp;&amp;nbsp;TEXT/HTML&amp;nbsp;&amp;nbsp;1,234 bytes"
	 */
	public static String getShortResponse(ProxyDataRecord record)
	{
		// Records without a response give this fixed text rather than an empty one.
		if (!record.hasHttpResponse())
			return "[-- no http response data --]";
		HttpResponse response = record.getHttpResponse();
		StringBuffer sb = new StringBuffer();
		sb.append(response.getStatus());
		if (response.getStatusText() != null)
			sb.append(" " + Lib.toHtmlText(response.getStatusText()));
		sb.append("&nbsp;&nbsp;");
		sb.append((response.getContentType() == null) ? "-- no content type --" : Lib.toHtmlText(response.getContentType()));
		sb.append("&nbsp;&nbsp;" + Lib.formatLong(response.getContentLength()) + " bytes");
		return sb.toString();
	}
}
