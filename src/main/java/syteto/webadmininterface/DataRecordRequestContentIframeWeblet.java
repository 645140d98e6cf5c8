/*
 * Renders an HTML page showing the body of one recorded HTTP request. The record is fetched by
 * `index` through a `ProxyAdminNetCmd`, or else taken by `displayIndex` from the session's
 * `DisplayListCache`. The content type picks the rendering: URL-encoded forms become name=value
 * rows, multipart bodies are listed per disposition by `displayMultipartUpload`, and AMF is drawn
 * by an `AmfTree`. Other ASCII bodies are shown as numbered lines, and anything still unshown
 * becomes a hex dump. Every generated link carries the same `index` or `displayIndex` so the
 * target weblet can locate the same record. `encodeHtml` escapes attribute values and `htmlToHtml`
 * escapes visible text.
 */
package syteto.webadmininterface;

import syteto.amf.AmfData;
import syteto.amf.AmfTree;
import syteto.appserver.HttpDisposition;
import syteto.appserver.HttpMultipartUpload;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Encoder;
import syteto.utils.HexString;
import syteto.utils.Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class DataRecordRequestContentIframeWeblet implements HttpdWebletInterface {
	private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
	private static String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";
	/**
	 * Icon used for every var-assignment link, in both the form-parameter rows and the multipart
	 * attribute rows.
	 */
	private static String VAR_HANDLER = "/syteto/webadmininterface/htdocs/varHandler12x12.gif";


	/**
	 * Writes the whole page, from `<HTML>` to `</HTML>`, straight to the response while building
	 * it, so an exception partway leaves a partial page.
	 */
	public void execute(HttpRequest p_httpRequest, HttpResponse p_httpResponse, HttpdProperties p_httpdProperties) throws Exception {

		ProxyDataRecord proxyDataRecord = null;

		//
		// get index param
		//
		int index = p_httpRequest.getParameterAsInt("index");	
		// A value of -1 is treated as "no index". When both parameters are present, `index` wins,
		// because the `displayIndex` branch below also requires `index == -1`.
		if (index != -1) {
			// A new admin command object is created per request, aimed at the host and port held
			// statically on `WebAdmin`.
			ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			proxyDataRecord = proxyAdminNetCmd.getRecordVectorElement(index);
		}


		//
		// or display index param
		//
		int displayIndex = p_httpRequest.getParameterAsInt("displayIndex");
		if (index == -1 && displayIndex != -1) {
			DisplayListCache displayListCache = new DisplayListCache();
			// The cache must be filled from the session before `get` is called, otherwise the
			// lookup runs against an empty cache.
			displayListCache.getFromSession(p_httpRequest);
			proxyDataRecord = displayListCache.get(displayIndex).getProxyDataRecord();
		}


		//
		// ProxyDataRecord
		//		
		syteto.proxysniffer.HttpRequest httpRequest = proxyDataRecord.getHttpRequest();


		//
		// html init
		//
		p_httpResponse.println("<HTML>");
		p_httpResponse.println("<HEAD>");
		// Declares ISO-8859-1 as the page charset.
		p_httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		p_httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		p_httpResponse.println("</HEAD>");

		
		//
		// html body
		//
		p_httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", p_httpRequest));	


		//
		// display request content
		//
		if (httpRequest.getContentLength() > 0) {

			// One outer table wraps whichever renderings below apply. Rows are only emitted when
			// the body length is positive.
			p_httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1 WIDTH=100%>");

			// Set by each rendering branch that handles the body. The ASCII and hex fallbacks only
			// run while it is still false.
			boolean showTable = false;
			
			String contentType = httpRequest.getContentType();
			if (contentType != null) {

				//
				// x-www-form-urlencoded
				//
				if (contentType.indexOf("x-www-form-urlencoded") >= 0) {
					// The URL-encoded test is a substring match, so a type carrying extra
					// parameters such as a charset still matches. The multipart and AMF tests
					// require the exact type string, ignoring case.
					showTable = true;
					String getParams = httpRequest.getContentString();
					HttpCgiParamHandler httpCgiParamHandler = new HttpCgiParamHandler(getParams);
					Vector paramNameVector = httpCgiParamHandler.getParamNameVector();
					Vector paramValueVector = httpCgiParamHandler.getParamValueVector();
					for (int i=0; i<paramNameVector.size(); i++) {		
						String paramNameString = (String) paramNameVector.elementAt(i);
						String paramValueString = (String) paramValueVector.elementAt(i);
						// The parameter name goes into the link still URL-encoded as recorded,
						// while the value is Base64-encoded for CGI so any characters survive the
						// round trip. Type code 21 is passed through unchanged.
						String varHandlerLink = "DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=21&assignParamName=" + paramNameString + "&recordedValueB64=" + Base64Encoder.encodeForCGI(paramValueString);
						// Exactly one of the two record locators is appended, matching the one
						// used to load the record above.
						if (index != -1) {
							varHandlerLink += "&index=" + index;
						} else {
							varHandlerLink += "&displayIndex=" + displayIndex;
						}
						p_httpResponse.print("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;");
						// The complete link is HTML-escaped because it sits inside a double-quoted
						// HREF and can contain `&` and quotes from the recorded name.
						p_httpResponse.print("<A HREF=\"" + encodeHtml(varHandlerLink) + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + VAR_HANDLER + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Assign Var to Parameter\"></A>&nbsp;");
						// The name is URL-decoded only for display. `URLDecoder.decode` throws
						// `IllegalArgumentException` on a malformed `%` escape, which propagates
						// out of `execute`.
						p_httpResponse.print(htmlToHtml(java.net.URLDecoder.decode(paramNameString), true));
						p_httpResponse.print("<FONT COLOR=BLUE><B>=</B></FONT>");
						p_httpResponse.print(htmlToHtml(java.net.URLDecoder.decode(paramValueString), true));
						p_httpResponse.println("&nbsp;</TD></TR>");
					}
				}
				
				
				//
				// multipart/form-data
				//
				if (contentType.equalsIgnoreCase("multipart/form-data")) {
					showTable = true;
					displayMultipartUpload(index, displayIndex, httpRequest, p_httpResponse);
				}


				//
				// AMF content
				//
				if (contentType.equalsIgnoreCase("APPLICATION/X-AMF")) {
					showTable = true;
					// The locator string starts with `&`, so the AMF display object can append it
					// directly to its own query strings.
					String recordIndex = "";
					if (index != -1) {
						recordIndex += "&index=" + index;
					} else {
						recordIndex += "&displayIndex=" + displayIndex;
					}
					AmfData amfData = new AmfData(httpRequest.getContent());
					DataRecordRequestContentAmfDisplay dataRecordRequestContentAmfDisplay = new DataRecordRequestContentAmfDisplay(p_httpRequest, p_httpResponse, true, recordIndex);
					// One display object serves as both arguments of `AmfTree`. The tree writes
					// its rows into the nested table opened just below.
					AmfTree amfTree = new AmfTree(dataRecordRequestContentAmfDisplay, dataRecordRequestContentAmfDisplay);
					p_httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>");
					amfTree.displayTree(amfData.getBodies(), "");	
					p_httpResponse.println("</TABLE>");
				}


				//
				// ascii content
				//
				if (!showTable && httpRequest.isAsciiContent()) {
					showTable = true;
					// `readLine` splits on `\n`, `\r` or `\r\n` and drops the terminators, so each
					// list element is one displayed row.
					BufferedReader bufferedReader = new BufferedReader(new StringReader(httpRequest.getContentString()));
					String addLine = bufferedReader.readLine();
					Vector lineVector = new Vector();
					while (addLine != null) {
						lineVector.addElement(addLine);
						addLine = bufferedReader.readLine();
					}
					bufferedReader.close();

					// line number
					int numberMargin = ("" + (lineVector.size() + 1)).length();

					// Numbers and text live in two separate cells, each line ending in one `<BR>`.
					// Rows stay aligned only because both loops emit exactly one `<BR>` per
					// element.
					p_httpResponse.println("<TR BGCOLOR=\"#EEEEEE\">");
					p_httpResponse.println("<TD NOWRAP ALIGN=RIGHT>");
					for (int i=0; i<lineVector.size(); i++) {
						String lineNumberStr = "" + (i + 1);
						while (lineNumberStr.length() < numberMargin) {
							lineNumberStr = "&nbsp;" + lineNumberStr;
						}
						p_httpResponse.println("&nbsp;" + lineNumberStr + "&nbsp;<BR>");
					}
					p_httpResponse.println("</TD>");

					p_httpResponse.println("<TD NOWRAP>");
					for (int i=0; i<lineVector.size(); i++) {
						String lineString = (String)lineVector.elementAt(i);
						// Whitespace-only lines still print `<BR>`, which keeps the text column
						// the same height as the number column.
						if (lineString.trim().length() != 0) {
							p_httpResponse.println("&nbsp;" + htmlToHtml(lineString, false) + "&nbsp;<BR>");
						} else {
							p_httpResponse.println("&nbsp;<BR>");
						}
					}
					p_httpResponse.println("</TD>");
					p_httpResponse.println("</TR>");
				}
			}
			

			//
			// binary content
			//
			if (!showTable) {

				boolean dataTruncatedFlag = false;
				byte[] bytes = httpRequest.getContent();
				// Only the first 262144 bytes are copied for display, and the page states that the
				// view was cut.
				if (bytes.length > 262144) {
					byte[] truncatedBytes = new byte[262144];
					System.arraycopy(bytes, 0,truncatedBytes, 0, 262144);
					bytes = truncatedBytes;
					dataTruncatedFlag = true;
				}	

				HexString hexString = new HexString(bytes);
				p_httpResponse.print("<TR><TD NOWRAP style=\"font-family:monospace; font-size:8pt;\" BGCOLOR=\"#EEEEEE\">");
				p_httpResponse.print("[binary data");
				if (dataTruncatedFlag == true) {
					p_httpResponse.print(" - display truncated to first 262144 bytes (256 KB)");
				}
				p_httpResponse.println("]<BR>");
				StringBuffer addHexStringBuffer = new StringBuffer();
				StringBuffer addAsciiStringBuffer = new StringBuffer();
				// Each row of 16 bytes is flushed when the next row starts. Row 0 is printed at
				// i=16 using offset i-16=0, then the buffers are reset.
				for (int i = 0; i < bytes.length; i++) {
					if (i % 16 == 0 && i > 0) {
						// The offset is hex, left-padded with spaces to three characters, and the
						// spaces then become `&nbsp;` because the cell collapses plain spaces.
						// Offsets above FFF simply grow wider.
						String hexnumber = Integer.toString((i - 16), 16).toUpperCase();
						while (hexnumber.length() < 3) {
							hexnumber = " " + hexnumber;
						}
						hexnumber = Lib.replaceTextPattern(hexnumber, " ", "&nbsp;", 0);
						p_httpResponse.print(hexnumber + ":&nbsp;");
						// The character column is printed before the hex column on every row.
						p_httpResponse.print(addAsciiStringBuffer.toString());
						p_httpResponse.print("&nbsp;");
						p_httpResponse.print(addHexStringBuffer.toString());
						p_httpResponse.println("<BR>");
						addHexStringBuffer = new StringBuffer();
						addAsciiStringBuffer = new StringBuffer();
					}
					addHexStringBuffer.append(hexString.getByteAsHex(i) + "&nbsp;");
					addAsciiStringBuffer.append(hexString.getByteAsHtmlChar(i));
				}
				// Flushes the last row, which the loop never prints itself.
				if (addHexStringBuffer.length() > 0) {
					// This is the start offset of the last row. With 20 bytes, (19/16)*16 = 16,
					// printed as "&nbsp;10".
					String hexnumber = Integer.toString(((bytes.length - 1) / 16) * 16, 16).toUpperCase();
					while (hexnumber.length() < 3) {
						hexnumber = " " + hexnumber;
					}
					hexnumber = Lib.replaceTextPattern(hexnumber, " ", "&nbsp;", 0);
					p_httpResponse.print(hexnumber + ":&nbsp;");
					p_httpResponse.print(addAsciiStringBuffer.toString());	
					// Pads a short last row with one `&nbsp;` per missing byte, so its hex column
					// starts where full rows' columns start. For 20 bytes, 16-4 = 12 pads are
					// added.
					if ((bytes.length % 16) > 0) {
						for (int j = 0; j < (16 - (bytes.length % 16)); j++) {
							p_httpResponse.print("&nbsp;");
						}
					}
					p_httpResponse.print("&nbsp;");				
					p_httpResponse.print(addHexStringBuffer.toString());
					p_httpResponse.println("<BR>");
				}
				p_httpResponse.print("</TD>");
				p_httpResponse.print("</TR>");
			}
			p_httpResponse.println("</TABLE>");
		}
		
		p_httpResponse.println("</BODY>");
		p_httpResponse.println("</HTML>");
	}


	/**
	 * Writes one header row per disposition, then its content type and attributes. It writes
	 * nothing unless the subtype holds a `boundary` parameter and the parser returns dispositions.
	 */
	private void displayMultipartUpload(int index, int displayIndex, syteto.proxysniffer.HttpRequest httpRequest, HttpResponse p_httpResponse) throws IOException {

		//
		// multipart/form-data
		//
		String contentSubtype = httpRequest.getContentSubtype();
		if (contentSubtype != null) {

			// The subtype is split on `=` and `;`. For example, "boundary=----abc" yields the
			// tokens "boundary" and "----abc", and the second becomes the separator handed to the
			// parser.
			StringTokenizer contentSubtypeTokenizer = new StringTokenizer(contentSubtype, "=;");
			if (contentSubtypeTokenizer.nextToken().trim().equalsIgnoreCase("boundary") && contentSubtypeTokenizer.hasMoreTokens()) {
				String boundaryString = contentSubtypeTokenizer.nextToken().trim();
				if (boundaryString != null) {

					HttpDisposition[] httpDispositions = (new HttpMultipartUpload(httpRequest.getContent(), boundaryString)).getHttpDispositions();
					if (httpDispositions != null) {
						for (int dispositionIndex = 0; dispositionIndex < httpDispositions.length; dispositionIndex++) {

							p_httpResponse.println("<TR><TD NOWRAP BGCOLOR=#EEEEEE>&nbsp;<B>HTTP Disposition [" + (dispositionIndex + 1) + "] :</B>&nbsp;</TD></TR>");


							//
							// disposition content type
							//
							String dispositionContentType = httpDispositions[dispositionIndex].getContentType();
							if (dispositionContentType != null) {
								p_httpResponse.print("<TR><TD NOWRAP BGCOLOR=#EEEEEE>&nbsp;");
								p_httpResponse.print("Content-Type: " + encodeHtml(dispositionContentType));
 								// The check is case-sensitive, so only types starting with the
 								// upper-case "IMAGE" get an inline preview loaded from the
 								// binary-content weblet.
 								if (dispositionContentType.startsWith("IMAGE")) {
									// Links built here contain only fixed text and integers, so
									// they are written without `encodeHtml`.
									String imgSrc = "/syteto/webadmininterface/GetDataRecordBinaryDispositionContentWeblet?dispositionIndex=" + dispositionIndex;
									if (index != -1) {
										imgSrc += "&index=" + index;
									} else {
										imgSrc += "&displayIndex=" + displayIndex;
									}
									p_httpResponse.print("<BR>");
									p_httpResponse.print("<IMG SRC=\"" + imgSrc + "\" BORDER=0>");
								}
								p_httpResponse.println("&nbsp;</TD></TR>");
							}


							//
							// disposition attributes
							//
							String[] dispositionAttributeNames = httpDispositions[dispositionIndex].getAttributeNames();
							for (int attributeIndex = 0; attributeIndex < dispositionAttributeNames.length; attributeIndex++) {	
								String dispositionAttributeValue = httpDispositions[dispositionIndex].getAttributeValue(dispositionAttributeNames[attributeIndex]);
								// Attributes other than `name` are assignable by their own name,
								// with their value as the recorded value.
								if (!dispositionAttributeNames[attributeIndex].equalsIgnoreCase("name")) {
									String varHandlerLink = "DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=12&dispositionIndex=" + dispositionIndex + "&attributeIndex=" + attributeIndex + "&assignParamName=" + dispositionAttributeNames[attributeIndex];
									// The recorded value is put in the link only when it is at
									// most 1024 characters, which keeps large values out of the
									// query string. The link still works without it.
									if (dispositionAttributeValue != null && dispositionAttributeValue.length() <= 1024) {
										varHandlerLink += "&recordedValueB64=" + Base64Encoder.encodeForCGI(dispositionAttributeValue);
									}
									if (index != -1) {
										varHandlerLink += "&index=" + index;
									} else {
										varHandlerLink += "&displayIndex=" + displayIndex;
									}
									p_httpResponse.print("<TR><TD NOWRAP BGCOLOR=#EEEEEE>&nbsp;");
									p_httpResponse.print("<A HREF=\"" + encodeHtml(varHandlerLink) + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + VAR_HANDLER + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Var Handler\"></A>&nbsp;");
									p_httpResponse.print(htmlToHtml(java.net.URLDecoder.decode(dispositionAttributeNames[attributeIndex]), true));
									p_httpResponse.print("<FONT COLOR=BLUE><B>=</B></FONT>");
									if (dispositionAttributeValue != null) {
										p_httpResponse.print(htmlToHtml(java.net.URLDecoder.decode(dispositionAttributeValue), true));
									}
									p_httpResponse.println("&nbsp;</TD></TR>");
								} else {
									// For the `name` attribute, the attribute's value is the form
									// field name, and the disposition's data is used as the
									// recorded value instead.
									String varHandlerLink = "DataRecordVarHandlerIframeWeblet?action=assignVarMenu&varAssignerType=12&dispositionIndex=" + dispositionIndex + "&attributeIndex=" + attributeIndex + "&assignParamName=" + dispositionAttributeValue;
									byte[] dispositionContent = httpDispositions[dispositionIndex].getData();
									// The same 1024 limit applies here, but it counts bytes of the
									// part's data.
									if (dispositionContent != null && dispositionContent.length <= 1024) {
										varHandlerLink += "&recordedValueB64=" + Base64Encoder.encodeForCGI(dispositionContent);
									}
									if (index != -1) {
										varHandlerLink += "&index=" + index;
									} else {
										varHandlerLink += "&displayIndex=" + displayIndex;
									}
									p_httpResponse.print("<TR><TD NOWRAP BGCOLOR=#EEEEEE>&nbsp;");
									p_httpResponse.print("<A HREF=\"" + encodeHtml(varHandlerLink) + "\" TARGET=\"DataRecordVarHandlerIframe\"><IMG SRC=\"" + VAR_HANDLER + "\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Var Handler\"></A>&nbsp;");
									p_httpResponse.print(htmlToHtml(java.net.URLDecoder.decode(dispositionAttributeValue), true));
									p_httpResponse.print("<FONT COLOR=BLUE><B>=</B></FONT>");
									if (dispositionContent != null) {
										// ASCII data is shown as text, while other data shows only
										// a marker. The download link is emitted in both cases
										// whenever data exists.
										if (Lib.isAsciiContent(dispositionContent)) {
											p_httpResponse.print(htmlToHtml(Lib.toAsciiString(new String(dispositionContent), true),false));
										} else {
											p_httpResponse.print("[binary content]");
										}
										String downloadLink = "/syteto/webadmininterface/GetDataRecordBinaryDispositionContentWeblet?dispositionIndex=" + dispositionIndex + "&download=1";
										if (index != -1) {
											downloadLink += "&index=" + index;
										} else {
											downloadLink += "&displayIndex=" + displayIndex;
										}
										p_httpResponse.print("<BR>&nbsp;<A HREF=\"" + downloadLink + "\">Download Content</A>");
									}
									p_httpResponse.println("&nbsp;</TD></TR>");
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Escapes the five characters that would break a double-quoted HTML attribute. The argument
	 * must be non-null, and the extra 16 slots of capacity absorb a few expansions before the
	 * buffer grows.
	 */
	private static String encodeHtml(String p_string) {
		StringBuffer stringBuffer = new StringBuffer(p_string.length() + 16);
		for (int i=0; i<p_string.length(); i++) {
			char c = p_string.charAt(i);
			switch (c) {
				case '&': stringBuffer.append("&amp;"); break;
				case '<': stringBuffer.append("&lt;"); break;
				case '>': stringBuffer.append("&gt;"); break;
				case '"': stringBuffer.append("&quot;"); break;
				case '\'': stringBuffer.append("&#039;"); break;
				default: stringBuffer.append(c);
			}
		}
		return stringBuffer.toString();
	}


	/**
	 * Escapes text for display. Spaces become &nbsp; and tabs four of them, so spacing survives in
	 * NOWRAP cells. With color set, < > { } are shown in bold blue.
	 */
	private static String htmlToHtml(String p_string, boolean color) {
		StringBuffer stringBuffer = new StringBuffer(512);
		int len = p_string.length();
		for (int i=0; i<len; i++) {
			char c = p_string.charAt(i);
			switch (c) {
				// Cases are character codes: 32 space, 60 `<`, 62 `>`, 123 `{`, 125 `}`, 38 `&`,
				// 34 `"`, 39 `'` and 9 tab. Characters without a case, including line breaks, are
				// copied as they are.
				case 32: 
					stringBuffer.append("&nbsp;");
					break;      
				case 60: 
					if (color) {
						stringBuffer.append("<FONT COLOR=BLUE><B>");
					}
					// `<` and `>` are written as numeric entities, so recorded markup is shown
					// rather than interpreted.
					stringBuffer.append("&#060;");
					if (color) {
						stringBuffer.append("</B></FONT>");
					}
					break;      
				case 62: 
					if (color) {
						stringBuffer.append("<FONT COLOR=BLUE><B>");
					}
					stringBuffer.append("&#062;");
					if (color) {
						stringBuffer.append("</B></FONT>");
					}
					break;      
				case 123: 
					if (color) {
						stringBuffer.append("<FONT COLOR=BLUE><B>");
					}
					stringBuffer.append('{');
					if (color) {
						stringBuffer.append("</B></FONT>");
					}
					break;      
				case 125: 
					if (color) {
						stringBuffer.append("<FONT COLOR=BLUE><B>");
					}
					stringBuffer.append('}');
					if (color) {
						stringBuffer.append("</B></FONT>");
					}
					break;      
				case 38:
					stringBuffer.append("&amp;");
					break;     
				case 34: 
					stringBuffer.append("&quot;");
					break;      
				case 39: 
					stringBuffer.append("&#039;");
					break;
				case 9: 
					stringBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;");
					break;
				default:
					stringBuffer.append(c);
			}
		}
		return stringBuffer.toString();
	}

}
