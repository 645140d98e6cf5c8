/*
 * Plots one measured operating system value of one host over the test duration as a GIF line
 * diagram, CPU load by default. Subclasses change the name, title, label, value source and minimum
 * scale through the protected hooks, while execute stays shared. execute picks the host's data
 * collection by osDataIndex and scales x to the test length in seconds. It scales y to the largest
 * sample, with a floor from getMinScaleValue, then draws the line and marks the maximum and the
 * average.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.OsDataCollection;
import syteto.utils.PerformanceData;

/**
 * Displays the CPU load of a host measured during the test over the time of the test.
 * Parameters: key_0, osDataIndex (index of the host's OsDataCollection), W, H, LB, RB, TB, BB,
 * download=1. The other operating system diagrams extend it with their own value.
 */
public class AnalyseLoadtestResultOsCpuLoadWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  /**
   * Used both as the image name and as the download file name, e.g. "CpuLoad.gif".
   */
  protected String getDiagramName() {
    return "CpuLoad";
  }

  protected String getDiagramTitle() {
    return "CPU Load";
  }

  protected String getValueLabel() {
    return "CPU load [%]";
  }

  /** @return the value of the sample at the index, in the unit of the label */
  protected float getValue(final OsDataCollection osData, final int index) {
    return osData.getCpuLoad(index);
  }

  /** @return the least maximum of the y scale */
  protected float getMinScaleValue() {
    return 100;
  }

  public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties httpdProperties) throws Exception {

    final PerformanceData performanceData = getPerformanceDataFromCache(request)[0];
    // A negative osDataIndex selects the first host, while an index at or past the number of hosts
    // is not caught here.
    final OsDataCollection osData = performanceData.getOsDataCollections()[Math.max(0, request.getParameterAsInt("osDataIndex"))];
    final int samples = osData.getSampleCount();

    resize(request);
    final ServerImage image = new ServerImage(getDiagramName(), getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    image.drawImageBorder(ServerImageColor.black());
    drawTitle(image, getDiagramTitle());
    drawSubTitle(image, "Host " + osData.getHostname());
    drawInfo(image, performanceData.getTestParameterInfoText());
    // The scale covers whole seconds plus one: 59 600 ms rounds to 60, giving 61.
    drawXTimeScale(image, Math.round((float)performanceData.getTestDurationMillis()/1000) + 1);

    // Both max and sum start at 0, so with no samples the y scale falls back to
    // getMinScaleValue().
    float max = 0;
    float sum = 0;
    for (int i = 0; i < samples; i++) {
      max = Math.max(max, getValue(osData, i));
      sum += getValue(osData, i);
    }
    drawYValueScale(image, getValueLabel(), Math.max(max, getMinScaleValue()));

    int lastX = -1;
    int lastY = -1;
    for (int i = 0; i < samples; i++) {
      // Sample times are taken relative to the test start and turned into seconds, matching the
      // time scale.
      final int x = transformX((osData.getSampleTime(i) - performanceData.getStartDate())/1000f);
      final int y = transformY(getValue(osData, i));
      image.setDefaultColor(ServerImageColor.blue());
      // The first sample only sets the start point; each later sample draws a segment from the
      // previous one.
      if (lastX >= 0) image.drawLine(lastX, lastY, x, y);
      // Stars mark individual samples only when there are 30 or fewer, so dense data shows as a
      // plain line.
      if (samples <= 30) {
        image.setDefaultColor(ServerImageColor.red());
        image.draw5x5Star(x, y);
      }
      lastX = x;
      lastY = y;
    }
    // The average sum/samples is only computed when there is at least one sample, which avoids
    // dividing by zero.
    if (samples > 0) {
      drawYinfoValue(image, max, 1, "max");
      drawYinfoValue(image, ServerImageColor.red(), sum/samples, 1, "av");
    } else {
      image.setDefaultColor(ServerImageColor.red());
      image.draw8x8Text("[no data]", getWidth()/2 - image.get8x8TextWidth("[no data]")/2, getTB() + 20);
    }

    response.setContent(image.getImageBytes());
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");
    if (request.getParameterAsInt("download") != 1) {
      response.setContentType("IMAGE/GIF");
    } else {
      final String downloadFileName = image.getImageName() + ".gif";
      response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\"");
    }
  }
}
