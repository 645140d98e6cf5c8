/*
 * Draws the response time percentile curve of one record of a cached load test result as a GIF
 * diagram. The result is looked up by the "key" parameter and the record by urlTargetIndex. When
 * the record has at least 5 passed samples, the y scale is fitted to the 100th percentile in
 * seconds. The curve is then drawn from 0% to 100%, with the 90% and 50% values marked. Otherwise
 * a fixed 1 second scale and a notice are drawn. The URL variant only changes diagramTitle in its
 * constructor before execute runs.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Percentile;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Displays the percentiles of the sampled response times of one page: for each percent the
 * response time that this percentage of the samples did not exceed. Parameters: key,
 * urlTargetIndex (the record index), smallImage=1, W, H, LB, RB, TB, BB, download=1.
 */
public class AnalyseLoadtestResultPagePercentileImageWeblet extends GenericPercentileDiagram implements HttpdWebletInterface {

    /**
     * Not final, because a subclass constructor replaces it before execute reads it for the title.
     */
    protected String diagramTitle = "Page Response Time Percentiles";

    public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {

        AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(request.getParameter("key"));
        PerformanceData performanceData = cacheItem.getPerformanceData();
        int recordIndex = request.getParameterAsInt("urlTargetIndex");
        PerformanceDataRecord record = performanceData.getPerformanceDataRecord(recordIndex);

        resize(request);
        ServerImage serverImage = new ServerImage("ResponseTimePercentiles", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
        serverImage.drawImageBorder(ServerImageColor.black());
        drawTitle(serverImage, diagramTitle);
        drawSubTitle(serverImage, "["+recordIndex+"] "+record.getInfoText());
        // With smallImage=1 the shorter test parameter text is used, fitting smaller image sizes.
        if (request.getParameterAsInt("smallImage")==1) {
            drawInfo(serverImage, performanceData.getTestParameterInfoTextVerySmall());
        } else {
            drawInfo(serverImage, performanceData.getTestParameterInfoText());
        }
        drawXPercentScale(serverImage);

        // a percentile needs at least 5 samples
        if (record.hasMinNumberOfPassedPerformanceDataTicks(5)) {
            Percentile percentile = record.getPercentile();
            // Percentiles are in milliseconds: a 100th percentile of 2 350 ms gives a 2.35 second
            // scale, and the 0.001 floor keeps the scale above zero when all samples took 0 ms.
            drawYValueScale(serverImage, "seconds", Math.max(percentile.getPercent(100)/1000.0, 0.001));
            serverImage.setDefaultColor(ServerImageColor.blue());
            // 100 segments join percent p-1 to p, covering 0% to 100%, each value converted from
            // milliseconds to seconds.
            for (int p=1; p<=100; p++) {
                serverImage.drawLine(transformX(p-1), transformY(percentile.getPercent(p-1)/1000f), transformX(p), transformY(percentile.getPercent(p)/1000f));
            }
            // 90% is marked in red and 50% in the default marker color, both with 3 decimals.
            drawYinfoValue(serverImage, ServerImageColor.red(), percentile.getPercent(90)/1000f, 3, "90%");
            drawYinfoValue(serverImage, percentile.getPercent(50)/1000f, 3, "50%");
        } else {
            // A fixed 0 to 1 second scale keeps the axes drawn when there is no curve.
            drawYValueScale(serverImage, "seconds", 1.0);
            String text = "[not enough data collected]";
            serverImage.setDefaultColor(ServerImageColor.red());
            serverImage.draw8x8Text(text, getWidth()/2 - serverImage.get8x8TextWidth(text)/2, getTB()+20);
        }

        response.setContent(serverImage.getImageBytes());
        response.setAdditionalHeaderField("Expires", "0");
        response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
        response.setAdditionalHeaderField("Pragma", "no-cache");
        if (request.getParameterAsInt("download")!=1) {
            response.setContentType("IMAGE/GIF");
        } else {
            String uploadFileName = cacheItem.getShortUploadFilename();
            int pos = uploadFileName.lastIndexOf(".");
            // The record index is part of the name, so "run.prxres" and index 7 give
            // "run_ResponseTimePercentiles_7.gif".
            String downloadFileName = (pos < 0 ? uploadFileName : uploadFileName.substring(0, pos))+"_ResponseTimePercentiles_"+recordIndex+".gif";
            response.setContentType("application/force-download; name=\""+downloadFileName+"\"");
            response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
            response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+downloadFileName+"\"");
        }
    }
}
