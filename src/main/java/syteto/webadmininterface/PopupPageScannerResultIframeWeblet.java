package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerProcessedItem;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;

/**
 * The result table inside the page scanner result popup, in its plainest form: the web pages of
 * the scan with the status, size and time of each call (action showScanDetails, jumps to the page
 * given as anchor), or the chart of the slowest or largest web pages (showSlowWebPages,
 * showLargeWebPages).
 */
public class PopupPageScannerResultIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		String action = request.getParameterString("action");
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		PageScannerThread pageScannerThread = WebAdmin.pageScannerThread;
		if (pageScannerThread == null || !pageScannerThread.getHtmlPageScannerProcessor().scanTerminated())
		{
			response.println("<B><FONT COLOR=\"RED\">[no scan result data]</FONT></B>");
		}
		else if (action.equalsIgnoreCase("showSlowWebPages") || action.equalsIgnoreCase("showLargeWebPages"))
		{
			String weblet = action.equalsIgnoreCase("showSlowWebPages") ? "PageScannerResultSlowWebPagesImageWeblet" : "PageScannerResultLargeWebPagesImageWeblet";
			String imageMapName = "ImageMap" + weblet;
			String imageUrl = "/syteto/webadmininterface/" + weblet + "?imageMapName=" + imageMapName;
			// the chart stores its image map while it is drawn: draw it once before the map is used
			new HttpTestURL("http", request.getVirtualHost(), request.getVirtualPort(), "GET " + imageUrl + " HTTP/1.0\r\n\r\n", null, 30, null, null, null).execute();
			response.println("<IMG SRC=\"" + imageUrl + "\" BORDER=0 USEMAP=\"#" + imageMapName + "\">");
			response.println(WebAdminHashtable.getString(imageMapName, ""));
		}
		else if (action.equalsIgnoreCase("showScanDetails"))
		{
			showScanDetails(request, response, pageScannerThread);
		}
		else
		{
			response.println("<B>[not available]</B>");
		}
		response.println("</BODY>");
		response.println("</HTML>");
	}

	private void showScanDetails(HttpRequest request, HttpResponse response, PageScannerThread pageScannerThread)
	{
		String cell = "<TD NOWRAP>&nbsp;";
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">" + cell + "<B>Page</B></TD>" + cell + "<B>URL</B></TD>" + cell + "<B>HTTP Status</B></TD>"
				+ cell + "<B>MIME Type</B></TD>" + cell + "<B>Size (Bytes)</B></TD>" + cell + "<B>Time (ms)</B></TD></TR>");
		PageScannerWebPageStatisticResult[] pages = new PageScannerResultDetails(pageScannerThread, null).getWebPageStatistic();
		HtmlPageScannerProcessedItem[] calls = pageScannerThread.getHtmlPageScannerResources();
		for (int i = 0; i < pages.length; i++)
		{
			HtmlPageScannerProcessedItem page = pages[i].getWebPage();
			response.println("<TR BGCOLOR=\"#EEEEEE\">" + cell + "<A NAME=\"p" + page.getPageNr() + "\"></A><B>#" + page.getPageNr() + "</B></TD>"
					+ cell + "<B>" + Lib.toHtmlText(page.getAbsoluteUrl()) + "</B></TD>" + cell + statusText(page) + "</TD>" + cell + Lib.toHtmlText(page.getMimeType()) + "</TD>"
					+ cell + "<B>" + Lib.formatLong(pages[i].getPageContentSize()) + "</B></TD>" + cell + "<B>" + Lib.formatLong(pages[i].getPageResponseTime()) + "</B></TD></TR>");
			for (int j = 0; j < calls.length; j++)
			{
				if (!calls[j].isWebPage() && calls[j].getPageNr() == page.getPageNr())
					response.println("<TR>" + cell + "</TD>" + cell + Lib.toHtmlText(calls[j].getAbsoluteUrl()) + "</TD>" + cell + statusText(calls[j]) + "</TD>" + cell + Lib.toHtmlText(calls[j].getMimeType()) + "</TD>"
							+ cell + Lib.formatLong(calls[j].getContentSize()) + "</TD>" + cell + Lib.formatLong(calls[j].getResponseTime()) + "</TD></TR>");
			}
		}
		response.println("</TABLE>");
		String anchor = request.getParameterString("anchor");
		if (anchor.length() > 0)
			response.println("<script type=\"text/javascript\">location.hash = \"" + Lib.toHtmlText(anchor) + "\";</script>");
	}

	private static String statusText(HtmlPageScannerProcessedItem call)
	{
		String text = Lib.toHtmlText(((call.getHttpStatus() < 100) ? "" : call.getHttpStatus() + " ") + HttpTestURL.httpStatusToString(call.getHttpStatus()));
		if (call.getHttpStatus() >= 400 || call.getHttpStatus() < 100)
			return "<FONT COLOR=\"RED\">" + text + "</FONT>";
		return text;
	}
}
