/*
 * Renders the error snapshots of a test detail report as HTML. Positional tag parameters are read
 * first, then every failure info of every performance data record is gathered into a
 * FailureInfoList and sorted by date. With no failures, only a styled span with the hint text is
 * returned. Otherwise each failure gets two table rows: a summary row and a second row with the
 * failed URL. An extra cluster member column appears in both rows' layout when the data was
 * collected in a cluster.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.FailureInfoList;
import syteto.webadmininterface.FailureInfoListItem;

/**
 * <!--#DETAIL_REPORT_ERROR_SNAPSHOTS_OVERVIEW ...--><p>
 * 
 */
public class DetailReportErrorSnapshotsOverviewSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {


	/**
	 * public default constructor
	 */
	public DetailReportErrorSnapshotsOverviewSSSI()
	{
	}
	
	
	/**
	 * Executes the SSSI and returns the result.<p>
	 * 
	 * @param initArr The name of the script tag or the parameters
	 * @param request the HTTP request
	 * @param props HTTP server properties
	 * @return The result of the SSSI to be included in the servlet output
	 */
	public String execute(String[] initArr, HttpRequest request, HttpdProperties props) throws Exception
	{
		/*
		 * SSSI script tag parameters with the following default values
		 */
		String marginTop    = "10px";
		String marginBottom = "20px";
		String noSnapshotsHint = "[No Error Snapshots]";

		// Parameters are positional: index 0 sets the top margin, 1 the bottom margin and 2 the
		// hint shown when there are no snapshots. Entries past index 2 are ignored, and absent
		// ones keep their defaults.
		for (int i=0; i<initArr.length; i++) {
			
			switch(i) {

			case 0:  
				marginTop = initArr[0].trim();
				break;

			case 1:  
				marginBottom = initArr[1].trim();
				break;
				
			case 2:  
				noSnapshotsHint = initArr[2].trim();
				break;
			}
		}

		
		// Runs after the parameters are parsed and before any of the inherited accessors below
		// (getPerformanceData, getPerformanceDataRecord, getKey) are read.
		executeFirst(initArr, request, props);
		
		StringBuffer str = new StringBuffer(4096);
		
		boolean clusterDataCollection = getPerformanceData().isClusterDataCollection();
		PerformanceDataRecord[] performanceDataRecordArr = getPerformanceDataRecord();
		
		FailureInfoList failureInfoList = new FailureInfoList(getKey());
		
		// The record index is handed to the list along with the record, so each item can later
		// point back into performanceDataRecordArr for the page search.
		for (int testResultIdx=0; testResultIdx<performanceDataRecordArr.length; testResultIdx++) {
			PerformanceDataRecord data   = performanceDataRecordArr[testResultIdx];
			PerformanceDataRecordFailureInfo[] failureInfo = data.getFailureInfo();
			
			failureInfoList.add(testResultIdx, data, failureInfo, clusterDataCollection);
		}
		
		// When no record has any failure info, the output is just the margin-styled span with the
		// escaped hint, and no table is built.
		if (failureInfoList.getItemList().length == 0) {
			// output a simple message
			str.append("<span style=\"margin-top: "+marginTop+"; margin-bottom: "+marginBottom+";\">");
			str.append(Lib.htmlToUnicode(Lib.toHtmlText(noSnapshotsHint)));
			str.append("</span>");
			return str.toString();
		}
		
		// sort by error date and order it more or less in time sequence
		failureInfoList.sortByDate();

		// output a table with all error snapshots
		str.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: "+marginTop+"; margin-bottom: "+marginBottom+";\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
		
		// header line
		str.append("<tr>");
		
		str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>No.</b></td>");
		str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>URL Error Index</b></td>");
		str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>Page</b></td>");
		str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>Time Offset</b></td>");
		str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>Error Date</b></td>");
		str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>Error Type</b></td>");
		
		if (clusterDataCollection) {
			str.append("<td class=\"blackBorder\" bgcolor=\"#BBBBBB\"><b>Cluster Member</b></td>");
		}
		
		str.append("</tr>");

		// Each item carries the index of its record and of its failure within that record. The
		// latter is zero-based, hence errorIndex+1 in the display.
		FailureInfoListItem[] arr = failureInfoList.getItemList();
		
		for (int i=0; i<arr.length; i++) {
			
			int                          testResultIdx = arr[i].getDataRecordIndex();
			int                          errorIndex    = arr[i].getFailureInfoIndex();
			PerformanceDataRecord        data          = arr[i].getDataRecord();
			PerformanceDataRecordFailureInfo failureInfo = arr[i].getFailureInfo();
        	
			HttpTestURL                     failedUrl     = data.getFailedUrl(failureInfo);

			/*
			 * Search backwards for the nearest record of data type 0, which is displayed as the page.
			 */
			PerformanceDataRecord previousUrl = null;
			
			
			// The search starts at the record just before the failed one and takes the first one
			// with data type 0. For a failure at index 5 where records 3 and 1 have type 0, record
			// 3 is used. At index 0 the loop never runs and previousUrl stays null.
			for (int testResultNegIdx=testResultIdx-1; testResultNegIdx>=0; testResultNegIdx--) {
				if (performanceDataRecordArr[testResultNegIdx].getDataType() == 0) {
					previousUrl = performanceDataRecordArr[testResultNegIdx];
					break;
				}
			}
			
        	str.append("<tr>");

        	// No.
        	str.append("<td class=\"blackBorder\" align=\"right\" rowspan=\"2\" valign=\"top\">"+(i+1)+"</td>");
        	
        	// URL Error Index
        	str.append("<td class=\"blackBorder\">URL ["+testResultIdx+"], Error No. "+(errorIndex+1)+"</td>");

        	// Page
        	boolean urlResolved = false;
        	
        	if (previousUrl == null) {
        		// no preceding page record found
        		str.append("<td class=\"blackBorder\">---</td>");
        		
        	} else {
        	
        		str.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(previousUrl.getInfoText())) + "</td>");
        	}

        	// Time Offset
        	long offsetTime = failureInfo.getFailureDate().getTime() - getPerformanceData().getStartDate();
        	// The offset in milliseconds is divided by 1000.0F and rounded to whole seconds. For
        	// example, 12600 ms becomes 12.6 and then 13 seconds before formatting.
        	str.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatElapsedSeconds(Math.round(offsetTime/1000.0F)))) + "</td>");
        	
        	// Error Date
        	str.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(ZoneTime.dateToShortString(failureInfo.getFailureDate(), false))) + "</td>");

        	// Error Type
        	String errorType = "---";
        	
        	// If resolving the failed URL or its error type throws, the exception is dropped and
        	// the cell shows "---".
        	try {
        	    errorType = data.getFailedUrl(failureInfo).getErrorTypeString();
        	} catch (Exception ignored) {
        	}
        	
        	str.append("<td class=\"blackBorder\" bgcolor=\"#EEA9A9\">" + Lib.htmlToUnicode(Lib.toHtmlText(errorType)) + "</td>");
        	

        	// Only the description and the opening parenthesis are escaped. The closing
        	// parenthesis is appended after the escaping calls.
        	if (clusterDataCollection) {
        		// For cluster data collection display the cluster member description and IP address.
        		str.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getExecAgentDescription() + " ("+failureInfo.getExecAgentIpAddress()))+")</td>");
        	}

        	str.append("</tr>");

        	// The No. cell spans both rows with rowspan 2, so this row covers the remaining five
        	// columns (six with the cluster column). It therefore always lines up with the header.
        	str.append("<tr>");
        	
        	// second row spanning all columns with the failed URL
        	int colspan = 5;
        	
        	if (clusterDataCollection) {
        		colspan++;
        	}
        	
        	// Falls back to the record's info text when there is no failed URL or its request
        	// header has no target path.
        	String urlString = data.getInfoText();
        	
        	if (failedUrl != null) {
        		
        		HttpRequestHeader reqHdrObject = failedUrl.getRequestHeaderObject();
        		
        		if (reqHdrObject != null && reqHdrObject.getTargetPath() != null) {
        			// create a nice URL display
        			StringBuffer strBuild = new StringBuffer(128);
        			
        			strBuild.append(reqHdrObject.getHttpRequestMethod() + " ");
        			strBuild.append("http");
        			
        			if (reqHdrObject.useSSL()) {
        				strBuild.append("s");
        			}
        			
        			strBuild.append("://");
        			strBuild.append(reqHdrObject.getTargetHost());
        			strBuild.append(":");
        			strBuild.append(reqHdrObject.getTargetPort());
        			strBuild.append(reqHdrObject.getTargetPath());
        			urlString = strBuild.toString();
        			urlResolved = true;
        		}
        	}
        	// The URL text is passed to Lib.truncateString with limit 135 and suffix " ..." before
        	// escaping. nowrap keeps it on one line.
        	str.append("<td class=\"blackBorder\" colspan=\""+colspan+"\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(Lib.truncateString(urlString, 135, " ..."))) + "</td>");
        	str.append("</tr>");
		}
		
		str.append("</table>");

		return str.toString();
	}
	

}
