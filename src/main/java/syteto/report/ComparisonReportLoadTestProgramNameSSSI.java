/*
 * Returns the heading text for a comparison. When the tests are not mixed, it is the escaped info
 * text of the first test; otherwise it is the caller's first param, or "[Mixed Tests]" if none is
 * given.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

public class ComparisonReportLoadTestProgramNameSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(String[] params, HttpRequest request, HttpdProperties props) throws Exception
	{
		executeFirst(params, request, props);
		// The non-mixed branch reads diffTests[0], so at least one test must be loaded.
		if (isMixedTest() == false)
		{
			PerformanceData[] diffTests = getPerformanceData();
			return Lib.htmlToUnicode(Lib.toHtmlText(diffTests[0].getInfoText()));
		}

		if (params.length == 0)
			return "[Mixed Tests]";

		// Unlike the info text, the param is only trimmed and passed through htmlToUnicode,
		// without toHtmlText.
		return Lib.htmlToUnicode(params[0].trim());
	}
}
