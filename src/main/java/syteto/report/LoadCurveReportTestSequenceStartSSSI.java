/*
 * Finds the earliest start date across the loaded performance data and prints it as a short,
 * HTML-escaped date string. It prints "---" when the list yields no date.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.util.Date;

public class LoadCurveReportTestSequenceStartSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		PerformanceData[] pdList = getPerformanceData();
		// -1 stands for no value yet: the first record seeds d, and later records replace it only
		// when they start earlier.
		long d = -1;
		for (int i=0; i<pdList.length; i++ )
		{
			if ( d == -1 )
			{
				d = pdList[i].getStartDate();
			}
			else if ( pdList[i].getStartDate() < d )
			{
				d = pdList[i].getStartDate();
			}
		}
		// d is still -1 when the list is empty.
		if ( d == -1 )
		{
			return "---";
		}
		else
		{
			return Lib.htmlToUnicode(Lib.toHtmlText(ZoneTime.dateToShortString(new Date(d), false)));
		}
	}
}
