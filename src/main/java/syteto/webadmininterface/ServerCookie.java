package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;

/**
 * GUI settings that the browser keeps as cookies.
 */
public class ServerCookie
{
	/** name of the cookie with the background colour of the GUI's pages */
	public static final String BG_COLOR_COOKIE = "prxBgColor";

	/** name of the cookie that switches the throughput diagrams of the recorded pages on ("1") */
	public static final String THROUGHPUT_DIAGRAM_COOKIE = "prxThroughputDiagram";

	/**
	 * @return the background colour of the pages, RRGGBB; white if the cookie does not set one
	 */
	public static String getBgColor(HttpRequest request)
	{
		String color = request.getCookieValue(BG_COLOR_COOKIE);
		// Anything but exactly six hex digits falls back to white, e.g. "#FF8800" or "FFF".
		// "ff8800" gives "FF8800".
		if (color == null || !color.matches("[0-9A-Fa-f]{6}"))
			return "FFFFFF";
		return color.toUpperCase();
	}

	/**
	 * @return true if the recorded session shows a throughput diagram per page; off unless the
	 * cookie sets it
	 */
	public static boolean throughputDiagramEnabled(HttpRequest request)
	{
		// A missing cookie and any value other than exactly "1" mean off.
		return "1".equals(request.getCookieValue(THROUGHPUT_DIAGRAM_COOKIE));
	}
}
