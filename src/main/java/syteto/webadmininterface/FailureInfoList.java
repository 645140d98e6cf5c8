/*
 * Collects the failure entries of a load-test result so a web page can list them, highlight one
 * and step between them. Each call to add turns a record's failure array into one list item per
 * non-null entry, stored in insertion order until sortByDate reorders them by failure time. The
 * select method sets the shared selection pair, which the previous/next context methods and
 * getHtmlList all read to find or highlight the current item. Call add and any sorting before
 * select and rendering, since the selection is matched against the current list order.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

public class FailureInfoList {

	/**
	 * Icon shown in each row's link that opens that failure's details.
	 */
	private static final String IMG_SMALL_DETAIL = "/syteto/webadmininterface/htdocs/smallDetails.gif";
	
	/**
	 * Opaque key, URL-encoded into every link the HTML list builds so that follow-up requests
	 * refer back to the same data.
	 */
	private String key = null;
	/**
	 * Holds FailureInfoListItem objects in display order, which is insertion order until
	 * sortByDate runs.
	 */
	private Vector failureInfoVector = new Vector();
	/**
	 * The selection is the pair of record index and failure index; -1 in both means nothing is
	 * selected yet.
	 */
	private int selectedDataRecordIndex = -1;
	private int selectedFailureInfoIndex = -1;
	/**
	 * Becomes true once any added record is cluster data and never resets, so the table shows the
	 * cluster member header from then on.
	 */
	private boolean isClusterDataCollection = false;
	
	

	public FailureInfoList(String key) {
		this.key = key;
	}
	
	
	
	/**
	 * Adds one item per non-null failure entry, each keeping its original array position as its
	 * failure index. For example, an array of [a, null, b] for record 4 yields items (4,0) and
	 * (4,2), leaving a gap at index 1.
	 */
	public void add(int dataRecordIndex, PerformanceDataRecord dataRecord, PerformanceDataRecordFailureInfo[] failureInfoArray, boolean isClusterData) {
		// A negative record index or a null array adds nothing and leaves the cluster flag
		// untouched.
		if ( dataRecordIndex < 0 || failureInfoArray == null) return;
		if ( isClusterData ) isClusterDataCollection = true;
		
		for ( int failureInfoIndex=0; failureInfoIndex < failureInfoArray.length; failureInfoIndex++) {
			if ( failureInfoArray[failureInfoIndex] == null) continue;
			
			FailureInfoListItem newItem = new FailureInfoListItem(dataRecordIndex, failureInfoIndex, dataRecord, failureInfoArray[failureInfoIndex], isClusterData);
			
			failureInfoVector.addElement(newItem);
		}
	}
	
	
	/**
	 * Stores the requested pair as the selection. Only when the failure index is -1 and the list
	 * is non-empty does it replace the pair with the first item's and return true. Any other call
	 * returns false and keeps the pair as given, even if no item matches it.
	 */
	public boolean select(int dataRecordIndex, int failureInfoIndex) {
		this.selectedDataRecordIndex = dataRecordIndex;
		this.selectedFailureInfoIndex = failureInfoIndex;
		
		if ( selectedFailureInfoIndex == -1 && failureInfoVector.size() > 0) {
			FailureInfoListItem item = (FailureInfoListItem)failureInfoVector.elementAt(0);
			
			selectedDataRecordIndex = item.getDataRecordIndex();
			selectedFailureInfoIndex = item.getFailureInfoIndex();
			
			return true;
		}
		
		return false;
	}
	
	
	public int getSelectedDataRecordIndex() {
		return selectedDataRecordIndex;
	}
	
	
	public int getSelectedFailureInfoIndex() {
		return selectedFailureInfoIndex;
	}
	
	
	
	/**
	 * Scans the current order for the selected item and returns a Base64 CGI-encoded query
	 * fragment that points at the item just before it. For example, with order (2,0),(5,1) and
	 * (5,1) selected, it encodes "&dataRecordIndex=2&jumpToIndex=1&failureInfoIndex=0".
	 */
	public String getPrevDetailsContext() {
		for (int i=0; i < failureInfoVector.size(); i++){
			FailureInfoListItem item = (FailureInfoListItem)failureInfoVector.elementAt(i);
			int dataRecordIndex = item.getDataRecordIndex();
			int failureInfoIndex = item.getFailureInfoIndex();
			
			boolean isSelected = ( dataRecordIndex == selectedDataRecordIndex && failureInfoIndex == selectedFailureInfoIndex);
			if ( isSelected ) {
				// At the first position, or when no item matches the selection, the result is
				// null.
				if ( i > 0) {
					FailureInfoListItem prevItem = (FailureInfoListItem)failureInfoVector.elementAt(i-1);
					return Base64Encoder.encodeForCGI("&dataRecordIndex=" + prevItem.getDataRecordIndex() + "&jumpToIndex=1" + "&failureInfoIndex=" + prevItem.getFailureInfoIndex());
				}
				break;
			}
		}
		
		return null;
	}
	
	
	
	/**
	 * Mirrors getPrevDetailsContext but points at the following item, returning null when the
	 * selected item is last or not found.
	 */
	public String getNextDetailsContext() {
		for (int i=0; i < failureInfoVector.size(); i++){
			FailureInfoListItem item = (FailureInfoListItem)failureInfoVector.elementAt(i);
			int dataRecordIndex = item.getDataRecordIndex();
			int failureInfoIndex = item.getFailureInfoIndex();

			boolean isSelected = ( dataRecordIndex == selectedDataRecordIndex && failureInfoIndex == selectedFailureInfoIndex);
			if ( isSelected ) {
				if ( i < failureInfoVector.size() - 1 ) {
					FailureInfoListItem nextItem = (FailureInfoListItem)failureInfoVector.elementAt(i+1);
					return Base64Encoder.encodeForCGI("&dataRecordIndex=" + nextItem.getDataRecordIndex() + "&jumpToIndex=1" + "&failureInfoIndex=" + nextItem.getFailureInfoIndex());
				}
				break;
			}
		}
		
		return null;
	}
	
	
	
	
	
	/**
	 * Repeats bubble-sort passes until a pass swaps nothing, giving ascending failure time. Items
	 * with equal times are never swapped, so they keep their relative order.
	 */
	public void sortByDate() {
		if ( failureInfoVector.size() < 2) return;
		
		boolean done = false;
		
		while ( !done ) {
			done = true;
			
			for (int i = 0; i < failureInfoVector.size() - 1; i++) {
				FailureInfoListItem item = (FailureInfoListItem)failureInfoVector.elementAt(i);
				FailureInfoListItem nextItem = (FailureInfoListItem)failureInfoVector.elementAt(i+1);
				
				// Swaps only when the left item failed strictly later than the right one.
				if (sortBytTimeCriteria(item, nextItem)) {
					failureInfoVector.setElementAt(nextItem, i);
					failureInfoVector.setElementAt(item, i+1);
					done = false;
				}
			}  
		}
	}
	
	
	
	/**
	 * Encodes a query parameter value as UTF-8 form data and passes null through unchanged.
	 */
	private static String encodeParam(String value) throws IOException {
		return (value == null) ? null : URLEncoder.encode(value, "UTF-8");
	}
	
	
	
	/**
	 * True when item1's failure time is later than item2's, meaning the pair is out of ascending
	 * order.
	 */
	private static boolean sortBytTimeCriteria(FailureInfoListItem item1, FailureInfoListItem item2) {
		return (item1.getFailureInfo().getFailureDate().getTime() > item2.getFailureInfo().getFailureDate().getTime());
	}
	
	
	
	/**
	 * Builds a new array in the current list order, so changing the array does not reorder the
	 * list.
	 */
	public FailureInfoListItem[] getItemList() {
		FailureInfoListItem[] result = new FailureInfoListItem[failureInfoVector.size()];
		
		for (int i=0; i < failureInfoVector.size(); i++) {
			result[i] = (FailureInfoListItem)failureInfoVector.elementAt(i);
		}
		
		return result;
	}



	/**
	 * Renders the list as an HTML table in its current order; the sortByDate flag only picks which
	 * header shows the active sort icon and which links carry sortByDate=1, and does not sort
	 * here.
	 */
	public String getHtmlList(HttpRequest httpRequest, boolean selectAll, boolean sortByDate, String backContext) throws IOException {
		StringBuffer result = new StringBuffer(2048);
		
		String keyParam = encodeParam(key);
		String backContextParam = encodeParam(backContext);

		result.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		
		String TDStyle = "style=\"padding-top: 1px; padding-bottom: 1px; padding-left: 4px; padding-right: 4px;\"";
		result.append("<TR BGCOLOR=\"#BBBBBB\">");
		
		result.append("<TD NOWRAP COLSPAN=2 " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		result.append("<TD NOWRAP><B>URL Error Index</B>&nbsp;</TD>");
		// The inactive sort column gets a link that reloads the page with the other sort mode
		// while keeping the current selection and selectAll state.
		if ( !sortByDate ) {
			result.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0></TD>");
		} else {
			String sortListURL = "AnalyseLoadtestSelectErrorWeblet?key=" + keyParam + "&backContext=" + backContextParam + "&sortByDate=0";
			sortListURL += "&dataRecordIndex=" + getSelectedDataRecordIndex();
			sortListURL += "&failureInfoIndex=" + getSelectedFailureInfoIndex();
			if ( selectAll ) {
				sortListURL += "&selectAll=1";
			}
			
			result.append("<TD><A HREF=\"" + sortListURL + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Sort by URL Error Index\"></A></TD>");			
		}
		result.append("</TR></TABLE></TD>");
		
		result.append("<TD NOWRAP " + TDStyle + "><B>Page</B></TD>");
		result.append("<TD NOWRAP " + TDStyle + "><B>Time Offset</B></TD>");

		result.append("<TD NOWRAP " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		result.append("<TD NOWRAP><B>Error Date</B>&nbsp;</TD>");
		if ( sortByDate ) {
			result.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0></TD>");
		} else {
			String sortListURL = "AnalyseLoadtestSelectErrorWeblet?key=" + keyParam + "&backContext=" + backContextParam + "&sortByDate=1";
			sortListURL += "&dataRecordIndex=" + getSelectedDataRecordIndex();
			sortListURL += "&failureInfoIndex=" + getSelectedFailureInfoIndex();
			if ( selectAll ) {
				sortListURL += "&selectAll=1";
			}
			
			result.append("<TD><A HREF=\"" + sortListURL + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Sort by Error Date\"></A></TD>");			
		}
		result.append("</TR></TABLE></TD>");

		result.append("<TD NOWRAP " + TDStyle + "><B>Error Type</B></TD>");
		// Adds the header cell whenever any cluster data was added, while each row below adds its
		// cell only if that row's own item is cluster data.
		if ( isClusterDataCollection ) {
			result.append("<TD NOWRAP " + TDStyle + "><B>Cluster Member</B></TD>");
		}
		result.append("<TD NOWRAP " + TDStyle + "><B>URL</B></TD>");
		result.append("</TR>");
		
		
		for (int i=0; i < failureInfoVector.size(); i++){
			FailureInfoListItem item = (FailureInfoListItem)failureInfoVector.elementAt(i);
			int dataRecordIndex = item.getDataRecordIndex();
			int failureInfoIndex = item.getFailureInfoIndex();
			
			PerformanceDataRecord dataRecord = item.getDataRecord();
			PerformanceData performanceDataObject = dataRecord.getPerformanceDataObject();
			PerformanceDataRecordFailureInfo failureInfo = item.getFailureInfo();
			HttpTestURL failedTestUrl = dataRecord.getFailedUrl(failureInfo);
			

			
			// A row is highlighted only when both of its indexes equal the stored selection pair.
			boolean isSelected = ( dataRecordIndex == selectedDataRecordIndex && failureInfoIndex == selectedFailureInfoIndex);
			
			if ( isSelected ) {
				result.append("<TR BGCOLOR=\"#F0C9C9\">\r\n");
			} else {
				result.append("<TR BGCOLOR=\"#EEEEEE\">\r\n");
			}
			
			
			// get the name of this weblet
			String weblet = httpRequest.getRequestFile();
			
			// The link targets the page that served the request, carrying the row's indexes plus
			// the key, back context, selectAll and sort state so the reloaded list looks the same.
			String detailsURL = weblet + "?key=" + keyParam + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&jumpToIndex=1" + "&backContext=" + backContextParam;
			if ( selectAll ) {
				detailsURL += "&selectAll=1";
			}
			if ( sortByDate ) {
				detailsURL += "&sortByDate=1";
			}
			
			result.append("<TD NOWRAP>");
			// Anchor names such as "d3f0" identify the row for record 3, failure 0.
			result.append("<A NAME=\"d" + dataRecordIndex + "f" + failureInfoIndex + "\">&nbsp;</A>");
			result.append("<A HREF=\""+ detailsURL + "\" NAME=\"d" + dataRecordIndex + "f" + failureInfoIndex + "\">");
			result.append("<IMG SRC=\"" + IMG_SMALL_DETAIL + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Select Error Detail\">");
			result.append("</A></TD>\r\n");
			
			result.append("<TD NOWRAP " + TDStyle + ">");
			// The failure index is shown one-based, so index 0 appears as "Error 1".
			result.append("URL&nbsp;[" + dataRecordIndex + "], Error " + (failureInfoIndex + 1));
			result.append("</TD>");
			
			// When the data object has no page text for this record, the cell shows "---".
			String pageInfoText = performanceDataObject.getPageInfoTextOfUrl(dataRecordIndex);
			
			if ( pageInfoText != null) {
				result.append("<TD NOWRAP " + TDStyle + ">" + Lib.toHtmlText(pageInfoText) + "</TD>");
			} else {
				result.append("<TD NOWRAP " + TDStyle + ">---</TD>");
			}

			
			// get time difference between this record and the base date of the session
			long dateDiffInMSEC = failureInfo.getFailureDate().getTime() - performanceDataObject.getStartDate();
			
			// The millisecond offset is converted to whole seconds by rounding; for example, 61500
			// ms becomes 61.5 and rounds to 62 seconds.
			result.append("<TD NOWRAP " + TDStyle + ">" + Lib.formatElapsedSeconds( Math.round(((float)dateDiffInMSEC / 1000.0f)) ) + "</TD>");
			
			
			result.append("<TD NOWRAP " + TDStyle + ">" + ZoneTime.dateToShortString(failureInfo.getFailureDate(), false) + "</TD>");
			
			String errorTypeString = "---";
			// Any exception while looking up the failed URL or its error type leaves "---" in the
			// cell.
			try {
				errorTypeString = dataRecord.getFailedUrl(failureInfo).getErrorTypeString();
			} catch (Exception e) {}
			
			if ( isSelected ) {
				result.append("<TD NOWRAP " + TDStyle + " BGCOLOR=\"#EEA9A9\">" + errorTypeString + "</TD>");
			} else {
				result.append("<TD NOWRAP " + TDStyle + ">" + errorTypeString + "</TD>");
			}

			if (item.isClusterDataCollection()) {
				result.append("<TD NOWRAP " + TDStyle + ">" + Lib.toHtmlText(failureInfo.getExecAgentDescription() + " (" + failureInfo.getExecAgentIpAddress()) + ")</TD>");
			}

			// Falls back to the record's info text unless the failed URL has a request header with
			// a target path.
			String urlText = dataRecord.getInfoText();
			
			boolean wasMultilineOk = false;
			
			if ( failedTestUrl != null) {
				
				// get the request header from this URL
				HttpRequestHeader requestHeader = failedTestUrl.getRequestHeaderObject();
				
				if ( requestHeader != null && requestHeader.getTargetPath() != null) {
					
					StringBuffer url = new StringBuffer(128);
						
					// A direct request is shown as method, scheme, host, port and path, with
					// "https" when the header reports SSL.
					if ( requestHeader.isHttpProxyRequest() == false) {
						// URL is of target
						url.append(requestHeader.getHttpRequestMethod() + " ");
							
						url.append("http");
						if ( requestHeader.useSSL() ) url.append("s");
						url.append("://");
							
						url.append(requestHeader.getTargetHost());
						url.append(":");
						url.append(requestHeader.getTargetPort());
						url.append(requestHeader.getTargetPath());
					} else {
						// URL is on proxy
						url.append(requestHeader.getHttpRequestMethod() + " ");
						// A proxy request shows only the method and the target path.
						url.append(requestHeader.getTargetPath());
					}
						
					urlText = url.toString();
					wasMultilineOk = true;
					
				}
			}

			
			// The URL text is converted to HTML text before it is placed in the cell.
			result.append("<TD NOWRAP " + TDStyle + ">" + Lib.toHtmlText(urlText) + "</TD>");
			
			result.append("</TR>\r\n");
		}
		
		
		result.append("</TABLE>");
		
		return result.toString();
	}
	

	
}
