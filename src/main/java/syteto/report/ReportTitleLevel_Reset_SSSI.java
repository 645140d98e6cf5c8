/*
 * Resets the chapter counters for the current report key and outputs nothing, so the headings
 * after it start numbering again.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

public class ReportTitleLevel_Reset_SSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		ChapterCounters.resetCounters(getKey());
		return "";
	}
}
