/*
 * Builds a small timeline bar that places one request within its page load: a leading gap, a
 * request bar, and a trailing gap, scaled to a fixed width. The constructor does all the
 * arithmetic from four timestamps and stores the pixel widths. getGraphic only turns those widths
 * into linked images.
 */
package syteto.webadmininterface;

import java.util.Date;

public class DataRecordOverviewGraphic {
	private int graphicScaleWidth = 160; // width of the graphic in pixels
	private int graphicScaleHeight = 12; // height of the colored bars
	private long requestWaitPixels = -1; // blank pixels before the request
	private long requestPixels = -1; // red pixels
	private long pageWaitPixels = -1; // blank pixels after the request
	private long totalPageTime = -1;
	private long requestStartTime = -1;
	private long requestExecTime = -1;

	public DataRecordOverviewGraphic(Date pageLoadDateStart, Date pageLoadDateEnd, Date requestDateStart, Date requestDateEnd) {
    // Times are milliseconds from getTime. Example: a 2000 ms page with a request starting at 500
    // ms and running 250 ms gives widths of 40, 20 and 100 pixels.
    totalPageTime = pageLoadDateEnd.getTime() - pageLoadDateStart.getTime();
    requestStartTime = requestDateStart.getTime() - pageLoadDateStart.getTime();
    requestExecTime = requestDateEnd.getTime() - requestDateStart.getTime();
    // The long product is converted to float before dividing, and Math.round(float) yields an int
    // that is widened to long.
    requestWaitPixels = Math.round((float)(graphicScaleWidth * requestStartTime) / (float)totalPageTime);
    requestPixels = Math.round((float)(graphicScaleWidth * requestExecTime) / (float)totalPageTime);
    pageWaitPixels = graphicScaleWidth - (requestWaitPixels+requestPixels);
    // make sure that at least 1 pixel wide bar is displayed
    if (requestPixels == 0) {
    	requestPixels = 1;
    	if (pageWaitPixels > 0) pageWaitPixels -= 1;
    	else if (requestWaitPixels > 0) requestWaitPixels -= 1;
    }
	}

	/**
	 * The link is used as given for all segments. Zero-width gaps are skipped, but the request bar
	 * is always emitted. The outer black cell with CELLPADDING=1 draws a 1-pixel frame.
	 */
	public String getGraphic(String link) {
		String title = "Display Recorded Response Time Details";
		StringBuffer sBuffer = new StringBuffer(200);
		sBuffer.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1>");
		sBuffer.append("<TR><TD BGCOLOR=#000000>");
		sBuffer.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    sBuffer.append("<TR>");
		// white bar before request
		if (requestWaitPixels > 0) {
	    sBuffer.append("<TD>");
	    sBuffer.append("<A HREF=\""+link+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FFFFFF.gif\" WIDTH="+requestWaitPixels+" HEIGHT="+graphicScaleHeight+" BORDER=0 TITLE=\""+title+"\"></A>");
	    sBuffer.append("</TD>");
		}
		// red bar for request
    sBuffer.append("<TD>");
    sBuffer.append("<A HREF=\""+link+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH="+requestPixels+" HEIGHT="+graphicScaleHeight+" BORDER=0 TITLE=\""+title+"\"></A>");
    sBuffer.append("</TD>");
		// white bar after request
		if (pageWaitPixels > 0) {
	    sBuffer.append("<TD>");
	    sBuffer.append("<A HREF=\""+link+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FFFFFF.gif\" WIDTH="+pageWaitPixels+" HEIGHT="+graphicScaleHeight+" BORDER=0 TITLE=\""+title+"\"></A>");
	    sBuffer.append("</TD>");
		}
    sBuffer.append("</TR>");
    sBuffer.append("</TABLE>");
		sBuffer.append("</TD></TR>");
		sBuffer.append("</TABLE>");
		return sBuffer.toString();
	}
}
