/*
 * Tests the result list popup of the analysis server: each file loaded through loadFileB64 goes
 * into the static result cache, and the page lists the cached results with checkboxes and links.
 * Keys are read with lastKey right after each load. Loads that fail must leave the cache size
 * unchanged.
 */
package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import syteto.utils.Base64Encoder;

public class PopupAnalyseLoadtestWebletTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		AnalysisTestServer.start();
	}

	@Test
	public void loadingTwoResultsListsBothWithLinks() throws Exception
	{
		File two = AnalysisTestServer.writeResult(2, 0);
		AnalysisTestServer.load(two);
		String key2 = AnalysisTestServer.lastKey();
		String page = AnalysisTestServer.load(AnalysisTestServer.writeResult(4, 0));
		String key4 = AnalysisTestServer.lastKey();

		assertTrue(page, page.contains(two.getName()));
		assertTrue(page, page.contains("VALUE=\"" + key2 + "\" CHECKED"));
		assertTrue(page, page.contains("VALUE=\"" + key4 + "\" CHECKED"));
		assertTrue(page, page.contains("PopupAnalyseLoadtestDetailsWeblet?key=" + key4 + "\""));
		assertTrue(page, page.contains("ACTION=\"/syteto/webadmininterface/AnalyseLoadtestResultDiagramWeblet\""));
		assertTrue(page, page.contains("FORMACTION=\"/syteto/webadmininterface/AnalyseLoadtestResultDiffDiagramWeblet\""));
		// The cached data keeps the user count that was passed to writeResult.
		assertEquals(4, AnalyseLoadtestResultCache.getItem(key4).getPerformanceData().getParallelUsers());

		// loaded again: the older copy goes
		AnalysisTestServer.load(two);
		assertEquals(null, AnalyseLoadtestResultCache.getItem(key2));
	}

	@Test
	public void missingOrInvalidFileGivesThePageError() throws Exception
	{
		// The cache size is taken first so that the failed loads can be shown to add nothing.
		int before = AnalyseLoadtestResultCache.getCache().length;
		String page = AnalysisTestServer.get(AnalysisTestServer.W + "PopupAnalyseLoadtestWeblet?loadFileB64=" + Base64Encoder.encodeForCGI("/no/such/run.prxres"));
		assertTrue(page, page.contains("Error: cannot load /no/such/run.prxres"));
		// A value that does not decode to a loadable path is shown as given in the error line.
		page = AnalysisTestServer.get(AnalysisTestServer.W + "PopupAnalyseLoadtestWeblet?loadFileB64=*");
		assertTrue(page, page.contains("Error: cannot load *"));
		assertEquals(before, AnalyseLoadtestResultCache.getCache().length);
	}
}
