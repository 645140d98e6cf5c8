/*
 * Starts the control window from the constructor. It copies the caller's command-line arguments,
 * appends flag and value pairs for a product name, version and license, and passes that array with
 * a process interface to a new PRXControlFrame's init method. A static helper reads a whole
 * buffered stream into a single byte array.
 */
package syteto.proxysniffer;

import buhl.prx.gui.PRXControlFrame;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Vector;


public class ProxySnifferWindowThread extends Thread 
{
  private static final int BUFFER_SIZE = 8192;


  public
  ProxySnifferWindowThread(
    String                    callingClassName,
    ProxySnifferProcessInterface prsProcessInterface,
    String                    [] commandLineArguments
  )
    throws Exception
  {
    //
    // Append product name, version and license to the command line arguments
    //
    Vector argumentVector = new Vector();
    for (int idx=0; idx<commandLineArguments.length; idx++)
    {
      argumentVector.addElement(commandLineArguments[idx]);
    }
    // Each flag is added directly before its value, so in the array given to init every value
    // immediately follows its flag.
    argumentVector.addElement("-prxname");
    argumentVector.addElement("Proxy Sniffer");
    argumentVector.addElement("-prxversion");
    argumentVector.addElement("V4.2-A");
    argumentVector.addElement("-prxlicense");
    argumentVector.addElement("");
    String [] prxArguments = new String [argumentVector.size()];
    for (int idx=0; idx<argumentVector.size(); idx++)
    {
      prxArguments[idx] = (String) argumentVector.elementAt(idx);
    }

    //
    // Initialize the GUI
    //
    new PRXControlFrame().init(prsProcessInterface, prxArguments);
  }
  


  /**
   * Reads until read returns -1 and keeps each chunk with its own length, because a read may fill
   * less than the 8192-byte buffer; a fresh buffer per chunk keeps stored chunks from being
   * overwritten. For example, a 10000-byte stream read as 8192 and then 1808 bytes yields one
   * 10000-byte array, and an empty stream yields a zero-length array. Closing the stream is left
   * to the caller.
   */
  static byte[] loadResource(BufferedInputStream is)
    throws IOException
  {
    Vector fileDataVector = new Vector();
    Vector fileDataSizeVector = new Vector();
    byte[] buff = new byte[BUFFER_SIZE];
    for (int length=is.read(buff,0,BUFFER_SIZE); length!=-1; length=is.read(buff,0,BUFFER_SIZE))
    {
      fileDataVector.addElement(buff);
      fileDataSizeVector.addElement(new Integer(length));
      buff = new byte[BUFFER_SIZE];
    }
    int fileDataSize = 0;
    for (int idx1=0; idx1<fileDataSizeVector.size(); idx1++)
    {
      fileDataSize += ((Integer) fileDataSizeVector.elementAt(idx1)).intValue();
    }
    byte[] fileData = new byte[fileDataSize];
    int idx2 = 0;
    for (int idx3=0; idx3<fileDataVector.size(); idx3++)
    {
      
      System.arraycopy((byte[]) fileDataVector.elementAt(idx3), 
                       0, 
                       fileData, 
                       idx2, 
                       ((Integer) fileDataSizeVector.elementAt(idx3)).intValue());
      // idx2 advances by each chunk's length, so the next chunk lands right after the previous
      // one.
      idx2 += ((Integer) fileDataSizeVector.elementAt(idx3)).intValue();
    }
    return fileData;
  }
  
  
  
  public void run() 
  {
  }
  

} // class ProxySnifferWindowThread
