package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  * Counts the virtual users of the running jobs, in all and per ticket, for the licence checks at
  * job start. The thread must be alive for jobs to start; with -debugTicket it logs the counts
  * every 15 seconds while jobs run.
  */
public class ExecAgentTicketWatchdog extends Thread {
  /**
   * Each Hashtable method is synchronized by itself; jobUsers is used without the class lock.
   */
  private static Hashtable jobUsers = new Hashtable();  // job id -> users
  private static Hashtable ticketJobUsers = new Hashtable();  // ticket id -> (job id -> users)

  private boolean showDebugInfo = false;

  public ExecAgentTicketWatchdog(boolean showDebugInfo) {
    super("ExecAgentTicketWatchdog");
    this.showDebugInfo = showDebugInfo;
  }

  public static void addJob(int jobId, int users) {
    jobUsers.put(new Integer(jobId), new Integer(users));
  }

  /**
   * The class lock keeps the lookup and the put of a ticket's table together, so two jobs of a new
   * ticket cannot make two tables.
   */
  public static synchronized void addJob(int ticketId, int jobId, int users) {
    Hashtable jobs = (Hashtable)ticketJobUsers.get(new Integer(ticketId));
    if (jobs == null) {
      jobs = new Hashtable();
      ticketJobUsers.put(new Integer(ticketId), jobs);
    }
    // The same job id again replaces its user count rather than adding to it.
    jobs.put(new Integer(jobId), new Integer(users));
  }

  public static void removeJob(int jobId) {
    jobUsers.remove(new Integer(jobId));
  }

  public static synchronized void removeJob(int ticketId, int jobId) {
    Hashtable jobs = (Hashtable)ticketJobUsers.get(new Integer(ticketId));
    if (jobs != null) {
      jobs.remove(new Integer(jobId));
      // Empty ticket tables are removed, so ticketJobUsers holds only tickets with running jobs.
      if (jobs.isEmpty()) {
        ticketJobUsers.remove(new Integer(ticketId));
      }
    }
  }

  /** the users of all running jobs
    */
  public static int getTotalRunningUsers() {
    return sum(jobUsers);
  }

  /** the users of the running jobs of a ticket
    */
  public static synchronized int getTotalRunningUsers(int ticketId) {
    Hashtable jobs = (Hashtable)ticketJobUsers.get(new Integer(ticketId));
    return (jobs == null) ? 0 : sum(jobs);
  }

  private static int sum(Hashtable users) {
    int total = 0;
    // Locks the table itself, the same lock Hashtable's own methods use, so no put or remove
    // changes it during the sum.
    synchronized (users) {
      for (Enumeration e = users.elements(); e.hasMoreElements(); ) {
        total += ((Integer)e.nextElement()).intValue();
      }
    }
    return total;
  }

  public void run() {
    while (true) {
      try {
        // An interrupt during the sleep ends the thread.
        Thread.sleep(15000);
      }
      catch (InterruptedException e) {
        return;
      }
      if (showDebugInfo && !jobUsers.isEmpty()) {
        Stdout.log("ticket watchdog: running jobs = " + jobUsers + ", running users = " + getTotalRunningUsers() + ", max users = " + ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers() + ", per ticket = " + ticketJobUsers);
      }
    }
  }
}
