/*
 * Builds HTML for a comparison report with one average-response-time-per-page chart image for each
 * block of up to 20 pages, taken across all compared tests. Positional parameters are read first,
 * then executeFirst loads and orders the tests, which getPerformanceData and getKeys depend on.
 * The page count of the test with the most pages sets the page ranges. Each range gets an optional
 * title div and an image that calls the diff image weblet with the range start and every test key.
 * Page-break and spacer markup is then added between the charts.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.AnalyseLoadtestResultDiffImageWeblet;

import java.util.Vector;

/**
 *  This SSSI shows the average response time per page of the compared tests, one diagram per 20 pages.
 *  
 */
public class ComparisonReportAvResponseTimePerPageDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface {

  /**
    * @param   parameter           array of passed parameter
    * @param   reqHeader           full http request header
    * @param   sysProp             system properties
    */  
  public String execute(String[] parameter, HttpRequest reqHeader, HttpdProperties sysProp) throws Exception {
    // $1 and $2 are replaced by the first and last page number of each range, both 1-based.
    String title = "Page $1 to $2";
    
    String cssClass = "";
    int marginBottom = 0;
    int pageBreakAfterDiagrams = 1;
    int overrideWidth = -1;
    int overrideHeight = -1;
    int spacerHeight = 0;

    // Parameters are positional, so a value can only be set if every earlier position is also
    // given; a non-numeric value at positions 2 to 6 makes Integer.valueOf throw.
    for (int zz=0; zz<parameter.length; zz++) {
      switch(zz) {
        case 0: // title text
          title = parameter[0].trim();
          break;
        case 1:
          cssClass = parameter[1].trim();
          break;
        case 2: 
          marginBottom = (Integer.valueOf(parameter[2].trim())).intValue();
          break;
        case 3: 
          pageBreakAfterDiagrams = (Integer.valueOf(parameter[3].trim())).intValue();
          break;
        case 4: 
          overrideWidth = (Integer.valueOf(parameter[4].trim())).intValue();
          break;
        case 5: 
          overrideHeight = (Integer.valueOf(parameter[5].trim())).intValue();
          break;
        case 6: 
          spacerHeight = (Integer.valueOf(parameter[6].trim())).intValue();
          break;
      }
    }

    // Must run before getPerformanceData and getKeys below, because it fills the data items they
    // read.
    executeFirst(parameter, reqHeader, sysProp);

    String mediaType = reqHeader.getParameterString("media"); 
    PerformanceData[] performanceData = getPerformanceData();

    // find longest page break length
    int longestPageBreakCount = 0;
    // The diagrams cover the most pages any single test has, so tests with fewer pages only fill
    // the early ranges.
    for (int zz=0; zz<performanceData.length; zz++) {
      int numberOfPages = performanceData[zz].getPageBreakIndexes().length;
      if (numberOfPages > longestPageBreakCount) {
        longestPageBreakCount = numberOfPages;
      }
    }
    
    StringBuffer diagramHTML = new StringBuffer(2048);
    Vector b = new Vector();
    Vector e = new Vector();
    int maxPagesPerDiagram = 20;
    // Splits the pages into inclusive ranges, for example 45 pages give 0-19, 20-39 and 40-44;
    // with no pages no diagram is built and an empty string is returned.
    for (int zz=0; zz<longestPageBreakCount; zz=zz+maxPagesPerDiagram) {
      int b1 = zz;
      int e1 = (zz + maxPagesPerDiagram) - 1;
      if (e1 >= longestPageBreakCount) {
        e1 = longestPageBreakCount - 1;
      }
      b.addElement(new Integer(b1));
      e.addElement(new Integer(e1));
    }
    
    boolean lastDataHasPageBreak = false;
    int cnt = 0;
    for (int zz=0; zz<b.size(); zz++) {
      String breakText = "";
      if (lastDataHasPageBreak == true) { // in case last part/page had page break, do a page break
        breakText = " style=\"page-break-before: always;\"";
        lastDataHasPageBreak = false;
      }
      cnt++; // add counter of all created diagrams
      // With pageBreakAfterDiagrams 2, diagrams 2 and 4 set the flag, so diagrams 3 and 5 start a
      // new printed page; a value of 0 makes the modulo throw ArithmeticException.
      if ((cnt % pageBreakAfterDiagrams) == 0) {
        lastDataHasPageBreak = true;
      }
    
      int b1 = ((Integer)b.elementAt(zz)).intValue();
      int e1 = ((Integer)e.elementAt(zz)).intValue();
      // With an empty title no div is written, and any page-break style stays in breakText and is
      // put on the image instead, without the bottom margin.
      if (title.length() > 0) {
        String titleName = title;
        titleName = Lib.replaceTextPattern(titleName, "$1", "" + (b1+1), 0);
        titleName = Lib.replaceTextPattern(titleName, "$2", "" + (e1+1), 0);
        
        if (marginBottom > 0) { // add bottom margin
          if (breakText.length() > 0) {
            breakText = " style=\"page-break-before: always; margin-bottom: " + marginBottom + "px;\"";
          }
          else {
            breakText = " style=\"margin-bottom: " + marginBottom + "px;\"";
          }
        }
        diagramHTML.append("<div");
        if (cssClass.length() > 0) {
          diagramHTML.append(" class=\"" + cssClass + "\"");
        }
        if (breakText.length() > 0) {
          diagramHTML.append(breakText);
        }
        diagramHTML.append(">");
        diagramHTML.append(Lib.htmlToUnicode(titleName));
        diagramHTML.append("</div>");
        
        // Cleared so the page-break style is not repeated on the image that follows the title.
        breakText = ""; // reset breakText here
      }

      String diagramImageCall = "/syteto/webadmininterface/AnalyseLoadtestResultDiffImageWeblet";
      diagramImageCall = diagramImageCall + "?startPage=" + b1;
      String[] keys = getKeys();
      for (int i=0; i<keys.length; i++) {
        String key = keys[i];
        diagramImageCall = diagramImageCall + "&key_" + i + "=" + key;
      }
      
      // add this to set diagram type and size
      diagramImageCall = diagramImageCall + "&diffDiagramType=1";
      
      // image size of 600x200, bottom border grows by 10 units per test
      diagramImageCall = diagramImageCall + "&BW=600&BH=200&RB=300&BB=" + (36 + (performanceData.length * 10));
      
      // Escapes the ampersands only after all query parameters are appended, so the URL is valid
      // inside the src attribute.
      diagramImageCall = Lib.replaceTextPattern(diagramImageCall, "&", "&amp;", 0);

      // add image
      int height = AnalyseLoadtestResultDiffImageWeblet.getDefaultLB() + 600 + 300;
      // The bottom border grows by 10 per test, for example 3 tests give 66, so this value is the
      // default TB plus 200 plus 66.
      int width = AnalyseLoadtestResultDiffImageWeblet.getDefaultTB() + 200 + (36 + (performanceData.length * 10));
      // Both overrides must be positive to take effect; the value held in height goes to the width
      // attribute and the value held in width goes to the height attribute.
      if ((overrideWidth > 0) && (overrideHeight > 0)) {
        height = overrideWidth;
        width = overrideHeight;
      }
      diagramHTML.append("<img src=\"" + diagramImageCall + "\""
                         + " width=\"" + height + "\" height=\"" + width + "\"" + breakText + " alt=\"\" />"
                         + "<br />");
      
      // in case this is not the last diagram and no page break follows, show spacer part
      if ((spacerHeight > 0) && (zz < (b.size() - 1)) && (lastDataHasPageBreak == false)) {
        // The spacer goes only between diagrams, and only when no page break comes before the next
        // one.
        diagramHTML.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\""
                               + " width=\"1\" height=\"" + spacerHeight + "\" alt=\"\" />"
                               + "<br />");
      }
      // otherwise add a spacer on screen
      else if (mediaType.equalsIgnoreCase("screen")) {
        // For screen media the spacer is also added after the last diagram and before a page
        // break.
        if (spacerHeight > 0) {
          diagramHTML.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\""
                                 + " width=\"1\" height=\"" + spacerHeight + "\" alt=\"\" />"
                                 + "<br />");
        }
      }
    }

    return diagramHTML.toString();
  }
}
