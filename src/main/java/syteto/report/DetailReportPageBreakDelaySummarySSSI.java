/*
 * Returns the summed page break delay of the loaded result divided by 1000, or "---" when the sum
 * is negative.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportPageBreakDelaySummarySSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		long totalResponseTime = getPerformanceData().getPageBreakDelaySum();
		// Zero still counts as a value and prints as a number; 2500 becomes 2.5 after the
		// division.
		if (totalResponseTime >= 0)
			return Lib.formatFloat(((float) totalResponseTime / 1000));
		else
			return "---"; // N/A
	}
}
