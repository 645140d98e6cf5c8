package syteto.execagent;

import syteto.proxysniffer.Stdout;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.WebAdmin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * The ticket housekeeping table contains all tickets that have a restricted end date.
  * The file ExecAgentHousekeeping.dat kept in the PROXYSNIFFER product directory.
  * Each line in this file has following format:
  *   <ticket id>=<end date>    [the end date has format dd.mm.yyyy]
  * 
  */

public class ExecAgentTicketHousekeepingTable extends HashMap {
  public static final int HOUSEKEEPING_STARTS_AFTER_EXPIRED_DAYS = 10;

  public final static String HOUSEKEEPING_TABLE_FILE = "ExecAgentHousekeeping.dat";
  /**
   * Static, so every instance of this table shares one lock; all reads and writes of the map and
   * the file go through it.
   */
  private final static Integer dataLock = new Integer(1);
  
  /**
   * Holds the path of the last file written by this table.
   */
  private String lastFilePath = "";
  
  
  /**
   * Loading happens in the constructor, so a new table always reflects the file. If the file is
   * missing, an empty one is created. If reading or writing fails, the process exits with code 2.
   */
  public ExecAgentTicketHousekeepingTable() {
    readFromDisk();
  }

  
  /** adds an exiring ticket to housekeeping table if not alreaddy
    * exists. if exists endDate not updated.
    */
  public void addTicket(ExecAgentTicket ticket, boolean writeToDisk) {
    if (!ticket.hasRestrictTicketEndDate()) {
      return;  // only ticktes with limited end date will be added
    }
    synchronized (dataLock) {
      Object tmp = get(new Integer(ticket.getTicketNumber()));
      // An existing entry is kept as it is, so a later ticket with the same number never changes
      // the stored end date.
      if (tmp == null) {  // ticket not yet listed in table
        // Stored as day.month.year with the ticket's own month value. That value is the zero-based
        // index that Calendar.MONTH uses, and the expiry check below passes it back to
        // Calendar.set unchanged.
        String endDate = "" + ticket.getTicketEndDay() + "." + ticket.getTicketEndMonth() + "." + ticket.getTicketEndYear();
        put(new Integer(ticket.getTicketNumber()), endDate);
        if (writeToDisk) {
          writeToDisk();
        }
      }
    }
  }

  
  /** removes a ticket from the housekeeping table
    */
  public void removeTicket(int ticketNumber, boolean writeToDisk) {
    synchronized (dataLock) {
      remove(new Integer(ticketNumber));
      if (writeToDisk) { 
        writeToDisk();
      }
    }
  }
  
  /** gets the list of tickets expired more than HOUSEKEEPING_STARTS_AFTER_EXPIRED_DAYS days ago
    */
  public int[] getExpiredTicketNumbersExtraDays() {
    GregorianCalendar currentDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());

    // add expired ticket numbers to vector:
    Vector expired = new Vector();
    synchronized (dataLock) {
      // Keys are copied to an array first, so the loop reads a fixed snapshot of the table.
      Object[] keys = keySet().toArray();
      for (int i=0; i < keys.length; i++) {
        Integer ticketId = (Integer)keys[i];
        String endDate = (String)get(ticketId);
        // A value without three numeric parts throws here. The exception is not caught and leaves
        // the method.
        StringTokenizer tokenizer = new StringTokenizer(endDate, ". \t");
        int day = Integer.valueOf(tokenizer.nextToken());
        int month = Integer.valueOf(tokenizer.nextToken());
        int year = Integer.valueOf(tokenizer.nextToken());

        GregorianCalendar ticketEndDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
        // The ticket counts as ending at the last second of its end day in the default time zone.
        ticketEndDate.set(year, month, day, 23, 59, 59);
         
        long deltaTime = currentDate.getTimeInMillis() - ticketEndDate.getTimeInMillis();
        // The grace period is 10 days = 10 * 24 * 3600 * 1000 = 864,000,000 ms, with the product
        // computed in long. A ticket qualifies only when more than that has passed since 23:59:59
        // of its end day.
        if ((deltaTime > 0) && (deltaTime > HOUSEKEEPING_STARTS_AFTER_EXPIRED_DAYS * ((long)24) * ((long)3600) * 1000)) { 
          expired.addElement(ticketId);
        }
      }
    }

    // create an integer array for expired tickets:
    int[] expiredNumbers = new int[expired.size()];
    for (int i=0; i < expired.size(); i++) {
      expiredNumbers[i] = ((Integer)expired.elementAt(i)).intValue();
    }

    return expiredNumbers;
  }
  
  
  /** Reads hash table content from disk to given ExecAgentTicketHousekeepingTable object
    */
  private void readFromDisk() {
    File dataFile = null;
    File prxsniffProductJar = WebAdmin.getPrxsniffProductJar();
    if (prxsniffProductJar != null) {
      dataFile = new File(prxsniffProductJar.getParentFile().getPath() + WebAdmin.fileSeparator + ExecAgentTicketHousekeepingTable.HOUSEKEEPING_TABLE_FILE);
    }
    else {
      dataFile = new File(ExecAgentTicketHousekeepingTable.HOUSEKEEPING_TABLE_FILE);
    }
    if (dataFile.exists()) {
      readFromTextFile(dataFile);
    }
    else {  // create new file
      // On first start the empty table is written, so the file exists for later runs.
      writeToTextFile(dataFile);
      lastFilePath = dataFile.getPath();
    }
  }
  
  
  /** Writes hash table content from a given ExecAgentTicketHousekeepingTable object to disk
    */
  public void writeToDisk() {
    File dataFile = null;
    File prxsniffProductJar = WebAdmin.getPrxsniffProductJar();
    if (prxsniffProductJar != null) {
      dataFile = new File(prxsniffProductJar.getParentFile().getPath() + WebAdmin.fileSeparator + ExecAgentTicketHousekeepingTable.HOUSEKEEPING_TABLE_FILE);
    }
    else {
      dataFile = new File(ExecAgentTicketHousekeepingTable.HOUSEKEEPING_TABLE_FILE);
    }
    writeToTextFile(dataFile);
    lastFilePath = dataFile.getPath();
  }
  
  
  private void writeToTextFile(File dataFile) {
    synchronized (dataLock) {
      Object[] keys = keySet().toArray();
      BufferedWriter writer = null;
      try {
        writer = new BufferedWriter(new FileWriter(dataFile));
        for (int i=0; i < keys.length; i++) {
          Integer ticketId = (Integer)keys[i];
          String endDate = (String)get(ticketId);
          // Each line is written as id=date with CRLF endings, the same format readFromTextFile
          // parses.
          writer.write("" + ticketId.intValue() + "=" + endDate + "\r\n");
        }
        writer.close();
      }
      catch (Exception e) {
        if (writer != null) { try { writer.close(); } catch (Exception e2) {} }
        // A failed write is treated as fatal and ends the whole process with exit code 2.
        System.out.println("*** fatal error - exec agent stopped: unable to write housekeeping data to file " + dataFile.getPath() + " ***");
        e.printStackTrace();
        System.exit(2);
      }
    }
  }
  
  
  private void readFromTextFile(File dataFile) {
    synchronized (dataLock) {
      // The file replaces the table contents; nothing held in memory survives a read.
      clear();  // clear all current data in hash table

      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new FileReader(dataFile));
        String lineStr = reader.readLine();
        while (lineStr != null) {
          String trimmedLineStr = lineStr.trim();
          if (trimmedLineStr.length() == 0) {
            lineStr = reader.readLine();
            continue;  // ignore empty lines
          }
          // parse line, it has format <ticket id>=<end date>    [the end date has format dd.mm.yyyy]
          StringTokenizer tokenizer = new StringTokenizer(trimmedLineStr,"=");
          String ticketIdString = "";
          String endDate = "";
          if (tokenizer.hasMoreTokens()) {
            ticketIdString = tokenizer.nextToken().trim();
          }
          if (tokenizer.hasMoreTokens()) {
            endDate = tokenizer.nextToken().trim();
          }
          if ((ticketIdString.length() > 0) && (endDate.length() > 0)) {
            put(new Integer(ticketIdString), new String(endDate));
          }

          lineStr = reader.readLine();
        }
        reader.close();
      }
      catch (Exception e) {
        if (reader != null) { try { reader.close(); } catch (Exception e2) {} }
        System.out.println("*** fatal error - exec agent stopped: unable to read housekeeping data from file " + dataFile.getPath() + " ***");
        e.printStackTrace();
        System.exit(2);
      }
    }
  }
  
  
  public void dumpDebugData() {
    synchronized (dataLock) {
      Object[] keys = keySet().toArray();
      for (int i=0; i < keys.length; i++) {
        Integer ticketId = (Integer)keys[i];
        String endDate = (String)get(ticketId);
        Stdout.log("end date for ticket id " + ticketId + ": " + endDate);
      }
    }
  }
  
}
