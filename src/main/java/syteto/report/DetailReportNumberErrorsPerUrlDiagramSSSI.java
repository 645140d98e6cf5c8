/*
 * Emits an img tag for the errors-per-URL diagram of the loaded result. Width and height come from
 * the optional first two arguments.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

public class DetailReportNumberErrorsPerUrlDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		int imgWidth = -1;
		int imgHeight = -1;
		for (int i = 0; i < arrSssiArguments.length; i++) {
			switch (i) {
			case 0:
				// Arguments are parsed untrimmed, so padded or non-numeric values throw
				// NumberFormatException before any output is built.
				imgWidth = Integer.valueOf(arrSssiArguments[0]).intValue();
				break;
			case 1:
				imgHeight = Integer.valueOf(arrSssiArguments[1]).intValue();
				break;
			}
		}
		// executeFirst runs only after argument parsing, so invalid size arguments fail before it
		// is reached.
		super.executeFirst(arrSssiArguments, request, webServerProperties);
		final StringBuffer buffer = new StringBuffer(256);
		// The ampersand is already written as &#38;, so there is no replaceTextPattern pass here;
		// one would double-escape it.
		String url = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerUrlImageWeblet?" + "key_0=" + getKey() + "&#38;RB=440";
		// Size attributes appear only when both dimensions were given; a single one is ignored.
		if (imgWidth != -1 && imgHeight != -1) {
			buffer.append("<img src=\"" + url + "\"" + " width=\"" + Integer.valueOf(imgWidth) + "\"" + " height=\"" + Integer.valueOf(imgHeight) + "\" alt=\"\" />");
		} else
			buffer.append("<img src=\"" + url + "\" alt=\"\" />");
		return buffer.toString();
	}
}
