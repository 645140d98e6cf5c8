/*
 * Renders the popup that shows one captured HTTP response body, chosen by its display index in the
 * display list kept in the session. htmlHeader writes the head, the page's JavaScript helpers and
 * the title bar; execute then builds a toolbar and an iframe, and htmlFooter closes the page. The
 * toolbar has the content size, the content subtype, links to tools, download and display, and a
 * search form for text content. The body is not rendered here: the iframe loads
 * DataRecordResponseContentIframeWeblet with the same displayIndex. The search form targets that
 * iframe by name, so a search reloads only the iframe and leaves the toolbar as it is.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class DataRecordResponseContentPopupWeblet implements HttpdWebletInterface
{
	/**
	 * Small arrow icon placed after the "HTTP Response Content" label in the toolbar.
	 */
	private static final String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties htProperties) throws Exception
	{
		ProxyDataRecord prd = null;
		
		// input
		int iDisplayIndex = httpRequest.getParameterAsInt("displayIndex");
		// The plain searchText is trimmed. If searchTextB64 is present, it replaces the plain
		// value completely and is used untrimmed after Base64 decoding.
		String sSearchText = httpRequest.getParameterString("searchText").trim();
		if (httpRequest.getParameter("searchTextB64") != null)
			// always decode for CGI
			sSearchText = Base64Decoder.decodeForCGI(httpRequest.getParameterString("searchTextB64"));			// decode base64

		// Only the value 1 turns the search on. Any other value leaves bSearchActive false, so the
		// iframe gets no search parameters.
		int iSearchActive = httpRequest.getParameterAsInt("searchActive");
		boolean bSearchActive;
		boolean bSearchFound = false;
		bSearchActive = iSearchActive == 1;
		
        // access the object via "Display Index" in "Display List" which is stored in session
        // the object index is the display index which the calling page knows and uses also for navigation 
        DisplayListCache dlc = new DisplayListCache();
        // The display list is read from the session, so the index refers to the list the calling
        // page showed and navigates with, not to the raw record vector.
        dlc.getFromSession(httpRequest);
        prd = dlc.get(iDisplayIndex).getProxyDataRecord();

        syteto.proxysniffer.HttpResponse httpResponsePrd = prd.getHttpResponse();
		
		// header
		htmlHeader(httpRequest, httpResponse, iDisplayIndex);
		// The content type may be null. Every use below checks for null first, and the length is
		// shown whatever the type.
		String sContentType = httpResponsePrd.getContentType();
		int iContentLength = httpResponsePrd.getContentLength();
		
		// Display OVERALL Table
		httpResponse.print("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100% HEIGHT=98%>\r\n");

		// display toolbar line
		httpResponse.print("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"><TD NOWRAP COLSPAN=2>");

		// Nested table for the toolbar: a left cell with labels and tool links, a spacer cell,
		// then a cell with the search form.
		httpResponse.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>\r\n");
		httpResponse.print("<TR><TD NOWRAP>&nbsp;");
		httpResponse.print("<B>HTTP Response Content</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>");

    	httpResponse.print("&nbsp;&nbsp;&nbsp;&nbsp;<B>" + Lib.formatInt(iContentLength) + " Bytes" + "</B>");

		// display content type
		if (sContentType != null)
		{
			// Only the subtype is shown. For example, "text/html; charset=utf-8" splits on "/"
			// into "text" and "html; charset=utf-8", and the second token is printed. A type
			// without a slash is printed whole. With more than one slash, everything after the
			// second token is dropped.
			StringTokenizer st = new StringTokenizer(sContentType, "/");
			if (st.countTokens() == 1)
			{
	    		httpResponse.print("&nbsp;<B>" + Lib.toHtmlText(sContentType, false) + "</B>");
			}
			else
			{
	    		st.nextToken();        // skip main type
	    		// get content type token
	    		httpResponse.print("&nbsp;<B>" + Lib.toHtmlText(st.nextToken(), false) + "</B>");
			}
		}
		
		// text extraction tool
		if (httpResponsePrd.isAsciiContent())
		{
			// The extraction tool is offered only for ASCII content, because it works on text
			// lines selected in the iframe.
			String sVarHandlerUrl = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet" + "?action=extractVarMenu" + "&varExtractorType=21" + "&displayIndex=" + iDisplayIndex;
			// onClick runs before the link loads the var handler menu into the frame named
			// DataRecordVarHandlerIframe, so the selected text is captured while it is still
			// selected.
			httpResponse.print("&nbsp;<A HREF=\"" + sVarHandlerUrl + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Var from Text Line Pattern\" onClick=\"getResponseContentPopupSelectedText()\"></A>&nbsp;");
		}
		
		// modify response verification tool
		httpResponse.print("&nbsp;&nbsp;<A HREF=\"javascript:PopupModifyContentTest('?id=" + prd.getId() + "&displayIndex=" + iDisplayIndex + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallCompilerIcon12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Modify Response Verification\"></A>&nbsp;");

		// Download & Display link
    	httpResponse.print("&nbsp;&nbsp;&nbsp;<A HREF=\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?displayIndex=" + iDisplayIndex + "&download=1\" TITLE=\"Download Response Content\"><B>Download</B></A>");
		// check for HTML pages so it makes sense to display
		if ((sContentType != null) && sContentType.toLowerCase().startsWith("text/html"))
		{
			// The window name includes the display index, so each item opens its own browser
			// window. Clicking the same item again reuses that window.
			String sDispWebWName = "dispWebIndex" + iDisplayIndex;
			// download=0 asks the content weblet to show the body inline, while the Download link
			// above passes download=1.
			String sDispWebUrl = "javascript:PopupDisplayHtmlResponseContentInWebBrowser('?displayIndex=" + iDisplayIndex + "&download=0'," + "'" + sDispWebWName + "'" + ")";
			httpResponse.print("&nbsp;&nbsp;&nbsp;<A HREF=\"" + sDispWebUrl + "\" TITLE=\"Display Response Content in Web Browser\"><B>Display</B></A>");
		}
		httpResponse.print("&nbsp;</TD><TD NOWRAP>");

		// Transparent spacer that keeps 30 pixels between the tool links and the search form.
		httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD><TD NOWRAP>");

		// Display SEARCH FORM
		if (httpResponsePrd.isAsciiContent())
		{

			// The GET form targets the iframe's NAME, so only the iframe is reloaded with the new
			// searchText. The hidden searchActive=1 makes the iframe page jump to its found or
			// not-found anchor.
			httpResponse.print("<FORM style=\"display: inline\" method=\"GET\" TARGET=\"DataRecordResponseContentIframe\" action=\"/syteto/webadmininterface/DataRecordResponseContentIframeWeblet\">");
			httpResponse.print("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + iDisplayIndex + "\">");
			httpResponse.print("<INPUT TYPE=HIDDEN NAME=\"searchActive\" VALUE=\"1\">");
			
			httpResponse.print("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
			httpResponse.print("<TR>");
			// The echoed search text is HTML-escaped so that quotes or angle brackets cannot break
			// the value attribute.
			httpResponse.print("<TD NOWRAP class=\"ctrCnt\"><input type=\"text\" size=\"20\" name=\"searchText\" maxlength=\"512\" value=\"" + Lib.toHtmlText(sSearchText, false) + "\" class=\"ctrCnt\"></TD>");
			httpResponse.print("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
			httpResponse.print("<TD NOWRAP class=\"ctrCnt\"><INPUT TYPE=\"SUBMIT\" VALUE=\"search\" class=\"sub\" style=\"color:red; font-weight:bold\"></TD>");
			httpResponse.print("</TR>");
			httpResponse.print("</TABLE>");

			httpResponse.print("</FORM>");
		}
		// dummy content
		else
		{
    		// Non-text content gets no search form; a non-breaking space keeps the table cell from
    		// being empty.
    		httpResponse.print("&nbsp;");
		}

		// Closes the nested toolbar table.
		httpResponse.print("</TD></TR></TABLE>\r\n");
		
		// Closes the outer toolbar row; the next row holds the content iframe.
		httpResponse.print("</TD></TR>\r\n");			// end toolbar line, begin response content box
		
		// display response data
		httpResponse.print("<TR><TD HEIGHT=99% VALIGN=TOP>\r\n");
		
		// embed iframe
		String sIframeUrl = "/syteto/webadmininterface/DataRecordResponseContentIframeWeblet?displayIndex=" + iDisplayIndex;
		// Search parameters go into the first iframe URL only when a search is active and the text
		// is not empty. The text is URL-encoded in ISO-8859-1 to match the charset the pages
		// declare.
		if (bSearchActive && (sSearchText.length() > 0))
			sIframeUrl = sIframeUrl + "&searchActive=1&searchText=" + URLEncoder.encode(sSearchText, "ISO-8859-1");
		String sIframeHeight = "90%";
		String sIframeWidth = "100%";
		// This NAME is the target of the search form and the name the selection script reads from,
		// so all of them must stay the same.
		httpResponse.print("<IFRAME SRC=\"" + sIframeUrl + "\" WIDTH=\"" + sIframeWidth + "\" HEIGHT=\"" + sIframeHeight + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"DataRecordResponseContentIframe\"></IFRAME>\r\n");

		
		httpResponse.print("</TD></TR>\r\n");
		
		// HTML tail
		httpResponse.print("</TABLE>\r\n");
		// Closes the BODY and HTML that htmlHeader opened.
		htmlFooter(httpResponse);
	}


	// display formated header for popup window
	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, int iIndex) throws IOException
	{
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		// EXPIRES 0 tells the browser not to serve this popup from its cache.
		httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		// iIndex is the display index, so the title matches the item number the user clicked in
		// the list.
		httpResponse.println("<TITLE>PRX: Item " + iIndex + ": HTTP Response Content</TITLE>");
		
		httpResponse.println("<STYLE TYPE=\"text/css\">");
		httpResponse.println("<!--");
		httpResponse.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
		httpResponse.println(".ctrCnt { font-size: 8pt; font-family: Arial, Helvetica; }");
		httpResponse.println(".sub { width:60px; font-size: 8pt; font-family: Arial, Helvetica; }");
		httpResponse.println("//-->");
		httpResponse.println("</STYLE>");

		httpResponse.println("</HEAD>");
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));

		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!--");
		// Brings the popup to the front when it is reused for another item.
		httpResponse.println("window.focus();");

		// window manipulation
		httpResponse.println("function PopupWindowAboutProxySniffer() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupHelp() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		
		httpResponse.println("function PopupNotImplemented() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupWindowClose() {");
		// Gives focus back to the opening window only if it still exists, then closes the popup.
		// Returning false stops the javascript: link from navigating.
		httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		httpResponse.println("window.close();");
		httpResponse.println("return false;");
		httpResponse.println("}");

		httpResponse.println("");
		// Opens the content weblet with the given query string in the named window, so each item
		// reuses its own window.
		httpResponse.println("function PopupDisplayHtmlResponseContentInWebBrowser(params, target) {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/GetDataRecordBinaryContentWeblet\" + params, target, \"width=600,height=600,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		// The query string carries the record id and display index that were written into the
		// toolbar link in execute.
		httpResponse.println("function PopupModifyContentTest(params) {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=720,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");
		
		// iframe popup text extraction
    	httpResponse.println("function getResponseContentPopupSelectedText()\t\t// big hack: transfer selected text from content popup to serach text input field in var handler");
    	httpResponse.println("{");
    	httpResponse.println("  dval = '';");
    	httpResponse.println("");
    	// alt. exits - mozilla has highest priority 
    	httpResponse.println("  if (DataRecordResponseContentIframe.window.getSelection) dval = DataRecordResponseContentIframe.window.getSelection();");
    	httpResponse.println("  else if (DataRecordResponseContentIframe.document.getSelection) dval = DataRecordResponseContentIframe.document.getSelection();");
    	httpResponse.println("    else if (DataRecordResponseContentIframe.document.selection) dval = DataRecordResponseContentIframe.document.selection.createRange().text;");
    	httpResponse.println("");
    	httpResponse.println("  if (dval)");
    	httpResponse.println("  {");
    	httpResponse.println("\t  if (dval != '')");
    	// The 2000 ms delay writes the value after the link has loaded the var handler page into
    	// that frame. A value written earlier would be lost when the page replaced the frame.
    	httpResponse.println("\t  \twindow.setTimeout(\"window.opener.DataRecordVarHandlerIframe.document.selectCgiForm.tokenSearchPattern.value = dval; window.opener.DataRecordVarHandlerIframe.focus()\", 2000);");
    	httpResponse.println("  }");
    	httpResponse.println("}");

		httpResponse.println("");
		httpResponse.println("");
		httpResponse.println("// -->");
		httpResponse.println("</script>");

		// header links, window options
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		// Logo link that opens the About popup defined in the script above.
		httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		
		httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		
		// Visible heading with the same display index as the title.
		httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Item " + iIndex + ": HTTP Response Content</B></FONT></TD>");

		
		httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		httpResponse.println("<TR>");
		// Close button that calls PopupWindowClose, so closing also gives focus back to the
		// opener.
		httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		
		httpResponse.println("</TR>");
		// Two-pixel spacer row between the close icon and its label.
		httpResponse.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");			// spacer line
		httpResponse.println("<TR>");
		httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");

		httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		
		httpResponse.println("</TR>");
		httpResponse.println("</TABLE>");

		httpResponse.println("</TD>");
		httpResponse.println("</TR></TABLE>");
		
		httpResponse.println("<HR SIZE=1>");
		// alignment
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");				// alignment to header lines
	}

	// display footer for popup window
	private void htmlFooter(HttpResponse httpResponse)
	{
		// Must be called last, after execute has closed the outer table.
		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");
	}
	
	
	
}
