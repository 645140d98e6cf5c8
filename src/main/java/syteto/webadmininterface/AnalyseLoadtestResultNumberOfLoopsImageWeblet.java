/*
 * Renders a GIF time diagram of how many test loops completed per minute over a load test.
 * Snapshot counters from one server, or from every cluster member, are turned into per-minute
 * rates between consecutive snapshots. The rates are collected as (time, value) pairs starting
 * from an origin point, and their maximum sets the Y scale. The curve is then drawn, with a "max"
 * label and an overall "av" label. The image is returned inline, or as a named attachment when
 * download=1.
 */
package syteto.webadmininterface;

import syteto.appserver.AggregateCourveList;
import syteto.appserver.AggregateItem;
import syteto.appserver.AggregateMap;
import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;

import java.util.Vector;

public class AnalyseLoadtestResultNumberOfLoopsImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface
{
  public void execute(HttpRequest request , HttpResponse response , HttpdProperties props) throws Exception
  {
    // Only data[0] is read, for test-wide values and for its snapshots or cluster members, so the
    // cache must return at least one entry.
    PerformanceData[] data = getPerformanceDataFromCache(request);
    boolean isCluster = data[0].isClusterDataCollection();

    resize(request);
    ServerImage img = new ServerImage("completedloops",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
    img.drawImageBorder(ServerImageColor.black());
    
    drawTitle(img,"Completed Loops per Minute");
    drawInfo(img,data[0].getTestParameterInfoText());
    // The X scale spans the test duration in whole seconds plus one; for example, 59,600 ms rounds
    // to 60, giving 61.
    drawXTimeScale(img,Math.round(data[0].getTestDurationMillis()/1000f)+1);

    long lastTime = 0;
    long lastLoops = 0; 
    long time,loops;
    float valu;
    Vector times = new Vector();
    Vector values = new Vector();
    // The (0, 0) seed starts the curve at the origin, so the first rate is measured from the test
    // start.
    times.addElement(new Long(0));
    values.addElement(new Float(0));     
    
    if(isCluster == false)  // only for single server
    {
      PerformanceDataSnapshot[] perfArray = data[0].getSnapshots();
      for(int i = 0 ; i < perfArray.length ; i++)
      {
        time = perfArray[i].getSnapshotDate().getTime()-data[0].getStartDate();
        loops = perfArray[i].getPassedLoops();
        // Snapshots with the same time as the last accepted one would divide by zero. Negative
        // loop counts are also skipped.
        if (time != lastTime)
        if( loops >= 0)
        {
          float tmp1 = (float) (time - lastTime);
          float tmp2 = (float) (loops - lastLoops);
          // Loops per millisecond are scaled to loops per minute; for example, 120 loops over
          // 30,000 ms gives 120 / 30000 × 60000 = 240.
          valu = tmp2 / tmp1 * 1000f * 60f;
          // Snapshots earlier than the last accepted one, or with a falling loop count, are
          // dropped. Because lastTime and lastLoops advance only on accepted points, the next rate
          // spans the gap.
          if (tmp1 > 0 && valu >= 0)
          {
            times.addElement(new Long(time));
            values.addElement(new Float(valu));
            lastTime = time;
            lastLoops = loops;
          }
        }
      }
    }

    if(isCluster) // only for cluster server
    {
      PerformanceData[] c_data = data[0].getClusterMemberPerformanceData();
      AggregateCourveList cl[] = new AggregateCourveList[c_data.length];
      for(int p = 0 ; p < c_data.length ; p++)
      {
        cl[p] = new AggregateCourveList();
        // each cluster member starts its own curve
        lastTime = 0;
        lastLoops = 0;
        PerformanceDataSnapshot[] perfArray = c_data[p].getSnapshots();
        for(int i = 0 ; i < perfArray.length ; i++)
        {
          // Each member's times are measured from that member's own start date, not from the
          // coordinator's.
          time = perfArray[i].getSnapshotDate().getTime()-c_data[p].getStartDate();
          loops = perfArray[i].getPassedLoops();
          if (time != lastTime)
          if( loops >= 0)
          {
            float tmp1 = (float)(time - lastTime);
            float tmp2 = (float) (loops - lastLoops);
            valu = tmp2 / tmp1 * 1000f * 60f;
            if (tmp1 > 0 && valu >= 0)
            {
              cl[p].addItem(new AggregateItem(time,valu));
              lastTime = time;
              lastLoops = loops;
            }
          }
        }    
      }    
      // The per-member rate curves are merged into one series, which is appended after the (0, 0)
      // seed.
      AggregateMap am = new AggregateMap(cl);            
      AggregateItem[] sum = am.mergeCourves();
      for(int ii = 0 ; ii < sum.length ; ii++)
      {
        times.addElement(new Long(sum[ii].getTime()));
        values.addElement(new Float(sum[ii].getValue()));
      }

    }


    // max is never below zero because the seed value 0 is always in the list.
    float max = 0;
    float value;
    for(int i = 0 ; i < values.size() ; i++)
    {
      value = ((Float) values.elementAt(i)).floatValue();
      if(value > max) max = value;
    }
    
    drawYValueScale(img,"successful completed loops per minute",max);
    drawRealTimeComments(img,data[0].getRealTimeComments());

    if(max > 0)
    {   
      drawYinfoValue(img,max,1,"max");
    }
    // The overall average rate is total passed loops over the whole duration; for example, 6,000
    // loops in 1,800,000 ms is 200 per minute. It is labelled only when positive and under 90% of
    // max.
    float av = (float) data[0].getPassedLoops() / (float) data[0].getTestDurationMillis() * 1000f * 60f;
    if( av > 0 && av < max*0.90f )
    {   
      drawYinfoValue(img,av,1,"av");
    }
    
    long time1,time2;
    float value1,value2;
    int x1 = -1 ,y1 = -1,x2,y2;
    // Each point is joined to the previous one; x1 and y1 stay -1 until the first point is placed,
    // so no line is drawn for it.
    for(int i = 0 ; i < values.size() ; i++)
    {
      time1 = ((Long) times.elementAt(i)).longValue() ;
      value1 = ((Float) values.elementAt(i)).floatValue();
      time2 = time1; value2 = value1;

      // transformX takes seconds, so the millisecond time is divided by 1000.
      x2 = transformX(time2/1000f);
      y2 = transformY(value2);

      if(x1 >= 0 && y1 >= 0)
      {
        img.setDefaultColor(ServerImageColor.blue());
        img.drawLine(x1,y1,x2,y2);
      }
      // Marker size depends on the point count: big stars up to 30 points, small stars up to 80,
      // and only the line above that.
      if(values.size() <= 30)
      {
        img.setDefaultColor(ServerImageColor.red());
        img.draw9x9Star(x2,y2);
        if(x1 >= 0 && y1 >= 0)img.draw9x9Star(x1,y1);
      }
      else  
      if(values.size() <= 80)
      {
        img.setDefaultColor(ServerImageColor.red());
        img.draw5x5Star(x2,y2);
        if(x1 >= 0 && y1 >= 0)img.draw5x5Star(x1,y1);
      }
      x1=x2;
      y1=y2;
    }

    response.setContent(img.getImageBytes());
    response.setAdditionalHeaderField("Expires","0");
    response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma","no-cache");

    // download=1 turns the response into an attachment named after the uploaded result file.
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
      // The download name is the upload file name without its extension plus a suffix; a name with
      // no dot is used whole.
      String shName = (pos1 < 0 ? fullName : fullName.substring(0,pos1))+"_CompletedLoops.gif";
      response.setContentType("application/force-download; name=\""+shName+"\"");
      response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\""+shName+"\"");
    }    

  }
}
