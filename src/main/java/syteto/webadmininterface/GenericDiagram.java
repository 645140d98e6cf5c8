/*
 * Lays out a fixed-size line diagram whose x axis counts concurrent users, with a plot of W by H
 * pixels inside fixed margins. getPerformanceDataFromCache loads cached results named by "key_"
 * request parameters and sorts them by parallel user count. It keeps the matching cache keys in a
 * parallel array that getPerformanceKeys returns. getScaleUsers picks a rounded x range,
 * transformX and transformY map data values to pixels, and the remaining methods draw titles,
 * axes, arrowheads and star markers, optionally registered as clickable image-map areas.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;

import java.util.Vector;

public class GenericDiagram {
   /**
    * Plot size and margins; the image is 380+40+78 = 498 pixels wide and 160+58+40 = 258 pixels
    * high.
    */
   public static final int W=380;
   public static final int H=160;
   public static final int LB=40;
   public static final int RB=78;
   public static final int TB=58;
   public static final int BB=40;
   /**
    * Lower bound of the x-axis user range, so small tests still get a scale of at least 10.
    */
   public static final int MIN_SCALE_USERS=10;

   public static int getWidth () {
      return W+LB+RB;
   }

   public static int getHeight () {
      return H+TB+BB;
   }

   public int max_scale_users=MIN_SCALE_USERS;
   /**
    * Cache keys in the same order as the array last returned by getPerformanceDataFromCache; null
    * until that method first runs.
    */
   private String[] performanceKeys=null;

   public PerformanceData[] getPerformanceDataFromCache (final HttpRequest parser) {
      final Vector<PerformanceData> resultVector=new Vector<PerformanceData> ();
      final Vector<String> keyVector=new Vector<String> ();

      final String[] params=parser.getParameterNames ();
      for (int outer1=0; outer1 < params.length; outer1++) {
         if (params[outer1].startsWith ("key_")) {
            final String key=parser.getParameter (params[outer1]);
            final AnalyseLoadtestResultCacheItem cacheItem=AnalyseLoadtestResultCache.getItem (key);
            if (cacheItem != null) {
               keyVector.addElement (new String (key));
               resultVector.addElement (cacheItem.getPerformanceData ());
            }
         }
      }

      final PerformanceData[] result=new PerformanceData[resultVector.size ()];
      for (int outer1=0; outer1 < resultVector.size (); outer1++) {
         result[outer1]=resultVector.elementAt (outer1);
      }

      // Sort by number of users
      performanceKeys=new String[keyVector.size ()];
      for (int outer1=0; outer1 < keyVector.size (); outer1++) {
         performanceKeys[outer1]=keyVector.elementAt (outer1);
      }
      // Bubble sort that repeats passes until one makes no swap; each swap in result is mirrored
      // in performanceKeys so key i keeps naming data i, and equal user counts are never swapped,
      // so they keep request order.
      boolean sort_finished=false;
      while (sort_finished == false) {
         sort_finished=true;
         for (int outer1=0; outer1 < result.length-1; outer1++) {
            if (result[outer1].getParallelUsers () > result[outer1+1].getParallelUsers ()) {
               sort_finished=false;
               final PerformanceData temp=result[outer1+1];
               result[outer1+1]=result[outer1];
               result[outer1]=temp;
               final String temp_str=performanceKeys[outer1+1];
               performanceKeys[outer1+1]=performanceKeys[outer1];
               performanceKeys[outer1]=temp_str;
            }
         }
      }

      return result;
   }

   public String[] getPerformanceKeys (final HttpRequest parser) {
      // Loads only when no keys are stored yet; later calls return the keys from the most recent
      // load, whatever parser is passed.
      if (performanceKeys == null) {
         getPerformanceDataFromCache (parser);
      }
      return performanceKeys;
   }


   /**
    * Takes the largest parallel-user count, at least 10, rounds it up to a multiple of 10 and,
    * above 100, to a multiple of 100; 7 gives 10, 43 gives 50, and 101 gives 110 and then 200.
    */
   public int getScaleUsers (final PerformanceData[] performanceData) {
      int max_users=MIN_SCALE_USERS;
      for (int outer1=0; outer1 < performanceData.length; outer1++) {
         if (performanceData[outer1].getParallelUsers () > max_users) {
            max_users=performanceData[outer1].getParallelUsers ();
         }
      }
      // Round x axis on 10 or 100
      if ((max_users % 10) != 0) {
         max_users+=(10-max_users % 10);
      }
      if (max_users > 100) {
         if ((max_users % 100) != 0) {
            max_users+=(100-max_users % 100);
         }
      }

      return max_users;
   }

   public void drawUserScaleX (final ServerImage image, final int max_users) {
      image.setDefaultColor (ServerImageColor.black ());
      // Eleven ticks at multiples of W/10 = 38 pixels, with labels max_users/10 times the index,
      // rounded; a maximum of 50 gives 0, 5 and so on up to 50. Index 0 draws the solid y axis, 4
      // pixels taller than the plot, with its arrowhead; the others draw dotted verticals with a
      // point every 5 pixels.
      for (int outer1=0; outer1 <= 10; outer1++) {
         // Scale the x axis equidistant
         final int x_int_pos=Math.round (W/10*outer1);
         // No decimal places
         final int userLabel=Math.round (max_users/10f*outer1);
         if (outer1 == 0) {
            image.drawLine (LB, TB-4, LB, TB+H);
            drawYarrow (image, ServerImageColor.black (), LB-3, TB-11);
         } else {
            for (int outer2=0; outer2 < H; outer2++) {
               if (outer2 % 5 == 0) {
                  image.drawPoint (x_int_pos+LB, TB+outer2);
               }
            }
         }
         image.draw5x7Text (""+userLabel, x_int_pos+LB-2, TB+H+7);
      }
      // The axis caption uses fixed coordinates in the bottom margin that do not follow W or LB.
      image.draw5x7Text ("concurrent user", 370, 237);
   }

   /* The basic frame handling */
   public void drawTitle (final ServerImage img, final String _title) {
      // The title sits at y=13, while the license or free-edition line is drawn at the vertical
      // middle of the image, across the plot.
      final int xpos=getWidth ()/2-img.get8x8TextWidth (_title)/2;
      img.setDefaultColor (ServerImageColor.black ());
      img.draw8x8Text (_title, xpos, 13);

      if (ProxySnifferSettings.key == null) {
         final int xpos2=getWidth ()/2-img.get8x8TextWidth ("Invalid GUI License Key")/2;
         img.setDefaultColor (ServerImageColor.red ());
         img.draw8x8Text ("Invalid GUI License Key", xpos2, getHeight ()/2);
      } else {
         if (ProxySnifferSettings.key.isOnlyDemo ()) {
            final int xpos2=getWidth ()/2-img.get8x8TextWidth ("Proxy Sniffer Free Edition")/2;
            img.setDefaultColor (ServerImageColor.freeEditionText ());
            img.draw8x8Text ("Proxy Sniffer Free Edition", xpos2, getHeight ()/2);
         }
      }
   }

   public void drawSubTitle (final ServerImage img, final String _subtitle, final ServerImageColor color) {
      String subTitle=new String (_subtitle);
      // Drops one trailing character at a time until the 6x8 width is at most the image width
      // minus 40, then appends "..." only if something was removed; centring uses the final width.
      int textWidth=img.get6x8TextWidth (subTitle);
      boolean shortetSubTitle=false;
      // Shorten the subtitle until it fits into the image
      while (textWidth > getWidth ()-40) {
         subTitle=subTitle.substring (0, subTitle.length ()-1);
         textWidth=img.get6x8TextWidth (subTitle);
         shortetSubTitle=true;
      }

      if (shortetSubTitle == true) {
         subTitle+="...";
      }
      final int xpos=getWidth ()/2-img.get6x8TextWidth (subTitle)/2;
      img.setDefaultColor (color);

      img.draw6x8Text (subTitle, xpos, 26);
   }

   public void drawStar (final ServerImage img, final ServerImageColor color, final int xpos, final int ypos) {
      // A filled 5x5 square with 3-pixel side bars at distance 3 and single points at distance 4
      // forms a 9x9 rounded diamond.
      img.setDefaultColor (color);
      img.fillRect (xpos-2, ypos-2, 5, 5);
      img.drawLine (xpos-1, ypos-3, xpos+1, ypos-3);
      img.drawLine (xpos-1, ypos+3, xpos+1, ypos+3);
      img.drawLine (xpos-3, ypos-1, xpos-3, ypos+1);
      img.drawLine (xpos+3, ypos-1, xpos+3, ypos+1);
      img.drawPoint (xpos, ypos-4);
      img.drawPoint (xpos, ypos+4);
      img.drawPoint (xpos-4, ypos);
      img.drawPoint (xpos+4, ypos);
   }

   public void drawStarMap (final ServerImage img, final ServerImageColor color,
                            final int xpos, final int ypos,
                            final String url, final String target, final String alt) {
      drawStar (img, color, xpos, ypos);
      // The clickable polygon is a diamond whose corners lie 4 pixels from the centre, matching
      // the star's outermost points, added to the image map with the given url, target and alt
      // text.
      final int[] x=new int[4];
      final int[] y=new int[4];
      x[0]=xpos;
      y[0]=ypos-3-1;
      x[1]=xpos+3+1;
      y[1]=ypos;
      x[2]=xpos;
      y[2]=ypos+3+1;
      x[3]=xpos-3-1;
      y[3]=ypos;
      img.addPolyMapEntry (x, y, url, target, alt);
   }

   public void drawMiniStar (final ServerImage img, final ServerImageColor color, final int xpos, final int ypos) {
      // Draws a five-pixel plus sign.
      img.setDefaultColor (color);
      img.drawPoint (xpos, ypos);
      img.drawPoint (xpos-1, ypos);
      img.drawPoint (xpos+1, ypos);
      img.drawPoint (xpos, ypos-1);
      img.drawPoint (xpos, ypos+1);
   }

   public void drawXarrow (final ServerImage image, final ServerImageColor color, final int pos_x, final int pos_y) {
      // Right-pointing arrowhead seven rows high whose widest row spans pos_x to pos_x+6; the
      // color parameter is not applied, so the current default color is used.
      image.drawPoint (pos_x+3, pos_y);
      image.drawLine (pos_x+3, pos_y+1, pos_x+3+1, pos_y+1);
      image.drawLine (pos_x+3, pos_y+2, pos_x+3+2, pos_y+2);
      image.drawLine (pos_x+3-3, pos_y+3, pos_x+3+3, pos_y+3);
      image.drawLine (pos_x+3, pos_y+4, pos_x+3+2, pos_y+4);
      image.drawLine (pos_x+3, pos_y+5, pos_x+3+1, pos_y+5);
      image.drawPoint (pos_x+3, pos_y+6);
   }

   public void drawYarrow (final ServerImage image, final ServerImageColor color, final int pos_x, final int pos_y) {
      // Upward arrowhead with its tip at (pos_x+3, pos_y), widening to 7 pixels on row 3 above a
      // 3-pixel stem; like drawXarrow it uses the current default color, which drawUserScaleX sets
      // to black.
      image.drawPoint (pos_x+3, pos_y);
      image.drawLine (pos_x+3-1, pos_y+1, pos_x+3+1, pos_y+1);
      image.drawLine (pos_x+3-2, pos_y+2, pos_x+3+2, pos_y+2);
      image.drawLine (pos_x+3-3, pos_y+3, pos_x+3+3, pos_y+3);
      image.drawPoint (pos_x+3, pos_y+4);
      image.drawPoint (pos_x+3, pos_y+5);
      image.drawPoint (pos_x+3, pos_y+6);
   }

   /* Helper methods for the transformation into diagram dimensions */
   public int transformX (final float xpos, final int max_user) {
      // Maps 0 users to LB and max_user to LB+W using float division; 25 of 50 users gives 190+40
      // = 230.
      return Math.round (GenericDiagram.W*xpos/max_user)+LB;
   }

   public int transformY (final float ypos, final int max_value) {
      // Inverts the y direction so 0 maps to the plot bottom TB+H = 218 and max_value to TB = 58;
      // 30 of 60 gives 218-80 = 138.
      return GenericDiagram.TB+GenericDiagram.H-Math.round (GenericDiagram.H*ypos/max_value);
   }
}
