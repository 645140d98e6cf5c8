package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultCache;
import syteto.webadmininterface.AnalyseLoadtestResultCacheItem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * This is the abstract base SSSI for the "ComparisonReportXYZ" classes.</br>
 * </br>
 * It finds the given tests (request parameters "key_*") in the result cache and sorts them in case different tests
 * are mixed.
 */
public abstract class ComparisonReportAbstractBaseSSSI {

  private ComparisonReportAbstractBaseDataItem[] dataItem = null;

  private boolean mixedTests = false;

  // -------------------------------------------------------------------------

  /**
   * This method must be called from inherited classes to get data items and sort (if needed) item list.
   * 
   * @param   parameter           array of passed parameter
   * @param   reqHeader           full http request header
   * @param   sysProp             system properties
   * @throws  Exception           in case of error
   */
  public void executeFirst(String[] parameter, HttpRequest reqHeader, HttpdProperties sysProp) throws Exception {

    // Fills the shared item array; every getter below reads it and throws NullPointerException if
    // this was not called first.
    dataItem = getDataItemsFromCache(reqHeader);
    this.mixedTests = false;
    // Starts at 1 and compares every item with item 0; one differing info text marks the set as
    // mixed.
    for (int aa=1; aa<dataItem.length; aa++) {
      if (dataItem[aa].getPerformanceData().getInfoText().compareTo(dataItem[0].getPerformanceData().getInfoText()) != 0) {
        mixedTests = true;
        break;
      }
    }
    // Items from a single test keep the order in which key_* parameters were returned; only mixed
    // sets are sorted.
    if (this.mixedTests == true) { // sort
      sort(dataItem);
    }
  }

  public boolean isMixedTest() {
    return mixedTests;
  }

  public ComparisonReportAbstractBaseDataItem[] getDataItems() {
    return dataItem;
  }

  public PerformanceData[] getPerformanceData() {
    // Builds a new array on each call, in the same order as getKeys, so index i of both refers to
    // the same test.
    PerformanceData[] list = new PerformanceData[dataItem.length];
    for (int aa=0; aa<dataItem.length; aa++) {
      list[aa] = dataItem[aa].getPerformanceData();
    }
    return list;
  }

  public PerformanceDataRecord[] getPerformanceDataRecord(int index) {
    return dataItem[index].getPerformanceData().getPerformanceDataRecord();
  }
  
  public String[] getKeys() {
    String[] list = new String[dataItem.length];
    for (int aa=0; aa<dataItem.length; aa++) {
      list[aa] = dataItem[aa].getKey();
    }
    return list;
  }

  public AnalyseLoadtestResultCacheItem[] getCacheItems() {
    AnalyseLoadtestResultCacheItem[] list = new AnalyseLoadtestResultCacheItem[dataItem.length];
    for (int aa=0; aa<dataItem.length; aa++) {
      list[aa] = dataItem[aa].getCacheItem();
    }
    return list;
  }

  // -------------------------------------------------------------------------

  /**
   * Get all found "ComparisonReportAbstractBaseDataItem" objects (can always be items or empty array). 
   */
  private ComparisonReportAbstractBaseDataItem[] getDataItemsFromCache(HttpRequest reqHeader) {
    Vector v = new Vector();
    String[] parameters = reqHeader.getParameterNames();
    // Each key_* parameter is looked up in the result cache; keys not in the cache are dropped
    // silently, so fewer items than keys is possible.
    for (int zz=0; zz<parameters.length; zz++) { // search for "key_*" parameter
      if (parameters[zz].startsWith("key_")) {
        String key = reqHeader.getParameter(parameters[zz]);
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
        if (item != null) {
          v.addElement(new ComparisonReportAbstractBaseDataItem(item.getPerformanceData(), key, item));
        }
      }
    }
    ComparisonReportAbstractBaseDataItem[] out = new ComparisonReportAbstractBaseDataItem[v.size()];
    for (int zz=0; zz<v.size(); zz++) {
      out[zz] = (ComparisonReportAbstractBaseDataItem)v.elementAt(zz);
    }
    return out;
  }

  // -------------------------------------------------------------------------

  /**
   * Sort list by infoText, parallel users and startDate
   */
  public static void sort(final ComparisonReportAbstractBaseDataItem[] list) {
    // Order: info text, then fewer parallel users first, then earlier start date; all equal gives
    // 0, and Arrays.sort keeps equal items in their input order.
    Arrays.sort(
      list, // list
      new Comparator() { // set comparator object
        public int compare(Object o1, Object o2) {
          ComparisonReportAbstractBaseDataItem e1 = (ComparisonReportAbstractBaseDataItem)o1;
          ComparisonReportAbstractBaseDataItem e2 = (ComparisonReportAbstractBaseDataItem)o2;

          // sort by InfoText
          int i = e1.getPerformanceData().getInfoText().compareTo(e2.getPerformanceData().getInfoText());
          if (i != 0) {
            return i;
          }

          // sort by ParallelUsers
          if (e1.getPerformanceData().getParallelUsers() < e2.getPerformanceData().getParallelUsers()) {
            return -1;
          }
          if (e1.getPerformanceData().getParallelUsers() > e2.getPerformanceData().getParallelUsers()) {
            return  1;
          }

          // sort by startDate
          long time1 = e1.getPerformanceData().getStartDate();
          long time2 = e2.getPerformanceData().getStartDate();
          if (time1 < time2) {
            return -1;
          }
          if (time1 > time2) {
            return  1;
          }

          return 0;
        }
      }
    );

  }

  // -------------------------------------------------------------------------

}
