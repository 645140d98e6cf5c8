/*
 * Returns an img tag for the session failure image, addressed by getKey after executeFirst loads
 * the data, with the width and height taken from the optional first two arguments.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

public class DetailReportSessionFailureDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

  /**
   * This SSSI method adds the session failure diagram image.
   */
  // Argument 1: diagram width
  // Argument 2: diagram height
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    int width = -1;
    int height = -1;
    
    // A non-numeric argument makes Integer.valueOf throw; arguments past the second are ignored.
    for (int i = 0; i < args.length; i++) {
      switch (i) {
        case 0:
          width = Integer.valueOf(args[0]);
          break;            
        case 1:
          height = Integer.valueOf(args[1]);
          break;
      }
    }  
    
    executeFirst(args, request, prop);
    StringBuffer sbReturn = new StringBuffer(256);
    
    String source = "/syteto/webadmininterface/AnalyseLoadtestResultSessionFailureImageWeblet?key_0=" + getKey();
    // Both dimensions must differ from -1 to be written; otherwise the tag carries no size and the
    // browser uses the image's own.
    if ((width != -1) && (height != -1)) {
      sbReturn.append("<img src=\"" + source + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\" />");
    }
    else {
      sbReturn.append("<img src=\"" + source + "\" alt=\"\" />");
    }    
      
    return sbReturn.toString();
  }
}
