/*
 * Outputs the total count of failed URL calls of the loaded test result. The count is returned
 * either as plain formatted text or wrapped in a table cell that gets a failure background color
 * when any call failed.
 */
package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportFailedUrlCallsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		boolean outputAsTableCell = false;
		int len = arrSssiArguments.length;
		// Argument 0 set to "true" (case-insensitive) selects table-cell output, and argument 1
		// gives an optional CSS class for that cell.
		if (len > 0 && arrSssiArguments[0].equalsIgnoreCase("true")) {
			outputAsTableCell = true;
		}
		if (outputAsTableCell == false) {
			return Lib.formatLong(getPerformanceData().getTotalFailed());
		} else {
			String cls = "";
			StringBuffer buf = new StringBuffer();

			if (len >= 2) {
				if (arrSssiArguments[1].trim().length() > 0) {
					cls = " class=\"" + arrSssiArguments[1].trim() + "\"";
				}
			}
			// A count of zero leaves the cell uncolored, while any failure adds the failure color
			// from ServerImageColor.
			if (getPerformanceData().getTotalFailed() == 0) {
				buf.append("<td" + cls + ">");
			} else {
				buf.append("<td" + cls + " bgcolor=\"" + ServerImageColor.prxFailure().toString() + "\">");
			}
			buf.append(Lib.formatLong(getPerformanceData().getTotalFailed()));
			buf.append("</td>");
			return buf.toString();
		}
	}
}
