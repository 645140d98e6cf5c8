/*
 * Builds the HTML for page-load-time bar chart images, one img tag per block of up to 20 pages.
 * Positional args are parsed first, executeFirst then prepares the report data and key, and the
 * page count is taken from the page break indexes. For each block start page it builds a weblet
 * URL carrying the key and start page, escapes it for HTML, and appends an img tag followed by a
 * line break.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

import java.util.Vector;

/**
 * Server-Side-Include for: Detail report: Page load time diagrams
 */
public class DetailReportAvResponseTimePerPageDiagramsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportAvResponseTimePerPageDiagramsSSSI()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
boolean hideIfEmpty = false;
int imageWidth = -1;
int imageHeight = -1;
String marginBottomString = null;

// Args are positional: 0 turns on hideIfEmpty when it trims to "true" in any case, 1 is the width,
// 2 the height, 3 the bottom margin; missing args keep their defaults and extra ones are ignored.
// A non-numeric width or height throws NumberFormatException out of execute.
for( int i = 0; i < args.length; i++ ) {
  switch( i ) {
    case 0: if( args[ 0 ].trim().equalsIgnoreCase( "true" ) ) hideIfEmpty = true; break;
    case 1: imageWidth = Integer.valueOf( args[ 1 ] ).intValue(); break;
    case 2: imageHeight = Integer.valueOf( args[ 2 ] ).intValue(); break;
    case 3:
      marginBottomString = args[ 3 ].trim();
      // A blank margin counts as absent, so no style attribute is written.
      if( marginBottomString.length() == 0 ) marginBottomString = null;
      break;
    } // switch
} // for

// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );
httpRequest.getParameterString( "media" );
String style, src;
StringBuffer content = new StringBuffer( 2048 );
int pageCount = this.getPerformanceData().getPageBreakIndexes().length;
// With hideIfEmpty off, zero pages still gives one image for start page 0.
if( (pageCount == 0) && hideIfEmpty ) return "";
Vector startPages = new Vector();

// For 45 pages the start pages are 0, 20 and 40, giving three images; exactly 20 pages takes the
// else branch and gives one.
if( pageCount > 20 ) {
  // Create a new image for each 20 pages
  for( int i = 0; i < pageCount; i++ ) {
    if( (i % 20) == 0 ) startPages.addElement( new Integer( i ) );
    } // for
} else {
  // Create a new image with a start page of 0
  startPages.addElement( new Integer( 0 ) );
  } // else

for( int i = 0; i < startPages.size(); i++ ) {

  src = "/syteto/webadmininterface/SessionTimePerPageBarChartImageWeblet?key_0=" + this.getKey() + "&BW=560&RB=310&BH=282";
  src += "&startPage=" + (( Integer ) startPages.elementAt( i )).intValue();
  src += "&sessionTimePerPageDiagramType=1";
  // Replacing every ampersand after all parameters are appended keeps the query string valid
  // inside the src attribute.
  src = Lib.replaceTextPattern( src, "&", "&amp;", 0 );

  style = "";
  if( marginBottomString != null ) {
    style = " style=\"margin-bottom: " + marginBottomString + ";\"";
    } // if

  // Width and height are written only as a pair; giving just one leaves the image at its natural
  // size.
  if( (imageWidth != -1) && (imageHeight != -1) )
    content.append( "<img src=\"" + src + "\" width=\"" + imageWidth + "\" height=\"" + imageHeight + "\" " + style + " alt=\"\" />" );
  else
    content.append( "<img src=\"" + src + "\" " + style + " alt=\"\" />" );

  content.append( "<br />" );
  } // for

return content.toString();
} // execute
} // class DetailReportAvResponseTimePerPageDiagramsSSSI
