package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * LoadCurveReportMaxSessionFailureRateSSSI.
 */
public class LoadCurveReportMaxSessionFailureRateSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
   
   /**
    * Liefert die maximale Session-Fehlerrate.
    *
    * @param parameter  Die SSSI Parameter.
    * @param request    Der HTTP Request.
    * @param properties Die Konfigurationseigenschaften.
    * @return Der erzeugte Text der SSSI.
    * @throws Exception Auf Fehler.
    */
   public String execute(@SuppressWarnings("unused") final String[] parameter, @SuppressWarnings("unused") final HttpRequest request, @SuppressWarnings("unused") final HttpdProperties properties) throws Exception {
      // Prüfen und Einlesen der Ausgangsdaten
      executeFirst(parameter, request, properties);
      
      final PerformanceData[] performanceData = this.getPerformanceData();
      
      // -1 is the "no data" marker, so any real rate replaces it.
      float maxFailureRate = -1;
      for(int i = 0; i < performanceData.length; i++) {
         if(performanceData[i].getSessionErrorRate() > maxFailureRate) maxFailureRate = performanceData[i].getSessionErrorRate();
      }  
      // The value is capped at 100 so the report never shows a failure rate above 100.
      if(maxFailureRate > 100) maxFailureRate = 100;
      // Still -1 only when there are no results, or no rate exceeds -1. Otherwise the rate is
      // formatted with one decimal.
      if(maxFailureRate == -1) {
         return "---";
      }
      else {
         return Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatFloat(maxFailureRate,1)));
      }
   }
}
