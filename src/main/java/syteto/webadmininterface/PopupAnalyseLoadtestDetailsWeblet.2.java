package syteto.webadmininterface;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Each table method returns bare TR rows, so the caller must supply the surrounding TABLE element.
 */
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {

	/**
	 * Build the HTML code for the test parameter table.
	 * @param result		Performance results used for output.
	 * @return				The HTML code.
	 */
	private String tableTestParams( PerformanceData result) {
		
		StringBuffer html = new StringBuffer(1024);
		final String TD_BORDER_OPTIONS = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Startup Delay per User:&nbsp;</TD>");								// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatLong(result.getStartupDelay())+" ms&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");

		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Request Timeout per URL:&nbsp;</TD>");						// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+result.getRequestTimeout()+" sec&nbsp;</TD>");				// table cell #2
		html.append( "</TR>");

		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Statistic Sampling Interval:&nbsp;</TD>");					// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+result.getSamplingInterval()+" sec&nbsp;</TD>");			// table cell #2
		html.append( "</TR>");
		
		return html.toString();
	}



	/**
	 * Build the HTML code for the result table per user.
	 * @param result		Performance results used for output.
	 * @param key			Report key.
	 * @return				The HTML code.
	 */
	private String tableResultSummaryPerUser( PerformanceData result, String key) {

		StringBuffer html = new StringBuffer(1024);
		final String TD_BORDER_OPTIONS = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

		// average session time
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;AV Session Time per Loop:&nbsp;</TD>");	// table cell #1
			// A negative passed-loop count marks missing data and prints "---" instead.
			if (result.getPassedLoops() >= 0) {
				// Session time is in milliseconds; the float cast keeps the fraction, e.g. 2500 ms
				// shows 2.5.
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat((float)result.getSessionTime()/1000)+" sec/loop&nbsp;</TD>");	// table cell #2
			} else {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;--- sec/loop&nbsp;</TD>");	// table cell #2
			}
		html.append( "</TR>");


		// average response time per page
		long avTime = result.getAveragePageTime();
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;AV Response Time per Page:&nbsp;</TD>");	// table cell #1
			if ( avTime >= 0) {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat((float)avTime/1000)+" sec/page&nbsp;</TD>");	// table cell #2
			} else {
				html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;--- sec/page&nbsp;</TD>");	// table cell #2
			}
		html.append( "</TR>");
		
		// average session bandwidth
		float bw = (float)result.getSessionSize()/result.getSessionTime();	// kByte/sec
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Network Throughput per User:&nbsp;</TD>");	// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat(bw,1)+" kBytes/sec&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");
		
		return html.toString();
	}
	
	
	
	/**
	 * Build the HTML code for the overall result table.
	 * @param result		Performance results used for output.
	 * @param key			Report key used for output.
	 * @param action		Report action used for output.
	 * @return				The HTML code.
	 */
	private String tableResultSummaryOverall( PerformanceData result, String key, String action) {

		StringBuffer html = new StringBuffer(1024);
		final String TD_BORDER_OPTIONS = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

		// web transaction rate
		float callRate = result.getWebTransactionRate();
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Web Transaction Rate:&nbsp;</TD>");									// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat(callRate,1)+" URL calls/sec&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");

		// session error rate
		String errorBGCOLOR = "#FFFFFF";
		String errorTEXT = "--- %";
		float errorRate = result.getSessionErrorRate();
		// A negative rate means no value is available and keeps the "--- %" text.
		if ( errorRate >= 0) {
			errorTEXT = Lib.formatFloat(errorRate) + " %";
			// Only a rate above this small threshold counts as failing and gets the red cell and
			// the error link.
			if ( errorRate > 0.0001F) {
				errorBGCOLOR = "#EEA9A9";
				// link to the error details, with a Base64 encoded context to come back here
				String testErrorURL = "/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key="+encodeURLParam(key)+"&selectAll=1";
				// The Base64 output for CGI keeps the raw key and action intact as a single
				// parameter value, so they are not URL-encoded here.
				String nextContext  = Base64Encoder.encodeForCGI( "?key="+key+"&action="+action);
				testErrorURL += "&backContext="+nextContext;
				errorTEXT = "<A HREF=\""+testErrorURL+"\">"+errorTEXT+"</A>";
			}
		}
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+" BGCOLOR=\"#FFFFFF\">&nbsp;Session Failure Rate:&nbsp;</TD>"); // table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+" BGCOLOR=\""+errorBGCOLOR+"\">&nbsp;"+errorTEXT+"&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");
		
		// total network bandwidth
		float bw = (float)(result.getTotalSize())/(result.getTestDurationMillis())*8/1000;	// kByte/sec * 8 bit/byte / 1000 = MBit/sec
		html.append( "<TR>");
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;Total Network Throughput:&nbsp;</TD>");			// table cell #1
			html.append( "<TD NOWRAP "+TD_BORDER_OPTIONS+">&nbsp;"+Lib.formatFloat(bw)+" MBit/sec&nbsp;</TD>");	// table cell #2
		html.append( "</TR>");
		
		return html.toString();
	}



	/**
	 * URL-encode a value for use as a CGI parameter.
	 * @param value			The value.
	 * @return				The encoded value.
	 */
	private static String encodeURLParam( String value) {
		try {
			// String.valueOf turns null into the text "null", so encode never receives null.
			return URLEncoder.encode( String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8; the checked exception is rethrown unchecked.
			throw new RuntimeException(e.toString());
		}
	}

}
