/*
 * Draws a GIF line chart of failed loops over the test's run time for the first cached load-test
 * result. Each point pairs a snapshot's offset from the test start with the number of loops that
 * failed since the previous kept point. Without cluster data collection the count is the
 * difference between cumulative failure counts of successive snapshots; with it, the delta stored
 * in each snapshot is used as is. The verySmallImage flag switches to compact scales, titles and
 * comment drawing, and with fewer markers. An optional Base64 tagging text is drawn at the left,
 * and the result is returned with no-cache headers or as a download.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;

import java.util.Vector;

public class AnalyseLoadtestResultSessionFailureImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

	///////////////////////////////////////////////////////////////////////////////////////////
	public void execute( HttpRequest poHttpRequest, HttpResponse poHttpResponse, HttpdProperties poHttpdProperties ) throws Exception {
		//// initialize ///////////////////////////////////////////////////////////////////////
		
		boolean verySmallImage = (poHttpRequest.getParameterAsInt("verySmallImage") == 1);
		
		// Stays null unless the request supplies testTaggingTextB64, in which case no tagging
		// label is drawn.
		String testTaggingText = null;
		if (poHttpRequest.getParameter("testTaggingTextB64") != null) {
			testTaggingText = Base64Decoder.decodeForCGI(poHttpRequest.getParameterString("testTaggingTextB64")); 
		}
		// Used as the tagging label background when no testTaggingBgColor parameter is given.
		String testTaggingBGColor = "000000";
		if (poHttpRequest.getParameter("testTaggingBgColor") != null) {
			testTaggingBGColor = poHttpRequest.getParameterString("testTaggingBgColor");
		}
	
		//// read params and cache refs ////////////////////////////////////////////////////////////////
		
		PerformanceData [] performanceDataObjects = getPerformanceDataFromCache(poHttpRequest); 
		PerformanceDataSnapshot [] snapshots = performanceDataObjects[0].getSnapshots();
		// Chooses between computing deltas from cumulative counts and reading stored per-snapshot
		// deltas below.
		boolean extendedMeasurementMode = performanceDataObjects[0].isClusterDataCollection();

		//// build image ///////////////////////////////////////////////////////////////////////////
		
		resize(poHttpRequest);
		ServerImage img = new ServerImage("SessionFailures", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		img.drawImageBorder(ServerImageColor.black());
		if (testTaggingText != null) { drawTestTaggingLeft(img, testTaggingText, testTaggingBGColor); }
		performanceDataObjects[0].getPassedLoops();
		long failedLoops = performanceDataObjects[0].getFailedLoops();
		if (verySmallImage == false) {
			drawTitle(img, "Session Failures (Total "+failedLoops+")");
		} else {
			drawTitle(img, "Session Failures");
		}	
		if (verySmallImage == false) {
			drawInfo(img, performanceDataObjects[0].getTestParameterInfoText());
		} else { // a smaller text is used, because text will be more readable, longer text in one line
			drawInfo(img, performanceDataObjects[0].getTestParameterInfoTextVerySmall());
		}
		long maxPerformanceTickOffset = Math.round(performanceDataObjects[0].getTestDurationMillis()/1000f)+1; // example 1012 MS = 1.012 SEC -> 1 SEC +1 = 2 "pretty" seconds to display in x-axis-time-scale
		if (verySmallImage == false) {
			drawXTimeScale(img, maxPerformanceTickOffset);
		} else {
			drawXTimeScaleSmall(img, maxPerformanceTickOffset);
		}

		// The two vectors are parallel: element i of each forms one point, and the drawing loop
		// reads both with the same index, so they must always grow together. Despite its name,
		// pauseTime holds the offset in milliseconds.
		Vector pauseTime = new Vector();         /// X-axis
		Vector failedLoopsDifference = new Vector(); // Y-axis
	
		// Seeding with (0,0) makes the line start at the time-axis origin with zero failures.
		pauseTime.addElement(new Long(0));         /// X-axis
		failedLoopsDifference.addElement(new Long(0)); // Y-axis
		
		if (extendedMeasurementMode == false) {
			long lastSnapshotOffset = 0;
			long lastSnapshotPauseTime = 0;
			for (int i=0; i<snapshots.length; i++) {
				// Offset in milliseconds since the test start date.
				long snapshotOffset = snapshots[i].getSnapshotDate().getTime()-performanceDataObjects[0].getStartDate();
				long snapshotPauseTime = snapshots[i].getFailedLoops();
				// Snapshots repeating the last kept offset, or reporting a negative count, are
				// skipped, and then the baseline is not advanced. Since the offset baseline starts
				// at 0, a snapshot at offset 0 is dropped as it would duplicate the seeded origin.
				// Example: cumulative 3 at 5000 ms, then 7 at 10000 ms gives the point (10000, 4).
				if (snapshotOffset != lastSnapshotOffset && snapshotPauseTime >= 0) { 
					long performanceTickFailCount = snapshotPauseTime-lastSnapshotPauseTime; 
					pauseTime.addElement(new Long(snapshotOffset));         /// X-axis
					failedLoopsDifference.addElement(new Long(performanceTickFailCount));         // Y-axis
					lastSnapshotOffset = snapshotOffset; lastSnapshotPauseTime = snapshotPauseTime; 
				}
			}
		} else { // LoopFail deltas are stored inside performance data ticks -> display this...
			long lastSnapshotOffset = 0;
			for (int count=0; count<snapshots.length; count++) {
				long snapshotOffset = snapshots[count].getSnapshotDate().getTime()-performanceDataObjects[0].getStartDate();
				// Only the duplicate-offset filter applies here; the stored delta is taken without
				// a sign check.
				if (snapshotOffset != lastSnapshotOffset) { 
					pauseTime.addElement(new Long(snapshotOffset));         /// X-axis
					failedLoopsDifference.addElement(new Long(snapshots[count].getFailedLoopsDelta())); // Y-axis
					lastSnapshotOffset = snapshotOffset; 
				}
			}
		}
		
		// Starting at 0 means negative deltas can never become the maximum.
		long maxFailedLoops = 0;
		for (int i=0; i<failedLoopsDifference.size(); i++) {
			long pause = ((Long)failedLoopsDifference.elementAt(i)).longValue();
			if (pause > maxFailedLoops) { maxFailedLoops = pause; }
		}
		// The y-axis spans at least 10: a maximum of 4 still gives a scale of 10, while 25 gives
		// 25.
		long maxPauseTimeYscale = 10; // min size
		if (maxFailedLoops > 10) { maxPauseTimeYscale = maxFailedLoops; }
		if (verySmallImage == false) {
			Math.round(drawYValueScale(img, "Number of Failed Loops", maxPauseTimeYscale)); /// Y-axis
		} else {
			drawYValueScaleSmall(img, "Failed Loops", maxPauseTimeYscale);
		}
		// The "max" marker is drawn only when some interval had at least one failure.
		if (maxFailedLoops > 0) { drawYinfoValue(img, maxFailedLoops, "max"); }
		if (verySmallImage == false) {
			drawRealTimeComments(img, performanceDataObjects[0].getRealTimeComments());
		} else {
			drawRealTimeCommentsVerySmall(img, performanceDataObjects[0].getRealTimeComments());
		}
		
		int lastX = -1; int lastY = -1;
		for (int i=0; i<failedLoopsDifference.size(); i++) {
			long listXtime = ((Long)pauseTime.elementAt(i)).longValue();
			long listYvalue = ((Long)failedLoopsDifference.elementAt(i)).longValue();
			// Offsets are converted to seconds to match the time scale, which was sized in whole
			// seconds.
			int tmpX = transformX(listXtime/1000f);
			int tmpY = transformY(listYvalue);
			// The first point only records lastX and lastY; lines start from the second point.
			if (lastX >= 0 && lastY >= 0) {
				img.setDefaultColor(ServerImageColor.blue());
				img.drawLine(lastX, lastY, tmpX, tmpY);
			}
			// Marker size depends on point count: up to 30 points on a normal image get 9x9 stars,
			// up to 80 (normal) or 40 (very small) get 5x5 stars, and more get the line alone.
			// Example: 50 points give 5x5 stars normally but none on a very small image. The
			// previous point's star is drawn again so the segment just drawn does not cover it.
			if (failedLoopsDifference.size() <= 30 && verySmallImage == false) { // draw star + line
				img.setDefaultColor(ServerImageColor.red());
				img.draw9x9Star(tmpX, tmpY);
				if (lastX >= 0 && lastY >= 0) { img.draw9x9Star(lastX, lastY); }
			} else { 
				int maxDataPointCount = 80; // only display stars if not too much data is available
				if  (verySmallImage != false) { maxDataPointCount = 40; }
				if (failedLoopsDifference.size() <= maxDataPointCount) { // draw smaller star + line
					img.setDefaultColor(ServerImageColor.red());
					img.draw5x5Star(tmpX, tmpY);
					if (lastX >= 0 && lastY >= 0) { img.draw5x5Star(lastX, lastY); }
				}
			}
			lastX = tmpX; lastY = tmpY;
		}
		
		//// send result to browser /////////////////////////////////////////////////////////////////
		poHttpResponse.setContent(img.getImageBytes());
		poHttpResponse.setAdditionalHeaderField("Expires", "0");
		poHttpResponse.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		poHttpResponse.setAdditionalHeaderField("Pragma", "no-cache");		
		
		// Any value other than 1, including a missing parameter, serves the image inline.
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
			// For an upload named "run1.log" the suggested name is "run1_SessionFailures.gif".
			String suggestedFilename = (pos < 0 ? logFilename : logFilename.substring(0,pos))+"_SessionFailures.gif";
			poHttpResponse.setContentType("application/force-download; name=\""+suggestedFilename+"\"");
			poHttpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			poHttpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+suggestedFilename+"\"");
		}

	}

}
