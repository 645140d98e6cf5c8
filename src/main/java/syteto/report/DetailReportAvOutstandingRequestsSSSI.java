package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Detail report: Average number of outstanding requests
 */
public class DetailReportAvOutstandingRequestsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportAvOutstandingRequestsSSSI()
{
}

/**
 * Yields "---" unless the average is not -1 and the version string is at least "V4.1-H".
 */
public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );
int average = this.getPerformanceData().getAverageOutstandingRequests();
String averageString = "---";

// String.compareTo compares character by character, so versions are ordered lexicographically, not
// numerically.
if( average != -1 && this.getPerformanceData().getPrxVersion().compareTo( "V4.1-H" ) >= 0 ) averageString = Lib.formatInt( average );

return averageString;
} // execute
} // class DetailReportAvOutstandingRequestsSSSI
