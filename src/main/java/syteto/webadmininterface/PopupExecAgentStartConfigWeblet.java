/*
 * Renders the popup page for one job on one exec agent. It reads the agent id, job id and action
 * from the request, asks the agent through an ExecAgentNetCmd for the job's status and input, and
 * prints a summary table. When the status is -2 it prints a form that submits back to this same
 * weblet with action "startJobNow". That second request optionally starts a recording through
 * ExecDynaTraceCommandlineTool, starts the job, and then either shows a self-closing notice or
 * auto-submits a form to PopupDirectoryNavigatorDisplayLoadTestWeblet. htmlHeader is written
 * before any body output, and each early return and the method's end call htmlFooter.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.ParseJobArgs;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.File;
import java.io.IOException;

/**
 * Popup Window: Configure Start Load Test: displays a test job configuration
 * on an execution agent and allows to start this test-job on this execution agent.
 */
public class PopupExecAgentStartConfigWeblet implements HttpdWebletInterface
{
  /**
   * Handles both the display request and the start request. The branch is chosen only by the
   * action parameter, and the start form appears only for job status -2.
   */
  public void execute (HttpRequest request, HttpResponse response, HttpdProperties properties)
    throws
      Exception
  {
    // Compared case-insensitively with "startJobNow". The refresh link and the Continue form send
    // no such value, so they only redisplay the job.
    String action;

    //-- Parameter: unique id of the exec agent, corresponds to ExecAgentConnectDataItem.getId ():
    long execAgentId = request.getParameterAsLong ("execAgentId");

    //-- Parameter: id of the job:
    int jobId = request.getParameterAsInt ("jobId");

    //-- Parameter: action, "startJobNow" starts the job:
    action = request.getParameterString ("action");

    // Read from disk on every request and used three ways: the GUI enable flag, the non-empty
    // start command, and the default profile. A start request that records writes the default
    // profile back to disk.
    WebAdminDynaTraceSetup dynaTraceSetup =
      WebAdminDynaTraceSetup.readFromDisk ();

    //-- Search for ExecAgentConnectDataItem record:
    ExecAgentConnectDataList execAgentConnectDataList =
      WebAdmin.getExecAgentConnectDataList ();

    // Looked up by the id from the request. The same item feeds the network command, the
    // description in the blue header row, and the logo check.
    ExecAgentConnectDataItem connectDataItem =
      execAgentConnectDataList.getDataItem (execAgentId);

    // The header goes out before the agent is contacted, so a communication error below still
    // appears inside a complete page with working icons.
    htmlHeader (request, response, execAgentId, jobId);

    ExecAgentNetCmd execCmd = new ExecAgentNetCmd (connectDataItem);
    // -1 is only a placeholder. Any failure of the status query returns before the value is used.
    int jobStatus = -1;

    try
    {
      // Only this first call to the agent is guarded. Later calls such as getJobInput and startJob
      // are not caught here and propagate out of execute.
      jobStatus = execCmd.getJobStatus (jobId);
    }
    catch (Exception ex)
    {
      response.println ("<P><FONT COLOR=RED>");
      response.println ("<B>Communication Error with Exec Agent:</B><BR>");
      // Concatenating with "" prints the exception's toString, its class name plus message,
      // escaped for HTML.
      response.println (Lib.toHtmlText ("" + ex) + "<BR>");
      response.println ("</FONT>");
      htmlFooter (response);

      // Stops after closing the page, so no job table or start form is printed for an unreachable
      // agent.
      return;
    }

    ExecAgentJob execJob =
      execCmd.getJobInput (jobId);

    // Splits the job's load-test argument string so users, duration, loops and annotation can be
    // shown as separate rows.
    ParseJobArgs parseJobArgs =
      new ParseJobArgs (execJob.getLoadTestArgs ());

    //-- Display main table:
    response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println ("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR><TD>");

    //--- Blue table record:
    response.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
    // The agent description is escaped, while the job id is an int and is inserted as is.
    response.println (
      "<TR><TD NOWRAP HEIGHT=18 BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">&nbsp;" +
      "Exec Agent: <B>" + Lib.toHtmlText (connectDataItem.getDescription ()) +
      "</B>&nbsp;&nbsp;&ndash;&nbsp;&nbsp;Job: <B>" + jobId + "</B>&nbsp;</TD></TR>"
    );
    response.println ("</TABLE>");
    //--- Blue table record: END
    response.println ("</TD></TR></TABLE>");
    //-- Display main table: END

    //-- Table: Job setup information:
    response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
    response.println ("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");

    response.println ("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    response.println ("<TR BGCOLOR=\"CCCCCC\">");
    response.println ("<TD NOWRAP>&nbsp;<B>Job Status:</B>&nbsp;</TD>");
    // Uses the status read above. During a start request this is the status from before the start,
    // so it can still read as not started.
    response.println ("<TD NOWRAP>&nbsp;" + ExecAgentJob.jobStatusToString (jobStatus) + "&nbsp;</TD>");
    response.println ("</TR>");

    response.println ("<TR BGCOLOR=\"CCCCCC\">");
    response.println ("<TD NOWRAP>&nbsp;<B>Test:</B>&nbsp;</TD>");
    // The test file name and the raw argument string on the next row are both escaped, because
    // they come from the agent's job input.
    response.println ("<TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText (execJob.getLoadTestFilename ()) + "</B>&nbsp;</TD>");
    response.println ("</TR>");

    response.println ("<TR BGCOLOR=\"CCCCCC\">");
    response.println ("<TD NOWRAP>&nbsp;<B>Test Arguments:</B>&nbsp;</TD>");
    response.println ("<TD NOWRAP>&nbsp;" + Lib.toHtmlText (execJob.getLoadTestArgs ()) + "&nbsp;</TD>");
    response.println ("</TR>");

    response.println (
      "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" +
      "<TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>"
    );

    response.println ("<TR BGCOLOR=\"DDDDDD\">");
    response.println ("<TD NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
    response.println ("<TD NOWRAP>&nbsp;" + parseJobArgs.getConcurrentUsers () + "&nbsp;</TD>");
    response.println ("</TR>");

    // A duration of 0 prints "unlimited". Any other value, such as 3600, goes through
    // Lib.formatElapsedSeconds.
    int plannedTestDuration = parseJobArgs.getPlannedTestDuration ();
    response.println ("<TR BGCOLOR=\"DDDDDD\">");
    response.println ("<TD NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
    if (plannedTestDuration == 0)
      response.println ("<TD NOWRAP>&nbsp;unlimited&nbsp;</TD>");
    else
      response.println ("<TD NOWRAP>&nbsp;" + Lib.formatElapsedSeconds (plannedTestDuration) + "&nbsp;</TD>");
    response.println ("</TR>");

    // Same rule as the duration: 0 prints "unlimited", and any other count prints as a plain
    // number.
    int maxLoops = parseJobArgs.getMaxLoops ();
    response.println ("<TR BGCOLOR=\"DDDDDD\">");
    response.println ("<TD NOWRAP>&nbsp;Max. Loops per User:&nbsp;</TD>");
    if (maxLoops == 0)
      response.println ("<TD NOWRAP>&nbsp;unlimited&nbsp;</TD>");
    else
      response.println ("<TD NOWRAP>&nbsp;" + maxLoops + "&nbsp;</TD>");
    response.println ("</TR>");

    response.println ("<TR BGCOLOR=\"DDDDDD\">");
    response.println ("<TD NOWRAP>&nbsp;Annotation:&nbsp;</TD>");
    response.println ("<TD NOWRAP>&nbsp;" + Lib.toHtmlText (parseJobArgs.getExecutorsAnnotation ()) + "&nbsp;</TD>");
    response.println ("</TR>");

    response.println ("</TABLE>");

    //-- Table: Job setup information: END
    response.println ("</TD></TR></TABLE>");

    //-- dynaTrace related output:
    boolean dynaTraceEnabled = false;
    // Stays -1 when recording support is off, so it can never match the 0 that pre-checks the
    // recording checkbox.
    int dynaTraceState = -1;
    // Recording controls appear only when the GUI flag is set and a start command is configured.
    // An empty command disables them even if the flag is on.
    if (
         dynaTraceSetup.getEnableDynaTraceOnGUI ()
         &&
         dynaTraceSetup.getStartCommandlineToolCmd ().length () > 0
       )
    {
      //-- Enabled: obtain the current dynaTrace recording state (tool command 1):
      dynaTraceEnabled = true;
      ExecDynaTraceCommandlineTool dynaTraceTool =
        new ExecDynaTraceCommandlineTool (1);
      dynaTraceTool.execute ();
      // Kept for the start form, where state 0 pre-checks "Start dynaTrace Recording".
      dynaTraceState = dynaTraceTool.getRecordingState ();

      response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      response.println ("&nbsp;&nbsp;dynaTrace Recording:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + dynaTraceTool.getRecordingStateToString () + "<BR>");
    }
    //-- dynaTrace related output: END

    if (connectDataItem.getServiceProviderTicket () != null)
    {
      //-- Display the logo of the service provider:
      response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
      // The logo is fetched by a separate weblet, keyed by the connect item's id rather than the
      // agent id from the request.
      response.println ("<IMG SRC=\"/syteto/webadmininterface/ServiceProviderLogoImageWeblet?connectDataItemId=" + connectDataItem.getId () + "\"><BR>");
    }

    // Start branch. It runs only on the submit from the -2 form, after the status table is already
    // printed.
    if (action.equalsIgnoreCase ("startJobNow"))
    {
      //-- Now start the selected job on the selected agent!

      //-- Create a performance data object for the job:
      WebAdmin.jobPerformanceTable.createPerformanceSet (jobId, WebAdmin.getExecAgentConnectDataList ().getDataItem (execAgentId));

      // A checkbox sends its value only when checked. Any value other than 1 leaves recording off.
      int iParameter =
        request.getParameterAsInt ("startDynaTraceRecording");

      boolean startDynaTraceRecording =
        (iParameter == 1) ? true : false;

      if (startDynaTraceRecording)
      {
        //-- Start dynaTrace recording (tool command 3) and store its session name in the current exec agent job:
        String dynaTraceProfileB64 = request.getParameterString ("dynaTraceProfileB64");

        // Option values in the start form are encodeForCGI'd profile names, so this decode
        // recovers the exact profile name.
        String dynaTraceProfile = Base64Decoder.decodeForCGI (dynaTraceProfileB64);
        // Trimmed so that a name of only spaces counts as empty, in which case setSessionName is
        // not called.
        String dynaTraceSessionName = request.getParameterString ("dynaTraceSessionName").trim ();

        ExecDynaTraceCommandlineTool dynaTraceTool =
          new ExecDynaTraceCommandlineTool (3);
        dynaTraceTool.setRecordingProfile (dynaTraceProfile);
        if (dynaTraceSessionName.length () > 0)
          dynaTraceTool.setSessionName (dynaTraceSessionName);
        dynaTraceTool.execute ();

        // The agent is told the session name only when the tool reports a non-null real name.
        String realDynaTraceSessionName = dynaTraceTool.getRealSessionName ();
        if (realDynaTraceSessionName != null)
        {
          //-- Connect the recording session name with the exec agent job:
          execCmd.setDynaTraceSessionName (jobId, realDynaTraceSessionName);
        }

        //-- Store the selected profile as default for further displays of this form:
        dynaTraceSetup.setCmdToolDefaultProfile (dynaTraceProfile);
        // Persisting the chosen profile makes it the pre-selected option the next time the start
        // form is built.
        dynaTraceSetup.writeToDisk ();
      }

      // The agent's public key is fetched and passed back in the same call. The result's start
      // status decides the path below.
      ExecAgentStartJobResult startResult = execCmd.startJob (execCmd.getExecAgentPublicKey (), jobId);

      //-- 500 MS wait:
      Thread.currentThread ().sleep (500L);

      //-- Start status 1 means started:
      if (startResult.getStartStatus () != 1)
      {
        //-- Error, display the result and return:
        response.println ("<P><FONT COLOR=RED>");
        // On failure the page shows the cause from the start result and stays open rather than
        // auto-closing.
        response.println ("<B>Error: job not started.</B><BR>");
        response.println (Lib.toHtmlText ("Cause: " + startResult.getFailureExceptionString ()) + "<BR>");
        response.println ("</FONT>");
        response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.println ("Hint: click on the Jobs icon to display a list of all running and all completed load test jobs.<BR>");
        response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        // The Continue form re-requests this weblet with only the agent and job ids, so it
        // redisplays the job without taking the startJobNow branch again.
        response.println ("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest () + "\" METHOD=\"GET\">");
        response.println ("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
        response.println ("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
        response.println ("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
        response.println ("</FORM>");

        htmlFooter (response);

        return;
      }

      //-- At this point the load test is started and we have to evaluate
      //-- the associated parameter:
      iParameter = request.getParameterAsInt ("displayRealTimeStatistic");
      // The checkbox is rendered checked by default, so the real-time path is taken unless the
      // user unticks it.
      boolean displayRealTimeStatistic =
        (iParameter == 1) ? true : false;

      // Without real-time display the popup only confirms the start and points to the Jobs menu.
      if (!displayRealTimeStatistic)
      {
        response.println ("<P><FONT COLOR=RED>");
        response.println ("Job successfully started - this window will be automatically closed in 7 seconds.<BR>");
        // PopupDisplayJobs is defined in the header script, so this link works inside the notice.
        response.println ("Use the \"Jobs\" menu <A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A> in Project Navigator to acquire the test result.");
        response.println ("</FONT>");

        response.println ("<script type=\"text/javascript\">");
        response.println ("<!--");
        // 7000 ms matches the "7 seconds" in the notice. PopupWindowClose refocuses the opener
        // before closing.
        response.println ("  window.setTimeout(\"PopupWindowClose()\", 7000);");
        response.println ("// -->");
        response.println ("</script>");

        htmlFooter (response);

        return;
      }

      //-------------------------------------------------------------------------------------------
      //-- Display Real-Time Statistic: determine a directory for the load test and
      //-- launch the weblet "PopupDirectoryNavigatorDisplayLoadTestWeblet" in "waitRemoteEnd" mode.
      //--
      //-- The directory of "loadedFromLocalPath" from the original job description is used
      //-- if it lies under "My Tests" and exists. Otherwise the current project directory is used,
      //-- or alternatively the "My Tests" directory.
      //-------------------------------------------------------------------------------------------
      String myTestsPath = null;

      // Picks the directory for the real-time view in three steps. First comes the job's original
      // directory if it is under My Tests and exists, then the current project directory, then My
      // Tests itself.
      String loadedFromLocalPath = execJob.getLoadedFromLocalPath ();

      // Tries '/' first and falls back to '\\' only when no forward slash exists. For example,
      // "C:\\tests\\run\\A.xml" yields the directory "C:\\tests\\run".
      int slashPos = loadedFromLocalPath.lastIndexOf ("/");
      if (slashPos == -1)
        slashPos = loadedFromLocalPath.lastIndexOf ("\\");

      // A bare file name with no separator skips the My Tests check and falls through to the
      // project directory.
      if (slashPos != -1)
      {
        // Everything before the last separator. For example, "/data/MyTests/web/T1.xml" gives
        // "/data/MyTests/web".
        String applicationPath = loadedFromLocalPath.substring (0, slashPos);

        //-- Now check: is this directory under "My Tests"?
        if (applicationPath.startsWith (WebAdmin.getMyTestsPath ()))
        {
          // A directory under My Tests that has since been removed does not qualify.
          File file = new File (applicationPath);
          if (file.exists ())
            myTestsPath = applicationPath;
        }
      }

      //-- If no usable directory was found: check the current project directory:
      if (myTestsPath == null)
      {
        //-- Try the current project directory:
        WebUserContext webUserContext =
          WebUserContextFilter.getWebUserContext (request);

        // A null project directory leaves the final fallback to My Tests.
        String projectPath =
          webUserContext.getCurrentProjectDirectory ();

        if (projectPath != null)
          myTestsPath = projectPath;
      }

      //-- If projectPath is still not found: use "My Tests":
      if (myTestsPath == null)
        myTestsPath = WebAdmin.getMyTestsPath ();

      //-- Start the weblet "PopupDirectoryNavigatorDisplayLoadTestWeblet",
      //-- pass the generated parameters filePathB64 and programParamsB64 to it:
      String filePath = myTestsPath + WebAdmin.fileSeparator + execJob.getLoadTestFilename () + ".class";
      // For example, directory "/data/MyTests/web", separator "/" and test file name "LoadTest1"
      // give "/data/MyTests/web/LoadTest1.class". Both this path and the arguments are encoded for
      // transport in hidden fields.
      String filePathB64 = Base64Encoder.encodeForCGI (filePath);
      String programParamsB64 = Base64Encoder.encodeForCGI (execJob.getLoadTestArgs ());

      // This form is submitted by the script just below as soon as it loads. The user never clicks
      // it; it hands the running job over with action "waitRemoteEnd".
      response.println ("<FORM NAME=\"gotoRealTimeForm\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet\" METHOD=\"GET\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64 + "\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"waitRemoteEnd\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + programParamsB64 + "\">");
      // The real-time page receives "down" as its resizeWindow parameter.
      response.println ("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"down\">");
      response.println ("</FORM>");

      response.println ("<script type=\"text/javascript\">");
      response.println ("<!--");
      response.println ("  document.gotoRealTimeForm.submit();");
      response.println ("// -->");
      response.println ("</script>");
    }

    //-- Job status -2: the job has not yet been started, display the form to start:
    if (jobStatus == -2)
    {
      response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
      // Posts back to this weblet's own path. The hidden action turns the next request into a
      // start request.
      response.println ("<FORM style=\"display: inline\" NAME=\"startLoadTestForm\" ACTION=\"" + request.getRequest () + "\" METHOD=GET>");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startJobNow\">");

      //-- Submit button to allow the user to start the job now:
      response.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

      // The profile list is fetched from the tool only when recording is enabled, so a disabled
      // setup runs no tool command here.
      if (dynaTraceEnabled)
      {
        //-- Get available dynaTrace profiles (tool command 2):
        ExecDynaTraceCommandlineTool dynaTraceTool =
          new ExecDynaTraceCommandlineTool (2);

        dynaTraceTool.execute ();
        String[] dtProfiles = dynaTraceTool.getProfiles ();

        //-- dynaTrace Start Recording, checked if the recording state is 0:
        response.println ("<TR>");
        response.println ("<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
        // checked returns " CHECKED" only when the current recording state is 0, and an empty
        // string otherwise.
        response.println ("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"startDynaTraceRecording\" VALUE=\"1\"" + checked (dynaTraceState == 0) + "></TD>");
        response.println ("<TD NOWRAP>&nbsp;Start dynaTrace Recording for Profile&nbsp;</TD>");

        //-- dynaTrace select profiles:
        response.print ("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
        // Each profile is encoded as the option value and escaped as the label. It is marked
        // selected when compareTo against the stored default profile returns 0.
        for (int i = 0;  i < dtProfiles.length;  i ++)
        {
          //-- Use the next profile as (a) value and (b) label
          response.print ("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI (dtProfiles[i]) + "\"" + selected (dtProfiles[i].compareTo (dynaTraceSetup.getCmdToolDefaultProfile ()) == 0) + ">" + Lib.toHtmlText (dtProfiles[i]) + "</OPTION>");
        }
        response.println ("</SELECT></TD>");
        response.println ("<TD NOWRAP>&nbsp;&nbsp;Session Name:&nbsp;</TD>");
        response.println ("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"dynaTraceSessionName\" SIZE=32 MAXLENGTH=128></TD>");
        response.println ("</TR>");
        //-- dynaTrace select profiles: END
      }

      response.println ("<TR>");
      response.println ("<TD NOWRAP><INPUT TYPE=SUBMIT NAME=\"startLoadTestJobButton\" VALUE=\"&#062;&#062;&nbsp;&nbsp;Start Load Test Job\"></TD>");
      response.println ("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      response.println ("<TD NOWRAP><INPUT TYPE=CHECKBOX CHECKED NAME=\"displayRealTimeStatistic\" VALUE=\"1\"></TD>");
      // The recording row spans 7 columns (2+1+1+1+1+1). This row has 3 fixed cells, so the label
      // spans 4 to match; without that row, 1 is enough.
      int colspan = 1;
      if (dynaTraceEnabled)
        colspan = 4;
      response.println ("<TD NOWRAP COLSPAN=" + colspan + ">&nbsp;Display Real-Time Statistic</TD>");
      response.println ("</TR>");
      response.println ("</TABLE>");

      response.println ("</FORM>");

      //-- Finally place the cursor to the "Start Load Test Job" submit button:
      response.println ("<script type=\"text/javascript\">");
      response.println ("<!--");
      // Focusing the submit button lets Enter start the job directly.
      response.println ("document.startLoadTestForm.startLoadTestJobButton.focus();");
      response.println ("// -->");
      response.println ("</script>");
    }

    // Closes the page for the display path and for the real-time path, which both reach this line.
    htmlFooter (response);
  }

  //------------------------------------------------------------------------------------------------------
  private void htmlHeader (HttpRequest request, HttpResponse response, long execAgentId, int jobId)
    throws
      IOException
  {
    response.println ("<HTML>");
    response.println ("<HEAD>");
    // Declares the ISO-8859-1 charset used for the page.
    response.println ("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");

    //-- Avoid that browsers (mis-)use their cache:
    response.println ("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");

    // The window title and the page title below both carry the job id.
    response.println ("<TITLE>PRX: Exec Agent Job " + jobId + "</TITLE>");
    response.println ("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println ("</HEAD>");
    response.println (SssiGetHtmlBody.htmlBody ("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

    response.println ("<script type=\"text/javascript\">");
    response.println ("<!--");

    //-- Automatically in focus:
    response.println ("window.focus();");
    // The header script defines every popup and close function called by the icons and by the
    // notices that execute prints.
    response.println ("function PopupWindowAboutProxySniffer() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println ("}");

    response.println ("function PopupHelp() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpStartExecAgentJob.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println ("}");

    response.println ("function PopupNotImplemented() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println ("}");

    response.println ("function PopupDisplayJobs() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
    response.println ("}");

    response.println ("");
    // Refocuses the opening window only if it still exists, so closing works even when the popup
    // has outlived its opener.
    response.println ("function PopupWindowClose() {");
    response.println ("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println ("window.close();");
    response.println ("return false;");
    response.println ("}");

    response.println ("// -->");
    response.println ("</script>");

    //-- Header with logo, page title and icons to invoke actions:
    response.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

    //-- Outer left with logo:
    response.println ("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    // Fixed-width image cell that separates the logo from the page title.
    response.println ("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

    //-- Page title:
    response.println ("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Exec Agent Job " + jobId + "</SPAN></TD>");

    //-- Right: icons to start actions: "Help", "Jobs", "Refresh", "Close":
    response.println ("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println ("<TR>");
    response.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

    response.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Display Load Test Jobs\"></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

    // The refresh link carries only the agent and job ids, so reloading never repeats a start.
    response.println ("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest () + "?execAgentId=" + execAgentId + "&jobId=" + jobId + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println ("</TR>");

    // COLSPAN=8 covers the four icon cells and four gap cells of the row above.
    response.println ("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println ("<TR>");

    // The label row repeats the gap widths 26, 10, 8 and 8, so each label lines up under its icon.
    response.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

    response.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

    response.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println ("</TR>");
    response.println ("</TABLE>");
    response.println ("</TD>");

    response.println ("</TR></TABLE>");

    //-- Horizontal line:
    response.println ("<HR SIZE=1>");
  }

  //------------------------------------------------------------------------------------------------------
  private void htmlFooter (HttpResponse response)
  {
    // Closes the body and document. execute calls this on each of its returns and at its end.
    response.println ("</BODY>");
    response.println ("</HTML>");
  }

  /**
   * Returns the attribute with a leading space so it can be appended directly inside an INPUT tag,
   * and an empty string when false.
   */
  private String checked (boolean flag)
  {
    if (flag)
      return " CHECKED";

    return "";
  }

  /**
   * Same pattern as checked, producing " SELECTED" for an OPTION tag.
   */
  private String selected (boolean flag)
  {
    if (flag)
      return " SELECTED";

    return "";
  }
  //------------------------------------------------------------------------------------------------------
}
