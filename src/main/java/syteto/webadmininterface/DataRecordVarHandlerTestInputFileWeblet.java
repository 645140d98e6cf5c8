/*
 * Renders an HTML page that checks how a text-file variable source splits its input file into
 * columns. It looks up the source named by a Base64-encoded key through the admin command,
 * resolves the file name against the user's current project directory, and opens the file with a
 * sequential or a random line reader chosen by the source's line order. The page then prints a
 * header that maps columns 1 to 100 to input-file extractor variable names, followed by up to 20
 * parsed lines. execute returns early with an error block when the source, the path or the file
 * content is unusable, and every page it writes is wrapped by htmlHeader and htmlFooter. An opened
 * reader is closed in a finally block.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.AbstractInputFileReader;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.VarInputFileReader;
import syteto.utils.VarRandomInputFileReader;

import java.io.File;
import java.io.IOException;

public class DataRecordVarHandlerTestInputFileWeblet implements HttpdWebletInterface{
    /**
     * Fallback base directory for input files, used only when the web user context has no current
     * project directory; it is computed once when the class loads.
     */
    private final static String TOP_DIR = WebAdmin.getMyTestsPath();

    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
                                                throws Exception {
        // Each request builds its own admin command, and both the var handler and the var source
        // handler come from it; the var handler is used later to select extractors for the same
        // source key.
        ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
        ProxySnifferVarHandler varHandler = cmd.getVarHandler();
        ProxySnifferVarSourceHandler varSourceHandler = cmd.getVarSourceHandler();

        ProxySnifferVarSourceTextfile srcTextfile = null;

        // Optional parameter; when it is absent, srcTextfile stays null and the page shows the
        // "not longer valid" error after the header.
        String uniqueKeyB64 = request.getParameter("uniqueKeyB64");

        if (uniqueKeyB64 != null) {
            //
            // Decode uniqueKeyB64 parameter
            //
            String uniqueKey = new Base64Decoder(uniqueKeyB64, true).processString();

            // The looked-up source is cast to the text-file type, so the key must name a text-file
            // variable source; a null lookup result leaves srcTextfile null.
            srcTextfile = (ProxySnifferVarSourceTextfile)varSourceHandler.getVarSource(uniqueKey);
        }

        // The header is written before any check so that every error page still has the toolbar,
        // the JavaScript popup functions and a Refresh link that keeps the key.
        htmlHeader(request, response, uniqueKeyB64);

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

        // Covers both a missing uniqueKeyB64 parameter and a key that does not resolve to a
        // source.
        if (srcTextfile == null) {
            response.println("<FONT COLOR=RED><B>Error: input file definition not longer valid.</B></FONT>");
            htmlFooter(response);
            return;
        } // if

        String filename = srcTextfile.getFilename();

        // Any name containing the platform path-list separator or the file separator takes this
        // branch, so on a system using '/' even "data/users.txt" is rejected; only bare file names
        // reach the reader.
        boolean isAbsPath = (filename.indexOf(File.pathSeparator) != -1) || (filename.indexOf(File.separator) != -1);
        if (isAbsPath) {
            //
            //--- absolute file paths are not supported --------------------------------------------
            //

            response.println("<FONT COLOR=RED><B>Error: absolute file paths for input files are not supported:</B></FONT> <B>" + filename + "</B><P>");

            response.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>");

            response.println("<TR BGCOLOR=\"#CCCCCC\">");

            response.println("<TD NOWRAP ALIGN=" + "CENTER" + ">");
            response.println("<A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Project Navigator\"></A>");
            response.println("<SPAN CLASS=\"icontext\"><BR>Project<BR>Navigator</SPAN>");
            response.println("</TD>");

            response.println("<TD NOWRAP>");
            // This block shows the full current project directory, while the unreadable-file block
            // below shows the short path.
            response.println("&nbsp;&nbsp;<B>Current Project Navigator Directory</B>: " + WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory() + "<BR>&nbsp;&nbsp;<FONT COLOR=RED><B>Error: absolute file paths for input files are not supported</B></FONT><BR>");
            response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP>&nbsp;&nbsp;You may copy an existing file to the current Project Navigator directory or you may create a new file inside Project Navigator by using this icon:&nbsp;</TD><TD NOWRAP><A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileNew.gif\" WIDTH=20 HEIGT=20 BORDER=0 ALT=\"\"></A></TD></TR></TABLE>");
            response.println("</TD>");

            response.println("</TR>");

            response.println("</TABLE><P>&nbsp;<BR>");

            htmlFooter(response);
            return;
        } // if
        //
        //--- end of absolute file path check ----------------------------------------------------
        //

        //
        //--- relative file path only --------------------------------------------------------------
        //
        String topdir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
        // With no project directory selected in the user context, bare names are resolved under
        // TOP_DIR.
        if (topdir == null) {
            topdir = TOP_DIR;
        } // if

        // Example: topdir "/tests/proj" and filename "users.txt" give "/tests/proj/users.txt" on a
        // system using '/'.
        String fullpath = topdir + File.separator + filename;
        // canRead is false both for a missing file and for a file the server process cannot read,
        // so both cases show the same error block.
        if (!(new File(fullpath)).canRead()) {
            response.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>");

            response.println("<TR BGCOLOR=\"#CCCCCC\">");

            response.println("<TD NOWRAP ALIGN=" + "CENTER" + ">");
            response.println("<A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Project Navigator\"></A>");
            response.println("<SPAN CLASS=\"icontext\"><BR>Project<BR>Navigator</SPAN>");
            response.println("</TD>");

            response.println("<TD NOWRAP>");
            response.println("&nbsp;&nbsp;<B>Current Project Navigator Directory</B>: " + WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectoryShortPath() + "<BR>&nbsp;&nbsp;<FONT COLOR=RED><B>Error: unable to open file " + fullpath + " in current Project Navigator directory</B></FONT><BR>");
            response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP>&nbsp;&nbsp;You may use a text editor or the Project Navigator to create a new input file: </TD><TD NOWRAP><A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileNew.gif\" WIDTH=20 HEIGT=20 BORDER=0 ALT=\"\"></A></TD></TR></TABLE>");
            response.println("</TD>");

            response.println("</TR>");

            response.println("</TABLE><P>&nbsp;<BR>");

            htmlFooter(response);
            return;
        } // if
        //
        //--- end of relative file path check ----------------------------------------------------
        //
        //
        //--- open and test input file -----------------------------------------------------------
        //
        AbstractInputFileReader ifr = null;
        // The outer try exists so the finally block closes whichever reader was opened, on the
        // early return for an empty file, on normal completion and on exceptions thrown from the
        // row loop.
        try {

        // Line order 1 selects the sequential VarInputFileReader and 2 selects
        // VarRandomInputFileReader; both get the same comment tag, delimiter and EOF action from
        // the source.
        if (srcTextfile.getLineOrder() == 1) {
            //
            // Open the input file with the Variable Input File Reader
            //
            VarInputFileReader vifr = new VarInputFileReader(fullpath,
                        srcTextfile.getCommentTag(),                      // comment line marker
                        srcTextfile.getVarDelimiter(), // delimiter string
                        srcTextfile.getEofAction());

                // The trim setting affects the quoted values shown in the table, so the page
                // reflects how the source is configured.
                vifr.setTrimValues(srcTextfile.trimExtractedVars());

                // ifr is assigned only after setTrimValues, so the shared reader is fully
                // configured before the first getNextLine.
                ifr = vifr;
        } // if

        // This is a separate if rather than else-if; because 1 and 2 are distinct values, at most
        // one reader is created.
        if (srcTextfile.getLineOrder() == 2) {
            //
            // Open the input file with the Variable Random Input File Reader
            //
            VarRandomInputFileReader rifr = new VarRandomInputFileReader(fullpath,
                        srcTextfile.getCommentTag(),                      // comment line marker
                        srcTextfile.getVarDelimiter(), // delimiter string
                        srcTextfile.getEofAction());

                rifr.setTrimValues(srcTextfile.trimExtractedVars());

                ifr = rifr;
        } // if

        //
        // Get a vector of vars and extractors for this test input file
        //
        varHandler.selectVarsAndExtractors(srcTextfile.getUniqueKey());

        // Read immediately after the selection above, which is keyed by this source's unique key;
        // the two calls must stay in this order.
        ProxySnifferVarExtractorDataInstance[] selectedVarExtrs = varHandler.getSelectedVarExtractors();

        //
        // Test if the input file contains at least one valid input line
        //
        boolean isNextLineRead = false;
        // Only the first read is wrapped, so an IOException here counts the same as a file without
        // a valid line; reads inside the row loop are not wrapped and propagate out of execute
        // after the finally block closes the reader.
        try {
            isNextLineRead = ifr.getNextLine();
        } catch (IOException ex) {
            isNextLineRead =  false;
        } // try

        // Reached when the first read finds no line or fails; the page ends here and the finally
        // block still closes the reader.
        if (!isNextLineRead) {
            //
            // No valid lines in input file - file empty ?
            //
            response.println("<B><FONT COLOR=\"RED\">No valid lines in input file - file empty ?</FONT></B>");

            htmlFooter(response);
            return;
        } else {
            //
            // Show a table with the results
            //
            int lineCtr = 0;

            response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");

            // COLSPAN=100 spans the 100 column cells printed in each header and data row below.
            response.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD COLSPAN=100 NOWRAP><B>Input File: " + srcTextfile.getFilename() + "</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Project Navigator Path = " + fullpath + "</TD></TR>");
            response.print("<TR BGCOLOR=\"#CCCCCC\">");

            //
            //--- loop thru all columns ------------------------------------------------------------
            //
            for (int col=1; col<=100; col++) {
                //
                //--- check if there is an input file extractor for this column --------------------
                //
                boolean isExtrInCol = false;

                // For each of the 100 columns, every selected extractor is checked, so the header
                // costs 100 times the extractor count comparisons.
                for(int extrIndex=0; extrIndex < selectedVarExtrs.length; extrIndex++) {
                    //
                    //--- get the current extractor ------------------------------------------------
                    //
                    ProxySnifferVarExtractorDataInstance extrInstance =  selectedVarExtrs[extrIndex];

                    //
                    //--- check if this is a input file extractor and if it extracts this column ----
                    //
                    if (extrInstance.getExtractorType() == 30) {
                        // The cast is made only for extractors whose type code is 30, so it relies
                        // on that code being carried by ProxySnifferVarExtractorInputFile
                        // instances.
                        ProxySnifferVarExtractorInputFile inpFileExtr = (ProxySnifferVarExtractorInputFile)extrInstance;

                        // Extractor columns are compared with the 1-based loop counter; an
                        // extractor with column 3 labels the third cell, for example "3:
                        // userName".
                        if (inpFileExtr.getLineColumn() == col) {
                            //
                            // it does !
                            //

                            isExtrInCol = true;

                            response.print("<TD NOWRAP>" + col + ": <B>" + Lib.toHtmlText(inpFileExtr.getVarName()) + "</B></TD>");
                        } // if
                    } // if
                } // for extrIndex

                // Columns without an input-file extractor are still printed as "---", which keeps
                // the header aligned with the 100 data cells of each row.
                if (!isExtrInCol) {
                    response.print("<TD NOWRAP>" + col + ": ---</TD>");
                } // if
            } // for col

            response.println("</TR>");

            // Prints at most 20 data rows. lineCtr counts the rows already printed, and the next
            // line is fetched at the bottom, so the loop test always sees the latest read. For
            // example, a 25-line file stops after 20 rows with isNextLineRead still true.
            for (;isNextLineRead && lineCtr < 20;) {
                response.print("<TR BGCOLOR=\"#EEEEEE\">");

                for (int col=1; col<=100; col++) {
                    response.print("<TD NOWRAP>");

                    String lineVar = null;
                    // Any RuntimeException from getLineVar for a column is treated like a null
                    // value and shown as "[null]".
                    try {
                        lineVar = ifr.getLineVar(col);
                    } catch (RuntimeException ex) {
                        lineVar = null;
                    } // try

                    if (lineVar != null) {
                        // The value is wrapped in blue quotes so that leading or trailing spaces
                        // stay visible, which shows the effect of the trim setting.
                        response.println("<FONT COLOR=\"BLUE\">'</FONT>" + Lib.toHtmlText(lineVar) + "<FONT COLOR=\"BLUE\">'</FONT>");
                    } else {
                        response.println("[null]");
                    } // if

                    response.print("</TD>");
                } // for col

                response.println("</TR>");

                // file scope 3: global input file
                if (srcTextfile.getFileScope() == 3) {
                    //
                    // exit the loop immediatelly for global input files
                    //
                    break;
                } // if

                // Incremented after the global-scope break, so a global input file shows exactly
                // one row.
                lineCtr++;

                // Fetched after the counter so that the loop test uses this read; an IOException
                // here is not caught.
                isNextLineRead = ifr.getNextLine();
            } // for

            response.println("</TABLE>");

            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

            // Global scope reports the one-line limit; other scopes report why the rows stopped,
            // followed by the line order, trim and EOF settings.
            if (srcTextfile.getFileScope() == 3) {
                //
                // we only allow one input line for global input files
                //
                response.println("[only one input line supported for global input files]<BR>");
            } else {
                // A file with exactly 20 lines prints "[EOF]", because the read after row 20 finds
                // nothing; a 21-line file prints the 20-line message instead.
                if (!isNextLineRead) {
                    response.print("[EOF]&nbsp;&nbsp;&nbsp;");
                } else {
                    response.print("[first 20 input lines tested]&nbsp;&nbsp;&nbsp;");
                } // if

                response.print("line order = " + srcTextfile.getLineOrderText() + "&nbsp;&nbsp;&nbsp;");

                response.print("trim values = " + srcTextfile.trimExtractedVars() + "&nbsp;&nbsp;&nbsp;");

                response.print("EOF action = " + srcTextfile.getEofActionText());

                response.println("<BR>");
            } // if
        } // if

        // The footer is written inside the try, so the reader is closed only after the page body
        // is complete.
        htmlFooter(response);
        } finally {
            // ifr is null when no reader was constructed, for example when a reader constructor
            // threw.
            if (ifr != null) {
                ifr.close();
            } // if
        } // try
    } // execute

    /**
     * Writes the page head, the popup JavaScript functions and the toolbar table. A non-null
     * uniqueKeyB64 is HTML-escaped and appended to the Refresh link, so a reload checks the same
     * source again; with a null key the link is the bare request path.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response, String uniqueKeyB64) throws IOException {
        String selectedTokenStr = "";

        if (uniqueKeyB64 != null) {
          selectedTokenStr = "?uniqueKeyB64=" + Lib.toHtmlText(uniqueKeyB64);
        } // if

        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Var Handler - Verify Input File Parsing</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // The BODY opening tag is built from these link colours and the request; htmlFooter closes
        // it.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.focus();");

        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarHandlerTestInputFile.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        response.println("");
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("return false;");
        response.println("}");
        // Defined here because the error blocks in execute link to
        // PopupWindowDirectoryNavigator('').
        response.println("function PopupWindowDirectoryNavigator(params) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\" + params, \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("// -->");
        response.println("</script>");

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");

        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

        response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Var Handler - Verify Input File Parsing</SPAN></TD>");

        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");

        response.println("<TD ALIGN=" + "CENTER" + "><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

        response.println("<TD ALIGN=" + "CENTER" + "><A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Project Navigator\"></A></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

        response.println("<TD ALIGN=" + "CENTER" + "><A HREF=\"" + request.getRequest() + selectedTokenStr + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

        response.println("<TD ALIGN=" + "CENTER" + "><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

        response.println("</TR>");

        // COLSPAN=8 matches the eight cells of each toolbar row, which are four icons and four
        // spacers.
        response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

        response.println("<TR>");

        response.println("<TD ALIGN=" + "CENTER" + "><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

        response.println("<TD ALIGN=" + "CENTER" + "><SPAN CLASS=\"icontext\">Project<BR>Navigator</SPAN></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");

        response.println("<TD ALIGN=" + "CENTER" + "><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

        response.println("<TD ALIGN=" + "CENTER" + "><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

        response.println("</TR>");
        response.println("</TABLE>");

        response.println("</TD>");

        response.println("</TR></TABLE>");

        response.println("<HR SIZE=1>");
    } // htmlHeader

    /**
     * Closes the BODY and HTML opened by htmlHeader; execute calls it on every path that returns
     * after the header is written.
     */
    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    } // htmlFooter
}
