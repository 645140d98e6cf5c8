/*
 * Renders a fixed 498×258 GIF curve of average concurrent outstanding requests against the number
 * of parallel users. Each PerformanceData entry is one test run. The entries set both axis scales,
 * then a spline through their points is drawn, plus a clickable star and a value label per run.
 * The click targets go into an image map stored under the requested name, for the page that embeds
 * the image. This happens only when data[0]'s version compares at or above "V4.1-H"; otherwise
 * "[no data]" is printed. Scales are kept in fields because the spline helper reads them after
 * execute sets them.
 */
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
import syteto.utils.PerformanceData;

/**
 * Curve Diagramm Users - Concurrent Requests
 */

public class AnalyseLoadtestResultOutstandingRequestsCurveWeblet extends GenericDiagram implements HttpdWebletInterface
{
  /**
   * The Y scale never goes below 10 requests, even when every run reports fewer.
   */
  private static final int MIN_SCALE_REQUESTS = 10;
  /**
   * It is set in execute before drawRequestsSpline reads it, so the spline and the stars share one
   * scale.
   */
  private int max_scale_requests = MIN_SCALE_REQUESTS;

  public void execute(HttpRequest request , HttpResponse response , HttpdProperties props) throws Exception
  {
    PerformanceData[] data = getPerformanceDataFromCache(request);
    String imageMapName     = request.getParameter("imageMapName");

    ServerImage img = new ServerImage("OutstandingRequests",498,258,ServerImageColor.prxLightgrey());
    drawTitle(img,"Concurrent Outstanding Requests");
    img.drawImageBorder(ServerImageColor.black());

    // draw users x axis  
    max_scale_users = getScaleUsers(data);
    drawUserScaleX(img,max_scale_users);

    // draw request
    max_scale_requests = getScaleRequests(data);
    drawRequestScaleY(img,max_scale_requests);

    // The data.length check protects data[0]; an empty array falls through to "[no data]".
    if(data.length > 0 && data[0].getPrxVersion().compareTo("V4.1-H")>=0)
    {
      drawRequestsSpline(img,ServerImageColor.blue(),data);    
          
      int users,requests,x,y;
      for(int i=0 ; i < data.length ; i++)
      {
        users    = data[i].getParallelUsers();
        requests = data[i].getAverageOutstandingRequests();   
        
        // A value of -1 marks a run without outstanding-request data; such runs get neither a star
        // nor a spline point.
        if(requests != -1)
        {
          x=transformX(users,max_scale_users);
          y=transformY(requests,max_scale_requests);
          // The i-th cache key identifies the run behind the i-th star, so keys and data must be
          // in the same order.
          String mapTarget= "javascript:PopupWindowAnalyseLoadtestOutstandingRequestsWeblet('"+getPerformanceKeys(request)[i]+"')";
          String alt = ""+requests+" concurrent requests / "+users+" User - Click to Display Details";
          String altText = null;
          drawStarMap(img, ServerImageColor.red(), x, y, mapTarget, altText, alt);
          img.draw5x7TextMap(""+requests ,x-10,y-15,mapTarget,altText,alt,ServerImageColor.red(),ServerImageColor.prxLightgrey()); 
        }
      }
      // The map is stored only when the caller names it; without imageMapName the click targets
      // are discarded.
      if(imageMapName!=null)  WebAdminHashtable.putString(imageMapName,img.getMap(imageMapName));
    }
    else
    {
      String message = "[no data]";
      int width = img.get8x8TextWidth(message);
      // The text is centred on the diagram width.
      int x=getWidth()/2-width/2;
      img.setDefaultColor(ServerImageColor.red());
      img.draw8x8Text(message,x,48);      
    }  

    response.setContent(img.getImageBytes());
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");

    boolean forceDownload = request.getParameterAsInt("download")==1;
    if(forceDownload==false)
    {
      response.setContentType("IMAGE/GIF");
    }
    else
    {
      // The download name comes from the image name, not from the upload file name.
      String shName = img.getImageName()+".gif";
      response.setContentType("application/force-download; name=\""+shName+"\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+shName+"\"");
    }    
  }


  //--- create y = number of requests scale --------------------------------------------
  private int getScaleRequests(PerformanceData[] data)
  {
    // Starting max at MIN_SCALE_REQUESTS keeps the floor of 10.
    int requests,max=MIN_SCALE_REQUESTS;

    for(int i=0 ; i < data.length ; i++)
    {
      requests = data[i].getAverageOutstandingRequests();
      if(requests > max)  max=requests;          
    }
    requests = max;
    // The rounding is applied in steps. First up to a multiple of 5, then, above 50, to a multiple
    // of 50, then, above 100, to a multiple of 100. For example, 37 becomes 40; 63 becomes 65 and
    // then 100; 123 becomes 125, then 150, then 200.
    if(requests % 5 != 0)  requests=requests+(5-requests % 5);
    if(requests > 50)      requests=requests+(50-requests % 50);
    if(requests > 100)     requests=requests+(100-requests % 100);
    
    return requests;
  }
  
  //--- draw y = request scale ---------------------------------------------------------
  private void drawRequestScaleY(ServerImage img,int y_scale_requests)
  {
    // draw requests y axis  
    img.setDefaultColor(ServerImageColor.black());
    int x,y,yy,users;
    // There are six gridlines 32 px apart, from the axis at y=218 up to y=58. Each is labelled
    // with an equal fifth of the scale; for example, a scale of 40 gives 0, 8, 16, 24, 32 and 40.
    for(int i = 0 ; i <= 5 ; i++ )
    {
      yy    = Math.round(32f * i);
      users = Math.round((y_scale_requests / 5f) * i);  
      if (i == 0)
      {
        x=48;
        y=218;
        // Only the zero line is solid and carries the axis arrow.
        img.drawLine(x-8,y,x+376,y);
        drawXarrow(img,ServerImageColor.black(),x+377,y-3);
      }
      else
      {
        x=48;
        y=218-yy;
        for(int xx = 0 ; xx < 380 ;xx++) 
        {
          // The upper lines are dotted, one pixel in every three.
          if( (xx%3) == 0) img.drawPoint(x+xx-8,y);
        }
      }
      String uText = ""+users;
      while(uText.length() < 3) uText = " "+uText;  
      x-=28;
      img.draw5x7Text(uText ,x,y-4);      
    }
    String s= "Average Number of Outstanding Requests";
    img.draw5x7Text(s,20,35);
  }  
  
  //--- draw request curve as a spline  ------------------------------------------------
  private void drawRequestsSpline(ServerImage img,ServerImageColor color,PerformanceData[] data)
  {
    IntXyDataPointList list = new  IntXyDataPointList();
    int users,requests,x,y;
    
    for(int i=0 ; i < data.length ; i++)
    {
      users    = data[i].getParallelUsers();
      requests = data[i].getAverageOutstandingRequests();   
      if(requests != -1)
      {
        // Points are converted to pixel coordinates before fitting, so the spline works in image
        // space.
        x=transformX(users,max_scale_users);
        y=transformY(requests,max_scale_requests);
        list.addDataPoint( x , y );
      }
    }
    IntXyDataPoint[] points = list.getDataPoints();
    // A spline needs at least two points; with fewer, no curve is drawn.
    if(points.length < 2) return;

    Spline spline = new  Spline(list);
    img.setDefaultColor(color);
    float ff;
    // The curve is sampled once per pixel column, from the first listed point's x up to, but not
    // including, the last one's.
    for(int ix = points[0].getXvalue() ; ix <  points[points.length-1].getXvalue()  ; ix++ )
    { 
      ff = spline.CalcValue(ix);
      // Spline overshoot is clamped between y=5 and the axis at y=218, so the curve stays inside
      // the plot.
      if(ff > 218F)  ff =  218F;
      if(ff < 5F)  ff = 5F;
      drawMiniStar(img,color,ix,Math.round(ff));
    }
  }
}
