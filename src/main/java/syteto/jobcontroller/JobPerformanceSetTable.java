package syteto.jobcontroller;

import java.util.Hashtable;

/**
  * The cluster jobs whose real-time data the GUI follows, by job id and job controller host.
  */
public class JobPerformanceSetTable extends Hashtable {

  public JobPerformanceSetTable() {
  }

  /**
   * For example, host "ctl1" and job 7 give "ctl1/7". The same job id on two controllers gives two
   * keys.
   */
  public String getPerformanceSetKey(int jobId, String host) {
    return host + "/" + jobId;
  }

  public boolean hasPerformanceSet(int jobId, String host) {
    return containsKey(getPerformanceSetKey(jobId, host));
  }

  /**
    * The value is the time the set was created.
    */
  public synchronized void createPerformanceSet(int jobId, String host) {
    // For a key that exists, put replaces the creation time.
    put(getPerformanceSetKey(jobId, host), Long.valueOf(System.currentTimeMillis()));
  }
}
