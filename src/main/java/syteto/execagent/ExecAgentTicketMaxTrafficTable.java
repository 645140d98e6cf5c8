/*
 * Keeps a running total of traffic in megabytes for each ticket. The totals live in this map as
 * Integer ticket id to Float MB and are mirrored in a text file of id=value lines. The constructor
 * loads that file, or creates it if it is absent. addTraffic converts bytes to MB and adds them to
 * the total, and can rewrite the file at once; writeToDisk rewrites it on demand. Every read or
 * change of the entries goes through one static lock shared by all instances, and any failure to
 * read or write the file prints a message and ends the process with exit code 2.
 */
package syteto.execagent;

import syteto.proxysniffer.Stdout;
import syteto.webadmininterface.WebAdmin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Raw HashMap whose keys must be Integer and whose values must be Float, because every method here
 * casts entries without checking.
 */
public class ExecAgentTicketMaxTrafficTable extends HashMap {

  /**
   * file name of the traffic table file
   */
  public static final String TRAFFIC_TABLE_FILE = "ExecAgentTraffic.dat";

  /**
   * lock for concurrent access of the traffic table
   */
  private static final Integer dataLock = new Integer(1); 

  /**
   * Path of the file most recently written by this table.
   */
  private String lastFilePath = "";

  /**
   * constructor: read traffic table from disk
   */
  public ExecAgentTicketMaxTrafficTable() {
    readFromDisk();
  }

  /**
   * add traffic to table for a ticket
   * @param ticketId the ticket id
   * @param traffic the traffic in Bytes
   * @param writeToDisk if true, the traffic table file is written to disk immedately
   *        set to false if you want better performance without immediate file writes 
   */
  public void addTraffic(int ticketId, long traffic, boolean writeToDisk) {
    synchronized (dataLock) {
      Object hval = get(new Integer(ticketId));
      if (hval == null) {
        // Bytes become MB by dividing by 1048576, so 524288 bytes are stored as 0.5.
        put(new Integer(ticketId), new Float(traffic/(float)(1024*1024)));
      }
      else {
        float tr = ((Float)hval).floatValue();     
        // Adding a further 1572864 bytes to a stored 0.5 gives 0.5 + 1.5 = 2.0.
        tr = tr + (traffic/(float)(1024*1024)); 
        put(new Integer(ticketId), new Float(tr));
      }
      // With false, the new total exists only in memory until writeToDisk runs or a later
      // addTraffic call passes true.
      if (writeToDisk)
        writeToDisk();
 
    }
  }

  /**
   * get cumulated traffic in MB for a ticket
   * @param ticketId the ticket id
   * @return cumulated traffic in MB
   */
  public float getTrafficMb(int ticketId) {
    synchronized (dataLock) {
      Object hval = get(new Integer(ticketId));
      // An unknown ticket reads as 0 MB instead of failing.
      if (hval == null) 
        return 0;
      else
        return ((Float)hval).floatValue();     
    }
  } 

  /**
   * get ticket list
   */
  public Integer[] getTicketList() {
    synchronized (dataLock) {
      // Keys come out in HashMap order, which is unspecified; sortTicketList puts them in order.
      Object o[] = keySet().toArray();
      Integer ids[] = new Integer[o.length];
      for (int i = 0; i < o.length; i++) {
        ids[i] = (Integer)o[i];
      }
      return ids;
    }
  }

  /**
   * sort ticket list
   */
  public static void sortTicketList(Integer l[]) {
    Arrays.sort (
      l,
      new Comparator() {
        // Orders tickets by ascending id, and expects only non-null Integer elements.
        public int compare(Object o1, Object o2) {
          Integer i1 = (Integer)o1;
          Integer i2 = (Integer)o2;
          return i1.compareTo(i2);
        }
      }
    );
  }

  private void readFromDisk() {
    File f = null;
    // The file sits next to the product jar when WebAdmin reports one, otherwise it is resolved
    // against the working directory.
    File productJarFile = WebAdmin.getPrxsniffProductJar();
    if (productJarFile != null)
      f = new File(productJarFile.getParentFile().getPath() + WebAdmin.fileSeparator + TRAFFIC_TABLE_FILE);
    else
      f = new File(TRAFFIC_TABLE_FILE);
    if (f.exists()) {
      readFromTextFile(f);
      return;
    }
    // Reached only when no file exists yet, so the current table is written out to create it.
    writeToTextFile(f);
    lastFilePath = f.getPath();
  }

  /**
   * write traffic table to disk 
   */
  public void writeToDisk() {
    File f = null;
    File productJarFile = WebAdmin.getPrxsniffProductJar();
    if (productJarFile != null)
      f = new File(productJarFile.getParentFile().getPath() + WebAdmin.fileSeparator + TRAFFIC_TABLE_FILE);
    else
      f = new File(TRAFFIC_TABLE_FILE);
    // Uses the same location rule as readFromDisk, so it rewrites the file that was loaded.
    writeToTextFile(f);
    lastFilePath = f.getPath();
  }

  private void writeToTextFile(File f) {
    synchronized (dataLock) {

      Object table[] = keySet().toArray();
      BufferedWriter out = null;
      try {
        // FileWriter truncates the file, so each call replaces the whole file with the current
        // table.
        out = new BufferedWriter(new FileWriter(f));
        for (int i = 0; i < table.length; i++) {
          Integer tid = (Integer)table[i];
          Float val = (Float)get(tid);
          // One line per ticket: ticket 7 holding 2.0 MB becomes 7=2.0 followed by CRLF, the
          // format readFromTextFile parses.
          out.write("" + tid.intValue() + "=" + val.floatValue() + "\r\n");
        }
        out.close();
      }
      catch (Exception e) {
        if (out != null) {
          try { out.close(); } catch (Exception e1) {}
        }
        System.out.println("*** fatal error - exec agent stopped: unable to write traffic data to file " + f.getPath() + " ***");
        e.printStackTrace();
        // A write failure ends the whole process with status 2 instead of returning to the caller.
        System.exit(2);
      }

    }
  }

  private void readFromTextFile(File f) {
    synchronized (dataLock) {

      // Entries loaded from the file replace everything held in memory.
      clear();
      
      BufferedReader in = null;
      try {
        in = new BufferedReader(new FileReader(f));
        String line = in.readLine();
        while (line != null) {
          line = line.trim();
          if (line.length() == 0) {
            line = in.readLine();
            continue;
          }
          // Splitting on = takes the first two tokens and skips a line that lacks either; a
          // non-numeric id or value throws NumberFormatException, which ends the process below.
          StringTokenizer st = new StringTokenizer(line, "=");
          String tid = "";
          String val = "";
          if (st.hasMoreTokens())
            tid = st.nextToken().trim();
          if (st.hasMoreTokens())
            val = st.nextToken().trim();
          if ((tid.length() > 0) && (val.length() > 0)) {
            put(new Integer(tid), new Float(val));
          }
          line = in.readLine();
        }
        in.close();
      }
      catch (Exception e) {
        if (in != null) {
          try { in.close(); } catch (Exception e1) {}
        }
        System.out.println("*** fatal error - exec agent stopped: unable to read traffic data from file " + f.getPath() + " ***");
        e.printStackTrace();
        System.exit(2);
      }

    }
  }

  /**
   * Logs each ticket's total in MB through Stdout, one line per entry, in map order.
   */
  public void dumpDebugData() {
    synchronized (dataLock) {
      Object table[] = keySet().toArray();
      for (int i = 0; i < table.length; i++) {
        Integer tid = (Integer)table[i];
        Float val = (Float)get(tid);
        Stdout.log ("cumulated traffic for ticket id " + tid + ": " + val.floatValue() + " MB");
      }
    }
  }
}
