package syteto.jobcontroller;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;

/**
 * The commands of the cluster job controller on ProxySnifferSettings.jobControllerHost and
 * jobControllerPort. Each call uses its own connection: int command, its arguments; the reply is
 * the controller's error message (null if the command succeeded) followed by the result. An error
 * message is thrown as IOException.
 */
public class JobControllerNetCmd {
    public static final int CMD_TRANSMIT_JOB_REQUEST = 1;
    public static final int CMD_GET_CLUSTER_DATA = 2;
    public static final int CMD_SET_CLUSTER_DATA = 3;
    public static final int CMD_GET_EXEC_AGENT_LIST = 4;
    public static final int CMD_GET_JOB_INPUT_FILE = 5;
    public static final int CMD_CHECK_CLUSTER_EXEC_AGENTS_KEEP_ALIVE = 6;
    public static final int CMD_GET_JOB_FILE_ZIPLIST = 7;
    public static final int CMD_CREATE_EXEC_AGENT_SUBDIRECTORIES = 8;
    public static final int CMD_CREATE_EXEC_AGENT_JOB_INPUT = 9;
    public static final int CMD_CREATE_EXEC_AGENT_JOB_FILE = 10;
    public static final int CMD_SET_DYNATRACE_SESSION_NAME = 11;
    public static final int CMD_START_EXEC_AGENT_JOBS = 12;
    public static final int CMD_ABORT_CLUSTER_JOB = 13;
    public static final int CMD_DO_JOB_PERFORMANCE_DATA_AGGREGATE = 14;
    public static final int CMD_GET_CLUSTER_JOB_STATUS = 15;
    public static final int CMD_GET_EXEC_AGENT_JOB_ID = 16;
    public static final int CMD_GET_JOB_DIRECTORY_LOOKUP = 17;
    public static final int CMD_GET_JOB_DIRECTORY_NAME = 18;
    public static final int CMD_ACQUIRE_JOB_FILE = 19;
    public static final int CMD_ADD_REAL_TIME_COMMENT = 20;

    /**
     * Each command opens its own socket and stores it with its streams here, so one instance runs
     * one command at a time. A second command started before the first disconnects replaces these
     * fields.
     */
    private Socket socket = null;
    private DataOutputStream dout = null;
    private DataInputStream din = null;

    public JobControllerNetCmd() {
    }

    /**
     * Hands a new cluster job to the job controller.
     * @param program the .class file, or the .zip file of a zipped program
     * @param execAgents the connect data of the members of the cluster
     * @return the id of the cluster job
     */
    public int transmitJobRequest(String loadedFromLocalPath, String loadTestFilename, String loadTestArgs, boolean zipped, byte[] program, ExecAgentClusterData clusterData, ExecAgentConnectDataItem[] execAgents) throws IOException {
        // The text of the members is built before connecting, so if writing it fails, no socket is
        // open yet.
        StringWriter text = new StringWriter();
        // There is one record per member, each ended by "\r\n". getExecAgentList reads this text
        // format back with readFromTextFile.
        for (int i = 0; i < execAgents.length; i++) {
            execAgents[i].writeToTextFile(text);
            text.write("\r\n");
        }
        connect(CMD_TRANSMIT_JOB_REQUEST);
        try {
            // The controller reads the arguments in this order: input file text, program, cluster
            // data, member text. Changing the order breaks the command.
            ObjectTransfer.writeObjectString(dout, ClusterJobInputFile.toFileText(loadedFromLocalPath, loadTestFilename, loadTestArgs, zipped));
            ObjectTransfer.writeObjectByteArray(dout, program);
            clusterData.writeObject(dout);
            ObjectTransfer.writeObjectString(dout, text.toString());
            // The reply is the error message, then the job id as an int.
            return execute().readInt();
        } finally {
            disconnect();
        }
    }

    public ExecAgentClusterData getClusterData(int jobId) throws IOException {
        // connect returns the output stream, so the job id follows the command code directly.
        connect(CMD_GET_CLUSTER_DATA).writeInt(jobId);
        try {
            ExecAgentClusterData clusterData = new ExecAgentClusterData();
            clusterData.readObject(execute());
            return clusterData;
        } finally {
            disconnect();
        }
    }

    public void setClusterData(int jobId, ExecAgentClusterData clusterData) throws IOException {
        connect(CMD_SET_CLUSTER_DATA).writeInt(jobId);
        clusterData.writeObject(dout);
        call();
    }

    public ExecAgentConnectDataList getExecAgentList(int jobId) throws IOException {
        connect(CMD_GET_EXEC_AGENT_LIST).writeInt(jobId);
        try {
            ExecAgentConnectDataList list = new ExecAgentConnectDataList();
            list.readFromTextFile(new BufferedReader(new StringReader(ObjectTransfer.readObjectString(execute()))));
            return list;
        } finally {
            disconnect();
        }
    }

    public ClusterJobInputFile getJobInputFile(int jobId) throws IOException {
        connect(CMD_GET_JOB_INPUT_FILE).writeInt(jobId);
        try {
            return new ClusterJobInputFile(ObjectTransfer.readObjectString(execute()));
        } finally {
            disconnect();
        }
    }

    /**
     * @return one item per member of the cluster
     */
    public ExecAgentKeepAliveItem[] checkClusterExecAgentsKeepAlive(int jobId) throws IOException {
        connect(CMD_CHECK_CLUSTER_EXEC_AGENTS_KEEP_ALIVE).writeInt(jobId);
        try {
            DataInputStream in = execute();
            // There is a count, then a long and a boolean per member. A count of 0 gives an empty
            // array.
            ExecAgentKeepAliveItem[] items = new ExecAgentKeepAliveItem[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ExecAgentKeepAliveItem(in.readLong(), in.readBoolean());
            }
            return items;
        } finally {
            disconnect();
        }
    }

    /**
     * @return the files of a zipped program, none if it is not zipped
     */
    public String[] getJobFileZiplist(int jobId) throws IOException {
        connect(CMD_GET_JOB_FILE_ZIPLIST).writeInt(jobId);
        try {
            DataInputStream in = execute();
            // A program that is not zipped comes back as a count of 0 and an empty array.
            String[] names = new String[in.readInt()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ObjectTransfer.readObjectString(in);
            }
            return names;
        } finally {
            disconnect();
        }
    }

    /**
     * Creates the directory of each member that runs users.
     */
    public void createExecAgentSubdirectories(int jobId) throws IOException {
        connect(CMD_CREATE_EXEC_AGENT_SUBDIRECTORIES).writeInt(jobId);
        call();
    }

    /**
     * Writes the input file (with the member's users) and the connect data of each member.
     */
    public void createExecAgentJobInput(int jobId) throws IOException {
        connect(CMD_CREATE_EXEC_AGENT_JOB_INPUT).writeInt(jobId);
        call();
    }

    /**
     * Writes the program of each member, with its part of the input files that are split.
     */
    public void createExecAgentJobFile(int jobId, PopupClusterStartSplitDefinition splitDefinition) throws IOException {
        connect(CMD_CREATE_EXEC_AGENT_JOB_FILE).writeInt(jobId);
        splitDefinition.writeObject(dout);
        call();
    }

    public void setDynaTraceSessionName(int jobId, String sessionName) throws IOException {
        connect(CMD_SET_DYNATRACE_SESSION_NAME).writeInt(jobId);
        ObjectTransfer.writeObjectString(dout, sessionName);
        call();
    }

    /**
     * Starts the job on each member that runs users; returns when all were started or failed.
     */
    public void startExecAgentJobs(int jobId) throws IOException {
        connect(CMD_START_EXEC_AGENT_JOBS).writeInt(jobId);
        call();
    }

    public void abortClusterJob(int jobId) throws IOException {
        connect(CMD_ABORT_CLUSTER_JOB).writeInt(jobId);
        call();
    }

    /**
     * Acquires the results of the members and merges them into the result of the cluster job.
     */
    public void doJobPerformanceDataAggregate(int jobId) throws IOException {
        connect(CMD_DO_JOB_PERFORMANCE_DATA_AGGREGATE).writeInt(jobId);
        call();
    }

    public ClusterJobStatus getClusterJobStatus(int jobId) throws IOException {
        connect(CMD_GET_CLUSTER_JOB_STATUS).writeInt(jobId);
        try {
            ClusterJobStatus status = new ClusterJobStatus();
            status.readObject(execute());
            return status;
        } finally {
            disconnect();
        }
    }

    /**
     * @return the id of the member's job on its exec agent, -1 if it has none
     */
    public int getExecAgentJobId(int jobId, long execAgentId) throws IOException {
        connect(CMD_GET_EXEC_AGENT_JOB_ID).writeInt(jobId);
        // The member id follows the job id and comes before the reply is read.
        dout.writeLong(execAgentId);
        try {
            return execute().readInt();
        } finally {
            disconnect();
        }
    }

    public ClusterJobFileItem[] getJobDirectoryLookup(int jobId) throws IOException {
        // -1 stands for no member. Only type 3 names a member.
        return getJobDirectoryLookup(jobId, 1, -1);
    }

    public ClusterJobFileItem[] getJobClusterSubdirectoryLookup(int jobId) throws IOException {
        return getJobDirectoryLookup(jobId, 2, -1);
    }

    public ClusterJobFileItem[] getJobExecAgentSubdirectoryLookup(int jobId, long execAgentId) throws IOException {
        return getJobDirectoryLookup(jobId, 3, execAgentId);
    }

    /**
     * @param directoryType 1 = the job's directory, 2 = its cluster subdirectory, 3 = the subdirectory of a member
     */
    private ClusterJobFileItem[] getJobDirectoryLookup(int jobId, int directoryType, long execAgentId) throws IOException {
        connect(CMD_GET_JOB_DIRECTORY_LOOKUP).writeInt(jobId);
        // The directory type and the member id are always sent, in this order, even when the type
        // does not use the member.
        dout.writeInt(directoryType);
        dout.writeLong(execAgentId);
        try {
            DataInputStream in = execute();
            ClusterJobFileItem[] items = new ClusterJobFileItem[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ClusterJobFileItem();
                items[i].readObject(in);
            }
            return items;
        } finally {
            disconnect();
        }
    }

    public String getJobDirectoryName(int jobId, int directoryType, long execAgentId) throws IOException {
        connect(CMD_GET_JOB_DIRECTORY_NAME).writeInt(jobId);
        dout.writeInt(directoryType);
        dout.writeLong(execAgentId);
        try {
            return ObjectTransfer.readObjectString(execute());
        } finally {
            disconnect();
        }
    }

    /**
     * @return the content of the file, null if there is none of that name
     */
    public byte[] acquireJobFile(int jobId, int directoryType, long execAgentId, String fileName) throws IOException {
        connect(CMD_ACQUIRE_JOB_FILE).writeInt(jobId);
        dout.writeInt(directoryType);
        dout.writeLong(execAgentId);
        ObjectTransfer.writeObjectString(dout, fileName);
        try {
            // A null array means there is no file of that name.
            return ObjectTransfer.readObjectByteArray(execute());
        } finally {
            disconnect();
        }
    }

    /**
     * Adds the comment to the running jobs of the members, at the time elapsed on each.
     */
    public void addRealTimeComment(int jobId, String comment) throws IOException {
        connect(CMD_ADD_REAL_TIME_COMMENT).writeInt(jobId);
        ObjectTransfer.writeObjectString(dout, comment);
        call();
    }

    private DataOutputStream connect(int command) throws IOException {
        // Host and port are read anew for every command, so a change of the settings applies to
        // the next command.
        socket = new Socket(ProxySnifferSettings.jobControllerHost, ProxySnifferSettings.jobControllerPort);
        // The output is buffered, so the command code and its arguments stay unsent until execute
        // flushes them.
        dout = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        din = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        dout.writeInt(command);
        return dout;
    }

    // sends the command and reads the controller's error message: the result follows
    private DataInputStream execute() throws IOException {
        // Without this flush, the arguments would stay in the buffer while readObjectString waits
        // for a reply that never comes.
        dout.flush();
        String error = ObjectTransfer.readObjectString(din);
        // A null error means success. Any other text is the controller's message; the result that
        // would follow is left unread.
        if (error != null) {
            throw new IOException(error);
        }
        return din;
    }

    // a command without result
    private void call() throws IOException {
        try {
            execute();
        } finally {
            disconnect();
        }
    }

    private void disconnect() {
        try {
            // Closing the socket also closes its streams. A failure to close is ignored because
            // the reply has already been read.
            socket.close();
        } catch (IOException e) {
        }
    }
}
