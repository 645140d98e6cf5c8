package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * LoadCurveReportMaxWebTransactionRateSSSI.
 */
public class LoadCurveReportMaxWebTransactionRateSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
   
   /**
    * Liefert die maximale Web-Transaktionsrate.
    *
    * @param parameter  Die SSSI Parameter.
    * @param request    Der HTTP Request.
    * @param properties Die Konfigurationseigenschaften.
    * @return Der erzeugte Text der SSSI.
    * @throws Exception Auf Fehler.
    */
   public String execute(@SuppressWarnings("unused") final String[] parameter, 
                         @SuppressWarnings("unused") final HttpRequest request, 
                         @SuppressWarnings("unused") final HttpdProperties properties
                        ) throws Exception {
      // Prüfen und Einlesen der Ausgangsdaten
      executeFirst(parameter, request, properties);

      final PerformanceData[] performanceData = this.getPerformanceData();
      
      // -1 marks "no data". Any rate greater than -1 replaces it.
      float maxRate = -1;
      for(int i = 0; i < performanceData.length; i++) {
         if(performanceData[i].getWebTransactionRate() > maxRate) maxRate = performanceData[i].getWebTransactionRate();
      }  
      
      // The rate is printed with one decimal. "---" appears only when there are no results or no
      // rate exceeds -1.
      if(maxRate != -1) return Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatFloat(maxRate, 1)));
      else return "---";
   }
}
