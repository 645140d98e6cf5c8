package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * The virtual users of an exec agent: how many its licence allows and how many run now.
  */
public class ExecAgentCmdVirtualUserInfoResult {
  private int maxUsers = 0;
  private int runningUsers = 0;

  /**
   * For readObject, which sets both fields.
   */
  public ExecAgentCmdVirtualUserInfoResult() {
  }

  /**
    * @param maxUsers -1 = unlimited
    */
  public ExecAgentCmdVirtualUserInfoResult(int maxUsers, int runningUsers) {
    this.maxUsers = maxUsers;
    this.runningUsers = runningUsers;
  }

  /**
   * The order must match readObject. A maxUsers of -1 (unlimited) passes through as it is.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    out.writeInt(maxUsers);
    out.writeInt(runningUsers);
  }

  public void readObject(DataInputStream in) throws IOException {
    maxUsers = in.readInt();
    runningUsers = in.readInt();
  }
}
