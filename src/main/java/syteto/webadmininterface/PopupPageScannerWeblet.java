/*
 * Renders the page-scanner popup and carries out the action named by the "action" request
 * parameter before drawing it. The code first reads the license key and proxy-side settings. It
 * then changes the scanner thread held in the static field WebAdmin.pageScannerThread and the
 * input data kept in WebAdminHashtable under "PageScannerGuiInputData". After that it writes the
 * whole HTML page: a header with popup JavaScript, a result control bar, a result iframe and an
 * input form. The form posts back with action=startScan, so each scan is started by a later round
 * trip to this same weblet. Private helpers each return one self-contained HTML table fragment for
 * a single form control, built from a fixed option list and the stored value so that the last
 * choice is shown again.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.pagescanner.PageScannerGuiInputData;
import syteto.pagescanner.PageScannerThread;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.IOException;

/**
 * Holds no fields of its own. Every piece of state it reads or changes lives in static members of
 * WebAdmin, ProxySnifferSettings and WebAdminHashtable, so concurrent requests see and replace the
 * same scanner thread and input data.
 */
public class PopupPageScannerWeblet implements HttpdWebletInterface {	

	
	// =========================================================================
	// execute
	// =========================================================================

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProp) throws Exception
	{
		// --- check settings ---
		Key keyData = ProxySnifferSettings.key;
		// With no key, nothing else is queried or rendered. The header and footer are still
		// written so the browser gets a complete page around the error text.
		if (keyData == null) {
			htmlHeader(request, response);
			response.println("<B>Invalid GUI License Key</B>");
			htmlFooter(response);
			return;
		}

		// get NextProxy Settings
		ProxyAdminNetCmd netCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		NextProxyConfig nextProxyConfig = netCmd.getProxyRecorderSettings().getNextProxyConfig();
		NtlmConfig ntlmConfig = netCmd.getNtlmAuthentication();
		// Stays empty unless the key enables SSL, so the PKCS#12 container is only queried for SSL
		// keys. With an empty string, the later equalsIgnoreCase("true") test is false and the
		// PKCS#12 checkbox gets no hint arrow.
		String sslKeyManagerActive = "";
		if (keyData.isSslEnabled()) {
			boolean hasActiveItem = netCmd.getPkcs12Container().hasActiveItem();
			sslKeyManagerActive = hasActiveItem ? "true" : "false";
		} 
		
		// Get Page Scanner GUI Input Data (load from session)
		PageScannerGuiInputData pageScannerGuiInputData = new PageScannerGuiInputData();
		if (WebAdminHashtable.getAttribute("PageScannerGuiInputData") != null) {
			pageScannerGuiInputData = (PageScannerGuiInputData) WebAdminHashtable.getAttribute("PageScannerGuiInputData");
		}
		

		// get request parameters
		String action = request.getParameterString("action");
		
		// reset Scanner Result - discard the current scanner thread
		if (action.equalsIgnoreCase("resetResult")) {
			// Clearing the reference makes the iframe show no result. This line does not check the
			// status and does not call triggerTerminateScan on the old thread.
			WebAdmin.pageScannerThread = null;			
		}
		
		// reset Scanner GUI Input Data - set new pageScannerGuiInputData object
		if (action.equalsIgnoreCase("resetInput")) {
			// Both the local copy and the stored copy are replaced, so the form further down is
			// drawn with default values.
			pageScannerGuiInputData = new PageScannerGuiInputData();
			WebAdminHashtable.setAttribute("PageScannerGuiInputData", pageScannerGuiInputData);
		}	

		
		// Collects HTML to show instead of the scan result. If it is non-empty at the end, it is
		// Base64-encoded into the iframe URL rather than printed in this page.
		String message = "";
		
		
		// Load scan result from file
		if (action.equalsIgnoreCase("loadScanFile")) {
			// loading a scan result from file is only possible while no scan is running
			boolean doDenyLoadFile = false;
			// Status 1 is the value this weblet treats as a running scan, and the same test is
			// used for abortScan and startScan. Loading is refused then because it would overwrite
			// the running thread's reference.
			if (WebAdmin.pageScannerThread != null) {
				if (WebAdmin.pageScannerThread.getStatus() == 1) {
					// The Continue form submits a plain GET that carries no action, so pressing it
					// does not repeat the load.
					message = "<B><FONT COLOR=\"RED\">Other Scan Running - currently unable to load scan result from file.</FONT></B>"
							+ "<BR><FORM ACTION=\"%REQUEST%\" METHOD=\"GET\">"
							+ "<INPUT TYPE=SUBMIT VALUE=\"Continue\">"
							+ "</FORM>"
							+ "";
					doDenyLoadFile = true;
				}
			}
			if (!doDenyLoadFile) {
				// request parameter: selected directory
				String selectedDir = request.getParameterString("selectDir");	
				// Both parameters arrive CGI-Base64 encoded and are decoded before use.
				selectedDir = Base64Decoder.decodeForCGI(selectedDir);
				// request parameter: file to load
				String filePath = request.getParameterString("filePath");
				// The thread built from this file path replaces the current reference. Unlike the
				// startScan path, start() is not called on it here.
				filePath = Base64Decoder.decodeForCGI(filePath);
	
				// Load scan result file
				WebAdmin.pageScannerThread = new PageScannerThread(filePath);					
			}
		}
	
		
		
		
		// --- init Page Scanner ---
		int pageScannerStatus = -1;
		// -1 stands for "no thread". The status is read after the reset and load steps, so it
		// reflects a thread just created by loadScanFile. After resetResult it is -1, and neither
		// the abort branch nor the running check below can fire.
		if (WebAdmin.pageScannerThread != null) {
			pageScannerStatus = WebAdmin.pageScannerThread.getStatus();
		}
		if (action.equalsIgnoreCase("abortScan")) {
			// An abort request on a scan that is not running is ignored without any message.
			if (pageScannerStatus == 1) {
				WebAdmin.pageScannerThread.triggerTerminateScan();
			}
		}
		
			
		// ================
		// Response: header
		
		htmlHeader(request, response);		
		
		// start scan
		if (action.equalsIgnoreCase("startScan")) {
			// apply input data
			pageScannerGuiInputData.applyInputData(request);
			// with limited SSL Sniffer license limit max web pages to 10 web pages
			if (! keyData.isSslEnabled()) {
				// With a key that is not SSL-enabled, the posted page limit is capped before
				// storing. For example, a posted 50 is stored as 10, which is also the highest
				// option inputMaxWebPages offers such keys.
				if (pageScannerGuiInputData.maxWebPages > 10) {
					// set value to 10
					pageScannerGuiInputData.maxWebPages = 10;
				}
			
			}
			
			// Storing happens before the running check, so the posted values survive on the
			// redrawn form even when a new scan is refused.
			WebAdminHashtable.setAttribute("PageScannerGuiInputData", pageScannerGuiInputData);					
			
			// check: Scan still running ?
			if (pageScannerStatus == 1) {
				// pageScannerStatus was read before this action ran. If a scan is running, the new
				// input is kept but no thread is created or replaced.
				message = "<B><FONT COLOR=\"RED\">Scan Currently Running.</FONT></B>"
							+ "<BR><FORM ACTION=\"%REQUEST%\" METHOD=\"GET\">"
							+ "<INPUT TYPE=SUBMIT VALUE=\"Continue\">"
							+ "</FORM>"
							+ "";					
			} else {			
				// Any exception from constructing or starting the thread becomes a red message.
				// The exception's toString text is appended to it.
				try {
					// Start Scan
					WebAdmin.pageScannerThread = new PageScannerThread(pageScannerGuiInputData);
					WebAdmin.pageScannerThread.start();
				} catch (Exception iox) {
					message = "<B><FONT COLOR=\"RED\">Unable to Start Scan.</FONT></B><BR>&nbsp;<BR>" + iox;
				}
			}
		}			
		
		// These GET links call this weblet again with a single action in the query string. The
		// input form, by contrast, posts its action in a hidden field.
		String abortScanRequest = request.getRequest() + "?action=abortScan";
		String resetScanResultRequest = request.getRequest() + "?action=resetResult";		
		// The javascript: links call functions that htmlHeader writes into the page head, so the
		// function names here must match those emitted there.
		final String urlHrefPrefix = "javascript:";
		final String displayResultHRef = urlHrefPrefix + "PopupWindowDisplayPageScannerResult()";
		final String convertRootHRef = urlHrefPrefix + "PopupWindowConvertPageScannerResult()";
		final String saveRootHRef = urlHrefPrefix + "PopupWindowSavePageScannerResult()";
		
		
		// ------ Result Control ------
		

		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 WIDTH=98%>");
	
		// Page Scanner Result Control
		response.println("<TR><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 WIDTH=100%>");
		// Header row of the result control bar. Abort, display, convert, save and discard buttons
		// follow as cells of a nested one-row table.
		response.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">"
				+ "<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"
				);
		response.println("<TD NOWRAP HEIGHT=23 WIDTH=100%>&nbsp;<B>Scan Result</B>&nbsp;</TD>");
		response.println("<TD NOWRAP><A HREF=\"" + abortScanRequest + "\" TITLE=\"Abort Scan\">"
				+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/RBabortscan.gif\" WIDTH=74 HEIGHT=17" + " BORDER=0></A>"
				+ "</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><A HREF=\"" + displayResultHRef + "\" TITLE=\"Display Scan Result\">"
				+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/RBdisplayresult.gif\" WIDTH=95 HEIGHT=17" + " BORDER=0></A>"
				+ "</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><A HREF=\"" + convertRootHRef + "\" TITLE=\"Convert Scan Result to Web Surfing Session\">"
				+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/RBconverttosession.gif\" WIDTH=122 HEIGHT=17" + " BORDER=0></A>"
				+ "</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><A HREF=\"" + saveRootHRef + "\" TITLE=\"Save Scan Result\">"
				+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/RBsave.gif\" WIDTH=46 HEIGHT=17" + " BORDER=0></A>"
				+ "</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
	
		// discard scan result - without additional warning/confirmation
		response.println("<TD NOWRAP><A HREF=\"" + resetScanResultRequest + "\" TITLE=\"Discard Scan Result\">"
				+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/RBreset.gif\" WIDTH=46 HEIGHT=17" + " BORDER=0></A>"
				+ "</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
	
		response.println("</TR></TABLE>");
	
		// Closes the nested bar table and its row. The iframe row that follows sits in the outer
		// bordered table opened above.
		response.println("</TD></TR></TABLE>");
	
		// By default the iframe loads its own weblet with no query and shows the scan state. With
		// a message, action=displayFormattedMessage and the encoded HTML are appended so that
		// weblet displays the message instead.
		String scanResultIframeRequest = "/syteto/webadmininterface/PopupPageScannerIframeWeblet";
		if (message.length() > 0) {
			scanResultIframeRequest += "" 
				+ "?action=displayFormattedMessage"
				+ "&message=" + Base64Encoder.encodeForCGI(message)
				+ "";
		}
		
		// NAME gives the frame a target name other page parts can address. The fixed height of 200
		// with scrolling keeps long results inside the frame.
		response.println("<TR><TD><IFRAME SRC=\"" + scanResultIframeRequest + "\" WIDTH=\"100%\" HEIGHT=\"200\" SCROLLING=\"yes\" " 
						+ "marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PageScannerIframe\">"
						+ "</IFRAME></TD></TR>");
	
		response.println("</TABLE>");
		
		
		// Blank Line
		response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		
		
		
		// ----- Select / Edit Parameter -----

		
		// Scan Parameter Input Form
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" NAME=\"ScanInputForm\" METHOD=\"POST\">");
		// Every submit of this form is therefore a startScan. Resetting the input goes through the
		// separate GET link built below.
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startScan\">");
	
		response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 WIDTH=98%><TR><TD>");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%>");
		
		// header line and reset button
		response.println("<TR BGCOLOR=\"#7CC7F0\""
				+ " "
				+ "style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
		response.println("<TD NOWRAP COLSPAN=4 HEIGHT=23>");
		// A GET link with action=resetInput, handled near the top of execute, where the stored
		// input is replaced with defaults.
		String resetScanParameterRequest = request.getRequest() + "?action=resetInput";
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP WIDTH=100%>&nbsp;<B>Page Scanner Input Parameter</B>&nbsp;</TD>");	
		response.println("<TD NOWRAP><A HREF=\"" + resetScanParameterRequest + "\" TITLE=\"Reset Input Parameter\">"
				+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/RBreset.gif\" WIDTH=46 HEIGHT=17" + " BORDER=0></A>"
				+ "</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");	
		response.println("</TR></TABLE>");
		response.println("</TD>");
		response.println("</TR>");
		
		
		// Starting Web Page
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		// captionText adds a red arrow carrying a tooltip, linked to the help page at the anchor
		// helpStartingWebPage.
		response.println("<TD NOWRAP>" + captionText("<B>Starting Web Page</B>", "Enter URL from which the scan starts", "helpStartingWebPage") + "</TD>");
		// Stored text values pass through Lib.toHtmlText before going into VALUE attributes. The
		// NAME attributes are the request parameters applyInputData receives on the next
		// startScan.
		response.println("<TD NOWRAP COLSPAN=2>&nbsp;<INPUT TYPE=\"TEXT\" NAME=\"startUrl\" VALUE=\"" + Lib.toHtmlText(pageScannerGuiInputData.startUrl) + "\" SIZE=70 MAXLENGTH=1024 "
				+ "class=\"smallFormText\">&nbsp;</TD>");
		response.println("<TD NOWRAP>" + inputCharEncoding(pageScannerGuiInputData.charEncoding) + "</TD>");
		response.println("</TR>");
	
		// Path Patterns to Exclude from Scanning
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP>&nbsp;Exclude Path Patterns&nbsp;</TD>");
		response.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=\"TEXT\" NAME=\"excludePathPatterns\" VALUE=\"" + Lib.toHtmlText(pageScannerGuiInputData.excludePathPatterns) + "\" SIZE=100 MAXLENGTH=1024 "
				+ "class=\"smallFormText\">&nbsp;</TD>");
		response.println("</TR>");
	
	
		// row: follow other web server / Verify External Links
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP>&nbsp;Follow  Web Servers&nbsp;</TD>");
		response.println("<TD NOWRAP COLSPAN=2>&nbsp;<INPUT TYPE=\"TEXT\" NAME=\"followWebServers\" VALUE=\"" + Lib.toHtmlText(pageScannerGuiInputData.followWebServers) + "\" SIZE=66 MAXLENGTH=1024 "
				+ "class=\"smallFormText\">&nbsp;</TD>");
		// Verify External Links
		response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" 
				+ inputCheckbox("<B>Verify External Links</B>", "verifyExternalLinks", pageScannerGuiInputData.verifyExternalLinks == 1 ? true : false, "", false,  false, null)
				+ "</TD>");
		// Checkbox options are stored as int flags, and only the value 1 counts as checked.
		response.println("</TR>");
	
		
		// Secondary Resources Content Types
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		// This caption cell spans the two rows of content-type checkboxes, so the next row has
		// only three cells. The &sup1; suffixes refer to the "Not recommended option" footnote
		// written at the end.
		response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0><BR>&nbsp;Include&nbsp;</TD>");
		response.println("<TD NOWRAP>" + inputCheckbox("Images, Flash, CSS, JS", "includeImages", pageScannerGuiInputData.includeImages == 1 ? true : false, "", false, false, null) + "</TD>");
		response.println("<TD NOWRAP>" + inputCheckbox("PDF Documents", "includePDF", pageScannerGuiInputData.includePDF == 1 ? true : false, "&sup1;", false, false, null) + "</TD>");
		response.println("<TD NOWRAP>" + inputCheckbox("Office Documents", "includeOffice", pageScannerGuiInputData.includeOffice == 1 ? true : false, "&sup1;", false, false, null) + "</TD>");
		response.println("</TR>");
	
		// Secondary Resources Content Types (row 2)
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP>" + inputCheckbox("ASCII Text Files", "includeAscii", pageScannerGuiInputData.includeAscii == 1 ? true : false, "&sup1;", false, false, null) + "</TD>");
		response.println("<TD NOWRAP>" + inputCheckbox("Music and Movies", "includeMM", pageScannerGuiInputData.includeMM == 1 ? true : false, "&sup1;", false, false, null) + "</TD>");
		response.println("<TD NOWRAP>" + inputCheckbox("Binary Files", "includeBinary", pageScannerGuiInputData.includeBinary == 1 ? true : false, "&sup1;", false, false, null) + "</TD>");
		response.println("</TR>");		
		
		
		// Include Options
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP>&nbsp;Include Options&nbsp;</TD>");
		response.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=\"TEXT\" NAME=\"includeOptions\" VALUE=\"" + Lib.toHtmlText(pageScannerGuiInputData.includeOptions) + "\" SIZE=100 MAXLENGTH=1024 "
				+ "class=\"smallFormText\">&nbsp;</TD>");
		response.println("</TR>");
	
		
		// row: max limitations: -scan time, web pages, received MB
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		// The Limitations caption spans the three rows of limit selectors. This row's page-count
		// control receives keyData so it can restrict its options.
		response.println("<TD NOWRAP ROWSPAN=3 VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0><BR>&nbsp;<B>Limitations</B>&nbsp;</TD>");
		response.println("<TD NOWRAP>" + inputMaxScanTime(pageScannerGuiInputData.maxScanTime) + "</TD>");
		response.println("<TD NOWRAP>" + inputMaxWebPages(pageScannerGuiInputData.maxWebPages, keyData) + "</TD>");
		response.println("<TD NOWRAP>" + inputMaxReceivedBytes(pageScannerGuiInputData.maxMB) + "</TD>");
		response.println("</TR>");
	
		// row: Max. URL Calls, URL Timeout, Max. Path Depth
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		// Row two of the three limitation rows; these selectors do not depend on the license key.
		response.println("<TD NOWRAP>" + inputMaxUrlCalls(pageScannerGuiInputData.maxUrlCalls) + "</TD>");
		response.println("<TD NOWRAP>" + inputUrlTimeout(pageScannerGuiInputData.urlTimeout) + "</TD>");
		response.println("<TD NOWRAP>" + inputMaxPathDepth(pageScannerGuiInputData.maxPathDepth) + "</TD>");
		response.println("</TR>");
	
		// row: Follow Redirections, Follow Path Repetitions, Follow CGI Parameter
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		// Row three of the limitation rows. Follow CGI Parameters carries the &sup1; "not
		// recommended" marker.
		response.println("<TD NOWRAP>" + inputFollowMaxRedirections(pageScannerGuiInputData.followRedirections) + "</TD>");
		response.println("<TD NOWRAP>" + inputFollowMaxPathRepetitions(pageScannerGuiInputData.followPathRepetitions) + "</TD>");
		// Follow CGI Parameter
		response.println("<TD NOWRAP>" + inputCheckbox("Follow CGI Parameters", "followCgi", pageScannerGuiInputData.followCgi == 1 ? true : false, "&sup1;", false, false, null) + "</TD>");
		response.println("</TR>");
	
		// Authentication
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		// The same help anchor is used for the NTLM and PKCS#12 hint arrows.
		String inputAuthenticationHelpAnchor = "helpAuthentication";
		response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0><BR>&nbsp;Authentication&nbsp;&nbsp;</TD>");
	
		// basic authentication
		response.println("<TD NOWRAP COLSPAN=3>" + inputBasicAuthentication(pageScannerGuiInputData) + "</TD>");
		response.println("</TR>");
		// The NTLM box shows the hint arrow when the NTLM config is active. The PKCS#12 box is
		// disabled for keys without SSL, and otherwise shows the arrow when the PKCS#12 container
		// has an active item. Both boxes, and Use Proxy, carry the &sup2; footnote marker.
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		// NTLM
		response.println("<TD NOWRAP>" + inputCheckbox("NTLM", "useNtlm", 
				pageScannerGuiInputData.useNtlm == 1 ? true : false, "&sup2;", false, ntlmConfig.isActive(), inputAuthenticationHelpAnchor) + "</TD>");
		// PKCS#12 Client Certificate
		response.println("<TD NOWRAP COLSPAN=2>" + inputCheckbox("PKCS#12 Client Certificate", "usePkcs12", 
				pageScannerGuiInputData.usePkcs12 == 1 ? true : false, "&sup2;", !keyData.isSslEnabled(), sslKeyManagerActive.equalsIgnoreCase("true") ? true : false, 
				inputAuthenticationHelpAnchor) + "</TD>");
		response.println("</TR>");
	
		// Browser Language
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP>&nbsp;HTTP/S Settings&nbsp;</TD>");
		// A browser language, a Use Proxy checkbox with a hint when the next-proxy config is
		// active, and an SSL version selector share one row.
		response.println("<TD NOWRAP>" + inputBrowserLanguage(pageScannerGuiInputData.browserLanguage) + "</TD>");
		// Use Proxy
		response.println("<TD NOWRAP>" + inputCheckbox("Use Proxy", "useProxy",
				pageScannerGuiInputData.useProxy == 1 ? true : false, "&sup2;", false, nextProxyConfig.isActive(), "helpUseProxy" ) + "</TD>");
		// SSL Version
		response.println("<TD NOWRAP>" + inputSslVersion(pageScannerGuiInputData.sslVersion) + "</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		
		
		response.println("</TD></TR></TABLE>");
		
		// Footnotes
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1 BORDER=0><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
		
		response.println("<TR>");
		// Explains the &sup1; and &sup2; markers used on the form, and links to the same Personal
		// Settings popup defined in the header script.
		response.print("<TD NOWRAP COLSPAN=4>&nbsp;&sup1; <SPAN CLASS=\"icontext\">Not recommended option</SPAN>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&sup2;&nbsp;<SPAN CLASS=\"icontext\">Apply configuration of <A HREF=\"javascript:PopupWindowPersonalSettings()\"" 
				+ " "
				+ "CLASS=\"icontext\">Personal Settings</A></SPAN>");
		// The &sup3; note appears only for keys without SSL, matching the red caption suffix
		// inputMaxWebPages adds in the same case.
		if (!keyData.isSslEnabled()) {
			response.print("<FONT COLOR=\"RED\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&sup3;&nbsp;<SPAN CLASS=\"icontext\">Full licensed version required for unlimited number of web pages</SPAN></FONT>");
		}
		response.println("</TD>");
		response.println("</TR>");
			
		response.println("<TR>");
		response.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0></TD>");
		response.println("</TR>");
		
		response.println("<TR>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<B>Annotation:</B>&nbsp;</TD>");
		// The annotation is stored with the other input fields when the form is submitted, and is
		// limited to 78 characters by MAXLENGTH.
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"annotation\""
						+ " VALUE=\"" + Lib.toHtmlText(pageScannerGuiInputData.annotation) + "\""
						+ " SIZE=76 MAXLENGTH=78"
						+ " class=\"smallFormText\"></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=60 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=SUBMIT style=\"font-weight:bold\" VALUE=\"Start Scan\"></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		
		
		// Closes the form opened before the input table, so the annotation field and Start Scan
		// button below the footnotes are still submitted with it.
		response.println("</FORM>");
	
		// Closes BODY and HTML. Both exit paths of execute end with this call after htmlHeader.
		htmlFooter(response);		
	}

	
	
	
	// =========================================================================
	// htmlHeader
	// =========================================================================

	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
		// Writes the document head, the body tag, the script block of popup openers and the top
		// toolbar. execute calls it before any page content, and also on the no-key path.
		response.println("<HTML>");
		response.println("<HEAD>");
		// The charset is fixed to ISO-8859-1, and EXPIRES 0 asks the browser not to reuse a cached
		// copy, so each visit shows the current scan state.
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Page Scanner</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		String jsBodyAttribute = "LINK=\"#0000FF\" VLINK=\"#0000FF\"";
		// The BODY tag comes from SssiGetHtmlBody, built from the link-colour attributes and the
		// request.
		String htmlBodyTag = SssiGetHtmlBody.htmlBody(jsBodyAttribute, request);
		response.println(htmlBodyTag);

	
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// activate this window after each refresh
		response.println("window.focus();");	
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", "
							+ "\"width=620,height=680,resizable=yes,"
							+ "scrollbars=yes\");");
		response.println("}");		
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPageScanner.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// captionText and inputCheckbox emit links that call this function by name with an anchor
		// argument. Renaming it here breaks those hint arrows.
		response.println("function PopupHelpWithAnchor(anchorName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPageScanner.html#\" + anchorName, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", "
							+ "\"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("function PopupWindowPersonalSettings() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"" 
							+ "width=1130,height=675,resizable=yes,scrollbars=yes\");");
		response.println("}");			
		// Returns focus to the opening window only if it still exists, then closes this popup.
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");			
		response.println("function PopupWindowDirectoryNavigator() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\", \"" 
							+ "width=1010,height=620,resizable=yes,scrollbars=yes\");");
		response.println("}");			
		response.println("function PopupWindowDisplayPageScannerResult() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultWeblet\", \"PageScannerResult\", "
							+ "\"width=980,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// The convert and save popups use the same window name as the directory navigator, so
		// opening any of them reuses that one browser window.
		response.println("function PopupWindowConvertPageScannerResult() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultConvertSessionWeblet\", \"DirectoryNavigator\", " 
							+ "\"width=1010,height=620,resizable=yes,scrollbars=yes\");");
		response.println("}");			
		response.println("function PopupWindowSavePageScannerResult() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerSaveResultWeblet\", \"DirectoryNavigator\", \"" 
							+ "width=1010,height=620,resizable=yes,scrollbars=yes\");");
		response.println("}");			
		
		response.println("");			
		response.println("// -->");
		response.println("</script>");
					
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0"
						+ " TITLE=\"About Manufacturer, Version and License ...\""
						+ "></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Page Scanner</B></FONT></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
	
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
			response.println("<TD ROWSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1 BORDER=0></TD>");
			response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
			response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			// The refresh link requests this weblet with no query string. A refresh therefore
			// never repeats an action such as startScan or resetResult.
			response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		
		// The first icon-row cell has ROWSPAN=3 and occupies one column in all three rows. This
		// spacer row needs COLSPAN=8, and the label row eight cells, to line up with the nine-cell
		// icon row.
		response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
			response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
			response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Project<BR>Navigator</SPAN><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
	
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR SIZE=1>");
		
		// Blank Line
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		
	}
	
	
	
	
	// =========================================================================
	// htmlFooter
	// =========================================================================
	
	private void htmlFooter(HttpResponse response) {
		// Closes the BODY and HTML tags that htmlHeader opened.
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	
	
	
	// =========================================================================
	// inputCheckBox
	// =========================================================================
	
	private String inputCheckbox(
		String boxLabel, String inputName, boolean isChecked, String labelSuffix, boolean labelDisabled, boolean isPersonalSetting, String helpAnchor
	) {
		// A null suffix is turned into an empty string so the length test below cannot throw.
		if (labelSuffix == null) labelSuffix = "";

		StringBuffer buffer = new StringBuffer(1024);		
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
	
		buffer.append("<TD NOWRAP>");
		// The hint arrow appears only for a setting taken from Personal Settings whose box is not
		// disabled. For example, PKCS#12 with a non-SSL key gets DISABLED and no arrow, even when
		// a certificate is active.
		if (!labelDisabled && isPersonalSetting) {
			String arrowHRefPrefix = "";
			String arrowHRefPostfix = "";
			// The arrow is wrapped in a help link only for a non-blank anchor; otherwise it is a
			// plain image.
			if (helpAnchor != null && helpAnchor.trim().length() > 0) {
				arrowHRefPrefix = "<A HREF=\"javascript:PopupHelpWithAnchor('"  + helpAnchor + "')\">";
				arrowHRefPostfix = "</A>";
			}
			buffer.append(arrowHRefPrefix + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0"
					+ " "
					+ "TITLE=\"Hint: Activated in Personal Settings Menu\">"
					+ arrowHRefPostfix);
		}
		// VALUE=1 matches the "== 1" checks callers use for stored flags. Browsers do not submit
		// disabled or unchecked boxes, so such boxes send no parameter at all.
		buffer.append("<INPUT TYPE=\"CHECKBOX\" NAME=\"" + inputName + "\" VALUE=\"1\"");
			if (isChecked) buffer.append(" CHECKED");
			if (labelDisabled) buffer.append(" DISABLED");
		buffer.append(">");
		buffer.append("</TD>");		
		
		// The label is inserted as raw HTML, which is how callers pass bold text such as <B>Verify
		// External Links</B>.
		buffer.append("<TD NOWRAP>&nbsp;" + boxLabel + "&nbsp;");			
		if (labelSuffix.length() > 0) buffer.append(labelSuffix + "&nbsp;");
		buffer.append("</TD>\r\n");
		
		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}
	
	
	
	
	// =========================================================================
	// inputCharEncoding
	// =========================================================================
	
	private String inputCharEncoding(
	String selectedValue
	) {
		// values and labels are parallel arrays indexed together. The empty value is the Auto
		// Detect choice.
		String[] values = new String[] {"", "ISO-8859-1", "UTF-8"};
		String[] labels = new String[] {"Auto Detect", "ISO-8859-1", "UTF-8"};
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;<B>Char Encoding</B>&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"charEncoding\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			// The match ignores case, so a stored "utf-8" still selects UTF-8. If no option
			// matches, none is marked SELECTED and a single-line select shows its first entry,
			// Auto Detect.
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue.equalsIgnoreCase(values[i])) + ">" + labels[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}
	
	
	
	
	// =========================================================================
	// inputMaxScanTime
	// =========================================================================
	
	private String inputMaxScanTime(int selectedValue) {
		// Minutes, offered as a fixed ascending list. A stored value not in the list, such as 11,
		// marks no option, so the browser shows 2 and the next submit sends 2.
		int[] values = new int[] {2,3,4,5,6,7,8,9,10,12,15,20,25,30,35,40,45,50,55,60,75,90,120,150,180,240,300,360,480};
		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;<B>Max Scan Time</B>&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"maxScanTime\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;Minutes&nbsp;&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}	
	
	
	
	
	// =========================================================================
	// inputMaxWebPages
	// =========================================================================
	
	private String inputMaxWebPages(
		int selectedValue, Key keyData
	) {
		// The page counts offered, in ascending order. The break below relies on that order.
		int[] values = new int[] {1,2,3,4,5,6,7,8,9,10,12,15,20,25,30,35,40,45,50,60,70,80,90,100,120,150,200,250,300,350,400,500,600,700,800,900,1000,1200,1500};
		
		StringBuffer buffer = new StringBuffer(1024);
		
		String captionSuffix = "";
		// For keys without SSL, the caption gets the red &sup3; marker and the shown value is
		// clamped. For example, a stored 50 is shown as 10.
		if (! keyData.isSslEnabled()) {
			captionSuffix = "&nbsp;<FONT COLOR=\"RED\">&sup3;</FONT>";
			// limited license: at most 10 web pages
			if (selectedValue > 10) selectedValue = 10;
		}
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>" + captionText("<B>Max Web Pages</B>" + captionSuffix, "Set the maximum number of scanned web pages", "helpMaxWebPages") + "</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"maxWebPages\" SIZE=1 class=\"smallFormText\">\r\n");			
		for (int i=0; i<values.length; i++) {
			// The loop stops at the first value above 10, which is 12, so non-SSL keys see the
			// options 1 to 10 only.
			if (! keyData.isSslEnabled() && values[i] > 10) break;
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		// The [unlimited] option, sent as -1, is offered only for SSL-enabled keys.
		if (keyData.isSslEnabled()) {
			// -1 = unlimited
			buffer.append("<OPTION VALUE=\"-1\" class=\"smallFormText\"" + selected(selectedValue == -1) 
					+ ">[unlimited]</OPTION>");		
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}
	
	
	
	
	// =========================================================================
	// inputMaxReceivedBytes
	// =========================================================================
	
	private String inputMaxReceivedBytes(int selectedValue) {
		// Megabytes, submitted under maxMB and shown with an "MB" unit cell.
		int[] values = new int[] {1,2,3,4,5,6,7,8,9,10,12,15,20,25,30,35,40,45,50,60,70,80,90,100,120,150,200,250,300,400,500};
		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;<B>Max Received Bytes</B>&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"maxMB\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;MB&nbsp;&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}		

	
	
	
	// =========================================================================
	// inputMaxUrlCalls
	// =========================================================================
	
	private String inputMaxUrlCalls(int selectedValue) {
		// URL call limits from 10 to 3000. An [unlimited] option sending -1 is always appended
		// after the list.
		int[] values = new int[] {10,15,20,25,30,40,50,60,70,80,90,100,120,150,180,200,250,300,350,400,450,500,600,700,800,900,1000,1200,1500,2000,2500,3000};
		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;Max URL Calls&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"maxUrlCalls\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		// -1 = unlimited
		buffer.append("<OPTION VALUE=\"-1\" class=\"smallFormText\"" + selected(selectedValue == -1) 
				+ ">[unlimited]</OPTION>");		
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}
	
	
	
	
	// =========================================================================
	// inputUrlTimeout
	// =========================================================================
	
	private String inputUrlTimeout(int selectedValue) {
		// Seconds, from 10 to 900, with no unlimited choice.
		int[] values = new int[] {10,15,20,25,30,35,40,45,60,90,120,180,240,300,450,600,900};

		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;URL Timeout&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"urlTimeout\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;Seconds&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}
	
	
	
	
	// =========================================================================
	// inputMaxPathDepth
	// =========================================================================
	
	private String inputMaxPathDepth(int selectedValue) {
		// Depths 1 to 10, with an [unlimited] option sending -1 appended after them.
		int[] values = new int[] {1,2,3,4,5,6,7,8,9,10};		
		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;Max Path Depth&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"maxPathDepth\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"maxPathDepth" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		// -1 = unlimited
		buffer.append("<OPTION VALUE=\"-1\" class=\"smallFormText\"" + selected(selectedValue == -1) 
				+ ">[unlimited]</OPTION>");
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}


		
	
	// =========================================================================
	// inputFollowMaxRedirections
	// =========================================================================
	
	private String inputFollowMaxRedirections(int selectedValue) {
		// Starts at 0, so a scan can be set to follow no redirections at all.
		int[] values = new int[] {0,1,2,3,4,5,10,20,50,100,200,500,1000,1500,2000,3000};
		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;Follow Redirections&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"followRedirections\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}	
	
	
	
	
	// =========================================================================
	// inputFollowMaxPathRepetitions
	// =========================================================================
	
	private String inputFollowMaxPathRepetitions(
		int selectedValue
	) {
		// Only 1, 2 or 3 repetitions can be chosen, and there is no unlimited option.
		int[] values = new int[] {1,2,3};
		
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;Follow Path Repetitions&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"followPathRepetitions\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedValue == values[i]) + ">" + values[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}	
	
	

	// =========================================================================
	// inputBasicAuthentication
	// =========================================================================
	
	private String inputBasicAuthentication(PageScannerGuiInputData pageScannerGuiInputData) {
		// One row holding a checkbox plus username and password fields. The stored username and
		// password are written back into their VALUE attributes, so they survive a redraw.
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>" + inputCheckbox("Basic", "useBasicAuth", pageScannerGuiInputData.useBasicAuth == 1 ? true : false, "", false,  false, null) + "</TD>");
		buffer.append("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		buffer.append("<TD NOWRAP>Username&nbsp;</TD>");
		buffer.append("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" NAME=\"basicAuthUsername\" VALUE=\"" 
				+ Lib.toHtmlText(pageScannerGuiInputData.basicAuthUsername) + "\" SIZE=15 MAXLENGTH=64 class=\"smallFormText\">&nbsp;</TD>");
		buffer.append("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		buffer.append("<TD NOWRAP>Password&nbsp;</TD>");
		buffer.append("<TD NOWRAP>&nbsp;<INPUT TYPE=\"PASSWORD\" NAME=\"basicAuthPassword\" VALUE=\"" 
				+ Lib.toHtmlText(pageScannerGuiInputData.basicAuthPassword) + "\" SIZE=15 MAXLENGTH=64 class=\"smallFormText\">&nbsp;</TD>");
		
		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}
	
	
	
	
	// =========================================================================
	// inputBrowserLanguage
	// =========================================================================
	
	private String inputBrowserLanguage(String selectedLanguage) {
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;Browser Language&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"browserLanguage\" SIZE=1 class=\"smallFormText\">\r\n");		
		// Each WEB_BROWSER_LANG row supplies the option value in column 0 and the label in column
		// 1. equalsIgnoreCase is called on selectedLanguage, so it must not be null.
		for (int i=0; i<PopupWebToolsWeblet.WEB_BROWSER_LANG.length; i++) {
			buffer.append("<OPTION VALUE=\"" + PopupWebToolsWeblet.WEB_BROWSER_LANG[i][0] + "\" class=\"smallFormText\"" 
							+ selected(selectedLanguage.equalsIgnoreCase(PopupWebToolsWeblet.WEB_BROWSER_LANG[i][0])) 
							+ ">" + PopupWebToolsWeblet.WEB_BROWSER_LANG[i][1] + "</OPTION>");			
		}
		// An empty-valued [none] option is always added last. It is selected when the stored
		// language is empty.
		buffer.append("<OPTION VALUE=\"\" class=\"smallFormText\"" 
					+ selected(selectedLanguage.equalsIgnoreCase("")) + ">[none]</OPTION>");
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

		buffer.append("</TR></TABLE>\r\n");
		return buffer.toString();
	}		
	
	
	
	
	// =========================================================================
	// inputSslVersion
	// =========================================================================
	
	private String inputSslVersion(String selectedVersion) {
		// Parallel arrays: the stored value "all" is labelled v2/v3/TLS, while the other codes are
		// shown under their own labels.
		String[] values = new String[] {"all", "tls", "v3", "v2"};
		String[] labels = new String[] {"v2/v3/TLS", "TLS", "v3", "v2"};
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>\r\n");
		
		buffer.append("<TD NOWRAP>&nbsp;SSL Version&nbsp;&nbsp;</TD>\r\n");
		buffer.append("<TD NOWRAP><SELECT NAME=\"sslVersion\" SIZE=1 class=\"smallFormText\">\r\n");		
		for (int i=0; i<values.length; i++) {
			buffer.append("<OPTION VALUE=\"" + values[i] + "\" class=\"smallFormText\"" 
							+ selected(selectedVersion.equalsIgnoreCase(values[i])) + ">" + labels[i] + "</OPTION>");			
		}
		buffer.append("</SELECT></TD>\r\n");
		buffer.append("<TD NOWRAP>&nbsp;</TD>\r\n");

	buffer.append("</TR></TABLE>\r\n");
	return buffer.toString();
	}	
	
	

	
	// =========================================================================
	// SELECTED
	// =========================================================================
	
	private static String selected(boolean b) {
		// Returns the attribute with a leading space, so callers can append it directly after the
		// class attribute.
		if (b) return " SELECTED";
		return "";
	}
	
	
	
	
	// =========================================================================
	// captionText
	// =========================================================================
	
	private String captionText(String text, String tooltipText, String helpAnchor) {
		// A blank or null tooltip gives the arrow image no TITLE. A given tooltip is trimmed
		// before use.
		String titleSnippet = "";
		if (tooltipText != null && tooltipText.trim().length() > 0) {
			titleSnippet = " TITLE=\"" + tooltipText.trim() + "\"";
		}
		
		String arrowHRefPrefix = "";
		String arrowHRefPostfix = "";
		// As in inputCheckbox, a non-blank anchor wraps the arrow in a link to
		// PopupHelpWithAnchor. Otherwise the arrow is still drawn, just without a link.
		if (helpAnchor != null && helpAnchor.trim().length() > 0) {
			arrowHRefPrefix = "<A HREF=\"javascript:PopupHelpWithAnchor('"  + helpAnchor + "')\">";
			arrowHRefPostfix = "</A>";
		}
		
		StringBuffer buffer = new StringBuffer();

		buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		buffer.append("<TD NOWRAP>&nbsp;</TD>");
		// The caption text goes in unescaped, so callers can pass markup such as <B> and the
		// &sup3; suffix.
		buffer.append("<TD NOWRAP>" + text + "</TD>");
		buffer.append("<TD NOWRAP>&nbsp;</TD>");
		buffer.append("<TD NOWRAP>" + arrowHRefPrefix + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0" + titleSnippet + ">" + arrowHRefPostfix + "</TD>");
		buffer.append("<TD NOWRAP>&nbsp;</TD>");
		buffer.append("</TR></TABLE>");		
		return buffer.toString();
	}
	
	
	

}
