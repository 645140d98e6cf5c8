/*
 * Serves a popup admin page that edits the dynaTrace integration settings held by
 * WebAdminDynaTraceSetup and runs the dynaTrace command-line tool against the configured server.
 * Each request reloads the setup from disk and, for the saveValues, resetValues and
 * setDefaultProfile actions, changes it, writes it back and reloads it again. It then emits the
 * page header and a script that updates the opener window's dynaTrace icon. Next it either renders
 * a result or prompt page for one tool action and returns early, or renders the full settings
 * form. Every form and link posts back to the same request path with an "action" parameter, so
 * that parameter alone moves the user between pages, and profile names travel Base64-encoded
 * through encodeForCGI and decodeForCGI.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.File;
import java.io.IOException;

/**
 * Holds no fields, so everything a request needs comes from the setup file and the request
 * parameters; concurrent requests share only what WebAdminDynaTraceSetup persists on disk.
 */
public class PopupDirectoryNavigatorDynaTraceSetupWeblet implements HttpdWebletInterface {

    // Implements HttpdWebletInterface
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
        // The setup is read at the start of every request, so each page begins from the persisted
        // values rather than from state kept between requests.
        WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();
        // One value selects the branch: the three saving actions fall through to the settings
        // form, while the five tool actions further down each write their own page and return
        // before the form.
        String action = request.getParameterString("action");
        // Stays null unless one of the saving actions below wrote the setup; the Apply row at the
        // bottom of the form uses it to decide whether to show the "saved to file" message.
        File writtenFile = null;

        // saveValues comes from the settings form, and the parameter names read here must match
        // the NAME attributes that form emits, or the field is read under the wrong name.
        if (action.equalsIgnoreCase("saveValues")) {
            // The checkbox submits the value 1 when ticked, and a browser sends nothing for an
            // unticked box, so any result other than 1 turns the option off.
            boolean enableDynaTrace = (request.getParameterAsInt("enableDynaTraceOnGUI") == 1);
            // Values are trimmed so that stray spaces pasted around a path, server name or
            // password are not stored; a field submitted empty is stored as an empty string.
            String diagnosticsClientCmd = request.getParameterString("startDiagnosticsClientCmd").trim();
            String clientWorkingDirectory = request.getParameterString("diagnosticsClientWorkingDirectory").trim();
            String searchPurePathArg = request.getParameterString("searchPurePathArg").trim();
            String showPurePathArg = request.getParameterString("showPurePathArg").trim();
            String cmdAppendix = request.getParameterString("diagnosticsClientCmdAppendix").trim();
            String commandlineToolCmd = request.getParameterString("startCommandlineToolCmd").trim();
            String serverName = request.getParameterString("cmdToolServerName").trim();
            String username = request.getParameterString("cmdToolUsername").trim();
            String password = request.getParameterString("cmdToolPassword").trim();
            String defaultProfile = request.getParameterString("cmdToolDefaultProfile").trim();

            // Every setting is overwritten with what the form submitted, which is why the form
            // prefills every input, including the password, with the stored value.
            setup.setEnableDynaTraceOnGUI(enableDynaTrace);
            setup.setStartDiagnosticsClientCmd(diagnosticsClientCmd);
            setup.setDiagnosticsClientWorkingDirectory(clientWorkingDirectory);
            setup.setSearchPurePathArg(searchPurePathArg);
            setup.setShowPurePathArg(showPurePathArg);
            setup.setDiagnosticsClientCmdAppendix(cmdAppendix);
            setup.setStartCommandlineToolCmd(commandlineToolCmd);
            setup.setCmdToolServerName(serverName);
            setup.setCmdToolUsername(username);
            setup.setCmdToolPassword(password);
            setup.setCmdToolDefaultProfile(defaultProfile);
            // writeToDisk returns the file it wrote; keeping it lets the form report the absolute
            // path below.
            writtenFile = setup.writeToDisk();
            // Re-reading after the write makes the rest of the page show exactly what was
            // persisted, including any change made while writing or reading.
            setup = WebAdminDynaTraceSetup.readFromDisk();
        }

        // Resets all settings to the defaults set by applyDefaultValues and persists them the same
        // way as a save, so the form afterwards shows the defaults and the saved-file note.
        if (action.equalsIgnoreCase("resetValues")) {
            setup.applyDefaultValues();
            writtenFile = setup.writeToDisk();
            setup = WebAdminDynaTraceSetup.readFromDisk();
        }

        // Reached from a profile link on the listProfiles page; after saving, control falls
        // through to the settings form rather than back to the list, so the new default shows in
        // the Default Profile field.
        if (action.equalsIgnoreCase("setDefaultProfile")) {
            String profileB64 = request.getParameterString("profileB64");
            // The profile name arrives Base64-encoded for URL use and is decoded before storing,
            // so names containing spaces, ampersands or other reserved characters come back
            // intact.
            String profile = Base64Decoder.decodeForCGI(profileB64);

            setup.setCmdToolDefaultProfile(profile);
            writtenFile = setup.writeToDisk();
            setup = WebAdminDynaTraceSetup.readFromDisk();
        }

        // The header is written only after any save has finished, so the setup used by the icon
        // script and the branches below already reflects this request's change.
        htmlHeader(request, response);

        // ************************************************************
        // Update DynaTrace icon
        // ************************************************************
        String iconFile = "/syteto/webadmininterface/htdocs/dynaTraceActiveIcon.gif";

        // The opener's icon is recomputed on every request, so toggling the enable checkbox and
        // pressing Apply updates the main window without reloading it.
        if (setup.getEnableDynaTraceOnGUI() == false) iconFile = "/syteto/webadmininterface/htdocs/dynaTraceInactiveIcon.gif";
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        // The guard stops a script error when the popup was opened directly or its opener window
        // has since been closed; the opener page must contain an image named dynaTraceIcon for the
        // swap to work.
        response.println("if (window.opener && !window.opener.closed) opener.document.dynaTraceIcon.src = '" + iconFile + "';");
        response.println("// -->");
        response.println("</script>");

        // ###################################################
        // Get recording status
        // ###################################################
        if (action.equalsIgnoreCase("getRecordingStatus")) {
            // The tool is constructed with mode 1 and must run execute() before any of its getters
            // are read, since the state, command, error and output shown below all come from that
            // run.
            ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(1);
            tool.execute();

            // The server name comes from the saved setup and is HTML-escaped like every other
            // setup or tool value written into the page.
            response.println("<B>dynaTrace Recording Status on " + Lib.toHtmlText(setup.getCmdToolServerName()) + "&nbsp;:&nbsp;&nbsp;<FONT COLOR=\"RED\">" + tool.getRecordingStateToString() + "</FONT></B><BR>");

            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            // This Continue button submits a GET with no fields to the same path.
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Continue\">");
            response.println("</FORM><BR>");

            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
            response.println("<HR SIZE=1>");
            // The exact command, its error stream and its standard output are shown below the rule
            // so a failing tool call can be diagnosed from the page; each is escaped so tool
            // output cannot inject markup.
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommand()) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandError()) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandOutput()) + "</PRE>");
            htmlFooter(response);
            return;  // ******************************* RETURN ***********************
        }

        // ###################################################
        // List Profiles
        // ###################################################
        if (action.equalsIgnoreCase("listProfiles")) {
            // Mode 2 is the same mode both recording prompts use to fill their profile menus;
            // getProfiles is read only after execute has run.
            ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(2);
            tool.execute();

            String[] profiles = tool.getProfiles();

            // An empty profile array produces a single placeholder line instead of a table with
            // only a header row.
            if (profiles.length == 0) {
                response.println("<B>[No dynaTrace Profiles]</B><BR>");
            } else {
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse:collapse;\">");
                String cellStyle = "style=\"padding-left:4px; padding-right:4px; padding-top:2px; padding-bottom:2px; border-width:1px; border-color:black; border-style:solid;\"";
                response.println("<TR><TD NOWRAP " + cellStyle + " BGCOLOR=\"#DDDDDD\"><B>dynaTrace Profiles on " + Lib.toHtmlText(setup.getCmdToolServerName()) + "</B></TD></TR>");

                for (int i = 0; i < profiles.length; i++) {
                    // Each profile name is Base64-encoded into the link, which triggers the
                    // setDefaultProfile action above; for example a name with a space or ampersand
                    // would otherwise break the query string.
                    String href = request.getRequest() + "?action=setDefaultProfile&profileB64=" + Base64Encoder.encodeForCGI(profiles[i]);
                    String defaultProfileIcon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 TITLE=\"Current Default Profile\">&nbsp;";

                    // compareTo returns 0 only for an exact, case-sensitive match with the stored
                    // default; every other row gets a same-sized 11 by 10 spacer in place of the
                    // arrow so the names stay aligned.
                    if (profiles[i].compareTo(setup.getCmdToolDefaultProfile()) != 0)
                        defaultProfileIcon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=10>&nbsp;";

                    // The visible name is HTML-escaped separately from the Base64 value in the
                    // link, because one goes into markup and the other into a URL.
                    response.println("<TR><TD NOWRAP " + cellStyle + ">" + defaultProfileIcon + "<A HREF=\"" + href + "\" TITLE=\"Set As Default Profile\">" + Lib.toHtmlText(profiles[i]) + "</A></TD></TR>");
                }

                // The table is closed only when it was opened, which happens only when at least
                // one profile was returned.
                response.println("</TABLE>");
            }

            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Continue\">");
            response.println("</FORM><BR>");

            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
            response.println("<HR SIZE=1>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommand()) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandError()) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandOutput()) + "</PRE>");
            htmlFooter(response);
            return;  // ******************************* RETURN ***********************
        }

        // ###################################################
        // Ask user for Start Recording
        // ###################################################
        if (action.equalsIgnoreCase("askStartRecording")) {
            // The form is named so the script at the end of this branch can reach its sessionName
            // field; submitting it posts doStartRecording with recordingProfileB64 and
            // sessionName.
            response.println("<FORM style=\"display: inline\" name=\"askStartRecordingForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doStartRecording\">");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP><B>Start Recording for Profile:</B>&nbsp;&nbsp;</TD>");

            // Pull down menu for profiles from server
            ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(2);
            // Listing profiles runs the command-line tool synchronously, so this prompt page is
            // delayed by however long the tool takes to answer.
            tool.execute();

            String[] profiles = tool.getProfiles();

            response.print("<TD NOWRAP><SELECT NAME=\"recordingProfileB64\">");
            for (int i = 0; i < profiles.length; i++) {
                // The option whose name exactly matches the stored default profile is
                // pre-selected; if none matches, the browser selects the first option as HTML does
                // by default.
                response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" +
                        selected(profiles[i].compareTo(setup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) +
                        "</OPTION>");
            }

            response.println("</SELECT></TD>");
            response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Session Name:</B>&nbsp;&nbsp;</TD>");
            // The session name is optional: the doStartRecording branch passes it to the tool only
            // when it is non-empty after trimming.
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
            // Focus goes to the session name field so the user can type immediately and press
            // Enter to submit.
            response.println("document.askStartRecordingForm.sessionName.focus();");
            response.println("// -->");
            response.println("</script>");

            htmlFooter(response);
            return;  // ******************************* RETURN ***********************
        }

        // ###################################################
        // Start Recording
        // ###################################################
        if (action.equalsIgnoreCase("doStartRecording")) {
            // Reverses the Base64 encoding applied to the option values in the askStartRecording
            // menu.
            String profileB64 = request.getParameterString("recordingProfileB64");
            String profile = Base64Decoder.decodeForCGI(profileB64);
            String sessionName = request.getParameterString("sessionName").trim();
            ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(3);

            // The profile and the optional session name must be set on the tool before execute(),
            // which uses mode 3 for this start request.
            tool.setRecordingProfile(profile);

            // An empty session name is not passed on, so the tool runs without one rather than
            // with a blank value.
            if (sessionName.length() > 0)
                tool.setSessionName(sessionName);

            tool.execute();
            // This line reports that the start was requested, not that it succeeded; the outcome
            // is judged from the session name read back below.
            response.print("<B>Start Recording initiated for Profile <FONT COLOR=\"RED\">" + Lib.toHtmlText(profile) + "</FONT> on " + Lib.toHtmlText(setup.getCmdToolServerName()) + "</B>");

            // A null session name from the tool is reported as possibly already started instead of
            // being treated as an error.
            String realSessionName = tool.getRealSessionName();

            if (realSessionName != null)
                response.print("<B>, Session Name = <FONT COLOR=\"RED\">" + Lib.toHtmlText(realSessionName) + "</FONT></B>");
            else
                response.print("&nbsp;&nbsp;<B><FONT COLOR=\"RED\">[already started ???]</FONT></B>");

            response.println("<BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Continue\">");
            response.println("</FORM><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
            response.println("<HR SIZE=1>");

            // Display command line without password.
            String cmdWithoutPwd = Lib.replaceTextPattern(tool.getCommand(), setup.getCmdToolPassword(), "******", 0);

            // The stored password is replaced with six asterisks before the command is shown, so
            // the credential passed on the command line does not appear on the page.
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmdWithoutPwd) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandError()) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandOutput()) + "</PRE>");
            htmlFooter(response);
            return;  // ******************************* RETURN ***********************
        }

        // ###################################################
        // Ask user for Stop Recording
        // ###################################################
        if (action.equalsIgnoreCase("askStopRecording")) {
            // Mirrors the start prompt but posts doStopRecording and has no session name field, so
            // there is no focus script and the form needs no name.
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doStopRecording\">");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP><B>Stop Recording for Profile:</B>&nbsp;&nbsp;</TD>");

            // Pull down menu for profiles from server
            ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(2);
            // Mode 2 again supplies the profile list, and the stored default profile is
            // pre-selected in the menu below.
            tool.execute();

            String[] profiles = tool.getProfiles();

            response.print("<TD NOWRAP><SELECT NAME=\"recordingProfileB64\">");
            for (int i = 0; i < profiles.length; i++) {
                // Option values are Base64-encoded the same way as in the start prompt, because
                // doStopRecording decodes them the same way.
                response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" +
                        selected(profiles[i].compareTo(setup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) +
                        "</OPTION>");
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
            return;  // ******************************* RETURN ***********************
        }

        // ###################################################
        // Stop Recording
        // ###################################################
        if (action.equalsIgnoreCase("doStopRecording")) {
            // Reverses the Base64 encoding applied to the option values in the askStopRecording
            // menu.
            String profileB64 = request.getParameterString("recordingProfileB64");
            String profile = Base64Decoder.decodeForCGI(profileB64);
            // Mode 4 takes only the profile; unlike the start branch, no session name is set
            // before execute runs.
            ExecDynaTraceCommandlineTool tool = new ExecDynaTraceCommandlineTool(4);

            tool.setRecordingProfile(profile);
            tool.execute();
            response.print("<B>Stop Recording initiated for Profile <FONT COLOR=\"RED\">" + Lib.toHtmlText(profile) + "</FONT> on " + Lib.toHtmlText(setup.getCmdToolServerName()) + "</B>");

            // A null session name here is reported as possibly already stopped, matching the
            // wording used by the start branch.
            String realSessionName = tool.getRealSessionName();

            if (realSessionName != null)
                response.print("<B>, Session Name = <FONT COLOR=\"RED\">" + Lib.toHtmlText(realSessionName) + "</FONT></B>");
            else
                response.print("&nbsp;&nbsp;<B><FONT COLOR=\"RED\">[already stopped ???]</FONT></B>");

            response.println("<BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Continue\">");
            response.println("</FORM><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
            response.println("<HR SIZE=1>");

            // Display command line without password.
            String cmdWithoutPwd = Lib.replaceTextPattern(tool.getCommand(), setup.getCmdToolPassword(), "******", 0);

            // The command is shown with the password masked the same way as in the start branch.
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(cmdWithoutPwd) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandError()) + "</PRE>");
            response.println("<PRE class=\"smallMonospacedText\">" + Lib.toHtmlText(tool.getCommandOutput()) + "</PRE>");
            htmlFooter(response);
            return;  // ******************************* RETURN ***********************
        }

        // ***************************************************
        // Fill setup values into form
        // ***************************************************
        boolean disableRecording = (setup.getCmdToolUsername().length() == 0 || setup.getCmdToolPassword().length() == 0);

        // Reached for saveValues, resetValues, setDefaultProfile and any action matching none of
        // the branches above; the form posts saveValues, so the NAME of each input below must
        // match a parameter read in that branch.
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"saveValues\">");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse:collapse;\">");
        String cellStyle = "style=\"padding-left:4px; padding-right:4px; padding-top:2px; padding-bottom:2px; border-width:1px; border-color:black; border-style:solid;\"";
        String checkBoxCellStyle = "style=\"padding-top:2px; padding-bottom:2px; border-width:1px; border-color:black; border-style:solid;\"";
        String buttonsCellStyle = "style=\"padding-left:0px; padding-right:0px\"";

        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><B>Enable dynaTrace Options in Web Admin GUI</B></TD>");
        // checked() adds the CHECKED attribute only when the option is on, so the box shows the
        // stored state.
        response.println("<TD NOWRAP " + checkBoxCellStyle + " BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><INPUT TYPE=CHECKBOX NAME=\"enableDynaTraceOnGUI\" VALUE=\"1\"" + checked(setup.getEnableDynaTraceOnGUI()) + "></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD COLSPAN=2>&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP COLSPAN=2 style=\"padding-bottom:4px\"><B>dynaTrace Diagnostics Client</B></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#CCCCCC\"><B>Diagnostics Client Path</B></TD>");
        // Every input is prefilled with the HTML-escaped stored value, because saveValues
        // overwrites all settings and an empty field would clear the matching setting on Apply.
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#CCCCCC\"><INPUT TYPE=TEXT NAME=\"startDiagnosticsClientCmd\" VALUE=\"" + Lib.toHtmlText(setup.getStartDiagnosticsClientCmd()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><B>Diagnostics Client Working Directory</B></TD>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"diagnosticsClientWorkingDirectory\" VALUE=\"" + Lib.toHtmlText(setup.getDiagnosticsClientWorkingDirectory()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\">Search PurePath Argument</TD>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"searchPurePathArg\" VALUE=\"" + Lib.toHtmlText(setup.getSearchPurePathArg()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\">Show API for PurePath Argument</TD>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"showPurePathArg\" VALUE=\"" + Lib.toHtmlText(setup.getShowPurePathArg()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\">Diagnostics Client Command Appendix</TD>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"diagnosticsClientCmdAppendix\" VALUE=\"" + Lib.toHtmlText(setup.getDiagnosticsClientCmdAppendix()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD COLSPAN=2>&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP COLSPAN=2 style=\"padding-bottom:4px\"><B>dynaTrace Diagnostics Commandline Tool</B></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#CCCCCC\"><B>Commandline Tool Path</B></TD>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#CCCCCC\"><INPUT TYPE=TEXT NAME=\"startCommandlineToolCmd\" VALUE=\"" + Lib.toHtmlText(setup.getStartCommandlineToolCmd()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><B>dynaTrace Server</B> (Name or IP Address)</TD>");
        // The server name entered here also labels the status, profile list and recording result
        // pages.
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"cmdToolServerName\" VALUE=\"" + Lib.toHtmlText(setup.getCmdToolServerName()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><B>Username</B></TD>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"cmdToolUsername\" VALUE=\"" + Lib.toHtmlText(setup.getCmdToolUsername()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><B>Password</B></TD>");
        // The password is prefilled like the other fields so that pressing Apply without retyping
        // it keeps the stored password instead of replacing it with an empty string.
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=PASSWORD NAME=\"cmdToolPassword\" VALUE=\"" + Lib.toHtmlText(setup.getCmdToolPassword()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><B>Default Profile</B></TD>");
        // This field holds the same value that the setDefaultProfile links set and that the
        // recording menus pre-select.
        response.println("<TD NOWRAP " + cellStyle + " BGCOLOR=\"#EEEEEE\"><INPUT TYPE=TEXT NAME=\"cmdToolDefaultProfile\" VALUE=\"" + Lib.toHtmlText(setup.getCmdToolDefaultProfile()) + "\" SIZE=80 MAXLENGTH=2048></TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD COLSPAN=2>&nbsp;</TD>");
        response.println("</TR>");

        // ***************************************************
        // Buttons
        // ***************************************************
        response.println("<TR>");
        response.println("<TD NOWRAP " + buttonsCellStyle + "><INPUT TYPE=SUBMIT VALUE=\"Apply\"></TD>");
        // Only a request that wrote the setup shows the saved-file path next to Apply; otherwise
        // the cell keeps the row layout with a non-breaking space.
        if (writtenFile == null) {
            response.println("<TD NOWRAP " + buttonsCellStyle + ">&nbsp;</TD>");
        } else {
            response.println("<TD NOWRAP " + buttonsCellStyle + ">&nbsp;&nbsp;<FONT COLOR=\"RED\">Setup saved to file " + Lib.toHtmlText(writtenFile.getAbsolutePath()) + "</FONT>&nbsp;</TD>");
        }
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</FORM>");
        response.println("&nbsp;<BR>");
        response.println("<HR SIZE=1>");

        // ######################################################
        // Buttons for Retrieving dynaTrace Infos
        // ######################################################
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        // Each action button below is its own one-field form posting a hidden action value, so
        // pressing one submits none of the edited settings, and unsaved edits are lost.
        response.println("<TR>");
        response.println("<TD NOWRAP>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"resetValues\">");
        // Reset writes the defaults to disk straight away through the resetValues branch, with no
        // confirmation step.
        response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Reset / Apply Default Values\">");
        response.println("</FORM>");
        response.println("</TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");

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
        // The Start and Stop buttons are disabled when the stored username or the stored password
        // is empty; this reflects the values on disk, so new credentials take effect only after
        // Apply.
        response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Start Recording\"" + disabled(disableRecording) + ">");
        response.println("</FORM>");
        response.println("</TD>");

        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
        response.println("<TD NOWRAP>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"askStopRecording\">");
        response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Stop Recording\"" + disabled(disableRecording) + ">");
        response.println("</FORM>");
        response.println("</TD>");
        response.println("</TR>");
        response.println("</TABLE>");

        // ######################################################
        // Footer
        // ######################################################
        htmlFooter(response);
    }   // execute


    /**
     * Writes everything up to and including the opening body and title bar; execute calls it once
     * per request, before any branch output, and htmlFooter closes what it opens.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
        response.println("<HTML>");
        response.println("<HEAD>");
        // Declares ISO-8859-1 and an immediate expiry in meta tags, asking the browser to show a
        // freshly generated page on each visit.
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: dynaTrace Setup</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // The body tag comes from SssiGetHtmlBody with the given link colours and the current
        // request.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

        // *** JavaScript ***
        response.println("<script type=\"text/javascript\">");
        // These script functions back the logo, help and close icons in the title bar built below.
        response.println("<!--");
        // The popup brings itself to the front on each load, so it does not stay hidden behind the
        // opener after a form is submitted.
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorDynaTraceSetup.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        response.println("");
        // Closing focuses the opener first when it is still open, so the user returns to the main
        // window instead of whatever window lies behind.
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("return false;");
        response.println("}");
        response.println("// -->");
        response.println("</script>");

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // *** Logo ***
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

        // *** Title ***
        response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - dynaTrace Setup</SPAN></TD>");

        // *** Help Icon ***
        // *** Close (self destruct) Icon ***
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        // A nested two-row table places the help and close icons over their captions, with
        // fixed-width spacers keeping the columns aligned.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD>");

        response.println("</TR></TABLE>");
        response.println("<HR SIZE=1>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
    }   // htmlHeader


    /**
     * Closes the body and document that htmlHeader opened; each branch that returns early calls it
     * first, so every page ends closed.
     */
    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }    // htmlFooter


    /**
     * Returns the attribute with a leading space, so the caller can append it straight after the
     * preceding quoted attribute; for false it adds nothing.
     */
    private String checked(boolean isChecked) {
        if (isChecked == false) return "";
        return " CHECKED";
    }    // checked


    /**
     * Used by both recording menus; only the option matching the default profile gets the
     * leading-space SELECTED attribute.
     */
    private String selected(boolean isSelected) {
        if (isSelected == false) return "";
        return " SELECTED";
    }    // selected


    /**
     * Used for the Start and Stop buttons; true yields the leading-space DISABLED attribute, and
     * false adds nothing.
     */
    private String disabled(boolean isDisabled) {
        if (isDisabled == false) return "";
        return " DISABLED";
    }    // disabled


}   // class PopupDirectoryNavigatorDynaTraceSetupWeblet
