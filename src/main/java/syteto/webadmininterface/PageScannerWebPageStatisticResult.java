package syteto.webadmininterface;

import syteto.pagescanner.HtmlPageScannerProcessedItem;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The totals of one scanned web page: the call of the page and of its resources.
 */
public class PageScannerWebPageStatisticResult
{
	private HtmlPageScannerProcessedItem webPage;
	private long pageResponseTime = 0;
	private long pageContentSize = 0;

	public PageScannerWebPageStatisticResult(HtmlPageScannerProcessedItem webPage)
	{
		this.webPage = webPage;
	}

	/**
	 * Adds a call of the page (the page itself or one of its resources).
	 */
	public void add(HtmlPageScannerProcessedItem call)
	{
		// The page's own call is added too, so the totals include the page and all of its
		// resources.
		pageResponseTime += call.getResponseTime();
		pageContentSize += call.getContentSize();
	}

	public HtmlPageScannerProcessedItem getWebPage()
	{
		return webPage;
	}

	public int getPageNr()
	{
		return webPage.getPageNr();
	}

	/**
	 * @return milliseconds of all calls of the page
	 */
	public long getPageResponseTime()
	{
		return pageResponseTime;
	}

	/**
	 * @return bytes of all calls of the page
	 */
	public long getPageContentSize()
	{
		return pageContentSize;
	}

	/**
	 * Sorts the slowest page first.
	 */
	public static void sortByPageResponseTime(PageScannerWebPageStatisticResult[] results)
	{
		Arrays.sort(results, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				// Comparing b to a sorts in descending order. Long.compare avoids the overflow a
				// subtraction could cause.
				return Long.compare(((PageScannerWebPageStatisticResult) b).pageResponseTime, ((PageScannerWebPageStatisticResult) a).pageResponseTime);
			}
		});
	}

	/**
	 * Sorts the largest page first.
	 */
	public static void sortByPageContentSize(PageScannerWebPageStatisticResult[] results)
	{
		// Arrays.sort on objects is stable, so pages of equal size keep their previous order.
		Arrays.sort(results, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return Long.compare(((PageScannerWebPageStatisticResult) b).pageContentSize, ((PageScannerWebPageStatisticResult) a).pageContentSize);
			}
		});
	}
}
