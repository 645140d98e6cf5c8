/*
 * Returns the SSL cache efficiency of the loaded test data as a percentage capped at 100, or three
 * dashes when the value is negative.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportSslSessionCacheEfficiencySSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns the SSL Cache efficiency in percent.
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    executeFirst(args, request, prop);
    
    float cache_efficiency = getPerformanceData().getSSLCacheEfficiency();
    
    if (cache_efficiency > 100) cache_efficiency = 100;
    
    // Zero still prints as a number; only values below zero give the dashes.
    if (cache_efficiency >= 0) {
      return Lib.formatFloat(cache_efficiency);
    } else {
      return "---";
    }
  }
}
