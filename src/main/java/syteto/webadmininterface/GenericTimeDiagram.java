/*
 * Lays out and draws the shared frame of a time-based chart on a ServerImage. The frame is a plot
 * area of W×H pixels surrounded by left, right, top and bottom borders, and carries titles, tags,
 * a time X axis, a value Y axis and annotations. Each instance keeps its own sizes, which resize
 * can override from request parameters, while the default sizes stay available statically. The X
 * and Y scale methods round the requested maximum up to a tidy value and store it, and transformX
 * and transformY map data to pixels using those stored maxima. A scale must therefore be drawn
 * before points, comments or info values are placed. Two helpers also collect cached performance
 * data, or their keys, named by request parameters.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;

import java.util.Vector;

public class GenericTimeDiagram {
  public final static int defaultW = 600;
  public final static int defaultH = 240;
  public final static int defaultLB = 60;
  public final static int defaultRB = 67;
  public final static int defaultTB = 70;
  public final static int defaultBB = 62;
  
  /**
   * Full image width with default sizes: 60 + 600 + 67 = 727 pixels.
   */
  public static int getDefaultWidth() {
    return defaultLB + defaultW + defaultRB;
  }
  /**
   * Full image height with default sizes: 70 + 240 + 62 = 372 pixels.
   */
  public static int getDefaultHeight() {
    return defaultTB + defaultH + defaultBB;
  }
  
  public static int getDefaultW() {
    return defaultW;
  }
  public static int getDefaultH() {
    return defaultH;
  }
  public static int getDefaultLB() {
    return defaultLB;
  }
  public static int getDefaultRB() {
    return defaultRB;
  }
  public static int getDefaultTB() {
    return defaultTB;
  }
  public static int getDefaultBB() {
    return defaultBB;
  }
  
  
  // inner diagram width
  private int W = defaultW;
  // inner diagram height
  private int H = defaultH;
  // Left Border
  private int LB = defaultLB;
  // Right Border
  private int RB = defaultRB;
  // Top Border
  private int TB = defaultTB;
  // Bottom Border
  private int BB = defaultBB;
  
  // set by the x and y scale drawing methods, used by transformX / transformY
  private long xScaleMaxSec = -1L;
  private double yScaleMaxValue = -1.0;
  
  
  //--- resize methods ---------------------------------------------------
  
  public void resize(HttpRequest request) {
    // Each size is overridden only by a positive parameter value, so a zero or negative value
    // keeps the current setting and its neighbours stay independent.
    if (request.getParameterAsInt("W") > 0)
     W = request.getParameterAsInt("W");
    if (request.getParameterAsInt("H") > 0)
      H = request.getParameterAsInt("H");
    if (request.getParameterAsInt("LB") > 0)
      LB = request.getParameterAsInt("LB");
    if (request.getParameterAsInt("RB") > 0)
      RB = request.getParameterAsInt("RB");
    if (request.getParameterAsInt("TB") > 0)
      TB = request.getParameterAsInt("TB");
    if (request.getParameterAsInt("BB") > 0)
      BB = request.getParameterAsInt("BB");
  }
  
  /**
   * Full image width is the plot width plus both side borders; the centring code in the title
   * methods depends on this sum.
   */
  public int getWidth() {
    return LB + W + RB;
  }
  
  public int getHeight() {
    return TB + H + BB;
  }
  
  public int getW() {
    return W;
  }
  
  public int getH() {
    return H;
  }
  
  public int getLB() {
    return LB;
  }
  
  public int getRB() {
    return RB;
  }
  
  public int getTB() {
    return TB;
  }
  
  public int getBB() {
    return BB;
  }

  //--- cache utility methods --------------------------------------------
  
  public PerformanceData[] getPerformanceDataFromCache(HttpRequest request) {
    // Every parameter whose name starts with "key_" carries a cache key as its value. Keys with no
    // cache item are skipped, so the result can be shorter than the number of such parameters, or
    // empty.
    Vector tmp = new Vector();
    String[] paramList = request.getParameterNames();
    for (int i = 0; i < paramList.length; i++) {
      if (paramList[i].startsWith("key_")) {
        String key = request.getParameter(paramList[i]);
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
        if (item != null) tmp.addElement(item.getPerformanceData());
      }
    }
    PerformanceData[] ret = new PerformanceData[tmp.size()];
    for (int i = 0; i < tmp.size(); i++) {
      ret[i] = (PerformanceData)tmp.elementAt(i);
    }
    return ret;
  }
  
  /**
   * Applies the same filter as getPerformanceDataFromCache. If the cache does not change between
   * the two calls, index i of both results refers to the same item.
   */
  public String[] getPerformanceDataKeysFromCache(HttpRequest request) {
    Vector tmp = new Vector();
    String[] paramList = request.getParameterNames();
    for (int i = 0; i < paramList.length; i++) {
      if (paramList[i].startsWith("key_")) {
        String key = request.getParameter(paramList[i]);
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
        if (item != null) tmp.addElement(key);
      }
    }
    String[] ret = new String[tmp.size()];
    for (int i = 0; i < tmp.size(); i++) {
      ret[i] = (String)tmp.elementAt(i);
    }
    return ret;
  }
  
  //--- common diagram drawing primitives --------------------------------
  
  public void drawTitle(ServerImage img, String title) {
    // Centres the text by subtracting half its 8x8 width from half the image width; the title
    // baseline sits at y 14 inside the top border.
    int x = getWidth()/2-img.get8x8TextWidth(title)/2;
    img.setDefaultColor(ServerImageColor.black());
    img.draw8x8Text(title, x, 14);
    // When the static settings key is null, a red notice is drawn across the vertical middle of
    // the image. A demo-only key gets a free-edition notice in its own colour instead.
    if (ProxySnifferSettings.key == null) {
      x = getWidth()/2-img.get8x8TextWidth("Invalid GUI License Key")/2;
      img.setDefaultColor(ServerImageColor.red());
      img.draw8x8Text("Invalid GUI License Key", x, getHeight()/2);
    } else if (ProxySnifferSettings.key.isOnlyDemo()) {
      x = getWidth()/2-img.get8x8TextWidth("Proxy Sniffer Free Edition")/2;
      img.setDefaultColor(ServerImageColor.freeEditionText());
      img.draw8x8Text("Proxy Sniffer Free Edition", x, getHeight()/2);
    }
  }
  
  public void drawSubTitle(ServerImage img, String title) {
    // Drops one trailing character at a time until the 6x8 width fits within the image width minus
    // 40 pixels. "..." is appended only if anything was removed.
    String newTitle = new String(title);
    int w = img.get6x8TextWidth(newTitle);
    boolean cut = false;
    while (w > (getWidth()-40)) {
      newTitle = newTitle.substring(0, newTitle.length()-1);
      w = img.get6x8TextWidth(newTitle);
      cut = true;
    }
    if (cut) newTitle += "...";
    int x = getWidth()/2-img.get6x8TextWidth(newTitle)/2;
    img.setDefaultColor(ServerImageColor.blue());
    img.draw6x8Text(newTitle, x, 26);
  }
  
  // mit 8x8 Schrift
  public void drawSubTitleBold(ServerImage img, String title) {
    // Same trimming as drawSubTitle but measured with the 8x8 font, and drawn one pixel lower at y
    // 27.
    String newTitle = new String(title);
    int w = img.get8x8TextWidth(newTitle);
    boolean cut = false;
    while (w > (getWidth()-40)) {
      newTitle = newTitle.substring(0, newTitle.length()-1);
      w = img.get8x8TextWidth(newTitle);
      cut = true;
    }
    if (cut) newTitle += "...";
    int x = getWidth()/2-img.get8x8TextWidth(newTitle)/2;
    img.setDefaultColor(ServerImageColor.blue());
    img.draw8x8Text(newTitle, x, 27);
  }
  
  // Test Tagging: weisser Text auf farbigem Hintergrund oben im Diagramm
  public void drawTestTagging(ServerImage img, String title, String bgColorDefinition) {
    // Null or blank text draws nothing. Otherwise a filled box with a 3-pixel margin and 13 pixels
    // of height is painted first, so the white text that follows sits on it.
    if (title == null) return;
    if (title.trim().length() == 0) return;
    int x = getLB();
    int y = 14;
    int w = img.get8x8TextWidth(title);
    ServerImageColor bgColor = ServerImageColor.black();
    // A non-null definition is parsed by the ServerImageColor constructor; null keeps the black
    // background.
    if (bgColorDefinition != null)
      bgColor = new ServerImageColor(bgColorDefinition);
    img.setDefaultColor(bgColor);
    img.fillRect(x - 3, y - 3, w + 6, 13);
    img.setDefaultColor(ServerImageColor.white());
    img.draw8x8Text(title, x, y);
  }
  
  // dito, aber kommt auf die linke seite
  public void drawTestTaggingLeft(ServerImage img, String title, String bgColorDefinition) {
    if (title == null) return;
    if (title.trim().length() == 0) return;
    // Identical to drawTestTagging except the tag starts at x 10 in the left border instead of at
    // LB.
    int x = 10;
    int y = 14;
    int w = img.get8x8TextWidth(title);
    ServerImageColor bgColor = ServerImageColor.black();
    if (bgColorDefinition != null)
      bgColor = new ServerImageColor(bgColorDefinition);
    img.setDefaultColor(bgColor);
    img.fillRect(x - 3, y - 3, w + 6, 13);
    img.setDefaultColor(ServerImageColor.white());
    img.draw8x8Text(title, x, y);
  }
  
  public void drawInfo(ServerImage img, String info) {
    // Centred 6x8 text 20 pixels above the bottom edge of the image, inside the bottom border.
    int x = getWidth()/2-img.get6x8TextWidth(info)/2;
    img.setDefaultColor(ServerImageColor.black());
    img.draw6x8Text(info, x, getHeight()-20);
  }
  
  public long drawXTimeScale(ServerImage img, long xTimeScaleMaxSec) {
    // Rounds the requested length up to a tidy value of at least 10 seconds, draws the axis and
    // ten labelled divisions, and stores the result for transformX.
    long x_maxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(xTimeScaleMaxSec);
    if (x_maxSec < 10) x_maxSec = 10;
    img.setDefaultColor(ServerImageColor.black());
    img.drawLine(LB, TB+H, LB+W-1, TB+H);
    for (int tm = 0; tm <= 10; tm++) {
      if (tm >= 1) {
        int startY = TB + 5;
        if (tm == 10) startY = TB;
        // Divisions 1 to 9 get dotted vertical grid lines every 5 pixels starting 5 pixels below
        // the top. The last division starts at TB, so the right edge of the plot forms a full
        // line.
        for (int tickY = startY; tickY < TB+H; tickY += 5) {
          img.drawPoint(LB+W*tm/10-1, tickY);
        }
      }
      // The seconds step is divided before multiplying. With 150 s, division 3 gives 15*3 = 45,
      // shown as "0:00:45"; 3725 s would show as "1:02:05".
      long sec = (x_maxSec/10)*tm;
      long hour = sec/3600;
      long min = (sec-hour*3600)/60;
      long s = sec-hour*3600-min*60;
      String hourStr = ""+hour;
      String minStr = ""+min;
      String sStr = ""+s;
      if (minStr.length() < 2) minStr = "0" + minStr;
      if (sStr.length() < 2) sStr = "0" + sStr;
      // Shifts each label left by 3 pixels plus 6 per hour digit so the text lands near the grid
      // line.
      img.draw5x7Text(hourStr+":"+minStr+":"+sStr, LB+W*tm/10-3-hourStr.length()*6, TB+H+10);
    }
    // Extends the axis 11 pixels past the plot, then adds the arrowhead and the "time" caption in
    // the right border.
    img.drawLine(LB+W, TB+H, LB+W+11, TB+H);
    img.drawXarrow(LB+W+12, TB+H-3);
    img.draw5x7Text("time", LB+W+27, TB+H-2);
    xScaleMaxSec = x_maxSec;
    return x_maxSec;
  }
  
  public long drawXTimeScaleSmall(ServerImage img, long xTimeScaleMaxSec) {
    // Same as drawXTimeScale but with five divisions, so each step is a fifth of the rounded
    // maximum.
    long x_maxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(xTimeScaleMaxSec);
    if (x_maxSec < 10) x_maxSec = 10;
    img.setDefaultColor(ServerImageColor.black());
    img.drawLine(LB, TB+H, LB+W-1, TB+H);
    for (int tm = 0; tm <= 5; tm++) {
      if (tm >= 1) {
        int startY = TB + 5;
        if (tm == 5) startY = TB;
        for (int tickY = startY; tickY < TB+H; tickY += 5) {
          img.drawPoint(LB+W*tm/5-1, tickY);
        }
      }
      long sec = (x_maxSec/5)*tm;
      long hour = sec/3600;
      long min = (sec-hour*3600)/60;
      long s = sec-hour*3600-min*60;
      String hourStr = ""+hour;
      String minStr = ""+min;
      String sStr = ""+s;
      if (minStr.length() < 2) minStr = "0" + minStr;
      if (sStr.length() < 2) sStr = "0" + sStr;
      img.draw5x7Text(hourStr+":"+minStr+":"+sStr, LB+W*tm/5-3-hourStr.length()*6, TB+H+10);
    }
    img.drawLine(LB+W, TB+H, LB+W+11, TB+H);
    img.drawXarrow(LB+W+12, TB+H-3);
    img.draw5x7Text("time", LB+W+27, TB+H-2);
    xScaleMaxSec = x_maxSec;
    return x_maxSec;
  }
  
  public long drawXTimeScaleVerySmall(ServerImage img, long xTimeScaleMaxSec) {
    // Four-division variant. The seconds are multiplied before dividing, so with a 10 s maximum
    // division 1 shows 2 s (10/4 truncated), and the "time" caption sits 5 pixels further left.
    long x_maxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(xTimeScaleMaxSec);
    if (x_maxSec < 10) x_maxSec = 10;
    img.setDefaultColor(ServerImageColor.black());
    img.drawLine(LB, TB+H, LB+W-1, TB+H);
    for (int tm = 0; tm <= 4; tm++) {
      if (tm >= 1) {
        int startY = TB + 5;
        if (tm == 4) startY = TB;
        for (int tickY = startY; tickY < TB+H; tickY += 5) {
          img.drawPoint(LB+W*tm/4-1, tickY);
        }
      }
      long sec = (x_maxSec*tm)/4;
      long hour = sec/3600;
      long min = (sec-hour*3600)/60;
      long s = sec-hour*3600-min*60;
      String hourStr = ""+hour;
      String minStr = ""+min;
      String sStr = ""+s;
      if (minStr.length() < 2) minStr = "0" + minStr;
      if (sStr.length() < 2) sStr = "0" + sStr;
      img.draw5x7Text(hourStr+":"+minStr+":"+sStr, LB+W*tm/4-3-hourStr.length()*6, TB+H+10);
    }
    img.drawLine(LB+W, TB+H, LB+W+11, TB+H);
    img.drawXarrow(LB+W+12, TB+H-3);
    img.draw5x7Text("time", LB+W+22, TB+H-2);
    xScaleMaxSec = x_maxSec;
    return x_maxSec;
  }
  
  public void drawRealTimeComments(ServerImage img, PerformanceDataRealTimeComment[] drc) {
    drawRealTimeComments(img, false, drc);
  }
  
  public void drawRealTimeCommentsVerySmall(ServerImage img, PerformanceDataRealTimeComment[] drc) {
    drawRealTimeComments(img, true, drc);
  }
  
  /**
   * Each comment gets a vertical green line at its elapsed time, from just below its text row to
   * the bottom of the plot. The caller's default colour is restored afterwards.
   */
  private void drawRealTimeComments(ServerImage img, boolean small, PerformanceDataRealTimeComment[] drc) {
    if (drc == null) return;
    ServerImageColor dftClr = img.getDefaultColor();
    img.setDefaultColor(ServerImageColor.forestgreen());
    for (int i = 0; i < drc.length; i++) {
      // Milliseconds become seconds for transformX, so an X scale must have been drawn first to
      // set xScaleMaxSec.
      int x = transformX(drc[i].getElapsedTimeMillis() / 1000f);
      // Later comments go on higher rows. With three comments, index 0 lands at TB+10 and index 2
      // at TB-10, inside the top border.
      int y = TB + (drc.length - 1 - i) * 10 - 10;
      img.drawLine(x, y+2, x, TB+H-1);
      int chars = 35;
      // Small diagrams keep 22 characters of each comment text, others 35, with ".." marking a
      // cut.
      if (small) chars = 22;
      String s = Lib.truncateString(drc[i].getRealTimeComment(), chars, "..");
      // A mark in the left half of the plot puts its text to the right of the line; otherwise the
      // text is right-aligned to end 5 pixels left of the line, so labels stay inside the image.
      if (x < LB + (W / 2)) {
        drawRealTimeMarkRight(img, x, y+5);
        img.draw6x8Text(s, x+7, y+2);
      } else {
        drawRealTimeMarkLeft(img, x, y+5);
        img.draw6x8Text(s, x-(5+img.get6x8TextWidth(s)), y+2);
      }
    }
    img.setDefaultColor(dftClr);
  }
  
  /**
   * Three columns of 5, 3 and 1 pixels form a small triangle pointing right, centred on y.
   */
  private void drawRealTimeMarkRight(ServerImage img, int x, int y) {
    img.drawLine(x+1, y-2, x+1, y+2);
    img.drawLine(x+2, y-1, x+2, y+1);
    img.drawPoint(x+3, y);
  }
  
  /**
   * Mirror of drawRealTimeMarkRight, so the triangle points left toward its text.
   */
  private void drawRealTimeMarkLeft(ServerImage img, int x, int y) {
    img.drawLine(x-1, y-2, x-1, y+2);
    img.drawLine(x-2, y-1, x-2, y+1);
    img.drawPoint(x-3, y);
  }

  // setzt auch yScaleMaxValue
  public double drawYValueScale(ServerImage img, String yLabel, double yValueScaleMaxValue) {
    return drawYValueScale(img, false, yLabel, yValueScaleMaxValue);
  }
  
  public double drawYValueScaleSmall(ServerImage img, String yLabel, double yValueScaleMaxValue) {
    return drawYValueScale(img, true, yLabel, yValueScaleMaxValue);
  }
  
  
  /**
   * Rounds the maximum to 1, 2 or 5 times a power of ten, draws the axis, grid and eleven labels,
   * and stores the result for transformY.
   */
  private double drawYValueScale(ServerImage img, boolean small, String yLabel, double yValueScaleMaxValue) {
    double y_max = rasterMaxScale_1_2_5_10(yValueScaleMaxValue);
    img.setDefaultColor(ServerImageColor.black());
    img.drawLine(LB-1, TB, LB-1, TB+H);
    for (int yVal = 0; yVal <= 10; yVal++) {
      // Only the ten upper levels get dotted horizontal lines, one point every 3 pixels; the
      // bottom level coincides with the X axis line.
      if (yVal < 10) {
        for (int tickX = LB; tickX < LB+W; tickX += 3) {
          img.drawPoint(tickX+2, TB+yVal*H/10);
        }
      }
    }
    String[] v = new String[11];
    int maxFracDigit = 0;
    for (int yVal = 0; yVal <= 10; yVal++) {
      // Each label value is rounded to three decimals before being turned into text, so steps like
      // 0.1*3 do not show long binary fractions.
      double d = Math.rint((y_max/10*yVal*1000))/1000;
      v[yVal] = "" + d;
      // The index of the decimal point equals the number of integer digits; the largest one is
      // used to pad the others.
      if (v[yVal].indexOf('.') > maxFracDigit) maxFracDigit = v[yVal].indexOf('.');
    }
    // auch die Zahlen mit dem Punkt angleichen
    for (int yVal = 0; yVal <= 10; yVal++) {
      // Left-pads with spaces until every decimal point lines up. For a 500 maximum, "0.0" becomes
      // "  0.0" to match "500.0".
      while (v[yVal].indexOf('.') < maxFracDigit) {
        v[yVal] = ' ' + v[yVal];
      }
    }
    boolean allEndWithDotZero = true;
    for (int yVal = 0; yVal <= 10; yVal++) {
      if (! v[yVal].endsWith(".0")) {
        allEndWithDotZero = false;
        break;
      }
    }
    // Only when every label ends in ".0" is the suffix removed, so "  0.0" to "500.0" become "  0"
    // to "500". A maximum of 5 keeps "0.5" and therefore keeps ".0" on all labels.
    if (allEndWithDotZero) {
      for (int yVal = 0; yVal <= 10; yVal++) {
        v[yVal] = v[yVal].substring(0, v[yVal].length()-2);
      }
    }
    int maxTextLength = 0;
    for (int yVal = 0; yVal <= 10; yVal++) {
      int textLength = img.get5x7TextWidth(v[yVal]);
      if (textLength > maxTextLength) maxTextLength = textLength;
    }
    // Labels start so the widest one ends 8 pixels left of the axis. Index 10 minus the step puts
    // the maximum at the top.
    int x = LB-maxTextLength-8;
    for (int yVal = 0; yVal <= 10; yVal++) {
      img.draw5x7Text(v[10-yVal], x, TB+yVal*H/10-4);
    }
    img.drawLine(LB-1, TB-1, LB-1, TB-7);
    img.drawYarrow(LB-4, TB-14);
    // Small diagrams raise the axis caption 5 pixels less above the plot than regular ones.
    if (! small) img.draw5x7Text(yLabel, x, TB-28);
    else img.draw5x7Text(yLabel, x, TB-23);
    yScaleMaxValue = y_max;
    return y_max;
  }
  
  
  private static double rasterMaxScale_1_2_4_6_8_10(double maxValue) {
    // Zero and negative inputs are returned unchanged; the loops below would never end on zero.
    if (maxValue == 0) return maxValue;
    if (maxValue < 0) return maxValue;
    // 1. step: norming
    double mantissa = maxValue;
    int exp = 0;
    // Normalises to a mantissa between 1 and 10 with a decimal exponent. A mantissa exactly 10 is
    // kept, so 1000 gives 10 with exponent 2.
    while (mantissa > 10) {
      mantissa /= 10;
      exp++;
    }
    while (mantissa < 1) {
      mantissa *= 10;
      exp--;
    }
    // 2. step: use any of the 1-10 scale
    if (mantissa < 1) mantissa = 1;
    // Rounds the mantissa up to the next of 2, 4, 6, 8 or 10; values already on a step stay.
    // Example: 340 gives 3.4, then 4, then 400.
    if (mantissa > 1 && mantissa < 2) mantissa = 2;
    if (mantissa > 2 && mantissa < 4) mantissa = 4;
    if (mantissa > 4 && mantissa < 6) mantissa = 6;
    if (mantissa > 6 && mantissa < 8) mantissa = 8;
    if (mantissa > 8 && mantissa < 10) mantissa = 10;
    // 3. step: denorming
    if (exp > 0) {
      for (int i = 0; i < exp; i++) mantissa *= 10;
    }
    if (exp < 0) {
      for (int i = exp; i < 0; i++) mantissa /= 10;
    }
    return mantissa;
  }
  
  /**
   * Same normalise-round-rebuild scheme with steps 1, 2, 5 and 10. Example: 340 normalises to 3.4
   * with exponent 2, rounds to 5 and returns 500.
   */
  private static double rasterMaxScale_1_2_5_10(double maxValue) {
    if (maxValue == 0) return maxValue;
    if (maxValue < 0) return maxValue;
    // 1. step: norming
    double mantissa = maxValue;
    int exp = 0;
    while (mantissa > 10) {
      mantissa /= 10;
      exp++;
    }
    while (mantissa < 1) {
      mantissa *= 10;
      exp--;
    }
    // 2. step: use any of the 1-10 scale
    if (mantissa < 1) mantissa = 1;
    if (mantissa > 1 && mantissa < 2) mantissa = 2;
    if (mantissa > 2 && mantissa < 5) mantissa = 5;
    if (mantissa > 5 && mantissa < 10) mantissa = 10;
    // 3. step: denorming
    if (exp > 0) {
      for (int i = 0; i < exp; i++) mantissa *= 10;
    }
    if (exp < 0) {
      for (int i = exp; i < 0; i++) mantissa /= 10;
    }
    return mantissa;
  }
  
  // fuer Werte ueber 15 zusaetzlich mit 1.5-Schritt
  private static long rasterMaxScale_1_1p5_2_3_4_5_6_8_10(long maxValue) {
    // Zero and negative inputs are returned unchanged; the loops below would never end on zero.
    if (maxValue == 0) return maxValue;
    if (maxValue < 0) return maxValue;
    // 1. step: norming
    double mantissa = maxValue;
    int exp = 0;
    while (mantissa > 10) {
      mantissa /= 10;
      exp++;
    }
    while (mantissa < 1) {
      mantissa *= 10;
      exp--;
    }
    // 2. step: use any of the 1-10 scale
    if (mantissa < 1) mantissa = 1;
    // The 1.5 step applies only above 15. So 130 gives 1.3, then 1.5, returning 150, while 12
    // gives 1.2, then 2, returning 20, and 15 itself becomes 20.
    if (maxValue > 15) {
      if (mantissa > 1 && mantissa < 1.5) mantissa = 1.5;
      if (mantissa > 1.5 && mantissa < 2) mantissa = 2;
    } else {
      if (mantissa > 1 && mantissa < 2) mantissa = 2;
    }
    if (mantissa > 2 && mantissa < 3) mantissa = 3;
    if (mantissa > 3 && mantissa < 4) mantissa = 4;
    if (mantissa > 4 && mantissa < 5) mantissa = 5;
    if (mantissa > 5 && mantissa < 6) mantissa = 6;
    if (mantissa > 6 && mantissa < 8) mantissa = 8;
    if (mantissa > 8 && mantissa < 10) mantissa = 10;
    // 3. step: denorming
    if (exp > 0) {
      for (int i = 0; i < exp; i++) mantissa *= 10;
    }
    if (exp < 0) {
      for (int i = exp; i < 0; i++) mantissa /= 10;
    }
    // The rebuilt double can carry error from repeated division and multiplication, so it is
    // rounded to the nearest whole second.
    return Math.round(mantissa);
  }
  
  // ------------------------------------------------------------------
  
  public int transformX(float sec) {
    // xScaleMaxSec holds -1 until an X scale method runs, so one must be called first. Example: W
    // 600, maximum 300 s, 150 s maps to 300 + 60 = 360.
    return Math.round((float)W*sec/(float)xScaleMaxSec)+LB;
  }
  
  public int transformY(float yValue) {
    // Pixel rows grow downward, so the scaled height is subtracted from the plot bottom. With H
    // 240, TB 70 and a 500 maximum, 250 maps to 310 - 120 = 190.
    int tmp = Math.round((float)H*yValue/(float)yScaleMaxValue);
    return TB+H-tmp;
  }
  
  // zum Einzeichnen von "waagerechten" Linien fuer irgendwelche ergaenzenden Infos
  public void drawYinfoLine(ServerImage img, ServerImageColor lineColor, float yValue, String label) {
    // Spans the whole plot width at the transformed height. A label goes 6 pixels right and 8
    // pixels above the line, and the caller's colour is restored.
    ServerImageColor dftClr = img.getDefaultColor();
    img.setDefaultColor(lineColor);
    int x1 = LB;
    int x2 = LB + W  -1;
    int yValuePlace = transformY(yValue);
    // Any exception from drawing is swallowed, so the remaining steps, including the colour reset,
    // still run.
    try {
      img.drawLine(x1, yValuePlace, x2, yValuePlace);
      if (label != null) {
        int xShift = 6;
        int yShift = -8;
        img.draw5x7Text(label, x1 + xShift, yValuePlace + yShift);
      }
    } catch (Exception ex) {
    }
    img.setDefaultColor(dftClr);
  }
  
  // zum Einzeichnen von numerischen Werten am rechten Rand: Min-, Max- und Average-Werte sind die haeufigsten, aber man kann alles anwenden, was man will
  public void drawYinfoValue(ServerImage img, float yValue, int noOfDigits) {
    drawYinfoValue(img, yValue, noOfDigits, null);
  }
  
  // wenn myLabel null ist, dann wird es weg gelassen
  public void drawYinfoValue(ServerImage img, float yValue, int noOfDigits, String myLabel) {
    drawYinfoValue(img, ServerImageColor.black(), yValue, noOfDigits, myLabel);
  }
  
  // wenn myLabel null ist, dann wird es weg gelassen
  public void drawYinfoValue(ServerImage img, ServerImageColor infoColor, float yValue, int noOfDigits, String myLabel) {
    // Draws a 4-pixel tick just right of the plot at the value's height, then the formatted number
    // 8 pixels out. The optional label follows 3 pixels after the number's width.
    int yValuePlace = transformY(yValue);
    int xPlace = LB + W;
    ServerImageColor dftClr = img.getDefaultColor();
    img.setDefaultColor(infoColor);
    img.drawLine(xPlace, yValuePlace, xPlace+4, yValuePlace);
    // Lib.formatFloat is given noOfDigits to control how the value is printed next to the tick.
    String numberString = Lib.formatFloat(yValue, noOfDigits);
    int nSW = img.get5x7TextWidth(numberString);
    img.draw5x7Text(numberString, xPlace+8, yValuePlace-3);
    if (myLabel != null) img.draw5x7Text(myLabel, xPlace+8+nSW+3, yValuePlace-3);
    img.setDefaultColor(dftClr);
  }
  
  // jetzt das gleiche noch zum Einzeichnen von ganzzahligen Werten
  public void drawYinfoValue(ServerImage img, long yValue) {
    drawYinfoValue(img, yValue, null);
  }
  
  // wenn myLabel null ist, dann wird es weg gelassen
  public void drawYinfoValue(ServerImage img, long yValue, String myLabel) {
    drawYinfoValue(img, ServerImageColor.black(), yValue, myLabel);
  }
  
  // wenn myLabel null ist, dann wird es weg gelassen
  public void drawYinfoValue(ServerImage img, ServerImageColor infoColor, long yValue, String myLabel) {
    // Integer variant of the right-border info value: the long widens to float for transformY and
    // is printed with no formatting.
    int yValuePlace = transformY(yValue);
    int xPlace = LB + W;
    ServerImageColor dftClr = img.getDefaultColor();
    img.setDefaultColor(infoColor);
    img.drawLine(xPlace, yValuePlace, xPlace+4, yValuePlace);
    String numberString = ""+yValue;
    int nSW = img.get5x7TextWidth(numberString);
    img.draw5x7Text(numberString, xPlace+8, yValuePlace-3);
    if (myLabel != null) img.draw5x7Text(myLabel, xPlace+8+nSW+3, yValuePlace-3);
    img.draw5x7Text(""+yValue, xPlace+8, yValuePlace-3);
    img.setDefaultColor(dftClr);
  }
}
