package syteto.webadmininterface;

import syteto.femtowebserver.filter.HttpSessionCookieHandler;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdSession;

/**
 * Gives every browser session of the GUI its WebUserContext, kept in the session (see
 * HttpSessionCookieHandler).
 */
public class WebUserContextFilter extends HttpSessionCookieHandler
{
	public static final String WEB_USER_CONTEXT = "webUserContext";

	public WebUserContextFilter()
	{
	}

	public void filterRequest(HttpRequest request, HttpResponse response) throws Exception
	{
		// The session cookie handling runs first; the lines below rely on request.getSession()
		// then being non-null.
		super.filterRequest(request, response);
		HttpdSession session = request.getSession();
		// Locked so that two parallel requests of one session do not each create a context and one
		// replace the other.
		synchronized (session)
		{
			if (session.getAttribute(WEB_USER_CONTEXT) == null)
				session.setAttribute(WEB_USER_CONTEXT, new WebUserContext());
		}
	}

	/**
	 * @return the context of the request's session; a new one if the request has no session
	 */
	public static WebUserContext getWebUserContext(HttpRequest request)
	{
		HttpdSession session = request.getSession();
		WebUserContext context = (session == null) ? null : (WebUserContext) session.getAttribute(WEB_USER_CONTEXT);
		// A fresh context is not stored, so changes made to it end with the request.
		return (context == null) ? new WebUserContext() : context;
	}
}
