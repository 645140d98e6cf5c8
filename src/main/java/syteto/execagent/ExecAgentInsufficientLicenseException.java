package syteto.execagent;

/**
  * A job is not started because the exec agent's licence does not allow it; the message says why.
  */
public class ExecAgentInsufficientLicenseException extends Exception {
  /**
   * The message is the text the client is given as the reason.
   */
  public ExecAgentInsufficientLicenseException(String message) {
    super(message);
  }
}
