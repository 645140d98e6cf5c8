/*
 * Serves a popup that lists the Var Handler's variables as "{$name}" placeholders for response
 * content tests. It fetches the variables from the proxy-sniffer admin server, orders them with
 * sortByName and renders one row per variable. Clicking a placeholder calls this weblet again with
 * action=setParentField. That request returns only a script that writes the placeholder into the
 * opener's form field named by parentTargetField, then closes the popup after 2.5 s. displayIndex
 * and parentTargetField are passed through each link, so the second request knows where to write.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;

public class PopupModifyContentTestDisplayVarWeblet implements HttpdWebletInterface {
	
	/**
	* called by initialized base class - you have to put your stuff in this method
	*/
	public void execute( HttpRequest request, HttpResponse response, HttpdProperties properties ) throws Exception {
		
		// The head and scripts are written before any parameter is read, so both the list view and
		// the setParentField reply share them.
		response.println( "<HTML>" );	
		response.println( "<HEAD>" );
		response.println( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">" );
		response.println( "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">" );
		response.println( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">" );
		response.println( "<TITLE>PRX: List Variables</TITLE>" );
		response.println( "</HEAD>" );
		response.println( SssiGetHtmlBody.htmlBody( "LINK=\"#0000FF\" VLINK=\"#0000FF\"", request ) );
		
		response.println( "<script type=\"text/javascript\">" );
		response.println( "<!--" );
	
		response.println( "window.focus();" );
		response.println( "function PopupWindowClose() {" );
		response.println( "if (window.opener && !window.opener.closed) window.opener.focus();" );
		response.println( "window.close();" );
		response.println( "return false;" );
		response.println( "}" );
		
		// Opens the record details page with a query string the caller builds; the hint near the
		// end passes "?displayIndex=..." here.
		response.println( "function PopupWindowItemDetails(params) {" );
		response.println( "F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1100,height=830,resizable=yes,scrollbars=yes\");" );
		response.println( "}" );
		
		response.println( "function PopupWindowSearchInsideRecordedData() {" );
		response.println( "F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\", \"SearchInsideRecordedData\", \"width=780,height=450,resizable=yes,scrollbars=yes\");" );
		response.println( "}" );

		response.println( "function PopupWindowVarFinder() {" );
		response.println( "F = window.open(\"/syteto/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\", \"width=1010,height=600,resizable=yes,scrollbars=yes\");" );
		response.println( "}" );
		
		response.println( "// -->" );
		response.println( "</script>" );
		
		// Used only to carry displayIndex into the links this page generates.
		int displayIndex = request.getParameterAsInt( "displayIndex" );
		
		// Every character except letters, digits, underscore and dot is removed. For example,
		// "form1.size" stays as it is, while "form1.size;x" becomes "form1.sizex". The result is
		// later inserted into generated JavaScript as a property path.
		String parentTargetField = request.getParameterString( "parentTargetField" ).trim().replaceAll( "[^\\w.]", "" );
		
		// user clicked on var-name
		if( request.getParameterString( "action" ).trim().equalsIgnoreCase( "setParentField" ) ) {
			response.println( "<script type=\"text/javascript\">" );
			response.println( "<!--" );
			// The variable name keeps only word characters before it is wrapped as {$...}. For
			// example, "vFirstName" gives "{$vFirstName}", while "v-x" would become "{$vx}".
			response.println( "window.opener.document." + parentTargetField + ".value=\"{$" + request.getParameterString( "varName" ).replaceAll( "\\W", "" ) + "}\";" );
			// The 2500 ms delay leaves the confirmation text visible before PopupWindowClose
			// returns focus to the opener.
			response.println( "window.setTimeout(\"PopupWindowClose()\", 2500);" );
			response.println( "// -->" );
			response.println( "</script>" );
			
			response.println( "&nbsp;<BR>" );
			response.println( "<B>Var Placeholder transferred to form field.</B><BR>" );
			response.println( "&nbsp;<BR>" );
			response.println( "[window closes automatically]" );
			
			response.println( "</BODY>" );
			response.println( "</HTML>" );
			
			return;
		}
		
		
		// create a proxy-admin command handler - to send commands throug socket data stream
		ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd( WebAdmin.adminHost, WebAdmin.adminPort );
		
		// get var handler
		ProxySnifferVarHandler proxySnifferVarHandler = proxyAdminNetCmd.getVarHandler();
		
		// get all vars
		ProxySnifferVar[ ] proxySnifferVars = proxySnifferVarHandler.getVars();
		// Rows are rendered in the order the array has after sortByName.
		ProxySnifferVarHandler.sortByName( proxySnifferVars );
		
		response.println( "&nbsp;<B>Var Handler - List of currently  defined variables:</B><BR>" );
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>" );
		
		// An empty variable array skips the table and prints a red "[no variables defined]" notice
		// instead.
		if( proxySnifferVars.length > 0 ) {

			// start the table ------------------------------------------------------
			response.println( "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>" );
		
			// description row
			response.println( "<TR BGCOLOR=\"#CCCCCC\">" );
			response.println( "<TD NOWRAP>&nbsp;<B>Var Name</B>&nbsp;</TD>" );
			response.println( "<TD NOWRAP>&nbsp;<B>Var Placeholder</B>&nbsp;</TD>" );
			response.println( "<TD NOWRAP>&nbsp;<B>Var Scope</B>&nbsp;</TD>" );
			response.println( "</TR>" );
			
			for( int i = 0; i < proxySnifferVars.length; i++ ) {
				
				// Each link repeats displayIndex and the filtered parentTargetField, and appends
				// the unfiltered variable name. The name is only filtered when the setParentField
				// request is handled.
				String hrefUrlPlusVarname = request.getRequest() + "?displayIndex=" + displayIndex + "&parentTargetField=" + parentTargetField + "&action=setParentField&varName=" + proxySnifferVars[ i ].getName();
				
				response.println( "<TR BGCOLOR=\"#EEEEEE\">" );
				response.println( "<TD NOWRAP>&nbsp;" + proxySnifferVars[ i ].getName() + "&nbsp;</TD>" );
				// The placeholder text is the clickable part. The first column shows the plain
				// name, and the third shows the scope converted by ProxySnifferVar.scopeToString.
				response.println( "<TD NOWRAP>&nbsp;<A HREF=\"" + hrefUrlPlusVarname + "\" TITLE=\"Apply Var Placeholder for Response Verification\"><B>{$" + proxySnifferVars[ i ].getName() + "}</B></A>&nbsp;</TD>" );
				response.println( "<TD NOWRAP>&nbsp;[" + ProxySnifferVar.scopeToString( proxySnifferVars[ i ].getScope() ) + " var]&nbsp;</TD>" );
				response.println( "</TR>" );
				
			}
			
			// end the table --------------------------------------------------------
			response.println( "</TABLE>" );
	
		} else {
			response.println( "&nbsp;<FONT COLOR=\"RED\"><B>[no variables defined]</B></FONT><BR>" );
			
		}
		
		
		// Everything from here on is static help text and is written whether or not variables
		// exist.
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>" );
		response.println( "<HR SIZE=1>" );
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" );

		// The Var Handler link passes displayIndex through PopupWindowItemDetails as a query
		// string.
		response.println( "<B><FONT COLOR=\"RED\">Hint:</FONT></B> Variables of the <A HREF=\"javascript:PopupWindowItemDetails('?displayIndex=" + displayIndex + "')\" TITLE=\"Open Var Handler Window\">Var Handler</A> can be used to verify a URL response.<BR>" );
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>" );
		
		response.println( "<FONT COLOR=\"RED\"><B>1:&nbsp;&nbsp;To verify the size of a received response</B></FONT>, you can enter a <B>{$var-name}</B> placeholder into the \"Size\" input field. The variable must contain in such a case a numeric value.<BR>" );
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>" );
		
		response.println( "<FONT COLOR=\"RED\"><B>2:&nbsp;&nbsp;To verify the content data of a received response by searching a text fragment</B></FONT>, you can enter one or more <B>{$var-name}</B> placeholders into the \"String\" input fields.<BR>For example: &#034;Welcome {$vFirstName} {$vLastName}&#034;<BR>" );
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>" );
		
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/PopupModifyContentTestDisplayVarWeblet.gif\" WIDTH=225 HEIGHT=169><BR>" );
		response.print( "&nbsp;<BR>" );
		
		// The span gives the note its smallFormText style. The bullet cells inside the table set
		// the same class themselves.
		response.print( "<SPAN class=\"smallFormText\">" );

		response.print( "<B>Note:</B> Variables must first be extracted or defined by using the Var Handler. After that variables can be used, inter alia, to verify the response of a URL call.<BR>" );
		response.print( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" );
		response.print( "Variables can be extracted or defined in the Var Handler:<BR>" );
		// These hrefs call the VarFinder and search popups defined in the script block at the top
		// of the page.
		String hrefVarFinder = "javascript:PopupWindowVarFinder()";
		String hrefSearchInside = "javascript:PopupWindowSearchInsideRecordedData()";
		
		response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>" );
		response.println( "<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding User Input Fields.</TD></TR>" );
		response.println( "<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding Input Files and extracting variables from the data lines.</TD></TR>" );
		response.println( "<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by defining Stand Alone Variables with an initial value.</TD></TR>" );
		// The hint links to the Var Finder and Search Overall popups through the two javascript
		// hrefs built above.
		response.println( "<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by extracting values from the response of a previous URL call - by clicking on a var extractor icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12> inside the Var Handler. Hint: to detect the first occurrence of a session-var - for example an order number - you can use the <A HREF=\"" + hrefVarFinder + "\" class=\"smallFormText\" TITLE=\"Open Var Finder Menu\">Var Finder</A> menu or the <A HREF=\"" + hrefSearchInside + "\" class=\"smallFormText\" TITLE=\"Open Search Overall Menu\">Search Overall</A> menu.</TD></TR>" );
		response.println( "<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding a Load Test Plug-In which contain plug-in output parameter.</TD></TR>" );
		response.println( "</TABLE>" );

		response.print( "</SPAN>" );
		response.println( "<BR>&nbsp;<BR>" );
		// Closes the page on the list path; the setParentField path writes its own closing tags
		// before returning.
		response.println( "</BODY>" );
		response.println( "</HTML>" );
		
	}



}
