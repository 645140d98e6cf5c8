/*
 * Renders the report's user input fields as a two-column table of names and values under a title
 * row. Names and values come from two arrays read in parallel by the same index. When there are no
 * field names the result is empty and the args are not read.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Server-Side-Include for: Display user input fields
 */
public class DetailReportDisplayUserInputFields extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportDisplayUserInputFields()
{
}

public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );
int userInputFieldCount = this.getPerformanceData().getUserInputFieldNames().length;

// Only the names array's length is checked, so it alone decides whether anything is shown.
if( userInputFieldCount == 0 ) return "";

String tableTitle = "";
String tableHeaderBgcolor = "#81B5E5";
String tableMarginTopStyle = "";
String tdClass = "";

// Args: 0 the title, 1 the header background colour (default #81B5E5), 2 a top margin, 3 a CSS
// class applied to every cell.
for( int i = 0; i < args.length; i++ ) {
  switch( i ) {
    case 0: tableTitle = args[ 0 ].trim(); break;
    case 1: tableHeaderBgcolor = args[ 1 ].trim(); break;
    // This is only a fragment appended inside the table's existing style attribute, after
    // border-collapse.
    case 2: tableMarginTopStyle = " margin-top: " + args[ 2 ].trim() + ";"; break;
    case 3: tdClass = " class=\"" + args[ 3 ].trim() + "\""; break;
    } // switch
} // for

StringBuffer content = new StringBuffer( 1024 );
content.append( "<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse;" + tableMarginTopStyle + "\">" );
// colspan 2 lets the title span the name and value columns.
content.append( "<tr><td" + tdClass + " bgcolor=\"" + tableHeaderBgcolor + "\" colspan=\"2\"><b>" + Lib.htmlToUnicode( tableTitle ) + "</b></td></tr>" );

// The values array must have at least as many entries as the names array, since both are read with
// the same index.
for( int i = 0; i < userInputFieldCount; i++ ) {
  content.append( "<tr>" );
  // Field name
  content.append( "<td" + tdClass + ">" + Lib.htmlToUnicode( Lib.toHtmlText( this.getPerformanceData().getUserInputFieldNames()[ i ] ) ) + ":</td>" );
  // Field value
  content.append( "<td" + tdClass + ">" + Lib.htmlToUnicode( Lib.toHtmlText( this.getPerformanceData().getUserInputFieldValues()[ i ] ) ) + "</td>" );
  content.append( "</tr>" );
} // for

content.append( "</table>" );

return content.toString();
} // execute
} // class DetailReportDisplayUserInputFields
