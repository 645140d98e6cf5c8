package syteto.webadmininterface;

import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {

	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, String key) throws IOException {
		// The key is URL-encoded once here and then placed inside JavaScript string literals. It
		// must not be encoded again further down, or the receiving weblets would see a
		// double-encoded key.
		key = encodeUrlParameter(key);
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		httpResponse.println("<TITLE>PRX: Load Test Result Detail - Statistics and Diagrams</TITLE>");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!--");
		httpResponse.println("window.focus();");
		httpResponse.println("function PopupWindowAboutProxySniffer() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		httpResponse.println("function PopupHelp() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		httpResponse.println("function PopupNotImplemented() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		httpResponse.println("}");
		httpResponse.println("function PopupWindowClose() {");
		// Focus returns to the opener first, because after window.close() this script can no
		// longer act on it.
		httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		httpResponse.println("window.close();");
		httpResponse.println("return false;");
		httpResponse.println("}");
		httpResponse.println("function PopupGenerateReportDetailResult() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0=" + key + "\", \"GenerateReportDetailResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		httpResponse.println("function PopupExportDetailResult() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/ExportDetailResultWeblet?key=" + key + "\", \"ExportDetailResult\", \"width=1010,height=700,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		httpResponse.println("function PopupTempModifyRealTimeCommentsWeblet() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=" + key + "\", \"TempModifyRealTimeComments\", \"width=850,height=360,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		// The three arguments are concatenated into the query string without escaping, so callers
		// must pass values that are already URL-safe, such as CGI-safe Base64.
		httpResponse.println("function PopupStartDynaTraceClientCommand(sampleNo,responseTimeMs,responseHeaderFieldValueB64) {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?inputDataOption=1&sampleNo=\" + sampleNo + \"&responseTimeMs=\" + responseTimeMs + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64,\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		httpResponse.println("");
		httpResponse.println("// -->");
		httpResponse.println("</script>");
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Load Test Result Detail - Statistics and Diagrams</B></FONT></TD>");
		httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"PDF Report\"></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileCsvDataExport.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export\"></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
		httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("</TABLE>");
		httpResponse.println("</TD>");
		httpResponse.println("</TR></TABLE>");
		httpResponse.println("<HR SIZE=1>");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	}

	private void htmlFooter(HttpResponse httpResponse) {
		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");
	}	

	private static String selected(boolean b) { return( (b) ? " SELECTED" : "" ); }
	private static String checked(boolean b) { return( (b) ? " CHECKED" : "" ); }

	/**
	 * String.valueOf turns a null value into the text "null", so a missing key still yields a
	 * non-null parameter. ISO-8859-1 matches the charset declared in the page header. Every Java
	 * platform must support it, so the empty-string fallback is not expected to be reached.
	 */
	private static String encodeUrlParameter(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * The anchor NAME uses the same "urlTargetIndex" + index form as the "#urlTargetIndex"
	 * fragments in generated links. The page that follows such a link can then scroll to this row.
	 * The back link, when given, is passed along as CGI-safe Base64.
	 */
	private static String toUrlDetailsHyperIndex(HttpRequest httpRequest, int urlIndex, String urlTargetIndexBackLinkURL) {
		String urlTargetIndexLinkURL = httpRequest.getRequest() + "?key=" + encodeUrlParameter(httpRequest.getParameter("key")) + "&action=urlDetails" + "&urlTargetIndex=" + urlIndex;
		if (urlTargetIndexBackLinkURL != null) {
			urlTargetIndexLinkURL += "&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI(urlTargetIndexBackLinkURL);
		}
		return("<A NAME=\"urlTargetIndex" + urlIndex + "\" HREF=\"" + urlTargetIndexLinkURL + "\" TITLE=\"Display URL Details\">" + "[" + urlIndex + "]</A>");
	}

	/**
	 * This builds the same link as toUrlDetailsHyperIndex, except that it uses action=urlOverview
	 * and a different title.
	 */
	private static String toUrlOverviewHyperIndex(HttpRequest httpRequest, int urlIndex, String urlTargetIndexBackLinkURL) {
		String urlTargetIndexLinkURL = httpRequest.getRequest() + "?key=" + encodeUrlParameter(httpRequest.getParameter("key")) + "&action=urlOverview" + "&urlTargetIndex=" + urlIndex;
		if (urlTargetIndexBackLinkURL != null) {
			urlTargetIndexLinkURL += "&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI(urlTargetIndexBackLinkURL);
		}
		return("<A NAME=\"urlTargetIndex" + urlIndex + "\" HREF=\"" + urlTargetIndexLinkURL + "\" TITLE=\"Display URL Overview\">" + "[" + urlIndex + "]</A>");
	}

	/**
	 * A null text renders as an empty string instead of failing.
	 */
	private static String htmlToHtml(String text) {
		return( text == null ? "" : SssiGetDataRecordDetails.htmlToHtml(text, false) );
	}
	
	/**
	 * pageNo is the URL index of a page's break URL, not a page counter. A break URL selects the
	 * entry for itself. Any other URL selects the entry for the page that contains it.
	 */
	private static String percentilePageSelected(PerformanceData performanceData, int urlIndex, int pageNo) {
		if (performanceData.getPerformanceDataRecord(urlIndex).isValidPageBreak()) {
			// current URL is a page break URL
			if (urlIndex == pageNo) { return(" SELECTED"); }
		} else {
			// current URL is not a page break URL
			if (pageNo == performanceData.getPageIndexOfUrl(urlIndex)) { return(" SELECTED"); }
		}
		return("");
	}

	private static void popupDownload(HttpRequest httpRequest, HttpResponse httpResponse, String csvFilePath) {
		// The URL is built from the request's own protocol and Host header. This lets the download
		// window reach the server under the same name the browser used.
		String url = httpRequest.getProtocol() + "://" + httpRequest.getHeaderField("host") + csvFilePath;
		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!-- ");
		httpResponse.println("f = window.open(\"" + url + "\", \"DownloadCSVFile\", \"width=20,height=20\");");
		httpResponse.println("// -->");
		httpResponse.println("</script>");
	}
	
	/**
	 * The server sends itself a plain HTTP/1.0 GET for the image. A non-200 status or an exception
	 * is only printed, never thrown, so the caller always continues.
	 */
	private static void preloadImage(HttpRequest httpRequest, String imageUrl) {
		try {
			HttpTestURL httpTestURL = new HttpTestURL("http", httpRequest.getVirtualHost(), httpRequest.getVirtualPort(), "GET " + imageUrl + " HTTP/1.0\r\n\r\n", null, 30, null, null, null);
			int status = httpTestURL.execute();
			if (status != 200) {
				System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = " + status);
				System.out.println(" **** INTERNAL ERROR - URL = " + imageUrl);
			}
		} catch (Exception exception) {
			System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, " + exception);
			System.out.println(" **** INTERNAL ERROR - URL = " + imageUrl);
		}
	}
	
	/**
	 * This writes one block per page: a header row, then the page's slowest URL, and optionally a
	 * row of two small diagrams. All links built here return to the response-time-per-URL diagram
	 * of type 3.
	 */
	private void displayMostTimeConsumingUrlPerPage(HttpRequest httpRequest, HttpResponse httpResponse, String key, PerformanceData performanceData) {
		key = encodeUrlParameter(key);
		int pageBreakUrlIndexes[] = performanceData.getPageBreakIndexes();
		PerformanceDataRecord performanceDataRecord[] = performanceData.getPerformanceDataRecord();
		String backlinkB64 = Base64Encoder.encodeForCGI(httpRequest.getRequest() + "?key=" + key + "&action=responseTimePerUrlDiagram" + "&responseTimePerUrlDiagramType=3");
		httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
		for (int pageNo = 0; pageNo < pageBreakUrlIndexes.length; pageNo++) {
			// The spacer row goes only between pages, never before the first page.
			if (pageNo > 0) {
				httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
			}
			int urlIndexes[] = performanceData.getValidUrlIndexesOfPage(pageBreakUrlIndexes[pageNo]);
			LongValueDataPointList longValueDataPointList = new LongValueDataPointList();
			for (int i = 0; i < urlIndexes.length; i++) {
				// URLs with a negative average time are left out. They affect neither the count,
				// the index range nor the choice of the slowest URL.
				if (performanceDataRecord[urlIndexes[i]].getAverageTime() >= 0) {
					longValueDataPointList.addDataPoint(urlIndexes[i], performanceDataRecord[urlIndexes[i]].getAverageTime());
				}
			}
			httpResponse.println("<TR>");
			String linkUrl = httpRequest.getRequest() + "?key=" + key + "&action=urlOverview" + "&urlTargetIndex=" + pageBreakUrlIndexes[pageNo] + "&urlTargetIndexBackLinkB64=" + backlinkB64 + "#urlTargetIndex" + pageBreakUrlIndexes[pageNo]; 
			httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;<A HREF=\"" + linkUrl + "\">" + "[" + pageBreakUrlIndexes[pageNo] + "]</A>&nbsp;</TD>");
			long averageTime = performanceData.getPageTime(pageBreakUrlIndexes[pageNo]);
			// A negative page time is shown as "--- ms".
			if (averageTime >= 0) {
				httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">" + "&nbsp;" + Lib.formatLong(averageTime) + " ms&nbsp;</TD>");
			} else {
				httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">" + "--- ms&nbsp;</TD>");
			}
			// Example wording: 0 points gives "contain 0 URLs", and 3 points with indexes 4, 7 and
			// 9 gives "contains 3 URLs: [4]..[9]".
			String srUrlSL = "contain";
			if (longValueDataPointList.size() > 1) {
				srUrlSL = "contains";
			}
			String srUrl = "URL";
			if (longValueDataPointList.size() != 1) {
				srUrl = "URLs";
			}
			if (longValueDataPointList.size() > 1) {
				// we have at least 2 entries => display range
				LongValueDataPoint longValueDataPoints[] = longValueDataPointList.getDataPointsSortByIndex();
				srUrl += ": [" + longValueDataPoints[0].getIndex() + "]..[" + longValueDataPoints[longValueDataPoints.length - 1].getIndex() + "]";
			}
			httpResponse.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>" + Lib.toHtmlText(performanceDataRecord[pageBreakUrlIndexes[pageNo]].getInfoText()) + "</B>&nbsp;&nbsp;&nbsp;" + srUrlSL + " " + longValueDataPointList.size() + " " + srUrl + "&nbsp;</TD>");
			httpResponse.println("</TR>");
			if (longValueDataPointList.size() > 0) {
				// The label "Most Time-Consuming" relies on the first element of the value-sorted
				// array being the largest average time. The enclosing size check guarantees that
				// this element exists.
				LongValueDataPoint longValueDataPoints[] = longValueDataPointList.getDataPointsSortByValue();
				LongValueDataPoint dp = longValueDataPoints[0];
				// Diagrams are shown only when at least 5 passed data ticks exist for the URL.
				boolean hasDataTicks = performanceDataRecord[dp.getIndex()].hasMinNumberOfPassedPerformanceDataTicks(5);
				httpResponse.println("<TR BGCOLOR=\"#EEEEEE\">");
				String urlLinkUrl = httpRequest.getRequest() + "?key=" + key + "&action=urlOverview" + "&urlTargetIndex=" + dp.getIndex() + "&urlTargetIndexBackLinkB64=" + backlinkB64 + "#urlTargetIndex" + dp.getIndex();
				// The index cell spans the diagram row as well, so ROWSPAN must stay 2 exactly
				// when that row is written.
				int numUrlRows = 1;
				if (hasDataTicks) {
					numUrlRows = 2;
				}
				httpResponse.println("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT ROWSPAN=" + numUrlRows + " BGCOLOR=\"#EEEEEE\">&nbsp;<A HREF=\"" + urlLinkUrl + "\">" + "[" + dp.getIndex() + "]</A>&nbsp;</TD>");
				httpResponse.println("<TD NOWRAP ALIGN=RIGHT>" + "&nbsp;" + Lib.formatLong(dp.getValue()) + " ms&nbsp;</TD>");
				httpResponse.println("<TD NOWRAP>&nbsp;" + "Most Time-Consuming URL of Page: <B>" + Lib.toHtmlText(performanceDataRecord[dp.getIndex()].getInfoText()) + "</B>&nbsp;</TD>");
				httpResponse.println("</TR>");
				if (hasDataTicks) {
					httpResponse.println("<TR>");
					httpResponse.println("<TD NOWRAP COLSPAN=2>");
					httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4><TR>");
					// data ticks
					String url = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0=" + key + "&imgUrlTragetIndex=" + dp.getIndex() + "&W=320&H=160&BB=50&smallImage=1";
					// dataTickOutputFormat=1 with subAction=displayDataTicks opens the larger data
					// tick view. The fragment scrolls back to this URL's anchor.
					String _url = httpRequest.getRequest() + "?dataTickOutputFormat=1&action=percentile&subAction=displayDataTicks&key=" + key + "&urlTargetIndex=" + dp.getIndex() + "&backlinkB64=" + backlinkB64 + "#urlTargetIndex" + dp.getIndex();
					// Displayed width is left border + 320 + right border, and height is top
					// border + 160 + 50. For example, with borders of 60, 20 and 30, the image is
					// 400 x 240.
					int W = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB(); 
					int H = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + 160 + 50; 
					httpResponse.println("<TD NOWRAP><A HREF=\"" + _url + "\"><IMG SRC=\"" + url + "\" WIDTH=" + W + " HEIGHT=" + H + " BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
					httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
					// URL percentile
					url = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=" + key + "&urlTargetIndex=" + dp.getIndex() + "&W=320&H=160&BB=50&smallImage=1";
					_url = httpRequest.getRequest() + "?action=percentile&key=" + key + "&urlTargetIndex=" + dp.getIndex() + "&backlinkB64=" + backlinkB64 + "#urlTargetIndex" + dp.getIndex();
					// Width and height are computed the same way as above, using this class's
					// default borders.
					W = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB(); 
					H = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB() + 160 + 50; 
					httpResponse.println("<TD NOWRAP><A HREF=\"" + _url + "\"><IMG SRC=\"" + url + "\" WIDTH=" + W + " HEIGHT=" + H + " BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
					httpResponse.println("</TR></TABLE>");
					httpResponse.println("</TD>");
					httpResponse.println("</TR>");
				}
			}
		}
		httpResponse.println("</TABLE>");

	}
	

	
}
