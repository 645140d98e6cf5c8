/*
 * Server-side include that renders a comparison report as a series of diagram images, one for each
 * block of up to 20 pages, each with an optional title div. execute reads positional options and
 * passes the same values to the base-class initialization. It then uses the performance data and
 * keys from the base class to build image URLs for AnalyseLoadtestResultDiffImageWeblet with
 * diffDiagramType 2. The number of blocks comes from the data set with the most page breaks. A
 * page-break-before style is inserted after every pagesPerReportPartOnOnePage blocks.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultDiffImageWeblet;

import java.util.Vector;

/**
 * @note How it works. In its full form:
 *       <pre>
 *       &LT;syteto:Sssi>
 *            syteto.report.ComparisonReport90PercResponseTimePerPageDiagramsSSSI
 *            true|false return nothing if no page has at least 5 passed measurements
 *            textformat for title. $1 = first page shown, $2 = last page shown, default is "Page $1 to $2"
 *            css class name for formating the title
 *            margin-bottom of the title in pixel. default is 0
 *            report parts per page, default is 1
 *            override width with this value
 *            override height with this value
 *            distance in pixel to next report part
 *       &LT;/syteto:Sssi>
 *       </pre>
 *
 */
public class ComparisonReport90PercResponseTimePerPageDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface  {


  public String execute(
                         String[] values,
                         HttpRequest req,
                         HttpdProperties props
                       ) throws Exception {

    boolean drop5PagesDiagrams = false;
    String html_header = "Page $1 to $2";
    String css_class_name = "";
    int margin_bottom = 0;
    int pagesPerReportPartOnOnePage = 1;
    int width = -1;
    int height = -1;
    int dist = 0;

    // Options are positional: missing ones keep their defaults and entries after the eighth are
    // ignored. A non-numeric value in values[3] to values[7] throws NumberFormatException.
    for (int i = 0; i < values.length; ++i) {
      switch (i) {
        case 0:
          // Any text other than "true", in any letter case, leaves this option off.
          drop5PagesDiagrams = values[0].trim().equalsIgnoreCase("true");
          break;
        case 1:
          html_header = values[1].trim();
          break;
        case 2:
          css_class_name = values[2].trim();
          break;
        case 3:
          margin_bottom = (Integer.valueOf(values[3].trim())).intValue();
          break;
        case 4:
          pagesPerReportPartOnOnePage = (Integer.valueOf(values[4].trim())).intValue();
          break;
        case 5:
          width = (Integer.valueOf(values[5].trim())).intValue();
          break;
        case 6:
          height = (Integer.valueOf(values[6].trim())).intValue();
          break;
        case 7:
          dist = (Integer.valueOf(values[7].trim())).intValue();
          break;
        default: // do nothing
      }
    }


    executeFirst(values, req,props); // do initialization
    
    String media = req.getParameterString("media");

    PerformanceData[] perfData =  getPerformanceData();




    // For every data set, checks the record at each page-break index; a single page with at least
    // 5 passed ticks clears allEmpty. The inner break only leaves the current data set, and the
    // outer loop carries on.
    if ( drop5PagesDiagrams == true ) {
       int allEmpty = 1;

       PerformanceDataRecord[] pdrs = null;

       for (int i=0; i < perfData.length; ++i) {
           int[] pbpos = perfData[i].getPageBreakIndexes();
           pdrs = perfData[i].getPerformanceDataRecord();
           for (int j=0; j < pbpos.length; ++j) {
               boolean atLeast5  = pdrs[ pbpos[j] ].hasMinNumberOfPassedPerformanceDataTicks(5);
               if (atLeast5) {
                  allEmpty = 0 ;
                  break;
               }
           }
       }

       if (allEmpty == 1)
           return "" ;               
    }


    // Example: data sets with 7 and 45 page breaks give maxPageBreaks 45.
    int maxPageBreaks = 0;
    for (int i=0; i < perfData.length; ++i) {
        int len = perfData[i].getPageBreakIndexes().length;
        if ( len > maxPageBreaks )
           maxPageBreaks = len ;
     }


    StringBuffer sb = new StringBuffer(2048);

    int pagesPerImage = 20;

    Vector pattern_starts = new Vector();
    Vector pattern_ends   = new Vector();

    int h = 0;

    // Splits pages 0 to maxPageBreaks-1 into blocks of 20; with 45 pages the blocks are 0-19,
    // 20-39 and 40-44. With no page breaks no block is made and an empty string is returned.
    while ( h < maxPageBreaks ) {
      int l,r;
      l = h ;
      r = h + pagesPerImage -1;
      if ( r >= maxPageBreaks )
        r = maxPageBreaks -1  ;

      pattern_starts.addElement(new Integer(l)) ;
      pattern_ends.addElement(new Integer(r)) ;
      h = h + pagesPerImage;
    }

    boolean linefeedbeforenextHtmlElement = false;
    int repCnt = 0;
    int l,r;
    for ( h=0 ; h < pattern_starts.size()  ; ++h ) {
      String style = "";
      if ( linefeedbeforenextHtmlElement == true ) {
        style = " style=\"page-break-before: always;\"";
        linefeedbeforenextHtmlElement = false;
      }
      // Example with pagesPerReportPartOnOnePage 2: blocks 2, 4 and so on set the flag, so blocks
      // 3, 5 and so on get page-break-before. A value of 0 makes this modulo throw
      // ArithmeticException.
      ++repCnt;
      if ( (repCnt % pagesPerReportPartOnOnePage) == 0) linefeedbeforenextHtmlElement = true;
      l = ((Integer) pattern_starts.elementAt(h)).intValue();
      r = ((Integer) pattern_ends.elementAt(h)).intValue();

      if ( html_header.length() > 0 ) {

          String t = html_header;

          // Titles show 1-based page numbers, so block 20-39 with the default text becomes "Page
          // 21 to 40".
          t = Lib.replaceTextPattern(t,"$1", ((l+1)+""), 0);
          t = Lib.replaceTextPattern(t,"$2", ((r+1)+""), 0);

          // margin-bottom is merged into the style without dropping a pending page break.
          if (margin_bottom > 0) {
              if (style.length() > 0) {
                  style = " style=\"page-break-before: always; margin-bottom: " + margin_bottom + "px;\"";
              }
              else {
                 style = " style=\"margin-bottom: " + margin_bottom +"px;\"";
              }
          }

         sb.append("<div");
         if ( css_class_name.length() > 0 ) {
              sb.append(" class=\"" + css_class_name + "\"");
         }

         if (style.length() > 0)
            sb.append(style);

         sb.append(">");
         sb.append(Lib.htmlToUnicode(t));
         sb.append("</div>");
         // The title div already used the page-break style, so it is cleared to keep it off the
         // image.
         style = "";
      }




      // startPage is 0-based; the keys are numbered key_0, key_1 and so on, in getKeys order.
      String uri = "/syteto/webadmininterface/AnalyseLoadtestResultDiffImageWeblet" +
                   "?startPage=" + l ;

      String[] keys = getKeys();
      for ( int i=0; i < keys.length; i++)
        uri += "&key_" + i + "=" + keys[i];

      uri += "&diffDiagramType=2";

      // The bottom border grows by 10 pixels per data set, so 3 data sets give BB = 30+6+30 = 66.
      // Every & is escaped to &amp; for the HTML attribute.
      String escapedUri = Lib.replaceTextPattern(uri + "&BW=600&BH=200&RB=300&BB=" + (30+6+ (perfData.length*10) ),"&", "&amp;", 0);

      // The default size adds the weblet's default left and top borders to the 600x200 plot, the
      // 300 right border and the same bottom border. The overrides apply only when both width and
      // height are positive.
      int width2 = AnalyseLoadtestResultDiffImageWeblet.getDefaultLB() + 600 + 300;
      int height2 = AnalyseLoadtestResultDiffImageWeblet.getDefaultTB() + 200 + (30+6+ (perfData.length*10) );
      if ( width > 0 && height > 0) {
         width2 = width;
         height2 = height;             
      }

      sb.append ("<img src=\""+ escapedUri  + "\" width=\""+ width2 + "\" height=\"" + height2 + "\"" + style + " alt=\"\" /><br />") ;

      // A spacer dist pixels high goes after an image that is not the last and is not followed by
      // a page break. On screen media every image gets the spacer, the last one included.
      if ( dist > 0 && h < pattern_starts.size()-1 && linefeedbeforenextHtmlElement == false ) {
          sb.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"" + dist + "\" alt=\"\" /><br />") ;
      }
      else if ( media.equalsIgnoreCase("screen") == true && dist > 0 ) {
          sb.append ("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"" + dist + "\" alt=\"\" /><br />") ;
      }

    }

    return sb.toString();

  }


}
