/*
 * Draws a bar chart that compares, over several results, the response times of the URLs of one
 * page, taking a window of up to 25 URLs from urlOffset. Each result supplies its own list of URL
 * record indexes for the page, so the lists can differ in length. Positions beyond a result's list
 * get -1 and no link. The value, legend and response helpers come from the page comparison parent.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageBarChartItemSeries;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Comparison of the response time per URL of one page of several results (key_0 .. key_n):
 * for each of 25 URLs from urlOffset one bar per result. The page is pageNumber (1 = first
 * page), or without it startPage+1. diffDiagramType: 1 average, 2 90% percentile. A bar links
 * to the details of its URL.
 */
public class AnalyseLoadtestResultDiffUrlImageWeblet extends AnalyseLoadtestResultDiffImageWeblet {

	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		int diffDiagramType = poHttpRequest.getParameterAsInt("diffDiagramType");
		if (diffDiagramType == -1) { diffDiagramType = 1; }
		int pageNumber = poHttpRequest.getParameterAsInt("pageNumber");
		// Without a valid pageNumber the page is startPage+1, e.g. startPage 3 gives page 4, and a
		// negative startPage gives page 1.
		if (pageNumber < 1) { pageNumber = Math.max(0, poHttpRequest.getParameterAsInt("startPage"))+1; }
		int urlOffset = Math.max(0, poHttpRequest.getParameterAsInt("urlOffset"));
		String imageMapName = poHttpRequest.getParameter("imageMapName");
		String [] keys = getPerformanceDataKeysFromCache(poHttpRequest);
		PerformanceData [] performanceData = getPerformanceDataFromCache(poHttpRequest);

		int [][] urlIndexes = new int[performanceData.length][];
		int maxUrls = 0;
		for (int t=0; t<performanceData.length; t++) {
			urlIndexes[t] = performanceData[t].getUrlIndexesOfPage(pageNumber);
			// A null index list is treated as a page without URLs.
			if (urlIndexes[t] == null) { urlIndexes[t] = new int[0]; }
			maxUrls = Math.max(maxUrls, urlIndexes[t].length);
		}
		// The window is at most 25 URLs and never negative, e.g. 30 URLs from urlOffset 20 give
		// 10.
		int urls = Math.max(0, Math.min(25, maxUrls-urlOffset));

		resize(poHttpRequest);
		ServerImage img = new ServerImage("UrlResponseTimeComparison", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		drawTitle(img, "Response Time per URL of Page #"+pageNumber+" - Comparison ("+getDiagramTypeText(diffDiagramType)+")");

		ServerImageBarChart bc = initBarChart(img);
		// Passes 25 times the number of results, the size of a full window.
		bc.setMaxXunit(25*performanceData.length);
		float [][] seconds = new float[performanceData.length][urls];
		float maxSeconds = 0;
		for (int t=0; t<performanceData.length; t++) {
			bc.addSeries(null);
			for (int i=0; i<urls; i++) {
				int k = urlOffset+i;
				// A result with fewer URLs on this page than position k gets -1 there.
				seconds[t][i] = (k < urlIndexes[t].length) ? getResponseTime(performanceData[t].getPerformanceDataRecord(urlIndexes[t][k]), diffDiagramType) : -1;
				maxSeconds = Math.max(maxSeconds, seconds[t][i]);
			}
		}
		if (maxSeconds > 0) { bc.setOverallMaxValue(maxSeconds); }
		drawYValueScale(img, "Seconds");
		for (int t=0; t<performanceData.length; t++) {
			for (int i=0; i<urls; i++) {
				String link = null;
				String title = null;
				// Only positions that exist in this result get a link and a tooltip; the others
				// keep null.
				if (urlOffset+i < urlIndexes[t].length) {
					int index = urlIndexes[t][urlOffset+i];
					// The link opens the details of the record index in the result of key t.
					link = "javascript:PopupWindowAnalyseLoadtestDetailsUrl('"+keys[t]+"', "+index+")";
					title = "Test "+(t+1)+", URL ["+index+"]: "+(seconds[t][i] < 0 ? "n/a" : Lib.formatFloat(seconds[t][i], 3)+" sec")+" "+performanceData[t].getPerformanceDataRecord(index).getInfoText();
				}
				bc.addSeriesValue(t, seconds[t][i], null, ServerImageBarChartItemSeries.COLOR_LIST[t % ServerImageBarChartItemSeries.COLOR_LIST.length], link, null, title);
			}
		}
		drawBottomBorder(img, ServerImageColor.black());
		bc.drawBarChart();
		// Passes -1 as the page number argument, an empty prefix, and urlOffset as the first
		// label.
		drawXValueScale(img, urls, -1, performanceData.length, "", urlOffset, "URL");
		drawTestLegend(img, performanceData);

		if (imageMapName != null) {
			WebAdminHashtable.putString(imageMapName, img.getMap(imageMapName));
		}
		sendImage(poHttpRequest, poHttpResponse, img);
	}
}
