package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;

/**
 * Logs every request and response of the GUI's web server (WebAdmin -debug).
 */
public class HttpDebugFilter extends HttpdFilter
{
	public HttpDebugFilter()
	{
	}

	/**
	 * This filter changes nothing itself; it only calls dump() on the request and on the response.
	 */
	public void filterRequest(HttpRequest request, HttpResponse response) throws Exception
	{
		request.dump();
	}

	public void filterResponse(HttpRequest request, HttpResponse response) throws Exception
	{
		response.dump();
	}
}
