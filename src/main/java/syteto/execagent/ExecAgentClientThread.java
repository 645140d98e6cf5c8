/*
 * Handles one socket connection of the execution agent. run wraps the streams, calls
 * executeCommand once, flushes the reply, and closes the socket in its finally block.
 * executeCommand reads an optional client ticket and may refuse the request; otherwise it
 * dispatches on one int command, reads that command's arguments and writes a reply in the layout
 * the client expects. Jobs live in the working directory on disk: receiveJob stores a request as a
 * configured job, startJob launches an ExecAgentJobThread kept in the shared jobThreads table, and
 * getJobStatus combines the disk state with that table.
 */
package syteto.execagent;

import syteto.collector.CollectorConnectDataItem;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;
import syteto.utils.PerformanceDataRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
  * Serves one connection of the plain exec agent protocol: the connection header (a flag and,
  * if set, the client's service provider ticket without signature), one command with its
  * arguments, the reply. executeCommand serves the http protocol too (ExecAgentHttpCallWeblet),
  * whose start job command carries the encrypted GUI licence key in addition.
  */
public class ExecAgentClientThread extends Thread {
  /**
   * Being static, it is shared by every connection thread, so getJobStatus finds the threads that
   * startJob put in; Hashtable methods are synchronized.
   */
  private static Hashtable jobThreads = new Hashtable();  // job id -> ExecAgentJobThread started by this agent
  private static final Object startLock = new Object();

  private Socket socket = null;

  public ExecAgentClientThread(Socket socket) {
    super("ExecAgentClientThread");
    this.socket = socket;
  }

  public void run() {
    String remoteIp = socket.getInetAddress().getHostAddress();
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      // The boolean result is ignored here: a refused request writes nothing, so the client sees
      // the connection close without a reply.
      executeCommand(in, out, remoteIp, false);
      out.flush();
    }
    catch (IOException e) {
      Stdout.log("*** error: request from " + remoteIp + " failed: " + e);
    }
    finally {
      try {socket.close();} catch (IOException e) {}
    }
  }

  /** reads the connection header and one command, and writes the reply
    * @param httpForm true for the request body of an http call
    * @return false if the request is refused: service provider mode without a client ticket in its validity
    */
  public static boolean executeCommand(DataInputStream in, DataOutputStream out, String remoteIp, boolean httpForm) throws IOException {
    ExecAgentTicket ticket = null;
    // The ticket's signature arrives only with the start job command, where startJob checks it.
    if (in.readBoolean()) {
      ticket = new ExecAgentTicket();
      ticket.readObject(in, false);
    }
    // The check runs before the command int is read, so a refused request leaves the rest of the
    // stream unread.
    if ((ExecAgent.ticketManager.getLocalTicketType() == 4) && ((ticket == null) || !ExecAgentTicketLoader.ticketStartDateValidExtraDays(ticket) || !ExecAgentTicketLoader.ticketEndDateValidExtraDays(ticket))) {
      Stdout.log("*** request from " + remoteIp + " refused: no client ticket valid today ***");
      return false;
    }

    int jobId;
    int command = in.readInt();
    switch (command) {
      case ExecAgentCmd.CMD_GET_SERVICE_PROVIDER_LOGO:
        ObjectTransfer.writeObjectByteArray(out, ExecAgent.serviceProviderLogo);
        break;
      case ExecAgentCmd.CMD_GET_VIRTUAL_USER_INFO:
        new ExecAgentCmdVirtualUserInfoResult(ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers(), ExecAgentTicketWatchdog.getTotalRunningUsers()).writeObject(out);
        break;
      case ExecAgentCmd.CMD_GET_PROXY_SNIFFER_VERSION:
        ObjectTransfer.writeObjectString(out, "V4.2-A");
        break;
      case ExecAgentCmd.CMD_GET_EXEC_AGENT_PULIC_KEY:
        ObjectTransfer.writeObjectString(out, ExecAgentKeyPair.getPublicKey());
        break;
      case ExecAgentCmd.CMD_GET_SYSTEM_TIME:
        out.writeLong(System.currentTimeMillis());
        break;
      case ExecAgentCmd.CMD_GET_SYSTEM_SPEED_FACTOR:
        out.writeFloat(getSystemSpeedFactor());
        break;
      case ExecAgentCmd.CMD_GET_OS_TYPE:
        ObjectTransfer.writeObjectString(out, System.getProperty("os.name"));
        break;
      case ExecAgentCmd.CMD_TRANSMIT_JOB_REQUEST:
        // Replies with the new job id, or -1 when none could be given.
        out.writeInt(receiveJob(in, ticket, remoteIp));
        break;
      case ExecAgentCmd.CMD_SET_DYNATRACE_SESSION_NAME:
        jobId = in.readInt();
        String sessionName = ObjectTransfer.readObjectString(in);
        out.writeBoolean(jobExists(jobId) && ExecAgentJob.writeDynaTraceSessionName(jobId, sessionName));
        break;
      case ExecAgentCmd.CMD_START_JOB:
        // Reading and dropping this array keeps the http stream aligned, so the job id that
        // follows is read from the right place.
        if (httpForm) {
          // the GUI licence key, encrypted: the plain form does not carry it, the agent needs it not
          ObjectTransfer.readObjectByteArray(in);
        }
        jobId = in.readInt();
        String signature = null;
        // Signature pieces are sent only when a ticket came in the header; each piece is decrypted
        // with the agent's key pair and the pieces are joined in order.
        if (ticket != null) {
          StringBuffer sb = new StringBuffer();
          int pieces = in.readInt();
          for (int i = 0; i < pieces; i++) {
            sb.append(ExecAgentKeyPair.decryptString(ObjectTransfer.readObjectByteArray(in)));
          }
          signature = sb.toString();
        }
        startJob(jobId, ticket, signature).writeObject(out);
        break;
      case ExecAgentCmd.CMD_GET_JOB_DIRECTORY:
        ObjectTransfer.writeObjectString(out, ExecAgentJob.getJobDirectory(in.readInt()).getPath());
        break;
      case ExecAgentCmd.CMD_GET_JOB_STATUS:
        out.writeInt(getJobStatus(in.readInt()));
        break;
      case ExecAgentCmd.CMD_GET_JOB_DIRECTORY_LOOKUP:
        writeFileItems(out, ExecAgentJobThread.getJobDirectoryLookup(in.readInt()));
        break;
      case ExecAgentCmd.CMD_ACQUIRE_JOB_FILE:
        jobId = in.readInt();
        String fileName = ObjectTransfer.readObjectString(in);
        byte[] fileData = null;
        // only the files listed by the job directory lookup
        if ((fileName != null) && fileName.equals(new File(fileName).getName()) && !fileName.equals("..") && new File(ExecAgentJob.getJobDirectory(jobId), fileName).isFile()) {
          fileData = ExecAgentJobThread.acquireJobFile(jobId, fileName);
        }
        ObjectTransfer.writeObjectByteArray(out, fileData);
        break;
      case ExecAgentCmd.CMD_GET_JOB_PERFORMANCE_SNAPSHOT:
        jobId = in.readInt();
        ExecAgentPerformanceData snapshot = jobExists(jobId) ? ExecAgentJob.getJobPerformanceSnapshot(jobId) : null;
        // The reply is a presence flag first and the data only when present; the job queries below
        // use the same layout.
        out.writeBoolean(snapshot != null);
        if (snapshot != null) {
          snapshot.writeObject(out);
        }
        break;
      case ExecAgentCmd.CMD_ABORT_RUNNING_JOB:
        jobId = in.readInt();
        out.writeBoolean(jobExists(jobId) && ExecAgentJob.abortRunningJob(jobId));
        break;
      case ExecAgentCmd.CMD_GET_WORKING_DIRECTORY_LOOKUP:
        writeFileItems(out, getWorkingDirectoryLookup(ticket));
        break;
      case ExecAgentCmd.CMD_GET_JOB_INPUT:
        jobId = in.readInt();
        out.writeBoolean(jobExists(jobId));
        if (jobExists(jobId)) {
          // jobExists is checked again here, so the data follow only if the job still exists,
          // matching the flag already sent.
          ExecAgentJob.readJobDataFromDisk(jobId).writeObject(out);
        }
        break;
      case ExecAgentCmd.CMD_DELETE_JOB:
        out.writeBoolean(deleteJob(in.readInt()));
        break;
      case ExecAgentCmd.CMD_DELETE_JOBS:
        boolean allDeleted = true;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
          // deleteJob comes first in the expression, so every listed id is read from the stream
          // and deleted even after an earlier failure. The result is true only if all deletions
          // succeeded.
          allDeleted = deleteJob(in.readInt()) && allDeleted;
        }
        out.writeBoolean(allDeleted);
        break;
      case ExecAgentCmd.CMD_GET_JOB_PERFORMANCE_DATA_RECORDS:
        jobId = in.readInt();
        PerformanceDataRecord[] records = jobExists(jobId) ? ExecAgentJob.getJobPerformanceDataRecords(jobId) : null;
        out.writeBoolean(records != null);
        if (records != null) {
          out.writeInt(records.length);
          for (int i = 0; i < records.length; i++) {
            records[i].writeObject(out, false);
          }
        }
        break;
      case ExecAgentCmd.CMD_GET_USER_THREAD_STEP_SNAPSHOT:
        jobId = in.readInt();
        int[] steps = jobExists(jobId) ? ExecAgentJob.getUserThreadStepSnapshot(jobId) : null;
        out.writeBoolean(steps != null);
        if (steps != null) {
          out.writeInt(steps.length);
          for (int i = 0; i < steps.length; i++) {
            out.writeInt(steps[i]);
          }
        }
        break;
      case ExecAgentCmd.CMD_GET_SELECTED_DATA_RECORDS:
        jobId = in.readInt();
        int from = in.readInt();
        int to = in.readInt();
        // the client reads exactly to - from + 1 records
        PerformanceDataRecord[] selected = jobExists(jobId) && (to >= from) ? ExecAgentJob.getSelectedDataRecords(jobId, from, to) : null;
        out.writeBoolean(selected != null);
        for (int i = 0; (selected != null) && (i < selected.length); i++) {
          selected[i].writeObject(out, true);
        }
        break;
      case ExecAgentCmd.CMD_GET_PAGE_INFO_TEXT_OF_URL:
        jobId = in.readInt();
        int urlIndex = in.readInt();
        String infoText = jobExists(jobId) ? ExecAgentJob.getPageInfoTextOfUrl(jobId, urlIndex) : null;
        out.writeBoolean(infoText != null);
        if (infoText != null) {
          ObjectTransfer.writeObjectString(out, infoText);
        }
        break;
      case ExecAgentCmd.CMS_EXEC_DATA_COLLECTOR_CALL:
        // The collector's connect data arrive in their binary form, followed by the call line. The
        // reply is the collector's answer, or a null array if it cannot be reached.
        CollectorConnectDataItem collector = new CollectorConnectDataItem();
        collector.readObject(in);
        ObjectTransfer.writeObjectByteArray(out, execDataCollectorCall(collector, ObjectTransfer.readObjectString(in)));
        break;
      case ExecAgentCmd.CMD_EXEC_ADD_REAL_TIME_COMMENT:
        jobId = in.readInt();
        long elapsed = in.readLong();
        String comment = ObjectTransfer.readObjectString(in);
        out.writeBoolean(jobExists(jobId) && ExecAgentJob.addRealTimeComment(jobId, elapsed, comment));
        break;
      default:
        // run logs this exception and closes the socket.
        throw new IOException("unknown command " + command);
    }
    return true;
  }

  /** stores a job request as a configured job
    * @return the job id, -1 if no id could be given
    */
  private static int receiveJob(DataInputStream in, ExecAgentTicket ticket, String remoteIp) throws IOException {
    ExecAgentJob job = new ExecAgentJob();
    // The request is read in full before an id is given, so the stream is consumed even when -1 is
    // returned.
    job.receiveJobRequest(in);
    int jobId = ExecAgent.getNextJobId();
    if (jobId == -1) {
      return -1;
    }
    // A job without a ticket is stored with ticket id -1.
    int ticketId = (ticket == null) ? -1 : ticket.getTicketNumber();
    job.setJobId(jobId, ticketId);
    // the local port on which the job's program will answer the agent
    ServerSocket freePort = new ServerSocket(0);
    job.setRemotePort(freePort.getLocalPort());
    freePort.close();
    job.writeJobRequestToDisk(remoteIp, ticketId);
    Stdout.log("job " + jobId + " received from " + remoteIp + ": " + job.getLoadTestFilename() + " " + job.getLoadTestArgs());
    return jobId;
  }

  private static ExecAgentStartJobResult startJob(int jobId, ExecAgentTicket ticket, String signature) {
    if (ticket != null) {
      // The signature received with the start command is set before the check, and any exception
      // from the check counts as an invalid signature.
      ticket.setTicketSignature(signature);
      boolean signatureValid = false;
      try {
        signatureValid = ticket.signatureValid(ExecAgentTicketLoader.TICKET_ISSUER_PUBLIC_KEY);
      }
      catch (Exception e) {
      }
      if (!signatureValid) {
        return new ExecAgentStartJobResult(ExecAgentStartJobResult.STATUS_INSUFFICIENT_LICENSE, "signature of service provider ticket " + ticket.getTicketNumber() + " not valid");
      }
      if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
        // When the local ticket type is 4, the verified client ticket is recorded in the
        // housekeeping table.
        ExecAgent.ticketHousekeepingTable.addTicket(ticket, true);
      }
    }
    if (!ExecAgentJob.isConfiguredJob(jobId)) {
      return new ExecAgentStartJobResult(ExecAgentStartJobResult.STATUS_FAILED, "job " + jobId + " is not a configured job");
    }
    // The lock lets only one connection at a time create, register and start a job thread. The
    // constructor may refuse with ExecAgentInsufficientLicenseException, which becomes an
    // insufficient-licence result.
    synchronized (startLock) {
      try {
        ExecAgentJobThread jobThread = new ExecAgentJobThread(jobId, ticket);
        // The thread is registered before it starts, so getJobStatus can already find it alive.
        jobThreads.put(new Integer(jobId), jobThread);
        jobThread.start();
        return new ExecAgentStartJobResult(ExecAgentStartJobResult.STATUS_STARTED, null);
      }
      catch (ExecAgentInsufficientLicenseException e) {
        Stdout.log("job " + jobId + " not started: " + e.getMessage());
        return new ExecAgentStartJobResult(ExecAgentStartJobResult.STATUS_INSUFFICIENT_LICENSE, e.getMessage());
      }
      catch (IOException e) {
        Stdout.log("job " + jobId + " not started: " + e);
        return new ExecAgentStartJobResult(ExecAgentStartJobResult.STATUS_FAILED, e.toString());
      }
    }
  }

  private static boolean jobExists(int jobId) {
    // A job exists exactly when its input file job_<id>.in lies in its job directory.
    return new File(ExecAgentJob.getJobDirectory(jobId), "job_" + jobId + ".in").isFile();
  }

  /** a running job is not deleted
    */
  private static boolean deleteJob(int jobId) {
    return (getJobStatus(jobId) != ExecAgentJob.JOB_STATUS_RUNNING) && ExecAgentJob.deleteJob(jobId);
  }

  private static void writeFileItems(DataOutputStream out, ExecAgentJobFileItem[] items) throws IOException {
    // The count comes first so the client knows how many items follow.
    out.writeInt(items.length);
    for (int i = 0; i < items.length; i++) {
      items[i].writeObject(out);
    }
  }

  /** the status of a job: 1 completed, -2 configured, 0 running, -1 unknown
    */
  public static int getJobStatus(int jobId) {
    if (!jobExists(jobId)) {
      return ExecAgentJob.JOB_STATUS_UNKNOWN;
    }
    // Order matters: completed is checked before configured, and both before any running check.
    if (ExecAgentJobThread.checkIfJobCompleted(jobId)) {
      return ExecAgentJob.JOB_STATUS_COMPLETED;
    }
    if (ExecAgentJob.isConfiguredJob(jobId)) {
      return ExecAgentJob.JOB_STATUS_DEFINED;
    }
    // A live thread started by this agent counts as running; otherwise ExecAgentJob.isRunningJob
    // decides, and an IOException there gives unknown.
    ExecAgentJobThread jobThread = (ExecAgentJobThread)jobThreads.get(new Integer(jobId));
    if ((jobThread != null) && jobThread.isAlive()) {
      return ExecAgentJob.JOB_STATUS_RUNNING;
    }
    try {
      if (ExecAgentJob.isRunningJob(jobId)) {
        return ExecAgentJob.JOB_STATUS_RUNNING;
      }
    }
    catch (IOException e) {
    }
    return ExecAgentJob.JOB_STATUS_UNKNOWN;
  }

  /** the files and directories of the working directory
    * @param ticket null: all, else only the job directories of that ticket
    */
  public static ExecAgentJobFileItem[] getWorkingDirectoryLookup(ExecAgentTicket ticket) {
    if (ticket != null) {
      return getWorkingDirectoryLookup(ticket.getTicketNumber());
    }
    File[] files = new File(ExecAgent.getWorkingDirectory()).listFiles();
    // listFiles returns null when the directory cannot be listed, which yields an empty array.
    ExecAgentJobFileItem[] items = new ExecAgentJobFileItem[(files == null) ? 0 : files.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = new ExecAgentJobFileItem(files[i]);
    }
    return items;
  }

  /** the job directories of the jobs of a ticket
    */
  static ExecAgentJobFileItem[] getWorkingDirectoryLookup(int ticketId) {
    Vector items = new Vector();
    File[] files = new File(ExecAgent.getWorkingDirectory()).listFiles();
    for (int i = 0; (files != null) && (i < files.length); i++) {
      int jobId = getJobId(files[i].getName());
      try {
        // Keeps only directories of existing jobs whose stored ticket id matches; an entry whose
        // job data cannot be read is left out.
        if (files[i].isDirectory() && jobExists(jobId) && (ExecAgentJob.readJobDataFromDisk(jobId).getTicketId() == ticketId)) {
          items.addElement(new ExecAgentJobFileItem(files[i]));
        }
      }
      catch (IOException e) {
      }
    }
    ExecAgentJobFileItem[] list = new ExecAgentJobFileItem[items.size()];
    items.copyInto(list);
    return list;
  }

  /** the job id of a job directory name "job_<id>", -1 for any other name
    */
  static int getJobId(String fileName) {
    if (fileName.startsWith("job_")) {
      try {
        // "job_12" gives 12, while "job_12.in" or "job_x" fail to parse and give -1.
        return Integer.parseInt(fileName.substring(4));
      }
      catch (NumberFormatException e) {
      }
    }
    return -1;
  }

  /** the speed of this machine: 1.0 for 50 million square roots in one second, 2.0 in half a second
    */
  private static float getSystemSpeedFactor() {
    long start = System.currentTimeMillis();
    double sum = 0;
    for (int i = 1; i <= 50000000; i++) {
      sum += Math.sqrt(i);
    }
    // Taking at least 1 ms keeps the division away from zero: 2000 ms gives 0.5, and a run under 1
    // ms gives 1000.
    long millis = Math.max(1, System.currentTimeMillis() - start);
    return (sum > 0) ? 1000f / millis : 0f;
  }

  /** sends a call (one text line) to a data collector and returns its answer (all it sends until it closes)
    * @return null if the data collector cannot be reached
    */
  private static byte[] execDataCollectorCall(CollectorConnectDataItem collector, String call) {
    Socket collectorSocket = new Socket();
    try {
      // Connecting may take up to 15 s, then each read may wait up to 60 s. A read timeout is an
      // IOException, so a partial answer is dropped and null is returned.
      collectorSocket.connect(new InetSocketAddress(collector.getCollectorHost(), collector.getCollectorPort()), 15000);
      collectorSocket.setSoTimeout(60000);
      // The call is encoded in the platform default charset and ended with CR LF.
      collectorSocket.getOutputStream().write((call + "\r\n").getBytes());
      collectorSocket.getOutputStream().flush();
      InputStream answer = collectorSocket.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Reads until the collector closes its side and read returns -1.
      for (int n = answer.read(buffer); n != -1; n = answer.read(buffer)) {
        data.write(buffer, 0, n);
      }
      return data.toByteArray();
    }
    catch (IOException e) {
      Stdout.log("*** error: data collector " + collector.getCollectorHost() + ":" + collector.getCollectorPort() + " not reached: " + e);
      return null;
    }
    finally {
      try {collectorSocket.close();} catch (IOException e) {}
    }
  }
}
