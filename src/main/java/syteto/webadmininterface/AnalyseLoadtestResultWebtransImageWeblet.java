/*
 * Renders a GIF chart of web transaction rate against parallel users for one cached load test
 * result and sends it without caching, either inline or as a download. execute draws the frame and
 * both axis scales, then a spline through all points, then a clickable red star with a value label
 * for each data point. The two scale maxima are stored in fields before drawWebtransSpline reads
 * them, so that order must be kept.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.splines.Spline;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

public class AnalyseLoadtestResultWebtransImageWeblet extends GenericDiagram implements HttpdWebletInterface {

 /**
  * Upper end of the y axis in hits per second, recomputed on every request by getScaleWebtrans and
  * read by drawWebtransSpline.
  */
 private int max_scale_webtrans;
 private static final int MIN_SCALE_WEBTRANS = 1;


 public AnalyseLoadtestResultWebtransImageWeblet() {
  max_scale_webtrans = MIN_SCALE_WEBTRANS;
 }

 public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {

  PerformanceData[] data = getPerformanceDataFromCache(request);


  ServerImage img;
  String target;
  img = new ServerImage("WebTransactionRate", 498, 258, ServerImageColor.prxLightgrey());

  drawTitle(img, "Web Transaction Rate - Hits per Second");

  img.drawImageBorder(ServerImageColor.black());

  max_scale_users = getScaleUsers(data);
  drawUserScaleX(img, max_scale_users);

  // Must be set before drawWebtransSpline runs, because the spline reads this field rather than
  // taking it as an argument.
  max_scale_webtrans = getScaleWebtrans(data);
  drawWebtransScaleY(img, max_scale_webtrans);
  drawWebtransSpline(img, ServerImageColor.blue(), data);

  int x, y, usr;
  float wt;
  String query;
  String imagemap, desc;
  for (int i = 0; i < data.length; i++) {
   usr = data[i].getParallelUsers();
   wt = data[i].getWebTransactionRate();
   x = transformX(usr, max_scale_users);
   y = transformY(wt, max_scale_webtrans);
   // Keys are indexed in step with data, so the star for point i opens the details popup for
   // record i.
   imagemap = "javascript:PopupWindowAnalyseLoadtestTrRateDetails('" + getPerformanceKeys(request)[i] + "')";
   query = null;
   desc = "" + Lib.formatFloat(wt, 1) + " URL calls per sec / " + usr + " User - Click to Display Details";
   drawStarMap(img, ServerImageColor.red(), x, y, imagemap, query, desc);
   // Rates below 10 are labelled with one decimal and higher ones as a rounded whole number; the
   // label sits 10 px left of and 15 px above the star.
   if (wt < 10) {
    img.draw5x7TextMap("" + Lib.formatFloat(wt, 1), x - 10, y - 15, imagemap, query, desc, ServerImageColor.red(), ServerImageColor.prxLightgrey());
   } else {
    img.draw5x7TextMap("" + Math.round(wt), x - 10, y - 15, imagemap, query, desc, ServerImageColor.red(), ServerImageColor.prxLightgrey());
   }
  }

  target = request.getParameter("imageMapName");
  // Without an imageMapName parameter, the map built by the star and text calls is not kept.
  if (target != null) {
   WebAdminHashtable.putString(target, img.getMap(target));
  }
  response.setContent(img.getImageBytes());
  response.setAdditionalHeaderField("Expires", "0");
  response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
  response.setAdditionalHeaderField("Pragma", "no-cache");
  // Only a download value of 1 sends the image as an attachment, named after the image as
  // WebTransactionRate.gif.
  if (request.getParameterAsInt("download") != 1) {
   response.setContentType("IMAGE/GIF");
  } else {
   String filename = img.getImageName() + ".gif";
   response.setContentType("application/force-download; name=\"" + filename + "\"");
   response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
   response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
  }
 }

 /**
  * Rounds the highest rate up to a readable axis maximum. A floor of 1 is assumed and one is added
  * after rounding; the value then goes up to a multiple of 5, above 50 up to the next multiple of
  * 50, and above 100 up to the next multiple of 100. For example, 57.6 gives 59, then 60, then
  * 100; 130 gives 131, then 135, 150 and 200; empty data gives 5.
  */
 private int getScaleWebtrans(PerformanceData[] data) {

  float max = MIN_SCALE_WEBTRANS;
  for (int i = 0; i < data.length; i++) {
   if (data[i].getWebTransactionRate() > max) {
    max = data[i].getWebTransactionRate();
   }
  }

  int math_max;

  math_max = Math.round(max) + 1;

  if ((math_max % 5) != 0) {
   math_max = math_max + (5 - math_max % 5);
  }

  if (math_max > 50) {
   math_max = math_max + (50 - math_max % 50);
  }

  if (math_max > 100) {
   math_max = math_max + (100 - math_max % 100);
  }


  return math_max;
 }

 /**
  * Draws six labelled levels from 0 to the scale, spread over 160 pixels upward from the baseline
  * at y 218 and spaced 32 px apart. Level 0 is the solid x axis with its arrow; the others are
  * dotted lines with a point on every third pixel. For a scale of 15 the labels read 0, 3, 6, 9,
  * 12 and 15, right-aligned to four characters.
  */
 private void drawWebtransScaleY(ServerImage img, int scaleRequestsPerSec) {

  img.setDefaultColor(ServerImageColor.black());

  int y;
  int w;
  String txt;
  int steps = 5;
  for (int i = 0; i <= steps; i++) {
   y = Math.round((160 / (float) steps) * i);
   w = Math.round(((float) scaleRequestsPerSec / steps) * i);

   if (i == 0) {
    img.drawLine(40, 218, 424, 218);
    drawXarrow(img, ServerImageColor.black(), 425, 215);
   } else {
    for (int k = 0; k < 380; k++) {
     if ((k % 3 == 0)) {
      img.drawPoint(40 + k, 218 - y);
     }
    }
   }

   txt = "" + w;
   while (txt.length() < 4) {
    txt = " " + txt;
   }

   img.draw5x7Text(txt, 14, 218 - y - 4);
  }

  img.draw5x7Text("successful completed url calls per second", 20, 35);

 }

 /**
  * Fits a spline through the pixel positions of all points and plots it one pixel column at a
  * time, from the first point's x to the last point's x. Fewer than two points draw nothing.
  */
 private void drawWebtransSpline(ServerImage img, ServerImageColor color, PerformanceData[] data) {

  if (data.length < 2) {
   return;
  }


  float[] tmpX = new float[data.length];
  float[] tmpY = new float[data.length];

  int usr;
  float wt;

  int x, y;
  for (int i = 0; i < data.length; i++) {
   usr = data[i].getParallelUsers();
   wt = data[i].getWebTransactionRate();
   x = transformX(usr, max_scale_users);
   y = transformY(wt, max_scale_webtrans);
   tmpX[i] = (float) x;
   tmpY[i] = (float) y;
  }

  Spline spline = new Spline(tmpX, tmpY, data.length);
  img.setDefaultColor(color);

  float sP;
  int xP;
  for (int i = Math.round(tmpX[0]); i <= tmpX[data.length - 1]; i++) {
   sP = spline.CalcValue(i);
   // Clamps the curve to pixel rows 5 to 218, so overshoot between points stays inside the plot;
   // 218 is the baseline.
   if (sP > 218) {
    sP = 218;
   }
   if (sP < 5) {
    sP = 5;
   }
   xP = Math.round(sP);

   drawMiniStar(img, color, i, xP);
  }
 }
}
