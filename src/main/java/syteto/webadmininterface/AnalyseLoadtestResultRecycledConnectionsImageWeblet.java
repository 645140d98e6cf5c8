/*
 * Draws a two-slice GIF pie chart of the first cached load test result's recycled network
 * connection rate against newly created connections. The rate is clamped to 0..100 and its
 * complement is the created share. The legend lists the pie's pieces from the bottom up. The image
 * goes out inline or, with download=1, as an attachment named after the uploaded result file.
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

/**
 * Pie chart of the HTTP keep-alive efficiency: network connections used again (recycled)
 * against newly opened ones.
 */
public class AnalyseLoadtestResultRecycledConnectionsImageWeblet extends GenericPieChartDiagram implements HttpdWebletInterface {

	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		PerformanceData [] performanceDataObjects = getPerformanceDataFromCache(poHttpRequest);

		resize(poHttpRequest);
		ServerImage img = new ServerImage("HttpKeepAliveEfficiency", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		drawTitle(img, "HTTP Keep-Alive Efficiency (Recycled Network Connections)");
		drawInfo(img, performanceDataObjects[0].getTestParameterInfoText());
		initPieChart(img, ServerImageColor.black());

		float recycled = performanceDataObjects[0].getRecycledNetworkConnectionRate();
		// Clamping keeps both slices non-negative: a rate of 87.5 gives 12.5 created, and an
		// out-of-range 104 counts as 100 recycled and 0 created.
		if (recycled < 0) { recycled = 0; }
		if (recycled > 100) { recycled = 100; }
		float created = 100 - recycled;
		// Created is added first in red and recycled second in blue, and the legend below relies
		// on this order of pieces.
		addPieChartValue(created, ServerImageColor.red(), "New Created Network Connections: "+Lib.formatFloat(created)+"%");
		addPieChartValue(recycled, ServerImageColor.blue(), "Recycled Network Connections: "+Lib.formatFloat(recycled)+"%");
		drawPieChart(false);

		// legend on the right side, from bottom to top
		ServerImagePieChartItem [] pieChartPieces = getPieChartPieces();
		// The last piece sits at the bottom with y = getTB()+getD()-9, and each earlier piece is
		// 17 pixels higher, so with 2 pieces the first lands at getTB()+getD()-26.
		for (int i=pieChartPieces.length-1; i>=0; i--) {
			int x = getLB() + getD() + 40;
			int y = getTB() + getD() - 9 - (pieChartPieces.length-1-i)*17;
			img.setDefaultColor(pieChartPieces[i].getColor());
			img.fillRect(x, y, 9, 9);
			img.setDefaultColor(ServerImageColor.black());
			img.drawRect(x, y, 9, 9);
			img.draw6x8Text(pieChartPieces[i].getTextDescription(), 20+x, y+2);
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
			// For example, "run.prxres" gives "run_HttpKeepAliveEfficiency.gif".
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_HttpKeepAliveEfficiency.gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}
	}
}
