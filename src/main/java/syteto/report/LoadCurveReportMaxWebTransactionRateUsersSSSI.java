package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.PerformanceData;

/**
 * LoadCurveReportMaxWebTransactionRateUsersSSSI.
 */
public class LoadCurveReportMaxWebTransactionRateUsersSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
   
   /**
    * Liefert die Anzahl Benutzer bei der maximalen Web-Transaktionsrate.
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
      
      float maxRate = -1;
      // -1 stays when no test's rate exceeds -1, which gives "---".
      int maxRateUser = -1;
      for(int i = 0; i < performanceData.length; i++) {
         // The comparison is strict, so on equal rates the user count of the earlier test is kept.
         if(performanceData[i].getWebTransactionRate() > maxRate) {
            maxRate = performanceData[i].getWebTransactionRate();
            maxRateUser = performanceData[i].getParallelUsers();
         }
      }  
      
      if(maxRateUser != -1) return "" + maxRateUser;
      else return "---";
   }
}
