/*
 * Produces only the table rows, one per compared test, for a front-page test list. Each row holds
 * the test number, start time, info text, parallel users, average page time and session failure
 * rate. The enclosing table markup is not produced here, and executeFirst runs before the
 * performance data is read.
 */
package syteto.report;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.util.Date;

public class ComparisonReportLoadTestListFrontPageSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(String[] params, HttpRequest request, HttpdProperties props) throws Exception
	{
		boolean twoColumnLayout = false;
		String responseTimeUnit = "sec";

		// params[0] equal to "true" (ignoring case) turns on the colored number cell. params[1] is
		// used untrimmed as the unit label after the average time.
		for (int i=0; i<params.length; i++)
		{
			switch (i)
			{
				case 0: twoColumnLayout = params[0].trim().equalsIgnoreCase("true"); break;
				case 1: responseTimeUnit = params[1]; break;
			}
		}

		executeFirst(params, request, props);
		StringBuffer sb = new StringBuffer(0x800);
		PerformanceData[] diffTests = getPerformanceData();
		for (int i=0; i<diffTests.length; i++)
		{
			sb.append("<tr>");

			if (twoColumnLayout == false)
				sb.append("<td class=\"blackBorderNowrap\" align=\"right\">"+(i+1)+"</td>");
			else
			{
				// One color entry is read per test position, so the list must have an entry for
				// each compared test.
				ServerImageColor serverImageColor = ServerImageBarChartItemSeries.COLOR_LIST[i];
				sb.append("<td class=\"blackBorderNowrap\" align=\"right\" style=\"font-weight:bold; color:#FFFFFF;\" bgcolor=\"#"+serverImageColor.toString()+"\">"+(i+1)+"</td>");
			}

			String startTime = ZoneTime.dateToShortString(new Date(diffTests[i].getStartDate()), false);
			sb.append("<td class=\"blackBorderNowrap\">"+Lib.htmlToUnicode(Lib.toHtmlText(startTime))+"</td>");
			sb.append("<td class=\"blackBorderNowrap\">"+Lib.htmlToUnicode(Lib.toHtmlText(diffTests[i].getInfoText()))+"</td>");
			sb.append("<td class=\"blackBorderNowrap\" align=\"right\">"+diffTests[i].getParallelUsers()+"</td>");

			// A negative value is shown as "---". Otherwise the value is divided by 1000 and
			// formatted to two decimals; for example, 1234 gives 1.234, which is shown with two
			// decimals and the unit.
			long averageResponseTime = diffTests[i].getAveragePageTime();

			String averageResponseTimeStr = "---";
			if (averageResponseTime >= 0)
				averageResponseTimeStr = Lib.formatFloat(averageResponseTime / 1000.0f, 2);

			sb.append("<td class=\"blackBorderNowrap\" align=\"right\">"+averageResponseTimeStr+" "+Lib.htmlToUnicode(responseTimeUnit)+"</td>");

			String failureBgColor = "";

			float sessionFailureRate = diffTests[i].getSessionErrorRate();

			// -1 marks an unknown rate and shows "--- %". Values are printed as percent, and any
			// value of 0.01 or more gets a red-tinted background, so 0.005 stays plain while 0.5
			// is highlighted.
			if (sessionFailureRate != -1.0f)
			{
				if (sessionFailureRate >= 0.01f)
					failureBgColor = " bgcolor=\"#EEA9A9\"";

				sb.append("<td class=\"blackBorderNowrap\" align=\"right\""+failureBgColor+">"+Lib.formatFloat(sessionFailureRate, 2)+" %"+"</td>");
			}
			else
			{
				sb.append("<td class=\"blackBorderNowrap\" align=\"right\">--- %</td>");
			}

			sb.append("</tr>");
		}
		return sb.toString();
	}
}
