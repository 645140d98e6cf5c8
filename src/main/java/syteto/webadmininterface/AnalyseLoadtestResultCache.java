package syteto.webadmininterface;

import syteto.utils.PerformanceData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The load test results loaded for analysis, in load order. Each has a key that the analysis
 * pages and diagrams take as parameter (key, key_0 .. key_n).
 */
public class AnalyseLoadtestResultCache
{
	/**
	 * The Vector is the lock for every cache access; keyCounter is only changed while it is held.
	 */
	private static Vector cache = new Vector();
	private static int keyCounter = 0;

	private AnalyseLoadtestResultCache()
	{
	}

	/**
	 * Reads a result file (one PerformanceData) into the cache. A file loaded again replaces
	 * its older copy.
	 * @return the new cache item
	 * @exception IOException the file is missing or cannot be read
	 */
	public static AnalyseLoadtestResultCacheItem loadFile(String path) throws IOException
	{
		// The file is read outside the lock; a read failure throws before the cache is touched,
		// leaving it unchanged.
		File file = new File(path);
		PerformanceData performanceData = new PerformanceData();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try
		{
			performanceData.readObject(in);
		}
		finally
		{
			in.close();
		}
		synchronized (cache)
		{
			for (int i = 0; i < cache.size(); i++)
			{
				// i-- makes the loop check the element that moved into slot i after the removal.
				if (((AnalyseLoadtestResultCacheItem)cache.elementAt(i)).getUploadFilename().equals(file.getPath()))
					cache.removeElementAt(i--);
			}
			// Keys are never reused, so a reloaded file gets a new key and links with its old key
			// no longer find it.
			keyCounter++;
			AnalyseLoadtestResultCacheItem item = new AnalyseLoadtestResultCacheItem("" + keyCounter, file.getPath(), performanceData);
			cache.addElement(item);
			return item;
		}
	}

	/**
	 * @return the item, null if no item has the key
	 */
	public static AnalyseLoadtestResultCacheItem getItem(String key)
	{
		synchronized (cache)
		{
			for (int i = 0; i < cache.size(); i++)
			{
				AnalyseLoadtestResultCacheItem item = (AnalyseLoadtestResultCacheItem)cache.elementAt(i);
				if (item.getKey().equals(key))
					return item;
			}
		}
		return null;
	}

	/**
	 * @return all items in load order
	 */
	public static AnalyseLoadtestResultCacheItem[] getCache()
	{
		synchronized (cache)
		{
			AnalyseLoadtestResultCacheItem[] items = new AnalyseLoadtestResultCacheItem[cache.size()];
			cache.copyInto(items);
			return items;
		}
	}
}
