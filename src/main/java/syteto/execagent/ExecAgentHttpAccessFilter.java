package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;
import syteto.utils.Base64Decoder;

import java.util.StringTokenizer;

/**
  * Access control of an exec agent serving http (options -auth and -restrict). Filter arguments:
  * user name, password, then the remote ip addresses allowed. A client not in a non-empty list gets
  * 403; with user name and password set, a request without them as basic authorization gets 401.
  */
public class ExecAgentHttpAccessFilter extends HttpdFilter
{
public void filterRequest(HttpRequest httpRequest, HttpResponse httpResponse) throws Exception
  {
  String[] args = getFilterArguments();
  // Arguments 0 and 1 are user and password. Without further arguments every remote ip is allowed.
  boolean ipAllowed = (args.length <= 2);
  for (int i = 2; i < args.length; i++)
    {
    // Exact text match with the remote address.
    if (args[i].equals(httpRequest.getRemoteAddress()))
      {
      ipAllowed = true;
      }
    }
  if (!ipAllowed)
    {
    createAbortResponse().setError(403, "Forbidden");
    return;
    }

  // Authorization is checked only if both user name and password are set.
  if ((args[0].length() > 0) && (args[1].length() > 0))
    {
    // user and password as the exec agent reads them from -auth
    String username = "", password = "";
    String authorization = httpRequest.getHeaderField("Authorization");
    // The scheme is matched case-insensitively. A missing header or another scheme leaves both
    // empty, which never match the set values, so the answer is 401.
    if ((authorization != null) && authorization.regionMatches(true, 0, "Basic ", 0, 6))
      {
      StringTokenizer stok = new StringTokenizer(new Base64Decoder(authorization.substring(6).trim()).processString(), ":");
      if (stok.hasMoreTokens()) username = stok.nextToken();
      if (stok.hasMoreTokens()) password = stok.nextToken();
      }
    if (!username.equals(args[0]) || !password.equals(args[1]))
      {
      HttpResponse abortResponse = createAbortResponse();
      abortResponse.setError(401, "Unauthorized");
      abortResponse.addHeaderField("WWW-Authenticate", "Basic realm=\"Exec Agent\"");
      }
    }
  }

public void filterResponse(HttpRequest httpRequest, HttpResponse httpResponse) throws Exception
  {
  // the response goes out as the page made it
  }
}
