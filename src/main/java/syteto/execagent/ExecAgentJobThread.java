package syteto.execagent;

import syteto.proxysniffer.Stdout;
import syteto.prxutils.ExecOsCommandNowait;
import syteto.prxutils.ExecOsCommandNowaitUnix;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

public  class ExecAgentJobThread extends Thread
  {
   public static boolean isWindows =
            	                    System.getProperty ("os.name").toLowerCase().startsWith("windows");

   private int                 jobId;
   private int                 remotePort;
   private ExecAgentJob        execAgentJob;
   private ExecAgentTicket     serviceProviderTicket;
   private Vector              osCommandVector;
   private int                 concurrentUsers;



   /**
    * Each limit check throws ExecAgentInsufficientLicenseException. In service provider mode
    * (local ticket type 4), a missing client ticket or a missing or dead blacklist thread exits
    * the JVM with status 2 instead. Those exits come first because every later type-4 step
    * dereferences serviceProviderTicket and the blacklist thread.
    */
   public ExecAgentJobThread(int jobId, ExecAgentTicket serviceProviderTicket) throws IOException,
                                                                                      ExecAgentInsufficientLicenseException


     {
      this.jobId                 = -1;
      this.remotePort            = -1;
      this.execAgentJob          = null;
      this.serviceProviderTicket = null;
      this.osCommandVector       = null;
      this.concurrentUsers       = -1;

      this.jobId = jobId;
      this.serviceProviderTicket = serviceProviderTicket;
      // check if service provider ticket is set (local ticket type 4 = service provider mode)
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         if (serviceProviderTicket == null)
           {
            System.out.println ("*** fatal internal error - exec agent stopped: exec agent in service provider mode but no client ticket available ***");
            System.exit (2);
           }
         if (ExecAgent.ticketBlackListThread == null)
           {
            System.out.println ("*** fatal internal error - exec agent stopped: blacklist thread not initialized ***");
            System.exit (2);
           }
         if (ExecAgent.ticketBlackListThread.isAlive() == false)
           {
            System.out.println ("*** fatal internal error - exec agent stopped: blacklist thread not alive ***");
            System.exit (2);
           }
        }
      // check if validity of service provider ticket has been started
      if (ExecAgent.ticketManager.getLocalTicketType() == 4 &&
          ExecAgentTicketLoader.ticketStartDateValid (serviceProviderTicket) == false
         )
        {
         throw new ExecAgentInsufficientLicenseException ("validity of service provider ticket not yet started - ticket start date is " +
                                                          serviceProviderTicket.getTicketStartDay() +
                                                          " " + ZoneTime.MONTH_SHORT_STRING[serviceProviderTicket.getTicketStartMonth()] +
                                                          " " + serviceProviderTicket.getTicketStartYear() + " 00:00"
                                                         );
        }
      // check if validity of service provider ticket expired
      if (ExecAgent.ticketManager.getLocalTicketType() == 4 &&
          ExecAgentTicketLoader.ticketEndDateValid (serviceProviderTicket) == false
         )
        {
         throw new ExecAgentInsufficientLicenseException ("service provider ticket has expired at " + 
                                                          serviceProviderTicket.getTicketEndDay() +
                                                          " " + ZoneTime.MONTH_SHORT_STRING[serviceProviderTicket.getTicketEndMonth()] +
                                                          " " + serviceProviderTicket.getTicketEndYear() + " 23:59"
                                                         );
        }
      // read job data file from disk
      execAgentJob = ExecAgentJob.readJobDataFromDisk (jobId);
      // check command line args
      String loadTestArgs = execAgentJob.getLoadTestArgs();
      // check number of virtual users
      concurrentUsers = execAgentJob.getConcurrentUsers();
      // check remote port
      remotePort  = execAgentJob.getRemotePort();
      // check exec agent ticket
      // if exec agent is running with 'local jobs only' ticket (flag 1), test load test job comes from local host
      if (ExecAgent.ticketManager.getLocalTicket() != null &&
          ExecAgent.ticketManager.getLocalTicket().hasTicketFlag (1) == true)
        {
         String        localHostName = "";
         InetAddress   inetAddressList[];
         boolean       jobFromLocalHost = false;
         String        remoteIp = execAgentJob.getLoadedFromIP().trim();
         if (remoteIp.equalsIgnoreCase ("127.0.0.1") == false)
           {
            localHostName = InetAddress.getLocalHost().getHostName();
            inetAddressList = InetAddress.getAllByName (localHostName);
            for (int i = 0; i < inetAddressList.length; i++)
               {
                if (inetAddressList[i].getHostAddress().equalsIgnoreCase (remoteIp) == true)
                  {
                   jobFromLocalHost = true;
                   break;
                  }
               }
            if (jobFromLocalHost == false)
              {
               throw new ExecAgentInsufficientLicenseException ("Exec Agent license ticket does not allow to start jobs from remote hosts");
              }
           }
        }
      // check max. duration per load test job
      int maxLoadTestDuration = ExecAgent.ticketManager.getMaxLoadTestDuration (serviceProviderTicket);
      // A limit of 0 means no duration limit. The message divides by 60, so both durations are
      // compared in seconds, e.g. 3600 is reported as 60 minutes. With a limit set, a job duration
      // of 0 is rejected, and a negative one means it could not be determined.
      if (maxLoadTestDuration != 0)
        {
         // get 'load test duration' from os command args
         int loadTestDuration = execAgentJob.getLoadTestDuration();
         if (loadTestDuration < 0)
           {
            throw new ExecAgentInsufficientLicenseException ("unable determine 'load test duration' from os command");
           }
         else
            if (loadTestDuration == 0 ||
                loadTestDuration > maxLoadTestDuration
               )
              {
               throw new ExecAgentInsufficientLicenseException ("max. duration per load test job restricted by exec agent license to " + (maxLoadTestDuration / 60) + " minutes");
              }
        }
      // The user count must be positive before it is passed to hasFreeVirtualUsers.
      if (concurrentUsers <= 0)
        {
         throw new ExecAgentInsufficientLicenseException ("unable determine number of 'concurrent users' from os command");
        }
      // check if a sufficient number of virtual users is available
      if (ExecAgent.ticketManager.hasFreeVirtualUsers (concurrentUsers, serviceProviderTicket) == false)
        {
         // When the watchdog is not alive, the running count shows as "???" and the available
         // figure is omitted. Otherwise available is max minus running, e.g. 50 - 40 = 10.
         String runningUsers = "???";
         int    currentlyRunningUsers = -1;
         if (ExecAgent.ticketWatchdog.isAlive() == true)
           {
            currentlyRunningUsers = ExecAgentTicketWatchdog.getTotalRunningUsers();
            runningUsers = "" + currentlyRunningUsers;
           }
         // Effective user limit when both tickets apply: -1 means unlimited and defers to the
         // other ticket, otherwise the lower value wins. For example, local 100 and provider 50
         // give 50, local -1 and provider 50 give 50, and both -1 give -1.
         int maxConcurrentVirtualExecAgentUsers = -1;
         if (serviceProviderTicket == null)
           {
            maxConcurrentVirtualExecAgentUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
           }
         else
           {
            int localTicketMaxUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
            int serviceProviderTicketMaxUsers = serviceProviderTicket.getMaxUsers();
            // -1 means unlimited: take the limit of the other ticket
            if (localTicketMaxUsers == -1)
              {
               maxConcurrentVirtualExecAgentUsers = serviceProviderTicketMaxUsers;
              }
            else
               if (serviceProviderTicketMaxUsers == -1)
                 {
                  maxConcurrentVirtualExecAgentUsers = localTicketMaxUsers;
                 }
               else
                  {
                   maxConcurrentVirtualExecAgentUsers = localTicketMaxUsers;
                   // take the lower user count
                   if (serviceProviderTicketMaxUsers < localTicketMaxUsers)
                     {
                      maxConcurrentVirtualExecAgentUsers = serviceProviderTicketMaxUsers;
                     }
                  }
           }
         String availableUsers = "";
         if (currentlyRunningUsers != -1)
           {
            availableUsers = ", available = " + (maxConcurrentVirtualExecAgentUsers - currentlyRunningUsers);
           }
         throw new ExecAgentInsufficientLicenseException ("insufficient number of licensed virtual users on this exec agent - currently running = " + runningUsers + ", max licensed = " + maxConcurrentVirtualExecAgentUsers + availableUsers);
        }
      // if exec agent is runnimg if service provider mode check if a sufficient quantity of cumulated traffic is available for that ticket id
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         // The check is strictly greater, so a ticket whose used traffic equals the maximum in MB
         // is still accepted.
         float trafficMB = ExecAgent.maxTrafficTable.getTrafficMb (serviceProviderTicket.getTicketNumber());
         if (trafficMB > serviceProviderTicket.getMaxCumulatedTraffic())
           {
            throw new ExecAgentInsufficientLicenseException ("max. cumulated traffic for ticket id " + serviceProviderTicket.getTicketNumber() + " exceeded - currently used = " + trafficMB + " MB, max. allowed = " + serviceProviderTicket.getMaxCumulatedTraffic() + " MB");
           }
        }
      // if exec agent is running in service provider mode, check if ticket id is it the blacklist
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         if (ExecAgent.ticketBlackListThread.ticketInBlackList (serviceProviderTicket.getTicketNumber()) == true)
           {
            throw new ExecAgentInsufficientLicenseException ("ticket ID " + serviceProviderTicket.getTicketNumber() + " in blacklist - not accepted by service provider");
           }
        }

      // check if java os command can be generated
      WebAdminJavaSetup webAdminJavaSetup = ExecAgent.getWebAdminJavaSetup ();

      // generate os command vector
      osCommandVector = new Vector();
      // Elements may themselves contain spaces, e.g. "-classpath x". run() joins them with single
      // spaces into one command string, so the order here is the order on the command line. -Xmx
      // is in megabytes and is left out when javaXmx is 0 or less.
      osCommandVector.addElement (webAdminJavaSetup.javaPath);
      if (webAdminJavaSetup.javaXmx > 0)
        {
         osCommandVector.addElement ("-Xmx" + webAdminJavaSetup.javaXmx + "m");
        }
      String classpath = webAdminJavaSetup.javaClasspath + execAgentJob.getExtraClasspath();
      if (isWindows == false)
        {
         osCommandVector.addElement ("-classpath " + classpath);
        }
      else
         {
          osCommandVector.addElement ("-classpath \"" + classpath + "\"");
         }
      // only with a boot class path: Java 9 and later refuse -Xbootclasspath/p:
      if (isWindows == false && webAdminJavaSetup.javaBootclasspath.length() > 0)
        {
         osCommandVector.addElement ("-Xbootclasspath/p:" + webAdminJavaSetup.javaBootclasspath);
        }
      else if (webAdminJavaSetup.javaBootclasspath.length() > 0)
         {
          osCommandVector.addElement ("\"-Xbootclasspath/p:" + webAdminJavaSetup.javaBootclasspath + "\"");
         }
      // check java options
      if (webAdminJavaSetup.javaOptions.length() > 0)
        {
         osCommandVector.addElement (webAdminJavaSetup.javaOptions);
        }

      // replace virtual ips list
      // the -multihomed switch gets the file name of the virtual ip list, or is removed if no virtual ips are configured
      int multihomedPos = loadTestArgs.indexOf ("-multihomed");
      if (multihomedPos >= 0)
        {
         String loadTestMultihomedStart = loadTestArgs.substring (0, multihomedPos);
         String loadTestMultihomedEnd = loadTestArgs.substring (multihomedPos + "-multihomed".length());
         // if virtual ips are stores in multihomed virtual ip list, write vips to file in job directory
         if (webAdminJavaSetup.javaVirtualIpAddresses.length() > 0)
           {
            loadTestArgs = loadTestMultihomedStart + "-multihomed localIp.dat" + loadTestMultihomedEnd;
            File jobDir = ExecAgentJob.getJobDirectory (jobId);
            File localIpFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "localIp.dat");
            // An IOException from creating the file propagates out of the constructor, so no
            // thread object is obtained.
            PrintWriter out = new PrintWriter (new FileWriter (localIpFile));
            out.println (webAdminJavaSetup.javaVirtualIpAddresses);
            out.close();
           }
         else
            {
             // If -multihomed was the first argument, the trimmed start is empty and the result
             // begins with a single space.
             loadTestArgs = loadTestMultihomedStart.trim() + " " + loadTestMultihomedEnd.trim();   // remove -multihomed switch
    	}
        }

      // now add the load test main class and script parameters to the osCommandVector
      osCommandVector.addElement (execAgentJob.getLoadTestFilename() + " " + loadTestArgs);

      // A failure to record the classpath is only logged. The thread is still fully constructed
      // and can be run.
      try
         {
          ExecAgentJob.writeJobClasspath (jobId,
                                          classpath
                                         );
         }
      catch (IOException ex)
         {
          Stdout.log ("*** error: unable to write CLASSPATH to job input file");
          Stdout.log (ex);
         }
     }



   /**
    * Returns only the vector elements built by the constructor. The cluster member id, -remotePort
    * and -prxspmode that run() appends are not included.
    */
   public String[] getRemoteExecCommandText ()
     {
      String[] osCommandVectorAsArray = new String[osCommandVector.size()];
      for (int i = 0; i < osCommandVector.size(); i++)
         {
          osCommandVectorAsArray[i] = (String) osCommandVector.elementAt(i);
         }
      return (osCommandVectorAsArray);
     }



   // stdout and stderr are redirected to files in the job directory.
   // the exit status of the local java process executing the load test and the cumulated load test traffic is stored
   // in files in the job directory, too.
   public void run()
     {
      ExecAgentJobMaxTrafficThread execAgentJobMaxTrafficThread = null;

      // build osCommandStr
      StringBuffer osCommandStr = new StringBuffer (512);
      for (int i = 0; i < osCommandVector.size(); i++)
        {
         if (i > 0)
           {
            osCommandStr.append (' ');
           }
         osCommandStr.append ((String) osCommandVector.elementAt(i));
        }
      // add cluster member id to osCommandStr if set
      if (execAgentJob.getClusterMemberLocalId() != -1)
        {
         osCommandStr.append (" -clusterMemberId " + execAgentJob.getClusterMemberLocalId());
        }
      // These options come after the load test arguments because they are appended to the joined
      // vector.
      osCommandStr.append (" -remotePort " + remotePort);
      // add service provider mode option if exec agent is running in service provider mode
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         osCommandStr.append (" -prxspmode");
        }

      try
         {
          // Writing the start time doubles as a check that the job directory is usable. On failure
          // the process is never started and no .status file is written, so checkIfJobCompleted
          // keeps returning false for this job.
          ExecAgentJob.writeJobExecStartTime (jobId, System.currentTimeMillis());
         }
      catch (IOException ex)
         {
          Stdout.log ("*** error: unable to mark exec start time in job input file");
          Stdout.log (ex);
          return;  // job directory invalid
         }

      // acquire job directory
      File jobDir = ExecAgentJob.getJobDirectory (jobId);
      File outFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".out");
      File errFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".err");

      // exec os command
      // get the object to exec the commands
      boolean isWindows = System.getProperty ("os.name").toLowerCase().startsWith("windows");
      ExecOsCommandNowait execOsCommandNowait = null;
      ExecOsCommandNowaitUnix execOsCommandNowaitUnix = null;
      Thread execOsCommandThread = null;
      if (isWindows == true)
        {
         execOsCommandNowait = new ExecOsCommandNowait (osCommandStr.toString(), null, jobDir, outFile, errFile);
        }
      else
         {
          execOsCommandNowaitUnix = new ExecOsCommandNowaitUnix (osCommandStr.toString(), null, jobDir, outFile, errFile);
         }
      // add job to watchdog
      ExecAgentTicketWatchdog.addJob (jobId, concurrentUsers);
      // add job to ticket watchdog
      if (execAgentJob.getTicketId() != -1)
        {
         ExecAgentTicketWatchdog.addJob (execAgentJob.getTicketId(), jobId, concurrentUsers);
        }
      if (isWindows == true)
        {
         execOsCommandThread = execOsCommandNowait.exec();
        }
      else
         {
          execOsCommandThread = execOsCommandNowaitUnix.exec();
         }
      String statusStr = "job started";
      if (execAgentJob.getTicketId() != -1)
        {
         statusStr += " [ticket id = " + execAgentJob.getTicketId() + "]";
        }
      statusStr += ": " + execAgentJob.getLoadTestFilename() + " " + execAgentJob.getLoadTestArgs();
      Stdout.log (statusStr);
      // if exec agent is running in service provider mode, write job start into the service provider log
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         ExecAgentServiceProviderLog.appendStartJobLog (execAgentJob.getLoadedFromIP(),
                                                        jobId,
                                                        execAgentJob.getTicketId(),
                                                        osCommandStr.toString()
                                                       );
         // if exec agent is running in service provider mode, start thread to check if max traffic per load test job is exceeded
         execAgentJobMaxTrafficThread = new ExecAgentJobMaxTrafficThread (jobId, serviceProviderTicket);
         execAgentJobMaxTrafficThread.start();
        }

      // wait until java process (load test) returns
      try
         {
          // An interrupt ends the wait early and the cleanup and exit-value steps below run
          // anyway.
          execOsCommandThread.join();
         }
      catch (InterruptedException intexp)
         {
         }
      // remove job from watchdog
      ExecAgentTicketWatchdog.removeJob (jobId);
      // remove job from ticket watchdog
      if (execAgentJob.getTicketId() != -1)
        {
         ExecAgentTicketWatchdog.removeJob (execAgentJob.getTicketId(), jobId);
        }
      int exitStatus = -1;
      if (isWindows == true)
        {
         exitStatus = execOsCommandNowait.getExitValue();
        }
      else
         {
          exitStatus = execOsCommandNowaitUnix.getExitValue();
         }
      // write status value to file
      File statusFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".status");
      BufferedWriter out = null;
      try
         {
          out = new BufferedWriter (new FileWriter (statusFile));
          out.write ("" + exitStatus + "\r\n");
          out.close();
         }
      catch (IOException ex)
         {
          Stdout.log ("*** error: unable to write file " + statusFile.getPath());
          Stdout.log (ex);
         }
      // append cumulated traffic and to ticket traffic watchdog table
      long jobTraffic = -1;
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         // read cumulated byte count transfered during this load test job from file job_traffic.out
         BufferedReader in = null;
         // Only the first space-separated token of the first line of job_traffic.out is used, as a
         // byte count. A missing file just logs a warning and leaves jobTraffic at -1 without
         // updating the table. An empty file or a non-numeric token lands in the catch and stops
         // the whole agent with status 2, after the .status file has already been written.
         try
            {
             File jobTrafficFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out");
             if (jobTrafficFile.exists() == true)
               {
                in = new BufferedReader (new FileReader (jobTrafficFile));
                String line = in.readLine();
                in.close();
                StringTokenizer tk = new StringTokenizer (line, " ");
                jobTraffic =  Long.valueOf (tk.nextToken());
                ExecAgent.maxTrafficTable.addTraffic (execAgentJob.getTicketId(), jobTraffic, true);
               }
             else
               {
                // this should not happen
                System.out.println ("");
                System.out.println ("*** FATAL WARNING: file " + jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out does NOT EXISTS ***");
                System.out.println ("*** CUMULATED TRAFFIC FOR TICKET ID = " + execAgentJob.getTicketId() + " NOT UPDATED ***");
                System.out.println ("");
               }
            }
         catch (Exception ex)
            {
             if (in != null)
               {
                try
                   {
                    in.close();
                   }
                catch (Exception ex2)
                   {
                   }
               }
             System.out.println ("*** fatal error - exec agent stopped: failure while reading traffic data from file " + jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out ***");
             ex.printStackTrace();
             System.exit (2);
            }
        }
      // exec os command returns, display exit status
      statusStr = "job done";
      if (execAgentJob.getTicketId() != -1)
        {
         statusStr += " [ticket id = " + execAgentJob.getTicketId() + "]";
        }
      statusStr += ": exit status = " + exitStatus;
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         statusStr += ", job traffic = " + jobTraffic + " bytes";
        }
      Stdout.log (statusStr);
      // if exec agent is running in service provider mode, write job finished into the service provider log
      if (ExecAgent.ticketManager.getLocalTicketType() == 4)
        {
         ExecAgentServiceProviderLog.appendEndJobLog (execAgentJob.getLoadedFromIP(),
                                                      jobId,
                                                      execAgentJob.getTicketId(),
                                                      jobTraffic
                                                     );
         // if exec agent is running in service provider mode, stop thread that checks if max traffic per load test job is exceeded
         execAgentJobMaxTrafficThread.stopThread();
        }
     }  // run



   // returns true if a job shall be considered as completed
   public static boolean checkIfJobCompleted (int jobId)
     {
      File jobDir = ExecAgentJob.getJobDirectory (jobId);
      File statusFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".status");
      return (statusFile.exists());
     }



   /**
    * listFiles returns null when the directory does not exist or cannot be read, which yields an
    * empty array. The item order follows listFiles and is not sorted.
    */
   public static ExecAgentJobFileItem[] getJobDirectoryLookup (int jobId)
     {
      // get job directory
      File jobDir = ExecAgentJob.getJobDirectory (jobId);
      // generate file list of job dir
      File[] dirFileList = jobDir.listFiles ();
      ExecAgentJobFileItem execAgentJobFileItem = null;
      ExecAgentJobFileItem[] dirLookupFileList = null;

      if (dirFileList == null)
        {
         dirLookupFileList = new ExecAgentJobFileItem[0];
        }
      else
        {
         // convert file list of job dir to an ExecAgentJobFileItem list
         dirLookupFileList = new ExecAgentJobFileItem[dirFileList.length];
         for (int i = 0; i < dirFileList.length; i++)
            {
             execAgentJobFileItem = new ExecAgentJobFileItem (dirFileList[i]);
             dirLookupFileList[i] = execAgentJobFileItem;
            }
        }

      return (dirLookupFileList);
     } // getJobDirectoryLookup



   // returns the content of a file in the job directory, or null if the file does not exist
   public static byte[] acquireJobFile (int jobId, String fileName) throws IOException
     {
      // get job directory
      File jobDir = ExecAgentJob.getJobDirectory (jobId);
      byte byteBuffer[] = null;
      File inFile = new File (jobDir.getPath() + ExecAgent.FILE_SEPARATOR + fileName);
      if (inFile.exists() == true)
        {
         int fileSize = (int)inFile.length();
         byteBuffer = new byte[fileSize];
         BufferedInputStream in = new BufferedInputStream (new FileInputStream (inFile));
         int currentPos = 0;
         int bytesRead = in.read (byteBuffer, currentPos, fileSize - currentPos);
         while (bytesRead != -1)
              {
               currentPos = currentPos + bytesRead;	
               if (currentPos == fileSize)
                 {
                  break;
                 }
               bytesRead = in.read (byteBuffer, currentPos, fileSize - currentPos);
              }
         in.close();
        }

      return (byteBuffer);
     } // acquireJobFile

  }
