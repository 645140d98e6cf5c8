package syteto.appserver;

/**
 * An RGB colour of a server-side drawn image. toString() gives the colour as six hex digits
 * "RRGGBB" (without '#'), which the constructor parses back, so a colour can travel in a URL
 * parameter and be written into HTML as "#"+color.
 */
public class ServerImageColor {

	final int rgb;

	/**
	 * @param rrggbb six hex digits, a leading '#' is allowed; anything else gives black
	 */
	public ServerImageColor(String rrggbb) {
		int value = 0;
		try {
			// Only the low 24 bits are kept, so "1ABCDEF" gives ABCDEF. A null string throws
			// NullPointerException, which is not caught.
			value = Integer.parseInt(rrggbb.startsWith("#") ? rrggbb.substring(1) : rrggbb, 16) & 0xFFFFFF;
		} catch (NumberFormatException e) {
		}
		rgb = value;
	}

	public String toString() {
		// The 0x1000000 bit forces seven hex digits so that leading zeros survive: rgb 0xFF gives
		// "10000FF", then "0000FF".
		String hex = Integer.toHexString(0x1000000 | rgb).toUpperCase();
		return hex.substring(1);
	}

	public static ServerImageColor black() {
		return new ServerImageColor("000000");
	}

	public static ServerImageColor white() {
		return new ServerImageColor("FFFFFF");
	}

	public static ServerImageColor red() {
		return new ServerImageColor("FF0000");
	}

	public static ServerImageColor blue() {
		return new ServerImageColor("0000FF");
	}

	public static ServerImageColor forestgreen() {
		return new ServerImageColor("228B22");
	}

	/** background of the diagrams */
	public static ServerImageColor prxLightgrey() {
		return new ServerImageColor("E8E8E8");
	}

	/** background of table headers beside the diagrams */
	public static ServerImageColor prxLightBlueImageBg() {
		return new ServerImageColor("D4E0EE");
	}

	/** background of cells that show a failure */
	public static ServerImageColor prxFailure() {
		return new ServerImageColor("FFB4B4");
	}

	/** text of the free edition banner across a diagram */
	public static ServerImageColor freeEditionText() {
		return new ServerImageColor("A0A0A0");
	}
}
