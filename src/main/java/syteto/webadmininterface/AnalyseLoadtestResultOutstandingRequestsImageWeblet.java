/*
 * Renders a GIF time diagram of concurrent outstanding requests over the first run's test. Each
 * snapshot's count is plotted at its whole-second offset from the test start. A Y scale is fitted
 * to the peak, optional "max" and "av" labels are added, and the points are joined into a line
 * with markers. The curve is drawn only when data[0]'s version compares at or above "V4.1-H";
 * otherwise "[no data]" is shown. The image is returned inline, or as an attachment when
 * download=1.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;

public class AnalyseLoadtestResultOutstandingRequestsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
{
  public void execute(HttpRequest request , HttpResponse response , HttpdProperties props) throws Exception
  {
    PerformanceData[] data = getPerformanceDataFromCache(request);  
    PerformanceDataSnapshot[] perfArray = data[0].getSnapshots();

    resize(request);
    ServerImage img = new ServerImage("OutstandingRequests",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
    img.drawImageBorder(ServerImageColor.black());
    
    drawTitle(img,"Concurrent Outstanding Requests");
    drawInfo(img,data[0].getTestParameterInfoText());
    drawXTimeScale(img,Math.round(data[0].getTestDurationMillis()/1000f)+1);

    long requests;
    // Starting at 10 keeps a minimum Y range when every count is lower.
    long max = 10;
    for(int i = 0 ; i < perfArray.length ; i++)
    {
      requests = perfArray[i].getOutstandingRequests();
      if(requests > max) max = requests;
    }

    // The scale value returned by the drawing helper, rounded, replaces max, so later checks use
    // the drawn scale's top.
    max =Math.round(drawYValueScale(img,"number of concurrent outstanding requests",max));
    
    if(data[0].getPrxVersion().compareTo("V4.1-H")>=0)
    {

      drawRealTimeComments(img,data[0].getRealTimeComments());

      long max_seconds=0;
      long sum_requests=0;
      for(int i = 0 ; i < perfArray.length ; i++)
      {
        requests = perfArray[i].getOutstandingRequests();
        if(requests > max_seconds) max_seconds = requests;
        sum_requests+=requests;
      }
      // The peak is labelled only when there are more than two snapshots and it reaches 5% of the
      // scale top; for example, with a scale of 200 the limit is 10.
      long limit = Math.round(0.05f * (float) max);
      if(perfArray.length > 2 && max_seconds >= limit)
      {
        drawYinfoValue(img,max_seconds,"max");      
        
        float ff;
        ff = (float) sum_requests / (float) perfArray.length;
        // The mean is labelled only when it is below 90% of the peak and both are at least 2; it
        // is rounded for the label.
        if(ff < ((float) max_seconds) * 0.9 && max_seconds>=2 && ff >= 2) drawYinfoValue(img,Math.round(ff),"av");
      }

      int x1 = -1 ,y1 = -1,x2,y2;
      long time1,time2;
      long time,time_ms,lastSeconds=-1;
      long value1,value2;
      for(int i = 0 ; i < perfArray.length ; i++)
      {
        time_ms= perfArray[i].getSnapshotDate().getTime();
        // Integer division truncates to whole seconds, so snapshots at 12.4 s and 12.9 s both map
        // to 12.
        time   = (time_ms - data[0].getStartDate())/1000;
        time1  = time;
        
        requests =  perfArray[i].getOutstandingRequests();
        value1 = requests;
        time2=time1;
        value2=value1;
        // Only the first snapshot in each second is plotted; later ones in the same second are
        // skipped.
        if(time != lastSeconds)
        {

          x2=transformX(time2);
          y2=transformY(value2);
          if(x1 >= 0 && y1 >= 0)
          {
            img.setDefaultColor(ServerImageColor.blue());
            img.drawLine(x1,y1,x2,y2);
          }
          // The marker size follows the total snapshot count, including any skipped in the same
          // second.
          if(perfArray.length <= 30)
          {
            img.setDefaultColor(ServerImageColor.red());
            img.draw9x9Star(x2,y2);
            if(x1 >= 0 && y1 >= 0)img.draw9x9Star(x1,y1);
          }
          else  
          if(perfArray.length <= 80)
          {
            img.setDefaultColor(ServerImageColor.red());
            img.draw5x5Star(x2,y2);
            if(x1 >= 0 && y1 >= 0)img.draw5x5Star(x1,y1);
          }
          x1=x2;
          y1=y2;
          lastSeconds = time;     
        }
      }
    }
    else
    {
      String message = "[no data]";
      int width = img.get8x8TextWidth(message);
      int x=getWidth()/2-width/2;
      img.setDefaultColor(ServerImageColor.red());
      img.draw8x8Text(message,x,53);      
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
      response.setContent(img.getImageBytes());
      String[] obkeys = getPerformanceDataKeysFromCache(request);
      String fullName = AnalyseLoadtestResultCache.getItem(obkeys[0]).getShortUploadFilename();
      int pos1 = fullName.lastIndexOf(".");
      // Same name scheme as the other downloads; a file name without a dot is used whole.
      String shName = (pos1 < 0 ? fullName : fullName.substring(0,pos1))+"_OutstandingRequests.gif";
      response.setContentType("application/force-download; name=\""+shName+"\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+shName+"\"");
    }    
  }
}
