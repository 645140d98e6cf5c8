package syteto.femtowebserver.httpd;

/**
 * A server side include: the tag "<!-- @a.b.C(arg, ...) -->" of an html page runs the class a.b.C,
 * whose returned text is put into the page.
 */
public interface HttpdSssiInterface{

	/**
	 * args are the values inside the tag's parentheses; the returned text replaces the tag.
	 */
	String execute(String[] args, HttpRequest request, HttpdProperties properties) throws Exception;
}
