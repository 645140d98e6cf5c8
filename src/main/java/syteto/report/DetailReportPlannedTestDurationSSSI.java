/*
 * Returns the planned maximum test duration rendered by formatElapsedSeconds, or "unlimited" when
 * no positive duration is set.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportPlannedTestDurationSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		String val = "unlimited";
		int maxTestDuration = getPerformanceData().getMaxTestDuration();
		// Zero or negative values both fall back to "unlimited"; only a positive value reaches
		// formatElapsedSeconds.
		if (maxTestDuration > 0) {
			val = Lib.formatElapsedSeconds(maxTestDuration);
		}
		return val;
	}
}
