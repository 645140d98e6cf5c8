package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportSslCacheEfficiencyDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

  /**
   * This SSSI method adds the SSL Cache efficiency diagram image.
   */
  // Argument 1: Flag which controls the visibility of the output.
  //             TRUE: show only if result data are valid
  // Argument 2: diagram width
  // Argument 3: diagram height
  // Argument 4: margin bottom
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    boolean showIfDataIsValid = false;
    int width = -1;
    int height = -1;
    String bottomSpaceHeight = null;
    
    // Arguments are read by position; numeric ones are not trimmed.
    for (int i = 0; i < args.length; i++) {
      switch (i) {
        case 0:
          if (args[0].trim().equalsIgnoreCase("true")) {
            showIfDataIsValid = true;
          }
  
          break;      
        case 1:
          width = Integer.valueOf(args[1]);
          break;            
        case 2:
          height = Integer.valueOf(args[2]);
          break;  
        case 3:
          bottomSpaceHeight = args[3].trim();
          if (bottomSpaceHeight.length() == 0) bottomSpaceHeight = null;
          break;
      }
    }  
    
    executeFirst(args, request, prop);
    
    // -1 means no SSL cache data. The diagram is dropped only when the first argument asked for
    // it; otherwise it is still shown.
    if ((getPerformanceData().getSSLCacheEfficiency() == -1) && (showIfDataIsValid == true)) {
      return ""; // Not outputting the diagram if wanted and if no valid data available.
    }
    
    StringBuffer sbReturn = new StringBuffer(1024);
    
    String sourceURL = "/syteto/webadmininterface/AnalyseLoadtestResultSSLCacheImageWeblet?key_0=" + getKey() + "&RB=440";
    // Ampersands must be written as entities inside the src attribute.
    sourceURL = Lib.replaceTextPattern(sourceURL, "&", "&amp;", 0);
    
    String marginBottom = "";
    // The value is inserted verbatim into CSS, so it must carry its unit, e.g. "10px".
    if (bottomSpaceHeight != null) marginBottom = " style=\"margin-bottom: " + bottomSpaceHeight + ";\"";
    
    if ((width != -1) && (height != -1)) {      
      sbReturn.append("<img src=\"" + sourceURL + "\" width=\"" + width + "\" height=\"" + height + "\" " + marginBottom + " alt=\"\" />");
    } else {
      sbReturn.append("<img src=\"" + sourceURL + "\" " + marginBottom + " alt=\"\" />");
    }
    
    return sbReturn.toString();
  }
}
