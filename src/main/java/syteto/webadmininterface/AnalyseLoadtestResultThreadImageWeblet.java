package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;

/** 
 * Displays a diagram with all concurrent users (in parallel attempted)
 * over the time of the test.
 */
public class AnalyseLoadtestResultThreadImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {
  
  /**
  * creates the diagram image and provides it inside the response object
  * @param request the request object
  * @param response the response object
  * @param httpdProperties	the properties of the HTTP server
  * specifying paths etc.
  */
  public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties httpdProperties) throws Exception {

    final PerformanceData[] performanceDataArray = getPerformanceDataFromCache(request);
    // Snapshots, duration, start date and comments come from the first entry only, so the cached
    // array must not be empty.
    final PerformanceDataSnapshot[] snapshotArray = performanceDataArray[0].getSnapshots();    
    
    // Must run before the image is created, which takes its size from getWidth and getHeight.
    resize(request);
    
    final ServerImage image = new ServerImage("ConcurrentUsers", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
    image.drawImageBorder(ServerImageColor.black());
    
    drawTitle(image,"Concurrent Users");
    drawInfo(image,performanceDataArray[0].getTestParameterInfoText());
    // Duration in whole seconds plus one, e.g. 59500 ms rounds to 60, giving a scale of 61.
    drawXTimeScale(image,Math.round((float)performanceDataArray[0].getTestDurationMillis()/1000)+1);
    int scaleHeight = performanceDataArray[0].getParallelUsers();
    // The y scale shows at least 10 users.
    if (scaleHeight<10) scaleHeight = 10;
    drawYValueScale(image,"number of concurrent users",scaleHeight);
    drawRealTimeComments(image,performanceDataArray[0].getRealTimeComments());
    
    // display maximum of threads of all record snapshots
    long currentMaxThreads = 0;
    for (int i=0;i<snapshotArray.length;i++){
      final long activeThreadCount = snapshotArray[i].getActiveThreadCount(); 
      if (activeThreadCount>currentMaxThreads) {
        currentMaxThreads = activeThreadCount;
      }
    }
    
    // No max marker when no snapshot had an active thread.
    if (currentMaxThreads>0) drawYinfoValue(image,currentMaxThreads,"max");

    int lastXpos = -1;
    int lastYpos = -1;
    long lastUserIndepXvalue = -1;
    for (int i=0;i<snapshotArray.length;i++){
      final long millisSinceStart = snapshotArray[i].getSnapshotDate().getTime() - performanceDataArray[0].getStartDate();
      // Integer division truncates, so snapshots 2000 to 2999 ms after start all fall in second 2.
      final long userIndepXvalue = millisSinceStart / 1000;
      final long yValue = snapshotArray[i].getActiveThreadCount(); 
      // only one data point per second
      if (userIndepXvalue != lastUserIndepXvalue) {
        final int currentXpos = transformX(userIndepXvalue);
  	    final int currentYpos = transformY(yValue);

  	    // The first plotted point has no predecessor, so no line is drawn to it.
  	    if (lastXpos>=0 && lastYpos>=0) {
          image.setDefaultColor(ServerImageColor.blue());
          image.drawLine(lastXpos, lastYpos, currentXpos, currentYpos);
        }
  	    
        // Star size depends on the number of snapshots, not on plotted points; above 80 only the
        // line is drawn.
        if (snapshotArray.length<=30) {
          image.setDefaultColor(ServerImageColor.red());
          // big stars for small number of data points
          image.draw9x9Star(currentXpos, currentYpos);
        	// The previous star is drawn again so the new line does not cover it.
        	if (lastXpos>=0 && lastYpos>=0) {
    	      image.draw9x9Star(lastXpos, lastYpos);
        	}
  	    } else if (snapshotArray.length<=80) {
          image.setDefaultColor(ServerImageColor.red());
          // small stars for medium number of data points
          image.draw5x5Star(currentXpos, currentYpos);
        	if (lastXpos>=0 && lastYpos>=0) {
    	      image.draw5x5Star(lastXpos, lastYpos);
          }
  	    }
        lastXpos = currentXpos;
        lastYpos = currentYpos;
        lastUserIndepXvalue = userIndepXvalue;
      }
    }

    response.setContent(image.getImageBytes());

    // make sure that the client always gets a fresh image and does not use the cached one 
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");

    final boolean download = (request.getParameterAsInt("download")==1);
    if (! download) {
      // content will appear directly for the browser
      response.setContentType("IMAGE/GIF");      
    } else {
      // content will open the download file dialog for the user on the browser
        response.setContent(image.getImageBytes());
        final String[] keys = getPerformanceDataKeysFromCache(request);
        final AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(keys[0]);
        final String downloadFileNameWithoutExtension = cacheItem.getShortUploadFilename();
        // An upload name without a dot is used whole.
        final int lastDot = downloadFileNameWithoutExtension.lastIndexOf(".");
        final String downloadFileName = (lastDot < 0 ? downloadFileNameWithoutExtension : downloadFileNameWithoutExtension.substring(0, lastDot)) + "_ConcurrentUsers.gif";
      response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\"" );
    }
  }
    
}
