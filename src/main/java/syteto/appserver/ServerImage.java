package syteto.appserver;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * An image drawn on the server, pixel by pixel, in a current "default colour", and sent as GIF.
 * Text is drawn with three built-in bitmap fonts (no AWT fonts needed); (x,y) of a text is the
 * top left corner of its first character cell. Parts of the image can be made clickable: the
 * areas are handed out as an HTML client-side image map by getMap(name).
 */
public class ServerImage {

	/* Glyphs of the characters 32..126, 8 rows each, two hex digits a row, leftmost pixel in the
	   highest bit. FONT5: 5 pixels wide, capitals in rows 0..6, descenders in row 7. */
	private static final byte[] FONT5 = decodeFont(
		"000000000000000004040404040004000A0A0A00000000000A0A1F0A1F0A0A00" +
		"040F140E051E040018190204081303000C12140815120D000404080000000000" +
		"020408080804020008040202020408000004150E150400000004041F04040000" +
		"00000000000C04080000001F0000000000000000000C0C000001020408100000" +
		"0E11131519110E00040C040404040E000E11010204081F001F02040201110E00" +
		"02060A121F0202001F101E0101110E000608101E11110E001F01020408080800" +
		"0E11110E11110E000E11110F01020C00000C0C000C0C0000000C0C000C040800" +
		"020408100804020000001F001F00000008040201020408000E11010204000400" +
		"0E11010D15150E000E11111F111111001E11111E11111E000E11101010110E00" +
		"1C12111111121C001F10101E10101F001F10101E101010000E11101711110F00" +
		"1111111F111111000E04040404040E000702020202120C001112141814121100" +
		"1010101010101F00111B15151111110011111915131111000E11111111110E00" +
		"1E11111E101010000E11111115120D001E11111E141211000F10100E01011E00" +
		"1F040404040404001111111111110E0011111111110A04001111111515150A00" +
		"11110A040A11110011110A04040404001F01020408101F000E08080808080E00" +
		"00100804020100000E02020202020E00040A110000000000000000000000001F" +
		"080400000000000000000E010F110F001010161911111E0000000E1010110E00" +
		"01010D1311110F0000000E111F100E000609081C0808080000000F11110F010E" +
		"101016191111110004000C0404040E000200060202120C001010121418141200" +
		"0C04040404040E0000001A1515111100000016191111110000000E1111110E00" +
		"00001E11111E101000000F11110F0101000016191010100000000E100E011E00" +
		"08081C08080906000000111111130D0000001111110A04000000111115150A00" +
		"0000110A040A110000001111110F010E00001F0204081F000204040804040200" +
		"0404040404040400080404020404080000000D1200000000");

	/* FONT8: 8 pixels wide, bold strokes, capitals in rows 0..6, descenders in row 7. */
	private static final byte[] FONT8 = decodeFont(
		"000000000000000030787830300030006C6C6C00000000006C6CFE6CFE6C6C00" +
		"307CC0780CF83000C6CC183060CC8C00386C3876DCCC76003030600000000000" +
		"18306060603018006030181818306000006C38FE386C0000003030FC30300000" +
		"0000000000303060000000FC000000000000000000303000060C183060C08000" +
		"7CC6CED6E6C67C00307030303030FC0078CC0C3860CCFC0078CC0C380CCC7800" +
		"1C3C6CCCFE0C1E00FCC0F80C0CCC78003860C0F8CCCC7800FCCC0C1830303000" +
		"78CCCC78CCCC780078CCCC7C0C18700000303000303000000030300030306000" +
		"183060C0603018000000FC00FC0000006030180C1830600078CC0C1830003000" +
		"7CC6DEDEDCC078003078CCCCFCCCCC00FC66667C6666FC003C66C0C0C0663C00" +
		"F86C6666666CF800FE6268786862FE00FE6268786860F0003C66C0C0CE663E00" +
		"CCCCCCFCCCCCCC0078303030303078001E0C0C0CCCCC7800E6666C786C66E600" +
		"F06060606266FE00C6EEFEFED6C6C600C6E6F6DECEC6C600386CC6C6C66C3800" +
		"FC66667C6060F00078CCCCCCDC781C00FC66667C6C66E60078CCE0701CCC7800" +
		"FCB4303030307800CCCCCCCCCCCC7800CCCCCCCCCC783000C6C6C6D6FEEEC600" +
		"C6C66C386CC6C600CCCCCC7830307800FE0C183060C0FE007860606060607800" +
		"C06030180C060200781818181818780010386CC60000000000000000000000FF" +
		"30301800000000000000780C7CCC7600E060607C6666DC00000078CCC0CC7800" +
		"1C0C0C7CCCCC7600000078CCFCC07800386C60F06060F000000076CCCC7C0CF8" +
		"E0606C766666E60030007030303078000C001C0C0C0CCC78E060666C786CE600" +
		"70303030303078000000CCFEFED6C6000000F8CCCCCCCC00000078CCCCCC7800" +
		"0000DC66667C60F0000076CCCC7C0C1E0000DC766060F00000007CC0780CF800" +
		"10307C30303418000000CCCCCCCC76000000CCCCCC7830000000C6D6FEFE6C00" +
		"0000C66C386CC6000000CCCCCC7C0CF80000FC983064FC001C3030E030301C00" +
		"3030303030303000E018180E1818E00076DC000000000000");

	private final String imageName;
	private final int width;
	private final int height;
	/**
	 * Stored row by row, with pixel (x,y) at y * width + x, each entry the rgb of a
	 * ServerImageColor.
	 */
	private final int[] pixels;
	private ServerImageColor defaultColor = ServerImageColor.black();
	/**
	 * AREA tags, kept in the order they are added.
	 */
	private final Vector mapEntries = new Vector();

	public ServerImage(String imageName, int width, int height, ServerImageColor background) {
		this.imageName = imageName;
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		java.util.Arrays.fill(pixels, background.rgb);
	}

	/**
	 * Two hex digits make a byte and eight bytes make a glyph, so the glyph of c starts at (c -
	 * 32) * 8.
	 */
	private static byte[] decodeFont(String hex) {
		byte[] font = new byte[hex.length() / 2];
		for (int i = 0; i < font.length; i++)
			font[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return font;
	}

	public String getImageName() {
		return imageName;
	}

	public void setDefaultColor(ServerImageColor color) {
		defaultColor = color;
	}

	public ServerImageColor getDefaultColor() {
		return defaultColor;
	}

	// ---- drawing in the default colour; what lies outside the image is left out ----

	public void drawPoint(int x, int y) {
		if (x >= 0 && y >= 0 && x < width && y < height)
			pixels[y * width + x] = defaultColor.rgb;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// Bresenham's line, with one error term for both axes; dy is negative. Both ends are drawn
		// in any direction, e.g. (0,0) to (3,1) gives (0,0), (1,0), (2,1), (3,1).
		int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			// Off-image points are dropped one by one, so a long line outside the image still
			// steps through all its pixels.
			drawPoint(x1, y1);
			if (x1 == x2 && y1 == y2)
				return;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	/** The outline from (x,y) to (x+w,y+h), as java.awt.Graphics draws it. */
	public void drawRect(int x, int y, int w, int h) {
		// Covers w + 1 by h + 1 pixels.
		drawLine(x, y, x + w, y);
		drawLine(x, y + h, x + w, y + h);
		drawLine(x, y, x, y + h);
		drawLine(x + w, y, x + w, y + h);
	}

	/** w x h pixels from (x,y). */
	public void fillRect(int x, int y, int w, int h) {
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				drawPoint(i, j);
	}

	/** A one pixel frame along the edges of the image. */
	public void drawImageBorder(ServerImageColor color) {
		ServerImageColor old = defaultColor;
		defaultColor = color;
		// Using width - 1 and height - 1 puts the frame on the last column and row.
		drawRect(0, 0, width - 1, height - 1);
		defaultColor = old;
	}

	/** A 7x7 arrow head pointing right, (x,y) its top left corner. */
	public void drawXarrow(int x, int y) {
		for (int c = 0; c < 7; c++) {
			// Column c is 2 * half + 1 pixels tall: 7 at c = 0, down to 1 at the tip (x+6, y+3).
			int half = (6 - c) / 2;
			drawLine(x + c, y + 3 - half, x + c, y + 3 + half);
		}
	}

	/** A 7x7 arrow head pointing up, (x,y) its top left corner. */
	public void drawYarrow(int x, int y) {
		for (int r = 0; r < 7; r++) {
			// Row r is 2 * half + 1 pixels wide: 1 at the tip (x+3, y), up to 7 at r = 6.
			int half = r / 2;
			drawLine(x + 3 - half, y + r, x + 3 + half, y + r);
		}
	}

	/** A 5x5 star centred on (x,y). */
	public void draw5x5Star(int x, int y) {
		drawLine(x - 2, y, x + 2, y);
		drawLine(x, y - 2, x, y + 2);
		drawLine(x - 2, y - 2, x + 2, y + 2);
		drawLine(x - 2, y + 2, x + 2, y - 2);
	}

	/** A 9x9 star centred on (x,y): eight rays around a filled 3x3 core. */
	public void draw9x9Star(int x, int y) {
		draw5x5Star(x, y);
		fillRect(x - 1, y - 1, 3, 3);
		drawLine(x - 4, y, x + 4, y);
		drawLine(x, y - 4, x, y + 4);
		drawLine(x - 3, y - 3, x + 3, y + 3);
		drawLine(x - 3, y + 3, x + 3, y - 3);
	}

	// ---- text ----

	/** 5x7 glyphs, 6 pixels a character; a letter with a descender is raised into the 7 rows. */
	public void draw5x7Text(String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphOffset(text.charAt(i));
			// A glyph with pixels in row 7 is drawn from row 1, so its rows 1 to 7 fill the 7
			// drawn rows and row 0 is left out.
			int first = FONT5[glyph + 7] != 0 ? 1 : 0;
			drawGlyph(FONT5, glyph + first, 7, 5, x + 6 * i, y);
		}
	}

	/** 5x7 text in the colour fg on a box of the colour bg; the default colour stays. */
	public void draw5x7Text(String text, int x, int y, ServerImageColor fg, ServerImageColor bg) {
		ServerImageColor old = defaultColor;
		defaultColor = bg;
		// The box extends one pixel around the text: columns x-1 to x+6n-1 for n characters, and
		// rows y-1 to y+7.
		fillRect(x - 1, y - 1, get5x7TextWidth(text) + 1, 9);
		defaultColor = fg;
		draw5x7Text(text, x, y);
		defaultColor = old;
	}

	/** As draw5x7Text with fg and bg, and the box becomes a clickable area of the image map. */
	public void draw5x7TextMap(String text, int x, int y, String href, String target, String title, ServerImageColor fg, ServerImageColor bg) {
		draw5x7Text(text, x, y, fg, bg);
		// The same box as the fill, given as inclusive RECT corners.
		addRectMapEntry(x - 1, y - 1, x + get5x7TextWidth(text) - 1, y + 7, href, target, title);
	}

	/** The same glyphs in a 6x8 cell, with descenders in the 8th row. */
	public void draw6x8Text(String text, int x, int y) {
		for (int i = 0; i < text.length(); i++)
			drawGlyph(FONT5, glyphOffset(text.charAt(i)), 8, 5, x + 6 * i, y);
	}

	/** Bold 8x8 glyphs, 8 pixels a character. */
	public void draw8x8Text(String text, int x, int y) {
		for (int i = 0; i < text.length(); i++)
			drawGlyph(FONT8, glyphOffset(text.charAt(i)), 8, 8, x + 8 * i, y);
	}

	/** 5x7 text turned by 90 degrees, read from bottom to top; (x,y) is the bottom left corner. */
	void draw5x7TextUp(String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphOffset(text.charAt(i));
			int first = FONT5[glyph + 7] != 0 ? 1 : 0;
			for (int r = 0; r < 7; r++)
				for (int c = 0; c < 5; c++)
					if ((FONT5[glyph + first + r] & (0x10 >> c)) != 0)
						drawPoint(x + r, y - 6 * i - c);
		}
	}

	public int get5x7TextWidth(String text) {
		return 6 * text.length();
	}

	public int get6x8TextWidth(String text) {
		return 6 * text.length();
	}

	public int get8x8TextWidth(String text) {
		return 8 * text.length();
	}

	/** Characters without a glyph are drawn as '?'. */
	private static int glyphOffset(char c) {
		// Anything outside printable ASCII, including every non-ASCII char, is drawn as '?'.
		if (c < 32 || c > 126)
			c = '?';
		// E.g. 'A' (65) starts at byte (65 - 32) * 8 = 264.
		return (c - 32) * 8;
	}

	private void drawGlyph(byte[] font, int offset, int rows, int glyphWidth, int x, int y) {
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < glyphWidth; c++)
				if ((font[offset + r] & (1 << (glyphWidth - 1 - c))) != 0)
					drawPoint(x + c, y + r);
	}

	// ---- client-side image map ----

	/** A clickable polygon; target and title may be null. */
	public void addPolyMapEntry(int[] x, int[] y, String href, String target, String title) {
		StringBuffer coords = new StringBuffer();
		for (int i = 0; i < x.length; i++)
			coords.append(i == 0 ? "" : ",").append(x[i]).append(',').append(y[i]);
		addMapEntry("POLY", coords.toString(), href, target, title);
	}

	void addRectMapEntry(int left, int top, int right, int bottom, String href, String target, String title) {
		addMapEntry("RECT", left + "," + top + "," + right + "," + bottom, href, target, title);
	}

	private void addMapEntry(String shape, String coords, String href, String target, String title) {
		// href must not be null; only target and title are checked for null.
		StringBuffer area = new StringBuffer("<AREA SHAPE=" + shape + " COORDS=\"" + coords + "\" HREF=\"" + toAttribute(href) + "\"");
		if (target != null)
			area.append(" TARGET=\"" + toAttribute(target) + "\"");
		if (title != null)
			area.append(" TITLE=\"" + toAttribute(title) + "\" ALT=\"" + toAttribute(title) + "\"");
		mapEntries.addElement(area.append(">").toString());
	}

	/**
	 * Escapes the characters that could end or break a double-quoted HTML attribute value.
	 */
	private static String toAttribute(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '"')
				sb.append("&quot;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** The image map of all clickable areas, to be written after <IMG ... USEMAP="#mapName">. */
	public String getMap(String mapName) {
		StringBuffer map = new StringBuffer("<MAP NAME=\"" + toAttribute(mapName) + "\">\n");
		for (int i = 0; i < mapEntries.size(); i++)
			map.append(mapEntries.elementAt(i)).append('\n');
		return map.append("</MAP>\n").toString();
	}

	// ---- output ----

	/** The image as GIF, with a palette of the colours used (past 256 colours the nearest one). */
	public byte[] getImageBytes() throws IOException {
		// Colours enter the palette in the order they are first met, scanning rows from the top.
		int[] palette = new int[256];
		int colors = 0;
		byte[] indexes = new byte[pixels.length];
		java.util.Hashtable indexOfColor = new java.util.Hashtable();
		for (int i = 0; i < pixels.length; i++) {
			Integer key = new Integer(pixels[i]);
			Integer index = (Integer) indexOfColor.get(key);
			if (index == null) {
				// Past 256 distinct colours, a new colour takes the nearest of the 256 already
				// present, and that choice is remembered for its later pixels.
				if (colors < palette.length) {
					palette[colors] = pixels[i];
					index = new Integer(colors++);
				} else {
					index = new Integer(nearest(palette, pixels[i]));
				}
				indexOfColor.put(key, index);
			}
			// Indexes 128 to 255 become negative bytes; the indexed raster reads the bits back as
			// unsigned.
			indexes[i] = (byte) index.intValue();
		}
		byte[] r = new byte[colors], g = new byte[colors], b = new byte[colors];
		for (int i = 0; i < colors; i++) {
			// The byte casts keep the low 8 bits of each channel, dropping anything above red.
			r[i] = (byte) (palette[i] >> 16);
			g[i] = (byte) (palette[i] >> 8);
			b[i] = (byte) palette[i];
		}
		// Finds the smallest bit count with 2^bits >= colors, at least 1: e.g. 3 colours need 2
		// bits and 256 need 8.
		int bits = 1;
		while ((1 << bits) < colors)
			bits++;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(bits, colors, r, g, b));
		image.getRaster().setDataElements(0, 0, width, height, indexes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", out);
		return out.toByteArray();
	}

	private static int nearest(int[] palette, int rgb) {
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			int dr = ((palette[i] >> 16) & 255) - ((rgb >> 16) & 255);
			int dg = ((palette[i] >> 8) & 255) - ((rgb >> 8) & 255);
			int db = (palette[i] & 255) - (rgb & 255);
			// Uses squared distance in RGB; on a tie the lowest index stays. The largest sum, 3 *
			// 255^2, fits even in an int.
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}
}
