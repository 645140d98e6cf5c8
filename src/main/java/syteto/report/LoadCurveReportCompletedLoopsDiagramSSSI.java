package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.GenericDiagram;

/**
 * Diagramm mit der Anzahl gelaufener Loops.
 */
public class LoadCurveReportCompletedLoopsDiagramSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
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
        
        // Built after executeFirst so getKeysAsCgi reflects the checked input. Ampersands are
        // escaped because the URL sits inside an HTML attribute.
        final String imgUrl = Lib.replaceTextPattern("/syteto/webadmininterface/AnalyseLoadtestResultNumberOfLoopsCurveWeblet" + this.getKeysAsCgi(), "&", "&amp;", 0);
        // Width and height match the GenericDiagram size, so the browser reserves the right space
        // before the image loads.
        final int width = GenericDiagram.getWidth();
        final int height = GenericDiagram.getHeight();
        
        sb.append("<img src=\"" + imgUrl + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\" />");
        
        return sb.toString();
    }
}
