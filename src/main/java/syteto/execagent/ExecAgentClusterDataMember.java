package syteto.execagent;

/**
  * One exec agent of a cluster: its load factor (its share of the users, relative to the other
  * members) and the users it runs in a cluster job.
  */
public class ExecAgentClusterDataMember {
  private long execAgentId = -1;
  private float loadFactor = 1;
  private int concurrentUsers = 0;

  public ExecAgentClusterDataMember(long execAgentId, float loadFactor, int concurrentUsers) {
    this.execAgentId = execAgentId;
    this.loadFactor = loadFactor;
    this.concurrentUsers = concurrentUsers;
  }

  public long getExecAgentId() {
    return execAgentId;
  }

  public float getLoadFactor() {
    return loadFactor;
  }

  public int getConcurrentUsers() {
    return concurrentUsers;
  }

  /**
   * Package-private, so users are changed only from this package; id and load factor are fixed
   * once constructed.
   */
  void setConcurrentUsers(int concurrentUsers) {
    this.concurrentUsers = concurrentUsers;
  }
}
