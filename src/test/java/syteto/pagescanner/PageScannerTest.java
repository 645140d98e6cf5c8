package syteto.pagescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import syteto.utils.Base64Encoder;
import syteto.webadmininterface.TestHttpd;
import syteto.webadmininterface.WebAdmin;

/**
 * Scans a small site served on 127.0.0.1 (three linked pages, one link to a missing page), the
 * way the page scanner popup starts a scan behind its licence check, and reads the result
 * through the result popups served by the same web server.
 */
public class PageScannerTest
{
	static TestHttpd server;
	static int port;
	static File dir;

	@BeforeClass
	public static void startServer() throws Exception
	{
		dir = Files.createTempDirectory("pagescanner").toFile();
		write("index.html", "<html><head><link rel=\"stylesheet\" href=\"style.css\"></head><body><img src='logo.gif'>"
				+ "<a href=\"products.html\">Products</a> <a href=\"about.html#team\">About</a> <a href=\"missing.html\">Gone</a>"
				+ " <a href=\"http://127.0.0.1:1/\">elsewhere</a> <a href=\"mailto:a@b.c\">mail</a></body></html>");
		write("products.html", "<html><body><a href=\"/site/index.html\">Home</a><p>" + new String(new char[3000]).replace('\0', 'x') + "</p></body></html>");
		write("about.html", "<html><body><a href=\"index.html\">Home</a> <a href=\"products.html\">Products</a></body></html>");
		write("style.css", "body{color:red}");
		write("logo.gif", "GIF89a");
		server = new TestHttpd("/site", dir.getPath());
		port = server.port;
	}

	static void write(String name, String text) throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(text.getBytes());
		out.close();
	}

	static String get(String path) throws Exception
	{
		return server.request(path, null);
	}

	/** starts a scan as the page scanner popup does with its form after the licence check */
	static PageScannerThread scan(String form) throws Exception
	{
		get("/syteto/pagescanner/StartScanWeblet?" + form);
		WebAdmin.pageScannerThread.join(30000);
		return WebAdmin.pageScannerThread;
	}

	static String startForm()
	{
		return "action=startScan&startUrl=http://127.0.0.1:" + port + "/site/index.html&maxScanTime=5&maxWebPages=10&maxMB=1&maxUrlCalls=100&urlTimeout=10"
				+ "&maxPathDepth=maxPathDepth3&followRedirections=5&followPathRepetitions=1&includeImages=1&annotation=shop";
	}

	@Test
	public void scanIsListedSavedAndLoadedAgain() throws Exception
	{
		scan(startForm());
		String page = get("/syteto/webadmininterface/PopupPageScannerResultWeblet");
		assertTrue(page, page.contains("scan completed"));
		assertTrue(page, page.contains("<B>Scanned Web Pages:</B>&nbsp;4&nbsp;"));
		assertTrue(page, page.contains("<B>Processed URL Calls:</B>&nbsp;6&nbsp;"));

		String list = get("/syteto/webadmininterface/PopupPageScannerResultIframeWeblet?action=showScanDetails");
		String site = "http://127.0.0.1:" + port + "/site/";
		assertTrue(list, list.contains("<B>#1</B></TD><TD NOWRAP>&nbsp;<B>" + site + "index.html</B></TD><TD NOWRAP>&nbsp;200 OK</TD>"));
		assertTrue(list, list.contains(site + "style.css</TD><TD NOWRAP>&nbsp;200 OK</TD><TD NOWRAP>&nbsp;text/css</TD><TD NOWRAP>&nbsp;15</TD>"));
		assertTrue(list, list.contains("<B>#3</B></TD><TD NOWRAP>&nbsp;<B>" + site + "about.html</B>"));
		assertTrue(list, list.contains(site + "missing.html</B></TD><TD NOWRAP>&nbsp;<FONT COLOR=\"RED\">404 Not Found</FONT>"));
		assertFalse(list, list.contains(":1/"));

		// the largest page (products) comes first in the chart and its image map
		String chart = get("/syteto/webadmininterface/PopupPageScannerResultIframeWeblet?action=showLargeWebPages");
		assertTrue(chart, chart.contains("USEMAP=\"#ImageMapPageScannerResultLargeWebPagesImageWeblet\""));
		assertTrue(chart, chart.indexOf("anchor=p2\"") > 0 && chart.indexOf("anchor=p2\"") < chart.indexOf("anchor=p1\""));
		assertTrue(get("/syteto/webadmininterface/PageScannerResultSlowWebPagesImageWeblet").startsWith("GIF89a"));

		PageScannerThread scanned = WebAdmin.pageScannerThread;
		File file = new File(dir, "shop.prxscan");
		scanned.saveToFile(file);
		page = get("/syteto/webadmininterface/PopupPageScannerResultWeblet?action=loadScanFile&selectDir=" + Base64Encoder.encodeForCGI(dir.getPath())
				+ "&filePath=" + Base64Encoder.encodeForCGI(file.getPath()));
		assertTrue(WebAdmin.pageScannerThread != scanned);
		assertTrue(page, page.contains("Annotation:</B>&nbsp;shop&nbsp;"));
		assertTrue(page, page.contains("<B>Scanned Web Pages:</B>&nbsp;4&nbsp;"));
		assertEquals(list, get("/syteto/webadmininterface/PopupPageScannerResultIframeWeblet?action=showScanDetails"));
	}

	@Test
	public void limitsAndRulesOfTheScan() throws Exception
	{
		PageScannerThread thread = scan(startForm().replace("maxWebPages=10", "maxWebPages=2").replace("includeImages=1", "includeImages=0"));
		assertEquals("max web pages reached", HtmlPageScannerProcessor.processorStatusToString(thread.getStatus()));
		assertEquals(2, thread.getHtmlPageScannerResources().length);

		thread = scan(startForm() + "&excludePathPatterns=about,missing&verifyExternalLinks=1");
		HtmlPageScannerProcessedItem[] calls = thread.getHtmlPageScannerResources();
		StringBuffer urls = new StringBuffer();
		for (int i = 0; i < calls.length; i++)
			urls.append(calls[i].getAbsoluteUrl() + " ");
		assertFalse(urls.toString(), urls.toString().contains("about") || urls.toString().contains("missing"));
		assertTrue(urls.toString(), urls.toString().contains("http://127.0.0.1:1/"));

		thread.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap().removeMimeTypeWithStatusCode("[any]", 200);
		assertEquals(1, thread.getHtmlPageScannerResources().length);
		assertTrue(thread.getHtmlPageScannerResources()[0].getHttpStatus() < 0);
	}
}
