package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Detail report: Average session time per loop
 */
public class DetailReportAvSessionTimePerLoopSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportAvSessionTimePerLoopSSSI()
{
}

/**
 * Shows the session time in seconds when passed loops is zero or more, otherwise "---".
 */
public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );

if( this.getPerformanceData().getPassedLoops() >= 0 ) {
  // The millisecond value is divided by 1000.0f to keep the fraction, so 3500 becomes 3.5.
  return Lib.formatFloat( this.getPerformanceData().getSessionTime() / 1000.0f );
} else {
  return "---";
  } // else
} // execute
} // class DetailReportAvSessionTimePerLoopSSSI
