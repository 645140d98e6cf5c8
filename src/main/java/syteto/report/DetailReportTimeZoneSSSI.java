package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.ZoneTime;

/**
 * <p>
 * SSSI that prints the default time zone.
 */
public class DetailReportTimeZoneSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //----------------- get the values from the super class ----------------------------	
    executeFirst (Params,httpRequest,httpdProperties);
    //-------------------------------------------------------------------------
    return ZoneTime.getDefaultTimeZone();
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
