/*
 * Draws a bar chart that compares the page response times of several loaded results, one coloured
 * bar series per result. It takes a window of up to 20 pages from startPage. Each value is the
 * average or the 90% percentile in seconds, or -1 when it is missing. The chart's largest value
 * sets the shared y scale. The static helpers for the value, its label, the legend and the
 * response are reused by the URL comparison subclass.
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

import java.io.IOException;

/**
 * Comparison of the response time per page of several results (key_0 .. key_n): for each of
 * 20 pages from startPage (0 = first page) one bar per result. diffDiagramType: 1 average,
 * 2 90% percentile. A bar links to the comparison of the URLs of its page (pageNumber).
 */
public class AnalyseLoadtestResultDiffImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface {

	/** @return the response time of the record in seconds, average or 90% percentile; -1 = none */
	protected static float getResponseTime(PerformanceDataRecord record, int diffDiagramType) {
		// Type 1 uses the average. Any other type uses the 90% percentile, but only if at least 5
		// ticks passed; otherwise the value stays -1.
		long time = -1;
		if (diffDiagramType == 1) {
			time = record.getAverageTime();
		} else if (record.hasMinNumberOfPassedPerformanceDataTicks(5)) {
			time = record.getPercentile().getPercent(90);
		}
		// A negative time gives -1, and any other time is converted from ms, e.g. 1250 ms gives
		// 1.25 s.
		return (time < 0) ? -1 : time/1000f;
	}

	protected static String getDiagramTypeText(int diffDiagramType) {
		// Any type other than 1 is labelled as percentile, matching getResponseTime.
		if (diffDiagramType == 1) return "Average";
		return "90% Percentile";
	}

	/** one legend line per result below the x axis, in the colour of its bars */
	protected void drawTestLegend(ServerImage img, PerformanceData[] performanceData) {
		for (int t=0; t<performanceData.length; t++) {
			int x = getLB();
			// Legend lines are 10 pixels apart, starting 22 pixels below getTB()+getBH().
			int y = getTB() + getBH() + 22 + t*10;
			// The colour is picked by the same modulo expression the bars use, so each legend
			// entry matches its series even when there are more results than colours.
			img.setDefaultColor(ServerImageBarChartItemSeries.COLOR_LIST[t % ServerImageBarChartItemSeries.COLOR_LIST.length]);
			img.fillRect(x, y, 7, 7);
			img.setDefaultColor(ServerImageColor.black());
			String text = "Test "+(t+1)+": "+performanceData[t].getTestParameterInfoTextVerySmall();
			if (performanceData[t].getExecutorsAnnotation().length() > 0) text += " - "+performanceData[t].getExecutorsAnnotation();
			// The text is cut to (getWidth()-getLB()-20)/6 characters, e.g. a width of 800 and an
			// LB of 60 give 120.
			img.draw5x7Text(Lib.truncateString(text, (getWidth()-getLB()-20)/6, ".."), x+12, y);
		}
	}

	/**
	 * Sends the image with no-cache headers. With download=1 it is sent as an attachment named
	 * after the image, e.g. PageResponseTimeComparison.gif.
	 */
	protected static void sendImage(HttpRequest request, HttpResponse response, ServerImage img) throws IOException {
		response.setContent(img.getImageBytes());
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");
		if (request.getParameterAsInt("download") != 1) {
			response.setContentType("IMAGE/GIF");
		} else {
			String suggestedFilename = img.getImageName()+".gif";
			response.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}
	}

	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		int diffDiagramType = poHttpRequest.getParameterAsInt("diffDiagramType");
		// A type of -1 falls back to 1, the average.
		if (diffDiagramType == -1) { diffDiagramType = 1; }
		int startPage = Math.max(0, poHttpRequest.getParameterAsInt("startPage"));
		String imageMapName = poHttpRequest.getParameter("imageMapName");
		String [] keys = getPerformanceDataKeysFromCache(poHttpRequest);
		PerformanceData [] performanceData = getPerformanceDataFromCache(poHttpRequest);

		String keysQuery = "";
		int maxPages = 0;
		for (int t=0; t<performanceData.length; t++) {
			// Builds "&key_0=a&key_1=b" for the bar links; the leading '&' is dropped where the
			// link is built.
			keysQuery += "&key_"+t+"="+keys[t];
			maxPages = Math.max(maxPages, performanceData[t].getPageBreakIndexes().length);
		}
		// The number of bars per result is at most 20 and never negative, e.g. 45 pages from
		// startPage 40 give 5, and startPage 50 gives 0.
		int pages = Math.max(0, Math.min(20, maxPages-startPage));

		resize(poHttpRequest);
		ServerImage img = new ServerImage("PageResponseTimeComparison", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		drawTitle(img, "Response Time per Page - Comparison ("+getDiagramTypeText(diffDiagramType)+")");

		ServerImageBarChart bc = initBarChart(img);
		// Passes 20 times the number of results, the size of a full window, not pages times the
		// number of results.
		bc.setMaxXunit(20*performanceData.length);
		float [][] seconds = new float[performanceData.length][pages];
		float maxSeconds = 0;
		for (int t=0; t<performanceData.length; t++) {
			bc.addSeries(null);
			for (int i=0; i<pages; i++) {
				// Page numbers here start at 1. A negative index means this result has no such
				// page, and the bar value becomes -1.
				int index = performanceData[t].getPageBreakIndex(startPage+i+1);
				seconds[t][i] = (index < 0) ? -1 : getResponseTime(performanceData[t].getPerformanceDataRecord(index), diffDiagramType);
				// maxSeconds starts at 0, so -1 values never raise it, and the overall maximum is
				// set only when some value is positive.
				maxSeconds = Math.max(maxSeconds, seconds[t][i]);
			}
		}
		if (maxSeconds > 0) { bc.setOverallMaxValue(maxSeconds); }
		drawYValueScale(img, "Seconds");
		for (int t=0; t<performanceData.length; t++) {
			for (int i=0; i<pages; i++) {
				int pageNumber = startPage+i+1;
				// This line is reached only when at least one result exists, so keysQuery is not
				// empty. The link keeps the type and window and adds the clicked page.
				String link = "/syteto/webadmininterface/AnalyseLoadtestResultDiffDiagramWeblet?"+keysQuery.substring(1)+"&diffDiagramType="+diffDiagramType+"&startPage="+startPage+"&pageNumber="+pageNumber;
				// A value of -1 is shown as n/a in the tooltip.
				String title = "Test "+(t+1)+", Page #"+pageNumber+": "+(seconds[t][i] < 0 ? "n/a" : Lib.formatFloat(seconds[t][i], 3)+" sec")+" - Click to Display the URLs";
				bc.addSeriesValue(t, seconds[t][i], null, ServerImageBarChartItemSeries.COLOR_LIST[t % ServerImageBarChartItemSeries.COLOR_LIST.length], link, null, title);
			}
		}
		drawBottomBorder(img, ServerImageColor.black());
		bc.drawBarChart();
		// Passes the requested pageNumber minus 1, the number of results, startPage as the first
		// label and "Page" as the axis name.
		drawXValueScale(img, pages, poHttpRequest.getParameterAsInt("pageNumber")-1, performanceData.length, "#", startPage, "Page");
		drawTestLegend(img, performanceData);

		if (imageMapName != null) {
			// The image map is stored only when imageMapName is given, under that name.
			WebAdminHashtable.putString(imageMapName, img.getMap(imageMapName));
		}
		sendImage(poHttpRequest, poHttpResponse, img);
	}
}
