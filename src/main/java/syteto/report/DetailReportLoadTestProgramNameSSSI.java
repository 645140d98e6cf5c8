/*
 * Returns the info text of the loaded test result through htmlToUnicode. Unlike the hostname and
 * OS outputs, it is not first passed through toHtmlText.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportLoadTestProgramNameSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		return Lib.htmlToUnicode(getPerformanceData().getInfoText());
	}
}
