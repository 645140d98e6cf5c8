/*
 * Serves a popup page that runs a dynaTrace command-line tool and shows the result. Each call of
 * execute reads WebAdminDynaTraceSetup from disk and branches on the "action" request parameter.
 * Every branch that renders a page first writes the shared header and the button bar, then runs an
 * ExecDynaTraceCommandlineTool with a numeric argument, prints its outcome, and ends with
 * htmlFooter. The "ask" actions render forms whose hidden action field posts a matching "do"
 * action back to the same request path. Profile names travel between requests Base64-encoded with
 * encodeForCGI and are decoded with decodeForCGI.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Holds no fields, so requests share state only through the setup file that execute reads on each
 * call.
 */
public class PopupDirectoryNavigatorDynaTraceWeblet implements HttpdWebletInterface {
	/**
	 * Writes the page head, opens the body through SssiGetHtmlBody.htmlBody, defines the
	 * JavaScript popup functions that the toolbar links call, and draws the title bar with its
	 * Setup and Close icons. It must run before any body content, because htmlFooter only closes
	 * the BODY and HTML tags that this method and htmlBody leave open.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: dynaTrace Recording</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		// The link colour attributes are handed to SssiGetHtmlBody together with the request, and
		// its return value is printed as the opening body tag.
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorDynaTraceRecording.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupWindowClose() {");
		// Focus goes back to the opener window only if it still exists and is open, and then the
		// popup closes itself.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");
		response.println("function PopupWindowDynaTraceSetup() {");
		// The window name "DynaTraceSetup" is fixed, so repeated clicks load the setup weblet into
		// the same named window.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDynaTraceSetupWeblet\", \"DynaTraceSetup\", \"width=820,height=570,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - dynaTrace Recording</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			response.println("<TR>");
				response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDynaTraceSetup()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/dynaTraceActiveIcon.gif\" TITLE=\"dynaTrace Setup\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
				response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
				response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
				response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			response.println("</TR>");
			response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
			response.println("<TR>");
				response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Setup</SPAN></TD>");
				response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
				response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
				response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			response.println("</TR>");
			response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
	}
	
	/**
	 * Each branch of execute calls this just before it returns, and so does the fall-through for
	 * an unmatched action, so every page is closed the same way.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * Returns an attribute suffix that starts with a space, so it can be appended directly after
	 * an option's closing quote. For example, true gives <OPTION VALUE="x" SELECTED>, and false
	 * leaves the tag unchanged.
	 */
	private String selected(boolean flag) {
		if (flag == false) return "";
		return " SELECTED";
	}
	
	/**
	 * Works like selected but for submit buttons: true appends " DISABLED" and false appends
	 * nothing.
	 */
	private String disabled(boolean flag) {
		if (flag == false) return "";
		return " DISABLED";
	}

	/**
	 * The request's action value picks exactly one branch below. Each matched branch writes its
	 * section and the footer and then returns, so later branches are never reached.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		// The setup is read before any branch runs, so the default profile, the server name and
		// the credentials match what is currently saved on disk.
		WebAdminDynaTraceSetup dynaSetup = WebAdminDynaTraceSetup.readFromDisk();
		// Matching is case-insensitive. A value that matches no branch produces only the header,
		// the button bar and the footer.
		String action = request.getParameterString("action");

		// setDefaultProfile is handled before any output. It saves the decoded profile as the
		// default and rereads the setup, so the profile list shows the arrow on the newly saved
		// profile. It then rewrites action to listProfiles, so the request continues into that
		// branch.
		if (action.equalsIgnoreCase("setDefaultProfile") == true) {
				String profileName = Base64Decoder.decodeForCGI(request.getParameterString("profileB64"));
				dynaSetup.setCmdToolDefaultProfile(profileName);
				dynaSetup.writeToDisk();
				dynaSetup = WebAdminDynaTraceSetup.readFromDisk();
				action = "listProfiles";
		}
		
		htmlHeader(request, response);

		// Start and Stop are disabled when the stored username or password is empty. Status and
		// List Profiles stay enabled either way.
		boolean showDisabled = false;
		if (dynaSetup.getCmdToolUsername().length() == 0 || dynaSetup.getCmdToolPassword().length() == 0)
			showDisabled = true;
		
		// Each button sits in its own small form, and each form posts its hidden action value back
		// to request.getRequest(), which re-enters execute.
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD NOWRAP>");
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"getRecordingStatus\">");
		response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Display Recording Status\">");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
		response.println("<TD NOWRAP>");
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"listProfiles\">");
		response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"List Profiles\">");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
		response.println("<TD NOWRAP>");
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"askStartRecording\">");
		response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Start Recording\"" + disabled(showDisabled) + ">");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
		response.println("<TD NOWRAP>");
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"askStopRecording\">");
		response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Stop Recording\"" + disabled(showDisabled) + ">");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</FORM>");
		response.println("<HR SIZE=1>");

		// Runs the tool with argument 1 and reports getRecordingStateToString for the configured
		// server. After that it prints the command, the error output and the standard output, each
		// escaped with Lib.toHtmlText.
		if (action.equalsIgnoreCase("getRecordingStatus") == true) {
		    ExecDynaTraceCommandlineTool cmd = new ExecDynaTraceCommandlineTool(1);
		    cmd.execute();

			response.println("<B>dynaTrace Recording Status on " + dynaSetup.getCmdToolServerName() + "&nbsp;:&nbsp;&nbsp;<FONT COLOR=\"RED\">" + cmd.getRecordingStateToString() + "</FONT></B><BR>");
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
			response.println("<HR SIZE=1>");
			
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommand()) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandError()) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandOutput()) +"</PRE>");
			
			htmlFooter(response);
			return;
		}
		
		// Runs the tool with argument 2, which is the same argument every branch uses before it
		// reads getProfiles, and renders the returned names as a table of links.
		if (action.equalsIgnoreCase("listProfiles") == true) {
		    ExecDynaTraceCommandlineTool cmd = new ExecDynaTraceCommandlineTool(2);
		    cmd.execute();
		    
		    String [] profiles = cmd.getProfiles();
		    // An empty array prints a placeholder line instead of an empty table.
		    if (profiles.length == 0) {
				response.println("<B>[No dynaTrace Profiles]</B><BR>");
			}
			else {
				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse:collapse;\">");
				String cellFormat = "style=\"padding-left:4px; padding-right:4px; padding-top:2px; padding-bottom:2px; border-width:1px; border-color:black; border-style:solid;\"";
				response.println("<TR><TD NOWRAP " + cellFormat + " BGCOLOR=\"#DDDDDD\"><B>dynaTrace Profiles on " + dynaSetup.getCmdToolServerName() + "</B></TD></TR>");
				for (int i = 0; i < profiles.length; i++) {
					// Each link carries the profile name Base64-encoded for CGI, so characters
					// such as spaces or '&' survive as a single query value. Clicking it re-enters
					// execute through the setDefaultProfile step at the top.
					String setProfileRequest = request.getRequest() + "?action=setDefaultProfile&profileB64=" + Base64Encoder.encodeForCGI(profiles[i]);
					String arrow = "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 TITLE=\"Current Default Profile\">&nbsp;";
					// compareTo gives an exact, case-sensitive match. Only the stored default
					// profile gets the red arrow; every other row gets a spacer of the same 11x10
					// size so the names stay aligned.
					if (profiles[i].compareTo(dynaSetup.getCmdToolDefaultProfile()) != 0) arrow = "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=10>&nbsp;";
					response.println("<TR><TD NOWRAP " + cellFormat + ">" + arrow + "<A HREF=\"" + setProfileRequest + "\" TITLE=\"Set As Default Profile\">" + Lib.toHtmlText(profiles[i]) + "</A></TD></TR>");
				}
				response.println("</TABLE>");
			}

			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
			response.println("<HR SIZE=1>");
			
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommand()) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandError()) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandOutput()) +"</PRE>");
			
			htmlFooter(response);
			return;
		}
		
		// Loads the profile list with argument 2 and builds a select list that preselects the
		// stored default, plus a session name field. Submitting posts doStartRecording, while
		// Cancel sends a GET to the same path with no action field.
		if (action.equalsIgnoreCase("askStartRecording") == true) {
			response.println("<FORM style=\"display: inline\" name=\"askStartRecordingForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doStartRecording\">");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP><B>Start Recording for Profile:</B>&nbsp;&nbsp;</TD>");
		    ExecDynaTraceCommandlineTool cmd = new ExecDynaTraceCommandlineTool(2);
		    cmd.execute();
		    
		    String [] profiles = cmd.getProfiles();
			response.print("<TD NOWRAP><SELECT NAME=\"recordingProfileB64\">");
			for (int i = 0; i < profiles.length; i++) {
				// The option value is the encoded name that doStartRecording decodes, and the
				// visible label is the escaped plain name.
				response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" + selected(profiles[i].compareTo(dynaSetup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
			}
			response.println("</SELECT></TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Session Name:</B>&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"sessionName\" SIZE=40 MAXLENGTH=128></TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"&gt;&gt; Start Recording\"></TD>");
			response.println("</TR></TABLE>");
			response.println("</FORM>");
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
			response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Cancel\">");
			response.println("</FORM>");
			
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			// The form's name "askStartRecordingForm" exists so this script can place the cursor
			// in the session name field.
			response.println("document.askStartRecordingForm.sessionName.focus();");
			response.println("// -->");
			response.println("</script>");

			htmlFooter(response);
			return;
		}
		
		// Decodes the chosen profile and trims the session name. The tool is run with argument 3
		// after its inputs are set, because execute is called only after the setters.
		if (action.equalsIgnoreCase("doStartRecording") == true) {
			String profile = Base64Decoder.decodeForCGI(request.getParameterString("recordingProfileB64"));
			String sessionName = request.getParameterString("sessionName").trim();
			
		    ExecDynaTraceCommandlineTool cmd = new ExecDynaTraceCommandlineTool(3);
		    cmd.setRecordingProfile(profile);
		    // A name that is empty after trimming is never passed to the tool, so setSessionName
		    // is called only with text the user actually typed.
		    if (sessionName.length() > 0) cmd.setSessionName(sessionName);
		    cmd.execute();
		    
			response.print("<B>Start Recording initiated for Profile <FONT COLOR=\"RED\">" + Lib.toHtmlText(profile) + "</FONT> on " + dynaSetup.getCmdToolServerName() + "</B>");
			String realSessionName = cmd.getRealSessionName();
			// A null real session name is reported in red as "[already started ???]" rather than
			// as an error.
			if (realSessionName != null) response.print("<B>, Session Name = <FONT COLOR=\"RED\">" + Lib.toHtmlText(realSessionName) + "</FONT></B>");
			else response.print("&nbsp;&nbsp;<B><FONT COLOR=\"RED\">[already started ???]</FONT></B>");
			response.println("<BR>");
			
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
			response.println("<HR SIZE=1>");

			String cmdString = cmd.getCommand();
			// Before the command text is displayed, every occurrence of the configured password in
			// it is replaced with "******".
			cmdString = Lib.replaceTextPattern(cmdString, dynaSetup.getCmdToolPassword(), "******", 0);
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmdString) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandError()) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandOutput()) +"</PRE>");
			
			htmlFooter(response);
			return;
		}

		// Mirrors askStartRecording but has no session name field and no focus script. Submitting
		// posts doStopRecording with the selected encoded profile.
		if (action.equalsIgnoreCase("askStopRecording") == true) {
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doStopRecording\">");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP><B>Stop Recording for Profile:</B>&nbsp;&nbsp;</TD>");
		    ExecDynaTraceCommandlineTool cmd = new ExecDynaTraceCommandlineTool(2);
		    cmd.execute();
		    
		    String [] profiles = cmd.getProfiles();
			response.print("<TD NOWRAP><SELECT NAME=\"recordingProfileB64\">");
			for (int i = 0; i < profiles.length; i++) {
				response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" + selected(profiles[i].compareTo(dynaSetup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
			}
			response.println("</SELECT></TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"&gt;&gt; Stop Recording\"></TD>");
			response.println("</TR></TABLE>");
			response.println("</FORM>");
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
			response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Cancel\">");
			response.println("</FORM>");

			htmlFooter(response);
			return;
		}
		
		// Decodes the profile and runs the tool with argument 4 and no session name. The result is
		// reported the same way as a start, but a null session name shows "[already stopped ???]".
		if (action.equalsIgnoreCase("doStopRecording") == true) {
			String profile = Base64Decoder.decodeForCGI(request.getParameterString("recordingProfileB64"));
			
		    ExecDynaTraceCommandlineTool cmd = new ExecDynaTraceCommandlineTool(4);
		    cmd.setRecordingProfile(profile);
		    cmd.execute();
		    
			response.print("<B>Stop Recording initiated for Profile <FONT COLOR=\"RED\">" + Lib.toHtmlText(profile) + "</FONT> on " + dynaSetup.getCmdToolServerName() + "</B>");
			String realSessionName = cmd.getRealSessionName();
			if (realSessionName != null) response.print("<B>, Session Name = <FONT COLOR=\"RED\">" + Lib.toHtmlText(realSessionName) + "</FONT></B>");
			else response.print("&nbsp;&nbsp;<B><FONT COLOR=\"RED\">[already stopped ???]</FONT></B>");
			response.println("<BR>");
			
			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
			response.println("<HR SIZE=1>");

			String cmdString = cmd.getCommand();
			// The password is masked the same way as in the start branch before the command is
			// echoed.
			cmdString = Lib.replaceTextPattern(cmdString, dynaSetup.getCmdToolPassword(), "******", 0);
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmdString) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandError()) +"</PRE>");
			response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmd.getCommandOutput()) +"</PRE>");
			
			htmlFooter(response);
			return;
		}
		
		// unknown action
		
		htmlFooter(response);
	}
}
