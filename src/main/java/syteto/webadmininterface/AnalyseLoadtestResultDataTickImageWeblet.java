/*
 * Draws a scatter diagram of the response time of every passed sample of one record of the first
 * requested result, against the seconds since the test start. It reads the record's passed ticks
 * and computes their maximum and sum in one pass. Those values size the y scale and give the
 * average line. The finished GIF is sent inline, or as a download named after the loaded file.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;

/**
 * Displays the response time of every sampled call (data tick) of one page or URL over the
 * time of the test. Parameters: key_0, imgUrlTragetIndex (the record index), smallImage=1 for
 * the small layout, W, H, LB, RB, TB, BB, download=1.
 */
public class AnalyseLoadtestResultDataTickImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties httpdProperties) throws Exception {

    // Only the first result of the request is used, even when several keys are passed.
    final PerformanceData performanceData = getPerformanceDataFromCache(request)[0];
    final int recordIndex = request.getParameterAsInt("imgUrlTragetIndex");
    final PerformanceDataRecord record = performanceData.getPerformanceDataRecord(recordIndex);
    final PerformanceDataTick[] ticks = record.getPassedPerformanceDataTicks();
    // Sorts the array returned by the record in place, by the time each sample was taken.
    PerformanceDataTick.sortByDateAndTime(ticks);
    final boolean smallImage = (request.getParameterAsInt("smallImage") == 1);

    resize(request);
    final ServerImage image = new ServerImage("ResponseTimeSamples", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    image.drawImageBorder(ServerImageColor.black());

    if (record.getDataType() == PerformanceDataRecord.DATA_TYPE_PAGE) {
      drawTitle(image, "Page Response Time per Sample");
    } else {
      drawTitle(image, "URL Response Time per Sample");
    }
    drawSubTitle(image, "[" + recordIndex + "] " + record.getInfoText());

    // For zero ticks maxTime stays 0 and timeSum 0, which the "[no data]" branch below relies on.
    long maxTime = 0;
    long timeSum = 0;
    for (int i = 0; i < ticks.length; i++) {
      if (ticks[i].getResponseTime() > maxTime) maxTime = ticks[i].getResponseTime();
      timeSum += ticks[i].getResponseTime();
    }
    // The test duration is converted to whole seconds plus one, e.g. 59,600 ms gives round(59.6) =
    // 60, then 61 seconds on the x scale.
    final long durationSec = Math.round((float)performanceData.getTestDurationMillis()/1000) + 1;
    // Keeps the y scale maximum above zero when there are no ticks or every response took 0 ms.
    final float maxSec = Math.max(maxTime/1000f, 0.001f);
    if (smallImage) {
      drawInfo(image, performanceData.getTestParameterInfoTextVerySmall());
      drawXTimeScaleSmall(image, durationSec);
      drawYValueScaleSmall(image, "seconds", maxSec);
    } else {
      drawInfo(image, performanceData.getTestParameterInfoText());
      drawXTimeScale(image, durationSec);
      drawYValueScale(image, "response time [seconds]", maxSec);
    }

    // one mark per sample: small stars for few samples, points for many
    image.setDefaultColor(ServerImageColor.blue());
    for (int i = 0; i < ticks.length; i++) {
      // x is seconds since the test start and y is the response time in seconds, the units of the
      // scales drawn above.
      final int x = transformX((ticks[i].getDateAndTime() - performanceData.getStartDate())/1000f);
      final int y = transformY(ticks[i].getResponseTime()/1000f);
      // 200 samples or fewer are drawn as stars and 201 or more as single points.
      if (ticks.length <= 200) {
        image.draw5x5Star(x, y);
      } else {
        image.drawPoint(x, y);
      }
    }

    if (ticks.length > 0) {
      // The average is computed in float, e.g. 500 + 700 + 900 ms over 3 ticks gives 700 ms, or
      // 0.7 s.
      final float averageSec = timeSum/(float)ticks.length/1000f;
      drawYinfoLine(image, ServerImageColor.red(), averageSec, null);
      drawYinfoValue(image, ServerImageColor.red(), averageSec, 3, "av");
      drawYinfoValue(image, maxTime/1000f, 3, "max");
    } else {
      image.setDefaultColor(ServerImageColor.red());
      // The text is centred horizontally, 20 pixels below the top border.
      image.draw8x8Text("[no data]", getWidth()/2 - image.get8x8TextWidth("[no data]")/2, getTB() + 20);
    }

    response.setContent(image.getImageBytes());
    // These three headers tell the browser not to cache the image.
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");
    if (request.getParameterAsInt("download") != 1) {
      response.setContentType("IMAGE/GIF");
    } else {
      final String uploadFileName = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]).getShortUploadFilename();
      // The extension is cut at the last dot, e.g. run1.prxres and record 7 give
      // run1_ResponseTimeSamples_7.gif; a name without a dot is kept whole.
      final int pos = uploadFileName.lastIndexOf(".");
      final String downloadFileName = (pos < 0 ? uploadFileName : uploadFileName.substring(0, pos)) + "_ResponseTimeSamples_" + recordIndex + ".gif";
      response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\"");
    }
  }
}
