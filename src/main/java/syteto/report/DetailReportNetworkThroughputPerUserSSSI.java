/*
 * Returns session size divided by session time with one decimal place. The division is done in
 * float, so it does not truncate to an integer.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportNetworkThroughputPerUserSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		// The cast applies to the size before dividing, so for example 1000 / 3 gives 333.33…
		// before formatting, not 333.
		return Lib.formatFloat((float) getPerformanceData().getSessionSize() / getPerformanceData().getSessionTime(), 1);
	}
}
