package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * LoadCurveReportLoadTestProgramNameSSSI.
 */
public class LoadCurveReportLoadTestProgramNameSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
    /**
     * Liefert den Namen des Lasttestprogramms.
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
        
        // For a single test type, the first result's info text names the program. This needs at
        // least one result.
        if (!this.isMixedTest()) {
            final PerformanceData[] performanceData = this.getPerformanceData();
            return Lib.htmlToUnicode(Lib.toHtmlText(performanceData[0].getInfoText()));
            
        } else {
            // For mixed tests, parameter 0 is used as the label, without toHtmlText escaping. With
            // no parameters the label is "[Mixed Tests]".
            if (parameter.length == 0) {
                return "[Mixed Tests]";
            } else {
                return Lib.htmlToUnicode(parameter[0].trim());
            }
        }
    }
}
