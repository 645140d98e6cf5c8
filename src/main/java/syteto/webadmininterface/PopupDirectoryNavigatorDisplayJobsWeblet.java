/*
 * Renders an HTML popup that lists the load test jobs found in one exec agent's working directory
 * and lets the user open a job's result, delete one job, or delete older completed jobs. The
 * execute method first picks the agent: the request parameter, then the id remembered in
 * WebAdminHashtable, then the list's default. It then runs any requested action through an
 * ExecAgentNetCmd bound to that agent. Next it reads the agent's directory listing and keeps only
 * "job_" directories with a numeric suffix, sorted by job id in reverse. Each job's status is
 * queried once and reused for the cleanup form and the table. Every page, including error and
 * redirect pages, is wrapped by htmlHeader and htmlFooter.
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
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Declares no fields, so all state for a request lives in locals of execute; the only state kept
 * across requests is the agent id stored in WebAdminHashtable.
 */
public class PopupDirectoryNavigatorDisplayJobsWeblet implements HttpdWebletInterface {

  /**
   * Actions run before the directory listing is read, so a job deleted by this request is already
   * gone from the table printed below.
   */
  public void execute(
    HttpRequest pRequest,
    HttpResponse pResponse,
    HttpdProperties httpdProperties) throws Exception {
    
    Key key = ProxySnifferSettings.key;
    // With no license key only an error page is written. Otherwise the key is also used later to
    // limit which agents the selector offers.
    if (key == null) {
      //////////////////
      // no key found //
      //////////////////
      htmlHeader(pRequest, pResponse, -1);
      pResponse.println("<B>Invalid GUI License Key</B>");
      htmlFooter(pResponse);
      return;
    }

    long execAgentId = -1;
    ExecAgentConnectDataItem execAgentConnectDataItem = null;

    String execAgentIdStr = pRequest.getParameter("execAgentId");
    // An explicit id takes precedence and is stored under "LoadTestExecAgentId" for later requests
    // that omit it. A non-numeric value makes Long.valueOf throw, and the exception leaves
    // execute.
    if (execAgentIdStr != null) { // if passed use this one and save for future use
      execAgentId = Long.valueOf(execAgentIdStr).longValue();
      WebAdminHashtable.putLong("LoadTestExecAgentId", execAgentId);
    } else { // if not passed, then use the one from last time
      // The default agent's id is only the fallback when nothing has been stored yet.
      execAgentId = WebAdminHashtable.getLong("LoadTestExecAgentId", WebAdmin.getExecAgentConnectDataList().getDefaultDataItem().getId());
    }

    execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);

    // A stored or passed id may match no entry in the agent list; in that case the default agent
    // is used instead.
    if (execAgentConnectDataItem == null) { // if still null use the default
      execAgentId = WebAdmin.getExecAgentConnectDataList().getDefaultDataItem().getId();
      execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
    }

    String displayType = pRequest.getParameterString("displayType");
    // Choosing "Display Cluster Jobs" in the form posts displayType=clusterJobs. The page then
    // only emits a script redirect, before any agent command object is built.
    if (displayType.equalsIgnoreCase("clusterJobs")) {
      htmlHeader(pRequest, pResponse, execAgentId);
      pResponse.println("<script type=\"text/javascript\">");
      pResponse.println("<!--");
      pResponse.println("window.location.href = \"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet\";");
      pResponse.println("//-->");
      pResponse.println("</script>");
      htmlFooter(pResponse);
      return;
    }

    ExecAgentNetCmd execAgentNetCmd = null;
    execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);

    String action = pRequest.getParameterString("action");

    // The header is written before any action runs, so error text or popup scripts produced by an
    // action land inside the page body.
    htmlHeader(pRequest, pResponse, execAgentId);

    pResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
    // The form posts back to this same weblet; its radio buttons switch between this agent's jobs
    // and the cluster jobs view.
    pResponse.println("<FORM style=\"display: inline\" ACTION=\"" + pRequest.getRequest() + "\" METHOD=POST>");
    pResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    pResponse.println("<TD><INPUT TYPE=RADIO NAME=\"displayType\" VALUE=\"execAgentJobs\" CHECKED></TD>");
    pResponse.println("<TD NOWRAP>&nbsp;<B>Display Exec Agent Jobs of:</B>&nbsp;</TD>");
    pResponse.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"execAgentId\" SIZE=\"1\">");
    displayExecAgentOptions(pResponse, WebAdmin.getExecAgentConnectDataList(), execAgentId, key);
    pResponse.println("</SELECT>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    pResponse.println("<TD><INPUT TYPE=RADIO NAME=\"displayType\" VALUE=\"clusterJobs\"></TD>");
    pResponse.println("<TD>&nbsp;Display Cluster Jobs</TD>");
    pResponse.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=SUBMIT VALUE=\"Apply\" class=\"smallFormText\"></TD>");
    pResponse.println("</TR></TABLE>");
    pResponse.println("</FORM>");
    pResponse.println("<HR SIZE=1>");

    // Opening a result needs the job's input data. It is used to locate the test's class file and
    // to build the URL for the popup that is opened.
    if (action.equalsIgnoreCase("acquireJobResult")) {
      int jobId = pRequest.getParameterAsInt("jobId");
      ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(jobId);
      if (execAgentJob == null) {
        pResponse.println("<B>Error: no job data found for job " + jobId + "</B><BR>");
      } else {
      int jobStatus = execAgentNetCmd.getJobStatus(jobId);
      String foundPath = null;
      String loadedFromLocalPath = execAgentJob.getLoadedFromLocalPath();

      // The parent folder is cut at the last "/", or at the last "\\" if there is none, so paths
      // from either separator style work. For example, "C:\\tests\\a\\Run.class" gives
      // "C:\\tests\\a".
      int idx = loadedFromLocalPath.lastIndexOf("/");
      if (idx == -1) {
        idx = loadedFromLocalPath.lastIndexOf("\\");
      }
      if (idx != -1) {
        String parentPath = loadedFromLocalPath.substring(0, idx);
        // The derived folder is used only if it lies under the MyTests path and exists on this
        // machine.
        if (parentPath.startsWith(WebAdmin.getMyTestsPath())) {
          if ((new File(parentPath)).exists()) {
            foundPath = parentPath;
          }
        }
      }

      // The fallbacks are the user's current project directory, then the MyTests root itself.
      if (foundPath == null) {
        foundPath =
          (WebUserContextFilter.getWebUserContext(pRequest).getCurrentProjectDirectory());
      }
      if (foundPath == null) {
        foundPath = WebAdmin.getMyTestsPath();
      }
      // The class file path is folder + separator + load test filename + ".class". It is
      // Base64-encoded for CGI, as the program arguments are, so both can travel safely in a query
      // string.
      String cgiFilePath = foundPath + WebAdmin.fileSeparator + execAgentJob.getLoadTestFilename() + ".class";
      cgiFilePath = Base64Encoder.encodeForCGI(cgiFilePath);
      long startTime = execAgentJob.getExecStartTime();
      String programParams = execAgentJob.getLoadTestArgs();
      String programParamsCgi = Base64Encoder.encodeForCGI(programParams);

      // This acquire URL is the default target; statuses 0 (running) and -2 (configured) replace
      // it below, and any other status keeps it.
      String url =
        "/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet" +
        "?filePathB64=" + cgiFilePath +
        "&execAgentId=" + execAgentId +
        "&jobId=" + jobId +
        "&startTime=" + startTime +
        "&programParamsB64=" + programParamsCgi;

      // A running job reconnects to the live display with action=waitRemoteEnd. Any performance
      // set stored under this agent and job key is removed and a new one created, so the display
      // starts with fresh data.
      if (jobStatus == 0) { // running
        url =
          "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet" +
          "?filePathB64=" + cgiFilePath +
          "&action=waitRemoteEnd" +
          "&execAgentId=" + execAgentId +
          "&jobId=" + jobId +
          "&startTime=" + startTime +
          "&programParamsB64=" + programParamsCgi;

        // create for performance data
        String jobPerformanceKey = ExecAgentPerformanceSet.getKey(jobId, execAgentConnectDataItem);
        WebAdmin.jobPerformanceTable.remove(jobPerformanceKey);
        WebAdmin.jobPerformanceTable.createPerformanceSet(jobId, execAgentConnectDataItem);
      }

      // A configured job that has not started opens the start configuration popup instead.
      if (jobStatus == -2) { // configured
        url =
          "/syteto/webadmininterface/PopupExecAgentStartConfigWeblet" +
          "?execAgentId=" + execAgentId + "&jobId=" + jobId;
      }

      // The popup window name ends in the MD5 of "agentId:jobId", for example "3:17". Reopening
      // the same job therefore targets the same named window, while other jobs get their own.
      MD5 md5 = new MD5("" + execAgentId + ":" + jobId);
      md5.calc();
      String hash = md5.toString();

      pResponse.println("<script type=\"text/javascript\">");
      pResponse.println("<!--");
      pResponse.println("F = window.open(\"" + url + "\", \"StartLoadTest"+hash+"\", \"width=800,height=485,resizable=yes,scrollbars=yes\");");
      pResponse.println("// -->");
      pResponse.println("</script>");
      }
    }

    // Single delete comes from the per-row delete link, which carries jobId in its query string.
    if (action.equalsIgnoreCase("deleteJob")) {
      int jobId = pRequest.getParameterAsInt("jobId");
      execAgentNetCmd.deleteJob(jobId);
    }

    // Every parameter whose name starts with "deleteJob" is read as a job id to delete. The
    // cleanup form below emits hidden fields named "deleteJob<id>" whose value is that id.
    if (action.equalsIgnoreCase("deleteJobs")) {
      Vector jobIds = new Vector();
      String[] names = pRequest.getParameterNames();
      for (int i = 0; i < names.length; i++)
        if (names[i].startsWith("deleteJob"))
          jobIds.addElement(new Integer(pRequest.getParameterAsInt(names[i])));

      // The Vector of Integer is copied into the int array that deleteJobs takes; with no matching
      // parameters the array is empty.
      int[] jobIdList = new int[jobIds.size()];
      for (int i = 0; i < jobIds.size(); i++)
        jobIdList[i] = ((Integer) jobIds.elementAt(i)).intValue();

      execAgentNetCmd.deleteJobs(jobIdList);
    }

    ExecAgentJobFileItem[] loadedJobs = null;

    // If the listing fails, the agent description (HTML-escaped) and the exception text are shown,
    // and the page is closed without a table.
    try {
      loadedJobs = execAgentNetCmd.getWorkingDirectoryLookup();
    } catch (Exception e) {
      pResponse.println("<B>Error: unable to get jobs from \"" + Lib.toHtmlText(execAgentConnectDataItem.getDescription(), false) + "\":</B><BR>");
      pResponse.println("<FONT COLOR=RED>" + e + "<FONT><P>");
      htmlFooter(pResponse);
      return;
    }

    Vector jobFiles = new Vector();

    // Only job directories whose name yields an id are kept. The id is stored on the item so
    // sorting and row output can use it.
    for (int i = 0; i < loadedJobs.length; i++) {
      if (isJobDirectory(loadedJobs[i])) {
        int jobId = getJobId(loadedJobs[i]);
        if (jobId != -1) {
          loadedJobs[i].setJobId(jobId);
          jobFiles.addElement(loadedJobs[i]);
        }
      }
    }

    loadedJobs = new ExecAgentJobFileItem[jobFiles.size()];
    for (int i = 0; i < jobFiles.size(); i++)
      loadedJobs[i] = (ExecAgentJobFileItem) jobFiles.elementAt(i);

    // After sorting, the highest job id comes first, which the cleanup form relies on.
    ExecAgentJobFileItem.sortReverseByJobId(loadedJobs);

    // Counts completed jobs (status 1), which decides whether the cleanup form is offered.
    int countShowDeleteLink = 0;

    // per job: [0] = job id, [1] = job status (-2 configured, -1 unknown, 0 running, 1 completed)
    int[][] jobStatusList = new int[loadedJobs.length][2];
    for (int i = 0; i < loadedJobs.length; i++) {
      int jobId = loadedJobs[i].getJobId();
      jobStatusList[i][0] = jobId;
      jobStatusList[i][1] = execAgentNetCmd.getJobStatus(jobId);
      if (jobStatusList[i][1] == 1) {
        countShowDeleteLink++;
      }
    }

    // The cleanup form appears only when more than one job is completed. Because rows are sorted
    // by descending id, the first completed job met is the one with the highest id, and it is
    // skipped. For example, completed jobs 9, 7 and 4 produce hidden fields for 7 and 4 only.
    if (countShowDeleteLink > 1) {
      // The form sends no execAgentId, so its request resolves the agent from the id stored in
      // WebAdminHashtable.
      pResponse.println("<FORM style=\"display: inline\" ACTION=\"" + pRequest.getRequest() + "\" METHOD=GET>");
      pResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"deleteJobs\">");
      // the newest completed job is kept
      boolean isFirst = true;
      for (int i = 0; i < jobStatusList.length; i++) {
        if (jobStatusList[i][1] == 1) {
          if (isFirst) {
            isFirst = false;
          } else {
            pResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"deleteJob" + jobStatusList[i][0] + "\" VALUE=\"" + jobStatusList[i][0] + "\">");
          }
        }
      }
      pResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Clean Up: Delete Old Completed Jobs\" class=\"smallFormText\">");
      pResponse.println("</FORM>");
      pResponse.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    }

    pResponse.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
    pResponse.println("<TR BGCOLOR=\"#AAAAAA\">");
    pResponse.println("<TD NOWRAP COLSPAN=3>&nbsp;<B>Job</B>&nbsp;</TD>");
    pResponse.println("<TD NOWRAP>&nbsp;<B>State</B>&nbsp;</TD>");
    pResponse.println("<TD NOWRAP>&nbsp;<B>Date</B>&nbsp;</TD>");
    pResponse.println("<TD NOWRAP>&nbsp;<B>Load Test Program &amp; Arguments</B>&nbsp;</TD>");
    pResponse.println("<TD NOWRAP>&nbsp;<B>Released from GUI (IP)</B>&nbsp;</TD>");
    pResponse.println("</TR>");

    // Job input is fetched again for each row and may be null. In that case the cluster marker is
    // omitted and the program and IP cells show "[no job data]".
    for (int i = 0; i < loadedJobs.length; i++) {
      int jobId = loadedJobs[i].getJobId();
      ExecAgentJob execAgentJob = execAgentNetCmd.getJobInput(jobId);

      pResponse.println("<TR BGCOLOR=\"#DDDDDD\">");

      pResponse.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatInt(jobId) + "&nbsp;</TD>");

      String title = "Acquire Job Result";
      // Running and other jobs use the same acquireJobResult link; only the tooltip differs.
      if (jobStatusList[i][1] == 0) {
        title = "Reconnect to Real Time Display of Running Job";
      }
      String url = pRequest.getRequest() + "?action=acquireJobResult&execAgentId=" + execAgentId + "&jobId=" + jobId;
      pResponse.println("<TD NOWRAP>&nbsp;<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>&nbsp;</TD>");

      // A running job gets an inactive delete icon with no link, so it cannot be deleted from this
      // table.
      if (jobStatusList[i][1] != 0) {
        url = pRequest.getRequest() + "?action=deleteJob&execAgentId=" + execAgentId + "&jobId=" + jobId;
        pResponse.println("<TD NOWRAP>&nbsp;<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Job\"></A>&nbsp;</TD>");
      } else {
        pResponse.println("<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/smallDeleteInactive.gif\" WIDTH=11 HEIGHT=11 BORDER=0>&nbsp;</TD>");
      }

      String str = "";
      // A job whose cluster member local id is not -1 is marked as part of a cluster job in its
      // State cell.
      if (execAgentJob != null && execAgentJob.getClusterMemberLocalId() != -1)
        str = "/&nbsp;part&nbsp;of&nbsp;cluster&nbsp;job&nbsp;";

      // The four cases match the status codes listed above jobStatusList; only running jobs get a
      // highlighted cell.
      switch (jobStatusList[i][1]) {
        case -2:
          pResponse.println("<TD NOWRAP>&nbsp;configured&nbsp;" + str + "</TD>");
          break;
        case -1:
          pResponse.println("<TD NOWRAP>&nbsp;???&nbsp;" + str + "</TD>");
          break;
        case 0:
          pResponse.println("<TD NOWRAP BGCOLOR=\"#64BDE6\">&nbsp;running&nbsp;" + str + "</TD>");
          break;
        case 1:
          pResponse.println("<TD NOWRAP>&nbsp;completed&nbsp;" + str + "</TD>");
          break;
      }

      // The Date column shows the job directory's last-modified time from the listing, not the
      // job's start time.
      pResponse.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + ZoneTime.dateToShortString(new Date(loadedJobs[i].getLastModified()), false) + "&nbsp;</TD>");
      if (execAgentJob != null) {
        pResponse.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(execAgentJob.getLoadTestFilename() + " " + execAgentJob.getLoadTestArgs()) + "&nbsp;</TD>");
      } else {
        pResponse.println("<TD NOWRAP>&nbsp;[no job data]&nbsp;</TD>");
      }
      if (execAgentJob != null) {
        pResponse.println("<TD NOWRAP>&nbsp;" + execAgentJob.getLoadedFromIP() + "&nbsp;</TD>");
      } else {
        pResponse.println("<TD NOWRAP>&nbsp;[no job data]&nbsp;</TD>");
      }
      pResponse.println("</TR>");
    }

    if (loadedJobs.length == 0) {
      pResponse.println("<TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP COLSPAN=6>&nbsp;[No Jobs]&nbsp;</TD></TR>");
    }

    pResponse.println("</TABLE>");

    htmlFooter(pResponse);
  }

  /**
   * Writes the head, the body tag from SssiGetHtmlBody, the popup helper scripts and the title
   * bar. Its Refresh link re-requests this weblet with the current execAgentId and no action, so
   * refreshing never repeats a delete or acquire.
   */
  private void htmlHeader(
    HttpRequest pRequest,
    HttpResponse pResponse,
    long execAgentId) throws IOException {

    pResponse.println("<HTML>");
    pResponse.println("<HEAD>");
    pResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    pResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    pResponse.println("<TITLE>PRX: Exec Agent Load Test Jobs</TITLE>");
    pResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    pResponse.println("</HEAD>");

    pResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", pRequest));

    pResponse.println("<script type=\"text/javascript\">");
    pResponse.println("<!--");
    pResponse.println("window.focus();");
    pResponse.println("function PopupWindowAboutProxySniffer() {");
    pResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    pResponse.println("}");
    pResponse.println("function PopupHelp() {");
    pResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    pResponse.println("}");
    pResponse.println("function PopupNotImplemented() {");
    pResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    pResponse.println("}");
    pResponse.println("");
    pResponse.println("function PopupWindowClose() {");
    pResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    pResponse.println("window.close();");
    pResponse.println("return false;");
    pResponse.println("}");

    pResponse.println("// -->");
    pResponse.println("</script>");

    pResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    pResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    pResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    pResponse.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Exec Agent Load Test Jobs</SPAN></TD>");
    pResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    pResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    pResponse.println("<TR>");
    pResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    pResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    pResponse.println("<TD ALIGN=CENTER><A HREF=\"" + pRequest.getRequest() + "?execAgentId=" + execAgentId + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    pResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    pResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    pResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    pResponse.println("</TR>");
    pResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    pResponse.println("<TR>");
    pResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    pResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    pResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    pResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    pResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    pResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    pResponse.println("</TR>");
    pResponse.println("</TABLE>");

    pResponse.println("</TD>");
    pResponse.println("</TR></TABLE>");
    pResponse.println("<HR SIZE=1>");

  }

  /**
   * Closes the body and document. Each path that wrote the header calls this before returning.
   */
  private void htmlFooter(HttpResponse pResponse) {
    pResponse.println("</BODY>");
    pResponse.println("</HTML>");
  }

  /**
   * A listing entry counts as a job only if it is a directory whose name begins with "job_".
   */
  private boolean isJobDirectory(ExecAgentJobFileItem jobFile) {
    if (jobFile.isDirectory() == false) {
      return false;
    }
    if (!jobFile.getFileName().startsWith("job_")) {
      return false;
    }
    return true;
  }

  /**
   * Parses the text after the last underscore as an int, for example "job_42" gives 42. No
   * underscore, an underscore at position 0, or a non-numeric suffix such as "job_x" gives -1,
   * which the caller treats as "not a job".
   */
  private int getJobId(ExecAgentJobFileItem jobFile) {
    String filename = jobFile.getFileName();
    int idx = filename.lastIndexOf("_");
    if (idx <= 0) {
      return -1;
    }
    String str = filename.substring(idx + 1);
    int jobId = -1;
    try {
      jobId = Integer.valueOf(str).intValue();
    } catch (NumberFormatException e) {
      return -1;
    }
    return jobId;
  }

  /**
   * Prints one OPTION per agent, with the description HTML-escaped and the option whose id equals
   * selectedId marked SELECTED. Unless the key is demo-only or SSL-enabled, the loop stops after
   * the first entry, so only the first agent can be chosen.
   */
  private void displayExecAgentOptions(HttpResponse pResponse, ExecAgentConnectDataList dataList, long selectedId, Key pKey) {
    ExecAgentConnectDataItem[] dataItemList = dataList.getDataItemList();
    for (int i = 0; i < dataItemList.length; i++) {
      if (!pKey.isOnlyDemo() && !pKey.isSslEnabled() && i > 0) {
        break;
      }
      pResponse.println("<OPTION VALUE=\"" + dataItemList[i].getId() + "\"" + selected(dataItemList[i].getId() == selectedId) + " >" + Lib.toHtmlText(dataItemList[i].getDescription(), false) + "</OPTION>");
    }
  }

  /**
   * Returns the attribute text appended inside an OPTION tag, or an empty string when the option
   * is not the current one.
   */
  private String selected(boolean pIsSelected) {
    if (pIsSelected) {
      return " SELECTED";
    }
    return "";
  }

}
