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
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

import java.util.Vector;

/**
 * Purpose of this class is to create a dynamic GIF with the Perf. Test results
 */
public class AnalyseLoadtestResultResponseTimePerUrlImageWeblet extends GenericBarChartDiagram implements HttpdWebletInterface {

	///////////////////////////////////////////////////////////////////////////////////////////
	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		//// initialize ///////////////////////////////////////////////////////////////////////

		int requestedDiagramType = poHttpRequest.getParameterAsInt("responseTimePerUrlDiagramType");
		// A missing parameter reads as -1 and falls back to the average chart; any other value,
		// including 0, selects the 90th percentile chart.
		if (requestedDiagramType == -1) { requestedDiagramType = 1; } // 1 = Average; otherwise 90 Percentile
		
		// if given, the image map is registered in the hashtable under this name
		String imageMapName = poHttpRequest.getParameter("imageMapName");

		//// read params and cache refs ////////////////////////////////////////////////////////////////
		
		String [] performanceDataKeys = getPerformanceDataKeysFromCache(poHttpRequest);
		// Only the first cached data set is used; this code reads element 0 without checking that
		// the array is non-empty.
		PerformanceData [] performanceDataObjects = getPerformanceDataFromCache(poHttpRequest);
		PerformanceDataRecord [] performanceDataRecord = performanceDataObjects[0].getPerformanceDataRecord();
		
		//// build raw image ///////////////////////////////////////////////////////////////////////////
		
		resize(poHttpRequest);
		ServerImage img = new ServerImage("TopTimeConsumingURLs", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		if (requestedDiagramType == 1) {
			drawTitle(img, "Top Time-Consuming URLs (Average)");
		} else {
			drawTitle(img, "Top Time-Consuming URLs (90% Percentile - "+performanceDataObjects[0].getPercentileUrlSamplingRate()+"% Sampling Rate)");			
		}
		drawInfo(img, performanceDataObjects[0].getTestParameterInfoText());
		
		ServerImageBarChart bc = initBarChart(img);	
		// At most 20 URLs get an x-axis slot, whatever number of records pass the filter below.
		bc.setMaxXunit(20); // Max Number of URLs to be graphically represented
		int seriesID = bc.addSeries(null);
		FloatValueDataPointList dpl = new FloatValueDataPointList();
		// Each data point keeps the record index i, so bars, links, anchors and the legend can
		// refer back to performanceDataRecord[i].
		for (int i=0; i<performanceDataRecord.length; i++) {
			if (performanceDataRecord[i].isValidPerformanceData()) {
				long relevantValue = -1;
				if (requestedDiagramType == 1) {
					relevantValue = performanceDataRecord[i].getAverageTime(); // Default: average
				} else {
					// A percentile needs at least 5 passed ticks; records with fewer are left out
					// of the percentile chart rather than shown with a value from too few samples.
					if (performanceDataRecord[i].hasMinNumberOfPassedPerformanceDataTicks(5)) {
						try {
							relevantValue = performanceDataRecord[i].getPercentile().getPercent(90); // 90 Percentile
							if (relevantValue <= 0) { relevantValue = -1; } // treat non-positive percentile values as missing
						} catch (ArrayIndexOutOfBoundsException ex) {
							// faulty percentile data: leave the value for this URL empty instead of throwing an exception
						}
					}
				}
				// Only positive values become bars, so -1 (missing) and zero averages are dropped;
				// an empty list leads to the "not enough data" message below.
				if (relevantValue > 0) {
					// The stored time is in milliseconds, so 1530 becomes a bar of 1.53 seconds.
					dpl.addDataPoint(i,((float)relevantValue)/1000f); // milliseconds -> seconds
				}
			}
		}
		// The overall maximum is set only when at least one bar exists, so the scale is not forced
		// to zero.
		if (dpl.getMaxValue() > 0) { bc.setOverallMaxValue(dpl.getMaxValue()); }
		drawYValueScale(img, "Seconds");

		Vector validDataPointsForDrawing = new Vector(); // Not more than max number of series in chart
		FloatValueDataPoint [] validDataPointsOrdered = dpl.getDataPointsSortByValue();
		// The number of bars is capped by the number of series colours, because each bar takes
		// COLOR_LIST[i] and the legend takes the same colour.
		for (int i=0; i<validDataPointsOrdered.length && i<ServerImageBarChartItemSeries.COLOR_LIST.length; i++) {		
			String barChartItemLabel = null;
			String formatedValue;
			// Fewer decimals as values grow keep bar labels short: 3.456 shows as "3.46", 45.67 as
			// "45.7" and 123.4 as "123".
			if (validDataPointsOrdered[i].getValue() < 10) { formatedValue = Lib.formatFloat(validDataPointsOrdered[i].getValue(),2); }
			else if (validDataPointsOrdered[i].getValue() < 100) { formatedValue = Lib.formatFloat(validDataPointsOrdered[i].getValue(),1); }
			else { formatedValue = ""+Math.round(validDataPointsOrdered[i].getValue()); }
			String imageMapJSLink = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key="+performanceDataKeys[0]+"&action=urlOverview&urlTargetIndex="+validDataPointsOrdered[i].getIndex();
			// The Base64 back link lets the details popup return to this diagram with the same
			// diagram type.
			String backLinkB64 = Base64Encoder.encodeForCGI("/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key="+performanceDataKeys[0]+"&action=responseTimePerUrlDiagram&responseTimePerUrlDiagramType="+requestedDiagramType);
			imageMapJSLink += "&urlTargetIndexBackLinkB64="+backLinkB64;
			imageMapJSLink += "#urlTargetIndex"+validDataPointsOrdered[i].getIndex(); // jump right to the URL's anchor
			bc.addSeriesValue(seriesID, validDataPointsOrdered[i].getValue(), formatedValue, ServerImageBarChartItemSeries.COLOR_LIST[i], imageMapJSLink, null, "Display URL [" + validDataPointsOrdered[i].getIndex() +"]");
			validDataPointsForDrawing.addElement(validDataPointsOrdered[i]);
		}
		
		drawBottomBorder(img, ServerImageColor.black());
		bc.drawBarChart();
		
		// The x-axis labels follow the bar order, which is sorted by value, so they carry the
		// original URL indexes and not 0..n-1.
		int [] sortedDataPointValueIndeces = new int[validDataPointsForDrawing.size()];   // URLs shown on x-axis - sorted by response time
		for (int i=0; i<validDataPointsForDrawing.size(); i++) {
			sortedDataPointValueIndeces[i] = ((FloatValueDataPoint)validDataPointsForDrawing.elementAt(i)).getIndex();
		}
		drawXValueScale(img, sortedDataPointValueIndeces, 1, "", "URL");
		
		// do additional legend on right side of x-axis
		int maxIndexLength = 0; int maxValueLength = 0; int maxPageIndexLength = 0;
		// The first pass finds the widest index, value and page text, so the second pass can pad
		// every legend line to the same column widths.
		for (int i=0; i<validDataPointsForDrawing.size(); i++) { // first round to determine fixed length of displayed indeces
			FloatValueDataPoint dp = (FloatValueDataPoint)validDataPointsForDrawing.elementAt(i);
			int len = (""+dp.getIndex()).length();
			int len2 = Lib.formatFloat(dp.getValue(),3).length();
			int len3 = ("#"+performanceDataObjects[0].getPageNumber(dp.getIndex())).length();
			if (len > maxIndexLength) { maxIndexLength = len; }
			if (len2 > maxValueLength) { maxValueLength = len2; }
			if (len3 > maxPageIndexLength) { maxPageIndexLength = len3; }
		}
		for (int i=0; i<validDataPointsForDrawing.size(); i++) {
			FloatValueDataPoint dp = (FloatValueDataPoint)validDataPointsForDrawing.elementAt(i);
			// Legend rows sit to the right of the bar area, one every 17 pixels from the top
			// border, in the same order and colour as the bars.
			int x = getLB() + getBW() + 40; 
			int y = getTB() + i*17;
			int itemSize = 9;
			img.setDefaultColor(ServerImageBarChartItemSeries.COLOR_LIST[i]);
			img.fillRect(x, y, itemSize, itemSize);
			img.setDefaultColor(ServerImageColor.black());
			img.drawRect(x, y, itemSize, itemSize);

			String value = "URL ";
			String indexString = ""+dp.getIndex();
			String tmp="";
			// Spaces go before the bracket, so index 7 among three-digit indexes prints as "
			// [7]".
			while (indexString.length()+tmp.length() < maxIndexLength) { tmp += " "; } // align text
			indexString = tmp+"["+indexString+"]";
			value += indexString+": ";
			String formattedValue = Lib.formatFloat(dp.getValue(),3);
			while (formattedValue.length() < maxValueLength) { formattedValue = " "+formattedValue; } // align text
			value += formattedValue;
			value += " sec ";
			tmp = "#"+performanceDataObjects[0].getPageNumber(dp.getIndex());
			while (tmp.length() < maxPageIndexLength) { tmp = " "+tmp; }
			value += "(Page "+tmp+")";
			String infoText = performanceDataRecord[dp.getIndex()].getInfoText(); // shown in additional legend on x-axis
			int lastSlashIndex = infoText.lastIndexOf("/");
			// Only the part from the last "/" onward is kept, so the 67-character limit below
			// leaves room for the resource name.
			if (lastSlashIndex != -1) { infoText = infoText.substring(lastSlashIndex); } // shorten text to the last path segment
			value += " "+infoText;
			value = Lib.truncateString(value,67,"..");
			img.draw6x8Text(value, 20+x, y+2);			
		}
		
		// No bar passed the filters, so a centred message replaces the empty chart.
		if (validDataPointsForDrawing.size() == 0) { // display red message, no perf. data available
			String msg = "[not enough data collected]";
			int lenMsg = img.get8x8TextWidth(msg);
			int x = getWidth()/2-(lenMsg/2);
			int y = 53; // fix
			img.setDefaultColor(ServerImageColor.red());
			img.draw8x8Text(msg, x, y);
		}
		
		// if imagemap-name is available, custom content, created by barchart-obj, must be given to HashTable
		if (imageMapName != null) {
			// The image map is stored only after the chart and its links are drawn, so it holds
			// every bar's link.
			WebAdminHashtable.putString(imageMapName, img.getMap(imageMapName));
		}
		
		//// send result to browser /////////////////////////////////////////////////////////////////
		poHttpResponse.setContent(img.getImageBytes());
		// These three headers stop browsers and proxies from caching an image that is rebuilt from
		// current data on every request.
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
			// The filename is cut at the last dot; an upload name without a dot is used whole.
			String logFilename = AnalyseLoadtestResultCache.getItem(cKey[0]).getShortUploadFilename();
			int pos = logFilename.lastIndexOf(".");
			String diagramTypeDesc = "average";
			if (requestedDiagramType != 1) { diagramTypeDesc = "percentile90"; }
			// For example "run1.prxres" with the percentile type becomes
			// "run1_TopTimeConsumingURLs_percentile90.gif".
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_TopTimeConsumingURLs_"+diagramTypeDesc+".gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}

	}

}
