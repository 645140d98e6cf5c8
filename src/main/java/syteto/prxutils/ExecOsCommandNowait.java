package syteto.prxutils;

import syteto.proxysniffer.Stdout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs an OS command on Windows on its own thread without the caller waiting for it. The command
 * line is passed whole, so arguments in double quotes (a class path with spaces) stay one
 * argument. Stdout and stderr of the process are copied to outputFile and errorFile.
 */
public class ExecOsCommandNowait implements Runnable {

  /**
   * cmd is handed to Runtime.exec(String, ...) whole and is split there into arguments.
   */
  private String cmd = null;
  private String[] envp = null;
  private File dir = null;
  private File outputFile = null;
  private File errorFile = null;

  /**
   * Stays null until run() has started the process. getExitValue() then gets a
   * NullPointerException and returns OS_EXEC_ERROR.
   */
  private Process p = null;

  /**
   * @pre  curEnviron may be null.
   */
  public ExecOsCommandNowait(String cmd, String[] curEnviron, File execdir, File outputFile, File errorFile) {
    this.cmd = cmd;
    envp = curEnviron;
    dir = execdir;
    this.outputFile = outputFile;
    this.errorFile = errorFile;
    Stdout.log( "OS Command = " + cmd );
    // execdir must not be null, because getPath() is called on it here.
    Stdout.log( "Directory = " + execdir.getPath() );
  }

  /**
   * Returns ExecOsCommandNowaitUnix.OS_EXEC_ERROR if the process was never started or has not
   * exited yet.
   */
  public int getExitValue() {
    try {
      // Process.exitValue() throws IllegalThreadStateException while the process still runs, so a
      // running command also gives OS_EXEC_ERROR.
      return p.exitValue();
    }
    catch ( Exception e ) {
      return ExecOsCommandNowaitUnix.OS_EXEC_ERROR;
    }
  }

  /**
   * Starts run() on a new thread and returns that thread; it ends when the command has ended.
   */
  public Thread exec() {
    Thread t = new Thread(this);
    t.start();
    return t;
  }

  public void run() {
    BufferedOutputStream oin = null;
    BufferedOutputStream oerr = null;
    ExecOsCommandNowaitReaderThread tin = null;
    ExecOsCommandNowaitReaderThread terr = null;
    try {
      // Both files are opened and emptied before the process starts. If either cannot be opened,
      // the command is not run at all.
      oin  = new BufferedOutputStream (new FileOutputStream (outputFile));
      oerr = new BufferedOutputStream (new FileOutputStream (errorFile));
      p = Runtime.getRuntime().exec(cmd, envp, dir);
      // The process gets end of input at once, so a command that reads stdin does not wait for
      // input that never comes.
      p.getOutputStream().close();
      tin = new ExecOsCommandNowaitReaderThread(new BufferedInputStream(p.getInputStream()), oin, false);
      tin.start();
      terr = new ExecOsCommandNowaitReaderThread(new BufferedInputStream(p.getErrorStream()), oerr, false);
      terr.start();
      // Each reader thread gets at most 2 seconds more to copy the last output. The finally block
      // then closes the files, and a reader still writing gets an IOException, which it ignores.
      p.waitFor();
      tin.join(2000);
      terr.join(2000);
    }
    catch ( Exception e ) {
      // Failures are only printed. If the process never started, getExitValue() reports
      // OS_EXEC_ERROR.
      e.printStackTrace();
    }
    finally {
      try { if ( oin != null ) oin.close(); } catch ( Exception e ) {}
      try { if ( oerr != null ) oerr.close(); } catch ( Exception e ) {}
    }
  }
}
