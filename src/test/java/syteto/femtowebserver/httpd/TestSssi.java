/*
 * Joins the include's arguments with | between "[HELLO " and "]", so an include without arguments
 * gives "[HELLO ]".
 */
package syteto.femtowebserver.httpd;

/**
 * Test sssi: "[HELLO arg|arg]".
 */
public class TestSssi implements HttpdSssiInterface{

	public String execute(String[] args, HttpRequest request, HttpdProperties properties) throws Exception{
		StringBuffer sb = new StringBuffer("[HELLO ");
		for (int i = 0; i < args.length; i++){
			sb.append((i > 0) ? "|" : "").append(args[i]);
		}
		return sb.append("]").toString();
	}
}
