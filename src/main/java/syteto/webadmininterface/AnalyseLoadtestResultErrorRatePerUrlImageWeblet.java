/*
 * Draws, as a GIF bar chart, how many calls failed for each URL record of the first cached load
 * test result. Records of the type given by getRecordDataType() with at least one failure become
 * data points keyed by their record index. The largest become bars, and each bar links to the
 * record's details. A legend row beside each bar gives the failed count, the error rate and the
 * record text. The image map is stored under the requested name, and the image goes out inline or,
 * with download=1, as an attachment named after the uploaded result file.
 */
package syteto.webadmininterface;

import syteto.appserver.FloatValueDataPoint;
import syteto.appserver.FloatValueDataPointList;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Bar chart of the URLs with the most failed calls (up to 20), with their error rate in the
 * legend. The page variant extends it.
 */
public class AnalyseLoadtestResultErrorRatePerUrlImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface {

	/** @return the data type of the records shown */
	protected int getRecordDataType() {
		// Records of any other type are skipped by the loop in execute, so an override here
		// changes which records can become bars.
		return PerformanceDataRecord.DATA_TYPE_URL;
	}

	/** @return "URL" or "Page" */
	protected String getRecordName() {
		// Used in the image name, title, legend text, axis label and download file name, so an
		// override renames all of them together.
		return "URL";
	}

	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		String imageMapName = poHttpRequest.getParameter("imageMapName");
		String [] performanceDataKeys = getPerformanceDataKeysFromCache(poHttpRequest);
		PerformanceData [] performanceDataObjects = getPerformanceDataFromCache(poHttpRequest);
		// Only the first cached result is charted, and its key is the one put into the bar links
		// and the download name.
		PerformanceDataRecord [] performanceDataRecord = performanceDataObjects[0].getPerformanceDataRecord();

		resize(poHttpRequest);
		ServerImage img = new ServerImage("ErrorsPer"+getRecordName(), getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		drawTitle(img, "Number of Errors per "+getRecordName());
		drawInfo(img, performanceDataObjects[0].getTestParameterInfoText());

		ServerImageBarChart bc = initBarChart(img);
		bc.setMaxXunit(20);
		int seriesID = bc.addSeries(null);
		FloatValueDataPointList dpl = new FloatValueDataPointList();
		for (int i=0; i<performanceDataRecord.length; i++) {
			if (performanceDataRecord[i].getDataType() == getRecordDataType() && performanceDataRecord[i].getFailedCount() > 0) {
				// The x of each point is the record index i, not a running count, so
				// dataPoints[k].getIndex() later leads back to performanceDataRecord.
				dpl.addDataPoint(i, performanceDataRecord[i].getFailedCount());
			}
		}
		// The y scale reaches at least 5, so a largest count of 2 still gets a 0 to 5 scale, while
		// 37 gives a 0 to 37 scale.
		bc.setOverallMaxValue(Math.max(dpl.getMaxValue(), 5));
		drawYValueScale(img, "failed calls");

		FloatValueDataPoint [] dataPoints = dpl.getDataPointsSortByValue();
		// The bar count is capped by 20 and by the palette size, so each bar gets its own color: 7
		// failing records give 7 bars, and 35 give at most 20.
		int bars = Math.min(dataPoints.length, Math.min(20, ServerImageBarChartItemSeries.COLOR_LIST.length));
		int [] indexes = new int[bars];
		for (int i=0; i<bars; i++) {
			int index = dataPoints[i].getIndex();
			indexes[i] = index;
			// The link opens the details popup on the URL overview and jumps to the anchor of this
			// record index.
			String link = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key="+performanceDataKeys[0]+"&action=urlOverview&urlTargetIndex="+index+"#urlTargetIndex"+index;
			bc.addSeriesValue(seriesID, dataPoints[i].getValue(), ""+Math.round(dataPoints[i].getValue()), ServerImageBarChartItemSeries.COLOR_LIST[i], link, null, "Display "+getRecordName()+" ["+index+"]");

			// legend on the right side
			PerformanceDataRecord record = performanceDataRecord[index];
			// Legend rows start 40 pixels right of the sum of getLB() and getBW() and lie 17
			// pixels apart, row i beside bar i with the same color.
			int x = getLB() + getBW() + 40;
			int y = getTB() + i*17;
			img.setDefaultColor(ServerImageBarChartItemSeries.COLOR_LIST[i]);
			img.fillRect(x, y, 9, 9);
			img.setDefaultColor(ServerImageColor.black());
			img.drawRect(x, y, 9, 9);
			// The denominator is never zero here, because only records with failures were added.
			// For example, 3 failed and 97 passed give 3.0%.
			float errorRate = record.getFailedCount()*100f/(record.getFailedCount()+record.getPassedCount());
			String text = getRecordName()+" ["+index+"]: "+Lib.formatLong(record.getFailedCount())+" failed ("+Lib.formatFloat(errorRate, 1)+"%) "+record.getInfoText();
			// The text is cut to (getRB()-60)/7 characters with "..", so a getRB() of 270 allows
			// 30 characters.
			img.draw6x8Text(Lib.truncateString(text, (getRB()-60)/7, ".."), 20+x, y+2);
		}
		drawBottomBorder(img, ServerImageColor.black());
		bc.drawBarChart();
		// The x axis is labeled with the record indexes in bar order, not with 1..n.
		drawXValueScale(img, indexes, 1, "", getRecordName());
		// With no failing record nothing is drawn as a bar, and a green "[no errors]" is centered
		// instead.
		if (bars == 0) {
			String msg = "[no errors]";
			img.setDefaultColor(ServerImageColor.forestgreen());
			img.draw8x8Text(msg, getWidth()/2-img.get8x8TextWidth(msg)/2, 53);
		}

		// The map is only built when the page names one, and it is stored so that the page can
		// fetch the clickable areas of the bars.
		if (imageMapName != null) {
			WebAdminHashtable.putString(imageMapName, img.getMap(imageMapName));
		}
		poHttpResponse.setContent(img.getImageBytes());
		poHttpResponse.setAdditionalHeaderField("Expires", "0");
		poHttpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		poHttpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		if (poHttpRequest.getParameterAsInt("download") != 1) {
			poHttpResponse.setContentType("IMAGE/GIF");
		} else {
			String logFilename = AnalyseLoadtestResultCache.getItem(performanceDataKeys[0]).getShortUploadFilename();
			int pos = logFilename.lastIndexOf(".");
			// The extension of the uploaded name is replaced, so "run.prxres" becomes
			// "run_ErrorsPerURL.gif", and a name without a dot is kept whole.
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_ErrorsPer"+getRecordName()+".gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}
	}
}
