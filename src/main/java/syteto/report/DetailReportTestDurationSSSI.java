package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportTestDurationSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns the total test duration as formatted elapsed time.
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    executeFirst(args, request, prop);
    // Integer division drops the fractional second, e.g. 90999 ms becomes 90 s before formatting.
    return Lib.formatElapsedSeconds((int) (getPerformanceData().getTestDurationMillis() / 1000L));
  }
}
