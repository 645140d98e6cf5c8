package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;

/**
 * GUI settings that the browser keeps as cookies.
 */
public class ServerCookie
{
	/** name of the cookie with the background colour of the GUI's pages */
	public static final String BG_COLOR_COOKIE = "prxBgColor";

	/**
	 * @return the background colour of the pages, RRGGBB; white if the cookie does not set one
	 */
	public static String getBgColor(HttpRequest request)
	{
		String color = request.getCookieValue(BG_COLOR_COOKIE);
		if (color == null || !color.matches("[0-9A-Fa-f]{6}"))
			return "FFFFFF";
		return color.toUpperCase();
	}
}
