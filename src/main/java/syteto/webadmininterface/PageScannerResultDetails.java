package syteto.webadmininterface;

import syteto.pagescanner.HtmlPageScannerProcessedItem;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.pagescanner.PageScannerThread;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The result of a page scan per web page.
 */
public class PageScannerResultDetails
{
	private HtmlPageScannerProcessedItem[] calls;

	/**
	 * @param processedMap the URL calls to evaluate, null = those of the scan
	 */
	public PageScannerResultDetails(PageScannerThread pageScannerThread, HtmlPageScannerProcessedMap processedMap)
	{
		if (processedMap == null)
			processedMap = pageScannerThread.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap();
		calls = processedMap.getItems();
	}

	/**
	 * @return one result per web page, in the order of the page numbers
	 */
	public PageScannerWebPageStatisticResult[] getWebPageStatistic()
	{
		Vector pages = new Vector();
		Hashtable byPageNr = new Hashtable();
		for (int i = 0; i < calls.length; i++)
		{
			// The first pass makes one result per web page. If two pages share a page number, the
			// map keeps the later one, and the earlier result stays empty.
			if (calls[i].isWebPage())
			{
				PageScannerWebPageStatisticResult page = new PageScannerWebPageStatisticResult(calls[i]);
				pages.addElement(page);
				byPageNr.put(new Integer(calls[i].getPageNr()), page);
			}
		}
		// The second pass adds every call, the page itself included. Calls whose page number has
		// no web page are dropped.
		for (int i = 0; i < calls.length; i++)
		{
			PageScannerWebPageStatisticResult page = (PageScannerWebPageStatisticResult) byPageNr.get(new Integer(calls[i].getPageNr()));
			if (page != null)
				page.add(calls[i]);
		}
		// The results follow the order in which the web pages appear in the items.
		PageScannerWebPageStatisticResult[] result = new PageScannerWebPageStatisticResult[pages.size()];
		pages.copyInto(result);
		return result;
	}
}
