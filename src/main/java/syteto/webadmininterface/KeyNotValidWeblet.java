/*
 * Renders an HTML page that explains why the GUI license key was rejected. It shows one page when
 * the key has expired and a generic "invalid key" page for every other error code. execute
 * validates a new TestKey, reads its error code, and writes to the response in a fixed order.
 * First htmlHeader opens the document and BODY, then the body markup for the chosen case follows,
 * and last htmlFooter closes the document. Both cases share printLocalSettings and
 * printManufacturer, which each emit a self-contained table, so they can be nested inside the
 * outer layout cell. No state is kept between requests.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.TestKey;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Weblet is called if GUI license key is not valid.
 */
public class KeyNotValidWeblet implements HttpdWebletInterface {

    /**
     * Nothing to initialise; the class has no fields, so one instance holds no per-request data.
     */
    public KeyNotValidWeblet() {
      super();
    }

    /**
     * Builds a complete HTML document for one request. Exceptions from key validation, the local
     * host lookup or writing the response are not caught here and reach the caller.
     */
    public void execute(HttpRequest httpRequest, HttpResponse httpResp, HttpdProperties props)
      throws Exception {

      // Only the integer value 1 hides the logo and Close bar that htmlHeader draws; any other
      // value keeps them.
      boolean noHtmlPageHeader = httpRequest.getParameterAsInt("noHtmlPageHeader") == 1 ? true : false;

      // A new TestKey is validated on each request, so the error code, key string and log used
      // below all come from this call's validation.
      TestKey testKey = new TestKey();
      testKey.validate(false,true);
      int keyErr = testKey.getKeyErr();
      // error codes 5 and 8 mean the key has expired
      if (keyErr == 5 || keyErr == 8) {
        // The title string appears twice, in the browser TITLE and, unless the header is
        // suppressed, as the visible heading.
        htmlHeader(httpRequest, httpResp, noHtmlPageHeader, "GUI License Key Expired");

        httpResp.println("<TABLE BORDER=0 CELLPADDING=6 CELLSPACING=0><TR><TD NOWRAP>");

        httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

        httpResp.println("<TD NOWRAP>");

        // The left cell stacks the local settings table, a vertical gap image and the key string
        // shown in red.
        printLocalSettings(httpResp);
        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=40><BR>");

        httpResp.println("<B><FONT COLOR=RED>The GUI License Key for Proxy Sniffer has expired:</B></FONT><BR>"+testKey.getKeyString()+"");

        httpResp.println("</TD>");

        httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");

        // This first row has three cells: text, a 20-pixel-wide gap and the result image. The rows
        // below use COLSPAN=3 so they span all three.
        httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/LoadtestResult.jpg\" WIDTH=520 HEIGHT=180></TD>");

        httpResp.println("</TR>");
        httpResp.println("<TR><TD COLSPAN=3 NOWRAP>");
        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=24>");
        httpResp.println("</TD></TR>");

        httpResp.println("<TR><TD COLSPAN=3 NOWRAP>");
        // The offer box is a one-cell bordered table with a tinted background, nested inside the
        // spanning row.
        httpResp.println("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0 BGCOLOR=\"#D3DDF1\"><TR><TD>");
        httpResp.println("<FONT COLOR=\"RED\"><B>Contact us to get an offer.</B></FONT><BR>");
        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
        httpResp.println("Please mail to <A HREF=\"mailto:sales@vendor.example\"><B>sales@vendor.example</B></A> to get an offer for the Professional Edition.<BR>");
        httpResp.println("We are sure to give you one of the best price/performance ratio ever seen for a professional web load and stress testing tool.<BR>");
        httpResp.println("Take a look at <A HREF=\"http://www.vendor.example/buy.html\" TARGET=\"prxBuy\">How to Buy</A> ");
        httpResp.println("and visit our website <A HREF=\"http://www.vendor.example\" TARGET=\"prxWebsite\">www.vendor.example</A>.");

        httpResp.println("</TD></TR></TABLE>");

        httpResp.println("<P>");
        httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ZebraLogoBuy.gif\" WIDTH=225 HEIGHT=193><BR>");

        httpResp.println("</TD></TR>");
        httpResp.println("</TABLE>");

        httpResp.println("<P>");
        // The manufacturer block sits below the inner layout table but inside the outer padded
        // cell, so it gets the same 6-pixel padding.
        printManufacturer(httpResp);

        httpResp.println("</TD></TR></TABLE>");

        htmlFooter(httpResp);

      } else {
        // Reached for every error code other than 5 and 8.
        htmlHeader(httpRequest, httpResp, noHtmlPageHeader, "Invalid GUI License Key");

        httpResp.println("<TABLE BORDER=0 CELLPADDING=6 CELLSPACING=0><TR><TD NOWRAP>");

        // When getLog returns null, the whole Error Detail table is skipped, and the page shows
        // only local settings and contact text.
        Vector log = testKey.getLog();
        if (log != null) {
          httpResp.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
            httpResp.println("<TR><TD BGCOLOR=\"#DDDDDD\"><B>Error Detail</B></TD></TR>");
            httpResp.println("<TR><TD>");
            // Entries are joined with <BR> between them but not after the last one. For example,
            // three entries a, b and c print as a<BR>b<BR>c. Each element is cast to String, so a
            // non-String entry would throw ClassCastException.
            for (int i=0; i < log.size(); i++) {
              httpResp.print((String)log.elementAt(i));
              if (i < log.size()-1) httpResp.print("<BR>");
            }
            httpResp.println("</TD></TR>");
          httpResp.println("</TABLE>");
        }


        httpResp.println("<P>");
        printLocalSettings(httpResp);

        httpResp.println("<P>");
        // This text asks the user to include the error detail and local settings, which are the
        // two tables printed just above.
        httpResp.println("Please send an email to <A HREF=\"mailto:sales@vendor.example\">sales@vendor.example</A> for further assistance.<BR>We recommend that you include your contact information, the error detail"
                    + " and the local settings within the email.");

        httpResp.println("<P>");
        printManufacturer(httpResp);

        httpResp.println("</TD></TR></TABLE>");

        htmlFooter(httpResp);
      }

    } // execute

    /**
     * Writes the HEAD, including an expiry of 0 and the shared stylesheet, then the BODY tag
     * produced by SssiGetHtmlBody from the link colours and the request. BODY is left open, so
     * htmlFooter must run after the page content to close it.
     */
    private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResp, boolean noHtmlPageHeader, String title)
      throws IOException {

        httpResp.println("<HTML>");
        httpResp.println("<HEAD>");
        httpResp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResp.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        httpResp.println("<TITLE>PRX: "+ title +"</TITLE>");
        httpResp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResp.println("</HEAD>");

        // The BODY tag is not written inline because SssiGetHtmlBody builds it from the request.
        httpResp.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));

        // The script defines PopupWindowClose, which the Close icon link below calls. It is
        // emitted before that link and only when the link itself is emitted.
        if (! noHtmlPageHeader) {

          httpResp.println("<script type=\"text/javascript\">");
          httpResp.println("<!--");
          httpResp.println("window.focus();");
          httpResp.println("function PopupWindowClose() {");
          httpResp.println("window.close();");
          httpResp.println("return false;");
          httpResp.println("}");
          httpResp.println("// -->");
          httpResp.println("</script>");

          httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          httpResp.println("<TD NOWRAP><A HREF=\"http://www.vendor.example\" TARGET=\"prxHomePage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
          httpResp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
          // The same title passed to TITLE is shown here as the large page heading beside the
          // logo.
          httpResp.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>"+ title +"</B></FONT></TD>");

          // Setting WIDTH=100% with ALIGN=RIGHT pushes the nested Close table to the right edge of
          // the header row. That table puts the icon above its small "Close" label.
          httpResp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
          httpResp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
          httpResp.println("<TR>");
          httpResp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
          httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
          httpResp.println("</TR>");
          httpResp.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
          httpResp.println("<TR>");
          httpResp.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
          httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
          httpResp.println("</TR>");
          httpResp.println("</TABLE>");
          httpResp.println("</TD>");

          httpResp.println("</TR></TABLE>");

          // The rule and the short image after it separate the header bar from the page content.
          httpResp.println("<HR SIZE=1>");

          httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");

        } // if
    } // htmlHeader

    /**
     * Closes only the BODY and HTML opened by htmlHeader. Every table must already be closed
     * before this call.
     */
    private void htmlFooter(HttpResponse httpResp) {
        httpResp.println("</BODY>");
        httpResp.println("</HTML>");
    } // htmlFooter

    /**
     * Looks up the local host once and uses that address for both the hostname and the IP rows. If
     * the lookup fails, the exception propagates out through execute.
     */
    private void printLocalSettings(HttpResponse httpResp) throws Exception {
      InetAddress ia = InetAddress.getLocalHost();

      httpResp.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
        httpResp.println("<TR>");
          httpResp.println("<TD COLSPAN=2 BGCOLOR=\"#DDDDDD\"><B>Local Settings</B></TD>");
        httpResp.println("</TR>");
        httpResp.println("<TR>");
          httpResp.println("<TD>Hostname</TD>");
          httpResp.println("<TD>"+ ia.getHostName() +"</TD>");
        httpResp.println("</TR>");
        httpResp.println("<TR>");
          httpResp.println("<TD>IP Address</TD>");
          httpResp.println("<TD>"+ ia.getHostAddress() +"</TD>");
        httpResp.println("</TR>");
        httpResp.println("<TR>");
          httpResp.println("<TD>Operating System</TD>");
          // Operating system name and version come from the JVM's system properties and are joined
          // with a single space.
          httpResp.println("<TD>"+ System.getProperty("os.name") +" "+ System.getProperty("os.version") +"</TD>");
        httpResp.println("</TR>");
        httpResp.println("<TR>");
          httpResp.println("<TD>Java Version</TD>");
          httpResp.println("<TD>"+ System.getProperty("java.version")+"</TD>");
        httpResp.println("</TR>");
      httpResp.println("</TABLE>");
    } // printLocalSettings

    /**
     * Emits a two-row table with fixed text. The first row holds the 260-pixel address column and
     * a gap cell. The second row spans both columns and holds a nested phone, e-mail and homepage
     * table.
     */
    private void printManufacturer(HttpResponse httpResp) {
      httpResp.println("<!-- *** Manufacturer *** //-->");
      httpResp.println("<B>Manufacturer / License Key Provider</B><BR>");
      httpResp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

      httpResp.println("<!-- address start //-->");
      httpResp.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      httpResp.println("<TR>");
      httpResp.println("<TD NOWRAP VALIGN=TOP WIDTH=260>");
        httpResp.println("Example Engineering Ltd<BR>");
        httpResp.println("Sample Street 1<BR>");
        httpResp.println("0000 Sampletown<BR>");
        httpResp.println("Exampleland<BR>");
      httpResp.println("</TD>");
      httpResp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      httpResp.println("</TR>");
      // An empty spanning row provides the 10-pixel vertical gap between the address and the
      // contact lines.
      httpResp.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");
      httpResp.println("<TR>");
      httpResp.println("<TD COLSPAN=2>");
        httpResp.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
          httpResp.println("<TR><TD>Phone:&nbsp;&nbsp;</TD><TD>(+00) (0)00 000 00 00</TD></TR>");
          httpResp.println("<TR><TD>E-Mail:&nbsp;&nbsp;</TD><TD><A HREF=\"mailto:sales@vendor.example\">sales@vendor.example</A></TD></TR>");
          httpResp.println("<TR><TD>Homepage:&nbsp;&nbsp;</TD><TD><A HREF=\"http://www.vendor.example\" TARGET=\"prxHomePage\">http://www.vendor.example</A></TD></TR>");
        httpResp.println("</TABLE>");
      httpResp.println("</TD>");
      httpResp.println("</TR>");
      httpResp.println("</TABLE>");
      httpResp.println("<!-- address end //-->");
    }

} // KeyNotValidWeblet
