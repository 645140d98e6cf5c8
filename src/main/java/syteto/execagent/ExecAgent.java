/*
 * Starts the exec agent from the command line and hands incoming work to either a raw-protocol
 * dispatcher thread or an embedded HTTP/HTTPS server. main parses the options, builds the ticket
 * manager and, in service provider mode, extra ticket tables and threads. It then prepares the job
 * directory and counter file, starts the watchdog, prints the settings and polls until the serving
 * thread dies. The results go into public static fields that other classes read directly or
 * through getters, so main must run before they are used. getNextJobId depends on the counter file
 * that main seeds.
 */
package syteto.execagent;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.lib.ZoneTime;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.Base64Decoder;
import syteto.utils.ParseArgs;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExecAgent
{
 /**
  * Default root for the job directory when -jobdir is absent; a separator is appended in main only
  * if this value lacks one.
  */
 public static final String SYSTEM_TMPDIR   = System.getProperty("java.io.tmpdir");
 public static final String FILE_SEPARATOR  = System.getProperty("file.separator");

 public static final String DEFAULT_WORKDIR = "PrxExecAgentJobs";
 public static final String JOB_ID_CONTER_FILE = "jobIdCounter.dat";

 /**
  * Set from -plain, -http or -https; later options in that order override earlier ones, and 7993
  * applies only when none is given.
  */
 public static int dispatcherPort = 7993;
 /**
  * Null until main resolves it, so getWorkingDirectory and getNextJobId depend on main having run
  * first.
  */
 public static String workingDir = null;

 /**
  * Created in main from the final port, before the ticket type decides whether the service
  * provider objects below are built.
  */
 public static ExecAgentTicketManager ticketManager = null;
 static ExecAgentTicketWatchdog ticketWatchdog = null;
 public static ExecAgentTicketMaxTrafficTable maxTrafficTable = null;
 public static ExecAgentTicketBlackListThread ticketBlackListThread = null;
 static ExecAgentTicketHousekeepingTable ticketHousekeepingTable = null;

 /**
  * Stays null outside ticket type 4; in that mode main refuses to start without both the logo and
  * a non-blank password.
  */
 public static byte[] serviceProviderLogo = null;
 public static String serviceProviderPassword = null;
 public static long serviceProviderAuthFailCount = 0;

 public static void main(String args[])
 {
  String title = "Proxy Sniffer V4.2-A";

  if (! ParseArgs.hasIgnoreCaseOption(args, "-nowelcome"))
   {
    System.out.println("");
    System.out.println("+----------------------------------------------------------------+");
    System.out.print("| " + title);
    // Pads the title so the closing bar lines up with the 66-character border: 2 + title length +
    // (63 - title length) + 1 = 66.
    for (int n = 0; n < 63 - title.length(); n++) System.out.print(" ");
    System.out.println("|");
    System.out.println("| Welcome to the Proxy Sniffer Exec Agent                        |");
    System.out.println("| Copyright by Example Engineering Ltd                           |");
    System.out.println("| http://www.vendor.example                                      |");
    System.out.println("| All Rights Reserved                                            |");
    System.out.println("+----------------------------------------------------------------+");
    System.out.println("");
   }

  if (ParseArgs.hasOption(args, "-h") || ParseArgs.hasOption(args, "-help"))
   {
    System.out.println("Help:");
    System.out.println("");
    System.out.println("-jobdir                           ->> set the jobs working directory path (default = " + SYSTEM_TMPDIR + "PrxExecAgentJobs)");
    System.out.println("-tz <timezone>                    ->> set time zone (default = ECT)");
    System.out.println("-dgs a|c                          ->> set number format (decimal group separator) a = '  c = ,");
    System.out.println("");
    System.out.println("-plain <port>                     ->> use plain/raw protocol for web admin communication (default, port 7993)");
    System.out.println("-http <port>                      ->> use http protocol for web admin communication");
    System.out.println("-https <port>                     ->> use https protocol for web admin communication");
    System.out.println("-bind <ip-address>                ->> binds the server port to a particular ip-address");
    System.out.println("-restrict \"<ip-address [, ...]>\"  ->> restrict access to a list of remote ip addresses");
    System.out.println("");
    System.out.println("-debugTicket                      ->> debug internal license check for max allowed virtual users");
    System.out.println("-debug                            ->> debug integrated femto web server (supported for http or https)");
    System.out.println("-webserver                        ->> enable serving of local web pages (supported for http or https)");
    System.out.println("-auth <base64autorisation>        ->> protect access with username/password (supported for http or https)");
    System.out.println("");
    System.out.println("-h                                ->> display this help text");
    System.out.println("-help                             ->> display this help text");
    System.out.println("");
    return;
   }

  Integer ivalue;
  String  svalue;

  // Runs before any ticket or server object is built, ahead of all other setup.
  ExecAgentKeyPair.init();

  svalue = ParseArgs.getString(args, "-tz");
  if (svalue != null)
   {
    ZoneTime.setDefaultTimeZone(svalue);
    ProxySnifferSettings.setTimeZone(svalue);
   }

  // Only "a" (apostrophe) and "c" (comma) change the separator, case-insensitively; any other
  // value leaves the default untouched.
  svalue = ParseArgs.getString(args, "-dgs");
  if (svalue != null)
   {
    if (svalue.equalsIgnoreCase("a"))
     ProxySnifferSettings.defaultNumberGroupingSeparator = '\'';
    if (svalue.equalsIgnoreCase("c"))
     ProxySnifferSettings.defaultNumberGroupingSeparator = ',';
   }

  ivalue = ParseArgs.getInteger(args, "-plain");
  if (ivalue != null) dispatcherPort = ivalue.intValue();

  String bindAddress = ParseArgs.getString(args, "-bind");

  // ivalue is reused here, so after this block it is null only when neither -http nor -https was
  // given; everything later reads that null as the plain protocol, even if -plain set a port.
  ivalue = ParseArgs.getInteger(args, "-http");
  boolean useSsl = false;
  if (ivalue != null)
   {
    dispatcherPort = ivalue.intValue();
   }
  else
   {
    // -https is consulted only when -http is absent, so giving both yields plain HTTP on the -http
    // port.
    ivalue = ParseArgs.getInteger(args, "-https");
    if (ivalue != null)
     {
      dispatcherPort = ivalue.intValue();
      useSsl = true;
     }
   }

  ticketManager = new ExecAgentTicketManager(dispatcherPort);
  // ticket type 4: service provider mode
  if (ticketManager.getLocalTicketType() == 4)
   {
    maxTrafficTable = new ExecAgentTicketMaxTrafficTable();
    ticketBlackListThread = new ExecAgentTicketBlackListThread();
    ticketBlackListThread.setDaemon(true);
    ticketBlackListThread.start();
    ticketHousekeepingTable = new ExecAgentTicketHousekeepingTable();

    serviceProviderLogo = ticketManager.getLocalTicketLoader().readServiceProviderLogo();
    if (serviceProviderLogo == null)
     {
      // Throwing here aborts main before the working directory, watchdog or any server exists.
      throw new RuntimeException("*** exec agent not started - file ServiceProviderLogo.gif not found (270 x 80 pixels) ***");
     }

    serviceProviderPassword = ParseArgs.getString(args, "-spwd");
    if (serviceProviderPassword != null)
     {
      // A password of only whitespace counts as missing and triggers the startup error below.
      if (serviceProviderPassword.trim().length() == 0)
       {
        serviceProviderPassword = null;
       }
     }

    if (serviceProviderPassword == null)
     {
      throw new RuntimeException("*** exec agent not started: argument -spwd <password> required for service provider mode ***");
     }
   }

  // The value is Base64 for "user:password"; StringTokenizer skips empty tokens, so "u:p:q" gives
  // password "p", and ":p" gives username "p" with an empty password.
  String authTmp = ParseArgs.getString(args, "-auth");
  String username = "", password = "";
  if (authTmp != null)
   {
    Base64Decoder b64decoder = new Base64Decoder(authTmp);
    StringTokenizer stok = new StringTokenizer(b64decoder.processString(), ":");
    if (stok.hasMoreTokens()) username = stok.nextToken();
    if (stok.hasMoreTokens()) password = stok.nextToken();
   }

  svalue = ParseArgs.getString(args, "-restrict");
  Vector restrictedIps = new Vector();
  if (svalue != null)
   {
    StringTokenizer stok3 = new StringTokenizer(svalue, ",");
    while (stok3.hasMoreTokens())
     {
      String tmpip = stok3.nextToken().trim();
      if (tmpip.length() > 0) restrictedIps.addElement(tmpip);
     }
   }

  boolean debugServer = ParseArgs.hasIgnoreCaseOption(args, "-debug");
  boolean enableWebServer = ParseArgs.hasIgnoreCaseOption(args, "-webserver");

  svalue = ParseArgs.getString(args, "-jobdir");
  if (svalue != null)
   {
    workingDir = new String(svalue.trim());
   }
  else
   {
    // With a temp dir of "/tmp" this yields "/tmp/PrxExecAgentJobs"; an existing trailing
    // separator is not doubled.
    workingDir = SYSTEM_TMPDIR;
    if (workingDir.endsWith(FILE_SEPARATOR) == false) workingDir = workingDir + FILE_SEPARATOR;
    workingDir = workingDir + DEFAULT_WORKDIR;
   }

  File workingDirFile = new File(workingDir);
  if (workingDirFile.exists() == false)
   {
    // Failure to create the directory ends the process with exit code -2, since jobs and the
    // counter file cannot be stored.
    if (workingDirFile.mkdirs() == false)
     {
      Stdout.log("*** error: unable to create working directory: '" + workingDir + "'");
      System.exit(-2);
     }
   }

  // Seeded with 0 only when absent, so the first getNextJobId call on a fresh directory returns 1
  // and existing counters survive restarts.
  File fc = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
  if (fc.exists() == false)
   {
    try {
         BufferedWriter bw1 = new BufferedWriter(new FileWriter(fc));
         bw1.write("0\r\n");
         bw1.close();
        }
    catch (Exception e)
     {
      Stdout.log("*** error: unable to create file '" + fc.getPath() + "'");
      Stdout.log(e);
      System.exit(-2);
     }
   }

  boolean showTicketDebugInfo = ParseArgs.hasIgnoreCaseOption(args, "-debugTicket");
  // Every background thread is a daemon, so the JVM stays alive only while main is polling below.
  ticketWatchdog = new ExecAgentTicketWatchdog(showTicketDebugInfo);
  ticketWatchdog.setDaemon(true);
  ticketWatchdog.start();

  // The housekeeping thread is started only for the same service provider ticket type that built
  // the tables earlier.
  if (ticketManager.getLocalTicketType() == 4)
   {
    ExecAgentHousekeepingMainThread hmt = new ExecAgentHousekeepingMainThread();
    hmt.setDaemon(true);
    hmt.start();
   }

  try {
       // ivalue is passed so the banner can tell plain from HTTP/HTTPS by the same null test used
       // just below.
       displayStartupSettings(ivalue, bindAddress, useSsl);
       if (ivalue == null)
        {
         ExecAgentDispatcherThread dispatcher = new ExecAgentDispatcherThread(dispatcherPort, bindAddress, restrictedIps);
         dispatcher.setDaemon(true);
         dispatcher.start();
         while (true)
          {
           // Polls once a second; when the dispatcher dies the loop breaks and main returns,
           // letting the daemon threads end with the JVM.
           while (dispatcher.isAlive())
            {
             try {Thread.currentThread().sleep(1000);} catch (InterruptedException ie) { Stdout.log("exec agent stopped"); System.exit(1); }
            }
           break;
          }
        }
       else
        {
         Httpd httpd = new syteto.femtowebserver.httpd.Httpd();
         httpd.setTimeZone(ProxySnifferSettings.getTimeZone());
         String hostname = "127.0.0.1";
         try {hostname = InetAddress.getLocalHost().getHostName();} catch (Exception e) {}
         httpd.setWelcomePage("/index.html");
         httpd.setRestrictedMimeMapping();
         httpd.setServerName(hostname);
         httpd.setServerPort(dispatcherPort);
         httpd.setRequestTimeout(300);

         if (bindAddress != null) httpd.setBindAddress(bindAddress);
         // Null is passed as the log stream unless -debug is given.
         if (! debugServer) httpd.setLogStream(null);

         // Without -webserver this filter is installed on every request path; with it, the server
         // is left to serve local pages.
         if (! enableWebServer) httpd.addFilter("syteto.execagent.ExecAgentHttpCallFilter");
         if (useSsl) httpd.setConnectionAdapterClass("syteto.execagent.ExecAgentSslSocketConnectionAdapter");

         // The access filter is added only when both credentials are non-empty or at least one
         // address is restricted, so a username alone adds no filter.
         if ((username.length() > 0 && password.length() > 0) || restrictedIps.size() > 0)
          {
           // Argument layout is username, password, then each address; two restricted addresses
           // give an array of length 4.
           String[] filterArgs = new String[2+restrictedIps.size()];
           filterArgs[0] = username;
           filterArgs[1] = password;
           for (int i = 0; i < restrictedIps.size(); i++) filterArgs[2+i] = (String) restrictedIps.elementAt(i);
           httpd.addFilter("syteto.execagent.ExecAgentHttpAccessFilter", filterArgs);
          }

         httpd.setDaemon(true);
         httpd.start();

         while (true)
          {
           while (httpd.isAlive())
            {
             try {Thread.currentThread().sleep(1000);} catch (InterruptedException ie) { Stdout.log("exec agent stopped"); System.exit(1); }
            }
           break;
          }
        }
      }
  catch (Exception e)
   {
    Stdout.log(e);
    System.exit(1);
   }
 }

 /**
  * Returns the port main settled on, or 7993 if main has not changed it.
  */
 public static int getDispatcherPort() { return dispatcherPort; }
 public static String getWorkingDirectory() { return workingDir; }

 /**
  * Reads the counter, increments it and writes it back, returning the new id; -1 comes back only
  * when the read or parse step fails with an IOException.
  */
 public static int getNextJobId()
 {
  int nextJobId = -1;
  // Locks on the interned constant string, so concurrent callers in this JVM cannot read the same
  // counter value before it is rewritten.
  synchronized(JOB_ID_CONTER_FILE)
   {
    try {
         File fc = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
         BufferedReader br2 = new BufferedReader(new FileReader(fc));
         String line = br2.readLine().trim();
         br2.close();
         nextJobId = Integer.valueOf(line).intValue();
         nextJobId++;
         fc = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
         BufferedWriter bw1 = new BufferedWriter(new FileWriter(fc));
         // Written with CRLF to match the seed written by main; readLine followed by trim accepts
         // either ending.
         bw1.write("" + nextJobId + "\r\n");
         bw1.close();
        }
    catch (IOException ioe)
     {
      Stdout.log("*** error: unable to update file " + workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
      Stdout.log(ioe);
     }
   }
  return nextJobId;
 }

 /**
  * Applies defaults on a fresh instance before reading the stored setup from disk, and returns the
  * instance read from disk.
  */
 public static WebAdminJavaSetup getWebAdminJavaSetup() throws IOException
 {
  new WebAdminJavaSetup().applyDefaults();
  return WebAdminJavaSetup.readFromDisk();
 }

 /**
  * Here svalue is the bind address and ivalue the HTTP/HTTPS port, which is null in plain mode.
  */
 private static void displayStartupSettings(Integer ivalue, String svalue, boolean useSsl) throws IOException
 {
  WebAdminJavaSetup javaSetup = getWebAdminJavaSetup();

  System.out.println();
  System.out.println("### [startup settings]");
  System.out.println("###");
  System.out.println("### exec agent port = " + dispatcherPort);
  System.out.print("### exec agent bind address = ");
  if (svalue == null)
   System.out.println("[all local tcp/ip addresses]");
  else
   System.out.println(svalue);
  System.out.print("### exec agent protocol = ");
  if (ivalue == null)
   System.out.println("plain");
  else if (! useSsl)
   System.out.println("http");
  else
   System.out.println("https");
  System.out.println("### working directory = " + workingDir);
  System.out.println("### time zone = " + ProxySnifferSettings.getTimeZone());
  System.out.println("###");
  System.out.println("### java interpreter = " + javaSetup.javaPath);
  System.out.println("### CLASSPATH = " + javaSetup.javaClasspath);
  System.out.println("### -Xbootclasspath/p: = " + javaSetup.javaBootclasspath);
  int xmx = javaSetup.javaXmx;
  // Zero or a negative value means no -Xmx was configured, shown as "default".
  if (xmx <= 0)
   System.out.println("### -Xmx (Megabytes) = default");
  else
   System.out.println("### -Xmx (Megabytes) = " + xmx);
  System.out.println("### java interpreter options = " + javaSetup.javaOptions);
  if (javaSetup.javaVirtualIpAddresses.length() > 0)
   {
    System.out.println("### local ip addresses = " + javaSetup.javaVirtualIpAddresses);
   }
  System.out.println("###");
  System.out.println("### [end of startup settings]");
  System.out.println();

  InetAddress localHost = InetAddress.getLocalHost();
  String execAgentIp = localHost.getHostAddress();
  String hostname = localHost.getHostName();
  int maxAllowedLicenses = ticketManager.getMaxConcurrentVirtualExecAgentUsers();
  int ticketType = ticketManager.getLocalTicketType();

  System.out.println("### [exec agent ticket data]");
  System.out.print("### ticket type = ");
  // A type of -1 means no ticket was found.
  if (ticketType == -1)
   {
    System.out.println("[no ticket]");
   }
  else
   {
    System.out.println(ExecAgentTicket.ticketTypeToShortString(ticketType));
   }
  String runRemotePlugins = "no";
  // Remote jobs are reported as allowed only when a local ticket exists and ticket flag 1 is not
  // set.
  if (ticketManager.getLocalTicket() != null)
   {
    runRemotePlugins = "yes";
    if (ticketManager.getLocalTicket().hasTicketFlag(1))
     runRemotePlugins = "no";
   }
  System.out.println("### ticket allows remote jobs = " + runRemotePlugins);
  if (ticketType == 4)
   {
    String execAgentIpDesc = "[meta ticket supports any to host]";
    String execAgentPortDesc = "[meta ticket supports any to port]";
    // An empty host or a port of -1 in the ticket means it is not bound to a specific host or
    // port.
    if (ticketManager.getLocalTicket().getExecAgentIpOrHost().length() > 0) execAgentIpDesc = "[meta ticket bound to host or ip address '" + ticketManager.getLocalTicket().getExecAgentIpOrHost() + "']";
    if (ticketManager.getLocalTicket().getExecAgentPort() != -1) execAgentPortDesc = "[meta ticket bound to server port " + ticketManager.getLocalTicket().getExecAgentPort() + "]";
    System.out.println("### ticket service provider = " + ticketManager.getLocalTicket().getTicketServiceProvider());
    System.out.println("### exec agent host name / ip address = '" + hostname + "' / " + execAgentIp + " " + execAgentIpDesc);
    System.out.println("### exec agent server port = " + dispatcherPort + " " + execAgentPortDesc);
    System.out.println("### exec agent cluster name = '" + ticketManager.getLocalTicket().getExecAgentClusterName() + "'");
   }
  System.out.print("### max local virtual users for this exec agent = ");
  // -1 from the ticket manager means no limit on local virtual users.
  if (maxAllowedLicenses == -1)
   System.out.println("unlimited");
  else
   System.out.println("" + maxAllowedLicenses);
  System.out.println("### currently running virtual users on this exec agent = " + ExecAgentTicketWatchdog.getTotalRunningUsers());
  System.out.println("### [end of exec agent ticket data]");
  System.out.println();
 }
}
