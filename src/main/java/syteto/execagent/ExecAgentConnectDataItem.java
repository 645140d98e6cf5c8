package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
  * Connect data of one exec agent: how the GUI or the job controller reaches it.
  * Text form (one name=value per line, read up to an empty line or the end of the input):
  * <pre>
  *   id=1
  *   description=local exec agent
  *   host=127.0.0.1
  *   port=7993
  *   protocol=1                 (1 = plain, 2 = http, 3 = https)
  *   clusterMemberLocalId=0
  *   auth=dXNlcjpwYXNzd29yZA==   (http/https: Base64 of user:password, as the agent's -auth)
  *   serviceProviderTicketFile=/path/ExecAgentTicket.dat   (the client ticket of a service provider)
  * </pre>
  */
public class ExecAgentConnectDataItem {
  public static final int PROTOCOL_PLAIN = 1;
  public static final int PROTOCOL_HTTP = 2;
  public static final int PROTOCOL_HTTPS = 3;

  private long id = 0;
  private String description = "local exec agent";
  private String agentHost = "127.0.0.1";
  private int agentPort = 7993;
  private int protocol = PROTOCOL_PLAIN;
  private short clusterMemberLocalId = 0;
  private String auth = null;
  private ExecAgentTicket serviceProviderTicket = null;
  private String serviceProviderTicketFile = null;

  /**
    * The local exec agent on 127.0.0.1:7993.
    */
  public ExecAgentConnectDataItem() {
  }

  public ExecAgentConnectDataItem(ExecAgentConnectDataItem item) {
    id = item.id;
    description = item.description;
    agentHost = item.agentHost;
    agentPort = item.agentPort;
    protocol = item.protocol;
    clusterMemberLocalId = item.clusterMemberLocalId;
    auth = item.auth;
    // The copy shares the same ticket object with the source.
    serviceProviderTicket = item.serviceProviderTicket;
    serviceProviderTicketFile = item.serviceProviderTicketFile;
  }

  /**
    * Reads one item in text form.
    * @return null if the input holds no more lines
    * @throws IOException if a value is not valid
    */
  public static ExecAgentConnectDataItem readFromTextFile(BufferedReader reader) throws IOException {
    ExecAgentConnectDataItem item = null;
    String line = reader.readLine();
    // Empty lines before an item are skipped, so several may separate items. If none follow, item
    // stays null and null is returned.
    while ((line != null) && (line.trim().length() == 0)) {
      line = reader.readLine();
    }
    while ((line != null) && (line.trim().length() > 0)) {
      if (item == null) {
        item = new ExecAgentConnectDataItem();
      }
      // A line without '=' becomes a name with an empty value. For a numeric name that fails
      // parsing and gives the IOException. Unknown names are ignored, and a repeated name
      // overrides the earlier one.
      int eq = line.indexOf('=');
      String name = (eq < 0) ? line.trim() : line.substring(0, eq).trim();
      String value = (eq < 0) ? "" : line.substring(eq + 1).trim();
      try {
        if (name.equalsIgnoreCase("id")) {item.id = Long.parseLong(value);}
        if (name.equalsIgnoreCase("description")) {item.description = value;}
        if (name.equalsIgnoreCase("host")) {item.agentHost = value;}
        if (name.equalsIgnoreCase("port")) {item.agentPort = Integer.parseInt(value);}
        if (name.equalsIgnoreCase("protocol")) {item.protocol = Integer.parseInt(value);}
        if (name.equalsIgnoreCase("clusterMemberLocalId")) {item.clusterMemberLocalId = Short.parseShort(value);}
        if (name.equalsIgnoreCase("auth")) {item.auth = value;}
        if (name.equalsIgnoreCase("serviceProviderTicketFile")) {
          // The ticket file is read while the item is parsed, not when the agent is contacted.
          item.serviceProviderTicket = new ExecAgentTicket();
          item.serviceProviderTicket.readFromB64File(new File(value));
          item.serviceProviderTicketFile = value;
        }
      }
      catch (NumberFormatException e) {
        throw new IOException("invalid exec agent connect data: " + line);
      }
      line = reader.readLine();
    }
    return item;
  }

  /**
    * Writes the item in text form (without the empty line that ends it in a list).
    */
  public void writeToTextFile(Writer writer) throws IOException {
    // Lines end in CRLF. Values are written as they are, and reading trims them, so leading or
    // trailing blanks of a value are lost.
    writer.write("id=" + id + "\r\ndescription=" + description + "\r\nhost=" + agentHost + "\r\nport=" + agentPort + "\r\n");
    writer.write("protocol=" + protocol + "\r\nclusterMemberLocalId=" + clusterMemberLocalId + "\r\n");
    // Auth and the ticket file are written only if set, so reading the text back leaves them null
    // again.
    if (auth != null) {
      writer.write("auth=" + auth + "\r\n");
    }
    if (serviceProviderTicketFile != null) {
      // Only the file name is written; reading the text back loads the ticket again from that
      // file.
      writer.write("serviceProviderTicketFile=" + serviceProviderTicketFile + "\r\n");
    }
  }

  public long getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public String getAgentHost() {
    return agentHost;
  }

  public int getAgentPort() {
    return agentPort;
  }

  /**
    * @return 1 = plain socket, 2 = http, 3 = https
    */
  public int getProtocol() {
    return protocol;
  }

  public short getClusterMemberLocalId() {
    return clusterMemberLocalId;
  }

  /**
    * @return Base64 of user:password for an agent started with -auth, null if none
    */
  public String getAuth() {
    return auth;
  }

  /**
    * @return the ticket of the service provider that runs this agent, null if none
    */
  public ExecAgentTicket getServiceProviderTicket() {
    return serviceProviderTicket;
  }
}
