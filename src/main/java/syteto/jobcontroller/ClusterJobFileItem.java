package syteto.jobcontroller;

import syteto.execagent.ExecAgentJobFileItem;

import java.io.File;

/**
  * A file or directory of a cluster job directory of the job controller, as it lists it: the same
  * as a file of a job directory of an exec agent.
  */
public class ClusterJobFileItem extends ExecAgentJobFileItem {

  public ClusterJobFileItem() {
  }

  /**
   * Built from the file exactly as ExecAgentJobFileItem builds its items.
   */
  public ClusterJobFileItem(File file) {
    super(file);
  }
}
