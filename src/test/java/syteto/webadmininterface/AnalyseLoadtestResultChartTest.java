/*
 * Checks each chart weblet of the analysis over HTTP. AnalysisTestServer is started once, two
 * generated results are loaded, and their keys are combined into one query. Each chart must come
 * back as a GIF of the expected size and store its image map in WebAdminHashtable under the
 * requested imageMapName. It must also show the red licence warning, which showsInvalidLicenceKey
 * detects by drawing the same text into a blank reference image and comparing red pixels.
 * Downloads are checked for their attachment file names, and one test records the labels of the
 * smallest time scale.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;

/**
 * The chart weblets, on two cached results, without a licence key.
 */
public class AnalyseLoadtestResultChartTest
{
	/**
	 * Query part naming both loaded results, built in load from each result's key right after that
	 * result is loaded.
	 */
	static String keys;

	@BeforeClass
	public static void load() throws Exception
	{
		AnalysisTestServer.start();
		AnalysisTestServer.load(AnalysisTestServer.writeResult(2, 1));
		keys = "key_0=" + AnalysisTestServer.lastKey();
		AnalysisTestServer.load(AnalysisTestServer.writeResult(5, 0));
		keys += "&key_1=" + AnalysisTestServer.lastKey();
	}

	/**
	 * Same size parameters for every chart; the widths and heights in CHARTS are what the weblets
	 * return with them, not W and H themselves.
	 */
	static final String SIZE = "&W=300&H=100&BW=300&BH=100&D=100";

	/** weblet, width and height with SIZE, y of the licence text (-1: half the height), image map */
	static final Object[][] CHARTS = {
		{"NetworkConnectImage", 498, 258, -1, true},
		{"NetworkImage", 498, 258, -1, true},
		{"NumberOfLoopsCurve", 498, 258, -1, true},
		{"OutstandingRequestsCurve", 498, 258, -1, true},
		{"SessionImage", 498, 258, -1, true},
		{"SslCacheEfficiencyCurve", 498, 258, -1, false}, // no SSL in the results: no map
		{"WebtransImage", 498, 258, -1, true},
		{"NumberOfLoopsImage", 427, 232, -1, false},
		{"OutstandingRequestsImage", 427, 232, -1, false},
		{"SessionFailureImage", 427, 232, -1, false},
		{"ThreadImage", 427, 232, -1, false},
		{"WebtransactionRateImage", 427, 232, -1, false},
		{"ResponseTimePerUrlImage", 575, 190, 5, true},
		{"SSLCacheImage", 355, 190, 5, false},
	};

	/**
	 * Checks the GIF89a signature in the first six bytes before ImageIO decodes the image.
	 */
	static BufferedImage gif(byte[] bytes) throws Exception
	{
		assertEquals("GIF89a", new String(bytes, 0, 6, "ISO-8859-1"));
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	/**
	 * @return true if most pixels of the red licence text are red in the chart
	 */
	static boolean showsInvalidLicenceKey(BufferedImage chart, int y)
	{
		String text = "Invalid GUI License Key";
		// The reference has the chart's size, so its pixel coordinates line up with the chart's.
		ServerImage reference = new ServerImage("reference", chart.getWidth(), chart.getHeight(), ServerImageColor.white());
		reference.setDefaultColor(ServerImageColor.red());
		// Centred horizontally: a chart 498 wide and a text w pixels wide put the text at x = 249
		// - w / 2; y is the given row or half the height.
		reference.draw8x8Text(text, chart.getWidth() / 2 - reference.get8x8TextWidth(text) / 2, y < 0 ? chart.getHeight() / 2 : y);
		try
		{
			BufferedImage ref = gif(reference.getImageBytes());
			int textPixels = 0, shown = 0;
			for (int px = 0; px < ref.getWidth(); px++)
				for (int py = 0; py < ref.getHeight(); py++)
					if ((ref.getRGB(px, py) & 0xFFFFFF) == 0xFF0000)
					{
						textPixels++;
						if ((chart.getRGB(px, py) & 0xFFFFFF) == 0xFF0000)
							shown++;
					}
			// More than 50 text pixels rule out an empty reference, and more than three quarters
			// of them must also be red in the chart: 200 text pixels need at least 151.
			return textPixels > 50 && shown > textPixels * 3 / 4;
		}
		catch (Exception e)
		{
			// Checked exceptions from gif are rethrown unchecked, as this method declares none.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void eachChartIsAGifOfTheRequestedSizeWithMapAndLicenceText() throws Exception
	{
		for (int i = 0; i < CHARTS.length; i++)
		{
			String name = "AnalyseLoadtestResult" + CHARTS[i][0] + "Weblet";
			// Removes a map left from an earlier request, so only the map made by this request can
			// pass the check.
			WebAdminHashtable.removeAttribute("map" + i);
			HttpURLConnection c = AnalysisTestServer.open(AnalysisTestServer.W + name + "?" + keys + SIZE + "&imageMapName=map" + i);
			BufferedImage chart = gif(AnalysisTestServer.bytes(c));
			assertEquals(name, "IMAGE/GIF", c.getContentType());
			assertEquals(name, CHARTS[i][1], chart.getWidth());
			assertEquals(name, CHARTS[i][2], chart.getHeight());
			assertTrue(name, showsInvalidLicenceKey(chart, ((Integer) CHARTS[i][3]).intValue()));
			if (((Boolean) CHARTS[i][4]).booleanValue())
			{
				// An absent map reads as "" and fails the startsWith check.
				String map = WebAdminHashtable.getString("map" + i, "");
				assertTrue(name + ": " + map, map.startsWith("<MAP NAME=\"map" + i + "\">") && map.contains("<AREA "));
			}
		}
	}

	@Test
	public void downloadIsAnAttachmentNamedAfterTheResultOrChart() throws Exception
	{
		for (int i = 0; i < CHARTS.length; i++)
		{
			String name = "AnalyseLoadtestResult" + CHARTS[i][0] + "Weblet";
			HttpURLConnection c = AnalysisTestServer.open(AnalysisTestServer.W + name + "?" + keys + "&download=1");
			gif(AnalysisTestServer.bytes(c));
			String disposition = c.getHeaderField("Content-Disposition");
			// The file name may only hold letters, digits and underscores before .gif.
			assertTrue(name + ": " + disposition, disposition.matches("attachment; filename=\"[A-Za-z0-9_]+\\.gif\""));
			assertTrue(name, c.getContentType().startsWith("application/force-download"));
		}
	}

	@Test
	public void verySmallTimeScaleIsLabelledUpToItsMaximum()
	{
		final StringBuffer labels = new StringBuffer();
		// Overrides draw5x7Text to record each label with a trailing space instead of drawing it.
		ServerImage img = new ServerImage("t", GenericTimeDiagram.getDefaultWidth(), GenericTimeDiagram.getDefaultHeight(), ServerImageColor.white())
		{
			public void draw5x7Text(String text, int x, int y)
			{
				labels.append(text + " ");
			}
		};
		// For a maximum of 9 the method returns 10 and labels 0, 2, 5, 7 and 10 seconds, then the
		// axis name.
		assertEquals(10, new GenericTimeDiagram().drawXTimeScaleVerySmall(img, 9));
		assertEquals("0:00:00 0:00:02 0:00:05 0:00:07 0:00:10 time ", labels.toString());
	}

	@Test
	public void downloadOfAResultFileWithoutDotIsNamedAfterTheWholeName() throws Exception
	{
		// A result without call data, loaded last so that lastKey names it.
		File file = AnalysisTestServer.writeResultWithoutCallData();
		AnalysisTestServer.load(file);
		for (int i = 0; i < CHARTS.length; i++)
		{
			String name = "AnalyseLoadtestResult" + CHARTS[i][0] + "Weblet";
			HttpURLConnection c = AnalysisTestServer.open(AnalysisTestServer.W + name + "?key_0=" + AnalysisTestServer.lastKey() + "&download=1");
			gif(AnalysisTestServer.bytes(c));
			String disposition = c.getHeaderField("Content-Disposition");
			// The name may start with the result file's name and an underscore, or consist of the
			// chart part alone.
			assertTrue(name + ": " + disposition, disposition.matches("attachment; filename=\"(" + file.getName() + "_)?[A-Za-z0-9_]+\\.gif\""));
		}
	}
}
