package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
  * The exec agent protocol over http (exec agent started with -http or -https): the posted content
  * is what ExecAgentHttpCall wrote (connection header and one command), the reply content is the
  * agent's answer, as on a plain connection.
  */
public class ExecAgentHttpCallWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties properties) throws Exception
  {
  ByteArrayOutputStream reply = new ByteArrayOutputStream();
  DataOutputStream out = new DataOutputStream(reply);
  // The posted bytes are read like a plain connection's input. A false result gives 403 with no
  // reply bytes.
  if (!ExecAgentClientThread.executeCommand(new DataInputStream(new ByteArrayInputStream(httpRequest.getContent())), out, httpRequest.getRemoteAddress(), true))
    {
    httpResponse.setError(403, "Forbidden");
    return;
    }
  // Flushes dout so the reply array holds everything written before it is copied.
  out.flush();
  httpResponse.setContentType("application/octet-stream");
  httpResponse.setContent(reply.toByteArray());
  }
}
