package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Detail report: Display datasource
 */
public class DetailReportDisplayDataSourceSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportDisplayDataSourceSSSI()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );

// The filename is converted with toHtmlText and then htmlToUnicode, the same pair applied to all
// free text in these reports.
return Lib.htmlToUnicode( Lib.toHtmlText( this.getCacheItem().getShortUploadFilename() ) );
} // execute
} // class DetailReportDisplayDataSourceSSSI
