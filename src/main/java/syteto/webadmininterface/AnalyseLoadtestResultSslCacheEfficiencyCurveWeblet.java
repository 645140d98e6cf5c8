package syteto.webadmininterface;

import syteto.appserver.IntXyDataPoint;
import syteto.appserver.IntXyDataPointList;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.splines.Spline;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/** 
 * Displays a diagram with the SSL Session Cache efficiency in percentage.
 * Only useful when using SSL for Testing.
 * The x scale represents the users in parallel,
 * the y scale represents the SSL Session Cache efficiency in percentage.
 *
 * <p>Shows how often the SSL sessions were re-used.
 * Re-using an SSL session is faster because SSL handshakes can be abbreviated 
 * and additionally are less complex.
 *
 */
public class AnalyseLoadtestResultSslCacheEfficiencyCurveWeblet extends GenericDiagram implements HttpdWebletInterface {
  
  /**
   * Smallest starting maximum for getScaleEfficiency; the returned scale is never below 5, e.g.
   * with no valid values 1 becomes 2, then 5.
   */
  private static final int MIN_SCALE_EFFICIENCY = 1;
  
  // to be dynamically increased depending on maximum of y scale values
  private int max_scale_efficiency = MIN_SCALE_EFFICIENCY;
    
  /**
  * creates the diagram image and provides it inside the response object
  */
  public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties httpdProperties) throws Exception {

    final PerformanceData[] performanceDataArray = getPerformanceDataFromCache(request);

    final String imageMapName = request.getParameter("imageMapName");
    
    final ServerImage image = new ServerImage("sslCacheEfficiency", 498, 258, ServerImageColor.prxLightgrey());

    drawTitle(image,"SSL Session Cache Efficiency (abbreviated Handshakes)");
    image.drawImageBorder(ServerImageColor.black());
    
    // get the maximum users in parallel and draw the x scale
    max_scale_users = getScaleUsers(performanceDataArray);
    drawUserScaleX(image,max_scale_users);
    
    // Must be set before drawEfficiencySpline and the star loop, which both map percentages to
    // pixels with this field.
    max_scale_efficiency = getScaleEfficiency(performanceDataArray);
    drawEfficiencyScaleY(image,max_scale_efficiency);
    
    drawEfficiencySpline(image,ServerImageColor.blue(),performanceDataArray);
    
    // Stays false when every entry is -1; then no image map is stored and "[no data]" is drawn
    // instead.
    boolean graphDataExists=false;
    for (int i=0;i<performanceDataArray.length;i++){
      final int userIndepXvalue = performanceDataArray[i].getParallelUsers();
      float efficiency = performanceDataArray[i].getSSLCacheEfficiency();
      // -1 marks a missing value
      if (efficiency!=-1f) {
        graphDataExists=true;
        // Clamped to 0..100 so points stay inside the percentage scale.
        if (efficiency<0) efficiency = 0f;
        if (efficiency>100) efficiency = 100f;
        final int efficiencyY = transformY(efficiency,max_scale_efficiency);
        final int currentXpos = transformX(userIndepXvalue,max_scale_users);
        // Index i of the performance keys is taken to belong to entry i of the data array,
        // counting entries skipped as missing.
        final String starLink = "javascript:PopupWindowAnalyseLoadtestSslCacheEfficiencyWeblet('"+getPerformanceKeys(request)[i]+"')";
        final String starLabel = null;
        final String mouseOverComment = "" +  Lib.formatFloat(efficiency,1) + " % / " + userIndepXvalue + " User - Click to Display Details";
        drawStarMap(image, ServerImageColor.red(), currentXpos, efficiencyY, starLink, starLabel, mouseOverComment);
  	    image.draw5x7TextMap(""+Math.round(efficiency)+"%", currentXpos-10, efficiencyY-15, starLink, starLabel, mouseOverComment, ServerImageColor.red(),ServerImageColor.prxLightgrey());
      }
    }
    
    if (graphDataExists==true) {
      if (imageMapName!=null){
        WebAdminHashtable.putString(imageMapName,image.getMap(imageMapName));
      }
    } else {
      final String infoText = "[no data]";
      final int txtWidth = image.get8x8TextWidth(infoText);
      // Centres the text horizontally using the diagram width.
      final int offset = getWidth()/2 - txtWidth/2;
      image.setDefaultColor(ServerImageColor.red());
      image.draw8x8Text(infoText, offset, 48);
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
      final String downloadFileName = image.getImageName() + ".gif";
      response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\"" );
    }
  }
   
  /**
   * Largest valid percentage plus one, rounded up to a multiple of 5; anything above 50 becomes
   * 100. Examples: 37.4 gives 38, then 40; 48 gives 49, then 50; 50 gives 51, then 55, then 100.
   */
  private int getScaleEfficiency(final PerformanceData[] performanceDataArray) {
    float current_max = MIN_SCALE_EFFICIENCY;
    for (int i=0;i<performanceDataArray.length;i++){
      final float efficiency = performanceDataArray[i].getSSLCacheEfficiency();
      if (efficiency!=-1f) {
        if (efficiency>current_max) current_max = efficiency;
      }
    }
    if (current_max<0) current_max = 0f;
    if (current_max>100) current_max = 100f;
    int up_scale = Math.round(current_max) + 1;
    if (up_scale%5!=0) {
      up_scale = up_scale + 5 - up_scale%5;
    }
    if (up_scale>50) {
      up_scale = 100;
    }
    return up_scale;
  }
	
 /** Draw the Y-Axis, the YValue Scale and Labels from Arg. "scaleY"
 */
  private void drawEfficiencyScaleY(final ServerImage image, final int scaleY){
  	image.setDefaultColor(ServerImageColor.black());
    // Six grid lines 32 pixels apart from the base line at y=218; labels step by scaleY/5, e.g.
    // scale 40 gives 0, 8, 16, 24, 32, 40.
    for (int i=0;i<=5;i++){
    		final int y = Math.round(32*i);
    		final int scaleValue = Math.round(scaleY/5f*i);
    		// the base line is solid - with arrow at the end
    		if (i==0){
    			image.drawLine(40,218,424,218);
    			drawXarrow(image,ServerImageColor.black(),425,215);
    		} else {
    		  // Every third pixel is set, giving a dotted line 380 pixels wide.
    		  for (int j=0;j<380;j++){
    				if (j%3==0) image.drawPoint(40 + j, 218 - y);
    			}
    		}
    		String scaleS = "" + scaleValue;
    		while (scaleS.length()<3) {
    			scaleS = " " + scaleS;	
    		}
    		image.draw5x7Text(scaleS, 20, 218 - y -4);
    	}
    	image.draw5x7Text("Percentage of Re-Used SSL Sessions", 20, 35);
 }
 
	private void drawEfficiencySpline(final ServerImage image, final ServerImageColor color, final PerformanceData[] performanceDataArray){
	  
    IntXyDataPointList points = new IntXyDataPointList();
	  
		// Entries marked -1 are left out, so the curve joins only entries with a value.
		for (int siteIndex=0;siteIndex<performanceDataArray.length;siteIndex++){
		  
			  final int userIndepXvalue = performanceDataArray[siteIndex].getParallelUsers();
        float efficiency = performanceDataArray[siteIndex].getSSLCacheEfficiency();
        if (efficiency!=-1f) {
          if (efficiency<0) efficiency = 0f;
          if (efficiency>100) efficiency = 100f;
          final int xpos = transformX(userIndepXvalue,max_scale_users);
          final int ypos = transformY(efficiency,max_scale_efficiency);
          points.addDataPoint(xpos,ypos);
        }
    }

		final IntXyDataPoint[] dpFull = points.getDataPoints();
		// A spline needs at least two points; with fewer only the stars are drawn.
		if (dpFull.length<2) return;

    final Spline efficiencySpline = new Spline(points);

		image.setDefaultColor(color);
		final int maxIndex = dpFull.length - 1;
		// Runs from the first point's x up to but not including the last point's x.
		for (int x=dpFull[0].getXvalue();x<dpFull[maxIndex].getXvalue();x++) {
		  float y = efficiencySpline.CalcValue(x);
	  	// Keeps the curve between y=5 and the base line at y=218.
	  	if (y>218) y = 218;
	  	if (y<5) y = 5;
	  	drawMiniStar(image,color,x, Math.round(y));
		}
	}
 	
}
