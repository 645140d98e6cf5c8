/*
 * Background thread that every 15 seconds adds a job's cumulated response bytes, converted to
 * megabytes, to the traffic already recorded for its ticket in ExecAgent.maxTrafficTable. When
 * that sum exceeds the ticket's maximum, it aborts the job with a warning. Both stopThread and the
 * abort end the loop through the shared stopped flag. An interrupt during the sleep ends it at
 * once.
 */
package syteto.execagent;

/*
 * This thread checks periodically whether the max. cumulated traffic size per ticket was exceeded.
 */
public class ExecAgentJobMaxTrafficThread extends Thread {
    
    
    private int jobId = -1;
    private ExecAgentTicket serviceProviderTicket = null;
    /**
     * Checked only at the top of the loop, so a stopThread call during the sleep still allows one
     * more traffic check before the thread exits.
     */
    boolean stopped = false;
    
    
    
    public ExecAgentJobMaxTrafficThread(int jobId, ExecAgentTicket serviceProviderTicket) {
        this.jobId = jobId;
        this.serviceProviderTicket = serviceProviderTicket;
    }
    
    
    public void stopThread() {
        stopped = true;
    }
    
    
    
    public void run() {
        while (!stopped) {
            
            // wait
            try {
                Thread.currentThread().sleep(15000);
            } catch (InterruptedException e) {
                return;
            }
            
            // check max. cumulated traffic
            try {
                // A result of 0 or less skips the comparison entirely, so the ticket's stored
                // total alone never triggers an abort.
                long cumulatedResponseSize = ExecAgentJob.getCumulatedTraffic(jobId);
                if (cumulatedResponseSize > 0) {
                    float oldCumulatedTrafficSize = ExecAgent.maxTrafficTable.getTrafficMb(serviceProviderTicket.getTicketNumber());
                    // Bytes become megabytes by dividing by 1048576. For example, 3145728 bytes
                    // add 3 MB, and a stored 97.5 MB then reaches 100.5 MB, which exceeds a 100 MB
                    // limit.
                    float cumulatedTrafficSize = oldCumulatedTrafficSize + (float)cumulatedResponseSize / 1048576f;
                    if (cumulatedTrafficSize > serviceProviderTicket.getMaxCumulatedTraffic()) {
                        ExecAgentJob.abortRunningJobWithMessage(jobId, "*** warning: job aborted - max. cumulated traffic of total" + serviceProviderTicket.getMaxCumulatedTraffic() + " MB exceeded for ticket ID " + serviceProviderTicket.getTicketNumber() + " ***");
                        stopped = true;
                    }
                }
            } catch (Exception e) {
                // Any failure in the check is only printed, and the loop keeps polling.
                e.printStackTrace();
            }
        }
    }
    
    
}
