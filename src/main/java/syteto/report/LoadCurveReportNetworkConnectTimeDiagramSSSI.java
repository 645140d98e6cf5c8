/*
 * Returns an HTML img tag that points at the network connect time image weblet, with the report
 * keys from getKeysAsCgi as its query string. executeFirst is called ahead of getKeysAsCgi, and
 * the tag's size comes from GenericDiagram.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.GenericDiagram;

public class LoadCurveReportNetworkConnectTimeDiagramSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		final StringBuffer sb = new StringBuffer(1024);
		// The ampersands of the query string are written as &amp; because the URL sits inside an
		// HTML attribute.
		final String url = Lib.replaceTextPattern("/syteto/webadmininterface/AnalyseLoadtestResultNetworkConnectImageWeblet"+getKeysAsCgi(),"&","&amp;", 0);
		// Every diagram tag among these report classes takes its width and height from
		// GenericDiagram, so all diagrams render at the same size.
		final int w = GenericDiagram.getWidth();
		final int h = GenericDiagram.getHeight();
		// The empty alt marks the image as decorative for screen readers.
		sb.append("<img src=\"")
		  .append(url)
		  .append("\" width=\"")
		  .append(w)
		  .append("\" height=\"")
		  .append(h)
		  .append("\" alt=\"\" />");
		return sb.toString();
	}
}
