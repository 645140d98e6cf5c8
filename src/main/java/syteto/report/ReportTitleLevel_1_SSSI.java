/*
 * Emits a numbered level-1 heading: ChapterCounters.addTitle1 supplies the number for this report
 * key, followed by the first text argument. For screen output, spacing and a rule are added in
 * front.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class ReportTitleLevel_1_SSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		executeFirst(text, request, props);
		final String media = request.getParameterString("media");
		String title = "";
		// Without a text argument, the result is just the counter value followed by a space.
		if ( text.length > 0 )
		{
			title = text[0].trim();
		}
		String r = Lib.htmlToUnicode(ChapterCounters.addTitle1(getKey())+" "+title);
		if ( media.equalsIgnoreCase("screen") )
		{
			// On screen, a 1x20 spacer and a horizontal rule separate the chapters; other media
			// get the bare numbered title.
			r = "<img src=\"XXXXXX.gif\" width=\"1\" height=\"20\" alt=\"\" /><hr size=\"1\" />" + r;
		}
		return r;
	}
}
