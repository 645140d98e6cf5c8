package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * The exec agent's answer to the start of a job.
  */
public class ExecAgentStartJobResult {
  /**
   * These codes go over the wire as ints, so agent and client must agree on them.
   */
  public static final int STATUS_STARTED = 1;
  public static final int STATUS_INSUFFICIENT_LICENSE = 2;
  public static final int STATUS_FAILED = 3;

  /**
   * This is what a result made with the empty constructor holds until readObject runs.
   */
  private int startStatus = STATUS_FAILED;
  private String failureExceptionString = null;

  public ExecAgentStartJobResult() {
  }

  /**
    * @param failureExceptionString why the job was not started, null if it was
    */
  public ExecAgentStartJobResult(int startStatus, String failureExceptionString) {
    this.startStatus = startStatus;
    this.failureExceptionString = failureExceptionString;
  }

  /**
   * The order must match readObject: the status first, then the failure text.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    out.writeInt(startStatus);
    ObjectTransfer.writeObjectString(out, failureExceptionString);
  }

  public void readObject(DataInputStream in) throws IOException {
    startStatus = in.readInt();
    failureExceptionString = ObjectTransfer.readObjectString(in);
  }

  /**
    * @return 1 = started, 2 = insufficient licence, 3 = failed
    */
  public int getStartStatus() {
    return startStatus;
  }

  public String getFailureExceptionString() {
    return failureExceptionString;
  }
}
