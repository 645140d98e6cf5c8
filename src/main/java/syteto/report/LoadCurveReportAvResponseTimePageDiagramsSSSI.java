/*
 * Builds the HTML for the per-page average response time section of a load curve report. Optional
 * positional parameters set the styling, then executeFirst loads the test results that
 * getPerformanceData returns. The test with the most page breaks defines the page list. That list
 * is cut into blocks of ten pages, and each block becomes one row of an outer table. Each row
 * holds a title, a diagram image, a user comment box and a table with one row per page and one
 * column per test.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.GenericDiagram;

/**
 * Diagramms of the average response time per page.
 */
public class LoadCurveReportAvResponseTimePageDiagramsSSSI extends LoadCurveReportAbstractBaseSSSI implements HttpdSssiInterface {
    
    /**
     * Creates the diagrams.
     *
     * @param parameter  All SSSI parameters.
     * @param request    The HTTP request.
     * @param properties The configuration properties.
     * @return The output text of the SSSI.
     * @throws java.lang.Exception On error.
     */
    public String execute(final String[] parameter, final HttpRequest request, final HttpdProperties properties) throws Exception {
        // These defaults apply when the SSSI call passes fewer than six parameters. In the title,
        // $1 and $2 become the first and last page number of a block.
        String TitleCss = "";
        String TitleText = "Page $1 to $2";
        int MarginBottom = 0;
        int TableSpacerLeft = 0;
        int TableSpacerTop = 0;
        String CommentText = "Comment:";
        
        // Parameters are positional, so only the index decides which setting is read. Positions 2
        // to 4 go through Integer.valueOf, which throws NumberFormatException on non-numeric text.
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
                    // A blank sixth parameter keeps the default comment label.
                    if (parameter[5].trim().length() > 0) {
                        CommentText = parameter[5].trim();
                    }
            }
        }

        // Prüfen und Einlesen der Ausgangsdaten
        executeFirst(parameter, request, properties);

        String media = request.getParameterString("media");

        PerformanceData[] performanceData = this.getPerformanceData();

        StringBuffer sb = new StringBuffer(2048);

        // Only a strictly larger page count replaces the current pick, so on a tie the earliest
        // test supplies the row labels and the number of rows.
        int longestTest = 0;
        int maxPages = 0;
        for (int i = 0; i < performanceData.length; i++) {

            final int[] pages = performanceData[i].getPageBreakIndexes();
            if (pages.length > maxPages) {
                maxPages = pages.length;
                longestTest = i;
            }
        }

        int currentPage;
        int lastPage;

        sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");

        // The loop steps ten pages at a time. With 23 pages the blocks start at 1, 11 and 21, and
        // the last block is clamped to end at 23.
        for (currentPage = 1; currentPage <= maxPages; currentPage += 10) {

            String style = " style=\"page-break-inside: avoid;\"";
            // Every block after the first forces a printed page break before it, while
            // page-break-inside keeps each block together.
            if (currentPage > 1) {
                style = " style=\"page-break-before: always; page-break-inside: avoid;\"";
            }
            sb.append("<tr" + style + "><td>");

            lastPage = currentPage + 10 - 1;
            if (lastPage > maxPages) {
                lastPage = maxPages;
            }

            String css = "";
            if (TitleCss.length() > 0) {
                css = " class=\"" + TitleCss + "\"";
            }
            String MarginCss = "";
            if (MarginBottom > 0) {
                MarginCss = " style=\"margin-bottom: " + MarginBottom + "px;\"";
            }

            // The placeholders are filled in before htmlToUnicode runs on the title. For example,
            // "Page $1 to $2" becomes "Page 11 to 20" for the second block.
            String title = Lib.replaceTextPattern(TitleText, "$1", "" + currentPage, 0);
            title = Lib.replaceTextPattern(title, "$2", "" + lastPage, 0);
            sb.append("<div" + css + MarginCss + ">" + Lib.htmlToUnicode(title) + "</div>");

            sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr>");

            // Graph
            sb.append("<td valign=\"top\">");

            String imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultPageImageWeblet" + this.getKeysAsCgi() + "&startPage=" + currentPage;
            // Every ampersand is escaped so the query string stays valid inside the HTML src
            // attribute.
            imgUrl = Lib.replaceTextPattern(imgUrl, "&", "&amp;", 0);
            final int width = GenericDiagram.getWidth();
            final int height = GenericDiagram.getHeight();
            sb.append("<img src=\"" + imgUrl + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\" />");
            sb.append("</td>");

            if (TableSpacerLeft > 0) {
                sb.append("<td valign=\"top\"><img src=\"XXXXXX.gif\" width=\"" + TableSpacerLeft + "\" height=\"1\" alt=\"\" /></td>");
            }

            // Comment
            final String[] params = new String[]{CommentText, "userCommentLoadCurvesAvResponseTimePageDiagrams" + currentPage, "80", "13"};
            sb.append("<td valign=\"top\">");
            // The comment key ends with the block's first page number, so each block gets its own
            // stored comment. The other values are passed to ReportUserCommentAddSSSI as given.
            sb.append(new ReportUserCommentAddSSSI().execute(params, request, properties));
            sb.append("</td>");

            sb.append("</tr></table>");

            if (TableSpacerTop > 0) {
                sb.append("<img src=\"XXXXXX.gif\" width=\"1\" height=\"" + TableSpacerTop + "\" alt=\"\" /><br />");
            }

            // Table
            int pageCount = 0;

            final int[] pages = performanceData[longestTest].getPageBreakIndexes();

            sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse;\">");

            sb.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");

            sb.append("<td class=\"noBorderNowrap\" style=\"page-break-inside: avoid;\">&#160;</td>");

            // Col headings
            for (int i = 0; i < performanceData.length; i++) {
                sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + "<b>" + performanceData[i].getParallelUsers() + " User" + "</b>" + "</td>");
            }
            sb.append("</tr>");

            // Rows start at the zero-based index of the block's first page. They stop after ten
            // rows or at the end of the longest test's page list, so the block at page 11 covers
            // indexes 10 to 19.
            for (int currentIndex = currentPage - 1; currentIndex < pages.length; currentIndex++, pageCount++) {
                if (pageCount >= 10) {
                    break;
                }
                sb.append("<tr style=\"white-space: nowrap; page-break-inside: avoid;\">");

                // The row label is the info text of the longest test's record at that page break.
                final String headText = performanceData[longestTest].getPerformanceDataRecord(pages[currentIndex]).getInfoText();
                sb.append("<td class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(headText)) + "</td>");

                for (int i = 0; i < performanceData.length; i++) {
                    String time = "---";
                    // Each test is asked for its own page break at currentIndex + 1. A result of
                    // -1 means that test has no such page and the cell shows "---"; a negative
                    // average also shows "---".
                    final int nextPageIndex = performanceData[i].getPageBreakIndex(currentIndex + 1);
                    if (nextPageIndex != -1) {
                        final long averageTime = performanceData[i].getPageTime(nextPageIndex);
                        if (averageTime >= 0) {
                            time = Lib.formatLong(averageTime);
                        }
                    }

                    sb.append("<td align=\"right\" class=\"blackBorderSmallText\" style=\"white-space: nowrap; page-break-inside: avoid;\">" + Lib.htmlToUnicode(Lib.toHtmlText(time)) + " ms</td>");
                }

                sb.append("</tr>");
            }

            sb.append("</table>");

            // Only screen output gets an extra 30 pixel spacer between blocks; other media rely on
            // the page breaks.
            if (media.equalsIgnoreCase("screen")) {
                sb.append("<img src=\"XXXXXX.gif\" width=\"1\" height=\"30\" alt=\"\" /><br />");
            }

            sb.append("</td></tr>");
        }

        sb.append("</table>");

        return sb.toString();
    }
}
