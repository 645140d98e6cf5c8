package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import syteto.utils.Base64Encoder;

/**
 * The analysis pages on two cached results (2 users with 3 failed calls, 5 users without),
 * without a licence key.
 */
public class AnalyseLoadtestResultPagesTest
{
	static final String W = AnalysisTestServer.W;
	static String failing;
	static String passing;

	@BeforeClass
	public static void load() throws Exception
	{
		AnalysisTestServer.start();
		AnalysisTestServer.load(AnalysisTestServer.writeResult(2, 3));
		failing = AnalysisTestServer.lastKey();
		AnalysisTestServer.load(AnalysisTestServer.writeResult(5, 0));
		passing = AnalysisTestServer.lastKey();
	}

	/** @return the page; each chart of it written here answers with a GIF */
	static String pageWithCharts(String path) throws Exception
	{
		String page = AnalysisTestServer.get(path);
		Matcher m = Pattern.compile("SRC=\"(/syteto/webadmininterface/[A-Za-z]+Weblet[^\"]*)\"").matcher(page);
		while (m.find())
		{
			String src = m.group(1).replaceAll("&amp;", "&");
			HttpURLConnection c = AnalysisTestServer.open(src);
			if (c.getResponseCode() != 404) // the charts named only in URLs are not written
				AnalyseLoadtestResultChartTest.gif(AnalysisTestServer.bytes(c));
		}
		return page;
	}

	@Test
	public void loadCurveShowsEachMenuType() throws Exception
	{
		String keys = "key_0=" + failing + "&key_1=" + passing;
		String page = pageWithCharts(W + "AnalyseLoadtestResultDiagramWeblet?" + keys);
		assertTrue(page, page.contains("AnalyseLoadtestResultWebtransImageWeblet?" + keys));
		assertTrue(page, page.contains("<MAP NAME=\"") && page.contains("PopupWindowAnalyseLoadtestTrRateDetails('" + passing + "')"));
		for (int menuType = 2; menuType <= 5; menuType++)
			assertTrue(pageWithCharts(W + "AnalyseLoadtestResultDiagramWeblet?" + keys + "&menuType=" + menuType).contains("Load Curves"));
		page = pageWithCharts(W + "AnalyseLoadtestResultDiagramWeblet?" + keys + "&menuType=6");
		assertTrue(page, Pattern.compile("failed = <A [^>]*><B>3</B>").matcher(page).find());

		HttpURLConnection c = AnalysisTestServer.open(W + "AnalyseLoadtestResultDiagramWeblet?" + keys + "&suggestFinalDiagramType=2");
		assertEquals(302, c.getResponseCode());
		assertEquals("/syteto/webadmininterface/AnalyseLoadtestResultDiffDiagramWeblet?" + keys + "&suggestFinalDiagramType=2", c.getHeaderField("Location"));
	}

	@Test
	public void loadCurveRefusesTheSameUserCountTwice() throws Exception
	{
		String page = AnalysisTestServer.get(W + "AnalyseLoadtestResultDiagramWeblet?key_0=" + passing + "&key_1=" + passing);
		assertTrue(page, page.contains("do not support comparisons of test results with the same number of concurrent users"));
		page = AnalysisTestServer.get(W + "AnalyseLoadtestResultDiagramWeblet?key_0=nokey");
		assertTrue(page, page.contains("no load test results selected"));
	}

	@Test
	public void comparisonShowsEachDiagramType() throws Exception
	{
		String keys = "key_0=" + failing + "&key_1=" + passing;
		for (int type = 1; type <= 2; type++)
		{
			String page = pageWithCharts(W + "AnalyseLoadtestResultDiffDiagramWeblet?" + keys + "&diffDiagramType=" + type);
			assertTrue(page, page.contains("<MAP NAME=\"ImageMapPageResponseTimeComparision\">"));
			assertTrue(page, page.contains("HREF=\"/syteto/webadmininterface/AnalyseLoadtestResultDiffDiagramWeblet?" + keys.replaceAll("&", "&amp;") + "&amp;diffDiagramType=" + type + "&amp;startPage=0&amp;pageNumber=1\""));
			assertTrue(page, page.contains("HREF=\"javascript:PopupWindowAnalyseLoadtestDetailsUrl('" + passing + "', 1)\""));
		}
		String failures = pageWithCharts(W + "AnalyseLoadtestResultDiffDiagramWeblet?" + keys + "&diffDiagramType=3");
		assertTrue(failures, failures.contains("AnalyseLoadtestResultErrorTypesImageWeblet"));
		assertTrue(pageWithCharts(W + "AnalyseLoadtestResultDiffDiagramWeblet?" + keys + "&diffDiagramType=4").contains("AnalyseLoadtestResultWebtransactionRateImageWeblet"));
	}

	static final String[] ACTIONS = {"testScenario", "sessionTimePerPageDiagram", "urlOverview", "urlDetails", "percentile", "responseTimePerUrlDiagram",
		"concurrentUserDiagram", "avSessionTimeDiagram", "webTransactionRateDiagram", "outstandingRequestsDiagram", "numberOfLoops", "avNetworkConnectDiagram",
		"totNetworkThroughputDiagram", "recycledConnectionsDiagram", "sslCacheDiagram", "sessionFailureDiagram", "errorTypesDiagram", "errorRatePerPageDiagram",
		"errorRatePerUrlDiagram", "os_0_cpu", "os_0_io", "os_0_freeMem", "dataCollectionSequence"};

	@Test
	public void detailsShowEachActionView() throws Exception
	{
		for (int i = 0; i < ACTIONS.length; i++)
		{
			String page = pageWithCharts(W + "PopupAnalyseLoadtestDetailsWeblet?key=" + failing + "&action=" + ACTIONS[i]);
			assertTrue(ACTIONS[i], page.contains("<B>Load Test:</B> shop test"));
			assertTrue(ACTIONS[i], Pattern.compile("BGCOLOR=\"#78B2E8\"><TABLE[^>]*><TR>\\s*<TD>&nbsp;</TD>\\s*<TD>(<A HREF=\"[^\"]*&action=" + ACTIONS[i] + "\"|<IMG SRC=\"[^\"]*Disabled.gif)").matcher(page).find());
		}
		String page = pageWithCharts(W + "PopupAnalyseLoadtestDetailsWeblet?key=" + failing + "&action=sessionTimePerPageDiagram&sessionTimePerPageDiagramType=3");
		assertTrue(page, page.contains("AnalyseLoadtestResultPagePercentileImageWeblet?key=" + failing + "&urlTargetIndex=0"));
		page = AnalysisTestServer.get(W + "PopupAnalyseLoadtestDetailsWeblet?key=nokey");
		assertTrue(page, page.contains("[no loadtest result details]"));
	}

	@Test
	public void dataTicksAreListedAndTheirChartDownloads() throws Exception
	{
		String ticks = W + "PopupAnalyseLoadtestDetailsWeblet?key=" + passing + "&action=percentile&subAction=displayDataTicks&urlTargetIndex=1&dataTickAddRequestHeader=1&dataTickAddResponseHeader=1";
		String page = pageWithCharts(ticks + "&dataTickOutputFormat=1");
		assertTrue(page, page.contains("<TH ALIGN=LEFT NOWRAP>Request Header</TH>"));
		assertTrue(page, page.contains("<TD ALIGN=RIGHT NOWRAP>10</TD>"));
		assertTrue(page, page.contains("GET /syteto/webadmininterface/PopupAnalyseLoadtestWeblet HTTP/1.0"));
		assertTrue(page, page.contains("HREF=\"/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0=" + passing + "&imgUrlTragetIndex=1&download=1\""));

		HttpURLConnection c = AnalysisTestServer.open(W + "AnalyseLoadtestResultDataTickImageWeblet?key_0=" + passing + "&imgUrlTragetIndex=1&download=1");
		AnalyseLoadtestResultChartTest.gif(AnalysisTestServer.bytes(c));
		assertTrue(c.getHeaderField("Content-Disposition"), c.getHeaderField("Content-Disposition").matches("attachment; filename=\"result5u[0-9]*_ResponseTimeSamples_1.gif\""));

		// the download of the table needs a licence key with SSL
		page = AnalysisTestServer.get(ticks + "&dataTickOutputFormat=2");
		assertTrue(page, page.contains("Free Edition: data export not supported"));
	}

	@Test
	public void displayErrorShowsTheFailedCalls() throws Exception
	{
		String error = W + "AnalyseLoadtestDisplayErrorWeblet?key=" + failing + "&dataRecordIndex=1&backContext=" + Base64Encoder.encodeForCGI("?key=" + failing + "&action=urlOverview");
		String page = AnalysisTestServer.get(error + "&failureInfoIndex=0&searchString=NOT+found&searchFormActive=1");
		assertTrue(page, page.contains("unexpected HTTP status code 404"));
		assertTrue(page, page.contains("HREF=\"PopupAnalyseLoadtestDetailsWeblet?key=" + failing + "&amp;action=urlOverview\""));
		assertTrue(page, page.contains(">&nbsp;&lt;a&gt;&nbsp;</TD>") && page.contains(">&nbsp;&nbsp;&nbsp;&lt;b&gt;&nbsp;</TD>"));
		assertTrue(page, page.contains("<A NAME=\"searchMatch1\"></A><SPAN style=\"background-color: #FFFF00\">Not&nbsp;Found</SPAN>"));
		assertTrue(page, page.contains("window.location.href = \"#searchMatch1\""));

		page = AnalysisTestServer.get(error + "&failureInfoIndex=1");
		assertTrue(page, page.contains("name&nbsp;=&nbsp;shop") && page.contains("item&nbsp;=&nbsp;42"));

		page = AnalysisTestServer.get(error + "&failureInfoIndex=2");
		assertTrue(page, page.contains(">&nbsp;--XyZ&nbsp;</TD>") && page.contains(">&nbsp;--XyZ--&nbsp;</TD>"));
		assertTrue(page, page.contains("Content-Disposition: form-data; name=&quot;f&quot;"));
		assertTrue(page, page.contains("&multipartFragmentNr=4&contentType=IMAGE/GIF&direct=1\">"));
	}

	/** weblet (after AnalyseLoadtestResult), parameters, width and height with SIZE, y of the licence text (-1: half the height), text of the image map */
	static final Object[][] CHARTS = {
		{"DataTickImage", "key_0=F&imgUrlTragetIndex=1", 427, 232, -1, null},
		{"PagePercentileImage", "key=P&urlTargetIndex=0", 427, 232, -1, null},
		{"UrlPercentileImage", "key=P&urlTargetIndex=1", 427, 232, -1, null},
		{"OsCpuLoad", "key_0=F&osDataIndex=0", 427, 232, -1, null},
		{"OsDiskIo", "key_0=F&osDataIndex=0", 427, 232, -1, null},
		{"OsFreeMemory", "key_0=F&osDataIndex=0", 427, 232, -1, null},
		{"DiffImage", "key_0=F&key_1=P&diffDiagramType=2", 575, 190, 5, "pageNumber=1"},
		{"DiffUrlImage", "key_0=F&key_1=P", 575, 190, 5, "PopupWindowAnalyseLoadtestDetailsUrl('P', 1)"},
		{"ErrorRatePerUrlImage", "key_0=F", 575, 190, 5, "TITLE=\"Display URL [1]\""},
		{"ErrorRatePerPageImage", "key_0=F", 575, 190, 5, "TITLE=\"Display Page [0]\""},
		{"ErrorTypesImage", "key_0=F", 355, 190, 5, null},
		{"RecycledConnectionsImage", "key_0=F", 355, 190, 5, null},
	};

	@Test
	public void newChartsAreGifsOfTheRequestedSize() throws Exception
	{
		Object[][] charts = new Object[CHARTS.length + 1][];
		System.arraycopy(CHARTS, 0, charts, 0, CHARTS.length);
		charts[CHARTS.length] = new Object[] {"/SessionTimePerPageBarChartImageWeblet", "key_0=F&sessionTimePerPageDiagramType=2", 575, 190, 5, "TITLE=\"Display Page #1\""};
		for (int i = 0; i < charts.length; i++)
		{
			String name = ((String) charts[i][0]).startsWith("/") ? ((String) charts[i][0]).substring(1) : "AnalyseLoadtestResult" + charts[i][0] + "Weblet";
			String query = ((String) charts[i][1]).replaceAll("=F", "=" + failing).replaceAll("=P", "=" + passing);
			BufferedImage chart = AnalyseLoadtestResultChartTest.gif(AnalysisTestServer.bytes(AnalysisTestServer.open(W + name + "?" + query + AnalyseLoadtestResultChartTest.SIZE + "&imageMapName=new" + i)));
			assertEquals(name, charts[i][2], chart.getWidth());
			assertEquals(name, charts[i][3], chart.getHeight());
			assertTrue(name, AnalyseLoadtestResultChartTest.showsInvalidLicenceKey(chart, ((Integer) charts[i][4]).intValue()));
			if (charts[i][5] != null)
			{
				String map = WebAdminHashtable.getString("new" + i, "");
				assertTrue(name + ": " + map, map.contains(((String) charts[i][5]).replaceAll("'P'", "'" + passing + "'")));
			}
		}
	}
}
