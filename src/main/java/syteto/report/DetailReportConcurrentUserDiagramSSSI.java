/*
 * Emits one img tag for the concurrent user image weblet of the current report key, optionally
 * sized.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

/**
 * Server-Side-Include for: Detail report: Concurrent user diagram
 */
public class DetailReportConcurrentUserDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportConcurrentUserDiagramSSSI()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
int imageWidth = -1;
int imageHeight = -1;

// Arg 0 is the width and arg 1 the height; a non-integer value throws NumberFormatException before
// executeFirst.
for( int i = 0; i < args.length; i++ ) {
  switch( i ) {
    case 0: imageWidth = Integer.valueOf( args[ 0 ] ).intValue(); break;
    case 1: imageHeight = Integer.valueOf( args[ 1 ] ).intValue(); break;
    } // switch
} // for

// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );

StringBuffer content = new StringBuffer( 256 );
// Built after executeFirst so getKey reflects the current request.
String src = "/syteto/webadmininterface/AnalyseLoadtestResultThreadImageWeblet?key_0=" + this.getKey();

// Both dimensions must be given for width and height attributes to appear.
if( (imageWidth != -1) && (imageHeight != -1) )
  content.append( "<img src=\"" + src + "\" width=\"" + imageWidth + "\" height=\"" + imageHeight + "\" alt=\"\" />" );
else
  content.append( "<img src=\"" + src + "\" alt=\"\" />" );

return content.toString();
} // execute
} // class DetailReportConcurrentUserDiagramSSSI
