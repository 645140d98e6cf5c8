/*
 * Renders one image per externally measured data collection sequence of the loaded test result,
 * each optionally preceded by a numbered chapter heading. Arguments are read by position before
 * executeFirst runs. The sequences are then sorted by title, and each one yields an img tag
 * pointing at the image weblet. The dataCollectionIndex placed in each URL is the sequence's
 * position after sorting.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.Lib;

public class DetailReportExternalMeasuredDataDiagramsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	/**
	 * Positional arguments are 0 width, 1 height, 2 CSS margin-bottom, 3 chapter level, 4 div
	 * class, and 5 the one-based sequence number from which each heading starts a new print page.
	 * Missing trailing arguments keep their defaults, and non-numeric text in a numeric slot
	 * throws NumberFormatException.
	 */
	public String execute(final String[] arrSssiArguments, HttpRequest request, HttpdProperties webServerProperties) throws java.lang.Exception {
		int imgWidth = -1;
		int imgHeight = -1;
		String marginBottom = null;
		int newChapterLevel = -1;
		String divStyle = "";
		int singlePageStartingWithUrlIndex = -1;
		for (int i = 0; i < arrSssiArguments.length; i++) {
			switch (i) {
			case 0:
				imgWidth = Integer.valueOf(arrSssiArguments[0].trim()).intValue();
				break;
			case 1:
				imgHeight = Integer.valueOf(arrSssiArguments[1].trim()).intValue();
				break;
			case 2:
				marginBottom = arrSssiArguments[2].trim();
				// An empty margin counts as absent, so no style attribute is emitted for it.
				if (marginBottom.length() == 0)
					marginBottom = null;
				break;
			case 3:
				newChapterLevel = Integer.valueOf(arrSssiArguments[3].trim()).intValue();
				break;
			case 4:
				divStyle = arrSssiArguments[4].trim();
				break;
			case 5:
				singlePageStartingWithUrlIndex = Integer.valueOf(arrSssiArguments[5].trim()).intValue();
				break;
			}
		}

		this.executeFirst(arrSssiArguments, request, webServerProperties);
		DataCollectionSequence[] dcsa = getPerformanceData().getDataCollectionSet().getDataCollectionSequences();
		DataCollectionSet.sortDataCollectionSequencesByTitle(dcsa);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < dcsa.length; i++) {
			// Headings are written only for levels above zero; a level other than 1 to 3 gets the
			// title without a chapter number.
			if (newChapterLevel > 0) {
				String newTitle = Lib.toHtmlText(dcsa[i].getDiagramTitle() + ": " + dcsa[i].getDiagramSubTitle());
				switch (newChapterLevel) {
				case 1:
					newTitle = ChapterCounters.addTitle1(this.getKey()) + " " + newTitle;
					break;
				case 2:
					newTitle = ChapterCounters.addTitle2(this.getKey()) + " " + newTitle;
					break;
				case 3:
					newTitle = ChapterCounters.addTitle3(this.getKey()) + " " + newTitle;
					break;
				}
				String pageBreak = "";
				// i is zero-based, so with argument 5 set to 3 the third and later sequences (i =
				// 2 onward) break before their heading.
				if (singlePageStartingWithUrlIndex != -1 && ((i + 1) >= singlePageStartingWithUrlIndex))
					pageBreak = " style=\"page-break-before: always;\"";
				buffer.append("<div class=\"" + divStyle + "\"" + pageBreak + ">" + Lib.htmlToUnicode(newTitle) + "</div>");
			}

			String externalDataImagWeblet = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataImageWeblet?key_0=" + getKey() + "&dataCollectionIndex=" + i + "&download=1";
			// Ampersands are escaped so the URL can sit inside the HTML src attribute.
			externalDataImagWeblet = Lib.replaceTextPattern(externalDataImagWeblet, "&", "&amp;", 0);

			String styleArgs = "";
			if (marginBottom != null)
				styleArgs += " style=\"margin-bottom: " + marginBottom + ";\"";
			// The size is given only when both width and height were supplied; otherwise the
			// browser uses the image's own size.
			if (imgWidth != -1 && imgHeight != -1)
				buffer.append("<img src=\"" + externalDataImagWeblet + "\" width=\"" + imgWidth + "\" height=\"" + imgHeight + "\" " + styleArgs + " alt=\"\" />");
			else
				buffer.append("<img src=\"" + externalDataImagWeblet + "\" " + styleArgs + " alt=\"\" />");
		}
		return buffer.toString();
	}
}
