/*
 * Builds a self-contained summary box listing every compared test on one row. The box is an outer
 * table with a single bordered cell that wraps an inner table. Each row shows the number or
 * colored "Test [n]" label, info text, parallel users, start time, run duration, session failure
 * rate and annotation, all HTML-escaped. Only the first positional param is read, to choose the
 * colored label layout.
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
import syteto.webadmininterface.AnalyseLoadtestResultDiffDiagramWeblet;

import java.util.Date;

public class ComparisonReportLoadTestListSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(String[] params, HttpRequest request, HttpdProperties props) throws Exception
	{
		boolean twoColumnLayout = false;
		String responseTimeUnit = "sec";

		for (int i=0; i<params.length; i++)
		{
			switch (i)
			{
				case 0: twoColumnLayout = params[0].trim().equalsIgnoreCase("true"); break;
			}
		}

		executeFirst(params, request, props);
		PerformanceData[] diffTests = getPerformanceData();

		StringBuffer sb = new StringBuffer(0x800);

		sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse;\"><tr><td style=\"border-width: 1px; border-color: black; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 1px; padding-right: 1px; white-space:nowrap;\">");
		sb.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse;\">");

		for (int i=0; i<diffTests.length; i++)
		{
			sb.append("<tr>");

			if (twoColumnLayout == false)
				sb.append("<td class=\"whiteBorderSmallTextNowrap\">"+(i+1)+"</td>");
			else
			{
				// The color is looked up by test position, so the list needs an entry for every
				// compared test.
				ServerImageColor serverImageColor = ServerImageBarChartItemSeries.COLOR_LIST[i];
				sb.append("<td class=\"whiteBorderSmallTextNowrap\" style=\"font-weight:bold; color:#FFFFFF;\" bgcolor=\"#"+serverImageColor.toString()+"\">Test ["+(i+1)+"]</td>");
			}

			sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">"+Lib.htmlToUnicode(Lib.toHtmlText(diffTests[i].getInfoText()))+"</td>");
			sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">User: "+Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatInt(diffTests[i].getParallelUsers())))+"</td>");
			sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">Start: "+Lib.htmlToUnicode(Lib.toHtmlText(ZoneTime.dateToShortString(new Date(diffTests[i].getStartDate()), false)))+"</td>");

			// Start and end are millisecond timestamps, as the Date(long) use above shows. The
			// difference is rounded to whole seconds, so 90500 ms becomes 90.5 and then 91.
			int duration = Math.round((diffTests[i].getEndDate() - diffTests[i].getStartDate()) / 1000.0f);

			String durationStr = Lib.formatElapsedSeconds(duration);

			sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">Duration: "+Lib.htmlToUnicode(Lib.toHtmlText(durationStr))+"</td>");

			// The rate is formatted by the same helper the diff diagram weblet exposes, so the
			// text matches there.
			String sessionFailureRate = AnalyseLoadtestResultDiffDiagramWeblet.formatSessionFailureRate(diffTests[i].getSessionErrorRate());

			sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">Session Failure Rate: "+Lib.htmlToUnicode(Lib.toHtmlText(sessionFailureRate))+"</td>");

			String executorsAnnotation = diffTests[i].getExecutorsAnnotation();
			// An empty annotation is shown as "---" so that the cell is never blank.
			if (executorsAnnotation.length() > 0)
				sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">Annotation: "+Lib.htmlToUnicode(Lib.toHtmlText(executorsAnnotation))+"</td>");
			else
				sb.append("<td class=\"whiteBorderSmallTextNowrap\" bgcolor=\"#D0D0D0\">Annotation: ---</td>");

			sb.append("</tr>");
		}

		sb.append("</table>");
		sb.append("</td></tr></table>");

		return sb.toString();
	}
}
