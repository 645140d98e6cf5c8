/*
 * Client side of the ExecAgent HTTP command protocol. Every static method follows the same order:
 * it writes an int command code and its arguments to call.getDout(), runs call.execute(), and then
 * parses the reply from call.getDin(). Reading before execute, or writing after it, would break
 * that request/reply pairing. Several replies start with a boolean flag, and when the flag is
 * false the method returns null without reading further. Replies are decoded as primitives, as
 * ObjectTransfer strings or byte arrays, or by result objects that fill themselves through
 * readObject.
 */
package syteto.execagent;

import syteto.collector.CollectorConnectDataItem;
import syteto.keymanager.common.TestKey;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;

/*
 * Class for ExecAgent HTTP connections - implements ExecAgent commands.
 */
class ExecAgentHttpCmd extends ExecAgentCmd {
    
    
    /**
     * Command -7 takes no arguments, and its whole reply is one byte array read through
     * ObjectTransfer.
     */
    static byte[] getServiceProviderLogo(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(-7);
        call.execute();
        return ObjectTransfer.readObjectByteArray(call.getDin());
    }
    
    /**
     * The reply is handed to the result object's readObject, which decides how many fields it
     * consumes from the input stream.
     */
    static ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(-6);
        call.execute();
        ExecAgentCmdVirtualUserInfoResult result = new ExecAgentCmdVirtualUserInfoResult();
        result.readObject(call.getDin());
        return result;
    }
    
    static String getProxySnifferVersion(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(-5);
        call.execute();
        return ObjectTransfer.readObjectString(call.getDin());
    }
    
    static String getExecAgentPublicKey(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(-4);
        call.execute();
        return ObjectTransfer.readObjectString(call.getDin());
    }
    
    /**
     * Returns the agent's long value as received, with no conversion or offset applied on this
     * side.
     */
    static long getSystemTime(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(-3);
        call.execute();
        return call.getDin().readLong();
    }
    
    /**
     * The reply is a single float written by the agent, returned unchanged.
     */
    static float getSystemSpeedFactor(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(-2);
        call.execute();
        return call.getDin().readFloat();
    }
    
    static String getOsType(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(0);
        call.execute();
        return ObjectTransfer.readObjectString(call.getDin());
    }
    
    /**
     * The job writes its own request fields after the command code and before execute, so they
     * travel in the same request. The id assigned by the agent is stored on the job together with
     * the timeout before it is returned.
     */
    static int transmitJobRequest(ExecAgentHttpCall call, ExecAgentJob job, int timeout) throws IOException {
        call.getDout().writeInt(1);
        job.transmitJobRequest(call.getDout());
        call.execute();
        int jobId = call.getDin().readInt();
        job.setJobId(jobId, timeout);
        return jobId;
    }
    
    /**
     * The name goes through ObjectTransfer after the job id, and the agent answers with one
     * boolean.
     */
    static boolean setDynaTraceSessionName(ExecAgentHttpCall call, int jobId, String name) throws IOException {
        call.getDout().writeInt(101);
        call.getDout().writeInt(jobId);
        ObjectTransfer.writeObjectString(call.getDout(), name);
        call.execute();
        return call.getDin().readBoolean();
    }
    
    /**
     * Sends the encrypted product key, the timeout and, when a ticket is given, its encrypted
     * signature pieces, then decodes an ExecAgentStartJobResult. Here jobId is a String because it
     * is used as the encryption input.
     */
    static ExecAgentStartJobResult startJob(ExecAgentHttpCall call, String jobId, int timeout, ExecAgentTicket serviceProviderTicket) throws IOException {
        // Loads the key lazily into the shared static ProxySnifferSettings.key, so later calls
        // reuse it and do not validate again.
        if (ProxySnifferSettings.key == null) {
            TestKey key = new TestKey();
            key.validate(true, false);
            ProxySnifferSettings.key = key.getKey();
        }
        // The key's text form is encrypted with jobId before it leaves this process.
        byte[] encryptedPrivateKey = ExecAgentKeyPair.encryptString(jobId, ProxySnifferSettings.key.toString());
        byte[][] encryptedTicketSignatures = null;
        if (serviceProviderTicket != null) {
            // Lib.splitString with 64 breaks the ticket signature into pieces, and each piece is
            // encrypted on its own with jobId.
            String[] sps = Lib.splitString(serviceProviderTicket.getTicketSignature(), 64);
            encryptedTicketSignatures = new byte[sps.length][];
            for (int i = 0; i < sps.length; i++) {
                encryptedTicketSignatures[i] = ExecAgentKeyPair.encryptString(jobId, sps[i]);
            }
        }
        // Wire order is the command code, the key bytes, the timeout and then the optional
        // signature block. The agent must read the fields in this same order.
        call.getDout().writeInt(2);
        ObjectTransfer.writeObjectByteArray(call.getDout(), encryptedPrivateKey);
        call.getDout().writeInt(timeout);
        // The piece count and the pieces are written only when a ticket exists. Without a ticket,
        // the request ends right after the timeout.
        if (serviceProviderTicket != null) {
            call.getDout().writeInt(encryptedTicketSignatures.length);
            for (int i = 0; i < encryptedTicketSignatures.length; i++) {
                ObjectTransfer.writeObjectByteArray(call.getDout(), encryptedTicketSignatures[i]);
            }
        }
        call.execute();
        ExecAgentStartJobResult result = new ExecAgentStartJobResult();
        result.readObject(call.getDin());
        return result;
    }
    
    static String getJobDirectory(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(3);
        call.getDout().writeInt(jobId);
        call.execute();
        return ObjectTransfer.readObjectString(call.getDin());
    }
    
    static int getJobStatus(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(4);
        call.getDout().writeInt(jobId);
        call.execute();
        return call.getDin().readInt();
    }
    
    /**
     * The reply is an int count followed by that many items, each decoding itself. A count of 0
     * yields an empty array.
     */
    static ExecAgentJobFileItem[] getJobDirectoryLookup(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(5);
        call.getDout().writeInt(jobId);
        call.execute();
        int size = call.getDin().readInt();
        ExecAgentJobFileItem[] result = new ExecAgentJobFileItem[size];
        for (int i = 0; i < size; i++) {
            result[i] = new ExecAgentJobFileItem();
            result[i].readObject(call.getDin());
        }
        return result;
    }
    
    /**
     * The file name goes through ObjectTransfer after the job id, and the file content comes back
     * as one byte array.
     */
    static byte[] acquireJobFile(ExecAgentHttpCall call, int jobId, String filename) throws IOException {
        call.getDout().writeInt(6);
        call.getDout().writeInt(jobId);
        ObjectTransfer.writeObjectString(call.getDout(), filename);
        call.execute();
        return ObjectTransfer.readObjectByteArray(call.getDin());
    }
    
    /**
     * A false leading flag means no snapshot is available, and the method returns null without
     * reading more.
     */
    static ExecAgentPerformanceData getJobPerformanceSnapshot(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(7);
        call.getDout().writeInt(jobId);
        call.execute();
        if (!call.getDin().readBoolean()) {
            return null;
        }
        ExecAgentPerformanceData result = new ExecAgentPerformanceData();
        result.readObject(call.getDin());
        return result;
    }
    
    /**
     * The agent supplies the record count here, unlike getSelectedDataRecords, which derives the
     * count from its own arguments.
     */
    static PerformanceDataRecord[] getJobPerformanceDataRecords(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(14);
        call.getDout().writeInt(jobId);
        call.execute();
        if (!call.getDin().readBoolean()) {
            return null;
        }
        int recordCount = call.getDin().readInt();
        PerformanceDataRecord[] result = new PerformanceDataRecord[recordCount];
        for (int i=0 ; i<recordCount ; i++) {
            result[i] = new PerformanceDataRecord();
            result[i].readObject(call.getDin(), false, "V4.2-A");
        }
        return result;
    }
    
    /**
     * The URL index is sent after the job id, and a false flag gives null instead of the text.
     */
    static String getPageInfoTextOfUrl(ExecAgentHttpCall call, int jobId, int urlIndex) throws IOException {
        call.getDout().writeInt(17);
        call.getDout().writeInt(jobId);
        call.getDout().writeInt(urlIndex);
        call.execute();
        if (!call.getDin().readBoolean()) {
            return null;
        }
        return ObjectTransfer.readObjectString(call.getDin());
    }
    
    /**
     * After the flag comes an int count and then that many ints, copied in order.
     */
    static int[] getUserThreadStepSnapshot(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(15);
        call.getDout().writeInt(jobId);
        call.execute();
        if (!call.getDin().readBoolean()) {
            return null;
        }
        int size = call.getDin().readInt();
        int[] result = new int[size];
        for (int i=0 ; i<size ; i++) {
            result[i] = call.getDin().readInt();
        }
        return result;
    }
    
    /**
     * Sends an inclusive record range. The agent is expected to return exactly that many records
     * after a true flag.
     */
    static PerformanceDataRecord[] getSelectedDataRecords(ExecAgentHttpCall call, int jobId, int firstRecordNo, int lastRecordNo) throws IOException {
        call.getDout().writeInt(16);
        call.getDout().writeInt(jobId);
        call.getDout().writeInt(firstRecordNo);
        call.getDout().writeInt(lastRecordNo);
        call.execute();
        if (!call.getDin().readBoolean()) {
            return null;
        }
        // The range is inclusive, so firstRecordNo 10 and lastRecordNo 14 give 5 records, stored
        // at indexes 0 to 4 by subtracting firstRecordNo. A lastRecordNo one below firstRecordNo
        // gives an empty array.
        int recordCount = lastRecordNo - firstRecordNo + 1;
        PerformanceDataRecord[] result = new PerformanceDataRecord[recordCount];
        for (int i=firstRecordNo ; i<=lastRecordNo ; i++) {
            result[i-firstRecordNo] = new PerformanceDataRecord();
            result[i-firstRecordNo].readObject(call.getDin(), true, "V4.2-A");
        }
        return result;
    }
    
    static boolean abortRunningJob(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(8);
        call.getDout().writeInt(jobId);
        call.execute();
        return call.getDin().readBoolean();
    }
    
    /**
     * Same reply layout as getJobDirectoryLookup, but with no job id, so it lists the agent's
     * working directory.
     */
    static ExecAgentJobFileItem[] getWorkingDirectoryLookup(ExecAgentHttpCall call) throws IOException {
        call.getDout().writeInt(10);
        call.execute();
        int size = call.getDin().readInt();
        ExecAgentJobFileItem[] result = new ExecAgentJobFileItem[size];
        for (int i = 0; i < size; i++) {
            result[i] = new ExecAgentJobFileItem();
            result[i].readObject(call.getDin());
        }
        return result;
    }
    
    /**
     * A false flag means the agent has no stored input for that job. Otherwise an ExecAgentJob is
     * rebuilt from the stream.
     */
    static ExecAgentJob getJobInput(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(11);
        call.getDout().writeInt(jobId);
        call.execute();
        if (!call.getDin().readBoolean()) {
            return null;
        } else {
            ExecAgentJob job = new ExecAgentJob();
            job.readObject(call.getDin());
            return job;
        }
    }
    
    static boolean deleteJob(ExecAgentHttpCall call, int jobId) throws IOException {
        call.getDout().writeInt(12);
        call.getDout().writeInt(jobId);
        call.execute();
        return call.getDin().readBoolean();
    }
    
    /**
     * Writes a count prefix followed by each id in order. An empty array sends a count of 0 and
     * still runs the call.
     */
    static boolean deleteJobs(ExecAgentHttpCall call, int[] jobIds) throws IOException {
        call.getDout().writeInt(13);
        call.getDout().writeInt(jobIds.length);
        for (int i=0 ; i<jobIds.length ; i++) {
            call.getDout().writeInt(jobIds[i]);
        }
        call.execute();
        return call.getDin().readBoolean();
    }
    
    /**
     * The data collector's connect data is serialized first, followed by the call text.
     */
    static String execDataCollectorCall(ExecAgentHttpCall call, CollectorConnectDataItem connectDataItem, String callText) throws IOException {
        call.getDout().writeInt(20);
        connectDataItem.writeObject(call.getDout());
        ObjectTransfer.writeObjectString(call.getDout(), callText);
        call.execute();
        byte[] resultBytes = ObjectTransfer.readObjectByteArray(call.getDin());
        // A null byte array gives null. Otherwise the bytes are decoded with the platform default
        // charset, because new String(byte[]) is used without a charset.
        if (resultBytes == null) {
            return null;
        } else {
            return new String(resultBytes);
        }
    }
    
    /**
     * The test time stamp travels as an 8-byte long between the job id and the comment text.
     */
    static boolean addRealTimeComment(ExecAgentHttpCall call, int jobId, long testTimeStamp, String commentText) throws IOException {
        call.getDout().writeInt(21);
        call.getDout().writeInt(jobId);
        call.getDout().writeLong(testTimeStamp);
        ObjectTransfer.writeObjectString(call.getDout(), commentText);
        call.execute();
        return call.getDin().readBoolean();
    }
    
}
