package syteto.femtowebserver.httpd;

import java.util.Hashtable;

/**
 * A browser session, found again by its id (see filter.HttpSessionCookieHandler). Holds named
 * values for the pages of the session.
 */
public class HttpdSession{

	private String id = null;
	private String remoteAddress = null;
	private String requestLine = null;
	/**
	 * A Hashtable, so a null name or value throws NullPointerException.
	 */
	private Hashtable attributes = new Hashtable();

	/**
	 * Milliseconds, package-private so HttpdSessionHashtable can drop sessions by them.
	 */
	long creationTime;
	long lastAccessTime;

	/**
	* @param requestLine method and request of the last access
	*/
	public HttpdSession(String id, String remoteAddress, String requestLine){
		this.id = id;
		creationTime = System.currentTimeMillis();
		// lastAccessTime starts at about the creation time.
		updateLastAccess(remoteAddress, requestLine);
	}

	/**
	 * Synchronized so address, request line and time change together.
	 */
	public synchronized void updateLastAccess(String remoteAddress, String requestLine){
		this.remoteAddress = remoteAddress;
		this.requestLine = requestLine;
		lastAccessTime = System.currentTimeMillis();
	}

	public String getId(){
		return id;
	}

	public Object getAttribute(String name){
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value){
		attributes.put(name, value);
	}
}
