package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.PerformanceData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Real-time snapshot of a running load test job. It is built inside the job's
 * process, sent to the exec agent on the job's remote port and from there to
 * the admin screen interface.
 */
public class ExecAgentPerformanceData {

    /**
     * -1 until built from a job's performance data or read.
     */
    private long testStartDate = -1;

    // empty constructor for remote instantiation
    public ExecAgentPerformanceData() {
    }

    public ExecAgentPerformanceData(PerformanceData performanceData, Object[] loadThreads, boolean nearShutdown) {
        testStartDate = performanceData.getStartDate();
    }

    // start date of the load test (epoch milliseconds)
    public long getTestStartDate() {
        return testStartDate;
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V4.2-A"); // identifies object and version
        // The fields follow the version string in this order, and readObject must read them in the
        // same order.
        dos.writeLong(testStartDate);
    }

    public void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis); // version identifier, not checked
        testStartDate = dis.readLong();
    }
}
