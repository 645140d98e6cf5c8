/*
 * Runs an external command on a background thread and copies its standard output and standard
 * error into two files through reader threads. The constructor splits the command string on
 * whitespace into an argument array, keeping a quoted -annotation value together. exec() starts a
 * new thread running run(), which opens the files, launches the process, closes its stdin, starts
 * both copiers and waits for the process to exit. On every exit from run(), cleanup() then ends
 * the copiers and closes the streams. getProcess and getExitValue read the state that run() sets.
 */
package syteto.prxutils;

import syteto.proxysniffer.Stdout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExecOsCommandNowaitUnix extends Thread {

  /**
   * Sentinel that getExitValue returns when no exit value is available.
   */
  public final static int OS_EXEC_ERROR = -99999;

  private String[] cmdarray = null;
  private String[] envp = null;
  private File dir = null;
  private Thread t = null;

  private Process p = null;

  private BufferedInputStream bin = null;
  private BufferedInputStream berr = null;
  private BufferedOutputStream oin = null;
  private BufferedOutputStream oerr = null;

  private ExecOsCommandNowaitReaderThread tin = null;
  private ExecOsCommandNowaitReaderThread terr = null;

  private File outputFile = null;
  private File errorFile  = null;
    
  /**
   * @pre  curEnviron may be null.
   */
  public ExecOsCommandNowaitUnix(String cmd_translated , String[] curEnviron, File execdir, File outputFile, File errorFile) {
    super();


    StringTokenizer st = new StringTokenizer(cmd_translated);
    String tmp = "";
    Vector v = new Vector();
    while ( st.hasMoreTokens() ) {
      tmp = st.nextToken();
      v.addElement(tmp);
      // Example: the tokens -annotation "my test run" x give -annotation, "my test run" and x,
      // with the quotes kept and the inner words rejoined by single spaces. A value without a
      // leading quote, or with both quotes, is added as one token. If no closing quote follows,
      // the collected words are dropped.
      if ( tmp.compareTo("-annotation") == 0 ) {
        // a quoted annotation value may span several tokens
        String s = "";
        if ( st.hasMoreTokens() == false ) break;
        tmp = st.nextToken();
        if( tmp.startsWith("\"") == false ) { v.addElement(tmp); continue; }
        if( tmp.startsWith("\"") && tmp.endsWith("\"") ) { v.addElement(tmp); continue;}
        s = tmp;
        while( st.hasMoreTokens() ) {
          tmp = st.nextToken();
          if( tmp.endsWith("\"") == false ) { s = s + " " + tmp; continue; }
          s = s + " " + tmp;
          v.addElement(s);
          break;
        }
      }
    } // while ( st.hasMoreTokens() ) {

    cmdarray = new String[ v.size() ];
    for ( int i=0 ; i < v.size() ; i++ )
       cmdarray[i] = (String) v.elementAt(i);

    Stdout.log( "OS Command = " + cmd_translated );
    // execdir must not be null, since getPath is called on it here.
    Stdout.log( "Directory = " + execdir.getPath() );


    // When curEnviron is null, envp stays null and Runtime.exec gives the child the current
    // process's environment.
    if ( curEnviron != null ) {
       envp = new String[ curEnviron.length ];
       for ( int i=0 ; i < curEnviron.length ; i++ )
         envp[i] = new String(curEnviron[i]);
    }
    dir = execdir;
    this.outputFile = outputFile;
    this.errorFile  = errorFile;
  }




  public Process getProcess() {
    return p;
  }


  /**
   * exitValue throws IllegalThreadStateException while the process is still running, and p is null
   * until run() has started it; both cases return OS_EXEC_ERROR.
   */
  public int getExitValue() {
    int res = ExecOsCommandNowaitUnix.OS_EXEC_ERROR;
    try {
      res = p.exitValue();
    }
    catch ( Exception e ) {
      res = ExecOsCommandNowaitUnix.OS_EXEC_ERROR;
    }
    return res;
  }


  /**
   * Wraps this object in a new Thread instead of starting it directly, so run() executes on t; a
   * caller can join the returned thread to wait for the process.
   */
  public Thread exec() {
    t = new Thread(this);
    t.start();
    return t;
  }

  @Override
  public void run() {

    try {

        // The output files are opened before the process is launched, so if either cannot be
        // opened the command never starts and control goes straight to cleanup.
        oin  = new BufferedOutputStream (new FileOutputStream (outputFile));
        oerr = new BufferedOutputStream (new FileOutputStream (errorFile));
        p = Runtime.getRuntime().exec(cmdarray, envp, dir);

        // Closing stdin gives the child an immediate end of input.
        p.getOutputStream().close();

        bin = new BufferedInputStream  (p.getInputStream());

        tin = new ExecOsCommandNowaitReaderThread(bin, oin, false);
        tin.start();

        berr = new BufferedInputStream  (p.getErrorStream());
        terr = new ExecOsCommandNowaitReaderThread(berr, oerr, false);
        terr.start();

        // This thread blocks until the process exits while the two reader threads keep draining
        // both pipes.
        p.waitFor();

    } // try

    catch ( Exception e ) {
      e.printStackTrace();
    }
    catch ( Error e ) {
      e.printStackTrace();
    }
    finally {
      cleanup();
    }
  }


  /**
   * Gives each reader thread up to 2 seconds to copy the rest of the output and then closes all
   * streams. This runs on every exit from run(), including failures.
   */
  private void cleanup() {
    if ( tin != null ) {
      try {
        tin.join(2000);
        if ( tin.isAlive() == true )
          tin.stop();
      }
      catch ( Exception ee ) {
        ee.printStackTrace();
      }
    }
    if ( terr != null ) {
      try {
        terr.join(2000);
        if ( terr.isAlive() == true )
          terr.stop();
      }
      catch ( Exception ee ) {
        ee.printStackTrace();
      }
    }
    // The file streams are closed only after both readers have been joined or stopped, so no
    // copier is still writing to them.
    if ( oin != null ) {
      try {
        oin.close();
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
      oin = null;
    }
    if ( oerr != null ) {
      try {
        oerr.close();
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
      oerr = null;
    }
    if ( bin != null ) {
      try {
        bin.close();
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
      bin = null;
    }
    if ( berr != null ) {
      try {
        berr.close();
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
      berr = null;
    }

  }

}
