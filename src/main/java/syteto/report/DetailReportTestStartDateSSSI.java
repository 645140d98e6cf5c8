package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.ZoneTime;

import java.util.Date;

/**
 * <p>
 * SSSI that prints the start date of the test.
 */
public class DetailReportTestStartDateSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //----------------- get the values from the super class ----------------------------	
    executeFirst (Params,httpRequest,httpdProperties);
    //-------------------------------------------------------------------------
    return ZoneTime.dateToShortString (new Date (getPerformanceData().getStartDate()),false); 
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
