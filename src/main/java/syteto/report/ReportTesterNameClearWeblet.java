/*
 * Removes the stored tester name used by the PDF report from the shared web admin table, and
 * writes nothing to the response.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.webadmininterface.WebAdminHashtable;

public class ReportTesterNameClearWeblet implements HttpdWebletInterface
{
	public void execute(final HttpRequest receivedRequest, final HttpResponse response, final HttpdProperties webserverProperties) throws Exception
	{
		WebAdminHashtable.removeAttribute("pdfReportTestersName");
	}
}
