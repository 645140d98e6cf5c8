/*
 * Starts one load-test job on one exec agent in a background thread and records the outcome for
 * whoever started the thread. The run method reads name=value settings from the agent's input
 * file, loads the test program as a .class byte array or a .zip, reads the agent's connect data
 * from execAgent.dat, then sends the job and starts it over the agent network command. Results and
 * any failure are kept in volatile fields. Callers read them through the getters once the thread
 * has finished.
 */
package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentInsufficientLicenseException;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.proxysniffer.Stdout;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

public class JobControllerStartExecAgentJobThread extends Thread
{
    // set by constructor
    private int            clusterJobId                   = -1;
    /**
     * These constructor-set fields are not volatile; the run thread still sees them because
     * Thread.start publishes writes made before it is called.
     */
    private long           execAgentId                    = -1;
    private long           execAgentDeltaTime             = -1;
    private                int concurrentUsers            = -1;
    // set by thread code
    private volatile String execAgentDescription          = "";
    /**
     * Written only by run and read by other threads through getters; these keep their defaults (-1
     * or null) if run fails before reaching the step that sets them.
     */
    private volatile int    execAgentJobId                = -1;
    private volatile       ExecAgentConnectDataItem execAgentConnectDataItem       = null;
    private volatile       Exception           startupException               = null;
    private volatile       ExecAgentStartJobResult execAgentStartJobResult = null;
    // constructor
    public JobControllerStartExecAgentJobThread
    (
        int  clusterJobId,
        long execAgentId,
        long execAgentDeltaTime,
        int  concurrentUsers
    )
    {this.clusterJobId         = clusterJobId;
     this.execAgentId          = execAgentId;
     this.execAgentDeltaTime   = execAgentDeltaTime;
     this.concurrentUsers      = concurrentUsers;
     ;}
    // getters
    public int getClusterJobId() {return clusterJobId;}
    public long getExecAgentId() {return execAgentId;}
    public long getExecAgentDeltaTime() {return execAgentDeltaTime;}
    public String getExecAgentDescription() {return execAgentDescription;}
    public int getConcurrentUsers() {return concurrentUsers;}
    public int getExecAgentJobId() {return execAgentJobId;}
    public ExecAgentConnectDataItem getExecAgentConnectDataItem() {return execAgentConnectDataItem;}
    /**
     * Null after a successful run; otherwise it holds whichever exception stopped startup,
     * including ExecAgentInsufficientLicenseException, so callers should check it before trusting
     * the job id.
     */
    public Exception getStartupException() {return startupException;}
    // thread code
    public void run()
    {BufferedReader reader = null;
     BufferedInputStream rin = null;
     BufferedReader mimeZipReader = null;
     try
     {  // build exec agent input file name
      // The input file lives under a per-cluster-job, per-agent location, so several of these
      // threads can run side by side for different agents.
      String execAgentInputFileName = JobControllerClientThread.getExecAgentInputFileName(clusterJobId,execAgentId);
        // scan input file for mandatory input file content
      String loadedFromLocalPath = null;
      String loadTestFilename    = null;
      String loadTestArgs        = null;
      boolean isZipped = false;
        // scan through data file, search for name=value lines
      reader = new BufferedReader(new FileReader(execAgentInputFileName));
      String line = reader.readLine();
      while(line != null)
      {line = line.trim();
       if(line.length() == 0) {line = reader.readLine(); continue;}
       String name = "",value = "";
       // A line with no '=' or a leading '=' gets an empty name and matches no key; "a=" gives
       // name "a" with an empty value, and a repeated name keeps its last value.
       int adx = line.indexOf("=");
       if(adx > 0)
       {name = line.substring(0,adx);
        if(adx < line.length() - 1)
        {value = line.substring(adx + 1);
        }
       }
       if(name.equalsIgnoreCase("loadedFromLocalPath")) {loadedFromLocalPath = value;}
       if(name.equalsIgnoreCase("loadTestFilename"))    {loadTestFilename    = value;}
       if(name.equalsIgnoreCase("loadTestArgs"))        {loadTestArgs        = value;}
       // Only the value "true" (any case) selects the zip path; a missing or other value leaves
       // isZipped false and the .class path is used.
       if(name.equalsIgnoreCase("isZipped"))            {isZipped            = value.equalsIgnoreCase("true");}
       line = reader.readLine();
      }
      reader.close(); reader = null;
        // read load test program's .class or .zip file
      PopupDirectoryNavigatorMimeZippedLoadTestProgram progFile = null;
      ExecAgentJob job = null;
      if(isZipped == false)
      {File loadTestProgClassFile = new File(JobControllerClientThread.getExecAgentSubdir(clusterJobId,execAgentId) + JobController.FILE_SEPARATOR + loadTestFilename + ".class");
       // The array is sized from the file length on disk, so the read loop below fills exactly
       // that many bytes or stops early at end of stream.
       int progLength = (int)loadTestProgClassFile.length();
       byte progClassBytes[] = new byte[progLength];
       rin = new BufferedInputStream(new FileInputStream(loadTestProgClassFile));
       int total = 0;
       // read may return fewer bytes than requested, so the offset advances by each return value;
       // for a 1000-byte file read as 600 then 400, total reaches 1000 and the loop breaks.
       int rc = rin.read(progClassBytes,total,progLength - total);
       while(rc != -1)
       {total = total + rc;
        if(total == progLength) break;
        rc = rin.read(progClassBytes,total,progLength - total);
       }
       rin.close(); rin = null;
       job = new ExecAgentJob(loadedFromLocalPath,loadTestFilename,loadTestArgs,progClassBytes);
      }
      else
      {File loadTestProgramZipFile = new File(JobControllerClientThread.getExecAgentSubdir(clusterJobId,execAgentId) + JobController.FILE_SEPARATOR + loadTestFilename + ".zip");
       progFile = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(loadTestProgramZipFile);
       job = new ExecAgentJob(loadedFromLocalPath,progFile,loadTestArgs);
      }
       // read exec agent connect data item
      String execAgentDatFileName = JobControllerClientThread.getExecAgentSubdir(clusterJobId,execAgentId) + JobController.FILE_SEPARATOR + "execAgent.dat";
      mimeZipReader = new BufferedReader(new FileReader(execAgentDatFileName));
      // execAgentConnectDataItem is set here, so it stays null if an earlier step failed; its
      // cluster member local id is then copied into the job.
      execAgentConnectDataItem = ExecAgentConnectDataItem.readFromTextFile(mimeZipReader);
      mimeZipReader.close(); mimeZipReader = null;
      job.setClusterMemberLocalId(execAgentConnectDataItem.getClusterMemberLocalId());
        // set cluster job id
      job.setClusterJobId(clusterJobId);
        // transmit job to exec agent
      ExecAgentNetCmd cmd = new ExecAgentNetCmd(execAgentConnectDataItem);
      // The agent returns a job id for the transmitted job, and startJob needs that id plus the
      // agent's public key, so transmit must come first.
      execAgentJobId = cmd.transmitJobRequest(job);
        // start job
      execAgentStartJobResult = cmd.startJob(cmd.getExecAgentPublicKey(),execAgentJobId);
      // Start status 2 is turned into an exception so that it reaches startupException just like a
      // transport failure.
      if(execAgentStartJobResult.getStartStatus() == 2) // if insufficient exec agent license
       throw new ExecAgentInsufficientLicenseException(execAgentStartJobResult.getFailureExceptionString());
       // signal user job started on exec agent
      Stdout.log("cluster job " + clusterJobId + ": exec agent job " + execAgentJobId + " started on '" + execAgentConnectDataItem.getDescription() + "'");
     }
     catch(Exception e)
     {startupException = e; // store exception
      e.printStackTrace();
         // close all files
      if(reader != null) try {reader.close(); reader = null;} catch(Exception e1) {}
      if(rin != null) try {rin.close(); rin = null;} catch(Exception e1) {}
      if(mimeZipReader != null) try {mimeZipReader.close(); mimeZipReader = null;} catch(Exception e1) {}
     } 
    }
}
