/*
 * Renders the popup page that shows the result of a page scan held in the shared static
 * WebAdmin.pageScannerThread. execute reads the request parameters and may load a saved scan file
 * into that shared field or remove entries from the scan's processed map. It then writes a summary
 * table, a menu of report views, a search form, a removal form and an iframe that loads the
 * selected report from a separate weblet. htmlHeader and htmlFooter wrap every response, including
 * the two early exits taken when no scan exists or a scan is still running. checked and selected
 * produce the attribute fragments that the removal form's radio buttons and status list use.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Page scanner result popup window weblet
 */
public class PopupPageScannerResultWeblet implements HttpdWebletInterface {

   /**
    * Builds the whole page in one pass, writing straight to httpResponse, so the order of the
    * println calls is the order of the HTML. The action parameter picks the highlighted menu entry
    * and the report shown in the iframe, while removeAction and the remove* parameters can change
    * the processed map before any result is drawn.
    */
   public void execute(HttpRequest theRequest, HttpResponse httpResponse,
         HttpdProperties httpdProperties) throws Exception {

      String theAction = theRequest.getParameterString("action");
      // An empty action falls back to showScanDetails, which is also the view chosen after a scan
      // file is loaded.
      if (theAction.length() == 0) {
         theAction = "showScanDetails";
      }

      String removeAction = theRequest.getParameterString("removeAction");

      int removeMimeTypeKind = theRequest.getParameterAsInt("removeMimeTypeKind");
      // A value of -1 from getParameterAsInt is replaced by 1, so without a submitted choice the
      // first radio button, the one for an explicit MIME type, is checked.
      if (removeMimeTypeKind == -1) {
         removeMimeTypeKind = 1;
      }

      String removeMimeTypeValue = "application/pdf";
      // The default MIME type applies only when the parameter is absent; a submitted empty field
      // keeps the empty string.
      if (theRequest.getParameter("removeMimeTypeValue") != null) {
         removeMimeTypeValue = theRequest.getParameterString("removeMimeTypeValue");
      }

      int removeHttpStatus = theRequest.getParameterAsInt("removeHttpStatus");
      // -1 is replaced by 200 here, which is why the status list further down leaves out -1: a
      // submitted -1 would come back as 200.
      if (removeHttpStatus == -1) {
         removeHttpStatus = 200;
      }

      //-------------
      // HTML header
      //-------------
      htmlHeader(theRequest,httpResponse);

      // With no scan in memory only loadScanFile may continue, because it creates the scan itself;
      // every other action gets a message and the footer, then returns.
      if ( (WebAdmin.pageScannerThread == null) && !theAction.equalsIgnoreCase("loadScanFile")) {
         //--- no scan result data
         httpResponse.println("<B><FONT COLOR=\"RED\">[no scan result data]</FONT></B>");
         htmlFooter(httpResponse);
         return;
      }
      // A running scan stops every action, loadScanFile included. This check comes before the
      // load, so a load can never replace a scan that is still in progress.
      if (WebAdmin.pageScannerThread != null) {
         if ( !WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated() ) {
            //--- processing scan ...
            httpResponse.println("<B><FONT COLOR=\"RED\">[page scan still running]</FONT></B>");
            httpResponse.println("<BR>&nbsp;<BR>");
            httpResponse.println("<B>Please wait until end of scan - or abort scan manually.</B>");
            htmlFooter(httpResponse);
            return;
         }
      }

      // Loading replaces the shared WebAdmin.pageScannerThread with a scan built from the given
      // file, so later requests to this weblet see the loaded scan; the action then switches to
      // showScanDetails.
      if (theAction.equalsIgnoreCase("loadScanFile")) {
         String filename = "";
         String dirname  = Base64Decoder.decodeForCGI( theRequest.getParameterString("selectDir") );
         // filePath arrives encoded for CGI use and is decoded with Base64Decoder.decodeForCGI
         // before it names the file to load.
         filename        = Base64Decoder.decodeForCGI( theRequest.getParameterString("filePath") );
         WebAdmin.pageScannerThread = new PageScannerThread(filename);
         theAction = "showScanDetails";
      }

      // The static field is read once into a local, so all following lines work on the same scan
      // object even if the field is reassigned meanwhile.
      PageScannerThread pageScannerThread = WebAdmin.pageScannerThread;
      pageScannerThread.getHtmlPageScannerResources();
      HtmlPageScannerProcessor pageScannerProcessor = pageScannerThread.getHtmlPageScannerProcessor();
      HtmlPageScannerProcessedMap pageScannerProcessedMap = pageScannerProcessor.getHtmlPageScannerProcessedMap();

      // The removal runs before any result output, so the iframe, which the browser requests only
      // after this page arrives, shows the map as it is after removal. Radio value 1 passes the
      // typed MIME type, 2 passes "[any]" and 3 passes "[none]" to removeMimeTypeWithStatusCode,
      // each with the chosen status code; any other kind value calls nothing.
      if (removeAction.equalsIgnoreCase("removeMimeStatus")) {
         switch (removeMimeTypeKind) {
         case 1:
            pageScannerProcessedMap.removeMimeTypeWithStatusCode(removeMimeTypeValue, removeHttpStatus);
            break;
         case 2:
            pageScannerProcessedMap.removeMimeTypeWithStatusCode("[any]", removeHttpStatus);
            break;
         case 3:
            pageScannerProcessedMap.removeMimeTypeWithStatusCode("[none]", removeHttpStatus);
            break;
         }
      }

      // The outer table has two rows: the first holds the summary, the menu, the search form and
      // the removal form; the second, opened further down with HEIGHT=100%, holds the report
      // iframe.
      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=\"99%\" HEIGHT=\"88%\">");
      httpResponse.println("<TR><TD>");

      //--- Scan Info
      httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 WIDTH=100%>");
      httpResponse.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD NOWRAP>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Starting Web Page:</B>&nbsp;</TD>");
      // The starting page is truncated to 80 characters before HTML escaping, so the cut can never
      // split an escaped entity.
      httpResponse.println("<TD NOWRAP COLSPAN=4><B>" +
                           Lib.toHtmlText( Lib.truncateString(pageScannerThread.getStartingWebPage(), 80, "..") ) +
                           "</B>&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=2 ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      httpResponse.println("<TD><A HREF=\"javascript:PopupWindowConvertPageScannerResult()\" TITLE=\"Convert Scan Result to Web Surfing Session\"><IMG SRC=\"/syteto/webadmininterface/htdocs/RBconverttosession.gif\" WIDTH=122 HEIGHT=17 BORDER=0></A></TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD><A HREF=\"javascript:PopupWindowSavePageScannerResult()\" TITLE=\"Save Scan Result\"><IMG SRC=\"/syteto/webadmininterface/htdocs/RBsave.gif\" WIDTH=46 HEIGHT=17 BORDER=0></A></TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      httpResponse.println("</TR></TABLE></TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP COLSPAN=7><IMG SRC=\"/syteto/webadmininterface/htdocs/8C7837.gif\" WIDTH=100% HEIGHT=1></TD>");
      httpResponse.println("</TR>");

      // A blank or whitespace-only comment is shown as "---", so the annotation cell is never
      // empty.
      String annotation = pageScannerThread.getComment();
      if ( annotation.trim().length() == 0 ) {
         annotation = "---";
      }
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Scan Started at:</B>&nbsp;</TD>");
      // getScanStartTime is passed to new Date(long), so it is read as milliseconds since the
      // epoch.
      httpResponse.println("<TD NOWRAP>" +
                           ZoneTime.dateToShortString( new Date(pageScannerProcessor.getScanStartTime()), false ) +
                           "&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Scan Duration:</B>&nbsp;" + Lib.formatElapsedSeconds(pageScannerProcessor.getElapsedScanTime()) + "&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP ROWSPAN=2 WIDTH=\"10%\">&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=3>&nbsp;<B>Annotation:</B>&nbsp;" + Lib.toHtmlText(annotation) + "&nbsp;</TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Scan Status:</B>&nbsp;</TD>");
      // The status text comes from the thread's status, converted by the processor's static
      // processorStatusToString, then escaped.
      httpResponse.println("<TD NOWRAP COLSPAN=2>" +
                           Lib.toHtmlText(HtmlPageScannerProcessor.processorStatusToString( pageScannerThread.getStatus() )) +
                           "&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Scanned Web Pages:</B>&nbsp;" + Lib.formatInt(pageScannerProcessor.getScannedWebPagesCounter()) + "&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Processed URL Calls:</B>&nbsp;" + Lib.formatInt( pageScannerProcessor.getExecutedUrlCounter() ) + "&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Received Bytes:</B>&nbsp;" + Lib.formatLong( pageScannerProcessor.getTotalScannedBytes() ) + "&nbsp;&nbsp;</TD>");
      httpResponse.println("</TR>");

      httpResponse.println("</TABLE>");
      httpResponse.println("</TD></TR>");
      httpResponse.println("</TABLE>");
      //--- Scan Info End

      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=13><BR>");

      //---------------
      // Create Header
      //---------------
      Vector<String>       menuActions        = new Vector<String>();
      // The three vectors are parallel: index i of menuActions, menuLabels and menuEnabled
      // describes one menu entry, and both loops below walk them by index. All eight entries are
      // enabled here, so with this list the disabled branch is not reached.
      Vector<String>       menuLabels         = new Vector<String>();
      Vector<Boolean>      menuEnabled        = new Vector<Boolean>();

      menuActions.addElement("showInputParameter");
      menuLabels.addElement("Scan Input Parameter");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showScanStatistic");
      menuLabels.addElement("Scan Statistic");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showNonProcessedServers");
      menuLabels.addElement("Non-Processed Web Servers");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showScanDetails");
      menuLabels.addElement("Scan Result per Web Page");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showBrokenLinks");
      menuLabels.addElement("Broken Links");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showDuplicatedContent");
      menuLabels.addElement("Duplicated Content");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showLargeWebPages");
      menuLabels.addElement("Largest Web Pages");
      menuEnabled.addElement(new Boolean(true));

      menuActions.addElement("showSlowWebPages");
      menuLabels.addElement("Slowest Web Pages");
      menuEnabled.addElement(new Boolean(true));

      //----------------------
      // HTML Header Menubar
      //----------------------
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
      httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BORDERCOLOR=\"#444444\"><TR><TD>");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\">");
      String colorText, myRequest;
      // Each menu link is this request's path plus ?action=..., so picking an entry reloads this
      // same weblet with a new action.
      String theRequestString = theRequest.getRequest();

      boolean rowInit = false;
      // The menu wraps every four entries: i=0 opens the first row, i=4 closes it and opens the
      // second, and the </TR> after the loop closes the last row, giving two rows of four for the
      // eight entries.
      for(int i=0; i<menuActions.size(); i++) {
         myRequest = theRequestString + "?action=" + menuActions.elementAt(i);
         // The entry matching the current action, compared case-insensitively, gets the blue
         // background; all others stay grey.
         boolean markSelectedMenuItem = theAction.equalsIgnoreCase( menuActions.elementAt(i) );
         colorText = " BGCOLOR=\"#D0D0D0\"";
         if (markSelectedMenuItem) {
            colorText = " BGCOLOR=\"#78B2E8\"";
         }
         if (i % 4 == 0) {
            if (rowInit) {
               httpResponse.println("</TR>");
            }
            httpResponse.println("<TR>");
            rowInit = true;
         }
         httpResponse.println("<TD NOWRAP" + colorText + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

         // Enabled entries link both the icon and the label; disabled ones show a grey label and
         // an icon without a link.
         if ( menuEnabled.elementAt((i)).booleanValue() ) {
            httpResponse.println("<TD>&nbsp;</TD>");
            httpResponse.println("<TD><A HREF=\"" + myRequest + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></A></TD>");
            httpResponse.println("<TD NOWRAP>&nbsp;<A HREF=\"" +
                                 myRequest + "\" TITLE=\"Select\"" +
                                 " style=\"text-decoration: none; color: #000000\">" +
                                 menuLabels.elementAt(i) + "</A>&nbsp;&nbsp;</TD>");
         } else {
            httpResponse.println("<TD>&nbsp;</TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModernDisabled.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></TD>");
            httpResponse.println("<TD NOWRAP>&nbsp;<FONT COLOR=\"#808080\">" +
                                 menuLabels.elementAt(i) + "</FONT>&nbsp;&nbsp;</TD>");
         }
         httpResponse.println("</TR></TABLE></TD>");
      }
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD></TR></TABLE>");

      // The menu table and the search form share one row, with the search form right-aligned in
      // the second cell.
      httpResponse.println("</TD><TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

      //------------------
      // Search Text Form
      //------------------
      httpResponse.println("<FORM style=\"display: inline\" class=\"smallFormText\" NAME=\"SearchTextForm\" ACTION=\"\" METHOD=\"GET\" onsubmit=\"return PopupWindowSearchPageScannerResult();\">");
      // This form never submits on its own: its onsubmit calls PopupWindowSearchPageScannerResult
      // from htmlHeader, which opens a search popup and returns false.
      httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BORDERCOLOR=\"#444444\"><TR><TD NOWRAP class=\"smallFormText\">");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
      httpResponse.println("<TR class=\"smallFormText\">");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=4 class=\"smallFormText\">Search ASCII Text:&nbsp;</TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR class=\"smallFormText\">");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
      // The name searchText is what that script function reads through
      // document.SearchTextForm.searchText.
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" NAME=\"searchText\" VALUE=\"\" SIZE=20 MAXLENGTH=1024 class=\"smallFormText\"></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Search\" class=\"smallFormText\"></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD></TR></TABLE>");
      httpResponse.println("</FORM>");
      //-------------------------
      // Search Text Form Ende
      //-------------------------

      httpResponse.println("</TD></TR></TABLE>");
      //---- header end

      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");

      // The removal form posts back to this weblet with a fixed hidden removeAction, so every
      // Remove click goes through the removal step near the top.
      httpResponse.println("<FORM style=\"display: inline\" NAME=\"RemoveMimeForm\" ACTION=\"" + theRequest.getRequest() + "\" METHOD=\"POST\">");
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"removeAction\" VALUE=\"removeMimeStatus\">");
      // The hidden action field is written only when the current action is one of the menu
      // actions, and at most once because of the break, so the same view is shown again after a
      // removal.
      for(int i=0; i<menuActions.size(); i++) {
         if (theAction.equalsIgnoreCase( menuActions.elementAt(i) )) {
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"" + theAction + "\">");
            break;
         }
      }

      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;<B>Remove URLs:</B>&nbsp;&nbsp;with content MIME type&nbsp;</TD>");
      // Each radio button and option marks itself from the values parsed at the top, so the form
      // shows the last choice again, or the defaults 1, application/pdf and 200 on first display.
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"RADIO\" NAME=\"removeMimeTypeKind\" VALUE=\"1\"" + checked(removeMimeTypeKind == 1) + "></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" NAME=\"removeMimeTypeValue\" VALUE=\"" +
                           Lib.toHtmlText(removeMimeTypeValue) + "\" SIZE=20 MAXLENGTH=1024 class=\"smallFormText\"></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"RADIO\" NAME=\"removeMimeTypeKind\" VALUE=\"2\"" + checked(removeMimeTypeKind == 2) + "></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;any&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"RADIO\" NAME=\"removeMimeTypeKind\" VALUE=\"3\"" + checked(removeMimeTypeKind == 3) + "></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;none&nbsp;</TD>");

      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;<B>AND</B>&nbsp;&nbsp;&nbsp;HTTP status code&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><SELECT NAME=\"removeHttpStatus\" class=\"smallFormText\">");
      // The [any] option submits -9999, a value the loop below never produces because it starts at
      // -100.
      httpResponse.println("<OPTION VALUE=\"-9999\" class=\"smallFormText\"" + selected(removeHttpStatus == -9999) + ">[any]</OPTION>");
      // Lists every code from -100 to 599 whose httpStatusToString text does not start with "***";
      // -1 is left out because the parsing above would read a submitted -1 as 200.
      for(int theStatusCode = -100; theStatusCode < 600; theStatusCode++) {
         if (theStatusCode == -1) {
            continue;
         }
         String httpStatusString = HttpTestURL.httpStatusToString(theStatusCode).toLowerCase();
         if (httpStatusString.startsWith("***")) {
            continue;
         }
         String theOption;
         // Codes under 100 show only the lowercased text, the others show the number first, so 404
         // appears as "404 " followed by its text.
         if (theStatusCode < 100) {
            theOption = httpStatusString;
         } else {
            theOption = "" + theStatusCode + " " + httpStatusString;
         }
         httpResponse.println("<OPTION VALUE=\"" + theStatusCode + "\" class=\"smallFormText\"" +
                              selected(theStatusCode == removeHttpStatus) + ">" +
                              Lib.toHtmlText(theOption) + "</OPTION>");
      }

      httpResponse.println("</SELECT></TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Remove\" class=\"smallFormText\"></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</FORM>");

      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");

      //------------------
      // Data Report Body
      //------------------
      httpResponse.println("</TD></TR>");
      // The second outer row takes the remaining height so that the iframe can fill the popup.
      httpResponse.println("<TR><TD HEIGHT=100%>");

      //---- header title end
      boolean borderFrameFlag = false;
      String scrolling = "no";
      // Four report views get a bordered frame and a scrolling iframe; the input parameter,
      // statistic, largest and slowest views use a frameless iframe without scrolling.
      if ( theAction.equalsIgnoreCase("showScanDetails") ||
           theAction.equalsIgnoreCase("showNonProcessedServers") ||
           theAction.equalsIgnoreCase("showBrokenLinks") ||
           theAction.equalsIgnoreCase("showDuplicatedContent")) {
         borderFrameFlag = true;
         scrolling = "yes";
      }
      if (borderFrameFlag) {
         httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BORDERCOLOR=\"#444444\" HEIGHT=100% WIDTH=100%><TR><TD>");
         httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\" HEIGHT=100% WIDTH=100%><TR><TD>");
      }
      // An anchor parameter is passed on to the iframe as &anchor=..., and action and anchor are
      // HTML-escaped together when placed in the SRC attribute.
      String anchor = "";
      if (theRequest.getParameter("anchor") != null) {
         anchor = "&anchor=" + theRequest.getParameterString("anchor");
      }

      //----------------------------------------------------------------------------------
      // Show Trailer: Web Page View
      //----------------------------------------------------------------------------------
      httpResponse.println("<IFRAME SRC=\"/syteto/webadmininterface/PopupPageScannerResultIframeWeblet?action=" + Lib.toHtmlText(theAction + anchor) + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"" + scrolling + "\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PageScannerResultIframe\">");
      // These closing tags mirror the two tables opened when borderFrameFlag was set, so both
      // checks must test the same flag.
      if (borderFrameFlag) {
         httpResponse.println("</TD></TR></TABLE>");
         httpResponse.println("</TD></TR></TABLE>");
      }

      httpResponse.println("</TD></TR>");
      httpResponse.println("</TABLE>");

      // Footer for the normal path; both early returns above also call htmlFooter, so every
      // response ends with BODY and HTML closed.
      htmlFooter(httpResponse);

   }

   //------------------------------------------
   // htmlHeader
   //------------------------------------------
   private void htmlHeader(HttpRequest request, HttpResponse httpResponse) throws IOException {

      // Writes the head with an ISO-8859-1 charset and EXPIRES 0, then the opening body line
      // produced by SssiGetHtmlBody.htmlBody from the request.
      httpResponse.println("<HTML>");
      httpResponse.println("<HEAD>");
      httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
      httpResponse.println("<TITLE>PRX: Page Scanner Result</TITLE>");
      httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
      httpResponse.println("</HEAD>");
      httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request) );

      //----- Javascript
      httpResponse.println("<script type=\"text/javascript\">");
      // Defines the script functions that links in this header and in execute call; execute's
      // convert, save and search controls depend on them being written here.
      httpResponse.println("<!--");
      httpResponse.println("window.focus();");
      httpResponse.println("function PopupWindowAboutProxySniffer() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupHelp() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPageScannerResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupNotImplemented() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowPersonalSettings() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1130,height=675,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      // Close brings the opener window to the front if it still exists, then closes this popup;
      // returning false cancels the link's default action.
      httpResponse.println("function PopupWindowClose() {");
      httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      httpResponse.println("window.close();");
      httpResponse.println("return false;");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowPageScanner() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerWeblet\", \"PageScanner\", \"width=880,height=780,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowDirectoryNavigator() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      // Convert, save and the directory navigator all open into the window named
      // DirectoryNavigator, so window.open reuses one popup for them rather than opening three.
      httpResponse.println("function PopupWindowConvertPageScannerResult() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultConvertSessionWeblet\", \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowSavePageScannerResult() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerSaveResultWeblet\", \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      // The search text goes through escape() into the search weblet's query string together with
      // execSearch=1; returning false stops the form's own submit.
      httpResponse.println("function PopupWindowSearchPageScannerResult() {");
      httpResponse.println("var searchText = document.SearchTextForm.searchText.value;");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultSearchWeblet?execSearch=1&searchText=\" + escape(searchText), \"SearchPageScannerResult\", \"width=800,height=620,resizable=yes,scrollbars=yes\");");
      httpResponse.println("return false;");
      httpResponse.println("}");
      httpResponse.println("");
      httpResponse.println("// -->");
      httpResponse.println("</script>");

      //----------------------------------------------------------------
      // Center Header: Product Name
      //----------------------------------------------------------------
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // Title bar: the logo linking to the about popup, the page title, and a right-aligned table
      // of icons.
      httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
      httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Page Scanner Result</B></FONT></TD>");
      httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

      //----------------------------------------------------------------
      // Header Icons
      //----------------------------------------------------------------
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowPageScanner()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/pageScannerMainIcon.gif\" TITLE=\"Page Scanner\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      // Refresh links to request.getRequest(), the same base that the menu links use.
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");

      //----------------------------------------------------------------
      // Header Icons Title
      //----------------------------------------------------------------
      httpResponse.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      // The caption row lines up one-to-one with the ten cells of the icon row above, matching
      // COLSPAN=10 of the spacer row between them.
      httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Page<BR>Scanner</SPAN><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Project<BR>Navigator</SPAN><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");

      //----------------------------------------------------------------
      // Center Header Ende: Product Name
      //----------------------------------------------------------------
      httpResponse.println("</TD>");
      httpResponse.println("</TR></TABLE>");

      httpResponse.println("<HR SIZE=1>");

      //---------------
      // Create Header
      //---------------
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

   }

   //------------------------------------------
   // htmlFooter
   //------------------------------------------
   private void htmlFooter(HttpResponse httpResponse) {

      // Closes what htmlHeader opened with its body line; execute calls this on each of its three
      // exits.
      httpResponse.println("</BODY>");
      httpResponse.println("</HTML>");

   }

   //----------------
   // checked
   //----------------
   public static String checked(boolean isChecked) {
      // Returns " CHECKED" with its leading space, so it can be appended right after another
      // attribute, or an empty string when false.
      String myString = "";
      if (isChecked) {
         myString = " CHECKED";
      }
      return(myString);
   }

   //----------------
   // selected
   //----------------
   public static String selected(boolean isSelected) {
      // Same pattern as checked: " SELECTED" with a leading space when true, an empty string
      // otherwise, appended inside an OPTION tag.
      String myString = "";
      if (isSelected) {
         myString = " SELECTED";
      }
      return(myString);
   }


}
