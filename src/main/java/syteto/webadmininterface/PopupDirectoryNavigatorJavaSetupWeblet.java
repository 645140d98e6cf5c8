/*
 * Renders and handles a popup form for the Java compiler, interpreter, source editor and PDF
 * report branding settings. execute writes the page head, starts from the settings held by
 * WebAdmin and, when the posted action is "store", builds a new settings object from the request,
 * can replace its IP list with the local host's addresses, saves it through WebAdmin and sets a
 * status message. The form is then filled from whichever settings object jsetup holds at that
 * point. It posts back to the same path with action=store, so each Apply runs through execute
 * again. htmlHeader has to run before any form output and htmlFooter last, because between them
 * they open and close the HTML document.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Weblet behind the Java Setup popup; it holds no fields, so each request builds its page only
 * from the request, WebAdmin's settings and the dynaTrace setup read from disk.
 */
public class PopupDirectoryNavigatorJavaSetupWeblet implements HttpdWebletInterface 
{
    /**
     * Handles both the first display (no store action) and each Apply submit, writing the whole
     * HTML page to httpResponse.
     */
    public void execute (HttpRequest request, HttpResponse httpResponse, HttpdProperties properties) 
                    throws Exception {
        //-----------
        // read form request
        htmlHeader (request, httpResponse);
        
        // Starts from the stored settings, so a plain display shows the saved values; the store
        // branch may replace this reference.
        WebAdminJavaSetup jsetup = WebAdmin.getWebAdminJavaSetup();
        String action   = request.getParameterString ("action");
        // A message passed in by the caller is HTML-escaped before it reaches the red status cell;
        // a store attempt overwrites it with a result or an error text.
        String msg      = Lib.toHtmlText(request.getParameterString ("actionMessage"));
        // Only the value "store", in any letter case, saves anything; any other value just renders
        // the form.
        if (action.equalsIgnoreCase ("store")) {
            try {
                // If this constructor throws, jsetup keeps the stored settings, so the form shows
                // the saved values next to the error; if a later step throws, the form shows the
                // newly built values instead.
                jsetup = new WebAdminJavaSetup (request);
                // The checkbox posts 1 only when ticked, and the form always renders it unticked,
                // so auto-detection runs once per submit and is not remembered.
                if (request.getParameterAsInt("ipAutoDetect") == 1) {
                    // Resolves every address bound to the local host name, which may be more than
                    // one on a multi-homed machine.
                    InetAddress[] iAddress = InetAddress.getAllByName (InetAddress.getLocalHost().getHostName());
                    // 512 is only the starting capacity; the buffer grows if the address list is
                    // longer.
                    StringBuffer buffer = new StringBuffer (512);
                    for (int i = 0; i < iAddress.length; i++) {
                        // The separator goes before every entry except the first, so two addresses
                        // A and B give "A, B" with no trailing comma, the format described in the
                        // second footnote.
                        if (i > 0) {
                            buffer.append (", ");
                        }
                        buffer.append (iAddress[i].getHostAddress());
                    }
                    // Replaces whatever the user typed into the IP address field.
                    jsetup.javaVirtualIpAddresses = buffer.toString();
                }
                // The confirmation below reads the file path back from WebAdmin after this call,
                // so it names the file the saved object reports.
                WebAdmin.setWebAdminJavaSetup (jsetup);
                // The same SSL-enabled check that marks PDF branding as unsupported further down
                // decides whether the message mentions report branding.
                if (ProxySnifferSettings.key.isSslEnabled()) {
                	msg = "Java&trade; Setup and Report Branding saved to file "
                    + WebAdmin.getWebAdminJavaSetup().getLastFilePath();
                } else {
                	msg = "Java&trade; Setup saved to file "
                    + WebAdmin.getWebAdminJavaSetup().getLastFilePath();
                }
            } catch (Exception e) {
                // Any exception from building, auto-detecting or saving becomes the message; ""+e
                // yields the exception's toString, which is escaped because it is shown as HTML.
                msg = Lib.toHtmlText(""+e);
            }
        }
        //----------
        // HTML response
        httpResponse.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
        // Posting to the current request path sends the submit back to this weblet, which sees
        // action=store through the hidden field below.
        httpResponse.println ("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"store\">");
        httpResponse.println ("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
        httpResponse.println ("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>Java&trade; Compiler</B>&nbsp;</TD></TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Java Compiler Invocation (Path)&nbsp;</TD>");
        // Each stored value is escaped with Lib.toHtmlText so quotes or angle brackets in a path
        // cannot end the VALUE attribute early.
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javacPath\" VALUE=\"" + Lib.toHtmlText(jsetup.javacPath) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;CLASSPATH&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javacClasspath\" VALUE=\"" + Lib.toHtmlText(jsetup.javacClasspath) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;Compiler Options&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javacOptions\" VALUE=\"" + Lib.toHtmlText(jsetup.javacOptions) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("</TABLE>");
        httpResponse.println ("<P>");
        httpResponse.println ("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
        httpResponse.println ("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>Java&trade; Interpreter</B>&nbsp;&nbsp;&nbsp;(used by local Exec Agent)&nbsp;</TD></TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Java Interpreter Invocation (Path)&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaPath\" VALUE=\"" + Lib.toHtmlText(jsetup.javaPath) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;CLASSPATH&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaClasspath\" VALUE=\"" + Lib.toHtmlText(jsetup.javaClasspath) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;-Xbootclasspath/p:&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaBootclasspath\" VALUE=\"" + Lib.toHtmlText(jsetup.javaBootclasspath) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;-Xmx (Megabytes)&nbsp;&sup1;&nbsp;</TD>");
        // The heap choices are fixed; -1 stands for the JRE default, and a stored value not in
        // this list marks no option, so the browser shows the first one and a submit would post
        // -1.
        httpResponse.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"javaXmx\" SIZE=\"1\">");
        // selected() adds the SELECTED attribute only to the option that equals the current
        // javaXmx.
        httpResponse.println ("<OPTION VALUE=\"-1\"" + selected (jsetup.javaXmx == -1) + ">JRE default</OPTION>");
        httpResponse.println ("<OPTION VALUE=\"64\"" + selected (jsetup.javaXmx == 64) + ">64</OPTION>");
        httpResponse.println ("<OPTION VALUE=\"128\"" + selected (jsetup.javaXmx == 128) + ">128</OPTION>");
        httpResponse.println ("<OPTION VALUE=\"256\"" + selected (jsetup.javaXmx == 256) + ">256</OPTION>");
        httpResponse.println ("<OPTION VALUE=\"512\"" + selected (jsetup.javaXmx == 512) + ">512</OPTION>");
        httpResponse.println ("<OPTION VALUE=\"1024\"" + selected (jsetup.javaXmx == 1024) + ">1024</OPTION>");
        httpResponse.println ("<OPTION VALUE=\"1500\"" + selected (jsetup.javaXmx == 1500) + ">1500</OPTION>");
        httpResponse.println ("</SELECT>&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;Interpreter Options&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaOptions\" VALUE=\"" + Lib.toHtmlText(jsetup.javaOptions) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP>&nbsp;Local Exec Agent IP Addresses&nbsp;&sup2;&nbsp;</TD>");
        // print instead of println keeps the nested table cells on one line, so no whitespace is
        // inserted between the text field, checkbox and label.
        httpResponse.print   ("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.print   ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=90 MAXLENGTH=4096 NAME=\"javaVirtualIpAddresses\" VALUE=\"" + Lib.toHtmlText(jsetup.javaVirtualIpAddresses) + "\">&nbsp;</TD>");
        // Rendered without CHECKED on purpose of the one-shot behaviour handled in the store
        // branch.
        httpResponse.print   ("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"ipAutoDetect\" VALUE=\"1\"></TD>");
        httpResponse.print   ("<TD NOWRAP>Auto Detect&nbsp;&nbsp;</TD>");
        httpResponse.println ("</TR></TABLE></TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("</TABLE>");
        httpResponse.println ("&sup1; <SMALL>Increase this value if you get a java.lang.OutOfMemory Exception when executing a load test.</SMALL><BR>");
        httpResponse.println ("&sup2; <SMALL>Default: leave blank. Enter only values if the local Exec Agent can use multiple own (client) IP addresses when executing a load test.<BR>&nbsp;&nbsp;Format: &#060;ip addr 1&#062;, &#060;ip addr 2&#062;, &#060;ip addr 3&#062; ... Start in such a case the load test program with the additional option \"-multihomed\" </SMALL> ");
        httpResponse.println ("<P>");
        httpResponse.println ("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
        httpResponse.println ("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#CCCCCC\">&nbsp;<B>Source Code Editor</B>&nbsp;</TD></TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Java Editor (Path)&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"javaEditor\" VALUE=\"" + Lib.toHtmlText(jsetup.javaEditor) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("</TABLE>");
        httpResponse.println ("<P>");
        httpResponse.println ("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
        
        // Stays empty when the key is null or SSL is enabled, so the branding header then carries
        // no warning.
        String title4pdf = "";
        // Checks key for null before use, so a missing key just omits the label.
        if (ProxySnifferSettings.key != null && ProxySnifferSettings.key.isSslEnabled() == false) {
            // free version does not support PDF reports
            title4pdf = "<FONT COLOR=\"RED\"> - not supported by free edition</FONT>&nbsp;";
        }
        
        httpResponse.println ("<TR><TD NOWRAP COLSPAN=2 HEIGHT=22 BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">&nbsp;<B>PDF Report Branding</B>&nbsp;"
                + title4pdf
                + "</TD></TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Logo (*.gif: 350 x 300 pixels)&nbsp;&sup3;&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=2048 NAME=\"reportLogo\" VALUE=\"" + Lib.toHtmlText(jsetup.reportLogo) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Footer on First Page&nbsp;</TD>");
        // Report texts are capped at 512 characters, paths and URLs at 2048, and the IP list at
        // 4096.
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportFirstPageFooter\" VALUE=\"" + Lib.toHtmlText(jsetup.reportFirstPageFooter) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Detail Report Title&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportDetailTitle\" VALUE=\"" + Lib.toHtmlText(jsetup.reportDetailTitle) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Load Curves Report Title&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportSummaryTitle\" VALUE=\"" + Lib.toHtmlText(jsetup.reportSummaryTitle) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("<TR BGCOLOR=\"#EEEEEE\">");
        httpResponse.println ("<TD NOWRAP WIDTH=190>&nbsp;Comparison Report Title&nbsp;</TD>");
        httpResponse.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=108 MAXLENGTH=512 NAME=\"reportComparisonTitle\" VALUE=\"" + Lib.toHtmlText(jsetup.reportComparisonTitle) + "\">&nbsp;</TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("</TABLE>");
        httpResponse.println ("&sup3; <SMALL>Enter URL for image. Windows example to set a local image: file:///C:/images/LoadTestReportLogo.gif</SMALL>");

        httpResponse.println ("<P>");
        httpResponse.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println ("<TR>");
        httpResponse.println ("<TD WIDTH=200><INPUT TYPE=SUBMIT VALUE=\"Apply\"></TD>");
        // msg is inserted as is because it holds either escaped text or fixed markup such as the
        // &trade; entity.
        httpResponse.println ("<TD NOWRAP><FONT COLOR=RED>" + msg + "</FONT></TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("</TABLE>");
        httpResponse.println ("</FORM>");

        httpResponse.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");
        // The empty-value rule in this hint is carried out by the settings object, not by this
        // weblet.
        httpResponse.println ("<I>Hint: default values are applied by entering an empty/blank value into the input fields.</I><BR>");
        // Closes the BODY and HTML opened in htmlHeader.
        htmlFooter (httpResponse);
    }
    /**
     * Writes the document head, the body tag, the popup JavaScript helpers and the title bar with
     * Help, dynaTrace and Close icons.
     */
    private void htmlHeader (HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
        // Read from disk on every render, so the icon reflects a change just made in the dynaTrace
        // setup popup.
        WebAdminDynaTraceSetup wadts = WebAdminDynaTraceSetup.readFromDisk();
        String dynaTraceIcon = "/syteto/webadmininterface/htdocs/dynaTraceActiveIcon.gif";
        if (wadts.getEnableDynaTraceOnGUI() == false) {
        	dynaTraceIcon = "/syteto/webadmininterface/htdocs/dynaTraceInactiveIcon.gif";
        }
        httpResponse.println ("<HTML>");
        httpResponse.println ("<HEAD>");
        // Declares ISO-8859-1, and EXPIRES 0 tells the browser not to reuse a cached copy, so
        // reopening the popup shows current settings.
        httpResponse.println ("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResponse.println ("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        httpResponse.println ("<TITLE>PRX: Java&trade; Setup and Report Branding</TITLE>");
        httpResponse.println ("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResponse.println ("</HEAD>");
        // The opening body tag, with blue link colours, comes from this call rather than being
        // written here.
        httpResponse.println (SssiGetHtmlBody.htmlBody ("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
        httpResponse.println ("<script type=\"text/javascript\">");
        httpResponse.println ("<!--");
        // Brings the popup to the front each time the page loads, including after an Apply submit.
        httpResponse.println ("window.focus();");
        httpResponse.println ("function PopupWindowAboutProxySniffer() {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        httpResponse.println ("function PopupHelp() {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJavaSetup.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        httpResponse.println ("function PopupNotImplemented() {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        httpResponse.println ("}");
        httpResponse.println ("");
        // Refocuses the opening window only if it still exists, then closes the popup; returning
        // false stops the link from navigating.
        httpResponse.println ("function PopupWindowClose() {");
        httpResponse.println ("if (window.opener && !window.opener.closed) window.opener.focus();");
        httpResponse.println ("window.close();");
        httpResponse.println ("return false;");
        httpResponse.println ("}");
        // Opens the dynaTrace setup weblet in its own named window, so repeated clicks reuse that
        // window.
        httpResponse.println ("function PopupWindowDynaTraceSetup() {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDynaTraceSetupWeblet\", \"DynaTraceSetup\", \"width=820,height=570,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        httpResponse.println ("// -->");
        httpResponse.println ("</script>");
        httpResponse.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        httpResponse.println ("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        httpResponse.println ("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        httpResponse.println ("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Java&trade; Setup and Report Branding</SPAN></TD>");
        // The 100% width pushes the icon block to the right edge of the title bar.
        httpResponse.println ("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        httpResponse.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println ("<TR>");
        httpResponse.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        httpResponse.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        httpResponse.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDynaTraceSetup()\"><IMG SRC=\""+ dynaTraceIcon +"\" NAME=\"dynaTraceIcon\" TITLE=\"dynaTrace Setup\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
        httpResponse.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        httpResponse.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println ("</TR>");
        // The spacer spans all six columns of the icon row to put a 2-pixel gap above the labels.
        httpResponse.println ("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        // The labels use the same 16/8/8 pixel spacer widths as the icon row, so each label sits
        // under its icon.
        httpResponse.println ("<TR>");
        httpResponse.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        httpResponse.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        httpResponse.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">dynaTrace</SPAN></TD>");
        httpResponse.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        httpResponse.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        httpResponse.println ("</TR>");
        httpResponse.println ("</TABLE>");
        httpResponse.println ("</TD>");
        httpResponse.println ("</TR></TABLE>");
        httpResponse.println ("<HR SIZE=1>");
    }
    /**
     * Must be the last output of a page, matching the tags opened in htmlHeader.
     */
    private void htmlFooter (HttpResponse httpResponse) {
        httpResponse.println ("</BODY>");
        httpResponse.println ("</HTML>");
    }
    /**
     * Returns the attribute with a leading space so it can follow the VALUE attribute directly;
     * for javaXmx 256 the 256 option becomes <OPTION VALUE="256" SELECTED> and every other option
     * gets an empty string.
     */
    private String selected (boolean flag) {
        if (flag) {
            return " SELECTED";
        }
        return "";
    }
}
