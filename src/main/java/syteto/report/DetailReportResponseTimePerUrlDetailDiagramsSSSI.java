/*
 * Builds an HTML table that shows, for each URL record with valid data and at least five passed
 * ticks, a tick image and a percentile image side by side under a URL label, preceded by any
 * pending caption. The arguments are parsed first, then executeFirst loads the test data that
 * getPerformanceDataRecord and getKey read. Records of type 0 only store a caption, records of
 * type 1 produce rows, and other types are skipped. A CSS page break is placed on the row that
 * starts each new page, counted per page from the two page limits.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultDataTickImageWeblet;
import syteto.webadmininterface.AnalyseLoadtestResultUrlPercentileImageWeblet;

public class DetailReportResponseTimePerUrlDetailDiagramsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns the response time diagrams for each URL with valid data.
   */
  // Argument 1: Flag (parsed, but not evaluated)
  // Argument 2: width of diagrams in pixel. -1: default
  // Argument 3: height of diagrams in pixel. -1: default
  // Argument 4: (optional) the height of the empty row between the Detail Diagrams
  // Argument 5: (optional) background color of header row
  // Argument 6: (optional) maximum number of diagrams per print page
  // Argument 7: (optional) maximum number of diagrams on the 1st print page
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    boolean showIfDataIsValid = false;
    int W_diagrams = -1; // In pixel. -1 -> use default.
    int H_diagrams = -1; // In pixel.
    String spaceLineHeight = null;
    String headerBackgroundColor = "#81B5E5";
    int diagrams_per_page = 2; // in case of print
    int diagrams_per_page_on_first_page = 1; // in case of print
    
    // Each index maps to one argument position, so a shorter args array keeps the defaults above
    // and extra arguments are ignored; a non-numeric width, height or page count makes
    // Integer.valueOf throw and aborts the call.
    for (int i = 0; i < args.length; i++) {
      switch (i) {
        case 0:
          if (args[0].trim().equalsIgnoreCase("true")) {
            showIfDataIsValid = true;
          }
  
          break;       
        case 1:
          W_diagrams = Integer.valueOf(args[1]);
          break;
        case 2:
          H_diagrams = Integer.valueOf(args[2]);
          break;     
        case 3:
          spaceLineHeight = args[3].trim();
          if (spaceLineHeight.length() == 0) spaceLineHeight = null;
          break;                
        case 4:
          headerBackgroundColor = args[4].trim();                      
        break;    
        case 5:
          diagrams_per_page = Integer.valueOf(args[5]);                
        break;          
        case 6:
          diagrams_per_page_on_first_page = Integer.valueOf(args[6]);                   
        break;                    
      }
    }

    // Must run before getPerformanceDataRecord and getKey below, which read the data this call
    // loads.
    executeFirst(args, request, prop);
    
    String media = request.getParameterString("media");
    
    PerformanceDataRecord[] aPerfDataRecord = getPerformanceDataRecord();
    
    // Check for valid performance data
    boolean isValidPerformanceDataAvailable = false;
    // Any record counts here, whatever its data type; if none qualifies, the result is an empty
    // string rather than an empty table.
    for (int i = 0; i < aPerfDataRecord.length; i++) {
      if (aPerfDataRecord[i].isValidPerformanceData() && aPerfDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5)) {
        isValidPerformanceDataAvailable = true;
        break;
      }
    }
    
    if (isValidPerformanceDataAvailable == false) {
      return ""; // Nothing to show if we have no valid performance data.
    }

    StringBuffer sb = new StringBuffer(4096);
    sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
    String sCaption = null;
    boolean do_new_page = false;
    // showed_pages starts at 1 so the first-page limit applies until the first break;
    // showed_diagrams counts the diagrams on the current page.
    int showed_pages = 1;
    int showed_diagrams = 0;
    
    for (int i = 0; i < aPerfDataRecord.length; i++) {
      switch (aPerfDataRecord[i].getDataType()) {
        case 0: { // caption record
          // The caption is held until the next qualifying URL row; a caption with no such row
          // after it is replaced by the next caption or dropped.
          sCaption = aPerfDataRecord[i].getInfoText();
          break;
        }    
        case 1: { // URL record
          if (aPerfDataRecord[i].isValidPerformanceData() && aPerfDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5)) {

            // Insert a page break before this row if the previous diagram filled the page
            String sPageBreak = "";
            // The break is added to the markup whatever the media; only the spacer rows below
            // depend on it.
            if (do_new_page) { 
              sPageBreak = " style=\"page-break-before: always;\"" ;
              do_new_page = false;
              showed_pages++;
              showed_diagrams = 0;
            }
            
            showed_diagrams++;
            // With the defaults (1 on the first page, 2 per page): diagram 1 sets the flag,
            // diagram 2 opens page 2 with showed_diagrams 1, diagram 3 raises it to 2 and sets the
            // flag again, and diagram 4 opens page 3.
            if ((showed_pages == 1) && (showed_diagrams == diagrams_per_page_on_first_page)) do_new_page = true;
            if (showed_diagrams == diagrams_per_page) do_new_page = true;            
              
            if (sCaption != null) {
              sb.append("<tr" + sPageBreak + "><td colspan=\"3\" class=\"standard_text_small\" style=\"padding-top:2px; padding-bottom:2px\" bgcolor=\"" + headerBackgroundColor + "\">&#160;<b>" + Lib.htmlToUnicode(Lib.toHtmlText(sCaption)) + "</b></td></tr>");
              sb.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" width=\"1\" height=\"6\" alt=\"\" /></td></tr>");
              sCaption = null;
              // The break already sits on the caption row, so it is cleared to keep the URL row on
              // the same page as its caption.
              sPageBreak = "";
            }
             
            // The label shows the record's array index and the info text cut to 135 characters
            // with an ellipsis, then HTML-escaped.
            sb.append("<tr" + sPageBreak + "><td colspan=\"3\" class=\"standard_text_small\">&#160;" + Lib.htmlToUnicode(Lib.toHtmlText("URL [" + i + "]: " + Lib.truncateString(aPerfDataRecord[i].getInfoText(), 135, "..."))) + "</td></tr>");
            sb.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" width=\"1\" height=\"5\" alt=\"\" /></td></tr>"); 
            sb.append("<tr>");
            
            //           
            // Add the performance data image
            //
            String sImageUrl = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0=" + getKey() + "&imgUrlTragetIndex=" + i + "&W=320&H=160&BB=50&smallImage=1";    
            // Escapes the query separators so the URL is valid inside the src attribute.
            sImageUrl = Lib.replaceTextPattern(sImageUrl, "&", "&amp;", 0);
            // The default size is getDefaultLB + 320 + getDefaultRB wide and getDefaultTB + 160 +
            // 50 high, matching W, H and BB in the query; both custom dimensions must be given to
            // override it, and if either is -1 the defaults stay.
            int W = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB(); // image width        
            int H = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + 160 + 50;
            if ((W_diagrams != -1) && (H_diagrams != -1)) {
              W = W_diagrams;
              H = H_diagrams;
            }
          
            sb.append("<td>");
            sb.append("<img src=\"" + sImageUrl + "\" width=\"" + W + "\" height=\"" + H + "\" alt=\"\" />");
            sb.append("</td>");
                                                 
            // A 16-pixel wide spacer cell separates the two images.
            sb.append("<td><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" width=\"16\" height=\"1\" alt=\"\" /></td>");
          
            //
            // Add the percentile image
            //
            String sImageUrl2 = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=" + getKey() + "&urlTargetIndex=" + i + "&W=320&H=160&BB=50&smallImage=1";  
            sImageUrl2 = Lib.replaceTextPattern(sImageUrl2, "&", "&amp;", 0);
            int W2 = AnalyseLoadtestResultUrlPercentileImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultUrlPercentileImageWeblet.getDefaultRB();        
            int H2 = AnalyseLoadtestResultUrlPercentileImageWeblet.getDefaultTB() + 160 + 50;         
            if ((W_diagrams != -1) && (H_diagrams != -1)) {
              W2 = W_diagrams;
              H2 = H_diagrams;
            }
          
            sb.append("<td>");
            sb.append("<img src=\"" + sImageUrl2 + "\" width=\"" + W2 + "\" height=\"" + H2 + "\" alt=\"\" />");
            sb.append("</td>");
          
            sb.append("</tr>");
                         
            // On screen a spacer row of spaceLineHeight follows every diagram; in print it is left
            // out when do_new_page is set, since the next row starts a new page.
            if (media.equalsIgnoreCase("screen")) {
              sb.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" width=\"1\" height=\"" + spaceLineHeight + "\" alt=\"\" /></td></tr>");
            }
            
            if (media.equalsIgnoreCase("print") && (do_new_page == false)) { // No space at the end of the page, the page break will do this.
              sb.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" width=\"1\" height=\"" + spaceLineHeight + "\" alt=\"\" /></td></tr>");
            }
          }
          
          break; 
        }    
      }
    }
    
    // If only non-URL records passed the check above, the table is returned with no rows.
    sb.append("</table>");
    return sb.toString();
  }
}
