package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.GenericDiagram;

/**
 * LoadCurveReportKeepAliveEfficiencyDiagramSSSI.
 */
public class LoadCurveReportKeepAliveEfficiencyDiagramSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
    /**
     * Erstellt das Diagramm.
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
        
        final StringBuffer sb = new StringBuffer(1024);
        
        // Runs after executeFirst, so getKeysAsCgi sees the checked input. Ampersands are escaped
        // for the src attribute.
        final String imgUrl = Lib.replaceTextPattern("/syteto/webadmininterface/AnalyseLoadtestResultHttpKeepAliveCurveWeblet" + this.getKeysAsCgi(), "&", "&amp;", 0);
        
        // The tag size is taken from GenericDiagram so it agrees with the image the weblet
        // produces.
        final int width = GenericDiagram.getWidth();
        final int height = GenericDiagram.getHeight();
        
        sb.append("<img src=\"" + imgUrl + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\" />");
        
        return sb.toString();
    }
}
