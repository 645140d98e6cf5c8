/*
 * Lays out a bar-chart image as a plot area of BW by BH pixels, framed by left, right, top and
 * bottom margins, and draws titles, borders and axis scales around a ServerImageBarChart placed in
 * that area. Every size starts at a static default and can be overridden per request through
 * resize. getWidth and getHeight sum the sizes, and the centring and positions in the drawing
 * methods use them, so resize has to run before any drawing. initBarChart must precede the scale
 * methods, because they read the stored chart for its maximum value and bar offsets. The data to
 * chart is looked up in the analysis result cache through request parameters whose names start
 * with "key_".
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;

import java.util.Vector;

public class GenericBarChartDiagram {
   private ServerImageBarChart barChart = null;

   /**
    * Default plot size and margins; with these the image is 50+240+225 = 515 pixels wide and
    * 44+200+46 = 290 pixels high.
    */
   public static  final int defaultBW=240;
   public static  final int defaultBH=200;
   public static  final int defaultLB=50;
   public static  final int defaultRB=225;
   public static  final int defaultTB=44;
   public static  final int defaultBB=46;

   public static int getDefaultWidth () {
      return defaultLB+defaultBW+defaultRB;
   }

   public static int getDefaultHeight () {
      return defaultTB+defaultBH+defaultBB;
   }

   public static int getDefaultBW() {return defaultBW;}
   public static int getDefaultBH() {return defaultBH;}
   public static int getDefaultLB() {return defaultLB;}
   public static int getDefaultRB() {return defaultRB;}
   public static int getDefaultTB() {return defaultTB;}
   public static int getDefaultBB() {return defaultBB;}

   /**
    * Per-instance sizes copied from the defaults; only resize changes them, and every drawing
    * method reads them.
    */
   private int BW=defaultBW;
   private int BH=defaultBH;
   private int LB=defaultLB;
   private int RB=defaultRB;
   private int TB=defaultTB;
   private int BB=defaultBB;
   /* Parameter of this diagram */
   public void resize (final HttpRequest parser) {
      // Each parameter replaces its size only when it is greater than zero, so a zero or negative
      // value keeps the current setting; for example BW=400 alone gives a width of 50+400+225 =
      // 675.
      if (parser.getParameterAsInt ("BW") > 0) {
         this.BW=parser.getParameterAsInt ("BW");
      }
      if (parser.getParameterAsInt ("BH") > 0) {
         this.BH=parser.getParameterAsInt ("BH");
      }
      if (parser.getParameterAsInt ("LB") > 0) {
         this.LB=parser.getParameterAsInt ("LB");
      }
      if (parser.getParameterAsInt ("RB") > 0) {
         this.RB=parser.getParameterAsInt ("RB");
      }
      if (parser.getParameterAsInt ("TB") > 0) {
         this.TB=parser.getParameterAsInt ("TB");
      }
      if (parser.getParameterAsInt ("BB") > 0) {
         this.BB=parser.getParameterAsInt ("BB");
      }
   }

   public int getWidth () {
      return this.LB+this.BW+this.RB;
   }

   public int getHeight () {
      return this.TB+this.BH+this.BB;
   }

   public int getBW () { return this.BW; }
   public int getBH () { return this.BH; }
   public int getLB () { return this.LB; }
   public int getRB () { return this.RB; }
   public int getTB () { return this.TB; }
   public int getBB () { return this.BB; }

   /**
    * Collects the cached performance data for each "key_" parameter whose value names an item in
    * the result cache, in the order the request lists its parameter names; unknown keys are
    * skipped, so the array can be shorter than the number of such parameters, or empty.
    */
   public PerformanceData[] getPerformanceDataFromCache (final HttpRequest parser) {
      final Vector<PerformanceData> resultVector=new Vector<PerformanceData> ();

      final String[] params=parser.getParameterNames ();
      for (int outer1=0; outer1 < params.length; outer1++) {
         if (params[outer1].startsWith ("key_")) {
            final AnalyseLoadtestResultCacheItem cacheItem=AnalyseLoadtestResultCache.getItem (parser.getParameter (params[outer1]));
            if (cacheItem != null) {
               resultVector.addElement (cacheItem.getPerformanceData ());
            }
         }
      }

      final PerformanceData[] result=new PerformanceData[resultVector.size ()];
      for (int outer1=0; outer1 < resultVector.size (); outer1++) {
         result[outer1]=resultVector.elementAt (outer1);
      }

      return result;
   }

   /**
    * Applies the same filter as getPerformanceDataFromCache but returns the cache keys, so on the
    * same request with an unchanged cache both arrays line up index by index.
    */
   public String[] getPerformanceDataKeysFromCache (final HttpRequest parser) {
      final Vector<String> resultVector=new Vector<String> ();

      final String[] params=parser.getParameterNames ();
      for (int outer1=0; outer1 < params.length; outer1++) {
         if (params[outer1].startsWith ("key_")) {
            final String querycacheKey=parser.getParameter (params[outer1]);
            final AnalyseLoadtestResultCacheItem cacheItem=AnalyseLoadtestResultCache.getItem (querycacheKey);
            if (cacheItem != null) {
               resultVector.addElement (querycacheKey);
            }
         }
      }

      final String[] result=new String[resultVector.size ()];
      for (int outer1=0; outer1 < resultVector.size (); outer1++) {
         result[outer1]=resultVector.elementAt (outer1);
      }

      return result;
   }

   /* The basic frame handling */
   public void drawTitle (final ServerImage img, final String _title) {
      // Centres the title across the whole image width, margins included, not just the plot area.
      final int xpos=getWidth ()/2-img.get8x8TextWidth (_title)/2;
      img.setDefaultColor (ServerImageColor.black ());
      img.draw8x8Text (_title, xpos, 14);

      // With no license key a red warning line, and with a demo-only key a free-edition line, is
      // drawn at y=5 above the title.
      if (ProxySnifferSettings.key == null) {
         final int xpos2=getWidth ()/2-img.get8x8TextWidth ("Invalid GUI License Key")/2;
         img.setDefaultColor (ServerImageColor.red ());
         img.draw8x8Text ("Invalid GUI License Key", xpos2, 5);
      } else {
         if (ProxySnifferSettings.key.isOnlyDemo ()) {
            final int xpos2=getWidth ()/2-img.get8x8TextWidth ("Proxy Sniffer Free Edition")/2;
            img.setDefaultColor (ServerImageColor.freeEditionText ());
            img.draw8x8Text ("Proxy Sniffer Free Edition", xpos2, 5);
         }
      }
   }

   public void drawSubTitle (final ServerImage img, final String _subtitle, final boolean large) {
      // The large flag chooses the 8x8 font, otherwise the 5x7 font; the same font is used for
      // measuring and drawing, so the text stays centred, at y=28 in either case.
      int xpos=getWidth ()/2-img.get8x8TextWidth (_subtitle)/2;
      if (large == false) {
         xpos=getWidth ()/2-img.get5x7TextWidth (_subtitle)/2;
      }
      img.setDefaultColor (ServerImageColor.black ());
      if (large == true) {
         img.draw8x8Text (_subtitle, xpos, 28);
      } else {
         img.draw5x7Text (_subtitle, xpos, 28);
      }
   }

   public void drawInfo (final ServerImage img, final String _info) {
      final int xpos=getWidth ()/2-img.get6x8TextWidth (_info)/2;
      img.setDefaultColor (ServerImageColor.black ());
      // The info line sits 20 pixels above the image bottom, inside the bottom margin.
      img.draw6x8Text (_info, xpos, getHeight ()-20);
   }

   public ServerImageBarChart initBarChart (final ServerImage image) {
      // The chart covers exactly the plot area at (LB, TB); the stored instance is what the scale
      // methods read, so this call must come first.
      barChart=new ServerImageBarChart (image, this.LB, this.TB, this.BW, this.BH);
      return barChart;
   }

   public void drawOuterBorder (final ServerImage image, final ServerImageColor col) {
      image.setDefaultColor (col);
      // The rectangle lies one pixel outside the plot on every side, hence the -1 origin and the
      // +2 size.
      image.drawRect (this.LB-1, this.TB-1, BW+2, BH+2);
   }

   public void drawBottomBorder (final ServerImage image, final ServerImageColor col) {
      image.setDefaultColor (col);
      // Drawn one pixel below the plot bottom, from LB to LB+BW.
      image.drawLine (this.LB, this.TB+BH+1, this.LB+BW, this.TB+BH+1);
   }

   public void drawYscale (final ServerImage image) {
      final double rastered_scale=ServerImageBarChart.rasterMaxScale_1_2_5_10 (barChart.getMaxValue ());
   }

   public void drawYValueScale (final ServerImage image, final String title) {
      // The top of the scale is the chart's maximum value passed through rasterMaxScale_1_2_5_10;
      // the eleven labels run from zero to that value in tenths.
      final double rastered_scale=ServerImageBarChart.rasterMaxScale_1_2_5_10 (barChart.getMaxValue ());

      // Scale the Y axis
      image.setDefaultColor (ServerImageColor.black ());
      // The y axis runs two pixels left of the plot over its full height.
      image.drawLine (this.LB-2, this.TB, this.LB-2, this.TB+BH);
      // Dotted grid rows sit at each tenth of BH, using integer division, with a point every 3
      // pixels; row 10, the bottom edge, is skipped. With BH=200 the rows are at TB, TB+20, and so
      // on up to TB+180.
      for (int outer1=0; outer1 <= 10; outer1++) {
         if (outer1 < 10) {
            for (int ypos=this.LB; ypos < this.LB+BW; ypos+=3) {
               image.drawPoint (ypos+2, this.TB+outer1*BH/10);
            }
         }
      }
      final String[] ylabel=new String[11];
      int max_dotpos_y=0;
      for (int outer1=0; outer1 <= 10; outer1++) {
         // Each label value is rounded to three decimals; a scale of 5.0 gives 0.0, 0.5, 1.0 and
         // so on up to 5.0.
         final double labelvalue=Math.rint (rastered_scale/10*outer1*1000)/1000;
         ylabel[outer1]=""+labelvalue;
         // Records the furthest position of the decimal point, then left-pads the shorter labels
         // with spaces so that all points line up; for example "0.5" beside "10.0" becomes " 0.5".
         if (ylabel[outer1].indexOf ('.') > max_dotpos_y) {
            max_dotpos_y=ylabel[outer1].indexOf ('.');
         }
      }
      for (int outer1=0; outer1 <= 10; outer1++) {
         while (ylabel[outer1].indexOf ('.') < max_dotpos_y) {
            ylabel[outer1]=' '+ylabel[outer1];
         }
      }
      // If all values are integer, then we can strip away ".0"
      boolean all_are_integer_values=true;
      // The ".0" suffix is removed only when every label has it; a single fractional label keeps
      // ".0" on all of them.
      for (int outer1=0; outer1 <= 10; outer1++) {
         if (ylabel[outer1].endsWith (".0") == false) {
            all_are_integer_values=false;
            break;
         }
      }
      if (all_are_integer_values == true) {
         for (int outer1=0; outer1 <= 10; outer1++) {
            ylabel[outer1]=ylabel[outer1].substring (0, ylabel[outer1].length ()-2);
         }
      }

      // The widest label, in the 5x7 font, sets TEXT_X so that its right edge ends 8 pixels left
      // of the plot; all labels start at that x.
      int widest_ytext=0;
      for (int outer1=0; outer1 <= 10; outer1++) {
         final int wide=image.get5x7TextWidth (ylabel[outer1]);
         if (wide > widest_ytext) {
            widest_ytext=wide;
         }
      }
      final int TEXT_X=this.LB-widest_ytext-8;
      for (int outer1=0; outer1 <= 10; outer1++) {
         // Labels are drawn in reverse so the maximum sits at y=TB and zero at the bottom; the -4
         // raises each 7-pixel-high label to sit about centred on its grid row.
         image.draw5x7Text (ylabel[10-outer1], TEXT_X, this.TB+outer1*BH/10-4);
      }
      // Extends the axis above the plot, adds the arrowhead, and places the axis title 28 pixels
      // above the plot top.
      image.drawLine (this.LB-2, this.TB-1, this.LB-2, this.TB-7);
      image.drawYarrow (this.LB-5, this.TB-14);
      image.draw5x7Text (title, TEXT_X, this.TB-28);
   }

   /* The basic barchart x axis labeling */
   public void drawXValueScale (final ServerImage image, final int iterations, final int highlightIteration, final int barGroups, final String labelText, final String post_text) {
      image.setDefaultColor (ServerImageColor.black ());
      // One label per iteration, labelText plus the 1-based index, centred on the x offset the bar
      // chart computes for that index and group count, 7 pixels below the plot.
      for (int outer1=0; outer1 < iterations; outer1++) {
         final int xpos=this.barChart.calcXscaleOffsetPix (outer1, barGroups);
         final String xaxis_label=labelText+(outer1+1);
         final int xaxis_text_pixelwidth=image.get5x7TextWidth (xaxis_label);
         image.draw5x7Text (xaxis_label, this.LB+xpos-xaxis_text_pixelwidth/2+1, this.TB+BH+7);

         // Marks the 0-based highlighted iteration with a small triangle under its label, built
         // from one point and rows of 3 and 5 pixels; a value outside 0..iterations-1 draws no
         // marker.
         if (outer1 == highlightIteration) {
            final int markpos_x=this.LB+xpos;
            final int markpos_y=this.TB+BH+7+7+2;
            image.drawPoint (markpos_x, markpos_y);
            image.drawLine (markpos_x-1, markpos_y+1, markpos_x+1, markpos_y+1);
            image.drawLine (markpos_x-2, markpos_y+2, markpos_x+2, markpos_y+2);
         }
      }
      // The optional trailing text goes into the right margin, 8 pixels past the plot, on the same
      // row as the labels.
      if (post_text != null) {
         image.draw5x7Text (post_text, this.LB+this.BW+8, this.TB+BH+7);
      }
   }

   /**
    * Works like the overload without an offset, but the labels start at iterationOffset+1 and
    * highlightIteration counts from the first iteration overall; with offset 20 and highlight 22,
    * the marker goes under position 2, labelled "23".
    */
   public void drawXValueScale (final ServerImage image, final int iterations, final int highlightIteration, final int barGroups, final String labelText, final int iterationOffset, final String post_text) {
      image.setDefaultColor (ServerImageColor.black ());
      for (int outer1=0; outer1 < iterations; outer1++) {
         final int xpos=this.barChart.calcXscaleOffsetPix (outer1, barGroups);
         final String xaxis_label=labelText+(outer1+1+iterationOffset);
         final int xaxis_text_pixelwidth=image.get5x7TextWidth (xaxis_label);
         image.draw5x7Text (xaxis_label, this.LB+xpos-xaxis_text_pixelwidth/2+1, this.TB+BH+7);

         if (outer1 == (highlightIteration-iterationOffset)) {
            final int markpos_x=this.LB+xpos;
            final int markpos_y=this.TB+BH+7+7+2;
            image.drawPoint (markpos_x, markpos_y);
            image.drawLine (markpos_x-1, markpos_y+1, markpos_x+1, markpos_y+1);
            image.drawLine (markpos_x-2, markpos_y+2, markpos_x+2, markpos_y+2);
         }
      }
      if (post_text != null) {
         image.draw5x7Text (post_text, this.LB+this.BW+8, this.TB+BH+7);
      }
   }

   /* X axis labeling with explicit iteration numbers */
   public void drawXValueScale (final ServerImage image, final int[] socketIterationsForBarCharts, final int barGroups, final String labelText, final String post_text) {
      image.setDefaultColor (ServerImageColor.black ());
      // Bars are placed by array index but labelled with the array's own values, and no highlight
      // marker is drawn.
      for (int outer1=0; outer1 < socketIterationsForBarCharts.length; outer1++) {
         final int xpos=barChart.calcXscaleOffsetPix (outer1, barGroups);
         final String xaxis_label=labelText+socketIterationsForBarCharts[outer1];
         final int xaxis_text_pixelwidth=image.get5x7TextWidth (xaxis_label);
         image.draw5x7Text (xaxis_label, this.LB+xpos-xaxis_text_pixelwidth/2+1, this.TB+BH+7);
      }
      if (post_text != null) {
         image.draw5x7Text (post_text, this.LB+this.BW+8, this.TB+BH+7);
      }
   }
}
