package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * <p>
 * SSSI that prints the total transmitted data in megabytes.
 */
public class DetailReportTotalTransmittedBytesSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //----------------- get the values from the super class ----------------------------	
    executeFirst (Params,httpRequest,httpdProperties);
    //-------------------------------------------------------------------------
    return Lib.formatFloat(((float) getPerformanceData().getTotalSize())/(float) (1024*1024),1);
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
