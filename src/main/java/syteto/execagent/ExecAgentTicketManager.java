package syteto.execagent;

public class ExecAgentTicketManager {
  public static final int MAX_VIRTUEL_USER_DEFAULT = 20;
  public static final int MAX_LOAD_TEST_DURATION_DEFAULT = 720;  // in minutes (= 12 hours)

  ExecAgentTicketLoader localTicketLoader = null;  // loader for exec agent internal ticket
  ExecAgentTicket localTicket = null;              // exec agent internal ticket


  /**
   * If loading fails, localTicket stays null and every limit falls back to its default.
   */
  ExecAgentTicketManager(int execagentPort) {
    // get local exec agent ticket:
    localTicketLoader = new ExecAgentTicketLoader();
    if (localTicketLoader.loadFromFile(execagentPort) == false) {
      System.out.println("max concurrent virtual users restricted to default value = " + MAX_VIRTUEL_USER_DEFAULT);
      System.out.println("");
    }
    else {
      localTicket = localTicketLoader.getLoadedTicket();
    }
  }

  
  ExecAgentTicketLoader getLocalTicketLoader() {
    return localTicketLoader;
  }
  
  
  /** returns the ticket type of the local ticket or -1
    * if this exec agent has no local ticket.
    */
  public int getLocalTicketType() {
    if (localTicket == null) {
      return -1;
    }
    return localTicket.getTicketType();
  }

  
  ExecAgentTicket getLocalTicket() {
    return localTicket;
  }
  
  
  /** gets the maximum test duration time in minutes.
    * zero is returned if no limited time for load test duration
    */
  int getMaxLoadTestDuration(ExecAgentTicket testTicket) {
    // A ticket duration of -1 means unlimited and is reported as 0. A duration of 0 or another
    // negative value gets the default of 720 minutes.
    if (testTicket != null) {  // test ticket will be assigned:
      // return value of test ticket if valid:
      if (testTicket.getMaxTestDuration() == -1) {
        return 0;  // unlimited
      }
      else if (testTicket.getMaxTestDuration() > 0) {
        return testTicket.getMaxTestDuration();
      }
      else {
        return MAX_LOAD_TEST_DURATION_DEFAULT;
      }
    }
    else {  // no test ticket is asigned; test with internal ticket
      // Only local tickets of type 1 or 2 supply a test duration; any other type gets the default.
      if ((localTicket != null) && ((localTicket.getTicketType() == 1) || (localTicket.getTicketType() == 2))) {
        // return value of local ticket if valid:
        if (localTicket.getMaxTestDuration() == -1) {
          return 0;  // unlimited
        }
        else if (localTicket.getMaxTestDuration() > 0) {
          return localTicket.getMaxTestDuration();
        }
        else {
          return MAX_LOAD_TEST_DURATION_DEFAULT;
        }
      }
      else {  // no local ticket of a matching type
        return MAX_LOAD_TEST_DURATION_DEFAULT;
      }
    }
  }
  
  
  /** gets the maximum number of concurrent users based on local ticket
    */
  int getMaxConcurrentVirtualExecAgentUsers() {
    // A local ticket that is not yet valid or already expired counts as no ticket, giving the
    // default of 20 users.
    if ((localTicket == null) || (ExecAgentTicketLoader.ticketStartDateValid(localTicket) == false) || (ExecAgentTicketLoader.ticketEndDateValid(localTicket) == false)) {
      return MAX_VIRTUEL_USER_DEFAULT;
    }
    else {
      return localTicket.getMaxUsers();
    }
  }

  
  /** gets the maximum number of concurrent users based on local ticket
    * or issued load test ticket.
    * true is returned if desired number of free virtual users available
    * false if no more virtual users available.
    */
  boolean hasFreeVirtualUsers(int needsVirtualUsers, ExecAgentTicket testTicket) {
    // no limit if valid local ticket limit is unlimited:
    if ((localTicket != null) && (ExecAgentTicketLoader.ticketStartDateValid(localTicket)) && (ExecAgentTicketLoader.ticketEndDateValid(localTicket)) && (localTicket.getMaxUsers() == -1)) {
      // return free virtual users only if max test ticket limit not reached:
      if (testTicket == null) {
        return true;  // unlimited free virtual users
      }
      else if (testTicket.getMaxUsers() == -1) {
        return true;  // unlimited virtual users
      }
    }

    // The early exit above returns only when both the local and the test ticket are unlimited.
    // Every other case needs a live watchdog to count the users already running.
    if (ExecAgent.ticketWatchdog == null) {
      System.out.println("");
      System.out.println("*** internal error - ticket watchdog not started ***");
      System.out.println("");
      return false;  // no free virtual users
    }
    if (ExecAgent.ticketWatchdog.isAlive() == false) {
      System.out.println("");
      System.out.println("*** internal error - ticket watchdog thread dead ***");
      System.out.println("");
      return false;  // no free virtual users
    }

    // ----------------------------------------------------
    // check for free virtual users based on current ticket:

    boolean ok = false;

    // check if unlimited virtual users for local ticket:
    if ((localTicket != null) && (localTicket.getMaxUsers() == -1)) {
      // Unlike the early exit above, this check does not look at the local ticket's dates.
      ok = true;
    }
    
    // check if max.users for local ticket not exceeded:
    if (ok == false) {
      // The users already running plus the requested users must not exceed the local limit. For
      // example, 15 running plus 5 requested fits a limit of 20.
      ok = (ExecAgentTicketWatchdog.getTotalRunningUsers() + needsVirtualUsers <= getMaxConcurrentVirtualExecAgentUsers());
    }

    if (ok == false) {
      return false;
    }

    // ------------------------------------------------------------------
    // now check for free virtual users based on current test load ticket:
    
    if (testTicket == null) {
      return true;  // no new test start
    }
    if (testTicket.getMaxUsers() == -1) {
      return true;  // unlimited virtual users
    }
    // The test ticket limit counts only the users running under that ticket number, plus the
    // requested users.
    if (ExecAgentTicketWatchdog.getTotalRunningUsers(testTicket.getTicketNumber()) + needsVirtualUsers <= testTicket.getMaxUsers()) {
      return true;
    }
    else {
      return false;
    }
  }
  
}
