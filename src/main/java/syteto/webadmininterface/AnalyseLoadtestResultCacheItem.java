package syteto.webadmininterface;

import syteto.utils.PerformanceData;

import java.io.File;

/**
 * A load test result (*.prxres) loaded into the AnalyseLoadtestResultCache.
 */
public class AnalyseLoadtestResultCacheItem
{
	private String key;
	private String uploadFilename;
	private PerformanceData performanceData;

	/**
	 * The key is put into URLs and javascript links, so it must be URL-safe; the cache builds it
	 * as a decimal number.
	 */
	public AnalyseLoadtestResultCacheItem(String key, String uploadFilename, PerformanceData performanceData)
	{
		this.key = key;
		this.uploadFilename = uploadFilename;
		this.performanceData = performanceData;
	}

	/**
	 * @return the key of the result in the cache (URL-safe)
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * @return the path of the loaded file
	 */
	public String getUploadFilename()
	{
		return uploadFilename;
	}

	/**
	 * @return the name of the loaded file, with its extension, e.g. run1.prxres
	 */
	public String getShortUploadFilename()
	{
		// Only the last path element, extension kept: a path ending in run1.prxres gives
		// run1.prxres.
		return new File(uploadFilename).getName();
	}

	public PerformanceData getPerformanceData()
	{
		return performanceData;
	}
}
