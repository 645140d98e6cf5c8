/*
 * Builds the whole HTML page on every request. A load request is handled first, so a newly loaded
 * result already appears in the table below it. Decoding or loading errors are caught and printed
 * in red above the list, so the page still renders. The table is then read from the shared cache.
 * One form carries the checked keys to one of two diagram weblets, and the button pressed picks
 * which one.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.util.Date;

/**
 * Analyse Load Tests: ?loadFileB64=&lt;path of a *.prxres, Base64 for CGI&gt; loads the result
 * into the AnalyseLoadtestResultCache; the page lists the cached results. The selected ones
 * (key_0 .. key_n) open the load curve or the comparison, each one (key) its details.
 */
public class PopupAnalyseLoadtestWeblet implements HttpdWebletInterface
{
	/**
	 * Path prefix shared by the stylesheet link and by each weblet URL on this page.
	 */
	private static final String W = "/syteto/webadmininterface/";

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<TITLE>PRX: Analyse Load Tests</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"" + W + "htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<B>Analyse Load Tests</B><BR><BR>");

		String loadFileB64 = request.getParameter("loadFileB64");
		if (loadFileB64 != null)
		{
			// Starts as the encoded value, so the error message still names something if decoding
			// itself fails.
			String path = loadFileB64;
			try
			{
				path = Base64Decoder.decodeForCGI(loadFileB64);
				AnalyseLoadtestResultCache.loadFile(path);
			}
			catch (Exception e)
			{
				response.println("<FONT COLOR=\"#FF0000\"><B>Error: cannot load " + Lib.toHtmlText(path) + ": " + Lib.toHtmlText("" + e) + "</B></FONT><BR><BR>");
			}
		}

		AnalyseLoadtestResultCacheItem[] items = AnalyseLoadtestResultCache.getCache();
		if (items.length == 0)
		{
			response.println("[no load test results loaded]");
		}
		else
		{
			response.println("<FORM METHOD=GET ACTION=\"" + W + "AnalyseLoadtestResultDiagramWeblet\" TARGET=\"AnalyseLoadtestResult\">");
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#BBBBBB\"><TD>&nbsp;</TD><TD><B>File</B></TD><TD><B>Load Test</B></TD><TD><B>Users</B></TD><TD><B>Start Date</B></TD>"
				+ "<TD><B>Duration</B></TD><TD><B>Passed URL Calls</B></TD><TD><B>Failed URL Calls</B></TD><TD><B>Annotation</B></TD><TD>&nbsp;</TD></TR>");
			// Each checkbox is named after its row position (key_0, key_1, ...) and carries the
			// item's cache key as its value. Every box starts checked, so submitting without
			// changes sends all cached results.
			for (int i = 0; i < items.length; i++)
			{
				PerformanceData performanceData = items[i].getPerformanceData();
				// Duration is rounded to whole seconds before formatting, e.g. 90400 ms gives
				// 90.4f, which rounds to 90.
				response.println("<TR BGCOLOR=\"#FFFFFF\">"
					+ "<TD><INPUT TYPE=CHECKBOX NAME=\"key_" + i + "\" VALUE=\"" + items[i].getKey() + "\" CHECKED></TD>"
					+ "<TD NOWRAP>" + Lib.toHtmlText(items[i].getShortUploadFilename()) + "</TD>"
					+ "<TD>" + Lib.toHtmlText(performanceData.getInfoText()) + "</TD>"
					+ "<TD ALIGN=RIGHT>" + performanceData.getParallelUsers() + "</TD>"
					+ "<TD NOWRAP>" + ZoneTime.dateToShortString(new Date(performanceData.getStartDate()), false) + "</TD>"
					+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatElapsedSeconds(Math.round(performanceData.getTestDurationMillis() / 1000.0f)) + "</TD>"
					+ "<TD ALIGN=RIGHT>" + Lib.formatLong(performanceData.getTotalPassed()) + "</TD>"
					+ "<TD ALIGN=RIGHT>" + Lib.formatLong(performanceData.getTotalFailed()) + "</TD>"
					+ "<TD>" + Lib.toHtmlText(performanceData.getExecutorsAnnotation()) + "</TD>"
					+ "<TD NOWRAP><A HREF=\"" + W + "PopupAnalyseLoadtestDetailsWeblet?key=" + items[i].getKey() + "\" TARGET=\"AnalyseLoadtestDetails\">Details</A></TD>"
					+ "</TR>");
			}
			response.println("</TABLE><BR>");
			response.println("<INPUT TYPE=SUBMIT VALUE=\"Load Curve\">&nbsp;");
			// FORMACTION overrides the form's ACTION for this button only, so Comparison sends the
			// same key fields to the diff weblet.
			response.println("<INPUT TYPE=SUBMIT VALUE=\"Comparison\" FORMACTION=\"" + W + "AnalyseLoadtestResultDiffDiagramWeblet\">");
			response.println("</FORM>");
		}
		response.println("</BODY>");
		response.println("</HTML>");
	}
}
