/*
 * Builds the HTML for a per-page diagram section of a comparison across several load tests. First
 * it merges the page-break lists of all tests by position into a shared list of page titles. Then,
 * for each page position, it emits a titled div, an img that points at the diff URL image weblet,
 * and a table listing that page's requests. A page with more than 25 URLs is split into chunks
 * that each get their own diagram. Positional params control the CSS class, bottom margin,
 * diagrams per printed page, a forced image size and extra vertical spacing.
 */
package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultDiffUrlImageWeblet;

import java.util.Vector;

public class ComparisonReportAvResponseTimePerUrlDiagramsSSSI extends ComparisonReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(String[] params, HttpRequest request, HttpdProperties props) throws Exception
	{
		String diagramDivClass = "";
		int diagramDivBBSpace = 0;
		int diagramsPerPage = 1;
		int diagramDivW = -1;
		int diagramDivH = -1;
		int pageSpaceSeparator = 0;

		// Params are read by position, and any that are absent keep the defaults above. A
		// non-numeric value makes Integer.valueOf throw. diagramsPerPage must be nonzero because
		// it is later used as a modulo divisor.
		for (int i=0; i<params.length; i++)
		{
			switch (i)
			{
				case 0: diagramDivClass = params[0].trim(); break;
				case 1: diagramDivBBSpace = Integer.valueOf(params[1].trim()).intValue(); break;
				case 2: diagramsPerPage = Integer.valueOf(params[2].trim()).intValue(); break;
				case 3: diagramDivW = Integer.valueOf(params[3].trim()).intValue(); break;
				case 4: diagramDivH = Integer.valueOf(params[4].trim()).intValue(); break;
				case 5: pageSpaceSeparator = Integer.valueOf(params[5].trim()).intValue(); break;
			}
		}

		executeFirst(params, request, props);

		// The value is only compared against "screen" when each request table is closed.
		String media = request.getParameterString("media");

		PerformanceData[] diffTests = getPerformanceData();

		StringBuffer sb = new StringBuffer(0x800);

		// These two vectors are parallel and indexed by page position: one holds the page title
		// text and the other the page break index taken from the first test that had that
		// position.
		Vector allUrlPageInfos = new Vector();
		Vector allPageBreakIndexes = new Vector();

		// Identify valid page break indexes...
		for (int i=0; i<diffTests.length; i++)
		{
			int pageBreakIndexes[] = diffTests[i].getPageBreakIndexes();
			for (int j=0; j<pageBreakIndexes.length; j++)
			{
				String pageUrlInfo = diffTests[i].getPageInfoTextOfUrl(pageBreakIndexes[j]);
				// The first test to reach position j appends it. Later tests only compare titles.
				// For example, if test A has 3 page breaks and test B has 5, positions 3 and 4 are
				// appended while B is scanned, because the size is then 3 and 4.
				if (allUrlPageInfos.size()-1 < j) // expand vector...
				{
					allUrlPageInfos.addElement(pageUrlInfo);
					allPageBreakIndexes.addElement(new Integer(pageBreakIndexes[j]));
				}
				else
				{
					// When tests disagree on a page's title, the title becomes "Page #n: ???" and
					// the stored index becomes -2.
					if (((String) allUrlPageInfos.elementAt(j)).compareTo(pageUrlInfo) != 0)
					{
						allUrlPageInfos.setElementAt("Page #"+(j+1)+": ???", j);
						allPageBreakIndexes.setElementAt(new Integer(-2), j);
					}
				}
			}
		}

		int countPerPage = 0;
		int countImgTotal = 0;

		// Generate Images for each unique page break...
		for (int i=0; i<allPageBreakIndexes.size(); i++)
		{
			// Identify the test that handled most urls...
			int htmlThreadLen = 0;
			// This stays -1 if no test has the page, and then only the title and diagram are
			// emitted, without a request table. Page numbers passed to the tests are one-based
			// (i+1).
			int htmlThreadIndex = -1;
			for (int j=0; j<diffTests.length; j++)
			{
				try
				{
					int urlIndexes[] = diffTests[j].getUrlIndexesOfPage(i+1);
					if (urlIndexes.length > htmlThreadLen)
					{
						htmlThreadLen = urlIndexes.length;
						htmlThreadIndex = j;
					}
				}
				catch (NullPointerException npe)
				{
					// Page is missing
				}
			}

			// Each pass covers up to 25 URLs of the page. With 60 URLs, urlOffset takes the values
			// 0, 25 and 50, giving three diagrams. With 0 URLs, nothing at all is emitted for the
			// page.
			for (int urlOffset=0; urlOffset<htmlThreadLen; urlOffset+=25)
			{
				String pageBreakStr = "";
				// countPerPage works as a flag: it is set once countImgTotal reaches a multiple of
				// diagramsPerPage, and the next diagram then opens a new printed page. With
				// diagramsPerPage=2, images 1 and 2 have no break, and image 3 gets
				// page-break-before.
				if (countPerPage != 0)
				{
					pageBreakStr = " style=\"page-break-before: always;\"";
					countPerPage = 0;
				}

				countImgTotal++;
				if ((countImgTotal % diagramsPerPage) == 0)
					countPerPage = 1;

				if (diagramDivBBSpace > 0)
				{
					// The margin is merged into the same style attribute, because a div carries
					// only one style attribute.
					if (pageBreakStr.length() > 0)
						pageBreakStr = " style=\"page-break-before: always; margin-bottom: " + diagramDivBBSpace + "px;\"";
					else
						pageBreakStr = " style=\"margin-bottom: " + diagramDivBBSpace + "px;\"";

				}

				String title = Lib.htmlToUnicode(Lib.toHtmlText((String) allUrlPageInfos.elementAt(i)));
				if (urlOffset > 0)
					title = "(...continued +"+urlOffset+")&#160;&#160;&#160;" + title;

				sb.append("<div");
				// The class value is inserted without HTML escaping.
				if (diagramDivClass.length() > 0)
					sb.append(" class=\""+diagramDivClass+"\"");
				if (pageBreakStr.length() > 0)
					sb.append(pageBreakStr);
				sb.append(">");

				sb.append(title);

				sb.append("</div>");

				String uri = "/syteto/webadmininterface/AnalyseLoadtestResultDiffUrlImageWeblet";
				// startPage is the zero-based position i, whereas the page lookups in this method
				// use i+1.
				uri += "?startPage=" + i;
				String[] keys = getKeys();
				for (int j=0; j<keys.length; j++)
					uri += "&key_"+j+"="+keys[j];

				uri += "&diffDiagramType=1";
				uri += "&urlOffset=" + urlOffset;

				int defaultH = 200;
				// The bottom border grows by 10 px per compared test; three tests give 36 + 30 =
				// 66.
				int defaultBB = 36 + diffTests.length * 10;
				int defaultW = 850;
				int defaultRB = 50;

				uri += "&BW=" + defaultW;
				uri += "&BH=" + defaultH;
				uri += "&RB=" + defaultRB;
				uri += "&BB=" + defaultBB;

				// Ampersands are escaped only after the whole query is built, so the URI is valid
				// inside the src attribute.
				uri = Lib.replaceTextPattern(uri, "&", "&amp;", 0);

				// The displayed size is the weblet's default left border plus W plus RB, and its
				// default top border plus H plus BB. The width is therefore the default left
				// border + 850 + 50.
				int recalculatedImgW = AnalyseLoadtestResultDiffUrlImageWeblet.getDefaultLB() + defaultW + defaultRB;
				int recalculatedImgH = AnalyseLoadtestResultDiffUrlImageWeblet.getDefaultTB() + defaultH + defaultBB;

				// Both sizes must be positive to take effect; setting only one of them keeps the
				// computed size.
				if ((diagramDivW > 0) && (diagramDivH > 0))
				{
					// By this it is possible to subsequently input the diagram size from outside of report pages.
					recalculatedImgW = diagramDivW;
					recalculatedImgH = diagramDivH;
				}
				sb.append("<img src=\""+uri+"\"  width=\""+recalculatedImgW+"\" height=\""+recalculatedImgH+"\" alt=\"\" /><br />");

				if (pageSpaceSeparator > 0)
				{
					sb.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\""+pageSpaceSeparator+"\" alt=\"\" /><br />");
				}

				if (htmlThreadIndex >= 0)
				{
					// A value of -1 means the test has no break for this page. Otherwise the index
					// is incremented so the listing starts at the record after the break.
					int pageBreakIndex = diffTests[htmlThreadIndex].getPageBreakIndex(i+1);
					if (pageBreakIndex != -1)
					{
						pageBreakIndex++;
						PerformanceDataRecord pdrs[] = diffTests[htmlThreadIndex].getPerformanceDataRecord();

						// Print a needed space and the html url...
						sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse;\">");
						sb.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
						sb.append("<td class=\"blackBorderSmallText\" bgcolor=\"#"+ServerImageColor.prxLightBlueImageBg().toString()+"\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">URL</td>");
						sb.append("<td class=\"blackBorderSmallText\" bgcolor=\"#"+ServerImageColor.prxLightBlueImageBg().toString()+"\" style=\"white-space: nowrap; page-break-inside: avoid;\">Request</td>");
						sb.append("</tr>");

						int cntPg = 0;
						// The scan starts urlOffset records past the break, so each chunk lists
						// its own part of the page. A record of data type 0 ends the scan, only
						// type 1 records are printed, and any other type is skipped. At most 25
						// rows are printed, and the URL column shows the record index j.
						int j = pageBreakIndex + urlOffset;
						for (; j<pdrs.length; j++)
						{
							if (pdrs[j].getDataType() == 0)
								break; // <---

							if (pdrs[j].getDataType() == 1)
							{
								cntPg++;
								if (cntPg > 25)
									break; // <---

								sb.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
								sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\" align=\"right\">"+j+"</td>");
								sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(pdrs[j].getInfoText()))+"</td>");
								sb.append("</tr>");
							}
						}
						sb.append("</table>");
						// On screen media only, a 30 px vertical gap follows each request table.
						if (media.equalsIgnoreCase("screen"))
							sb.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"30\" alt=\"\" /><br />");
					}
				}
			}
		}
		return sb.toString();
	}
}
