package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ScreenshotImage;
import syteto.utils.ZoneTime;
import java.util.Date;

public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {


  /*
   * Writes the HTML tables that describe a load test: its objectives, warnings,
   * input parameters, user input fields, real-time comments, test sequence and data source.
   */
  private void displayTestScenario(HttpRequest httpRequest,HttpResponse httpResponse,AnalyseLoadtestResultCacheItem analyseLoadtestResultCacheItem,PerformanceData performanceData) {
    final int cellPaddingSizeEtages=1;

    // The start date is also the base for the real-time comment timestamps further down.
    long startDate=performanceData.getStartDate();

    final String bgColorGreyerStart="<TR BGCOLOR=\"EEEEEE\">";
    final String bgColorGreyEndStart="<TR BGCOLOR=\"BBBBBB\">";

    String TABLE_Xx1_START="<TABLE BORDER=1 CELLPADDING="+cellPaddingSizeEtages+" CELLSPACING=0>";

    PerformanceDataRecord[] performanceDataRecordArr=performanceData.getPerformanceDataRecord();

    // The warnings panel is driven by the test description array. Each entry becomes one red
    // warning row, and an empty array hides the panel.
    boolean displayWarnings=performanceData.getTestDescription().length>0;

    boolean displayMsgInput=performanceData.getUserInputFieldNames().length>0;

    // [[ Main Table start ]]
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


    // ---------- 1. Objectives ----------

    httpResponse.println("<TD VALIGN=TOP>");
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
    // The info text is shown as a class name by appending a grey ".class" suffix.
    httpResponse.println("<TD NOWRAP>"+"&nbsp;"+htmlToHtml(loadTestProgram)+"<FONT COLOR=\"#666666\">.class</FONT>&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println(bgColorGreyerStart);
    // A cluster collection lists the cluster name followed by one nested row per member with its
    // own host, address and user count. A single source shows one host.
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
        // The plural is added only above one, so a member with 0 users reads "0 user".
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
      // In a cluster no single OS applies, so a dash placeholder is shown.
      httpResponse.println("<TD NOWRAP>"+"&nbsp;---&nbsp;</TD>");
    }
    httpResponse.println("</TR>");

    String[] targetHosts=performanceData.getTargetHosts();
    httpResponse.println(bgColorGreyerStart);
    httpResponse.print("<TD NOWRAP>&nbsp;Target Host");
    // The label becomes plural only with more than one target host. With none, the value cell
    // stays empty.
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
      // The main table has three columns: the left panel, a 30-pixel spacer cell and the right
      // panel. The spacer row below spans all three.
      httpResponse.println("<TD>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1>"+"</TD>");
      httpResponse.println("<TD VALIGN=TOP>");
      httpResponse.println(TABLE_Xx1_START);

      // Title "Warnings"
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\">&nbsp;<B>Warnings</B>&nbsp;</TD>");
      httpResponse.println("</TR>");

      for (int i=0;i<performanceData.getTestDescription().length;i++) {
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;"+Lib.toHtmlText(performanceData.getTestDescription()[i])+"&nbsp;</TD>");
        httpResponse.println("</TR>");
      }

      httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
    }
    else {
      // Without warnings, one cell spanning two columns stands in for both the spacer and the
      // warnings panel, which keeps every row at three columns.
      httpResponse.println("<TD COLSPAN=2>&nbsp;</TD>");
    }
    httpResponse.println("</TR>");

    // spacer row
    httpResponse.println("<TR><TD COLSPAN=3>"+"<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20>"+"</TD></TR>");

    // This row is closed together with the main table at the end of the user-input section.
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
    // Zero or a negative value is shown as "unlimited". Only positive durations are formatted as
    // elapsed seconds.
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
    // Loops follow the same rule: anything not above zero means "unlimited".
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

      // The values array is read with the index of the names array, so it must be at least as long
      // as the names array.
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
      // Same three-column rule as for the warnings row. This cell also closes the row before the
      // main table ends.
      httpResponse.println("<TD COLSPAN=2>&nbsp;</TD>");
    }

    httpResponse.println("</TR></TABLE>");
    // [[ Main Table end ]]

    // ---------- 5. real time comments ----------

    PerformanceDataRealTimeComment[] performanceDataRealTimeCommentArr=performanceData.getRealTimeComments();
    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20>"+"<BR>");

    httpResponse.println(TABLE_Xx1_START);
    String insertModifyStr="modify";
    // The link reads "add" when there are no comments yet and "modify" otherwise. Both open the
    // same popup.
    if (performanceDataRealTimeCommentArr.length==0) insertModifyStr="add";
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP BGCOLOR=\"BBBBBB\" COLSPAN=2>&nbsp;<B>Real-Time Comments</B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet()\">"+insertModifyStr+"</A>&nbsp;</TD>");
    httpResponse.println("</TR>");
    for (int commentIdx=0;commentIdx<performanceDataRealTimeCommentArr.length;commentIdx++) {
      // A comment's wall-clock time is the test start plus its elapsed offset. The offset is also
      // shown rounded to whole seconds: 90,500 ms becomes 90.5 and rounds to 91 s.
      long date=startDate+performanceDataRealTimeCommentArr[commentIdx].getElapsedTimeMillis();
      httpResponse.println(bgColorGreyerStart);
      httpResponse.println("<TD NOWRAP>"+"&nbsp;"+ZoneTime.dateToShortString(new Date(date),   false)+"&nbsp;("+    Lib.formatElapsedSeconds(Math.round(performanceDataRealTimeCommentArr[commentIdx].getElapsedTimeMillis()/1000f))+")&nbsp;</TD>");
      httpResponse.println("<TD NOWRAP>"+"&nbsp;&quot;"+Lib.toHtmlText(performanceDataRealTimeCommentArr[commentIdx].getRealTimeComment())+"&quot;&nbsp;</TD>");
      httpResponse.println("</TR>");
    }
    // The "[none]" row has a single cell, while the header above spans two.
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
    // Only records of type 0 are checked, and one screenshot anywhere is enough to add a second
    // column to the whole table. This flag decides both the header's COLSPAN and whether every
    // type-0 row emits a second cell.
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
              // The width is computed for the fixed height of 100, so the IMG size matches the
              // reduced image requested with "&height=100" in imageTagReduced.
              final int desiredImageWidth=screenshotImage.calcNewWidth(desiredImageHeight);
              String md5=screenshotImage.calcMD5();
              final String WEBLET_PREFIX="/syteto/webadmininterface";
              // The screenshot is registered under "screenshotImage" plus its MD5 before the tag
              // that points at it is written, because the image URL only carries that MD5 as
              // imageIndex. Identical screenshots share one key and one entry.
              WebAdminHashtable.setAttribute("screenshotImage"+md5,screenshotImage);
              String imageTag=WEBLET_PREFIX+"/WebAdminHashtableTempScreenshotImageWeblet?imageIndex="+md5;
              String imageTagReduced=imageTag+"&height="+desiredImageHeight;
              // hier nochmals MD5-Index, als Open-Target-Parameter
              httpResponse.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
              // The MD5 also serves as the link's TARGET window name, so the same image reopens in
              // the same browser window while different images open in separate ones.
              httpResponse.println("<TR><TD NOWRAP><A HREF=\""+imageTag+"\" TARGET=\""+md5+"\" TITLE=\"Enlarge Image\"><IMG SRC=\""+imageTagReduced+"\" WIDTH="+desiredImageWidth+" HEIGHT="+desiredImageHeight+" BORDER=0></A></TD></TR>");
              // A description row is written only when the screenshot's text description is
              // non-empty.
              if (screenshotImage.getTextDescription().length()>0) httpResponse.println("<TR><TD NOWRAP>"+Lib.toHtmlText(screenshotImage.getTextDescription())+"</TD></TR>");
              httpResponse.println("</TABLE></TD>");
            }
            else {
              // A type-0 row without its own screenshot still gets an empty cell so its column
              // count matches the rows that have one.
              httpResponse.println("<TD NOWRAP>"+"&nbsp;"+"</TD>");
            }
          }
          httpResponse.println("</TR>");
          break;
        }
        case 1: {
          // A type-1 record at index 0 means no type-0 record precedes it, so a placeholder "Start
          // Page (unlabeled)" row is written first.
          if (idx==0) {
            httpResponse.println(bgColorGreyerStart);
            httpResponse.println("<TD NOWRAP>&nbsp;Start Page (unlabeled)&nbsp;</TD>");
            httpResponse.println("</TR>");
          }
          // The incomplete marker appears only when this record has failures and not a single
          // pass. Mixed results add no row.
          if (performanceDataRecordArr[idx].getFailedCount()>0 && performanceDataRecordArr[idx].getPassedCount()==0) {
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;[ -- test incomplete -- ]&nbsp;</TD>");
            httpResponse.println("</TR>");
          }
          break;
        }
        // Records of any other data type add nothing to the sequence table.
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
    httpResponse.println("<TD NOWRAP BGCOLOR=\"EEEEEE\">&nbsp;"+htmlToHtml(analyseLoadtestResultCacheItem.getShortUploadFilename())+"&nbsp;</TD>");
    httpResponse.println("</TR>");

    httpResponse.println("</TABLE>");
  }


}
