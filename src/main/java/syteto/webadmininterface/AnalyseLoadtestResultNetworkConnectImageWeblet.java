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
 * Renders the average network connect time per load-test point as a GIF, with an optional
 * clickable image map stored under the requested map name.
 */
public class AnalyseLoadtestResultNetworkConnectImageWeblet extends GenericDiagram implements HttpdWebletInterface
{
 private static final int MIN_SCALE_CONNECT = 5;
 /**
  * Kept as a field because drawSessionsSpline reads it, so execute must set it before drawing the
  * spline.
  */
 private int max_scale_connections = MIN_SCALE_CONNECT;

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
  ServerImage img = new ServerImage("AverageNetworkConnectTime", 498, 258, ServerImageColor.prxLightgrey());
  drawTitle(img, "Average Network Connect Time - per created TCP/IP Connection");

  // inits
  img.drawImageBorder(ServerImageColor.black());
  // max_scale_users must be set before any transformX call, both for the star loop and the spline.
  max_scale_users = getScaleUsers(pa);
  drawUserScaleX(img, max_scale_users);

  // Computed before drawing the Y scale, the spline and the stars, which all map values against
  // this maximum.
  max_scale_connections = this.getScaleConnections(pa);
  // draw the y scale and mini-lines
  drawSessionScaleY(img, max_scale_connections);

  // draw the connect time spline in blue
  drawSessionsSpline(img, Blue, pa);
  
  // draw stars in red 
  int x;
  int y;
  int val1;
  String Url = null;
  String MapName = null;
  String TextPopUp = null;
  
  // Each point links to a details popup keyed by the performance key at the same index, so
  // getPerformanceKeys must line up with the cached data order.
  for (int i=0; i < pa.length; i++)
  {
   val1  = pa[i].getParallelUsers();
   float val2  = pa[i].getAverageNetworkEstablishTime();
   x = transformX(val1, max_scale_users);
   y = transformY(val2, max_scale_connections);
   Url = "javascript:PopupWindowAnalyseLoadtestAvNetConTimeDetails('" + getPerformanceKeys(req)[i] + "')";
   TextPopUp = "" + Lib.formatFloat(val2, 1) + " ms / " + val1 + " User - Click to Display Details";
   MapName = null;
   drawStarMap(img, Red, x, y, Url, MapName, TextPopUp);
   // The label shows the connect time rounded to whole milliseconds, e.g. 12.6 ms becomes 13.
   img.draw5x7TextMap("" + Math.round(val2), x - 10, y - 15, Url, MapName, TextPopUp, Red, ServerImageColor.prxLightgrey());
  } // end for

  if (mapName != null)
  {
   // The image map is only built and stored when the request names one, and the page then refers
   // to it by that name.
   WebAdminHashtable.putString(mapName, img.getMap(mapName));
  }

  // transfer the gif to the client
  resp.setContent(img.getImageBytes());

  // set date to 0
  resp.setAdditionalHeaderField("Expires", "0");
  // Together with Expires 0 these headers stop the browser from reusing an old diagram after new
  // results are loaded.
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
  * return the max average network connect time to get the max scale in Y
  * 
  * @param pa
  * @return the max and approximated scale of the connect time
  */
 private int getScaleConnections(PerformanceData[] pa)
 {
  int max = MIN_SCALE_CONNECT;
  // get the highest average network connect time
  for (int i = 0; i < pa.length; i++)
  {
   if (pa[i].getAverageNetworkEstablishTime() > max)
   {
    // Truncates to whole milliseconds, so 5.9 stays at the minimum of 5.
    max = (int) pa[i].getAverageNetworkEstablishTime();
   }
  } // end for

  if (max == MIN_SCALE_CONNECT)
  {
   return MIN_SCALE_CONNECT;
  }
  
  // fill up to min 5 units
  if (max % MIN_SCALE_CONNECT != 0)
  {
   // Rounds up to a multiple of 5, e.g. 7 becomes 10.
   max = max + (MIN_SCALE_CONNECT - (max % MIN_SCALE_CONNECT));
  }
  
  // fill up to min 10 units
  if (max > 10 && max <= 50)
  {
   // This also adds a full 10 to values already on a multiple of 10, e.g. 20 becomes 30.
   max = max + (10 - (max % 10));
  }

  // fill up to min 50 units
  if (max > 50 && max <= 100)
  {
   max = max + (50 - (max % 50));
  }

  // fill up to min 100 units
  if (max > 100)
  {
   max = max + (100 - (max % 100));
  }

  return max;
 } // end method

 /**
  * The Y axis has six labels at 32 pixel steps from the baseline at y 218, each showing one fifth
  * of maxvalue, e.g. 0, 10, 20 up to 50 for a maximum of 50.
  */
 private void drawSessionScaleY(ServerImage img, int maxvalue)
 {
  int intervalin_y = 32; // 32 pixels
  float yintervalue = maxvalue / 5f;
  img.setDefaultColor(ServerImageColor.black());
  int yw, ys;
  String ValueString;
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
   ValueString = "" + ys;
   // fill with blanks
   while (ValueString.length() < 3)
   {
    // Left-pads to three characters so labels up to 999 line up at x 20.
    ValueString = " " + ValueString;
   }
   // draw value string
   img.draw5x7Text(ValueString, 20, 218 - yw - 4);
  } // end i
  img.draw5x7Text("milliseconds", 20, 35);
 } // end method

 /**
  * create a spline and draw it
  * 
  * @param img
  * @param col
  * @param pa
  */
 private void drawSessionsSpline(ServerImage img, ServerImageColor col, PerformanceData[] pa)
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
   val3 = pa[i].getAverageNetworkEstablishTime();
   x = transformX(val1, max_scale_users);
   y = transformY(val3, max_scale_connections);
   xa[i] = x;
   ya[i] = y;
  } // end i

  // generate the spline
  Spline sp = new Spline(xa, ya, pa.length);
  // draw the spline
  img.setDefaultColor(col);
  float valy;
  int ycurve;
  // Walks one pixel at a time from the first to the last point's X, so the points are expected in
  // rising user order.
  for (int i = Math.round(xa[0]); i <= xa[pa.length - 1]; i++)
  {
   valy = sp.CalcValue(i);
   // Clamped between 5 and 218 so overshoot of the curve stays inside the plot, between the top
   // margin and the baseline.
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

} // end class
