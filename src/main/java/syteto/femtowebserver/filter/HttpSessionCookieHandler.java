package syteto.femtowebserver.filter;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilter;
import syteto.femtowebserver.httpd.HttpdSession;
import syteto.femtowebserver.httpd.HttpdSessionHashtable;

import java.security.SecureRandom;

public class HttpSessionCookieHandler extends HttpdFilter {
  
  public static final String SESSION_COOKIE_NAME = "FEMTO_SESS_ID";
 
  public static final int SESSION_TIMEOUT = 10;
  public static final int MAX_SESSION_TIME = 240;

  // source of unpredictable session ids
  private static final SecureRandom SESSION_RANDOM = new SecureRandom();

  public HttpSessionCookieHandler() {
  }

  public void filterRequest(HttpRequest request, HttpResponse response) throws Exception {

    HttpdSessionHashtable sessionHashtable = getHttpdProperties().getSessionHashtable();

    // check timeout for inactive sessions 

    int sessionTimeout = SESSION_TIMEOUT;
    // The first filter argument overrides the inactivity timeout and the second the maximum
    // session time; a non-numeric argument throws.
    if (getFilterArguments().length >= 1)
      sessionTimeout = Integer.valueOf(getFilterArguments()[0]);
    // Expired sessions are dropped before the lookup, so a cookie for an expired session leads to
    // a new session.
    sessionHashtable.dropInactiveSessions(sessionTimeout);

    // check max session time

    int maxSessionTime = MAX_SESSION_TIME;
    if (getFilterArguments().length >= 2)
      maxSessionTime = Integer.valueOf(getFilterArguments()[1]);
    sessionHashtable.dropLongSessions(maxSessionTime);

    // check session

    String sessionId = request.getCookieValue(SESSION_COOKIE_NAME);
    // Lookup and creation happen under the table lock so two requests cannot both miss and add
    // sessions for the same cookie.
    synchronized (sessionHashtable) { // lock session table while checking and setting session id
      HttpdSession session = null;
      if (sessionId != null) {
        session = sessionHashtable.getSession(sessionId);
      }   
      // no session cookie or session is not valid => create session and set cookie
      if ((sessionId == null) || (session == null)) {
        // The id joins two random 64-bit values in hex with the current time in milliseconds.
        String uniqueId = "" + Long.toHexString(SESSION_RANDOM.nextLong()) + Long.toHexString(SESSION_RANDOM.nextLong()) + System.currentTimeMillis();
        // Pauses the thread for 21 ms, which keeps the time part different between sessions
        // created one after another.
        Thread.currentThread().sleep(21); // make sure we'll get a new session id every time we create a session
        // The session records the client address and the request line, the method and request
        // joined by a space.
        session = new HttpdSession(uniqueId, request.getRemoteAddress(), request.getMethod() + " " + request.getRequest());
        sessionHashtable.addSession(uniqueId, session);
        request.setSession(session);
        response.setSession(session);
        // Transient cookie with path "/" and the SSL flag false.
        response.setTransientCookie(SESSION_COOKIE_NAME, uniqueId, "/", false);
      }   
      // else update session
      else {
        session.updateLastAccess(request.getRemoteAddress(), request.getMethod() + " " + request.getRequest());
        request.setSession(session);
        response.setSession(session);
      }
    }

  }

  public void filterResponse(HttpRequest request, HttpResponse response) throws Exception {
  }

}
