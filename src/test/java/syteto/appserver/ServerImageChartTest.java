/*
 * Checks the charts drawn into a ServerImage. It covers the rounding of a maximum to a raster
 * scale, and bar positions and heights read back from the decoded GIF together with the HTML map
 * of the bar links. It also checks the pie chart's reduction to its largest items, its recolouring
 * and its clockwise slice order. Pixels are read through the decode and rgb helpers of
 * ServerImageTest.
 */
package syteto.appserver;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ServerImageChartTest {

	@Test
	public void scaleRoundsUpTo125TimesPowerOfTen() {
		// Rounds up to the next 1, 2 or 5 times a power of ten: 3.456 to 5, 5.01 to 10, 101 to
		// 200, 0.03 to 0.05. A value already on the raster, like 2, stays, and 0 stays 0.
		assertEquals(5.0, ServerImageBarChart.rasterMaxScale_1_2_5_10(3.456), 1e-12);
		assertEquals(2.0, ServerImageBarChart.rasterMaxScale_1_2_5_10(2), 1e-12);
		assertEquals(10.0, ServerImageBarChart.rasterMaxScale_1_2_5_10(5.01), 1e-12);
		assertEquals(200.0, ServerImageBarChart.rasterMaxScale_1_2_5_10(101), 1e-12);
		assertEquals(0.05, ServerImageBarChart.rasterMaxScale_1_2_5_10(0.03), 1e-12);
		assertEquals(0.0, ServerImageBarChart.rasterMaxScale_1_2_5_10(0), 0);
	}

	@Test
	public void barsStandInTheirSlotsScaledToTheRasteredMaximum() throws Exception {
		ServerImage image = new ServerImage("bars", 120, 120, ServerImageColor.white());
		ServerImageBarChart chart = new ServerImageBarChart(image, 10, 10, 100, 100);
		chart.setMaxXunit(10);
		int series = chart.addSeries(null);
		chart.setOverallMaxValue(1.5f);
		assertEquals(1.5f, chart.getMaxValue(), 0);
		chart.addSeriesValue(series, 1f, null, "/url?i=0", null, "first");
		chart.addSeriesValue(series, 0.5f, null, ServerImageColor.red(), null, null, null);
		// Ten x units over 100 pixels make units 10 pixels wide. The offsets are the middle of
		// unit 0 (5), of unit 1 (15) and of units 0 and 1 together (10).
		assertEquals(5, chart.calcXscaleOffsetPix(0, 1));
		assertEquals(15, chart.calcXscaleOffsetPix(1, 1));
		assertEquals(10, chart.calcXscaleOffsetPix(0, 2));
		chart.drawBarChart();
		// scale 2: a value of 1 is 50 of 100 pixels high above the baseline y=110
		BufferedImage gif = ServerImageTest.decode(image);
		// The bar of slot 0 is centred at x 10 + 5 = 15. y 70 lies inside the bar, which runs from
		// y 60 to 110; y 60 is black at its top edge and y 59 is background.
		assertEquals(Integer.parseInt(ServerImageBarChartItemSeries.COLOR_LIST[0].toString(), 16), ServerImageTest.rgb(gif, 15, 70));
		assertEquals(0x000000, ServerImageTest.rgb(gif, 15, 60));
		assertEquals(0xFFFFFF, ServerImageTest.rgb(gif, 15, 59));
		// The 0.5 bar of slot 1, at x 25, is 25 pixels high, so its top is y 85: y 100 is red and
		// y 80 is background.
		assertEquals(0xFF0000, ServerImageTest.rgb(gif, 25, 100));
		assertEquals(0xFFFFFF, ServerImageTest.rgb(gif, 25, 80));
		// Only the first value has a URL, so the map holds one rectangle: x 12 to 17, y 60 (the
		// bar top) to 110 (the baseline).
		assertEquals("<MAP NAME=\"b\">\n<AREA SHAPE=RECT COORDS=\"12,60,17,110\" HREF=\"/url?i=0\" TITLE=\"first\" ALT=\"first\">\n</MAP>\n", image.getMap("b"));
	}

	@Test
	public void pieStripDownKeepsTheTopAndMergesTheRest() {
		ServerImagePieChart pie = new ServerImagePieChart(new ServerImage("pie", 50, 50, ServerImageColor.white()), 25, 25, 40, ServerImageColor.black());
		pie.addItem(10, "a");
		pie.addItem(40, ServerImageColor.red(), "b");
		pie.addItem(5, "c");
		pie.addItem(25, "d", "user");
		pie.addItem(20);
		assertEquals(40, pie.getMaxValue(), 1e-9);
		assertEquals(40, pie.getMaxPercent(), 1e-9);
		// Keeps b (40) and d (25) and merges a, c and the unnamed item, 10 + 5 + 20 = 35, into one
		// black item "other".
		pie.stripDownToTop(2, ServerImageColor.black(), "other");
		ServerImagePieChartItem[] items = pie.getItemList();
		assertEquals(3, items.length);
		assertEquals("b", items[0].getTextDescription());
		assertEquals("d", items[1].getTextDescription());
		assertEquals("other", items[2].getTextDescription());
		assertEquals(ServerImageColor.black().toString(), items[2].getColor().toString());
		assertEquals(35, items[2].value, 1e-9);
		pie.recolorSortWithFixedList();
		// Recolouring gives the largest item the first fixed colour and sorts by value again, so
		// "other" (35) now comes before d (25).
		assertEquals(ServerImageBarChartItemSeries.COLOR_LIST[0].toString(), pie.getItemList()[0].getColor().toString());
		assertEquals("other", pie.getItemList()[1].getTextDescription());
	}

	@Test
	public void pieSlicesFollowClockwiseFromTwelve() throws Exception {
		ServerImage image = new ServerImage("pie", 50, 50, ServerImageColor.white());
		ServerImagePieChart pie = new ServerImagePieChart(image, 25, 25, 40, ServerImageColor.black());
		pie.addItem(25, ServerImageColor.red());
		pie.addItem(75, ServerImageColor.blue());
		pie.drawPieChart(false);
		BufferedImage gif = ServerImageTest.decode(image);
		// The 25 % red slice starts at twelve o'clock and runs clockwise through the upper right
		// quarter. Blue covers the lower right and the upper left; the corner (2,2) lies outside
		// the pie.
		assertEquals(0xFF0000, ServerImageTest.rgb(gif, 35, 15));
		assertEquals(0x0000FF, ServerImageTest.rgb(gif, 35, 35));
		assertEquals(0x0000FF, ServerImageTest.rgb(gif, 15, 15));
		assertEquals(0xFFFFFF, ServerImageTest.rgb(gif, 2, 2));
	}
}
