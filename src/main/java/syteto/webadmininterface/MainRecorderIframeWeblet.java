/*
 * Builds the HTML shown inside the recorder's inline frame. It reads view and filter parameters,
 * sends collapse and cleanup commands to the proxy admin service through ProxyAdminNetCmd, and
 * fetches the recorded data records. Before the listing it may add two notices: a cookie warning
 * for the first request-carrying record of data type 10, and a plug-in update form. That form
 * posts the current filters back to this same weblet with updatePlugins=1, and the next call then
 * applies the update before checking again. The listing text comes from SssiGetRecordVector,
 * followed by optional scripts that scroll to a record anchor.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;

import java.util.Vector;

public class MainRecorderIframeWeblet implements HttpdWebletInterface
{

  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
    Key  licenseKey;
    licenseKey      = ProxySnifferSettings.key;

    // Without a key the page is only an empty styled body, and the method returns before any
    // command is sent to the admin host.
    if (licenseKey == null)
      {
        httpResponse.println("<HTML>");
        httpResponse.println("<HEAD>");
        httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResponse.println("</HEAD>");
        httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" "+
                                                      "MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ",
                                                      httpRequest));
        httpResponse.println("</BODY>");
        httpResponse.println("</HTML>");
        return;
      }

    ProxyAdminNetCmd  netCmd;
    // Every later record query and update in this request goes to the host and port held in
    // WebAdmin.
    netCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    
    String  viewMode;
    viewMode           = httpRequest.getParameterString("viewMode");
  
    boolean  filterBinary;
    boolean  filterCache;
    boolean  filterError; 
    boolean  filterNoRedirections;
    boolean  filterNoHtmlText;
    boolean  collapse;
    int      cIndex;
    cIndex  = -1;
    
    // Only the value 1 turns a filter on; any other number leaves it off. booleanToInt writes the
    // same 1/0 back into the update form, so a round trip keeps each filter unchanged.
    filterBinary         = httpRequest.getParameterAsInt("filterBinary")        == 1;
    filterCache          = httpRequest.getParameterAsInt("filterCache")         == 1;
    filterError          = httpRequest.getParameterAsInt("filterError")         == 1;
    filterNoRedirections = httpRequest.getParameterAsInt("filterNoRedirections") == 1;
    filterNoHtmlText     = httpRequest.getParameterAsInt("filterNoHtmlText")    == 1;

    String  filterHost;
    filterHost           = httpRequest.getParameterString("filterHost");

 
    // The toggle runs only when a collapse parameter is present. cIndex then keeps the requested
    // index so the page can scroll back to it; otherwise it stays -1 and no scroll script is
    // emitted.
    if (httpRequest.getParameter("collapse") != null)
      {
        collapse         = httpRequest.getParameterAsInt("collapse") == 1;
        cIndex           = httpRequest.getParameterAsInt("cIndex");
        netCmd.setCollapsedPageBreak(cIndex, collapse);
      }

    // The collapse toggle and this cleanup both run before getRecordVector, so the records are
    // fetched after both commands have been sent.
    netCmd.cleanupPageBreakActions();

    Vector netCmdVector;
    netCmdVector = netCmd.getRecordVector();

    int  i;
    
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" "+
                                                  "MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ",
                                                  httpRequest));
    // Each helper opens a named window, so repeated clicks reuse that window.
    // PopupWindowManageItem and PopupWindowManageItemDetail share the name "ManageItem" and
    // therefore the same window.
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");

    httpResponse.println("function PopupWindowDeletePage(dataRecordId) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDeletePageWeblet?startDataRecordId=\" + dataRecordId, \"MainMenuDeletePage\", \"width=580,height=600,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupWindowDeleteUrl(dataRecordId) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDeleteUrlWeblet?startDataRecordId=\" + dataRecordId, \"MainMenuDeleteUrl\", \"width=835,height=530,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowManageItem(index) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet?index=\" + index, \"ManageItem\", \"width=640,height=760,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowPageBreakScreenshot(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPageBreakScreenshotWeblet\" + params, \"PageBreakScreenshot\", \"width=730,height=480,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowManageUrlItem(dataRecordId) {");
    httpResponse.println("  F = window.open(\"/syteto/webadmininterface/PopupManageUrlItemWeblet?dataRecordId=\" + dataRecordId, \"ManageUrlItem\", \"width=580,height=310,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowManageItemDetail(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet\" + params, \"ManageItem\", \"width=640,height=760,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupDataRecordTimes(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDataRecordTimesWeblet\" + params, \"DataRecordTimes\", \"width=700,height=325,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowItemDetails(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1100,height=830,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupModifyContentTest(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=720,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
 
    
    httpResponse.println("// -->");
    httpResponse.println("</script>");
    
    int    updatePlugins;
    updatePlugins  = httpRequest.getParameterAsInt("updatePlugins");

    // This value arrives from the hidden field of the update form below. The handler is read,
    // updated, and written back through netCmd. This happens before the needUpdate check further
    // down, which fetches the handler again and so sees the updated state.
    if (updatePlugins == 1)
      {
        ProxySnifferVarSourceHandler  varSourceHandler;
        varSourceHandler = netCmd.getVarSourceHandler();

        CheckUpdatedLoadtestPlugins.doVarSourceHandlerUpdate(varSourceHandler);

        netCmd.setVarSourceHandler(varSourceHandler);
      }

    
    // With no records, neither the cookie warning nor the plug-in notice is produced.
    if (netCmdVector.size() > 0)
      {
        for (i = 0; i < netCmdVector.size(); i ++)
          {
            ProxyDataRecord  netCmdRecord;
            netCmdRecord = (ProxyDataRecord) netCmdVector.elementAt(i);

            // The loop stops at the first record of data type 10 that has an HTTP request, whether
            // or not a cookie is present. Only that one request is checked for a cookie header.
            if (netCmdRecord.getDataType() == 10)
              {
                if (netCmdRecord.hasHttpRequest())
                  {
                    if (netCmdRecord.getHttpRequest().getHeaderField("cookie") != null)
                      {
                        httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
                        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                        httpResponse.println("<TR>");
                        httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
                        httpResponse.println("<TD NOWRAP VALIGN=TOP><B>The first recorded HTTP/S request transmits a cookie <FONT COLOR=\"RED\">to</FONT> the web server.</B><BR>");
                       
                        httpResponse.println("The execution of the generated load test program may fail because the simulated users are starting with an empty cookie store.<BR>");
                        httpResponse.println("All cookies should first be received from a web server response before they are used in succeeding requests.</TD>");
                        httpResponse.println("</TR>");

                        httpResponse.println("<TR>");
                        httpResponse.println("<TD COLSPAN=2>&nbsp;</TD>");
                        httpResponse.println("</TR>");

                        httpResponse.println("<TR>");
                        httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Advice:</FONT></B>&nbsp;&nbsp;</TD>");
                        httpResponse.println("<TD NOWRAP VALIGN=TOP>Proceed as follows:<BR>");

                        // The 1-by-6 pixel image adds a small vertical gap before each advice
                        // step.
                        httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
                        httpResponse.print("1. Stop the recording of your web surfing session and delete (reset) all recorded data.<BR>");

                        httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
                        httpResponse.print("2. Clear all cookies in the web browser and clear also the web browser cache. &sup1;<BR>");

                        httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
                        httpResponse.print("3. Start recording again and repeat the recording of your web surfing session from scratch.<BR>");

                        httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
                        httpResponse.print("&sup1;&nbsp;&nbsp;<SPAN class=\"smallFormText\">If you are using Microsoft Internet Explorer (IE), you have additionally to close all web browser windows and then to restart the web browser again.<BR>");
                        httpResponse.print("&nbsp;&nbsp;&nbsp;After that, it may be necessary to clear a second time all cookies in the IE web browser.</SPAN>");

                        httpResponse.println("</TD>");
                        httpResponse.println("</TR>");
                        
                        httpResponse.println("<TR>");
                        httpResponse.println("<TD COLSPAN=2 class=\"smallFormText\"><HR SIZE=1><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>Note: in the unusual case that a cookie is set by the web browser itself (by executing received JavaScript code) - or if you want to predefine a cookie - you can use<BR>"+
                                             "the &quot;Cookie Injector&quot; plug-in which can be configured from the &quot;URL Details / Var Handler&quot; menu.</TD>");
                        httpResponse.println("</TR>");
                        httpResponse.println("</TABLE>");
                        httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
                      }
                    break;
                  }
              }
          }
      }

    if (netCmdVector.size() > 0)
      {
        ProxySnifferVarSourceHandler  varSourceHandler;
        varSourceHandler = netCmd.getVarSourceHandler();

        CheckUpdatedLoadtestPlugins  checkUpdatedLoadtestPlugins;
        checkUpdatedLoadtestPlugins = new CheckUpdatedLoadtestPlugins(varSourceHandler);

        // The notice and its form appear only when CheckUpdatedLoadtestPlugins reports that the
        // current handler needs an update.
        if (checkUpdatedLoadtestPlugins.needUpdate())
          {
            httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
            httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
            httpResponse.println("<TD NOWRAP COLSPAN=3><B>updates for one ore more load test plug-ins are available</B></TD>");
            httpResponse.println("</TR>");
            
            httpResponse.println("<TR>");
            httpResponse.println("<TD>&nbsp;</TD>");
            httpResponse.println("<TD NOWRAP>It is recommended to update the current web session with the new plug-in classes:</TD>");
            httpResponse.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
            httpResponse.print("<TD NOWRAP>");
            // The form posts to the same request path and re-sends viewMode, every filter and
            // filterHost. The refreshed page therefore keeps the current view while applying
            // updatePlugins=1.
            httpResponse.println("<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=\"POST\">");
                            
            // Free-text parameters pass through htmlAttributeValue, so a quote in them cannot end
            // the VALUE attribute early.
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"viewMode\" VALUE=\""+htmlAttributeValue(viewMode)+"\">");
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filterBinary\" VALUE=\""+booleanToInt(filterBinary)+"\">");
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filterCache\" VALUE=\""+booleanToInt(filterCache)+"\">");
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filterError\" VALUE=\""+booleanToInt(filterError)+"\">");
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filterNoRedirections\" VALUE=\""+booleanToInt(filterNoRedirections)+"\">");
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filterNoHtmlText\" VALUE=\""+booleanToInt(filterNoHtmlText)+"\">");
            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"filterHost\" VALUE=\""+htmlAttributeValue(filterHost)+"\">");

            httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"updatePlugins\" VALUE=\"1\">");
            httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Update Plug-ins\" class=\"smallFormText\">");
            
            httpResponse.println("</FORM>");
            httpResponse.println("</TD>");
            httpResponse.println("</TR>");
            httpResponse.println("</TABLE>");
            httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
          }
      }

    
    String  str;    
    StringBuffer output;
    output = new StringBuffer(4096);

    // The view mode is matched without regard to case. "recorder" and "compiler" select the two
    // outputs, and any other value leaves the buffer empty, so no listing is printed.
    if (viewMode.equalsIgnoreCase("recorder"))
      {
        str     = SssiGetRecordVector.doRecorderOutput(httpRequest, viewMode, netCmdVector,
                                                       filterBinary, filterCache, filterError, filterNoRedirections, filterNoHtmlText, filterHost, licenseKey);
        output.append(str);
      }

    if (viewMode.equalsIgnoreCase("compiler"))
      {
        str     = SssiGetRecordVector.doCompilerOutput(httpRequest, viewMode, netCmdVector,
                                                       filterBinary, filterCache, filterError, filterNoRedirections, filterNoHtmlText, filterHost, licenseKey);
        output.append(str);
      }

    httpResponse.print(output.toString());

    // cIndex is set only when a collapse toggle was requested. The page then jumps straight back
    // to the anchor of the toggled record, for example "#index12".
    if (cIndex != -1)
      {
        httpResponse.println("<script type=\"text/javascript\">");
        httpResponse.println("<!--");
        httpResponse.println("window.location.href = \"#index"+cIndex+"\";");
        httpResponse.println("// -->");
        httpResponse.println("</script>");        
      }

    int  MainRecorderIframePosition;
    // The stored position is read with a default of -1 and removed once used, so only the next
    // page load jumps to it. The jump waits 1000 ms through setTimeout, so it runs after any
    // immediate cIndex jump above.
    MainRecorderIframePosition  = WebAdminHashtable.getInt("MainRecorderIframePosition", -1);
    
    if (MainRecorderIframePosition >= 0)
      {
        WebAdminHashtable.removeAttribute("MainRecorderIframePosition");

        httpResponse.println("<script type=\"text/javascript\">");
        httpResponse.println("<!--");
        httpResponse.println("function jumpLater() { ");
        httpResponse.println("window.location.href = \"#index"+MainRecorderIframePosition+"\";");
        httpResponse.println("}");
        httpResponse.println("window.setTimeout(\"jumpLater()\", 1000);");
        httpResponse.println("// -->");
        httpResponse.println("</script>");
      }

    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }
  
  /**
   * Maps true to 1 and false to 0, matching the "== 1" test used when the filters are parsed.
   */
  private static int booleanToInt(boolean b)
  {
    if (b)
      {
        return 1;
      }
    
    return 0;
  }

  // escapes a request value for use inside a double-quoted HTML attribute
  private static String htmlAttributeValue(String value)
  {
    // String.valueOf on a null reference yields the text "null", so an absent parameter is written
    // into the hidden field as those four letters.
    if (value == null)
      {
        return String.valueOf(value);
      }

    StringBuffer escaped;
    escaped = new StringBuffer(value.length());
    // Each of the five markup-significant characters becomes an entity; for example, a"b<c becomes
    // a&quot;b&lt;c. All other characters are copied as they are.
    for (int x = 0; x < value.length(); x ++)
      {
        char c = value.charAt(x);
        switch (c)
          {
            case '&':  escaped.append("&amp;");  break;
            case '<':  escaped.append("&lt;");   break;
            case '>':  escaped.append("&gt;");   break;
            case '"':  escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;");  break;
            default:   escaped.append(c);
          }
      }
    return escaped.toString();
  }

}
