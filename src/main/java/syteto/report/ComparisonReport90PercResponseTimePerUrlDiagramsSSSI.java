package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultDiffUrlImageWeblet;

import java.util.Vector;

/**
 *  This SSSI shows the 90% response time per URL of the compared tests, one diagram (and URL table) per page and
 *  25 URLs.</br>
 *  
 *  </br></br>
 *  Parameter:</br>
 *  - skipIfEmpty=true/false          (if true, then this SSSI shows no diagrams in case no record has valid performance data)</br>
 *  - cssClass=&lt;css class name&gt;   (can be an empty string)</br>
 *  - marginBottom=&lt;integer px&gt;   (in case 0, there is no extra margin added to div)</br>
 *  - pageBreakAfterDiagrams=&lt;integer&gt; (page break every xx diagrams)</br>
 *  - overrideWidth=&lt;integer&gt;     (override default width of chart image</br>
 *  - overrideHeight=&lt;integer&gt;     (override default height of chart image</br>
 *  - spacerHeight=&lt;integer&gt;      (height of the spacer image added below each diagram)
 *  
 */
public class ComparisonReport90PercResponseTimePerUrlDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface {

  /**
    * @param   parameter           array of passed parameter
    * @param   reqHeader           full http request header
    * @param   sysProp             system properties
    */  
  public String execute(String[] parameter, HttpRequest reqHeader, HttpdProperties sysProp) throws Exception {
    // Parameters are positional; a missing trailing value keeps the default set here, and a
    // non-numeric value in slots 2 to 6 throws NumberFormatException out of execute.
    boolean skipIfEmpty = false;
    String cssClass = "";
    int marginBottom = 0;
    // Used as a modulus below, so a value of 0 makes cnt % pageBreakAfterDiagrams throw
    // ArithmeticException; 1 breaks after every diagram.
    int pageBreakAfterDiagrams = 1;
    int overrideWidth = -1;
    int overrideHeight = -1;
    int spacerHeight = 0;
    for (int zz=0; zz<parameter.length; zz++) {
      switch(zz) {
        case 0: // skipIfEmpty
          if (parameter[0].trim().equalsIgnoreCase("true")) {
            skipIfEmpty = true;
          }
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

    // Must run before getPerformanceData and getKeys, which read the item array this call fills;
    // with no matching key_* parameters both return empty arrays and the result is "".
    executeFirst(parameter, reqHeader, sysProp);

    String mediaType = reqHeader.getParameterString("media"); 
    PerformanceData[] performanceData = getPerformanceData();

    if (skipIfEmpty == true) {
      boolean hasData = false;
      // check if hasData, if not then skip
      for (int zz=0; zz<performanceData.length; zz++) {
        PerformanceDataRecord[] record = performanceData[zz].getPerformanceDataRecord();
        for (int i=0; i<record.length; i++) {
          // A record counts only with valid data and at least 5 passed ticks, so a test with fewer
          // ticks still yields "" when skipIfEmpty is set.
          if ((record[i].isValidPerformanceData() == true) && (record[i].hasMinNumberOfPassedPerformanceDataTicks(5) == true)) {
            hasData = true;
            // This break leaves only the inner loop; the outer loop keeps scanning, which costs
            // time but does not change the result.
            break;
          }
        }
      }
      if (hasData == false) {
        return "";
      }
    }

    // 1. find unique page names (for title)
    Vector pageName = new Vector();
    Vector pageIndex = new Vector();

    for (int zz=0; zz<performanceData.length; zz++) {
      int[] pageIndexDataOfThisLongestRecord = performanceData[zz].getPageBreakIndexes();
      for (int p=0; p<pageIndexDataOfThisLongestRecord.length; p++) {
        String pageInfoText = performanceData[zz].getPageInfoTextOfUrl(pageIndexDataOfThisLongestRecord[p]);
        // Slot p is filled by the first test that has a p-th page; later tests only compare
        // against it, so the list grows to the page count of the longest test.
        if ((pageName.size() - 1) < p) {
          pageName.addElement(pageInfoText);
          pageIndex.addElement(new Integer(pageIndexDataOfThisLongestRecord[p]));
        }
        else {
          String txt = (String)pageName.elementAt(p);
          // When tests disagree on the name of page p, the title becomes "Page #n: ???" and the
          // index is set to -2; pageIndex is not read later in this method.
          if (txt.compareTo(pageInfoText) != 0) {
            // add not-known-sign ???
            txt = "Page #" + (p+1) + ": ???";
            pageName.setElementAt(txt, p);
            pageIndex.setElementAt(new Integer(-2), p);
          }
        }
      }
    }

    // 2. print image per page and exists data (for this part)
    StringBuffer diagramHTML = new StringBuffer(2048);
    boolean lastDataHasPageBreak = false;
    int cnt = 0;
    for (int zz=0; zz<pageName.size(); zz++) {
      // Chooses, for each page, the test with the most URLs; its count sets how many 25-URL
      // diagrams are drawn and its records fill the URL table.
      int numberOfRecordsOfLongestRecord = 0; // unlimited in x times 25 items per diagram
      int longestArrayIndex = -1;
      for (int p=0; p<performanceData.length; p++) {
        try {
          // Page numbers start at 1 here while zz starts at 0; a test without this page is skipped
          // through the caught NullPointerException.
          int[] records = performanceData[p].getUrlIndexesOfPage(zz+1); // start with page nr #1
          if (records.length > numberOfRecordsOfLongestRecord) {
            numberOfRecordsOfLongestRecord = records.length;
            longestArrayIndex = p;
          }
        }
        catch (NullPointerException ex) {
          // Ignore this exception !!!
        }
      }
      // One diagram per 25 URLs, e.g. 60 URLs give diagrams at pp = 0, 25 and 50; a page with no
      // URLs in any test draws nothing.
      for (int pp=0; pp<numberOfRecordsOfLongestRecord; pp=pp+25) { // unlimited in x times 25 items per diagram
        String breakText = "";
        // The page break is carried over to the next diagram's title div, so diagram number
        // k*pageBreakAfterDiagrams is followed by a break and never preceded by one.
        if (lastDataHasPageBreak == true) { // in case last part/page had page break, do a page break
          breakText = " style=\"page-break-before: always;\"";
          lastDataHasPageBreak = false;
        }
        cnt++; // add counter of all created diagrams
        if ((cnt % pageBreakAfterDiagrams) == 0) {
          lastDataHasPageBreak = true;
        }
        if (marginBottom > 0) { // add bottom margin
          // Rebuilt as one style attribute because the div can hold only one; the break set above
          // is kept alongside the margin.
          if (breakText.length() > 0) {
            breakText = " style=\"page-break-before: always; margin-bottom: " + marginBottom + "px;\"";
          }
          else {
            breakText = " style=\"margin-bottom: " + marginBottom + "px;\"";
          }
        }
        String titleText = (String)pageName.elementAt(zz);
        titleText = Lib.htmlToUnicode(Lib.toHtmlText(titleText));
        // Continuation diagrams show the URL offset, e.g. "(...continued +25)".
        if (pp > 0) {
          titleText = "(...continued +" + (pp) + ")&#160;&#160;&#160;" + titleText;
        }
        diagramHTML.append("<div");
        if (cssClass.length() > 0) {
          diagramHTML.append(" class=\"" + cssClass + "\"");
        }
        if (breakText.length() > 0) {
          diagramHTML.append(breakText);
        }
        diagramHTML.append(">");
        diagramHTML.append(titleText);
        diagramHTML.append("</div>");

        String diagramImageCall = "/syteto/webadmininterface/AnalyseLoadtestResultDiffUrlImageWeblet";

        // startPage is 0-based here, while getUrlIndexesOfPage above uses zz+1.
        diagramImageCall = diagramImageCall + "?startPage=" + zz;
        String[] keys = getKeys();
        for (int i=0; i<keys.length; i++) {
          String key = keys[i];
          diagramImageCall = diagramImageCall + "&key_" + i + "=" + key;
        }

        // add this to set diagram type and size
        diagramImageCall = diagramImageCall + "&diffDiagramType=2"; // 90% Resp. per URL
        
        diagramImageCall = diagramImageCall + "&urlOffset=" + pp;

        // image size of 850x200, bottom border grows by 10 units per test
        diagramImageCall = diagramImageCall + "&BW=850&BH=200&RB=50&BB=" + (36 + (performanceData.length * 10));

        // Escapes & only after the whole query is built so the src attribute is valid HTML; keys
        // are not escaped otherwise.
        diagramImageCall = Lib.replaceTextPattern(diagramImageCall, "&", "&amp;", 0);

        // add image
        int height = AnalyseLoadtestResultDiffUrlImageWeblet.getDefaultLB() + 850 + 50;
        // Bottom border matches the BB request value: 36 + 10 per test, e.g. 3 tests give 66.
        int width = AnalyseLoadtestResultDiffUrlImageWeblet.getDefaultTB() + 200 + (36 + (performanceData.length * 10));
        // Both overrides must be positive; one alone is ignored.
        if ((overrideWidth > 0) && (overrideHeight > 0)) {
          height = overrideWidth;
          width = overrideHeight;
        }
        diagramHTML.append("<img src=\"" + diagramImageCall + "\" "
                           + " width=\"" + height + "\" height=\"" + width + "\" alt=\"\" />"
                           + "<br />");
        
        // show spacer part (table below curves)
        if (spacerHeight > 0) {
          diagramHTML.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\""
                                 + " width=\"1\" height=\"" + spacerHeight + "\" alt=\"\" />"
                                 + "<br />");
        }

        if (longestArrayIndex >= 0) {
          // Returns -1 when the chosen test has no such page, in which case no URL table is
          // written.
          int pageIdx = performanceData[longestArrayIndex].getPageBreakIndex(zz+1);
          if (pageIdx != -1) {
            // pp is added below so the table starts at the same URL offset as the diagram's
            // urlOffset.
            pageIdx++; // skip the page line itself
            PerformanceDataRecord[] record = performanceData[longestArrayIndex].getPerformanceDataRecord();
            diagramHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse;\">");
            String color = ServerImageColor.prxLightBlueImageBg().toString();
            String bgColor = " bgcolor=\"#" + color + "\"";
            diagramHTML.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
            diagramHTML.append("<td class=\"blackBorderSmallText\"" + bgColor + " style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" +
                               "URL" + "</td>");
            diagramHTML.append("<td class=\"blackBorderSmallText\"" + bgColor + " style=\"white-space: nowrap; page-break-inside: avoid;\">" + "Request" + "</td>");
            diagramHTML.append("</tr>");

            int tableDiagramRows = 0;

            // offset urlOffset
            for (int i=pageIdx+pp; i<record.length; i++) { // unlimited in x times 25 items per diagram
              // Data type 0 marks the next page line and ends this page's URLs; only type 1 rows
              // are listed, other types are passed over.
              if (record[i].getDataType() == 0) { // end of page, stop here
                break;
              }

              if ((record[i].getDataType() == 1)) { // URL line, create here entry
                tableDiagramRows++;
                // Caps the table at 25 URL rows, matching the URLs drawn in one diagram.
                if (tableDiagramRows > 25) {
                  break;
                }
                
                diagramHTML.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
                // The first column shows the record index i, not a rate.
                String reqPerSec = "" + i;

                diagramHTML.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">" +
                                   reqPerSec + "</td>");
                String reqText = record[i].getInfoText();
                reqText = Lib.htmlToUnicode(Lib.toHtmlText(reqText));
                diagramHTML.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + reqText + "</td>");
                diagramHTML.append("</tr>");
              }
            }
            diagramHTML.append("</table>");
            
            // getParameterString("media") is assumed non-null here; the 30px gap is added on
            // screen only, not in print.
            if (mediaType.equalsIgnoreCase("screen")) {
              // this adds a image box with 1x30px
              diagramHTML.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\""
                                     + " width=\"1\" height=\"30\" alt=\"\" />"
                                     + "<br />");
            }
          }
        }
      }
    }

    return diagramHTML.toString();
  }
}
