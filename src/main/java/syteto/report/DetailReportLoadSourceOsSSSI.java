/*
 * Returns the load source operating system name as HTML-safe text, or "---" for cluster data
 * collections.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportLoadSourceOsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		// For cluster results the placeholder is shown instead of any member's OS name.
		if (getPerformanceData().isClusterDataCollection() == false) {
			return Lib.htmlToUnicode(Lib.toHtmlText(getPerformanceData().getLoadSourceOsName()));
		} else
			return "---";
	}
}
