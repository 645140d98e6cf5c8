/*
 * Holds the address of one data collector, read from a block of name=value lines of text and
 * passed between programs in a binary form. Each readFromTextFile call consumes one block.
 * writeObject and readObject must keep the same field order.
 */
package syteto.collector;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * Connect data of one data collector (a program that measures data on a host during a load
  * test). Text form: name=value lines (description, host, port) up to an empty line.
  */
public class CollectorConnectDataItem {
  private String description = "";
  private String collectorHost = "127.0.0.1";
  private int collectorPort = 7995;

  public CollectorConnectDataItem() {
  }

  /**
    * @return null if the input holds no more lines
    */
  public static CollectorConnectDataItem readFromTextFile(BufferedReader reader) throws IOException {
    CollectorConnectDataItem item = null;
    String line = reader.readLine();
    while ((line != null) && (line.trim().length() == 0)) {
      line = reader.readLine();
    }
    while ((line != null) && (line.trim().length() > 0)) {
      if (item == null) {
        item = new CollectorConnectDataItem();
      }
      int eq = line.indexOf('=');
      // Only the first '=' splits, so a value may hold '='. Names match case-insensitively, a
      // later line overrides an earlier one, and unknown names are ignored.
      String name = (eq < 0) ? line.trim() : line.substring(0, eq).trim();
      String value = (eq < 0) ? "" : line.substring(eq + 1).trim();
      if (name.equalsIgnoreCase("description")) {item.description = value;}
      if (name.equalsIgnoreCase("host")) {item.collectorHost = value;}
      // A bare "port" line gives the value "", which fails to parse and raises the IOException.
      if (name.equalsIgnoreCase("port")) {
        try {
          item.collectorPort = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
          throw new IOException("invalid data collector connect data: " + line);
        }
      }
      line = reader.readLine();
    }
    return item;
  }

  public void writeObject(DataOutputStream out) throws IOException {
    ObjectTransfer.writeObjectString(out, "V4.2-A");
    ObjectTransfer.writeObjectString(out, description);
    ObjectTransfer.writeObjectString(out, collectorHost);
    out.writeInt(collectorPort);
  }

  public void readObject(DataInputStream in) throws IOException {
    // Reads and drops the version string that writeObject puts first.
    ObjectTransfer.readObjectString(in);
    description = ObjectTransfer.readObjectString(in);
    collectorHost = ObjectTransfer.readObjectString(in);
    collectorPort = in.readInt();
  }

  public String getCollectorHost() {
    return collectorHost;
  }

  public int getCollectorPort() {
    return collectorPort;
  }
}
