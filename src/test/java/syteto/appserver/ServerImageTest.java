/*
 * Checks ServerImage through its GIF output, decoded by ImageIO. It covers clipped lines and
 * rectangles, the hex form of ServerImageColor, the advance widths and covered rows of the three
 * bitmap fonts, and the HTML image map built from polygon and text areas. decode and rgb also
 * serve ServerImageChartTest.
 */
package syteto.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ServerImageTest {

	static BufferedImage decode(ServerImage image) throws Exception {
		// Reads the encoded GIF bytes, so the tests check the real output rather than the drawing
		// calls.
		return ImageIO.read(new ByteArrayInputStream(image.getImageBytes()));
	}

	static int rgb(BufferedImage image, int x, int y) {
		// Drops the alpha byte so pixels compare with plain 0xRRGGBB values.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void gifHasTheSizeAndThePixelsDrawn() throws Exception {
		ServerImage image = new ServerImage("test", 40, 30, new ServerImageColor("E8E8E8"));
		image.drawImageBorder(ServerImageColor.black());
		image.setDefaultColor(ServerImageColor.red());
		image.fillRect(10, 10, 3, 2);
		image.drawLine(-5, 20, 100, 20);
		BufferedImage gif = decode(image);
		assertEquals(40, gif.getWidth());
		assertEquals(30, gif.getHeight());
		assertEquals(0x000000, rgb(gif, 0, 0));
		assertEquals(0x000000, rgb(gif, 39, 29));
		assertEquals(0xFF0000, rgb(gif, 12, 11));
		// fillRect(10,10,3,2) covers x 10 to 12 and y 10 to 11; the pixels just past its width and
		// its height keep the background.
		assertEquals(0xE8E8E8, rgb(gif, 13, 11));
		assertEquals(0xE8E8E8, rgb(gif, 12, 12));
		// The line from x -5 to 100 is clipped to the image; x 1 and 38 lie just inside the black
		// border.
		assertEquals(0xFF0000, rgb(gif, 1, 20));
		assertEquals(0xFF0000, rgb(gif, 38, 20));
	}

	@Test
	public void colorTravelsAsSixHexDigits() {
		assertEquals("0000FF", ServerImageColor.blue().toString());
		// Lower-case hex is accepted and written back in upper case.
		assertEquals("12AB0F", new ServerImageColor(new ServerImageColor("12ab0f").toString()).toString());
		// Text that is no colour gives black.
		assertEquals("000000", new ServerImageColor("no colour").toString());
	}

	/* the rows a text of the font covers, drawn at (2,3) */
	private static boolean[] rowsUsed(int font, String text) throws Exception {
		// Any black pixel counts as text, and a black pixel left of x 2, where the text starts,
		// fails the test.
		ServerImage image = new ServerImage("text", 60, 20, ServerImageColor.white());
		if (font == 5)
			image.draw5x7Text(text, 2, 3);
		else if (font == 6)
			image.draw6x8Text(text, 2, 3);
		else
			image.draw8x8Text(text, 2, 3);
		BufferedImage gif = decode(image);
		boolean[] rows = new boolean[20];
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 60; x++)
				if (rgb(gif, x, y) == 0) {
					rows[y] = true;
					assertTrue("pixel left of the text", x >= 2);
				}
		return rows;
	}

	@Test
	public void textWidthsAndHeightsOfTheThreeFonts() throws Exception {
		ServerImage image = new ServerImage("text", 1, 1, ServerImageColor.white());
		// The 5x7 and 6x8 fonts both advance 6 pixels per character; 8x8 advances 8.
		assertEquals(30, image.get5x7TextWidth("12345"));
		assertEquals(30, image.get6x8TextWidth("12345"));
		assertEquals(40, image.get8x8TextWidth("12345"));
		// 5x7 keeps a descender inside the 7 rows, 6x8 puts it into the 8th row
		boolean[] rows5 = rowsUsed(5, "Tg");
		// Drawn at y 3, the 5x7 text covers rows 3 to 9 only.
		assertTrue(rows5[3] && rows5[9]);
		assertFalse(rows5[2] || rows5[10]);
		boolean[] rows6 = rowsUsed(6, "Tg");
		// The 6x8 descender reaches row 10, the eighth row from 3, and no further.
		assertTrue(rows6[10]);
		assertFalse(rows6[11]);
		boolean[] rows8 = rowsUsed(8, "Jy");
		// For 8x8, J and y cover rows 3 to 10, never row 11.
		assertTrue(rows8[3] && rows8[10]);
		assertFalse(rows8[11]);
	}

	@Test
	public void mapHoldsPolygonAndTextAreas() {
		ServerImage image = new ServerImage("map", 100, 50, ServerImageColor.white());
		image.addPolyMapEntry(new int[] { 10, 14, 10 }, new int[] { 6, 10, 14 }, "javascript:Popup('k1')", null, "9 users");
		image.draw5x7TextMap("42", 20, 30, "/details?key=1&action=a", "_blank", "say \"42\"", ServerImageColor.red(), ServerImageColor.white());
		// Polygon points are written as x,y pairs, and a null target leaves TARGET out. The text
		// rectangle starts one pixel left of and above the text position, at (19,29). & and quotes
		// in the link and title become &amp; and &quot;.
		assertEquals("<MAP NAME=\"curve\">\n"
				+ "<AREA SHAPE=POLY COORDS=\"10,6,14,10,10,14\" HREF=\"javascript:Popup('k1')\" TITLE=\"9 users\" ALT=\"9 users\">\n"
				+ "<AREA SHAPE=RECT COORDS=\"19,29,31,37\" HREF=\"/details?key=1&amp;action=a\" TARGET=\"_blank\" TITLE=\"say &quot;42&quot;\" ALT=\"say &quot;42&quot;\">\n"
				+ "</MAP>\n", image.getMap("curve"));
	}
}
