/*
 * Serves the popup page that starts a cluster load-test job, resets its live statistic or aborts
 * it, and then shows the job's status. execute reads the job id and action and makes sure
 * WebAdmin.clusterJobPerformanceTable, which is shared, holds a performance set for the job on the
 * job controller host. It then carries out the action through one JobControllerNetCmd and hands
 * any real-time comment to a background thread. Last, it renders a comment form and an iframe that
 * loads PopupClusterStartFinalIframeWeblet. htmlHeader and htmlFooter wrap both pages it can
 * produce, and htmlHeader also defines the JavaScript functions that the body links call.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.IOException;

public class PopupClusterStartFinalWeblet implements HttpdWebletInterface
{
    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties props) throws Exception
    {
        int     iJobId         = req.getParameterAsInt("jobId");
        String sAction = req.getParameterString("action");
        // Both flags are true only when the parameter is exactly 1; any other value leaves them
        // false.
        boolean bResizeWindow  = req.getParameterAsInt("resizeWindow") == 1;
        boolean bAutoRefresh   = req.getParameterAsInt("autoRefresh") == 1;

        // Ensures a performance set exists before any action runs, keyed by job id together with
        // the job controller host, so every later branch and the status page can rely on it.
        if (WebAdmin.clusterJobPerformanceTable.hasPerformanceSet(iJobId, ProxySnifferSettings.jobControllerHost) == false) {
            WebAdmin.clusterJobPerformanceTable.createPerformanceSet(iJobId, ProxySnifferSettings.jobControllerHost);
        }

        // One command object is used both for the actions and for reading cluster data and the
        // input file further down.
        JobControllerNetCmd  cmd = new JobControllerNetCmd();
        
        // start job
        if (sAction.equalsIgnoreCase("startJob")) {
            // Job preparation runs in a fixed order: subdirectories, then job input, then the job
            // file built from the split definition in this request. Only after all three does
            // startExecAgentJobs launch the agents.
            cmd.createExecAgentSubdirectories(iJobId);
            cmd.createExecAgentJobInput(iJobId);
            cmd.createExecAgentJobFile(iJobId, new PopupClusterStartSplitDefinition(req));
            // -- start DynaTrace recording
            if (req.getParameterAsInt("startDynaTraceRecording") == 1) {
                // The profile arrives Base64-encoded for CGI transport and is decoded before it is
                // passed to the tool and saved as the default.
                String sDynaTraceProfile     = Base64Decoder.decodeForCGI(req.getParameterString("dynaTraceProfileB64"));
                String sDynaTraceSessionName = req.getParameterString("dynaTraceSessionName").trim();
                ExecDynaTraceCommandlineTool dtTool = new ExecDynaTraceCommandlineTool(3);
                dtTool.setRecordingProfile(sDynaTraceProfile);
                // A blank session name is not passed on, so the tool keeps whatever name it would
                // choose itself.
                if (sDynaTraceSessionName.length() > 0) dtTool.setSessionName(sDynaTraceSessionName);
                dtTool.execute();
                // The session name the tool actually used may differ from the requested one; it is
                // stored for the job only when the tool reports one.
                String sRealDynaTraceSessionName = dtTool.getRealSessionName();
                // -- store real session name
                if (sRealDynaTraceSessionName != null) {
                    cmd.setDynaTraceSessionName(iJobId, sRealDynaTraceSessionName);
                }
                // Read-modify-write of the saved setup, so only the default profile changes and
                // other stored settings are written back as read.
                WebAdminDynaTraceSetup dtSetup = WebAdminDynaTraceSetup.readFromDisk();
                dtSetup.setCmdToolDefaultProfile(sDynaTraceProfile);    // store for next recording
                dtSetup.writeToDisk();
            }
            cmd.startExecAgentJobs(iJobId);
            // Unless displayRealTimeStatistic is 1, the user gets a short confirmation page and
            // the method returns early. That path skips comment handling and the status page.
            boolean isAutoFlag = (req.getParameterAsInt("displayRealTimeStatistic") == 1);
            // -- display Message that job was started successfully
            if (isAutoFlag == false) {
                htmlHeader(req, resp, iJobId, false, false);
                resp.println("<P><FONT COLOR=\"RED\"><B>");
                resp.println("Cluster job "+String.valueOf(iJobId)+" successfully started" + " - this window will be automatically closed in 10 seconds.<BR>");
                resp.println("Use the \"Jobs\" menu <A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A> in Project Navigator and select \"Display Cluster Jobs\" to acquire the test result.");
                resp.println("</B></FONT>");
                resp.println("<script type=\"text/javascript\">");
                resp.println("<!--");
                // 10000 ms matches the "closed in 10 seconds" text shown above.
                resp.println("  window.setTimeout(\"PopupWindowClose()\", 10000);");
                resp.println("// -->");
                resp.println("</script>");
                htmlFooter(resp);
                return;
            }
        }

        // reset live statistic
        if (sAction.equalsIgnoreCase("resetLiveStatistic")) {
            if (WebAdmin.clusterJobPerformanceTable.hasPerformanceSet(iJobId, ProxySnifferSettings.jobControllerHost)) {
                String sKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(iJobId, ProxySnifferSettings.jobControllerHost);
                WebAdmin.clusterJobPerformanceTable.remove(sKey);
            }
            WebAdmin.clusterJobPerformanceTable.createPerformanceSet(iJobId, ProxySnifferSettings.jobControllerHost);
        }
        
        // abort job
        if (sAction.equalsIgnoreCase("abortJob")) {
            cmd.abortClusterJob(iJobId);
        }

        // --- Real-Time Comment Handling ---
        String sRealTimeComment = req.getParameterString("realTimeComment").trim();
        if (sRealTimeComment.length() > 0) {
            new PopupClusterStartFinalWebletThread(iJobId, sRealTimeComment).start();
        }
        req.removeParameter("realTimeComment");

        // --- create response ---
        htmlHeader(req, resp, iJobId, bResizeWindow, bAutoRefresh);

        // Cluster data and the job input file are read after the action has run, so the page
        // reflects a job that was just started, reset or aborted.
        ExecAgentClusterData       cd  = cmd.getClusterData(iJobId);
        ClusterJobInputFile file    = PopupClusterStartFinalIframeWeblet.getClusterJobInputFile(iJobId, cmd);

        // The form submits back to this weblet by GET with jobId, and autoRefresh when it is set,
        // but with no action field. Submitting it therefore only adds a comment and never restarts
        // the job.
        resp.println("<FORM style=\"display: inline\" name=\"realTimeCommentForm\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
        resp.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + iJobId + "\">");
        // auto-refresh
        if (bAutoRefresh) {
            resp.println("<INPUT TYPE=HIDDEN NAME=\"autoRefresh\" VALUE=\"1\">");
        }
        resp.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0>");
        resp.println("<TR BGCOLOR=\"#CCCCCC\">");
        // The cluster name goes through Lib.toHtmlText before being written into the cell.
        resp.println("<TD NOWRAP WIDTH=1% class=\"smallFormText\">&nbsp;<B>"+Lib.toHtmlText(cd.getClusterName())+"</B>&nbsp;</TD>");
        resp.println("<TD NOWRAP WIDTH=1% class=\"smallFormText\">&nbsp;<B>Cluster Job "+iJobId+"</B>&nbsp;</TD>");        
        resp.println("<TD NOWRAP WIDTH=98%><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;Real-Time Comment:&nbsp;</TD>");
        // MAXLENGTH 80 is enforced only by the browser; the server side reads the value unchanged
        // apart from trim.
        resp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT class=\"smallFormTextInputPlain\" NAME=\"realTimeComment\" SIZE=\"40\" MAXLENGTH=\"80\"></TD>");
        resp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;</TD>");
        resp.println("<TD NOWRAP><INPUT TYPE=\"IMAGE\" ID=\"rtCommentSubmit\" SRC=\"/syteto/webadmininterface/htdocs/transpAddButton.gif\" TITLE=\"Add Real-Time Comment\"></TD>");
        resp.println("</TR></TABLE></TD>");        
        resp.println("</TR>");
        resp.println("<TR BGCOLOR=\"#EEEEEE\">");
        // The load-test file name and its arguments are joined with a single space and escaped as
        // one string.
        resp.println("<TD NOWRAP COLSPAN=3 class=\"smallFormText\">&nbsp;Job Parameter:&nbsp;"+Lib.toHtmlText(file.getLoadTestFilename()+' '+file.getLoadTestArgs())+"&nbsp;</TD>");
        resp.println("</TR>");
        resp.println("</TABLE>");
        resp.println("</FORM>");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
        
        // The iframe gets only jobId and the optional autoRefresh=1. For example, job 42 with
        // auto-refresh loads "PopupClusterStartFinalIframeWeblet?jobId=42&autoRefresh=1".
        resp.println("<IFRAME SRC=\""+"/syteto/webadmininterface/"+"PopupClusterStartFinalIframeWeblet?jobId="+String.valueOf(iJobId)+((bAutoRefresh)? "&autoRefresh=1" : "") + "\" WIDTH=\"100%\" HEIGHT=\"84%\" SCROLLING=\"auto\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"ClusterStartFinalIframe\"></IFRAME><BR>");
 
        resp.println("<script type=\"text/javascript\">");
        resp.println("<!--");
        // Puts the cursor in the comment field; this script runs after the form above it has been
        // written.
        resp.println("document.realTimeCommentForm.realTimeComment.focus();");
        resp.println("// -->");
        resp.println("</script>");

        htmlFooter(resp);
    }
    
    /**
     * Writes the document head, the body tag, the script block and the top menubar. jobId appears
     * in both the title and the heading.
     */
    private void htmlHeader(HttpRequest req, HttpResponse resp, int jobId, boolean bResizeWindow, boolean bAutoRefresh) throws IOException {
        resp.println("<HTML>");
        resp.println("<HEAD>");
        resp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        resp.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        resp.println("<TITLE>PRX: Cluster Job "+String.valueOf(jobId)+" - Execute Load Test</TITLE>");
        resp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        // The Refresh link keeps jobId and autoRefresh but leaves out action and resizeWindow, so
        // reloading never repeats startJob or abortJob. For example, job 7 without auto-refresh
        // gives "<request>?jobId=7".
        String sReloadURL = req.getRequest() + "?jobId=" + jobId;
        if (bAutoRefresh) sReloadURL += "&autoRefresh=1";
        resp.println("</HEAD>");
        // The body tag comes from SssiGetHtmlBody, with the link colours passed in as attributes.
        resp.println(   SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
        resp.println("<script type=\"text/javascript\">");
        resp.println("<!--");
        resp.println("window.focus();");
        // resize the window if requested
        if (bResizeWindow) {
            // Applied only when the caller passed resizeWindow=1; the confirmation page always
            // calls this method with false.
            resp.println("window.resizeTo(800, 705);");
        }
        // Help Windows
        resp.println("function PopupWindowAboutProxySniffer() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        resp.println("}");
        resp.println("function PopupHelp() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpTemporaryClusterStatistic.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        resp.println("}");
        resp.println("function PopupHelpProjectNavigatorJobs() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        resp.println("}");
        resp.println("function PopupNotImplemented() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        resp.println("}");
        // "jobs"
        resp.println("");
        resp.println("function PopupDisplayJobs() {");
        resp.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayClusterJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
        resp.println("}");
        resp.println("");
        // "close"
        resp.println("function PopupWindowClose() {");
        resp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        resp.println("window.close();");
        resp.println("return false;");
        resp.println("}");
        // disable and hide real-time comment form
        resp.println("function triggerNearEndOfTest() {");
        resp.println("document.realTimeCommentForm.realTimeComment.disabled = true;");
        resp.println("document.realTimeCommentForm.realTimeComment.style.backgroundColor = \"#DDDDDD\";");
        resp.println("document.realTimeCommentForm.realTimeComment.style.display = \"none\";");
        resp.println("document.getElementById(\"rtCommentSubmit\").style.display = \"none\";");
        resp.println("}");

        resp.println("// -->");
        resp.println("</script>");
        // --- top menubar table ---
        resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        resp.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        resp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        resp.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Cluster Job "+String.valueOf(jobId)+" - Execute Load Test</SPAN></TD>");
        // right
        resp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        // The icon row and the label row each have 8 cells, icons alternating with spacers, so the
        // labels line up under their icons.
        resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        resp.println("<TR>");
        // Help
        resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        // jobs
        resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Jobs\"></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        // refresh
        resp.println("<TD ALIGN=CENTER><A HREF=\"" + sReloadURL + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        // close
        resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        resp.println("</TR>");
        // The 2-pixel spacer row spans all 8 cells of the icon rows.
        resp.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        // icon texts
        resp.println("<TR>");
        // help
        resp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        // jobs
        resp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        // refresh
        resp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        // close
        resp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

        resp.println("</TR>");
        resp.println("</TABLE>");
        // right - END
        resp.println("</TD>");
        resp.println("</TR></TABLE>");

        resp.println("<HR SIZE=1>");
    }

    /**
     * Closes the body and html tags opened by htmlHeader; execute calls it on both of its exit
     * paths.
     */
    private void htmlFooter(HttpResponse resp)
    {
        resp.println("</BODY>");
        resp.println("</HTML>");
    }
}
