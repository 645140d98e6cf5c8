/*
 * Serves a popup that helps pick a token number for a text-line token extractor. With no action,
 * it rebuilds the extractor from request parameters, runs it over the trimmed content lines of a
 * recorded HTTP response, and lists every token with a link numbered from 1. Following a link
 * calls the page again with action=updateParentForm, which writes the chosen number into the
 * opener's first form, submits that form and closes the popup. The data record comes from the
 * admin command by index, or from the session display list cache by displayIndex.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorItem;

public class DataRecordVarHandlerTextLineTokenWeblet implements HttpdWebletInterface{

    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
                                                throws Exception {
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("<TITLE>PRX: Extract Token Nr.</TITLE>");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", request));
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.focus();");

        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("return false;");
        response.println("}");
        response.println("// -->");
        response.println("</script>");

        // An empty action shows the token list, and "updateParentForm" (matched
        // case-insensitively) returns the selection to the opener; any other value gives a page
        // with only the head and script.
        String action = request.getParameterString("action").trim();

        if (action.equalsIgnoreCase("updateParentForm") ) {
            //
            //--- getting parameters from request ------------------------------------------------------------
            //
            int selectedToken = request.getParameterAsInt("selectedToken");

            response.println("<script type=\"text/javascript\">");
            response.println("<!--");

            // selectedToken is read as an int, so only a number is written into the script; it
            // sets the opener form's tokenNumber field before that form is submitted.
            response.println("window.opener.document.forms[0].tokenNumber.value = " + selectedToken + ";");
            response.println("window.opener.document.forms[0].submit();");

            // The popup closes itself 3000 ms after the opener's submit has been triggered.
            response.println("window.setTimeout(\"PopupWindowClose()\", 3000);");

            response.println("// -->");
            response.println("</script>");

            response.println("&nbsp;<BR>");
            response.println("&nbsp;[Window closes automatically]");

            response.println("</BODY>");
            response.println("</HTML>");

            return;
        } // if


        if (action.length() == 0 ) {
            //
            //--- getting parameters from request ------------------------------------------------------------
            //
            ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
            DisplayListCache displayListCache = new DisplayListCache();
            // The cache is loaded from the request's session before any displayIndex lookup.
            displayListCache.getFromSession(request);

            ProxyDataRecord prd = null;

            int index = request.getParameterAsInt("index");

            // An index of -1 is treated as "not given"; only then is displayIndex used. For
            // example, index=-1 with displayIndex=4 takes entry 4 of the cached display list.
            if (index != -1) {
                prd = cmd.getRecordVectorElement(index);
            } // if

            int displayIndex = request.getParameterAsInt("displayIndex");

            if (index == -1 && displayIndex != -1) {
                prd = displayListCache.get(displayIndex).getProxyDataRecord();
            } // if

            int tokenSearchPatternPosition = request.getParameterAsInt("tokenSearchPatternPosition");                 // TokenSearchPatternPosition  parameter
            // The pattern and delimiter strings arrive encoded and are decoded with decodeForCGI;
            // the integer parameters are used as they are read.
            String tokenSearchPattern = Base64Decoder.decodeForCGI(request.getParameterString("tokenSearchPattern"));  // TokenSearchPattern
            int tokenVarExtractLineOffset = request.getParameterAsInt("tokenVarExtractLineOffset");                   // TokenVarExtractLineOffset parameter
            String tokenDelimiterChars = Base64Decoder.decodeForCGI(request.getParameterString("tokenDelimiterChars"));  // TokenDelimiterChars parameter
            int tokenNumber = request.getParameterAsInt("tokenNumber");                                               // TokenNumber parameter

            TextLineTokenExtractor tokenExtractor = new TextLineTokenExtractor(prd.getHttpResponse().getTrimmedContentStringVector());
            TextLineTokenExtractorItem tokenExtractorItem = new TextLineTokenExtractorItem(tokenSearchPatternPosition, tokenSearchPattern, tokenVarExtractLineOffset, tokenDelimiterChars, tokenNumber);
            // Asks the item to keep all tokens, which getAllTokens reads below after extractTokens
            // has run over the added item.
            tokenExtractorItem.setExtractAllTokens();
            tokenExtractor.addTokenExtractorItem(tokenExtractorItem);
            tokenExtractor.extractTokens();

            response.println("<B>Help: Extract Token Nr.</B><BR>");
            response.println("&nbsp;<BR>");

            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
            response.println("<TR BGCOLOR=\"CCCCCC\">");
            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<B>Nr.</B>&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<B>Token</B> / Recorded Value&nbsp;</TD>");
            response.println("</TR>");

            String allTokens[] = tokenExtractorItem.getAllTokens();

            for (int i=0; i<allTokens.length; i++) {
                response.println("<TR BGCOLOR=\"EEEEEE\">");

                // Token numbers are 1-based: array element i=0 links selectedToken=1, matching the
                // Nr. column.
                String actionLink = request.getRequest() + "?action=updateParentForm&selectedToken=" + (i+1);
                response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"" + actionLink + "\" TITLE=\"Select Token Nr. " + (i+1) + "\"><B>" + (i+1) + "</A></B>&nbsp;</TD>");
                response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(allTokens[i]) + "&nbsp;</TD>");

                response.println("</TR>");
            } // for i

            response.println("</TABLE>");
        } // if


        // Closes the page for the token list and for an unrecognised action; the updateParentForm
        // branch writes its own closing tags before returning.
        response.println("</BODY>");
        response.println("</HTML>");
    } // execute
}
