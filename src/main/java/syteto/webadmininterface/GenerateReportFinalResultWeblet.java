/*
 * Renders an admin page for producing a PDF report from a chosen report template, handling three
 * request modes chosen by the "action" parameter on each request. With no action it shows a form
 * for choosing a template; "displayPreview" shows the template in an iframe together with forms to
 * clear or generate; "generatePdfReport" embeds the PDF generator in an iframe. Every request
 * parameter starting with "key_" is collected and carried along in hidden fields and URLs, so each
 * round trip keeps the same data selection. execute wraps the mode output between htmlHeader and
 * htmlFooter, and the header's toolbar links back to the previous mode. The tester's name and the
 * report user comments live in shared static stores that persist across requests.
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
 * Holds no fields, so every value is rebuilt from the current request or from the static stores it
 * reads.
 */
public class GenerateReportFinalResultWeblet implements HttpdWebletInterface {

	/**
	 * Writes the header, then the output of whichever mode matches action, then the footer; any
	 * other non-empty action produces only header and footer.
	 */
	@Override
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties config) throws Exception {

	      // Collected once and repeated as hidden inputs in every form below, so the key_
	      // parameters survive each submit.
	      StringNameValueItem sessionIdKeyItems[] = getPerformanceDataKeys(request);
	      // Read with getParameter rather than getParameterString, so it can be null when the
	      // selection form is opened for the first time.
	      String reportIdKey = request.getParameter("reportIdKey");
	      String action = request.getParameterString("action");
	      
	      htmlHeader(request, response);

	      // Mode 1: the template selection form, which submits back to this weblet by GET with
	      // action=displayPreview.
	      if (action.length() == 0) {
	        response.println("<FORM NAME=\"selectReportForm\" ACTION=\"" + request.getRequest() + "\" style=\"display: inline\" METHOD=\"GET\">");
	        for (int i=0; i<sessionIdKeyItems.length; i++) {
	           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"" + Lib.toHtmlText(sessionIdKeyItems[i].getName()) + "\" VALUE=\"" + Lib.toHtmlText(sessionIdKeyItems[i].getValue()) + "\">");
	        }
	        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayPreview\">");
	        // Lets the displayPreview branch know the submit came from this form, which is the
	        // only one that sends the tester's name.
	        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"calledFrom\" VALUE=\"selectReportTemplate\">");
	        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");

	        //Get list of PDF report templates:
	        XhtmlReportTemplateItem[] items = (new XhtmlReportTemplateList()).getReportTemplates(3);
	        // With no template requested yet, the first template returned is preselected and used
	        // for the description iframe.
	        if (reportIdKey == null) {//Get the NAME of the first PDF report template
	        	reportIdKey = items[0].getReportIdKey();
	        }
	        response.println("<TR>");
	        response.println("<TD NOWRAP VALIGN=TOP>&nbsp;<B>Report Template:</B>&nbsp;</TD>");
	        response.println("<TD NOWRAP VALIGN=TOP><SELECT NAME=\"reportIdKey\" SIZE=\"8\" onchange=\"DisplayTemplateDescription();\">");
	        for (int i=0; i<items.length; i++) {
	            // selected() marks only the option whose key matches reportIdKey exactly, so one
	            // entry is highlighted.
	            response.println("<OPTION VALUE=\"" + items[i].getReportIdKey() + "\"" + selected(items[i].getReportIdKey().compareTo(reportIdKey) == 0) + ">" + Lib.toHtmlText(items[i].getReportLabel()) + "</OPTION>");
	        }
	        response.println("</SELECT></TD>");
	        // The description iframe first shows the preselected template; the
	        // DisplayTemplateDescription script from the header repoints it when the selection
	        // changes.
	        String reportDescriptionUrl = "/syteto/webadmininterface/XhtmlReportTemplateDescriptionIframeWeblet?reportIdKey=" + URLEncoder.encode(reportIdKey);
	        response.println("<TD NOWRAP VALIGN=TOP>");
	        response.println("<iframe src=\"" + reportDescriptionUrl + "\" name=\"reportDescriptionIframe\" style=\"margin-left:10px; margin-right:0px;\" width=\"250\" height=\"110\" marginheight=\"0\" frameborder=\"0\"></iframe>");
	        response.println("</TD>");
	        response.println("</TR>");
	        
	        // Prefilled from the value stored at the last preview request, defaulting to an empty
	        // field.
	        String pdfReportTestersName = WebAdminHashtable.getString("pdfReportTestersName", "");
	        response.println("<TR>");
	        response.println("<TD NOWRAP>&nbsp;<B>Your Name:</B>&nbsp;</TD>");
	        response.println("<TD NOWRAP COLSPAN=2><INPUT TYPE=\"TEXT\" NAME=\"pdfReportTestersName\" VALUE=\"" + Lib.toHtmlText(pdfReportTestersName) + "\" SIZE=\"24\"></TD>");
	        response.println("</TR>");

	        response.println("</TABLE>");
	        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
	        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
	        response.println("<INPUT TYPE=SUBMIT VALUE=\"Show Preview &amp; Add Comments\"><BR>");
	        response.println("</FORM>");
	        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");

	        // PopupJavaSetup is defined in the script that htmlHeader writes.
	        response.println("&nbsp;<SMALL>Note: the PDF &quot;Report Branding&quot; (logo, title and footer) can be configured in the Project Navigator <A HREF=\"javascript:PopupJavaSetup()\"><SMALL>Setup Menu</SMALL></A></SMALL>");

	      }

	      // Mode 2: preview; these checks are separate ifs, but the case-insensitive matches on
	      // distinct values mean at most one mode runs.
	      if (action.equalsIgnoreCase("displayPreview")) {
	          String calledFrom = request.getParameterString("calledFrom");
	          // Only the literal "true", in any case, clears comments; a missing or other value
	          // keeps them.
	          boolean clearComments = request.getParameterString("clearComments").equalsIgnoreCase("true");

	          // The Clear Comments form sends no calledFrom, so its repost leaves the stored
	          // tester's name as it was.
	          if (calledFrom.equalsIgnoreCase("selectReportTemplate")) {
	             WebAdminHashtable.putString("pdfReportTestersName", request.getParameterString("pdfReportTestersName").trim());
	          }

	          // Both comment tables are cleared before the preview iframe is written, so the
	          // preview page is requested after the clear.
	          if (clearComments) {
	        	  ReportUserCommentTable.clear();
	        	  ReportUserCommentTable.clearOldTable();
	          }

		      //Refresh the XhtmlReportItem:
		      XhtmlReportTemplateItem reportTemplate = (new XhtmlReportTemplateList()).getReportTemplate(reportIdKey);

	          response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=99% HEIGHT=89%>");
	          response.println("<TR>");
	          response.println("<TD VALIGN=TOP NOWRAP>");

	          response.println("<TABLE BORDER=0 CELLPADDING=5 CELLSPACING=0>");
	          response.println("<TR>");
	          response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackDownBig.gif\" WIDTH=15 HEIGHT=16></TD>");
	          response.println("<TD NOWRAP><B>Report Preview</B></TD>");
	          response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackDownBig.gif\" WIDTH=15 HEIGHT=16></TD>");

	          response.println("<TD NOWRAP>");
	          // Reposts this same preview mode with the same keys and template plus
	          // clearComments=true.
	          response.println("<FORM NAME=\"clearUserCommentForm\" ACTION=\"" + request.getRequest() + "\" style=\"display: inline\" METHOD=\"POST\">");

	          for (int i=0; i<sessionIdKeyItems.length; i++) {
	            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"" + Lib.toHtmlText(sessionIdKeyItems[i].getName()) + "\" VALUE=\"" + Lib.toHtmlText(sessionIdKeyItems[i].getValue()) + "\">");
	          }
	          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"reportIdKey\" VALUE=\"" + Lib.toHtmlText(reportIdKey) + "\">");
	          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayPreview\">");
	        
	          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"clearComments\" VALUE=\"true\">");
	          response.println("<INPUT TYPE=SUBMIT VALUE=\"Clear Comments\" style=\"background-color:#91D493;\">");
	          response.println("</FORM>");
	          response.println("</TD>");
	          response.println("<TD>&nbsp;&nbsp;&nbsp;</TD>");

	          response.println("<TD NOWRAP>");

	          // onsubmit runs GetUserCommentFields first; since that function returns true, the
	          // submit to generatePdfReport always goes ahead once the comments have been sent.
	          response.println("<FORM NAME=\"generateReportForm\" ACTION=\"" + request.getRequest() + "\" style=\"display: inline\" METHOD=\"POST\" onsubmit=\"return GetUserCommentFields();\">");
	          for (int i=0; i<sessionIdKeyItems.length; i++) {
	            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"" + Lib.toHtmlText(sessionIdKeyItems[i].getName()) + "\" VALUE=\"" + Lib.toHtmlText(sessionIdKeyItems[i].getValue()) + "\">");
	          }
	          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"reportIdKey\" VALUE=\"" + Lib.toHtmlText(reportIdKey) + "\">");
	          response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"generatePdfReport\">");
	          response.println("<INPUT TYPE=SUBMIT VALUE=\"&gt;&gt; Generate PDF Report\">");
	          response.println("</FORM>");
	          response.println("</TD>");
	          // Shows the label of the template being previewed next to the buttons.
	          response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;[" + Lib.toHtmlText(reportTemplate.getReportLabel()) + "]</TD>");

	          response.println("</TR>");
	          response.println("</TABLE>");

	          response.println("</TD>");
	          response.println("</TR>");
	          
	          //Generate parameter-data for the PRX report curve definition (including all sessionIdKeys):
	          StringBuffer paramData = new StringBuffer();
	          // The first key opens the query with "?" and each later one adds "&"; for key_1=31
	          // and key_2=11 this gives "?key_1=31&key_2=11".
	          for (int i=0; i<sessionIdKeyItems.length; i++) {
	        	  if (i==0)
	        		  paramData.append("?");
	        	  else
	        		  paramData.append("&");

	        	  paramData.append(URLEncoder.encode(sessionIdKeyItems[i].getName()));
	        	  paramData.append("=");
	        	  paramData.append(URLEncoder.encode(sessionIdKeyItems[i].getValue()));
	          }

	          response.println("<TR>");
	          response.println("<TD VALIGN=TOP NOWRAP WIDTH=100% HEIGHT=100%>");
	          // media=screen asks the template for its on-screen form, in contrast to the
	          // media=print used for the PDF in mode 3.
	          String url = reportTemplate.getUrl() + paramData.toString() + "&media=screen";
	          response.println("<iframe src=\"" + url + "\" name=\"loadCurveReportPreviewIframe\" width=\"99%\" height=\"99%\" scrolling=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" style=\"padding-left: 10px;\"></iframe>");
	          response.println("</TD>");
	          response.println("</TR>");
	          response.println("</TABLE>");

	          response.println("<script type=\"text/javascript\">");
	          response.println("<!--");
	          response.println("function GetUserCommentFields() {");
	          // Walks the form inside the preview iframe and forwards only textarea elements, i.e.
	          // the comment fields the template renders.
	          response.println("for (var x = 0; x < loadCurveReportPreviewIframe.document.userCommentForm.length; x++) {");
	          response.println("  if (loadCurveReportPreviewIframe.document.userCommentForm.elements[x].type.toLowerCase() == 'textarea') {");
	          response.println("    var userCommentFieldName = loadCurveReportPreviewIframe.document.userCommentForm.elements[x].name;");
	          response.println("    var userCommentfieldValue = loadCurveReportPreviewIframe.document.userCommentForm.elements[x].value;");
	          // Each comment is sent on its own as name=value, with the value passed through
	          // escape().
	          response.println("    SetUserCommentFieldInPdfReport(userCommentFieldName + '=' + escape(userCommentfieldValue));");
	          response.println("    }");
	          response.println("}");
	          response.println("return true;");
	          response.println("}");

	          response.println("function SetUserCommentFieldInPdfReport(params) {");
	          response.println("var xmlHttp = null;");
	          // Uses the standard XMLHttpRequest and falls back to the two ActiveX variants; if
	          // none can be created, no comments are sent but the form still submits.
	          response.println("if (typeof XMLHttpRequest != 'undefined') {");
	          response.println("    xmlHttp = new XMLHttpRequest();");
	          response.println("}");
	          response.println("if (!xmlHttp) {");
	          response.println("    try {");
	          response.println("        xmlHttp  = new ActiveXObject(\"Msxml2.XMLHTTP\");");
	          response.println("    } catch(e) {");
	          response.println("        try {");
	          response.println("            xmlHttp  = new ActiveXObject(\"Microsoft.XMLHTTP\");");
	          response.println("        } catch(e) {");
	          response.println("            xmlHttp  = null;");
	          response.println("        }");
	          response.println("    }");
	          response.println("}");

	          response.println("if (xmlHttp) {");
	          // The third argument false makes the POST synchronous, so each comment is stored
	          // before the page navigates away on submit.
	          response.println("    xmlHttp.open('POST', '/syteto/report/ReportUserCommentAddWeblet', false);");
	          response.println("    xmlHttp.send(params);");
	          response.println("}");
	          response.println("}");
	          response.println("// -->");
	          response.println("</script>");  
	        }
	        
	        // Mode 3: the generated PDF is shown in an iframe pointing at the PDF generator
	        // weblet.
	        if (action.equalsIgnoreCase("generatePdfReport")) {

	        	//Refresh the XhtmlReportItem:
	        	XhtmlReportTemplateItem reportTemplate = (new XhtmlReportTemplateList()).getReportTemplate(reportIdKey);

		          //Generate term: &key_1=31&key_2=11&key_3=22
		          StringBuffer paramData = new StringBuffer();
		          // Every key gets a leading "&" here, unlike the preview loop, because the
		          // generator URL already starts its query with reportTemplateURL.
		          for (int i=0; i<sessionIdKeyItems.length; i++) {
		        	  paramData.append("&");
		        	  paramData.append(URLEncoder.encode(sessionIdKeyItems[i].getName()));
		        	  paramData.append("=");
		        	  paramData.append(URLEncoder.encode(sessionIdKeyItems[i].getValue()));
		          }
		          //URL-encode the report template URL:
		          String reportTemplateUrl = URLEncoder.encode(reportTemplate.getUrl());
		          if (!reportTemplate.isEmbeddedReport()) {//Not embedded: address the template through the local webserver
		        	  reportTemplateUrl = "http://127.0.0.1:7990" + reportTemplate.getUrl();
			          reportTemplateUrl = URLEncoder.encode(reportTemplateUrl);//URL-encode the report template URL
		          }
		          // Keys and media=print follow as separate parameters of the generator URL, not
		          // of the encoded template URL.
		          String url = "/syteto/webadmininterface/XhtmlGeneratePdfReportWeblet?reportTemplateURL= " + reportTemplateUrl + paramData.toString() + "&media=print";
		          response.println("<iframe src=\"" + url + "\" name=\"loadCurveReportPdfIframe\" width=\"98%\" height=\"89%\" scrolling=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\"></iframe>");
	        }
	        
	        // Closes the document the header opened; it must stay the last output.
	        htmlFooter(response);
	}

	  // ----------------------------------------------------------------------
	  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
	      // Reads the request parameters again on its own instead of receiving them from execute,
	      // so both see the same values only because they read the same request.
	      String action = request.getParameterString("action");
	      StringNameValueItem sessionIdKeyItems[] = getPerformanceDataKeys(request);
	      String reportIdKey = request.getParameterString("reportIdKey");

	      StringBuffer paramData = new StringBuffer();
	      // Same "?"/"&" build as in the preview branch, used here for the Refresh and Back links.
	      for (int i=0; i<sessionIdKeyItems.length; i++) {
	    	  if (i==0)
	    		  paramData.append("?");
	    	  else
	    		  paramData.append("&");

	    	  paramData.append(URLEncoder.encode(sessionIdKeyItems[i].getName()));
	    	  paramData.append("=");
	    	  paramData.append(URLEncoder.encode(sessionIdKeyItems[i].getValue()));
	      }

	      response.println("<HTML>");
	      response.println("<HEAD>");
	      response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
	      response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
	      response.println("<TITLE>PRX: Analyse Load Tests - Load Curves - PDF Report</TITLE>");
	      response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
	      response.println("</HEAD>");
	      // The body tag and its attributes come from SssiGetHtmlBody, with link colors passed in.
	      response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

	      response.println("<script type=\"text/javascript\">");
	      response.println("<!--");
	      response.println("window.focus();");
	      response.println("function PopupWindowAboutProxySniffer() {");
	      response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
	      response.println("}");
	      response.println("function PopupHelp() {");
	      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpGenerateSummaryReport.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
	      response.println("}");
	      response.println("function PopupNotImplemented() {");
	      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
	      response.println("}");
	      response.println("");
	      response.println("function PopupWindowClose() {");
	      // Returns focus to the opening window, if it is still open, before closing this popup.
	      response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
	      response.println("window.close();");
	      response.println("return false;");
	      response.println("}");

	      response.println("function PopupJavaSetup() {");
	      response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet\", \"DirNavSetup\", \"width=870,height=785,resizable=yes,scrollbars=yes\");");
	      response.println("}");
	        
	      // Finds the selected option of the template list and reloads the description iframe with
	      // its key.
	      response.println("function DisplayTemplateDescription() {");
	      response.println("  for (var x = 0; x < document.selectReportForm.reportIdKey.length; x++)");
	      response.println("	if (document.selectReportForm.reportIdKey.options[x].selected == true)");
	      response.println("	  reportDescriptionIframe.location.href = '/syteto/webadmininterface/XhtmlReportTemplateDescriptionIframeWeblet?reportIdKey=' + document.selectReportForm.reportIdKey.options[x].value;");
	      response.println("}");

	      response.println("// -->");
	      response.println("</script>");

	      // Toolbar: logo and title on the left, icons on the right with captions in a second row
	      // below.
	      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
	      response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
	      response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
	      response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Analyse Load Tests - Load Curves - PDF Report</SPAN></TD>");
	      response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

	      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	      response.println("<TR>");

	      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
	      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

	      // The two conditions are exclusive and cover every action, so the toolbar always has six
	      // cells per row (Help, spacer, Refresh or Back, spacer, Close, spacer), matching the
	      // COLSPAN=6 spacer row.
	      if (action.length() == 0) {
	        String url = request.getRequest() + paramData.toString();
	        response.println("<TD ALIGN=CENTER><A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
	        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	      }
	      if (action.length() > 0) {
	        // If getRequest() gives "/x", key_1=31, reportIdKey=R and action=generatePdfReport
	        // yield "/x?key_1=31&reportIdKey=R&action=displayPreview", back to the preview; from
	        // the preview the link has no action and returns to the selection form with R
	        // preselected.
	        String url = request.getRequest() + paramData.toString() + "&reportIdKey=" + URLEncoder.encode(reportIdKey);
	        if (action.equalsIgnoreCase("generatePdfReport")) {
	            url = url + "&action=displayPreview";
	        }
	        response.println("<TD ALIGN=CENTER><A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" TITLE=\"Back\" WIDTH=20 HEIGHT=14 BORDER=0></A></TD>");
	        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	      }
	      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
	      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

	      response.println("</TR>");
	      response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

	      response.println("<TR>");
	      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
	      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
	      if (action.length() == 0) {
	        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
	        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	      }
	      if (action.length() > 0) {
	        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Back</SPAN></TD>");
	        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	      }
	      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
	      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	      response.println("</TR>");
	      response.println("</TABLE>");

	      response.println("</TD>");
	      response.println("</TR></TABLE>");
	      response.println("<HR SIZE=1>");
	  }
	  
	  // ----------------------------------------------------------------------
	  private void htmlFooter(HttpResponse response) {
	      // Only closes the tags; all page content must already be written.
	      response.println("</BODY>");
	      response.println("</HTML>");
	  }	  
	  // ----------------------------------------------------------------------
	  private StringNameValueItem[] getPerformanceDataKeys(HttpRequest request) {
	    StringNameValueItemList itemList = new StringNameValueItemList();
	    String[] parameterNames = request.getParameterNames();
	    for (int i=0; i<parameterNames.length; i++) {
	      // The prefix match is case-sensitive, so a parameter named "KEY_1" is not carried along.
	      if (parameterNames[i].startsWith("key_"))
	        itemList.addItem(parameterNames[i], request.getParameter(parameterNames[i]));
	    }
	    return itemList.getItems();
	  }
	  
	  
	  // ----------------------------------------------------------------------
	  private static String selected(boolean selected) {
	    if (selected)
	      return(" SELECTED");
	    else
	      return("");
	  }

}
