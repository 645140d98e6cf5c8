package syteto.webadmininterface;

import syteto.amf.AmfTreeFormatter;
import syteto.amf.AmfTreeListener;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;

import java.util.Date;

/**
 * Writes the AMF tree of a recorded request content as table rows, one per node, indented by
 * depth.
 */
public class DataRecordRequestContentAmfDisplay implements AmfTreeFormatter, AmfTreeListener
{
	protected HttpRequest httpRequest;
	protected HttpResponse httpResponse;
	protected boolean varHandlerLinks;
	protected String recordIndexParams;

	/**
	 * @param varHandlerLinks true: values get a link to the var handler (where one applies)
	 * @param recordIndexParams the record of the links, "&amp;index=i" or "&amp;displayIndex=i"
	 */
	public DataRecordRequestContentAmfDisplay(HttpRequest httpRequest, HttpResponse httpResponse, boolean varHandlerLinks, String recordIndexParams)
	{
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.varHandlerLinks = varHandlerLinks;
		this.recordIndexParams = recordIndexParams;
	}

	/**
	 * Strings are quoted and escaped for HTML, and byte arrays show only their length, e.g. "[512
	 * bytes]".
	 */
	public String formatValue(Object value)
	{
		if (value == null)
			return "null";
		if (value instanceof String)
			return "&quot;" + SssiGetDataRecordDetails.htmlToHtml((String)value, false) + "&quot;";
		if (value instanceof byte[])
			return "[" + ((byte[])value).length + " bytes]";
		if (value instanceof Date)
			return SssiGetDataRecordDetails.htmlToHtml(((Date)value).toString(), false);
		return String.valueOf(value);
	}

	/**
	 * Writes one table row per node, indented by four spaces per depth level.
	 */
	public void treeNode(int depth, String name, String key, Object value, String formattedValue)
	{
		StringBuffer sb = new StringBuffer("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;");
		for (int i = 0; i < depth; i++)
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
		// Nodes without a formatted value never get a link.
		String link = (varHandlerLinks && formattedValue != null) ? varHandlerLink(key, value) : null;
		if (link != null)
			sb.append("<A HREF=\"" + SssiGetDataRecordDetails.htmlToHtml(link, false) + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var\"></A>&nbsp;");
		sb.append("<B>" + SssiGetDataRecordDetails.htmlToHtml(name, false) + "</B>");
		if (formattedValue != null)
			sb.append("<FONT COLOR=BLUE><B>=</B></FONT>" + formattedValue);
		sb.append("&nbsp;</TD></TR>");
		httpResponse.println(sb.toString());
	}

	/**
	 * @return the var handler link of a value, null for none (request values have none)
	 */
	protected String varHandlerLink(String key, Object value)
	{
		// The response subclass overrides this to give response values their link.
		return null;
	}
}
