/*
 * Formats the session error rate either as a bare number or, when the first argument is true, as a
 * table cell that gets the failure color when the rate is above zero.
 */
package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

public class DetailReportSessionFailureRateSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {
  
  /**
   * This SSSI method prints the session failure rate in percent.
   */
  public String execute(String []args, HttpRequest request , HttpdProperties prop) throws Exception {
    executeFirst(args, request, prop);
    boolean onlyDecimalNumber = false;
    if ((args.length > 0) && args[0].equalsIgnoreCase("true")) onlyDecimalNumber = true;
    float failure_rate = 0.0f;
    // Starting from 0.0 and taking the rate only when larger clamps any negative rate to 0.0.
    if (getPerformanceData().getSessionErrorRate() > failure_rate) failure_rate = getPerformanceData().getSessionErrorRate();
    
    // Without the flag the result has one decimal and no percent sign.
    if (onlyDecimalNumber == false) {
      return Lib.formatFloat(failure_rate, 1);
    }
    
    String class_definition = "";
    // An optional, non-blank second argument becomes the cell's CSS class.
    if ((args.length > 1) && (args[1].trim().length() > 0)) {
      class_definition = " class=\"" + args[1].trim() + "\"";
    }
      
    // A zero rate prints plainly with one decimal, while any positive rate gets two decimals and
    // the failure background.
    if (failure_rate == 0) {
      return "<td" + class_definition + ">" + Lib.formatFloat(failure_rate, 1) + " %</td>";
    }
    else {
      return "<td" + class_definition + " bgcolor=\"" + ServerImageColor.prxFailure().toString() + "\">" + Lib.formatFloat(failure_rate, 2) + " %</td>";
    }
  }
}
