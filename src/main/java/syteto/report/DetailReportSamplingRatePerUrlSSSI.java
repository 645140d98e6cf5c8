package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

public class DetailReportSamplingRatePerUrlSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns the sampling rate of the URL records.
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    executeFirst(args, request, prop);
    // Returned by plain string concatenation, without the number formatting used elsewhere.
    return "" + getPerformanceData().getPercentileUrlSamplingRate();
  }
}
