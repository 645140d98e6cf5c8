package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultCache;
import syteto.webadmininterface.AnalyseLoadtestResultCacheItem;
import syteto.webadmininterface.GenericDiagram;

/**
 * The abstract base SSSI of the "DetailReportXYZ" and "ReportTitleXYZ" classes: finds the result
 * of the report (the first request parameter "key_*") in the result cache.
 */
public abstract class DetailReportAbstractBaseSSSI
{
	private String key = null;
	private AnalyseLoadtestResultCacheItem cacheItem = null;

	/**
	 * Must be called first by the inherited classes.
	 *
	 * @throws Exception no "key_*" parameter, or its result is not in the cache
	 */
	public void executeFirst(String[] parameter, HttpRequest request, HttpdProperties props) throws Exception
	{
		String[] names = request.getParameterNames();
		// Only the first "key_*" parameter counts, in the order getParameterNames returns. When
		// executeFirst is called again on the same instance, key is already set and no search is
		// made.
		for ( int i=0; i<names.length && key == null; i++ )
		{
			if ( names[i].startsWith("key_") )
			{
				key = request.getParameter(names[i]);
			}
		}
		cacheItem = AnalyseLoadtestResultCache.getItem(key);
		// Getters that use cacheItem work only after this check has passed. Before that,
		// getPerformanceData throws NullPointerException.
		if ( cacheItem == null )
		{
			throw new Exception("load test result not found in cache: key_0=" + key);
		}
	}

	public String getKey()
	{
		return key;
	}

	public AnalyseLoadtestResultCacheItem getCacheItem()
	{
		return cacheItem;
	}

	public PerformanceData getPerformanceData()
	{
		return cacheItem.getPerformanceData();
	}

	public PerformanceDataRecord[] getPerformanceDataRecord()
	{
		return getPerformanceData().getPerformanceDataRecord();
	}

	/**
	 * @return the results of all "key_*" parameters that are in the cache
	 */
	public PerformanceData[] getPerformanceDataFromCache(HttpRequest request)
	{
		// This does not depend on executeFirst. It uses every "key_*" parameter, not only the
		// first one.
		return new GenericDiagram().getPerformanceDataFromCache(request);
	}
}
