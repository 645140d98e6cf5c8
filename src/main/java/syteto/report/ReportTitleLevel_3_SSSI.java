package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Emits a numbered level-3 heading from ChapterCounters.addTitle3 and the trimmed first text
 * argument. Unlike levels 1 and 2, it adds no media-specific spacing.
 */
public class ReportTitleLevel_3_SSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		String title = "";
		if ( text.length > 0 )
		{
			title = text[0].trim();
		}
		return Lib.htmlToUnicode(ChapterCounters.addTitle3(getKey())+" "+title);
	}
}
