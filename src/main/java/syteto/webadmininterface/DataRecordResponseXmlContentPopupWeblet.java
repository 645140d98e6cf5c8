/*
 * Renders a popup HTML page for one recorded HTTP response whose content is XML. The page shows
 * its size and content subtype, links to content testing and download, and an iframe that loads
 * the body from a separate weblet. execute reads displayIndex from the request, loads the
 * session's display list cache, and takes the proxy data record at that index. It then writes, in
 * order, htmlHeader (head, scripts, title bar), the content table, and htmlFooter. The three
 * writers share only the response stream and displayIndex, so their call order fixes the document
 * structure.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.StringTokenizer;

public class DataRecordResponseXmlContentPopupWeblet implements HttpdWebletInterface {
  private static final String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

  private static final int IFRAME_WIDTH = 500;
  private static final int IFRAME_HEIGHT = 500;

  public void execute(HttpRequest oIn, HttpResponse oOut, HttpdProperties prop) throws Exception {
    int displayIndex = oIn.getParameterAsInt("displayIndex");
    
    DisplayListCache oDisplayListCache = new DisplayListCache();
    // The cache must be filled from the session before get is called, because the record is looked
    // up by the display index this request carries.
    oDisplayListCache.getFromSession(oIn);
    
    ProxyDataRecord dataRec = oDisplayListCache.get(displayIndex).getProxyDataRecord();
    syteto.proxysniffer.HttpResponse httpResponse = dataRec.getHttpResponse();

    // The header is written before any table markup because it opens the HTML, HEAD and BODY
    // elements and defines the JavaScript functions that the links below call.
    htmlHeader(oIn, oOut, displayIndex);

    //---- Http Response Content XML ----

    String contentType = httpResponse.getContentType();
    int contentLen = httpResponse.getContentLength();
    oOut.print("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>\r\n");
    oOut.print("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP>");
    oOut.print("&nbsp;<B>HTTP Response Content</B>&nbsp;<IMG SRC=\"" +ARROW_BLACK_LEFT +"\" WIDTH=11 HEIGHT=10>");
    oOut.print("&nbsp;&nbsp;&nbsp;&nbsp;<B>" +Lib.formatInt(contentLen) +" Bytes</B>");
    if (contentType != null) {
      // Splitting on slash keeps only the subtype for display. For example, "application/xml"
      // gives the tokens "application" and "xml", and "xml" is printed. For
      // "text/xml;charset=utf-8" the second token is "xml;charset=utf-8", so parameters stay
      // attached.
      StringTokenizer stringTokenizer = new StringTokenizer(contentType, "/");
      if (stringTokenizer.countTokens() == 1) {
        // content type without a subtype
        oOut.print("&nbsp;<B>" +escapeHtml(contentType) +"</B>");
      } else {
        // Discards the main type token so the next call returns the subtype.
        stringTokenizer.nextToken();
        oOut.print("&nbsp;<B>" +escapeHtml(stringTokenizer.nextToken()) +"</B>");
      }
    }
    // Passes both the record id and the display index to PopupModifyContentTest, which htmlHeader
    // defines. That function appends this query string to the test weblet's URL.
    oOut.print("&nbsp;<A HREF=\"javascript:PopupModifyContentTest('?id=" +dataRec.getId() +"&displayIndex=" +displayIndex +"')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallCompilerIcon12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Response Verification\"></A>&nbsp;");
    oOut.print("&nbsp;&nbsp;&nbsp;<A HREF=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?displayIndex=" +displayIndex +"&download=1\"><B>Download</B></A>");
    oOut.print("</TD></TR>\r\n");
    oOut.print("<TR><TD>\r\n");
    // The content itself is not written here. The iframe fetches it from another weblet, keyed by
    // the same displayIndex.
    String url = "/syteto/webadmininterface/DataRecordResponseXmlContentIframeWeblet?displayIndex=" +displayIndex;
    // The width is a literal 100% so the frame fills the table cell. Only the height uses the
    // 500-pixel constant.
    oOut.print("<IFRAME SRC=\"" +url +"\" WIDTH=\"" +"100%" +"\" HEIGHT=\"" +IFRAME_HEIGHT +"\" SCROLLING=\"yes\"" +
             " marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseContentIframe\"></IFRAME>\r\n");
    oOut.print("</TD></TR>\r\n");
    oOut.print("</TABLE>\r\n");

    htmlFooter(oOut);
  }

  private void htmlHeader(HttpRequest oIn, HttpResponse oOut, int displayIndex) throws IOException {

    //---- header ----

    oOut.println("<HTML>");
    oOut.println("<HEAD>");
    // Declares ISO-8859-1 as the page charset. EXPIRES set to 0 asks the browser not to reuse a
    // cached copy.
    oOut.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    oOut.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    oOut.println("<TITLE>PRX: " +displayIndex +" - XML Response Content</TITLE>");
    
oOut.println("<STYLE TYPE=\"text/css\">"); 
oOut.println("<!--"); 
oOut.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }"); 
oOut.println(".ctrCnt { font-size: 8pt; font-family: Arial, Helvetica; }"); 
oOut.println(".sub { width:60px; font-size: 8pt; font-family: Arial, Helvetica; }"); 
oOut.println("//-->"); 
oOut.println("</STYLE>"); 

oOut.println("</HEAD>");

    // The BODY that htmlFooter closes is opened by the markup returned here, which is built from
    // these link color attributes and the request.
    oOut.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", oIn));
    
oOut.println("<script type=\"text/javascript\">");
oOut.println("<!--");

    // Brings the popup to the front, which matters when it was reused behind another window.
    oOut.println("window.focus();");
    oOut.println("function PopupWindowAboutProxySniffer() {");
    oOut.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    oOut.println("}");
    oOut.println("function PopupHelp() {");
    oOut.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    oOut.println("}");
    oOut.println("function PopupNotImplemented() {");
    oOut.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    oOut.println("}");
    oOut.println("function PopupWindowClose() {");
    // Returns focus to the opener only if it still exists and is open, then closes the popup.
    // Returning false stops the link from navigating.
    oOut.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    oOut.println("window.close();");
    oOut.println("return false;");
    oOut.println("}");
    oOut.println("");
    oOut.println("function PopupModifyContentTest(params) {");
    oOut.println("F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=720,resizable=yes,scrollbars=yes\");");
    oOut.println("}");

    oOut.println("function PopupWindowItemDetails(params) {");
    oOut.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1100,height=830,resizable=yes,scrollbars=yes\");");
    oOut.println("}");

    // The current displayIndex is embedded server-side into the generated script. The extractor
    // context is passed through encodeURIComponent so its ampersands and equals signs survive as
    // one query parameter of the details popup.
    oOut.println("function callXmlVarExtractor(params)  {");
    oOut.println("varHandlerContext = \'&action=extractVarMenu&varExtractorType=23&\' + params;");
    oOut.println("PopupWindowItemDetails('?displayIndex=" +displayIndex +"&varHandlerContextEncoded=' + encodeURIComponent(varHandlerContext));");
    oOut.println("}");

oOut.println("// -->");
oOut.println("</script>");

    oOut.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    oOut.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    oOut.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    oOut.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Item " +displayIndex +": XML Response Content</B></FONT></TD>");

    // [X] close button
    oOut.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    oOut.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

    oOut.println("<TR>");
    oOut.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    oOut.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    oOut.println("</TR>");

    oOut.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

    oOut.println("<TR>");
    oOut.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    oOut.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    oOut.println("</TR>");

    oOut.println("</TABLE>");
    oOut.println("</TD>");

    oOut.println("</TR></TABLE>");

    oOut.println("<HR SIZE=1>");
    
    oOut.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
  } // htmlHeader

  /**
   * Closes the elements that htmlHeader opened. It must be the last thing written.
   */
  private void htmlFooter(HttpResponse oOut) {
    oOut.println("</BODY>");
    oOut.println("</HTML>");
  } // htmlFooter

  /**
   * Replaces the five HTML-special characters with entities and copies every other character
   * unchanged. For example, "a<b&c" becomes "a&lt;b&amp;c". The builder starts at the input length
   * and grows when entities are added. The argument must not be null, because its length is read
   * first.
   */
  private static String escapeHtml(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
