/*
 * Renders an HTML table that lists every failure in a chosen range of performance data records for
 * one job on an exec agent. The records and the job's start time come from the agent through
 * ExecAgentNetCmd. Each failure row links back to this same weblet with action=doSelect and the
 * row's record and failure indices. On such a request the row is highlighted, and a script scrolls
 * to its anchor and loads the detail weblet into the parent frame's SelectedLiveErrorIframeHref.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.io.File;

/**
 * Holds no fields, so every request is handled only from its own parameters and the agent's
 * replies.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet implements HttpdWebletInterface {


	/**
	 * Reads the job and range parameters, fetches the records and snapshot from the agent, and
	 * writes one table row per failure.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {

		String filePathB64       = request.getParameter("filePathB64");      // Base64 encoded
		String filePath          = (new Base64Decoder(filePathB64, true)).processString();
		String execAgentIdString = request.getParameter("execAgentId");
		// Stays -1 when the request has no execAgentId parameter, and that value is then used for
		// both the agent lookup and the links.
		long execAgentId         = -1;
		if (execAgentIdString != null) {
			execAgentId = Long.valueOf(execAgentIdString).longValue();
		}
		int jobId                = request.getParameterAsInt("jobId");
		String programParamsB64  = request.getParameterString("programParamsB64");  // Base64 encoded
		String programParams     = (new Base64Decoder(programParamsB64, true)).processString();

		File fileObj = new File(filePath);
		String className = fileObj.getName();
		if (PopupDirectoryNavigatorMime.isZipFile(className)) {
			className = new syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram(fileObj).getClassName();
		}
		className = className.substring(0, className.length()-6);

		int     dataRecordIndexStart = request.getParameterAsInt("dataRecordIndexStart");
		int     dataRecordIndexEnd   = request.getParameterAsInt("dataRecordIndexEnd");
		
		int     selectedDataRecordIndex     = request.getParameterAsInt("selectedDataRecordIndex");
		int     selectedFailureIndex        = request.getParameterAsInt("selectedFailureIndex");

		// Parameters shared by every link this page builds, so the row links and the detail frame
		// address the same file, agent, job and program.
		String baseQueryString = "?"
			+ "filePathB64=" + filePathB64
			+ "&execAgentId=" + execAgentId
			+ "&jobId=" + jobId
			+ "&programParamsB64=" + programParamsB64
			;

		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", request));

		// Opens a command channel to the agent registered under execAgentId; both data fetches
		// below go through it.
		ExecAgentConnectDataItem execAgentConnectData = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectData);

		PerformanceDataRecord[] performanceDataRecords = execAgentNetCmd.getSelectedDataRecords(jobId, dataRecordIndexStart, dataRecordIndexEnd);
		// Each early exit still closes BODY and HTML, so the frame receives a complete page.
		if (performanceDataRecords == null) {
			response.println("<B>[No Data]</B>");
			response.println("</BODY>");
			response.println("</HTML>");
			return;
		}

		ExecAgentPerformanceData jobPerformanceSnapshot = execAgentNetCmd.getJobPerformanceSnapshot(jobId);
		if (jobPerformanceSnapshot == null) {
			response.println("<B>[No Data]</B>");
			response.println("</BODY>");
			response.println("</HTML>");
			return;
		}

		// Failure times below are shown as offsets from this value.
		long testStartDate = jobPerformanceSnapshot.getTestStartDate();

		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP COLSPAN=2 CLASS=\"smallFormText\">&nbsp;<B>Test</B>&nbsp;</TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Time Offset</B>&nbsp;</TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Error Type</B>&nbsp;</TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL</B>&nbsp;</TD>");
		response.println("</TR>");

		// The range is inclusive at both ends; start 40 and end 42 reads array slots 0, 1 and 2.
		for (int dataRecordIndex = dataRecordIndexStart; dataRecordIndex <= dataRecordIndexEnd;dataRecordIndex++) {
			// The fetched array is indexed from zero, so the record index is shifted by the range
			// start.
			PerformanceDataRecord performanceDataRecord = performanceDataRecords[dataRecordIndex - dataRecordIndexStart];

			// Records whose data type is not 1 are skipped and produce no row.
			if (performanceDataRecord.getDataType() != 1) {
				continue;
			}

			PerformanceDataRecordFailureInfo[] failureInfoArray = performanceDataRecord.getFailureInfo();

			if (failureInfoArray.length > 0) {

				for (int f = 0;f < failureInfoArray.length;f++) {
					// Anchor names such as d41f0 are unique per record and failure, and the
					// doSelect script jumps to them.
					String anchorName = "d" + dataRecordIndex + "f" + f;

					// A row is highlighted only when both the record index and the failure index
					// match the selection.
					if ((dataRecordIndex == selectedDataRecordIndex) &&
					    (f               == selectedFailureIndex)) {
						response.println("<TR BGCOLOR=\"#F0C9C9\">");
					} else {
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
					}

					HttpTestURL thisHttpTestURL = performanceDataRecord.getFailedUrl(failureInfoArray[f]);

					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\"><A NAME=\"" + anchorName + "\">&nbsp;</A>[" + dataRecordIndex + "]</TD>");

					// Builds this page's own address with the current range and the row's indices,
					// so following the link redraws the same list with this failure selected.
					String baseHrefSelect = request.getRequest() + baseQueryString
							+ "&dataRecordIndexStart=" + dataRecordIndexStart
							+ "&dataRecordIndexEnd="   + dataRecordIndexEnd
							+ "&action=doSelect"
							+ "&selectedDataRecordIndex=" + dataRecordIndex
							+ "&selectedFailureIndex=" + f
							;

					response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">");
					response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					response.print("<TD>&nbsp;</TD>");
					response.print("<TD>" + (f + 1) + "</TD>");
					response.print("<TD>&nbsp;</TD>");
					// The only call to detailIcon passes false, so the small icon is used.
					response.print("<TD>" + detailIcon(baseHrefSelect, "Error Detail", false) + "</TD>");
					response.print("<TD>&nbsp;</TD>");
					response.print("</TR></TABLE>"); response.println("</TD>");

					// Milliseconds since the test start are divided by 1000 and rounded, so 12,400
					// ms shows as 12 seconds and 12,500 ms as 13.
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatElapsedSeconds(Math.round((failureInfoArray[f].getFailureDate().getTime() - testStartDate) / 1000f)) + "&nbsp;</TD>");
					String errorTypeTextSelectedText = "";
					if ((dataRecordIndex == selectedDataRecordIndex) &&
					    (f               == selectedFailureIndex)) {
						errorTypeTextSelectedText = " BGCOLOR=\"#EEA9A9\"";
					}
					// Falls back to "---" when the failed URL lookup or its error type throws, for
					// example on a null URL.
					String errorTypeText = "---";
					try {
						errorTypeText = performanceDataRecord.getFailedUrl(failureInfoArray[f]).getErrorTypeString();
					} catch (Exception e) {
						/* nop */
					}
					response.println("<TD NOWRAP CLASS=\"smallFormText\"" + errorTypeTextSelectedText + ">&nbsp;" + errorTypeText + "&nbsp;</TD>");
					// Starts from the record's own info text and is replaced only when the failed
					// URL carries a request header with a target path.
					String infoText = performanceDataRecord.getInfoText();
					boolean infoFound = false;

					if (thisHttpTestURL != null) {
						HttpRequestHeader httpRequestHeader = thisHttpTestURL.getRequestHeaderObject();
						if (httpRequestHeader != null) {
							if (httpRequestHeader.getTargetPath() != null) {
								StringBuffer infoTextBuffer = new StringBuffer(128);
								if (! httpRequestHeader.isHttpProxyRequest()) {
									infoTextBuffer.append(httpRequestHeader.getHttpRequestMethod() + " ");
									infoTextBuffer.append("http");
									if (httpRequestHeader.useSSL()) {
										infoTextBuffer.append("s");
									}
									infoTextBuffer.append("://");
									infoTextBuffer.append(httpRequestHeader.getTargetHost());
									infoTextBuffer.append(":");
									infoTextBuffer.append(httpRequestHeader.getTargetPort());
									infoTextBuffer.append(httpRequestHeader.getTargetPath());
								} else {
									infoTextBuffer.append(httpRequestHeader.getHttpRequestMethod() + " ");
									infoTextBuffer.append(httpRequestHeader.getTargetPath());
								}
								infoText = infoTextBuffer.toString();
								infoFound = true;
							}
						}
					}
					response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(infoText) + "&nbsp;</TD>");
					response.println("</TR>");
				}
			}

		}

		response.println("</TABLE>");


		// Only requests from a row's detail link carry action=doSelect, so a plain load draws the
		// list without touching the detail frame.
		if (request.getParameterString("action").equalsIgnoreCase("doSelect")) {
			// This script does two things:
			// 1) It moves the cursor into the specified anchor, to make the selected anchor visible
			// 2) It updates the iframe with the error detail display (set href target)
			String selectedIframeHref = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet"
					+ "?filePathB64=" + filePathB64
					+ "&execAgentId=" + execAgentId
					+ "&jobId=" + jobId
					+ "&programParamsB64=" + programParamsB64
					+ "&dataRecordIndex=" + selectedDataRecordIndex
					+ "&failureInfoIndex=" + selectedFailureIndex;
			
			response.println("<script type=\"text/javascript\">");

			response.println("<!--");
			// Scrolls this frame to the selected row's anchor so the highlighted failure is
			// visible.
			response.println("window.location.href = \"#d" + selectedDataRecordIndex + "f" + selectedFailureIndex + "\";");
			// The detail address is escaped before it goes into the double-quoted script string.
			response.println("parent.SelectedLiveErrorIframeHref.location.href = \"" + escapeJavaScriptString(selectedIframeHref) + "\";");
			response.println("// -->");

			response.println("</script>");
			
		}
		
		response.println("</BODY>");
		response.println("</HTML>");
	}


	/**
	 * Builds a linked 11x11 details icon; large picks the selected variant of the image, and the
	 * href is attribute-escaped because it carries request parameters.
	 */
	private static String detailIcon(String href, String text, boolean large) {
		String gifName = "smallDetails.gif";
		if (large) {
			gifName = "smallDetailsSelected.gif";
		}
		return "<A HREF=\"" + escapeHtmlAttribute(href) + "\">"
			+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + gifName + "\" WIDTH=11 HEIGHT=11 TITLE=\"" + text + "\" BORDER=0>"
			+ "</A>";
	}


	/**
	 * Replaces the five characters &, <, >, double quote and single quote with entities so the
	 * value cannot end the quoted attribute; other characters pass through unchanged.
	 */
	private static String escapeHtmlAttribute(String value) {
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}


	private static String escapeJavaScriptString(String value) {
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only ASCII letters and digits are kept here; non-ASCII letters fall through to the
			// escape branch.
			if (Character.isLetterOrDigit(c) && c < 128) {
				sb.append(c);
			} else if ("?&=/+-_.:,;%#".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

}
