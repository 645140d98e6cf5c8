package syteto.prxutils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Copies the output of a process (stdout or stderr) to a file until the process closes it.
 */
public class ExecOsCommandNowaitReaderThread extends Thread {

  private BufferedInputStream in = null;
  private BufferedOutputStream out = null;
  private boolean echo = false;

  /**
   * @param echo true: also write the output to System.out
   */
  public ExecOsCommandNowaitReaderThread(BufferedInputStream in, BufferedOutputStream out, boolean echo) {
    this.in = in;
    this.out = out;
    this.echo = echo;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[8192];
    try {
      int n = in.read(buffer);
      while ( n != -1 ) {
        out.write(buffer, 0, n);
        // flushed at once, so the file shows the progress of a running process
        out.flush();
        if ( echo )
          System.out.write(buffer, 0, n);
        n = in.read(buffer);
      }
    }
    catch ( IOException e ) {
      // the streams were closed after the reader was given up on
    }
  }
}
