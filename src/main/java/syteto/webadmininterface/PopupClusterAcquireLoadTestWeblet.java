/*
 * Shows a popup page that lists the files of a finished cluster job and copies the files the user
 * checks into a local project directory. Each request reads the job data through one
 * JobControllerNetCmd, then runs at most one action named by the "action" parameter, then renders
 * the file table and a form. The form posts back to the same URL with action "acquireFiles" and
 * hidden fields for job, directory type and exec agent, so a submit fetches the checked files from
 * the listing it was shown for. Files are written only under the directory chosen by
 * getProjectNavigatorDirectory, and isInsideDirectory rejects any path that resolves outside it.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobFileItem;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.JobController;
import syteto.jobcontroller.JobControllerNetCmd;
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
import java.util.Vector;

/**
 * Acquires a load test result, either a complete cluster job, or
 * results of a distributed load test from execagents.
 */
public class PopupClusterAcquireLoadTestWeblet implements HttpdWebletInterface
 {

 /**
  * Values of the "directoryType" request parameter, chosen by the switch that builds the file
  * listing: the main job directory, the cluster subdirectory, or one exec agent's subdirectory.
  */
 public static final int DIRECTORY_TYPE_JOB_MAIN = 1;
 public static final int DIRECTORY_TYPE_JOB_CLUSTER = 2;
 public static final int DIRECTORY_TYPE_JOB_EXECAGENT = 3;

 private static final boolean SIMPLE_MENU = true;

 /**
  * Execute a popup
  *
  * @param request Provides access to the HTTP request parameter
  * @param response Response object
  * @param prop Java application properties
  *
  * @exception IOException on I/O error
  * @exception Exception on other errors
  */
 public void execute(HttpRequest request, HttpResponse response, HttpdProperties prop) throws Exception
  {
  // Read from disk on every request; it is used only near the end of the page to decide whether to
  // offer the dynaTrace stop control and which profile to preselect.
  WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();

  int jobId = request.getParameterAsInt("jobId");
  int directoryType = request.getParameterAsInt("directoryType");
  // A value of -1 falls back to the main job directory, so a plain link with only jobId shows the
  // top level.
  if (directoryType == -1) directoryType = DIRECTORY_TYPE_JOB_MAIN;
  // Used by the exec agent listing, the openExecAgentPopup action and file fetches; it is passed
  // through unchanged in the hidden field and download links.
  long execAgentId = request.getParameterAsLong("execAgentId");

  JobControllerNetCmd cmd = new JobControllerNetCmd();
  ExecAgentClusterData clusterData = cmd.getClusterData(jobId);
  ExecAgentConnectDataList execAgentList = cmd.getExecAgentList(jobId);
  ClusterJobInputFile inputFile = cmd.getJobInputFile(jobId);
  // Resolved before any action runs because acquireFiles writes into this directory, and it is
  // also shown at the bottom of the page.
  String projectNavigatorDirectory = getProjectNavigatorDirectory(inputFile, request);

  // The header must be printed first: the actions below print script blocks into the body, and
  // those scripts call functions such as PopupWindowCloseOnly that the header defines.
  htmlHeader(request, response, jobId);

  // Action Command requested through GUI
  String action = request.getParameterString("action");
  if (action.equalsIgnoreCase("acquireFinalAggregate"))    // acquire Aggregated Performance Data from execagents.
   {
   // Runs before the status is read, so the status fetched next already reflects this aggregation
   // and the red row marking is up to date.
   cmd.doJobPerformanceDataAggregate(jobId);
   }

  ClusterJobStatus jobStatus = cmd.getClusterJobStatus(jobId);

  // Open details of an execagent Job in a popup
  if (action.equalsIgnoreCase("openExecAgentPopup"))
   {
   // The controller maps the cluster job id plus exec agent id to that agent's own job id, which
   // the detail popup needs.
   int execAgentPopupJobId = cmd.getExecAgentJobId(jobId, execAgentId);
   ExecAgentConnectDataItem execAgentItem = execAgentList.getDataItem(execAgentId);
   try
    {
    PopupClusterStartFinalIframeWeblet.doDisplayExecAgentDetails(request, response, execAgentId, execAgentPopupJobId, execAgentItem);
    }
   catch (IOException e)
    {
    // If the exec agent cannot be reached, the page still renders and the browser shows an alert
    // naming the agent by its description.
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("alert('Exec Agent \\\"" + Lib.toHtmlText(execAgentItem.getDescription()) + "\\\" not reachable.');");
    response.println("// -->");
    response.println("</script>");
    }
   }

  int numAcquired = 0;
  if (action.equalsIgnoreCase("acquireFiles"))
   {
   // The dynaTrace recording is stopped before the files are fetched, using the profile picked in
   // the select box on the previous page.
   if (request.getParameterAsInt("stopDynaTraceRecording") == 1)
    {
    // The option values are Base64 encoded when the select box is rendered, so the profile name is
    // decoded here before use.
    String dynaTraceProfile = Base64Decoder.decodeForCGI(request.getParameterString("dynaTraceProfileB64"));
    ExecDynaTraceCommandlineTool dynaTraceCmdTool = new ExecDynaTraceCommandlineTool(4);    // stop recording
    dynaTraceCmdTool.setRecordingProfile(dynaTraceProfile);
    dynaTraceCmdTool.execute();
    }

   // Read once outside the loop; the checkbox is checked by default on the form.
   boolean loadPrxFile = (request.getParameterAsInt("loadPrxFileToAnalyseLoadTest") == 1);
   String[] paramNames = request.getParameterNames();
   Vector vec = new Vector();
   for (int i = 0; i < paramNames.length; i++)
    {
    // Browsers submit only checked checkboxes, so only the files the user ticked arrive here; each
    // parameter value is the raw file name from the listing.
    if (paramNames[i].startsWith("acquireFile_"))
     { vec.addElement(request.getParameter(paramNames[i])); }
    }

   for (int i = 0; i < vec.size(); i++)
    {
    String filename = (String)vec.elementAt(i);
    // The file name is joined to the destination directory with JobController.FILE_SEPARATOR; a
    // name holding ".." or a separator could point elsewhere, which the next check catches.
    String filePath = projectNavigatorDirectory + JobController.FILE_SEPARATOR + filename;
    // A name that resolves outside the destination is skipped silently and is not counted.
    if (!isInsideDirectory(projectNavigatorDirectory, filePath))
     { continue; }
    // Fetched from the same directory the form listed, because directoryType and execAgentId come
    // back from the hidden fields.
    byte[] bytes = cmd.acquireJobFile(jobId, directoryType, execAgentId, filename);
    BufferedOutputStream fos = null;
    try
     {
     // FileOutputStream replaces any existing file of the same name in the destination directory.
     fos = new BufferedOutputStream(new FileOutputStream(filePath));
     fos.write(bytes);
     fos.close();
     // Counted only after the write and close succeed; the total drives the red message under the
     // buttons.
     numAcquired++;

     if (loadPrxFile && PopupDirectoryNavigatorMime.isPerformanceData(filename))    // Send file to load a prx file to analyse load test window.
      {
      String filePathB64 = Base64Encoder.encodeForCGI(filePath);
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // Each performance data file gets its own script, but all open into the window named
      // "AnalyseLoadtest", so with several such files the last one written is the one left loaded.
      response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64=" + filePathB64 + "\", \"AnalyseLoadtest\", \"width=1010,height=500,resizable=yes\");");
      response.println("// -->");
      response.println("</script>");
      }

     if (request.getParameterAsInt("closeWindow") == 1)
      {
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // Printed once per file acquired; the page closes itself after five seconds through the
      // header function that closes without focusing the opener.
      response.println("window.setTimeout(\"PopupWindowCloseOnly()\", 5000);");
      response.println("// -->");
      response.println("</script>");
      }
     }
    catch(Exception e)
     {
     // A failure on one file is logged and the loop moves on to the next file, so one bad file
     // does not stop the rest.
     e.printStackTrace();
     if (fos != null) try { fos.close(); } catch (Exception e1) { }
     }
    }
   }

  ClusterJobFileItem[] dirLookup = null;
  switch (directoryType)
   {
   // Picks the listing that matches directoryType; the exec agent case also needs execAgentId to
   // choose the subdirectory.
   case DIRECTORY_TYPE_JOB_MAIN:        dirLookup = cmd.getJobDirectoryLookup(jobId); break;
   case DIRECTORY_TYPE_JOB_CLUSTER:     dirLookup = cmd.getJobClusterSubdirectoryLookup(jobId); break;
   case DIRECTORY_TYPE_JOB_EXECAGENT:   dirLookup = cmd.getJobExecAgentSubdirectoryLookup(jobId, execAgentId); break;
   }

  String boundaryColor = "#CCCCCC";

  response.println("<SPAN CLASS=\"subtit\">" + Lib.toHtmlText(inputFile.getLoadTestFilename()) + ": Test Completed&nbsp;&nbsp;-&nbsp;&nbsp;Cluster: " + Lib.toHtmlText(clusterData.getClusterName()) + "</SPAN><BR>");
  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
  // An empty ACTION posts the form back to the URL that produced this page.
  response.println("<FORM style=\"display: inline\" ACTION=\"\" METHOD=\"POST\">");

  // These hidden fields carry the current view, so the submit acquires from the same directory and
  // the page redraws showing it.
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + jobId + "\">");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"directoryType\" VALUE=\"" + directoryType + "\">");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
  response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"acquireFiles\">");

  response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
  response.println("<TR BGCOLOR=\"" + boundaryColor + "\">");
  if (directoryType == DIRECTORY_TYPE_JOB_MAIN)
   { response.println("<TD>&nbsp;&nbsp;</TD>"); }
  else
   {
   // The link carries only jobId, so directoryType falls back to the main job directory and
   // execAgentId is dropped.
   String url = request.getRequest() + "?jobId=" + jobId;
   String dirUpLink = "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDirectoryUp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Back to Top Directory\"></A>";
   response.println("<TD ALIGN=CENTER>" + dirUpLink + "</TD>");
   }
  String title = "<B>File</B>";
  if (directoryType == DIRECTORY_TYPE_JOB_CLUSTER) title += "&nbsp;&nbsp;&nbsp;(Cluster: " + Lib.toHtmlText(clusterData.getClusterName()) + ")";
  if (directoryType == DIRECTORY_TYPE_JOB_EXECAGENT) title += "&nbsp;&nbsp;&nbsp;(Exec Agent: " + Lib.toHtmlText(execAgentList.getDataItem(execAgentId).getDescription()) + ")";
  response.println("<TD>&nbsp;" + title + "&nbsp;</TD>");
  response.println("<TD>&nbsp;<B>Size</B>&nbsp;</TD>");
  response.println("<TD>&nbsp;<B>Modified</B>&nbsp;</TD>");
  response.println("</TR>");

  for (int j = 0; j < dirLookup.length; j++)
   {
   String backColor = "#EEEEEE";
   // A directory row turns red when the overall aggregation status is not 1 and aggregation for
   // that exec agent was not successful; the directory named "cluster" is excluded. The agent id
   // is the text after the first underscore, so a directory named "x_42" is checked as agent 42.
   if (jobStatus.getAggregatePerformanceDataStatus() != 1 &&
       dirLookup[j].isDirectory() &&
       !dirLookup[j].getFileName().equalsIgnoreCase("cluster") &&
       !jobStatus.aggregatePerformanceDataSuccessful(new Long(dirLookup[j].getFileName().substring(dirLookup[j].getFileName().indexOf("_") + 1)).longValue())
      )
    {
    backColor = "#EEA9A9";    // Exec agent directory whose performance data could not be aggregated.
    }

   response.println("<TR BGCOLOR=\"" + backColor + "\">");
   long newExecAgentId = -1;
   if (dirLookup[j].isDirectory())
    {
    // The cluster subdirectory is left out of the listing.
    if (dirLookup[j].getFileName().equalsIgnoreCase("cluster")) continue;

    // Same parse as above: for "x_42", indexOf("_") is 1, substring(2) is "42", so newExecAgentId
    // becomes 42.
    newExecAgentId = new Long(dirLookup[j].getFileName().substring(dirLookup[j].getFileName().indexOf("_") + 1)).longValue();
    String directoryImg = "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Exec Agent Job Details\">";
    // Clicking the icon reloads this page with action openExecAgentPopup for that agent while
    // keeping the current directoryType.
    String url = request.getRequest() + "?jobId=" + jobId + "&directoryType=" + directoryType + "&execAgentId=" + newExecAgentId + "&action=openExecAgentPopup";
    String directoryLink = "<A HREF=\"" + url + "\">" + directoryImg + "</A>";
    response.println("<TD ALIGN=CENTER HEIGHT=24>" + directoryLink + "</TD>");
    }
   else
    {
    String checked = "";
    // Result files (".prxres") in the main directory are checked in advance, so a plain submit
    // acquires the test result.
    if (directoryType == DIRECTORY_TYPE_JOB_MAIN && dirLookup[j].getFileName().endsWith(".prxres"))
     { checked = " CHECKED"; }
    // The index j makes every checkbox name unique; only file rows get a checkbox, so directories
    // cannot be acquired.
    response.println("<TD NOWRAP ALIGN=CENTER>&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"acquireFile_" + j + "\" VALUE=\"" + dirLookup[j].getFileName() + "\" " + checked + ">&nbsp;</TD>");
    }

   String htmlFileName = Lib.toHtmlText(dirLookup[j].getFileName());

   // Create mouse click link for this file
   String fileLink = null;

   if (dirLookup[j].isDirectory())
    {
    // The user count comes from the cluster member with this agent id; the plural follows it, so 1
    // gives "1 user" and 0 gives "0 users".
    int numUsers = clusterData.getMember(newExecAgentId).getConcurrentUsers();
    String userText = "" + numUsers + " user";
    if (numUsers != 1) userText += "s";

    htmlFileName = "Exec Agent&nbsp;<B>" + Lib.toHtmlText(execAgentList.getDataItem(newExecAgentId).getDescription()) + "</B>: " + userText;
     // Agents whose aggregation did not succeed get a "[no data available]" marker besides the red
     // row color.
     if (!jobStatus.aggregatePerformanceDataSuccessful(newExecAgentId))
      {
      htmlFileName += "&nbsp;&nbsp;<B>[no data available]</B>";
      }
    htmlFileName = "&nbsp;" + htmlFileName + "&nbsp;";
    }
   else if (directoryType == DIRECTORY_TYPE_JOB_MAIN && dirLookup[j].getFileName().endsWith(".prxres"))
    {
    // The main-directory result file is highlighted in a colored box and gets no download link.
    htmlFileName = "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#7ACBF0\"><TR>" +
      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/loadtestResultSelect.gif\" WIDTH=6 HEIGHT=14 BORDER=0 TITLE=\"Cluster Job Test Result\"></TD>" +
      "<TD><B>" + htmlFileName + "</B></TD>" +
      "</TR></TABLE>";
    }
   else if (dirLookup[j].getFileName().endsWith(".class") || dirLookup[j].getFileName().endsWith(".prxres"))
    { htmlFileName = "&nbsp;" + htmlFileName + "&nbsp;"; }
   else
    {
    // Every other file gets a download link to the job controller weblet, built from the same job,
    // directory type and exec agent id as the listing.
    StringBuffer b = new StringBuffer();
    b.append("/syteto/jobcontroller/JobControllerDownloadJobFileWeblet");
    b.append("?jobId=" + jobId);
    b.append("&directoryType=" + directoryType);
    b.append("&execAgentId=" + execAgentId);
    b.append("&fileName=" + dirLookup[j].getFileName());
    fileLink = b.toString();
    }

   // fileLink stays null for directories and for the ".class" and ".prxres" rows, so those cells
   // are not clickable.
   if (fileLink == null)
    {
    response.println("<TD NOWRAP>" + htmlFileName + "</TD>");
    }
   else
    {
    // The MD5 of the download URL gives each distinct file its own browser window name; clicking
    // the same file again reuses its window instead of opening another.
    MD5 md5 = new MD5(fileLink);
    md5.calc();
    String targetWindow = "target" + md5.toString();
    String url = "javascript:PopupDisplayFileInWebBrowser('" + fileLink + "','" + targetWindow + "')";    // see HTML Header for Function "PopupDisplayFileInWebBrowser"
    String dirHref = "<A HREF=\"" + url + "\">" + htmlFileName + "</A>";
    response.println("<TD NOWRAP>&nbsp;" + dirHref + "&nbsp;</TD>");
    }

   // Directories have no size, so their cell is left blank.
   if (dirLookup[j].isDirectory())
    {
    response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    }
   else
    {
    response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(dirLookup[j].getFileSize()) + "&nbsp;</TD>");
    }

   // The modification time is shown for every row, directories included.
   response.println("<TD NOWRAP>&nbsp;" + ZoneTime.dateToShortString(new Date(dirLookup[j].getLastModified()), false) + "&nbsp;</TD>");
   response.println("</TR>");
   }
  response.println("</TABLE>");

  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

  // Stop dynaTrace Recording
  if (dynaTraceSetup.getEnableDynaTraceOnGUI() &&
      dynaTraceSetup.getStartCommandlineToolCmd().length() > 0
     )
   {
   // The stop control appears only when dynaTrace is enabled in the setup and a start command is
   // configured, and then only if the tool reports recording state 1.
   ExecDynaTraceCommandlineTool dynaTraceCmdTool = new ExecDynaTraceCommandlineTool(1);    // get recording state
   dynaTraceCmdTool.execute();
   if (dynaTraceCmdTool.getRecordingState() == 1)
    {
    ExecDynaTraceCommandlineTool dynaToolGetProfiles = new ExecDynaTraceCommandlineTool(2);    // get profiles
    dynaToolGetProfiles.execute();
    String[] profiles = dynaToolGetProfiles.getProfiles();

    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0><TR>");
    // Checked by default, so a submit stops recording unless the user clears it; it is read back
    // as stopDynaTraceRecording when the form is posted.
    response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=CHECKBOX NAME=\"stopDynaTraceRecording\" VALUE=\"1\" CHECKED>&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;Stop dynaTrace Recording for Profile&nbsp;</TD>");
    response.print("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
    for (int i = 0; i < profiles.length; i++)
     {
     // Each profile name is Base64 encoded for the option value and decoded again on submit; the
     // default profile from the setup is preselected when its name matches exactly.
     response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" + selected(profiles[i].compareTo(dynaTraceSetup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
     }
    response.println("</SELECT></TD>");
    response.println("</TR></TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
    }
   }

  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
  response.println("<TR>");
  // The submit button posts the form with the hidden action "acquireFiles" set above.
  response.println("<TD NOWRAP><INPUT TYPE=SUBMIT style=\"font-weight:bold\" TITLE=\"Acquire Load Test Result\" VALUE=\"&gt;&gt; Acquire Selected Files\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
  // Both options are checked by default and are read back during the acquireFiles action of the
  // next request.
  response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"loadPrxFileToAnalyseLoadTest\" VALUE=\"1\" CHECKED>Load *.prxres File on Analyse Load Test Menu</TD>");
  response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"closeWindow\" VALUE=\"1\" CHECKED>Close window after acquire</TD>");
  response.println("</TR>");
  response.println("<TR>");
  response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD>");
  response.println("</TR>");
  response.println("<TR>");
  // numAcquired is non-zero only in the response to an acquireFiles post in which at least one
  // file was written.
  if (numAcquired > 0)
   {
   response.println("<TD COLSPAN=3 NOWRAP><FONT COLOR=RED>" + numAcquired + " File(s) acquired - click on \"Refresh\" in Project Navigator</FONT></TD>");
   }
  else
   { response.println("<TD COLSPAN=3>&nbsp;</TD>"); }
  response.println("</TR>");
  response.println("</TABLE>");

  // Directory Cluster Job Information
  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
  response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");
  response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
  // Shows where the files are read from on the job controller and where they are written locally,
  // so the user can check both before acquiring.
  response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><B>&nbsp;Cluster Job Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP>&nbsp;" + cmd.getJobDirectoryName(jobId, directoryType, execAgentId) + "&nbsp;</TD></TR>");
  response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><B>&nbsp;Project Navigator Directory</B>&nbsp;&nbsp;</TD><TD NOWRAP>&nbsp;" + projectNavigatorDirectory + "&nbsp;</TD></TR>");
  response.println("</TABLE>");
  response.println("</TD></TR></TABLE>");

  response.println("</FORM>");
  htmlFooter(response);
  }


 /**
  * Write HTML document header and HTML BODY tag.
  *
  * @param request Request object
  * @param response Response object, where the HTML is written to.
  * @param jobId Cluster job id shown in the title
  * @exception IOException on I/O error.
  */
 private void htmlHeader(HttpRequest request, HttpResponse response, int jobId) throws IOException
  {
  // With resizeWindow=1 the popup resizes itself to 800 by 655 when it loads.
  boolean resizeWindow = (request.getParameterAsInt("resizeWindow") == 1);
  response.println("<HTML>");
  response.println("<HEAD>");
  response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
  response.println("<TITLE>PRX: Cluster Job " + jobId + " - Execute Load Test</TITLE>");
  response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  response.println("</HEAD>");
  // SssiGetHtmlBody builds the BODY tag with the given link colors for this request.
  response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
  response.println("<script type=\"text/javascript\">");
  response.println("<!--");
  // Brings the popup to the front each time the page loads, including after a post back.
  response.println("window.focus();");
  if (resizeWindow) response.println("window.resizeTo(800, 655);");
  response.println("function PopupWindowAboutProxySniffer() {");
  response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("function PopupHelp() {");
  response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringClusterResult.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("function PopupHelpProjectNavigatorJobs() {");
  response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("function PopupNotImplemented() {");
  response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
  response.println("}");
  response.println("");

  response.println("function PopupDisplayJobs() {");
  response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("");
  // Used by the Close icon: it focuses the opener window if it is still open, then closes this
  // popup.
  response.println("function PopupWindowClose() {");
  response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
  response.println("window.close();");
  response.println("return false;");
  response.println("}");
  // Closes without touching the opener; the script printed after an acquire calls it on a timer.
  response.println("function PopupWindowCloseOnly() {");
  response.println("window.close();");
  response.println("return false;");
  response.println("}");
  // Used by the download links in the file table; the target name lets each file open in its own
  // window.
  response.println("function PopupDisplayFileInWebBrowser(urlOfFile, target) {");
  response.println("F = window.open(urlOfFile, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("// -->");
  response.println("</script>");
  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
  response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
  response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
  response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Cluster Job " + jobId + " - Execute Load Test</SPAN></TD>");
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
  * Must be called last, after the form is closed, since it ends the BODY and HTML elements.
  */
 private void htmlFooter(HttpResponse response)
  {
  response.println("</BODY>");
  response.println("</HTML>");
  }


 /**
  * Picks the local destination in three steps: the writable parent directory of the file the job
  * input was loaded from, then the web user's current project directory if it exists and is
  * writable, then the default tests path. For example, if "loadedFromLocalPath" is
  * "/p/tests/a.prxdat" and "/p/tests" is writable, the canonical path of "/p/tests" is returned.
  */
 private String getProjectNavigatorDirectory(ClusterJobInputFile inputFile, HttpRequest request)
  {
  // A null value means the job carries no source path and the next fallback is tried.
  String path = inputFile.getItemValue("loadedFromLocalPath");
  if (path != null)
   {
   try
    {
    File file = new File(path);
    File dir = file.getParentFile();
    // A missing, non-directory or read-only parent falls through to the next choice, and any
    // exception is only logged.
    if (dir != null && dir.exists() && dir.isDirectory() && dir.canWrite()) return dir.getCanonicalPath();
    }
   catch(Exception e)
    { e.printStackTrace(); }
   }

  String curProjectDir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
  if (curProjectDir != null)
   {
   try
    {
    File file = new File(curProjectDir);
    // Unlike the first choice, this path is returned as given, not in canonical form.
    if (file.exists() && file.isDirectory() && file.canWrite()) return curProjectDir;
    }
   catch(Exception e)
    { e.printStackTrace(); }
   }

  // Last resort when neither directory above is usable.
  return WebAdmin.getMyTestsPath();
  }



 /**
  * Returns true only when filePath resolves to a location strictly below dirPath; both are made
  * canonical first, so ".." segments are resolved before the compare.
  */
 private static boolean isInsideDirectory(String dirPath, String filePath) throws IOException
  {
  String base = new File(dirPath).getCanonicalPath();
  String target = new File(filePath).getCanonicalPath();
  // The trailing separator stops a sibling with a longer name from matching: with base
  // "/data/tests" the prefix is "/data/tests/", so "/data/tests2/x" is rejected while
  // "/data/tests/x" is accepted.
  String prefix = base.endsWith(File.separator) ? base : base + File.separator;
  return target.startsWith(prefix);
  }


 /**
  *  Returns either a HTML attribute, like "CHECKED", or the empty string, and writes one space character in front of, e.g.: " CHECKED"
  */
 private static String checked(boolean check)
  { if (check) return " CHECKED"; else return ""; }


 /**
  *  Returns either a HTML attribute, like "SELECTED", or the empty string, and writes one space character in front of, e.g.: " SELECTED"
  */
 private static String selected(boolean select)
  { if (!select) return ""; else return " SELECTED"; }

 }
/* EOF */
