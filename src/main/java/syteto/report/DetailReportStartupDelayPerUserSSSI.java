/*
 * Returns the startup delay from the loaded test data, formatted with Lib.formatLong, after
 * executeFirst has loaded that data.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportStartupDelayPerUserSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns the startup delay per user.
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    executeFirst(args, request, prop);
    return Lib.formatLong(getPerformanceData().getStartupDelay());
  }
}
