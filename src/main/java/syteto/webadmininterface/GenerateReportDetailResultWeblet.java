/*
 * Serves a page that turns a cached load-test result into a PDF detail report, in three steps
 * chosen by the "action" parameter. With no action, it shows a form to pick a level-1 report
 * template and to enter an annotation and the tester's name. With "displayPreview", it shows the
 * chosen template in an iframe, with forms to clear comments or generate the PDF. With
 * "generatePdfReport", it embeds XhtmlGeneratePdfReportWeblet in an iframe. Each step's forms and
 * links pass key_0, reportIdKey and annotation on to the next request, and htmlHeader and
 * htmlFooter wrap every response.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.report.ReportUserCommentTable;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

import java.io.IOException;
import java.net.URLEncoder;

public class GenerateReportDetailResultWeblet implements HttpdWebletInterface {

  /**
   * Writes the header first, then at most one of the three step bodies, because an empty action
   * and the two case-insensitive matches exclude each other; any other action value produces only
   * the header and footer.
   */
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse,
      HttpdProperties httpdConfig) throws Exception {

    // Holds the value of the first parameter whose name begins with key_, not necessarily one
    // literally named key_0; it is null when no such parameter exists, and it is the key for the
    // result cache.
    String key_0 = getPerformanceDataKey(httpRequest);
    // Read with getParameter, unlike the other parameters, so it can be null; the selection step
    // relies on that null to fall back to a default template.
    String reportIdKey = httpRequest.getParameter("reportIdKey");
    String action = httpRequest.getParameterString("action");
    // Null when no cache entry matches; of the code here, only the default of the annotation field
    // depends on it.
    PerformanceData performanceData = getPerformanceDataFromCache(key_0);

    htmlHeader(httpRequest, httpResponse);

    // show report template selection form
    if (action.length() == 0) {
      // Submits by GET back to this same weblet with action=displayPreview and
      // calledFrom=selectReportTemplate; calledFrom is the marker that makes the next request
      // store the tester's name.
      httpResponse.println("<FORM NAME=\"selectReportForm\" ACTION=\""
          + httpRequest.getRequest()
          + "\" style=\"display: inline\" METHOD=\"GET\">");
      httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key_0\" VALUE=\""
          + htmlAttribute(key_0) + "\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayPreview\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"calledFrom\" VALUE=\"selectReportTemplate\">");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
      // Only level 1 templates are offered here; the later steps look the chosen key up again with
      // getReportTemplate.
      XhtmlReportTemplateList reportTemplateList = new XhtmlReportTemplateList();
      // templates of level 1 (detail reports)
      XhtmlReportTemplateItem[] xhtmlReportTemplateItems = reportTemplateList
          .getReportTemplates(1);
      // if no report template selected, select the first one per default
      if (reportIdKey == null) {
        // Defaulting to the first template gives the list a selected entry and gives the
        // description iframe a key to load.
        reportIdKey = xhtmlReportTemplateItems[0].getReportIdKey();
      }

      httpResponse.println("<TR>");
      // write out available report templates
      httpResponse
          .println("<TD NOWRAP VALIGN=TOP>&nbsp;<B>Report Template:</B>&nbsp;</TD>");
      // The select must keep the name reportIdKey inside the form named selectReportForm, because
      // DisplayTemplateDescription in the header script finds the options through those names.
      httpResponse
          .println("<TD NOWRAP VALIGN=TOP><SELECT NAME=\"reportIdKey\" SIZE=\"8\" onchange=\"DisplayTemplateDescription();\">");
      for (int i = 0; i < xhtmlReportTemplateItems.length; i++) {
        // compareTo(...) == 0 marks the option whose key equals reportIdKey, so returning through
        // the Back link, which carries reportIdKey, re-selects the earlier choice.
        httpResponse
            .println("<OPTION VALUE=\""
                + xhtmlReportTemplateItems[i].getReportIdKey()
                + "\""
                + selected(xhtmlReportTemplateItems[i].getReportIdKey()
                    .compareTo(reportIdKey) == 0) + ">"
                + Lib.toHtmlText(xhtmlReportTemplateItems[i].getReportLabel())
                + "</OPTION>");
      }
      httpResponse.println("</SELECT></TD>");
      // show description of the selected report template
      String reportTemplateDescriptionURL = "/syteto/webadmininterface/"
          + "XhtmlReportTemplateDescriptionIframeWeblet?reportIdKey="
          + urlParameter(reportIdKey);
      httpResponse.println("<TD NOWRAP VALIGN=TOP>");
      // The name reportDescriptionIframe is the target that DisplayTemplateDescription reloads
      // when the selection changes; this initial src shows the description for the preselected
      // key.
      httpResponse
          .println("<iframe src=\""
              + reportTemplateDescriptionURL
              + "\" name=\"reportDescriptionIframe\" style=\"margin-left:10px; margin-right:0px;\" width=\"250\" height=\"110\" marginheight=\"0\" frameborder=\"0\"></iframe>");
      httpResponse.println("</TD>");

      httpResponse.println("</TR>");

      httpResponse
          .println("<TR>");
      // enter additional annotation for the whole test
      httpResponse
          .println("<TD NOWRAP>&nbsp;<B>Override Test Annotation:&nbsp;</B><FONT COLOR=\"RED\"><B>&sup1;</B></FONT>&nbsp;</TD>");
      // Prefilled from the cached result's executors annotation, or left empty when no cached data
      // was found; the edited text is passed on as the annotation parameter.
      httpResponse
          .println("<TD NOWRAP COLSPAN=2><INPUT TYPE=\"TEXT\" NAME=\"annotation\" VALUE=\""
              + Lib.toHtmlText(performanceData == null ? ""
                  : performanceData.getExecutorsAnnotation())
              + "\" SIZE=\"78\"></TD>");
      httpResponse.println("</TR>");

      // enter name of tester
      String testersName = WebAdminHashtable.getString("pdfReportTestersName", "");
      httpResponse
          .println("<TR>");
      httpResponse
          .println("<TD NOWRAP>&nbsp;<B>Your Name:</B>&nbsp;</TD>");
      // Shows the name that an earlier displayPreview request stored under pdfReportTestersName,
      // or an empty field if none was stored.
      httpResponse
          .println("<TD NOWRAP COLSPAN=2><INPUT TYPE=\"TEXT\" NAME=\"pdfReportTestersName\" VALUE=\""
              + Lib.toHtmlText(testersName)
              + "\" SIZE=\"24\"></TD>");
      httpResponse.println("</TR>");

      httpResponse.println("</TABLE>");

      httpResponse
      .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
      httpResponse
          .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      httpResponse
          .println("<INPUT TYPE=SUBMIT VALUE=\"Show Preview &amp; Add Comments\"><BR>");

      httpResponse.println("</FORM>");

      httpResponse
          .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      httpResponse
          .println("&nbsp;<FONT COLOR=RED>&sup1;<SMALL>&nbsp;Annotations of included images can not be overridden</SMALL></FONT><BR>");
      // PopupJavaSetup, defined in the header script, opens the setup window that this note links
      // to.
      httpResponse
          .println("&nbsp;<SMALL>Note: the PDF &quot;Report Branding&quot; (logo, title and footer) can be configured in the Project Navigator <A HREF=\"javascript:PopupJavaSetup()\"><SMALL>Setup Menu</SMALL></A></SMALL>");
    }

    // load the selected report template in an iframe
    if (action.equalsIgnoreCase("displayPreview")) {
      // The annotation comes either from the selection form or from the hidden field that both
      // forms below send back, so it carries over the Clear Comments round trip.
      String annotation = httpRequest.getParameterString("annotation");
      String calledFrom = httpRequest.getParameterString("calledFrom");
      String clearComments = httpRequest.getParameterString("clearComments");
      boolean booClearComments = (clearComments.equalsIgnoreCase("true"));

      // Only the selection form sends calledFrom, so requests from Clear Comments or from the Back
      // link do not overwrite the stored tester name.
      if (calledFrom.equalsIgnoreCase("selectReportTemplate")) {
        // get name of tester
        String testersName = httpRequest.getParameterString("pdfReportTestersName").trim();
        // save name of tester
        WebAdminHashtable.putString("pdfReportTestersName", testersName);
      }

      // Only the Clear Comments form below sends clearComments=true; in that case both the current
      // comment table and the old one are cleared before the preview is written.
      if (booClearComments) {
        // clear comments in cache
        ReportUserCommentTable.clear();
        // clear old comment table
        ReportUserCommentTable.clearOldTable();
      }

      XhtmlReportTemplateList reportTemplateList = new XhtmlReportTemplateList();
      // The template item supplies both the label shown beside the buttons and the URL loaded into
      // the preview iframe.
      XhtmlReportTemplateItem reportTemplateItem = reportTemplateList
          .getReportTemplate(reportIdKey);

      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=99% HEIGHT=89%>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD VALIGN=TOP NOWRAP>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=5 CELLSPACING=0>");
      httpResponse.println("<TR>");
      httpResponse
          .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackDownBig.gif\" WIDTH=15 HEIGHT=16></TD>");
      httpResponse.println("<TD NOWRAP><B>Report Preview</B></TD>");
      httpResponse
          .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackDownBig.gif\" WIDTH=15 HEIGHT=16></TD>");
      // clear comments form ...
      httpResponse.println("<TD NOWRAP>");
      // Posts back to this same step with clearComments=true and with the current key, template
      // and annotation, so the preview page is rebuilt with the same settings.
      httpResponse.println("<FORM NAME=\"clearUserCommentForm\" ACTION=\""
          + httpRequest.getRequest()
          + "\" style=\"display: inline\" METHOD=\"POST\">");
      httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key_0\" VALUE=\""
          + htmlAttribute(key_0) + "\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"reportIdKey\" VALUE=\""
              + htmlAttribute(reportIdKey) + "\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"displayPreview\">");
      httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"annotation\" VALUE=\""
          + Lib.toHtmlText(annotation) + "\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"clearComments\" VALUE=\"true\">");
      httpResponse
          .println("<INPUT TYPE=SUBMIT VALUE=\"Clear Comments\" style=\"background-color:#91D493;\">");
      httpResponse.println("</FORM>");
      httpResponse.println("</TD>");

      httpResponse.println("<TD>&nbsp;&nbsp;&nbsp;</TD>");

      // generate pdf report form ...
      httpResponse.println("<TD NOWRAP>");
      // Before this form posts action=generatePdfReport, its onsubmit handler GetUserCommentFields
      // sends each textarea comment from the preview iframe to the server; the handler ends by
      // returning true, so the submission then goes ahead.
      httpResponse.println("<FORM NAME=\"generateReportForm\" ACTION=\""
          + httpRequest.getRequest()
          + "\" style=\"display: inline\" METHOD=\"POST\" onsubmit=\"return GetUserCommentFields();\">");
      httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key_0\" VALUE=\""
          + htmlAttribute(key_0) + "\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"reportIdKey\" VALUE=\""
              + htmlAttribute(reportIdKey) + "\">");
      httpResponse
          .println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"generatePdfReport\">");
      httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"annotation\" VALUE=\""
          + Lib.toHtmlText(annotation) + "\">");
      httpResponse
          .println("<INPUT TYPE=SUBMIT VALUE=\"&gt;&gt; Generate PDF Report\">");
      httpResponse.println("</FORM>");
      httpResponse.println("</TD>");
      httpResponse
          .println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;["
              + Lib.toHtmlText(reportTemplateItem.getReportLabel()) + "]</TD>");

      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>"); // end of table cell inside HTML table
      httpResponse.println("</TR>");

      httpResponse.println("<TR>");
      httpResponse.println("<TD VALIGN=TOP NOWRAP WIDTH=100% HEIGHT=100%>");

      // generate the report preview in an iframe
      String reportSourceURL = reportTemplateItem.getUrl() + "?key_0="
          + urlParameter(key_0)
          + "&media=screen&annotation="
          + java.net.URLEncoder.encode(annotation);

      // The template URL receives key_0, media=screen and the URL-encoded annotation. The iframe
      // must keep the name detailReportPreviewIframe, because GetUserCommentFields reaches
      // userCommentForm through that name.
      httpResponse
          .println("<iframe src=\""
              + reportSourceURL
              + "\" name=\"detailReportPreviewIframe\" width=\"99%\" height=\"99%\" scrolling=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" style=\"padding-left: 10px;\"></iframe>");

      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      httpResponse.println("</TABLE>");
      
      // JavaScript to get the user comments
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");

      // Walks all elements of userCommentForm inside the preview iframe and, for each textarea,
      // posts one name=value pair, with the value passed through escape.
      httpResponse.println("function GetUserCommentFields() {");
      httpResponse
          .println("for (var x = 0; x < detailReportPreviewIframe.document.userCommentForm.length; x++) {");
      httpResponse
          .println("  if (detailReportPreviewIframe.document.userCommentForm.elements[x].type.toLowerCase() == 'textarea') {");
      httpResponse
          .println("    var userCommentFieldName = detailReportPreviewIframe.document.userCommentForm.elements[x].name;");
      httpResponse
          .println("    var userCommentfieldValue = detailReportPreviewIframe.document.userCommentForm.elements[x].value;");
      httpResponse
          .println("    SetUserCommentFieldInPdfReport(userCommentFieldName + '=' + escape(userCommentfieldValue));");
      httpResponse.println("    }");
      httpResponse.println("}");
      httpResponse.println("return true;");
      httpResponse.println("}");
      httpResponse.println("function SetUserCommentFieldInPdfReport(params) {");
      httpResponse.println("var xmlHttp = null;");
      // Prefers XMLHttpRequest and falls back to two ActiveX objects in turn; if none can be
      // created, xmlHttp stays null and that comment is not sent.
      httpResponse
          .println("if (typeof XMLHttpRequest != 'undefined') {");
      httpResponse.println("    xmlHttp = new XMLHttpRequest();");
      httpResponse.println("}");
      httpResponse.println("if (!xmlHttp) {");
      httpResponse.println("    try {");
      httpResponse
          .println("        xmlHttp  = new ActiveXObject(\"Msxml2.XMLHTTP\");");
      httpResponse.println("    } catch(e) {");
      httpResponse.println("        try {");
      httpResponse
          .println("            xmlHttp  = new ActiveXObject(\"Microsoft.XMLHTTP\");");
      httpResponse.println("        } catch(e) {");
      httpResponse.println("            xmlHttp  = null;");
      httpResponse.println("        }");
      httpResponse.println("    }");
      httpResponse.println("}");
      httpResponse.println("if (xmlHttp) {");
      // The false argument makes each request synchronous, so every comment post completes before
      // GetUserCommentFields returns and the PDF form is submitted.
      httpResponse.println("    xmlHttp.open('POST', '/syteto/report/ReportUserCommentAddWeblet', false);");
      httpResponse.println("    xmlHttp.send(params);");
      httpResponse.println("}");
      httpResponse.println("}");

      httpResponse.println("// -->");
      httpResponse.println("</script>");
    }

    // load XhtmlGeneratePdfReportWeblet in an iframe
    if (action.equalsIgnoreCase("generatePdfReport")) {
      // Taken from the generate form's hidden field, which holds the same annotation that was used
      // for the preview.
      String annotation = httpRequest.getParameterString("annotation");

      XhtmlReportTemplateList reportTemplateList = new XhtmlReportTemplateList();
      XhtmlReportTemplateItem reportTemplateItem = reportTemplateList
          .getReportTemplate(reportIdKey);

      // The template URL is URL-encoded as a whole because it travels as the value of
      // reportTemplateURL inside another URL.
      String reportSourceURL = reportTemplateItem.getUrl();
      String frameReportSourceURL = java.net.URLEncoder
          .encode(reportSourceURL);
      // Templates that are not embedded get a fixed loopback host and port in front, so the PDF
      // weblet receives an absolute URL; embedded templates keep their relative URL.
      if (!reportTemplateItem.isEmbeddedReport()) {
        // report is not embedded: use an absolute local URL
        frameReportSourceURL = java.net.URLEncoder
            .encode("http://127.0.0.1:7990" + reportSourceURL);
      }

      // Passes media=print, where the preview passed media=screen, together with the same key and
      // annotation.
      String url = "/syteto/webadmininterface/XhtmlGeneratePdfReportWeblet"
          + "?reportTemplateURL= "
          + frameReportSourceURL
          + "&key_0="
          + urlParameter(key_0)
          + "&media=print&annotation=" + java.net.URLEncoder.encode(annotation);
      httpResponse
          .println("<iframe src=\""
              + url
              + "\" name=\"detailReportPdfIframe\" width=\"98%\" height=\"89%\" scrolling=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\"></iframe>");
    }

    // Closes the document for every action value, including ones that matched no step.
    htmlFooter(httpResponse);
  }

  /**
   * Reads the request parameters again instead of receiving them from execute, then writes the
   * head, the page scripts and a toolbar table. The toolbar's icon row and label row must contain
   * matching cells.
   */
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse)
      throws IOException {

    String action = httpRequest.getParameterString("action");
    String key_0 = getPerformanceDataKey(httpRequest);
    String reportIdKey = httpRequest.getParameterString("reportIdKey");
    String annotation = httpRequest.getParameterString("annotation");

    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse
        .println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResponse
        .println("<TITLE>PRX: Load Test Result Detail - PDF Report</TITLE>");
    httpResponse
        .println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");

    // The text written here comes from SssiGetHtmlBody, built from the link-colour attributes and
    // the request; htmlFooter later writes </BODY> and </HTML>.
    httpResponse.println(SssiGetHtmlBody.htmlBody(
        "LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));

    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    // bring window to front
    httpResponse.println("window.focus();");

    // About webadmin interface popup
    httpResponse.println("function PopupWindowAboutProxySniffer() {");
    httpResponse
        .println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    // Help popup
    httpResponse.println("function PopupHelp() {");
    httpResponse
        .println("F = window.open(\"/syteto/webadmininterface/htdocs/helpGenerateDetailReport.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupNotImplemented() {");
    httpResponse
        .println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResponse.println("}");

    httpResponse.println("");
    httpResponse.println("function PopupWindowClose() {");
    httpResponse
        .println("if (window.opener && !window.opener.closed) window.opener.focus();");
    httpResponse.println("window.close();");
    httpResponse.println("return false;");
    httpResponse.println("}");

    // Opened by the Setup Menu link in the branding note of the selection step.
    httpResponse.println("function PopupJavaSetup() {");
    httpResponse
        .println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet\", \"DirNavSetup\", \"width=870,height=785,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    // Called by the onchange of the template select: it loops over the options and points
    // reportDescriptionIframe at the description weblet for the selected key.
    httpResponse.println("function DisplayTemplateDescription() {");
    httpResponse
        .println("  for (var x = 0; x < document.selectReportForm.reportIdKey.length; x++)");
    httpResponse
        .println("\tif (document.selectReportForm.reportIdKey.options[x].selected == true)");
    httpResponse
        .println("\t  reportDescriptionIframe.location.href = '/syteto/webadmininterface/XhtmlReportTemplateDescriptionIframeWeblet?reportIdKey=' + document.selectReportForm.reportIdKey.options[x].value;");
    httpResponse.println("}");

    httpResponse.println("// -->");
    httpResponse.println("</script>");

    httpResponse
        .println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    httpResponse
        .println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    httpResponse
        .println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    httpResponse
        .println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Load Test Result Detail - PDF Report</SPAN></TD>");
    httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResponse
        .println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResponse.println("<TR>");
    // Help
    httpResponse
        .println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    httpResponse
        .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    // Refresh
    if (action.length() == 0) {
      // Refresh appears only in the selection step and reloads it with just the result key, so the
      // template choice goes back to the default.
      String url = httpRequest.getRequest() + "?key_0=" + urlParameter(key_0);
      httpResponse
          .println("<TD ALIGN=CENTER><A HREF=\""
              + url
              + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
      httpResponse
          .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    }
    // back
    if (action.length() > 0) {
      // From displayPreview, Back returns to the selection step with the chosen template
      // preselected. From generatePdfReport, it adds action=displayPreview and the annotation,
      // without calledFrom, so the preview is shown again.
      String url = httpRequest.getRequest() + "?key_0=" + urlParameter(key_0)
          + "&reportIdKey=" + urlParameter(reportIdKey);
      if (action.equalsIgnoreCase("generatePdfReport")) {
        url += "&action=displayPreview&annotation="
            + java.net.URLEncoder.encode(annotation);
      }
      httpResponse
          .println("<TD ALIGN=CENTER><A HREF=\""
              + url
              + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" TITLE=\"Back\" WIDTH=20 HEIGHT=14 BORDER=0></A></TD>");
      httpResponse
          .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    }
    // Close
    httpResponse
        .println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    httpResponse
        .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    httpResponse.println("<TR>");
    // Help text
    httpResponse
        .println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    httpResponse
        .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    // Refresh text
    if (action.length() == 0) {
      // Each conditional in this label row mirrors one in the icon row above, so every label sits
      // under its icon.
      httpResponse
          .println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
      httpResponse
          .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    }
    // back text
    if (action.length() > 0) {
      httpResponse
          .println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Back</SPAN></TD>");
      httpResponse
          .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    }
    // Close text
    httpResponse
        .println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    httpResponse
        .println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD>");
    httpResponse.println("</TR></TABLE>");
    httpResponse.println("<HR SIZE=1>");
  }

  private void htmlFooter(HttpResponse httpResponse) {
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }

  /**
   * Returns the value of the first parameter whose name starts with key_, in the order
   * getParameterNames gives them; for example, a request with key_3=abc gives abc. Returns null
   * when no such parameter exists.
   */
  private String getPerformanceDataKey(HttpRequest httpRequest) {
    String[] attributeNames = httpRequest.getParameterNames();
    // search attributes for key_
    for (int i = 0; i < attributeNames.length; i++) {
      if (attributeNames[i].startsWith("key_")) {
        return httpRequest.getParameter(attributeNames[i]);
      }
    }
    return null;
  }

  /**
   * Looks the key up in AnalyseLoadtestResultCache and returns that item's PerformanceData, or
   * null when no item is found for the key.
   */
  private PerformanceData getPerformanceDataFromCache(String key_0) {
    PerformanceData performanceData = null;
    AnalyseLoadtestResultCacheItem analyseLoadtestResultCacheItem = AnalyseLoadtestResultCache
        .getItem(key_0);
    if (analyseLoadtestResultCacheItem != null) {
      performanceData = analyseLoadtestResultCacheItem.getPerformanceData();
    }
    return performanceData;
  }

  /**
   * The leading space lets the result be appended right after the closing quote of the VALUE
   * attribute; false gives an empty string, which leaves the option tag unchanged.
   */
  private static String selected(boolean bSelected) {
    return (bSelected == false ? "" : " SELECTED");
  }

  /**
   * String.valueOf turns a null key into the text null before the HTML escaping, so a missing key
   * still produces an attribute value.
   */
  private static String htmlAttribute(String value) {
    return Lib.toHtmlText(String.valueOf(value));
  }

  /**
   * Handles null the same way as htmlAttribute, then encodes with the one-argument
   * URLEncoder.encode, which uses the platform default charset; for example, a b&c becomes
   * a+b%26c.
   */
  private static String urlParameter(String value) {
    return URLEncoder.encode(String.valueOf(value));
  }
}
