/*
 * Renders an HTML section with one detailed snapshot per recorded failure of a load test, returned
 * as a single server-side include string. execute reads up to three positional parameters, lets
 * the base class prepare its data through executeFirst, then gathers every failure info of every
 * performance data record into a FailureInfoList and walks the items in the order sortByDate
 * leaves them. For each failure it writes a headline, a summary table, the HTTP request header and
 * content, the response header and content, and the error log. Binary parts are linked to download
 * weblets by report key, data record index and failure info index, and output stops early once the
 * snapshot limit is passed.
 */
package syteto.report;

import com.room4me.xml.SmallXMLParser;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.FailureInfoList;
import syteto.webadmininterface.FailureInfoListItem;
import syteto.webadmininterface.SssiGetDataRecordDetails;

import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class DetailReportErrorSnapshotsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
	
	
	/**
	 * Returns the whole HTML fragment; nothing here catches exceptions, so a failure while parsing
	 * parameters or building a part propagates to the caller.
	 */
	public String execute(String[] paramValue, HttpRequest httpRequest, HttpdProperties properties) throws Exception {
		
		// preset parameter
		int titleLevel 				= 3;
		// The limit is compared with the zero-based snapshot index below, so with the default of
		// 100 the indexes 0 to 99 are rendered in full.
		int maxSnapshots 			= 100;
		int maxLines 				= 100;		// max. number of response content lines printed out
		
		// Parameters are positional: index 0 is the title level, 1 the snapshot limit and 2 the
		// line limit. Extra entries are ignored and missing ones keep the defaults, so {"2"} gives
		// level 2, 100 snapshots and 100 lines. A non-numeric entry makes Integer.valueOf throw
		// NumberFormatException.
		for (int p = 0; p < paramValue.length; p++) {
			switch (p) {
				case 0:		titleLevel 			= Integer.valueOf(paramValue[0].trim()).intValue();
							break;
				case 1:		maxSnapshots 		= Integer.valueOf(paramValue[1].trim()).intValue();
							break;
				case 2:		maxLines 			= Integer.valueOf(paramValue[2].trim()).intValue();
							break;
				default:	break;
			}
		}
		
		// Runs after the local parsing and before any inherited getter below is read, and receives
		// the same raw parameter array.
		executeFirst(paramValue, httpRequest, properties);
		
		StringBuffer out = new StringBuffer(65536);
		
		boolean isClusterDataCollection = getPerformanceData().isClusterDataCollection();

		PerformanceDataRecord[] dataRecord = getPerformanceDataRecord();
		
		// Each added item keeps the index d of its data record next to the record and one of its
		// failure infos; the snapshot loop later needs that index for the parent search and the
		// download links.
		FailureInfoList failureInfoListObject = new FailureInfoList(getKey());
		
		PerformanceDataRecord            	PerfDataRecord;
		PerformanceDataRecordFailureInfo[]	perfDataRecordFailureInfo;
		
		for (int d = 0; d < dataRecord.length; d++) {
			PerfDataRecord = dataRecord[d];										// get next data record
			perfDataRecordFailureInfo = PerfDataRecord.getFailureInfo();
			failureInfoListObject.add(d, PerfDataRecord, perfDataRecordFailureInfo, isClusterDataCollection);
		}

		// From here on, snapshot numbering follows this item order rather than the order of
		// dataRecord.
		failureInfoListObject.sortByDate();
		FailureInfoListItem[] failureInfoList = failureInfoListObject.getItemList();
		
		PerformanceDataRecord 				parentDataRecord;
		int                  				refererUrl;
		HttpTestURL                			htu;
		String								text;
		
		for (int fi = 0; fi < failureInfoList.length; fi++) {				// failure index in sorted table
			
			int fn = failureInfoList[fi].getDataRecordIndex();				// failure info URL index (dataRecord index)
			int fd = failureInfoList[fi].getFailureInfoIndex();				// failure detail (failureInfo index)
			
			PerformanceDataRecord pdr = failureInfoList[fi].getDataRecord();
			PerformanceDataRecordFailureInfo failureInfoRecord = failureInfoList[fi].getFailureInfo();
			// htu may be null. Every HTTP-specific block below checks it, and in that case the
			// snapshot shows only the summary table and the log.
			htu = pdr.getFailedUrl(failureInfoRecord);
			
			// get parent (referer) of current URL if available
			parentDataRecord = null;
			// Walks backwards to the nearest earlier record whose data type is 0, which the code
			// treats as a page. With types [0,1,1,0,1] and fn = 4, j = 3 matches and record 3
			// becomes the parent. With fn = 0 the loop never runs and the parent stays null.
			for (int j = fn - 1; j >= 0; j--) {							// find url before current url
				refererUrl = dataRecord[j].getDataType();
				if (refererUrl == 0) {										// page found?
					parentDataRecord = dataRecord[j];
					break;
				}
			}

			// Without a failed URL object the error type text is empty, so the headline ends right
			// after the colon.
			text = (htu != null) ? htu.getErrorTypeString() : "";	
			
			if (fi == 0)	out.append("<div class=\"title_level_" + titleLevel + "\">");	// avoid page break if first headline
			else			out.append("<div class=\"title_level_" + titleLevel + "\" style=\"page-break-before: always;\">");		// headline with page break
			
			// Only levels 1 to 3 add a chapter number through ChapterCounters. Any other level
			// writes the headline without one, although the CSS class still uses that level.
			switch (titleLevel) {
				case  1:  out.append(Lib.htmlToUnicode(ChapterCounters.addTitle1(getKey())));
						  break;
				case  2:  out.append(Lib.htmlToUnicode(ChapterCounters.addTitle2(getKey())));
						  break;
				case  3:  out.append(Lib.htmlToUnicode(ChapterCounters.addTitle3(getKey())));							
			}
			
			// Example: fi = 0, fn = 5, fd = 2 and the error type "X" give " Error Snapshot No. 1 -
			// URL [5], Error No. 3: X".
			out.append(Lib.htmlToUnicode(" Error Snapshot No. " + (fi + 1) + " - URL [" + fn + "], Error No. " + (fd + 1) + ": " + text));
			out.append("</div>");
			
			// The check follows the headline, so the item at index maxSnapshots still gets its
			// headline before the notice. Returning here skips all later failures; every table
			// opened so far is already closed.
			if (fi >= maxSnapshots) {
				out.append("&#160;<br />");
				out.append("<span class=\"red_text\">[max. number of error snapshots limited to " + maxSnapshots + "]</span>");
				return out.toString();
			}
			
			// provide PerformanceDataRecordFailureInfo info
			out.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 10px;\" bgcolor=\"#F0C9C9\" class=\"standard_text_small\">");
			
			if (getPerformanceData().isClusterDataCollection()) {
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Cluster Member:</td>");
				out.append("<td class=\"blackBorder\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(failureInfoRecord.getExecAgentDescription())) + "</b> (" +  Lib.htmlToUnicode(Lib.toHtmlText(failureInfoRecord.getExecAgentIpAddress())) + ")</td>");
				out.append("</tr>");
			}
			
			if (parentDataRecord != null) {
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + "Page:" + "</td>");
				out.append("<td class=\"blackBorder\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(parentDataRecord.getInfoText())) + "</b></td>");
				out.append("</tr>");
			}
			
			// The offset is in milliseconds and is rounded to whole seconds. For example, 90500 ms
			// becomes 90.5F and Math.round yields 91.
			long delta = failureInfoRecord.getFailureDate().getTime() - getPerformanceData().getStartDate();
			
			out.append("<tr>");
			out.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Error Date:</td>");
			out.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(ZoneTime.dateToShortString(failureInfoRecord.getFailureDate(), false))) + "&#160;&#160;&#160;(" + Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatElapsedSeconds(Math.round(delta / 1000F)))) + " after start date)</td>");
			out.append("</tr>");
			
			out.append("<tr>");
			out.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Current Thread:</td>");
			out.append("<td class=\"blackBorder\">" + failureInfoRecord.getFailureThreadName() + "</td>");
			out.append("</tr>");
						
			out.append("<tr>");
			out.append("<td class=\"blackBorder\" valign=\"top\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + "URL [" + fn + "]" + "</td>");
			
			text = pdr.getInfoText();										// URL infotext
			boolean httpCommandDataAvailable = false;
			
			if (htu != null) {												// means: failed URL
				HttpRequestHeader rh = htu.getRequestHeaderObject();
				if (rh != null) {
					if (rh.getTargetPath() != null) {
						StringBuffer sb = new StringBuffer(128);
						
						if (!rh.isHttpProxyRequest()) {						
							sb.append(rh.getHttpRequestMethod() + " ");			// HTTP request method, e.g. GET, POST...
							sb.append("http");									// protocol (http or https)
							if (rh.useSSL()) sb.append("s");
							sb.append("://");
							sb.append(rh.getTargetHost());
							sb.append(":");
							sb.append(rh.getTargetPort());
							sb.append(rh.getTargetPath());
						}
						else {
							sb.append(rh.getHttpRequestMethod() + " ");			// HTTP request method, e.g. GET, POST...
							sb.append(rh.getTargetPath());
						}
						
						text = sb.toString();
						httpCommandDataAvailable = true;
					}
				}
			}
			
			out.append("<td class=\"blackBorder\" valign=\"top\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(text)) + "</b>");
			// The star marks the case where the record's info text was shown instead of a request
			// line; the footnote after the table explains it.
			if (!httpCommandDataAvailable)  out.append("<img src=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" width=\"9\" height=\"8\" alt=\"\" />");
			if (htu != null) {
				out.append("&#160;&#160;&#160;&#160;&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" />");
				// Shows the numeric status followed by its text form from
				// HttpTestURL.httpStatusToString.
				out.append("&#160;" + htu.getStatus() + "&#160;(" + Lib.htmlToUnicode(Lib.toHtmlText(HttpTestURL.httpStatusToString(htu.getStatus()))) + ")");
			}
			out.append("</td>");
			
			out.append("</tr>");
			
			if (htu != null) {
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">URL Exec Step:</td>");
				out.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(HttpTestURL.executionStepToString(htu.getExecutionStep()).toLowerCase())) + "</td>");
				out.append("</tr>");
			}

			if (failureInfoRecord.getErrorText() != null) {
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" valign=\"top\" style=\"white-space: nowrap; page-break-inside: avoid;\">Error:</td>");
				out.append("<td class=\"blackBorder\" valign=\"top\" bgcolor=\"#EEA9A9\"><b>" + Lib.htmlToUnicode(Lib.toHtmlText(failureInfoRecord.getErrorText())) + "</b></td>");
				out.append("</tr>");
			}

			out.append("</table>");
			
			// The footnote appears only when the URL cell fell back to the info text, matching the
			// star written above.
			if (!httpCommandDataAvailable) {
				out.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"8\" alt=\"\" /><br /><span class=\"standard_text_small\">");
				out.append("&#160;<img src=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" width=\"9\" height=\"8\" alt=\"\" />");
				out.append("&#160;real value: see first line of following HTTP Request Header</span><br />");
			}
			
			// multipart boundary string, taken from the request header
			String boundary = null;

			// provide HTTP request header
			if (htu != null) {
				out.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Request Header</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" width=\"11\" height=\"10\" alt=\"\" /></td>");
				out.append("</tr>");
				
				byte[] requestHeader = htu.getRequestHeader();
				
				if (requestHeader == null) {
					out.append("<tr>");
					out.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					out.append("</tr>");
				}
				else {
					// StringTokenizer on CR and LF drops empty tokens. Blank lines, such as the
					// header terminator, therefore produce no rows, and the numbering counts only
					// non-empty lines.
					StringTokenizer st = new StringTokenizer(new String(requestHeader), "\r\n");		// split lines
					
					int nr = 0;
					while (st.hasMoreTokens()) {
						out.append("<tr>");
						out.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (nr + 1) + "</td>");
						out.append("<td class=\"blackBorder\" valign=\"top\">");
						// The first line is the request line, so it is bold.
						if (nr == 0) out.append("<b>");
						text = st.nextToken();
						out.append(Lib.htmlToUnicode(Lib.toHtmlText(text)));	// HTTP request header line content
						if (nr == 0) out.append("</b>");
						out.append("</td>");
						out.append("</tr>");
						
						// get boundary string from request header
						String textLowerCase = text.toLowerCase();
						// The index must be greater than 10 so that the media type comes after the
						// header name. For "Content-Type: multipart/form-data; boundary=--abc",
						// the text after the "=" that follows "boundary" is trimmed to "--abc".
						if (textLowerCase.startsWith("content-type") && textLowerCase.indexOf("multipart/form-data") > 10) {
							int bp = textLowerCase.indexOf("boundary");
							if (bp != -1) {
								boundary = text.substring(textLowerCase.indexOf("=", bp) + 1).trim();
							}
						}
						nr++;
					}
				}
				
				out.append("</table>");
			}
			
			if (htu != null) {
				byte[] requestContent = htu.getRequestContent();
				
				if (requestContent != null) {
					out.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
					out.append("<tr>");
					out.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Request Content</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" width=\"11\" height=\"10\" alt=\"\" />&#160;(" + requestContent.length + " bytes)</td>");
					out.append("</tr>");
			
					// Only whether a boundary was found matters here. Its value is not passed on,
					// and RequestDispositionBuffer splits the raw content itself.
					if (boundary == null) {						
						// format and display request content (parameters may be available)
						
						if (htu.isXmlRequest()) {
							// SmallXMLParser turns the XML body into text lines. They are numbered
							// from 1 because nr is incremented before each row.
							String xmlAsText = new SmallXMLParser(new String(requestContent)).getXMLAsText();
							StringTokenizer st2 = new StringTokenizer(xmlAsText, "\r\n");		// split lines
							int nr = 0;
							while (st2.hasMoreTokens()) {
								nr++;
								text = st2.nextToken();									// XML request content line content
								out.append("<tr>");
								out.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + nr + "</td>");
								out.append("<td class=\"blackBorder\" valign=\"top\">" + Lib.htmlToUnicode(Lib.toHtmlText(text, true)) + "</td>");
								out.append("</tr>");
							}
						}
						else {
							// Form parameters are decoded into two parallel vectors that are read
							// by the same index, so each value pairs with the name at that
							// position.
							HttpCgiParamHandler htrc = new HttpCgiParamHandler(new String(requestContent));
							
							Vector paramNameVector = htrc.getParamNameVector();
							Vector paramValueVector = htrc.getParamValueVector();
							
							for (int i = 0; i < paramNameVector.size(); i++) {
								text = (String) paramNameVector.elementAt(i) + " = " + (String) paramValueVector.elementAt(i);
								
								out.append("<tr>");
								out.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (i + 1) + "</td>");
								out.append("<td class=\"blackBorder\" valign=\"top\">" + Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(text, false)) + "</td>");
								out.append("</tr>");
								
							}
						}
						
					}
					else {	// Multipart content, detected by boundary
						RequestDispositionBuffer rdb = new RequestDispositionBuffer(requestContent);
						
						// s keeps the text of the latest ASCII fragment across iterations. Empty
						// and binary fragments leave it unchanged, so a binary part takes its mime
						// type from the nearest preceding text fragment.
						String s = null;
						Vector fragmentData = rdb.getFragmentVector();
						for (int i = 0; i < fragmentData.size(); i++) {
							byte[] o = (byte[]) fragmentData.elementAt(i);
							
							// An empty fragment still gets a numbered row, so row numbers stay one
							// above the fragment index used as multipartFragmentNr.
							if (o.length == 0) {
								out.append("<tr>");
								out.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (i + 1) + "</td>");
								out.append("<td class=\"blackBorder\" valign=\"top\">&#160;</td>");
								out.append("</tr>");
							}
							else if (Lib.isAsciiContent(o)) {
								out.append("<tr>");
								out.append("<td class=\"blackBorder\" align=\"right\">" + (i + 1) + "</td>");
								s = new String(o);												// get next fragment
								out.append("<td class=\"blackBorder\">" + Lib.htmlToUnicode(Lib.toHtmlText(s)) + "</td>");
								out.append("</tr>");
							}
							else {	// binary content fragment
														
								// get Content-Type
								String mimeType = null;
								// Example: "Content-Type: image/png" splits on space, colon and
								// semicolon into "Content-Type" and "image/png". The second token
								// is upper-cased to "IMAGE/PNG".
								if ((s != null) && (s.toLowerCase().startsWith("content-type"))) {	// current mime part started with information about content
									StringTokenizer st = new StringTokenizer(s, " :;");
									
									st.nextToken();													// get "content-type" string
									if (st.hasMoreTokens()) {
										mimeType = st.nextToken().toUpperCase();					// get contentType string
									}
								}
								
								// The download link identifies the fragment by report key, data
								// record index, failure info index and fragment position. The
								// separators are written as &#38; because the string is placed in
								// an HTML attribute.
								String ahref = "/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet?key=" + getKey() + "&#38;dataRecordIndex=" + fn + "&#38;failureInfoIndex=" + fd + "&#38;multipartFragmentNr=" + i;
								
								if (mimeType != null) {
									// The upper-cased mime type is URL-encoded as UTF-8 before it
									// is appended to the link.
									ahref += "&contentType=" + URLEncoder.encode(mimeType, "UTF-8");
								}
								
								// content
								out.append("<tr>");
								out.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (i + 1) + "</td>");
								
								// is this fragment an image?
								boolean isImage = false;
								
								// Image fragments are embedded inline. The same download link with
								// direct=1 serves as the image source, so no separate link row is
								// written.
								if ((mimeType != null) && (mimeType.startsWith("IMAGE"))) {
									isImage = true;
									
									String imageUrl = ahref + "&direct=1";
								
									out.append("<td class=\"blackBorder\" valign=\"top\"><img src=\"" + imageUrl + "\" alt=\"\" /></td>");
								}
								
								// A non-image binary fragment shows only its mime type, when
								// known, and its byte count.
								if (!isImage) {
									out.append("<td class=\"blackBorder\" valign=\"top\">[binary data]&#160;(");
									if (mimeType != null) {
										out.append(Lib.htmlToUnicode(Lib.toHtmlText(mimeType)) + "&#160;");
									}
									out.append("" + o.length + " bytes)");
									out.append("</td>");
								}
								out.append("</tr>");
							}
						}
					}
					
					out.append("</table>");
				}
			}
		
			// provide HTTP response header
			if (htu != null) {
				out.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Response Header</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" /></td>");
				out.append("</tr>");
			
				Vector header = htu.getHeader();
			
				if (header == null) {		// no header available
					out.append("<tr>");
					out.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					out.append("</tr>");
				}
				else {
					for (int i = 0; i < header.size(); i++) {
						out.append("<tr>");
						out.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">" + (i + 1) + "</td>");
						out.append("<td class=\"blackBorder\" valign=\"top\">");
						if (i == 0) out.append("<b>");
						out.append(Lib.htmlToUnicode(Lib.toHtmlText((String) header.elementAt(i))));
						if (i == 0) out.append("</b>");
						out.append("</td>");
						out.append("</tr>");
					}
				}
				
				out.append("</table>");
			}
			
			// provide HTTP response content
			if (htu != null) {	// means: failed URL
				out.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
				out.append("<tr>");
				out.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Response Content</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" />&#160;(" + htu.getResponseContentSize() + " bytes)</td>");
				out.append("</tr>");
				
				// There are three cases: no content gives a placeholder, ASCII content is listed
				// line by line, and anything else counts as binary.
				if (!htu.hasContent()) {
					out.append("<tr>");
					out.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					out.append("</tr>");
				}
				else if (htu.isAsciiContent()) {
					Vector stringLine = htu.getContentStringVector();
					for (int i = 0; i < stringLine.size(); i++) {
						// With maxLines 100 and 250 content lines, rows 1 to 100 are written,
						// followed by one notice row, and the loop stops.
						if (i >= maxLines) {
							out.append("<tr>");
							out.append("<td class=\"blackBorder\" colspan=\"2\">[output truncated to " + maxLines + " lines]</td>");
							out.append("</tr>");
							break;   // exit loop
						}
						
						out.append("<tr>");
						out.append("<td class=\"blackBorder\" align=\"right\" valign=\"top\">" + (i + 1) + "</td>");
						out.append("<td class=\"blackBorder\" valign=\"top\">" + Lib.htmlToUnicode(Lib.toHtmlText((String) stringLine.elementAt(i))) + "</td>");
						out.append("</tr>");
					}
				}
				else {	// binary content
					out.append("<tr>");
					
					// is this content an image?
					boolean isImage = false;
					String mimeType = htu.getContentType();		// get mimeType from HTTP response header
					
					// The comparison is case-sensitive against "IMAGE", so only a content type
					// already in upper case is embedded as an image.
					if ((mimeType != null) && (mimeType.startsWith("IMAGE"))) {
						isImage = true;
					}
					
					if (!isImage) {
						out.append("<td class=\"blackBorder\" colspan=\"2\">[binary content data]</td>");
					}
					else {
						// The response body link carries key, record index and failure index but
						// no fragment number, since a response has a single body.
						String imageUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + getKey() + "&#38;dataRecordIndex=" + fn + "&#38;failureInfoIndex=" + fd + "&#38;direct=1";
					
						out.append("<td class=\"blackBorder\" colspan=\"2\"><img src=\"" + imageUrl + "\" alt=\"\" /></td>");
					}					
					
					out.append("</tr>");
				}
				
				out.append("</table>");
			}
			
			// provide log data
			if (failureInfoRecord != null) {
				LogVector logVector = failureInfoRecord.getLogVector();
				if (logVector != null) {
					Vector log = logVector.getLog();
					if (log.size() > 0) {
						out.append("&#160;<br />");
						
						out.append("<b class=\"standard_text_small\">Error Log:</b><br />");
						out.append("<div class=\"monospace_text_small\">");
						for (int i = 0; i < log.size(); i++) {
							if (i == 0)	out.append("&#160;<br />");
							out.append(Lib.htmlToUnicode(Lib.toHtmlText((String) log.elementAt(i))) + "<br />");
						}
						out.append("</div>");
					}
				}
			}
		}
		
		// When there are no failures the loop never runs, and the result is an empty string.
		return out.toString();
	}
	
}
