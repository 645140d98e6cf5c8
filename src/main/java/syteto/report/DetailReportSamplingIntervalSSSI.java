/*
 * Returns the sampling interval of the loaded test data as a formatted integer, after executeFirst
 * has loaded that data for the request.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportSamplingIntervalSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns the sampling interval.
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    // Must precede getPerformanceData, which reads the data this call loads.
    executeFirst(args, request, prop);
    StringBuffer sb = new StringBuffer(256);
    sb.append(Lib.formatInt(getPerformanceData().getSamplingInterval()));
    return sb.toString();
  }
}
