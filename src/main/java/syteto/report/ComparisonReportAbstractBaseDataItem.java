package syteto.report;

import syteto.utils.PerformanceData;
import syteto.webadmininterface.AnalyseLoadtestResultCacheItem;

/**
 * One test of a comparison report: its result, its key in the result cache and the cache item.
 */
public class ComparisonReportAbstractBaseDataItem {

  private PerformanceData performanceData;
  private String key;
  private AnalyseLoadtestResultCacheItem cacheItem;

  /**
   * The references are kept as passed. They are not copied and not checked for null.
   */
  public ComparisonReportAbstractBaseDataItem(PerformanceData performanceData, String key, AnalyseLoadtestResultCacheItem cacheItem) {
    this.performanceData = performanceData;
    this.key = key;
    this.cacheItem = cacheItem;
  }

  public PerformanceData getPerformanceData() {
    return performanceData;
  }

  public String getKey() {
    return key;
  }

  public AnalyseLoadtestResultCacheItem getCacheItem() {
    return cacheItem;
  }

}
