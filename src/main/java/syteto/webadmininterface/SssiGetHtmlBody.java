package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

/**
 * The opening BODY tag of the GUI's pages; as SSSI: <code>&lt;!-- @@syteto.webadmininterface.SssiGetHtmlBody(attributes) --&gt;</code>.
 */
public class SssiGetHtmlBody implements HttpdSssiInterface
{
	public SssiGetHtmlBody()
	{
	}

	public String execute(String[] args, HttpRequest request, HttpdProperties props) throws Exception
	{
		// Without an SSSI argument the result is <BODY BGCOLOR="#FFFFFF">.
		return htmlBody((args.length > 0) ? args[0] : "", request);
	}

	/**
	 * @param bodyAttributes attributes of the BODY tag, e.g. link colours
	 * @return the BODY tag with a white background unless the attributes set one
	 */
	public static String htmlBody(String bodyAttributes, HttpRequest request)
	{
		String attributes = (bodyAttributes == null) ? "" : bodyAttributes.trim();
		// The check ignores case and matches "BGCOLOR" anywhere, even inside another attribute's
		// value, and then no white default is added.
		if (attributes.toUpperCase().indexOf("BGCOLOR") < 0)
			attributes = "BGCOLOR=\"#FFFFFF\" " + attributes;
		return "<BODY " + attributes.trim() + ">";
	}
}
