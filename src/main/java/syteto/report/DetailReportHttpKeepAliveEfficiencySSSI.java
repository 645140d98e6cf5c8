/*
 * Returns the recycled network connection rate of the loaded result with one decimal place, never
 * below zero.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportHttpKeepAliveEfficiencySSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		float reuseValue = 0.0f;
		// Because the value starts at 0.0 and only a larger rate replaces it, a rate of -1 prints
		// as 0.0.
		if (getPerformanceData().getRecycledNetworkConnectionRate() > reuseValue)
			reuseValue = getPerformanceData().getRecycledNetworkConnectionRate();
		return Lib.formatFloat(reuseValue, 1);
	}
}
