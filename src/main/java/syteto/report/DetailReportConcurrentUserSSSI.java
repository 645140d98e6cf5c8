package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Detail report: Concurrent user
 */
public class DetailReportConcurrentUserSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportConcurrentUserSSSI()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );

// There is no "---" fallback here. Any value is formatted as it stands.
return Lib.formatInt( this.getPerformanceData().getParallelUsers() );
} // execute
} // class DetailReportConcurrentUserSSSI
