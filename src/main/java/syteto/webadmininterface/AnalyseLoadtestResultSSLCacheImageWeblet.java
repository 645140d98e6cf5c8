/*
 * Renders a GIF pie chart that splits the SSL sessions of the first cached load-test result into
 * newly created and reused ones. The reported cache efficiency is clamped to 0..100 and its
 * remainder becomes the new-session slice, so the two slices always add up to 100 percent. After
 * the pie is drawn, a legend of colored boxes and slice descriptions is placed to its right. The
 * image is then sent with no-cache headers, or as a forced download when the request carries
 * download=1.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

public class AnalyseLoadtestResultSSLCacheImageWeblet extends GenericPieChartDiagram implements HttpdWebletInterface {

	///////////////////////////////////////////////////////////////////////////////////////////
	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		//// read params and cache refs ////////////////////////////////////////////////////////////////
		
		PerformanceData [] performanceDataObjects = getPerformanceDataFromCache(poHttpRequest); 
		performanceDataObjects[0].getPerformanceDataRecord();
		
		//// build image ///////////////////////////////////////////////////////////////////////////
		
		resize(poHttpRequest);
		ServerImage img = new ServerImage("HttpKeepAliveEfficiency", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		drawTitle(img, "SSL Session Cache Efficiency (abbreviated Handshakes)");
		drawInfo(img, performanceDataObjects[0].getTestParameterInfoText());
		initPieChart(img, ServerImageColor.black());
		
		// Efficiency is a percentage of handshakes that reused a cached session.
		float sslCacheEfficiency = performanceDataObjects[0].getSSLCacheEfficiency();
		// Clamping keeps both slices non-negative: a reported 104 becomes 100 with a miss share of
		// 0, and -3 becomes 0 with a miss share of 100.
		if (sslCacheEfficiency < 0) { sslCacheEfficiency = 0; }
		if (sslCacheEfficiency > 100) { sslCacheEfficiency = 100; }
		float cacheMissPercent = 100 - sslCacheEfficiency;

		// The legend text carries both the percentage and the absolute session count, for example
		// "12.5% (250)" when efficiency is 87.5.
		addPieChartValue(cacheMissPercent, ServerImageColor.red(), "New Created SSL Sessions: "+Lib.formatFloat(cacheMissPercent)+"% (" + Lib.formatInt(performanceDataObjects[0].getSSLSessionCreateCount()) + ")");
		addPieChartValue(sslCacheEfficiency, ServerImageColor.blue(), "Successful Re-Used SSL Sessions: "+Lib.formatFloat(sslCacheEfficiency)+"% (" + Lib.formatInt(performanceDataObjects[0].getSSLSessionReuseCount()) + ")");
		drawPieChart(false);
		ServerImagePieChartItem [] pieChartPieces = getPieChartPieces();
		
		// and now do additional legend on right side of x-axis		
		for (int i=pieChartPieces.length-1; i>=0; i--) {
			int x = getLB() + getD() + 40; 
			// With two pieces, index 1 sits at getTB()+getD()-9 and index 0 sits 17 pixels above
			// it, so the legend grows upward from that bottom row.
			int y = getTB() + getD() - 9 - (pieChartPieces.length-1-i)*17; // legend from bottom to top
			int itemSize = 9;
			img.setDefaultColor(pieChartPieces[i].getColor());
			img.fillRect(x, y, itemSize, itemSize);
			img.setDefaultColor(ServerImageColor.black());
			img.drawRect(x, y, itemSize, itemSize);
			String value = pieChartPieces[i].getTextDescription();
			img.draw6x8Text ( value, 20+x, y+2);			
		}
		
		//// send result to browser /////////////////////////////////////////////////////////////////
		poHttpResponse.setContent(img.getImageBytes());
		// These three headers stop browsers and proxies from caching the chart, so every request
		// shows freshly rendered data.
		poHttpResponse.setAdditionalHeaderField("Expires", "0");
		poHttpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		poHttpResponse.setAdditionalHeaderField("Pragma", "no-cache");		
		
		boolean downloadFlag = (poHttpRequest.getParameterAsInt("download") == 1);
		if (downloadFlag == false) {
			poHttpResponse.setContentType("IMAGE/GIF");
		} else { // we have download of this chart
			poHttpResponse.setContent(img.getImageBytes());
			// user will get a file with this name
			String [] cKey = getPerformanceDataKeysFromCache(poHttpRequest);
			String logFilename = AnalyseLoadtestResultCache.getItem(cKey[0]).getShortUploadFilename();
			// An upload name without a dot makes pos -1, and the whole name is then used.
			int pos = logFilename.lastIndexOf(".");
			// For an upload named "run1.log" the suggested name is "run1_SSLCacheEfficiency.gif".
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_SSLCacheEfficiency.gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}

	}

}
