package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.GenericDiagram;

/**
 * Diagramm mit der Dauer der Sessions (je Loop).
 */
public class LoadCurveReportAverageSessionTimePerLoopDiagramSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
    /**
     * Erzeugt die Grafik.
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
        
        // Diagramm
        final StringBuffer sb = new StringBuffer(1024);
        
        // getKeysAsCgi is used only after executeFirst has checked and read the input data.
        // Ampersands are escaped for use inside the src attribute.
        String imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultSessionImageWeblet" + this.getKeysAsCgi();
        imgUrl = Lib.replaceTextPattern(imgUrl, "&", "&amp;", 0);
        // The img size comes from GenericDiagram, so the page layout reserves the same size the
        // diagram is drawn at.
        final int width = GenericDiagram.getWidth();
        final int height = GenericDiagram.getHeight();
        sb.append("<img src=\"" + imgUrl + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\" />");
        
        return sb.toString();
    }
}
