/*
 * Builds an HTML table that covers each page of the loaded result having at least five passed data
 * ticks. Each such page gets a title row, a small gap row, and a row holding two diagrams side by
 * side: the data tick chart and the page percentile chart. Arguments are parsed first, then
 * executeFirst runs, then the request's media parameter decides how gap rows are placed. When the
 * first argument is true, the output is empty if no page qualifies. Each title row may carry a
 * page-break style, so printed pages hold a set number of pages' diagrams, with a separate limit
 * for the first printed page.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultDataTickImageWeblet;
import syteto.webadmininterface.AnalyseLoadtestResultPagePercentileImageWeblet;

public class DetailReportResponseTimePerPageDetailDiagramsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	/**
	 * Positional arguments are 0 to enable the empty-output check, 1 and 2 to override both image
	 * sizes, 3 the gap row height, 4 diagrams per print page (default 2) and 5 diagrams on the
	 * first print page (default 1).
	 */
	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		boolean minimalMin5TicksPassedCheckActive = false;
		int imgWidth = -1;
		int imgHeight = -1;
		String marginBottom = null;
		int urlCountPerPage = 2;
		int urlCountFirstPage = 1;
		for (int i = 0; i < arrSssiArguments.length; i++) {
			switch (i) {
			case 0:
				if (arrSssiArguments[0].trim().equalsIgnoreCase("true"))
					minimalMin5TicksPassedCheckActive = true;
				break;
			case 1:
				imgWidth = Integer.valueOf(arrSssiArguments[1]).intValue();
				break;
			case 2:
				imgHeight = Integer.valueOf(arrSssiArguments[2]).intValue();
				break;
			case 3:
				marginBottom = arrSssiArguments[3].trim();
				if (marginBottom.length() == 0)
					marginBottom = null;
				break;
			case 4:
				urlCountPerPage = Integer.valueOf(arrSssiArguments[4]).intValue();
				break;
			case 5:
				urlCountFirstPage = Integer.valueOf(arrSssiArguments[5]).intValue();
				break;
			}
		}

		this.executeFirst(arrSssiArguments, request, webServerProperties);

		// A media value other than screen or print produces no gap rows at all.
		String media = request.getParameterString("media");

		int[] urlTargetIndexArr = getPerformanceData().getPageBreakIndexes(); // nun werden nur die
		// Seiten non-image-url´s
		// gezeichnet
		int len = urlTargetIndexArr.length;
		// When there are no page indexes, empty output results only if the check is active;
		// otherwise an empty table is returned.
		if (len == 0 && minimalMin5TicksPassedCheckActive == true)
			return "";
		// *** mind. 5 passed ticks notwendig
		boolean minimumPassedTicksSeenSoFar = false;
		final PerformanceDataRecord[] performanceDataRecord = getPerformanceDataRecord();
		// Every page is scanned, and a single page with five passed ticks is enough to continue.
		for (int i = 0; i < urlTargetIndexArr.length; i++) {
			if (performanceDataRecord[urlTargetIndexArr[i]].hasMinNumberOfPassedPerformanceDataTicks(5) == true)
				minimumPassedTicksSeenSoFar = true;
		}
		if (minimumPassedTicksSeenSoFar == false && minimalMin5TicksPassedCheckActive == true)
			return "";

		final StringBuffer buffer = new StringBuffer(2048);
		buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		// urlIndex is the one-based print page number, urlCountPerPrintPage counts diagrams on it,
		// and printCommandWasFilledUp marks that the next qualifying page starts a new print page.
		// With the defaults 1 and 2, the first page fills print page 1, the second starts page 2,
		// the third fills it, and the fourth starts page 3.
		boolean printCommandWasFilledUp = false;
		int urlCountPerPrintPage = 0;
		int urlIndex = 1;
		for (int i = 0; i < urlTargetIndexArr.length; i++) {
			// *** mind. 5 passed ticks notwendig
			if (performanceDataRecord[urlTargetIndexArr[i]].hasMinNumberOfPassedPerformanceDataTicks(5) == true) {
				String rs = "";
				// The break is put on the title row of the first page that no longer fits, and the
				// counters restart for the new print page.
				if (printCommandWasFilledUp == true) {
					rs = " style=\"page-break-before: always;\"";
					printCommandWasFilledUp = false;
					urlIndex++;
					urlCountPerPrintPage = 0;
				}
				urlCountPerPrintPage++;
				// The first-page limit is checked only on print page 1. The general limit applies
				// there too, so whichever limit is reached first ends that page.
				if (urlIndex == 1 && urlCountPerPrintPage == urlCountFirstPage) {
					printCommandWasFilledUp = true;
				}
				if (urlCountPerPrintPage == urlCountPerPage) {
					printCommandWasFilledUp = true;
				}

				buffer.append("<tr" + rs + "><td colspan=\"3\" class=\"standard_text\">&#160;" + Lib.htmlToUnicode(Lib.toHtmlText(performanceDataRecord[urlTargetIndexArr[i]].getInfoText())) + "</td></tr>");
				buffer.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"5\" alt=\"\" /></td></tr>");
				buffer.append("<tr>");
				{
					String url = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?" + "key_0=" + getKey() + "&imgUrlTragetIndex=" + urlTargetIndexArr[i] + "&W=320&H=160&BB=50&smallImage=1";
					url = Lib.replaceTextPattern(url, "&", "&amp;", 0);
					int wTarget = 320;
					int hTarget = 160;
					// The default display width adds the weblet's left and right borders to the
					// 320-pixel plot. The default height adds its top border plus the same 50
					// passed as BB to the 160-pixel plot.
					int w = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + wTarget + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();
					int h = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + hTarget + 50;
					// Explicit sizes replace both computed dimensions, and only when both were
					// supplied.
					if (imgWidth != -1 && imgHeight != -1) {
						w = imgWidth;
						h = imgHeight;
					}
					buffer.append("<td>");
					buffer.append("<img src=\"" + url + "\"" + " width=\"" + Integer.valueOf(w) + "\"" + " height=\"" + Integer.valueOf(h) + "\" alt=\"\" />");
					buffer.append("</td>");
				}
				buffer.append("<td><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"16\" height=\"1\" alt=\"\" /></td>");
				{
					// This weblet takes "key" and "urlTargetIndex" as parameter names, unlike the
					// "key_0" and "imgUrlTragetIndex" of the tick weblet above.
					String url = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet?" + "key=" + getKey() + "&urlTargetIndex=" + urlTargetIndexArr[i] + "&W=320&H=160&BB=50&smallImage=1";
					url = Lib.replaceTextPattern(url, "&", "&amp;", 0);
					int wTarget = 320;
					int hTarget = 160;
					int w = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB() + wTarget + AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();
					int h = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB() + hTarget + 50;
					if (imgWidth != -1 && imgHeight != -1) {
						w = imgWidth;
						h = imgHeight;
					}
					buffer.append("<td>");
					buffer.append("<img src=\"" + url + "\"" + " width=\"" + Integer.valueOf(w) + "\"" + " height=\"" + Integer.valueOf(h) + "\" alt=\"\" />");
					buffer.append("</td>");
				}
				buffer.append("</tr>");

				// On screen, every page is followed by a gap row whose height is marginBottom.
				if (media.equalsIgnoreCase("screen")) {
					buffer.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"" + marginBottom + "\" alt=\"\" /></td></tr>");
				}
				// In print, the gap row is left out when this page filled its print page, because
				// the next qualifying page then starts with a page break.
				if (media.equalsIgnoreCase("print") && printCommandWasFilledUp == false) {
					buffer.append("<tr><td colspan=\"3\"><img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"" + marginBottom + "\" alt=\"\" /></td></tr>");
				}
			}
		}
		buffer.append("</table>");
		return buffer.toString();
	}
}
