/*
 * Runs each exec agent or service provider request as its own connect, call and disconnect cycle,
 * and picks the wire format per call. A protocol value of 1 uses a raw socket with data streams;
 * any other value uses an ExecAgentHttpCall. Each public method opens the link with connect, which
 * first sends a ticket prefix, then hands the request to the inherited overload for that format,
 * and closes the link in a finally block. The socket, stream and httpCall fields hold one
 * connection at a time and are rebuilt by every call, so one call on an instance must finish
 * before the next begins.
 */
package syteto.execagent;

import syteto.collector.CollectorConnectDataItem;
import syteto.utils.LogVector;
import syteto.utils.PerformanceDataRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * the exec agent net cmd class contains prxsniff specific network protocol for TCP/IP and HTTP connections
 */
public class ExecAgentNetCmd extends ExecAgentHttpCmd {
    // contains all data related to an exec agent connection (used prxsniff network protocol and connection settings)
    private ExecAgentConnectDataItem connectDataItem = null;

    // socket for the prxsniff network protocol connection type
    private Socket agentSocket = null;

    // writes to the connection socket
    private DataOutputStream dout = null;

    // reads from the connection socket
    private DataInputStream din = null;

    // performs http requests
    private ExecAgentHttpCall httpCall = null;

    // constructor
    public ExecAgentNetCmd(ExecAgentConnectDataItem connectDataItem) {
        // Every later call reads the protocol, host, port and ticket from this instance's own
        // ExecAgentConnectDataItem, built from the argument, rather than from the argument itself.
        this.connectDataItem = new ExecAgentConnectDataItem(connectDataItem);
    }

    /*
    ********************
    *** public access ***
    ********************
    */

    public byte[] getServiceProviderLogo() throws IOException {
        // read and return service provider logo
        byte[] logoData;

        // The timeout is in seconds: connect turns 15 into a 15000 ms socket read timeout, or
        // passes 15 to the http call as its request timeout.
        connect(new Integer(15));
        try {
            // Only the value 1 selects the socket streams; every other protocol value, 0 or 2
            // alike, falls through to the HTTP branch.
            if (connectDataItem.getProtocol() == 1) {
                logoData = getServiceProviderLogo(dout, din);
            } else {
                httpCall.setRequestTimeout(15);

                logoData = getServiceProviderLogo(httpCall);
            }
        } finally {
            // Running disconnect in finally closes the socket or cleans up the http call even when
            // the request throws, and the IOException still reaches the caller.
            disconnect();
        }

        return logoData;
    }

    /**
     * Same cycle as the logo request: 15-second timeout, protocol branch, then disconnect in
     * finally.
     */
    public ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo() throws IOException {
        // read and return virtual user info
        ExecAgentCmdVirtualUserInfoResult virtualUserInfo;

        connect(new Integer(15));
        try {
            if (connectDataItem.getProtocol() == 1) {
                virtualUserInfo = getVirtualUserInfo(dout, din);
            } else {
                httpCall.setRequestTimeout(15);

                virtualUserInfo = getVirtualUserInfo(httpCall);
            }
        } finally {
            disconnect();
        }

        return virtualUserInfo;
    }

    public String getProxySnifferVersion() throws IOException {
        // read and return proxy sniffer version
        String version;

        connect(new Integer(15));
        try {
            if (connectDataItem.getProtocol() == 1) {
                version = getProxySnifferVersion(dout, din);
            } else {
                httpCall.setRequestTimeout(15);

                version = getProxySnifferVersion(httpCall);
            }
        } finally {
            disconnect();
        }

        return version;
    }

    public String getExecAgentPublicKey() throws IOException {
        // read and return exec agent public key
        String publicKey;

        connect(new Integer(15));
        try {
            if (connectDataItem.getProtocol() == 1) {
                publicKey = getExecAgentPublicKey(dout, din);
            } else {
                httpCall.setRequestTimeout(15);

                publicKey = getExecAgentPublicKey(httpCall);
            }
        } finally {
            disconnect();
        }

        return publicKey;
    }

    public long getSystemTime() throws IOException {
        // read and return system time
        long systemTime;

        connect(new Integer(15));
        try {
            if (connectDataItem.getProtocol() == 1) {
                systemTime = getSystemTime(dout, din);
            } else {
                httpCall.setRequestTimeout(15);

                systemTime = getSystemTime(httpCall);
            }
        } finally {
            disconnect();
        }

        return systemTime;
    }

    public float getSystemSpeedFactor() throws IOException {
        // read and return system speed factor
        float speedFactor;

        // Passing null sets no read timeout, so a socket read blocks until data arrives or the
        // link closes, and the http call keeps whatever request timeout it starts with.
        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                speedFactor = getSystemSpeedFactor(dout, din);
            } else {
                speedFactor = getSystemSpeedFactor(httpCall);
            }
        } finally {
            disconnect();
        }

        return speedFactor;
    }

    public String getOsType() throws IOException {
        // read and return operating system type
        String osType;

        connect(new Integer(15));
        try {
            if (connectDataItem.getProtocol() == 1) {
                osType = getOsType(dout, din);
            } else {
                httpCall.setRequestTimeout(15);

                osType = getOsType(httpCall);
            }
        } finally {
            disconnect();
        }

        return osType;
    }

    public int transmitJobRequest(ExecAgentJob job) throws IOException {
        // transmit a job request
        int acceptedJobCount;

        // When the connect data carries no service provider ticket, -1 goes to the job request in
        // place of a ticket number.
        int ticketNumber = -1;
        if (connectDataItem.getServiceProviderTicket() != null) {
            ticketNumber = connectDataItem.getServiceProviderTicket().getTicketNumber();
        }

        // No timeout is set for job transmission, so a slow agent holds this call until it
        // answers.
        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                acceptedJobCount = transmitJobRequest(dout, din, job, ticketNumber);
            } else {
                acceptedJobCount = transmitJobRequest(httpCall, job, ticketNumber);
            }
        } finally {
            disconnect();
        }

        return acceptedJobCount;
    }

    public boolean setDynaTraceSessionName(int jobID, String sessionName) throws IOException {
        // set dynatrace session name
        boolean jobExists = false;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobExists = setDynaTraceSessionName(dout, din, jobID, sessionName);
            } else {
                jobExists = setDynaTraceSessionName(httpCall, jobID, sessionName);
            }
        } finally {
            disconnect();
        }

        return jobExists;
    }

    public ExecAgentStartJobResult startJob(String webUsernames, int jobID) throws IOException {
        // start job
        ExecAgentStartJobResult startJobResult;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                // Unlike transmitJobRequest, which sends only the ticket number, this call hands
                // the whole ticket object, or null, to the start request.
                startJobResult = startJob(dout, din, webUsernames, jobID, connectDataItem.getServiceProviderTicket());
            } else {
                startJobResult = startJob(httpCall, webUsernames, jobID, connectDataItem.getServiceProviderTicket());
            }
        } finally {
            disconnect();
        }

        return startJobResult;
    }

    public String getJobDirectory(int jobID) throws IOException {
        // read and return job directory
        String jobDirectory;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobDirectory = getJobDirectory(dout, din, jobID);
            } else {
                jobDirectory = getJobDirectory(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return jobDirectory;
    }

    public int getJobStatus(int jobID) throws IOException {
        // read and return job status
        int jobStatus;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobStatus = getJobStatus(dout, din, jobID);
            } else {
                jobStatus = getJobStatus(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return jobStatus;
    }

    public ExecAgentJobFileItem[] getJobDirectoryLookup(int jobID) throws IOException {
        // read and return job directory lookup
        ExecAgentJobFileItem[] lookupData;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                lookupData = getJobDirectoryLookup(dout, din, jobID);
            } else {
                lookupData = getJobDirectoryLookup(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return lookupData;
    }

    /**
     * The whole file comes back as one byte array, so the file size sets how much memory this call
     * needs.
     */
    public byte[] acquireJobFile(int jobID, String filename) throws IOException {
        // read and return job file data
        byte[] fileData;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                fileData = acquireJobFile(dout, din, jobID, filename);
            } else {
                fileData = acquireJobFile(httpCall, jobID, filename);
            }
        } finally {
            disconnect();
        }

        return fileData;
    }

    public ExecAgentPerformanceData getJobPerformanceSnapshot(int jobID) throws IOException {
        // read and return performance snapshot data
        ExecAgentPerformanceData performanceData;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                performanceData = getJobPerformanceSnapshot(dout, din, jobID);
            } else {
                performanceData = getJobPerformanceSnapshot(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return performanceData;
    }

    public PerformanceDataRecord[] getJobPerformanceDataRecords(int jobID) throws IOException {
        // read and return performance data records
        PerformanceDataRecord[] records;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                records = getJobPerformanceDataRecords(dout, din, jobID);
            } else {
                records = getJobPerformanceDataRecords(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return records;
    }

    public String getPageInfoTextOfUrl(int jobID, int blobID) throws IOException {
        // read and return page info text of url
        String infoText;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                infoText = getPageInfoTextOfUrl(dout, din, jobID, blobID);
            } else {
                infoText = getPageInfoTextOfUrl(httpCall, jobID, blobID);
            }
        } finally {
            disconnect();
        }

        return infoText;
    }

    public int[] getUserThreadStepSnapshot(int jobID) throws IOException {
        // read and return user thread step snapshot
        int[] threadStepSnapshot;
        
        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                threadStepSnapshot = getUserThreadStepSnapshot(dout, din, jobID);
            } else {
                threadStepSnapshot = getUserThreadStepSnapshot(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return threadStepSnapshot;
    }

    /**
     * The start and stop indexes go to the agent exactly as given; no range check on them is made
     * here.
     */
    public PerformanceDataRecord[] getSelectedDataRecords(int jobID, int startDataIndex, int stopDataIndex) throws IOException {
        // read and return selected performance data records
        PerformanceDataRecord[] selectedDataRecords;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                selectedDataRecords = getSelectedDataRecords(dout, din, jobID, startDataIndex, stopDataIndex);
            } else {
                selectedDataRecords = getSelectedDataRecords(httpCall, jobID, startDataIndex, stopDataIndex);
            }
        } finally {
            disconnect();
        }

        return selectedDataRecords;
    }

    public boolean abortRunningJob(int jobID) throws IOException {
        // abort running job
        boolean jobExists = false;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobExists = abortRunningJob(dout, din, jobID);
            } else {
                jobExists = abortRunningJob(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return jobExists;
    }

    public ExecAgentJobFileItem[] getWorkingDirectoryLookup() throws IOException {
        // read and return working directory lookup data
        ExecAgentJobFileItem[] dirData;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                dirData = getWorkingDirectoryLookup(dout, din);
            } else {
                dirData = getWorkingDirectoryLookup(httpCall);
            }
        } finally {
            disconnect();
        }

        return dirData;
    }

    public ExecAgentJob getJobInput(int jobID) throws IOException {
        // read and return job input data
        ExecAgentJob jobInput;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobInput = getJobInput(dout, din, jobID);
            } else {
                jobInput = getJobInput(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return jobInput;
    }

    public boolean deleteJob(int jobID) throws IOException {
        // delete job on exec agent
        boolean jobDeleted;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobDeleted = deleteJob(dout, din, jobID);
            } else {
                jobDeleted = deleteJob(httpCall, jobID);
            }
        } finally {
            disconnect();
        }

        return jobDeleted;
    }

    /**
     * All IDs go out in one request over a single connection, and the result is one boolean for
     * the whole set.
     */
    public boolean deleteJobs(int[] jobIDs) throws IOException {
        // delete jobs on exec agent
        boolean jobsDeleted;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobsDeleted = deleteJobs(dout, din, jobIDs);
            } else {
                jobsDeleted = deleteJobs(httpCall, jobIDs);
            }
        } finally {
            disconnect();
        }

        return jobsDeleted;
    }

    public String execDataCollectorCall(CollectorConnectDataItem collectorConnectDataItem, String strRequest, int agentTimeout) throws IOException {
        // exec data collector call and return string response
        String strResponse;

        // The caller's agentTimeout is also in seconds; 30 becomes a 30000 ms socket read timeout,
        // or 30 for the http request.
        connect(new Integer(agentTimeout));
        try {
            if (connectDataItem.getProtocol() == 1) {
                strResponse = execDataCollectorCall(dout, din, collectorConnectDataItem, strRequest);
            } else {
                strResponse = execDataCollectorCall(httpCall, collectorConnectDataItem, strRequest);
            }
        } finally {
            disconnect();
        }

        return strResponse;
    }

    public boolean addRealTimeComment(int jobID, long jobOffset, String comment) throws IOException {
        // add real time comment on exec agent
        boolean jobExists = false;

        connect(null);
        try {
            if (connectDataItem.getProtocol() == 1) {
                jobExists = addRealTimeComment(dout, din, jobID, jobOffset, comment);
            } else {
                jobExists = addRealTimeComment(httpCall, jobID, jobOffset, comment);
            }
        } finally {
            disconnect();
        }

        return jobExists;
    }

    /*
    **********************
    *** private access ***
    **********************
    */

    private void connect(Integer maxAgentTimeout) throws IOException {
        // establish connection to prxsniff exec agent or service provider
        if (connectDataItem.getProtocol() == 1) {
            // The Socket constructor connects at once and has no connect timeout; maxAgentTimeout
            // only bounds later reads.
            agentSocket = new Socket(connectDataItem.getAgentHost(), connectDataItem.getAgentPort());
            if (maxAgentTimeout != null) {
                // Seconds become milliseconds; values above 2147483 overflow the int product, and
                // a negative result makes setSoTimeout throw IllegalArgumentException.
                agentSocket.setSoTimeout(maxAgentTimeout.intValue()*1000);
            }
            // Bytes written through the buffered dout stay in the buffer until it is flushed or
            // closed.
            dout = new DataOutputStream(new BufferedOutputStream(agentSocket.getOutputStream()));
            din = new DataInputStream(new BufferedInputStream(agentSocket.getInputStream()));
        } else {
            // A fresh http call object is built on every connect, so state from an earlier request
            // does not carry over into this one.
            httpCall = new ExecAgentHttpCall(connectDataItem);
            if (maxAgentTimeout != null) {
                httpCall.setRequestTimeout(maxAgentTimeout);
            }
        }

        /*
        ***********************************
        *** establish service connection ***
        ***********************************
        */
        {
            if (connectDataItem.getProtocol() == 1) {
                // Every connection starts with this prefix: a boolean that says whether a ticket
                // follows, then the ticket. The request methods write after it, so the prefix must
                // be written first.
                dout.writeBoolean(connectDataItem.getServiceProviderTicket() != null);
                if (connectDataItem.getServiceProviderTicket() != null) {
                    connectDataItem.getServiceProviderTicket().writeObject(dout, false);
                }
            } else {
                // The HTTP branch writes the same ticket prefix into the http call's own output
                // stream, before the request data.
                httpCall.getDout().writeBoolean(connectDataItem.getServiceProviderTicket() != null);
                if (connectDataItem.getServiceProviderTicket() != null) {
                    connectDataItem.getServiceProviderTicket().writeObject(httpCall.getDout(), false);
                }
            }
        }
    }

    private void disconnect() {
        // close prxsniff connection or clean up http connection
        if (connectDataItem.getProtocol() == 1) {
            // Each close is wrapped on its own so that one failure does not stop the others.
            // Closing a socket stream also closes the socket, so the later closes may throw, and
            // those errors are ignored too.
            if (dout != null) {
                try {
                    dout.close();
                } catch (IOException ioEx) {
                }
            }
            dout = null;

            if (din != null) {
                try {
                    din.close();
                } catch (IOException ioEx) {
                }
            }
            din = null;

            if (agentSocket != null) {
                try {
                    agentSocket.close();
                } catch (IOException ioEx) {
                }
            }
            // Nulling the socket and streams makes sure the next connect builds new ones and never
            // reuses a closed socket.
            agentSocket = null;
        } else {
            // httpCall is cleaned up but not set to null, so the log, content and failure getters
            // below can still read the last HTTP call afterwards.
            httpCall.cleanup();
        }
    }

    /**
     * Reads the http call left by the most recent request. With protocol 1, or before any request,
     * httpCall is null and this call throws NullPointerException.
     */
    public LogVector getLogVector() {
        // return log vector
        return httpCall.getLogVector();
    }

    public Vector getContent() {
        // return http content items
        return httpCall.getContent();
    }

    public Exception getFailureException() {
        // return http failure exception
        return httpCall.getFailureException();
    }

    /**
     * Each getSystemTime opens and closes its own connection with a 15-second timeout, so the two
     * warm-up calls let the first connection setup pass before the timed calls.
     */
    public long getRemoteTimeOffset() throws IOException {
        // dummy calls for http lag comparison
        getSystemTime();
        getSystemTime();

        // measure the duration of two calls
        long startLocalTime = System.currentTimeMillis();
        getSystemTime();
        // Each measured duration covers a whole connect, request and disconnect cycle, not just
        // the network round trip.
        long httpOverhead1 = System.currentTimeMillis()-startLocalTime;

        startLocalTime = System.currentTimeMillis();
        getSystemTime();
        long httpOverhead2 = System.currentTimeMillis()-startLocalTime;

        // compare remote system time with local time
        startLocalTime = System.currentTimeMillis();
        // startLocalTime is taken just before the request, so remoteTime is read one call's
        // overhead later on the local clock.
        long remoteTime = getSystemTime();

        // The averaged overhead is subtracted before the offset is taken. For example, with
        // overheads of 40 and 61 ms, the integer average is 50; with startLocalTime 1000 and
        // remoteTime 1120, the result is 1120 - 50 - 1000 = 70. A positive value means the remote
        // clock reads ahead of the local one.
        return (remoteTime - (httpOverhead1+httpOverhead2)/2 - startLocalTime);
    }
}
