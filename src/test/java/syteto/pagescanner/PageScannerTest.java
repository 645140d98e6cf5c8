/*
 * Serves a small site from a temporary directory under /site through TestHttpd. Each scan starts
 * through StartScanWeblet with a form query and waits for WebAdmin's scanner thread to end. The
 * first test checks counts, the page list and the charts, then saves the scan to a file and checks
 * that loading it gives the same pages. The second test checks the page limit, exclude patterns,
 * external link checks and removal of results by status.
 */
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
import syteto.webadmininterface.WebAdminHashtable;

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
		// index.html links to two pages (one with a fragment), a missing page, an external port-1
		// URL and a mailto address, and it loads a style sheet and an image.
		write("index.html", "<html><head><link rel=\"stylesheet\" href=\"style.css\"></head><body><img src='logo.gif'>"
				+ "<a href=\"products.html\">Products</a> <a href=\"about.html#team\">About</a> <a href=\"missing.html\">Gone</a>"
				+ " <a href=\"http://127.0.0.1:1/\">elsewhere</a> <a href=\"mailto:a@b.c\">mail</a></body></html>");
		// 3000 x characters make products.html the largest page.
		write("products.html", "<html><body><a href=\"/site/index.html\">Home</a><p>" + new String(new char[3000]).replace('\0', 'x') + "</p></body></html>");
		write("about.html", "<html><body><a href=\"index.html\">Home</a> <a href=\"products.html\">Products</a></body></html>");
		write("style.css", "body{color:red}");
		write("logo.gif", "GIF89a");
		// The site's files are served under the /site path.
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
		// The weblet puts the scan into WebAdmin.pageScannerThread, and join waits up to 30 s for
		// it. If the scan runs longer, the thread is returned still running and the asserts that
		// follow fail.
		WebAdmin.pageScannerThread.join(30000);
		return WebAdmin.pageScannerThread;
	}

	static String startForm()
	{
		// This form is the base that limitsAndRulesOfTheScan edits by string replacement. Its
		// annotation, shop, shows up again after the scan is reloaded from file.
		return "action=startScan&startUrl=http://127.0.0.1:" + port + "/site/index.html&maxScanTime=5&maxWebPages=10&maxMB=1&maxUrlCalls=100&urlTimeout=10"
				+ "&maxPathDepth=maxPathDepth3&followRedirections=5&followPathRepetitions=1&includeImages=1&annotation=shop";
	}

	@Test
	public void scanIsListedSavedAndLoadedAgain() throws Exception
	{
		scan(startForm());
		String page = get("/syteto/webadmininterface/PopupPageScannerResultWeblet");
		assertTrue(page, page.contains("scan completed"));
		// There are four pages because index, products, about and missing count once each, the
		// fragment not making a second about. The six URL calls are those four plus style.css and
		// logo.gif.
		assertTrue(page, page.contains("<B>Scanned Web Pages:</B>&nbsp;4&nbsp;"));
		assertTrue(page, page.contains("<B>Processed URL Calls:</B>&nbsp;6&nbsp;"));
		// the status codes offered for removal are the known ones
		assertTrue(page, page.contains(">404 not found") && !page.contains("unknown status code"));

		PageScannerThread scanned = WebAdmin.pageScannerThread;
		String site = "http://127.0.0.1:" + port + "/site/";
		// One line per web page, keyed by page number.
		String list = pages(scanned);
		assertTrue(list, list.contains("#1 " + site + "index.html 200"));
		assertTrue(list, list.contains("#2 " + site + "products.html 200"));
		assertTrue(list, list.contains("#3 " + site + "about.html 200"));
		assertTrue(list, list.contains("#4 " + site + "missing.html 404"));
		// Without verifyExternalLinks the port-1 link is not called.
		assertFalse(list, list.contains(":1/"));

		// the largest page (products) comes first in the chart and its image map
		assertTrue(get("/syteto/webadmininterface/PageScannerResultLargeWebPagesImageWeblet?imageMapName=largePages").startsWith("GIF89a"));
		// The image map is stored in WebAdminHashtable under the requested name. Its p2 (products)
		// entry must come before p1.
		String map = WebAdminHashtable.getString("largePages", "");
		assertTrue(map, map.indexOf("anchor=p2\"") > 0 && map.indexOf("anchor=p2\"") < map.indexOf("anchor=p1\""));
		assertTrue(get("/syteto/webadmininterface/PageScannerResultSlowWebPagesImageWeblet").startsWith("GIF89a"));

		File file = new File(dir, "shop.prxscan");
		scanned.saveToFile(file);
		// Directory and path are encoded with Base64Encoder.encodeForCGI for the query. Loading
		// replaces WebAdmin.pageScannerThread with a new thread.
		page = get("/syteto/webadmininterface/PopupPageScannerResultWeblet?action=loadScanFile&selectDir=" + Base64Encoder.encodeForCGI(dir.getPath())
				+ "&filePath=" + Base64Encoder.encodeForCGI(file.getPath()));
		assertTrue(WebAdmin.pageScannerThread != scanned);
		assertTrue(page, page.contains("Annotation:</B>&nbsp;shop&nbsp;"));
		assertTrue(page, page.contains("<B>Scanned Web Pages:</B>&nbsp;4&nbsp;"));
		// The reloaded scan yields the same page lines, sizes included.
		assertEquals(list, pages(WebAdmin.pageScannerThread));
	}

	/** the scanned web pages: number, URL, status, size and time */
	static String pages(PageScannerThread thread)
	{
		// Only web pages are listed, one line each. The last field only records whether a response
		// time exists, so the list stays comparable after saving and loading.
		StringBuffer sb = new StringBuffer();
		HtmlPageScannerProcessedItem[] calls = thread.getHtmlPageScannerResources();
		for (int i = 0; i < calls.length; i++)
			if (calls[i].isWebPage())
				sb.append("#" + calls[i].getPageNr() + " " + calls[i].getAbsoluteUrl() + " " + calls[i].getHttpStatus() + " " + calls[i].getContentSize() + " " + (calls[i].getResponseTime() >= 0) + "\n");
		return sb.toString();
	}

	@Test
	public void limitsAndRulesOfTheScan() throws Exception
	{
		// With a limit of 2 pages and no images, the scan stops at the limit and keeps two
		// resources.
		PageScannerThread thread = scan(startForm().replace("maxWebPages=10", "maxWebPages=2").replace("includeImages=1", "includeImages=0"));
		assertEquals("max web pages reached", HtmlPageScannerProcessor.processorStatusToString(thread.getStatus()));
		assertEquals(2, thread.getHtmlPageScannerResources().length);

		// The exclude patterns drop about and missing, and verifyExternalLinks adds the port-1
		// URL.
		thread = scan(startForm() + "&excludePathPatterns=about,missing&verifyExternalLinks=1");
		HtmlPageScannerProcessedItem[] calls = thread.getHtmlPageScannerResources();
		StringBuffer urls = new StringBuffer();
		for (int i = 0; i < calls.length; i++)
			urls.append(calls[i].getAbsoluteUrl() + " ");
		assertFalse(urls.toString(), urls.toString().contains("about") || urls.toString().contains("missing"));
		assertTrue(urls.toString(), urls.toString().contains("http://127.0.0.1:1/"));

		// Removing every type with status 200 leaves only the external call, whose status is
		// negative.
		thread.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap().removeMimeTypeWithStatusCode("[any]", 200);
		assertEquals(1, thread.getHtmlPageScannerResources().length);
		assertTrue(thread.getHtmlPageScannerResources()[0].getHttpStatus() < 0);
	}
}
