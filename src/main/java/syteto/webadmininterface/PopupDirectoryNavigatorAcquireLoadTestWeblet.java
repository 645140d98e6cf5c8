/*
 * Renders the popup page shown when a load test job has finished on a remote exec agent, and
 * copies selected job files into the local project directory when that page's form is posted back.
 * execute decodes the project file path and the agent and job ids from the request and writes the
 * page header. It fetches the remote job directory listing, then calls acquireFiles, which
 * downloads every file checked on the previous post. It then renders the listing as checkboxes
 * inside a form that posts back to the same request path with the same hidden parameters. Optional
 * dynaTrace controls appear only while recording is active. The job's entry in
 * WebAdmin.jobPerformanceTable is removed at the end of each render.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Declares no fields, so each call works only from the request, the shared exec agent connection
 * list and WebAdmin's static tables.
 */
public class PopupDirectoryNavigatorAcquireLoadTestWeblet implements HttpdWebletInterface {

	/**
	 * Builds the whole page in one pass, in order: header, heading, acquisition of posted files,
	 * file table, optional logo, cluster warning, dynaTrace controls, buttons, directory summary,
	 * footer. The first request carries no acquireFile_ parameters, so acquireFiles copies nothing
	 * and only the selection form is shown.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {

		// Setup is read from disk on every request, so changes to the dynaTrace settings take
		// effect on the next page load.
		WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();

		String filePathB64 = request.getParameter("filePathB64");
		// Path of the project file the job was started from; its parent directory becomes the
		// target for acquired files.
		String localFilePath = new Base64Decoder(filePathB64, true).processString();

		String remoteAgentId = null;
		String programParamsB64 = null;

		request.getParameterString("action");

		// Stays -1 when no execAgentId parameter is sent, and the connection lookups below then
		// use -1 as the id.
		long execAgentId = -1;
		remoteAgentId = request.getParameter("execAgentId");
		if (remoteAgentId != null) execAgentId = Long.valueOf(remoteAgentId);
		int jobId = request.getParameterAsInt("jobId");
		programParamsB64 = request.getParameterString("programParamsB64");
		new Base64Decoder(programParamsB64, true).processString();

		File localFile = new File(localFilePath);
		String name = localFile.getName();

		// For a zipped load test program the heading uses the class name found inside the archive
		// rather than the archive's own file name.
		if (PopupDirectoryNavigatorMime.isZipFile(name)) {
			PopupDirectoryNavigatorMimeZippedLoadTestProgram mimeZippedLoadTestProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(localFile);
			name = mimeZippedLoadTestProgram.getClassName();
		}

		// strip the ".class" extension
		String fileViewName = name.substring(0, name.length()-6);

		// The header has to be written before acquireFiles runs, because the close-timer script it
		// emits calls PopupWindowCloseOnly, which the header defines.
		htmlHeader(request, response);

		ExecAgentConnectDataList execAgentConnectDataList = WebAdmin.getExecAgentConnectDataList();
		ExecAgentConnectDataItem execAgentConnectDataItem = null;

		response.println("<SPAN CLASS=\"subtit\">"+Lib.toHtmlText(fileViewName)+": Test Completed"+"&nbsp;&nbsp;-&nbsp;&nbsp;"+execAgentConnectDataList.getDataItem(execAgentId).getDescription()+" / Job "+jobId+"</SPAN><BR>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

		execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentId);

		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		// Job input data is needed further down, for the cluster member id that decides whether
		// the warning is shown.
		ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(jobId);

		// The listing is fetched before acquireFiles runs, so the table shows the remote files as
		// they were before this request's copies.
		ExecAgentJobFileItem jobDirectoryLookupArray[] = execAgentNetCmd.getJobDirectoryLookup(jobId);

		boolean loadPrxFileToAnalyseLoadtest = false;
		if (request.getParameterAsInt("loadPrxFileToAnalyseLoadTest") == 1) loadPrxFileToAnalyseLoadtest = true;

		// The target directory is the parent of the decoded project file; a path
		// "proj/x/Test.class" gives "proj/x".
		File directory = new File(localFilePath);
		directory = directory.getParentFile();
		int acquireCount = acquireFiles(request, response, execAgentId, jobId, directory, loadPrxFileToAnalyseLoadtest);

		// The form posts to this page's own request path, and the hidden fields repeat the current
		// parameters so that the next request rebuilds the same page and acquires the checked
		// files.
		response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\""+filePathB64+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"remoteJobCompleted\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\""+jobId+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\""+programParamsB64+"\">");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP VALIGN=TOP><TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP>&nbsp;<B>File</B>&nbsp;</TD>");
		response.println("<TD NOWRAP>&nbsp;<B>Size</B>&nbsp;</TD>");
		response.println("<TD NOWRAP>&nbsp;<B>Modified</B>&nbsp;</TD>");
		response.println("</TR>");

		MD5 md5 = null;
		String targetName = null;


		// Each row's checkbox is named acquireFile_ plus its index, and its value is the remote
		// file name; acquireFiles matches only on the name prefix and uses the value.
		for (int i=0; i < jobDirectoryLookupArray.length; i++) {


			StringBuffer urlOfFile = new StringBuffer();
			urlOfFile.append("/syteto/execagent/ExecAgentDownloadJobFileWeblet");
			urlOfFile.append("?execAgentId="+execAgentId);
			urlOfFile.append("&jobId="+jobId);
			urlOfFile.append("&fileName="+jobDirectoryLookupArray[i].getFileName());

			boolean isHyperlink = true;
			// Files ending in ".class" or ".prxres" get no browser link; of these, ".prxres" names
			// are shown in bold.
			if (jobDirectoryLookupArray[i].getFileName().endsWith(".class") || jobDirectoryLookupArray[i].getFileName().endsWith(".prxres")) {
				isHyperlink = false;
			}

			response.println("<TR BGCOLOR=\"#EEEEEE\">");
			// Files that PopupDirectoryNavigatorMime classifies as performance data start out
			// checked.
			response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"acquireFile_"+i+"\" VALUE=\""+jobDirectoryLookupArray[i].getFileName()+"\""+checked(PopupDirectoryNavigatorMime.isPerformanceData(jobDirectoryLookupArray[i].getFileName()))+">&nbsp;</TD>");

			if (isHyperlink) {
				// The window target is derived from the MD5 of the download URL, so opening the
				// same file again reuses its popup while different files open in separate windows.
				md5 = new MD5(urlOfFile.toString());
				md5.calc();
				targetName = "target" + md5.toString();

				String link = "javascript:PopupDisplayFileInWebBrowser('"+urlOfFile.toString()+"','"+targetName+"')";
				response.println("<TD NOWRAP>&nbsp;<A HREF=\""+link+"\">"+jobDirectoryLookupArray[i].getFileName()+"</A>&nbsp;</TD>");
			}
			else {
				if (jobDirectoryLookupArray[i].getFileName().endsWith(".prxres")) {
					response.println("<TD NOWRAP>&nbsp;<B>"+jobDirectoryLookupArray[i].getFileName()+"</B>&nbsp;</TD>");
				}
				else {
					response.println("<TD NOWRAP>&nbsp;"+jobDirectoryLookupArray[i].getFileName()+"&nbsp;</TD>");
				}
			}
			response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(jobDirectoryLookupArray[i].getFileSize())+"&nbsp;</TD>");
			response.println("<TD NOWRAP>&nbsp;"+ZoneTime.dateToShortString(new Date(jobDirectoryLookupArray[i].getLastModified()), false)+"&nbsp;</TD>");
			response.println("</TR>");
		}

		response.println("</TABLE></TD>");


		// The service provider logo column is added only when the connection item carries a
		// service provider ticket.
		if (execAgentConnectDataItem.getServiceProviderTicket() != null) {
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
			response.println("<TD NOWRAP VALIGN=TOP>");
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			response.println("<IMG SRC=\"/syteto/webadmininterface/ServiceProviderLogoImageWeblet?connectDataItemId="+execAgentConnectDataItem.getId()+"\"><BR>");
			response.println("</TD>");
		}

		response.println("</TR></TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

		// Any cluster member local id other than -1 marks this job as a single cluster member, and
		// only then is the warning shown.
		if (execAgentJob.getClusterMemberLocalId() != -1) {
			response.println("<FONT COLOR=\"RED\"><I>Warning: this is as single test result of a cluster job member which should not be acquired at this level. Suggestion: acquire the merged test result of all cluster members at cluster job level.</I></FONT><BR>");
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
		}

		// check if dynaTrace is switched on
		if (dynaTraceSetup.getEnableDynaTraceOnGUI() && dynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {
			// query the recording state
			ExecDynaTraceCommandlineTool dynaTraceCommandlineTool = new ExecDynaTraceCommandlineTool(1);
			// Both dynaTrace commands run synchronously while the page is being built; the profile
			// list is fetched only when the first call reports recording state 1.
			dynaTraceCommandlineTool.execute();

			if (dynaTraceCommandlineTool.getRecordingState() == 1) {
				// ok, lets create a control list with all running dynaTrace profiles
				dynaTraceCommandlineTool = new ExecDynaTraceCommandlineTool(2);
				dynaTraceCommandlineTool.execute();
				String[] profiles = dynaTraceCommandlineTool.getProfiles();

				response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0><TR>");
				response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=CHECKBOX NAME=\"stopDynaTraceRecording\" VALUE=\"1\" CHECKED>&nbsp;</TD>");
				response.println("<TD NOWRAP>&nbsp;Stop dynaTrace Recording for Profile&nbsp;</TD>");
				response.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
				for (int i=0; i < profiles.length; i++) {
					// Profiles are sent Base64-encoded for CGI, which acquireFiles reverses with
					// decodeForCGI; the option equal to the configured default profile is
					// preselected.
					response.print("<OPTION VALUE=\""+Base64Encoder.encodeForCGI(profiles[i])+"\""+selected(profiles[i].compareTo(dynaTraceSetup.getCmdToolDefaultProfile()) == 0)+">"+Lib.toHtmlText(profiles[i])+"</OPTION>");
				}
				response.println("</SELECT></TD>");
				response.println("</TR></TABLE>");
				response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
			}
		}


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=SUBMIT style=\"font-weight:bold\" TITLE=\"Acquire Load Test Result\" VALUE=\"&gt;&gt; Acquire Selected Files\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		// Both checkboxes start checked, so a plain submit opens the analysis popup for
		// performance files and schedules the window to close.
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"loadPrxFileToAnalyseLoadTest\" VALUE=\"1\" CHECKED>Load *.prxres File on Analyse Load Test Menu</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"closeWindow\" VALUE=\"1\" CHECKED>Close window after acquire</TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD>");
		response.println("</TR>");
		response.println("<TR>");
		// The count is the number of files written during this same request, so the message
		// appears only on the page returned after a submit.
		if (acquireCount > 0) {
			// acquire successfull
			response.println("<TD COLSPAN=3 NOWRAP><FONT COLOR=RED>"+acquireCount+" File(s) acquired - click on \"Refresh\" in Project Navigator</FONT></TD>");
		}
		else response.println("<TD COLSPAN=3>&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

		response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><B>&nbsp;Remote Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP>&nbsp;"+execAgentNetCmd.getJobDirectory(jobId)+"&nbsp;&nbsp;(Exec Agent: "+execAgentConnectDataList.getDataItem(execAgentId).getAgentHost()+")&nbsp;</TD></TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><B>&nbsp;Local Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP>&nbsp;"+Lib.toHtmlText(String.valueOf(directory))+"&nbsp;&nbsp;(Project Navigator)&nbsp;</TD></TR>");
		response.println("</TABLE>");
		response.println("</TD></TR></TABLE>");

		response.println("</FORM>");

		// Drops this job's cached performance entry, keyed by job id and connection item, from the
		// shared table on every render, whether or not any files were acquired.
		String jobPerformanceTableKey = ExecAgentPerformanceSet.getKey(jobId, execAgentConnectDataList.getDataItem(execAgentId));
		WebAdmin.jobPerformanceTable.remove(jobPerformanceTableKey);

		htmlFooter(response);
	}

	/**
	 * Writes the document head, the body tag from SssiGetHtmlBody and the JavaScript helpers that
	 * the links and the scripts emitted later call by name, then the title bar with the Help, Jobs
	 * and Close icons.
	 */
	private void htmlHeader(final HttpRequest request, final HttpResponse response) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Project Navigator - Execute Load Test</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println( SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request) );

		response.println("<script type=\"text/javascript\">");
		response.println("window.focus();");

		// A resizeWindow value of "down", in any letter case, shrinks the popup to 800 by 485
		// pixels.
		if (request.getParameterString("resizeWindow").equalsIgnoreCase("down")) {
			response.println("window.resizeTo(800,485);");
		}

		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringLoadtestResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");

		response.println("");
		response.println("function PopupDisplayJobs() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("");
		// Returns focus to the opener window when it is still open before closing;
		// PopupWindowCloseOnly below closes without that step and is the one the close timer uses.
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");

		response.println("function PopupWindowCloseOnly() {");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");

		response.println("function PopupDisplayFileInWebBrowser(urlOfFile, target) {");
		response.println("F = window.open(urlOfFile, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("// -->");
		response.println("</script>");

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Execute Load Test</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");
	}

	/**
	 * Closes the body and html elements opened by htmlHeader.
	 */
	private void htmlFooter(final HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * Returns the attribute with a leading space so it can be appended directly after a quoted
	 * VALUE.
	 */
	private static String checked(boolean isChecked) {
		if (isChecked) return(" CHECKED"); else return("");
	}


	/**
	 * Same pattern as checked, for option elements.
	 */
	private static String selected(boolean isSelected) {
		if (isSelected == false) return(""); else return(" SELECTED");
	}


	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. Appending the separator keeps a sibling such as "/data/proj2/a" from matching base
	 * "/data/proj". The directory itself, whose canonical path lacks the trailing separator, also
	 * yields false.
	 */
	static boolean isInsideDirectory(File directory, File file) throws IOException {
		String base = directory.getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}


	/**
	 * Does all the copying for one post and returns the number of files written, which execute
	 * shows in its status line. Any optional scripts it emits land in the page body before the
	 * form.
	 */
	private int acquireFiles(HttpRequest request, HttpResponse response, long execAgentId, int jobId, File directory, boolean loadPrxFileToAnalyseLoadtest) throws IOException {
		int acquireCount = 0;
		ExecAgentConnectDataList execAgentConnectDataList = WebAdmin.getExecAgentConnectDataList();
		ExecAgentConnectDataItem execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentId);
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
		String[] parameterNames = null;
		String parameterValue = null;
		byte[] fileContent = null;

		// stop dynaTrace recording
		if (request.getParameterAsInt("stopDynaTraceRecording") == 1) {
			String profileName = Base64Decoder.decodeForCGI(request.getParameterString("dynaTraceProfileB64"));
			ExecDynaTraceCommandlineTool dynaTraceCommandlineTool = new ExecDynaTraceCommandlineTool(4);
			dynaTraceCommandlineTool.setRecordingProfile(profileName);
			dynaTraceCommandlineTool.execute();
		}

		// scan through the list of parameters and look for checked files
		parameterNames = request.getParameterNames();
		// Visits every request parameter and treats only those named with the acquireFile_ prefix
		// as file selections, so unchecked boxes, which browsers do not send, are simply absent.
		for (int i=0; i < parameterNames.length; i++) {
			if (parameterNames[i].startsWith("acquireFile_")) {
				// found a file which should be downloaded
				parameterValue = request.getParameter(parameterNames[i]);
				// The value arrives from the form, so the resolved path is checked against the
				// target directory and any name that resolves outside it, such as "../x", is
				// skipped without counting.
				File file = new File(directory.getPath()+WebAdmin.fileSeparator+parameterValue);
				if (!isInsideDirectory(directory, file)) continue;

				// The whole remote file is held in memory before it is written.
				fileContent = execAgentNetCmd.acquireJobFile(jobId, parameterValue);

				// FileOutputStream creates the local file or truncates an existing one, so a
				// repeated acquire overwrites the previous copy.
				BufferedOutputStream dataOutputStream = new BufferedOutputStream(new FileOutputStream(file));
				dataOutputStream.write(fileContent);
				dataOutputStream.close();
				acquireCount++;

				// One analysis popup script is emitted for each acquired performance file when the
				// load option was posted; all of them use the same window name "AnalyseLoadtest".
				if (loadPrxFileToAnalyseLoadtest && PopupDirectoryNavigatorMime.isPerformanceData(parameterValue)) {
					// ok, directly open Analyse Load Test popup window
					String fileB64 = Base64Encoder.encodeForCGI(file.getPath());

					response.println("<script type=\"text/javascript\">");
					response.println("<!--");

					response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64="+fileB64+"\", \"AnalyseLoadtest\", \"width=1010,height=500,resizable=yes\");");

					response.println("// -->");
					response.println("</script>");
				}

				// This runs once per acquired file, so several files produce several identical
				// five-second close timers.
				if (request.getParameterAsInt("closeWindow") == 1) {
					// ok, close the window after 5 seconds
					response.println("<script type=\"text/javascript\">");
					response.println("<!--");
					response.println("window.setTimeout(\"PopupWindowCloseOnly()\", 5000);");
					response.println("// -->");
					response.println("</script>");
				}


			}
		}

		return(acquireCount);
	}

}
