/*
 * Serves one HTTP request for the load test detail popup: execute looks up a cached result by the
 * key parameter, writes the page header, summary tables, previous/next links and a grid of view
 * entries, then renders the view named by the action parameter before the footer. The URL tables
 * are built directly from the PerformanceDataRecord array, where data type 0 records open a page
 * and the data type 1 records after them are that page's URL calls. Diagrams are IMG tags pointing
 * at separate image weblets that receive the same key. All navigation state travels in query
 * parameters (key, action, urlTargetIndex and Base64 back links), and toBackLink filters decoded
 * back links before they become HREFs. Static helpers build index links, escape attribute values
 * and emit small script blocks.
 */
package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.Lib;
import syteto.utils.OsDataCollection;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;
import syteto.utils.PerformanceDataTickExtension;
import syteto.utils.ZoneTime;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.ScreenshotImage;
import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.utils.HttpTestURL;
import java.io.IOException;

// Renders the load test details popup: the header, the summary tables, the previous/next
// navigation, the view selector and the chosen view with its diagrams and tables.
public class PopupAnalyseLoadtestDetailsWeblet 
implements HttpdWebletInterface
{
    /**
     * Marks the row whose index equals urlTargetIndex in the overview and details tables. When a
     * back link that passed toBackLink came with the request, the same image is wrapped in a link
     * to it, drawn with a border and titled Back to previous Menu.
     */
    private static String ARROW_RED_RIGHT =
        "/syteto/webadmininterface/htdocs/arrowRedRight.gif";
    /**
     * The two black arrows only decorate the column headers of the urlDetails table:
     * right-pointing ones head the connect, transmit and wait columns, left-pointing ones the wait
     * and both receive columns.
     */
    private static String ARROW_BLACK_RIGHT =
        "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
    private static String ARROW_BLACK_LEFT =
        "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

    /**
     * Values of the dataTickOutputFormat query parameter: 1 writes the data tick table into this
     * page, 2 stores it for download and opens a popup. They travel inside links, and
     * displayMostTimeConsumingUrlPerPage writes the literal 1 instead of this constant, so the two
     * must keep the same value.
     */
    private static int DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML = 1;
    private static int DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML = 2;

    /**
     * Writes the whole page into response in one pass, in document order, so each view block must
     * close every tag it opens. httpdProperties is not read here.
     */
    public void execute
                (HttpRequest request, HttpResponse response, 
                 HttpdProperties httpdProperties)
    throws Exception
    {
        String cacheKey = request.getParameter("key");
        // The header and its script functions go out before the cache lookup, so even the page for
        // an unknown key is a complete document; the early return below writes the footer for the
        // same reason.
        htmlHeader(request, response, cacheKey);

        AnalyseLoadtestResultCacheItem
        item = AnalyseLoadtestResultCache.getItem(cacheKey);
        // No cached item for this key: a short message and the footer complete the page and
        // nothing else is rendered.
        if(item == null)
        {
            response.println("[no loadtest result details]");
            htmlFooter(response);
            return;
        }

        PerformanceData performanceData =
            item.getPerformanceData();

        // Each record has a data type, 0 for a page and 1 for a URL call; the URL records of a
        // page follow its page record until the next one. The totals logic in both URL tables
        // depends on this order.
        PerformanceDataRecord[] record =
            performanceData.getPerformanceDataRecord();
        // The code treats -1 as no target row given, as the checks below show; any other value
        // picks the row that is highlighted, marked with the red arrow and scrolled to by the
        // script at the end of the page.
        int urlTargetIndex = request.getParameterAsInt("urlTargetIndex");
        // Only the presence test uses the raw parameter. The value kept is the decoded link after
        // toBackLink, which is null unless the link is relative or uses http or https, so despite
        // its B64 suffix the variable then holds a plain URL. It is escaped into HREFs and encoded
        // again by the hyper index helpers, so the back link survives clicks between overview and
        // details.
        String backlinkB64 = request.getParameter("urlTargetIndexBackLinkB64");
        if(backlinkB64 != null)
        {
            backlinkB64 =
                toBackLink(Base64Decoder.decodeForCGI(request.getParameterString("urlTargetIndexBackLinkB64")));
        }

        OsDataCollection[] osDataCollections =
            performanceData.getOsDataCollections();
        DataCollectionSequence[] dataCollectionSequence =
            performanceData.getDataCollectionSet().getDataCollectionSequences();
        // The sort must run before the selector entry and the dataCollectionSequence view read the
        // array, because the dataCollectionIndex parameter is a position in this title-sorted
        // order.
        DataCollectionSet.sortDataCollectionSequencesByTitle(dataCollectionSequence);

        String action = request.getParameterString("action");
        // getParameterString yields an empty string here rather than null, so an absent action
        // opens the URL overview.
        if(action.length() == 0) action = "urlOverview";
        // Host diagram actions have the form os_<host index>_<cpu|io|freeMem>; StringTokenizer on
        // '_' yields os, the index and the metric. Without host data the request falls back to the
        // overview. With 2 hosts, os_5_io is rewritten to os_0_io, keeping the metric, so the os_
        // view block near the end finds an index within the array.
        if(action.startsWith("os_"))
        {
            if(osDataCollections.length == 0)
            {
                //fall back to default page, no os data collected..
                action = "urlOverview";
            }
            else
            {
                //fix incorrect: "os_<different-index>_<cpu|io|freeMem>" 
                StringTokenizer st = new StringTokenizer(action, "_");
                st.nextToken();
                int index = Integer.valueOf(st.nextToken()).intValue();
                String what = st.nextToken();
                if(index > osDataCollections.length-1)
                {
                    action = "os_0_"+what;
                }
            }
        }

        // An empty annotation is replaced by --- so the banner cell is never blank; the text is
        // still passed through Lib.toHtmlText when printed.
        String executorsAnnotation = performanceData.getExecutorsAnnotation();
        if(executorsAnnotation.length() == 0)
        {
            executorsAnnotation = "---";
        }

        // The banner is a bordered one-row table with test name, start date, user count, duration
        // and annotation; name and annotation are HTML-escaped, the numbers are printed as
        // returned.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>"+
                         "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">"+
                         "<TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP>&nbsp;<B>Load Test:</B> "+Lib.toHtmlText(performanceData.getInfoText())+"</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> "+ZoneTime.dateToShortString(new java.util.Date(performanceData.getStartDate()), false)+"</TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> "+performanceData.getParallelUsers()+"</TD>");
        // Duration is rounded to whole seconds before formatting: 90,400 ms becomes 90.4 and
        // rounds to 90.
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> "+Lib.formatElapsedSeconds(Math.round(performanceData.getTestDurationMillis()/1000.0f))+" </TD>");
        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Annotation:</B> "+Lib.toHtmlText(executorsAnnotation)+"&nbsp;</TD>");
        response.println("</TR></TABLE>");
        response.println("</TD></TR></TABLE>");

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

        // The second row holds three boxed summary tables side by side, each built as a string by
        // its own helper and separated by 16-pixel cells; the navigation cell chosen below closes
        // the row.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Advanced Test Parameter</B>&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println(tableTestParams(performanceData));
        response.println("</TABLE></TD></TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("<TD>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
        response.println("</TD>");
        response.println("<TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Measured Results: per Single User - per Loop</B></TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        response.println(tableResultSummaryPerUser(performanceData, cacheKey));
        response.println("</TABLE></TD></TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("<TD>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
        response.println("</TD>");
        response.println("<TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#BBBBBB\">");
        response.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Overall Test Results</B>&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
        // The current action is passed so the session failure link in the overall table can bring
        // the user back to this same view.
        response.println(tableResultSummaryOverall(performanceData, cacheKey, action));
        response.println("</TABLE></TD></TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("<TD>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
        response.println("</TD>");

        // Neighbours come from the order of the cache array: the entry before the current key
        // gives prev, the one after gives next, and the first or last entry has only one. Both
        // links reuse the current action, urlTargetIndex and, when given, dataCollectionIndex, so
        // stepping through results keeps the same view. With three cached results and this one at
        // position 1, prev uses position 0 and next position 2.
        String prevUrl = null;
        String nextUrl  = null;
        AnalyseLoadtestResultCacheItem[]
        cacheItem = AnalyseLoadtestResultCache.getCache();
        for(int i=0; i<cacheItem.length; i++)
        {
            // compareTo is used as an exact string match on the key, and the loop stops at the
            // first match.
            if(cacheKey.compareTo(cacheItem[i].getKey()) == 0)
            {
                //found -> extract prev and next url
                String param = "";
                int parameterDataCollectionIndex = request.getParameterAsInt("dataCollectionIndex");
                // dataCollectionIndex is appended only when the request carried one, so neighbours
                // otherwise start on their first external data sequence.
                if(parameterDataCollectionIndex != -1) param = "&dataCollectionIndex="+parameterDataCollectionIndex;

                if(i > 0)
                {
                    String key = cacheItem[i-1].getKey();
                    prevUrl =
                        request.getRequest()+
                        "?key="+key+
                        "&action="+action+
                        "&urlTargetIndex="+urlTargetIndex+
                        param;
                }
                if(i < cacheItem.length-1)
                {
                    String key = cacheItem[i+1].getKey();
                    nextUrl =
                        request.getRequest()+
                        "?key="+key+
                        "&action="+action+
                        "&urlTargetIndex="+urlTargetIndex+
                        param;
                }
                break;
            }
        }

        // With neither link, the current key is the only cached result or is not in the list, and
        // only the transmitted total is shown in this cell.
        if(prevUrl == null && nextUrl == null)
        {
            // Bytes are shown as whole mebibytes: 5,767,168 bytes divide to 5.5, which Math.round
            // turns into 6 MB.
            String totalSize = Lib.formatInt(Math.round(performanceData.getTotalSize()/(1024.0f*1024.0f)));
            response.println("<TD NOWRAP VALIGN=BOTTOM>&nbsp;Total Transmitted: "+totalSize+" MB&nbsp;<BR>"+
                             "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5></TD>");
        }
        else
        {
            response.println("<TD VALIGN=TOP>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=88 HEIGHT=1></TD>");
            response.println("<TD ROWSPAN=5 WIDTH=50%>&nbsp;</TD>");
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#BBBBBB\">");
            response.println("<TD NOWRAP COLSPAN=4 HEIGHT=20>&nbsp;&nbsp;&nbsp;<B>Test Result</B>&nbsp;&nbsp;&nbsp;</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=88 HEIGHT=2></TD>");
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
            // A missing link is replaced by empty images 13 and 26 pixels wide, the widths of the
            // arrow and text cells, so the other link keeps its position among the four columns.
            if(prevUrl == null)
            {
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
            }
            else
            {
                // The URL contains & separators, so it is escaped with toHtmlAttribute before
                // going into the HREF.
                response.println("<TD NOWRAP><A HREF=\""+toHtmlAttribute(prevUrl)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Previous Test\"></A></TD>");
                response.println("<TD NOWRAP HEIGHT=20>&nbsp;<A HREF=\""+toHtmlAttribute(prevUrl)+"\">prev</A>&nbsp;</TD>");
            }
            if(nextUrl == null)
            {
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
            }
            else
            {
                response.println("<TD NOWRAP ALIGN=RIGHT HEIGHT=20>&nbsp;<A HREF=\""+toHtmlAttribute(nextUrl)+"\">next</A>&nbsp;</TD>");
                response.println("<TD NOWRAP><A HREF=\""+toHtmlAttribute(nextUrl)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Next Test\"></A></TD>");
            }
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=4 HEIGHT=16>&nbsp;</TD>");
            response.println("</TR>");
            // Same MB computation as the single-result branch, shown in a row spanning all five
            // columns under the links.
            String totalSize = Lib.formatInt(Math.round(performanceData.getTotalSize()/(1024.0f*1024.0f)));
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=5 HEIGHT=20>&nbsp;Total Transmitted: "+totalSize+" MB&nbsp;</TD>");
            response.println("</TR>");
            response.println("</TABLE>");
            response.println("</TD>");
        }
        response.println("</TR></TABLE>");

        // description becomes 1 only for a non-null, non-empty warning list; it adds the Warning
        // badge beside the first entry of the grid.
        int description = 0;
        String[] testDescription = performanceData.getTestDescription();
        if(testDescription != null)
        {
            description = testDescription.length > 0 ? 1 : 0;
        }
        // Any failed call enables the four error diagrams below; with no failures they stay grey.
        boolean xfailures = performanceData.getTotalFailed() > 0;

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=13><BR>");

        // Three parallel vectors hold, per grid entry, the action name, its HTML label and whether
        // it is available. Every entry must add one element to each vector, since the loop below
        // reads them by a shared index, and the order of additions is the display order.
        Vector actions = new Vector();
        Vector actionHtmlLabels = new Vector();
        Vector actionTestAvail = new Vector();

        actions.addElement("testScenario");
        actionHtmlLabels.addElement("Test Scenario");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("sessionTimePerPageDiagram");
        actionHtmlLabels.addElement("Diagram: Response Time per Page");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("urlOverview");
        actionHtmlLabels.addElement("Results per URL Call (Overview)");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("urlDetails");
        actionHtmlLabels.addElement("Results per URL Call (Details)");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("percentile");
        actionHtmlLabels.addElement("Diagram: Response Time Percentiles");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("responseTimePerUrlDiagram");
        actionHtmlLabels.addElement("Diagram: Top Time-Consuming URLs");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("concurrentUserDiagram");
        actionHtmlLabels.addElement("Diagram: Concurrent Users");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("avSessionTimeDiagram");
        actionHtmlLabels.addElement("Diagram: Average Session Time");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("webTransactionRateDiagram");
        actionHtmlLabels.addElement("Diagram: Web Transaction Rate");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("outstandingRequestsDiagram");
        actionHtmlLabels.addElement("Diagram: Outstanding Requests");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("numberOfLoops");
        actionHtmlLabels.addElement("Diagram: Completed Loops");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("avNetworkConnectDiagram");
        actionHtmlLabels.addElement("Diagram: Average Network Connect Time");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("totNetworkThroughputDiagram");
        actionHtmlLabels.addElement("Diagram: Total Network Throughput");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("recycledConnectionsDiagram");
        actionHtmlLabels.addElement("Diagram: HTTP Keep-Alive Efficiency");
        actionTestAvail.addElement(new Boolean(true));

        actions.addElement("sslCacheDiagram");
        actionHtmlLabels.addElement("Diagram: SSL Cache Efficiency");
        // The SSL diagram is offered only when the result reports an SSL cache efficiency other
        // than -1.
        actionTestAvail.addElement(new Boolean(performanceData.getSSLCacheEfficiency() != -1));

        actions.addElement("sessionFailureDiagram");
        actionHtmlLabels.addElement("Diagram: Session Failures");
        actionTestAvail.addElement(new Boolean(xfailures));

        actions.addElement("errorTypesDiagram");
        actionHtmlLabels.addElement("Diagram: Top Error Types");
        actionTestAvail.addElement(new Boolean(xfailures));

        actions.addElement("errorRatePerPageDiagram");
        actionHtmlLabels.addElement("Diagram: Number of Errors per Page");
        actionTestAvail.addElement(new Boolean(xfailures));

        actions.addElement("errorRatePerUrlDiagram");
        actionHtmlLabels.addElement("Diagram: Number of Errors per URL");
        actionTestAvail.addElement(new Boolean(xfailures));

        // Each host adds three entries whose index i is the number parsed back out of os_<i>_...
        // at the top of execute and in the os_ view block.
        for(int i=0; i<osDataCollections.length; i++)
        {
            actions.addElement("os_"+i+"_cpu");
            // Host names go through Lib.toHtmlText because the labels are printed into the grid
            // unescaped.
            actionHtmlLabels.addElement("Host &quot;"+Lib.toHtmlText(osDataCollections[i].getHostname())+"&quot;: CPU Load");
            actionTestAvail.addElement(new Boolean(true));

            actions.addElement("os_"+i+"_io");
            actionHtmlLabels.addElement("Host &quot;"+Lib.toHtmlText(osDataCollections[i].getHostname())+"&quot;: Disk I&#047;O");
            actionTestAvail.addElement(new Boolean(true));

            actions.addElement("os_"+i+"_freeMem");
            actionHtmlLabels.addElement("Host &quot;"+Lib.toHtmlText(osDataCollections[i].getHostname())+"&quot;: Free Memory");
            actionTestAvail.addElement(new Boolean(true));
        }

        actions.addElement("dataCollectionSequence");
        actionHtmlLabels.addElement("Diagram: External Measured Data");
        // External data is the last entry and is available only when at least one sequence was
        // collected.
        actionTestAvail.addElement(new Boolean(dataCollectionSequence.length>0));

        response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BORDERCOLOR=\"#444444\"><TR><TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\">");

        // Grid links carry only key and action, so choosing another view drops urlTargetIndex and
        // with it the highlighted row and the scroll target.
        String afterUrl = request.getRequest()+"?key="+cacheKey;
        boolean openTr = false;
        for(int i=0; i<actions.size(); i++)
        {
            String url = afterUrl+"&action="+actions.elementAt(i);
            // The comparison ignores case, like every view test below; an action matching no entry
            // highlights nothing and renders no view.
            boolean isSelected = action.equalsIgnoreCase((String)actions.elementAt(i));
            String bgColor = " BGCOLOR=\"#D0D0D0\"";
            if(isSelected) bgColor = " BGCOLOR=\"#78B2E8\"";

            // Four entries per row: a row opens at indexes 0, 4, 8 and so on, and openTr skips the
            // closing tag the first time. With one host there are 23 entries, giving six rows with
            // three cells in the last; the final row is closed after the loop.
            if(i%4 == 0)
            {
                if(openTr) response.println("</TR>"); else openTr = true;
                response.println("<TR>");
            }

            response.println("<TD NOWRAP"+bgColor+"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            // Availability only changes this grid: unavailable entries are grey and unlinked, but
            // the view blocks below test the action string alone, so a hand-typed action still
            // renders its view.
            if( ((Boolean)actionTestAvail.elementAt(i)).booleanValue())
            {
                response.println("<TD>&nbsp;</TD>");
                response.println("<TD><A HREF=\""+url+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></A></TD>");
                response.println("<TD NOWRAP>"+
                                 "&nbsp;<A HREF=\""+url+"\" style=\"text-decoration: none; color: #000000\" TITLE=\"Select\">"+actionHtmlLabels.elementAt(i)+"</A>"+
                                 "&nbsp;"+
                                 "</TD>");
                // The badge is tied to entry 0, the Test Scenario, whose flag is always true, so
                // it only needs to be written in this available branch.
                if(i==0 && description != 0)
                {
                    response.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\"><A HREF=\""+url+"\" style=\"text-decoration: none; color: #000000\">&nbsp;Warning&nbsp;</A></TD>");
                }
            }
            else
            {
                response.println("<TD>&nbsp;</TD>");
                response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModernDisabled.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></TD>");
                response.println("<TD NOWRAP>&nbsp;<FONT COLOR=\"#808080\">"+actionHtmlLabels.elementAt(i)+"</FONT>&nbsp;</TD>");
            }
            response.println("</TR></TABLE></TD>");
        }
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD></TR></TABLE>");

        // Each view block tests the action on its own; the names differ, so at most one block
        // renders, in file order.
        if(action.equalsIgnoreCase("testScenario"))
        {
            response.println("<P>");
            response.println("<B>Test Scenario</B><BR>&nbsp;<BR>");
            displayTestScenario(request, response, item, performanceData);
        }

        if(action.equalsIgnoreCase("urlOverview"))
        {
            response.println("<P>");
            response.println("<B>Results per URL Call (Overview)</B><BR>&nbsp;<BR>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#EEEEEE\"><TD>");
            response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");

            //totals ...
            long XminPassed = -1, XsumFailed = -1, XsumAvgTime = -1, XsumAvgSize = -1, XurlCount = -1;
            // The X totals and these values use -1 for no value yet, which the total row prints as
            // ---. Totals cover one page group and are cleared when the first URL row after a page
            // row writes the column header. lastPercentile keeps the page's 90 percent value and
            // lastPageBreakIndex its record index, so the total row can link to the page's own
            // percentile view.
            int lastPercentile = -1, resetTotals = 1, lastPageBreakIndex = -1;

            for(int i=0; i<record.length; i++)
            {
                // Data type 0 opens a page group, 1 is a URL call in the current group, and any
                // other type gets a placeholder row that leaves the totals untouched.
                switch(record[i].getDataType())
                {
                    case 0:
                        if(i == urlTargetIndex)
                            response.println("<TR BGCOLOR=\"#78B2E8\">");
                        else
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");

                        // The named anchor lets the script at the end of execute scroll to
                        // urlTargetIndex<i> when this row is the target.
                        response.print("<TD NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+i+"\">&nbsp;</A>");
                        if(i == urlTargetIndex)
                        {
                            if(backlinkB64 == null)
                            {
                                response.print("<IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;");
                            }
                            else
                            {
                                response.print("<A HREF=\""+toHtmlAttribute(backlinkB64)+"\"><IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                            }
                        }
                        // The index cell links to the details view for the same record, passing
                        // the back link along.
                        response.println(toUrlDetailsHyperIndex(request, i, backlinkB64)+
                                         "&nbsp;</TD>");

                        if(i==urlTargetIndex)
                            response.println("<TD NOWRAP COLSPAN=6 BGCOLOR=\"#78B2E8\">");
                        else
                            response.println("<TD NOWRAP COLSPAN=6 BGCOLOR=\"#BBBBBB\">");

                        response.println("<B><I>&nbsp;&nbsp;"+Lib.toHtmlText(record[i].getInfoText())+"</I></B>");
                        // Think time is stored in milliseconds and shown in seconds with one
                        // decimal: 2,350 ms is passed to formatFloat as 2.35.
                        response.println("&nbsp;&nbsp;&nbsp;user's think time: "+Lib.formatFloat(((float)record[i].getAveragePageBreakDelay())/(float)1000, 1)+" seconds");
                        response.println("</TD>");
                        response.println("</TR>");

                        // A page percentile is taken only for records with enough passed data
                        // ticks; a value of 0 or below, or an ArrayIndexOutOfBoundsException from
                        // getPercent, leaves -1, so the total row then shows --- and no links.
                        if(record[i].hasMinNumberOfPassedPerformanceDataTicks(5))
                        {
                            try
                            {
                                lastPercentile = record[i].getPercentile().getPercent(90);
                                if(lastPercentile <= 0) lastPercentile = -1;
                            }
                            catch(ArrayIndexOutOfBoundsException e)
                            {
                                lastPercentile = -1;
                            }
                        }
                        else
                        {
                            lastPercentile = -1;
                        }
                        // Setting resetTotals here makes the next URL row print the column header
                        // and clear the totals, which is what splits the table into per-page
                        // groups.
                        resetTotals = 1;
                        lastPageBreakIndex = i;
                        break;

                    case 1:
                        // resetTotals starts at 1, so URL records that come before any page record
                        // still get a header row.
                        if(resetTotals==1)
                        {
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Test</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B># Passed</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B># Failed</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>AV Time</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>&#060;= 90 %</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>AV Size</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP>&nbsp;<B>URL</B>&nbsp;</TD>");
                            response.println("</TR>");
                            XminPassed = XsumFailed = XsumAvgTime = XsumAvgSize = XurlCount = -1;
                            resetTotals = 0;
                        }

                        if(i == urlTargetIndex)
                            response.println("<TR BGCOLOR=\"#78B2E8\">");
                        else
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");

                        response.print("<TD NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+i+"\">&nbsp;</A>");
                        if(i == urlTargetIndex)
                        {
                            if(backlinkB64 == null)
                            {
                                response.print("<IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;");
                            }
                            else
                            {
                                response.print("<A HREF=\""+toHtmlAttribute(backlinkB64)+"\"><IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                            }
                        }
                        response.println(toUrlDetailsHyperIndex(request, i, backlinkB64)+
                                         "&nbsp;</TD>");

                        // XminPassed keeps the smallest nonzero passed count of the group: URLs
                        // passing 10, 0 and 8 times give 8, since zero counts are skipped.
                        long xPassedCount = record[i].getPassedCount();
                        response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(xPassedCount)+"&nbsp;</TD>");

                        if(xPassedCount > 0)
                        {
                            if(XminPassed == -1) XminPassed = xPassedCount;
                            else if(xPassedCount < XminPassed) XminPassed = xPassedCount;
                        }

                        long xFailedCount = record[i].getFailedCount();
                        String bgColor = "#EEEEEE";
                        if(i == urlTargetIndex) bgColor = "#78B2E8";
                        String errorUrl = null;
                        // A URL with failures gets a red cell linking to the error weblet for
                        // record i. backContext is the Base64 of a query string alone, ending in
                        // #urlTargetIndex<i>, so the way back lands on this row of the overview.
                        if(xFailedCount >= 1)
                        {
                            bgColor = "#EEA9A9"; //red

                            //go to error weblet, specify where to navigate back to gui..
                            String navBackUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+cacheKey+"&dataRecordIndex="+i;
                            String backContext = Base64Encoder.encodeForCGI("?key="+cacheKey+"&action=urlOverview&urlTargetIndex="+i+"#urlTargetIndex"+i);
                            errorUrl = navBackUrl+"&backContext="+backContext;
                        }
                        response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\""+bgColor+"\">&nbsp;");
                        if(errorUrl != null) response.print("<A HREF=\""+errorUrl+"\">");
                        response.print(Lib.formatLong(xFailedCount));
                        if(errorUrl != null) response.print("</A>");
                        response.println("&nbsp;</TD>");

                        // XsumFailed only leaves -1 at the group's first failure, so a group
                        // without failures shows --- instead of 0.
                        if(xFailedCount > 0)
                        {
                            if(XsumFailed == -1) XsumFailed = 0;
                            XsumFailed += xFailedCount;
                        }

                        // xRefreshParam is this URL's 90 percent value, or -1 when there are too
                        // few ticks or getPercent throws; only a positive value turns the average
                        // and percentile cells into links.
                        int xRefreshParam = -1;
                        if(record[i].hasMinNumberOfPassedPerformanceDataTicks(5))
                        {
                            try
                            {
                                xRefreshParam = record[i].getPercentile().getPercent(90);
                            }
                            catch(ArrayIndexOutOfBoundsException e)
                            {
                                //catch, use default
                            }
                        }

                        // A negative average means no measurement: the cell shows --- and the
                        // value is kept out of XsumAvgTime.
                        if(record[i].getAverageTime() >= 0)
                        {
                            if(xRefreshParam > 0)
                            {
                                // The back link is Base64 encoded into the query, which keeps its
                                // #urlTargetIndex<i> fragment intact; the link itself opens the
                                // percentile view with the data tick table for record i and its
                                // own fragment for scrolling.
                                String xback =
                                    request.getRequest()+
                                    "?key="+cacheKey+
                                    "&action=urlOverview&urlTargetIndex="+i+
                                    "#urlTargetIndex"+i;

                                String xbackB64 = Base64Encoder.encodeForCGI(xback);
                                String url = request.getRequest()+
                                               "?dataTickOutputFormat="+DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML+
                                               "&action=percentile"+
                                               "&subAction=displayDataTicks"+
                                               "&key="+cacheKey+
                                               "&urlTargetIndex="+i+
                                               "&backlinkB64="+xbackB64+
                                               "#urlTargetIndex"+i;
                                response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\""+url+"\">"+Lib.formatLong(record[i].getAverageTime())+" ms</A>&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(record[i].getAverageTime())+" ms&nbsp;</TD>");
                            }

                            if(XsumAvgTime == -1) XsumAvgTime = 0;
                            XsumAvgTime += record[i].getAverageTime();
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        // This link opens the percentile view for the URL without the data tick
                        // table.
                        if(xRefreshParam > 0)
                        {
                            String url =
                                request.getRequest()+
                                "?key="+cacheKey+
                                "&action=percentile"+"&urlTargetIndex="+i;
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\""+url+"\">"+Lib.formatInt(xRefreshParam)+" ms</A>&nbsp;</TD>");
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        if(record[i].getAverageSize() >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(record[i].getAverageSize())+" bytes&nbsp;</TD>");

                            if(XsumAvgSize == -1) XsumAvgSize = 0;
                            XsumAvgSize += record[i].getAverageSize();
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- bytes&nbsp;</TD>");
                        }

                        response.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(record[i].getInfoText())+"&nbsp;</TD>");

                        // Every URL row counts, measured or not, so the total shows the group
                        // size.
                        if(XurlCount == -1) XurlCount = 0;
                        XurlCount++;

                        response.println("</TR>");

                        // Totals follow the last URL of a group, which is either the last record
                        // or one followed by a page record. For records P0, U1, U2, P3, U4 the
                        // total rows come after U2 and U4.
                        boolean printTotals = false;
                        if(i == record.length-1) printTotals = true;
                        if(i < record.length-1 && record[i+1].getDataType() == 0) printTotals = true;
                        if(printTotals)
                        {
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");

                            if(XminPassed >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XminPassed)+"&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;---&nbsp;</TD>");
                            }

                            if(XsumFailed >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumFailed)+"&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;---&nbsp;</TD>");
                            }

                            if(XsumAvgTime >= 0)
                            {
                                // The total average links to the page's percentile view through
                                // lastPageBreakIndex, but only when the page had a percentile; the
                                // number itself is the sum of the URL averages.
                                if(lastPercentile >= 0)
                                {
                                    String xback =
                                        request.getRequest()+
                                        "?key="+cacheKey+
                                        "&action=urlOverview&urlTargetIndex="+lastPageBreakIndex+
                                        "#urlTargetIndex"+lastPageBreakIndex;

                                    String xbackB64 = Base64Encoder.encodeForCGI(xback);
                                    String url = request.getRequest()+
                                                   "?dataTickOutputFormat="+DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML+
                                                   "&action=percentile"+
                                                   "&subAction=displayDataTicks"+
                                                   "&key="+cacheKey+
                                                   "&urlTargetIndex="+lastPageBreakIndex+
                                                   "&backlinkB64="+xbackB64+
                                                   "#urlTargetIndex"+lastPageBreakIndex;
                                    response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;<A HREF=\""+url+"\">"+Lib.formatLong(XsumAvgTime)+" ms</A>&nbsp;</TD>");
                                }
                                else
                                {
                                    response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumAvgTime)+" ms&nbsp;</TD>");
                                }
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
                            }

                            if(lastPercentile >= 0)
                            {
                                String url =
                                    request.getRequest()+
                                    "?key="+cacheKey+
                                    "&action=percentile"+
                                    "&urlTargetIndex="+lastPageBreakIndex;
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;<A HREF=\""+url+"\">"+Lib.formatInt(lastPercentile)+" ms</A>&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
                            }

                            if(XsumAvgSize >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumAvgSize)+" bytes&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- bytes&nbsp;</TD>");
                            }

                            // A group of one shows 1 URL, any other count URLs.
                            if(XurlCount >= 0)
                            {
                                String x = "URL";
                                if(XurlCount != 1) x = "URLs";
                                response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;"+XurlCount+" "+x+"&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");
                            }
                            response.println("</TR>");
                        }
                        //in order to separate different page loads we add an empty row
                        if(i < record.length-1 && record[i+1].getDataType() == 0)
                        {
                            // The gap row is painted with ServerCookie.getBgColor(request) instead
                            // of the table grey; it is written only before a following page
                            // record, never after the last record.
                            response.println("<TR BGCOLOR=\""+"#"+ServerCookie.getBgColor(request)+"\">");
                            response.println("<TD COLSPAN=7><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD>");
                            response.println("</TR>");
                        }
                        break;

                    // Records of other types keep their anchor and index but get no links and do
                    // not touch the totals or resetTotals.
                    default:
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        response.println("<TD NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+i+"\">&nbsp;</A>["+i+"]&nbsp;</TD>");
                        response.println("<TD>&nbsp;</TD>");
                        response.println("<TD>&nbsp;</TD>");
                        response.println("<TD>&nbsp;</TD>");
                        response.println("<TD>&nbsp;</TD>");
                        response.println("<TD NOWRAP>&nbsp;[no data]&nbsp;</TD>");
                        response.println("</TR>");
                        break;
                }
            }

            response.println("</TABLE>");
            response.println("</TD></TR></TABLE>");
        }

        // Same grouping rules as the overview, but each URL shows five phase averages, min,
        // average and max times, size and throughput in 12 columns, and the index links back to
        // the overview instead of to the details.
        if(action.equalsIgnoreCase("urlDetails"))
        {
            response.println("<P>");
            response.println("<B>Results per URL Call (Details)</B><BR>&nbsp;<BR>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#EEEEEE\"><TD>");
            response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");

            // The sums follow the same -1 convention as the overview. averageThroughput collects
            // one Float per URL that had both time and size, for the mean in the total row; phase
            // averages are shown but not totalled.
            long XsumMinTime = -1, XsumAvgTime = -1, XsumMaxTime = -1, XsumAvgSize = -1;
            Vector averageThroughput = new Vector();
            long XurlCount = -1;
            boolean resetTotals = true;
            for(int i=0; i<record.length; i++)
            {
                switch(record[i].getDataType())
                {
                    case 0:
                        if(i == urlTargetIndex)
                            response.println("<TR BGCOLOR=\"#78B2E8\">");
                        else
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");

                        response.print("<TD NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+i+"\">&nbsp;</A>");
                        if(i == urlTargetIndex)
                        {
                            if(backlinkB64 == null)
                            {
                                response.print("<IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;");
                            }
                            else
                            {
                                response.print("<A HREF=\""+toHtmlAttribute(backlinkB64)+"\"><IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                            }
                        }
                        // The index links to the overview at the same record, so the two tables
                        // lead to each other while keeping the back link.
                        response.println(toUrlOverviewHyperIndex(request, i, backlinkB64)+
                                         "&nbsp;</TD>");

                        // COLSPAN=11 plus the index cell spans the 12 columns of the header:
                        // index, five phase columns, divider, min, average, max, size and
                        // throughput.
                        if(i==urlTargetIndex)
                            response.println("<TD NOWRAP COLSPAN=11 BGCOLOR=\"#78B2E8\">");
                        else
                            response.println("<TD NOWRAP COLSPAN=11 BGCOLOR=\"#BBBBBB\">");

                        response.println("<B><I>&nbsp;&nbsp;"+Lib.toHtmlText(record[i].getInfoText())+"</I></B>");
                        response.println("&nbsp;&nbsp;&nbsp;user's think time: "+Lib.formatFloat(((float)record[i].getAveragePageBreakDelay())/(float)1000, 1)+" seconds");
                        response.println("</TD>");
                        response.println("</TR>");

                        resetTotals = true;
                        break;

                    case 1:
                        // The header and the reset of all sums, including a fresh
                        // averageThroughput vector, happen at the first URL row after a page row.
                        if(resetTotals)
                        {
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Test</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\""+ARROW_BLACK_RIGHT+"\" WIDTH=11 HEIGHT=10> Av Net Con</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\""+ARROW_BLACK_RIGHT+"\" WIDTH=11 HEIGHT=10> Av Req Trm</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\""+ARROW_BLACK_RIGHT+"\" WIDTH=11 HEIGHT=10> Av Wait <IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10></B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10> Av Header Rcv</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10> Av Content Rcv</B>&nbsp;</TD>");
                            response.println("<TD BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Min Time</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Time</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Max Time</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Size</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Throughput</B>&nbsp;</TD>");
                            response.println("</TR>");

                            XsumMinTime = XsumAvgTime = XsumMaxTime = XsumAvgSize = -1;
                            averageThroughput = new Vector();

                            XurlCount = -1;

                            resetTotals = false;
                        }

                        if(i == urlTargetIndex)
                            response.println("<TR BGCOLOR=\"#78B2E8\">");
                        else
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");

                        response.print("<TD NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+i+"\">&nbsp;</A>");
                        if(i == urlTargetIndex)
                        {
                            if(backlinkB64 == null)
                            {
                                response.print("<IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10>&nbsp;");
                            }
                            else
                            {
                                response.print("<A HREF=\""+toHtmlAttribute(backlinkB64)+"\"><IMG SRC=\""+ARROW_RED_RIGHT+"\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                            }
                        }
                        response.println(toUrlOverviewHyperIndex(request, i, backlinkB64)+
                                         "&nbsp;</TD>");

                        long averageNetworkEstablishTime = record[i].getAverageNetworkEstablishTime();
                        // Each phase average below prints --- when negative, and none of them
                        // enters a total.
                        if(averageNetworkEstablishTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(averageNetworkEstablishTime)+" ms&nbsp;</TD>");
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        long averageRequestTransmitTime = record[i].getAverageRequestTransmitTime();
                        if(averageRequestTransmitTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(averageRequestTransmitTime)+" ms&nbsp;</TD>");
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        long averageResponseHeaderWaitTime = record[i].getAverageResponseHeaderWaitTime();
                        if(averageResponseHeaderWaitTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(averageResponseHeaderWaitTime)+" ms&nbsp;</TD>");
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        long averageResponseHeaderReceiveTime = record[i].getAverageResponseHeaderReceiveTime();
                        if(averageResponseHeaderReceiveTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(averageResponseHeaderReceiveTime)+" ms&nbsp;</TD>");
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        long averageResponseContentReceiveTime = record[i].getAverageResponseContentReceiveTime();
                        if(averageResponseContentReceiveTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(averageResponseContentReceiveTime)+" ms&nbsp;</TD>");
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        response.println("<TD BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");

                        // Min, average and max are each summed across the group, so the total row
                        // holds sums of per-URL values, not a group minimum or maximum.
                        long minTime = record[i].getMinTime();
                        if(minTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(minTime)+" ms&nbsp;</TD>");

                            if(XsumMinTime == -1) XsumMinTime = 0;
                            XsumMinTime += minTime;
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }


                        long averageTime = record[i].getAverageTime();
                        if(averageTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(averageTime)+" ms&nbsp;</TD>");
                            
                            if(XsumAvgTime == -1) XsumAvgTime = 0;
                            XsumAvgTime += record[i].getAverageTime();
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }



                        long maxTime = record[i].getMaxTime();
                        if(maxTime >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(maxTime)+" ms&nbsp;</TD>");

                            if(XsumMaxTime == -1) XsumMaxTime = 0;
                            XsumMaxTime += maxTime;
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- ms&nbsp;</TD>");
                        }

                        if(record[i].getAverageSize() >= 0)
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(record[i].getAverageSize())+" bytes&nbsp;</TD>");

                            if(XsumAvgSize == -1) XsumAvgSize = 0;
                            XsumAvgSize += record[i].getAverageSize();
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- bytes&nbsp;</TD>");
                        }


                        // Average size over average time is bytes per millisecond, which equals
                        // kbytes per second with 1,000-byte kbytes: 24,000 bytes in 120 ms gives
                        // 200.0. Both values must be positive, which also keeps a zero divisor
                        // out.
                        if(record[i].getAverageTime() > 0 && record[i].getAverageSize() > 0)
                        {
                            float throughput = ((float)record[i].getAverageSize())/(float)record[i].getAverageTime();   //bytes per ms, shown as kbytes/sec


                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatFloat(throughput, 1)+" kbytes/sec&nbsp;</TD>");

                            averageThroughput.addElement(new Float(throughput));
                        }
                        else
                        {
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;--- kbytes/sec&nbsp;</TD>");
                        }



                        if(XurlCount == -1) XurlCount = 0;
                        XurlCount++;
                        response.println("</TR>");

                        boolean printTotals = false;
                        if(i == record.length-1) printTotals = true;
                        if(i < record.length-1 && record[i+1].getDataType() == 0) printTotals = true;
                        // Unlike the overview, a group with fewer than two URLs gets no total row,
                        // so a single URL is not followed by a copy of its own values.
                        if(XurlCount<2) printTotals=false;
                        if(printTotals)
                        {
                            response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");
                            response.println("<TD NOWRAP COLSPAN=5 BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");
                            
                            response.println("<TD BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");
                            if(XsumMinTime >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumMinTime)+" ms&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
                            }

                            if(XsumAvgTime >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumAvgTime)+" ms&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
                            }

                            if(XsumMaxTime >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumMaxTime)+" ms&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- ms&nbsp;</TD>");
                            }

                            if(XsumAvgSize >= 0)
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatLong(XsumAvgSize)+" bytes&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- bytes&nbsp;</TD>");
                            }
                            

                            // The total throughput is the plain mean of the per-URL values, not
                            // weighted by size or time: 200.0 and 100.0 give 150.0.
                            if(averageThroughput.size() > 0)
                            {
                                float sum = 0;
                                for(int dav=0; dav<averageThroughput.size(); dav++)
                                {
                                    sum += ((Float)averageThroughput.elementAt(dav)).floatValue();
                                }
                                sum /= averageThroughput.size();

                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+Lib.formatFloat(sum, 1)+" kbytes/sec&nbsp;</TD>");
                            }
                            else
                            {
                                response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;--- kbytes/sec&nbsp;</TD>");
                            }

                            response.println("</TR>");
                        }
                        //in order to separate different page loads we add an empty row
                        if(i < record.length-1 && record[i+1].getDataType() == 0)
                        {
                            response.println("<TR BGCOLOR=\""+"#"+ServerCookie.getBgColor(request)+"\">");
                            response.println("<TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD>");
                            response.println("</TR>");
                        }
                        break;

                    // Only the 12-column layout differs from the overview placeholder.
                    default:
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        response.println("<TD NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+i+"\">&nbsp;</A>["+i+"]&nbsp;</TD>");
                        response.println("<TD NOWRAP COLSPAN=11>&nbsp;[no data]&nbsp;</TD>");
                        response.println("</TR>");
                        break;
                }
            }
            response.println("</TABLE>");
            response.println("</TD></TR></TABLE>");
        }

        // The percentile view works on one record: two selectors choose a page and a URL, then the
        // percentile image, sampling detail options and, with subAction=displayDataTicks, a table
        // of every passed sample follow.
        if(action.equalsIgnoreCase("percentile"))
        {
            // A missing index, or one beyond the last record, falls back to record 1.
            if(urlTargetIndex == -1)
            {
                //nothing selected yet
                urlTargetIndex = 1;
            }
            if(urlTargetIndex > record.length-1)
            {
                //invalid selection by parameter -> set default to first entry
                urlTargetIndex = 1;
            }

            response.println("<P>");

            // combo box targetUrlIndex
            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=3><TR>");
            response.println("<TD>");
            // The first form lists pages; changing it submits only action, key, the page index and
            // any back link, so the URL selector restarts at that page.
            response.println("<FORM NAME=\"selectAction2\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"percentile\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+cacheKey+"\">");
            // The back link is kept as the raw Base64 parameter, escaped for the attribute, so it
            // survives the form submit.
            if(request.getParameterString("backlinkB64").length() > 0)
            {
                response.println("<INPUT TYPE=HIDDEN NAME=\"backlinkB64\" VALUE=\""+toHtmlAttribute(request.getParameterString("backlinkB64"))+"\">");
            }
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD><SELECT NAME=\"urlTargetIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
            int startRecord = -1;
            for(int i=0; i<record.length; i++)
            {
                // Only records accepted by isValidPageBreak become page options.
                if(!record[i].isValidPageBreak()) continue;

                // percentilePageSelected marks the page that is the target itself or contains the
                // target URL, and startRecord remembers that page for the URL selector; when no
                // page matches, startRecord stays -1.
                response.println("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+percentilePageSelected(performanceData, urlTargetIndex, i)+">"+Lib.toHtmlText(record[i].getInfoText())+"</OPTION>");

                // The marker comes back with a leading space, hence the trim before comparing.
                if(percentilePageSelected(performanceData, urlTargetIndex, i).trim().equalsIgnoreCase("selected"))
                {
                    startRecord = i;
                }
            }
            response.println("</SELECT></TD>");
            response.println("</TR></TABLE>");
            response.println("</FORM>");
            response.println("</TD>");


            response.println("<TD>");
            // The second form lists the URLs of the selected page, starting at startRecord.
            response.println("<FORM NAME=\"selectAction3\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"percentile\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+cacheKey+"\">");
            if(request.getParameterString("backlinkB64").length() > 0)
            {
                response.println("<INPUT TYPE=HIDDEN NAME=\"backlinkB64\" VALUE=\""+toHtmlAttribute(request.getParameterString("backlinkB64"))+"\">");
            }
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;URL&nbsp;</TD>");
            response.println("<TD><SELECT NAME=\"urlTargetIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
            for(int i=startRecord; i<record.length; i++)
            {
                // The first option, shown as ---, stands for the page itself. The two unbraced ifs
                // nest, so a URL is listed only when its data is valid and it has enough passed
                // ticks.
                if(i==startRecord)
                    response.println("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(urlTargetIndex == i)+">---</OPTION>");
                else
                if(record[i].isValidPerformanceData())
                if(record[i].hasMinNumberOfPassedPerformanceDataTicks(5))
                {
                    // Labels are shortened by Lib.truncateString with limit 105 and suffix ' ...'
                    // before HTML escaping.
                    String displayText = Lib.truncateString(record[i].getInfoText(), 105, " ...");
                    response.println("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(urlTargetIndex == i)+">["+i+"]&nbsp;&nbsp;"+Lib.toHtmlText(displayText)+"</OPTION>");
                }
                // The loop ends once the next record is a valid page break, so only the chosen
                // page's URLs are listed.
                if(i<record.length-1 && record[i+1].isValidPageBreak()) break;
            }
            response.println("</SELECT></TD>");
            response.println("</TR></TABLE>");
            response.println("</FORM>");
            response.println("</TD>");
            response.println("</TR></TABLE>");

            String percentileBack = "";
            // pi is the record actually drawn, which may differ from the requested urlTargetIndex.
            int pi = urlTargetIndex;

            //if there are not enough datapoints to calculate percentile
            //then go back to first possible solution (where enough datapoints will exist)
            if(!record[pi].hasMinNumberOfPassedPerformanceDataTicks(5))
            {
                // When the target lacks enough ticks, the search walks back to the nearest earlier
                // record that has them, possibly its page record or an earlier page: if URLs 7 and
                // 6 lack data but page 5 has it, pi becomes 5 and the page diagram is shown. If
                // none is found, pi stays and the else branch reports not enough data.
                for(int i=pi; i>=0; i--)
                {
                    if(record[i].hasMinNumberOfPassedPerformanceDataTicks(5))
                    {
                        pi=i;
                        break;
                    }
                }
            }

            if(record[pi].hasMinNumberOfPassedPerformanceDataTicks(5))
            {
                // The image weblet depends on the type of pi, page or URL percentile; both are
                // called with the key and the index pi.
                if(record[pi].getDataType() == 0)
                {
                    //page
                    percentileBack = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet?key="+cacheKey+"&urlTargetIndex="+pi;
                }
                if(record[pi].getDataType() == 1)
                {
                    //url
                    percentileBack = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key="+cacheKey+"&urlTargetIndex="+pi;
                }

                // The default back target is the overview at the originally requested index, not
                // pi; a back link that passes toBackLink replaces it along with the title.
                String leftTitle = "Back to URL Overview";
                String url = request.getRequest()+"?key="+cacheKey+"&action=urlOverview&urlTargetIndex="+urlTargetIndex;
                if(request.getParameterString("backlinkB64").length() > 0)
                {
                    String previousMenuUrl = toBackLink(Base64Decoder.decodeForCGI(request.getParameterString("backlinkB64")));
                    if(previousMenuUrl != null)
                    {
                        leftTitle = "Back to previous Menu";
                        url = previousMenuUrl;
                    }
                }

                // The image links to itself with download=1.
                String percentileBackDownload = percentileBack+"&download=1";

                // Most full-size diagrams in this class take their size from the defaults of
                // AnalyseLoadtestResultThreadImageWeblet.
                int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

                response.println("<TD ROWSPAN=2>");
                response.println("<A HREF=\""+percentileBackDownload+"\"><IMG SRC=\""+percentileBack+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
                response.println("</TD>");

                response.println("<TD ROWSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=34 HEIGHT=1></TD>");

                response.println("<TD VALIGN=TOP>");

                        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                        response.println("<TD>&nbsp;</TD>");
                        response.println("<TD><A HREF=\""+toHtmlAttribute(url)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\""+leftTitle+"\"></A></TD>");
                        response.println("<TD NOWRAP>&nbsp;"+leftTitle+"</TD>");
                        response.println("</TR></TABLE>");

                response.println("</TD></TR><TR><TD VALIGN=BOTTOM>");

                // sampling details are only offered for URL records
                int percentileUrlSamplingRateAddOption = performanceData.getPercentileUrlSamplingRateAddOption();
                // The sampling option value is handed to the extTypeSupports tests to decide which
                // header and content checkboxes appear, and any positive value enables the timing
                // columns of the data tick table; every flag also requires pi to be a URL record.
                boolean allowToggleDetails = percentileUrlSamplingRateAddOption > 0 && record[pi].getDataType()==1;
                boolean allowToggleRequestHeader = PerformanceDataTickExtension.extTypeSupportsRequestHeader(percentileUrlSamplingRateAddOption) && record[pi].getDataType()==1;
                boolean allowToggleRequestContent = PerformanceDataTickExtension.extTypeSupportsRequestContent(percentileUrlSamplingRateAddOption) && record[pi].getDataType()==1;
                boolean allowToggleResponseHeader = PerformanceDataTickExtension.extTypeSupportsResponseHeader(percentileUrlSamplingRateAddOption) && record[pi].getDataType()==1;
                boolean allowToggleResponseContent = PerformanceDataTickExtension.extTypeSupportsResponseContent(percentileUrlSamplingRateAddOption) && record[pi].getDataType()==1;

                response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");
                // Apply resubmits with subAction=displayDataTicks and urlTargetIndex set to pi, so
                // the next request draws the record that actually has data.
                response.println("<FORM NAME=\"selectAction4\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"GET\">");
                if(request.getParameterString("backlinkB64").length() > 0)
                {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"backlinkB64\" VALUE=\""+toHtmlAttribute(request.getParameterString("backlinkB64"))+"\">");
                }
                response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");


                response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP COLSPAN=2><SPAN class=\"smallFormText\">&nbsp;<B>Display Sampling Details</B></SPAN></TD></TR>");
                if(allowToggleRequestHeader)
                {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    // Each checkbox keeps its state from the current request, where a value of 1
                    // means checked.
                    response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"dataTickAddRequestHeader\" VALUE=\"1\""+checked(request.getParameterAsInt("dataTickAddRequestHeader")==1)+"></TD>");
                    response.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Request Headers</SPAN></TD>");
                    response.println("</TR>");
                }
                if(allowToggleRequestContent)
                {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"dataTickAddRequestContent\" VALUE=\"1\""+checked(request.getParameterAsInt("dataTickAddRequestContent")==1)+"></TD>");
                    response.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Request Content</SPAN></TD>");
                    response.println("</TR>");
                }
                if(allowToggleResponseHeader)
                {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"dataTickAddResponseHeader\" VALUE=\"1\""+checked(request.getParameterAsInt("dataTickAddResponseHeader")==1)+"></TD>");
                    response.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Response Headers</SPAN></TD>");
                    response.println("</TR>");
                }
                if(allowToggleResponseContent)
                {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX class=\"smallFormText\" NAME=\"dataTickAddResponseContent\" VALUE=\"1\""+checked(request.getParameterAsInt("dataTickAddResponseContent")==1)+"></TD>");
                    response.println("<TD NOWRAP><SPAN class=\"smallFormText\">Add Response Content</SPAN></TD>");
                    response.println("</TR>");
                }

                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                response.println("<TD NOWRAP><SPAN class=\"smallFormText\">&nbsp;Output</SPAN></TD>");
                response.print("<TD NOWRAP><SELECT NAME=\"dataTickOutputFormat\" class=\"smallFormText\">");
                // Neither option is marked when the parameter is absent, so the browser shows the
                // first one, Display, which matches the default applied below.
                response.print("<OPTION class=\"smallFormText\" VALUE=\""+DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML+"\""+selected(request.getParameterAsInt("dataTickOutputFormat")==DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML)+">Display HTML Table</OPTION>");
                response.print("<OPTION class=\"smallFormText\" VALUE=\""+DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML+"\""+selected(request.getParameterAsInt("dataTickOutputFormat")==DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML)+">Download HTML Table</OPTION>");
                response.println("</SELECT></TD>");
                response.println("</TR>");

                response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP COLSPAN=2><INPUT style=\"font-size: 10px; line-height:10pt; font-family: Arial, Helvetica\" TYPE=SUBMIT VALUE=\"Apply\"></TD></TR>");
                response.println("</TABLE>");


                response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"percentile\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"subAction\" VALUE=\"displayDataTicks\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+cacheKey+"\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"urlTargetIndex\" VALUE=\""+pi+"\">");

                response.println("</FORM>");
                response.println("</TD></TR></TABLE>");
                response.println("</TD>");

                response.println("</TR></TABLE>");



                //display data ticks
                if(request.getParameterString("subAction").equalsIgnoreCase("displayDataTicks"))
                {
                    // These flags come from the request alone; a column is added only when the
                    // flag is set and the ext type of the first sample supports it, as tested
                    // below.
                    boolean addRequestHeader  = (request.getParameterAsInt("dataTickAddRequestHeader") == 1);
                    boolean addRequestContent = (request.getParameterAsInt("dataTickAddRequestContent") == 1);
                    boolean addResponseHeader = (request.getParameterAsInt("dataTickAddResponseHeader") == 1);
                    boolean addResponseContent = (request.getParameterAsInt("dataTickAddResponseContent") == 1);

                    int dataTickOutputFormat = request.getParameterAsInt("dataTickOutputFormat");
                    // An absent output format means display in the page.
                    if(dataTickOutputFormat == -1)
                    {
                        dataTickOutputFormat = DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML;
                    }

                    // The dataticks anchor is the target of the scroll script written after the
                    // table.
                    response.println("<A NAME=\"dataticks\">&nbsp;</A><BR>");

                    // Passed samples are sorted by time, so the No. column and the offsets rise
                    // together.
                    PerformanceDataTick[] dt = record[pi].getPassedPerformanceDataTicks();
                    PerformanceDataTick.sortByDateAndTime(dt);

                    String dataTickUrl = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0="+cacheKey+"&imgUrlTragetIndex="+pi;
                    String download = dataTickUrl+"&download=1";

                    int dataTickWidth = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                    int dataTickHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                    response.print("<TD WIDTH=\""+dataTickWidth+"\">");
                    response.print("<A HREF=\""+download+"\"><IMG SRC=\""+dataTickUrl+"\" WIDTH="+dataTickWidth+" HEIGHT="+dataTickHeight+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");

                    // The note under the image depends on whether pi is a page or a URL record;
                    // other types get no note.
                    switch(record[pi].getDataType())
                    {
                        case 0:
                            //page
                            int ps = performanceData.getPercentilePageSamplingRate();
                            // Below 100 percent the samples cover only part of the page calls, so
                            // the note gives the page's measured average from getPageTime; the
                            // unit stays singular only for exactly 1 ms.
                            if(ps < 100)
                            {
                                long ptime = performanceData.getPageTime(pi);
                                String s="s";
                                if(ptime == 1) s="";
                                response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
                                response.print("<FONT COLOR=\"RED\"><B>Note:</B></FONT> the samples displayed in this diagram do not contain all page calls because the 'Additional Sampling Rate per Page Call' was set to "+ps+"%. The exactly measured average response time of this page is "+Lib.formatLong(ptime)+" millisecond"+s+".");
                            }
                            break;

                        case 1:
                            //url
                            int pus = performanceData.getPercentileUrlSamplingRate();
                            // The URL case mirrors the page case, using the sampling rate per URL
                            // call and the record's own average time.
                            if(pus < 100)
                            {
                                long atime = record[pi].getAverageTime();
                                String s="s";
                                if(atime == 1) s="";
                                response.print("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
                                response.print("<FONT COLOR=\"RED\"><B>Note:</B></FONT> the samples displayed in this diagram do not contain all URL calls because the 'Additional Sampling Rate per URL Call' was set to "+pus+"%. The exactly measured average response time of this URL is "+Lib.formatLong(atime)+" millisecond"+s+".");
                            }
                            break;
                    }

                    response.println("</TD>");

                    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=34 HEIGHT=1></TD>");

                    String backUrl = null;
                    if(request.getParameterString("backlinkB64").length() > 0)
                    {
                        backUrl = toBackLink(Base64Decoder.decodeForCGI(request.getParameterString("backlinkB64")));
                    }
                    // The back arrow column is written only for a back link that passed
                    // toBackLink.
                    if(backUrl != null)
                    {
                        String backLeft = "Back to previous Menu";

                        response.println("<TD VALIGN=TOP>");

                                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                                response.println("<TD>&nbsp;</TD>");
                                response.println("<TD><A HREF=\""+toHtmlAttribute(backUrl)+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\""+backLeft+"\"></A></TD>");
                                response.println("<TD NOWRAP>&nbsp;"+backLeft+"</TD>");
                                response.println("</TR></TABLE>");

                        response.println("</TD>");
                    }
                    response.println("</TR></TABLE>");
                    response.println("<P>");


                    // The file name includes pi, for example ExportMeasuredDataTicks_12.html; in
                    // download mode it is also the name under which the export is stored and
                    // requested.
                    String fileName = "ExportMeasuredDataTicks_"+pi+".html";
                    DataExportFile export = new DataExportFile(fileName, ';', '.');

                    int setup = 0;
                    // The ext type of the first sample decides for the whole table which extension
                    // columns exist; if that sample has no extension, setup stays 0 and no
                    // extension cells are written for any row.
                    if(dt.length > 0 && dt[0].hasDataTickExtension())
                    {
                        PerformanceDataTickExtension first = dt[0].getDataTickExtension();
                        setup = first.getExtType();
                    }

                    boolean hasDynaTraceData = false;

                    // The extra response header column appears only when the setup read from disk
                    // enables it for the GUI and at least one sample carries such a value.
                    if(WebAdminDynaTraceSetup.readFromDisk().getEnableDynaTraceOnGUI())
                    {
                        hasDynaTraceData = PerformanceDataTick.hasDynaTraceResponseHeaderFieldValues(dt);
                    }

                    // Header cells must follow the order of the row cells below: number, time, two
                    // offsets, response time, the optional extra column, the optional grey divider
                    // with five timings, then request header, request content, response header and
                    // response content.
                    export.setTableHeader(true);
                    export.addTextItem("No."                     );
                    export.addTextItem("Sample Measured on"      );
                    export.addTextItem("Offset [ms]"             );
                    export.addTextItem("Offset [min:sec.ms]"     );
                    export.addTextItem("Response Time [ms]"      );
                    if(hasDynaTraceData) export.addTextItem("dynaTrace Response");

                    if(allowToggleDetails)
                    {
                        // The empty grey cell separates the basic columns from the five timing
                        // columns.
                        export.addEmptyItem().setHtmlBgColor("EEEEEE");
                        export.addTextItem("Net Con Time [ms]"       );
                        export.addTextItem("Req Trm Time [ms]"       );
                        export.addTextItem("Wait Time [ms]"          );
                        export.addTextItem("Header Rcv Time [ms]"    );
                        export.addTextItem("Content Rcv Time [ms]"   );
                    }

                    // Each content header needs both conditions because the rows test the same
                    // pair, which keeps the columns aligned.
                    if(PerformanceDataTickExtension.extTypeSupportsRequestHeader(setup))
                    {
                        if(addRequestHeader) export.addTextItem("Request Header");
                    }
                    if(PerformanceDataTickExtension.extTypeSupportsRequestContent(setup))
                    {
                        if(addRequestContent) export.addTextItem("Request Content");
                    }

                    if(PerformanceDataTickExtension.extTypeSupportsResponseHeader(setup))
                    {
                        if(addResponseHeader) export.addTextItem("Response Header");
                    }
                    if(PerformanceDataTickExtension.extTypeSupportsResponseContent(setup))
                    {
                        if(addResponseContent) export.addTextItem("Response Content");
                    }
                    // nextLine ends the header row; each sample row ends the same way.
                    export.nextLine();

                    for(int j=0; j<dt.length; j++)
                    {
                        // Offset is the sample time minus the test start: a sample 75,250 ms after
                        // start gives 75250 and its minutes form. The int cast holds offsets up to
                        // Integer.MAX_VALUE ms, about 24.8 days.
                        long offset = dt[j].getDateAndTime()-performanceData.getStartDate();
                        export.addIntItem(j+1);
                        export.addTextItem(ZoneTime.dateToShortString(new java.util.Date(dt[j].getDateAndTime()), true));
                        export.addIntItem((int)offset);
                        export.addTextItem(Lib.formatElapsedMillisToMinutes(offset));
                        export.addIntItem(dt[j].getResponseTime());

                        // When the extra column exists each row adds exactly one cell for it, an
                        // empty one if the sample has no value, so later cells stay under their
                        // headers.
                        if(hasDynaTraceData)
                        {
                            if(dt[j].hasDataTickExtension())
                            {
                                String dynaTraceResponseHeaderFieldValue =
                                    dt[j].getDataTickExtension().getDynaTraceResponseHeaderFieldValue();

                                if(dynaTraceResponseHeaderFieldValue != null)
                                {
                                    // In display mode the value becomes a link calling a popup
                                    // function from htmlHeader with the sample number, response
                                    // time and the Base64 value; addRawTextItem keeps the markup,
                                    // so the visible text is escaped with Lib.toHtmlText first.
                                    // Downloads get the plain value.
                                    if(dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML)
                                    {
                                        String b64 = Base64Encoder.encodeForCGI(dynaTraceResponseHeaderFieldValue);
                                        String dynaTraceframeUrl =
                                            "<A HREF=\"javascript:PopupStartDynaTraceClientCommand('"+(j+1)+"','"+dt[j].getResponseTime()+"','"+b64+"')\" TITLE=\"Call dynaTrace Diagnostics Client\">"+Lib.toHtmlText(dynaTraceResponseHeaderFieldValue)+"</A>";
                                        export.addRawTextItem(dynaTraceframeUrl);
                                    }
                                    else
                                    {
                                        export.addTextItem(dynaTraceResponseHeaderFieldValue);
                                    }
                                }
                                else
                                {
                                    export.addEmptyItem();
                                }
                            }
                            else
                            {
                                export.addEmptyItem();
                            }
                        }

                        // Extension cells are written only when the first sample had an ext type
                        // and this sample has an extension.
                        if(setup > 0)
                        {
                            PerformanceDataTickExtension ext = dt[j].getDataTickExtension();
                            if(ext != null)
                            {
                                // The grey empty cell repeats the header divider; negative timings
                                // become empty cells.
                                if(allowToggleDetails)
                                {
                                    export.addEmptyItem().setHtmlBgColor("EEEEEE");

                                    long networkEstablishTime = ext.getNetworkEstablishTime();
                                    if(networkEstablishTime >= 0)
                                        export.addIntItem((int)networkEstablishTime);
                                    else
                                        export.addEmptyItem();

                                    long requestTransmitTime = ext.getRequestTransmitTime();
                                    if(requestTransmitTime >= 0)
                                        export.addIntItem((int)requestTransmitTime);
                                    else
                                        export.addEmptyItem();

                                    long responseHeaderWaitTime = ext.getResponseHeaderWaitTime();
                                    if(responseHeaderWaitTime >= 0)
                                        export.addIntItem((int)responseHeaderWaitTime);
                                    else
                                        export.addEmptyItem();

                                    long responseHeaderReceiveTime = ext.getResponseHeaderReceiveTime();
                                    if(responseHeaderReceiveTime >= 0)
                                        export.addIntItem((int)responseHeaderReceiveTime);
                                    else
                                        export.addEmptyItem();

                                    long responseContentReceiveTime = ext.getResponseContentReceiveTime();
                                    if(responseContentReceiveTime >= 0)
                                        export.addIntItem((int)responseContentReceiveTime);
                                    else
                                        export.addEmptyItem();
                                }

                                if(PerformanceDataTickExtension.extTypeSupportsRequestHeader(setup))
                                {
                                    if(addRequestHeader)
                                    {
                                        String x = ext.getRequestHeaderString();
                                        if(x != null)
                                            export.addTextItem(x);
                                        else
                                            export.addEmptyItem();
                                    }
                                }
                                if(PerformanceDataTickExtension.extTypeSupportsRequestContent(setup))
                                {
                                    if(addRequestContent)
                                    {
                                        byte[] x = ext.getRequestContent();
                                        if(x != null)
                                        {
                                            // Content is shown only when Lib.isAsciiContent
                                            // accepts it with limit 512, otherwise the cell stays
                                            // empty; new String(x) decodes with the platform
                                            // default charset.
                                            if(Lib.isAsciiContent(x, 512))
                                                export.addTextItem(new String(x));
                                            else
                                                export.addEmptyItem();
                                        }
                                        else
                                            export.addEmptyItem();
                                    }
                                }
                                if(PerformanceDataTickExtension.extTypeSupportsResponseHeader(setup))
                                {
                                    if(addResponseHeader)
                                    {
                                        String x = ext.getResponseHeaderString();
                                        if(x != null)
                                            export.addTextItem(x);
                                        else
                                            export.addEmptyItem();
                                    }
                                }
                                if(PerformanceDataTickExtension.extTypeSupportsResponseContent(setup))
                                {
                                    if(addResponseContent)
                                    {
                                        byte[] x = ext.getResponseContent();
                                        if(x != null)
                                        {
                                            if(Lib.isAsciiContent(x, 512))
                                                export.addTextItem(new String(x));
                                            else
                                                export.addEmptyItem();
                                        }
                                        else
                                            export.addEmptyItem();
                                    }
                                }
                            }
                        }
                        export.nextLine();
                    }
                    // Display mode prints the finished table into the page.
                    if(dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML)
                    {
                        response.println(export.toHtmlTable());
                    }

                    if(dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML)
                    {
                        // Download mode needs a non-null settings key reporting isSslEnabled: the
                        // export is put into the web admin hashtable and a popup requests
                        // ExportDataFileDisplayWeblet with the Base64 file name. Otherwise only a
                        // notice is printed.
                        if(ProxySnifferSettings.key != null && ProxySnifferSettings.key.isSslEnabled())
                        {
                            export.putToWebAdminHashtable();
                            String x = Base64Encoder.encodeForCGI(fileName);
                            String exportUrl="/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64="+x+"&exportTarget="+4;
                            popupDownload(request, response, exportUrl);
                        }
                        else
                        {
                            response.println("<FONT COLOR=\"RED\">Free Edition: data export not supported</FONT>");
                        }
                    }

                    // The script jumps to the dataticks anchor; the percentile view is excluded
                    // from the urlTargetIndex scroll at the end of execute, so this is its only
                    // jump.
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("window.location.href = \"#dataticks\";");
                    response.println("// -->");
                    response.println("</script>");
                }
            }
            else
            {
                response.println("<BR>&nbsp;&nbsp;<B>[not enough data collected]</B>");
            }
        }

        // Each simple diagram view writes one image whose link repeats the image URL with
        // download=1. WIDTH and HEIGHT come from an image weblet's defaults, so the browser
        // reserves the space before the image loads.
        if(action.equalsIgnoreCase("concurrentUserDiagram"))
        {
            response.println("<P>");

            String url = "/syteto/webadmininterface/AnalyseLoadtestResultThreadImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("outstandingRequestsDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultOutstandingRequestsImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("avSessionTimeDiagram"))
        {
            response.println("<P>");

            String url = "/syteto/webadmininterface/AnalyseLoadtestResultAvSessionImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }


        if(action.equalsIgnoreCase("sessionTimePerPageDiagram"))
        {
            response.println("<P>");

            // valid is true when at least one page record has enough passed ticks; only the detail
            // per page type reads it.
            int[] pageBreakIndex = performanceData.getPageBreakIndexes();

            boolean valid = false;

            int ms = pageBreakIndex.length;
            for(int p=0; p<ms; p++)
            {
                if(record[pageBreakIndex[p]].hasMinNumberOfPassedPerformanceDataTicks(5))
                {
                    valid = true;
                    break;
                }
            }

            // 1 = average, 2 = 90% percentile, 3 = detail per page
            int paramSessionTimePerPageDiagramType = request.getParameterAsInt("sessionTimePerPageDiagramType");
            // An absent type means average.
            if(paramSessionTimePerPageDiagramType == -1)
            {
                paramSessionTimePerPageDiagramType = 1;
            }

            // startPage is an index into the page list and stays 0 unless the parameter is
            // present.
            int startPage = 0;
            if(request.getParameter("startPage") != null)
            {
                startPage = request.getParameterAsInt("startPage");
            }

            // The form posts back to this view; the radio buttons submit on click, and the page
            // range select appears only beyond 20 pages.
            response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+cacheKey+"\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"sessionTimePerPageDiagram\">");
            // pages are shown in groups of 20
            if(ms > 20)
            {
                response.println("<SELECT NAME=\"startPage\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
                // One option per group of 20 pages: with 45 pages the options start at 0, 20 and
                // 40 and read #1 - #20, #21 - #40 and #41 - #45, the last end clipped to ms-1.
                for(int p=0; p<ms; p++)
                {
                    if(p % 20 == 0)
                    {
                        int start = p;
                        int end = p+20-1;
                        if(end >= ms) end = ms-1;
                        response.println("<OPTION VALUE=\""+start+"\""+selected(startPage==p)+">Page #"+(start+1)+" - #"+(end+1)+"</OPTION>");
                    }
                }
                response.println("</SELECT>");
            }
            response.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"1\""+checked(paramSessionTimePerPageDiagramType==1)+" onclick =\"this.form.submit();\">&nbsp;Average");
            response.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"2\""+checked(paramSessionTimePerPageDiagramType==2)+" onclick =\"this.form.submit();\">&nbsp;90% Percentile");
            response.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"3\""+checked(paramSessionTimePerPageDiagramType==3)+" onclick =\"this.form.submit();\">&nbsp;Detail per Page");
            response.println("</FORM>");


            response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");


            if(paramSessionTimePerPageDiagramType == 1 ||
               paramSessionTimePerPageDiagramType == 2)
            {
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                response.println("<TR><TD COLSPAN=2>");
                // BW=560, RB=310 and BH=282 replace the chart defaults, so the tag size adds each
                // difference to the default: width grows by 310 minus the default RB and by 560
                // minus the default BW, height by 282 minus the default BH.
                String url = "/syteto/webadmininterface/SessionTimePerPageBarChartImageWeblet?key_0="+cacheKey+
                               "&BW=560"+
                               "&RB=310"+
                               "&BH=282"+
                               "&startPage="+startPage+
                               "&sessionTimePerPageDiagramType="+
                                    paramSessionTimePerPageDiagramType;
                    String imageMapUrl    = url+"&imageMapName=ImageMapResponseTimePerPage";
                    int w = SessionTimePerPageBarChartImageWeblet.getDefaultWidth()+
                            (310-SessionTimePerPageBarChartImageWeblet.getDefaultRB())+
                            (560-SessionTimePerPageBarChartImageWeblet.getDefaultBW());

                    int h = SessionTimePerPageBarChartImageWeblet.getDefaultHeight()+
                            (282-SessionTimePerPageBarChartImageWeblet.getDefaultBH())+
                            0;
                // The image is requested once from this server before the map is read from
                // WebAdminHashtable under the same name given as imageMapName; the map is printed
                // only if that entry exists, and a failed preload is only logged.
                preloadImage(request, imageMapUrl);
                response.println("<IMG SRC=\""+imageMapUrl+"\" WIDTH="+w+" HEIGHT="+h+" usemap=\"#ImageMapResponseTimePerPage\" BORDER=0 style=\"margin-bottom: 6px;\">");
                String imageMap = WebAdminHashtable.getString("ImageMapResponseTimePerPage", null);
                if(imageMap != null) response.println(imageMap);
                response.println("</TD></TR>");
                response.println("<TR>");
                response.println("<TD><I>Hint: Click inside the diagram on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=5 HEIGHT=10> bars to display details</I></TD>");
                String download = imageMapUrl+"&download=1";
                response.println("<TD ALIGN=RIGHT><A HREF=\""+download+"\" class=\"smallFormText\">Save image to disk</A></TD>");
                response.println("</TR>");

                response.println("</TABLE>");
            }

            if(paramSessionTimePerPageDiagramType == 3)
            {
                if(valid)
                {
                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                    // Detail mode shows at most 20 pages from startPage; counter also counts pages
                    // without enough ticks, which are skipped without output.
                    int counter = 0;
                    for(int p=startPage; p<pageBreakIndex.length; p++)
                    {
                        counter++;
                        if(record[pageBreakIndex[p]].hasMinNumberOfPassedPerformanceDataTicks(5))
                        {
                            if(p > 0)
                            {
                                response.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
                            }
                            response.println("<TR><TD NOWRAP COLSPAN=3>&nbsp;<B>"+Lib.toHtmlText(record[pageBreakIndex[p]].getInfoText())+"</B></TD></TR>");
                            response.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5></TD></TR>");
                            response.println("<TR>");

                            //data tick diagram
                            String backlink = request.getRequest()+"?key="+cacheKey+"&action=sessionTimePerPageDiagram&startPage="+startPage+"&sessionTimePerPageDiagramType=3";
                            // The back link returns to this view with the same startPage and type
                            // 3.
                            String backlinkEncoded = Base64Encoder.encodeForCGI(backlink);
                            String url = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0="+cacheKey+
                                           "&imgUrlTragetIndex="+pageBreakIndex[p]+
                                           "&W=320"+
                                           "&H=160"+
                                           "&BB=50"+
                                           "&smallImage=1";

                            String href = request.getRequest()+
                                            "?dataTickOutputFormat="+DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML+
                                            "&action=percentile"+
                                            "&subAction=displayDataTicks"+
                                            "&key="+cacheKey+
                                            "&urlTargetIndex="+pageBreakIndex[p]+
                                            "&backlinkB64="+backlinkEncoded+
                                            "#urlTargetIndex"+pageBreakIndex[p];

                            // The tag size is the weblet's left and right borders around the
                            // requested 320-pixel plot, and its top border plus 160 and the
                            // requested BB of 50.
                            int w =
                                AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB()+
                                320+
                                AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();

                            int h =
                                AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB()+
                                160+
                                50;

                            response.println("<TD NOWRAP>");
                            response.println("<A HREF=\""+href+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"View Larger Diagram\"></A>");
                            response.println("</TD>");
                            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");



                            //percentile diagram
                            String url2 = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet?key="+cacheKey+
                                            "&urlTargetIndex="+pageBreakIndex[p]+
                                            "&W=320"+
                                            "&H=160"+
                                            "&BB=50"+
                                            "&smallImage=1";

                            // The percentile thumbnail links to the percentile view without the
                            // data tick table, carrying the same back link.
                            String href2 = request.getRequest()+
                                             "?action=percentile"+
                                             "&key="+cacheKey+
                                             "&urlTargetIndex="+pageBreakIndex[p]+
                                             "&backlinkB64="+backlinkEncoded+
                                             "#urlTargetIndex"+pageBreakIndex[p];

                            int w2 =
                                AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB()+
                                320+
                                AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();

                            int h2 =
                                AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB()+
                                160+
                                50;


                            response.println("<TD NOWRAP>");
                            response.println("<A HREF=\""+href2+"\"><IMG SRC=\""+url2+"\" WIDTH="+w2+" HEIGHT="+h2+" BORDER=0 TITLE=\"View Larger Diagram\"></A>");
                            response.println("</TD>");
                            response.println("</TR>");
                        }
                        if(counter == 20) break;
                    }
                    response.println("</TABLE>");
                }
                else
                {
                    response.println("&nbsp;<B>[not enough data collected]</B>");
                }
            }
        }

        if(action.equalsIgnoreCase("responseTimePerUrlDiagram"))
        {
            response.println("<P>");

            // 1 = average, 2 = 90% percentile, 3 = most time-consuming URL per page
            int paramResponseTimePerUrlDiagramType = request.getParameterAsInt("responseTimePerUrlDiagramType");
            // An absent type means average.
            if(paramResponseTimePerUrlDiagramType == -1)
            {
                paramResponseTimePerUrlDiagramType = 1;
            }

            response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+cacheKey+"\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"responseTimePerUrlDiagram\">");
            response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"1\""+checked(paramResponseTimePerUrlDiagramType==1)+" onclick =\"this.form.submit();\">&nbsp;Average");
            response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"2\""+checked(paramResponseTimePerUrlDiagramType==2)+" onclick =\"this.form.submit();\">&nbsp;90% Percentile");
            response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"3\""+checked(paramResponseTimePerUrlDiagramType==3)+" onclick =\"this.form.submit();\">&nbsp;Most Time-Consuming URL per Page");
            response.println("</FORM>");

            response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

            if(paramResponseTimePerUrlDiagramType == 1 ||
               paramResponseTimePerUrlDiagramType == 2)
            {
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                response.println("<TR><TD COLSPAN=2>");
                // BW=400, RB=470 and BH=282 override the defaults; width and height add the
                // differences the same way as the per-page chart.
                String url =
                    "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerUrlImageWeblet?key_0="+cacheKey+
                    "&BW=400"+
                    "&RB=470"+
                    "&BH=282"+
                    "&responseTimePerUrlDiagramType="+paramResponseTimePerUrlDiagramType;
                String imageMapUrl    = url+"&imageMapName=ImageMapTopResponseTimePerUrl";

                int w = AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultWidth()+
                        (470-AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultRB())+
                        (400-AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultBW());

                int h = AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultHeight()+
                        (282-AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultBH())+
                        0;

                // Preloading comes before the read of ImageMapTopResponseTimePerUrl just below,
                // the name passed as imageMapName.
                preloadImage(request, imageMapUrl);
                response.println("<IMG SRC=\""+imageMapUrl+"\" WIDTH="+w+" HEIGHT="+h+" usemap=\"#ImageMapTopResponseTimePerUrl\" BORDER=0 style=\"margin-bottom: 6px;\">");
                String imageMap = WebAdminHashtable.getString("ImageMapTopResponseTimePerUrl", null);
                if(imageMap != null) response.println(imageMap);
                response.println("</TD></TR>");
                response.println("<TR>");
                response.println("<TD><I>Hint: Click inside the diagram on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=5 HEIGHT=10> bars to display details</I></TD>");
                String download = imageMapUrl+"&download=1";
                response.println("<TD ALIGN=RIGHT><A HREF=\""+download+"\" class=\"smallFormText\">Save image to disk</A></TD>");
                response.println("</TR>");

                response.println("</TABLE>");
            }

            if(paramResponseTimePerUrlDiagramType == 3)
            {
                // Type 3 replaces the chart with a table listing, per page, the URL taken as most
                // time-consuming.
                displayMostTimeConsumingUrlPerPage(request, response, cacheKey, performanceData);
            }
        }




        if(action.equalsIgnoreCase("webTransactionRateDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("numberOfLoops"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultNumberOfLoopsImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultNumberOfLoopsImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultNumberOfLoopsImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("errorTypesDiagram"))
        {
            response.println("<P>");
            // RB=440 overrides the right border, so the tag width is the default width plus 440
            // minus the default RB: defaults of 600 and 100 would give 940.
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesImageWeblet?key_0="+cacheKey+"&RB="+(440);
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultWidth()+
                    (440-AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultRB());
            int h = AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("sessionFailureDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultSessionFailureImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("errorRatePerUrlDiagram"))
        {
            response.println("<P>");
            // Same RB=440 width adjustment as the error types diagram.
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerUrlImageWeblet?key_0="+cacheKey+"&RB="+(440);
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultWidth()+
                    (440-AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultRB());
            int h = AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("errorRatePerPageDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerPageImageWeblet?key_0="+cacheKey+"&RB="+(440);
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultWidth()+
                    (440-AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultRB());
            int h = AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("totNetworkThroughputDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultTotalNetworkImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("avNetworkConnectDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultAvNetworkConnectImageWeblet?key_0="+cacheKey;
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("recycledConnectionsDiagram"))
        {
            response.println("<P>");
            // Same RB=440 width adjustment as the error types diagram, with this weblet's own
            // defaults.
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultRecycledConnectionsImageWeblet?key_0="+cacheKey+"&RB="+(440);
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultWidth()+
                    (440-AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultRB());
            int h = AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.equalsIgnoreCase("sslCacheDiagram"))
        {
            response.println("<P>");
            String url = "/syteto/webadmininterface/AnalyseLoadtestResultSSLCacheImageWeblet?key_0="+cacheKey+"&RB="+(440);
            String download = url+"&download=1";

            int w = AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultWidth()+
                    (440-AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultRB());
            int h = AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultHeight();
            response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
        }

        if(action.startsWith("os_"))
        {
            // Parsed again here; the check at the top of execute already moved an out-of-range
            // index to host 0.
            StringTokenizer st = new StringTokenizer(action, "_");
            st.nextToken();
            int index = Integer.valueOf(st.nextToken()).intValue();
            String what = st.nextToken();

            // The metric token picks one of three image weblets; any other token renders nothing.
            if(what.equalsIgnoreCase("cpu"))
            {
                response.println("<P>");
                String url = "/syteto/webadmininterface/AnalyseLoadtestResultOsCpuLoadWeblet?key_0="+cacheKey+
                               "&osDataIndex="+index;
                String download = url+"&download=1";
                int w = AnalyseLoadtestResultOsCpuLoadWeblet.getDefaultWidth();
                int h = AnalyseLoadtestResultOsCpuLoadWeblet.getDefaultHeight();
                response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
            }

            if(what.equalsIgnoreCase("io"))
            {
                response.println("<P>");
                String url = "/syteto/webadmininterface/AnalyseLoadtestResultOsDiskIoWeblet?key_0="+cacheKey+
                               "&osDataIndex="+index;
                String download = url+"&download=1";
                int w = AnalyseLoadtestResultOsDiskIoWeblet.getDefaultWidth();
                int h = AnalyseLoadtestResultOsDiskIoWeblet.getDefaultHeight();
                response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
            }

            if(what.equalsIgnoreCase("freeMem"))
            {
                response.println("<P>");
                String url = "/syteto/webadmininterface/AnalyseLoadtestResultOsFreeMemoryWeblet?key_0="+cacheKey+
                               "&osDataIndex="+index;
                String download = url+"&download=1";
                int w = AnalyseLoadtestResultOsFreeMemoryWeblet.getDefaultWidth();
                int h = AnalyseLoadtestResultOsFreeMemoryWeblet.getDefaultHeight();
                response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
            }
        }

        if(action.equalsIgnoreCase("dataCollectionSequence"))
        {
            response.println("<P>");

            if(dataCollectionSequence.length == 0)
            {
                response.println("[no external measured data]");
            }
            else
            {
                // The index is clamped into range: with 3 sequences, 7 becomes 2 and -1 becomes 0.
                int i = request.getParameterAsInt("dataCollectionIndex");
                if(i < 0) i = 0;
                if(i > dataCollectionSequence.length-1) 
                {
                    i = dataCollectionSequence.length-1;
                }

                response.println("<FORM NAME=\"selectExternalDataForm\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"dataCollectionSequence\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+cacheKey+"\">");
                response.println("<SELECT NAME=\"dataCollectionIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
                for(int j=0; j<dataCollectionSequence.length; j++)
                {
                    // Option values are positions in the title-sorted array, and each label joins
                    // diagram title and subtitle before escaping.
                    response.println("<OPTION VALUE=\""+j+"\""+selected(i == j)+">"+Lib.toHtmlText(dataCollectionSequence[j].getDiagramTitle()+": "+dataCollectionSequence[j].getDiagramSubTitle())+"</OPTION>");
                }
                response.println("</SELECT>");
                response.println("</FORM>");

                response.println("<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

                String url = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataImageWeblet?key_0="+cacheKey+"&dataCollectionIndex="+i;
                String download = url+"&download=1";

                int w = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                int h = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
                response.println("<A HREF=\""+download+"\"><IMG SRC=\""+url+"\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
            }
        }

        // Scrolls to the target row in every view but percentile, which scrolls to its own
        // dataticks anchor when it shows samples.
        if(urlTargetIndex>=0)
        {
            if(!action.equalsIgnoreCase("percentile"))
            {
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("window.location.href = \"#urlTargetIndex"+urlTargetIndex+"\";");
                response.println("// -->");
                response.println("</script>");
            }
        }

        response.println("<P>");
        htmlFooter(response);
    }

    // returns the link if it is relative or uses http/https, otherwise null
    private static String toBackLink(String link)
    {
        if(link == null) return null;
        int colon = link.indexOf(':');
        if(colon < 0) return link;
        for(int i=0; i<colon; i++)
        {
            char c = link.charAt(i);
            if(c == '/' || c == '?' || c == '#') return link;
        }
        String scheme = link.substring(0, colon).trim().toLowerCase();
        if(scheme.equals("http") || scheme.equals("https")) return link;
        return null;
    }

    /**
     * Escapes the five characters that could end or break a quoted attribute value, e.g. a&b"c
     * becomes a&amp;b&quot;c, and passes every other character unchanged. A null argument throws
     * NullPointerException at s.length(), so every caller checks for null first.
     */
    private static String toHtmlAttribute(String s)
    {
        // Capacity starts at the input length and grows as entities lengthen the text.
        StringBuffer sb = new StringBuffer(s.length());
        for(int i=0; i<s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#039;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }


	/**
	 * Build the HTML code for the test parameter table.
	 * @param result		Performance results used for output.
	 * @return				The HTML code.
	 */
	private String tableTestParams( PerformanceData result) {
		
		StringBuffer html = new StringBuffer(1024);
		// The same border style string is defined in all three summary builders; each returns only
		// TR rows, and the enclosing TABLE comes from execute.
		final String TD_BORDER_OPTIONS = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Startup Delay per User:&nbsp;</TD>");								// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatLong(result.getStartupDelay())+" ms&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");

		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Request Timeout per URL:&nbsp;</TD>");						// table cell #1
			// Timeout and sampling interval are printed as raw numbers in seconds here, while
			// displayTestScenario formats them with Lib.formatInt.
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+result.getRequestTimeout()+" sec&nbsp;</TD>");				// table cell #2
		html.append( "</TR>");

		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Statistic Sampling Interval:&nbsp;</TD>");					// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+result.getSamplingInterval()+" sec&nbsp;</TD>");			// table cell #2
		html.append( "</TR>");
		
		return html.toString();
	}



	/**
	 * Build the HTML code for the result table per user.
	 * @param result		Performance results used for output.
	 * @param key			Report key.
	 * @return				The HTML code.
	 */
	private String tableResultSummaryPerUser( PerformanceData result, String key) {

		StringBuffer html = new StringBuffer(1024);
		final String TD_BORDER_OPTIONS = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

		// average session time
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;AV Session Time per Loop:&nbsp;</TD>");	// table cell #1
			// The session time cell depends on getPassedLoops being 0 or more, otherwise ---.
			// Milliseconds become seconds: 12,500 gives 12.5 to formatFloat.
			if (result.getPassedLoops() >= 0) {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat((float)result.getSessionTime()/1000)+" sec/loop&nbsp;</TD>");	// table cell #2
			} else {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;--- sec/loop&nbsp;</TD>");	// table cell #2
			}
		html.append( "</TR>");


		// average response time per page
		long avTime = result.getAveragePageTime();
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;AV Response Time per Page:&nbsp;</TD>");	// table cell #1
			// A negative page average prints ---.
			if ( avTime >= 0) {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat((float)avTime/1000)+" sec/page&nbsp;</TD>");	// table cell #2
			} else {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;--- sec/page&nbsp;</TD>");	// table cell #2
			}
		html.append( "</TR>");
		
		// average session bandwidth
		float bw = (float)result.getSessionSize()/result.getSessionTime();	// kByte/sec
		// Session size over session time is bytes per millisecond, numerically kbytes per second:
		// 300,000 bytes over 60,000 ms gives 5.0.
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Network Throughput per User:&nbsp;</TD>");	// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat(bw,1)+" kBytes/sec&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");
		
		return html.toString();
	}
	
	
	
	/**
	 * Build the HTML code for the overall result table.
	 * @param result		Performance results used for output.
	 * @param key			Report key used for output.
	 * @param action		Report action used for output.
	 * @return				The HTML code.
	 */
	private String tableResultSummaryOverall( PerformanceData result, String key, String action) {

		StringBuffer html = new StringBuffer(1024);
		final String TD_BORDER_OPTIONS = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

		// web transaction rate
		float callRate = result.getWebTransactionRate();
		// The web transaction rate is shown with one decimal.
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Web Transaction Rate:&nbsp;</TD>");									// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat(callRate,1)+" URL calls/sec&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");

		// session error rate
		String errorBGCOLOR = "#FFFFFF";
		String errorTEXT = "--- %";
		float errorRate = result.getSessionErrorRate();
		// A negative rate means unknown and shows --- %. Above 0.0001 the cell turns red and links
		// to the error weblet with selectAll=1; smaller positive rates are printed without colour
		// or link.
		if ( errorRate >= 0) {
			errorTEXT = Lib.formatFloat(errorRate) + " %";
			if ( errorRate > 0.0001F) {
				errorBGCOLOR = "#EEA9A9";
				// link to the error details, with a Base64 encoded context to come back here
				String testErrorURL = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+encodeURLParam(key)+"&selectAll=1";
				// The key is URL-encoded with UTF-8 in the link, but the Base64 return context
				// holds the raw key and the current action.
				String nextContext  = Base64Encoder.encodeForCGI( "?key="+key+"&action="+action);
				testErrorURL += "&backContext="+nextContext;
				errorTEXT = "<A HREF=\""+testErrorURL+"\">"+errorTEXT+"</A>";
			}
		}
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+" BGCOLOR=\"#FFFFFF\">&nbsp;Session Failure Rate:&nbsp;</TD>"); // table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+" BGCOLOR=\""+errorBGCOLOR+"\">&nbsp;"+errorTEXT+"&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");
		
		// total network bandwidth
		float bw = (float)(result.getTotalSize())/(result.getTestDurationMillis())*8/1000;	// kByte/sec * 8 bit/byte / 1000 = MBit/sec
		// Bytes per millisecond times 8 divided by 1000 gives MBit per second: 150,000,000 bytes
		// over 600,000 ms is 250 bytes per ms, so 2.0 MBit/sec.
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Total Network Throughput:&nbsp;</TD>");			// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat(bw)+" MBit/sec&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");
		
		return html.toString();
	}



	/**
	 * URL-encode a value for use as a CGI parameter.
	 * @param value			The value.
	 * @return				The encoded value.
	 */
	private static String encodeURLParam( String value) {
		// UTF-8 must be supported by every Java platform, so the catch is there for the checked
		// exception; a null value becomes the text null through String.valueOf.
		try {
			return URLEncoder.encode( String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}



  /*
   * Writes the HTML tables that describe a load test: its objectives, warnings,
   * input parameters, user input fields, real-time comments, test sequence and data source.
   */
  private void displayTestScenario(HttpRequest httpRequest,HttpResponse httpResponse,AnalyseLoadtestResultCacheItem analyseLoadtestResultCacheItem,PerformanceData performanceData) {
    // cellPadding feeds TABLE_Xx1_START, the bordered table opener reused by every section.
    final int cellPadding=1;

    long startDate=performanceData.getStartDate();

    final String bgColorGreyerStart="<TR BGCOLOR=\"EEEEEE\">";
    final String bgColorGreyEndStart="<TR BGCOLOR=\"BBBBBB\">";

    String TABLE_Xx1_START="<TABLE BORDER=1 CELLPADDING="+cellPadding+" CELLSPACING=0>";

    PerformanceDataRecord[] performanceDataRecordArr=performanceData.getPerformanceDataRecord();

    // Warnings and user input fields are optional; when absent, a COLSPAN=2 filler keeps the
    // three-column layout of the main table.
    boolean displayWarnings=performanceData.getTestDescription().length>0;

    boolean displayMsgInput=performanceData.getUserInputFieldNames().length>0;

    // [[ Main Table start ]]
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


    // ---------- 1. Objectives ----------

    httpResponse.println("<TD VALIGN=TOP>");
    // The main table has two rows of three cells: objectives, spacer, warnings, then input
    // parameters, spacer, user input fields.
    httpResponse.println(TABLE_Xx1_START);

    httpResponse.println(bgColorGreyEndStart);
    httpResponse.println("<TD NOWRAP COLSPAN=2>&nbsp;<B>Objectives</B>&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Test Start Date:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>"+"&nbsp;"+ZoneTime.dateToShortString(new Date(startDate),false)+"&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Load Test Program:&nbsp;</TD>");
    String loadTestProgram=performanceData.getInfoText();
    // htmlToHtml maps null to an empty string before passing text to
    // SssiGetDataRecordDetails.htmlToHtml; the program name is followed by a grey .class suffix.
    httpResponse.println("<TD NOWRAP>"+"&nbsp;"+htmlToHtml(loadTestProgram)+"<FONT COLOR=\"#666666\">.class</FONT>&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println(bgColorGreyerStart);
    // For cluster results the host cell lists the cluster host, then each member with its address
    // and user count, 1 user or 2 users; the OS row below shows --- instead.
    if (!performanceData.isClusterDataCollection()) {
      httpResponse.println("<TD NOWRAP>&nbsp;Load Source Host:&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>"+"&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" ("+performanceData.getLoadSourceIpAddress()+")"+"&nbsp;</TD>");
    }
    else {
      httpResponse.println("<TD NOWRAP VALIGN=TOP>"+"&nbsp;Load Source Hosts:&nbsp;</TD>");
      httpResponse.print("<TD NOWRAP>"+"<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
      httpResponse.print("<TR><TD NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" (Cluster):&nbsp;</TD></TR>");
      PerformanceData[] performanceDataClusterMember=performanceData.getClusterMemberPerformanceData();
      for (int i=0;i<performanceDataClusterMember.length;i++) {
        int parallelUsers=performanceDataClusterMember[i].getParallelUsers();
        String parallelUserStr=""+parallelUsers+" user";
        if (parallelUsers>1) parallelUserStr+="s";
        httpResponse.print("<TR><TD NOWRAP>&nbsp;&ndash;&nbsp;"+htmlToHtml(performanceDataClusterMember[i].getLoadSourceHostname())+" ("+performanceDataClusterMember[i].getLoadSourceIpAddress()+")"+" / "+parallelUserStr+"&nbsp;</TD></TR>");
      }
      httpResponse.println("</TABLE></TD>");
    }
    httpResponse.println("</TR>");

    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Load Source OS:&nbsp;</TD>");
    if (!performanceData.isClusterDataCollection()) {
      httpResponse.println("<TD NOWRAP>"+"&nbsp;"+htmlToHtml(performanceData.getLoadSourceOsName())+"&nbsp;</TD>");
    }
    else {
      httpResponse.println("<TD NOWRAP>"+"&nbsp;---&nbsp;</TD>");
    }
    httpResponse.println("</TR>");

    String[] targetHosts=performanceData.getTargetHosts();
    httpResponse.println(bgColorGreyerStart);
    httpResponse.print("<TD NOWRAP>&nbsp;Target Host");
    // The label becomes plural for more than one target host, and each host goes on its own line.
    if (targetHosts.length>1) httpResponse.print("s");
    httpResponse.print(":&nbsp;</TD>");
    httpResponse.print("<TD NOWRAP>");
    for (int i=0;i<targetHosts.length;i++) {
      if (i>0) httpResponse.print("<BR>");
      httpResponse.print("&nbsp;"+Lib.toHtmlText(targetHosts[i])+"&nbsp;");
    }
    httpResponse.print("</TD>");
    httpResponse.println("</TR>");

    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Applied HTTP Version:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>"+"&nbsp;"+PerformanceData.httpProtocolVersionToString(performanceData.getHttpProtocolVersion())+"&nbsp;</TD>");
    httpResponse.println("</TR>");
 
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD>");


    // ---------- 2. Warnings ----------

    if (displayWarnings) {
      httpResponse.println("<TD>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1>"+"</TD>");
      httpResponse.println("<TD VALIGN=TOP>");
      httpResponse.println(TABLE_Xx1_START);

      // Title "Warnings"
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\">&nbsp;<B>Warnings</B>&nbsp;</TD>");
      httpResponse.println("</TR>");

      // Each warning line is escaped and shown on its own red row.
      for (int i=0;i<performanceData.getTestDescription().length;i++) {
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;"+Lib.toHtmlText(performanceData.getTestDescription()[i])+"&nbsp;</TD>");
        httpResponse.println("</TR>");
      }

      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
    }
    else {
      httpResponse.println("<TD COLSPAN=2>&nbsp;</TD>");
    }
    httpResponse.println("</TR>");

    // spacer row
    httpResponse.println("<TR><TD COLSPAN=3>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20>"+"</TD></TR>");

    httpResponse.println("<TR>");


    // ---------- 3. Test Input Parameter ----------

    httpResponse.println("<TD VALIGN=TOP>");
    httpResponse.println(TABLE_Xx1_START);

    httpResponse.println(bgColorGreyEndStart);
    httpResponse.println("<TD NOWRAP COLSPAN=2>&nbsp;<B>Test Input Parameter</B>&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Concurrent Users"
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>"+"&nbsp;"+Lib.formatInt(performanceData.getParallelUsers())+"&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Planned Test Duration"
    int maxTestDuration=performanceData.getMaxTestDuration();
    String maxTestDurationStr="unlimited";
    // A duration or loop count of 0 or less is shown as unlimited.
    if (maxTestDuration>0) {
      maxTestDurationStr=Lib.formatElapsedSeconds(maxTestDuration);
    }
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+maxTestDurationStr+"&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Planned Loops per User"
    int loopsPerUser=performanceData.getLoopsPerUser();
    String loopsPerUserStr="unlimited";
    if (loopsPerUser>0) loopsPerUserStr=Lib.formatInt(loopsPerUser);
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Planned Loops per User:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+loopsPerUserStr+"&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Startup Delay per User"
    long startupDelayPerUser=performanceData.getStartupDelay();
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Startup Delay per User:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+Lib.formatLong(startupDelayPerUser)+" millisec&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Request Timeout per URL"
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Request Timeout per URL:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getRequestTimeout())+" sec&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Statistic Sampling Interval"
    int samplingInterval=performanceData.getSamplingInterval();
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+Lib.formatInt(samplingInterval)+" sec&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Additional Sampling Rate per Web Page Call"
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Additional Sampling Rate per Web Page Call:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+performanceData.getPercentilePageSamplingRate()+"%&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Additional Sampling Rate per URL Call"
    httpResponse.println(bgColorGreyerStart);
    httpResponse.println("<TD NOWRAP>&nbsp;Additional Sampling Rate per URL Call:&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;"+performanceData.getPercentileUrlSamplingRate()+"%&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("</TABLE>");
    httpResponse.println("</TD>");


    // ---------- 4. User Input Fields ----------

    if (displayMsgInput) {

      httpResponse.println("<TD>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1>"+"</TD>");
      httpResponse.println("<TD VALIGN=TOP>");

      String[] userInputFieldNames=performanceData.getUserInputFieldNames();
      String[] userInputFieldValues=performanceData.getUserInputFieldValues();

      httpResponse.println(TABLE_Xx1_START);

      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\" COLSPAN=2>&nbsp;<B>User Input Fields</B>&nbsp;</TD>");
      httpResponse.println("</TR>");

      // Values are read by the same index as names, so both arrays are expected to have the same
      // length.
      for (int i=0;i<userInputFieldNames.length;i++) {
        httpResponse.println(bgColorGreyerStart);
        httpResponse.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(userInputFieldNames[i])+":&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(userInputFieldValues[i])+"&nbsp;</TD>");
        httpResponse.println("</TR>");
      }

      httpResponse.println("</TABLE>");

      httpResponse.println("</TD>");
    }
    else {
      httpResponse.println("<TD COLSPAN=2>&nbsp;</TD>");
    }

    httpResponse.println("</TR></TABLE>");
    // [[ Main Table end ]]

    // ---------- 5. real time comments ----------

    PerformanceDataRealTimeComment[] performanceDataRealTimeCommentArr=performanceData.getRealTimeComments();
    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20>"+"<BR>");

    httpResponse.println(TABLE_Xx1_START);
    // The link text says add when there are no comments yet and modify otherwise; both call the
    // popup function defined in htmlHeader.
    String insertModifyStr="modify";
    if (performanceDataRealTimeCommentArr.length==0) insertModifyStr="add";
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\" COLSPAN=2>&nbsp;<B>Real-Time Comments</B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet()\">"+insertModifyStr+"</A>&nbsp;</TD>");
    httpResponse.println("</TR>");
    for (int commentIdx=0;commentIdx<performanceDataRealTimeCommentArr.length;commentIdx++) {
      // A comment's time is the test start plus its elapsed time; 125,400 ms elapsed is also shown
      // as 125 seconds after rounding.
      long date=startDate+performanceDataRealTimeCommentArr[commentIdx].getElapsedTimeMillis();
      httpResponse.println(bgColorGreyerStart);
      httpResponse.println("<TD NOWRAP>"+"&nbsp;"+ZoneTime.dateToShortString(new Date(date),   false)+"&nbsp;("+    Lib.formatElapsedSeconds(Math.round(performanceDataRealTimeCommentArr[commentIdx].getElapsedTimeMillis()/1000f))+")&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>"+"&nbsp;&quot;"+Lib.toHtmlText(performanceDataRealTimeCommentArr[commentIdx].getRealTimeComment())+"&quot;&nbsp;</TD>");
      httpResponse.println("</TR>");
    }
    // An empty comment list still gets one [none] row, so the table is never headline-only.
    if (performanceDataRealTimeCommentArr.length==0) {
      httpResponse.println(bgColorGreyerStart);
      httpResponse.println("<TD NOWRAP>"+"&nbsp;[none]&nbsp;</TD>");
      httpResponse.println("</TR>");
    }
    httpResponse.println("</TABLE>");

    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20>"+"<BR>"); 


    // ---------- 6. Test Sequence ----------

    // bestimmen, ob Screenshot vorhanden sind
    boolean screenshotImageAvailable=false;
    // Only page records are checked, and the scan stops at the first screenshot; the flag adds a
    // second column to every page row.
    for (int i=0;i<performanceDataRecordArr.length;i++) {
      if (performanceDataRecordArr[i].getDataType()==0) {
        if (performanceDataRecordArr[i].hasScreenshotImage()) {
          screenshotImageAvailable=true;
          break;
        }
      }
    }

    httpResponse.println(TABLE_Xx1_START);
    httpResponse.println("<TR>");
    if (!screenshotImageAvailable) {
      httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\">&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
    }
    else {
      httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\" COLSPAN=2>&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
    }
    httpResponse.println("</TR>");

    for (int idx=0;idx<performanceDataRecordArr.length;idx++) {
      int dataType=performanceDataRecordArr[idx].getDataType();
      switch (dataType) {
        case 0: {
          httpResponse.println(bgColorGreyerStart);
          httpResponse.println("<TD NOWRAP>"+"&nbsp;"+htmlToHtml(performanceDataRecordArr[idx].getInfoText())+"&nbsp;</TD>");
          if (screenshotImageAvailable) {
            if (performanceDataRecordArr[idx].hasScreenshotImage()) {
              final int desiredImageHeight=100;
              ScreenshotImage screenshotImage=performanceDataRecordArr[idx].getScreenshotImage();
              // The width is scaled from the fixed height of 100 by calcNewWidth.
              final int desiredImageWidth=screenshotImage.calcNewWidth(desiredImageHeight);
              String md5=screenshotImage.calcMD5();
              final String WEBLET_PREFIX="/syteto/webadmininterface";
              // The MD5 is the key for storing the image in WebAdminHashtable, the imageIndex of
              // both image URLs and the link's target window name, so identical screenshots share
              // one entry and one window.
              WebAdminHashtable.setAttribute("screenshotImage"+md5,screenshotImage);
              String imageTag=WEBLET_PREFIX+"/WebAdminHashtableTempScreenshotImageWeblet?imageIndex="+md5;
              String imageTagReduced=imageTag+"&height="+desiredImageHeight;
              // hier nochmals MD5-Index, als Open-Target-Parameter
              httpResponse.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
              httpResponse.println("<TR><TD NOWRAP><A HREF=\""+imageTag+"\" TARGET=\""+md5+"\" TITLE=\"Enlarge Image\"><IMG SRC=\""+imageTagReduced+"\" WIDTH="+desiredImageWidth+" HEIGHT="+desiredImageHeight+" BORDER=0></A></TD></TR>");
              if (screenshotImage.getTextDescription().length()>0) httpResponse.println("<TR><TD NOWRAP>"+Lib.toHtmlText(screenshotImage.getTextDescription())+"</TD></TR>");
              httpResponse.println("</TABLE></TD>");
            }
            else {
              httpResponse.println("<TD NOWRAP>"+"&nbsp;"+"</TD>");
            }
          }
          httpResponse.println("</TR>");
          break;
        }
        case 1: {
          // A URL record at index 0 means the sequence starts without a page record, so an
          // unlabeled start page row is added first.
          if (idx==0) {
            httpResponse.println(bgColorGreyerStart);
            httpResponse.println("<TD NOWRAP>&nbsp;Start Page (unlabeled)&nbsp;</TD>");
            httpResponse.println("</TR>");
          }
          // A URL that failed and never passed marks the test as incomplete at that point of the
          // sequence.
          if (performanceDataRecordArr[idx].getFailedCount()>0 && performanceDataRecordArr[idx].getPassedCount()==0) {
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;[ -- test incomplete -- ]&nbsp;</TD>");
            httpResponse.println("</TR>");
          }
          break;
        }
        default: break;
      }
    }

    httpResponse.println("</TABLE>");


    // ---------- 7. Data Source ----------

    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20>"+"<BR>"); 

    httpResponse.println(TABLE_Xx1_START);

    // Title "Data Source"
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP COLSPAN=2 BGCOLOR=\"BBBBBB\">&nbsp;<B>Data Source</B>&nbsp;</TD>");
    httpResponse.println("</TR>");

    // "Test Result File:"
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP BGCOLOR=\"EEEEEE\">&nbsp;Test Result File:&nbsp;</TD>");
    // The file name comes from the cache item, not from the performance data.
    httpResponse.println("<TD NOWRAP BGCOLOR=\"EEEEEE\">&nbsp;"+htmlToHtml(analyseLoadtestResultCacheItem.getShortUploadFilename())+"&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("</TABLE>");
  }



	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, String key) throws IOException {
		// The key is URL-encoded with ISO-8859-1, matching the page charset, before it goes into
		// the window.open URLs of the script functions.
		key = encodeUrlParameter(key);
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		httpResponse.println("<TITLE>PRX: Load Test Result Detail - Statistics and Diagrams</TITLE>");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");
		// SssiGetHtmlBody.htmlBody writes the BODY tag; htmlFooter closes it.
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
		// The popup functions are called by javascript: links elsewhere on the page, such as the
		// real-time comments link in the scenario view and the sample links in the data tick
		// table.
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

	/**
	 * Closes BODY and HTML; execute calls it on both of its exits.
	 */
	private void htmlFooter(HttpResponse httpResponse) {
		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");
	}	

	/**
	 * Both return the attribute with a leading space, so they can be appended right after another
	 * attribute; percentilePageSelected uses the same form.
	 */
	private static String selected(boolean b) { return( (b) ? " SELECTED" : "" ); }
	private static String checked(boolean b) { return( (b) ? " CHECKED" : "" ); }

	/**
	 * ISO-8859-1 must be supported by every Java platform, and a failure would yield an empty
	 * string. This encoder is used for keys in links, while encodeURLParam uses UTF-8 for the
	 * session failure link.
	 */
	private static String encodeUrlParameter(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * The key is read again from the request and encoded; the back link is Base64 encoded again,
	 * so the chain survives another step. The anchor repeats the name of the row anchor written
	 * beside it.
	 */
	private static String toUrlDetailsHyperIndex(HttpRequest httpRequest, int urlIndex, String urlTargetIndexBackLinkURL) {
		String urlTargetIndexLinkURL = httpRequest.getRequest() + "?key=" + encodeUrlParameter(httpRequest.getParameter("key")) + "&action=urlDetails" + "&urlTargetIndex=" + urlIndex;
		if (urlTargetIndexBackLinkURL != null) {
			urlTargetIndexLinkURL += "&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI(urlTargetIndexBackLinkURL);
		}
		return("<A NAME=\"urlTargetIndex" + urlIndex + "\" HREF=\"" + urlTargetIndexLinkURL + "\" TITLE=\"Display URL Details\">" + "[" + urlIndex + "]</A>");
	}

	/**
	 * Mirror of toUrlDetailsHyperIndex pointing at the overview; the details table uses it so the
	 * two views link to each other.
	 */
	private static String toUrlOverviewHyperIndex(HttpRequest httpRequest, int urlIndex, String urlTargetIndexBackLinkURL) {
		String urlTargetIndexLinkURL = httpRequest.getRequest() + "?key=" + encodeUrlParameter(httpRequest.getParameter("key")) + "&action=urlOverview" + "&urlTargetIndex=" + urlIndex;
		if (urlTargetIndexBackLinkURL != null) {
			urlTargetIndexLinkURL += "&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI(urlTargetIndexBackLinkURL);
		}
		return("<A NAME=\"urlTargetIndex" + urlIndex + "\" HREF=\"" + urlTargetIndexLinkURL + "\" TITLE=\"Display URL Overview\">" + "[" + urlIndex + "]</A>");
	}

	private static String htmlToHtml(String text) {
		return( text == null ? "" : SssiGetDataRecordDetails.htmlToHtml(text, false) );
	}
	
	private static String percentilePageSelected(PerformanceData performanceData, int urlIndex, int pageNo) {
		// For a page break, only that page's option is selected; for a URL, the page containing it
		// according to getPageIndexOfUrl, so target URL 7 on page 5 selects option 5.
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
		// The absolute URL is built from the request protocol and Host header; the popup window is
		// only 20 by 20 pixels.
		String url = httpRequest.getProtocol() + "://" + httpRequest.getHeaderField("host") + csvFilePath;
		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!-- ");
		httpResponse.println("f = window.open(\"" + url + "\", \"DownloadCSVFile\", \"width=20,height=20\");");
		httpResponse.println("// -->");
		httpResponse.println("</script>");
	}
	
	private static void preloadImage(HttpRequest httpRequest, String imageUrl) {
		try {
			// The image URL is fetched over plain http from this server's virtual host and port
			// with an HTTP/1.0 GET. A status other than 200, or any exception, is printed to
			// standard output, and the page continues either way.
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
	 * Lists each page with its average time and URL range, then the URL that comes first in
	 * getDataPointsSortByValue, labelled as the most time-consuming, with two thumbnails when it
	 * has enough ticks. Every link carries a back link to this view type.
	 */
	private void displayMostTimeConsumingUrlPerPage(HttpRequest httpRequest, HttpResponse httpResponse, String key, PerformanceData performanceData) {
		key = encodeUrlParameter(key);
		int pageBreakUrlIndexes[] = performanceData.getPageBreakIndexes();
		PerformanceDataRecord performanceDataRecord[] = performanceData.getPerformanceDataRecord();
		String backlinkB64 = Base64Encoder.encodeForCGI(httpRequest.getRequest() + "?key=" + key + "&action=responseTimePerUrlDiagram" + "&responseTimePerUrlDiagramType=3");
		httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
		for (int pageNo = 0; pageNo < pageBreakUrlIndexes.length; pageNo++) {
			if (pageNo > 0) {
				httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
			}
			// Only URLs with an average time of 0 or more enter the list, so the count and range
			// skip unmeasured calls.
			int urlIndexes[] = performanceData.getValidUrlIndexesOfPage(pageBreakUrlIndexes[pageNo]);
			LongValueDataPointList longValueDataPointList = new LongValueDataPointList();
			for (int i = 0; i < urlIndexes.length; i++) {
				if (performanceDataRecord[urlIndexes[i]].getAverageTime() >= 0) {
					longValueDataPointList.addDataPoint(urlIndexes[i], performanceDataRecord[urlIndexes[i]].getAverageTime());
				}
			}
			httpResponse.println("<TR>");
			String linkUrl = httpRequest.getRequest() + "?key=" + key + "&action=urlOverview" + "&urlTargetIndex=" + pageBreakUrlIndexes[pageNo] + "&urlTargetIndexBackLinkB64=" + backlinkB64 + "#urlTargetIndex" + pageBreakUrlIndexes[pageNo]; 
			httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;<A HREF=\"" + linkUrl + "\">" + "[" + pageBreakUrlIndexes[pageNo] + "]</A>&nbsp;</TD>");
			long averageTime = performanceData.getPageTime(pageBreakUrlIndexes[pageNo]);
			if (averageTime >= 0) {
				httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">" + "&nbsp;" + Lib.formatLong(averageTime) + " ms&nbsp;</TD>");
			} else {
				httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">" + "--- ms&nbsp;</TD>");
			}
			// Wording by list size: 0 gives contain 0 URLs, 1 gives contain 1 URL, and 3 gives
			// contains 3 URLs: [6]..[8], the range taken from the lowest and highest index.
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
				LongValueDataPoint longValueDataPoints[] = longValueDataPointList.getDataPointsSortByValue();
				LongValueDataPoint dp = longValueDataPoints[0];
				boolean hasDataTicks = performanceDataRecord[dp.getIndex()].hasMinNumberOfPassedPerformanceDataTicks(5);
				httpResponse.println("<TR BGCOLOR=\"#EEEEEE\">");
				String urlLinkUrl = httpRequest.getRequest() + "?key=" + key + "&action=urlOverview" + "&urlTargetIndex=" + dp.getIndex() + "&urlTargetIndexBackLinkB64=" + backlinkB64 + "#urlTargetIndex" + dp.getIndex();
				// With enough ticks the index cell spans two rows, the second holding the
				// thumbnails.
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
					// dataTickOutputFormat=1 is written as a literal; it equals
					// DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML.
					String _url = httpRequest.getRequest() + "?dataTickOutputFormat=1&action=percentile&subAction=displayDataTicks&key=" + key + "&urlTargetIndex=" + dp.getIndex() + "&backlinkB64=" + backlinkB64 + "#urlTargetIndex" + dp.getIndex();
					int W = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB(); 
					int H = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + 160 + 50; 
					httpResponse.println("<TD NOWRAP><A HREF=\"" + _url + "\"><IMG SRC=\"" + url + "\" WIDTH=" + W + " HEIGHT=" + H + " BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
					httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
					// URL percentile
					url = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=" + key + "&urlTargetIndex=" + dp.getIndex() + "&W=320&H=160&BB=50&smallImage=1";
					_url = httpRequest.getRequest() + "?action=percentile&key=" + key + "&urlTargetIndex=" + dp.getIndex() + "&backlinkB64=" + backlinkB64 + "#urlTargetIndex" + dp.getIndex();
					// The URL percentile thumbnail is sized with the page percentile weblet's
					// border defaults.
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
