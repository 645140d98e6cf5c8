/*
 * Describes the host that generated the load. For a single source it gives the hostname and IP
 * address. For a cluster it gives the cluster hostname followed by one HTML line per member, with
 * that member's hostname, IP and parallel user count.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

public class DetailReportLoadSourceHostsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		this.executeFirst(arrSssiArguments, request, webServerProperties);
		String val = "";
		// Hostnames pass through toHtmlText and htmlToUnicode, while IP addresses and user counts
		// are appended unescaped.
		if (getPerformanceData().isClusterDataCollection() == false) {
			val = Lib.htmlToUnicode(Lib.toHtmlText(getPerformanceData().getLoadSourceHostname()) + " (" + getPerformanceData().getLoadSourceIpAddress() + ")");
		} else {
			val = Lib.htmlToUnicode(Lib.toHtmlText(getPerformanceData().getLoadSourceHostname())) + " (Cluster):";
			PerformanceData[] arrData = getPerformanceData().getClusterMemberPerformanceData();
			// Each member adds a line such as "<br />- hostA (address) / 50 user"; an empty member
			// array leaves only the cluster line.
			for (int i = 0; i < arrData.length; i++) {
				val += "<br />" + "- ";
				val += Lib.htmlToUnicode(Lib.toHtmlText(arrData[i].getLoadSourceHostname())) + " (" + arrData[i].getLoadSourceIpAddress() + ")";
				val += " / " + arrData[i].getParallelUsers() + " user";
			}
		}
		return val;
	}
}
