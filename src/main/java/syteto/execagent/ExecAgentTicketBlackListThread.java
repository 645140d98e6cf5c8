package syteto.execagent;

import syteto.webadmininterface.WebAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the blacklisted ticket IDs. It reloads them from ExecAgentTicketBlacklist.dat every 15
 * seconds, and rewrites the file when an ID is added with writeToDisk.
 */
public class ExecAgentTicketBlackListThread extends Thread
{
public static final String BLACKLIST_FILE = "ExecAgentTicketBlacklist.dat";


/**
 * Static, so it serializes list and file access across all instances, not just this one.
 */
private static Integer syncLock = new Integer(1);
private Vector blackListVector;
private String lastFilePath;


public ExecAgentTicketBlackListThread()
  {
  this.blackListVector = new Vector();
  this.lastFilePath = "";
  }

/**
 * No duplicate check, so an ID can appear more than once. If the disk write fails, the ID stays in
 * memory only until the next reload replaces the list from the file.
 */
public void addTicketToBlackList(int ticketId, boolean writeToDisk)
  {
  synchronized (syncLock)
    {
    blackListVector.addElement(new Integer(ticketId));

    if (writeToDisk == true)
      {
      try
        {
        writeBlackListToDisk();
        }
      catch (Exception e)
        {
        e.printStackTrace();
        }
      }
    }
  }

public boolean ticketInBlackList(int ticketId)
  {
  synchronized (syncLock)
    {
    for (int i=0; i<blackListVector.size(); i++)
      {
      if (((Integer)blackListVector.elementAt(i)).intValue() == ticketId)
        {
        return true;
        }
      }

    return false;
    }
  }

/**
 * Copies the current list into a new array of the same length.
 */
public int[] getTicketBlacklist()
  {
  int[] blacklist = new int[blackListVector.size()];

  for (int i=0; i<blackListVector.size(); i++)
    {
    blacklist[i] = ((Integer)blackListVector.elementAt(i)).intValue();
    }

  return blacklist;
  }

/**
 * One failed reload is tolerated. A second consecutive failure stops the whole process with exit
 * code 2. Any success resets the count. An interrupt during the sleep ends the thread.
 */
public void run()
  {
  int failCount = 0;

  while (true)
    {
    // read blacklist file
    try
      {
      readBlackListFromDisk();
      failCount = 0;
      }
    catch (Exception e)
      {
      failCount++;

      if (failCount >= 2)
        {
        System.out.println ("*** fatal error - exec agent stopped: unable to access blacklist file ExecAgentTicketBlacklist.dat ***");
        e.printStackTrace();
        System.exit(2);
        }
      }

    // sleep for 15 seconds then read the blacklist file once more
    try
      {
      Thread.currentThread().sleep(15000L);
      }
    catch (InterruptedException e1)
      {
      return;
      }
    }
  }

/**
 * A missing file is created holding only the header comment, and the list in memory stays as it
 * was. Lines are trimmed, and blank lines and lines starting with "#" are skipped. Only the first
 * token is read, so "123 # note" gives 123. A token that is not an integer throws, and the old
 * list is kept.
 */
private void readBlackListFromDisk() throws Exception
  {
  BufferedReader in = null;
  PrintWriter out = null;

  try
    {
    // locate the ExecAgentTicketBlacklist.dat file in the main product jar's directory
    File blackListFile = null;

    File productJar = WebAdmin.getPrxsniffProductJar();
    if (productJar == null)
      {
      // we are running outside of a product jar, just refer to the file in the current working directory ...
      blackListFile = new File(BLACKLIST_FILE);
      }
    else
      {
      // use ...product_jar_directory/ExecAgentTicketBlacklist.dat
      blackListFile = new File(productJar.getParentFile().getPath() + WebAdmin.fileSeparator + BLACKLIST_FILE);
      }

    // notify calling thread if the file access triggers any exception
    synchronized (syncLock)
      {
      lastFilePath = blackListFile.getPath();

      if (blackListFile.exists() == true)
        {
        // read information (blacklisted ticket IDs only)
        Vector newBlackListVector = new Vector();
        in = new BufferedReader(new FileReader(blackListFile));
        String lineStr = in.readLine();

        while (lineStr != null)
          {
          lineStr = lineStr.trim();
          if (lineStr.length() != 0)
            {
            if (lineStr.startsWith("#") == false)
              {
              // read ticket ID
              StringTokenizer tokenizer = new StringTokenizer(lineStr," #\t");

              if (tokenizer.hasMoreTokens() == true)
                {
                newBlackListVector.addElement(new Integer(tokenizer.nextToken()));
                }
              }
            }

          // read next line
          lineStr = in.readLine();
          }

        in.close();
        in=null;

        // store new table in global table
        blackListVector = newBlackListVector;
        }
      else
        {
        // create an empty blacklist file
        out = new PrintWriter(new FileWriter(blackListFile));
        out.println("# enter in this file all blacklisted service provider ticket IDs - each ID (ticket number) on a separate line.");
        out.close();
        out=null;
        }
      }
    }
  finally
    {
    // close I/O streams, ignore all errors
    if (in != null)
      {
      try {in.close();} catch (Exception e) {}
      }

    if (out != null)
      {
      try {out.close();} catch (Exception e) {}
      }
    }
  }

/**
 * Rewrites the whole file, the header plus one ID per line in list order. It is called while
 * syncLock is already held, which works because Java monitors are reentrant.
 */
private void writeBlackListToDisk() throws Exception
  {
  PrintWriter out = null;

  try
    {
    // locate the ExecAgentTicketBlacklist.dat file in the main product jar's directory
    File blackListFile = null;

    File productJar = WebAdmin.getPrxsniffProductJar();
    if (productJar == null)
      {
      // we are running outside of a product jar, just refer to the file in the current working directory ...
      blackListFile = new File(BLACKLIST_FILE);
      }
    else
      {
      // use ...product_jar_directory/ExecAgentTicketBlacklist.dat
      blackListFile = new File(productJar.getParentFile().getPath() + WebAdmin.fileSeparator + BLACKLIST_FILE);
      }

    // notify calling thread if the file access triggers any exception
    synchronized (syncLock)
      {
      lastFilePath = blackListFile.getPath();

      // create a new blacklist file out of the ticket IDs in the vector with ticket IDs
      out = new PrintWriter(new FileWriter(blackListFile));
      out.println("# enter in this file all blacklisted service provider ticket IDs - each ID (ticket number) on a separate line.");

      for (int i=0; i<blackListVector.size(); i++)
        {
        out.println("" + ((Integer)blackListVector.elementAt(i)).intValue());
        }

      out.close();
      out=null;
      }
    }
  finally
    {
    // close I/O streams, ignore all errors
    if (out != null)
      {
      try {out.close();} catch (Exception e) {}
      }
    }
  }


}
