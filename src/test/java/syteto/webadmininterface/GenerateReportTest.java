/*
 * Loads result files through AnalysisTestServer and renders reports through the GUI server of
 * WebAdminTest, keeping the cache keys of two results in failing and passing. preview follows the
 * GUI flow: it reads the template choice page and finds the option value of the wanted template.
 * It then requests the preview with a tester name and annotation and fetches the report from the
 * iframe URL. Other tests request the template pages directly with key_0, key_1 and media=screen
 * or print. The tester name and user comments are held in static tables, so they persist across
 * tests.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import syteto.report.ReportUserCommentTable;

/**
 * The reports on two cached results (2 users with 3 failed calls, 5 users without), in the GUI
 * started without a licence key: template choice, preview, the template pages, a user template,
 * the tester name and the user comments.
 */
public class GenerateReportTest
{
	static final String W = AnalysisTestServer.W;
	/**
	 * Built-in template names, each requested as /syteto/report/<name>.html.
	 */
	static final String[] TEMPLATES = {"DetailReportStandard", "DetailReportFull", "ComparisonReportStandard", "ComparisonReportFull", "LoadCurveReportStandard", "LoadCurveReportFull"};
	static String failing;
	static String passing;

	@BeforeClass
	public static void load() throws Exception
	{
		// The result cache is static, so results loaded through the analysis server can be read by
		// pages of the GUI server.
		AnalysisTestServer.start();
		WebAdminTest.startGui();
		AnalysisTestServer.load(AnalysisTestServer.writeResult(2, 3));
		// lastKey returns the newest cache item's key, so it is called right after each load.
		failing = AnalysisTestServer.lastKey();
		AnalysisTestServer.load(AnalysisTestServer.writeResult(5, 0));
		passing = AnalysisTestServer.lastKey();
	}

	static String group(String pattern, String page)
	{
		// Returns capture group 1 of the first match; if nothing matches, the test fails with the
		// whole page as its message.
		Matcher m = Pattern.compile(pattern).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	static String reportIdKey(String label, String page)
	{
		// The option value is a hex id; the optional SELECTED group lets the preselected template
		// match too.
		return group("<OPTION VALUE=\"([0-9a-f]+)\"( SELECTED)?>" + label + "<", page);
	}

	/**
	 * chooses the template, shows the preview and reads the report of its iframe
	 */
	static String preview(String weblet, String keys, String label) throws Exception
	{
		String page = WebAdminTest.get(W + weblet + "?" + keys);
		// The list must also offer the Standard variant; for a Standard label the replacement
		// changes nothing.
		assertTrue(page, page.contains(label.replaceAll("Full", "Standard") + "</OPTION>"));
		String reportIdKey = reportIdKey(label, page);
		// The tester name is sent with spaces around it ("+" decodes to a space), and the check
		// below expects it stored trimmed as Ann.
		page = WebAdminTest.get(W + weblet + "?" + keys + "&reportIdKey=" + reportIdKey + "&action=displayPreview&calledFrom=selectReportTemplate&pdfReportTestersName=+Ann+&annotation=x");
		assertTrue(page, page.contains("[" + label + "]"));
		String prefix = "http://127.0.0.1:" + WebAdminTest.port;
		// The iframe URL is absolute on the GUI server; the prefix is left out of the capture and
		// &amp; is undone so that the path can be requested again.
		String report = group("<iframe src=\"" + prefix + "([^\"]+)\"", page).replaceAll("&amp;", "&");
		// The report URL may or may not carry the annotation, so both endings are accepted.
		assertTrue(report, report.endsWith("?" + keys + "&media=screen") || report.endsWith("?" + keys + "&media=screen&annotation=x"));
		assertEquals("Ann", WebAdminHashtable.getString("pdfReportTestersName", ""));
		return WebAdminTest.get(report);
	}

	@Test
	public void detailReportPreviewShowsTheValues() throws Exception
	{
		String report = preview("GenerateReportDetailResultWeblet", "key_0=" + failing, "Detail Report - Full");
		assertTrue(report, report.contains("Concurrent Users</td><td class=\"blackBorder\">2</td>"));
		assertTrue(report, report.contains("Passed URL Calls</td><td class=\"blackBorder\">10</td>"));
		// Three failed calls on the URL record, which is record [1] after the page record, give a
		// third error snapshot numbered 5.1.3.
		assertTrue(report, report.contains("5.1.3 Error Snapshot No. 3 - URL [1], Error No. 3"));
	}

	@Test
	public void failureWithoutCallDataIsInTheReportAndOnTheErrorPage() throws Exception
	{
		// This result has only a URL record, so it is URL [0], and its failure has no call data;
		// both the report and the error page must still render.
		AnalysisTestServer.load(AnalysisTestServer.writeResultWithoutCallData());
		String key = AnalysisTestServer.lastKey();
		String report = preview("GenerateReportDetailResultWeblet", "key_0=" + key, "Detail Report - Full");
		assertTrue(report, report.contains("Error Snapshot No. 1 - URL [0], Error No. 1"));
		String page = WebAdminTest.get(W + "AnalyseLoadtestDisplayErrorWeblet?key=" + key + "&dataRecordIndex=0&failureInfoIndex=0");
		assertTrue(page, page.contains("[no URL data available]"));
	}

	@Test
	public void templateChoiceOpensForAResultNoLongerCached() throws Exception
	{
		// For a key that is not in the cache, the template choice form still opens, with an empty
		// annotation field.
		String page = WebAdminTest.get(W + "GenerateReportDetailResultWeblet?key_0=gone");
		assertTrue(page, page.contains("NAME=\"annotation\" VALUE=\"\" SIZE=\"78\">"));
	}

	@Test
	public void loadCurveAndComparisonPreviewsShowBothResults() throws Exception
	{
		String keys = "key_0=" + failing + "&key_1=" + passing;
		String report = preview("GenerateReportFinalResultWeblet", keys, "Load Curve Report - Full");
		// The concurrent users span both results, 2 to 5, joined by no-break spaces and an en
		// dash.
		assertTrue(report, report.contains("Concurrent Users</td><td class=\"blackBorder\">2&#160;&#8211;&#160;5</td>"));
		assertTrue(report, report.contains("AnalyseLoadtestResultWebtransImageWeblet?key_0=" + failing + "&amp;key_1=" + passing + "\""));
		report = preview("GenerateReportFinalResultDiffWeblet", keys, "Comparison Report - Full");
		assertTrue(report, report.contains(">Test [1]<") && report.contains(">Test [2]<"));
		assertTrue(report, report.contains("AnalyseLoadtestResultDiffImageWeblet?startPage=0&amp;key_0=" + failing + "&amp;key_1=" + passing));
	}

	@Test
	public void everyTemplateRendersWithEveryTagExpanded() throws Exception
	{
		for (int i = 0; i < TEMPLATES.length; i++)
		{
			String path = "/syteto/report/" + TEMPLATES[i] + ".html?key_0=" + failing + "&key_1=" + passing + "&media=";
			String page = WebAdminTest.get(path + "screen");
			// No unexpanded tag comment and no error marker may remain, and the page must run
			// through to its closing html tag.
			assertFalse(page, page.contains("<!-- @") || page.contains("sssi error"));
			assertTrue(page, page.contains("<hr size=\"1\" />1 ") && page.endsWith("</html>\n"));
			// the chapters count from 1 again each time the page is made
			assertEquals(page, WebAdminTest.get(path + "screen"));
			assertFalse(WebAdminTest.get(path + "print").contains("<!-- @"));
		}
		// A key missing from the cache makes the template page answer 500; open is used because
		// get would assert 200.
		assertEquals(500, AnalysisTestServer.open("/syteto/report/DetailReportStandard.html?key_0=none&media=screen").getResponseCode());
	}

	@Test
	public void userTemplateIsListedAndRendered() throws Exception
	{
		// A user template declares its report type and label in a leading comment; it is offered
		// under that label and served under /ReportTemplates/.
		File dir = new File(WebAdmin.getMyTestsPath(), WebAdmin.REPORT_TEMPLATES_DIR);
		dir.mkdirs();
		FileWriter out = new FileWriter(new File(dir, "Users.html"));
		out.write("<!--\n#reportType detailResult\n#reportLabel Users Only\n-->\n<p>Users: <!-- @@syteto.report.DetailReportConcurrentUserSSSI() --></p>\n");
		out.close();
		String page = WebAdminTest.get(W + "GenerateReportDetailResultWeblet?key_0=" + passing);
		assertTrue(page, page.contains(">Users Only</OPTION>"));
		// The tag expands to 5, the user count of the passing result.
		assertTrue(WebAdminTest.get("/ReportTemplates/Users.html?key_0=" + passing + "&media=screen").contains("<p>Users: 5</p>"));
	}

	@Test
	public void testerNameIsSetAndCleared() throws Exception
	{
		// Set through its own weblet with surrounding spaces, which are trimmed as with Ann.
		WebAdminTest.get("/syteto/report/ReportTesterNameSetWeblet?pdfReportTestersName=+Bob+");
		String field = "NAME=\"pdfReportTestersName\" VALUE=\"";
		assertTrue(WebAdminTest.get(W + "GenerateReportFinalResultWeblet?key_0=" + failing).contains(field + "Bob\""));
		WebAdminTest.get("/syteto/report/ReportTesterNameClearWeblet");
		// After the clear, another report choice page shows the field empty.
		assertTrue(WebAdminTest.get(W + "GenerateReportFinalResultDiffWeblet?key_0=" + failing).contains(field + "\""));
	}

	@Test
	public void userCommentIsShownUntilCleared() throws Exception
	{
		// The comment is put straight into the table; print escapes it and turns the newline into
		// <br />, while screen puts it, escaped, into an editable textarea.
		ReportUserCommentTable.put("userCommentDetailSummary", "fast <enough>\nfor now");
		String path = "/syteto/report/DetailReportStandard.html?key_0=" + passing + "&media=";
		assertTrue(WebAdminTest.get(path + "print").contains("<div>fast &lt;enough&gt;<br />for now</div>"));
		assertTrue(WebAdminTest.get(path + "screen").contains("<textarea name=\"userCommentDetailSummary\" cols=\"80\" rows=\"5\">fast &lt;enough&gt;\nfor now</textarea>"));
		String weblet = W + "GenerateReportDetailResultWeblet?key_0=" + passing;
		// A preview with clearComments=true empties the table, so neither medium shows the text
		// afterwards.
		WebAdminTest.get(weblet + "&reportIdKey=" + reportIdKey("Detail Report - Standard", WebAdminTest.get(weblet)) + "&action=displayPreview&clearComments=true");
		assertFalse(WebAdminTest.get(path + "print").contains("fast"));
		assertTrue(WebAdminTest.get(path + "screen").contains("rows=\"5\"></textarea>"));
	}
}
