/*
 * Writes an img tag for the error image weblet, which backs the session failure rate diagram. The
 * report keys from getKeysAsCgi become the query string after executeFirst runs, and
 * GenericDiagram supplies the size.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.GenericDiagram;

public class LoadCurveReportSessionFailureRateDiagramSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		final StringBuffer sb = new StringBuffer(1024);
		// Ampersands become &amp; because the query string from getKeysAsCgi is placed inside the
		// src attribute.
		final String url = Lib.replaceTextPattern("/syteto/webadmininterface/AnalyseLoadtestResultErrorImageWeblet"+getKeysAsCgi(),"&","&amp;", 0);
		// The width and height come from GenericDiagram, so this tag stays consistent in size with
		// the other report diagrams.
		final int w = GenericDiagram.getWidth();
		final int h = GenericDiagram.getHeight();
		// The alt text is left empty.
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
