package syteto.execagent;

import syteto.webadmininterface.WebAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
  * The exec agents the GUI knows. Without a configuration file it holds the local exec agent on
  * 127.0.0.1:7993. The file execAgents.dat in the MyTests directory holds the items in the text
  * form of ExecAgentConnectDataItem, separated by empty lines; the first item is the default.
  */
public class ExecAgentConnectDataList {
  public static final String EXEC_AGENT_LIST_FILE = "execAgents.dat";

  private Vector items = new Vector();

  /**
   * The list is never empty: it starts with one item, copies keep the count, and reading replaces
   * items only with a non-empty set.
   */
  public ExecAgentConnectDataList() {
    items.addElement(new ExecAgentConnectDataItem());
  }

  public ExecAgentConnectDataList(ExecAgentConnectDataList list) {
    for (int i = 0; i < list.items.size(); i++) {
      // Each item is copied, so changing the copy leaves the source list as it was.
      items.addElement(new ExecAgentConnectDataItem((ExecAgentConnectDataItem) list.items.elementAt(i)));
    }
  }

  /**
    * Replaces the items of list by those of the configuration file, if there is one.
    */
  public static void readFromDisk(ExecAgentConnectDataList list) throws Exception {
    File f = new File(WebAdmin.getMyTestsPath() + WebAdmin.fileSeparator + EXEC_AGENT_LIST_FILE);
    if (!f.exists()) {
      return;
    }
    BufferedReader reader = new BufferedReader(new FileReader(f));
    try {
      // readFromTextFile assigns items only after all of them are read, so an IOException leaves
      // the list unchanged.
      list.readFromTextFile(reader);
    }
    finally {
      // The file is closed also when parsing fails.
      reader.close();
    }
  }

  /**
    * Replaces the items by those read in text form up to the end of the input, if it holds any.
    */
  public void readFromTextFile(BufferedReader reader) throws IOException {
    Vector read = new Vector();
    ExecAgentConnectDataItem item = ExecAgentConnectDataItem.readFromTextFile(reader);
    while (item != null) {
      read.addElement(item);
      item = ExecAgentConnectDataItem.readFromTextFile(reader);
    }
    // An input without items keeps the current ones, so getDefaultDataItem always finds element 0.
    if (read.size() > 0) {
      items = read;
    }
  }

  /**
    * @return the item with that id, null if there is none
    */
  public ExecAgentConnectDataItem getDataItem(long id) {
    for (int i = 0; i < items.size(); i++) {
      ExecAgentConnectDataItem item = (ExecAgentConnectDataItem) items.elementAt(i);
      if (item.getId() == id) {
        return item;
      }
    }
    return null;
  }

  public ExecAgentConnectDataItem getDefaultDataItem() {
    return (ExecAgentConnectDataItem) items.elementAt(0);
  }

  public ExecAgentConnectDataItem[] getDataItemList() {
    ExecAgentConnectDataItem[] list = new ExecAgentConnectDataItem[items.size()];
    items.copyInto(list);
    return list;
  }
}
