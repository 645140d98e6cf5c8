package syteto.report;

import java.util.Hashtable;

/**
 * The chapter numbers of the reports, one counter set per result key: "1", "1.2", "1.2.3".
 * Report SSSIs are loaded anew per tag, so the counters live here.
 */
public class ChapterCounters
{
	/**
	 * The counters are static, so numbering goes on across SSSI instances. Each result key has its
	 * own counter set.
	 */
	private static Hashtable countersByKey = new Hashtable();

	private static int[] getCounters(String key)
	{
		int[] counters = (int[])countersByKey.get(key);
		if ( counters == null )
		{
			// Counters start at 0, so addTitle2 before any addTitle1 gives "0.1".
			counters = new int[3];
			countersByKey.put(key, counters);
		}
		return counters;
	}

	public static synchronized String addTitle1(String key)
	{
		int[] c = getCounters(key);
		// A new top title resets the lower levels. For example, after "1.2.3", addTitle1 gives "2"
		// and then addTitle2 gives "2.1".
		c[0]++;
		c[1] = 0;
		c[2] = 0;
		return "" + c[0];
	}

	public static synchronized String addTitle2(String key)
	{
		int[] c = getCounters(key);
		c[1]++;
		c[2] = 0;
		return c[0] + "." + c[1];
	}

	public static synchronized String addTitle3(String key)
	{
		int[] c = getCounters(key);
		c[2]++;
		return c[0] + "." + c[1] + "." + c[2];
	}

	public static synchronized void resetCounters(String key)
	{
		countersByKey.remove(key);
	}
}
