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
 * shows the completed loops per minute
 */
public class AnalyseLoadtestResultNumberOfLoopsCurveWeblet extends GenericDiagram implements HttpdWebletInterface
{
 private static final int MIN_SCALE_LOOPS = 1;
 /**
  * Kept as a field because drawCompletedLoopsSpline reads it, so execute must set it first.
  */
 private int max_scale_loops = MIN_SCALE_LOOPS;

 @Override
 public void execute(HttpRequest req, HttpResponse resp, HttpdProperties props) throws Exception
 {
  PerformanceData[] pa = this.getPerformanceDataFromCache(req);
  
  // get the map name
  String mapName = req.getParameter("imageMapName");

  // define default color
  ServerImageColor Red = ServerImageColor.red();
  ServerImageColor Blue = ServerImageColor.blue();

  // prepare image to draw on
  ServerImage img = new ServerImage("CompletedLoops", 498, 258, ServerImageColor.prxLightgrey());
  this.drawTitle(img, "Completed Loops per Minute");

  // inits
  img.drawImageBorder(ServerImageColor.black());
  // The user scale must be ready before transformX is called for the stars and the spline.
  max_scale_users = getScaleUsers(pa);
  drawUserScaleX(img, max_scale_users);

  max_scale_loops = this.getScaleCompletedLoops(pa);
  // draw the loops scale and mini-lines
  drawLoopsScaleY(img, max_scale_loops);

  // draw the completed loops spline in blue
  drawCompletedLoopsSpline(img, Blue, pa);
  
  // draw stars in red 
  int x;
  int y;
  int val1;
  String Url = null;
  String MapName = null;
  String TextPopUp = null;
  
  for (int i=0; i < pa.length; i++)
  {
   val1  = pa[i].getParallelUsers();
   float val2  = getCompletedLoopsPerMinute(pa[i]);
   x = transformX(val1, max_scale_users);
   y = transformY(val2, max_scale_loops);
   // Points with zero loops get a plain star and label without a link or popup.
   if (val2 == 0)
   {
    drawStar(img, Red, x, y);
    img.draw5x7Text(Lib.formatFloat(val2,1), x - 10, y - 15, Red, ServerImageColor.prxLightgrey());
   } // end if
   else
   {
    Url = "javascript:PopupWindowAnalyseLoadtestCompletedLoopsDetails('" + getPerformanceKeys(req)[i] + "')";
    TextPopUp = "" + Lib.formatFloat(val2, 1) + " loops per minute / " + val1 + " User - Click to Display Details";
    MapName = null;
    drawStarMap(img, Red, x, y, Url, MapName, TextPopUp);
    // Values below 10 keep one decimal, larger ones are rounded to whole loops.
    if (val2 < 10)
    {
     img.draw5x7TextMap(Lib.formatFloat(val2,1), x - 10, y - 15, Url, MapName, TextPopUp, Red, ServerImageColor.prxLightgrey());
    } else
    {
     img.draw5x7TextMap("" + Math.round(val2), x - 10, y - 15, Url, MapName, TextPopUp, Red, ServerImageColor.prxLightgrey());
    }
   } // end else
  } // end for

  if (mapName != null)
  {
   // The image map is stored only when the request names one.
   WebAdminHashtable.putString(mapName, img.getMap(mapName));
  }

  // transfer the gif to the client
  resp.setContent(img.getImageBytes());

  // set date to 0
  resp.setAdditionalHeaderField("Expires", "0");
  // With Expires 0 these headers keep the browser from showing a stale diagram.
  resp.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
  resp.setAdditionalHeaderField("Pragma", "no-cache");
  boolean download = req.getParameterAsInt("download") == 1;
  if (download == false)
  {
   resp.setContentType("IMAGE/GIF");
  } else
  {
   // force download of the gif
   String FileName = img.getImageName() + ".gif";
   resp.setContentType("application/force-download; name=\"" + FileName + "\"");
   resp.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
   resp.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + FileName + "\"");
  } // end if else
 }

 /**
  * return the max scale of Loops in Y
  * 
  * @param pa
  * @return the max and approximated scale of completed loops
  */
 private int getScaleCompletedLoops(PerformanceData[] pa)
 {
  float max = MIN_SCALE_LOOPS;
  // get the highest completed loops per minute
  for (int i = 0; i < pa.length; i++)
  {
   if (getCompletedLoopsPerMinute(pa[i]) > max)
   {
    max = getCompletedLoopsPerMinute(pa[i]);
   }
  } // end for
  
  int result = Math.round(max) + 1;
  
  // fill up to min 5 units
  if (result % 5 != 0)
  {
   result = result + (5 - (result % 5));
  }
  
  // fill up to min 50 units
  if (result > 50)
  {
   // This also adds a full 50 to values already on a multiple of 50, e.g. 100 becomes 150.
   result = result + (50 - (result % 50));
  }

  return result;
 } // end method

 /**
  * Six labels at 32 pixel steps above the baseline at y 218, each showing one fifth of maxvalue,
  * so a maximum of 5 gives 0, 1, 2, 3, 4, 5.
  */
 private void drawLoopsScaleY(ServerImage img, int maxvalue)
 {
  int intervalin_y = 32; // 32 pixels
  float yintervalue = maxvalue / 5f;
  img.setDefaultColor(ServerImageColor.black());
  int yw, ys;
  String VlString;
  for (int i = 0; i <= 5; i++)
  {
   yw = Math.round(intervalin_y * i);
   ys = Math.round(yintervalue * i);
   // draw the base line and arrow
   if (i == 0)
   {
    img.drawLine(40, 218, 424, 218);
    drawXarrow(img, ServerImageColor.black(), 425, 215);
   } else
   // draw a loose line
   {
    for (int x = 0; x < 380; x++)
    {
     if (x % 3 == 0)
     {
      img.drawPoint(40 + x, 218 - yw); // intervall
     }
    } // end x 
   } // end else
   // fill value string
   VlString = "" + ys;
   // fill with blanks
   while (VlString.length() < 3)
   {
    // Left-pads to three characters so labels up to 999 line up at x 20.
    VlString = " " + VlString;
   }
   // draw value string
   img.draw5x7Text(VlString, 20, 218 - yw - 4);
  } // end i
  img.draw5x7Text("successful completed loops per minute", 20, 35);
 } // end method

 /**
  * create a spline and draw it
  * 
  * @param img
  * @param col
  * @param pa
  */
 private void drawCompletedLoopsSpline(ServerImage img, ServerImageColor col, PerformanceData[] pa)
 {
  int val1;
  float val3;
  int y;
  int x;
  if (pa.length < 2)
  {
   return; // we need at least 2 points
  }
  float[] xa = new float[pa.length];
  float[] ya = new float[pa.length];

  for (int i = 0; i < pa.length; i++)
  {
   val1 = pa[i].getParallelUsers();
   val3 = getCompletedLoopsPerMinute(pa[i]);
   x = transformX(val1, max_scale_users);
   y = transformY(val3, max_scale_loops);
   xa[i] = x;
   ya[i] = y;
  } // end i

  // generate the spline
  Spline sp = new Spline(xa, ya, pa.length);
  // draw the spline
  img.setDefaultColor(col);
  float valy;
  int ycurve;
  // Steps one pixel at a time across the span from the first to the last point's X.
  for (int i = Math.round(xa[0]); i <= xa[pa.length - 1]; i++)
  {
   valy = sp.CalcValue(i);
   // Clamping keeps spline overshoot inside the plot, between y 5 and the baseline at 218.
   if (valy > 218)
   {
    valy = 218;
   }
   if (valy < 5)
   {
    valy = 5;
   }
   ycurve = Math.round(valy);
   drawMiniStar(img, col, i, ycurve);
  } // end for i
 } // end method
 
 /**
  * returns the passed loops per minute of the test duration
  * @param pa
  * @return loops per minute
  */
 public static float getCompletedLoopsPerMinute(PerformanceData pa)
 {
   long passedLoops = pa.getPassedLoops();
   long testDuration = pa.getTestDurationMillis();
   float completedLoopsPerMinute; 
   if (testDuration <= 0)
   {
    completedLoopsPerMinute = 0; // no divide by 0
   } 
   else
   {
    completedLoopsPerMinute = passedLoops / (testDuration / (60 * 1000f));
   }
   return completedLoopsPerMinute;
 }

} // end class
