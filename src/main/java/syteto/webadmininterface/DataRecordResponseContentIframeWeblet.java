package syteto.webadmininterface;

import syteto.amf.AmfData;
import syteto.amf.AmfTree;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.HexString;
import syteto.utils.Lib;

import java.util.StringTokenizer;

/**
 * Renders the body of one captured response inside the popup's iframe. Text is shown as numbered
 * lines, AMF as a tree, images and Flash are embedded, and anything else becomes a hex dump. The
 * page is also the target of the popup's search form.
 */
public class DataRecordResponseContentIframeWeblet implements HttpdWebletInterface
{
	
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties htProperties) throws Exception
	{
		ProxyAdminNetCmd paNetCmd = null;
		ProxyDataRecord prd = null;
		
		
		// inputs
		int iIndex = httpRequest.getParameterAsInt("index");
		// -1 is treated as "parameter not given". When both are present, index wins and
		// displayIndex is ignored for the lookup.
		if (iIndex!=-1)
		{
			// display by real array index
	  		paNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			prd = paNetCmd.getRecordVectorElement(iIndex);
		}
		int iDisplayIndex = httpRequest.getParameterAsInt("displayIndex");
		// One of index or displayIndex must be given; with neither, prd stays null and the record
		// accessors below fail.
		if ((iIndex==-1) && (iDisplayIndex!=-1))
		{
			// display by "display index", the index of a "Display List" object
            DisplayListCache dlc = new DisplayListCache();
            dlc.getFromSession(httpRequest);
            prd = dlc.get(iDisplayIndex).getProxyDataRecord();
		}
		String sSearchText = httpRequest.getParameterString("searchText").trim();
		int iSearchActive = httpRequest.getParameterAsInt("searchActive");
		boolean bSearchActive;
		boolean bSearchFound = false;
		bSearchActive = iSearchActive == 1;
		
		syteto.proxysniffer.HttpRequest httpRequestPrd = prd.getHttpRequest();
		syteto.proxysniffer.HttpResponse httpResponsePrd = prd.getHttpResponse();
		
		// HTML
		httpResponse.println("<HTML>");
		httpResponse.println("<HEAD>");
		httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		httpResponse.println("</HEAD>");
		httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", httpRequest));

		// Top-of-page anchor that the not-found script at the end jumps to.
		httpResponse.println("<A NAME=\"searchNotFoundMark\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></A><BR>");
        httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>");
		if (httpResponsePrd.hasContent())
		{
			String sContentType = httpResponsePrd.getContentType();
			int iContentLength = httpResponsePrd.getContentLength();
			
			// handle known spezial types for hex. view 
			boolean bHandlingDone = false;                    			// set to true if special file type was processed
			

			if (httpResponsePrd.isAsciiContent())
			{
				// HTML
				
				String sContent = httpResponsePrd.getContentString();
				// create array of lines for display
				StringTokenizer st = new StringTokenizer(sContent, "\r\n");
				// StringTokenizer merges consecutive CR/LF delimiters, so blank lines never become
				// tokens and are not counted. For example, "a\r\n\r\nb" yields lines 1 and 2, not
				// 1 and 3. Whitespace-only lines are counted but not added.
				int iLineNo = 0;
				HtmlTextSearchObject htmlSearchObject = new HtmlTextSearchObject();
				while(st.hasMoreTokens())
				{
					String sLine = st.nextToken();
					iLineNo++;
					// filter ONLY out empty lines
					if (sLine.trim().length() > 0)
					{
						htmlSearchObject.add(iLineNo, sLine);
					}
				}
				
				// With an empty search text no search runs and bSearchFound stays false. A search
				// post with empty text therefore lands on the not-found mark.
				if (sSearchText.length() > 0)
				{
					bSearchFound = htmlSearchObject.search(sSearchText);
				}
				
				// display
				httpResponse.println("<TR>");
				httpResponse.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" ALIGN=RIGHT>");
    			httpResponse.println(htmlSearchObject.getHtmlLineNumbers("&nbsp;", "&nbsp;<BR>"));
				httpResponse.println("</TD>");
				httpResponse.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" WIDTH=100%>");
    			httpResponse.println(htmlSearchObject.getHtmlLineText("&nbsp;", "&nbsp;<BR>"));
				httpResponse.println("</TD>");
				httpResponse.println("</TR>");
				
				bHandlingDone = true;			// set to true if special file type was processed
			}
			else
			{	// non-Ascii or binary data
				
				// check for special content handling of known file formats 
				
				// check AMF content first
				if ( sContentType != null
						&& sContentType.equalsIgnoreCase("APPLICATION/X-AMF")
						&& iContentLength > 0
					)
				{
					// Passes whichever locator selected this record on to the AMF display, in the
					// same precedence as above.
					String sAdd = "";
					if (iIndex != -1)
						sAdd = "&index=" + iIndex;
					else
						sAdd = "&displayIndex=" + iDisplayIndex;
					// decompress
					AmfData amfData = new AmfData(httpResponsePrd.getDecompressedContent());
					
					// make tree
					DataRecordResponseContentAmfDisplay displayFormater = new DataRecordResponseContentAmfDisplay(httpRequest, httpResponse, true, sAdd);
					AmfTree amfTree = new AmfTree(displayFormater, displayFormater);

					// traverse all message bodies into tree and display results
    				httpResponse.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=1>");
					amfTree.displayTree(amfData.getBodies(), "");

					// end table
    				httpResponse.println("</TABLE>");
					bHandlingDone = true;			// set to true if special file type was processed
				}

				// Only reached when the AMF branch did not handle the content.
				if ( !bHandlingDone && sContentType != null)				// check for special content handling of known file formats
				{
					String sContentUrl = "/syteto/webadmininterface/GetDataRecordBinaryContentWeblet?" + (iIndex != -1 ? "index=" + iIndex : "displayIndex=" + iDisplayIndex);
					if (sContentType.startsWith("IMAGE"))
					{
						httpResponse.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">");
						httpResponse.println("<IMG SRC=\"" + sContentUrl + "\">");

						httpResponse.println("</TD></TR>");
						bHandlingDone = true;			// set to true if special file type was processed
					}
					else if ((sContentType.indexOf("SHOCKWAVE") >= 0) || httpRequestPrd.getPlainFile().endsWith(".swf"))
					{
						httpResponse.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">");
						
						httpResponse.println("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n" +
								"<param name=\"movie\" value=\"" + sContentUrl + "\">\r\n" +
								"<param name=\"quality\" value=\"high\">\r\n" +
								"</object>");
						httpResponse.println("<script language=JavaScript>\r\n<!--\r\n" +
								"var plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\n" +
								"if (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n" +
								"{\r\n" +
								"   document.write('<embed src=\"" + sContentUrl + "\" quality=high');\r\n" +
								"   document.write(' width=300 height=180');\r\n" +
								"   document.write(' type=\"application/x-shockwave-flash\" >');\r\n" +
								"}\r\n" +
								"//-->\r\n" +
								"</script>");
						
						httpResponse.println("</TD></TR>");
						bHandlingDone = true;			// set to true if special file type was processed
					}
					
				}


				if (bHandlingDone == false)
				{	// do binary hex view
					// initialize Hex. display object
					byte [] ba = httpResponsePrd.getDecompressedContent();
					
					// size limitation for hex. display (max 256 KB)
					boolean bHexTruncated = false;
					// 256 * 1024 = 262144 bytes; longer content is cut to this prefix before
					// formatting.
					int iMaxHexSize = 256*1024;							// limit hex display size to 256 KB
					if (ba.length > iMaxHexSize)
					{
						byte [] baTest = new byte[iMaxHexSize];
						System.arraycopy(ba, 0, baTest, 0, iMaxHexSize);
						ba = baTest;
						bHexTruncated = true;
					}

					HexString hs = new HexString(ba);
					// display as Rohdaten
					
					// start new row
					httpResponse.print("<TR><TD NOWRAP style=\"font-family:monospace;\" BGCOLOR=\"#EEEEEE\">");
					httpResponse.print("[binary data");
					if (bHexTruncated)
						httpResponse.print(" - display truncated to first " + iMaxHexSize + " bytes (256 KB)");   
					httpResponse.println("]<BR>");
					
					// accumulate formated hex. lines
					StringBuffer sbHex = new StringBuffer();
					StringBuffer sbAscii = new StringBuffer();
					// loop over all bytes
					for (int iIdx=0; iIdx<ba.length; iIdx++)
					{
						// operate on hex. dump byte line boundaries
						if ((iIdx % 16) == 0 && iIdx > 0)
						{
							// print line char. representation, offset and end
							String sOffsetHex = Integer.toString(iIdx - 16, 16).toUpperCase();
							// fix field width 3 chars
							while (sOffsetHex.length() < 3) { sOffsetHex = " " + sOffsetHex; }
							String sOffsetHexHTML = Lib.replaceTextPattern(sOffsetHex, " ", "&nbsp;", 0);
							httpResponse.print(sOffsetHexHTML + ":&nbsp;");
							httpResponse.print(sbAscii.toString());
							httpResponse.print("&nbsp;");
							httpResponse.print(sbHex.toString());
							httpResponse.println("<BR>");
							
							// start new hex. line
							sbHex = new StringBuffer();
							sbAscii = new StringBuffer();
						}
						// print next byte
						sbHex.append(hs.getByteAsHex(iIdx) + "&nbsp;");
						sbAscii.append(hs.getByteAsHtmlChar(iIdx));
					}
					
					// display line accumulator when not empty
					if (sbHex.length() > 0)
					{
						// print line char. representation, offset and end
						String sOffsetHex = Integer.toString((ba.length-1)/16*16, 16).toUpperCase();
						// fix field width 3 chars
						while (sOffsetHex.length() < 3) { sOffsetHex = " " + sOffsetHex; }
						String sOffsetHexHTML = Lib.replaceTextPattern(sOffsetHex, " ", "&nbsp;", 0);
						
						httpResponse.print(sOffsetHexHTML + ":&nbsp;");
						// fill-up partial ascii line with spaces to align hex. block with upper lines
						httpResponse.print(sbAscii.toString());
						// Pads the ASCII column of a partial line so the hex block lines up with
						// the lines above. For example, length 40 leaves 8 bytes and gets 8
						// fillers. The hex column is last and needs no padding.
						if ((ba.length % 16) > 0)
							for (int iFill=0; iFill<(16-ba.length%16); iFill++)
							{
								httpResponse.print("&nbsp;");
							}
						httpResponse.print("&nbsp;");
						
						httpResponse.print(sbHex.toString());
						httpResponse.println("<BR>");
					}
					// close line
					httpResponse.print("</TD></TR>");
							
					bHandlingDone = true;			// set to true if special file type was processed
				}
			}	// end of else for binary data
		}
        httpResponse.println("</TABLE>");

		// controller actions on search form post
		if (bSearchActive)
		{
			if (bSearchFound)
			{
				httpResponse.println("<script type=\"text/javascript\">");
				httpResponse.println("<!--");
				httpResponse.println("window.location.href = \"#searchMark\";");
				httpResponse.println("// -->");
				httpResponse.println("</script>");
			}
			else
			{
				httpResponse.println("<script type=\"text/javascript\">");
				httpResponse.println("<!--");
				httpResponse.println("window.location.href = \"#searchNotFoundMark\";");
				httpResponse.println("// -->");
				httpResponse.println("</script>");
			}
		}
		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");
	}

	
}
