/*
 * Renders a GIF bar chart of the scanned web pages ordered by content size and returns it either
 * inline or as a download. The scan results come from the shared WebAdmin.pageScannerThread and
 * are sorted with sortByPageContentSize. The first MAX_PAGES_PER_IMAGE of them in that order
 * become bars, text rows and x-axis labels, drawn with helpers inherited from
 * GenericBarChartDiagram. When an imageMapName parameter is given, the clickable-area map of the
 * bars is stored in WebAdminHashtable under that name.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.util.Date;

public class PageScannerResultLargeWebPagesImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface
{
  
  /**
   * Caps the bars, the URL text rows and the x-axis labels at the same count.
   */
  public static final int  MAX_PAGES_PER_IMAGE    = 15;
  
  public PageScannerResultLargeWebPagesImageWeblet()
  {
  }
  
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
    String  imageMapName;
    imageMapName = httpRequest.getParameter("imageMapName");
    
    
    PageScannerThread                  pageScannerThread;
    HtmlPageScannerProcessor           htmlPageScannerProcessor;
    pageScannerThread        = WebAdmin.pageScannerThread;
    htmlPageScannerProcessor = pageScannerThread.getHtmlPageScannerProcessor();

    
    PageScannerResultDetails           pageScannerResultDetails;
    pageScannerResultDetails = new PageScannerResultDetails(pageScannerThread, null);

    PageScannerWebPageStatisticResult  psWebPageStatisticResult[];
    psWebPageStatisticResult = pageScannerResultDetails.getWebPageStatistic();
    PageScannerWebPageStatisticResult.sortByPageContentSize(psWebPageStatisticResult);

    // The size comes from the request and is applied before getWidth() and getHeight() are read
    // for the canvas.
    resize(httpRequest);

    
    int                      i;
    ServerImage              serverImage;
    serverImage = new ServerImage("LargestWebPages", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

    serverImage.drawImageBorder(ServerImageColor.black());

    drawTitle(serverImage, "Largest Web Pages");

    String  h1;
    // The info line is the start page cut to 64 characters, the scan start time, and the comment
    // cut to 54 characters and quoted if it is not empty, each separated by four spaces.
    h1  = Lib.truncateString(pageScannerThread.getStartingWebPage(), 64, "..");
    h1  = h1 + "    " + ZoneTime.dateToShortString(new Date(htmlPageScannerProcessor.getScanStartTime()), false);

    String  comment;
    comment = pageScannerThread.getComment();
    if (comment.length() > 0)
      {
        comment = Lib.truncateString(comment, 54, "..");
        h1 = h1 + "    " + "\"" + comment + "\"";
      }
    drawInfo(serverImage, h1);


    ServerImageBarChart             serverImageBarChart;
    serverImageBarChart = initBarChart(serverImage);
    serverImageBarChart.setMaxXunit(20);
    
    
    int  seriesIndex;
    seriesIndex  = serverImageBarChart.addSeries(null);
    
    for (i = 0; i < psWebPageStatisticResult.length; i ++)
      {
        if (i <  MAX_PAGES_PER_IMAGE)
          {
            // Content size is divided by 1000 for the KBytes scale, so 250000 becomes 250.0. Each
            // bar links to the scan-details popup anchored at p plus the page number and opens in
            // the "PageScannerResult" window.
            serverImageBarChart.addSeriesValue(seriesIndex,
                                               psWebPageStatisticResult[i].getPageContentSize() / 1000f,
                                               null,
                                               "/syteto/webadmininterface/PopupPageScannerResultWeblet?action=showScanDetails&anchor=p"+psWebPageStatisticResult[i].getPageNr(),
                                               "PageScannerResult",
                                               "display page #"+psWebPageStatisticResult[i].getPageNr()+" details");
            
            // Text rows start 22 pixels right of the chart area and are 10 pixels apart. Row 0
            // lands at getTB()-2, row 1 at getTB()+8.
            int     w = getLB() + getBW() + 22;
            int     h = getTB() + 8 + ((i-1) * 10);
            String  url;
            
            url = "#"+psWebPageStatisticResult[i].getPageNr();
            // The page label is left-padded to five characters, so page 7 becomes "   #7". The URL
            // is appended, and the whole line is cut to 71 characters.
            while (url.length() < 5)
              url = " "+url;
            
            url = url+": "+psWebPageStatisticResult[i].getWebPage().getAbsoluteUrl();
            url = Lib.truncateString(url, 71, "..");

            serverImage.draw6x8Text(url, w, h);
          }
      }


    drawYValueScale(serverImage, "KBytes");
    drawBottomBorder(serverImage, ServerImageColor.black());
    serverImageBarChart.drawBarChart();

    
    // Uses the same cap as the loop above, so the x labels line up with the bars in the same
    // sorted order.
    int  pageCount;
    pageCount = psWebPageStatisticResult.length;
    if (pageCount > MAX_PAGES_PER_IMAGE)
      pageCount = MAX_PAGES_PER_IMAGE;

    int  pageNrs[];
    pageNrs = new int[pageCount];
    for (i = 0; i < pageCount; i ++)
      pageNrs[i] = psWebPageStatisticResult[i].getPageNr();

    drawXValueScale(serverImage, pageNrs, 1, "#", "Page Nr.");

    
    // The map is only built and stored when the caller asked for it by name.
    if (imageMapName != null)
      {
        String map;
        map = serverImage.getMap(imageMapName);
        WebAdminHashtable.putString(imageMapName, map);
      }

    // output image
    httpResponse.setContent( serverImage.getImageBytes() );
    // These three headers keep browsers from reusing a cached chart after the scan data changes.
    httpResponse.setAdditionalHeaderField("Expires", "0");
    httpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
    httpResponse.setAdditionalHeaderField("Pragma", "no-cache");
    
    
    boolean  download;
    // With download=1 the GIF is sent as an attachment named LargestWebPages.gif; any other value
    // sends it as an inline image.
    download = (httpRequest.getParameterAsInt("download") == 1);
    
    if (download == false)
      {
        httpResponse.setContentType("IMAGE/GIF");
      }
    else
      {
        httpResponse.setContent( serverImage.getImageBytes() );
    
        String  fileName;
        fileName = "LargestWebPages.gif";
        httpResponse.setContentType("application/force-download; name=\""+fileName+"\"");
        httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
        httpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+fileName+"\"");
      }
  }
}
