package syteto.collector;

import syteto.webadmininterface.WebAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
  * The data collectors the GUI knows: the file collectors.dat in the MyTests directory holds
  * them in the text form of CollectorConnectDataItem, separated by empty lines.
  */
public class CollectorConnectDataList {
  public static final String COLLECTOR_LIST_FILE = "collectors.dat";

  private Vector items = new Vector();

  public CollectorConnectDataList() {
  }

  public static void readFromDisk(CollectorConnectDataList list) throws Exception {
    File f = new File(WebAdmin.getMyTestsPath() + WebAdmin.fileSeparator + COLLECTOR_LIST_FILE);
    // Without the file the list stays as it is.
    if (!f.exists()) {
      return;
    }
    BufferedReader reader = new BufferedReader(new FileReader(f));
    try {
      Vector read = new Vector();
      // null marks the end of the file.
      CollectorConnectDataItem item = CollectorConnectDataItem.readFromTextFile(reader);
      while (item != null) {
        read.addElement(item);
        item = CollectorConnectDataItem.readFromTextFile(reader);
      }
      // The list is replaced only after the whole file has been read, so a failed read leaves the
      // old list.
      list.items = read;
    }
    finally {
      reader.close();
    }
  }
}
