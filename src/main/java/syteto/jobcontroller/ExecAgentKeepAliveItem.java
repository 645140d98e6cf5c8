package syteto.jobcontroller;

import java.util.Vector;

/**
  * Whether the job controller reached one exec agent of a cluster.
  */
public class ExecAgentKeepAliveItem {
  private long execAgentId = -1;
  private boolean alive = false;

  public ExecAgentKeepAliveItem(long execAgentId, boolean alive) {
    this.execAgentId = execAgentId;
    this.alive = alive;
  }

  public long getExecAgentId() {
    return execAgentId;
  }

  public boolean isAlive() {
    return alive;
  }

  /**
    * @return true if the exec agent was reached, or if it runs no users (it is not needed then)
    */
  public static boolean isAlive(ExecAgentKeepAliveItem[] items, long execAgentId, int users) {
    // An agent without users counts as alive whether or not it was reached or listed.
    if (users <= 0) {
      return true;
    }
    // The first item with the id decides; an agent with users but no item counts as not alive.
    for (int i = 0; i < items.length; i++) {
      if (items[i].execAgentId == execAgentId) {
        return items[i].alive;
      }
    }
    return false;
  }

  /**
    * @return the items of the exec agents that were not reached
    */
  public static ExecAgentKeepAliveItem[] getInactiveItems(ExecAgentKeepAliveItem[] items) {
    Vector inactive = new Vector();
    for (int i = 0; i < items.length; i++) {
      if (!items[i].alive) {
        inactive.addElement(items[i]);
      }
    }
    // Empty, not null, when every agent was reached.
    ExecAgentKeepAliveItem[] list = new ExecAgentKeepAliveItem[inactive.size()];
    inactive.copyInto(list);
    return list;
  }
}
