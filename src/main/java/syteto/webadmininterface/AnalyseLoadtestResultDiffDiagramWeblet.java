/*
 * Renders the HTML page that compares several cached load test results side by side, chosen
 * through request parameters whose names start with key_. execute resolves those keys to
 * PerformanceData objects through AnalyseLoadtestResultCache and writes a header that defines the
 * JavaScript popup functions used by later markup. It then draws one of four views, chosen by
 * diffDiagramType: average or 90% percentile response-time charts served by separate image
 * weblets, a session failure table, or a performance overview table. Test i is drawn with color i
 * of the chart color list and linked with key i, so the data array and the key array must keep the
 * same order. Every path ends with htmlFooter.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * User interface of load test diff diagram.
 */
public class AnalyseLoadtestResultDiffDiagramWeblet implements HttpdWebletInterface 
{

    /**
     * Executes the weblet, displays user interface.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception 
	{

        //
        //  get access to cache items
        //
        
        PerformanceData[] performanceDataArray=getPerformanceDataFromCache(request);
        
        
        //
        //  get user settings
        //
        
        int startPage=request.getParameterAsInt("startPage");
        // A value of -1 is treated as unset and falls back to the first page group (index 0).
        if (startPage==-1) startPage=0;
        int diffDiagramType=request.getParameterAsInt("diffDiagramType");
        // A value of -1 falls back to type 1, the average response time chart. Values other than 1
        // to 4 pass through, and the page then shows only the selector form with no diagram or
        // table.
        if (diffDiagramType==-1) diffDiagramType=1;
        
        
        //
        //  display HTML header
        //
            
        htmlHeader(request,response,ProxySnifferSettings.key);
        // With no cached result selected, the page only raises a browser alert and closes its own
        // popup window. The footer is still written so the returned document stays well formed,
        // and the method returns before any diagram code can index an empty array.
        if (performanceDataArray.length==0) 
        {
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("alert('Proxy Sniffer Input Error: no load test result selected. Hint: click on checkboxes to select results.');");
            response.println("window.close();");
            response.println("opener.focus();");
            response.println("// -->");
            response.println("</script>");
            htmlFooter(response);
            return;
        }
        
        
        //
        //  check if different tests selected (only display a warning)
        //
        
        Hashtable infoTextHashtable=new Hashtable();
        // Only the first info text that differs from the ones seen before is acted on; the loop
        // stops after that check, so at most one warning script is written.
        for (int i=0; i<performanceDataArray.length; i++) 
		{
            // Hashtable.put returns the previous value, so null means this info text is new. The
            // first element is always new but is skipped by i>0. Example: info texts A, A, B: i=0
            // stores A, i=1 finds A again (put returns ""), i=2 finds B as new and triggers the
            // page name check.
            if ((infoTextHashtable.put(performanceDataArray[i].getInfoText(),"")==null) && (i>0)) 
			{
                // different info texts found, check the page names
                if ((!hasSamePageBreakNames(performanceDataArray)) || (performanceDataArray.length<2)) 
				{
                    
                    // tests from different programs!
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("alert('Proxy Sniffer Warning: test results from different load test programs selected - diagrams may not be valid.');");
                    response.println("// -->");
                    response.println("</script>");
                }
                // The loop stops here whether or not the warning was shown, because the page name
                // comparison already covers every selected test.
                break;
            }
        }
        
        
        //
        //  determine max. number of page breaks (all tests to compare)
        //
        
        int maxPageCount=0;
        // The largest page count over all tests sets how many entries the page group selector
        // below offers.
        for (int i=0; i<performanceDataArray.length; i++) 
		{
            int pageCount=performanceDataArray[i].getPageBreakIndexes().length;
            if (pageCount>maxPageCount) maxPageCount=pageCount;
        }
        
        
        //
        //  select target diagram
        //

        response.println("<FORM style=\"display: inline\" NAME=\"diagramTypeForm\" ACTION=\""+htmlAttribute(request.getRequest())+"\" METHOD=\"POST\">");
        // Every key_ parameter is copied back as a hidden field so the same tests stay selected
        // when the form posts back to this weblet.
        String[] parameterNameArray=request.getParameterNames();
        for (int i=0; i<parameterNameArray.length; i++) 
		{
            if (parameterNameArray[i].startsWith("key_")) response.println("<INPUT TYPE=HIDDEN NAME=\""+htmlAttribute(parameterNameArray[i])+"\" VALUE=\""+htmlAttribute(request.getParameter(parameterNameArray[i]))+"\">");
        }
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR><TD NOWRAP BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
        response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.print("<TD NOWRAP>&nbsp;&nbsp;<B>Response Time:</B>&nbsp;</TD>");
        // The page group selector is rendered only when some test has more than 20 pages.
        // Otherwise no startPage field is posted and startPage falls back to 0 on the next
        // request.
        if (maxPageCount>20) 
		{
            // page selector, only if more than 20 pages
            response.print("<TD NOWRAP><SELECT NAME=\"startPage\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\" "+"onFocus=\"if ((!document.diagramTypeForm.diffDiagramType[0].checked) && (!document.diagramTypeForm.diffDiagramType[1].checked)) "+"document.diagramTypeForm.diffDiagramType[0].checked=true;\">");
            // One option is written per group of 20 pages, at page indexes 0, 20, 40 and so on.
            for (int i=0; i<maxPageCount; i++) 
			{
                if ((i%20)==0) 
				{
                    final int pageNumber1=i;
                    int pageNumber2=i+20-1;
                    // The last group is cut at the real page count. Example: maxPageCount 45 gives
                    // options "Page #1 - #20", "#21 - #40" and "#41 - #45" with values 0, 20 and
                    // 40.
                    if (pageNumber2>=maxPageCount) pageNumber2=maxPageCount-1;
                    // The option is marked selected only when startPage equals its group start
                    // exactly, so a posted value such as 7 leaves no option marked.
                    response.print("<OPTION VALUE=\""+pageNumber1+"\""+selected(startPage==i)+">Page #"+(pageNumber1+1)+" - #"+(pageNumber2+1)+"</OPTION>");
                }
            }
            response.print("</SELECT></TD>");
        }
        // The radio values are the diffDiagramType codes checked further down: 1 average and 2
        // percentile (both use the chart branch), 4 performance overview, 3 session failures. Each
        // click submits the form at once.
        response.print("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"diffDiagramType\" VALUE=\"1\""+checked(diffDiagramType==1)+" onclick =\"this.form.submit();\">&nbsp;Average</TD>");
        response.print("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"diffDiagramType\" VALUE=\"2\""+checked(diffDiagramType==2)+" onclick =\"this.form.submit();\">&nbsp;90% Percentile&nbsp;&nbsp;</TD>");
        response.print("</TR></TABLE>");
        response.println("</TD>");
        response.println("<TD NOWRAP>&nbsp;</TD>");
        // The onFocus script of the page selector only looks at the first two diffDiagramType
        // radios, so the Average and Percentile inputs must keep their position before this one in
        // the form.
        response.println("<TD NOWRAP BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><INPUT TYPE=RADIO NAME=\"diffDiagramType\" VALUE=\"4\""+checked(diffDiagramType==4)+" onclick =\"this.form.submit();\">&nbsp;<B>Performance Overview</B>&nbsp;&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;</TD>");
        response.println("<TD NOWRAP BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><INPUT TYPE=RADIO NAME=\"diffDiagramType\" VALUE=\"3\""+checked(diffDiagramType==3)+" onclick =\"this.form.submit();\">&nbsp;<B>Session Failures</B>&nbsp;&nbsp;</TD>");
        response.println("</TR></TABLE>");
        response.println("</FORM>");
        response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
        
        //
        //  display diff diagrams of page response time
        //
        
        if ((diffDiagramType==1) || (diffDiagramType==2)) 
		{
            // average or 90% percentile diagram
            String args="?"+request.getQueryString();
            // BW and BH size the chart body, RB reserves a right border, and the bottom border BB
            // grows 10 pixels per test on top of 36. Example: three tests give BB=66.
            args=args+"&BW=600&BH=200&RB=300&BB="+(36+performanceDataArray.length*10);
            // The query string is forwarded unchanged, so key_, startPage and pageNumber reach the
            // image weblet as they reached this one. The same string is both the preload request
            // and the IMG source.
            String key=args+"&imageMapName=ImageMapPageResponseTimeComparision";
            String imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultDiffImageWeblet"+key;
            // get image from cache
            preloadImage(request,imageUrl);
            // The IMG size repeats the layout passed in the URL: default left border plus BW 600
            // plus RB 300 in width, default top border plus BH 200 plus BB in height. Changing any
            // of these values requires changing both places.
            int width=AnalyseLoadtestResultDiffImageWeblet.getDefaultLB()+600+300;
            int height=AnalyseLoadtestResultDiffImageWeblet.getDefaultTB()+200+(36+performanceDataArray.length*10);
            response.println("<IMG SRC=\""+htmlAttribute(imageUrl)+"\" usemap=\"#ImageMapPageResponseTimeComparision\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
            // insert image map tag
            String imageMapTag=WebAdminHashtable.getString("ImageMapPageResponseTimeComparision",null);
            // When no map markup is stored under this name, the image is shown without clickable
            // areas.
            if (imageMapTag!=null) {
                response.println(imageMapTag);
            }
            response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");



            //
            //  display diff diagrams of page url response time
            //
            int pageNumber=request.getParameterAsInt("pageNumber");
            // Missing, zero or negative page numbers fall back to page 1.
            if (pageNumber<1) pageNumber=1;
            int urlCount=0;
            // urlCount becomes the largest number of URLs that any selected test has on this page.
            // It decides whether the URL offset selector is needed.
            for (int i=0; i<performanceDataArray.length; i++) 
			{
                // A NullPointerException from one test is swallowed, so that test simply adds no
                // URLs to the count and the other tests are still counted.
                try {
                    int urlCountTemp=performanceDataArray[i].getUrlIndexesOfPage(pageNumber).length;
                    if (urlCountTemp>urlCount) urlCount=urlCountTemp;
                }
                catch (NullPointerException e) {
                }
            }
            // The offset selector appears only when some test has more than 25 URLs on the page.
            if (urlCount>25) 
			{
                int urlOffset=request.getParameterAsInt("urlOffset");
                // A missing or negative offset starts at the first URL.
                if (urlOffset<0) urlOffset=0;
                response.println("<FORM style=\"display: inline\" NAME=\"selectUrlOffsetForm\" ACTION=\""+htmlAttribute(request.getRequest())+"\" METHOD=\"POST\">");
                for (int i=0; i<parameterNameArray.length; i++) 
				{
                    if (parameterNameArray[i].startsWith("key_")) response.println("<INPUT TYPE=HIDDEN NAME=\""+htmlAttribute(parameterNameArray[i])+"\" VALUE=\""+htmlAttribute(request.getParameter(parameterNameArray[i]))+"\">");
                }
                // The current view state is re-posted as hidden fields, so changing only the URL
                // offset keeps the page group, the diagram type, the page number and the optional
                // action and selectedPerformanceIndex values.
                response.println("<INPUT TYPE=HIDDEN NAME=\"startPage\" VALUE=\""+startPage+"\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"diffDiagramType\" VALUE=\""+diffDiagramType+"\">");
                if (request.getParameter("action")!=null) response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\""+htmlAttribute(request.getParameter("action"))+"\">");
                if (request.getParameter("selectedPerformanceIndex")!=null) 
				{
                    response.println("<INPUT TYPE=HIDDEN NAME=\"selectedPerformanceIndex\" VALUE=\""+htmlAttribute(request.getParameter("selectedPerformanceIndex"))+"\">");
                }
                if (request.getParameter("pageNumber")!=null) response.println("<INPUT TYPE=HIDDEN NAME=\"pageNumber\" VALUE=\""+htmlAttribute(request.getParameter("pageNumber"))+"\">");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                response.println("<TR>");
                response.println("<TD NOWRAP><B>URL Offset on Page "+pageNumber+":&nbsp;&nbsp;</B></TD>");
                response.println("<TD class=\"smallFormText\"><SELECT NAME=\"urlOffset\" SIZE=\"\" class=\"smallFormText\" onchange=\"this.form.submit();\" >");
                // One option is written per block of 25 URLs. Example: urlCount 60 gives +0, +25
                // and +50.
                for (int i=0; i<urlCount; i=i+25) 
				{
                    response.println("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(urlOffset==i)+">+"+i+"</OPTION>");
                }
                response.println("</SELECT></TD>");
                response.println("</TR>");
                response.println("</TABLE>");
                response.println("</FORM>");
            }
            // The URL chart gets its own query string with a wider body (BW 850) and a narrow
            // right border (RB 50). Its bottom border grows with the test count in the same way as
            // the page chart above.
            args="?"+request.getQueryString();
            key=args+"&BW=850&BH=200&RB=50&BB="+(36+performanceDataArray.length*10);
            key=key+"&imageMapName=ImageMapUrlResponseTimeComparision";
            imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultDiffUrlImageWeblet"+key;
            // get image from cache
            preloadImage(request,imageUrl);
            // Width and height are derived as for the page chart, but from the URL image weblet's
            // own default borders, so both must be changed together with the BW, BH, RB and BB
            // values in the key.
            width=AnalyseLoadtestResultDiffUrlImageWeblet.getDefaultLB()+850+50;
            height=AnalyseLoadtestResultDiffUrlImageWeblet.getDefaultTB()+200+(36+performanceDataArray.length*10);
            response.println("<IMG SRC=\""+htmlAttribute(imageUrl)+"\" usemap=\"#ImageMapUrlResponseTimeComparision\" WIDTH="+width+" HEIGHT="+height+" BORDER=0>");
            // insert image map tag
            String imageMapTag2=WebAdminHashtable.getString("ImageMapUrlResponseTimeComparision",null);
            if (imageMapTag2!=null) 
			{
                response.println(imageMapTag2);
            }
            response.println("<P>");
            response.println("<I>Hint: Click inside the diagrams on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=4 HEIGHT=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1><IMG SRC=\"/syteto/webadmininterface/htdocs/0000FF.gif\" WIDTH=4 HEIGHT=6> bars to display details</I>");
        }
        
        
        //
        //  display diff table of session failures
        if (diffDiagramType==3) 
		{
            // Session failures get their own table and per-test diagrams instead of the two
            // response time charts.
            displaySessionFailures(request,response,performanceDataArray);
        }
        
        
        //  display diff table of performance data
        if (diffDiagramType==4) 
		{
            // The overview writes a metrics table and three small diagrams per test.
            displayPerformanceOverview(request,response,performanceDataArray);
        }
        
        
        //
        //  display HTML footer
        //
        
        htmlFooter(response);
    }
    
    
    /**
     * Generates HTML header.
     * @param request input request
     * @param response input response
     */
    private void htmlHeader(HttpRequest request, HttpResponse response, Key key) throws IOException 
	{

        // generate request URL with the selected keys
        String requestURL="";
        // Builds a query string holding only the key_ parameters, so the PDF report popup receives
        // the same selection as this page.
        String[] parameterNameArray=request.getParameterNames();
        for (int i=0; i<parameterNameArray.length; i++) 
		{
            if (parameterNameArray[i].startsWith("key_")) 
			{
                String separator;
                // The separator carries the string built so far. Example: key_0=a and key_1=b give
                // "?key_0=a" first and then "?key_0=a&key_1=b".
                if (requestURL.length()==0) separator="?"; else separator=requestURL+"&";
                // Names and values are URL-encoded as ISO-8859-1, the same charset the page
                // declares in its META tag.
                requestURL=separator+URLEncoder.encode(parameterNameArray[i],"ISO-8859-1")+"="+URLEncoder.encode(request.getParameter(parameterNameArray[i]),"ISO-8859-1");
            }
        }

        // generate HTML header
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<TITLE>PRX: Analyse Load Tests - Test Result Comparison</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // The body tag comes from SssiGetHtmlBody, with the link colors passed in as attributes.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.focus();");
        response.println("");
        // The functions defined in this script are called from markup written later:
        // PopupWindowAnalyseLoadtestDetails(itemKey) and
        // PopupWimdowAnalyseLoadtestDetails2(params) in the test tables,
        // PopupGenerateReportFinalDiffResult from the print icon. The header therefore has to be
        // written before any table.
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html#ComparisonBar\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        response.println("function PopupWindowClose() {");
        // The opener window is only focused if it is still open, and this popup then closes
        // itself.
        response.println("if (parent.opener.closed == false) parent.opener.focus();");
        response.println("parent.window.close();");
        response.println("return false;");
        response.println("}");
        // The key_ selection built above is embedded into this function, so the report popup uses
        // the tests of the current request.
        response.println("function PopupGenerateReportFinalDiffResult() {");
        response.println("F = window.open(\"/syteto/webadmininterface/GenerateReportFinalResultDiffWeblet"+requestURL+"\", \"GenerateReportFinalDiffResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
        response.println("}");
        // These detail popups open in a window named AnalyseLoadtestDetails, so a later click
        // reuses the same window.
        response.println("function PopupWindowAnalyseLoadtestDetails(itemKey) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=urlOverview\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
        response.println("}");
        // params is expected to start with "?" and may end with a "#" fragment, as the callers in
        // the session failure and overview code build it.
        response.println("function PopupWimdowAnalyseLoadtestDetails2(params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet\" + params, \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupWindowAnalyseLoadtestDetailsUrl(itemKey, urlIndex) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + \"&action=urlOverview&urlTargetIndex=\" + urlIndex + \"#urlTargetIndex\" + urlIndex + \"\", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("// -->");
        response.println("</script>");

        // generate table header
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B"+">Analyse Load Tests - Test Result Comparison</"+"B></FONT></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportFinalDiffResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" TITLE=\"PDF Report\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        
        // generate content
        response.println("<HR SIZE=1>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    }
    
    
    /**
     * Generates HTML footer (closes HTML tags).
     * @param response input response
     */
    private void htmlFooter(HttpResponse response) 
	{

        // Closes only BODY and HTML; each table must be closed by the code that opened it.
        response.println("</BODY>");
        response.println("</HTML>");
    }
    
    // retrieve cached items
    public PerformanceData[] getPerformanceDataFromCache(HttpRequest request) 
	{

        // remove previous results
        WebAdminHashtable.removeAttribute("selectedFinalPerformanceKeys");
        // The stored key list is removed first and then rebuilt, so a request whose keys are no
        // longer cached leaves an empty list instead of the previous selection.
        String selectedFinalPerformanceKeys="";
        
        // find all keys to performance data
        Vector performanceDataVector=new Vector();
        String[] parameterNameArray=request.getParameterNames();
        String key;
        for (int i=0; i<parameterNameArray.length; i++) 
		{
            // Parameters are visited in the order getParameterNames returns them; that order sets
            // the test numbering, the colors and the position in the returned array.
            if (parameterNameArray[i].startsWith("key_")) 
			{
                key=request.getParameter(parameterNameArray[i]);
                // A key that is not in the cache is skipped and gets no position in the array.
                // Example: key_0=k1 cached, key_1=k2 missing, key_2=k3 cached give two tests and
                // the stored list "k1,k3".
                AnalyseLoadtestResultCacheItem item=AnalyseLoadtestResultCache.getItem(key);
                if (item!=null) 
				{
                    performanceDataVector.addElement(item.getPerformanceData());
                    // collect selected keys
                    if (selectedFinalPerformanceKeys.length()>0) selectedFinalPerformanceKeys+=",";
                    selectedFinalPerformanceKeys+=key;
                }
            }
        }

        // store selected keys, copy keys to hashtable
        WebAdminHashtable.putString("selectedFinalPerformanceKeys",selectedFinalPerformanceKeys);

        // The Vector is copied into an array of exactly the number of found items, which is zero
        // when nothing matched.
        PerformanceData[] performanceDataArray=new PerformanceData[performanceDataVector.size()];
        for (int i=0; i<performanceDataVector.size(); i++) 
		{
            performanceDataArray[i]=(PerformanceData)performanceDataVector.elementAt(i);
        }
        return performanceDataArray;
    }
    
    
    /**
     * Returns keys of performance data stored in cache which are included in the request parameters.
     */
    public static String[] getPerformanceDataKeysFromCache(HttpRequest request) 
	{

        // find all keys to performance data
        Vector performanceDataKeyVector=new Vector();
        // Walks the parameters with the same key_ filter and the same cache test as
        // getPerformanceDataFromCache. The two arrays line up index by index as long as the cache
        // contents do not change between the two calls.
        String[] parameterNameArray=request.getParameterNames();
        String key;
        for (int i=0; i<parameterNameArray.length; i++) 
		{
            if (parameterNameArray[i].startsWith("key_")) 
			{
                key=request.getParameter(parameterNameArray[i]);
                // Only the key string is kept here, not the cache item, so callers can build popup
                // and image URLs from it.
                if (AnalyseLoadtestResultCache.getItem(key)!=null) performanceDataKeyVector.addElement(key);
            }
        }
        // An empty array is returned when no key_ parameter names a cached item.
        String[] performanceDataKeyArray=new String[performanceDataKeyVector.size()];
        for (int i=0; i<performanceDataKeyVector.size(); i++) 
		{
            performanceDataKeyArray[i]=(String)performanceDataKeyVector.elementAt(i);
        }
        return performanceDataKeyArray;
    }
    
    
    /**
     * Preload an image by sending a HTTP request on the same machine via local HTTP client logic.
     * Errors are reported to System.out.
     */
    private static void preloadImage(HttpRequest request, String url)
	{

        // The raw request line is built from the URL, so the URL must already be a path with its
        // query string. It is sent with HTTP/1.0 to the virtual host and port of the current
        // request.
        try {
            // create HttpTestURL object for HTTP connection to invoke servlet
            HttpTestURL httpTestURL=new HttpTestURL("http",request.getVirtualHost(),request.getVirtualPort(),"GET "+url+" HTTP/1.0\r\n\r\n",null,30,null,null,null);

            // Any status other than 200 is only logged to standard output; the caller gets no
            // signal and continues writing the page.
            int status=httpTestURL.execute();
            if (status!=200) 
			{
                System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = "+status);
                System.out.println(" **** INTERNAL ERROR - URL = "+url);
            }
        }
        catch (Exception e) 
		{
            // Exceptions are caught and logged as well, so preloading never interrupts page
            // generation.
            System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, "+e);
            System.out.println(" **** INTERNAL ERROR - URL = "+url);
        }
    }
    
    
    /**
     * Checks if the page break names of all PerformanceData objects are the same.
	 * This is no exclusion criteria, but to display a warning only.
     */
    private static boolean hasSamePageBreakNames(PerformanceData[] performanceDataArray) 
	{

        // The page break index arrays are fetched once per test and reused in both loops below.
        int[][] pageBreakIndexArrayArray=new int[performanceDataArray.length][];
        // find maximum number of page breaks
        int maxPageCount=-1;
        // Starting at -1 only matters for an empty input; with at least one test the result is 0
        // or more.
        for (int i=0; i<performanceDataArray.length; i++) 
		{
            pageBreakIndexArrayArray[i]=performanceDataArray[i].getPageBreakIndexes();
            int pageCount=pageBreakIndexArrayArray[i].length;
            if (pageCount>maxPageCount) maxPageCount=pageCount;
        }
        // create page names array
        String[] pageNameArray=new String[maxPageCount];
        // A null entry means no test has supplied a name for that page position yet.
        for (int i=0; i<pageNameArray.length; i++) pageNameArray[i]=null;
        
        // determine page names
        for (int i=0; i<performanceDataArray.length; i++) 
		{
            // Each test compares only as many pages as it has, so a test with fewer pages never
            // fails the check for the pages it lacks.
            for (int j=0; j<pageBreakIndexArrayArray[i].length; j++) 
			{
                // The first test that has page j sets the reference name, trimmed of surrounding
                // spaces.
                if (pageNameArray[j]==null) 
				{
                    // first page name
                    pageNameArray[j]=performanceDataArray[i].getPageInfoTextOfUrl(pageBreakIndexArrayArray[i][j]).trim();
                }
                else 
				{
                    // other page name, must be same
                    if (!performanceDataArray[i].getPageInfoTextOfUrl(pageBreakIndexArrayArray[i][j]).trim().equalsIgnoreCase(pageNameArray[j])) 
					{
                        // Names are compared after trimming and ignoring case. Example: "Login"
                        // and " login " match, while "Login" and "Logon" make the method return
                        // false at once.
                        return false;
                    }
                }
            }
        }
        // True means every page position carries the same name in every test that has it, even if
        // the page counts differ.
        return true;
    }

    
    /**
     * Displays diagram with session failures.
     */
    public static void displaySessionFailures(HttpRequest request, HttpResponse response, PerformanceData[] performanceDataArray) 
	{
        // retrieve cache keys
        String[] performanceDataKeyArray=AnalyseLoadtestResultDiffDiagramWeblet.getPerformanceDataKeysFromCache(request);

        // display test info
        displayTestInfo(response,performanceDataArray,performanceDataKeyArray);
        // The key array supplies the per-test links and must follow the same order as
        // performanceDataArray.
        response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
        // get all page names, check if page breaks differ
        HashMap H=new HashMap();
        int[] pageBreakIndexArray;
        int pageBreakIndex;
        // find maximum number of pages
        int pageNumberMax=0;
        // H maps a zero-based page position to the name shown in the first column, and
        // pageNumberMax becomes the largest page count over all tests.
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            pageBreakIndexArray=performanceDataArray[i].getPageBreakIndexes();
            if (pageBreakIndexArray.length>pageNumberMax) pageNumberMax=pageBreakIndexArray.length;
            Object o;
            String pageName;
            for (int j=0; j<pageBreakIndexArray.length; j++) 
            {
                pageBreakIndex=pageBreakIndexArray[j];
                // The page name is the info text of the record at the page break index.
                PerformanceDataRecord rec=performanceDataArray[i].getPerformanceDataRecord(pageBreakIndex);
                pageName=rec.getInfoText();
                // The first name seen for a position is stored; a later case-insensitive mismatch
                // replaces it with a "Page #n: ???" marker. Once the marker is stored, later tests
                // also mismatch and only store the same marker again.
                o=H.get(new Integer(j));
                if (o==null) 
                {
                    H.put(new Integer(j),pageName);
                }
                else 
                {
                    // page name already stored, different ?
                    if (!((String)o).equalsIgnoreCase(pageName)) H.put(new Integer(j),"Page #"+(j+1)+": ??? [different page names!]");
                }
            }
        }
        
        // print HTML table
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
        // print test numbers
        final ServerImageColor[] colorArray=ServerImageBarChartItemSeries.COLOR_LIST;
        // Colors are read by test index from the series color list, so that list needs at least
        // one entry per selected test.
        response.println("<TR>");
        response.println("<TD NOWRAP>&nbsp;<B>Session Failures</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // get color for tests to compare
            final ServerImageColor color=colorArray[i];
            String URL="javascript:PopupWindowAnalyseLoadtestDetails('"+performanceDataKeyArray[i]+"')";
            // Each test adds three columns: this spacer plus the passed and failed cells. The
            // spacer spans the header row, the divider row and one row per page, which is
            // pageNumberMax+2 rows.
            response.println("<TD NOWRAP ROWSPAN="+(pageNumberMax+2)+"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
            response.println("<TD NOWRAP COLSPAN=2 BGCOLOR=\"#"+color.toString()+"\"><FONT COLOR=\"WHITE\">&nbsp;<A HREF=\""+URL+"\" "+"TITLE=\"Load Test ["+(i+1)+"] Result Detail\" "+"style=\"text-decoration:none;color:white\"><B>Test ["+(i+1)+"]</B></A>&nbsp;</FONT></TD>");
        }
        response.println("</TR>");
        response.println("<TR>");
        // The divider spans the label column plus three columns per test. Example: two tests give
        // COLSPAN=7.
        response.println("<TD NOWRAP COLSPAN="+(performanceDataArray.length*3+1)+"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
        response.println("</TR>");
        // print passed and failed counts per page
        for (int i=0; i<pageNumberMax; i++) 
        {
            response.println("<TR>");
            // Page labels come from H by zero-based position and are HTML-escaped before output.
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>"+Lib.toHtmlText((String)H.get(new Integer(i)))+"</B>&nbsp;</TD>");

            for (int j=0; j<performanceDataArray.length; j++) 
            {
                PerformanceDataRecord urlPdr;
                long passed=0;
                long failed=0;
                // Page numbers passed to getPageBreakIndex are one-based, hence i+1; -1 means this
                // test has no such page.
                pageBreakIndex=performanceDataArray[j].getPageBreakIndex(i+1);
                if (pageBreakIndex!=-1) 
                {
                    // get all valid url records of page (if any)
                    int[] urlIndexArray=performanceDataArray[j].getValidUrlIndexesOfPage(pageBreakIndex);
                    // Only URLs returned by getValidUrlIndexesOfPage are counted; with none, both
                    // counters stay 0 and the cell shows ---.
                    for (int k=0; k<urlIndexArray.length; k++) 
                    {
                        // Passed comes from the last URL of the page only, while failed is summed
                        // over all URLs of the page. Example: passed 100, 100, 98 and failed 0, 0,
                        // 2 give passed 98 and failed 2.
                        urlPdr=performanceDataArray[j].getPerformanceDataRecord(urlIndexArray[k]);
                        // for the passed rate count last url of page
                        if (k==(urlIndexArray.length-1)) passed+=urlPdr.getPassedCount();
                        // for the failed rate count all urls on page
                        failed+=urlPdr.getFailedCount();
                    }
                }
        
                // A page with neither passed nor failed calls, or missing in this test, gets one
                // grey cell that spans both columns.
                if (passed+failed>0) 
                {
                    // create popup window
                    String args="?key="+performanceDataKeyArray[j]+"&action=urlOverview&urlTargetIndex="+pageBreakIndex+"#urlTargetIndex"+pageBreakIndex;
                    // The popup opens the URL overview of this test with the page break index as
                    // target and anchor, so it jumps to the failing page.
                    String URL="javascript:PopupWimdowAnalyseLoadtestDetails2('"+args+"')";
                    response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;passed = "+Lib.formatLong(passed)+"&nbsp;</TD>");

                    // Zero failures are shown greyed and without a link; any failure count gets a
                    // red cell linking to the page details.
                    if (failed==0) 
                    {
                        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<FONT COLOR=\"#999999\">failed = 0</FONT>&nbsp;</TD>");
                    }
                    else 
                    {
                        response.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;failed = <A HREF=\""+URL+"\" TITLE=\"Display Page #"+(i+1)+" Details\"><B>"+Lib.formatLong(failed)+"</B></A>&nbsp;</TD>");

                    }
                }
                else 
                {
                    // no calls counted for this page
                    response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" COLSPAN=2>&nbsp;---&nbsp;</TD>");
                }
            }
            response.println("</TR>");
        }
        // display table end
        response.println("</TABLE>");
        
        // display diagrams per test
        
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            
            response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
            // generate URL
            final String tagText=Base64Encoder.encodeForCGI("Test ["+(i+1)+"]");
            // Each test's two small diagrams carry the same Base64 "Test [n]" tag and the same
            // color as its table header, so diagram and column can be matched.
            final ServerImageColor color=colorArray[i];
            
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            
            // Error Type Distribution
            String args="?key="+performanceDataKeyArray[i]+"&action=errorTypesDiagram";
            String URL="javascript:PopupWimdowAnalyseLoadtestDetails2('"+args+"')";
            // The image weblets receive the single test as key_0, while the surrounding link opens
            // the detail popup with key= and an action naming the full diagram.
            args="?key_0="+performanceDataKeyArray[i];
            // LB, RB, TB and BB are border sizes; D and smallImage are passed through unchanged to
            // the error types image weblet.
            args=args+"&LB=10&RB=420&D=150&TB=34&BB=30&smallImage=1";
            args=args+"&testTaggingTextB64="+tagText+"&testTaggingBgColor="+color.toString();
            String imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesImageWeblet"+args;
            response.println("<TD NOWRAP><A HREF=\""+URL+"\"><IMG SRC=\""+imageUrl+"\" BORDER=0 TITLE=\"Load Test ["+(i+1)+"] Result Detail\"></A></TD>");
        
            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
            
            // Session Failure Distribution
            args="?key="+performanceDataKeyArray[i]+"&action=sessionFailureDiagram";
            URL="javascript:PopupWimdowAnalyseLoadtestDetails2('"+args+"')";
            // The session failure diagram uses explicit H and W sizes and the verySmallImage flag
            // instead of the D value used above.
            args="?key_0="+performanceDataKeyArray[i];
            args=args+"&LB=50&TB=54&BB=44&H=116&W=280&verySmallImage=1";
            args=args+"&testTaggingTextB64="+tagText+"&testTaggingBgColor="+color.toString();
            imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultSessionFailureImageWeblet"+args;
            response.println("<TD NOWRAP><A HREF=\""+URL+"\"><IMG SRC=\""+imageUrl+"\" BORDER=0 TITLE=\"Load Test ["+(i+1)+"] Result Detail\"></A></TD>");

            response.println("</TR></TABLE>");
        }
    }
    
    
    /**
     * Displays diagram with performance overview.
     */
    private void displayPerformanceOverview(HttpRequest request, HttpResponse response, PerformanceData[] performanceDataArray) 
	{
        // retrieve cache keys
        String[] performanceDataKeyArray=AnalyseLoadtestResultDiffDiagramWeblet.getPerformanceDataKeysFromCache(request);

        // display test info
        displayTestInfo(response,performanceDataArray,performanceDataKeyArray);
        response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
        // display HTML table
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
        // print test numbers
        final ServerImageColor[] COLOR_LIST=ServerImageBarChartItemSeries.COLOR_LIST;
        response.println("<TR>");
        response.println("<TD NOWRAP>&nbsp;<B>Performance Overview</B>&nbsp;</TD>");

        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // get color for tests to compare
            final ServerImageColor color=COLOR_LIST[i];
            String URL="javascript:PopupWindowAnalyseLoadtestDetails('"+performanceDataKeyArray[i]+"')";
            // The spacer spans 13 rows: the header row, the divider row and the 11 metric rows
            // below. Adding or removing a metric row requires changing this number.
            response.println("<TD NOWRAP ROWSPAN=13><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
            response.println("<TD NOWRAP BGCOLOR=\"#"+color.toString()+"\"><FONT COLOR=\"WHITE\">&nbsp;<A HREF=\""+URL+"\" "+"TITLE=\"Load Test ["+(i+1)+"] Result Detail\" "+"style=\"text-decoration:none;color:white\"><B>Test ["+(i+1)+"]</B></A>&nbsp;</FONT></TD>");
        }
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP COLSPAN="+(performanceDataArray.length*3+1)+"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
        response.println("</TR>");

        // print passed/failed loops
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Passed / Failed Loops</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // Passed and failed loop counts are printed as returned, without number formatting.
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+performanceDataArray[i].getPassedLoops()+" / "+performanceDataArray[i].getFailedLoops()+"&nbsp;</TD>");
        }
        response.println("</TR>");

        // print average session time
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Average Session Time per Loop</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // only display value if the passed loop count is not negative
            String sessionTimeFormatted="---";
            // Session time is shown only when the passed loop count is zero or more, and is
            // converted from milliseconds to seconds. Example: 4250 becomes 4.25.
            if (performanceDataArray[i].getPassedLoops()>=0) sessionTimeFormatted=Lib.formatFloat(performanceDataArray[i].getSessionTime()/1000f);
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+sessionTimeFormatted+"&nbsp;sec&nbsp;</TD>");
        }
        response.println("</TR>");

        // print average response time per page
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Average Response Time per Page</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // a negative value is displayed as ---
            long averagePageTime=performanceDataArray[i].getAveragePageTime();
            String responseTimeFormatted="---";
            // A negative average page time is shown as ---; otherwise milliseconds become seconds.
            // Example: 1530 becomes 1.53.
            if (averagePageTime>=0) responseTimeFormatted=Lib.formatFloat(averagePageTime/1000f);

            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+responseTimeFormatted+"&nbsp;sec&nbsp;</TD>");
        }
        response.println("</TR>");

        // print web transaction rate
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Web Transaction Rate (Hits per Second)</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // The hit rate is rounded to a whole number before formatting.
            String webTransactionRateFormatted=Lib.formatInt(Math.round(performanceDataArray[i].getWebTransactionRate()));
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+webTransactionRateFormatted+"&nbsp;calls/sec&nbsp;</TD>");
        }
        response.println("</TR>");
        
        // print average number of outstanding requests
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Average Outstanding Requests</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            int av=performanceDataArray[i].getAverageOutstandingRequests();
            String formattedValue="---";
            // The value is shown only when it is not -1 and the stored version string sorts at or
            // after "V4.1-H" by String.compareTo, which compares character by character.
            if ((av!=-1) && (performanceDataArray[i].getPrxVersion().compareTo("V4.1-H")>=0)) formattedValue=Lib.formatInt(av);
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+formattedValue+"&nbsp;</TD>");
        }
        response.println("</TR>");

        // print number of calls
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Total HTTP/S Calls</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // Total calls are passed plus failed over the whole test.
            String totalHttpCallsFormatted=Lib.formatLong(performanceDataArray[i].getTotalPassed()+performanceDataArray[i].getTotalFailed());

            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+totalHttpCallsFormatted+"&nbsp;</TD>");
        }
        response.println("</TR>");

        // print HTTP Keep-Alive efficiency
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>HTTP Keep-Alive Efficiency</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            float keepAliveEfficiency=performanceDataArray[i].getRecycledNetworkConnectionRate();
            // Zero or negative rates are shown as 0 instead of ---.
            if (keepAliveEfficiency<=0) keepAliveEfficiency=0;
            String keepAliveEfficiencyFormatted=Lib.formatFloat(keepAliveEfficiency,2);
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+keepAliveEfficiencyFormatted+"&nbsp;%&nbsp;</TD>");
        }
        response.println("</TR>");

        // print SSL session cache efficiency
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>SSL Session Cache Efficiency</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            float sslCacheEfficiency=performanceDataArray[i].getSSLCacheEfficiency();
            String sslCacheEfficiencyFormatted="---";
            // Only exactly -1 is shown as ---; in that case the percent sign is left out as well.
            if (sslCacheEfficiency!=-1) sslCacheEfficiencyFormatted=Lib.formatFloat(sslCacheEfficiency,2)+"&nbsp;%";
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+sslCacheEfficiencyFormatted+"&nbsp;</TD>");
        }
        response.println("</TR>");

        // print average network connect time
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Average Network Connect Time</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            long networkConnectTime=performanceDataArray[i].getAverageNetworkEstablishTime();
            String nwConnectTimeFormatted="---";
            // A negative connect time is shown as ---; other values stay in milliseconds.
            if (networkConnectTime>=0) nwConnectTimeFormatted=Lib.formatLong(networkConnectTime);
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+nwConnectTimeFormatted+"&nbsp;millisec&nbsp;</TD>");
        }
        response.println("</TR>");

        // print average network throughput
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Average Network Throughput</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // Bytes divided by milliseconds, times 8, divided by 1000 gives megabits per second.
            // Example: 150,000,000 bytes over 60,000 ms give 2500, then 20,000, then 20 MBit/sec.
            String formattedValue=Lib.formatInt(Math.round(((float)performanceDataArray[i].getTotalSize())/performanceDataArray[i].getTestDurationMillis()*8/1000));
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+formattedValue+"&nbsp;MBit/sec&nbsp;</TD>");
        }
        response.println("</TR>");

        // print transmitted size
        response.println("<TR>");
        response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<B>Total Transmitted Bytes</B>&nbsp;</TD>");
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            // Bytes are divided by 1,048,576 and rounded. Example: 5,242,880 bytes give 5 MB.
            String formattedValue=Lib.formatInt(Math.round(performanceDataArray[i].getTotalSize()/1048576f));
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+formattedValue+"&nbsp;MB&nbsp;</TD>");
        }
        response.println("</TR>");

        //
        //  display table end (performance overview)
        //
        response.println("</TABLE>");
        
        //
        //
        //  display diagrams per test
        
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            
            response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        
            // generate URL
            final String tagText=Base64Encoder.encodeForCGI("Test ["+(i+1)+"]");
            // As in the session failure view, the test tag text and the color tie each diagram row
            // to its table column.
            final ServerImageColor color=COLOR_LIST[i];
            
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            
            // average session time distribution
            String args="?key="+performanceDataKeyArray[i]+"&action=avSessionTimeDiagram";
            String URL="javascript:PopupWimdowAnalyseLoadtestDetails2('"+args+"')";
            // All three overview diagrams share the same border and size parameters and differ
            // only in the image weblet and the popup action.
            args="?key_0="+performanceDataKeyArray[i];
            args=args+"&LB=40&TB=54&RB=50&BB=44&H=120&W=246&verySmallImage=1";
            args=args+"&testTaggingTextB64="+tagText+"&testTaggingBgColor="+color.toString();
            String imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultAvSessionImageWeblet"+args;
            response.println("<TD NOWRAP><A HREF=\""+URL+"\"><IMG SRC=\""+imageUrl+"\" BORDER=0 TITLE=\"Load Test ["+(i+1)+"] Result Detail\"></A></TD>");
        
            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
            
            // web transaction rate distribution
            args="?key="+performanceDataKeyArray[i]+"&action=webTransactionRateDiagram";
            URL="javascript:PopupWimdowAnalyseLoadtestDetails2('"+args+"')";
            args="?key_0="+performanceDataKeyArray[i];
            args=args+"&LB=40&TB=54&RB=50&BB=44&H=120&W=246&verySmallImage=1";
            args=args+"&testTaggingTextB64="+tagText+"&testTaggingBgColor="+color.toString();
            imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet"+args;
            response.println("<TD NOWRAP><A HREF=\""+URL+"\"><IMG SRC=\""+imageUrl+"\" BORDER=0 TITLE=\"Load Test ["+(i+1)+"] Result Detail\"></A></TD>");

            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
            
            // average network connect time distribution
            args="?key="+performanceDataKeyArray[i]+"&action=avNetworkConnectDiagram";
            URL="javascript:PopupWimdowAnalyseLoadtestDetails2('"+args+"')";
            args="?key_0="+performanceDataKeyArray[i];
            args=args+"&LB=40&TB=54&RB=50&BB=44&H=120&W=246&verySmallImage=1";
            args=args+"&testTaggingTextB64="+tagText+"&testTaggingBgColor="+color.toString();
            imageUrl="/syteto/webadmininterface/AnalyseLoadtestResultAvNetworkConnectImageWeblet"+args;
            response.println("<TD NOWRAP><A HREF=\""+URL+"\"><IMG SRC=\""+imageUrl+"\" BORDER=0 TITLE=\"Load Test ["+(i+1)+"] Result Detail\"></A></TD>");

            response.println("</TR></TABLE>");
        }        
        
    }
    
    
// -----------------------------------------------------------------------------------------
// --- display test details -------------------------------------------------------------- 
// -----------------------------------------------------------------------------------------


    /**
     * Displays test details.
     */
    private static void displayTestInfo(HttpResponse response, PerformanceData[] performanceDataArray, String[] performanceDataKeyArray) 
	{

        // The outer one-cell table with BORDER=1 draws a frame around the inner table of test
        // rows.
        response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");

        // One row per test, in the same order as the key array, since the link for row i uses key
        // i.
        for (int i=0; i<performanceDataArray.length; i++) 
        {
            String URL;
            response.println("<TR>");
            
            // create popup window
            URL="javascript:PopupWindowAnalyseLoadtestDetails('"+performanceDataKeyArray[i]+"')";
            
            final ServerImageColor[] COLOR_LIST=ServerImageBarChartItemSeries.COLOR_LIST;
            // The color list is read by test index here as well, so the rows match the colors of
            // the diagram columns.
            final ServerImageColor color=COLOR_LIST[i];
            response.println("<TD NOWRAP BGCOLOR=\"#"+color.toString()+"\"><FONT COLOR=\"WHITE\">&nbsp;<A HREF=\""+URL+"\" "+"TITLE=\"Load Test ["+(i+1)+"] Result Detail\" "+"style=\"text-decoration:none;color:white\"><B>Test ["+(i+1)+"]</B></A>&nbsp;</FONT></TD>");
            // info text

            response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;"+Lib.toHtmlText(performanceDataArray[i].getInfoText())+"&nbsp;</TD>");
            response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;User:&nbsp;"+Lib.formatInt(performanceDataArray[i].getParallelUsers())+"&nbsp;</TD>");
            response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;Start:&nbsp;"+ZoneTime.dateToShortString(new Date(performanceDataArray[i].getStartDate()),false)+"&nbsp;</TD>");
            // Duration is the end date minus the start date, rounded to whole seconds. Example:
            // 3,599,600 ms round to 3600 seconds before formatting.
            String duration=Lib.formatElapsedSeconds(Math.round((performanceDataArray[i].getEndDate()-performanceDataArray[i].getStartDate())/(float)1000));
            response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;Duration:&nbsp;"+duration+"&nbsp;</TD>");
            // A negative session error rate prints as --- followed by the percent sign.
            response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;Session Failure Rate:&nbsp;"+formatSessionFailureRate(performanceDataArray[i].getSessionErrorRate())+"%&nbsp;</TD>");
            String annotation=performanceDataArray[i].getExecutorsAnnotation();
            // An empty annotation is shown as ---; a non-empty one is HTML-escaped and quoted.
            if (annotation.length()>0) 
			{
                response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;Annotation:&nbsp;&quot;"+Lib.toHtmlText(annotation)+"&quot;&nbsp;</TD>");
            }
            else 
            {
                response.println("<TD NOWRAP BGCOLOR=\"#D0D0D0\">&nbsp;Annotation:&nbsp;---&nbsp;</TD>");
            }
            
            response.println("</TR>");
        }
        
        response.println("</TABLE>");
        response.println("</TD></TR></TABLE>");
    }
    
    
    // format session error rate, return --- if the rate is negative
    public static String formatSessionFailureRate(float sessionErrorRate) 
	{
        // Negative rates print as ---, and any other value, zero included, is formatted as a
        // number.
        if (sessionErrorRate<0) return "---";
        
        return Lib.formatFloat(sessionErrorRate);
    }


// ---------------------------------------------------------------------------------------- 
// --- HTML helper methods -------------------------------------------------------------- 
// ----------------------------------------------------------------------------------------


    private static String selected(boolean selected) 
	{
        // The leading space lets the result be appended directly after the attribute list of an
        // OPTION tag; false adds nothing.
        if (selected) return " SELECTED";
        return "";
    }

    private static String checked(boolean on) 
	{
        // Same pattern for radio inputs: " CHECKED" when on, otherwise nothing.
        if (on) return " CHECKED";
        return "";
    }

    private static String htmlAttribute(String value) 
	{
        // null becomes an empty string, so callers can pass request parameters that may be
        // missing.
        if (value==null) return "";
        // The extra 16 characters give room for a few entity expansions before the buffer has to
        // grow.
        StringBuffer sb=new StringBuffer(value.length()+16);
        for (int i=0; i<value.length(); i++) 
		{
            char c=value.charAt(i);
            // The five characters that can end or break a quoted attribute value or tag are
            // replaced by entities. Example: a"b<c becomes a&quot;b&lt;c.
            switch (c) 
			{
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                // All other characters, non-ASCII ones included, are copied unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
