package syteto.execagent;

import java.util.Hashtable;

/**
  * The real-time data sets of the jobs the GUI follows, by ExecAgentPerformanceSet.getKey().
  */
public class ExecAgentPerformanceSetTable extends Hashtable {

  public ExecAgentPerformanceSetTable() {
  }

  public synchronized void createPerformanceSet(int jobId, ExecAgentConnectDataItem connectDataItem) {
    ExecAgentPerformanceSet set = new ExecAgentPerformanceSet(jobId, connectDataItem);
    // A set for the same agent and job replaces the earlier one.
    put(set.getKey(), set);
  }
}
