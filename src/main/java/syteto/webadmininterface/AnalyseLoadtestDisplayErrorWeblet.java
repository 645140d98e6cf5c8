/*
 * Renders one recorded load-test failure as a complete HTML page, chosen by a cache key plus a
 * data-record index and a failure index taken from the request. execute first writes the page head
 * and the popup JavaScript functions through htmlHeader, looks up the cached result, and then
 * prints its sections top to bottom: title bar with back link, error caption with previous/next
 * links, summary table, request header and content, response header and content with a search
 * form, error log, thread statistics, and finally an optional scroll script. The page keeps no
 * state between requests; everything needed to redraw it, including search and navigation context,
 * travels in the URLs and hidden form fields it writes. matchCount is filled while the response
 * content is printed and read by the closing jump script, so those two steps must keep their
 * order. htmlFooter closes the document on every path.
 */
package syteto.webadmininterface;

import com.room4me.xml.SmallXMLParser;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.ParseUrlCgi;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stateless weblet: every value it needs comes from the request parameters and the shared
 * AnalyseLoadtestResultCache, so one instance can serve any number of calls.
 */
public class AnalyseLoadtestDisplayErrorWeblet implements HttpdWebletInterface {
	/**
	 * Writes the page straight to the response in one pass. The error detail is shown only when a
	 * key is given and both indexes are non-negative; otherwise a short placeholder sits between
	 * header and footer. The indexes are used directly as array positions in the cached data, so
	 * an index beyond the array lengths ends execute with an ArrayIndexOutOfBoundsException after
	 * the header has been written.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties prop) throws Exception {
		htmlHeader(request,response);

		String key = request.getParameter("key");
		int dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
		int failureInfoIndex = request.getParameterAsInt("failureInfoIndex");
		String backContext = request.getParameter("backContext");
		boolean selectAllFlag = request.getParameterAsInt("selectAll") == 1;
		boolean sortByDate = request.getParameterAsInt("sortByDate") == 1;
		String prevDetailsContext = request.getParameter("prevDetailsContext");
		String nextDetailsContext = request.getParameter("nextDetailsContext");
		String backUrlParams = null;
		// A missing parameter and the literal text "null" in any letter case both mean no back
		// link. Any other value is Base64-decoded into the query string used by the back button,
		// while the raw encoded form is what gets forwarded in later links and hidden fields.
		if (backContext != null && !backContext.equalsIgnoreCase("null")) {
			backUrlParams = new Base64Decoder(backContext,true).processString();
		}
		if (key != null && dataRecordIndex >= 0 && failureInfoIndex >= 0) {
			// The key is URL-encoded once and reused in every query string and JavaScript argument
			// built below, so that characters such as spaces or ampersands in it cannot split a
			// parameter.
			String encodedKey = URLEncoder.encode(key, "UTF-8");
			String searchString = request.getParameter("searchString");
			if (searchString != null) {
				searchString = searchString.trim();
				// A search box that holds only blanks counts as no search, so the null checks
				// further down treat it the same as an absent parameter.
				if (searchString.length() == 0) {
					searchString = null;
				}
			}
			int matchCount = 0;
			boolean searchFormActiveFlag = request.getParameterAsInt("searchFormActive") == 1;
			// A key that is no longer, or never was, in the cache gives a one-line notice instead
			// of the detail page; header and footer are still written.
			AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
			if (item == null) {
				response.println("[no error detail available]");
			} else {
				PerformanceData performanceData = item.getPerformanceData();
				PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
				// Both indexes must be valid for the cached arrays: dataRecordIndex selects the
				// record and failureInfoIndex selects one of that record's failure entries.
				PerformanceDataRecord thisRecord = performanceDataRecord[dataRecordIndex];
				PerformanceDataRecordFailureInfo failureInfo = thisRecord.getFailureInfo()[failureInfoIndex];
				// failedUrl may be null. Every section that reads request or response data tests
				// it, and without it the page falls back to the record's info text and the "no URL
				// data" notice.
				HttpTestURL failedUrl = thisRecord.getFailedUrl(failureInfo);
				// get parent page record, if there is one
				PerformanceDataRecord pageRecord = null;
				// Walks backwards from the record just before the failed one to the nearest record
				// whose data type is 0, which the thread table labels "Page". For records [Page,
				// URL, URL] and index 2, position 1 is skipped and position 0 becomes pageRecord.
				// No earlier page leaves it null and drops the Page row.
				for (int loop = dataRecordIndex - 1; loop >= 0; loop--) {
					if (performanceDataRecord[loop].getDataType() == 0) {
						pageRecord = performanceDataRecord[loop];
						break;
					}
				}
				String errorTypeString = failedUrl != null ? failedUrl.getErrorTypeString() : "";

				
				// Named anchor that every "top of page" link on this page jumps to.
				response.println("<A NAME=\"topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1 BORDER=0></A><BR>");
				// title table with back to statistics/diagrams button
				response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%><TR><TD>");
				  // main title
				    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");
					response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
					response.println("<TD NOWRAP><B>Test:</B> "+Lib.toHtmlText(performanceData.getInfoText())+"</TD>");
					response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> "+ZoneTime.dateToShortString(new Date(performanceData.getStartDate()),false)+"</TD>");
					response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> "+performanceData.getParallelUsers()+"</TD>");
					// Integer division truncates the duration to whole seconds before formatting,
					// so 90999 ms is shown as 90 seconds.
					response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> "+Lib.formatElapsedSeconds((int) (performanceData.getTestDurationMillis()/1000))+" </TD>");
					response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>File:</B> "+Lib.toHtmlText(item.getShortUploadFilename())+"</TD>");
					response.println("</TR></TABLE>");
					response.println("</TD></TR></TABLE>");
				  // button to back to statistics/diagrams
				  response.println("</TD><TD ALIGN=RIGHT>");
				    if (backUrlParams != null) {
						response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
						// The decoded back parameters are appended to the relative weblet name and
						// escaped for the attribute. TARGET _top replaces the whole window rather
						// than only this frame.
						response.println("<TR><TD ALIGN=CENTER><A HREF=\"PopupAnalyseLoadtestDetailsWeblet"+htmlAttr(backUrlParams)+"\" "+
								 "TARGET=\"_top\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" "+
								 "TITLE=\"Back to Statistics and Diagrams\" WIDTH=20 HEIGHT=14 BORDER=0></A></TD></TR>");
						response.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD></TR>");
				        response.println("<TR><TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Back</FONT></TD></TR>");
						response.println("</TABLE>");
					} else {
						// A non-breaking space keeps the right-hand cell present when there is no
						// back link, so the title table keeps its layout.
						response.println("&nbsp;");
					}
				  response.println("</TD><TD>");
				    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1>");
				  response.println("</TD></TR></TABLE>");
				response.println("<P>");
				
				// vars for previous/next buttons
				// previous button URL
				String prevLink = null;
				// The previous and next links are built the same way: a fixed prefix for the
				// select weblet carrying the encoded key, the still-encoded backContext and the
				// two flags, followed by the decoded details context. The whole URL is escaped
				// with htmlAttr because it goes inside a double-quoted HREF.
				if (prevDetailsContext != null) {
					String paramString = new Base64Decoder(prevDetailsContext,true).processString();
					String ppprefix = "/syteto/webadmininterface/AnalyseLoadtestSelectErrorWeblet?"+
                      				     "key="+encodedKey+"&backContext="+backContext;
					if (selectAllFlag) {
						ppprefix += "&selectAll=1";
					}
					if (sortByDate) {
						ppprefix += "&sortByDate=1";
					}
					prevLink = htmlAttr(ppprefix+paramString);
				}
				// next button URL
				String nextLink = null;
				if (nextDetailsContext != null) {
					String paramString = new Base64Decoder(nextDetailsContext,true).processString();
					String ppprefix = "/syteto/webadmininterface/AnalyseLoadtestSelectErrorWeblet?"+
                      				     "key="+encodedKey+"&backContext="+backContext;
					if (selectAllFlag) {
						ppprefix += "&selectAll=1";
					}
					if (sortByDate) {
						ppprefix += "&sortByDate=1";
					}
					nextLink = htmlAttr(ppprefix+paramString);
				}

				// Error caption with 'previous' and 'next' buttons
				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
				  response.print("<TD><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>");
				    // The record index is shown zero-based and the error number one-based:
				    // dataRecordIndex 4 with failureInfoIndex 0 reads "URL [4], Error 1".
				    response.print("URL ["+dataRecordIndex);
				    response.print("], Error "+(failureInfoIndex+1)+": ");
				    response.print(errorTypeString);
				  response.println("</B></FONT></TD>");
				  // Error Explanation help pop-up
				  response.println("<TD NOWRAP>");
				    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\"></TD>");
					// Calls PopupHelpErrorExplanation, which htmlHeader defined earlier in the
					// same page. Passing the encoded key keeps the quoted JavaScript argument
					// intact.
					response.println("<TD NOWRAP>&nbsp;<B>Help</B>: <A HREF=\"javascript:PopupHelpErrorExplanation('"+encodedKey+"','"+dataRecordIndex+"','"+failureInfoIndex+"')\"><B><FONT COLOR=\"RED\">Error Explanation</FONT></B></A></TD>");
					response.println("</TR></TABLE>");
				  response.println("</TD>");
				  // 'previous' and 'next' buttons
				  response.println("<TD ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
				    response.println("<TR>");
				      // The first row only sets fixed minimum widths for the previous and next
				      // columns, so the arrows do not shift when one of them is missing.
				      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=65 HEIGHT=1></TD>");
				      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=45 HEIGHT=1></TD>");
				    response.println("</TR>");
				    // '<< previous' and 'next >>' buttons
				     response.println("<TR>");
				       // previous button
					      if (prevLink != null) {
					        response.print("<TD>");
						      response.print("<A HREF=\""+prevLink+"\" TARGET=\"AnalyseLoadtestSelectError\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Previous Error\"></A>");
						      response.print("&nbsp;<A HREF=\""+prevLink+"\" TARGET=\"AnalyseLoadtestSelectError\">previous</A>");
					        response.println("</TD>");
					     } else {
						   response.println("<TD>&nbsp;</TD>");
					     }
				       // next button
					      if (nextLink != null) {
						    response.print("<TD ALIGN=RIGHT>");
						       response.print("<A HREF=\""+nextLink+"\" TARGET=\"AnalyseLoadtestSelectError\">next</A>");
					           response.print("&nbsp;<A HREF=\""+nextLink+"\" TARGET=\"AnalyseLoadtestSelectError\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Next Error\"></A>");
						      response.println("</TD>");
					     } else {
						   response.println("<TD>&nbsp;</TD>");
					     }
				    response.println("</TR>");
				  response.println("</TABLE></TD>");
				  response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
				response.println("</TR></TABLE>");
				response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

				// general error info table starts here
				// general error data
				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 BGCOLOR=\"#F0C9C9\" style=\"border-collapse: collapse\">");
				// Shared border and padding style for every cell of the summary table.
				String style = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
				// The row naming the executing agent and its IP address appears only when the data
				// was collected on a cluster.
				if (performanceData.isClusterDataCollection()) {
				    // cluster member
					response.println("<TR>");
					response.println("<TD NOWRAP "+style+">&nbsp;Cluster Member:&nbsp;</TD>");
					response.println("<TD NOWRAP "+style+">&nbsp;<B>"+Lib.toHtmlText(failureInfo.getExecAgentDescription())+"</B> ("+Lib.toHtmlText(failureInfo.getExecAgentIpAddress())+")&nbsp;</TD>");
					response.println("</TR>");
				}
				if (pageRecord != null) {
					// Web Page
					response.println("<TR>");
					response.println("<TD NOWRAP "+style+">&nbsp;Page:&nbsp;</TD>");
					response.println("<TD NOWRAP "+style+">&nbsp;<B>"+Lib.toHtmlText(pageRecord.getInfoText())+"</B>&nbsp;</TD>");
					response.println("</TR>");
				}
				// Error Date
				long millis = failureInfo.getFailureDate().getTime() - performanceData.getStartDate();
				response.println("<TR>");
				response.println("<TD NOWRAP "+style+">&nbsp;Error Date:&nbsp;</TD>");
				response.println("<TD NOWRAP "+style+">&nbsp;"+ZoneTime.dateToShortString(failureInfo.getFailureDate(),false)+
					"&nbsp;&nbsp;&nbsp;("+Lib.formatElapsedSeconds(Math.round(millis/1000f))+" after start date)"+"&nbsp;</TD>");
				response.println("</TR>");
				// Current Thread
				response.println("<TR>");
				response.println("<TD NOWRAP "+style+">&nbsp;Current Thread:&nbsp;</TD>");
				// The thread name is printed without HTML escaping, unlike the other text fields
				// in this table.
				response.println("<TD NOWRAP "+style+">&nbsp;"+failureInfo.getFailureThreadName()+"&nbsp;</TD>");
				response.println("</TR>");
				// URL/Page/Step ...
				response.println("<TR>");
				response.println("<TD "+style+"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				  response.print("<TD NOWRAP>&nbsp;URL&nbsp;</TD>");
				  response.print("<TD NOWRAP>["+dataRecordIndex+"]&nbsp;</TD>");
				response.println("</TR></TABLE></TD>");
				// The record's info text is the fallback URL. It is replaced whenever the recorded
				// request header gives a target path, and useUrlInfo tells later steps which of
				// the two is shown.
				String urlString = thisRecord.getInfoText();
				boolean useUrlInfo = false;
				if (failedUrl != null) {
					HttpRequestHeader requestHeaderObject = failedUrl.getRequestHeaderObject();
					if (requestHeaderObject != null && requestHeaderObject.getTargetPath() != null) {
						StringBuffer buffy = new StringBuffer(128);
						if (!requestHeaderObject.isHttpProxyRequest()) {
							buffy.append(requestHeaderObject.getHttpRequestMethod()+" ");
							buffy.append("http");
							if (requestHeaderObject.useSSL()) {
								buffy.append("s");
							}
							buffy.append("://");
							buffy.append(requestHeaderObject.getTargetHost());
							buffy.append(":");
							buffy.append(requestHeaderObject.getTargetPort());
							buffy.append(requestHeaderObject.getTargetPath());
						} else {
						  	buffy.append(requestHeaderObject.getHttpRequestMethod()+" ");
						  	buffy.append(requestHeaderObject.getTargetPath());			
						}
						urlString = buffy.toString();
						useUrlInfo = true;
					}
				}
				response.print("<TD NOWRAP "+style+">&nbsp;<B>"+Lib.toHtmlText(urlString)+"</B>");
				// A red star marks the fallback text; the matching footnote is printed after the
				// summary table using the same useUrlInfo test.
				if (!useUrlInfo) {
					response.print("&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" WIDTH=9 HEIGHT=8>");
				}
				if (failedUrl != null) {
					response.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
					response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
					String httpStatusString = ""+failedUrl.getStatus();
					// Only a status type of 10 turns the status number into a link to the
					// status-code help popup; any other type shows the plain number. The text
					// description after it is printed in every case.
					if (failedUrl.getStatusType() == 10) {
						httpStatusString = "<A HREF=\"javascript:PopupHelpHttpStatusCode('"+failedUrl.getStatus()+"')\" TITLE=\"Received HTTP Status Code - Help\"><B>"+failedUrl.getStatus()+"</B></A>";
					}
					response.print("&nbsp;"+httpStatusString+"&nbsp;("+HttpTestURL.httpStatusToString(failedUrl.getStatus())+")");
				}
				response.println("&nbsp;</TD>"); 
				response.println("</TR>");
				// URL Exec Step
				if (failedUrl != null) {
					response.println("<TR>");
					response.println("<TD NOWRAP "+style+">&nbsp;URL Exec Step:&nbsp;</TD>");
					response.println("<TD NOWRAP "+style+"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					  // Converts the recorded execution step to its lower-case name, with a help
					  // popup icon beside it.
					  response.println("<TD NOWRAP>&nbsp;"+HttpTestURL.executionStepToString(failedUrl.getExecutionStep()).toLowerCase()+"&nbsp;&nbsp;</TD>");
					  response.println("<TD NOWRAP><A HREF=\"javascript:PopupHelpUrlExecStep()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"URL Exec Step - Help\"></A></TD>");
					response.println("</TR></TABLE></TD>");
					response.println("</TR>");
				}
				// The error text row is shown only when there is text; its link jumps down to the
				// errorLog anchor written after all the request and response sections.
				if (failureInfo.getErrorText() != null) {
					// Error Log - small table with error text and pointer to error log
					response.println("<TR>");
					response.println("<TD NOWRAP "+style+">&nbsp;<A HREF=\"#errorLog\">Error Log</A>&nbsp;<A HREF=\"#errorLog\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueDown.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"Error Log\"></A>&nbsp;</TD>");
					response.println("<TD NOWRAP "+style+" BGCOLOR=\"#EEA9A9\">&nbsp;<B>"+Lib.toHtmlText(failureInfo.getErrorText())+"</B>&nbsp;</TD>");
					response.println("</TR>");
				}
				
				response.println("</TABLE>");  // general error table ends here
				if (!useUrlInfo) {
					response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
					response.print("&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" WIDTH=9 HEIGHT=8>");
					response.print("&nbsp;real value: see first line of following HTTP Request Header<BR>");
				}
				// This early shortcut appears only for a 200 response with content whose type,
				// compared in lower case, begins with text/html or image. Other statuses or types
				// get no shortcut here.
				if (failedUrl != null && failedUrl.getStatus() == 200 && failedUrl.hasContent() &&
				    failedUrl.getContentType() != null &&
				    (failedUrl.getContentType().toLowerCase().startsWith("text/html") ||
				     failedUrl.getContentType().toLowerCase().startsWith("image"))) {
					// The window name is made from the key and both indexes, so each error opens
					// in its own popup and clicking again reuses that window. The params string
					// starts with "?" because PopupDisplayHtmlResponseContent appends it straight
					// to the weblet path.
					String winName = "err"+encodedKey+"x"+dataRecordIndex+"x"+failureInfoIndex;
					String jsUrl = "javascript:PopupDisplayHtmlResponseContent('?key="+encodedKey+
					               "&dataRecordIndex="+dataRecordIndex+
					               "&failureInfoIndex="+failureInfoIndex+
					               "&direct=1"+
					               "','"+winName+"')";
					response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
					response.println("&nbsp;<A HREF=\""+jsUrl+"\" CLASS=\"smallFormText\">Display Response in Web Browser</A><BR>");
				}
				// add some space
				response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

				response.println("<HR SIZE=1>");  // horizontal line

				String danielaStyle = "style=\"border-width: 1px; border-color: #999999; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 1px; padding-right: 1px;\"";
				
				// Everything up to the response content table depends on the failed URL object.
				// Without it only the "no URL data" notice is printed, and the page goes on to the
				// error log.
				if (failedUrl != null) {
					// HTTP Request Header - big table starts here
					String multipartBoundaryString = null;
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
					  // caption
					  response.println("<TR BGCOLOR=\"#BBBBBB\">");
					    response.println("<TD NOWRAP HEIGHT=18>&nbsp;&nbsp;<B>HTTP Request Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
					  response.println("</TR>");
					  // data
					  response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
					    // The raw request header bytes are turned into a String with the platform
					    // default charset and split on CR and LF. StringTokenizer merges runs of
					    // delimiters, so blank lines are dropped and numbering counts only
					    // non-empty lines.
					    byte[] header = failedUrl.getRequestHeader();
					    if (header == null) {
						    response.println("<TR BGCOLOR=\"#EEEEEE\">");
					          response.println("<TD NOWRAP "+danielaStyle+">[no data available]</TD>");
					        response.println("</TR>");
					     } else {
                             StringTokenizer token = new StringTokenizer(new String(header),"\r\n");
                             for (int linenr = 0; token.hasMoreTokens(); linenr++) {
					           response.println("<TR BGCOLOR=\"#EEEEEE\">");
							      response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(linenr+1)+"&nbsp;</TD>");
							      response.print("<TD NOWRAP "+danielaStyle+">&nbsp;");
								    // Only the first header line, the request line, is printed in
								    // bold.
								    if (linenr == 0) {
								      response.print("<B>");
								    }
							      String lineText = token.nextToken();
							      response.print(Lib.toHtmlText(lineText));
								    if (linenr == 0) {
								      response.print("</B>");
								    }
								  response.println("&nbsp;</TD>");
							    response.println("</TR>");
									// check for multipart/form-data boundary string
							    String testString = lineText.toLowerCase();
							    if (testString.startsWith("content-type")) {
						          // The line already starts with the 12-character "content-type",
						          // so any match lies beyond index 10 and this test only checks
						          // that the type is present.
						          if (testString.indexOf("multipart/form-data") > 10) {
							        int index = testString.indexOf("boundary");
							        if (index != -1) {
							          // The value after the first "=" following "boundary" is
							          // taken from the original-case line: "Content-Type:
							          // multipart/form-data; boundary=abc" yields "abc". If no "="
							          // follows, indexOf gives -1 and the whole line is taken.
							          multipartBoundaryString = lineText.substring(testString.indexOf("=",index)+1).trim();
							        }
							      }
							    }
							 }
					      }
					    response.println("</TABLE></TD></TR>");
					  // data end
					response.println("</TABLE>");


					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

					// Display HTTP Request Content
					byte[] reqContent = failedUrl.getRequestContent();
					// A request without body bytes skips the whole request content table, caption
					// included.
					if (reqContent != null) {
					
						// caption
						response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
						  response.println("<TR BGCOLOR=\"#BBBBBB\">");
					        response.println("<TD NOWRAP HEIGHT=18>&nbsp;&nbsp;<B>HTTP Request Content</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
					      response.println("</TR>");
					      // data
					      if (multipartBoundaryString != null) {
					      	response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
					              // RequestDispositionBuffer splits the multipart body into byte
					              // fragments, each rendered as one numbered row. Empty fragments
					              // become blank rows, ASCII fragments are printed as text, and
					              // the rest become download links or inline images.
					              RequestDispositionBuffer rdb = new RequestDispositionBuffer(reqContent);
					              Vector fragmentVector = rdb.getFragmentVector();
					              String contentTypeString = null;
					              for (int loop = 0; loop < fragmentVector.size(); loop++) {
					                byte[] part = (byte[]) fragmentVector.elementAt(loop);
						            if (part.length == 0) {
						              response.println("<TR BGCOLOR=\"#EEEEEE\">");
						              response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(loop+1)+"&nbsp;</TD>");
							          response.println("<TD "+danielaStyle+">&nbsp;</TD>");
								      response.println("</TR>");
								    } else if (Lib.isAsciiContent(part)) {
								      response.println("<TR BGCOLOR=\"#EEEEEE\">");
								      response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(loop+1)+"&nbsp;</TD>");
								      // The most recent ASCII fragment is remembered, so that a
								      // binary fragment which follows can take its content type
								      // from it.
								      contentTypeString = new String(part);
							          response.println("<TD NOWRAP "+danielaStyle+">&nbsp;"+Lib.toHtmlText(contentTypeString)+"&nbsp;</TD>");
								      response.println("</TR>");
								    } else {
									  // get content type
									  String contentType = null;
									  // Reads the type from a remembered line such as
									  // "Content-Type: image/png". Splitting on space, colon and
									  // semicolon gives "Content-Type" and then "image/png", which
									  // is upper-cased to "IMAGE/PNG". Any other preceding text
									  // leaves the type null.
									  if (contentTypeString != null && contentTypeString.toLowerCase().startsWith("content-type")) {
										 StringTokenizer st = new StringTokenizer(contentTypeString," :;");
										 st.nextToken();
										 if (st.hasMoreTokens()) {
										   contentType = st.nextToken().toUpperCase();
                                         }
									  }
								      // The download link passes the zero-based fragment position,
								      // while the row number printed beside it is that position
								      // plus one.
								      String requestUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet?"+
                                                   "key="+encodedKey+
                                                       "&dataRecordIndex="+dataRecordIndex+
                                                       "&failureInfoIndex="+failureInfoIndex+
                                                       "&multipartFragmentNr="+loop;
									  if (contentType != null) {
									    requestUrl += "&contentType="+contentType; 
								      }
								      response.println("<TR BGCOLOR=\"#EEEEEE\">");
								      response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(loop+1)+"&nbsp;</TD>");
									  // maybe show image
									  boolean showImage = false;
									  // Image fragments are fetched inline with direct=1 and shown
									  // in an IMG tag; any other binary fragment gets a download
									  // link with its type, if known, and its byte count.
									  if (contentType != null && contentType.startsWith("IMAGE")) {
										  showImage = true;
										  requestUrl += "&direct=1";
									      response.println("<TD "+danielaStyle+"><IMG SRC=\""+requestUrl+"\"></TD>");
							            }
							            // show link for download
									  if (!showImage) {
								        response.print("<TD NOWRAP "+danielaStyle+">&nbsp;<A HREF=\""+requestUrl+"\"><B>[download binary data]</B></A>&nbsp;(");
							              if (contentType != null) {
							                response.print(Lib.toHtmlText(contentType)+"&nbsp;");
								          }
								          response.print((""+Lib.formatInt(part.length))+" bytes)");
								          response.println("&nbsp;</TD>");
									  }
								      response.println("</TR>");
								    }
								  }
						          response.println("</TABLE></TD></TR>");
					      } else {
						      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
						      // Non-multipart bodies are shown either as the text produced by
						      // SmallXMLParser, split into numbered lines, or as form parameters
						      // decoded by HttpCgiParamHandler.
						      if (failedUrl.isXmlRequest()) {
							      // xml data
								  SmallXMLParser smallXMLParser = new SmallXMLParser(new String(reqContent));
								  StringTokenizer token = new StringTokenizer(smallXMLParser.getXMLAsText(),"\r\n");
							      for (int linenr = 0; token.hasMoreTokens(); linenr++) {
						            response.println("<TR BGCOLOR=\"#EEEEEE\">");
						            response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(linenr+1)+"&nbsp;</TD>");
						            // xml data
							        response.println("<TD NOWRAP "+danielaStyle+">&nbsp;"+Lib.toHtmlText(token.nextToken(),true)+"&nbsp;</TD>");
								    response.println("</TR>");
								 }
							  } else {
							    // usual content data
								HttpCgiParamHandler handler = new HttpCgiParamHandler(new String(reqContent));
								// The name and value vectors are read in parallel by position, so
								// each row pairs the n-th name with the n-th value as "name =
								// value".
								Vector paramNameVector = handler.getParamNameVector();
								Vector paramValueVector = handler.getParamValueVector();
								for (int loop = 0; loop < paramNameVector.size(); loop++) {
								  String lineText = (String)paramNameVector.elementAt(loop)+" = "+(String)paramValueVector.elementAt(loop);
					    	      response.println("<TR BGCOLOR=\"#EEEEEE\">");
						          response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(loop+1)+"&nbsp;</TD>");
						          response.println("<TD NOWRAP "+danielaStyle+">&nbsp;"+SssiGetDataRecordDetails.htmlToHtml(lineText,false)+"&nbsp;</TD>");
							      response.println("</TR>");
							    }
							  }
						      response.println("</TABLE></TD></TR>");
					      }
					  // data end
					  response.println("</TABLE>");
					}

					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

					// HTTP Response Header 
					WebAdminDynaTraceSetup webAdminDynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
					response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
					  // caption
					  response.println("<TR BGCOLOR=\"#BBBBBB\">");
					  response.println("<TD NOWRAP HEIGHT=18>&nbsp;<B>HTTP Response Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10></TD>");
					  response.println("</TR>");
					  // data
					  response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
					  Vector httpHeaderVector = failedUrl.getHeader();
					  if (httpHeaderVector == null) {
						  response.println("<TR BGCOLOR=\"#EEEEEE\">");
					      response.println("<TD NOWRAP "+danielaStyle+">[no response header data received]</TD>");
					      response.println("</TR>");
					  } else {
					     for (int loop = 0; loop < httpHeaderVector.size(); loop++) {
						   String lineText = (String)httpHeaderVector.elementAt(loop);
						   String dynaTraceString = null;
						   if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI()) {
							  // Splits a header line at its first colon. Lines without a colon, or
							  // whose colon comes first, are never treated as the special field.
							  int index = lineText.indexOf(":");
							  if (index > 0) {
								  String headerFieldName = lineText.substring(0,index).trim();
								  String headerFieldValue = lineText.substring(index+1).trim();
								  if (headerFieldName.equalsIgnoreCase("dynaTrace")) {
									  // dynaTrace detection
									  String encodedFieldValue = Base64Encoder.encodeForCGI(headerFieldValue);
								      String errorIndexString = "URL ["+dataRecordIndex+"], Error "+(failureInfoIndex+1);
								      dynaTraceString = "dynaTrace: <A HREF=\"javascript:PopupStartDynaTraceClientCommand('"
								    	  +errorIndexString+"','"+failedUrl.getTotalTime()+"','"+encodedFieldValue+"')\" "+
								    	  "TITLE=\"Call dynaTrace Diagnostics Client\">"+Lib.toHtmlText(headerFieldValue)+"</A>";
								  }
							  }
						   }
						   // header line
 					       response.println("<TR BGCOLOR=\"#EEEEEE\">");
					       response.println("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+(loop+1)+"&nbsp;</TD>");
					       response.print("<TD NOWRAP "+danielaStyle+">&nbsp;");
						       // Only the first received header entry is bold, mirroring the
						       // request header table.
						       if (loop == 0) {
							     response.print("<B>");
						       }
						       if (dynaTraceString == null) {
						         response.print(Lib.toHtmlText(lineText));
						       } else {
						    	 response.print(dynaTraceString);
						       }
						       if (loop == 0) {
							     response.print("</B>");
						       }
						     response.println("&nbsp;</TD>");
						   response.println("</TR>");
						 }
					  }
					  response.println("</TABLE></TD></TR>");
					  // data end
					  response.println("</TABLE>");
					  
					  // Anchor used by the closing scroll script: after a search with no match, or
					  // with an empty search, the page jumps here.
					  response.println("<A NAME=\"httpResponseContent\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6 BORDER=0></A><BR>");

					// HTTP Response Content
					response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
					response.println("<TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP>");
					  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#BBBBBB\">");
				        response.print("<TD NOWRAP>");
					      // caption line		
				          response.print("&nbsp;<B>HTTP Response Content</B>&nbsp;");
						  response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
						  // The byte count and every control in this caption row, except the
						  // top-of-page link, appear only when response content was received.
						  if (failedUrl.hasContent()) {
							response.print("&nbsp;("+failedUrl.getContentLength()+" Bytes)&nbsp;");
						  }
						response.println("</TD>");

						// response content available
						if (failedUrl.hasContent()) {
						  response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
					    
						  // search field
						  
						  String formAction = request.getRequestFile();
						  String initialValue = "";
						  if (searchString != null) {
								// Escapes the echoed search text for the double-quoted VALUE
								// attribute. The ampersand is replaced first so that the entities
								// added afterwards are not escaped again.
								initialValue = searchString.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
						  }
	
						  response.println("<TD NOWRAP>");
						  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

						  response.println("<form method=\"GET\" style=\"display: inline\" action=\""+formAction+"\">");
						  
						  response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\""+htmlAttr(key)+"\">");
						  response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordIndex\" VALUE=\""+dataRecordIndex+"\">");
						  response.println("<INPUT TYPE=HIDDEN NAME=\"failureInfoIndex\" VALUE=\""+failureInfoIndex+"\">");
						  // Marks the request as a search submission, which is what enables the
						  // scroll script at the end of the page.
						  response.println("<INPUT TYPE=HIDDEN NAME=\"searchFormActive\" VALUE=\"1\">");
						  if (backContext != null) {
						    response.println("<INPUT TYPE=HIDDEN NAME=\"backContext\" VALUE=\""+htmlAttr(backContext)+"\">");
						  }
						  if (selectAllFlag) {
						    response.println("<INPUT TYPE=HIDDEN NAME=\"selectAll\" VALUE=\"1\">");
						  }
						  if (sortByDate) {
						    response.println("<INPUT TYPE=HIDDEN NAME=\"sortByDate\" VALUE=\"1\">");
						  }
						  if (prevDetailsContext != null) {
						    response.println("<INPUT TYPE=HIDDEN NAME=\"prevDetailsContext\" VALUE=\""+htmlAttr(prevDetailsContext)+"\">");
						  }
						  if (nextDetailsContext != null) {
						    response.println("<INPUT TYPE=HIDDEN NAME=\"nextDetailsContext\" VALUE=\""+htmlAttr(nextDetailsContext)+"\">");
						  }

						  response.println("<TR><TD>");
						  response.println("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" bgcolor=\"#BBBBBB\"><tr><td>");
						  response.println("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" bgcolor=\"#BBBBBB\"><tr><td>");
						  response.println("<table width=\"150\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
						  response.println("<tr>");
						  response.println("<td bgcolor=\"#BBBBBB\"><div class=\"ctrCnt\"><input type=\"text\" size=\"20\" name=\"searchString\" maxlength=\"120\" value=\""+initialValue+"\" class=\"ctrCnt\"></div></TD>");
						  response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
						  response.println("<TD bgcolor=\"#BBBBBB\"><div class=\"ctrCnt\"><INPUT TYPE=\"SUBMIT\" VALUE=\"search\" class=\"sub\" style=\"color:red; font-weight:bold\"></div></td>");
						  response.println("</tr>");
						  response.println("</table>");
						  response.println("</td></tr></table></td></tr></table></TD></TR></form>");
						  response.println("</TABLE>");
						  response.println("</TD>");
						  
						  // space
						  response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
    					  // Display in Web Browser link
						  String contentType = failedUrl.getContentType();
						  // This test compares against upper-case "TEXT/HTML" as written, unlike
						  // the lower-cased comparison used for the earlier shortcut link.
						  if (contentType != null && contentType.startsWith("TEXT/HTML")) {
							String winName = "err"+encodedKey+"x"+dataRecordIndex+"x"+failureInfoIndex;
							String jsUrl = "javascript:PopupDisplayHtmlResponseContent('?key="+encodedKey+
							               "&dataRecordIndex="+dataRecordIndex+
							               "&failureInfoIndex="+failureInfoIndex+
							               "&direct=1"+
							               "','"+winName+"')";
							response.println("<TD NOWRAP><A HREF=\""+jsUrl+"\" TITLE=\"Display Received Content in Web Browser\"><B>Display in Web Browser</B></A></TD>");
							// space
							response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
					      }
						  // Download content link
						  String loadUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?"+
												   "key="+encodedKey+
												   "&dataRecordIndex="+dataRecordIndex+
												   "&failureInfoIndex="+failureInfoIndex;
						  response.println("<TD NOWRAP><A HREF=\""+loadUrl+"\" TITLE=\"Download Received Content\"><B>Download Content</B></A></TD>");
						}  // end response content available

						// space
						response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
   		                // top of page link
				        response.println("<TD NOWRAP><A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\">top of page</A></TD>");

					  response.println("</TR></TABLE>");
					  response.println("</TD></TR>");
			
					  if (!failedUrl.hasContent()) {
						  response.println("<TR BGCOLOR=\"#EEEEEE\">");
					      response.println("<TD NOWRAP>[no response content data received]&nbsp;</TD>");
						  response.println("</TR>");
					  } else {
					    // HTTP Content data
					    if (!failedUrl.isAsciiContent()) {
							response.println("<TR BGCOLOR=\"#EEEEEE\">");
							boolean isImage = false;
							boolean isFlash = false;
							String contentType = failedUrl.getContentType();
							if (contentType != null) {
							  if (contentType.startsWith("IMAGE")) {
								isImage = true;
							  } else if (contentType.indexOf("SHOCKWAVE") >= 0) {
								isFlash = true;
							  } else {
									// check file suffix
								String requestFile = failedUrl.getRequestFile();
								ParseUrlCgi urlCgi = new ParseUrlCgi(requestFile);
								if (urlCgi.isValid()) {
									if (urlCgi.getFile().endsWith(".swf")) {
										isFlash = true;
									}
								}
							  }
						    }
						    if (!isImage && !isFlash) {
							  response.println("<TD NOWRAP>[binary content data]</TD>");
						    } else {
							    // load data for images and/or Flash
							    String fullUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?"+
							                     "key="+encodedKey+
								                     "&dataRecordIndex="+dataRecordIndex+
								                     "&failureInfoIndex="+failureInfoIndex+
								                     "&direct=1";
							    // image data
							    if (isImage) {
								  response.println("<TD NOWRAP><IMG SRC=\""+fullUrl+"\" BORDER=0></TD>");
							    }
							    // Flash data	
							    if (isFlash) {
								  response.print("<TD NOWRAP>");
								  // Writes an OBJECT element and then a script that adds an EMBED
								  // element only when the browser reports a plugin for the
								  // application/x-shockwave-flash MIME type whose version number
								  // is at least 4. Both elements load the same direct URL.
								  response.print("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n"+
										 "<param name=\"movie\" value=\""+fullUrl+"\">\r\n"+
										 "<param name=\"quality\" value=\"high\">\r\n"+
										 "</object>\r\n");
								  response.print("<script language=JavaScript>\r\n"+
										 "<!--\r\n"+
										 "var plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\n"+
										 "if (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n"+
										 "{\r\n"+
										 "   document.write('<embed src=\""+fullUrl+"\" quality=high');\r\n"+
										 "   document.write(' width=300 height=180');\r\n"+
										 "   document.write(' type=\"application/x-shockwave-flash\" >');\r\n"+
										 "}\r\n"+
										 "//-->\r\n"+
										 "</script>\r\n");

								  response.println("</TD>");
							    }
							}
							response.println("</TR>");
					      } else {
							response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>");
							// Text content goes through HtmlSearchResult, which yields the
							// formatted lines and the match count. This is the only place
							// matchCount is set, so for binary or missing content it stays 0.
							Vector contentStringVector = failedUrl.getContentStringVector();

					        HtmlSearchResult htmlSearchResult = new HtmlSearchResult(contentStringVector,searchString);
						    Vector formattedContent = htmlSearchResult.getFormattedResult();
						    matchCount = htmlSearchResult.getMatchCount();

							response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");

							response.println("<TR BGCOLOR=\"#EEEEEE\">");
							response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>");
					          // Line numbers and text sit in two separate cells, each line ended
					          // by a BR. Numbers come from contentStringVector and text from
					          // formattedContent, so the rows line up only while both hold the
					          // same number of lines. Numbers of matching lines are shown in bold
					          // red.
					          for (int loop = 0; loop < contentStringVector.size(); loop++) {
						        response.print("&nbsp;");
						        // highlight line numbers of matching lines
		                        if (htmlSearchResult.matchLine(loop)) {
									response.print("<B><FONT COLOR=\"RED\">");
						        }
						        response.print(""+(loop+1));
		                        if (htmlSearchResult.matchLine(loop)) {
									response.print("</B></FONT>");
						        }	
							    response.print("&nbsp;<BR>");
					          }
							response.println("</TD>");

							response.print("<TD NOWRAP "+danielaStyle+">");
						      for (int loop = 0; loop < formattedContent.size(); loop++) {
						        String lineText = (String)formattedContent.elementAt(loop);
								response.print(lineText);
								response.println("<BR>");
				              }
							response.println("</TD>");

							response.println("</TR>");
     				        response.println("</TABLE>");

						    response.println("</TD></TR>");
					  }
				  }
				  response.println("</TABLE>");
				} else {
					// Shown when the failure has no URL object; the summary table above then lists
					// only the data held in the failure info.
					response.println("&nbsp;<BR>[no URL data available]<BR>");
				}

				// Error Log
				response.println("<HR SIZE=1>");
			    response.print("<A NAME=\"errorLog\"><B>Error Log :</B></A>");
			    response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1>");
                response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\">top of page</A><BR>");

				// The log lines are wrapped in a single PRE block opened before the first line and
				// closed after the last, with a line break between lines. An empty log prints
				// nothing, not even the PRE tags.
				LogVector logVector = failureInfo.getLogVector();
				if (logVector != null) {
				    Vector log = logVector.getLog();
				    for (int loop = 0; loop < log.size(); loop++) {
						if (loop == 0) {
						    response.print("<PRE>");
						}
						response.print(Lib.toHtmlText((String)log.elementAt(loop)));
						if (loop < log.size()-1) {
			              response.println();
						} else {
						  response.println("</PRE>");
						}
				    }
				} else {
			      response.println("&nbsp;<BR>[no error log available]<BR>");
			    }

				// display thread statistics - if available
				if (failureInfo.getThreadStepCounts() != null && failureInfo.getNoStepCount() >= 0) {
					response.println("<HR SIZE=1>");
					// thread statistic data caption
					String label = "Thread Statistic at Error Time";
					if (performanceData.isClusterDataCollection()) {
						// The closing quote is added before escaping, so it is HTML-escaped
						// together with the agent description.
						label += " - on Cluster Member '"+Lib.toHtmlText(failureInfo.getExecAgentDescription()+"'");
					}
					response.println("<B>"+label+":</B><BR>&nbsp;<BR>");
					
					// thread statistic array and inactive threads
					int[] threadStepCount = failureInfo.getThreadStepCounts();
					int noStepCount = failureInfo.getNoStepCount();
					
					response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP>");

					// The style variable is reassigned to a darker border for the thread table;
					// the request and response tables above have already used the lighter one.
					danielaStyle = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
		            // caption
				    response.println("<TR BGCOLOR=\"#BBBBBB\">");
					  response.println("<TD NOWARP "+danielaStyle+" COLSPAN=2>&nbsp;<B>Index</B>&nbsp;</TD>");
					  response.println("<TD NOWARP "+danielaStyle+">&nbsp;<B>No&nbsp;of&nbsp;Users</B>&nbsp;</TD>");
					  response.println("<TD NOWARP "+danielaStyle+">&nbsp;<B>#&nbsp;Passed</B>&nbsp;</TD>");
					  response.println("<TD NOWARP "+danielaStyle+">&nbsp;<B>#&nbsp;Failed</B>&nbsp;</TD>");
					  response.println("<TD NOWARP "+danielaStyle+">&nbsp;<B>AV&nbsp;Time</B>&nbsp;</TD>");
					  response.println("<TD NOWARP "+danielaStyle+">&nbsp;<B>Thread&nbsp;Step</B>&nbsp;</TD>");
					response.println("</TR>");
					 // data
		            for (int loop = 0; loop < threadStepCount.length+1; loop++) {
		        	  String color = "#EEEEEE";
					  // The row of the failed record is tinted with the same red used for the
					  // error text in the summary table.
					  if (loop == dataRecordIndex) {
		                color = "#EEA9A9";
					  }
					  response.print("<TR BGCOLOR=\""+color+"\">");
					  if (loop < threadStepCount.length) {
	                    // type
						String typeName;
						// The same type codes drive the whole page: 0 is a Page, 1 is a URL and -1
						// prints dashes. Any other value is labelled as an internal error.
						switch (performanceDataRecord[loop].getDataType()) {
						   case -1:   typeName = "---";   break;
						   case 0:    typeName = "Page";  break;
						   case 1:    typeName = "URL";   break;
						   default:   typeName = "-- internal error --";
						}						
						response.print("<TD NOWRAP "+danielaStyle+">&nbsp;"+typeName+"&nbsp;</TD>");
						// index
						String indexString = ""+loop;
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;["+indexString+"]&nbsp;</TD>");
						// no. of users
						String value = threadCountToString(threadStepCount[loop]);
						response.print("<TD NOWRAP "+danielaStyle+">&nbsp;<B>"+value+"</B>&nbsp;</TD>");
						// passed / failed / av
						String passedString = "";
						String failedString = "";
						String averageTimeString = "---";
						// Passed and failed counts are shown only for URL rows. An average time
						// below zero means no value and prints "---".
						if (performanceDataRecord[loop].getDataType() == 1) {
						  passedString = ""+failureInfo.getTotalPassed()[loop];
						  failedString = ""+failureInfo.getTotalFailed()[loop];
						}
						if (failureInfo.getAverageTime()[loop] >= 0) {
							averageTimeString = Lib.formatLong(failureInfo.getAverageTime()[loop])+" ms";
						}
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+passedString+"&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+failedString+"&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;"+averageTimeString+"&nbsp;</TD>");
						// info text
						String infoText = performanceDataRecord[loop].getInfoText() != null ? Lib.toHtmlText(performanceDataRecord[loop].getInfoText()) : null;
						if (infoText == null) {
						  infoText = "[no data]";
					    }
						// Page rows and the failed record's row print their info text in bold, so
						// the failed URL stands out within its page.
						if (performanceDataRecord[loop].getDataType() == 0 || 
						    loop == dataRecordIndex) {
                          infoText = "<B>"+infoText+"</B>";
					    }
						response.print("<TD NOWRAP "+danielaStyle+">&nbsp;"+infoText+"&nbsp;</TD>");
					  }
					  // inactive threads
					  if (loop == threadStepCount.length) {
						response.println("</TR>");
						response.print("<TD COLSPAN=7 "+danielaStyle+"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
						response.print("<TR BGCOLOR=\"#EEEEEE\">");
						response.print("<TD NOWRAP "+danielaStyle+">&nbsp;<B>inactive</B>&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;[--]&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+">&nbsp;<B>"+threadCountToString(noStepCount)+"</B>&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+" ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
						response.print("<TD NOWRAP "+danielaStyle+">&nbsp;---&nbsp;</TD>");
					  }
					  response.println("</TR>");
					}
					response.println("</TABLE>");
      				response.println("</TD></TR></TABLE>");
				}
				response.println("<P>");
				response.println("<P>");
				// go to top of page
				response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\">top of page</A><BR>");

   			    // check for pending search match points
			    if (searchFormActiveFlag) {
					  if (searchString != null) {
						if (matchCount > 0) {
							response.print(HtmlSearchResult.javaScriptJumpToFirstMatch());
						} else {
							response.print(HtmlSearchResult.javaScriptJumpToHrefTarget("#httpResponseContent"));
						}
					  } else {
							response.print(HtmlSearchResult.javaScriptJumpToHrefTarget("#httpResponseContent"));
					  }
				}

			}
		} else {
			// The key or one of the two indexes is missing or negative, so no cache lookup is
			// made.
			response.println("[no error detail selected]");
		}

		// Closes the body and document on every path, including the placeholder cases.
		htmlFooter(response);
			
	}
	
	/**
	 * Writes the document head with charset, an immediate-expiry header, the title and styles,
	 * then the body tag from SssiGetHtmlBody, then the JavaScript popup functions. It must run
	 * before any content, because the links written later call these functions.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Analyse Load Test Display Error (Frame)</TITLE>");
		response.println("<STYLE TYPE=\"text/css\">");
		response.println("<!--");
		response.println("body,p,a,ul,li,table,tr,td,form,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
		response.println("input { width:120px; font-size: 8pt; font-family: Arial, Helvetica; }");
		response.println(".ctrCnt { font-size: 8pt; font-family: Arial, Helvetica; }");
		response.println(".sub { width:60px; font-size: 8pt; font-family: Arial, Helvetica; }");
		response.println("//-->");
		response.println("</STYLE>");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));
		// script
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// help for Error Explanation
		response.println("function PopupHelpErrorExplanation(key, dataRecordIndex, failureInfoIndex) {");
		// Opens the error explanation help page in a window named Help. The key and both indexes
		// are passed in its query string, so the help page can refer to this same error.
		response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestErrorExplanation.html?"+
   			 "key=\" + key + \"&dataRecordIndex=\" + dataRecordIndex + \"&failureInfoIndex=\" + failureInfoIndex, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// help for HTTP Status Code
		response.println("function PopupHelpHttpStatusCode(statusCode) {");
		response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestHttpStatusCodes.html?"+
   			 "statusCode=\" + statusCode, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// help for URL Exec Step
		response.println("function PopupHelpUrlExecStep() {");
		response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestUrlExecStep.html\","+
		       " \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// display content in browser window
 		response.println("function PopupDisplayHtmlResponseContent(params, target) {");
		// params is appended directly to the download weblet path, so callers pass a string that
		// already starts with "?". target is the window name, which lets each error keep its own
		// popup.
		response.println("  F = window.open(\"/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet\" + params, target,"+
		       " \"width=700,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// dynaTraceClientCommand
		response.println("function PopupStartDynaTraceClientCommand(errorIndexString,responseTimeMs,responseHeaderFieldValueB64) {");
		// Opens the client-command weblet with inputDataOption=1, the error label, the response
		// time and the Base64 header value. The fixed window name means later calls reuse one
		// window.
		response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?" +
				"inputDataOption=1&" +
				"errorIndexString=\" + errorIndexString + \"&responseTimeMs=\" + responseTimeMs + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64,"+
				"\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("// -->");
		response.println("</script>");
	}

	/**
	 * Closing counterpart of htmlHeader; execute calls it once at the very end.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * Escapes text for a quoted HTML attribute. The ampersand is replaced first so the entities
	 * added afterwards are not escaped twice: a"b<c becomes a&quot;b&lt;c. Single quotes are
	 * escaped too, so the result also fits single-quoted attributes.
	 */
	private static String htmlAttr(String s) {
		return s.replace("&","&amp;").replace("\"","&quot;").replace("'","&#39;").replace("<","&lt;").replace(">","&gt;");
	}

	/**
	 * Zero prints as a bare "0", one as "1 User", and any other value with the plural, e.g. 5
	 * gives "5 Users".
	 */
	private String threadCountToString(int threadCount) {
		if (threadCount == 0) {
			return "0";
		} else if (threadCount == 1){
			return "1 User";
		} else {
			return ""+threadCount+" Users";
		}
	}
	
}
