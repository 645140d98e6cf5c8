/*
 * Renders a popup page that shows how a cluster job's concurrent users are spread over the cluster
 * members, lets the user edit or reset that spread, and offers the form that starts the job.
 * execute reads jobId, concurrentUsers and action from the request. It loads the cluster data,
 * agent list, keep-alive state and input file through one JobControllerNetCmd. It writes the
 * cluster data back for an "updateUser" or "resetUser" action, then prints the page between
 * htmlHeader and htmlFooter. The member form posts back to this weblet, and the final form posts
 * to PopupClusterStartFinalWeblet, which is printed only when every member passes the keep-alive
 * check. inSplitBlacklist and calcMaxPossibleZipCount decide which ZIP entries are offered for
 * splitting across members.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ExecAgentKeepAliveItem;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * HTTP web application: create a web page for the user interface.
 */
public class PopupClusterStartConfigUsersWeblet implements HttpdWebletInterface {


  /**
   * File name endings that are never offered for splitting; inSplitBlacklist matches them
   * case-insensitively against the end of each ZIP entry name.
   */
  private static final String[] SPLIT_BLACKLIST = {".java", ".class", ".jar", ".zip", ".dll", ".so", ".exe"};


  /**
   * execute - create the web page
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties config) throws Exception {

    // One loop index, reused by every loop in execute.
    int i;


    //
    // check GUI license
    //
    if (ProxySnifferSettings.key == null) {
      // Without a license key the page is only header, message and footer; -1 is passed for
      // cluster id, job id and users because nothing has been read yet.
      htmlHeader(request, response, -1, -1, -1);
      response.println("<B>Invalid GUI License Key</B>");
      htmlFooter(response);
      return;
    }


    //
    // dynaTrace
    //
    WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();


    //
    // get parameters
    //
    int jobId = request.getParameterAsInt("jobId");
    // A value of -1 is treated further down as "not given" and replaced by the cluster's stored
    // total.
    int concurrentUsers = request.getParameterAsInt("concurrentUsers");
    // Only "updateUser" and "resetUser" change stored data; any other value just renders the page.
    String action = request.getParameterString("action");


    //
    // get cluster data
    //
    JobControllerNetCmd jobCtrlNetCmd = new JobControllerNetCmd();
    ExecAgentClusterData clusterData = jobCtrlNetCmd.getClusterData(jobId);
    // Member positions in this array line up with the memberUsers_i form fields, the splitUsers
    // result and the rows printed below.
    ExecAgentClusterDataMember[] clusterMember = clusterData.getMembers();
    // The agent list supplies description, host and port for each member, looked up by exec agent
    // id.
    ExecAgentConnectDataList agentList = jobCtrlNetCmd.getExecAgentList(jobId);


    //
    // check members connectivity
    //
    ExecAgentKeepAliveItem[] keepAliveItems = jobCtrlNetCmd.checkClusterExecAgentsKeepAlive(jobId);


    //
    // get input file parameters
    //
    ClusterJobInputFile inputFile = jobCtrlNetCmd.getJobInputFile(jobId);
    // Shown in the info bar together with cluster name, load factor, total users and test
    // duration.
    String loadTestFilename = inputFile.getLoadTestFilename();


    //
    // fix params
    //
    if (concurrentUsers == -1) concurrentUsers = clusterData.getTotalConcurrentUsers();


    // An empty string means no error; the message is printed below the member form only when
    // non-empty.
    String errorMessage = "";


    //
    // parameter check: user input
    //
    if (action.equalsIgnoreCase("updateUser")) {
      // Reads one field per member and counts a missing value (-1) as 0 users. Example with total
      // 100: fields 60 and 40 sum to 100 and are saved; fields 60 and blank sum to 60 and give the
      // input error.
      int[] user = new int[clusterMember.length];
      int users_sum = 0;
      for (i=0; i<clusterMember.length; i++) {
        user[i] = request.getParameterAsInt("memberUsers_"+i);
        if (user[i] == -1) user[i] = 0;
        users_sum = users_sum + user[i];
      }
      // The entered values are accepted only if they add up exactly to the total, so the total
      // itself cannot be changed here.
      if (users_sum == concurrentUsers) {

        //
        // set cluster data
        //
        for (i=0; i<clusterMember.length; i++) clusterData.updateConcurrentUsers(clusterMember[i].getExecAgentId(), user[i]);
        // The whole cluster data is written back once, after every member has been updated.
        jobCtrlNetCmd.setClusterData(jobId, clusterData);

      } else {
        // Nothing is stored in this case, so the form is printed again with the previously stored
        // per-member values.
        errorMessage = "Input Error: invalid number of total users";
      }
    }


    //
    // reset to default
    //
    if (action.equalsIgnoreCase("resetUser")) {

      //
      // get default user distribution (based on load factor)
      //
      int[] user = clusterData.splitUsers(concurrentUsers);


      //
      // set cluster data
      //
      for (i=0; i<clusterMember.length; i++) clusterData.updateConcurrentUsers(clusterMember[i].getExecAgentId(), user[i]);
      // The default split comes from splitUsers for the current total and is stored without a sum
      // check.
      jobCtrlNetCmd.setClusterData(jobId, clusterData);
    }


    //
    // write HTML header
    //
    htmlHeader(request, response, clusterData.getClusterId(), jobId, concurrentUsers);


    //
    // test duration
    //
    String testDuration;
    // getPlannedTestDuration is formatted with formatElapsedSeconds, so it is handled as seconds
    // here.
    int duration = inputFile.getPlannedTestDuration();
    // A duration of 0 or below is shown as "unlimited", e.g. -1 gives "unlimited" and 3600 is
    // formatted as elapsed time.
    if (duration >= 1) {
      testDuration = Lib.formatElapsedSeconds(duration);
    }
    else {
      testDuration = "unlimited";
    }


    //
    // write info
    //
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR><TD>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
    // Cluster name and job file name go through Lib.toHtmlText; the load factor sum is printed
    // with two decimals.
    response.println("<TR><TD NOWRAP HEIGHT=18 BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">&nbsp;Cluster: <B>"+Lib.toHtmlText(clusterData.getClusterName())+"</B> / Load Factor = "+Lib.formatFloat(clusterData.getMembersLoadFactorSum(), 2)+"&nbsp;&nbsp;&ndash;&nbsp;&nbsp;Job: <B>"+Lib.toHtmlText(loadTestFilename)+"</B> / Total Users = <B>"+concurrentUsers+"</B> / Test Duration = <B>"+testDuration+"</B>&nbsp;</TD></TR>");
    response.println("</TABLE>");
    response.println("</TD></TR></TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");


    //
    // reset to default
    //
    String resetValueUrl = request.getRequest() + "?jobId=" + jobId + "&concurrentUsers=" + concurrentUsers + "&action=resetUser";


    //
    // write form header
    //
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    // Posts back to this weblet with action updateUser; the hidden total keeps the sum check
    // comparing against the same number shown on the page.
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"updateUser\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + jobId + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"concurrentUsers\" VALUE=\"" + concurrentUsers + "\">");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#CCCCCC\">");
    response.println("<TD NOWRAP HEIGHT=20>&nbsp;<B>Cluster Member</B>&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<B>Host</B>&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<B>Load Factor %</B>&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<B>Users (Default)</B>&nbsp;</TD>");
    response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
    response.println("<TD NOWRAP>&nbsp;<B>Modify Load Distribution</B>&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;</TD>");
    // The reset link reloads this page with action=resetUser and the current total, which replaces
    // the stored split with the splitUsers default.
    response.println("<TD NOWRAP><A HREF=\"" + resetValueUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Apply Default Value\"></A></TD>");
    response.println("<TD NOWRAP>&nbsp;</TD>");
    response.println("</TR></TABLE></TD>");
    response.println("</TR>");


    //
    // get default user distribution (based on load factor)
    //
    int[] default_user = clusterData.splitUsers(concurrentUsers);


    //
    // connectivity
    //
    boolean isAlive = true;


    //
    // write modify user
    //
    for (i=0; i<clusterMember.length; i++) {


      //
      // agent item
      //
      ExecAgentConnectDataItem item = agentList.getDataItem(clusterMember[i].getExecAgentId());


      //
      // default row color
      //
      String bgcolor = "#EEEEEE";


      //
      // connectivity
      //
      if (ExecAgentKeepAliveItem.isAlive(keepAliveItems, item.getId(), clusterMember[i].getConcurrentUsers()) == false) {
        // A member that fails the keep-alive check is drawn with a red background; the check
        // receives the agent id and the member's stored concurrent users.
        bgcolor = "#EEA9A9";
        // One failing member is enough to stop the page before the start form is printed.
        isAlive = false;
      }


      //
      // member row
      //
      response.println("<TR BGCOLOR=\"" + bgcolor + "\">");
      // The item is found by exec agent id; the member's description and host are escaped before
      // output.
      response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(item.getDescription()) + "&nbsp;</TD>");
      response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(item.getAgentHost()) + "&nbsp;</TD>");
      // The load factor percent is looked up per member id and printed with two decimals.
      response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat(clusterData.getLoadFactorPercent(clusterMember[i].getExecAgentId()), 2) + "%&nbsp;</TD>");
      // The default column shows the splitUsers result for the current total, for comparison with
      // the editable value.
      response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + default_user[i] + "&nbsp;</TD>");
      response.println("<TD>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>&nbsp;Concurrent Users&nbsp;&nbsp;</TD>");
      // Field names memberUsers_i match the parameters read in the updateUser loop; each field is
      // prefilled with the member's stored users, not the default.
      response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"memberUsers_" + i + "\" VALUE=\"" + clusterMember[i].getConcurrentUsers() + "\" SIZE=\"5\" MAXLENGTH=\"5\"></TD>");
      response.println("<TD NOWRAP>&nbsp;</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("</TR>");
    }


    //
    // write card bottom part
    //
    response.println("</TABLE>");
    // Closes the inner and framing tables of the member card; the outer layout table stays open
    // for the Modify button cell.
    response.println("</TD></TR></TABLE>");


    //
    // write form footer
    //
    response.println("</TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    // This button submits the member form with action updateUser.
    response.println("<TD VALIGN=BOTTOM><INPUT TYPE=\"SUBMIT\" VALUE=\"Modify\" class=\"smallFormText\"><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    response.println("</TD></TR></TABLE>");
    response.println("</FORM>");


    //
    // error message
    //
    if (errorMessage.length() > 0) {
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      // The error is printed after the form, so the edited rows stay visible above it.
      response.println("<FONT COLOR=RED><B>" + Lib.toHtmlText(errorMessage) + "</B></FONT><BR>");
    }


    //
    // check connectivity
    //
    if (isAlive == false) {
      // From here to the return, the page ends with a network error box instead of the start form.
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");
      response.println("<TR><TD NOWRAP BGCOLOR=\"#FF0000\">&nbsp;<B>Network Error&nbsp;</B></TD></TR>");
      response.println("<TR><TD NOWRAP>");


      //
      // network error
      //
      keepAliveItems = ExecAgentKeepAliveItem.getInactiveItems(keepAliveItems);
      // getInactiveItems keeps only the failing agents; each one is looked up in agentList by id
      // to get description, host and port.
      for (i=0; i<keepAliveItems.length; i++) {

        //
        // agent: description, host, port
        //
        String description = agentList.getDataItem(keepAliveItems[i].getExecAgentId()).getDescription();
        String agentHost = agentList.getDataItem(keepAliveItems[i].getExecAgentId()).getAgentHost();
        int agentPort = agentList.getDataItem(keepAliveItems[i].getExecAgentId()).getAgentPort();


        //
        // output
        //
        if (i > 0) response.println("<BR>");
        // Entries after the first are preceded by a line break, so each unreachable agent gets its
        // own line.
        response.print("&nbsp;- <B>" + Lib.toHtmlText(description) + "</B> not reachable (" + Lib.toHtmlText(agentHost) + ":" + agentPort + ")&nbsp;");
      }


      response.println("</TD></TR>");
      response.println("</TABLE>");
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
      response.println("<HR SIZE=1>");


      //
      // message
      //
      response.println("<FONT COLOR=\"RED\"><B>Unable to start cluster job.</B></FONT><BR>");
      response.println("<I>Hint / Workaround: redistribute concurrent users to reachable cluster members or correct cluster settings.</I><BR>");


      // The footer is written before returning, so the page stays complete although no start form
      // is offered.
      htmlFooter(response);
      return;
    }
    // Reached only when every member passed the keep-alive check.
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");


    //
    // dynaTrace
    //
    boolean isDynaTrace = false;
    int recordingState = -1;
    // dynaTrace output appears only when it is enabled on the GUI and a start command is
    // configured; the recording state read here later preselects the recording checkbox.
    if (dynaTraceSetup.getEnableDynaTraceOnGUI() && dynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {
      isDynaTrace = true;
      // The tool is built with 1 here and with 2 further down; this run supplies only the
      // recording state and its text.
      ExecDynaTraceCommandlineTool dynaTraceTool = new ExecDynaTraceCommandlineTool(1);
      dynaTraceTool.execute();
      recordingState = dynaTraceTool.getRecordingState();
      response.println("dynaTrace Recording:&nbsp;" + dynaTraceTool.getRecordingStateToString() + "<BR>");
    }


    //
    // start job
    //
    response.println("<HR SIZE=1>");
    // The final form posts to PopupClusterStartFinalWeblet; the fields below and the split and
    // dynaTrace inputs all belong to it.
    response.println("<FORM style=\"display: inline\" NAME=\"finalForm\" ACTION=\"/syteto/webadmininterface/PopupClusterStartFinalWeblet\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"startJob\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + jobId + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"resizeWindow\" VALUE=\"1\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"autoRefresh\" VALUE=\"1\">");


    //
    // split input files (ZIP upload)
    //
    boolean isZipped = inputFile.isZipped();


    //
    // count active cluster members
    //
    int activeClusterMembers = 0;
    // A member counts as active only if it has more than zero users. The split table is offered
    // only for zipped input with at least two active members.
    for (i=0; i<clusterMember.length; i++) if (clusterMember[i].getConcurrentUsers() > 0) activeClusterMembers++;
    if (isZipped && activeClusterMembers > 1) {


      //
      // get file list
      //
      String[] zipFileList = jobCtrlNetCmd.getJobFileZiplist(jobId);
      // When every entry is blacklisted or the list is empty, the count is 0 and the whole split
      // section is skipped.
      if (calcMaxPossibleZipCount(zipFileList) > 0) {


        //
        // write header
        //
        response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR><TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
        response.println("<TR><TD NOWRAP HEIGHT=18 BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">&nbsp;<B>Split Input Files to Cluster Members?</B>&nbsp;</TD></TR>");
        response.println("</TABLE>");
        response.println("</TD></TR></TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");


        //
        // write files, data line comment tag selector and file preview
        //
        response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0><TR><TD>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP HEIGHT=20>&nbsp;<B>File Name</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Line Comment Tag</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Split File?</B>&nbsp;</TD>");
        response.println("</TR>");
        // The field index is the entry's position in the full list, so skipped entries leave gaps;
        // a.csv, b.jar, c.txt give fields _0 and _2 only.
        for (i=0; i<zipFileList.length; i++) {
          if (inSplitBlacklist(zipFileList[i]) == false) {
            // The name is URL-encoded as ISO-8859-1, matching the page charset; the preview link
            // passes these params and the index to PopupDisplaySplitFile.
            String buttonParams = "?jobId=" + jobId + "&inputFileName=" + URLEncoder.encode(zipFileList[i], "ISO-8859-1");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            // Each entry's name travels in a hidden field and is also shown as text, escaped in
            // both places.
            response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=HIDDEN NAME=\"splitFileName_" + i + "\" VALUE=\"" + Lib.toHtmlText(zipFileList[i]) + "\">" + Lib.toHtmlText(zipFileList[i]) + "&nbsp;</TD>");
            // The line comment tag defaults to "#" and is read by the preview script at click
            // time.
            response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"splitFileLineComment_" + i + "\" VALUE=\"#\" SIZE=\"3\" MAXLENGTH=\"5\">&nbsp;</TD>");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP><A HREF=\"javascript:PopupDisplaySplitFile('" + buttonParams + "','" + i + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Split Input File Preview\"></A></TD>");
            response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"splitFile_" + i + "\" VALUE=\"1\"></TD><TD>yes&nbsp;&nbsp;&nbsp;</TD>");
            // "no" is preselected, so a file is split only when the user picks "yes".
            response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"splitFile_" + i + "\" VALUE=\"0\" CHECKED></TD><TD>no&nbsp;</TD>");
            response.println("</TR></TABLE></TD>");
            response.println("</TR>");
          }
        }
        response.println("</TD></TR></TABLE>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
      }
    }
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");


    //
    // dynaTrace
    //
    if (isDynaTrace) {
      // This second tool run only supplies the profile list for the select box.
      ExecDynaTraceCommandlineTool dynaTraceTool = new ExecDynaTraceCommandlineTool(2);
      dynaTraceTool.execute();
      String[] profiles = dynaTraceTool.getProfiles();
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
      // The checkbox is preselected only when the earlier run reported recording state 0.
      response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"startDynaTraceRecording\" VALUE=\"1\"" + checked(recordingState == 0) + "></TD>");
      response.println("<TD NOWRAP>&nbsp;Start dynaTrace Recording for Profile&nbsp;</TD>");
      response.print  ("<TD NOWRAP><SELECT NAME=\"dynaTraceProfileB64\" SIZE=1>");
        // Option values are the Base64 CGI encoding of each profile name; the option equal to the
        // configured default profile (compareTo == 0) is selected.
        for (i=0; i<profiles.length; i++) response.print("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(profiles[i]) + "\"" + selected(profiles[i].compareTo(dynaTraceSetup.getCmdToolDefaultProfile()) == 0) + ">" + Lib.toHtmlText(profiles[i]) + "</OPTION>");
      response.println("</SELECT></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;Session Name:&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"dynaTraceSessionName\" SIZE=32 MAXLENGTH=128></TD>");
      response.println("</TR>");
    }


    //
    // start cluster job button
    //
    response.println("<TR>");
    // The button name is the target of the focus script at the end of the page.
    response.println("<TD><INPUT TYPE=\"SUBMIT\" NAME=\"startClusterJobButton\" VALUE=\"&#062;&#062;&nbsp;&nbsp;Start Cluster Job\" ></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    // Real-time statistics display is checked by default.
    response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX CHECKED NAME=\"displayRealTimeStatistic\" VALUE=\"1\"></TD>");


    // The button row has three fixed cells. Its label cell spans 1 column, or 4 when the dynaTrace
    // row is present, since that row has 2+5 = 7 columns and 3+4 = 7.
    int colSpan = 1;
    if (isDynaTrace) {
      colSpan = 4;
    }


    response.println("<TD NOWRAP COLSPAN=" + colSpan + ">&nbsp;Display Real-Time Statistic</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</FORM>");


    //
    // write HTML footer
    //
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Puts keyboard focus on the start button once the page has loaded.
    response.println("document.finalForm.startClusterJobButton.focus();");
    response.println("// -->");
    response.println("</script>");
    htmlFooter(response);
  }


  //
  // htmlHeader
  //
  private void htmlHeader(HttpRequest request, HttpResponse response, long clusterId, int jobId, int concurrentUsers) throws IOException {

    //
    // header
    //
    response.println("<HTML>");
    // Opens the document; every path through execute calls this before any other output, and
    // htmlFooter closes it.
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    // The title carries the job id, which is -1 on the license error page.
    response.println("<TITLE>PRX: Cluster Job " + jobId + " - Load Distribution</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody, with blue link colors passed in.
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));


    //
    // javascript
    //
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Brings the popup window to the front whenever it is loaded or reloaded.
    response.println("window.focus();");

    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpClusterJobLoadDistribution.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupHelpProjectNavigatorJobs() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("");


    //
    // jobs
    //
    response.println("function PopupDisplayJobs() {");
    // The jobs popup is opened for this cluster id, which is -1 on the license error page.
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet?clusterId=" + clusterId + "\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("");


    //
    // split file with line comment tag
    //
    response.println("function PopupDisplaySplitFile(params, fileIndex) {");
    // Appends the comment tag typed in splitFileLineComment_N of finalForm, so the preview uses
    // the value as it is at click time.
    response.println("params = params + '&lineCommentTag=' + escape(eval('document.finalForm.splitFileLineComment_' + fileIndex + '.value'));");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupClusterStartDisplaySplitFileWeblet\" + params, \"DisplaySplitFile\", \"width=700,height=400,resizable=yes,scrollbars=yes,status=no\");");
    response.println("}");
    response.println("");


    response.println("function PopupWindowClose() {");
    // Returns focus to the opening window only if it still exists, then closes the popup.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");



    //
    // top stage
    //
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Cluster Job " + jobId + " - Load Distribution</SPAN></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");


    //
    // icons
    //
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    // Refresh reloads with job id and total but without an action, so nothing is written back.
    response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?jobId=" + jobId + "&concurrentUsers=" + concurrentUsers + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // A thin spacer row separates the icon row from the label row beneath it; it spans all 8 icon
    // columns.
    response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");

    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");
  }


  //
  // htmlFooter
  //
  private void htmlFooter(HttpResponse response) {
    // Closes the BODY and HTML tags opened by htmlHeader.
    response.println("</BODY>");
    response.println("</HTML>");
  }


  //
  // inSplitBlacklist
  //
  public static boolean inSplitBlacklist(String filename) {
    // Lower-casing makes ".JAR" or ".Zip" match the lower-case entries.
    filename = filename.toLowerCase();
    for (int i=0; i<SPLIT_BLACKLIST.length; i++) {
      // This is a suffix match: "data.csv.zip" is blacklisted, "zip_data.csv" is not.
      if (filename.endsWith(SPLIT_BLACKLIST[i])) {
        return true;
      }
    }
    return false;
  }


  //
  // calcMaxPossibleZipCount
  //
  private static int calcMaxPossibleZipCount(String[] zipFileList) {
    // Counts the entries that would get a split row; execute uses the count only to decide whether
    // to print the section.
    int count = 0;
    for (int i=0; i<zipFileList.length; i++) {
      if (inSplitBlacklist(zipFileList[i]) == false) {
        count++;
      }
    }
    return count;
  }


  //
  // check / selected
  //
  private String checked(boolean flag) {
    // Returns attribute text with a leading space, ready to append inside an INPUT tag, or nothing
    // when false.
    if (flag == false) {
      return "";
    }
    return " CHECKED";
  }


  /**
   * Same pattern for OPTION tags: " SELECTED" when true, empty text otherwise.
   */
  private String selected(boolean flag) {
    if (flag == false) {
      return "";
    }
    return " SELECTED";
  }
}
