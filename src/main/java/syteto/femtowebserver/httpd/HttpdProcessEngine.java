package syteto.femtowebserver.httpd;

import syteto.femtowebserver.lib.Stdout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Answers one request: "/" is the welcome page; a path below a disk directory path is a file of
 * that directory; a path whose last part has a '.' is a file of the class path; any other path
 * /a/b/C runs the weblet a.b.C. Html files get their sssi tags expanded. Errors are answered
 * with 403, 404 or 500, never thrown.
 */
class HttpdProcessEngine{

	private HttpRequest httpRequest = null;
	private HttpResponse httpResponse = null;
	private HttpdProperties httpdProperties = null;

	HttpdProcessEngine(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties){
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.httpdProperties = httpdProperties;
	}

	void execute(){
		String path = httpRequest.getRequest();
		try{
			if (path.equals("/")){
				path = httpdProperties.welcomePage;
			}
			// Last part of the path: "/a/b/c.html" gives "c.html", "/a/b/C" gives "C".
			String fileName = path.substring(path.lastIndexOf('/') + 1);
			File diskFile = httpdProperties.getDiskFile(path);

			// Checked before any file or class is used: a path with ".." anywhere is answered 403.
			if (path.indexOf("..") >= 0){
				httpResponse.setError(403, "Forbidden");
			} else if ((diskFile == null) && (fileName.indexOf('.') < 0)){
				// No disk directory and no '.' in the last part: "/a/b/C" runs class "a.b.C".
				executeWeblet(path.substring(1).replace('/', '.'));
			} else if (httpdProperties.getMimeType(fileName) == null){
				// Only reached with restricted mime mapping; an unknown extension is then 404.
				httpResponse.setError(404, "Not Found");
			} else if (diskFile != null){
				// A missing file or a directory is passed as null and answered 404.
				sendFile(diskFile.isFile() ? new FileInputStream(diskFile) : null, httpdProperties.getMimeType(fileName));
			} else {
				// Resource names of the class path have no leading '/'.
				sendFile(ClassLoader.getSystemClassLoader().getResourceAsStream(path.substring(1)), httpdProperties.getMimeType(fileName));
			}
		} catch (Throwable t){
			// Throwable is caught, so class loading errors and weblet exceptions also become 500
			// and are not thrown on.
			httpResponse.setError(500, "Internal Server Error");
			if (Stdout.getLogStream() != null){
				Stdout.log("# *** 500 Internal Server Error ***");
				Stdout.log("# ", t);
			} else {
				System.out.println("500 Internal Server Error");
				t.printStackTrace();
			}
		}
		// Logged for every request, with the path after "/" was mapped to the welcome page.
		Stdout.log(httpRequest.getRemoteAddress() + " " + httpRequest.getMethod() + " " + path + " " + httpResponse.getStatus());
	}

	/**
	* @param in null: no such file
	*/
	private void sendFile(InputStream in, String mimeType) throws Exception{
		if (in == null){
			httpResponse.setError(404, "Not Found");
			return;
		}
		byte[] data;
		try{
			data = HttpdSssiEngine.loadResource(new BufferedInputStream(in));
		} finally {
			// Closed even when reading fails.
			in.close();
		}
		// Exact match, so ".html" and ".htm" files get sssi expansion, no other type.
		if (mimeType.equals("text/html")){
			data = new HttpdSssiEngine(httpRequest, data, httpdProperties).execute();
		}
		httpResponse.setContentType(mimeType);
		httpResponse.setContent(data);
	}

	private void executeWeblet(String className) throws Exception{
		Class webletClass = null;
		try{
			// A missing class leaves webletClass null and is answered 404, not 500.
			webletClass = ClassLoader.getSystemClassLoader().loadClass(className);
		} catch (ClassNotFoundException cnfe){
		}
		// A class that does not implement HttpdWebletInterface is also 404.
		if ((webletClass == null) || !HttpdWebletInterface.class.isAssignableFrom(webletClass)){
			httpResponse.setError(404, "Not Found");
			return;
		}
		((HttpdWebletInterface)webletClass.newInstance()).execute(httpRequest, httpResponse, httpdProperties);
	}
}
