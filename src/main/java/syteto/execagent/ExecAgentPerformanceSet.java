package syteto.execagent;

/**
  * The real-time data the GUI keeps of one job that runs on an exec agent.
  */
public class ExecAgentPerformanceSet {
  private int jobId;
  private ExecAgentConnectDataItem connectDataItem;

  public ExecAgentPerformanceSet(int jobId, ExecAgentConnectDataItem connectDataItem) {
    this.jobId = jobId;
    this.connectDataItem = connectDataItem;
  }

  /**
    * @return the key of the set of that job in ExecAgentPerformanceSetTable
    */
  public static String getKey(int jobId, ExecAgentConnectDataItem connectDataItem) {
    // The host, port and job id together make the key unique, e.g. host "agent1", port 7993 and
    // job 12 give "agent1:7993/12".
    return connectDataItem.getAgentHost() + ":" + connectDataItem.getAgentPort() + "/" + jobId;
  }

  public String getKey() {
    return getKey(jobId, connectDataItem);
  }
}
