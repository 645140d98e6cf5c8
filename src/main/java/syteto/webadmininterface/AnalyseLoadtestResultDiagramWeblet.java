/*
 * Renders an HTML page that compares several stored load test results side by side. The results
 * are picked by request parameters whose names start with "key_". execute checks the selection,
 * writes a header with popup scripts and a radio-button form that posts the same keys again, then
 * renders one of six views chosen by menuType. Each view builds URLs for separate image weblets,
 * fetches every image once on the server through preloadImage, and then inlines any image map that
 * WebAdminHashtable holds under the name given in that URL. The per-page and per-URL views pair
 * each diagram with a table of times, in blocks of ten.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Servlet to analyse performance load tests.
 */
public class AnalyseLoadtestResultDiagramWeblet implements HttpdWebletInterface {

   /**
    * Values of the menuType request parameter. Each one is both the VALUE of a radio button in the
    * menu form and a case label in the switch at the end of execute, so the two stay in step. A
    * menuType outside 1 to 6 matches no case: the menu is still drawn, with no button checked, and
    * no view is rendered.
    */
   private static final int MENU_TYPE_OVERALL_LOAD_CURVES     = 1;
   private static final int MENU_TYPE_AV_TIME_PER_PAGE        = 2;
   private static final int MENU_TYPE_90_PERC_TIME_PER_PAGE   = 3;
   private static final int MENU_TYPE_AV_TIME_PER_URL         = 4;
   private static final int MENU_TYPE_90_PERC_TIME_PER_URL    = 5;
   private static final int MENU_TYPE_SESSION_FAILURES        = 6;



  /**************************************************************************
   *   Display the load curve diagrams of the selected load test results.
   *************************************************************************/
   public void execute(HttpRequest httpRequest, HttpResponse httpResponse,
                       HttpdProperties props) throws Exception {

      // Read once per request and passed only to htmlHeader, where it decides whether the Export
      // icon and its label are written.
      Key myKey = ProxySnifferSettings.key;
      // A result of -1 is treated here as "parameter absent" and replaced by type 1.
      int diagramType = httpRequest.getParameterAsInt("suggestFinalDiagramType");
      if (diagramType == -1) {
         diagramType = 1;
      }
      // Type 2 is served by a different weblet. The browser is sent a 302 with a Location header
      // that carries the current query string, and nothing else is written for this request.
      if (diagramType == 2) {
         // forward to another servlet (compare diagram)
         httpResponse.setAdditionalHeaderField("Location",
            "/syteto/webadmininterface/AnalyseLoadtestResultDiffDiagramWeblet?" + httpRequest.getQueryString());
         httpResponse.setStatus(302, "Found");
         return;
      }

      // Same default pattern: -1 falls back to the overall load curves view.
      int menuType = httpRequest.getParameterAsInt("menuType");
      if (menuType == -1) {
         menuType = MENU_TYPE_OVERALL_LOAD_CURVES;
      }

      // Only results still present in the cache are returned. A key_ parameter whose cache item is
      // gone is dropped silently, so the array can be shorter than the number of keys, or empty.
      // The call also replaces the comma-separated selection stored in WebAdminHashtable.
      PerformanceData[] performanceData = getPerformanceDataFromCache(httpRequest);

      // print header
      htmlHeader(httpRequest, httpResponse, myKey);

      // With nothing found, the page holds only a script that alerts, closes this popup window and
      // focuses its opener. The footer is then written and no menu or diagram follows.
      if (performanceData.length == 0) {
         // no test results were selected
         httpResponse.println("<script type=\"text/javascript\">");
         httpResponse.println("<!--");
         httpResponse.println("alert('Proxy Sniffer Input Error: no load test results selected. Hint: click on checkboxes to select results.');");
         httpResponse.println("window.close();");
         httpResponse.println("opener.focus();");
         httpResponse.println("// -->");
         httpResponse.println("</script>");
         htmlFooter(httpResponse);
         return;
      }

      // check, if 2 or more threat tests with same number of parallel users are selected
      Hashtable hsh = new Hashtable();
      // hsh is used as a set keyed by the user count. Hashtable.put returns the previous value, so
      // a non-null return means that count was already seen. Example: results with 10, 20 and 10
      // users fail at the third entry, and the page ends with the alert.
      for (int i = 0; i < performanceData.length; i++) {
         int parallelUsers = performanceData[i].getParallelUsers();
         String ret = (String) hsh.put(Integer.valueOf(parallelUsers), "");
         if (ret != null) {
            // error, duplicate number of users found
            httpResponse.println("<script type=\"text/javascript\">");
            httpResponse.println("<!--");
            httpResponse.println("alert('Proxy Sniffer Input Error: \"Load Curve\" diagrams do not support comparisons " +
                                 "of test results with the same number of concurrent users. " +
                                 "Hint: deselect duplicated number of users - or use the \"Test Result Comparison\" diagram type.');");
            httpResponse.println("window.close();");
            httpResponse.println("opener.focus();");
            httpResponse.println("// -->");
            httpResponse.println("</script>");
            htmlFooter(httpResponse);
            return;
         }
      }

      // A second set, keyed by each result's info text, detects results that come from different
      // test programs. Unlike the check above, this one only warns and does not stop the page.
      Hashtable hshInfoText = new Hashtable();
      for (int i = 0; i < performanceData.length; i++) {
         String infoText = performanceData[i].getInfoText();
         String ret = (String) hshInfoText.put(infoText, "");
         // For i = 0 put always returns null and is ignored. The first later result with a text
         // not seen before writes one warning, and the break stops the loop. Example: texts A, A,
         // B warn once at i = 2, and so do A, B, C.
         if (ret == null) {
            // new info text found - results come from different load test programs
            if (i > 0) {
               httpResponse.println("<script type=\"text/javascript\">");
               httpResponse.println("<!--");
               httpResponse.println("alert('Proxy Sniffer Warning: test results from different load test programs selected - diagrams may not be valid.');");
               httpResponse.println("// -->");
               httpResponse.println("</script>");
               break;
            }
         }
      }

      // A single result still gets the full page; this alert only warns, while the two checks
      // above end the page.
      if (performanceData.length < 2) {
         // display warning - only one test result was selected
         httpResponse.println("<script type=\"text/javascript\">");
         httpResponse.println("<!--");
         httpResponse.println("alert('Proxy Sniffer Warning: only one test result selected - please select at least two test results.');");
         httpResponse.println("// -->");
         httpResponse.println("</script>");
      }

      // display menu-type
      httpResponse.print("<FORM style=\"display: inline\" NAME=\"menuTypeForm\" " +
                         "ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">");
      // This echoes the raw parameter rather than the defaulted diagramType. A missing value is
      // therefore posted back as -1 and defaulted to 1 again on the next request.
      httpResponse.print("<INPUT TYPE=\"HIDDEN\" NAME=\"suggestFinalDiagramType\" VALUE=\"" +
                         httpRequest.getParameterAsInt("suggestFinalDiagramType") + "\">");
      httpResponse.print("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"selectNewMenuType\">");
      // pass the selected keys as hidden POST parameters
      String parameters[] = httpRequest.getParameterNames();
      // Every key_ parameter is written out again as a hidden field, so posting the form for
      // another menuType keeps the same result selection. Names and values go through
      // htmlAttribute because they sit inside quoted attributes.
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            httpResponse.print("<INPUT TYPE=\"HIDDEN\" NAME=\"" + htmlAttribute(parameters[i]) + "\" VALUE=\"" +
                               htmlAttribute(httpRequest.getParameter(parameters[i])) + "\">");
         }
      }
      // The menu is a single-row table: four shaded cells separated by narrow spacer cells,
      // holding six radio buttons in total.
      httpResponse.print("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2><TR>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"#FDD963\" " +
                           "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      // Each radio button submits the form on click. checked() marks only the button that matches
      // the current menuType, so the form always shows which view is displayed.
      httpResponse.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" + MENU_TYPE_OVERALL_LOAD_CURVES + "\"" +
                         checked(menuType == MENU_TYPE_OVERALL_LOAD_CURVES) + " onclick =\"this.form.submit();\">");
      httpResponse.print("&nbsp;<B>Overall Load Curves</B>&nbsp;&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"#FDD963\" " +
                           "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      httpResponse.print("&nbsp;&nbsp;<B>Response Time per Page:&nbsp;</B>");
      httpResponse.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" + MENU_TYPE_AV_TIME_PER_PAGE + "\"" +
                         checked(menuType == MENU_TYPE_AV_TIME_PER_PAGE) + " onclick =\"this.form.submit();\">");
      httpResponse.print("Average&nbsp;");
      httpResponse.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" + MENU_TYPE_90_PERC_TIME_PER_PAGE + "\"" +
                         checked(menuType == MENU_TYPE_90_PERC_TIME_PER_PAGE) + " onclick =\"this.form.submit();\">");
      httpResponse.print("90% Percentile&nbsp;&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"#FDD963\" " +
                           "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      httpResponse.print("&nbsp;&nbsp;<B>Response Time per URL:&nbsp;</B>");
      httpResponse.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" + MENU_TYPE_AV_TIME_PER_URL + "\"" +
                         checked(menuType == MENU_TYPE_AV_TIME_PER_URL) + " onclick =\"this.form.submit();\">");
      httpResponse.print("Average&nbsp;");
      httpResponse.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" + MENU_TYPE_90_PERC_TIME_PER_URL + "\"" +
                         checked(menuType == MENU_TYPE_90_PERC_TIME_PER_URL) + " onclick =\"this.form.submit();\">");
      httpResponse.print("90% Percentile&nbsp;&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"#FDD963\" " +
                           "style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      httpResponse.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" + MENU_TYPE_SESSION_FAILURES + "\"" +
                         checked(menuType == MENU_TYPE_SESSION_FAILURES) + " onclick =\"this.form.submit();\">");
      httpResponse.print("&nbsp;<B>Session Failures</B>&nbsp;&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.print("</TR></TABLE>");
      httpResponse.print("</FORM>");
      // A 1x20 spacer image separates the menu from the view below it.
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");

      // Five views return an HTML string that is printed in one piece. The session failure view
      // writes straight to the response instead. There is no default case, so an unknown menuType
      // produces no view at all.
      switch (menuType) {
       case MENU_TYPE_OVERALL_LOAD_CURVES:
         httpResponse.println(displayOverallLoadCurves(httpRequest, performanceData));
         break;
       case MENU_TYPE_AV_TIME_PER_PAGE:
         httpResponse.println(displayAverageResponseTimePerPageCurves(httpRequest, performanceData));
         break;
       case MENU_TYPE_90_PERC_TIME_PER_PAGE:
         httpResponse.println(display90PercResponseTimePerPageCurves(httpRequest, performanceData));
         break;
       case MENU_TYPE_AV_TIME_PER_URL:
         httpResponse.println(displayAverageResponseTimePerUrlCurves(httpRequest, performanceData));
         break;
       case MENU_TYPE_90_PERC_TIME_PER_URL:
         httpResponse.println(display90PercResponseTimePerUrlCurves(httpRequest, performanceData));
         break;
       case MENU_TYPE_SESSION_FAILURES:
         // This view may throw IOException, which propagates out of execute.
         displaySessionFailures(httpRequest, httpResponse, performanceData);
         break;
      }

      // The footer closes BODY and HTML, as it does on the early returns above.
      htmlFooter(httpResponse);
   }


   /*********************************************************************
      Display - Overall Load Curves
    *********************************************************************/
   private String displayOverallLoadCurves(HttpRequest httpRequest, PerformanceData[] performanceData) {

      // Output is one three-column table holding nine diagrams in five rows of two: diagram,
      // 20-pixel spacer, diagram. The last row's right cell is left blank.
      StringBuffer strBuf = new StringBuffer(8192);

      // The key_ parameters are rebuilt as a query string, with "?" before the first pair and "&"
      // before each later one, and names and values URL-encoded. Example: key_1="a b" and
      // key_2="c" give "?key_1=a+b&key_2=c". execute only calls this with at least one cached
      // result, which implies at least one key_ parameter, so the "&imageMapName=" appended below
      // always follows a "?".
      StringBuffer allParams = new StringBuffer(1024);
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            if (allParams.length() == 0) allParams.append("?" + urlEncode(parameters[i]) + "=");
            else                         allParams.append("&" + urlEncode(parameters[i]) + "=");
            allParams.append(urlEncode(httpRequest.getParameter(parameters[i])));
         }
      }
      // generally all diagrams have same size
      int diagramWidth = GenericDiagram.getWidth();
      // Width and height are read once and reused for every IMG tag, so the HTML reserves the same
      // box for each diagram.
      int diagramHeight = GenericDiagram.getHeight();

      strBuf.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      strBuf.append("<TR>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Response Time Behaviour - Average Session Time per User and Loop<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      String urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultSessionImageWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalAvSessTime";
      // A server-side GET for the same URL is issued before the browser requests it. The image map
      // name in that URL is the one looked up just below.
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalAvSessTime\" BORDER=0>");
      // When no map is stored under this name, the IMG tag is still written, but its usemap points
      // at no MAP element, so the diagram shows without clickable areas.
      String imageMap = WebAdminHashtable.getString("ImageMapFinalAvSessTime", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Server Performance - Web Transaction Rate<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr =  "/syteto/webadmininterface/AnalyseLoadtestResultWebtransImageWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalTrRate";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalTrRate\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalTrRate", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("</TR>");

      // A 16-pixel spacer row spanning all three columns separates the diagram rows.
      strBuf.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
      strBuf.append("<TR>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Stability - Session Failure Rate<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultErrorImageWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalSessFailRate";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalSessFailRate\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalSessFailRate", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Network Influence - Average Network Connect Time<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultNetworkConnectImageWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalAvNetConTime";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalAvNetConTime\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalAvNetConTime", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("</TR>");

      strBuf.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
      strBuf.append("<TR>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Concurrent Outstanding Requests<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultOutstandingRequestsCurveWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalOutstandingRequests";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalOutstandingRequests\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalOutstandingRequests", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Total Network Throughput<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultNetworkImageWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalTotNet";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalTotNet\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalTotNet", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("</TR>");

      strBuf.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
      strBuf.append("<TR>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("HTTP Keep-Alive Efficiency<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultHttpKeepAliveCurveWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalKeepAliveEfficiency";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalKeepAliveEfficiency\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalKeepAliveEfficiency", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("SSL Cache Efficiency<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultSslCacheEfficiencyCurveWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalSslCacheEfficiency";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalSslCacheEfficiency\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalSslCacheEfficiency", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("</TR>");

      strBuf.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
      strBuf.append("<TR>");
      strBuf.append("<TD NOWRAP>");
      strBuf.append("Completed Loops per Minute<BR>");
      strBuf.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
      urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultNumberOfLoopsCurveWeblet" +
                      allParams.toString() + "&imageMapName=ImageMapFinalCompletedLoops";
      preloadImage(httpRequest, urlStr);     // preload
      strBuf.append("<IMG SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalCompletedLoops\" BORDER=0>");
      imageMap = WebAdminHashtable.getString("ImageMapFinalCompletedLoops", null);
      if (imageMap != null) strBuf.append(imageMap);
      strBuf.append("</TD>");
      strBuf.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      strBuf.append("<TD NOWRAP>");
      // The nine diagrams are an odd count, so the right cell of the last row holds only a
      // non-breaking space.
      strBuf.append("&nbsp;");
      strBuf.append("</TD>");
      strBuf.append("</TR>");
      strBuf.append("</TABLE>");

      return strBuf.toString();
   }


   /*********************************************************************
      Display - Average Response Time per Page Curves
    *********************************************************************/
   private String displayAverageResponseTimePerPageCurves(HttpRequest httpRequest, PerformanceData[] performanceData) {

      // The outer table has one section per block of up to ten pages. Each section has a title
      // row, a spacer row and a row with the diagram on the left and a table of average page times
      // on the right.
      StringBuffer strBufTotal = new StringBuffer(4096);

      StringBuffer allParams = new StringBuffer(1024);
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            if (allParams.length() == 0) allParams.append("?" + urlEncode(parameters[i]) + "=");
            else                         allParams.append("&" + urlEncode(parameters[i]) + "=");
            allParams.append(urlEncode(httpRequest.getParameter(parameters[i])));
         }
      }
      // find performance-data with highest number of pages
      int maxNumberOfPages;
      // The reference result is the one with the most page break indexes. Its count sets the
      // number of blocks, and its records supply the page names. The comparison is strict, so on a
      // tie the earlier result in the array stays the reference.
      int countLoadTestWithMostPages = 0;
      maxNumberOfPages = 0;
      for (int index = 0; index < performanceData.length; index++) {
         int[] tmpPageBreakIndexes = performanceData[index].getPageBreakIndexes();
         if (tmpPageBreakIndexes.length > maxNumberOfPages) {
            maxNumberOfPages = tmpPageBreakIndexes.length;
            countLoadTestWithMostPages = index;
         }
      }
      // we display 10 pages per step
      strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      // Blocks start at pages 1, 11, 21 and so on. Example: 23 pages give blocks 1-10, 11-20 and
      // 21-23, the last end being clamped on the next line. With zero pages the outer table stays
      // empty.
      for (int countStartPage = 1; countStartPage <= maxNumberOfPages; countStartPage+=10) {
         int countEndPage = countStartPage + 10 -1;    // last page of this block is start page + 9
         if (countEndPage > maxNumberOfPages) countEndPage = maxNumberOfPages;
         // A spacer row goes before every block except the first.
         if (countStartPage > 1)      // spacer between blocks
            strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
         String displayTitle = "Page " + countStartPage + " to " + countEndPage;
         strBufTotal.append("<TR><TD NOWRAP COLSPAN=3>" + displayTitle + "</TD></TR>");
         strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3></TD></TR>");
         strBufTotal.append("<TR>");

         // left column
         strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
         // startPage tells the image weblet which block to draw. The map name ends with the block
         // start, so each block gets its own map, for example ImageMapFinalAvResponseTimePerPage11
         // for the second block.
         String urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultPageImageWeblet" +
                         allParams.toString() + "&startPage=" + countStartPage +
                         "&imageMapName=ImageMapFinalAvResponseTimePerPage" + countStartPage;
         // generally all diagrams have same size
         int diagramWidth = GenericDiagram.getWidth();
         // Width and height are read inside the loop, so each block's IMG tag uses the current
         // values.
         int diagramHeight = GenericDiagram.getHeight();
         preloadImage(httpRequest, urlStr);     // preload
         strBufTotal.append("<IMG NAME=\"avResponseTimePerPageImage" + countStartPage + "\" SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalAvResponseTimePerPage" + countStartPage + "\" BORDER=0>");
         String imageMap = WebAdminHashtable.getString("ImageMapFinalAvResponseTimePerPage" + countStartPage, null);
         if (imageMap != null) strBufTotal.append(imageMap);
         strBufTotal.append("</TD>");
         strBufTotal.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");

         // right column
         strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
         // Rows are driven by the reference result's page breaks, so every listed page exists in
         // at least that result.
         int[] tmpPageBreakIndexes = performanceData[countLoadTestWithMostPages].getPageBreakIndexes();
         strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
         strBufTotal.append("<TR>");
         strBufTotal.append("<TD NOWRAP>&nbsp;</TD>");
         // One header column per selected result, labelled with its user count. The order is that
         // of performanceData, which also orders the value cells in each row.
         for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                               performanceData[countPerformanceData].getParallelUsers() + " User</B></TD>");
         }
         strBufTotal.append("</TR>");
         // we display 10 pages per step
         int countDisplayedPages = 0;
         // Starts at zero-based index countStartPage-1 and stops after ten rows or at the last
         // page, whichever comes first. Example: the block starting at page 21 shows indexes 20,
         // 21 and 22.
         for (int countPageIndex = countStartPage-1; countPageIndex < tmpPageBreakIndexes.length; countPageIndex++) {
            countDisplayedPages++;
            if (countDisplayedPages > 10)
               break;
            strBufTotal.append("<TR>");
            // The page name is the info text of the reference result's record at that page break
            // index. It is HTML-escaped before output.
            String pageName = performanceData[countLoadTestWithMostPages].getPerformanceDataRecord(tmpPageBreakIndexes[countPageIndex]).getInfoText();
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\">" + Lib.toHtmlText(pageName) + "</TD>");
            // average time - one column for each load test result
            for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
               String averageTimeText = "---";
               // getPageBreakIndex takes a one-based page number, hence the +1. A result that has
               // no such page returns -1 here, and its cell keeps "---".
               int tmpPageNo = countPageIndex + 1;
               int countPage = performanceData[countPerformanceData].getPageBreakIndex(tmpPageNo);
               if (countPage != -1) {
                  long average = performanceData[countPerformanceData].getPageTime(countPage);
                  // A negative page time also leaves "---". Otherwise Lib.formatLong formats the
                  // value, and " ms" is appended in both cases.
                  if (average >= 0) {
                     averageTimeText = Lib.formatLong(average);
                  }
               }
               strBufTotal.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" + Lib.toHtmlText(averageTimeText) + " ms</TD>");
            }
            strBufTotal.append("</TR>");
         }
         strBufTotal.append("</TABLE>");
         strBufTotal.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3>");
         strBufTotal.append("</TD>");

         strBufTotal.append("</TR>");
      }
      strBufTotal.append("</TABLE>");

      return strBufTotal.toString();
   }


   /*********************************************************************
      Display - 90% Percentile Response Time per Page Curves
    *********************************************************************/
   private String display90PercResponseTimePerPageCurves(HttpRequest httpRequest, PerformanceData[] performanceData) {

      // Same layout, block splitting and reference-result choice as the average per-page view.
      // Only the image weblet, the map names and the values in the cells differ.
      StringBuffer strBufTotal = new StringBuffer(4096);

      StringBuffer allParams = new StringBuffer(1024);
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            if (allParams.length() == 0) allParams.append("?" + urlEncode(parameters[i]) + "=");
            else                         allParams.append("&" + urlEncode(parameters[i]) + "=");
            allParams.append(urlEncode(httpRequest.getParameter(parameters[i])));
         }
      }
      // find performance-data with highest number of pages
      int maxNumberOfPages;
      // Reference result with the most pages, with ties kept by the earlier entry because the
      // comparison is strict.
      int countLoadTestWithMostPages = 0;
      maxNumberOfPages = 0;
      for (int index = 0; index < performanceData.length; index++) {
         int[] tmpPageBreakIndexes = performanceData[index].getPageBreakIndexes();
         if (tmpPageBreakIndexes.length > maxNumberOfPages) {
            maxNumberOfPages = tmpPageBreakIndexes.length;
            countLoadTestWithMostPages = index;
         }
      }
      // we display 10 pages per step
      strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      // Blocks of ten pages. Example: 12 pages give blocks 1-10 and 11-12.
      for (int countStartPage = 1; countStartPage <= maxNumberOfPages; countStartPage+=10) {
         int countEndPage = countStartPage + 10 -1;    // last page of this block is start page + 9
         if (countEndPage > maxNumberOfPages) countEndPage = maxNumberOfPages;
         if (countStartPage > 1)      // spacer between blocks
            strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
         String displayTitle = "Page " + countStartPage + " to " + countEndPage;
         strBufTotal.append("<TR><TD NOWRAP COLSPAN=3>" + displayTitle + "</TD></TR>");
         strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3></TD></TR>");
         strBufTotal.append("<TR>");

         // left column
         strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
         // URL of the percentile image for this block. The map name carries the block start, so
         // each block's map is looked up separately.
         String urlStr = "/dfischer/webadmininterface/AnalyseLoadtestResultPage90percImageWeblet" +
                         allParams.toString() + "&startPage=" + countStartPage +
                         "&imageMapName=ImageMapFinal90PercResponseTimePerPage" + countStartPage;
         // generally all diagrams have same size
         int diagramWidth = GenericDiagram.getWidth();
         int diagramHeight = GenericDiagram.getHeight();
         preloadImage(httpRequest, urlStr);     // preload
         strBufTotal.append("<IMG NAME=\"avResponseTimePerPageImage" + countStartPage + "\" SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinal90PercResponseTimePerPage" + countStartPage + "\" BORDER=0>");
         // Looks up the map under the same block-numbered name that was passed to the image
         // weblet.
         String imageMap = WebAdminHashtable.getString("ImageMapFinal90PercResponseTimePerPage" + countStartPage, null);
         if (imageMap != null) strBufTotal.append(imageMap);
         strBufTotal.append("</TD>");
         strBufTotal.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");

         // right column
         strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
         int[] tmpPageBreakIndexes = performanceData[countLoadTestWithMostPages].getPageBreakIndexes();
         strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
         strBufTotal.append("<TR>");
         strBufTotal.append("<TD NOWRAP>&nbsp;</TD>");
         for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                               performanceData[countPerformanceData].getParallelUsers() + " User</B></TD>");
         }
         strBufTotal.append("</TR>");
         // we display 10 pages per step
         int countDisplayedPages = 0;
         for (int countPageIndex = countStartPage-1; countPageIndex < tmpPageBreakIndexes.length; countPageIndex++) {
            countDisplayedPages++;
            if (countDisplayedPages > 10)
               break;
            strBufTotal.append("<TR>");
            String pageName = performanceData[countLoadTestWithMostPages].getPerformanceDataRecord(tmpPageBreakIndexes[countPageIndex]).getInfoText();
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\">" + Lib.toHtmlText(pageName) + "</TD>");
            // 90% percentile - one column for each load test result
            for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
               String averageTimeText = "---";
               int tmpPageNo = countPageIndex + 1;
               int countPage = performanceData[countPerformanceData].getPageBreakIndex(tmpPageNo);
               if (countPage != -1) {
                  // -1 is the "no value" marker; the later check turns any negative value into
                  // "---".
                  long average = -1;
                  // 90% percentile only with at least 5 passed ticks - otherwise show dashes
                  if (performanceData[countPerformanceData].getPerformanceDataRecord(countPage).hasMinNumberOfPassedPerformanceDataTicks(5) == false) {
                     // The percentile is shown only when the record reports at least 5 passed
                     // ticks. With fewer, the cell shows dashes even though the page exists.
                     average = -1;
                  } else {
                     // getPercent(90) can throw ArrayIndexOutOfBoundsException. That exception is
                     // caught and mapped to -1, so one record without a 90 entry shows "---"
                     // instead of failing the whole page.
                     try {
                        average = performanceData[countPerformanceData].getPerformanceDataRecord(countPage).getPercentile().getPercent(90);
                     } catch (ArrayIndexOutOfBoundsException ignore) {
                        // could be that index 90 is not defined
                        average = -1;
                     }
                  }
                  // The variable is named average, but here it holds the 90% value, formatted the
                  // same way as in the average view.
                  if (average >= 0) {
                     averageTimeText = Lib.formatLong(average);
                  }
               }
               strBufTotal.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" + Lib.toHtmlText(averageTimeText) + " ms</TD>");
            }
            strBufTotal.append("</TR>");
         }
         strBufTotal.append("</TABLE>");
         strBufTotal.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3>");
         strBufTotal.append("</TD>");

         strBufTotal.append("</TR>");
      }
      strBufTotal.append("</TABLE>");

      return strBufTotal.toString();
   }


   /*********************************************************************
      Display - Average Response Time per URL Curves
    *********************************************************************/
   private String displayAverageResponseTimePerUrlCurves(HttpRequest httpRequest, PerformanceData[] performanceData) {

      // Output has one section per block of up to ten URLs of one page, across all pages in turn.
      // Each section shows a diagram plus a table with URL index, one average column per result,
      // and the request name.
      StringBuffer strBufTotal = new StringBuffer(4096);

      StringBuffer allParams = new StringBuffer(1024);
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            if (allParams.length() == 0) allParams.append("?" + urlEncode(parameters[i]) + "=");
            else                         allParams.append("&" + urlEncode(parameters[i]) + "=");
            allParams.append(urlEncode(httpRequest.getParameter(parameters[i])));
         }
      }
      // find performance-data with highest number of pages
      int maxNumberOfPages;
      // Only the highest page count is kept here. Unlike the per-page views, the reference result
      // is chosen again for each page below.
      maxNumberOfPages = 0;
      for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
         int[] tmpPageBreakIndexes = performanceData[countPerformanceData].getPageBreakIndexes();
         if (tmpPageBreakIndexes.length > maxNumberOfPages) {
            maxNumberOfPages = tmpPageBreakIndexes.length;
         }
      }
      strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      // countUrlTable numbers the blocks across all pages. It keeps IMG names and map names unique
      // page after page and decides when a spacer row is needed.
      int countUrlTable = 0;
      // Pages are walked one-based, from 1 to the highest count found above.
      for (int countPage = 1; countPage <= maxNumberOfPages; countPage++) {
         // find highest number of URLs per page
         int[] urlIndexesOfPage = {};
         // For each page the reference is the result with the most URL indexes. A null array is
         // skipped, and a strict comparison keeps the earlier result on ties. firstUrlInfoText is
         // the page info text of that result's first URL and becomes part of every block title for
         // the page.
         String firstUrlInfoText = "";
         for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
            int[] tmpUrlIndexesOfPage = performanceData[countPerformanceData].getUrlIndexesOfPage(countPage);
            // If no result returns an array for this page, urlIndexesOfPage stays empty and the
            // page produces no block.
            if (tmpUrlIndexesOfPage != null) {
               if (tmpUrlIndexesOfPage.length > urlIndexesOfPage.length) {
                  urlIndexesOfPage = tmpUrlIndexesOfPage;
                  firstUrlInfoText = performanceData[countPerformanceData].getPageInfoTextOfUrl(tmpUrlIndexesOfPage[0]);
               }
            }
         }
         // we display 10 urls per step
         for (int countPosition = 0; countPosition < urlIndexesOfPage.length; countPosition+=10) {
            // Blocks step through offsets 0, 10, 20 of the reference array. Example: 23 URL
            // indexes give blocks at offsets 0-9, 10-19 and 20-22, the last end clamped on the
            // following lines.
            countUrlTable++;
            int startUrlOffset = countPosition;
            int endUrlOffset = countPosition + 10 - 1;  // last URL of this block is start offset + 9
            // Clamp to the last valid offset, so urlIndexesOfPage[endUrlOffset] below stays inside
            // the array.
            if (endUrlOffset > urlIndexesOfPage.length - 1) {
               endUrlOffset = urlIndexesOfPage.length - 1;
            }
            // The spacer depends on the running block count, so a new page's first block also gets
            // one.
            if (countUrlTable > 1)      // spacer between blocks
               strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
            // The title shows the index values stored at the block's first and last offsets, not
            // the offsets. Example: offsets 0-9 holding indexes 40 to 49 read "URL 40 to 49".
            String displayTitle = Lib.toHtmlText(firstUrlInfoText) + "&nbsp;&nbsp;/&nbsp;&nbsp;URL " + urlIndexesOfPage[countPosition] + " to " + urlIndexesOfPage[endUrlOffset];
            strBufTotal.append("<TR><TD NOWRAP COLSPAN=3>" + displayTitle + "</TD></TR>");
            strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3></TD></TR>");
            strBufTotal.append("<TR>");

            // left column
            strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
            // The image weblet gets the one-based page, the zero-based start offset within that
            // page's URL list, and a map name ending in the running block count.
            String urlStr = "/syteto/webadmininterface/AnalyseLoadtestResultUrlImageWeblet" +
                            allParams.toString() + "&startPage=" + countPage +
                            "&startUrlOffset=" + startUrlOffset +
                            "&imageMapName=ImageMapFinalAvResponseTimePerUrl" + countUrlTable;
            // generally all diagrams have same size
            int diagramWidth = GenericDiagram.getWidth();
            // Every IMG in this view uses the common diagram size.
            int diagramHeight = GenericDiagram.getHeight();
            preloadImage(httpRequest, urlStr);     // preload
            strBufTotal.append("<IMG NAME=\"avResponseTimePerUrlImage" + countUrlTable + "\" SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinalAvResponseTimePerUrl" + countUrlTable + "\" BORDER=0>");
            // Looks up the map under the name built with the same countUrlTable value.
            String imageMap = WebAdminHashtable.getString("ImageMapFinalAvResponseTimePerUrl" + countUrlTable, null);
            if (imageMap != null) strBufTotal.append(imageMap);
            strBufTotal.append("</TD>");
            strBufTotal.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");

            // right column
            strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
            // Inner table: a URL index column, one column per result in performanceData order, and
            // a Request column for the name.
            strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
            strBufTotal.append("<TR>");
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>URL</B></TD>");
            for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
               strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                                  performanceData[countPerformanceData].getParallelUsers() + " User</B></TD>");
            }
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Request</B></TD>");
            strBufTotal.append("</TR>");
            // one row per URL index of this block
            int countDisplayedUrls = 0;
            // Rows run over every integer from the block's first index value to its last. Each row
            // addresses every result's own array at countDisplayedUrls + startUrlOffset. Example:
            // offsets 10-19 holding indexes 40 to 49 give rows 40 to 49 read at offsets 10 to 19.
            for (int urlIndex = urlIndexesOfPage[countPosition]; urlIndex <= urlIndexesOfPage[endUrlOffset]; urlIndex++) {
               strBufTotal.append("<TR>");
               strBufTotal.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" + urlIndex + "</TD>");
               // average time - one column for each load test result
               String urlName = null;
               for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
                  String averageTimeText = "---";
                  // Each result's own URL list for this page is used. A result without one, or
                  // with a shorter list, shows "---" in this row.
                  int[] tmpUrlIndexesOfPage = performanceData[countPerformanceData].getUrlIndexesOfPage(countPage);
                  if (tmpUrlIndexesOfPage != null) {
                     // The same offset is used for every result, so the columns in one row compare
                     // the URL at the same position within the page.
                     int curUrlOffset = countDisplayedUrls + startUrlOffset;
                     if (curUrlOffset < tmpUrlIndexesOfPage.length) {
                        // A negative average leaves "---"; any value from zero upwards is
                        // formatted.
                        long average = performanceData[countPerformanceData].getPerformanceDataRecord(tmpUrlIndexesOfPage[curUrlOffset]).getAverageTime();
                        if (average >= 0) {
                           averageTimeText = Lib.formatLong(average);
                           // The Request column takes its name from the first result, in column
                           // order, that has a value. Later results never replace it.
                           if (urlName == null) {
                              // get name of URL from the first performance data which has a value
                              urlName = performanceData[countPerformanceData].getPerformanceDataRecord(tmpUrlIndexesOfPage[curUrlOffset]).getInfoText();
                           }
                        }
                     }
                  }
                  strBufTotal.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" + Lib.toHtmlText(averageTimeText) + " ms</TD>");
               }
               // A null or blank name is shown as "---".
               if (urlName == null) urlName = "";
               if (urlName.trim().length() == 0) {
                  // no URL found - specify dash
                  urlName = "---";
               }
               strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\">" + Lib.toHtmlText(urlName) + "</TD>");
               // The row counter is advanced only after all result columns are done, so every
               // column in the row uses the same offset.
               countDisplayedUrls++;
               strBufTotal.append("</TR>");
            }
            strBufTotal.append("</TABLE>");
            strBufTotal.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3>");
            strBufTotal.append("</TD>");

            strBufTotal.append("</TR>");
         }
      }
      strBufTotal.append("</TABLE>");

      return strBufTotal.toString();
   }


   /*********************************************************************
      Display - 90% Percentile Response Time per URL Curves
    *********************************************************************/
   private String display90PercResponseTimePerUrlCurves(HttpRequest httpRequest, PerformanceData[] performanceData) {

      // Mirrors the per-URL average view. It differs in the image weblet, the IMG and map names,
      // and in cells that hold the 90% value, gated by the tick count.
      StringBuffer strBufTotal = new StringBuffer(4096);

      StringBuffer allParams = new StringBuffer(1024);
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            if (allParams.length() == 0) allParams.append("?" + urlEncode(parameters[i]) + "=");
            else                         allParams.append("&" + urlEncode(parameters[i]) + "=");
            allParams.append(urlEncode(httpRequest.getParameter(parameters[i])));
         }
      }
      // find performance-data with highest number of pages
      int maxNumberOfPages;
      // Highest page count over all results; it decides how many pages are visited.
      maxNumberOfPages = 0;
      for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
         int[] tmpPageBreakIndexes = performanceData[countPerformanceData].getPageBreakIndexes();
         if (tmpPageBreakIndexes.length > maxNumberOfPages) {
            maxNumberOfPages = tmpPageBreakIndexes.length;
         }
      }
      strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      // Running block number, shared across pages. It names each image map and controls the spacer
      // rows.
      int countUrlTable = 0;
      for (int countPage = 1; countPage <= maxNumberOfPages; countPage++) {
         // find highest number of URLs per page
         int[] urlIndexesOfPage = {};
         String firstUrlInfoText = "";
         for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
            // Null arrays are skipped. The longest array becomes the reference, with ties kept by
            // the earlier result.
            int[] tmpUrlIndexesOfPage = performanceData[countPerformanceData].getUrlIndexesOfPage(countPage);
            if (tmpUrlIndexesOfPage != null) {
               if (tmpUrlIndexesOfPage.length > urlIndexesOfPage.length) {
                  urlIndexesOfPage = tmpUrlIndexesOfPage;
                  firstUrlInfoText = performanceData[countPerformanceData].getPageInfoTextOfUrl(tmpUrlIndexesOfPage[0]);
               }
            }
         }
         // we display 10 urls per step
         for (int countPosition = 0; countPosition < urlIndexesOfPage.length; countPosition+=10) {
            // Blocks of ten offsets, as in the average view. Example: 7 URL indexes give a single
            // block at offsets 0-6.
            countUrlTable++;
            int startUrlOffset = countPosition;
            int endUrlOffset = countPosition + 10 - 1;  // last URL of this block is start offset + 9
            if (endUrlOffset > urlIndexesOfPage.length - 1) {
               endUrlOffset = urlIndexesOfPage.length - 1;
            }
            if (countUrlTable > 1)      // spacer between blocks
               strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
            String displayTitle = Lib.toHtmlText(firstUrlInfoText) + "&nbsp;&nbsp;/&nbsp;&nbsp;URL " + urlIndexesOfPage[countPosition] + " to " + urlIndexesOfPage[endUrlOffset];
            strBufTotal.append("<TR><TD NOWRAP COLSPAN=3>" + displayTitle + "</TD></TR>");
            strBufTotal.append("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3></TD></TR>");
            strBufTotal.append("<TR>");

            // left column
            strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
            // Percentile image for this page and start offset. The map name carries the running
            // block number.
            String urlStr = "/dfischer/webadmininterface/AnalyseLoadtestResultUrl90percImageWeblet" +
                            allParams.toString() + "&startPage=" + countPage +
                            "&startUrlOffset=" + startUrlOffset +
                            "&imageMapName=ImageMapFinal90PercResponseTimePerUrl" + countUrlTable;
            // generally all diagrams have same size
            int diagramWidth = GenericDiagram.getWidth();
            int diagramHeight = GenericDiagram.getHeight();
            preloadImage(httpRequest, urlStr);     // preload
            // IMG name and usemap both end with the running block number, so they match the map
            // looked up next.
            strBufTotal.append("<IMG NAME=\"90PercResponseTimePerUrlImage" + countUrlTable + "\" SRC=\"" + urlStr + "\" WIDTH=" + diagramWidth + " HEIGHT=" + diagramHeight + " usemap=\"#ImageMapFinal90PercResponseTimePerUrl" + countUrlTable + "\" BORDER=0>");
            // When absent, the IMG is still written without a matching MAP element.
            String imageMap = WebAdminHashtable.getString("ImageMapFinal90PercResponseTimePerUrl" + countUrlTable, null);
            if (imageMap != null) strBufTotal.append(imageMap);
            strBufTotal.append("</TD>");
            strBufTotal.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");

            // right column
            strBufTotal.append("<TD NOWRAP VALIGN=BOTTOM>");
            strBufTotal.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
            strBufTotal.append("<TR>");
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>URL</B></TD>");
            for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
               strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                                  performanceData[countPerformanceData].getParallelUsers() + " User</B></TD>");
            }
            strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Request</B></TD>");
            strBufTotal.append("</TR>");
            // one row per URL index of this block
            int countDisplayedUrls = 0;
            for (int urlIndex = urlIndexesOfPage[countPosition]; urlIndex <= urlIndexesOfPage[endUrlOffset]; urlIndex++) {
               strBufTotal.append("<TR>");
               strBufTotal.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" + urlIndex + "</TD>");
               // 90% percentile - one column for each load test result
               String urlName = null;
               for (int countPerformanceData = 0; countPerformanceData < performanceData.length; countPerformanceData++) {
                  String averageTimeText = "---";
                  int[] tmpUrlIndexesOfPage = performanceData[countPerformanceData].getUrlIndexesOfPage(countPage);
                  if (tmpUrlIndexesOfPage != null) {
                     int curUrlOffset = countDisplayedUrls + startUrlOffset;
                     if (curUrlOffset < tmpUrlIndexesOfPage.length) {
                        long average = -1;
                        // 90% percentile only with at least 5 passed ticks - otherwise show dashes
                        if (performanceData[countPerformanceData].getPerformanceDataRecord(tmpUrlIndexesOfPage[curUrlOffset]).hasMinNumberOfPassedPerformanceDataTicks(5) == false) {
                           // With fewer than 5 passed ticks the value stays -1 and the cell shows
                           // "---".
                           average = -1;
                        } else {
                           // A missing 90 entry throws ArrayIndexOutOfBoundsException, which is
                           // mapped to -1 here.
                           try {
                              average = performanceData[countPerformanceData].getPerformanceDataRecord(tmpUrlIndexesOfPage[curUrlOffset]).getPercentile().getPercent(90);
                           } catch (ArrayIndexOutOfBoundsException ignore) {
                              // could be that index 90 is not defined
                              average = -1;
                           }
                        }
                        // Only a non-negative percentile is shown, and only then can it supply the
                        // request name.
                        if (average >= 0) {
                           averageTimeText = Lib.formatLong(average);
                           // The name comes from the first result, in column order, that has a
                           // percentile for this row.
                           if (urlName == null) {
                              // get name of URL from the first performance data which has a value
                              urlName = performanceData[countPerformanceData].getPerformanceDataRecord(tmpUrlIndexesOfPage[curUrlOffset]).getInfoText();
                           }
                        }
                     }
                  }
                  strBufTotal.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" + Lib.toHtmlText(averageTimeText) + " ms</TD>");
               }
               if (urlName == null) urlName = "";
               if (urlName.trim().length() == 0) {
                  // no URL found - specify dash
                  urlName = "---";
               }
               strBufTotal.append("<TD NOWRAP class=\"blackBorderSmallText\">" + Lib.toHtmlText(urlName) + "</TD>");
               countDisplayedUrls++;
               strBufTotal.append("</TR>");
            }
            strBufTotal.append("</TABLE>");
            strBufTotal.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3>");
            strBufTotal.append("</TD>");

            strBufTotal.append("</TR>");
         }
      }
      strBufTotal.append("</TABLE>");

      return strBufTotal.toString();
   }


   /*********************************************************************
      Display - Session Failures
    *********************************************************************/
   private void displaySessionFailures(HttpRequest httpRequest, HttpResponse httpResponse, PerformanceData[] performanceData) throws java.io.IOException {

      // Delegates entirely to the static method of AnalyseLoadtestResultDiffDiagramWeblet, which
      // writes into the same response. This weblet adds no markup of its own for this view.
      AnalyseLoadtestResultDiffDiagramWeblet.displaySessionFailures(httpRequest, httpResponse, performanceData);
   }


   /**************************************************************************
    * Display html-header.
    *
    * @param httpRequest     the HTTP request
    * @param httpResponse    the HTTP response
    * @param myKey           license key
    *************************************************************************/
   private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, Key myKey) throws IOException {

      // paramStr holds the same key_ query string the view methods build. Here it is used only in
      // the Export and PDF report popup URLs.
      String paramStr = "";
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            String sign;
            // Example: the first key gives "?key_1=a". For the second, sign holds the whole string
            // built so far plus "&", so the result becomes "?key_1=a&key_2=b".
            if (paramStr.length() == 0) sign = "?";
            else                        sign = paramStr + "&";
            paramStr = sign + urlEncode(parameters[i]) + "=" + urlEncode(httpRequest.getParameter(parameters[i]));
         }
      }

      httpResponse.println("<HTML>");
      httpResponse.println("<HEAD>");
      // The page declares an ISO-8859-1 charset, while query values are URL-encoded as UTF-8
      // bytes.
      httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      httpResponse.println("<TITLE>PRX: Analyse Load Tests - Load Curves</TITLE>");
      httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
      httpResponse.println("</HEAD>");
      // The BODY tag comes from SssiGetHtmlBody, given the link colours and the request. The
      // footer closes it.
      String bodyCode = SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest);
      httpResponse.println(bodyCode);
      // Script block with window.focus and the popup functions used by links on this page.
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      httpResponse.println("window.focus();");
      httpResponse.println("");
      // Each function opens a named window. Functions sharing the name AnalyseLoadtestDetails
      // reuse one window, so a second detail popup replaces the first.
      httpResponse.println("function PopupWindowAboutProxySniffer() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=590,height=600,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupHelp() {");
      // The help page is opened at its #LoadCurve anchor.
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html" + "#LoadCurve" + "\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupNotImplemented() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupExportFinalResult() {");
      // The Export and PDF report popups receive the whole key selection through paramStr. The
      // detail popups below receive a single itemKey plus an action name.
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/ExportFinalResultWeblet" + paramStr + "\", \"ExportFinalResult\", \"width=880,height=600,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupGenerateReportFinalResult() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenerateReportFinalResultWeblet" + paramStr + "\", \"GenerateReportFinalResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestTrRateDetails(itemKey) {");
      // Detail functions differ only in the action value passed to
      // PopupAnalyseLoadtestDetailsWeblet.
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=webTransactionRateDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestOutstandingRequestsWeblet(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=outstandingRequestsDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestAvSessTimeDetails(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=avSessionTimeDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestCompletedLoopsDetails(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=numberOfLoops\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestSessionFailuresWeblet(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=sessionFailureDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestErrorWeblet(itemKey) {");
      // The error popup passes selectAll=1 and, unlike the others, is opened without scrollbars.
      httpResponse.println("  F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key=\" + itemKey + \"&selectAll=1\", \"AnalyseLoadtestError\", \"width=1010,height=760,resizable=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestAvNetConTimeDetails(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=avNetworkConnectDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestTotNetDetails(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=totNetworkThroughputDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestKeepAliveEfficiencyWeblet(itemKey) {");   // recycled connects
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=recycledConnectionsDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestSslCacheEfficiencyWeblet(itemKey) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=sslCacheDiagram\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestDetails(itemKey, urlIndex) {");
      // "#urlTargetIndex" plus the index is appended as a fragment, together with the same value
      // as a parameter, so the popup can jump to that URL's entry.
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=urlOverview&urlTargetIndex=\" + urlIndex + \"#urlTargetIndex\" + urlIndex   , \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowAnalyseLoadtestDetailsDetails(itemKey, urlIndex) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=urlDetails&urlTargetIndex=\" + urlIndex + \"#urlTargetIndex\" + urlIndex   , \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      // Takes a ready-made query string in params instead of building one from a key.
      httpResponse.println("function PopupWimdowAnalyseLoadtestDetails2(params) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet\" + params, \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowClose() {");
      // The opener is focused only if it still exists and is not closed. The window then closes,
      // and false is returned to a link calling it.
      httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      httpResponse.println("window.close();");
      httpResponse.println("return false;");
      httpResponse.println("}");
      httpResponse.println("// -->");
      httpResponse.println("</script>");

      // page header 1
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // The logo links to the About popup defined in the script above.
      httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
      httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Analyse Load Tests - Load Curves</B></FONT></TD>");
      httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=60 HEIGHT=1></TD>");
      httpResponse.println("<TD NOWRAP>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");
      httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
      // Hint text pointing the user at clickable icons inside the diagrams.
      httpResponse.println("<TD NOWRAP><FONT COLOR=\"#333333\"><I>Hint: Click inside the diagrams<BR>on the <IMG SRC=\"/syteto/webadmininterface/htdocs/rhombus.gif\" WIDTH=9 HEIGHT=9> icons to display details&nbsp;</I></FONT></TD>");
      httpResponse.println("</TR></TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
      // Icon table: a row of icons, a 2-pixel spacer row and a row of labels. Every row must have
      // the same number of cells.
      httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");       // open close icons
      httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportFinalResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"PDF Report\"></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // Export and its 10-pixel spacer appear only when a key exists and it is not the Enhanced
      // Edition; a null key hides them.
      if (myKey != null && !myKey.isEnhancedEdition()) {   // feature not supported for Enhanced Edition
         httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExportFinalResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileCsvDataExport.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export\"></A></TD>");
         httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      }
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");
      // With Export the icon row has 8 cells (Help, spacer, PDF, spacer, Export, spacer, Close,
      // spacer); without it, 6. The spacer row's COLSPAN has to follow the same condition.
      if (myKey != null && !myKey.isEnhancedEdition()) {   // feature not supported for Enhanced Edition
         httpResponse.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      } else {
         httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      }
      httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
      httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // The label row repeats the same condition, so each label stays under its icon.
      if (myKey != null && !myKey.isEnhancedEdition()) {   // feature not supported for Enhanced Edition
         httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD>");
         httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      }
      httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
      httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
      httpResponse.println("</TR></TABLE>");

      httpResponse.println("<HR SIZE=1>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
   }


   /**************************************************************************
    * Display html-footer.
    *
    * @param httpResponse    the HTTP response
    *************************************************************************/
   private void htmlFooter(HttpResponse httpResponse) {

      // Only closes BODY and HTML. The caller must already have written the opening tags through
      // htmlHeader.
      httpResponse.println("</BODY>");
      httpResponse.println("</HTML>");
   }


  /*************************************************************************
   * Fill final performance data from cache AnalyseLoadtestResultCache.
   *
   *************************************************************************/
   public PerformanceData[] getPerformanceDataFromCache(HttpRequest httpRequest) {

      // put selected keys into cache
      WebAdminHashtable.removeAttribute("selectedFinalPerformanceKeys");
      // The old selection was removed just above. A request in which no key is found in the cache
      // therefore stores an empty string rather than leaving the previous selection.
      String selectedKeys = "";
      // get performance data from all selected keys
      Vector collectPerformanceData = new Vector();
      // Parameters are taken in the order getParameterNames returns them. That order becomes the
      // order of result columns everywhere on the page.
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            String cacheKey = httpRequest.getParameter(parameters[i]);
            // The parameter value is the cache key. A null item means the result is not cached,
            // and it is skipped without any message.
            AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(cacheKey);
            if (cacheItem != null) {
               PerformanceData performanceData = cacheItem.getPerformanceData();
               collectPerformanceData.addElement(performanceData);
               // A comma goes before every key except the first. Example: keys k1 and k2 are
               // stored as "k1,k2".
               if (selectedKeys.length() > 0) selectedKeys = selectedKeys + ",";
               selectedKeys = selectedKeys + cacheKey;
            }
         }
      }
      // Stored after the loop, even when empty, so the entry always reflects this request.
      WebAdminHashtable.putString("selectedFinalPerformanceKeys", selectedKeys);

      // The Vector is copied into an array of exactly the number found, keeping the collection
      // order.
      PerformanceData[] performanceData = new PerformanceData[collectPerformanceData.size()];
      for (int i = 0; i < collectPerformanceData.size(); i++) {
         performanceData[i] = (PerformanceData) collectPerformanceData.elementAt(i);
      }

      return performanceData;
   }


  /*************************************************************************
   * Get keys from cache AnalyseLoadtestResultCache.
   *
   *************************************************************************/
   public String[] getPerformanceKeysFromCache(HttpRequest httpRequest) {

      // get keys of all selected results found in the cache
      Vector collectKeys = new Vector();
      // Same parameter scan and cache filter as getPerformanceDataFromCache. It returns the keys
      // instead of the data and writes nothing to WebAdminHashtable.
      String parameters[] = httpRequest.getParameterNames();
      for (int i = 0; i < parameters.length; i++) {
         if (parameters[i].startsWith("key_")) {
            String cacheKey = httpRequest.getParameter(parameters[i]);
            // Only keys with a cache item are collected, so the result lines up with the array
            // returned by getPerformanceDataFromCache for the same request.
            AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(cacheKey);
            if (cacheItem != null) {
               collectKeys.addElement(cacheKey);
            }
         }
      }

      // The array length equals the number of keys found, zero if none.
      String[] performanceKeys = new String[collectKeys.size()];
      for (int i = 0; i < collectKeys.size(); i++) {
         performanceKeys[i] = (String) collectKeys.elementAt(i);
      }

      return performanceKeys;
   }


   /******************************************************************************
    * Display checked.
    *
    * @param condition       true = checked, false = not checked
    *************************************************************************/
   private static String checked(boolean condition) {

      // The leading space lets the result be appended directly after another attribute, giving for
      // example VALUE="2" CHECKED. An empty string adds nothing.
      if (condition == true)
         return " CHECKED";
      else
         return "";
   }


   /**************************************************************************
    * Display selected.
    *
    * @param condition       true = selected, false = not selected
    *************************************************************************/
   private static String selected(boolean condition) {

      // Same pattern for OPTION tags: " SELECTED" with a leading space, or an empty string.
      if (condition == true)
         return " SELECTED";
      else
         return "";
   }


   /**************************************************************************
    * Display xxximage (for placeholder width/height).
    *
    * @param width           image width
    * @param height          image height
    *************************************************************************/
   private static String xxxImg(int width, int height) {

      // Builds the same transparent spacer tag that is written literally throughout this class,
      // sized by the arguments.
      return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + ">";
   }


   /**************************************************************************
    * Encode a value for use inside a quoted HTML attribute.
    *
    * @param value           attribute value
    *************************************************************************/
   private static String htmlAttribute(String value) {

      // null is returned unchanged.
      if (value == null)
         return null;
      // The buffer is sized with some room for the longer entity replacements.
      StringBuffer buf = new StringBuffer(value.length() + 16);
      // The five characters that end or break a quoted attribute or markup are replaced by
      // entities, and all others are copied as they are. Example: a"b<c becomes a&quot;b&lt;c.
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         switch (c) {
          case '&':  buf.append("&amp;");  break;
          case '<':  buf.append("&lt;");   break;
          case '>':  buf.append("&gt;");   break;
          case '"':  buf.append("&quot;"); break;
          // The single quote is escaped too, so the result also works inside single-quoted
          // attributes.
          case '\'': buf.append("&#39;");  break;
          default:   buf.append(c);
         }
      }
      return buf.toString();
   }


   /**************************************************************************
    * Encode a value for use inside a URL query string.
    *
    * @param value           query string name or value
    *************************************************************************/
   private static String urlEncode(String value) {

      // null is passed through as null rather than encoded.
      if (value == null)
         return null;
      try {
         // URLEncoder with UTF-8 turns spaces into "+" and reserved characters into %XX sequences.
         // Example: "a b&c" becomes "a+b%26c".
         return URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // The Java platform is required to support UTF-8, so this branch is not expected to run.
         // If it did, the value would become an empty string.
         return "";
      }
   }


   /******************************************************************************
    * Preload image.
    *
    * @param httpRequest     HTTP request
    * @param urlStr          URL for preload
    *************************************************************************/
   private static void preloadImage(HttpRequest httpRequest, String urlStr) {

      try {
         // Sends a raw HTTP/1.0 GET for urlStr, with an empty line ending the headers, to the
         // virtual host and port this request arrived on.
         HttpTestURL urlConnection = new HttpTestURL("http", httpRequest.getVirtualHost(), httpRequest.getVirtualPort(), "GET " + urlStr + " HTTP/1.0\r\n" + "\r\n",
                                                    null, 30, null, null, null);
         // The returned status is checked against 200.
         int myStatus = urlConnection.execute();
         // Any other status is only logged to standard output with the URL. The page is still
         // built, and the IMG tag for this URL is written anyway.
         if (myStatus != 200) {
            System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = " + myStatus);
            System.out.println(" **** INTERNAL ERROR - URL = " + urlStr);
         }
      } catch (Exception exception) {
         // Exceptions from the request are caught and logged the same way, so a failing preload
         // never aborts the page.
         System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, " + exception);
         System.out.println(" **** INTERNAL ERROR - URL = " + urlStr);
      }
   }


}
