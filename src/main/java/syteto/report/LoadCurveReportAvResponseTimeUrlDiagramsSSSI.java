/*
 * Builds the HTML for the per-URL average response time section of a load curve report. After the
 * positional parameters are read and executeFirst loads the results, pages are walked one by one.
 * For each page, the test with the most URLs supplies the URL index list and the page title. That
 * list is cut into blocks of ten positions. Each block emits a title, a diagram image, a user
 * comment box and a table with one row per URL, one column per test and a request description
 * column.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.GenericDiagram;

/**
 * AvResponseTimeUrlDiagramsSSSI.
 */
public class LoadCurveReportAvResponseTimeUrlDiagramsSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
    /**
     * Erzeugt die Grafiken.
     *
     * @param parameter  Die SSSI Parameter.
     * @param request    Der HTTP Request.
     * @param properties Die Konfigurationseigenschaften.
     * @return Der erzeugte Text der SSSI.
     * @throws Exception Auf Fehler.
     */
    public String execute(final String[] parameter, final HttpRequest request, final HttpdProperties properties) throws Exception {
        // These defaults apply when fewer than six parameters are given. In the title, $1 and $2
        // become the first and last URL index of a block.
        String TitleCss = "";
        String TitleText = "URL $1 to $2";
        int MarginBottom = 0;
        int TableSpacerLeft = 0;
        int TableSpacerTop = 0;
        String CommentText = "Comment:";
        
        // The switch maps each position to one setting. Positions 2 to 4 must be integers, or
        // Integer.valueOf throws NumberFormatException.
        for (int i = 0; i < parameter.length; i++) {
            switch (i) {
                case 0:
                    TitleCss = parameter[0].trim();
                    break;
                case 1:
                    TitleText = parameter[1].trim();
                    break;
                case 2:
                    MarginBottom = Integer.valueOf(parameter[2].trim());
                    break;
                case 3:
                    TableSpacerLeft = Integer.valueOf(parameter[3].trim());
                    break;
                case 4:
                    TableSpacerTop = Integer.valueOf(parameter[4].trim());
                    break;
                case 5:
                    if (parameter[5].trim().length() > 0) {
                        CommentText = parameter[5].trim();
                    }
            }
        }
        
        // Prüfen und Einlesen der Ausgangsdaten
        executeFirst(parameter, request, properties);
        
        final String media = request.getParameterString("media");
        final PerformanceData[] performanceData = this.getPerformanceData();
        final StringBuffer sb = new StringBuffer(2048);
        int maxPages = 0;
        int currentPage;
        
        // maxPages is the largest page count of any test, so pages that only some tests reached
        // are still reported.
        for (int i = 0; i < performanceData.length; i++) {
            final int[] pages = performanceData[i].getPageBreakIndexes();
            if (pages.length > maxPages) {
                maxPages = pages.length;
            }
        }
        
        int currentIndex;
        int lastIndex;
        int testIndex;
        // blockNo counts blocks across all pages, not per page, and it drives both the page break
        // rule and the comment key.
        int blockNo = 0;
        
        sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
        
        int currentUrlIndex;
        
        // Pages run from 1 to maxPages inclusive, and the same number is passed to
        // getUrlIndexesOfPage and to the diagram URL.
        for (currentPage = 1; currentPage <= maxPages; currentPage++) {
            
            int[] urlIndexes = new int[0];
            String pageTitle = "";
            // Für alle Tests prüfen welcher am meisten Urls je Seite gebraucht hat (und nur der)
            for (testIndex = 0; testIndex < performanceData.length; testIndex++) {
                final int[] pageUrlIndexes = performanceData[testIndex].getUrlIndexesOfPage(currentPage);
                // A test that returns null for the page is skipped. An empty array is never chosen
                // because its length cannot exceed the current one, so pageUrlIndexes[0] always
                // exists when read. The strict comparison lets the earliest test win a tie.
                if (pageUrlIndexes != null) {
                    if (pageUrlIndexes.length > urlIndexes.length) {
                        urlIndexes = pageUrlIndexes;
                        pageTitle = performanceData[testIndex].getPageInfoTextOfUrl(pageUrlIndexes[0]);
                    }
                }
            }
            
            // If no test has URLs on the page, urlIndexes stays empty and the page produces no
            // output. With 13 URLs, the blocks start at positions 0 and 10.
            for (currentIndex = 0; currentIndex < urlIndexes.length; currentIndex = currentIndex + 10) {
                blockNo++;
                
                String style = " style=\"page-break-inside: avoid;\"";
                // Only the very first block of the whole report lacks page-break-before, because
                // blockNo keeps rising across pages.
                if (blockNo > 1) {
                    style = " style=\"page-break-before: always; page-break-inside: avoid;\"";
                }
                
                sb.append("<tr" + style + "><td>");
                
                // lastIndex is a position in urlIndexes, clamped to its end. For the block
                // starting at position 10 of a 13-entry list, it becomes 12.
                lastIndex = currentIndex + 10 - 1;
                if (lastIndex > urlIndexes.length - 1) {
                    lastIndex = urlIndexes.length - 1;
                }
                
                String css = "";
                if (TitleCss.length() > 0) {
                    css = " class=\"" + TitleCss + "\"";
                }
                String MarginCss = "";
                if (MarginBottom > 0) {
                    MarginCss = " style=\"margin-bottom: " + MarginBottom + "px;\"";
                }
                
                // The page title is escaped as text, while TitleText only goes through
                // htmlToUnicode. $1 and $2 are then replaced by the URL index values at the
                // block's first and last position, so indexes 40 to 49 give "URL 40 to 49".
                String title = Lib.htmlToUnicode(Lib.toHtmlText(pageTitle)) + "&#160;&#160;/&#160;&#160;" + Lib.htmlToUnicode(TitleText);
                title = Lib.replaceTextPattern(title, "$1", "" + urlIndexes[currentIndex], 0);
                title = Lib.replaceTextPattern(title, "$2", "" + urlIndexes[lastIndex], 0);
                sb.append("<div" + css + MarginCss + ">" + title + "</div>");
                
                sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>");
                
                // Graph
                sb.append("<td valign=\"top\">");
                
                // startUrlOffset is the position within the page's URL list, not a URL index. The
                // ampersands are then escaped for the HTML src attribute.
                String imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultUrlImageWeblet" + this.getKeysAsCgi() + "&startPage=" + currentPage + "&startUrlOffset=" + currentIndex;
                imgUrl = Lib.replaceTextPattern(imgUrl, "&", "&amp;", 0);
                final int width = GenericDiagram.getWidth();
                final int height = GenericDiagram.getHeight();
                sb.append("<img src=\"" + imgUrl + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\" />");
                sb.append("</td>");
                
                if (TableSpacerLeft > 0) {
                    sb.append("<td valign=\"top\"><img src=\"XXXXXX.gif\" width=\"" + TableSpacerLeft + "\" height=\"1\" alt=\"\" /></td>");
                }
                
                // Comment
                final String[] params = new String[]{CommentText, "userCommentLoadCurvesAvResponseTimeUrlDiagrams" + blockNo, "80", "13"};
                sb.append("<td valign=\"top\">");
                // The comment key ends with blockNo, so comments stay distinct even when several
                // blocks come from one page.
                sb.append(new ReportUserCommentAddSSSI().execute(params, request, properties));
                sb.append("</td>");
                
                sb.append("</tr></table>");
                
                if (TableSpacerTop > 0) {
                    sb.append("<img src=\"XXXXXX.gif\" width=\"1\" height=\"" + TableSpacerTop + "\" alt=\"\" /><br />");
                }
                
                // Table
                int urlCount = 0;
                
                sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse;\">");
                
                sb.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
                
                sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + "<b>" + "URL" + "</b>" + "</td>");
                for (testIndex = 0; testIndex < performanceData.length; testIndex++) {
                    sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + "<b>" + performanceData[testIndex].getParallelUsers() + " User" + "</b>" + "</td>");
                }
                sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + "<b>" + "Request" + "</b>" + "</td>");
                
                sb.append("</tr>");
                
                // Rows run over the numeric range from the first to the last URL index of the
                // block, while urlCount tracks the position offset inside the block.
                for (currentUrlIndex = urlIndexes[currentIndex]; currentUrlIndex <= urlIndexes[lastIndex]; currentUrlIndex++, urlCount++) {
                    
                    sb.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");
                    
                    sb.append("<td align=\"right\" class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + currentUrlIndex + "</td>");
                    
                    String info = null;
                    
                    // info stays null until some test yields a non-negative average, so the
                    // description comes from the first such test in column order.
                    for (testIndex = 0; testIndex < performanceData.length; testIndex++) {
                        String myAverage = "---";
                        
                        final int[] pageUrlIndexes = performanceData[testIndex].getUrlIndexesOfPage(currentPage);
                        if (pageUrlIndexes != null) {
                            // Each test's cell is looked up by position urlCount + currentIndex in
                            // that test's own URL list for the page. A shorter list, a missing
                            // page or a negative average all show "---".
                            if (urlCount + currentIndex < pageUrlIndexes.length) {
                                final long averageTime = performanceData[testIndex].getPerformanceDataRecord(pageUrlIndexes[urlCount + currentIndex]).getAverageTime();
                                if (averageTime >= 0) {
                                    myAverage = Lib.formatLong(averageTime);
                                    if (info == null) {
                                        info = performanceData[testIndex].getPerformanceDataRecord(pageUrlIndexes[urlCount + currentIndex]).getInfoText();
                                    }
                                }
                            }
                        }
                        
                        // Average
                        sb.append("<td align=\"right\" class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(myAverage)) + " ms</td>");
                    }
                    
                    // Info
                    if (info == null) {
                        info = "";
                    }
                    // A blank description, including the null case emptied just above, shows as
                    // "---". Any other description goes through Lib.truncateString with limit 90
                    // and marker " .." before escaping.
                    if (info.trim().length() == 0) {
                        info = "---";
                    }
                    sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(Lib.truncateString(info, 90, " .."))) + "</td>");
                    
                    sb.append("</tr>");
                }
                
                sb.append("</table>");
                
                // Screen output gets an extra 30 pixel spacer after each block's table.
                if (media.equalsIgnoreCase("screen")) {
                    sb.append("<img src=\"XXXXXX.gif\" width=\"1\" height=\"30\" alt=\"\" /><br />");
                }
                
                sb.append("</td></tr>");
            }
        }
        
        sb.append("</table>");
        
        return sb.toString();
    }
}
