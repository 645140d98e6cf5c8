package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class holds all relevant information about a load test job.
 * ExecAgentJobs get written to disk in order to make them persistent.
 * They are also written on the socket connection and transfered to admin
 * screen interface clients.
 */

public class ExecAgentJob {

    // values for determining job status during writing the job status table
    public static final int JOB_STATUS_UNKNOWN = -1;
    /**
     * jobStatusToString gives text only for JOB_STATUS_DEFINED, JOB_STATUS_RUNNING and
     * JOB_STATUS_COMPLETED; JOB_STATUS_UNKNOWN and any other value map to "???".
     */
    public static final int JOB_STATUS_DEFINED = -2;
    public static final int JOB_STATUS_RUNNING = 0;
    public static final int JOB_STATUS_COMPLETED = 1;
    
    /**
     * Written by writeDynaTraceSessionName directly inside the job directory, next to the .in
     * file.
     */
    public static final String DYNATRACE_SESSION_FILENAME = "dynaTraceSession.txt";
    
    private String loadedFromIP = null;
    private String loadedFromLocalPath = null;
    /**
     * -1 is the default; it is carried unchanged through both stream formats and the .in file.
     */
    private short clusterMemberLocalId = -1;
    private int clusterJobId = -1;
    /**
     * For a zipped program this is the class name without its ".class" ending; for a plain class
     * it is whatever the submitter passed.
     */
    private String loadTestFilename = null;
    private String loadTestArgs = null;
    /**
     * Raw bytes of the program's class; only transmitJobRequest and writeJobRequestToDisk use
     * them, and writeObject leaves them out.
     */
    private byte []loadTestClass = null;
    /**
     * Stays -1 until setJobId or the private constructor sets it; every path on disk is built from
     * it as "job_<jobId>".
     */
    private int jobId = -1;
    private int ticketId = -1;
    /**
     * -1 means no control port is known; every socket helper below returns its failure value early
     * when it reads -1 from disk.
     */
    private int remotePort = -1;
    /**
     * Only set from an "execStartTime=" line on disk; -1 means the job has not been started, which
     * isConfiguredJob relies on.
     */
    private long execStartTime = -1;
    
    /**
     * Non-null only for archive submissions; its presence decides whether writeJobRequestToDisk
     * writes one class file or unzips an archive.
     */
    private PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram = null;
    
    // extra classpath of the .jar files of an unzipped program archive:
    //  - it is set when writing a job to disk and stored in the job's .in file
    //  - it will be set locally in readJobDataFromDisk()
    private String extraClasspath = "";
    

    // empty constructor for remote instantiation
    public ExecAgentJob() {
    }
    
    // empty constructor for instantiating jobs locally by their jobId
    // only used internally
    private ExecAgentJob(int jobId) {
        // Used only by readJobDataFromDisk, which then fills the other fields from the .in file;
        // fields without a line keep their defaults.
        this.jobId = jobId;
    }

    public ExecAgentJob(String loadedFromLocalPath, String loadTestFilename, String loadTestArgs, byte[] loadTestClass) {
        // The String copies need non-null arguments.
        this.loadedFromLocalPath = new String(loadedFromLocalPath);
        this.loadTestFilename = new String(loadTestFilename);
        this.loadTestArgs = new String(loadTestArgs);
        this.loadTestClass = loadTestClass;
    }

    public ExecAgentJob(String loadedFromLocalPath, PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram, String loadTestArgs) {
        this.loadedFromLocalPath = new String(loadedFromLocalPath);
        String zipFileName = zippedProgram.getClassName();
        // The class name must end in ".class" and be at least six characters long; for example
        // "MyTest.class" (12 chars) becomes "MyTest" via substring(0, 6).
        this.loadTestFilename = zipFileName.substring(0,zipFileName.length()-6); // cut off the .class ending
        this.loadTestArgs = new String(loadTestArgs);
        // The class bytes are taken from the archive object, so both the plain and the zipped path
        // send loadTestClass.
        this.loadTestClass = zippedProgram.getClassData();
        this.zippedProgram = zippedProgram;
    }

    // explicitly set the local job id of an empty (no arguments) instantiated
    // job running on the ExecAgent server
    public void setJobId(int jobId, int ticketId) {
        // Must be called before writeJobRequestToDisk, since the job directory and .in file names
        // are derived from jobId; with the default -1 they would be "job_-1".
        this.jobId = jobId;
        this.ticketId = ticketId;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getLoadedFromIP() {
        return loadedFromIP;
    }

    public String getLoadedFromLocalPath() {
        return loadedFromLocalPath;
    }

    public void setClusterMemberLocalId(short clusterMemberLocalId) {
        this.clusterMemberLocalId = clusterMemberLocalId;
    }

    public short getClusterMemberLocalId() {
        return clusterMemberLocalId;
    }

    public void setClusterJobId(int clusterJobId) {
        this.clusterJobId = clusterJobId;
    }

    public int getClusterJobId() {
        return clusterJobId;
    }

    public String getLoadTestFilename() {
        return loadTestFilename;
    }

    public String getLoadTestArgs() {
        return loadTestArgs;
    }

    /**
     * Scans the whitespace-separated arguments for "-u" and returns the next token as a number;
     * e.g. "-u 50 -d 300" gives 50. A trailing "-u" with nothing after it is skipped, so the
     * result is then -1.
     */
    public int getConcurrentUsers() {
        if (loadTestArgs==null) return -1;
        StringTokenizer tokens = new StringTokenizer(loadTestArgs, " \t");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.compareTo("-u")==0) {
                if (tokens.hasMoreTokens()) {
                    // A non-numeric token after "-u" throws NumberFormatException out of this
                    // method rather than returning -1.
                    int concurrentUsers = Integer.valueOf(tokens.nextToken());
                    // Negative counts are folded into the same -1 used for "not present".
                    if (concurrentUsers >= 0) return concurrentUsers;
                    else return -1;
                }
            }
        }
        return -1; // no "-u" option in the loadTestArgs string
    }

    /**
     * Same scan as getConcurrentUsers but for "-d"; e.g. "-u 50 -d 300" gives 300, and a missing,
     * trailing or negative value gives -1.
     */
    public int getLoadTestDuration() {
        if (loadTestArgs==null) return -1;
        StringTokenizer tokens = new StringTokenizer(loadTestArgs, " \t");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.compareTo("-d")==0) {
                if (tokens.hasMoreTokens()) {
                    int loadTestDuration = Integer.valueOf(tokens.nextToken());
                    if (loadTestDuration >= 0) return loadTestDuration;
                    else return -1;
                }
            }
        }
        return -1; // no "-d" option in the loadTestArgs string
    }
    
    public int getTicketId() {
        return ticketId;
    }
    
    public int getRemotePort() {
        return remotePort;
    }
    
    public String getExtraClasspath() {
        return extraClasspath;
    }
    
    public long getExecStartTime() {
        return execStartTime;
    }

    // this method serializes the job relevant data into the following socket output stream
    // when a job gets submitted through the network from a client
    public void transmitJobRequest(DataOutputStream dos) throws IOException {
        // Field order here is the wire format; receiveJobRequest reads exactly this sequence, so
        // any change must be made in both methods.
        ObjectTransfer.writeObjectString(dos, loadedFromLocalPath);
        dos.writeShort(clusterMemberLocalId);
        dos.writeInt(clusterJobId);
        ObjectTransfer.writeObjectString(dos, loadTestFilename);
        ObjectTransfer.writeObjectString(dos, loadTestArgs);
        ObjectTransfer.writeObjectByteArray(dos, loadTestClass);
        // A boolean flag precedes the optional archive so the reader knows whether an archive
        // object follows.
        dos.writeBoolean(zippedProgram!=null);
        if (zippedProgram != null) {
            zippedProgram.writeObject(dos);
        }
        // jobId is not sent; the receiving side assigns its own via setJobId.
        dos.writeInt(ticketId);
    }

    // this method deserializes the job relevant data from the socket input stream as it gets
    // remote submitted
    public void receiveJobRequest(DataInputStream dis) throws IOException {
        // Read order must match transmitJobRequest field for field, or every later value is
        // misread.
        loadedFromLocalPath = ObjectTransfer.readObjectString(dis);
        clusterMemberLocalId = dis.readShort();
        clusterJobId = dis.readInt();
        loadTestFilename = ObjectTransfer.readObjectString(dis);
        loadTestArgs = ObjectTransfer.readObjectString(dis);
        loadTestClass = ObjectTransfer.readObjectByteArray(dis);
        // When the flag is false zippedProgram is left unchanged, null on a freshly constructed
        // job.
        if (dis.readBoolean()) {
            // this job was submitted as a zipped program archive
            zippedProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram();
            zippedProgram.readObject(dis);
        }
        // ticketId is the last value on the wire, after the optional archive.
        ticketId = dis.readInt();
    }

    // get the directory file instance of the provided job id
    // this routine is public although the directory file itself may not exist
    public static File getJobDirectory(int jobId) {
        // Builds "<working dir><separator>job_<id>", e.g. job 7 gives ".../job_7"; the same
        // pattern is repeated inline by the other static methods.
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;
        return new File(jobDirectoryName);
    }

    // this method writes working job relevant data from the socket input stream as it gets
    // received after network submission
    public void writeJobRequestToDisk(String submitForwarderIP, int requestTicketId) throws IOException {
    
        // Reset so a second call does not keep jar entries from an earlier archive.
        extraClasspath = "";
        // Stored on the instance and also written to the .in file below, so readJobDataFromDisk
        // can restore it.
        loadedFromIP = new String(submitForwarderIP);
        
        // create job directory
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;
        // mkdir creates only the last path element and its result is not checked; if the directory
        // is absent afterwards the FileWriter below throws.
        new File(jobDirectoryName).mkdir();

        // write job .in file
        String jobInFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".in";
        // Creates or truncates the .in file; the append helpers further down must therefore run
        // after this method.
        BufferedWriter bw = new BufferedWriter(new FileWriter(jobInFileName));
        bw.write("loadedFromIP=" + submitForwarderIP + "\r\n");
        bw.write("loadedFromLocalPath=" + loadedFromLocalPath + "\r\n");
        bw.write("clusterMemberLocalId=" + clusterMemberLocalId + "\r\n");
        bw.write("clusterJobId=" + clusterJobId + "\r\n");
        bw.write("loadTestFilename=" + loadTestFilename + "\r\n");
        bw.write("loadTestArgs=" + loadTestArgs + "\r\n");
        bw.write("remotePort=" + remotePort + "\r\n");
        // A null field is written as the text "null", and readJobDataFromDisk then reads it back
        // as the string "null".
        bw.write("ticketId=" + ticketId + "\r\n");

        // write the JavaLoadTestProgram class
        if (zippedProgram == null) {
            // non zipped program: simply write the received .class file into the job directory
            String fullClassFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + loadTestFilename;
            // Appends the ending only when missing, so "MyTest" and "MyTest.class" both give
            // "MyTest.class".
            if (!fullClassFileName.endsWith(".class")) fullClassFileName+= ".class";
            // The target path is checked against the job directory before the file is opened; a
            // name resolving outside it raises IOException and nothing is written.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(getFileInsideDirectory(jobDirectoryName, fullClassFileName)));
            bos.write(loadTestClass);
            bos.close();
        } else {
            // unzip the program archive into the job directory
            ZipInputStream entryStream = new ZipInputStream(new ByteArrayInputStream(zippedProgram.getFileData()));
            ZipEntry zipEntry = entryStream.getNextEntry();
            while (zipEntry != null) {
                // Entry names are joined onto the job directory, so nested names such as
                // "lib/a.jar" resolve relative to it.
                String entryFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + zipEntry.getName();
                if (entryFileName.endsWith(".jar")) {
                    // Each .jar entry adds the delimiter and then its relative name, so the result
                    // starts with a delimiter; with ";" entries "lib/a.jar" and "b.jar" give
                    // ";lib/a.jar;b.jar".
                    extraClasspath = extraClasspath + WebAdminJavaSetup.getClasspathDelimiter() + zipEntry.getName();
                }
                // Each entry goes through the same directory check, so an entry like "../x.class"
                // stops the unpacking with an IOException.
                BufferedOutputStream entryOutStream = new BufferedOutputStream(new FileOutputStream(getFileInsideDirectory(jobDirectoryName, entryFileName)));
                // transfer bytes from the .zip file to the output file
                byte[] buf = new byte[32*1024];
                int len = entryStream.read(buf, 0, buf.length);
                while ( len != -1) {
                    entryOutStream.write(buf, 0, len);
                    len = entryStream.read(buf, 0, buf.length);
                }
                // close streams
                entryOutStream.close();
                // Closing the entry positions the stream so getNextEntry returns the following
                // one, or null after the last.
                entryStream.closeEntry();
                zipEntry = entryStream.getNextEntry();
            }
            // close the ZipInputStream
            entryStream.close();
        }
        
        // write the extra classpath to the job's .in file
        bw.write("extraClasspath=" + extraClasspath + "\r\n");
        // close the job's .in file
        bw.close();
    }

    // resolves a file path and ensures that it lies within the given directory
    private static File getFileInsideDirectory(String directoryName, String fileName) throws IOException {
        // Canonical forms resolve ".." and links on both sides before comparing.
        File baseDir = new File(directoryName).getCanonicalFile();
        File target = new File(fileName).getCanonicalFile();
        // Path.startsWith compares whole name elements, so base "/w/job_1" does not accept
        // "/w/job_10/x"; the base directory itself is rejected as a file target.
        if (!target.toPath().startsWith(baseDir.toPath()) || target.equals(baseDir)) {
            throw new IOException("file name outside of job directory: " + fileName);
        }
        return target;
    }
    

    // this method makes persistent the classpath used to start the
    // JavaLoadTestProgram
    public static void writeJobClasspath(int jobId, String additionalClasspath) throws IOException {
        // job directory
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;

        // append the classpath data to the .in file of the job id
        String jobInFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".in";
        // The true flag appends, adding a "CLASSPATH=" line after the lines from
        // writeJobRequestToDisk; readJobDataFromDisk has no case for this key.
        BufferedWriter bw = new BufferedWriter(new FileWriter(jobInFileName, true));
        bw.write("CLASSPATH=" + additionalClasspath + "\r\n");
        bw.close();
    }

    // this method makes persistent the job start time of the load test job
    public static void writeJobExecStartTime(int jobId, long execStartTime) throws IOException {
        // job directory
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;

        // append the exec start time to the .in file of the job id
        String jobInFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".in";
        // Appended rather than rewritten; if this is called twice, readJobDataFromDisk keeps the
        // last line because each match overwrites the field.
        BufferedWriter bw = new BufferedWriter(new FileWriter(jobInFileName, true));
        bw.write("execStartTime=" + execStartTime + "\r\n");
        bw.close();
    }
    
    // this method makes persistent the dynaTrace session name of the load test
    public static boolean writeDynaTraceSessionName(int jobId, String dynaTraceSessionName) throws IOException {
        // A null name writes nothing and reports false; otherwise the file is created or
        // overwritten with a single line.
        if (dynaTraceSessionName==null) return false;
        // job directory
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;
        // write the dynaTraceSessionName into the dynaTraceSession.txt file
        String dynaTraceSessionFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + DYNATRACE_SESSION_FILENAME;
        BufferedWriter bw = new BufferedWriter(new FileWriter(dynaTraceSessionFileName));
        bw.write(dynaTraceSessionName + "\r\n");
        bw.close();
        return true;
    }
    
    // this method reads all relevant job infos from disk into
    // a new ExecAgentJob instance
    // this method is the counterpart of "writeJobRequestToDisk()"
    public static ExecAgentJob readJobDataFromDisk(int jobId) throws IOException {
        // jobId comes from the argument, not from the file; the .in file has no jobId line.
        ExecAgentJob eaj = new ExecAgentJob(jobId);
        // job directory
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;
        String jobInFileName = jobDirectoryName + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".in";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(jobInFileName));
            String inLine = br.readLine();
            while (inLine != null) {
                // Lines are trimmed and split at the first "=", so a value containing "=" (e.g. in
                // loadTestArgs) stays whole.
                inLine = inLine.trim();
                int equalSignIndex = inLine.indexOf("=");
                // A line without "=" or starting with "=" has index -1 or 0 and is ignored, as are
                // unknown keys.
                if (equalSignIndex > 0) {
                    String key = inLine.substring(0,equalSignIndex).trim();
                    // Keys match case-insensitively; surrounding spaces around key and value are
                    // removed.
                    String value = inLine.substring(equalSignIndex+1).trim();
                    if (key.equalsIgnoreCase("loadedFromIP")) eaj.loadedFromIP = new String(value);
                    if (key.equalsIgnoreCase("loadedFromLocalPath")) eaj.loadedFromLocalPath = new String(value);
                    // A malformed number throws NumberFormatException, which the catch below does
                    // not handle because it is not an IOException.
                    if (key.equalsIgnoreCase("clusterMemberLocalId")) eaj.clusterMemberLocalId = Short.valueOf(value).shortValue();
                    if (key.equalsIgnoreCase("clusterJobId")) eaj.clusterJobId = Integer.valueOf(value).intValue();
                    if (key.equalsIgnoreCase("loadTestFilename")) eaj.loadTestFilename = new String(value);
                    if (key.equalsIgnoreCase("loadTestArgs")) eaj.loadTestArgs = new String(value);
                    if (key.equalsIgnoreCase("remotePort")) eaj.remotePort = Integer.valueOf(value).intValue();
                    if (key.equalsIgnoreCase("ticketId")) eaj.ticketId = Integer.valueOf(value).intValue();
                    if (key.equalsIgnoreCase("execStartTime")) eaj.execStartTime = Long.valueOf(value).longValue();
                    if (key.equalsIgnoreCase("extraClasspath")) eaj.extraClasspath = new String(value);
                }
                inLine = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            // On read failure the reader is closed, the trace printed and the same IOException
            // rethrown to the caller.
            if (br!=null) try { br.close(); } catch (Exception ee) {}
            e.printStackTrace();
            throw e;
        }
        return eaj;
    }

    
    /**
     * Reloads the job from disk on each call; an IOException there propagates, while any failure
     * on the socket yields null.
     */
    public static ExecAgentPerformanceData getJobPerformanceSnapshot(int jobId) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        // No port recorded means no program to ask, so null is returned without opening a socket.
        if (jobInfo.remotePort == -1) return null;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int remotePort = jobInfo.remotePort;
        ExecAgentPerformanceData result = null;
        try {
            // Always the loopback address: the job program is expected to listen on the same host.
            socket = new Socket("127.0.0.1",remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // The flush sends the buffered command; without it the reply read below could wait for
            // data that was never sent.
            dos.writeInt(1); // command for performance snapshot
            dos.flush();
            result = new ExecAgentPerformanceData();
            // The reply is decoded entirely by ExecAgentPerformanceData, so its readObject defines
            // how many bytes are consumed.
            result.readObject(dis);
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            // Any exception, including a refused connection or a short reply, is turned into null
            // after closing whatever was opened.
            return null;
        }
        return result;
    }
    
    /**
     * The reply is a record count followed by that many records; a negative count raises an
     * exception that becomes null.
     */
    public static PerformanceDataRecord[] getJobPerformanceDataRecords(int jobId) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return null;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int remotePort = jobInfo.remotePort;
        PerformanceDataRecord[] result = null;
        try {
            socket = new Socket("127.0.0.1",remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(4); // command for getting all performance data records
            dos.flush();
            int perfDataRecordsCount = dis.readInt();
            result = new PerformanceDataRecord[perfDataRecordsCount];
            for (int i=0; i<perfDataRecordsCount; i++) {
                result[i] = new PerformanceDataRecord();
                // The false flag and the version string are passed through unchanged;
                // getSelectedDataRecords passes true for the same call.
                result[i].readObject(dis, false, "V4.2-A");
            }
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            return null;
        }
        return result;
    }
    
    /**
     * Sends command 41 followed by urlIndex and returns the single string from the reply, or null
     * on any socket failure.
     */
    public static String getPageInfoTextOfUrl(int jobId, int urlIndex) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return null;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int remotePort = jobInfo.remotePort;
        String result = null;
        try {
            socket = new Socket("127.0.0.1",remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(41);
            dos.writeInt(urlIndex);
            dos.flush();
            // The string is read with the same ObjectTransfer framing the other side must use.
            result = ObjectTransfer.readObjectString(dis);
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            return null;
        }
        return result;
    }

    
    /**
     * Result layout is [stepCount, step values..., one extra value]; for stepCount 3 the array has
     * 5 slots: index 0 holds 3, indexes 1 to 3 the values, index 4 the extra value.
     */
    public static int[] getUserThreadStepSnapshot(int jobId) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return null;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int remotePort = jobInfo.remotePort;
        int[] result = null;
        try {
            socket = new Socket("127.0.0.1",remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(5); // command for user thread step snapshot
            dos.flush();
            int stepCount = dis.readInt();
            // Two slots beyond stepCount: one for the count itself at the front and one for the
            // trailing value.
            result = new int[stepCount+2];
            // first element holds the step count
            result[0] = stepCount;
            for (int i=1; i<=stepCount; i++) {
                result[i] = dis.readInt();
            }
            // one additional value as last array element
            result[result.length-1] = dis.readInt();
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            return null;
        }
        return result;
    }
    
    /**
     * Both bounds are inclusive; fromIndex 10 and toIndex 14 request 5 records stored at result
     * indexes 0 to 4.
     */
    public static PerformanceDataRecord[] getSelectedDataRecords(int jobId, int fromIndex, int toIndex) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return null;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        PerformanceDataRecord[] result = null;
        try {
            socket = new Socket("127.0.0.1",jobInfo.remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(6); // command for selected data records
            dos.writeInt(fromIndex);
            dos.writeInt(toIndex);
            dos.flush();
            // toIndex equal to fromIndex-1 gives an empty array; any lower toIndex gives a
            // negative size, which is caught and turns into null.
            result = new PerformanceDataRecord[toIndex-fromIndex+1];
            for (int i=fromIndex; i<=toIndex; i++) {
                result[i-fromIndex] = new PerformanceDataRecord();
                // The true flag differs from the false used in getJobPerformanceDataRecords; both
                // use the same version string.
                result[i-fromIndex].readObject(dis, true, "V4.2-A");
            }
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            return null;
        }
        return result;
    }
    
    /**
     * No reply is read, so true only means the command was written and flushed, not that the job
     * stopped.
     */
    public static boolean abortRunningJob(int jobId) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return false;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        boolean result;
        try {
            socket = new Socket("127.0.0.1",jobInfo.remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // Closing right after the flush ends the connection; the program must read the command
            // without sending anything back.
            dos.writeInt(2); // command for abort a running job
            dos.flush();
            dis.close();
            dos.close();
            socket.close();
            result = true;
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            result = false;
        }
        return result;
    }

    /**
     * Like abortRunningJob, but the message string follows command 9; true again only confirms the
     * send.
     */
    public static boolean abortRunningJobWithMessage(int jobId, String message) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return false;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        boolean result;
        try {
            socket = new Socket("127.0.0.1",jobInfo.remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(9); // command for abort a running job with a message
            // The message uses the same string framing as the other ObjectTransfer calls.
            ObjectTransfer.writeObjectString(dos, message);
            dos.flush();
            dis.close();
            dos.close();
            socket.close();
            result = true;
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            result = false;
        }
        return result;
    }

    /**
     * Sends the relative time and the text, then returns the boolean answered by the program; no
     * port or any socket failure gives false.
     */
    public static boolean addRealTimeComment(int jobId, long relTime, String text) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return false;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        boolean result = false;
        try {
            socket = new Socket("127.0.0.1",jobInfo.remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(7); // command for adding a real time comment
            dos.writeLong(relTime);
            ObjectTransfer.writeObjectString(dos, text);
            dos.flush();
            // The answer is read before closing, so this call waits until the program has replied.
            result = dis.readBoolean();
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            result = false;
        }
        return result;
    }

    /**
     * Returns the single long from the reply; -1 stands both for "no port recorded" and for any
     * socket failure.
     */
    public static long getCumulatedTraffic(int jobId) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return -1;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        long result = -1;
        try {
            socket = new Socket("127.0.0.1",jobInfo.remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(8); // command for getting the cumulated traffic
            dos.flush();
            result = dis.readLong();
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            result = -1;
        }
        return result;
    }

    // check if job is in the "configured" state and is not started
    // such a job exists in the working directory of ExecAgent
    // but has no exec start time
    public static boolean isConfiguredJob(int jobId) {
        // Any exception, including a missing job directory or a malformed .in file, makes the
        // answer false.
        try {
            ExecAgentJob eaj = ExecAgentJob.readJobDataFromDisk(jobId);
            // A job counts as configured once its .in file names a program and has no
            // execStartTime line, i.e. before writeJobExecStartTime runs.
            return (eaj.getLoadTestFilename()!=null && eaj.getExecStartTime()==-1);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only if the program answers true; no port, no listener or a broken reply give false.
     */
    public static boolean isRunningJob(int jobId) throws IOException {
        ExecAgentJob jobInfo = ExecAgentJob.readJobDataFromDisk(jobId);
        if (jobInfo.remotePort == -1) return false;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        boolean result;
        try {
            socket = new Socket("127.0.0.1",jobInfo.remotePort);
            dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.writeInt(3); // command for determining if this job is still running
            dos.flush();
            // The boolean comes from the program itself, so a reachable but finished program can
            // still answer false.
            result = dis.readBoolean();
            dis.close();
            dos.close();
            socket.close();
        } catch (Exception e) {
            if (dis!=null) try { dis.close(); } catch (Exception ee) {}
            if (dos!=null) try { dos.close(); } catch (Exception ee) {}
            if (socket!=null) try { socket.close(); } catch (Exception ee) {}
            result = false;
        }
        return result;
    }

    /**
     * Removes the direct entries of the job directory and then the directory; false if it does not
     * exist or anything prevents its removal.
     */
    public static boolean deleteJob(int jobId) {
        String jobDirectoryName = ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId;
        File jobDir = new File(jobDirectoryName);
        if (!jobDir.exists()) return false;
        // listFiles returns null when the directory cannot be listed, so the loop is skipped and
        // the final delete decides the result.
        File[] filesInJobDir = jobDir.listFiles();
        if (filesInJobDir!=null) {
            for (int i=0; i<filesInJobDir.length; i++) {
                // Each delete result is ignored; a non-empty subdirectory is not removed, which
                // leaves the job directory non-empty.
                filesInJobDir[i].delete();
            }
        }
        // File.delete refuses a non-empty directory, so the return value reports whether every
        // entry was cleared.
        return jobDir.delete();
    }            

    /**
     * Maps the status codes to display text, with "???" as the fallback for JOB_STATUS_UNKNOWN and
     * unknown values.
     */
    public static String jobStatusToString(int jobStatus) {
        String jobStatusString = "???";
        switch (jobStatus) {
            case JOB_STATUS_DEFINED: jobStatusString = "configured"; break;
            case JOB_STATUS_RUNNING: jobStatusString = "running"; break;
            case JOB_STATUS_COMPLETED: jobStatusString = "completed"; break;
        }
        return jobStatusString;
    }


    /**
     * A summary form for admin clients: it carries the origin, ids, arguments, port and start
     * time, but neither the program bytes, archive, ticketId nor extraClasspath.
     */
    public void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, loadedFromIP);
        ObjectTransfer.writeObjectString(dos, loadedFromLocalPath);
        dos.writeShort(clusterMemberLocalId);
        dos.writeInt(clusterJobId);
        ObjectTransfer.writeObjectString(dos, loadTestFilename);
        ObjectTransfer.writeObjectString(dos, loadTestArgs);
        dos.writeInt(jobId);
        dos.writeInt(remotePort);
        // readObject reads these same fields in this same order; the two must change together.
        dos.writeLong(execStartTime);
    }


    /**
     * Restores only the fields written by writeObject; the program bytes, archive, ticketId and
     * extraClasspath keep whatever the instance already held.
     */
    public void readObject(DataInputStream dis) throws IOException {
        loadedFromIP = ObjectTransfer.readObjectString(dis);
        loadedFromLocalPath = ObjectTransfer.readObjectString(dis);
        clusterMemberLocalId = dis.readShort();
        clusterJobId = dis.readInt();
        loadTestFilename = ObjectTransfer.readObjectString(dis);
        loadTestArgs = ObjectTransfer.readObjectString(dis);
        // Unlike receiveJobRequest, this stream carries jobId, so no setJobId call is needed
        // afterwards.
        jobId = dis.readInt();
        remotePort = dis.readInt();
        execStartTime = dis.readLong();
    }

}
