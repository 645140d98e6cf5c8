/*
 * Counts the failures of the first cached load test result by error type and draws them as a GIF
 * pie chart with a legend. Every failure info of every record adds one to its type's count and to
 * the total. The type is taken from the failed URL where one is found, else from the failure text.
 * The pie is cut down to the top 8 slices and recolored, and the legend is then read from the
 * pie's resulting pieces. The image goes out inline or, with download=1, as an attachment.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Pie chart of the failed URL calls by error type (the top 8, the others as one slice).
 */
public class AnalyseLoadtestResultErrorTypesImageWeblet extends GenericPieChartDiagram implements HttpdWebletInterface {

	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		PerformanceData [] performanceDataObjects = getPerformanceDataFromCache(poHttpRequest);
		PerformanceDataRecord [] records = performanceDataObjects[0].getPerformanceDataRecord();

		// count the failures per error type
		Hashtable errorTypes = new Hashtable();
		int failures = 0;
		for (int i=0; i<records.length; i++) {
			PerformanceDataRecordFailureInfo [] failureInfo = records[i].getFailureInfo();
			for (int j=0; j<failureInfo.length; j++) {
				HttpTestURL failedUrl = records[i].getFailedUrl(failureInfo[j]);
				// When no failed URL object belongs to the failure info, its own error text is
				// used, and a null from either source is counted as "unknown error".
				String errorType = (failedUrl != null) ? failedUrl.getErrorTypeString() : failureInfo[j].getErrorText();
				if (errorType == null) { errorType = "unknown error"; }
				Integer count = (Integer) errorTypes.get(errorType);
				// A missing entry starts at 1, so two failures with the same text count as 2 under
				// one key.
				errorTypes.put(errorType, new Integer(count == null ? 1 : count.intValue()+1));
				// The total counts failure infos, not records, so one record with 4 failures adds
				// 4.
				failures++;
			}
		}

		resize(poHttpRequest);
		ServerImage img = new ServerImage("ErrorTypes", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		drawTitle(img, "Error Types");
		drawInfo(img, performanceDataObjects[0].getTestParameterInfoText());
		initPieChart(img, ServerImageColor.black());
		// Hashtable enumerates keys in no fixed order, so the order of the slices added here
		// carries no meaning before the calls below.
		for (Enumeration e = errorTypes.keys(); e.hasMoreElements();) {
			String errorType = (String) e.nextElement();
			int count = ((Integer) errorTypes.get(errorType)).intValue();
			// failures is at least 1 whenever a key exists, so the percentage never divides by
			// zero. For example, 3 of 12 failures give "25.0% (3) type".
			addPieChartValue(count, Lib.formatFloat(count*100f/failures, 1)+"% ("+Lib.formatInt(count)+") "+errorType);
		}
		// This must come before the legend loop, because the legend lists the pieces that remain
		// after the cut.
		stripPieChartDownToTop(8, ServerImageColor.prxLightgrey(), "other error types");
		recolorSortWithFixedList();
		drawPieChart(false);

		// legend on the right side, from top to bottom
		ServerImagePieChartItem [] pieChartPieces = getPieChartPieces();
		// One row per remaining piece, 17 pixels apart, each with a color box from its slice and a
		// text truncated like the bar chart's legend.
		for (int i=0; i<pieChartPieces.length; i++) {
			int x = getLB() + getD() + 40;
			int y = getTB() + i*17;
			img.setDefaultColor(pieChartPieces[i].getColor());
			img.fillRect(x, y, 9, 9);
			img.setDefaultColor(ServerImageColor.black());
			img.drawRect(x, y, 9, 9);
			img.draw6x8Text(Lib.truncateString(pieChartPieces[i].getTextDescription(), (getRB()-60)/7, ".."), 20+x, y+2);
		}
		// With no failures the pie has no values, so a green "[no errors]" is centered in the pie
		// area.
		if (failures == 0) {
			String msg = "[no errors]";
			img.setDefaultColor(ServerImageColor.forestgreen());
			img.draw8x8Text(msg, getLB()+getD()/2-img.get8x8TextWidth(msg)/2, getTB()+getD()/2);
		}

		poHttpResponse.setContent(img.getImageBytes());
		poHttpResponse.setAdditionalHeaderField("Expires", "0");
		poHttpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		poHttpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		if (poHttpRequest.getParameterAsInt("download") != 1) {
			poHttpResponse.setContentType("IMAGE/GIF");
		} else {
			String logFilename = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(poHttpRequest)[0]).getShortUploadFilename();
			int pos = logFilename.lastIndexOf(".");
			// For example, "run.prxres" gives "run_ErrorTypes.gif".
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_ErrorTypes.gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}
	}
}
