package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;
import java.net.URLEncoder;

// Renders HTML fragments for the var handler pages: error, warning and help messages
// and the small helpers that build image and link markup.
public class DataRecordVarHandlerIframeWeblet
implements HttpdWebletInterface {
    // Shown when a var should be assigned but no (or not enough) vars are defined yet.
    private void displayErrorNotEnoughVarsDefind(HttpRequest request, HttpResponse response, int requiredVars, int index, int displayIndex) {
        String amountText = "no";
        if (requiredVars > 1) {
            amountText = "not enough";
        }
        String requestPath = escapeAttr(request.getRequest());
        String backUrl = requestPath + "?index=" + index + "&displayIndex=" + displayIndex;
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR>");
        response.println("<TD NOWRAP WIDTH=100%><B><FONT COLOR=\"RED\">Input Error: unable to assign var</FONT></B></TD>");
        response.println("<TD ALIGN=RIGHT><A HREF=\"" + backUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
        response.println("<TD>&nbsp;</TD>");
        response.println("</TR><TR>");
        response.println("<TD NOWRAP COLSPAN=3><B>Currently there are " + amountText + " variables<BR>defined.</B></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.print("<SPAN class=\"smallFormText\">");
        response.print("<B>Hint:</B> Variables <B>must first be extracted or defined</B>.<BR>");
        response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.print("Variables can be extracted or defined:<BR>");
        String userInputUrl = requestPath + "?displayIndex=" + displayIndex + "&action=askUserInputField";
        String inputFileUrl = requestPath + "?displayIndex=" + displayIndex + "&action=setInputFile";
        String newVarUrl = requestPath + "?displayIndex=" + displayIndex + "&action=askCreateNewVar";
        String varFinderUrl = "javascript:PopupWindowVarFinder()";
        String searchUrl = "javascript:PopupWindowSearchInsideRecordedData()";
        String pluginUrl = requestPath + "?displayIndex=" + displayIndex + "&action=askLoadtestPlugin";
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + userInputUrl + "\" class=\"smallFormText\">User Input Fields</A>.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + inputFileUrl + "\" class=\"smallFormText\">Input Files</A> and extracting variables from the data lines.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by defining <A HREF=\"" + newVarUrl + "\" class=\"smallFormText\">Stand Alone Variables</A> with an initial value.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by extracting values from the response of a previous URL call - by clicking on a var extract icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12>. Note: to detect the first occurrence of a session-var - for example an order number - you can use the <A HREF=\"" + varFinderUrl + "\" class=\"smallFormText\">Var Finder</A> menu or the <A HREF=\"" + searchUrl + "\" class=\"smallFormText\">Search Overall</A> menu.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + pluginUrl + "\" class=\"smallFormText\">Load Test Plug-Ins</A> which contain plug-in output parameter.</TD></TR>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");
        response.println("<B>After that</B>, variables can be assigned to URL calls by clicking on a var assign icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12>.");
        response.print("</SPAN>");
    }
    private static String allParamsToCGI(HttpRequest request) {
        StringBuffer ret = new StringBuffer();
        String paramNames[] = request.getParameterNames();
        for (int i = 0; i < paramNames.length; i++) {
            if (ret.length() == 0) {
                ret.append("?");
            } else {
                ret.append("&");
            }
            ret.append(paramNames[i]);
            ret.append("=");
            ret.append(URLEncoder.encode(request.getParameterString(paramNames[i])));
        }
        return(ret.toString());
    }
    private static String escapeAttr(String s) {
        return(String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    private static String nullToBlank(String s) {
        if (s == null) {
            return("");
        } 
        return(s);
    }
    private static String checked(boolean b) {
        if (b) {
            return(" CHECKED");
        }
        return("");
    }
    private static String selected(boolean b) {
        if (b) {
            return(" SELECTED");
        }
        return("");
    }
    private static String xxxImg(int width, int height) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">");
    }
    private static String arrowBlackLeftImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowBlueLeftImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowBlueLeftImg(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String arrowBlackRightImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowRedRightImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowRedRightImg(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String deleteVarImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Var\"></A>");
    }
    private static String deleteFileImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Input File Declaration\"></A>");
    }
    private static String deleteUserInputImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete User Input Field\"></A>");
    }
    private static String deleteLoadtestPluginImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Load Test Plug-in\"></A>");
    }
    private static String varExtractDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Extract Details\"></A>");
    }
    private static String varAssignDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Assign Details\"></A>");
    }
    private static String fileDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Input File Properties\"></A>");
    }
    private static String userInputDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify User Input Field\"></A>");
    }
    private static String loadtestPluginDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Load Test Plugin\"></A>");
    }
    private static String fileTestIcon(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Verify Input File Parsing\"></A>");
    }
    private static String smallDelete(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String varIcon(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String varIconExtract(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static void displayVarHandlerInputError(HttpRequest request, HttpResponse response, String errStr, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> " + errStr + "<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerUnusedVar(HttpRequest request, HttpResponse response){
        response.println("<B><FONT COLOR=RED>Var Handler Warning - Unused Var:</B></FONT><BR>var never extracted and never assigned.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerWrongAssignerOrder(HttpRequest request, HttpResponse response){
        response.println("<B><FONT COLOR=RED>Warning - Invalid Var Handler Usage:</B></FONT><BR>var assigned before extracted. Please correct this situation.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerHasOnlyAssigner(HttpRequest request, HttpResponse response){
        response.println("<B><FONT COLOR=RED>Warning - Invalid Var Handler Usage:</B></FONT><BR>var assigned but never extracted. Please correct this situation.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerDupScopeException(HttpRequest request, HttpResponse response, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerNoVarNameError(HttpRequest request, HttpResponse response, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> var name required.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerInvNameException(HttpRequest request, HttpResponse response, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
        response.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
        response.println("Please choose another var name.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerKeywordException(HttpRequest request, HttpResponse response, String keyword, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> \"<FONT COLOR=\"blue\"><B>" + keyword + "</B></FONT>\" is a reserved keyword.<BR>&nbsp;<BR>");
        response.println("Please choose another var name.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerInvalidInitialValueTypeError(HttpRequest request, HttpResponse response, int scope, int initialValueType) {
        response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> initial value<BR>");
        response.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>");
        response.println("not supported for <B>[" + ProxySnifferVar.scopeToString(scope) + " var]</B><BR>&nbsp;<BR>");
        displayVarHandlerInvalidInitialValueTypeInfo(response);
        response.println("&nbsp;<BR>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
        // the request value is escaped before it is echoed into the attribute
        String javaVarName = String.valueOf(request.getParameterString("javaVarName")).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + javaVarName + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
}
