package syteto.femtowebserver.httpd;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The sessions of a web server by id. The table itself is the lock of all its methods.
 */
public class HttpdSessionHashtable extends Hashtable{

	public synchronized HttpdSession getSession(String id){
		return (HttpdSession)get(id);
	}

	public synchronized void addSession(String id, HttpdSession session){
		put(id, session);
	}

	/**
	* drop sessions without a request during the last minutes
	*/
	public synchronized void dropInactiveSessions(int minutes){
		dropSessions(minutes, false);
	}

	/**
	* drop sessions created more than minutes ago
	*/
	public synchronized void dropLongSessions(int minutes){
		dropSessions(minutes, true);
	}

	/**
	 * Not synchronized itself: it is only called from the synchronized drop methods, which hold
	 * the table lock.
	 */
	private void dropSessions(int minutes, boolean sinceCreation){
		// Long arithmetic keeps large minutes from overflowing; 30 gives a limit 1,800,000 ms
		// before now.
		long limit = System.currentTimeMillis() - minutes * 60000L;
		for (Iterator it = values().iterator(); it.hasNext();){
			HttpdSession session = (HttpdSession)it.next();
			// Strictly older than the limit is dropped.
			if ((sinceCreation ? session.creationTime : session.lastAccessTime) < limit){
				// Removing through the iterator lets the table shrink during the walk.
				it.remove();
			}
		}
	}
}
