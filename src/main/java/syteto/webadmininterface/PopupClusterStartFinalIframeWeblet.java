package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Base64Encoder;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The members of the live statistic of a cluster job that other pages call: its input file, kept
 * per job, and the popup with the job of one member on its exec agent.
 */
public class PopupClusterStartFinalIframeWeblet
{
  /**
   * Job id to input file. Entries are never removed, so a job's file is fetched only once for the
   * life of the process.
   */
  private static Hashtable inputFiles = new Hashtable();

  /**
   * @return the input file of the cluster job, asked for once per job
   */
  public static ClusterJobInputFile getClusterJobInputFile(int jobId, JobControllerNetCmd cmd) throws IOException
  {
    // Get and put are separate calls, so two concurrent first requests may both fetch, and the
    // later put wins. A null result is not cached.
    ClusterJobInputFile inputFile = (ClusterJobInputFile) inputFiles.get(new Integer(jobId));
    if (inputFile == null)
    {
      inputFile = cmd.getJobInputFile(jobId);
      inputFiles.put(new Integer(jobId), inputFile);
    }
    return inputFile;
  }

  /**
   * Writes the script that opens the job of a member on its exec agent: the start page of a
   * configured job, the real-time display of a running one, else the acquire page of its files.
   * @exception IOException if the exec agent is not reachable
   */
  public static void doDisplayExecAgentDetails(HttpRequest request, HttpResponse response, long execAgentId, int execAgentJobId, ExecAgentConnectDataItem execAgentItem) throws IOException
  {
    ExecAgentNetCmd cmd = new ExecAgentNetCmd(execAgentItem);
    // Status and job are asked for in two calls. A job that changes state in between may open the
    // wrong page.
    int jobStatus = cmd.getJobStatus(execAgentJobId);
    ExecAgentJob job = cmd.getJobInput(execAgentJobId);
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    if (job == null)
      response.println("alert('No job of this cluster job on the exec agent.');");
    else
    {
      String params = "?execAgentId=" + execAgentId + "&jobId=" + execAgentJobId;
      String url = "/syteto/webadmininterface/PopupExecAgentStartConfigWeblet" + params;
      // Defined jobs open the start page. Every other status opens the acquire page, and a running
      // job overrides that with the real-time display.
      if (jobStatus != ExecAgentJob.JOB_STATUS_DEFINED)
      {
        // Path and arguments are Base64-encoded for CGI so they survive as URL parameters.
        params = params + "&filePathB64=" + Base64Encoder.encodeForCGI(job.getLoadedFromLocalPath()) + "&programParamsB64=" + Base64Encoder.encodeForCGI(job.getLoadTestArgs());
        url = "/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet" + params;
        if (jobStatus == ExecAgentJob.JOB_STATUS_RUNNING)
          url = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet" + params + "&action=waitRemoteEnd";
      }
      // The window name depends only on the exec agent, so jobs on the same exec agent reuse one
      // popup.
      response.println("F = window.open(\"" + url + "\", \"ExecAgentJob" + execAgentId + "\", \"width=800,height=485,resizable=yes,scrollbars=yes\");");
    }
    response.println("// -->");
    response.println("</script>");
  }
}
