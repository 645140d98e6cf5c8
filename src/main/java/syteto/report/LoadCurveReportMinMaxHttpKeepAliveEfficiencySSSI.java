/*
 * Shows the spread of recycled network connection rates across the loaded performance data as
 * HTML-escaped text, collapsing to one value when the spread is under 0.1.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

public class LoadCurveReportMinMaxHttpKeepAliveEfficiencySSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		PerformanceData[] pdList = getPerformanceData();
		// min starts at 0 and keeps the highest rate seen, and max starts at 100 and keeps the
		// lowest, so the output reads lowest rate first.
		float min = 0f;
		float max = 100f;
		for (int i=0; i<pdList.length; i++ )
		{
			float t = pdList[i].getRecycledNetworkConnectionRate();
			if ( t > min ) min = t;
			if ( t < max ) max = t;
		}
		// Absolute spread: rates 42.03 and 42.08 give 0.05, so one value is shown; an empty list
		// leaves the spread at 100.
		float f = min - max;
		if ( f < 0 ) f *= -1;
		if ( f < 0.1f )
		{
			return Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatFloat(max,1)+" %"));
		}
		else
		{
			return Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatFloat(max,1)+" % - "+Lib.formatFloat(min,1)+" %"));
		}
	}
}
