/*
 * Emits an img tag for the recycled-connections diagram of the loaded test result, with the size
 * taken from the optional first two arguments.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportHttpKeepAliveEfficiencyDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		int imgWidth = -1;
		int imgHeight = -1;
		for (int i = 0; i < arrSssiArguments.length; i++) {
			switch (i) {
			case 0:
				// Arguments are not trimmed here, so a padded or non-numeric value makes
				// Integer.valueOf throw before executeFirst runs.
				imgWidth = Integer.valueOf(arrSssiArguments[0]).intValue();
				break;
			case 1:
				imgHeight = Integer.valueOf(arrSssiArguments[1]).intValue();
				break;
			}
		}
		super.executeFirst(arrSssiArguments, request, webServerProperties);
		final StringBuffer buffer = new StringBuffer(256);
		// RB=440 is a fixed parameter of the image request, and the ampersands are then escaped
		// for use in the src attribute.
		String url = "/syteto/webadmininterface/AnalyseLoadtestResultRecycledConnectionsImageWeblet?" + "key_0=" + getKey() + "&RB=440";
		url = Lib.replaceTextPattern(url, "&", "&amp;", 0);
		// Width and height are written only when both were supplied; if only one is given, it is
		// ignored.
		if (imgWidth != -1 && imgHeight != -1) {
			buffer.append("<img src=\"" + url + "\"" + " width=\"" + Integer.valueOf(imgWidth) + "\"" + " height=\"" + Integer.valueOf(imgHeight) + "\" alt=\"\" />");
		} else
			buffer.append("<img src=\"" + url + "\" alt=\"\" />");
		return buffer.toString();
	}
}
