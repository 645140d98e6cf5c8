package syteto.femtowebserver.httpd;

/**
 * A page of the web server: the url /a/b/C runs the class a.b.C, which must implement this
 * interface and have a public no-arg constructor.
 */
public interface HttpdWebletInterface{

	/**
	 * An exception thrown here is answered with 500.
	 */
	void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception;
}
