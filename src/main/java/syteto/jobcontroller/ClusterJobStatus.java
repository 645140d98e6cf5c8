package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * The state of the merge of the members' results of a cluster job: 0 = not merged yet,
  * 1 = the results of all members merged, -1 = merged without the results of some members.
  */
public class ClusterJobStatus {
  private int aggregatePerformanceDataStatus = 0;
  /**
   * Empty, not null, so a default status matches no exec agent.
   */
  private long[] aggregatedExecAgentIds = new long[0];

  public ClusterJobStatus() {
  }

  /**
    * @param aggregatedExecAgentIds the members whose results are in the merged result
    */
  public ClusterJobStatus(int aggregatePerformanceDataStatus, long[] aggregatedExecAgentIds) {
    this.aggregatePerformanceDataStatus = aggregatePerformanceDataStatus;
    // The array is kept, not copied; the caller's later changes show here.
    this.aggregatedExecAgentIds = aggregatedExecAgentIds;
  }

  public int getAggregatePerformanceDataStatus() {
    return aggregatePerformanceDataStatus;
  }

  /**
   * Linear search over the merged members' ids.
   */
  public boolean aggregatePerformanceDataSuccessful(long execAgentId) {
    for (int i = 0; i < aggregatedExecAgentIds.length; i++) {
      if (aggregatedExecAgentIds[i] == execAgentId) {
        return true;
      }
    }
    return false;
  }

  /**
   * Layout: int status, int count, then count longs; status 1 with ids {7, 9} takes 4 + 4 + 8 + 8
   * = 24 bytes. readObject reads the same order.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    out.writeInt(aggregatePerformanceDataStatus);
    out.writeInt(aggregatedExecAgentIds.length);
    for (int i = 0; i < aggregatedExecAgentIds.length; i++) {
      out.writeLong(aggregatedExecAgentIds[i]);
    }
  }

  public void readObject(DataInputStream in) throws IOException {
    aggregatePerformanceDataStatus = in.readInt();
    // A negative count read from the stream throws NegativeArraySizeException.
    aggregatedExecAgentIds = new long[in.readInt()];
    for (int i = 0; i < aggregatedExecAgentIds.length; i++) {
      aggregatedExecAgentIds[i] = in.readLong();
    }
  }
}
