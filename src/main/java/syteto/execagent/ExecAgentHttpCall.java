package syteto.execagent;

import syteto.utils.LogVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
  * One call of the exec agent protocol over http or https: what is written to getDout() (the
  * connection header and one command) is posted to the agent's ExecAgentHttpCallWeblet by
  * execute(); the agent's reply is then read from getDin(). With auth in the connect data the
  * call sends it as basic authorization. For https the server certificate must be trusted by the
  * Java settings of this program (javax.net.ssl.trustStore).
  */
public class ExecAgentHttpCall {
  public static final String CALL_PATH = "/syteto/execagent/ExecAgentHttpCallWeblet";

  private ExecAgentConnectDataItem connectDataItem = null;
  private ByteArrayOutputStream requestData = new ByteArrayOutputStream();
  private DataOutputStream dout = new DataOutputStream(requestData);
  private DataInputStream din = null;
  private int requestTimeout = 300;  // seconds
  private LogVector logVector = new LogVector();
  private Vector content = new Vector();
  private Exception failureException = null;

  public ExecAgentHttpCall(ExecAgentConnectDataItem connectDataItem) {
    this.connectDataItem = connectDataItem;
  }

  /** the request data of the call
    */
  public DataOutputStream getDout() {
    return dout;
  }

  /** the reply data, after execute()
    */
  public DataInputStream getDin() {
    return din;
  }

  /**
    * @param seconds 0 = no timeout
    */
  public void setRequestTimeout(int seconds) {
    requestTimeout = seconds;
  }

  /** posts the request data and receives the reply
    * @throws IOException if the agent cannot be reached or does not answer with status 200
    */
  public void execute() throws IOException {
    String protocol = (connectDataItem.getProtocol() == ExecAgentConnectDataItem.PROTOCOL_HTTPS) ? "https" : "http";
    URL url = new URL(protocol, connectDataItem.getAgentHost(), connectDataItem.getAgentPort(), CALL_PATH);
    HttpURLConnection connection = null;
    try {
      // Makes sure everything written to dout is in requestData before its size is logged and it
      // is posted.
      dout.flush();
      logVector.log("POST " + url + " (" + requestData.size() + " bytes)");
      connection = (HttpURLConnection)url.openConnection();
      // The timeout is in seconds; 300 gives 300000 ms, used both to connect and for each read. 0
      // gives 0 ms, which HttpURLConnection takes as no timeout.
      connection.setConnectTimeout(requestTimeout * 1000);
      connection.setReadTimeout(requestTimeout * 1000);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      if (connectDataItem.getAuth() != null) {
        // Auth is already Base64 of user:password and is sent as it is.
        connection.setRequestProperty("Authorization", "Basic " + connectDataItem.getAuth());
      }
      OutputStream out = connection.getOutputStream();
      requestData.writeTo(out);
      out.close();
      int status = connection.getResponseCode();
      logVector.log("HTTP " + status + " " + connection.getResponseMessage());
      // On any other status the reply body is not read and din is not set.
      if (status != HttpURLConnection.HTTP_OK) {
        throw new IOException("exec agent " + url + " answered HTTP " + status + " " + connection.getResponseMessage());
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream replyData = new ByteArrayOutputStream();
      byte[] buffer = new byte[32 * 1024];
      for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
        replyData.write(buffer, 0, n);
      }
      in.close();
      // content keeps the reply of every successful call; cleanup() does not clear it.
      content.addElement(replyData.toByteArray());
      din = new DataInputStream(new ByteArrayInputStream(replyData.toByteArray()));
    }
    catch (IOException e) {
      // Only an IOException is recorded, and it stays there after later successful calls.
      failureException = e;
      logVector.log("*** error: " + e);
      throw e;
    }
    finally {
      if (connection != null) {
        // Runs in every case, on success or failure.
        connection.disconnect();
      }
    }
  }

  /** drops the request and reply data
    */
  public void cleanup() {
    // Lets the same object post a new command; the log and content are kept.
    requestData.reset();
    din = null;
  }

  public LogVector getLogVector() {
    return logVector;
  }

  /** the reply data (byte[]) of the calls executed
    */
  public Vector getContent() {
    return content;
  }

  /** the exception of the last call that failed, null if none failed
    */
  public Exception getFailureException() {
    return failureException;
  }
}
