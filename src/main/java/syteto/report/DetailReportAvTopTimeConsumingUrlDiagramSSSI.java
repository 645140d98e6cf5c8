/*
 * Emits one img tag for the per-URL response time chart weblet of the current report key. Args set
 * hiding, size and bottom margin as in the page diagrams. executeFirst prepares the data, the
 * image is suppressed when nothing passed and hiding is on, and otherwise the escaped URL,
 * optional style and trailing line break are returned.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Detail report: Top time consuming URLs
 */
public class DetailReportAvTopTimeConsumingUrlDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportAvTopTimeConsumingUrlDiagramSSSI()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
boolean hideIfEmpty = false;
int imageWidth = -1;
int imageHeight = -1;
String marginBottomString = null;

// Positional args: 0 enables hideIfEmpty when it trims to "true" in any case, 1 width, 2 height, 3
// bottom margin; non-numeric sizes throw NumberFormatException.
for( int i = 0; i < args.length; i++ ) {
  switch( i ) {
    case 0: if( args[ 0 ].trim().equalsIgnoreCase( "true" ) ) hideIfEmpty = true; break;
    case 1: imageWidth = Integer.valueOf( args[ 1 ] ).intValue(); break;
    case 2: imageHeight = Integer.valueOf( args[ 2 ] ).intValue(); break;
    case 3:
      marginBottomString = args[ 3 ].trim();
      // An empty margin is treated as no margin at all.
      if( marginBottomString.length() == 0 ) marginBottomString = null;
      break;
    } // switch
} // for

// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );
httpRequest.getParameterString( "media" );
String style, src;
StringBuffer content = new StringBuffer( 2048 );
// An empty string is returned only when both the passed total is zero and hideIfEmpty was
// requested.
if( ( this.getPerformanceData().getTotalPassed() == 0) && hideIfEmpty ) return "";
src = "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerUrlImageWeblet?key_0=" + this.getKey() + "&BW=400&RB=470&BH=282";
src += "&responseTimePerUrlDiagramType=1";
// Ampersands are escaped after the full query is built so the URL stays valid in the src
// attribute.
src = Lib.replaceTextPattern( src, "&", "&amp;", 0 );

style = "";
if( marginBottomString != null ) style = " style=\"margin-bottom: " + marginBottomString + ";\"";

// Width and height appear only when both are set.
if( (imageWidth != -1) && (imageHeight != -1) )
  content.append( "<img src=\"" + src + "\" width=\"" + imageWidth + "\" height=\"" + imageHeight + "\" " + style + " alt=\"\" />" );
else
  content.append( "<img src=\"" + src + "\" " + style + " alt=\"\" />" );

// The line break follows the image so content placed after it starts on a new line.
content.append( "<br />" );

return content.toString();
} // execute
} // class DetailReportAvTopTimeConsumingUrlDiagramSSSI
