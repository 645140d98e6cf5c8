package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.PerformanceData;

/**
 * LoadCurveReportConcurrentUserOverwiewSSSI.
 */
public class LoadCurveReportConcurrentUserOverwiewSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
    /**
     * Erstellt die Benutzer Zusammenfassung.
     *
     * @param parameter  Die SSSI Parameter.
     * @param request    Der HTTP Request.
     * @param properties Die Konfigurationseigenschaften.
     * @return Der erzeugte Text der SSSI.
     * @throws Exception Auf Fehler.
     */
    public String execute(final String[] parameter, final HttpRequest request, final HttpdProperties properties) throws Exception {
        // Prüfen und Einlesen der Ausgangsdaten
        executeFirst(parameter, request, properties);
        
        final StringBuffer sb = new StringBuffer();
        
        final PerformanceData[] performanceData = this.getPerformanceData();
        for (int i = 0; i < performanceData.length; i++) {
            
            // Trennzeichen zwischen den Benutzerzahlen
            if (sb.length() > 0) {
                // The separator is added only before the second and later counts. For example, 10,
                // 20 and 50 users give "10 – 20 – 50". No results yield an empty string.
                sb.append("&#160;&#8211;&#160;");
            }
            sb.append(performanceData[i].getParallelUsers());
        }
        
        return sb.toString();
    }
}
