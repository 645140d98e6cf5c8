package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * <p>
 * SSSI that prints the sum of the URL response times in seconds.
 */
public class DetailReportUrlResponseTimeSummarySSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //----------------- get the values from the super class ----------------------------	
    executeFirst (Params,httpRequest,httpdProperties);
    //-------------------------------------------------------------------------
    return Lib.formatFloat(getPerformanceData().getUrlResponseTimeSum()/(float) 1000);
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
