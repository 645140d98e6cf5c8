/*
 * Lays out and draws a percentile chart on a ServerImage: a W-by-H plot area framed by left,
 * right, top and bottom borders, an x axis running from 0% to 100%, and a y value axis whose top
 * is rounded up to a 1, 2 or 5 step. resize lets request parameters override the defaults.
 * drawYValueScale must run before transformY or either drawYinfoValue family, because it stores
 * the rounded y maximum that the y mapping divides by. The title, subtitle and info helpers only
 * position text using the overall width and height.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

public class GenericPercentileDiagram {

    /**
     * Plot-area size and border widths in pixels; the full image is 60+600+67 = 727 wide and
     * 70+240+62 = 372 high.
     */
    public final static int defaultW = 600; 
    public final static int defaultH = 240; 
    public final static int defaultLB = 60; 
    public final static int defaultRB = 67; 
    public final static int defaultTB = 70; 
    public final static int defaultBB = 62; 

    private int W = defaultW;
    private int H = defaultH;
    private int LB = defaultLB;
    private int RB = defaultRB;
    private int TB = defaultTB;
    private int BB = defaultBB;


    /**
     * Rounded y-axis maximum; stays -1.0 until drawYValueScale sets it, and transformY divides by
     * it.
     */
    private double yScaleMaxValue = -1.0;


    public static int getDefaultWidth() {
        return defaultLB + defaultW + defaultRB;
    }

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


    /**
     * Each parameter replaces its field only when it is above zero, so a missing or non-positive
     * value keeps the current size.
     */
    public void resize(HttpRequest req) {
        if (req.getParameterAsInt("W")>0) this.W = req.getParameterAsInt("W");
        if (req.getParameterAsInt("H")>0) this.H = req.getParameterAsInt("H");
        if (req.getParameterAsInt("LB")>0) this.LB = req.getParameterAsInt("LB");
        if (req.getParameterAsInt("RB")>0) this.RB = req.getParameterAsInt("RB");
        if (req.getParameterAsInt("TB")>0) this.TB = req.getParameterAsInt("TB");
        if (req.getParameterAsInt("BB")>0) this.BB = req.getParameterAsInt("BB");
    }

    public int getWidth() {
        return LB+W+RB;
    }

    public int getHeight() {
        return TB+H+BB;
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



    /**
     * Centres the title at y 14; with no key a red notice is centred vertically across the image,
     * and with a demo-only key a demo notice is drawn there instead.
     */
    public void drawTitle(ServerImage serverImage, String title) {
        int x = getWidth()/2 - serverImage.get8x8TextWidth(title)/2;
        serverImage.setDefaultColor(ServerImageColor.black());
        serverImage.draw8x8Text(title, x, 14);
        if (ProxySnifferSettings.key==null) {
            int x2 = getWidth()/2 - serverImage.get8x8TextWidth("Invalid GUI License Key")/2;
            serverImage.setDefaultColor(ServerImageColor.red());
            serverImage.draw8x8Text("Invalid GUI License Key", x2, getHeight()/2);
        } else {
            if (ProxySnifferSettings.key.isOnlyDemo()) {
                x = getWidth()/2 - serverImage.get8x8TextWidth("Proxy Sniffer Free Edition")/2;
                serverImage.setDefaultColor(ServerImageColor.freeEditionText());
                serverImage.draw8x8Text("Proxy Sniffer Free Edition", x, getHeight()/2);
            }
        }
    }

    /**
     * Drops one trailing character at a time until the 6x8 text fits within the width less 40
     * pixels, adds "..." if anything was cut, then centres it at y 14's subtitle row 26.
     */
    public void drawSubTitle(ServerImage serverImage, String subTitle) {
        boolean didShrink = false;
        subTitle = new String(subTitle);
        while (serverImage.get6x8TextWidth(subTitle)>getWidth()-40) {
            didShrink=true;
            subTitle = subTitle.substring(0,subTitle.length()-1);
        }
        if (didShrink) subTitle += "...";

        int x = getWidth()/2 - serverImage.get6x8TextWidth(subTitle)/2;
        serverImage.setDefaultColor(ServerImageColor.blue());
        serverImage.draw6x8Text(subTitle, x, 26);
    }

    /**
     * Same truncation as drawSubTitle, but measured and drawn in the 8x8 font at y 27.
     */
    public void drawSubTitleBold(ServerImage serverImage, String subTitle) {
        boolean didShrink = false;
        subTitle = new String(subTitle);
        while (serverImage.get8x8TextWidth(subTitle)>getWidth()-40) {
            didShrink=true;
            subTitle = subTitle.substring(0,subTitle.length()-1);
        }
        if (didShrink) subTitle += "...";

        int x = getWidth()/2 - serverImage.get8x8TextWidth(subTitle)/2;
        serverImage.setDefaultColor(ServerImageColor.blue());
        serverImage.draw8x8Text(subTitle, x, 27);
    }

    /**
     * Centres the text 20 pixels above the bottom edge.
     */
    public void drawInfo(ServerImage serverImage, String infoText) {
        int x = getWidth()/2 - serverImage.get6x8TextWidth(infoText)/2;
        serverImage.setDefaultColor(ServerImageColor.black());
        serverImage.draw6x8Text(infoText, x, getHeight()-20);
    }



    /**
     * Maps 0..100 percent onto the plot width; with LB 60 and W 600, 50 gives 60 + 300 = 360.
     */
    public int transformX(float xpos_0_100) {
        return LB + Math.round((W*xpos_0_100)/100f);
    }
    
    /**
     * Flips the y axis so larger values sit higher; with H 240, TB 70 and a scale max of 10, a
     * value of 5 gives 120 and returns 70 - 120 + 240 = 190.
     */
    public int transformY(float yval) {
        int ival = Math.round((H*yval)/(float)yScaleMaxValue);
        return TB-ival+H;
    }

    public void drawXPercentScale(ServerImage serverImage) {
        serverImage.setDefaultColor(ServerImageColor.black());
        serverImage.drawLine(LB,TB+H, LB+W-1,TB+H);
        // Eleven labels from 0% to 100%; dotted vertical grid lines start at i = 1, and the last
        // one runs up to TB instead of TB+5.
        for (int i=0; i<=10; i++) {
            if(i>=1) {
                int y0 = TB+5;
                if (i==10) y0 = TB;
                for (int y=y0; y<(TB+H); y+=5) {
                    serverImage.drawPoint(LB+i*W/10-1, y);
                }
            }
            String s = ""+(10*i)+"%";
            // Shifting left by six pixels per character roughly right-aligns each label against
            // its grid line.
            serverImage.draw5x7Text(s, LB+i*W/10+10-s.length()*6, TB+H+10);
        }
        serverImage.drawLine(LB+W,TB+H, LB+W+11,TB+H);
        serverImage.drawXarrow(LB+W+12, TB+H-3);
        serverImage.draw5x7Text("%", LB+W+27, TB+H-2);
    }

    /**
     * Returns the rounded maximum and stores it for transformY; 37 becomes 50, giving labels 0, 5,
     * ..., 50.
     */
    public double drawYValueScale(ServerImage serverImage, String yvalText, double yMaxValue) {
        yMaxValue = rasterMaxScale_1_2_5_10(yMaxValue);

        int x = LB-1;
        serverImage.setDefaultColor(ServerImageColor.black());
        serverImage.drawLine(x,TB, x,TB+H);

        // Dotted horizontal grid lines every tenth of H, every third pixel; none is drawn at i =
        // 10, where the x axis lies.
        for (int i=0; i<=10; i++) {
            if (i<10) {
                for (int xi=LB; xi<LB+W; xi+=3) {
                    serverImage.drawPoint(xi+2, TB+i*H/10);
                }
            }
        }
        String[] s = new String[11];
        int idx_dot=0;
        // Builds eleven label values rounded to three decimals, and records the rightmost
        // decimal-point position among them.
        for (int i=0; i<=10; i++) {
            double fractioned = Math.rint(((
                yMaxValue)/10.0)* i *1000.0)/1000.0;
            s[i] = ""+fractioned;
            if (s[i].indexOf('.')>idx_dot) idx_dot = s[i].indexOf('.');
        }
        // Left-pads with spaces so all decimal points line up; for 0..50, "0.0" and "5.0" become "
        // 0.0" and " 5.0" to match "10.0".
        for (int i=0; i<=10; i++) {
            while (s[i].indexOf('.')<idx_dot) {
                s[i] = " "+s[i];
            }
        }
        // remove .0 from all numbers
        boolean remove_dot_zero = true;
        for (int i=0; i<=10; i++) {
            if (!s[i].endsWith(".0")) {
                remove_dot_zero = false;
                break;
            }
        }
        // Cuts the final two characters only when every label ends in ".0", so " 5.0" becomes " 5"
        // and "10.0" becomes "10".
        if (remove_dot_zero) {
            for (int i=0; i<=10; i++) {
                s[i] = s[i].substring(0,s[i].length()-2);
            }
        }
        // get max width
        int maxWidth = 0;
        for (int i=0; i<=10; i++) {
            if (serverImage.get5x7TextWidth(s[i])>maxWidth) maxWidth = serverImage.get5x7TextWidth(s[i]);
        }
        // Places the column eight pixels left of the widest label's start; s[10-i] puts the
        // largest value at the top.
        x = LB-maxWidth-8;
        for (int i=0; i<=10; i++) {
            serverImage.draw5x7Text(s[10-i], x, TB+i*H/10-4);
        }

        serverImage.drawLine(LB-1,TB-1, LB-1,TB-7);
        serverImage.drawYarrow(LB-4, TB-14);
        serverImage.draw5x7Text(yvalText, x, TB-28);

        yScaleMaxValue = yMaxValue;
        return yMaxValue;
    }
    
    /**
     * Scales the value into 1..10 while counting powers of ten, rounds it up to 2, 5 or 10, then
     * scales back; 37 becomes 3.7, then 5, then 50, and 0.023 becomes 2.3, then 5, then 0.05. Zero
     * and negative values come back unchanged.
     */
    private static double rasterMaxScale_1_2_5_10(double maxValue) {
        if (maxValue==0.0) return maxValue;
        if (maxValue<0.0) return maxValue;
        double maxRaster = maxValue;
        int exponent = 0;
        while (maxRaster>10) { maxRaster/=10; exponent++; }
        while (maxRaster<1) { maxRaster*=10; exponent--; }
        if (maxRaster<1) maxRaster = 1;
        if (maxRaster>1 && maxRaster<2) maxRaster = 2;
        if (maxRaster>2 && maxRaster<5) maxRaster = 5;
        if (maxRaster>5 && maxRaster<10) maxRaster = 10;
        if (exponent>0) {
            for (int i=0; i<exponent; i++) maxRaster*=10;
        }
        if (exponent<0) {
            for (int i=exponent; i<0; i++) maxRaster/=10;
        }
        return maxRaster;
    }



    public void drawYinfoValue(ServerImage serverImage, float v, int decimalPlaces) {
        drawYinfoValue(serverImage, v, decimalPlaces, null);
    }

    public void drawYinfoValue(ServerImage serverImage, float v, int decimalPlaces, String clrLabel) {
        drawYinfoValue(serverImage, ServerImageColor.black(), v, decimalPlaces, clrLabel);
    }

    /**
     * Draws a 4-pixel tick right of the plot at the value's height, then the formatted number 12
     * pixels out, then the optional label 3 pixels past the number, and restores the previous
     * default colour afterwards.
     */
    public void drawYinfoValue(ServerImage serverImage, ServerImageColor clr, float v, int decimalPlaces, String clrLabel) {
        int Y = transformY(v);
        int X = LB+W;
        ServerImageColor oldClr = serverImage.getDefaultColor();
        serverImage.setDefaultColor(clr);
        serverImage.drawLine(X,Y, X+4,Y);
        String s = Lib.formatFloat(v,decimalPlaces);
        int pixW = serverImage.get5x7TextWidth(s);
        serverImage.draw5x7Text(s, X+12, Y-3);
        if (clrLabel!=null) {
            serverImage.draw5x7Text(clrLabel, X+12+pixW+3, Y-3);
        }
        serverImage.setDefaultColor(oldClr);
    }

    public void drawYinfoValue(ServerImage serverImage, long v) {
        drawYinfoValue(serverImage, v, null);
    }

    public void drawYinfoValue(ServerImage serverImage, long v, String clrLabel) {
        drawYinfoValue(serverImage, ServerImageColor.black(), v, clrLabel);
    }

    /**
     * Same layout as the float form, but the value is printed as a plain integer.
     */
    public void drawYinfoValue(ServerImage serverImage, ServerImageColor clr, long v, String clrLabel) {
        int Y = transformY(v);
        int X = LB+W;
        ServerImageColor oldClr = serverImage.getDefaultColor();
        serverImage.setDefaultColor(clr);
        serverImage.drawLine(X,Y, X+4,Y);
        String s = v+"";
        int pixW = serverImage.get5x7TextWidth(s);
        serverImage.draw5x7Text(s, X+12, Y-3);
        if (clrLabel!=null) {
            serverImage.draw5x7Text(clrLabel, X+12+pixW+3, Y-3);
        }
        serverImage.draw5x7Text(s, X+12, Y-3);
        serverImage.setDefaultColor(oldClr);
    }

}
