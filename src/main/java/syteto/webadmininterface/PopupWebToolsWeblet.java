/*
 * Serves the Web Tools popup page of the admin interface. Each request first applies the tool
 * chosen by the posted action radio button, then redraws a single form holding all four tools'
 * fields, filled with posted or computed values. Base64 and URL escaping are done in place on the
 * posted text fields. The SSL examination and the HTTP(S) request test only write a script that
 * opens a further popup window; the request test first places its settings in WebAdminHashtable.
 * An import option copies URL, method, protocol and selected headers from a recorded proxy item
 * into the request-test fields, and the index-aligned browser tables must keep the same row order.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * <p>Format and display web tools HTML pages</p>
 * <p>Supported encodings:</p>
 *    <br>Base64 Text Transformation
 *    <br>Escape/Unescape URL/CGI Text Value
 *    <br>Examine SSL Configuration of HTTPS Server - Encryption Algorithms
 *    <br>HTTP(S) Request Test for URL
 */
public class PopupWebToolsWeblet implements HttpdWebletInterface
{
	/**
	 * Browser choices for the request test, one row per entry as {label shown in the Browser Type
	 * list, User-Agent header value used as the option value}. Row 4 is the default agent when no
	 * httpUserAgent parameter arrives. WEB_BROWSER_KEYS uses the same row order, so inserting or
	 * moving a row here needs the same change there.
	 */
	public static final String [][] WEB_BROWSER_TYPE = {
		{"Microsoft Internet Explorer 7.0", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727)"},
		{"Microsoft Internet Explorer 6.0", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"},
		{"Microsoft Internet Explorer 5.5", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)"},
		{"Microsoft Internet Explorer 5.0", "Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)"},
		{"Firefox 3.0", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.0.4) Gecko/2008102920 Firefox/3.0.4"},
		{"Firefox 2.0", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1.3) Gecko/20070309 Firefox/2.0.0.3"},
		{"Firefox 1.5", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.4) Gecko/20060508 Firefox/1.5.0.4"},
		{"Firefox 1.0", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de-DE; rv:1.7.5) Gecko/20041122 Firefox/1.0"},
		{"Safari 3.1", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.18 (KHTML, like Gecko) Version/3.1.2 Safari/525.20.1"},
		{"Netscape 7.1", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.4) Gecko/20030624 Netscape/7.1"},
		{"Netscape 7.0", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.0.2) Gecko/20021120 Netscape/7.01"},
		{"Netscape 4.8", "Mozilla/4.8 [en] (Windows NT 5.0; U)"},
		{"Netscape 4.7", "Mozilla/4.79 [en] (Windows NT 5.0; U)"},
		{"Netscape 4.6", "Mozilla/4.6 [en] (X11; I; Linux 2.2.5-16 alpha)"},
		{"Mozilla 1.4", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.4a) Gecko/20030401"},
		{"Mozilla 1.3", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3b) Gecko/20030210"}};
		
	/**
	 * Substrings that map a recorded User-Agent header back to a WEB_BROWSER_TYPE row; row i here
	 * stands for row i there, and the label column only mirrors it. The first key found in the
	 * header wins, so order sets priority: a header carrying both "Netscape/7.1" and "rv:1.4"
	 * stops at row 9 before reaching the Mozilla 1.4 row 14.
	 */
	public static final String [][] WEB_BROWSER_KEYS = {
		{"Microsoft Internet Explorer 7.0", "MSIE 7.0"},
		{"Microsoft Internet Explorer 6.0", "MSIE 6.0"},
		{"Microsoft Internet Explorer 5.5", "MSIE 5.5"},
		{"Microsoft Internet Explorer 5.0", "MSIE 5.0"},
		{"Firefox 3.0", "Firefox/3.0"},
		{"Firefox 2.0", "Firefox/2.0"},
		{"Firefox 1.5", "Firefox/1.5"},
		{"Firefox 1.0", "Firefox/1.0"},
		{"Safari 3.1", "Safari/5"},
		{"Netscape 7.1", "Netscape/7.1"},
		{"Netscape 7.0", "Netscape/7.0"},
		{"Netscape 4.8", "Mozilla/4.8"},
		{"Netscape 4.7", "Mozilla/4.7"},
		{"Netscape 4.6", "Mozilla/4.6"},
		{"Mozilla 1.4", "rv:1.4"},
		{"Mozilla 1.3", "rv:1.3"}};
		
	/**
	 * Accept-Language choices as {language code, display name}. The code is both the option value
	 * in the Browser Language list and the prefix tested against a recorded Accept-Language header
	 * during import.
	 */
	public static final String [][] WEB_BROWSER_LANG = {
		{"en", "English"},
		{"fr", "French"},
		{"de", "German"},
		{"it", "Italian"},
		{"es", "Spanish"},
		{"pt", "Portuguese"},
		{"nl", "Dutch"},
		{"sv", "Swedish"},
		{"no", "Norwegian"},
		{"da", "Danish"},
		{"bg", "Bulgarian"},
		{"he", "Hebrew"},
		{"ru", "Russian"},
		{"ja", "Japanese"},
		{"zh", "Chinese"},
		{"th", "Thai"},
		{"sa", "Sanskrit"},
		{"la", "Latin"}};
	
	/**
	 * <p>Process HTTP request, write formatted HTML page</p>
	 * @param request {@link HttpRequest} HTTP request
	 * @param response {@link HttpResponse} HTTP response
	 * @param httpdProperties {@link HttpdProperties} HTTP properties
	 * @throws Exception if processing HTTP request fails
	 */
	public void									execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		// The license key comes from the static settings. Without a key the page shows only the
		// license message and returns before any form parameter is read or any admin connection is
		// opened.
		Key key = ProxySnifferSettings.key;
		if (key == null)
		{
			htmlHeader(request, response);
			response.println("<B>Invalid GUI License Key</B>");
			htmlFooter(response);
			return;
		}
	
		int i;
		// All posted fields are read up front. Values from getParameterString are used with trim()
		// and length() directly. The *AsInt flags count as set only when equal to 1, which is the
		// VALUE every checkbox in the form posts.
		String action = request.getParameterString("action");
		String base64Action = request.getParameterString("base64Action");
		String base64Value = request.getParameterString("base64Value");
		String base64Normal = request.getParameterString("base64Normal");
		String escapeAction = request.getParameterString("escapeAction");
		String escapedValue = request.getParameterString("escapedValue");
		String unescapedValue = request.getParameterString("unescapedValue");
		String sslTestServerUrl = request.getParameterString("sslTestServerUrl").trim();
		String sslVersion = request.getParameterString("sslVersion").trim();
		boolean sslTestUseActiveClientCert = (request.getParameterAsInt("sslTestUseActiveClientCert") == 1);
		boolean sslTestNextProxyEnabled = (request.getParameterAsInt("sslTestNextProxyEnabled") == 1);
		boolean doImportItem = (request.getParameterAsInt("doImportItem") == 1);
		int importItem = request.getParameterAsInt("importItem");
		String httpURL = request.getParameterString("httpURL").trim();
		int httpProtocol = request.getParameterAsInt("httpProtocol");
		String httpMethod = request.getParameterString("httpMethod");
		// Only a missing field, tested with getParameter for null, falls back to row 4 of
		// WEB_BROWSER_TYPE. An empty value posted by the [none] option stays empty and keeps
		// [none] selected.
		String httpUserAgent = request.getParameter("httpUserAgent");
		if (httpUserAgent == null) httpUserAgent = WEB_BROWSER_TYPE[4][1];
		String httpLanguage = request.getParameter("httpLanguage");
		// Same rule for the language: a missing field means "en", while the empty [none] value is
		// kept as posted.
		if (httpLanguage == null) httpLanguage = "en";
		boolean httpAuthorizationEnabled = (request.getParameterAsInt("httpAuthorizationEnabled") == 1);
		String httpAuthorizationUsername = request.getParameterString("httpAuthorizationUsername");
		String httpAuthorizationPassword = request.getParameterString("httpAuthorizationPassword");
		boolean httpCookieEnabled = (request.getParameterAsInt("httpCookieEnabled") == 1);
		String httpCookie = request.getParameterString("httpCookie");
		boolean httpUseActiveClientCert = (request.getParameterAsInt("httpUseActiveClientCert") == 1);
		boolean httpNextProxyEnabled = (request.getParameterAsInt("httpNextProxyEnabled") == 1);
		boolean httpPostDataEnabled = (request.getParameterAsInt("httpPostDataEnabled") == 1);
		String httpPostData = request.getParameterString("httpPostData");
		boolean httpNtlmEnabled = (request.getParameterAsInt("httpNtlmEnabled") == 1);

		// Set only by the SSL examination branch, and printed beside the submit button at the end
		// of the form.
		String resultMessage = "";
		
		// Loads the recorded items kept in the session. They feed both the import step and the
		// Import Data from Recorded Item list.
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(request);
	
		// One admin connection object supplies the next proxy and NTLM settings and, when the key
		// allows SSL, the PKCS#12 container. The form rendered below marks and disables options
		// according to these settings.
		ProxyAdminNetCmd adminNetCmd =  new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		NextProxyConfig nextProxyConfig = adminNetCmd.getProxyRecorderSettings().getNextProxyConfig();
		NtlmConfig ntlmConfig = adminNetCmd.getNtlmAuthentication();
		
		// The header is written before any tool runs because the SSL and test branches print their
		// window.open scripts straight into the page body that follows it.
		htmlHeader(request, response);
		
		// -----------------------------------------------------
		// process request
		// -----------------------------------------------------
	
		// Base64 decode/encode
		if (action.equalsIgnoreCase("base64"))
		{
			// base64Action holds a single value, so only one direction runs, and an empty source
			// field skips it. For example, "back" with a non-empty base64Value overwrites
			// base64Normal with the decoded text and leaves base64Value as posted.
			if (base64Action.equalsIgnoreCase("back") && base64Value.length()>0)
			{
				try
				{
					Base64Decoder base64Decoder = new Base64Decoder(base64Value);
					base64Normal = base64Decoder.processString();
				}
				catch (IllegalArgumentException e)
				{
					// not Base64: the normal text field is left as submitted
				}
			}
			
			// Encoding overwrites base64Value, so the redrawn form shows the posted normal text
			// beside its Base64 form.
			if (base64Action.equalsIgnoreCase("to") && base64Normal.length()>0)
			{
				base64Value = Base64Encoder.encode(base64Normal);
			}
		}
		
		// Unescape/Escape URL/CGI value
		if (action.equalsIgnoreCase("escapeUnescape"))
		{
			// As with Base64, escapeAction picks one direction and an empty source field leaves
			// both fields unchanged.
			if (escapeAction.equalsIgnoreCase("back") && escapedValue.length()>0)
			{
				// The one-argument URLDecoder.decode uses the platform default charset. A
				// malformed escape such as "%G1" makes it throw IllegalArgumentException, and the
				// unescaped field is then left as submitted.
				try
				{
					unescapedValue = URLDecoder.decode(escapedValue);
				}
				catch (IllegalArgumentException e)
				{
					// keep unescapedValue as submitted
				}
			}
			
			if (escapeAction.equalsIgnoreCase("to") && unescapedValue.length()>0)
			{
				// The one-argument URLEncoder.encode also uses the platform default charset and
				// turns spaces into '+', so "a b&c" becomes "a+b%26c".
				escapedValue = URLEncoder.encode(unescapedValue);
			}
		}
		
		// SSL test HTTPS server Url
		if (action.equalsIgnoreCase("sslTestServer"))
		{
			// configuration of web server to be checked
			String parameters = "";
			// Options for the checker window are collected as extra query parameters. Each starts
			// with '&' because they follow the hostname parameter. Example: both boxes set and
			// sslVersion "TLS" give "&useActiveClientCert=1&NextProxyEnabled=1&sslVersion=TLS".
			if (sslTestUseActiveClientCert) parameters += "&useActiveClientCert=1";
			if (sslTestNextProxyEnabled) parameters += "&NextProxyEnabled=1";
			if (sslVersion.length()>0) parameters += "&sslVersion="+URLEncoder.encode(sslVersion);
			
			// The check itself runs in the SSLWebServerCheck window. This page only opens that
			// window, passing the URL-encoded server address plus the parameters above, and only
			// when the key enables SSL.
			if (key.isSslEnabled())
			{						
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				response.println("window.open(\"/syteto/webadmininterface/SSLWebServerCheck?hostname=" + URLEncoder.encode(sslTestServerUrl) + parameters + "\", \"SSLWebServerCheck\", \"width=750,height=700,resizable=yes,scrollbars=yes\");");
				response.println("// -->");
				response.println("</script>");
				
				resultMessage = "<FONT COLOR=\"RED\">SSL examination of HTTPS server started</FONT>";
			}
			else
			{
				resultMessage = "<FONT COLOR=\"RED\">The Proxy Sniffer free edition does not support HTTPS/SSL - full licensed professional edition required</FONT>";
			}
		}
	
		// Test HTTP(S) request
		if (action.equalsIgnoreCase("testURL") && httpURL.length()>0)
		{
			if (!httpURL.toLowerCase().startsWith("http")) httpURL = "http://" + httpURL; 
			// All request-test settings are copied into one data object for the test window to
			// pick up, with each string value in a new String instance.
			PopupWebToolsTestUrlData popupWebToolsTestUrlData = new PopupWebToolsTestUrlData();
			popupWebToolsTestUrlData.importItem = importItem;
			popupWebToolsTestUrlData.httpURL = new String(httpURL);
			popupWebToolsTestUrlData.httpProtocol = httpProtocol;
			popupWebToolsTestUrlData.httpMethod = new String(httpMethod);
			popupWebToolsTestUrlData.httpUserAgent = new String(httpUserAgent);
			popupWebToolsTestUrlData.httpLanguage = new String(httpLanguage);
			popupWebToolsTestUrlData.httpAuthorizationEnabled = httpAuthorizationEnabled;
			popupWebToolsTestUrlData.httpAuthorizationUsername = new String(httpAuthorizationUsername);
			popupWebToolsTestUrlData.httpAuthorizationPassword = new String(httpAuthorizationPassword);
			popupWebToolsTestUrlData.httpCookieEnabled = httpCookieEnabled;
			popupWebToolsTestUrlData.httpCookie = new String(httpCookie);
			popupWebToolsTestUrlData.httpUseActiveClientCert = httpUseActiveClientCert;
			popupWebToolsTestUrlData.httpNextProxyEnabled = httpNextProxyEnabled;
			popupWebToolsTestUrlData.httpPostDataEnabled = httpPostDataEnabled;
			popupWebToolsTestUrlData.httpPostData = new String(httpPostData);
			popupWebToolsTestUrlData.httpNtlmEnabled = httpNtlmEnabled;
			
			// Stored under a fixed name before the opening script below is written, so the
			// attribute is already in place when the browser opens PopupWebToolsTestUrlWeblet from
			// this page.
			WebAdminHashtable.setAttribute("PopupWebToolsTestUrlData", popupWebToolsTestUrlData);
			
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("window.open(\"/syteto/webadmininterface/PopupWebToolsTestUrlWeblet\", \"TestURL\", \"width=750,height=700,resizable=yes,scrollbars=yes\");");
			response.println("// -->");
			response.println("</script>");
		}
	
		// Import HTTP(S) request data from recorded item
		if (doImportItem && displayListCache.indexIsValid(importItem))
		{
			ProxyDataRecord proxyDataRecord = displayListCache.get(importItem).getProxyDataRecord();
			// Only items that hold HTTP data with a request are imported; the import list applies
			// the same filter when it offers items.
			if (proxyDataRecord.isDataTypeHttpData() && proxyDataRecord.hasHttpRequest())
			{
				syteto.proxysniffer.HttpRequest proxyHttpRequest = proxyDataRecord.getHttpRequest();
				
				httpURL = proxyHttpRequest.getUrl();
				
				// Protocol defaults to 1.0 (0) and becomes 1.1 (1) when the recorded version
				// string contains "1.1", as in "HTTP/1.1". A missing version stays at 0.
				httpProtocol = 0;
				String protocol = proxyHttpRequest.getHttpProtocolVersion();
				if (protocol != null)
				{
					if (protocol.indexOf("1.1") >= 0) httpProtocol = 1;
					else httpProtocol = 0;
				}
			
				httpMethod = proxyHttpRequest.getHttpMethod();
				
				// Cleared first, so a header matching no key in WEB_BROWSER_KEYS, or no header at
				// all, leaves the [none] option selected. A match copies the full header value of
				// the aligned WEB_BROWSER_TYPE row rather than the recorded text; for example, any
				// agent containing "MSIE 6.0" becomes row 1's value.
				httpUserAgent = "";
				String userAgent = proxyHttpRequest.getHeaderField("User-Agent");
				if (userAgent != null)
				{
					for (i=0; i<WEB_BROWSER_KEYS.length; i++)
					{
						if (userAgent.indexOf(WEB_BROWSER_KEYS[i][1]) >= 0)
						{
							httpUserAgent = WEB_BROWSER_TYPE[i][1];
							break;
						}
					}
				}
				
				// Language is matched by prefix against the codes in table order, and only the
				// code is kept, so a header "de-DE,de;q=0.9" selects "de". startsWith is
				// case-sensitive, so a header starting with an upper-case code matches nothing and
				// leaves [none].
				httpLanguage = "";
				String language = proxyHttpRequest.getHeaderField("Accept-Language");
				if (language != null)
				{
					for (i=0; i<WEB_BROWSER_LANG.length; i++)
					{
						if (language.startsWith(WEB_BROWSER_LANG[i][0]))
						{
							httpLanguage = WEB_BROWSER_LANG[i][0];
							break;
						}
					}
				}
				
				// Only the Basic scheme is taken over. The token after it is Base64-decoded and
				// split on ':' into username and password; for example, a decoded "user:pw" ticks
				// the checkbox with username "user" and password "pw". Any other scheme leaves
				// authorization off with empty fields.
				httpAuthorizationEnabled = false;
				httpAuthorizationUsername = "";
				httpAuthorizationPassword = "";
				String authorization = proxyHttpRequest.getHeaderField("Authorization");
				if (authorization != null)
				{
					StringTokenizer st = new StringTokenizer(authorization, " \t");
					if (st.hasMoreTokens())
					{
						String type = st.nextToken();
						if (type.equalsIgnoreCase("Basic"))
						{
							if (st.hasMoreTokens())
							{
								String up = st.nextToken();
								Base64Decoder base64Decoder = new Base64Decoder(up);
								String userPwd = base64Decoder.processString();
								st = new StringTokenizer(userPwd, ":");
								if (st.hasMoreTokens())
								{
									httpAuthorizationEnabled = true;
									httpAuthorizationUsername = st.nextToken();
									if (st.hasMoreTokens())
									{
										httpAuthorizationPassword = st.nextToken();
									}
								}
							}
						}
					}
				}
				
				// A recorded Cookie header is copied unchanged and switches cookie sending on;
				// without one, both the flag and the text are reset.
				httpCookieEnabled = false;
				httpCookie = "";
				String cookie = proxyHttpRequest.getHeaderField("Cookie");
				if (cookie != null)
				{
					httpCookieEnabled = true;
					httpCookie = cookie;
				}
				
				// Body data is taken only for POST, and the checkbox is set only when that body is
				// non-empty, so a POST without content imports with POST data off.
				httpPostDataEnabled = false;
				httpPostData = "";
				if (httpMethod.equalsIgnoreCase("POST"))
				{
					httpPostData = proxyHttpRequest.getContentString();
					if (httpPostData.length() > 0) httpPostDataEnabled = true;
				}
			
				// Switching the action selects the Test HTTP(S) Request radio in the redrawn form.
				// The test branch above has already run, so no test window opens on this request
				// and the user must submit again to run it.
				action = "testURL";
			}
		}
				
		// -----------------------------------------------------
		// display HTML page
		// -----------------------------------------------------
	
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		// The form posts back to this page's own request path, so every tool and the import go
		// through execute again. The four action radios are written in the order Base64, escape,
		// SSL, request test, and the onFocus scripts address them as action[0] to action[3].
		// Reordering the sections means renumbering those indices.
		response.println("<FORM NAME=\"toolForm\" ACTION=\"" + htmlToHtml(request.getRequest()) + "\" METHOD=\"POST\">");
		
		// Base64 decode/encode
		
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"base64\"" + checked(action.equalsIgnoreCase("base64")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
		response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" HEIGHT=24>");
		response.println("<TD NOWRAP>&nbsp;<B>Base64 Text Transformation</B>&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP WIDTH=160>&nbsp;Transform:&nbsp;</TD>");
		response.println("<TD NOWRAP>&nbsp;");
		// Option order matters here: the text fields below select base64Action[0] for "back" and
		// base64Action[1] for "to" when they get focus.
		response.println("<SELECT NAME=\"base64Action\" SIZE=\"1\" onFocus=\"document.toolForm.action[0].checked=true; document.toolForm.doImportItem.checked=false\">");
		response.println("<OPTION VALUE=\"back\"" + selected(base64Action.equalsIgnoreCase("back")) + ">Base64 Text back to Normal Text");
		response.println("<OPTION VALUE=\"to\"" + selected(base64Action.equalsIgnoreCase("to")) + ">Normal Text to Base64 Text");
		response.println("</SELECT>");
		response.println("</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;Base64 Text:</TD>");
		// Focusing a text field also picks the direction that uses it as the source: the Base64
		// field selects back, the normal field selects to.
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"base64Value\" VALUE=\"" + htmlToHtml(base64Value) + "\" onFocus=\"document.toolForm.action[0].checked=true; document.toolForm.base64Action[0].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;Normal Text:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"base64Normal\" VALUE=\"" + htmlToHtml(base64Normal) + "\" onFocus=\"document.toolForm.action[0].checked=true; document.toolForm.base64Action[1].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE></TD></TR>");
		
		// Unescape/Escape URL/CGI value
		
		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"escapeUnescape\"" + checked(action.equalsIgnoreCase("escapeUnescape")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
		response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\" HEIGHT=24>");
		response.println("<TD NOWRAP>&nbsp;<B>Escape/Unescape URL/CGI Text Value</B>&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP WIDTH=160>&nbsp;Transform:</TD>");
		response.println("<TD NOWRAP>&nbsp;");
		// Same layout as the Base64 section: escapeAction[0] is "back" and escapeAction[1] is
		// "to", and the escaped and unescaped fields select these on focus.
		response.println("<SELECT NAME=\"escapeAction\" SIZE=\"1\" onFocus=\"document.toolForm.action[1].checked=true; document.toolForm.doImportItem.checked=false\">");
		response.println("<OPTION VALUE=\"back\"" + selected(escapeAction.equalsIgnoreCase("back")) + ">Escaped Text back to Unescaped Text");
		response.println("<OPTION VALUE=\"to\"" + selected(escapeAction.equalsIgnoreCase("to")) + ">Unescaped Text to Escaped Text");
		response.println("</SELECT>");
		response.println("</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;Escaped Text:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"escapedValue\" VALUE=\"" + htmlToHtml(escapedValue) + "\" onFocus=\"document.toolForm.action[1].checked=true; document.toolForm.escapeAction[0].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;Unescaped Text:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"unescapedValue\" VALUE=\"" + htmlToHtml(unescapedValue) + "\" onFocus=\"document.toolForm.action[1].checked=true; document.toolForm.escapeAction[1].selected=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE></TD></TR>");

		// SSL test HTTPS server Url
		
		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"sslTestServer\"" + checked(action.equalsIgnoreCase("sslTestServer")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
		response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\" HEIGHT=24>");
		response.println("<TD NOWRAP>&nbsp;<B>Examine SSL Configuration of HTTPS Server - Encryption Protocols and Algorithms</B>&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");
		// Filled in only for display. The SSL branch above has already used the posted value,
		// empty or not.
		if (sslTestServerUrl.length() == 0) sslTestServerUrl = "https://";
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP WIDTH=160>&nbsp;HTTPS Server:</TD>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.print("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=74 MAXLENGTH=1500 NAME=\"sslTestServerUrl\" VALUE=\"" + htmlToHtml(sslTestServerUrl) + "\" onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.print("<TD NOWRAP>&nbsp;&nbsp;&nbsp;SSL:&nbsp;&nbsp;</TD>");
		response.print("<TD NOWRAP><SELECT NAME=\"sslVersion\">");
		// The empty option stands for no sslVersion parameter at all, since the SSL branch adds
		// sslVersion only for a non-empty value.
		response.print("<OPTION VALUE=\"\"" + selected(sslVersion.length() == 0) + ">v2/v3/TLS</OPTION>");
		response.print("<OPTION VALUE=\"TLS\"" + selected(sslVersion.equalsIgnoreCase("TLS")) + ">TLS</OPTION>");
		response.print("<OPTION VALUE=\"v3\"" + selected(sslVersion.equalsIgnoreCase("v3")) + ">v3</OPTION>");
		response.print("<OPTION VALUE=\"v2\"" + selected(sslVersion.equalsIgnoreCase("v2")) + ">v2</OPTION>");
		response.print("</TD>");
		response.print("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		// The red arrow marks options already switched on in Personal Settings; here it appears
		// when the next proxy configuration is active.
		response.println("<TD NOWRAP>" + displayArrow(nextProxyConfig.isActive()) + "<INPUT TYPE=\"CHECKBOX\" NAME=\"sslTestNextProxyEnabled\" VALUE=\"1\"" + checked(sslTestNextProxyEnabled) + " onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">Use Proxy:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;Apply next proxy configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
		response.println("</TR>");
	
		// The container is fetched only when the key enables SSL and stays null otherwise. Both
		// later uses test key.isSslEnabled() first, and && stops before hasActiveItem() would be
		// called on null.
		PKCS12Container pkcs12Container = null;
		if (key.isSslEnabled())
		{
			pkcs12Container = adminNetCmd.getPkcs12Container();
		}
		
		// The client certificate row for the SSL check is written only when an active PKCS#12 item
		// exists. The request-test row below is always written, but disabled when there is none.
		if (key.isSslEnabled() && pkcs12Container.hasActiveItem())
		{
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
			response.println("<TD NOWRAP>" + displayArrow(true) + "<INPUT TYPE=\"CHECKBOX\" NAME=\"sslTestUseActiveClientCert\" VALUE=\"1\"" + checked(sslTestUseActiveClientCert) + " onFocus=\"document.toolForm.action[2].checked=true; document.toolForm.doImportItem.checked=false\">PKCS#12 Client Cert:</TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;Apply active PKCS#12 client certificate from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
			response.println("</TR>");
		}
	
		response.println("</TABLE></TD></TR>");
		
		// Test HTTP(S) request for URL
		
		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"testURL\"" + checked(action.equalsIgnoreCase("testURL")) + " onFocus=\"document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
		response.println("<TD><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\" HEIGHT=24>");
		response.println("<TD NOWRAP>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
		response.println("<TD NOWRAP>&nbsp;<B>Test HTTP(S) Request</B>&nbsp;</TD>");
		response.println("<TD ALIGN=RIGHT>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT>");
		// On focus, the import checkbox unticks the Base64, escape and request-test radios but
		// leaves action[2], the SSL examination, as it was.
		response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"doImportItem\" VALUE=\"1\" onFocus=\"document.toolForm.action[0].checked=false; document.toolForm.action[1].checked=false; document.toolForm.action[3].checked=false\">&nbsp;<B>Import Data from Recorded Item:</B>&nbsp;");
		response.println("<SELECT NAME=\"importItem\" SIZE=\"1\" onFocus=\"document.toolForm.doImportItem.checked=true; document.toolForm.action[0].checked=false; document.toolForm.action[1].checked=false; document.toolForm.action[3].checked=false\">");
		// Each option carries the item's display index. That number comes back as importItem and
		// is what indexIsValid and get are called with. Items without HTTP request data are left
		// out, so the numbers listed can have gaps.
		DisplayListCacheItem displayListCacheItem[] = displayListCache.getItemList();
		ProxyDataRecord proxyDataRecord;
		for (i=0; i<displayListCacheItem.length; i++)
		{
			proxyDataRecord = displayListCacheItem[i].getProxyDataRecord();
			int itemIndex = displayListCacheItem[i].getDisplayIndex();
			if (proxyDataRecord.isDataTypeHttpData() && proxyDataRecord.hasHttpRequest())
			{
				response.println("<OPTION VALUE=\"" + itemIndex + "\"" + selected(importItem == itemIndex) + ">[" + itemIndex + "]");
			}
		}
		response.println("</SELECT>");
		response.println("&nbsp;<INPUT style=\"font-size: 10px; line-height:10pt; font-family: Arial, Helvetica\" TYPE=SUBMIT VALUE=\"Import\" onFocus=\"document.toolForm.action[0].checked=false; document.toolForm.action[1].checked=false; document.toolForm.action[3].checked=false; document.toolForm.doImportItem.checked=true\">&nbsp;&nbsp;");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP WIDTH=160>&nbsp;URL:&nbsp;</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"httpURL\" VALUE=\"" + htmlToHtml(httpURL) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;HTTP Method:</TD>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR>");
		response.println("<TD NOWRAP>&nbsp;");
		response.println("<SELECT NAME=\"httpMethod\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
		response.println("<OPTION VALUE=\"GET\"" + selected(httpMethod.equalsIgnoreCase("GET")) + ">GET");
		response.println("<OPTION VALUE=\"POST\"" + selected(httpMethod.equalsIgnoreCase("POST")) + ">POST");
		response.println("<OPTION VALUE=\"HEAD\"" + selected(httpMethod.equalsIgnoreCase("HEAD")) + ">HEAD");
		response.println("</SELECT>");
		response.println("</TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Protocol Version:</TD>");
		response.println("<TD NOWRAP>&nbsp;");
		response.println("<SELECT NAME=\"httpProtocol\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
		// Option values 1 and 0 are the same codes the import step sets for HTTP/1.1 and 1.0.
		response.println("<OPTION VALUE=\"1\"" + selected(httpProtocol == 1) + ">1.1");
		response.println("<OPTION VALUE=\"0\"" + selected(httpProtocol == 0) + ">1.0");
		response.println("</SELECT>");
		response.println("</TD>");
		response.println("</TABLE></TR></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>&nbsp;Browser Type:</TD>");
		response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR>");
		response.println("<TD NOWRAP>&nbsp;");
		response.println("<SELECT NAME=\"httpUserAgent\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
		// The option value is the full User-Agent string, and the selected test ignores case. A
		// non-empty posted agent found in no row selects no option, and the browser then shows the
		// first one.
		for (i=0; i<WEB_BROWSER_TYPE.length; i++)
		{
			response.println("<OPTION VALUE=\"" + WEB_BROWSER_TYPE[i][1] + "\"" + selected(WEB_BROWSER_TYPE[i][1].equalsIgnoreCase(httpUserAgent)) + ">" + htmlToHtml(WEB_BROWSER_TYPE[i][0]));
		}
		// Chosen when the agent is empty, for example after an import whose header matched no key.
		response.println("<OPTION VALUE=\"\"" + selected(httpUserAgent.length() == 0) + ">[none]");
		response.println("</SELECT>");
		response.println("</TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		response.println("<TD NOWRAP>&nbsp;Browser Language:</TD>");
		response.println("<TD NOWRAP>&nbsp;");
		response.println("<SELECT NAME=\"httpLanguage\" SIZE=\"1\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">");
		// Codes are compared ignoring case here, unlike the case-sensitive prefix test used during
		// import.
		for (i=0; i<WEB_BROWSER_LANG.length; i++)
		{
			response.println("<OPTION VALUE=\"" + WEB_BROWSER_LANG[i][0] + "\"" + selected(WEB_BROWSER_LANG[i][0].equalsIgnoreCase(httpLanguage)) + ">" + htmlToHtml(WEB_BROWSER_LANG[i][1]));
		}
		response.println("<OPTION VALUE=\"\"" + selected(httpLanguage.length() == 0) + ">[none]");
		response.println("</SELECT>");
		response.println("</TD>");
		response.println("</TABLE></TR></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"httpAuthorizationEnabled\" VALUE=\"1\"" + checked(httpAuthorizationEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Basic Authorization:</TD>");
		response.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;Username:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=21 MAXLENGTH=80 NAME=\"httpAuthorizationUsername\" VALUE=\"" + htmlToHtml(httpAuthorizationUsername) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\"></TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP>Passwort:&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=21 MAXLENGTH=80 NAME=\"httpAuthorizationPassword\" VALUE=\"" + htmlToHtml(httpAuthorizationPassword) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		// NTLM can be ticked only when the fetched configuration is valid. Browsers do not submit
		// a disabled checkbox, so httpNtlmEnabled then reads as not set on the next post.
		response.println("<TD NOWRAP>" + displayArrow(ntlmConfig.isActive()) + "<INPUT " + disabled(!ntlmConfig.isValid()) + " TYPE=\"CHECKBOX\" NAME=\"httpNtlmEnabled\" VALUE=\"1\"" + checked(httpNtlmEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">NTLM Authentication:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;Apply NTLM configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
		response.println("</TR>");
		
		// Same condition as the SSL section's certificate row, kept in a flag because it drives
		// both the arrow and the disabled state of this row.
		boolean pkcs12ActiveFlag = false;
		if (key.isSslEnabled() && pkcs12Container.hasActiveItem())
		{
			pkcs12ActiveFlag = true;
		}
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>" + displayArrow(pkcs12ActiveFlag) + "<INPUT " + disabled(!pkcs12ActiveFlag) + " TYPE=\"CHECKBOX\" NAME=\"httpUseActiveClientCert\" VALUE=\"1\"" + checked(httpUseActiveClientCert) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">PKCS#12 Client Cert:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;Apply active PKCS#12 client certificate from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP>" + displayArrow(nextProxyConfig.isActive()) + "<INPUT TYPE=\"CHECKBOX\" NAME=\"httpNextProxyEnabled\" VALUE=\"1\"" + checked(httpNextProxyEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Use Proxy:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;Apply next proxy configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">Personal Settings</A>&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"httpCookieEnabled\" VALUE=\"1\"" + checked(httpCookieEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">Transmit Cookie:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"httpCookie\" VALUE=\"" + htmlToHtml(httpCookie) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"httpPostDataEnabled\" VALUE=\"1\"" + checked(httpPostDataEnabled) + " onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">POST Data:</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;<INPUT TYPE=TEXT SIZE=100 MAXLENGTH=1500 NAME=\"httpPostData\" VALUE=\"" + htmlToHtml(httpPostData) + "\" onFocus=\"document.toolForm.action[3].checked=true; document.toolForm.doImportItem.checked=false\">&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE></TD></TR>");
	
		// Submit button and status message
		
		response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
		// resultMessage is empty unless the SSL branch ran. It already holds HTML, so it is
		// printed without htmlToHtml.
		response.println("<TR><TD COLSPAN=2><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply Web Tool\">&nbsp;&nbsp;&nbsp;&nbsp;" + resultMessage + "</TD></TR>");
	
		response.println("</FORM>");
		response.println("</TABLE>");
		
		htmlFooter(response);
	}
		
	// -----------------------------------------------------
	// HTML formatted output
	// -----------------------------------------------------
	
	/**
	 * <p>Send HTML header code</p>
	 * @param request {@link HttpRequest} HTTP request
	 * @param response {@link HttpResponse} HTTP response
	 * @throws IOException if writing HTML head code to response fails
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
	{
		// Writes the head, the body start from SssiGetHtmlBody, the shared popup script functions
		// and the title bar with Help, Project Navigator, Refresh and Close. execute relies on it
		// for PopupWindowPersonalSettings, which its Personal Settings links call.
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		// EXPIRES 0 asks browsers not to reuse a cached copy, since every post redraws the form
		// with new values.
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Web Tools</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
	
		// Java Script Functions
	
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		
		response.println("window.focus();");			// Popup window to front
		
		// The functions below are called by name from javascript: links in the title bar and in
		// execute's form, so renaming one means changing those links too.
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		
		response.println("function PopupWindowPersonalSettings() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1130,height=675,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		// Brings the opener window forward if it is still open, closes this popup, and returns
		// false so a link calling it does not navigate.
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("return false;");
		response.println("}");
		
		response.println("function PopupWindowDirectoryNavigator() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("");
		
		response.println("// -->");
		response.println("</script>");
		
		// Title
	
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Web Tools</B></FONT></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		
		// Help, Project Navigator, Refresh and Close
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ROWSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		// Refresh links to the same request path the form posts to.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + htmlToHtml(request.getRequest()) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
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
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	}
	
	/**
	 * <p>Send HTML footer code</p>
	 * @param response {@link HttpResponse} HTTP response
	 */
	private void htmlFooter(HttpResponse response)
	{
		// Closes the document that htmlHeader opened. execute calls it on both of its normal exit
		// paths: the license failure and the full form.
		response.println("</BODY>");
		response.println("</HTML>");
	}
	
	/**
	 * <p>Get formatted html code if web page drop down selection menu item is selected</p>
	 * @param selectedFlag item selected true- false- else
	 * @return formatted item selected html code
	 */
	private static String selected(boolean selectedFlag)
	{
		// Returns the attribute with a leading space so it can be appended straight after the
		// preceding attribute text; false yields an empty string and leaves the tag unchanged.
		if (!selectedFlag) return("");
		else return(" SELECTED");
	}
	
	/**
	 * <p>Get formatted html code if web page checkbox or option menu item is checked</p>
	 * @param checkedFlag item checked true- false- else
	 * @return formatted item checked html code
	 */
	private static String checked(boolean checkedFlag)
	{
		// Same pattern as selected, for radio buttons and checkboxes.
		if (!checkedFlag) return("");
		else return(" CHECKED");
	}
	
	/**
	 * <p>Get formatted html code if a web page button is disabled</p>
	 * @param disabledFlag button disabled true- else-
	 * @return formatted html code
	 */
	private static String disabled(boolean disabledFlag)
	{
		// Same pattern, used for the NTLM and client certificate checkboxes of the request test.
		if (!disabledFlag) return("");
		else return(" DISABLED");
	}	
	
	/**
	 * <p>Get formatted html text</p>
	 * @param str text to be formatted
	 * @return formatted html text
	 */
	private static String htmlToHtml(String str)
	{
		// Text field values and the page's own request path all pass through this single wrapper,
		// which calls SssiGetDataRecordDetails.htmlToHtml with the flag false.
		return(SssiGetDataRecordDetails.htmlToHtml(str, false));
	}
	
	/**
	 * <p>Get formatted html code to display a small red arrow icon if it is visible</p>
	 * @param enabledFlag display red arrow icon true- else no icon
	 * @return formatted html code using either a red arrow icon or an empty string
	 */
	private String displayArrow(boolean enabledFlag)
	{
		// Without the flag nothing is emitted, so callers can concatenate the result
		// unconditionally in front of the checkbox.
		if (!enabledFlag) return("");
		StringBuffer sb = new StringBuffer();
		sb.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Hint: Activated in Personal Settings Menu\">");
		return(sb.toString());
	}
}
