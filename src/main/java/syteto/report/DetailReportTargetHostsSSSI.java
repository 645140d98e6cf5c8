/*
 * Joins the target host names with <br /> tags, escaping each for HTML, and returns an empty
 * string when the array is empty.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportTargetHostsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method returns a list of the test target hosts (separated by <br />)
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    executeFirst(args, request, prop);
        
    String sReturn = "";

    String[] aTargetHosts = getPerformanceData().getTargetHosts();
    
    for (int i = 0; i < aTargetHosts.length; i++) {
      // The separator goes only between entries, so three hosts yield two tags.
      if (i > 0) {
        sReturn += "<br />";
      }
      
      sReturn += Lib.htmlToUnicode(Lib.toHtmlText(aTargetHosts[i]));
    }
    return sReturn;
  }
}
