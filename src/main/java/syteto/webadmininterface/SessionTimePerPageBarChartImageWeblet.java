/*
 * Draws a GIF bar chart of the response time of up to 20 recorded pages, taken from the first
 * cached performance data set and starting at a chosen page, and sends it to the browser. Each bar
 * value is either a page's average time or its 90% percentile, converted from milliseconds to
 * seconds. A legend on the right repeats each value with the page's info text. When an image map
 * name is given, the map of bar links is stored in WebAdminHashtable under that name. The download
 * parameter switches between an inline image and an attachment with a derived file name.
 */
package syteto.webadmininterface;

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
 * Bar chart of the response time per page, for 20 pages from startPage (0 = first page).
 * sessionTimePerPageDiagramType: 1 average (default), 2 90% percentile. A bar links to the
 * details of the page.
 */
public class SessionTimePerPageBarChartImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface {

	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		int diagramType = poHttpRequest.getParameterAsInt("sessionTimePerPageDiagramType");
		// A value of -1 is taken as no choice, so the chart falls back to the average.
		if (diagramType == -1) { diagramType = 1; }
		// Clamps a negative or absent start page to 0, the first page.
		int startPage = Math.max(0, poHttpRequest.getParameterAsInt("startPage"));
		String imageMapName = poHttpRequest.getParameter("imageMapName");
		String [] performanceDataKeys = getPerformanceDataKeysFromCache(poHttpRequest);
		// Only the first data set of the cache is charted, and its key is the first key.
		PerformanceData performanceData = getPerformanceDataFromCache(poHttpRequest)[0];
		int [] pageBreakIndexes = performanceData.getPageBreakIndexes();

		// Resizing comes first, so that getWidth and getHeight give the size the image is created
		// with.
		resize(poHttpRequest);
		ServerImage img = new ServerImage("ResponseTimePerPage", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		if (diagramType == 1) {
			drawTitle(img, "Response Time per Page (Average)");
		} else {
			drawTitle(img, "Response Time per Page (90% Percentile - "+performanceData.getPercentilePageSamplingRate()+"% Sampling Rate)");
		}
		drawInfo(img, performanceData.getTestParameterInfoText());

		ServerImageBarChart bc = initBarChart(img);
		bc.setMaxXunit(20);
		int seriesID = bc.addSeries(null);
		// Bars are limited to 20 and to the pages left after startPage. With 25 page breaks and
		// startPage 20 this gives 5, and with startPage 30 it gives -5, clamped to 0.
		int pages = Math.max(0, Math.min(20, pageBreakIndexes.length-startPage));
		float [] seconds = new float[pages];
		float maxSeconds = 0;
		for (int i=0; i<pages; i++) {
			PerformanceDataRecord page = performanceData.getPerformanceDataRecord(pageBreakIndexes[startPage+i]);
			// Stays -1 when a percentile is asked for but the page has fewer than 5 passed ticks.
			// That becomes -0.001 s, which the max ignores and which is labelled with no value or
			// "n/a".
			long time = -1;
			if (diagramType == 1) {
				time = page.getAverageTime();
			} else if (page.hasMinNumberOfPassedPerformanceDataTicks(5)) {
				time = page.getPercentile().getPercent(90);
			}
			// For example 2345 ms becomes 2.345 s.
			seconds[i] = time/1000f;
			maxSeconds = Math.max(maxSeconds, seconds[i]);
		}
		// The maximum is set only when some value is positive, so an all-empty chart keeps the bar
		// chart's own scale.
		if (maxSeconds > 0) { bc.setOverallMaxValue(maxSeconds); }
		drawYValueScale(img, "Seconds");
		for (int i=0; i<pages; i++) {
			int index = pageBreakIndexes[startPage+i];
			String link = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key="+performanceDataKeys[0]+"&action=percentile&urlTargetIndex="+index+"#urlTargetIndex"+index;
			// The bar label shows 2 decimals and the legend shows 3.
			bc.addSeriesValue(seriesID, seconds[i], seconds[i] > 0 ? Lib.formatFloat(seconds[i], 2) : null, ServerImageBarChartItemSeries.COLOR_LIST[i], link, null, "Display Page #"+(startPage+i+1));

			// legend on the right side
			int x = getLB() + getBW() + 40;
			// Each legend row is 17 px below the previous one, starting at the top border.
			int y = getTB() + i*17;
			img.setDefaultColor(ServerImageBarChartItemSeries.COLOR_LIST[i]);
			img.fillRect(x, y, 9, 9);
			img.setDefaultColor(ServerImageColor.black());
			img.drawRect(x, y, 9, 9);
			String value = seconds[i] > 0 ? Lib.formatFloat(seconds[i], 3)+" sec" : "n/a";
			String text = "#"+(startPage+i+1)+": "+value+" "+performanceData.getPerformanceDataRecord(index).getInfoText();
			// Limits the text to (getRB()-60)/7 characters: with getRB() 200 that is 20
			// characters.
			img.draw6x8Text(Lib.truncateString(text, (getRB()-60)/7, ".."), 20+x, y+2);
		}
		drawBottomBorder(img, ServerImageColor.black());
		bc.drawBarChart();
		drawXValueScale(img, pages, -1, 1, "", startPage, "Page");

		// Stored under the given name so that a page can pick up the image map between requests.
		if (imageMapName != null) {
			WebAdminHashtable.putString(imageMapName, img.getMap(imageMapName));
		}
		poHttpResponse.setContent(img.getImageBytes());
		// These headers keep the browser from reusing an older image of the chart.
		poHttpResponse.setAdditionalHeaderField("Expires", "0");
		poHttpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		poHttpResponse.setAdditionalHeaderField("Pragma", "no-cache");
		// Only download=1 sends the image as an attachment; any other value shows it inline as a
		// GIF.
		if (poHttpRequest.getParameterAsInt("download") != 1) {
			poHttpResponse.setContentType("IMAGE/GIF");
		} else {
			String logFilename = AnalyseLoadtestResultCache.getItem(performanceDataKeys[0]).getShortUploadFilename();
			String diagramTypeDesc = (diagramType == 1) ? "average" : "percentile90";
			int pos = logFilename.lastIndexOf(".");
			// "run.log" with average gives "run_ResponseTimePerPage_average.gif"; a name with no
			// dot is kept whole.
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_ResponseTimePerPage_"+diagramTypeDesc+".gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}
	}
}
