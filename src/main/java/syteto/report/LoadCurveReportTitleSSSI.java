/*
 * Returns the report summary title from the web admin setup, passed through htmlToUnicode; unlike
 * the load curve classes, it needs no executeFirst.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.WebAdmin;

public class LoadCurveReportTitleSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		return Lib.htmlToUnicode(WebAdmin.getWebAdminJavaSetup().reportSummaryTitle);
	}
}
