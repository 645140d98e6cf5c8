/*
 * Renders the report's real-time comments as an HTML table: a title row, then one row per comment
 * showing its absolute date, its elapsed time and its text. The absolute date is the test start
 * date plus the comment's elapsed milliseconds. With no comments the result is empty and the args
 * are not read.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.ZoneTime;

import java.util.Date;

/**
 * Server-Side-Include for: Display realtime comments
 */
public class DetailReportDisplayRealTimeCommentsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportDisplayRealTimeCommentsSSSI()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );
PerformanceDataRealTimeComment[] comments = this.getPerformanceData().getRealTimeComments();

// Returning here skips the whole table, title row included.
if( comments.length == 0 ) return "";

String tableTitle = "";
String tableHeaderBgcolor = "#BBBBBB";
String tableMarginTopStyle = "";

// Args: 0 the title, 1 the header background colour (default #BBBBBB), 2 a top margin that becomes
// a complete style attribute on the table.
for( int i = 0; i < args.length; i++ ) {
  switch( i ) {
    case 0: tableTitle = args[ 0 ].trim(); break;
    case 1: tableHeaderBgcolor = args[ 1 ].trim(); break;
    case 2: tableMarginTopStyle = " style=\"margin-top: " + args[ 2 ].trim() + ";\""; break;
    } // switch
} // for

StringBuffer content = new StringBuffer( 1024 );
content.append( "<table border=\"0\" cellpadding=\"1\" cellspacing=\"2\" bgcolor=\"#FFFFFF\"" + tableMarginTopStyle + ">" );
// colspan 3 makes the title span the date, time and text columns.
content.append( "<tr><td bgcolor=\"" + tableHeaderBgcolor + "\" colspan=\"3\">&#160;<b>" + Lib.htmlToUnicode( tableTitle ) + "</b>&#160;</td></tr>" );

for( int i = 0; i < comments.length; i++ ) {
  // Comment
  content.append( "<tr>" );
  // Date
  Date date = new Date( this.getPerformanceData().getStartDate() + comments[ i ].getElapsedTimeMillis() );
  // For an elapsed time of 90500 ms the date is start plus 90.5 s, and the time column rounds
  // 90500 / 1000 = 90.5 to 91 seconds.
  content.append( "<td bgcolor=\"#94DB94\">&#160;" + ZoneTime.dateToShortString( date, false ) + "&#160;</td>" );
  // Time
  content.append( "<td bgcolor=\"#94DB94\">&#160;" + Lib.formatElapsedSeconds( Math.round( comments[ i ].getElapsedTimeMillis() / 1000.0f ) ) + "&#160;</td>" );
  // The comment text goes through toHtmlText before htmlToUnicode, while the title gets only
  // htmlToUnicode.
  content.append( "<td bgcolor=\"#94DB94\">&#160;" + Lib.htmlToUnicode( Lib.toHtmlText( comments[ i ].getRealTimeComment() ) ) + "&#160;</td>" );
  content.append( "</tr>" );
} // for

content.append( "</table>" );

return content.toString();
} // execute
} // class DetailReportDisplayRealTimeCommentsSSSI
