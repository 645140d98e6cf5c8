package syteto.webadmininterface;

import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.Stdout;

/**
 * Sends a real-time comment of a cluster job to the job controller, so that the page that took
 * it does not wait for the members' exec agents.
 */
public class PopupClusterStartFinalWebletThread extends Thread
{
  private int jobId;
  private String comment;

  public PopupClusterStartFinalWebletThread(int jobId, String comment)
  {
    this.jobId = jobId;
    this.comment = comment;
  }

  /**
   * Failures are only logged. There is no retry, and the page that started the thread never learns
   * of the failure.
   */
  public void run()
  {
    try
    {
      new JobControllerNetCmd().addRealTimeComment(jobId, comment);
    }
    catch (Exception e)
    {
      Stdout.log("*** real-time comment of cluster job " + jobId + " not added: " + e);
    }
  }
}
