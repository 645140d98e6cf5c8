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
 * Renders total network throughput in Mbit per second per load-test point as a GIF, with an
 * optional clickable image map.
 */
public class AnalyseLoadtestResultNetworkImageWeblet extends GenericDiagram implements HttpdWebletInterface
{
 private static final int MIN_SCALE_NETWORK = 5;
 /**
  * Kept as a field because drawNetworkSpline reads it, so execute must set it first.
  */
 private int max_scale_network = MIN_SCALE_NETWORK;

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
  ServerImage img = new ServerImage("TotalNetworkThroughput", 498, 258, ServerImageColor.prxLightgrey());
  drawTitle(img, "Total Network Throughput");

  // inits
  img.drawImageBorder(ServerImageColor.black());
  // The user scale must be set before any transformX call in the star loop and the spline.
  max_scale_users = getScaleUsers(pa);
  drawUserScaleX(img, max_scale_users);

  max_scale_network = this.getScaleNetwork(pa);
  // draw the network scale and mini-lines
  drawNetworkScaleY(img, max_scale_network);

  // draw the throughput spline in blue
  drawNetworkSpline(img, Blue, pa);
  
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
   // Multiplying by 8 and dividing by 1000 converts the throughput to Mbit per second, e.g. 1250
   // becomes 10.
   float val2  = pa[i].getTotalNetworkThroughput() * 8.0F / 1000.0F;
   x = transformX(val1, max_scale_users);
   y = transformY(val2, max_scale_network);
   // The details popup uses the performance key at the same index as the data point.
   Url = "javascript:PopupWindowAnalyseLoadtestTotNetDetails('" + getPerformanceKeys(req)[i] + "')";
   TextPopUp = "" + Lib.formatFloat(val2, 1) + " Mbit per sec / " + val1 + " User - Click to Display Details";
   MapName = null;
   drawStarMap(img, Red, x, y, Url, MapName, TextPopUp);
   // Values below 10 keep one decimal so small throughputs don't all show as 0 or 1.
   if (val2 < 10)
   {
    img.draw5x7TextMap("" + Lib.formatFloat(val2, 1), x - 10, y - 15, Url, MapName, TextPopUp, Red, ServerImageColor.prxLightgrey());
   } else
   {
    img.draw5x7TextMap("" + Math.round(val2), x - 10, y - 15, Url, MapName, TextPopUp, Red, ServerImageColor.prxLightgrey());
   }
  } // end for

  if (mapName != null)
  {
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
  * return the max scale of the network throughput in Y
  * 
  * @param pa
  * @return the max and approximated scale of the network throughput
  */
 private int getScaleNetwork(PerformanceData[] pa)
 {
  float max = MIN_SCALE_NETWORK;
  // get the highest network throughput in mbit per second
  for (int i = 0; i < pa.length; i++)
  {
   if (pa[i].getTotalNetworkThroughput() * 8.0F / 1000.0F > max)
   {
    max = pa[i].getTotalNetworkThroughput() * 8.0F / 1000.0F;
   }
  } // end for
  
  // Adding one keeps the highest point below the top line; the minimum of 5 gives at least 6,
  // which rounds to 10.
  int result = Math.round(max) + 1;
  
  // fill up to min 5 units
  if (result % MIN_SCALE_NETWORK != 0)
  {
   result = result + (MIN_SCALE_NETWORK - (result % MIN_SCALE_NETWORK));
  }
  
  // fill up to min 10 units
  if (result > 10 && result <= 50)
  {
   // Each later step also adds a full step to values already aligned, so the maximum can climb
   // into the next band.
   result = result + (10 - (result % 10));
  }

  // fill up to min 50 units
  if (result > 50 && result <= 100)
  {
   result = result + (50 - (result % 50));
  }

  // fill up to min 100 units
  if (result > 100 && result <=500)
  {
   result = result + (100 - (result % 100));
  }

  // fill up to min 500 units
  if (result > 500 && result <=1000)
  {
   result = result + (500 - ( result % 500));
  }

  // fill up to min 1000 units
  if (result > 1000)
  {
   result = result + (1000 - (result % 1000));
  }
  return result;
 } // end method

 /**
  * Six labels at 32 pixel steps above the baseline at y 218, right-aligned against x 38 so wider
  * numbers such as 1500 stay left of the axis.
  */
 private void drawNetworkScaleY(ServerImage img, int maxvalue)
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
   // draw value string right aligned
   int wt = img.get5x7TextWidth(ValueString);
   img.draw5x7Text(ValueString, 38 - wt, 218 - yw - 4);
  } // end i
  img.draw5x7Text("mbit per second", 20, 35);
 } // end method

 /**
  * create a spline network and draw it
  * 
  * @param img
  * @param col
  * @param pa
  */
 private void drawNetworkSpline(ServerImage img, ServerImageColor col, PerformanceData[] pa)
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
   val3 = pa[i].getTotalNetworkThroughput() * 8.0F / 1000.0F;
   x = transformX(val1, max_scale_users);
   y = transformY(val3, max_scale_network);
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

} // end class
