package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
  * A cluster of exec agents that run one load test together, and the users of a cluster job
  * per member. The job controller keeps it with each cluster job (writeObject / readObject).
  */
public class ExecAgentClusterData {
  private long clusterId = -1;
  private String clusterName = "";
  private Vector members = new Vector();

  /** empty constructor, used before readObject() */
  public ExecAgentClusterData() {
  }

  public ExecAgentClusterData(long clusterId, String clusterName) {
    this.clusterId = clusterId;
    this.clusterName = clusterName;
  }

  public void addMember(ExecAgentClusterDataMember member) {
    members.addElement(member);
  }

  public long getClusterId() {
    return clusterId;
  }

  public String getClusterName() {
    return clusterName;
  }

  /**
   * A new array on each call, but it holds the same member objects, so updateConcurrentUsers shows
   * through it.
   */
  public ExecAgentClusterDataMember[] getMembers() {
    ExecAgentClusterDataMember[] list = new ExecAgentClusterDataMember[members.size()];
    members.copyInto(list);
    return list;
  }

  /**
    * @return the member of that exec agent, null if it is none
    */
  public ExecAgentClusterDataMember getMember(long execAgentId) {
    for (int i = 0; i < members.size(); i++) {
      ExecAgentClusterDataMember member = (ExecAgentClusterDataMember) members.elementAt(i);
      if (member.getExecAgentId() == execAgentId) {
        return member;
      }
    }
    return null;
  }

  public float getMembersLoadFactorSum() {
    float sum = 0;
    for (int i = 0; i < members.size(); i++) {
      sum += ((ExecAgentClusterDataMember) members.elementAt(i)).getLoadFactor();
    }
    return sum;
  }

  /**
    * @return the share of the member in the load, in percent
    */
  public float getLoadFactorPercent(long execAgentId) {
    // Example: load factors 1 and 3 give 25 and 75 percent.
    return getMember(execAgentId).getLoadFactor() * 100f / getMembersLoadFactorSum();
  }

  public int getTotalConcurrentUsers() {
    int sum = 0;
    for (int i = 0; i < members.size(); i++) {
      sum += ((ExecAgentClusterDataMember) members.elementAt(i)).getConcurrentUsers();
    }
    return sum;
  }

  /**
    * Splits users by the load factors: each member gets its share rounded down, the users left
    * go one each to the members with the largest remainders (the first of equal ones first).
    * @return the users per member, in the order of getMembers()
    */
  public int[] splitUsers(int users) {
    // Example: 10 users and load factors 1, 1, 1 give shares of 3.33 each, so 3, 3, 3 with 1 user
    // left. The remainders are equal, so the first member gets it: 4, 3, 3. With no members the
    // array is empty.
    int[] split = new int[members.size()];
    float[] remainder = new float[members.size()];
    float loadFactorSum = getMembersLoadFactorSum();
    int left = users;
    for (int i = 0; i < split.length; i++) {
      float share = users * ((ExecAgentClusterDataMember) members.elementAt(i)).getLoadFactor() / loadFactorSum;
      split[i] = (int) share;
      remainder[i] = share - split[i];
      left -= split[i];
    }
    for (; left > 0; left--) {
      int largest = 0;
      // The strict comparison keeps the first of equal remainders.
      for (int i = 1; i < split.length; i++) {
        if (remainder[i] > remainder[largest]) {
          largest = i;
        }
      }
      split[largest]++;
      // Remainders lie in [0, 1), so -1 makes sure a member gets at most one of the users left.
      remainder[largest] = -1;
    }
    return split;
  }

  public void updateConcurrentUsers(long execAgentId, int users) {
    getMember(execAgentId).setConcurrentUsers(users);
  }

  /**
   * The field order must match readObject exactly; the member order is kept, and the results of
   * splitUsers depend on it.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    out.writeLong(clusterId);
    ObjectTransfer.writeObjectString(out, clusterName);
    out.writeInt(members.size());
    for (int i = 0; i < members.size(); i++) {
      ExecAgentClusterDataMember member = (ExecAgentClusterDataMember) members.elementAt(i);
      out.writeLong(member.getExecAgentId());
      out.writeFloat(member.getLoadFactor());
      out.writeInt(member.getConcurrentUsers());
    }
  }

  public void readObject(DataInputStream in) throws IOException {
    clusterId = in.readLong();
    clusterName = ObjectTransfer.readObjectString(in);
    // Replaces the members rather than adding to them, so an object can be read more than once.
    members = new Vector();
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      members.addElement(new ExecAgentClusterDataMember(in.readLong(), in.readFloat(), in.readInt()));
    }
  }
}
