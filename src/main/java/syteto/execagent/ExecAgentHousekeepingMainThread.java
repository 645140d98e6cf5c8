package syteto.execagent;

import syteto.proxysniffer.Stdout;

/**
  * Service provider mode: once an hour, deletes the jobs of the client tickets that expired more
  * than ExecAgentTicketHousekeepingTable.HOUSEKEEPING_STARTS_AFTER_EXPIRED_DAYS days ago, and drops
  * those tickets from the housekeeping table.
  */
public class ExecAgentHousekeepingMainThread extends Thread {

  public ExecAgentHousekeepingMainThread() {
    super("ExecAgentHousekeepingMainThread");
  }

  public void run() {
    while (true) {
      // The first pass runs at once at start, later passes once an hour.
      int[] expired = ExecAgent.ticketHousekeepingTable.getExpiredTicketNumbersExtraDays();
      for (int i = 0; i < expired.length; i++) {
        ExecAgentJobFileItem[] jobDirs = ExecAgentClientThread.getWorkingDirectoryLookup(expired[i]);
        for (int j = 0; j < jobDirs.length; j++) {
          int jobId = ExecAgentClientThread.getJobId(jobDirs[j].getFileName());
          // A job still running is not deleted.
          if (ExecAgentClientThread.getJobStatus(jobId) != ExecAgentJob.JOB_STATUS_RUNNING) {
            ExecAgentJob.deleteJob(jobId);
          }
        }
        ExecAgent.ticketHousekeepingTable.removeTicket(expired[i], true);
        Stdout.log("housekeeping: jobs of expired ticket id " + expired[i] + " deleted");
      }
      try {
        Thread.sleep(3600000L);
      }
      catch (InterruptedException e) {
        // An interrupt is the only way this thread ends.
        return;
      }
    }
  }
}
