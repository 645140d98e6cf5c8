/*
 * Returns the configured loops per user, formatted, or "unlimited" when the value is zero or
 * negative.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportPlannedLoopsPerUserSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		String val = "unlimited";
		int loopsPerUser = getPerformanceData().getLoopsPerUser();
		// Only positive counts are formatted, so 0 and -1 both print "unlimited".
		if (loopsPerUser > 0) {
			val = Lib.formatInt(loopsPerUser);
		}
		return val;
	}
}
