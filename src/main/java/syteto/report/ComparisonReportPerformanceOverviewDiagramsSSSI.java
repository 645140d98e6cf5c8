/*
 * Emits one single-row table per compared test key. Each table holds three small diagram images:
 * average session time, web transaction rate and network connect status, separated by 10 px gaps.
 * Each image is tagged with a base64 "Test [n]" label and the test's color from the shared color
 * list, so it matches the test list. A 4 px vertical gap separates consecutive tests.
 */
package syteto.report;

import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

public class ComparisonReportPerformanceOverviewDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(String[] params, HttpRequest request, HttpdProperties props) throws Exception
	{
		executeFirst(params, request, props);

		String[] keys = getKeys();

		StringBuffer sb = new StringBuffer(0x800);
		for (int i=0; i<keys.length; i++)
		{
			// The gap goes only between tests, not before the first one.
			if (i > 0)
				sb.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"4\" alt=\"\" /><br />");

			// The label is base64-encoded for CGI so that its brackets and spaces can travel in a
			// query parameter.
			String testTaggingText = Base64Encoder.encodeForCGI("Test [" + (i+1) + "]");
			ServerImageColor serverImageColor = ServerImageBarChartItemSeries.COLOR_LIST[i];

			String uri;

			sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse; border-width: 0px; border-style: none;\"><tr>");

			// Average Response Time Diagram
			uri = "/syteto/webadmininterface/AnalyseLoadtestResultAvSessionImageWeblet";
			uri += "?key_0=" + keys[i];
			// The borders and plot size add up to the img size used below: LB 40 + W 240 + RB 50 =
			// 330 wide, and TB 54 + H 112 + BB 44 = 210 high.
			uri += "&LB=40&TB=54&RB=50&BB=44&H=112&W=240";
			uri += "&verySmallImage=1";
			uri += "&testTaggingTextB64=" + testTaggingText;
			uri += "&testTaggingBgColor=" + serverImageColor.toString();
			// Ampersands are escaped after the query is complete, so the URI can sit inside the
			// src attribute.
			uri = Lib.replaceTextPattern(uri, "&", "&amp;", 0);
			sb.append("<td class=\"noBorderNowrap\"><img src=\"" + uri + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");

			sb.append("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");

			// Webtransactions Per Second Diagram
			uri = "/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet";
			// This uses the same key, sizes and tagging as the first diagram, so all three images
			// line up.
			uri += "?key_0=" + keys[i];
			uri += "&LB=40&TB=54&RB=50&BB=44&H=112&W=240";
			uri += "&verySmallImage=1";
			uri += "&testTaggingTextB64=" + testTaggingText;
			uri += "&testTaggingBgColor=" + serverImageColor.toString();
			uri = Lib.replaceTextPattern(uri, "&", "&amp;", 0);
			sb.append("<td class=\"noBorderNowrap\"><img src=\"" + uri + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");

			sb.append("<td class=\"noBorderNowrap\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"10\" height=\"1\" alt=\"\" /></td>");

			// Network Status Diagram
			uri = "/syteto/webadmininterface/AnalyseLoadtestResultAvNetworkConnectImageWeblet";
			// The third diagram again reuses the same sizing, so the row's width is three 330 px
			// images plus two 10 px gaps, or 1010 px.
			uri += "?key_0=" + keys[i];
			uri += "&LB=40&TB=54&RB=50&BB=44&H=112&W=240";
			uri += "&verySmallImage=1";
			uri += "&testTaggingTextB64=" + testTaggingText;
			uri += "&testTaggingBgColor=" + serverImageColor.toString();
			uri = Lib.replaceTextPattern(uri, "&", "&amp;", 0);
			sb.append("<td class=\"noBorderNowrap\"><img src=\"" + uri + "\" width=\"330\" height=\"210\" alt=\"\" /></td>");

			sb.append("</tr></table>");
		}
		return sb.toString();
	}
}
