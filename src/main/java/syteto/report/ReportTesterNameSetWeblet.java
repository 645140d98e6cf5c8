/*
 * Stores the pdfReportTestersName request parameter, with surrounding whitespace trimmed, in the
 * shared web admin table under the same key that ReportTesterNameClearWeblet removes.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.webadmininterface.WebAdminHashtable;

public class ReportTesterNameSetWeblet implements HttpdWebletInterface
{
	public void execute(final HttpRequest receivedRequest, final HttpResponse response, final HttpdProperties webserverProperties) throws Exception
	{
		WebAdminHashtable.putString("pdfReportTestersName", receivedRequest.getParameterString("pdfReportTestersName").trim());
	}
}
