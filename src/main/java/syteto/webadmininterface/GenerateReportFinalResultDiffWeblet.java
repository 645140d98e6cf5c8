/*
 * Renders one HTML page in three modes, chosen by the "action" parameter. An empty action shows a
 * form for picking a report template and entering the tester's name. "displayPreview" shows the
 * template's screen rendering in an iframe, with buttons to clear comments or generate a PDF.
 * "generatePdfReport" loads a PDF-generation weblet in an iframe. Every request parameter whose
 * name starts with "key_" is collected and carried into each next step as hidden fields or query
 * strings. The header writes a Back link that steps one mode backwards, and the tester's name is
 * kept in WebAdminHashtable between requests.
 */
package syteto.webadmininterface;

import syteto.appserver.StringNameValueItem;
import syteto.appserver.StringNameValueItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.report.ReportUserCommentTable;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Holds no fields, so each call to execute rebuilds the whole page from the request parameters and
 * the shared WebAdminHashtable and ReportUserCommentTable state.
 */
public class GenerateReportFinalResultDiffWeblet implements HttpdWebletInterface {

	/**
	 * The header is always written first and the footer last; between them at most one of the
	 * three mode blocks runs, because the action values they test are distinct, and an
	 * unrecognised action yields only header and footer.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {

		// Collected once and reused by all three modes, so the same data keys travel from form to
		// preview to PDF.
		StringNameValueItem[] performanceDataKeys = getPerformanceDataKeys(httpRequest);
		// Read with getParameter rather than getParameterString, and the null check in the
		// selection mode covers a first visit that has not chosen a template yet.
		String reportIdKey = httpRequest.getParameter("reportIdKey");
		String action      = httpRequest.getParameterString("action");

		// ------------
		// write header
		// ------------

		htmlHeader(httpRequest, httpResponse);

		// ----------------------------------------
		// show forms for selecting a report format
		// ----------------------------------------

		if (action.length() == 0) {
			// The form submits back to this same weblet by GET, with action=displayPreview so that
			// submitting moves to the preview mode. It also sets calledFrom so that the preview
			// stores the typed tester's name.
			httpResponse.println("<FORM NAME=\"selectReportForm\" ACTION=\""+htmlAttr(httpRequest.getRequest())+"\" style=\"display: inline\" METHOD=\"GET\">");
			for (int i=0; i < performanceDataKeys.length; i++)
				httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\""+htmlAttr(performanceDataKeys[i].getName())+"\" VALUE=\""+htmlAttr(performanceDataKeys[i].getValue())+"\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayPreview\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"calledFrom\" VALUE=\"selectReportTemplate\">");
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");

			XhtmlReportTemplateItem[] reportTemplates = new XhtmlReportTemplateList().getReportTemplates(2);
			// With no template chosen yet, the first template in the list is preselected and its
			// description is shown.
			if (reportIdKey == null) {
				reportIdKey = reportTemplates[0].getReportIdKey();
			}

			httpResponse.println("<TR>");
			httpResponse.println("<TD NOWRAP VALIGN=TOP>&nbsp;<B>Report Template:</B>&nbsp;</TD>");

			httpResponse.println("<TD NOWRAP VALIGN=TOP><SELECT NAME=\"reportIdKey\" SIZE=\"8\" onchange=\"DisplayTemplateDescription();\">");
			for (int i=0; i < reportTemplates.length; i++) {
				// selected() adds SELECTED only to the option whose key equals reportIdKey
				// (compareTo returning 0). For example, with keys A and B and reportIdKey B, only
				// the B option is highlighted.
				httpResponse.println("<OPTION VALUE=\""+reportTemplates[i].getReportIdKey()+"\""+selected(reportTemplates[i].getReportIdKey().compareTo(reportIdKey) == 0)+">"+Lib.toHtmlText(reportTemplates[i].getReportLabel())+"</OPTION>");
			}
			httpResponse.println("</SELECT></TD>");

			// The description iframe starts on the preselected template;
			// DisplayTemplateDescription, written in the header script, reloads it whenever the
			// selection changes.
			String url = "/syteto/webadmininterface/XhtmlReportTemplateDescriptionIframeWeblet?reportIdKey=" + reportIdKey;
			httpResponse.println("<TD NOWRAP VALIGN=TOP>");
			httpResponse.println("<iframe src=\""+htmlAttr(url)+"\" name=\"reportDescriptionIframe\" style=\"margin-left:10px; margin-right:0px;\" width=\"250\" height=\"110\" marginheight=\"0\" frameborder=\"0\"></iframe>");
			httpResponse.println("</TD>");

			httpResponse.println("</TR>");

			// Prefills the name stored by an earlier preview request, defaulting to an empty field
			// on first use.
			String testersName = WebAdminHashtable.getString("pdfReportTestersName", "");
			httpResponse.println("<TR>");
			httpResponse.println("<TD NOWRAP>&nbsp;<B>Your Name:</B>&nbsp;</TD>");
			httpResponse.println("<TD NOWRAP COLSPAN=2><INPUT TYPE=\"TEXT\" NAME=\"pdfReportTestersName\" VALUE=\""+Lib.toHtmlText(testersName)+"\" SIZE=\"24\"></TD>");
			httpResponse.println("</TR>");

			httpResponse.println("</TABLE>");
			httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
			httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
			httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Show Preview &amp; Add Comments\"><BR>");
			httpResponse.println("</FORM>");
			httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
			// PopupJavaSetup is defined in the script that htmlHeader writes, so this link depends
			// on the header having been written first.
			httpResponse.println("&nbsp;<SMALL>Note: the PDF &quot;Report Branding&quot; (logo, title and footer) can be configured in the Project Navigator <A HREF=\"javascript:PopupJavaSetup()\"><SMALL>Setup Menu</SMALL></A></SMALL>");
		}

		// ----------------------------
		// display comparison report preview
		// ----------------------------

		if (action.equalsIgnoreCase("displayPreview")) {
			// Only the selection form sends calledFrom=selectReportTemplate. The Clear Comments
			// form omits it and has no name field, so a stored name is never overwritten with an
			// empty value from there.
			String calledFrom    = httpRequest.getParameterString("calledFrom");
			boolean clearComments = httpRequest.getParameterString("clearComments").equalsIgnoreCase("true");

			if (calledFrom.equalsIgnoreCase("selectReportTemplate")) {
				String pdfReportTestersName = httpRequest.getParameterString("pdfReportTestersName").trim();
				WebAdminHashtable.putString("pdfReportTestersName", pdfReportTestersName);
			}

			// The tables are cleared while this request runs, before the page reaches the browser,
			// so the preview iframe requested afterwards renders without the old comments.
			if (clearComments) {
				ReportUserCommentTable.clear();
				ReportUserCommentTable.clearOldTable();
			}

			XhtmlReportTemplateItem reportTemplate = new XhtmlReportTemplateList().getReportTemplate(reportIdKey);

			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=99% HEIGHT=89%>");

			// --- PDF report buttons --------------------------------------------------
			httpResponse.println("<TR>");
			httpResponse.println("<TD VALIGN=TOP NOWRAP>");
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=5 CELLSPACING=0>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackDownBig.gif\" WIDTH=15 HEIGHT=16></TD>");
			httpResponse.println("<TD NOWRAP><B>Report Preview</B></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackDownBig.gif\" WIDTH=15 HEIGHT=16></TD>");
			httpResponse.println("<TD NOWRAP>");

			// Re-posts the same preview with clearComments=true, carrying the data keys and the
			// template so that the preview reappears unchanged apart from the comments.
			httpResponse.println("<FORM NAME=\"clearUserCommentForm\" ACTION=\""+htmlAttr(httpRequest.getRequest())+"\" style=\"display: inline\" METHOD=\"POST\">");
			for (int i=0; i < performanceDataKeys.length; i++)
				httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\""+htmlAttr(performanceDataKeys[i].getName())+"\" VALUE=\""+htmlAttr(performanceDataKeys[i].getValue())+"\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"reportIdKey\" VALUE=\""+htmlAttr(reportIdKey)+"\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayPreview\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"clearComments\" VALUE=\"true\">");
			httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Clear Comments\" style=\"background-color:#91D493;\">");
			httpResponse.println("</FORM>");
			httpResponse.println("</TD>");

			httpResponse.println("<TD>&nbsp;&nbsp;&nbsp;</TD>");

			httpResponse.println("<TD NOWRAP>");
			// The onsubmit handler first runs GetUserCommentFields, which sends every comment
			// textarea from the preview to the server. It then returns true, so the form submits
			// and moves to generatePdfReport.
			httpResponse.println("<FORM NAME=\"generateReportForm\" ACTION=\""+htmlAttr(httpRequest.getRequest())+"\" style=\"display: inline\" METHOD=\"POST\" onsubmit=\"return GetUserCommentFields();\">");
			for (int i=0; i < performanceDataKeys.length; i++)
				httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\""+htmlAttr(performanceDataKeys[i].getName())+"\" VALUE=\""+htmlAttr(performanceDataKeys[i].getValue())+"\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"reportIdKey\" VALUE=\""+htmlAttr(reportIdKey)+"\">");
			httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"generatePdfReport\">");
			httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"&gt;&gt; Generate PDF Report\">");
			httpResponse.println("</FORM>");
			httpResponse.println("</TD>");

			httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;["+Lib.toHtmlText(reportTemplate.getReportLabel())+"]</TD>");

			httpResponse.println("</TR>");
			httpResponse.println("</TABLE>");
			httpResponse.println("</TD>");
			httpResponse.println("</TR>");

			// --- PDF report preview --------------------------------------------------

			StringBuffer params = new StringBuffer();
			for (int i=0; i < performanceDataKeys.length; i++) {
				if (i == 0) params.append("?"); else params.append("&");
				params.append(performanceDataKeys[i].getName());
				params.append("=");
				params.append(performanceDataKeys[i].getValue());
			}

			httpResponse.println("<TR>");
			httpResponse.println("<TD VALIGN=TOP NOWRAP WIDTH=100% HEIGHT=100%>");
			// For example, template URL "/r" with "?key_a=1" becomes "/r?key_a=1&media=screen",
			// which asks the template for its on-screen rendering.
			String rpt_url = reportTemplate.getUrl() + params.toString() + "&media=screen";
			// The iframe name comparisonReportPreviewIframe is what the script below uses to reach
			// the comment form inside the preview.
			httpResponse.println("<iframe src=\""+htmlAttr(rpt_url)+"\" name=\"comparisonReportPreviewIframe\" width=\"99%\" height=\"99%\" scrolling=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" style=\"padding-left: 10px;\"></iframe>");
			httpResponse.println("</TD>");
			httpResponse.println("</TR>");

			httpResponse.println("</TABLE>");

			httpResponse.println("<script type=\"text/javascript\">");
			httpResponse.println("<!--");

			httpResponse.println("function GetUserCommentFields() {");
			// Walks the elements of userCommentForm in the preview iframe and picks only
			// textareas. Each textarea is sent as "name=" plus its escaped value, one request per
			// comment.
			httpResponse.println("for (var x = 0; x < comparisonReportPreviewIframe.document.userCommentForm.length; x++) {");
			httpResponse.println("  if (comparisonReportPreviewIframe.document.userCommentForm.elements[x].type.toLowerCase() == 'textarea') {");
			httpResponse.println("    var userCommentFieldName = comparisonReportPreviewIframe.document.userCommentForm.elements[x].name;");
			httpResponse.println("    var userCommentfieldValue = comparisonReportPreviewIframe.document.userCommentForm.elements[x].value;");
			httpResponse.println("    SetUserCommentFieldInPdfReport(userCommentFieldName + '=' + escape(userCommentfieldValue));");
			httpResponse.println("    }");
			httpResponse.println("}");
			httpResponse.println("return true;");
			httpResponse.println("}");

			// Creates an XMLHttpRequest, falling back to the two ActiveX variants; if none can be
			// created, xmlHttp stays null and the comment is not sent.
			httpResponse.println("function SetUserCommentFieldInPdfReport(params) {");

			httpResponse.println("var xmlHttp = null;");

			httpResponse.println("if (typeof XMLHttpRequest != 'undefined') {");
			httpResponse.println("    xmlHttp = new XMLHttpRequest();");
			httpResponse.println("}");
			httpResponse.println("if (!xmlHttp) {");
			httpResponse.println("    try {");
			httpResponse.println("        xmlHttp  = new ActiveXObject(\"Msxml2.XMLHTTP\");");
			httpResponse.println("    } catch(e) {");
			httpResponse.println("        try {");
			httpResponse.println("            xmlHttp  = new ActiveXObject(\"Microsoft.XMLHTTP\");");
			httpResponse.println("        } catch(e) {");
			httpResponse.println("            xmlHttp  = null;");
			httpResponse.println("        }");
			httpResponse.println("    }");
			httpResponse.println("}");

			httpResponse.println("if (xmlHttp) {");
			// The false argument makes the request synchronous, so each comment is stored before
			// the loop continues and before the PDF form submits.
			httpResponse.println("    xmlHttp.open('POST', '/syteto/report/ReportUserCommentAddWeblet', false);");
			httpResponse.println("    xmlHttp.send(params);");
			httpResponse.println("}");
			httpResponse.println("}");
			httpResponse.println("// -->");
			httpResponse.println("</script>");
		}

		// ------------------------------------------------------------------------
		// generate pdf report, served in a second iframe
		// ------------------------------------------------------------------------

		if (action.equalsIgnoreCase("generatePdfReport")) {
			// Looks up the template again from the reportIdKey posted as a hidden field by the
			// preview's generate form.
			XhtmlReportTemplateItem reportTemplate = new XhtmlReportTemplateList().getReportTemplate(reportIdKey);

			// Every key starts with "&" here because the keys follow the reportTemplateURL
			// parameter instead of opening the query string.
			StringBuffer params = new StringBuffer();
			for (int i=0; i < performanceDataKeys.length; i++) {
				params.append("&");
				params.append(performanceDataKeys[i].getName());
				params.append("=");
				params.append(performanceDataKeys[i].getValue());
			}

			// Encoding the template URL keeps its own "?" and "&" inside the reportTemplateURL
			// value, so they are not split into parameters of the outer URL. Non-embedded
			// templates get an absolute local address prefixed before encoding.
			String url = URLEncoder.encode(reportTemplate.getUrl());
			if (reportTemplate.isEmbeddedReport() == false)
				url = URLEncoder.encode("http://127.0.0.1:7990" + reportTemplate.getUrl());
			// The data keys follow the template URL and "&media=print" comes last, asking for the
			// print rendering instead of the screen one used in the preview.
			String rpt_url = "/syteto/webadmininterface/XhtmlGeneratePdfReportWeblet?reportTemplateURL=" + " " + url + params.toString() + "&media=print";
			httpResponse.println("<iframe src=\""+htmlAttr(rpt_url)+"\" name=\"comparisonReportPdfIframe\" width=\"98%\" height=\"89%\" scrolling=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\"></iframe>");
		}

		// --------------
		// write footer
		// --------------

		htmlFooter(httpResponse);
	}

	// -------------------------------------------------------------------------
	// output header with "back" and "refresh" buttons
	// -------------------------------------------------------------------------

	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {

		// The header reads the request parameters itself rather than receiving them from execute,
		// so it can decide which navigation buttons to show.
		String action = httpRequest.getParameterString("action");
		StringNameValueItem[] performanceDataKeys = getPerformanceDataKeys(httpRequest);
		String reportIdKey = httpRequest.getParameterString("reportIdKey");

		// The same query-string construction as in the preview, with "?" before the first key and
		// "&" before each later one.
		StringBuffer params = new StringBuffer();
		for (int i=0; i < performanceDataKeys.length; i++) {
			if (i == 0) params.append("?"); else params.append("&");
			params.append(performanceDataKeys[i].getName());
			params.append("=");
			params.append(performanceDataKeys[i].getValue());
		}

		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		// An EXPIRES of 0 asks the browser not to reuse a cached copy, so Back and Refresh fetch
		// the page again.
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		httpResponse.println("<TITLE>PRX: Analyse Load Tests - Comparison - PDF Report</TITLE>");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");

		// The BODY tag comes from SssiGetHtmlBody with the given link colours; htmlFooter closes
		// it.
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));

		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!--");
		httpResponse.println("window.focus();");

		httpResponse.println("function PopupWindowAboutProxySniffer() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupHelp() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpGenerateDiffReport.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupNotImplemented() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		httpResponse.println("}");

		httpResponse.println("");
		// Returns focus to the opening window if it is still open, then closes this popup;
		// returning false stops the link from navigating.
		httpResponse.println("function PopupWindowClose() {");
		httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		httpResponse.println("window.close();");
		httpResponse.println("return false;");
		httpResponse.println("}");

		httpResponse.println("function PopupJavaSetup() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet\", \"DirNavSetup\", \"width=870,height=785,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		// Finds the selected option and points reportDescriptionIframe at its description. It
		// relies on selectReportForm and the iframe, which exist only in the selection mode, where
		// the select's onchange calls it.
		httpResponse.println("function DisplayTemplateDescription() {");
		httpResponse.println("  for (var x = 0; x < document.selectReportForm.reportIdKey.length; x++)");
		httpResponse.println("\tif (document.selectReportForm.reportIdKey.options[x].selected == true)");
		httpResponse.println("\t  reportDescriptionIframe.location.href = '/syteto/webadmininterface/XhtmlReportTemplateDescriptionIframeWeblet?reportIdKey=' + document.selectReportForm.reportIdKey.options[x].value;");
		httpResponse.println("}");

		httpResponse.println("// -->");
		httpResponse.println("</script>");

		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");

		httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

		httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Analyse Load Tests - Test Result Comparison - PDF Report</SPAN></TD>");

		httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");

		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

		// Refresh appears only in the selection mode. It reloads with the data keys alone,
		// dropping reportIdKey, so the first template becomes preselected again.
		if (action.length() == 0) {
			String urlRefresh = httpRequest.getRequest() + params.toString();
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+htmlAttr(urlRefresh)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		}

		if (action.length() > 0) {
			// From the preview, Back carries no action and returns to the selection form with the
			// same template chosen. From generatePdfReport it adds action=displayPreview; for
			// example "?key_a=1" and template R give
			// "?key_a=1&reportIdKey=R&action=displayPreview".
			String urlBack = httpRequest.getRequest() + params.toString() + "&reportIdKey=" + reportIdKey;
			if (action.equalsIgnoreCase("generatePdfReport")) urlBack += "&action=displayPreview";
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+htmlAttr(urlBack)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" TITLE=\"Back\" WIDTH=20 HEIGHT=14 BORDER=0></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		}

		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

		httpResponse.println("</TR>");

		// The icon row always has six cells: Help, a gap, either Refresh or Back with its gap,
		// then Close and its gap. COLSPAN=6 therefore spans the full row.
		httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

		httpResponse.println("<TR>");
		httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");

		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

		// The label row repeats the icon row's conditions cell for cell, so each label sits under
		// its icon.
		if (action.length() == 0) {
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		}

		if (action.length() > 0) {
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Back</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		}

		httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpResponse.println("</TR>");
		httpResponse.println("</TABLE>");

		httpResponse.println("</TD>");
		httpResponse.println("</TR></TABLE>");

		httpResponse.println("<HR SIZE=1>");
	}

	/**
	 * Closes the BODY and HTML elements opened by htmlHeader; it must run last in execute.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	// --------------------------------------------------------------------------------------------------------

	private StringNameValueItem[] getPerformanceDataKeys(HttpRequest httpRequest) {
		// Keeps only parameters whose names start with "key_", with names and values unchanged.
		// For example, "key_a=1&action=x" yields the single item key_a=1, and the order follows
		// getParameterNames.
		StringNameValueItemList list = new StringNameValueItemList();
		String[] parameterNames = httpRequest.getParameterNames();
		for (int i=0; i < parameterNames.length; i++)
			if (parameterNames[i].startsWith("key_"))
				list.addItem(parameterNames[i], httpRequest.getParameter(parameterNames[i]));
		return list.getItems();
	}

	// -------------------------------------------------------------------------

	private static String selected(boolean condition) {
		// Returns either an empty string or " SELECTED" with a leading space, so it can be
		// appended directly after an OPTION's VALUE attribute.
		if (condition == false) return "";
		return " SELECTED";
	}

	/**
	 * Escapes the five characters that can end or break a quoted HTML attribute. Example: a"b&c
	 * becomes a&quot;b&amp;c. String.valueOf turns null into the text "null" instead of throwing.
	 */
	private static String htmlAttr(String value) {
		String s = String.valueOf(value);
		// The extra 16 characters leave room for a few entity expansions before the buffer has to
		// grow.
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i=0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				// Every other character, including non-ASCII, is copied unchanged.
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

}
