package syteto.execagent;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.LogVector;
import syteto.utils.ParseArgs;
import syteto.utils.ZoneTime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
  * loads the exec agent ticket
  */
public class ExecAgentTicketLoader extends LogVector {
  /**
   * Looked up with the same search order as the ticket file.
   */
  static final String SERVICE_PROVIDER_LOGO_FILE = "ServiceProviderLogo.gif";
  private static final String FILE_SEP = System.getProperty("file.separator");
  private static final String EXEC_AGENT_TICKET_FILE = "ExecAgentTicket.dat";
  /**
   * The public key of the ticket issuer, for ticket files and service provider client tickets.
   */
  static final String TICKET_ISSUER_PUBLIC_KEY = "rO0ABXNyACxjcnlwdGl4LmpjZS5wcm92aWRlci5yc2EuUlNBUHVibGljS2V5Q3J5cHRpeDwc8p6PLRwaAgACTAABZXQAFkxqYXZhL21hdGgvQmlnSW50ZWdlcjtMAAFucQB$AAF4cHNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx$pO.sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cgAQamF2YS5sYW5nLk51bWJlcoaslR0LlOCLAgAAeHD...............7....$AAAAAXVyAAJbQqzzF.gGCFTgAgAAeHAAAAADAQABeHNxAH4AA................v....4AAAABdXEAfgAHAAAAgJmPKZWT$METesK7tuCghTiJIu2FQoaTpWdJHKZjp1FjKmA6pkRzJSGfXCjHM.Y7I$5QSPn1GmTJTMw$on59xZbS.pmhQwl.Adk1IDrcnJQpGYMt7gJk8NPmbRb0f7keXgEH7j$0nRIusuTcLwO6$8giS2nSvsKRMmtbyoalvDZNeA@@";

  private static int SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE = 7;
  private static int SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER = 7;
  
  private boolean ticketLoaded = false;

  private ExecAgentTicket ticket = null;

  
  /** get the ticket if load ticket from file successfully
    */
  public ExecAgentTicket getLoadedTicket() {
    if (ticketLoaded) {
      return ticket;
    }
    return null;
  }

  
  /** search ExecAgentTicket.dat file on file system, load and verify the ticket
    */
  public boolean loadFromFile(int execagentPort) {
    File ticketFile = null;

    log("search exec agent license ticket file \"" + EXEC_AGENT_TICKET_FILE + "\" ...");

    // search for file in user.home:
    String fileName = System.getProperty("user.home") + FILE_SEP + EXEC_AGENT_TICKET_FILE;
    log("try " + fileName + " ...");
    ticketFile = new File(fileName);
    if (ticketFile.exists() == false) {
      ticketFile = null;

      // search for file in current working directory:
      fileName = System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE;
      log("try " + fileName + " ...");
      ticketFile = new File(fileName);
      if (ticketFile.exists() == false) {
        ticketFile = null;

        // search for file next to java.home directory (parent dir):
        String javaHomeString = System.getProperty("java.home");
        if (javaHomeString != null) {
          File javaHome = new File(javaHomeString);
          if (javaHome != null) {
            File parentDir = javaHome.getParentFile();
            if (parentDir != null) {
              fileName = parentDir.getPath() + FILE_SEP + EXEC_AGENT_TICKET_FILE;
              log("try " + fileName + " ...");
              ticketFile = new File(fileName);
              if (ticketFile.exists() == false) {
                ticketFile = null;
              }
            }
          }
        }

        // search top directories of CLASSPATH:
        if (ticketFile == null) {
          log("try top directories of CLASSPATH --> " + EXEC_AGENT_TICKET_FILE + " ...");
          ClassLoader classLoader = ClassLoader.getSystemClassLoader();
          URL url = classLoader.getResource(EXEC_AGENT_TICKET_FILE);
          if (url == null) {
            log("... file \"" + EXEC_AGENT_TICKET_FILE + "\" not found");
            return false;  // file not existing
          }
          // Percent-escapes in the resource URL, such as %20 for a space, are decoded so the path
          // can be opened as a File.
          fileName = URLDecoder.decode(url.getFile());
          log("try CLASSPATH file " + fileName + " ...");
          ticketFile = new File(fileName);
          if (ticketFile.exists() == false) {
            log("... file \"" + EXEC_AGENT_TICKET_FILE + "\" not found");
            return false;  // file not existing
          }
        }
      }
    }

    if (ticketFile == null) {
      log("... file \"" + EXEC_AGENT_TICKET_FILE + "\" not found");
      return false;  // file not existing
    }
    log("file " + EXEC_AGENT_TICKET_FILE + " found. read ticket data ...");

    // process ticket file:
    try {
      // The ticket field is reset to null on every failed check below. Combined with ticketLoaded,
      // this means getLoadedTicket returns a ticket only when all checks pass.
      ticket = new ExecAgentTicket();
      ticket.readFromB64File(ticketFile);
    }
    catch (IOException e) {
      log("*** error: unable to read data from " + EXEC_AGENT_TICKET_FILE);
      log("" + e);
      ticket = null;
      return false;
    }

    // verify ticket data signature:
    log("verify ticket signature ...");
    boolean signatureValid = false;
    try {
      // Checks the ticket against the embedded public key. Any exception during the check is
      // treated the same as an invalid signature.
      signatureValid = ticket.signatureValid(TICKET_ISSUER_PUBLIC_KEY); 
    }
    catch (Exception e) {
      log("*** error: verify ticket signature failed");
      log("" + e);
      ticket = null;
      return false;
    }
    if (!signatureValid) {
      log("*** error: ticket signature not valid");
      ticket = null;
      return false;
    }
    log("ticket signature valid");
    
    // check ticket type and version:
    log("ticket id = " + ticket.getTicketNumber());
    // Only ticket types 1 and 4 may be loaded from a file; every other type is rejected.
    if ((ticket.getTicketType() != 1) && (ticket.getTicketType() != 4)) {
      log("*** error: ticket type = '" + ExecAgentTicket.ticketTypeToShortString(ticket.getTicketType()) + "' (not allowed to load from file)");
      ticket = null;
      return false;
    }
    if (ticketProductVersionValid(ticket) == false) {
      log("*** error: ticket not valid for this product version V4.2-A");
      ticket = null;
      return false;
    }

    // Start and end dates are compared by calendar day in the default time zone. The -tz option in
    // main changes that time zone.
    if (ticketStartDateValid(ticket) == false) {
      log("*** error: ticket not valid before " + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear() + " (current time zone = " + ZoneTime.getDefaultTimeZone() + ")");
      ticket = null;
      return false;
    }

    if (ticketEndDateValid(ticket) == false) {
      log("*** error: ticket expired after " + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear() + " (current time zone = " + ZoneTime.getDefaultTimeZone() + ")");
      ticket = null;
      return false;
    }

    // check exec agent ip and host name if ticket bound to exe agent:
    if (ticket.getExecAgentIpOrHost().length() > 0) {
      log("ticket bound to exec agent ip-address or host name. check now ...");
      // check if valid for local host name and ip-address:
      try {
        InetAddress local = InetAddress.getLocalHost();
        String ipAddrString = local.getHostAddress();
        String hostNameString = local.getHostName();
        // An IP address matches ignoring case, while a host name must match exactly. Matching
        // either one is enough.
        if (!ticket.getExecAgentIpOrHost().equalsIgnoreCase(ipAddrString) && (ticket.getExecAgentIpOrHost().compareTo(hostNameString) != 0)) {
          log("*** error: ticket not valid for host name '" + hostNameString + "' or ip address " + ipAddrString);
          ticket = null;
          return false;
        }
      }
      catch (Exception e) {
        log("Error: check failed - " + e);
        ticket = null;
        return false;
      }
    }
    log("... ok");

    // check exec agent port number if ticket bound to exe agent:
    if (ticket.getExecAgentPort() != -1) {
      log("ticket bound to exec agent tcp/ip server port number. check now ...");
      if (ticket.getExecAgentPort() != execagentPort) {
        log("*** error: ticket not valid for exec agent tcp/ip server port number " + execagentPort);
        ticket = null;
        return false;
      }
    }
    log("... ok");

    log("[ticket valid]");
    
    // Set only after every check has passed.
    ticketLoaded = true;
    return true;
  }

  
  /**
   * Only the single digits on each side of the dot are read: "V4.2-A" gives major 4 and minor 2. A
   * ticket passes when its maximum version is 4.2 or higher, for example 4.2, 4.5 or 5.0.
   */
  public static boolean ticketProductVersionValid(ExecAgentTicket ticket) {
    int dotPos = "V4.2-A".indexOf(".");
    int prxMajorVersion = Integer.valueOf("" + "V4.2-A".charAt(dotPos-1));
    int prxMinorVersion = Integer.valueOf("" + "V4.2-A".charAt(dotPos+1));
    
    if (ticket.getMaxMajorPrxVersion() > prxMajorVersion) {
      return true;
    }
    else if (ticket.getMaxMajorPrxVersion() < prxMajorVersion) {
      return false;
    }
    else {  // ticket major version = prx major version:
      if (ticket.getMaxMinorPrxVersion() > prxMinorVersion) {
        return true;
      }
      else if (ticket.getMaxMinorPrxVersion() < prxMinorVersion) {
        return false;
      }
      else {  // ticket minor version = prx minor version:
        return true;
      }
    }
  }

  
  /**
   * The start day is inclusive: a ticket becomes valid on its start day itself. Month values are
   * zero-based, as Calendar.MONTH is.
   */
  public static boolean ticketStartDateValid(ExecAgentTicket ticket) {
    if (ticket.hasRestrictTicketStartDate() == false) {
      return true;
    }
    
    GregorianCalendar currentDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
    int currentMonth = currentDate.get(Calendar.MONTH);  // month starts with index 0
    int currentYear = currentDate.get(Calendar.YEAR);
    
    if (ticket.getTicketStartYear() > currentYear) {
      return false;
    }
    else if (ticket.getTicketStartYear() < currentYear) {
      return true;
    }
    else {  // same year:
      if (ticket.getTicketStartMonth() > currentMonth) {
        return false;  
      }
      else if (ticket.getTicketStartMonth() < currentMonth) {
        return true;
      }
      else {  // same month:
        if (ticket.getTicketStartDay() > currentDay) {
          return false;
        }
        else if (ticket.getTicketStartDay() < currentDay) {
          return true;
        }
        else {  // same day:
          return true;
        }
      }
    }
  }
  
  /** Return true if valid or will be valid in less than SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE days
    */
  public static boolean ticketStartDateValidExtraDays(ExecAgentTicket ticket) {
    if (ticket.hasRestrictTicketStartDate() == false) {
      return true;
    }

    GregorianCalendar currentDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    
    GregorianCalendar ticketEndDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    // The start is taken at 00:00:00 of the start day. A ticket starting within 7 days
    // (604,800,000 ms) of now is accepted early.
    ticketEndDate.set(ticket.getTicketStartYear(), ticket.getTicketStartMonth(), ticket.getTicketStartDay(), 0, 0, 0);
    
    long deltaTime = ticketEndDate.getTimeInMillis() - currentDate.getTimeInMillis();
    if (deltaTime <= 0) {
      return true;  // started in the past
    }
    else if (deltaTime <= SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE * ((long)24) * ((long)3600) * 1000) {
      return true;  // ticket starts in less than 'SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE' days
    }
    else {  // ticket starts in more than 'SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE' days
      return false;
    }
  }

  
  /**
   * The end day is inclusive: the ticket is still valid for the whole of its end day.
   */
  public static boolean ticketEndDateValid(ExecAgentTicket ticket) {
    if (ticket.hasRestrictTicketEndDate() == false) {
      return true;
    }
    
    GregorianCalendar currentDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
    int currentMonth = currentDate.get(Calendar.MONTH);  // month starts with index 0
    int currentYear = currentDate.get(Calendar.YEAR);
    
    if (ticket.getTicketEndYear() < currentYear) {
      return false;
    }
    else if (ticket.getTicketEndYear() > currentYear) {
      return true;
    }
    else {  // same year:
      if (ticket.getTicketEndMonth() < currentMonth) {
        return false;
      }
      else if (ticket.getTicketEndMonth() > currentMonth) {
        return true;
      }
      else {  // same month:
        if (ticket.getTicketEndDay() < currentDay) {
          return false;
        }
        else if (ticket.getTicketEndDay() > currentDay) {
          return true;
        }
        else {  // same day:
          return true;
        }
      }
    }
  }
  
  
  /** Return true if valid or was valid less than SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER days ago
    */
  public static boolean ticketEndDateValidExtraDays(ExecAgentTicket ticket) {
    if (ticket.hasRestrictTicketEndDate() == false) {
      return true;
    }

    GregorianCalendar currentDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    
    GregorianCalendar ticketEndDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    // The end is taken at 23:59:59 of the end day. The ticket stays accepted for up to 7 days
    // (604,800,000 ms) after that moment.
    ticketEndDate.set(ticket.getTicketEndYear(), ticket.getTicketEndMonth(), ticket.getTicketEndDay(), 23, 59, 59);
    
    long deltaTime = currentDate.getTimeInMillis() - ticketEndDate.getTimeInMillis();
    if (deltaTime <= 0) {
      return true;  // not yet expired
    }
    else if (deltaTime <= SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER * ((long)24) * ((long)3600) * 1000) {
      return true;  // expired less than 'SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER' days ago
    }
    else {  // ticket expired more than 'SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER' days ago
      return false;
    }
  }

  
  /** reads a file found in user.home, user.dir, the parent dir of java.home
    * or the top directories of CLASSPATH.
    * returns null if file not existing or error
    */ 
  private static byte[] readFile(String fileName) {
    File file = null;
    String filePath = null;
    
    // search for file in user.home:
    filePath = System.getProperty("user.home") + FILE_SEP + fileName;
    file = new File(filePath);
    if (file.exists() == false) {
      file = null;

      // search for file in current working directory:
      filePath = System.getProperty("user.dir") + FILE_SEP + fileName;
      file = new File(filePath);
      if (file.exists() == false) {
        file = null;

        // search for file next to java.home directory (parent dir):
        String javaHomeString = System.getProperty("java.home");
        if (javaHomeString != null) {
          File javaHome = new File(javaHomeString);
          if (javaHome != null) {
            File parentDir = javaHome.getParentFile();
            if (parentDir != null) {
              filePath = parentDir.getPath() + FILE_SEP + fileName;
              file = new File(filePath);
              if (file.exists() == false) {
                file = null;
              }
            }
          }
        }

        // search top directories of CLASSPATH:
        if (file == null) {
          ClassLoader classLoader = ClassLoader.getSystemClassLoader();
          URL url = classLoader.getResource(fileName);
          if (url == null) {
            return null;  // file not existing
          }
          filePath = URLDecoder.decode(url.getFile());
          file = new File(filePath);
          if (file.exists() == false) {
            return null;  // file not existing
          }
        }
      }
    }

    if (file == null) {
      return null;
    }

    // read file to byte array:
    byte[] data = new byte[(int)file.length()];
    try {
      BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
      int readBufferLength = stream.read(data, 0, (int)file.length());
      if (readBufferLength != file.length()) {
        stream.close();
        return null;
      }
      stream.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    return data;
  }

  
  /** reads the service provider logo file.
    * returns null if file not existing or error
    */
  public byte[] readServiceProviderLogo() {
    // Any exception while reading the logo is turned into null, the same result as a missing file.
    try {
      return readFile(SERVICE_PROVIDER_LOGO_FILE);
    }
    catch (Exception e) {
      return null;
    }
  }


  /** loads the exec agent ticket and dumps the log to stdout
    */
  public static void main(String[] args) {
    // parse arguments and save them as properties:
    String value = ParseArgs.getString(args, "-tz");
    if (value != null) {
      // Both time zone settings are given the same value so that all date checks agree.
      syteto.femtowebserver.lib.ZoneTime.setDefaultTimeZone(value);
      ProxySnifferSettings.setTimeZone(value);
    }

    // set port next:
    int execagentPort = 7993;  // default
    value = ParseArgs.getString(args, "-port");
    if (value != null) {
      execagentPort = Integer.valueOf(value).intValue();
    }

    try {
      // load exec agent ticket:
      ExecAgentTicketLoader loader = new ExecAgentTicketLoader();
      loader.loadFromFile(execagentPort);
      loader.dumpLog(System.out);
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("");
      System.out.println("Usage: java -Xbootclasspath/p:prxsniff.jar syteto.execagent.ExecAgentTicketLoader [-tz <time zone>] [-port <exec agent port number>]");
    }

    return;
  }
  
}
