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

/** 
 * Displays a diagram with the average session time.
 * The x scale represents the users in parallel,
 * the y scale represents the duration of one session in seconds.
 */
public class AnalyseLoadtestResultSessionImageWeblet extends GenericDiagram implements HttpdWebletInterface {
  
  /**
   * Smallest y scale in seconds; getScaleSessions returns it when no session time exceeds it.
   */
  private static final int MIN_SCALE_SESSIONS = 5;
  
  // to be dynamically increased depending on maximum of values
  private int max_scale_sessions = MIN_SCALE_SESSIONS;
    
  /**
  * creates the diagram image and provides it inside the response object
  */
  public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties httpdProperties) throws Exception {

    final PerformanceData[] performanceDataArray = getPerformanceDataFromCache(request);

    final String imageMapName = request.getParameter("imageMapName");
    
    final ServerImage image = new ServerImage("AverageSessionTime", 498, 258, ServerImageColor.prxLightgrey());

    drawTitle(image,"Average Session Time per User - per Loop");
    image.drawImageBorder(ServerImageColor.black());
    
    // get the maximum users in parallel and draw the x scale
    max_scale_users = getScaleUsers(performanceDataArray);
    drawUserScaleX(image,max_scale_users);
    
    // Must be set before drawSessionsSpline and the star loop, since both map seconds to pixels
    // with this field.
    max_scale_sessions = getScaleSessions(performanceDataArray);
    drawSessionScaleY(image,max_scale_sessions);
    
    // Drawn before the stars so the stars and their labels are painted over the curve.
    drawSessionsSpline(image,ServerImageColor.blue(),performanceDataArray);
    
    // Pixel position of the previous think-time point; -1 means none yet, so the first such entry
    // gets a label instead of a line.
    int lastUserIndepXvalue = -1;
    int lastSessionLength = -1;
        
    for (int i=0;i<performanceDataArray.length;i++){
      final int userIndepXvalue = performanceDataArray[i].getParallelUsers();
    	
      // Session time arrives in milliseconds, e.g. 2500 becomes 2.5 seconds.
      final float sessionTimeSeconds = (float)performanceDataArray[i].getSessionTime()/1000;
      final int sessionLength = transformY(sessionTimeSeconds,max_scale_sessions);
      final int currentXpos = transformX(userIndepXvalue,max_scale_users);
      final String starLink = "javascript:PopupWindowAnalyseLoadtestAvSessTimeDetails('"+getPerformanceKeys(request)[i]+"')";
      final String starLabel = null;
      final String mouseOverComment = "" +  Lib.formatFloat(sessionTimeSeconds,1) + " sec / " + userIndepXvalue + " User - Click to Display Details";
      
      drawStarMap(image, ServerImageColor.red(), currentXpos, sessionLength, starLink, starLabel, mouseOverComment);    	
      if (sessionTimeSeconds<10){
      	// display value with one decimal digit for small values
      	image.draw5x7TextMap(""+Lib.formatFloat(sessionTimeSeconds,1), currentXpos-10, sessionLength-15, starLink, starLabel, mouseOverComment, ServerImageColor.red(),ServerImageColor.prxLightgrey());
      } else {
      	// display value without decimal digits for larger values
      	image.draw5x7TextMap(""+Math.round(sessionTimeSeconds), currentXpos-10, sessionLength-15, starLink, starLabel, mouseOverComment, ServerImageColor.red(),ServerImageColor.prxLightgrey());
     }  
      
      // Only entries with a positive page break delay sum take part; each is linked to the
      // previous such entry, skipping entries without delay.
      if ( performanceDataArray[i].getPageBreakDelaySum()>0 ) {
      	final int pageBreakSum = transformY(performanceDataArray[i].getPageBreakDelaySum()/1000f,max_scale_sessions);
      	if (lastUserIndepXvalue>0 && lastSessionLength>0){
      		image.drawLine(lastUserIndepXvalue,lastSessionLength,currentXpos,pageBreakSum);
        } else {
          // first think time in front of the 1st request
    			image.draw5x7Text("think time", currentXpos, pageBreakSum + 4);
        }
      	lastUserIndepXvalue = currentXpos;
      	lastSessionLength = pageBreakSum;
      }
    }    
    if (imageMapName!=null){
      WebAdminHashtable.putString(imageMapName,image.getMap(imageMapName));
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
   * Rounds the largest session time up to a y scale limit. Examples: no value above 5 seconds
   * gives 5; 7.2 s gives 8, then 10; 13.6 s gives 15, then 20; 18.4 s gives 20, then 30; 45 s
   * gives 50, 60, then 100; 100 s gives 105, then 200.
   */
  private int getScaleSessions(final PerformanceData[] performanceDataArray) {
    float current_max = MIN_SCALE_SESSIONS;
    for (int i=0;i<performanceDataArray.length;i++){
      final float sessionTimeSeconds = (float)performanceDataArray[i].getSessionTime()/1000;
      if (sessionTimeSeconds>current_max) current_max = sessionTimeSeconds;
    }
    int up_scale = Math.round(current_max) + 1;
    if (current_max==MIN_SCALE_SESSIONS) {
      up_scale = MIN_SCALE_SESSIONS;
    } else {
      // The steps run in order, each seeing the result of the one before, and a value already on a
      // step of 10, 50 or 100 still moves up one step.
      if (up_scale%5!=0) {
        up_scale = up_scale + 5 - up_scale%5;
      }
      if (up_scale>10 && up_scale<=50) {
        up_scale = up_scale + 10 - up_scale%10;
      }
      if (up_scale>50 && up_scale<=100) {
        up_scale = up_scale + 50 - up_scale%50;
      }
      if (up_scale>100) {
        up_scale = up_scale + 100 - up_scale%100;
      }
    }
    return up_scale;
  }
	
 /** Draw the Y-Axis, the YValue Scale and Labels from Arg. "scaleY"
 */
  private void drawSessionScaleY(final ServerImage image, final int scaleY){
  	image.setDefaultColor(ServerImageColor.black());
    // Six grid lines 32 pixels apart, from the base line at y=218 up to y=58; labels step by
    // scaleY/5, e.g. scale 20 gives 0, 4, 8, 12, 16, 20.
    for (int i=0;i<=5;i++){
    		final int y = Math.round(32*i);
    		final int scaleValue = Math.round(scaleY/5f*i);
    		// the base line is solid - with arrow at the end
    		if (i==0){
    			image.drawLine(40,218,424,218);
    			drawXarrow(image,ServerImageColor.black(),425,215);
    		} else {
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
    	image.draw5x7Text("seconds", 20, 35);
 }
 
	private void drawSessionsSpline(final ServerImage image, final ServerImageColor color, final PerformanceData[] performanceDataArray){
	  
		// A spline needs at least two points; with fewer only the stars are drawn.
		if (performanceDataArray.length<2) return;
	  
		final float[] xArray = new float[performanceDataArray.length];
		final float[] yArray = new float[performanceDataArray.length];
		
		for (int siteIndex=0;siteIndex<performanceDataArray.length;siteIndex++){
		  
			  final int userIndepXvalue = performanceDataArray[siteIndex].getParallelUsers();
			  final float sessionTimeSeconds = (float)performanceDataArray[siteIndex].getSessionTime()/1000;
		      final int xpos = transformX(userIndepXvalue,max_scale_users);
		      final int ypos = transformY(sessionTimeSeconds,max_scale_sessions);
        
      xArray[siteIndex] = xpos;
      yArray[siteIndex] = ypos;    		
    }
    final Spline avSessionSpline = new Spline(xArray,yArray,performanceDataArray.length);

    // small splinestars
		image.setDefaultColor(color);
		// Runs from the first entry's x to the last entry's x; if the last lies left of the first,
		// no curve is drawn.
		for (int x=Math.round(xArray[0]);x<=xArray[xArray.length-1];x++) {
		  float y = avSessionSpline.CalcValue(x);
	  	// Keeps the curve between y=5 and the base line at y=218.
	  	if (y>218) y = 218;
	  	if (y<5) y = 5;
	  	drawMiniStar(image,color,x, Math.round(y));
		}
    
	}
 	
}
