package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Detail report: Average response time per page
 */
public class DetailReportAvResponseTimePerPageSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportAvResponseTimePerPageSSSI()
{
}

/**
 * Shows the average page time in seconds, or "---" when the value is negative.
 */
public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );

String result = "---";
long average = this.getPerformanceData().getAveragePageTime();
// The value is in milliseconds. The float division keeps the fraction, so 1250 becomes 1.25.
if( average >= 0 ) result = Lib.formatFloat( (( float ) average / 1000) );

return result;
} // execute
} // class DetailReportAvResponseTimePerPageSSSI
