package syteto.jobcontroller;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN, part of the job controller stand-in (see JobController): serves one connection of
 * JobControllerNetCmd. The subdirectory "cluster" of a cluster job holds its input file, program,
 * cluster data and exec agents; the subdirectory of a member its input file with the member's
 * users, its program (with its part of the split input files), execAgent.dat and, once acquired,
 * its result. The job of a member on its exec agent is found by the cluster job id and cluster
 * member id that JobControllerStartExecAgentJobThread gives it (the newest such job).
 */
public class JobControllerClientThread extends Thread {
  static final String INPUT_FILE = "clusterJob.in";
  static final String CLUSTER_DATA_FILE = "clusterData.dat";
  static final String EXEC_AGENTS_FILE = "execAgents.dat";
  static final String STATUS_FILE = "aggregate.dat";
  private static final Pattern USERS_OPTION = Pattern.compile("(^|\\s)-u\\s+\\S+");

  private Socket socket = null;

  public JobControllerClientThread(Socket socket) {
    super("JobControllerClientThread");
    this.socket = socket;
  }

  public static File getJobDirectory(int clusterJobId) {
    return new File(JobController.getWorkingDirectory(), "job_" + clusterJobId);
  }

  static File getClusterSubdir(int clusterJobId) {
    return new File(getJobDirectory(clusterJobId), "cluster");
  }

  public static String getExecAgentSubdir(int clusterJobId, long execAgentId) {
    return getJobDirectory(clusterJobId).getPath() + JobController.FILE_SEPARATOR + "execagent_" + execAgentId;
  }

  public static String getExecAgentInputFileName(int clusterJobId, long execAgentId) {
    return getExecAgentSubdir(clusterJobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgent.in";
  }

  public void run() {
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      String error = null;
      try {
        executeCommand(in, new DataOutputStream(reply));
      }
      catch (Exception e) {
        error = (e.getMessage() != null) ? e.getMessage() : e.toString();
        Stdout.log("*** error: " + error);
      }
      ObjectTransfer.writeObjectString(out, error);
      if (error == null) {
        out.write(reply.toByteArray());
      }
      out.flush();
    }
    catch (IOException e) {
      Stdout.log("*** error: request failed: " + e);
    }
    finally {
      try {socket.close();} catch (IOException e) {}
    }
  }

  private static void executeCommand(DataInputStream in, DataOutputStream out) throws Exception {
    int command = in.readInt();
    if (command == JobControllerNetCmd.CMD_TRANSMIT_JOB_REQUEST) {
      out.writeInt(receiveJob(in));
      return;
    }
    int jobId = in.readInt();
    if (!getClusterSubdir(jobId).isDirectory()) {
      throw new IOException("cluster job " + jobId + " does not exist");
    }
    ExecAgentClusterDataMember[] members = getActiveMembers(jobId);
    switch (command) {
      case JobControllerNetCmd.CMD_GET_CLUSTER_DATA:
        readClusterData(jobId).writeObject(out);
        break;
      case JobControllerNetCmd.CMD_SET_CLUSTER_DATA:
        ExecAgentClusterData clusterData = new ExecAgentClusterData();
        clusterData.readObject(in);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        clusterData.writeObject(new DataOutputStream(bytes));
        writeFile(new File(getClusterSubdir(jobId), CLUSTER_DATA_FILE), bytes.toByteArray());
        break;
      case JobControllerNetCmd.CMD_GET_EXEC_AGENT_LIST:
        ObjectTransfer.writeObjectString(out, readText(new File(getClusterSubdir(jobId), EXEC_AGENTS_FILE)));
        break;
      case JobControllerNetCmd.CMD_GET_JOB_INPUT_FILE:
        ObjectTransfer.writeObjectString(out, readText(new File(getClusterSubdir(jobId), INPUT_FILE)));
        break;
      case JobControllerNetCmd.CMD_CHECK_CLUSTER_EXEC_AGENTS_KEEP_ALIVE:
        ExecAgentClusterDataMember[] all = readClusterData(jobId).getMembers();
        out.writeInt(all.length);
        for (int i = 0; i < all.length; i++) {
          out.writeLong(all[i].getExecAgentId());
          out.writeBoolean(isReachable(getExecAgentList(jobId).getDataItem(all[i].getExecAgentId())));
        }
        break;
      case JobControllerNetCmd.CMD_GET_JOB_FILE_ZIPLIST:
        Vector names = new Vector();
        if (readInputFile(jobId).isZipped()) {
          ZipFile zip = new ZipFile(new File(getClusterSubdir(jobId), getProgramFileName(jobId)));
          for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (!entry.isDirectory()) {
              names.addElement(entry.getName());
            }
          }
          zip.close();
        }
        out.writeInt(names.size());
        for (int i = 0; i < names.size(); i++) {
          ObjectTransfer.writeObjectString(out, (String) names.elementAt(i));
        }
        break;
      case JobControllerNetCmd.CMD_CREATE_EXEC_AGENT_SUBDIRECTORIES:
        for (int i = 0; i < members.length; i++) {
          new File(getExecAgentSubdir(jobId, members[i].getExecAgentId())).mkdirs();
        }
        break;
      case JobControllerNetCmd.CMD_CREATE_EXEC_AGENT_JOB_INPUT:
        createExecAgentJobInput(jobId);
        break;
      case JobControllerNetCmd.CMD_CREATE_EXEC_AGENT_JOB_FILE:
        PopupClusterStartSplitDefinition splitDefinition = new PopupClusterStartSplitDefinition();
        splitDefinition.readObject(in);
        createExecAgentJobFile(jobId, members, splitDefinition);
        break;
      case JobControllerNetCmd.CMD_SET_DYNATRACE_SESSION_NAME:
        writeFile(new File(getClusterSubdir(jobId), ExecAgentJob.DYNATRACE_SESSION_FILENAME), ObjectTransfer.readObjectString(in).getBytes("ISO-8859-1"));
        break;
      case JobControllerNetCmd.CMD_START_EXEC_AGENT_JOBS:
        startExecAgentJobs(jobId, members);
        break;
      case JobControllerNetCmd.CMD_ABORT_CLUSTER_JOB:
        for (int i = 0; i < members.length; i++) {
          int execAgentJobId = findExecAgentJobId(jobId, members[i].getExecAgentId());
          if (execAgentJobId >= 0) {
            new ExecAgentNetCmd(readMemberExecAgent(jobId, members[i].getExecAgentId())).abortRunningJob(execAgentJobId);
          }
        }
        Stdout.log("cluster job " + jobId + " aborted");
        break;
      case JobControllerNetCmd.CMD_DO_JOB_PERFORMANCE_DATA_AGGREGATE:
        aggregate(jobId, members);
        break;
      case JobControllerNetCmd.CMD_GET_CLUSTER_JOB_STATUS:
        File statusFile = new File(getClusterSubdir(jobId), STATUS_FILE);
        if (statusFile.exists()) {
          out.write(readFile(statusFile));
        }
        else {
          new ClusterJobStatus().writeObject(out);
        }
        break;
      case JobControllerNetCmd.CMD_GET_EXEC_AGENT_JOB_ID:
        out.writeInt(findExecAgentJobId(jobId, in.readLong()));
        break;
      case JobControllerNetCmd.CMD_GET_JOB_DIRECTORY_LOOKUP:
        File[] files = getDirectory(jobId, in.readInt(), in.readLong()).listFiles();
        Arrays.sort(files);
        out.writeInt(files.length);
        for (int i = 0; i < files.length; i++) {
          new ClusterJobFileItem(files[i]).writeObject(out);
        }
        break;
      case JobControllerNetCmd.CMD_GET_JOB_DIRECTORY_NAME:
        ObjectTransfer.writeObjectString(out, getDirectory(jobId, in.readInt(), in.readLong()).getPath());
        break;
      case JobControllerNetCmd.CMD_ACQUIRE_JOB_FILE:
        File directory = getDirectory(jobId, in.readInt(), in.readLong());
        File file = new File(directory, ObjectTransfer.readObjectString(in));
        boolean inDirectory = file.isFile() && file.getCanonicalFile().getParentFile().equals(directory.getCanonicalFile());
        ObjectTransfer.writeObjectByteArray(out, inDirectory ? readFile(file) : null);
        break;
      case JobControllerNetCmd.CMD_ADD_REAL_TIME_COMMENT:
        String comment = ObjectTransfer.readObjectString(in);
        for (int i = 0; i < members.length; i++) {
          int execAgentJobId = findExecAgentJobId(jobId, members[i].getExecAgentId());
          ExecAgentNetCmd cmd = new ExecAgentNetCmd(readMemberExecAgent(jobId, members[i].getExecAgentId()));
          ExecAgentPerformanceData snapshot = (execAgentJobId < 0) ? null : cmd.getJobPerformanceSnapshot(execAgentJobId);
          if (snapshot != null) {
            cmd.addRealTimeComment(execAgentJobId, System.currentTimeMillis() - snapshot.getTestStartDate(), comment);
          }
        }
        break;
      default:
        throw new IOException("unknown command " + command);
    }
  }

  private static int receiveJob(DataInputStream in) throws IOException {
    String inputFile = ObjectTransfer.readObjectString(in);
    byte[] program = ObjectTransfer.readObjectByteArray(in);
    ExecAgentClusterData clusterData = new ExecAgentClusterData();
    clusterData.readObject(in);
    String execAgents = ObjectTransfer.readObjectString(in);
    int jobId = JobController.getNextJobId();
    File cluster = getClusterSubdir(jobId);
    cluster.mkdirs();
    writeFile(new File(cluster, INPUT_FILE), inputFile.getBytes("ISO-8859-1"));
    writeFile(new File(cluster, EXEC_AGENTS_FILE), execAgents.getBytes("ISO-8859-1"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    clusterData.writeObject(new DataOutputStream(bytes));
    writeFile(new File(cluster, CLUSTER_DATA_FILE), bytes.toByteArray());
    writeFile(new File(cluster, getProgramFileName(jobId)), program);
    ClusterJobInputFile input = readInputFile(jobId);
    Stdout.log("cluster job " + jobId + " received for cluster '" + clusterData.getClusterName() + "': " + input.getLoadTestFilename() + " " + input.getLoadTestArgs());
    return jobId;
  }

  private static void createExecAgentJobInput(int jobId) throws IOException {
    ClusterJobInputFile input = readInputFile(jobId);
    ExecAgentClusterDataMember[] members = readClusterData(jobId).getMembers();
    ExecAgentConnectDataList execAgents = getExecAgentList(jobId);
    for (int i = 0; i < members.length; i++) {
      long execAgentId = members[i].getExecAgentId();
      if (members[i].getConcurrentUsers() > 0) {
        Matcher users = USERS_OPTION.matcher(input.getLoadTestArgs());
        String args = users.find() ? users.replaceFirst("$1-u " + members[i].getConcurrentUsers()) : ("-u " + members[i].getConcurrentUsers() + " " + input.getLoadTestArgs()).trim();
        writeFile(new File(getExecAgentInputFileName(jobId, execAgentId)), ClusterJobInputFile.toFileText(input.getItemValue("loadedFromLocalPath"), input.getLoadTestFilename(), args, input.isZipped()).getBytes("ISO-8859-1"));
        // the member's place in the cluster is its cluster member id
        StringWriter text = new StringWriter();
        execAgents.getDataItem(execAgentId).writeToTextFile(text);
        text.write("clusterMemberLocalId=" + i + "\r\n");
        writeFile(new File(getExecAgentSubdir(jobId, execAgentId), "execAgent.dat"), text.toString().getBytes("ISO-8859-1"));
      }
    }
  }

  private static void createExecAgentJobFile(int jobId, ExecAgentClusterDataMember[] members, PopupClusterStartSplitDefinition splitDefinition) throws IOException {
    boolean zipped = readInputFile(jobId).isZipped();
    byte[] program = readFile(new File(getClusterSubdir(jobId), getProgramFileName(jobId)));
    int totalUsers = 0;
    for (int i = 0; i < members.length; i++) {
      totalUsers += members[i].getConcurrentUsers();
    }
    int usersBefore = 0;
    for (int i = 0; i < members.length; i++) {
      byte[] memberProgram = program;
      if (zipped) {
        ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(program));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(bytes);
        for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
          byte[] content = readAll(zipIn);
          String lineCommentTag = splitDefinition.getLineCommentTag(entry.getName());
          if (lineCommentTag != null) {
            content = splitLines(content, lineCommentTag, usersBefore, members[i].getConcurrentUsers(), totalUsers);
          }
          zipOut.putNextEntry(new ZipEntry(entry.getName()));
          zipOut.write(content);
          zipOut.closeEntry();
        }
        zipOut.close();
        memberProgram = bytes.toByteArray();
      }
      writeFile(new File(getExecAgentSubdir(jobId, members[i].getExecAgentId()), getProgramFileName(jobId)), memberProgram);
      usersBefore += members[i].getConcurrentUsers();
    }
  }

  /**
   * @return the comment lines and blank lines, and the data lines from the share of the users
   *         usersBefore to usersBefore + users of all users
   */
  static byte[] splitLines(byte[] content, String lineCommentTag, int usersBefore, int users, int totalUsers) throws IOException {
    String text = new String(content, "ISO-8859-1");
    String lineEnd = (text.indexOf("\r\n") >= 0) ? "\r\n" : "\n";
    Vector lines = new Vector();
    BufferedReader reader = new BufferedReader(new StringReader(text));
    int dataLines = 0;
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      lines.addElement(line);
      if (line.trim().length() > 0 && !line.startsWith(lineCommentTag)) {
        dataLines++;
      }
    }
    long first = (long) dataLines * usersBefore / totalUsers;
    long end = (long) dataLines * (usersBefore + users) / totalUsers;
    StringBuffer part = new StringBuffer();
    int dataLine = 0;
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      boolean data = line.trim().length() > 0 && !line.startsWith(lineCommentTag);
      if (!data || (dataLine >= first && dataLine < end)) {
        part.append(line).append(lineEnd);
      }
      if (data) {
        dataLine++;
      }
    }
    return part.toString().getBytes("ISO-8859-1");
  }

  private static void startExecAgentJobs(int jobId, ExecAgentClusterDataMember[] members) throws Exception {
    JobControllerStartExecAgentJobThread[] threads = new JobControllerStartExecAgentJobThread[members.length];
    for (int i = 0; i < members.length; i++) {
      threads[i] = new JobControllerStartExecAgentJobThread(jobId, members[i].getExecAgentId(), 0, members[i].getConcurrentUsers());
      threads[i].start();
    }
    File sessionFile = new File(getClusterSubdir(jobId), ExecAgentJob.DYNATRACE_SESSION_FILENAME);
    String failures = "";
    for (int i = 0; i < threads.length; i++) {
      threads[i].join();
      if (threads[i].getStartupException() != null) {
        failures = failures + " exec agent " + members[i].getExecAgentId() + ": " + threads[i].getStartupException();
      }
      else if (sessionFile.exists()) {
        new ExecAgentNetCmd(threads[i].getExecAgentConnectDataItem()).setDynaTraceSessionName(threads[i].getExecAgentJobId(), readText(sessionFile));
      }
    }
    if (failures.length() > 0) {
      throw new IOException("cluster job " + jobId + " not started on all members:" + failures);
    }
  }

  private static void aggregate(int jobId, ExecAgentClusterDataMember[] members) throws IOException {
    ExecAgentClusterData clusterData = readClusterData(jobId);
    Vector results = new Vector();
    Vector descriptions = new Vector();
    long[] aggregated = new long[0];
    for (int i = 0; i < members.length; i++) {
      long execAgentId = members[i].getExecAgentId();
      try {
        ExecAgentConnectDataItem item = readMemberExecAgent(jobId, execAgentId);
        ExecAgentNetCmd cmd = new ExecAgentNetCmd(item);
        int execAgentJobId = findExecAgentJobId(jobId, execAgentId);
        if (execAgentJobId < 0 || cmd.getJobStatus(execAgentJobId) != ExecAgentJob.JOB_STATUS_COMPLETED) {
          Stdout.log("cluster job " + jobId + ": job on exec agent " + execAgentId + " not completed");
          continue;
        }
        ExecAgentJobFileItem[] files = cmd.getJobDirectoryLookup(execAgentJobId);
        for (int f = 0; f < files.length; f++) {
          if (files[f].getFileName().endsWith(".prxres")) {
            byte[] content = cmd.acquireJobFile(execAgentJobId, files[f].getFileName());
            writeFile(new File(getExecAgentSubdir(jobId, execAgentId), files[f].getFileName()), content);
            PerformanceData data = new PerformanceData();
            data.readObject(new DataInputStream(new ByteArrayInputStream(content)));
            results.addElement(data);
            descriptions.addElement(item.getDescription());
            long[] ids = new long[aggregated.length + 1];
            System.arraycopy(aggregated, 0, ids, 0, aggregated.length);
            ids[aggregated.length] = execAgentId;
            aggregated = ids;
            break;
          }
        }
      }
      catch (IOException e) {
        Stdout.log("*** cluster job " + jobId + ": result of exec agent " + execAgentId + " not acquired: " + e);
      }
    }
    if (results.size() > 0) {
      PerformanceData[] data = new PerformanceData[results.size()];
      results.copyInto(data);
      String[] memberDescriptions = new String[descriptions.size()];
      descriptions.copyInto(memberDescriptions);
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(getJobDirectory(jobId), readInputFile(jobId).getLoadTestFilename() + ".prxres"))));
      PerformanceData.mergeClusterMembers(data, memberDescriptions, clusterData.getClusterName()).writeObject(out);
      out.close();
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ClusterJobStatus((results.size() == members.length) ? 1 : -1, aggregated).writeObject(new DataOutputStream(bytes));
    writeFile(new File(getClusterSubdir(jobId), STATUS_FILE), bytes.toByteArray());
    Stdout.log("cluster job " + jobId + ": results of " + results.size() + " of " + members.length + " members merged");
  }

  /**
   * @return the id of the newest job of the member on its exec agent, -1 if it has none
   */
  private static int findExecAgentJobId(int jobId, long execAgentId) throws IOException {
    if (!new File(getExecAgentSubdir(jobId, execAgentId), "execAgent.dat").exists()) {
      return -1;
    }
    ExecAgentConnectDataItem item = readMemberExecAgent(jobId, execAgentId);
    ExecAgentNetCmd cmd = new ExecAgentNetCmd(item);
    ExecAgentJobFileItem[] files = cmd.getWorkingDirectoryLookup();
    for (int i = 0; i < files.length; i++) {
      try {
        files[i].setJobId(files[i].getFileName().startsWith("job_") ? Integer.parseInt(files[i].getFileName().substring(4)) : -1);
      }
      catch (NumberFormatException e) {
      }
    }
    ExecAgentJobFileItem.sortReverseByJobId(files);
    for (int i = 0; i < files.length && files[i].getJobId() >= 0; i++) {
      ExecAgentJob job = cmd.getJobInput(files[i].getJobId());
      if (job != null && job.getClusterJobId() == jobId && job.getClusterMemberLocalId() == item.getClusterMemberLocalId()) {
        return files[i].getJobId();
      }
    }
    return -1;
  }

  private static File getDirectory(int jobId, int directoryType, long execAgentId) throws IOException {
    switch (directoryType) {
      case 1: return getJobDirectory(jobId);
      case 2: return getClusterSubdir(jobId);
      case 3: return new File(getExecAgentSubdir(jobId, execAgentId));
    }
    throw new IOException("unknown directory type " + directoryType);
  }

  /**
   * @return the members that run users
   */
  private static ExecAgentClusterDataMember[] getActiveMembers(int jobId) throws IOException {
    ExecAgentClusterDataMember[] members = readClusterData(jobId).getMembers();
    Vector active = new Vector();
    for (int i = 0; i < members.length; i++) {
      if (members[i].getConcurrentUsers() > 0) {
        active.addElement(members[i]);
      }
    }
    members = new ExecAgentClusterDataMember[active.size()];
    active.copyInto(members);
    return members;
  }

  private static String getProgramFileName(int jobId) throws IOException {
    ClusterJobInputFile input = readInputFile(jobId);
    return input.getLoadTestFilename() + (input.isZipped() ? ".zip" : ".class");
  }

  private static boolean isReachable(ExecAgentConnectDataItem item) {
    try {
      new ExecAgentNetCmd(item).getSystemTime();
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  private static ExecAgentClusterData readClusterData(int jobId) throws IOException {
    ExecAgentClusterData clusterData = new ExecAgentClusterData();
    clusterData.readObject(new DataInputStream(new ByteArrayInputStream(readFile(new File(getClusterSubdir(jobId), CLUSTER_DATA_FILE)))));
    return clusterData;
  }

  private static ClusterJobInputFile readInputFile(int jobId) throws IOException {
    return new ClusterJobInputFile(readText(new File(getClusterSubdir(jobId), INPUT_FILE)));
  }

  private static ExecAgentConnectDataList getExecAgentList(int jobId) throws IOException {
    ExecAgentConnectDataList list = new ExecAgentConnectDataList();
    list.readFromTextFile(new BufferedReader(new StringReader(readText(new File(getClusterSubdir(jobId), EXEC_AGENTS_FILE)))));
    return list;
  }

  private static ExecAgentConnectDataItem readMemberExecAgent(int jobId, long execAgentId) throws IOException {
    return ExecAgentConnectDataItem.readFromTextFile(new BufferedReader(new StringReader(readText(new File(getExecAgentSubdir(jobId, execAgentId), "execAgent.dat")))));
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
      bytes.write(buffer, 0, n);
    }
    return bytes.toByteArray();
  }

  private static byte[] readFile(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }

  private static String readText(File file) throws IOException {
    return new String(readFile(file), "ISO-8859-1");
  }

  private static void writeFile(File file, byte[] content) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    out.write(content);
    out.close();
  }
}
