/*
 * Renders the detail page, shown in an iframe, for one recorded load-test failure. The failure is
 * identified by an exec agent, job, data record index and failure index. The execute method
 * decodes the request parameters and fetches that single data record and the job's performance
 * snapshot through ExecAgentNetCmd. It then writes HTML sections in a fixed order: summary table,
 * error type, request header, request content (form parameters or multipart fragments), response
 * header, response content with search highlighting, and the error log. Links to response content
 * and to binary request fragments point at sibling weblets, passing the same four identifying
 * parameters so those weblets can look up the same failure.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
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
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Weblet that holds no state of its own; every value used by a page is taken from the request or
 * fetched from the exec agent during one execute call.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet implements HttpdWebletInterface {

	/**
	 * Builds the whole page in a single pass. It returns early, after closing BODY and HTML, when
	 * the agent has no record or no performance snapshot for the job.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {		
		String filePathB64 = request.getParameter("filePathB64");
		// The file path arrives Base64 encoded so it can travel as one query parameter; the
		// decoded path is only used to derive the program name below.
		String filePath = new Base64Decoder(filePathB64,true).processString();
		
		long execAgentId = -1;
		String execAgentIdS = request.getParameter("execAgentId");
		// A missing execAgentId leaves -1. Long.valueOf throws NumberFormatException for a
		// non-numeric value, which ends execute with that exception.
		if (execAgentIdS != null) execAgentId = Long.valueOf(execAgentIdS);
				
		int jobId = request.getParameterAsInt("jobId");
		
		String programParamsB64 =  request.getParameterString("programParamsB64"); // Base64 encoded

		String programParams =  (new Base64Decoder(programParamsB64,true)).processString();

		File file = new File(filePath);		
		String fileName = file.getName();
		
		// For a zip archive, the name of the program inside the archive replaces the archive's own
		// file name before the suffix is cut.
		if (PopupDirectoryNavigatorMime.isZipFile(fileName)) {
			PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProg = 
				new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file);
			fileName = zippedProg.getClassName(); 
		}
		// Cuts the last six characters, so the name is expected to end in ".class"; for example
		// "MyTest.class" gives "MyTest".
		String programClassName = fileName.substring(0,fileName.length()-6); // remove ".class"
		
		int dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
	
		int failureInfoIndex = request.getParameterAsInt("failureInfoIndex");

		// A search string that is absent, or blank after trimming, becomes null, so
		// HtmlSearchResult later receives null rather than an empty pattern.
		String searchString = request.getParameter("searchString");
		if (searchString != null) {
			searchString = searchString.trim();
			if (searchString.length() == 0) searchString = null;
		}	
		
		boolean searchFormActive = false;
		// Only the value 1 turns the flag on; any other value, or a missing parameter, leaves it
		// false.
		int tmpI = request.getParameterAsInt("searchFormActive");
		if (tmpI == 1) searchFormActive = true;
		
		// **********
		// create HTML page
		// **********
		response.println("<HTML>");
		
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");

		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ",request));
		
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
	
		// The JavaScript popup helpers defined here are called from the javascript: links written
		// further down. Each opens a named window, so clicking again reuses the same window.
		response.println("function PopupHelpErrorExplanation(execAgentId, jobId, dataRecordIndex, failureInfoIndex) {");
		response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestErrorExplanation.html?execAgentId=\" + execAgentId + \"&jobId=\" + jobId + \"&dataRecordIndex=\" + dataRecordIndex + \"&failureInfoIndex=\" + failureInfoIndex, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelpUrlExecStep() {");
		response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestUrlExecStep.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelpHttpStatusCode(statusCode) {");
		response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestHttpStatusCodes.html?statusCode=\" + statusCode, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		// params is a query string that already starts with "?", and it is appended to the
		// download weblet's URL. The target name decides which window the content opens in, so the
		// display and download links get separate windows.
		response.println("function PopupDisplayHtmlResponseContent(params, target) {");
		response.println("  F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetDownloadWeblet\" + params, target, \"width=700,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		// Receives the error label, the total time and the Base64 encoded dynaTrace header value
		// built in the response header loop below.
		response.println("function PopupStartDynaTraceClientCommand(errorIndexString,responseTimeMs,responseHeaderFieldValueB64) {");
		response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?inputDataOption=1&errorIndexString=\" + errorIndexString + \"&responseTimeMs=\" + responseTimeMs + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64,\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
		response.println("}");	
		
		response.println("// -->");
		response.println("</script>");

		// ********************
		// read required data
		// ********************
		
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		
		// The command object is bound to the connection data of the chosen agent and is reused for
		// all three agent queries below.
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		// The start and end index are the same, so the request asks for exactly one record; a null
		// result means the agent had nothing to return.
		PerformanceDataRecord[] selectedDataRecords = execAgentNetCmd.getSelectedDataRecords(jobId,dataRecordIndex,dataRecordIndex);
		
		if (selectedDataRecords == null) {
			response.println("<B>[No Data]</B>");
			response.println("</BODY>");
			response.println("</HTML>");
			return;
		}
		
		// Only the first element is used, because the range above covers a single record.
		PerformanceDataRecord dataRecord = selectedDataRecords[0];
		
		PerformanceDataRecordFailureInfo[] tmpFailureInfos = dataRecord.getFailureInfo();
		// failureInfoIndex is used as given, so it must lie within this record's failure array.
		PerformanceDataRecordFailureInfo failureInfo = tmpFailureInfos[failureInfoIndex];
		
		// The failed URL can be null, and much of the page checks this: with no URL, only the
		// summary, error type and error log sections are written.
		HttpTestURL failedUrl = dataRecord.getFailedUrl(failureInfo);
		
		// The snapshot is needed only for the test start date, which turns the failure time into
		// an elapsed time.
		ExecAgentPerformanceData perfSnapShot = execAgentNetCmd.getJobPerformanceSnapshot(jobId);
		
		if (perfSnapShot == null) {
			response.println("<B>[No Data]</B>");
			response.println("</BODY>");
			response.println("</HTML>");
			return;
		}	
			
		long testStartDate = perfSnapShot.getTestStartDate();
		
		// ********************
		// show display head
		// ********************
		
		response.println("<A NAME=\"topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A><BR>");
			
		// Shared inline style for every cell of the summary table, so the outer table with
		// border-collapse draws one thin grid.
		String unstyledBorderS = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#F0C9C9\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse\">");
		
		// The Page row is written only when the agent supplies page info text for this record.
		String pageInfoText = execAgentNetCmd.getPageInfoTextOfUrl(jobId,dataRecordIndex);
		if (pageInfoText != null) {
			response.println("<TR>");
			response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;Page:&nbsp;</TD>");
			response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;<B>" + Lib.toHtmlText(pageInfoText) + "</B>&nbsp;</TD>");
			response.println("</TR>");
		}	
		
		// Elapsed time from the test start to the failure, rounded to whole seconds. For example,
		// 12,600 ms becomes 12.6 s, and Math.round makes it 13.
		long diffInMs = failureInfo.getFailureDate().getTime() - testStartDate;
		float diffInS = ((float)diffInMs) / 1000;
		int diffInSRound = Math.round(diffInS);

		response.println("<TR>");
		response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;Error Date:&nbsp;</TD>");
		response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;" + ZoneTime.dateToShortString(failureInfo.getFailureDate(),false) + "&nbsp;&nbsp;&nbsp;(" + Lib.formatElapsedSeconds(diffInSRound) + " after start date)&nbsp;</TD>");
		response.println("</TR>");
	
		// Default URL text, replaced below when a request header with a target path exists.
		String urlString = dataRecord.getInfoText();
	
		// prefer the full request line of the failed URL over the record's info text
		boolean testDone = false;	
		if (failedUrl != null) {
			HttpRequestHeader requestHeader = failedUrl.getRequestHeaderObject();
			if (requestHeader != null) {
				if (requestHeader.getTargetPath() != null) {
					StringBuffer tmp_sb = new StringBuffer(128);		
					if (requestHeader.isHttpProxyRequest() == false) {
						tmp_sb.append(requestHeader.getHttpRequestMethod() + " ");
						tmp_sb.append("http");
						if (requestHeader.useSSL()) tmp_sb.append("s");
						tmp_sb.append("://");
						tmp_sb.append(requestHeader.getTargetHost());
						tmp_sb.append(":");
						tmp_sb.append(requestHeader.getTargetPort());
						tmp_sb.append(requestHeader.getTargetPath());
					} else {
						tmp_sb.append(requestHeader.getHttpRequestMethod() + " ");
			    		tmp_sb.append(requestHeader.getTargetPath());	
					} 
				
					urlString = tmp_sb.toString();
					testDone = true;
				}
			}
		}	
			
		response.println("<TR>");
		// The data record index is shown as given, while the failure number is shown starting at
		// 1. For example, failureInfoIndex 0 appears as "Err 1".
		response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;URL&nbsp;[" + dataRecordIndex + "]&nbsp;/&nbsp;Err&nbsp;" + (failureInfoIndex + 1) + ":&nbsp;</TD>");
		response.print("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;<B>" + Lib.toHtmlText(urlString) + "</B>");
		if (failedUrl != null) {
			response.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
			// Only when getStatusType() returns 10 is the status number a link to the HTTP status
			// code help; otherwise it is printed as plain text.
			if (failedUrl.getStatusType() == 10) {
				response.print("&nbsp;<A HREF=\"javascript:PopupHelpHttpStatusCode('" + failedUrl.getStatus() + "')\" TITLE=\"Received HTTP Status Code - Help\" CLASS=\"smallFormText\"><B>" + failedUrl.getStatus() + "</B></A>&nbsp;");
			} else {
				response.print("&nbsp;" + failedUrl.getStatus() + "&nbsp;");
			}   
			response.print("(" + HttpTestURL.httpStatusToString(failedUrl.getStatus()) + ")");
		}
		response.println("&nbsp;</TD>");
		response.println("</TR>");
		
		if (failedUrl != null) {	
			response.println("<TR>");
			response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;URL Exec Step:&nbsp;</TD>");
			response.print("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print(  "<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + HttpTestURL.executionStepToString(failedUrl.getExecutionStep()).toLowerCase() + "&nbsp;&nbsp;</TD>");
			response.print(  "<TD NOWRAP CLASS=\"smallFormText\"><A HREF=\"javascript:PopupHelpUrlExecStep()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"URL Exec Step - Help\"></A></TD>");  	
			response.print(  "<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
		} 
			
		// The error text row links down to the errorLog anchor written near the end of the page.
		if (failureInfo.getErrorText() != null) {	
			response.println("<TR>");
			response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\">&nbsp;<A HREF=\"#errorLog\" CLASS=\"smallFormText\">Error Log</A>&nbsp;<A HREF=\"#errorLog\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueDown.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"Error Log\"></A>&nbsp;</TD>");
			response.println("<TD NOWRAP " + unstyledBorderS + " CLASS=\"smallFormText\" BGCOLOR=\"#EEA9A9\">&nbsp;<B>" + Lib.toHtmlText(failureInfo.getErrorText()) + "</B>&nbsp;</TD>");
			response.println("</TR>");
		} 
			
		response.println("</TABLE></TD></TR>"); 
		response.println("</TABLE>");
		
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");	
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;&nbsp;<B>Error Type:</B>&nbsp;</TD>");						
		// When there is no failed URL, the error type cell stays empty, but the explanation link
		// is still written.
		response.println("<TD NOWRAP CLASS=\"smallFormText\"><B><FONT COLOR=RED>" + (failedUrl != null ? failedUrl.getErrorTypeString() : "") + "</FONT></B>&nbsp;</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\"></TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Help</B>: <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpErrorExplanation('" + execAgentId + "','" + jobId + "','" + dataRecordIndex + "','" + failureInfoIndex + "')\"><B>Error Explanation</B></A></TD>");
		response.println("</TR></TABLE>");
			
		if (failedUrl != null) {
			// The shortcut link is offered only for status 200 with content whose type starts with
			// text/html or image. The comparison ignores case.
			if (failedUrl.getStatus() == 200) { 
				if (failedUrl.hasContent()) { 
					String contentType = failedUrl.getContentType();
					if (contentType != null) {
						if ((contentType.toLowerCase().startsWith("text/html")) ||
						    (contentType.toLowerCase().startsWith("image"))) {
							String argument = "?execAgentId=" + execAgentId + "&jobId=" + jobId + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&direct=1";
							// The window name is unique per failure. For example, agent 3, job 7,
							// record 12, failure 0 gives "rtDispErr3x7x12x0".
							String target = "rtDispErr" + execAgentId + "x" + jobId + "x" + dataRecordIndex + "x" + failureInfoIndex;
							String link = "javascript:PopupDisplayHtmlResponseContent('" + argument + "','" + target + "')";
							response.println("&nbsp;&nbsp;<A HREF=\"" + link + "\" CLASS=\"smallFormText\">Display Response in Web Browser</A><BR>");
						}
					}
				} 
			}
		}			
			
		if (failedUrl != null) {
			response.println("&nbsp;<BR>");
		
			// test if request content is multipart
			String multipartHttpBoundary = null;
			
			// ********************
			// show HTTP REQUEST HEADER
			// ********************
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#BBBBBB\">");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>HTTP Request Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
			response.println("</TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
			// The raw header bytes are turned into a String with the platform default charset.
			byte[] requestHeaderB = failedUrl.getRequestHeader();		
			if (requestHeaderB == null) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">[no data available]</TD>");
				response.println("</TR>");
			} else {
				String requestHeader = new String(requestHeaderB);
				// The delimiters are "\r" and "\n" as separate characters, and StringTokenizer
				// drops empty tokens, so blank lines are skipped and the numbering counts only
				// lines that have text.
				StringTokenizer st = new StringTokenizer(requestHeader,"\r\n"); 
				String token = null;
				String lcToken = null;				
				int lineNr = 0;	
				while (st.hasMoreTokens()) {
					response.println("<TR BGCOLOR=\"#EEEEEE\">");
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + (lineNr+1) + "&nbsp;</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;");
					// The first header line, the request line, is shown in bold.
					if (lineNr == 0) response.print("<B>");
					token = st.nextToken();
					response.print(Lib.toHtmlText(token));
					if (lineNr == 0) response.print("</B>");
					response.println("&nbsp;</TD>"); 
					response.println("</TR>");
					
					// test if request content is multipart
					lcToken = token.toLowerCase();
					// While the header lines are rendered, the multipart boundary is also picked
					// up. The search runs on the lower-case copy, but the substring is taken from
					// the original token, so the boundary keeps its case. For example,
					// "Content-Type: multipart/form-data; boundary=AbC" yields "AbC".
					if (lcToken.startsWith("content-type")) {
						// An index above 10 requires the media type to appear after the field
						// name, not at the start of the line.
						if (lcToken.indexOf("multipart/form-data") > 10) {
							// example: "Content-Type: multipart/form-data; boundary=---------------------------7d428e243026e"
							int idx = lcToken.indexOf("boundary");
							
							if (idx != -1) {
								multipartHttpBoundary = token.substring(lcToken.indexOf("=",idx) + 1);
								multipartHttpBoundary = multipartHttpBoundary.trim();
							}
						}
					}

					lineNr++;
				}
			}
			response.println("</TABLE></TD></TR>");
			response.println("</TABLE>");
		
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
		
			// ********************
			// show HTTP REQUEST CONTENT
			// ********************
			
			byte[] requestContentB = failedUrl.getRequestContent();
			if (requestContentB != null) {
				response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
				response.println("<TR BGCOLOR=\"#BBBBBB\">");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>HTTP Request Content</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
				response.println("</TR>");
				
				// The boundary found above only picks the branch: without one, the body is parsed
				// as URL-encoded form parameters; with one, it is split into multipart fragments.
				if (multipartHttpBoundary == null) {
				
					// *** no multi-part ***
				
					response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
					
					// The name and value vectors are read in parallel by position, so the value
					// vector must be at least as long as the name vector.
					HttpCgiParamHandler httpCgiParamHandler = new HttpCgiParamHandler(new String(requestContentB));
					Vector paramNameVector = httpCgiParamHandler.getParamNameVector();
					Vector paramValueVector = httpCgiParamHandler.getParamValueVector();
						
					String paramName = null;
					String paramValue = null;
					
					String outLine = null;
						
					for (int i=0; i<paramNameVector.size(); i++) {
						paramName = (String) paramNameVector.elementAt(i);
						paramValue = (String) paramValueVector.elementAt(i);
						
						outLine = paramName + " = " + paramValue;
						
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
						response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + (i+1) + "&nbsp;</TD>");
						// Each parameter is written as "name = value", one numbered row per
						// parameter, passed through SssiGetDataRecordDetails.htmlToHtml.
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + SssiGetDataRecordDetails.htmlToHtml(outLine,false) + "&nbsp;</TD>");
						response.println("</TR>");
					}
					response.println("</TABLE></TD></TR>");
			
				} else {
			
					// *** multi-part ***				
					
					response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
					
					// The raw body bytes are split into fragments. Each fragment is one table row,
					// and the rows are numbered starting at 1.
					RequestDispositionBuffer rdBuffer = new RequestDispositionBuffer(requestContentB);
					
					Vector fragmentVector = rdBuffer.getFragmentVector();
					
					String multipartFragmentNrS = null;
					String multipartFragmentContentTypeS = null;
					StringTokenizer tmp_st = null;
					byte[] b = null;
					// tmp_S keeps the most recent text fragment, so a binary fragment can take its
					// content type from the header line just before it.
					String tmp_S = null; // last text fragment, may hold the content type of the next binary fragment
					String tmp_tmp_S = null;
					
					for (int i=0; i<fragmentVector.size(); i++) {
						b = (byte[]) fragmentVector.elementAt(i);
						
						// An empty fragment is written as a blank numbered row, so the row numbers
						// stay aligned with the fragment positions.
						if (b.length == 0) {
							// show empty lines, i.e. part of the multipart header						
							
							response.println("<TR BGCOLOR=\"#EEEEEE\">");
							response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
							response.println("<TD>&nbsp;</TD>");
							response.println("</TR>");
						} else {
						
							// Text fragments are shown escaped and also remembered in tmp_S for
							// the next binary fragment.
							if (Lib.isAsciiContent(b)) {
								tmp_S = new String(b);
							
								response.println("<TR BGCOLOR=\"#EEEEEE\">");
								response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");	
								response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(tmp_S) + "&nbsp;</TD>");	
								response.println("</TR>");
							} else {

								// generate link for binary data
															
								// get content type
								multipartFragmentNrS = "" + i;
								// Reset for each binary fragment, so a type found for an earlier
								// fragment is never carried over.
								multipartFragmentContentTypeS = null;
								if (tmp_S != null) {
									// The type is taken only if the last text fragment is a
									// Content-Type line. For example, "Content-Type: image/png"
									// splits on space, colon and semicolon into "Content-Type" and
									// "image/png", and the second token becomes "IMAGE/PNG".
									if (tmp_S.toLowerCase().startsWith("content-type")) {
										tmp_st = new StringTokenizer(tmp_S," :;");
										tmp_st.nextToken();
										if (tmp_st.hasMoreTokens()) {
											multipartFragmentContentTypeS = tmp_st.nextToken().toUpperCase();
										}
									}
								}
		
								// The link passes the fragment position starting at 0, while the
								// row shows it starting at 1. For example, row 5 links to
								// multipartFragmentNr=4.
								tmp_tmp_S = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetRequestWeblet?execAgentId=" + execAgentId + "&jobId=" + jobId + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&multipartFragmentNr=" + multipartFragmentNrS;
							
								// The upper-cased type is passed along so the request weblet can
								// learn it from the URL.
								if (multipartFragmentContentTypeS != null) tmp_tmp_S += "&contentType=" + multipartFragmentContentTypeS;
								
								// display image
								if (multipartFragmentContentTypeS != null && multipartFragmentContentTypeS.startsWith("IMAGE")) {
									// Image fragments get direct=1 and are embedded inline through
									// an IMG tag; other binary fragments get a download link with
									// their size.
									tmp_tmp_S += "&direct=1";
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");									
									response.println("<TD><IMG SRC=\"" + tmp_tmp_S + "\"></TD>");
									response.println("</TR>");
								// display other binary content	
								} else {
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");									
									response.print("<TD NOWRAP>&nbsp;<A HREF=\"" + tmp_tmp_S + "\"><B>[download binary data]</B></A>&nbsp;(");
									if (multipartFragmentContentTypeS != null) response.print(Lib.toHtmlText(multipartFragmentContentTypeS) + "&nbsp;");
									// The size is the length of the fragment in bytes, formatted
									// by Lib.formatInt.
									response.print("" + Lib.formatInt(b.length) + " bytes" + ")");
									response.println("&nbsp;</TD>");
									response.println("</TR>");	
								}					
							}
							
						}
					}
					response.println("</TABLE></TD></TR>");
					
				}
				response.println("</TABLE>");
				
				response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
			}	

			// The dynaTrace settings are read from disk once per page, before the header loop, and
			// decide whether dynaTrace header values become links.
			WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
			
			// ********************
			// show HTTP RESPONSE HEADER
			// ********************
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#BBBBBB\">");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>HTTP Response Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10></TD>");
			response.println("</TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");		
			// A null header vector means no response header was received; in that case a single
			// placeholder row is written.
			Vector headerV = failedUrl.getHeader();
			if (headerV == null) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">[no response header data received]</TD>");
				response.println("</TR>");
			} else {
				for (int i=0; i<headerV.size(); i++) {	
					String headerLine = (String) headerV.elementAt(i);
					
					String dynaTraceLink = null;
					
					if (dynaTraceSetup.getEnableDynaTraceOnGUI()) {
						// colonIndex greater than 0 skips lines without a colon and lines that
						// start with one. For example, "dynaTrace: abc" splits into the name
						// "dynaTrace" and the value "abc".
						int colonIndex = headerLine.indexOf(":");
						if (colonIndex > 0) {
							String headerFieldName = headerLine.substring(0,colonIndex).trim();
							String headerFieldValue = headerLine.substring(colonIndex+1).trim();
							if (headerFieldName.equalsIgnoreCase("dynaTrace")) {
								// The value is Base64 encoded for CGI, so it can travel safely
								// inside the JavaScript string argument and then the query string
								// of the popup URL.
								String headerFieldValueB64 = Base64Encoder.encodeForCGI(headerFieldValue);
								// The label uses the same numbering as the summary row. For
								// example, record 12 with failure index 0 gives "URL [12], Error
								// 1".
								String errorIndexS = "URL [" + dataRecordIndex + "], Error " + (failureInfoIndex+1);
								dynaTraceLink = "dynaTrace: <A HREF=\"javascript:PopupStartDynaTraceClientCommand('" + errorIndexS + "','" + failedUrl.getTotalTime() + "','" + headerFieldValueB64 + "')\" TITLE=\"Call dynaTrace Diagnostics Client\">" + Lib.toHtmlText(headerFieldValue) + "</A>";
							}
						}
					}
					
					response.println("<TR BGCOLOR=\"#EEEEEE\">");
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + (i+1) + "&nbsp;</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;");
					// The first response header line, the status line, is shown in bold.
					if (i == 0) response.print("<B>");
					
					if (dynaTraceLink == null) {
						response.print(Lib.toHtmlText(headerLine));
					} else {
						response.print(dynaTraceLink);
					}	
					
					if (i == 0) response.print("</B>");
					response.println("&nbsp;</TD>");
					response.println("</TR>");
				}
			}
			response.println("</TABLE></TD></TR>");
			response.println("</TABLE>");			
			
			// ********************
			// show HTTP RESPONSE CONTENT
			// ********************
			response.println("<A NAME=\"httpResponseContent\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></A><BR>");
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");		
			response.println("<TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP>");
	
			// URL to display response content in web browser
			String argument = "?execAgentId=" + execAgentId + "&jobId=" + jobId + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&direct=1";
			// The display and download links differ only in direct=1 and in the window name
			// prefix; both call the same JavaScript helper and so go to the same download weblet.
			String target = "rtDispErr" + execAgentId + "x" + jobId + "x" + dataRecordIndex + "x" + failureInfoIndex;
			String link = "javascript:PopupDisplayHtmlResponseContent('" + argument + "','" + target + "')";
		
			// URL to download response content
			String downloadArgument = "?execAgentId=" + execAgentId + "&jobId=" + jobId + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex;
			String downloadTarget = "rtDownErr" + execAgentId + "x" + jobId + "x" + dataRecordIndex + "x" + failureInfoIndex;
			String downloadLink = "javascript:PopupDisplayHtmlResponseContent('" + downloadArgument + "','" + downloadTarget + "')";
			
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0><TR BGCOLOR=\"#BBBBBB\">");
			response.print("<TD NOWRAP CLASS=\"smallFormText\">");
			response.print("&nbsp;<B>HTTP Response Content</B>&nbsp;");
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
			// The byte count is shown only when content exists.
			if (failedUrl.hasContent()) response.print("&nbsp;(" + failedUrl.getContentLength() + " Bytes)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			response.println("</TD>");		

			String contentType = failedUrl.getContentType();
			if (contentType != null) {
				// An in-browser display link is offered only for text/html; the Download link
				// below is written in every case.
				if ((contentType.toLowerCase().startsWith("text/html"))) {
					response.println("<TD CLASS=\"smallFormText\"><A HREF=\"" + link + "\" CLASS=\"smallFormText\" TITLE=\"Display Received Content in Web Browser\"><B>Display in Web Browser</B></A></TD>");
					response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
				} 	
			}
			
			// download link for the received content
			response.println("<TD CLASS=\"smallFormText\">&nbsp;<A HREF=\"" + downloadLink + "\" CLASS=\"smallFormText\" TITLE=\"Download Received Content\"><B>Download</B></A>&nbsp;</TD>");
			
			response.println("</TR></TABLE>");
			response.println("</TD></TR>");
			
			// When there is no content, a placeholder row is written; otherwise the content is
			// shown as an image, as a binary note, or as numbered text lines.
			if (failedUrl.hasContent() == false) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">[no response content data received]</TD>");
				response.println("</TR>");
			} else {	
				if (failedUrl.isAsciiContent() == false) {

					// nullToBlank keeps the startsWith test from failing when the content type is
					// missing; a missing type counts as not an image.
					String contentTypeS = nullToBlank(failedUrl.getContentType());
					if (contentTypeS.toLowerCase().startsWith("image")) {
						// The same URL as the display link, embedded directly as an image source.
						String imageUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetDownloadWeblet" + "?execAgentId=" + execAgentId + "&jobId=" + jobId + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&direct=1";
						
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
						response.println("<TD NOWRAP><TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD><IMG SRC=\"" + imageUrl + "\"></TD></TR></TABLE></TD>");
						response.println("</TR>");
					} else {
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">[binary content data]</TD>");
						response.println("</TR>");
					}
				} else {
					response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>");
				
					Vector jobContentStringVector = failedUrl.getContentStringVector();
					// HtmlSearchResult marks the lines that match searchString, which is null when
					// no search is active, and returns the formatted lines to print.
					HtmlSearchResult htmlSearchResult = new HtmlSearchResult(jobContentStringVector,searchString);
					Vector formattedResultVector = htmlSearchResult.getFormattedResult();
					int lastIndex = htmlSearchResult.getMatchCount();
				
					String tmp_S = null;
				
					response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
					response.println("<TR BGCOLOR=\"#EEEEEE\">");
					response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">");
					// Line numbers are printed in one cell and the content in a second cell, with
					// one BR per line in each. The rows line up only when both loops print the
					// same number of lines.
					for (int i=0; i<jobContentStringVector.size(); i++) {
						response.print("&nbsp;");
						// Matching lines get red, bold numbers, which shows where the search
						// string was found.
						if (htmlSearchResult.matchLine(i)) response.print("<B><FONT COLOR=\"RED\">");
						response.print("" + (i+1));
						if (htmlSearchResult.matchLine(i)) response.print("</B></FONT>");
						response.print("&nbsp;<BR>");
					}
					response.println("</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">");
					for (int i=0; i<formattedResultVector.size(); i++) {
						tmp_S = (String) formattedResultVector.elementAt(i);
						response.print(tmp_S);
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
			response.println("&nbsp;<BR>[no URL data available]<BR>");
		}
		
		response.println("<HR SIZE=1>");
		response.print("<A NAME=\"errorLog\" CLASS=\"smallFormText\"><B>Error Log :</B></A>");
		response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1>"); 
		response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\" CLASS=\"smallFormText\">top of page</A><BR>");
		
		// A null log vector prints a placeholder. An empty one prints nothing, because PRE is
		// opened only at the first line and closed only after the last.
		LogVector logVector = failureInfo.getLogVector();
		if (logVector != null) {
			Vector logVec = logVector.getLog();
			String logLine = null;
			for (int i=0; i<logVec.size(); i++) {
				logLine = (String) logVec.elementAt(i);
				if (i == 0) response.print("<PRE CLASS=\"smallFormText\">");
				response.print(Lib.toHtmlText(logLine));
				// A newline is written after every line but the last, which is followed by the
				// closing PRE tag instead.
				if (i < logVec.size()-1) {
					response.println();
				} else {
					response.println("</PRE>");
				}
			}
		} else {
			response.println("&nbsp;<BR>[no error log available]<BR>");
		}
		
		response.println("<P>");
				
		// close HTML
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * Turns null into an empty string so that string methods can be called on the result without
	 * checking.
	 */
	private static String nullToBlank(String s) {
		if (s == null) return "";
		return s;
	}
	
}
