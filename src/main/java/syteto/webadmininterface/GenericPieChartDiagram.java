/*
 * Lays out and draws a pie chart on a ServerImage inside a D-by-D square framed by left, right,
 * top and bottom borders, with text helpers for the title, a test tag and an info line.
 * initPieChart creates the underlying ServerImagePieChart and must run before any add, strip,
 * query or draw call, since those all go through the pieChart field. Values are added, optionally
 * trimmed to the largest entries or recoloured, and then drawn. Two helpers collect cached
 * load-test results named by "key_" request parameters.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChart;
import syteto.appserver.ServerImagePieChartItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;

import java.util.Vector;

public class GenericPieChartDiagram {

    /**
     * Null until initPieChart; any pie method called before that throws NullPointerException.
     */
    private ServerImagePieChart pieChart = null;

    /**
     * Square size and borders in pixels; the default image is 30+240+225 = 495 wide and 44+240+46
     * = 330 high.
     */
    public final static int defaultD = 240; 
    public final static int defaultLB = 30; 
    public final static int defaultRB = 225; 
    public final static int defaultTB = 44; 
    public final static int defaultBB = 46; 

    private int D = defaultD;
    private int LB = defaultLB;
    private int RB = defaultRB;
    private int TB = defaultTB;
    private int BB = defaultBB;


    public static int getDefaultWidth() {
        return defaultLB + defaultD + defaultRB;
    }

    public static int getDefaultHeight() {
        return defaultTB + defaultD + defaultBB;
    }

    public static int getDefaultD() {
        return defaultD;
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
     * Only a value above zero replaces its field; anything else keeps the current layout.
     */
    public void resize(HttpRequest req) {
        if (req.getParameterAsInt("D")>0) this.D = req.getParameterAsInt("D");
        if (req.getParameterAsInt("LB")>0) this.LB = req.getParameterAsInt("LB");
        if (req.getParameterAsInt("RB")>0) this.RB = req.getParameterAsInt("RB");
        if (req.getParameterAsInt("TB")>0) this.TB = req.getParameterAsInt("TB");
        if (req.getParameterAsInt("BB")>0) this.BB = req.getParameterAsInt("BB");
    }

    public int getWidth() {
        return LB+D+RB;
    }

    public int getHeight() {
        return TB+D+BB;
    }

    public int getD() {
        return D;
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
     * Scans every parameter whose name starts with "key_", looks up its value in
     * AnalyseLoadtestResultCache, and gathers the performance data of the hits in parameter order.
     */
    public PerformanceData[] getPerformanceDataFromCache(HttpRequest req) {
        Vector performanceDataVector = new Vector();
        String[] paramNames = req.getParameterNames();
        for (int i=0; i<paramNames.length; i++) {
            if (paramNames[i].startsWith("key_")) {
                String key = req.getParameter(paramNames[i]);
                AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(key);
                // keys no longer in the cache are skipped
                if (cacheItem!=null) {
                    performanceDataVector.addElement(cacheItem.getPerformanceData());
                }
            }
        }
        PerformanceData[] performanceData = new PerformanceData[performanceDataVector.size()];
        for (int i=0; i<performanceDataVector.size(); i++) {
            performanceData[i] = (PerformanceData) performanceDataVector.elementAt(i);
        }
        return performanceData;
    }

    /**
     * Applies the same filter as getPerformanceDataFromCache, so while the cache holds the same
     * keys between the two calls, index i here names entry i there.
     */
    public String[] getPerformanceDataKeysFromCache(HttpRequest req) {
        Vector performanceDataNamesVector = new Vector();
        String[] paramNames = req.getParameterNames();
        for (int i=0; i<paramNames.length; i++) {
            if (paramNames[i].startsWith("key_")) {
                String key = req.getParameter(paramNames[i]);
                AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(key);
                // keys no longer in the cache are skipped
                if (cacheItem!=null) {
                    performanceDataNamesVector.addElement(key);
                }
            }
        }
        String[] performanceDataNames = new String[performanceDataNamesVector.size()];
        for (int i=0; i<performanceDataNamesVector.size(); i++) {
            performanceDataNames[i] = (String) performanceDataNamesVector.elementAt(i);
        }
        return performanceDataNames;
    }


    /**
     * The title sits at y 14, and a red no-key notice or a demo-key notice is drawn above it at y
     * 5.
     */
    public void drawTitle(ServerImage serverImage, String title) {
        int x = getWidth()/2 - serverImage.get8x8TextWidth(title)/2;
        serverImage.setDefaultColor(ServerImageColor.black());
        serverImage.draw8x8Text(title, x, 14);
        if (ProxySnifferSettings.key==null) {
            int x2 = getWidth()/2 - serverImage.get8x8TextWidth("Invalid GUI License Key")/2;
            serverImage.setDefaultColor(ServerImageColor.red());
            serverImage.draw8x8Text("Invalid GUI License Key", x2, 5);
        } else {
            if (ProxySnifferSettings.key.isOnlyDemo()) {
                x = getWidth()/2 - serverImage.get8x8TextWidth("Proxy Sniffer Free Edition")/2;
                serverImage.setDefaultColor(ServerImageColor.freeEditionText());
                serverImage.draw8x8Text("Proxy Sniffer Free Edition", x, 5);
            }
        }
    }


    /**
     * A null or blank title draws nothing; otherwise white 8x8 text is drawn on a filled box that
     * starts at the left border, with a 3-pixel margin and 13 pixels of height.
     */
    public void drawTestTagging(ServerImage serverImage, String testTitle, String testColor) {

        if (testTitle==null) return;
        if (testTitle.trim().length()==0) return;

        int x = getLB();
        int y = 14;
        
        int textPixelWidth = serverImage.get8x8TextWidth(testTitle);
        ServerImageColor strokeColor = ServerImageColor.black();
        // The colour string goes to the ServerImageColor constructor; a null colour keeps the box
        // black.
        if (testColor!=null) strokeColor = new ServerImageColor(testColor);
        
        serverImage.setDefaultColor(strokeColor);
        serverImage.fillRect(x-3,y-3,textPixelWidth+6,13);

        ServerImageColor textColor = ServerImageColor.white();
        serverImage.setDefaultColor(textColor);
        serverImage.draw8x8Text(testTitle, x,y);

    }


    public void drawInfo(ServerImage serverImage, String infoText) {
        int x = getWidth()/2 - serverImage.get6x8TextWidth(infoText)/2;
        serverImage.setDefaultColor(ServerImageColor.black());
        serverImage.draw6x8Text(infoText, x, getHeight()-20);
    }





    /**
     * Passes the centre of the D-by-D square, at LB+D/2 and TB+D/2, together with D; a new call
     * replaces any earlier chart and its items.
     */
    public void initPieChart(ServerImage serverImage, ServerImageColor strokeColor) {
        pieChart = new ServerImagePieChart(serverImage, LB+D/2,TB+D/2,D, strokeColor);
    }

    public ServerImagePieChartItem addPieChartValue(double v) {
        return pieChart.addItem(v);
    }

    public ServerImagePieChartItem addPieChartValue(double v, ServerImageColor clr) {
        return pieChart.addItem(v,clr);
    }

    public ServerImagePieChartItem addPieChartValue(double v, String clrLabel) {
        return pieChart.addItem(v,clrLabel);
    }

    public ServerImagePieChartItem addPieChartValue(double v, ServerImageColor clr, String clrLabel) {
        return pieChart.addItem(v,clr,clrLabel);
    }

    public ServerImagePieChartItem addPieChartValue(double v, String clrLabel, Object userData) {
        return pieChart.addItem(v,clrLabel,userData);
    }

    public ServerImagePieChartItem addPieChartValue(double v, ServerImageColor clr, String clrLabel, Object userData) {
        return pieChart.addItem(v,clr,clrLabel,userData);
    }

    public double getMaxPieChartValue() {
        return pieChart.getMaxValue();
    }

    public double getMaxPieChartPercent() {
        return pieChart.getMaxPercent();
    }

    public void recolorSortWithFixedList() {
        pieChart.recolorSortWithFixedList();
    }

    public void stripPieChartDownToTop(int keepTopN) {
        pieChart.stripDownToTop(keepTopN);
    }

    public void stripPieChartDownToTop(int keepTopN, ServerImageColor clr) {
        pieChart.stripDownToTop(keepTopN, clr);
    }

    public void stripPieChartDownToTop(int keepTopN, ServerImageColor clr, String clrLabel) {
        pieChart.stripDownToTop(keepTopN, clr, clrLabel);
    }

    public void stripPieChartDownToTop(int keepTopN, ServerImageColor clr, String clrLabel, Object userData) {
        pieChart.stripDownToTop(keepTopN, clr, clrLabel, userData);
    }

    /**
     * Draws with percent labels turned on.
     */
    public void drawPieChart() {
        pieChart.drawPieChart(true);
    }

    public void drawPieChart(boolean drawPercentLabels) {
        pieChart.drawPieChart(drawPercentLabels);
    }

    public ServerImagePieChartItem[] getPieChartPieces() {
        return pieChart.getItemList();
    }



}
