package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ScreenshotImage;
import syteto.webadmininterface.WebAdminHashtable;

/**
 * Server-Side-Include for: Display test sequence
 */
public class DetailReportDisplayTestSequenceSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
/**
 * Constructor
 */
public DetailReportDisplayTestSequenceSSSI()
{
}

/**
 * Lists the labeled requests of the test sequence. With no screenshot this is a one-column list.
 * With at least one screenshot it becomes a two-column grid.
 */
public String execute( String[] args, HttpRequest httpRequest, HttpdProperties properties ) throws Exception
{
// First: Check args and set request parameters
executeFirst( args, httpRequest, properties );
PerformanceDataRecord[] records = this.getPerformanceDataRecord();

// Check if there is a screenshot?
boolean hasScreenshot = false;
int requestCount = 0;

for( int i = 0; i < records.length; i++ ) {

  // Type 0 marks a labeled request. Only these records decide whether the grid layout is used.
  if( records[ i ].getDataType() == 0 ) {
    requestCount++;
    if( records[ i ].hasScreenshotImage() ) hasScreenshot = true;
    } // if
  } // for

StringBuffer content = new StringBuffer( 2048 );

if( hasScreenshot == false ) { // No screenshot
  // Format as list
  content.append( "<table border=\"0\" cellpadding=\"1\" cellspacing=\"2\" bgcolor=\"#FFFFFF\">" );

  for( int i = 0; i < records.length; i++ ) {

    switch( records[ i ].getDataType() ) {

      case 0: // Labeled request
        content.append( "<tr><td>&#160;-&#160;" + Lib.htmlToUnicode( Lib.toHtmlText( records[ i ].getInfoText() ) ) + "&#160;</td></tr>" );
        break;

      case 1:

        // Add an information comment that this is the start page
        if( i == 0 ) content.append( "<tr><td>&#160;-&#160;Start Page (unlabeled)&#160;</td></tr>" );
        // Add an information comment if the record has failed but never passed, i.e. the test sequence
        // is not completely recorded
        if( (records[ i ].getFailedCount() > 0) && (records[ i ].getPassedCount() == 0) ) {
          content.append( "<tr><td bgcolor=\"" + ServerImageColor.prxFailure().toString() + "\">&#160;[ -- test incomplete -- ]&#160;</td></tr>" );
          } // if

        break;
      } // switch
    } // for

  content.append( "</table>" );
} else { // With screenshot
  // Format as two-column table

  content.append( "<table border=\"0\" cellpadding=\"7\" cellspacing=\"2\" bgcolor=\"#FFFFFF\" width=\"100%\">" );
  int column = 0;

  for( int i = 0; i < records.length; i++ ) {

    switch( records[ i ].getDataType() ) {

      case 0: // Labeled request

        // Each row holds two cells. A row is opened before the first cell of each pair.
        if( column == 0 ) content.append( "<tr style=\"page-break-inside: avoid;\">" );
        column++;

        if( records[ i ].hasScreenshotImage() ) {
          // Create the screenshot here to get the width of the image
          ScreenshotImage screenshot = records[ i ].getScreenshotImage();
          int newWidth, imageHeight;
          String src;
          // The height is fixed at 200 and the screenshot computes the matching width.
          imageHeight = 200;
          newWidth = screenshot.calcNewWidth( imageHeight );
          String key;
          key = screenshot.calcMD5();
          // The image is stored under its MD5 key, and the weblet URL refers to it through
          // imageIndex.
          WebAdminHashtable.setAttribute( "screenshotImage" + key, screenshot );
          src = "http://127.0.0.1:7990/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=" + key;
          // This ampersand is written already escaped, because this URL is never passed through
          // replaceTextPattern.
          src += "&amp;height=" + imageHeight;
          content.append( "<td valign=\"top\" bgcolor=\"#5C7DBC\" style=\"page-break-inside: avoid;\" width=\"50%\">" );
          content.append( "<div class=\"white_text\" style=\"margin-bottom: 9px;\">" + Lib.htmlToUnicode( Lib.toHtmlText( records[ i ].getInfoText() ) ) + "</div>" );
          content.append( "<img src=\"" + src + "\" width=\"" + newWidth + "\" height=\"" + imageHeight + "\" style=\"margin-bottom: 5px;\" alt=\"\" />" );
          if( (screenshot.getTextDescription() != null) && (screenshot.getTextDescription().length() > 0) )
            content.append( "<div class=\"white_text_small\">" + Lib.htmlToUnicode( Lib.toHtmlText( screenshot.getTextDescription() ) ) + "</div>" );
          content.append( "</td>" );
        } else {
          content.append( "<td valign=\"top\" bgcolor=\"" + ServerImageColor.prxLightgrey().toString() + "\" style=\"page-break-inside: avoid;\" width=\"50%\">" +
          Lib.htmlToUnicode( Lib.toHtmlText( records[ i ].getInfoText() ) ) + "</td>" );
          } // else

        // After the second cell the row is closed and the counter is reset.
        if( column == 2 ) {
          content.append( "</tr>" );
          column = 0;
          } // if

        break;
      } // switch
    } // for

  // An odd number of labeled requests leaves a row open. A filler cell completes it, so 5 requests
  // give 3 rows and the last holds one filler.
  if( column > 0 ) {
    content.append( "<td>&#160;</td>" );
    content.append( "</tr>" );
    } // if

  content.append( "</table>" );
  } // else

return content.toString();
} // execute
} // class DetailReportDisplayTestSequenceSSSI
