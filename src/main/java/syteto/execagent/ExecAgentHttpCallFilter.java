package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;

/**
  * Installed when the exec agent serves http without -webserver: only the exec agent calls and the
  * service provider page are served, any other request is answered with 404.
  */
public class ExecAgentHttpCallFilter extends HttpdFilter
{
public void filterRequest(HttpRequest httpRequest, HttpResponse httpResponse) throws Exception
  {
  String path = httpRequest.getRequest();
  // Only these two paths pass. The comparison is exact and case-sensitive.
  if (!path.equals(ExecAgentHttpCall.CALL_PATH) && !path.equals("/syteto/execagent/ExecAgentServiceProviderWeblet"))
    {
    createAbortResponse().setError(404, "Not Found");
    }
  }

public void filterResponse(HttpRequest httpRequest, HttpResponse httpResponse) throws Exception
  {
  // the response goes out as the page made it
  }
}
