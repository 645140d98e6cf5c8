/*
 * Builds an HTML table of per-URL test results from the performance data records that the base
 * class supplies once executeFirst has run. A single pass over the records drives the output. A
 * record of data type 0 opens a block: it prints a title row and caches that title's 90 %
 * percentile. Records of data type 1 print a column header before the first of them in a block,
 * then one row each, while block sums build up across iterations. A Total row closes a block when
 * the next record is a title or the array ends. Records of any other type get a placeholder row.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

/**
 * <p>
 * SSSI that prints a table with the test results per URL, grouped by title,
 * with a sum row at the end of each block of URLs.
 */
public class DetailReportTestResultPerUrlOverviewSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //--- optional parameters: background color of the title rows and of the sum rows ---------- 
	String Param_Color1   = "#81B5E5";
	String Param_ColorSum = "#BBBBBB";
	// Only the first two parameters are used: index 0 replaces the title-row color and index 1 the
	// sum-row color, each trimmed. Later entries match no case and are ignored, and with an empty
	// array both defaults stay.
	for (int i = 0; i < Params.length; i++) {
      switch (i) {
        case 0: Param_Color1   = Params[i].trim(); break;
        case 1: Param_ColorSum = Params[i].trim(); break;
      }
	}   
    //----------------- get the values from the super class ----------------------------	
    executeFirst (Params,httpRequest,httpdProperties);
    //----------------------------------------------------------------------------------
    StringBuffer sb = new StringBuffer(16*1024);
    
    // The records are fetched only after executeFirst has run with this request's parameters.
    PerformanceDataRecord[] PDRArray = getPerformanceDataRecord(); 
    //----------------------------------------
    sb.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse;\" class=\"standard_text_small\">");
    //----------------------------------------
    //--------------- initialize values for the sums -----------------
    long SumPassedCount = -1;
    long SumFailedCount = -1;
    long SumAverageTime = -1;
    long SumAverageSize = -1;
    long SumUrlCount    = -1;
    // Holds the 90 % percentile of the most recent title record for use in that block's Total row,
    // or -1 when it could not be computed.
    int  Percentile_X   = -1;
    String BackColor_Value;  //--- background color of a cell
    //----------------------------------------------------------------
    // First comes the row with the title; all URLs after it belong to that title.
    // The row with the title contains the "user's think time".
    // Each block of URLs is closed by a row with the sums of that block.
    //    
    
    //------------ the title --------------------------
    final int TYPE_TITLE = 0;
    //------------ a URL row (a header is printed before the first one of a block)
    final int TYPE_HEADER = 1;
    
    // Starts true so a URL record that appears before any title still gets a header row.
    boolean addHeader = true; //--- print the header before the first URL row after a title
    int ColumnIndex = -1;    //--- index of the last title row
    for (int j = 0; j < PDRArray.length; j++) {
      // The case labels can be the local TYPE_ constants because final locals with constant
      // initializers are compile-time constants in Java.
      switch (PDRArray[j].getDataType()) {	
        case TYPE_TITLE:
          //-------------------------------------------------------  
          sb.append ("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
          //-------------------------------------------------------              
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">["+(j)+"]</td>");
          //--- the background of the title overall -----------------------
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" colspan=\"6\" bgcolor=\""+Param_Color1+"\">");
          //---------------------------------------------
          sb.append ("<b>"+Lib.htmlToUnicode(Lib.toHtmlText(PDRArray[j].getInfoText()))+"</b>");
          
          // The delay is cast to float before dividing by 1000, so a delay of 2500 becomes 2.5
          // instead of being truncated to 2 by integer division.
          sb.append ("&#160;&#160;&#160;user's think time: " + Lib.formatFloat(((float) PDRArray[j].getAveragePageBreakDelay())/1000,1)+" seconds");
          //--------------------------------------------------------------
          sb.append ("</td>");
          sb.append ("</tr>");
          //----calculate 90% percentile-----------------------
          if (PDRArray[j].hasMinNumberOfPassedPerformanceDataTicks(5)) {
            // The percentile is looked up only when the title record has at least 5 passed ticks.
            // A non-positive result and an ArrayIndexOutOfBoundsException from the lookup are both
            // turned into -1, which the Total row shows as --- ms.
            try {
              Percentile_X = PDRArray[j].getPercentile().getPercent(90);
              if (Percentile_X <= 0) {
                Percentile_X = -1; //--- went wrong
              }
            }
            catch (ArrayIndexOutOfBoundsException e) {
              Percentile_X = -1; //--- went wrong
            }
          }
          else {
            // Resetting here matters: without it a title with too few ticks would show the
            // previous title's percentile in its Total row.
            Percentile_X = -1;
          }
          //---------------------------------------------------
          addHeader = true; //-- because we want to print it in the next iteration
          ColumnIndex = j;
          //---------------------------------------------------
          break;
          //======================================================
        case TYPE_HEADER:
          // The header is printed once per block, and the sums are reset only here. A block's sums
          // therefore cover exactly the URL rows since the last title.
          if (addHeader) {
            addHeader = false; //--- reset it because we will add it now
            //-------------------------------------------------------  
            sb.append ("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
            //-------------------------------------------------------              
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>Test</b></td>");
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b># Passed</b></td>");
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b># Failed</b></td>");
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>AV Time</b></td>");
            //---this is the 90% percentile
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>&#060;= 90 %</b></td>");
            //------------------------------
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>AV Size</b></td>");
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\"><b>URL</b></td>");
            //---------------------------------------------------------
            sb.append ("</tr>");
            // All five sums go back to the "no value yet" marker, not to 0, so the first
            // contributing row sets the starting point.
            SumPassedCount = -1;  //-- because we want to start with the summation
            SumFailedCount = -1;
            SumAverageTime = -1;
            SumAverageSize = -1;
            SumUrlCount    = -1;
          }
          //-------------------------------------------------------  
          sb.append ("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
          //-------------------------------------------------------              
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">["+(j)+"]</td>");
          //---------------------------------------------
          long PassedCount = PDRArray[j].getPassedCount();
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+Lib.formatLong(PassedCount)+"</td>");
          // Despite its name, SumPassedCount keeps the smallest positive passed count in the
          // block, not a total. Counts 10, 7, 0, 12 give 7, and zero counts never lower it.
          if (PassedCount > 0) {
            if (SumPassedCount == -1) {
              SumPassedCount = PassedCount;
            }
            else if (PassedCount < SumPassedCount) {
              SumPassedCount = PassedCount;  //--- is the minimum
            }
          }
          //---------------------------------------------
          long FailedCount = PDRArray[j].getFailedCount();
          // Cleared on every row so the red background of a failing row does not carry over to the
          // next one.
          BackColor_Value = "";
          if (FailedCount >= 1) {
            BackColor_Value = " bgcolor=\"#EEA9A9\"";
          }
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\""+BackColor_Value+">"+Lib.formatLong(FailedCount)+"</td>");
          // Unlike the passed column, this is a real total of the positive failed counts: 0, 3, 2
          // give 5. If no URL failed, it stays -1 and the Total row shows --- instead of 0.
          if (FailedCount > 0) {
            if (SumFailedCount == -1) {
              SumFailedCount = 0;
            }          
            SumFailedCount += FailedCount;
          }
          //---------------------------------------------
          if (PDRArray[j].getAverageTime() >= 0) {
            // A negative average means no value. Such a row prints --- ms and adds nothing, while
            // non-negative averages are summed, so 120 ms and 80 ms give 200 ms in the Total row.
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+Lib.formatLong(PDRArray[j].getAverageTime()) +" ms</td>");
            if (SumAverageTime == -1) {
              SumAverageTime = 0;
            }          
            SumAverageTime += PDRArray[j].getAverageTime();
          }
          else {
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+"--- ms"+"</td>");
          }
          //---this is the 90% percentile----------------------------
          if (PDRArray[j].hasMinNumberOfPassedPerformanceDataTicks(5)) {
            // Uses the same 5-tick rule and the same fallbacks as the title percentile, but the
            // result is only printed in this row, never summed.
            try {
              int UrlPercentile = PDRArray[j].getPercentile().getPercent(90);
              if (UrlPercentile > 0) {
                sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+Lib.formatInt(UrlPercentile)+" ms</td>");
              }
              else {
                sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+"--- ms"+"</td>");
              }
            }
            catch (ArrayIndexOutOfBoundsException e) {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+"--- ms"+"</td>");
            }
          } 
          else {
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+"--- ms"+"</td>");
          }
          //------------------------------
          if (PDRArray[j].getAverageSize() >= 0) {
            // The same negative-means-missing rule as the average time applies, and the sizes of
            // all rows with a value are added up.
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+Lib.formatLong(PDRArray[j].getAverageSize()) +" bytes</td>");
            if (SumAverageSize == -1) {
              SumAverageSize = 0;
            }          
            SumAverageSize += PDRArray[j].getAverageSize();
          }
          else {
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+"--- bytes"+"</td>");
          }
          //----------------------------------------------
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">"+Lib.htmlToUnicode(Lib.toHtmlText(PDRArray[j].getInfoText())) + "</td>");
          // Every URL row counts here, including rows whose time or size was missing, so the Total
          // row reports the number of rows in the block.
          if (SumUrlCount == -1) {
            SumUrlCount = 0;
          }
          SumUrlCount++;
          //---------------------------------------------------------
          sb.append ("</tr>");
          
          //----- if this is the last row or the next row is a new title, ---------------------------------
          //----- then the current block of URLs is closed with a sum row. ---------------------------------
          //-------------------------------------------------------------------------------------------------
          boolean makeSumLine = false;
          //-----------------------------------------------------------
          if (j == (PDRArray.length - 1)) {
            //--- the current row is already the last row. 
            makeSumLine = true;
          }
          // A Total row is needed before the next title because the title branch does not close
          // the previous block itself. Without this check, every block except the last would end
          // without sums.
          if (((j+1) < PDRArray.length) && (PDRArray[j+1].getDataType() == TYPE_TITLE)) {
            //--- the next row is a new title
            makeSumLine = true;
          }
          //-------------------------------------------------------------------------------------------------
          if (makeSumLine) {
            //--- make a line that sums the values
            //-------------------------------------------------------  
            sb.append ("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
            //-------------------------------------------------------              
            sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\"><b>Total</b></td>");
            
            //---------------------------------------------
            if (SumPassedCount >= 0) {
              // The Total row uses the same column order as the header: passed, failed, time,
              // percentile, size, URL count.
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+Lib.formatLong(SumPassedCount) + "</td>");
            }
            else {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+"---"+"</td>");
            }
            //---------------------------------------------
            if (SumFailedCount >= 0) {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+Lib.formatLong(SumFailedCount) + "</td>");
            }
            else {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+"---"+"</td>");
            }
            //---------------------------------------------
            if (SumAverageTime >= 0) {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+Lib.formatLong(SumAverageTime) +" ms</td>");
            } 
            else {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+"--- ms"+"</td>");
            }
            //---this is the 90% percentile of the title-----------------------------------------
            if (Percentile_X >= 0) {
              // This cell shows the block's title percentile, not anything derived from the URL
              // rows. For URL rows that come before any title it stays -1 and prints --- ms.
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+Lib.formatInt(Percentile_X) +" ms</td>");
            }
            else {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+"--- ms"+"</td>");
            }                
            //-----------------------------------------------------------------------------------
            if (SumAverageSize >= 0) {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+Lib.formatLong(SumAverageSize) +" bytes</td>");
            }
            else {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\" bgcolor=\""+Param_ColorSum+"\">"+"--- bytes"+"</td>");
            }
            //----------------------------------------------
            if (SumUrlCount >= 0) {
              //---------------------------------------------
              String URL_text = "URL";
              // Picks the plural from the count: 1 gives "1 URL", 3 gives "3 URLs".
              if (SumUrlCount != 1) {
                URL_text = "URLs";
              }
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" bgcolor=\""+Param_ColorSum+"\">"+SumUrlCount + " "+URL_text+"</td>");
            }
            else {
              sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" bgcolor=\""+Param_ColorSum+"\">&#160;</td>");
            }
            //---------------------------------------------------------
            sb.append ("</tr>");
          }
          //-------------------------------------------------------------------------------------------------
          //----- if the next row is a title then an additional empty row separates the blocks
          if (((j+1) < PDRArray.length) && (PDRArray[j+1].getDataType() == TYPE_TITLE)) {
            //-------------------------------------------------------------------------------------------------
            //--- make an additional line but with empty columns
            //-------------------------------------------------------              
            sb.append ("<tr style=\"white-space: nowrap; page-break-inside: avoid;\"><td colspan=\"7\" style=\"white-space: nowrap; page-break-inside: avoid;\">"+"<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"16\" alt=\"\" /></td></tr>");
            //-------------------------------------------------------              
          }
          //-------------------------------------------------------------------------------------------------
          break;
        // Any data type other than 0 or 1 prints its index and "[no data]". It leaves the sums and
        // the header flag untouched, so a following URL record continues the current block.
        default:
          //-------------------------------------------------------  
          sb.append ("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
          //-------------------------------------------------------              
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">["+(j)+"]</td>");
          // Five blank cells, plus the index cell and the text cell, keep the row at the seven
          // columns of the header.
          sb.append ("<td class=\"blackBorder\">&#160;</td>");
          sb.append ("<td class=\"blackBorder\">&#160;</td>");
          sb.append ("<td class=\"blackBorder\">&#160;</td>");
          sb.append ("<td class=\"blackBorder\">&#160;</td>");
          sb.append ("<td class=\"blackBorder\">&#160;</td>");
          sb.append ("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">"+"[no data]" + "</td>");
          sb.append ("</tr>");
          //-------------------------------------------------------
      } //--- switch (PDRArray[j].getDataType())
    } //--- for 
    //----------------------------------------
    sb.append("</table>");
    //----------------------------------------------------------------
    return sb.toString(); //--- return the created html-text
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
