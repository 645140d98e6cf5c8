package syteto.execagent;

import syteto.utils.ZoneTime;
import syteto.webadmininterface.WebAdmin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * the exec agent service provider log supports local prxsniff service providers in file logging
 */
public class ExecAgentServiceProviderLog {
    // provider log file name
    private static final String PROVIDER_LOG_FILE = "ExecAgentServiceProvider.log";

    // provider log file
    private static File logFile = null;

    // mutual exclusive object
    private static Integer syncLock = new Integer(1);

    // append start job log on local service provider
    public static void appendStartJobLog(String remoteIP, int jobID, int ticketID, String jobCommand) {
        // get log file
        if (logFile == null) {
            // This lazy initialisation is outside the lock, so concurrent first calls may each
            // compute the file; all of them build the same path from the product jar location.
            logFile = getLogFile();
        }

        // write log data to file
        PrintWriter logWriter = null;
        try {
            // One static lock for both append methods keeps log lines from different threads from
            // interleaving. It is a private Integer instance created with new, so no other code
            // shares this monitor.
            synchronized (syncLock) {
                // Opened in append mode and closed after every line, so each entry is on disk
                // before the method returns.
                logWriter = new PrintWriter(new FileWriter(logFile.getPath(), true));
                logWriter.println(ZoneTime.dateToShortString(false)+" | remoteIP="+remoteIP+" | job started | jobID="+jobID+" | ticketID="+ticketID+" | jobCommand="+jobCommand);
                if (logWriter.checkError()) {
                    throw new IOException("unable to write log data");
                }
                logWriter.close();
            }
        } catch (Exception ex) {
            // close log file writer
            if (logWriter != null) {
                // The writer is closed only when it was created. If opening the file fails,
                // logWriter stays null and the agent is stopped below.
                try {
                    logWriter.close();
                } catch (Exception exCl) {
                }
            }

            // stop exec agent
            System.out.println("*** fatal error - exec agent stopped: unable to write log data to file "+logFile.getPath()+" ***");

            // debug info
            ex.printStackTrace();

            // exit vm
            System.exit(2);
        }
    }

    // append end job log on local service provider
    public static void appendEndJobLog(String remoteIP, int jobID, int ticketID, long jobTraffic) {
        // get log file
        if (logFile == null) {
            logFile = getLogFile();
        }

        // write log data to file
        PrintWriter logWriter = null;
        try {
            synchronized (syncLock) {
                logWriter = new PrintWriter(new FileWriter(logFile.getPath(), true));
                logWriter.println(ZoneTime.dateToShortString(false)+" | remoteIP="+remoteIP+" | job completed | jobID="+jobID+" | ticketID="+ticketID+" | jobTraffic="+jobTraffic+" bytes");
                if (logWriter.checkError()) {
                    throw new IOException("unable to write log data");
                }
                logWriter.close();
            }
        } catch (Exception ex) {
            // close log file writer
            if (logWriter != null) {
                try {
                    logWriter.close();
                } catch (Exception exCl) {
                }
            }

            // stop exec agent
            System.out.println("*** fatal error - exec agent stopped: unable to write log data to file "+logFile.getPath()+" ***");

            // debug info
            ex.printStackTrace();

            // exit vm
            System.exit(2);
        }
    }

    // private methods
    private static File getLogFile() {
        // prxsniff product jar
        File productJar = WebAdmin.getPrxsniffProductJar();

        // The log is placed next to the product jar when its location is known, otherwise in the
        // current working directory.
        return (productJar != null) ? new File(productJar.getParentFile().getPath()+WebAdmin.fileSeparator+PROVIDER_LOG_FILE) : new File(PROVIDER_LOG_FILE);
    }
}
