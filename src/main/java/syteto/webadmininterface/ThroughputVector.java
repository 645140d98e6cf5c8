package syteto.webadmininterface;

import syteto.proxysniffer.ProxyDataRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * The recorded HTTP calls of one page with their time span, for the page's throughput diagram.
 * The diagram weblet finds the data by the key that putToCache returns.
 */
public class ThroughputVector
{
	private static long cacheCounter = 0;

	private Date startDate;
	private Date endDate;
	private String pageBreakName = null;
	private int pageBreakNumber = 0;
	/**
	 * Each item is an Object[] {ProxyDataRecord, Integer}. sort relies on this layout.
	 */
	private Vector items = new Vector(); // {ProxyDataRecord, Integer vector index}

	/**
	 * @param startDate start of the first request of the page
	 * @param endDate end of the last response of the page
	 */
	public ThroughputVector(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public void setPageBreakName(String pageBreakName)
	{
		this.pageBreakName = pageBreakName;
	}

	public void setPageBreakNumber(int pageBreakNumber)
	{
		this.pageBreakNumber = pageBreakNumber;
	}

	/**
	 * @param vectorIndex index of the record in the recorded session
	 */
	public void add(ProxyDataRecord record, int vectorIndex)
	{
		items.addElement(new Object[] {record, new Integer(vectorIndex)});
	}

	/**
	 * Sorts the calls by the start time of their request (calls without request first).
	 */
	public void sort()
	{
		Collections.sort(items, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				// Records without a request or start date get Long.MIN_VALUE and sort first.
				// Collections.sort is stable, so equal times keep their add order.
				long t1 = startTime((ProxyDataRecord)((Object[])o1)[0]);
				long t2 = startTime((ProxyDataRecord)((Object[])o2)[0]);
				// Compares rather than subtracts: t1 - t2 would overflow with Long.MIN_VALUE.
				return (t1 < t2) ? -1 : ((t1 == t2) ? 0 : 1);
			}
		});
	}

	private static long startTime(ProxyDataRecord record)
	{
		if (!record.hasHttpRequest() || record.getHttpRequest().getRequestStartDate() == null)
			return Long.MIN_VALUE;
		return record.getHttpRequest().getRequestStartDate().getTime();
	}

	/**
	 * Keeps this data in the WebAdminHashtable.
	 * @return the key of the data
	 */
	public String putToCache()
	{
		String key;
		// The counter is taken under the class lock so that concurrent calls get distinct keys:
		// "ThroughputVector.1", "ThroughputVector.2" and so on.
		synchronized (ThroughputVector.class)
		{
			key = "ThroughputVector." + (++cacheCounter);
		}
		WebAdminHashtable.setAttribute(key, this);
		return key;
	}
}
