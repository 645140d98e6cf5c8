package syteto.femtowebserver.httpd;

import java.io.File;
import java.util.Vector;

/**
 * The settings of one web server (made through Httpd), shared by all its requests and handed to
 * every page, sssi and filter.
 */
public class HttpdProperties{

	/**
	 * One header line with its CRLF, written as is.
	 */
	public static final byte[] SERVER_HEADER_BYTES = "Server: femtowebserver\r\n".getBytes();

	// file name extension, content type
	private static final String[] MIME_MAPPING = {
		".html", "text/html", ".htm", "text/html", ".gif", "image/gif", ".jpg", "image/jpeg", ".jpeg", "image/jpeg",
		".png", "image/png", ".css", "text/css", ".js", "application/x-javascript", ".ico", "image/x-icon", ".txt", "text/plain"};

	/**
	 * Package-private fields, set through Httpd's setters.
	 */
	String welcomePage = "/index.html";
	String serverName = "127.0.0.1";
	int serverPort = 80;
	boolean restrictedMimeMapping = false;

	/**
	 * Parallel to filterArguments: the same index belongs to the same filter.
	 */
	private Vector filter = new Vector();
	private Vector filterArguments = new Vector();
	/**
	 * Parallel to diskDirectory, in the order added.
	 */
	private Vector diskWebPrefix = new Vector();
	private Vector diskDirectory = new Vector();

	private HttpdSessionHashtable sessionHashtable = new HttpdSessionHashtable();

	HttpdProperties(){
	}

	/**
	* @return the class names of the filters, in the order they run
	*/
	Vector getAllFilter(){
		return filter;
	}

	/**
	* @return the String[] arguments of each filter, by the index of getAllFilter()
	*/
	Vector getAllFilterArguments(){
		return filterArguments;
	}

	public HttpdSessionHashtable getSessionHashtable(){
		return sessionHashtable;
	}

	synchronized void addFilter(String className, String[] args){
		filter.addElement(className);
		filterArguments.addElement(args);
	}

	void addDiskDirectoryPath(String webPrefix, String dirPath){
		diskWebPrefix.addElement(webPrefix);
		diskDirectory.addElement(dirPath);
	}

	/**
	* @return the file that a request path names below a disk directory path, null if the path is
	*         below none
	*/
	File getDiskFile(String path){
		for (int i = 0; i < diskWebPrefix.size(); i++){
			// The '/' makes "/Reports" match "/Reports/a.html" but not "/ReportsOld/a.html"; the
			// first prefix added that matches wins.
			String prefix = diskWebPrefix.elementAt(i) + "/";
			if (path.startsWith(prefix)){
				// E.g. prefix "/Reports", directory "d", path "/Reports/x/a.html" gives File("d",
				// "x/a.html").
				return new File((String)diskDirectory.elementAt(i), path.substring(prefix.length()));
			}
		}
		return null;
	}

	/**
	* @return the content type of a file, null if it may not be served
	*/
	String getMimeType(String fileName){
		for (int i = 0; i < MIME_MAPPING.length; i += 2){
			// Suffix match, ignoring case: "PIC.JPG" gives "image/jpeg".
			if (fileName.toLowerCase().endsWith(MIME_MAPPING[i])){
				return MIME_MAPPING[i + 1];
			}
		}
		// An unknown extension is refused only with restricted mapping.
		return restrictedMimeMapping ? null : "application/octet-stream";
	}
}
