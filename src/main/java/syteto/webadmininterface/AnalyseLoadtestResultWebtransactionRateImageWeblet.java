/*
 * Renders a GIF time chart of hits per second over one cached load test run and sends it without
 * caching, either inline or as a download. Everything is read from the first cached record. Its
 * snapshots become a series of (elapsed ms, rate) points starting at (0, 0); the rates are derived
 * from differences of cumulative passed counts or, for cluster collections, taken from each
 * snapshot's own rate. The series maximum feeds the y scale and the max label. The points are then
 * joined by blue lines and, when there are few enough, marked with red stars. A verySmallImage
 * request switches to shorter texts and compact scales.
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

public class AnalyseLoadtestResultWebtransactionRateImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

 public AnalyseLoadtestResultWebtransactionRateImageWeblet() {
 }

 public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {

  boolean verySmallImage = false;
  if (request.getParameterAsInt("verySmallImage") == 1) {
   verySmallImage = true;
  }

  String testTaggingText = null;
  if (request.getParameter("testTaggingTextB64") != null) {
   testTaggingText = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));
  }

  String testTaggingBgColor = "000000";
  if (request.getParameter("testTaggingBgColor") != null) {
   testTaggingBgColor = request.getParameterString("testTaggingBgColor");
  }


  // Only the first record is used, so the array must hold at least one entry.
  PerformanceData[] data = getPerformanceDataFromCache(request);
  PerformanceDataSnapshot[] perfSnaps = (data[0]).getSnapshots();
  boolean bCluster = (data[0]).isClusterDataCollection();


  resize(request);
  ServerImage img = new ServerImage("averageSessionTime", getWidth(), getHeight(), ServerImageColor.prxLightgrey());


  img.drawImageBorder(ServerImageColor.black());

  if (testTaggingText != null) {
   drawTestTaggingLeft(img, testTaggingText, testTaggingBgColor);
  }

  if (!verySmallImage) {
   drawTitle(img, "Web Transaction Rate - Hits per Second");
  } else {
   drawTitle(img, "Web Transaction Rate");
  }

  if (!verySmallImage) {
   drawInfo(img, (data[0]).getTestParameterInfoText());
  } else {
   drawInfo(img, (data[0]).getTestParameterInfoTextVerySmall());
  }


  // Duration in whole seconds, rounded and then increased by one; for example, 59,600 ms gives 60
  // + 1 = 61.
  long testduration = Math.round((((float) data[0].getTestDurationMillis()) / (float) 1000)) + 1;

  if (!verySmallImage) {
   drawXTimeScale(img, testduration);
  } else {
   drawXTimeScaleVerySmall(img, testduration);
  }

  long timePassed;
  float webTransRate;
  Vector vSplineDates = new Vector();
  Vector vSplineRates = new Vector();
  // The series always starts at time zero with rate zero, so the first line begins at the origin.
  vSplineDates.addElement(new Long(0));
  vSplineRates.addElement(new Float(0.0f));

  if (!bCluster) {
   long prevSnapDate = 0;
   long prevTotal = 0;
   long dTimePassed;
   long dTotal;
   long currTotal;
   float dTime;
   for (int i = 0; i < perfSnaps.length; i++) {
    timePassed = perfSnaps[i].getSnapshotDate().getTime() - (data[0]).getStartDate();
    currTotal = perfSnaps[i].getTotalPassed();
    // A snapshot is skipped when its time equals the last accepted one or when its total is
    // negative. The time check also keeps dTime from being zero, and because prevSnapDate starts
    // at 0, a snapshot at time 0 is skipped too. Skipped snapshots leave prevTotal unchanged, so
    // the next accepted one covers the whole gap. Example: a previous snapshot at 10,000 ms with
    // 200 passed and a current one at 15,000 ms with 450 passed give 250 / 5.0 = 50 hits per
    // second.
    if (timePassed != prevSnapDate && currTotal >= 0) {
     dTimePassed = timePassed - prevSnapDate;
     dTotal = currTotal - prevTotal;
     dTime = (float) dTimePassed / (float) 1000;
     webTransRate = ((float) dTotal / dTime);
     vSplineDates.addElement(new Long(timePassed));
     vSplineRates.addElement(new Float(webTransRate));
     prevSnapDate = timePassed;
     prevTotal = currTotal;
    }
   }

  } else {
   // Cluster snapshots already carry a rate, so it is plotted as is. Snapshots at a repeated time
   // are skipped, and one at time 0 gives way to the (0, 0) start point.
   long prevSnapDate = 0;
   for (int i = 0; i < perfSnaps.length; i++) {
    timePassed = perfSnaps[i].getSnapshotDate().getTime() - (data[0]).getStartDate();
    if (timePassed != prevSnapDate) {
     vSplineDates.addElement(new Long(timePassed));
     vSplineRates.addElement(new Float(perfSnaps[i].getWebTransactionRate()));
     prevSnapDate = timePassed;
    }
   }

  }

  // Starts at 0, so the maximum is never negative even if a derived rate is.
  float max = 0;
  for (int i = 0; i < vSplineRates.size(); i++) {
   float dat = ((Float) vSplineRates.elementAt(i)).floatValue();
   if (dat > max) {
    max = dat;
   }
  }

  if (!verySmallImage) {
   drawYValueScale(img, "successful completed url calls per second", max);
  } else {
   drawYValueScaleSmall(img, "url calls per second", max);
  }

  if (!verySmallImage) {
   drawRealTimeComments(img, (data[0]).getRealTimeComments());
  } else {
   drawRealTimeCommentsVerySmall(img, (data[0]).getRealTimeComments());
  }

  if (max > 0) {
   if (!verySmallImage) {
    drawYinfoValue(img, Math.round(max), "max");
   } else {
    drawYinfoValue(img, Math.round(max), "ma");
   }
  }

  float sessionAverage = (data[0]).getWebTransactionRate();
  // The average is labelled only when it is positive and below 90% of the maximum; with a maximum
  // of 50, an average of 44 is shown but 46 is not.
  if (sessionAverage > 0.0f && sessionAverage < (max * 0.9f)) {
   drawYinfoValue(img, Math.round(sessionAverage), "av");
  }

  int oldx, oldy;
  // -1 marks that no previous point exists yet, so the first point draws no line.
  oldx = -1;
  oldy = -1;
  int newx, newy;
  for (int i = 0; i < vSplineRates.size(); i++) {
   timePassed = ((Long) vSplineDates.elementAt(i)).longValue();
   webTransRate = ((Float) vSplineRates.elementAt(i)).floatValue();

   newx = transformX((float) timePassed / (float) 1000);
   newy = transformY(webTransRate);

   if (oldx >= 0 && oldy >= 0) {
    img.setDefaultColor(ServerImageColor.blue());
    img.drawLine(oldx, oldy, newx, newy);
   }

   // Up to 30 points in the normal size get 9x9 stars. Otherwise 5x5 stars are drawn for up to 80
   // points, or 40 in the very small image, and beyond that only the line is drawn. The previous
   // star is drawn again after each line so the line does not cover it.
   if (vSplineRates.size() <= 30 && !verySmallImage) {
    img.setDefaultColor(ServerImageColor.red());
    img.draw9x9Star(newx, newy);
    if (oldx >= 0 && oldy >= 0) {
     img.draw9x9Star(oldx, oldy);
    }
   } else {
    int maxstars = 80;
    if (verySmallImage) {
     maxstars = 40;
    }
    if (vSplineRates.size() <= maxstars) {
     img.setDefaultColor(ServerImageColor.red());
     img.draw5x5Star(newx, newy);
     if (oldx >= 0 && oldy >= 0) {
      img.draw5x5Star(oldx, oldy);
     }
    }
   }

   oldx = newx;
   oldy = newy;
  }

  response.setContent(img.getImageBytes());
  response.setAdditionalHeaderField("Expires", "0");
  response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
  response.setAdditionalHeaderField("Pragma", "no-cache");
  if (request.getParameterAsInt("download") != 1) {
   response.setContentType("IMAGE/GIF");
  } else {
   response.setContent(img.getImageBytes());
   // The attachment is named after the uploaded result file of the first cache key.
   String key = getPerformanceDataKeysFromCache(request)[0];
   // The extension of the upload filename is replaced; a name without a dot is used whole.
   String fileName = AnalyseLoadtestResultCache.getItem(key).getShortUploadFilename();
   int pos = fileName.lastIndexOf(".");
   fileName = (pos < 0 ? fileName : fileName.substring(0, pos)) + "_WebTransactionRate.gif";
   response.setContentType("application/force-download; name=\"" + fileName + "\"");
   response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
   response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
  }
 }
}
