/*
 * Renders an HTML page for an iframe that lists the response content tests of the data records
 * cached in the session, so a reviewer can spot tests that deviate from the recorded defaults. The
 * request parameter selectContentTest short-circuits the page: values 1 and 2 print only a warning
 * notice and end the document. Any other value walks the cached items in order. Each page break
 * prints a header row, and each content test judged worth showing prints a row with a link that
 * opens the modify popup for that record. A test qualifies when its settings differ from the
 * recording, or when a large textual response is checked only loosely.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

public class CreateLoadtestReviewContentTestIframeWeblet implements HttpdWebletInterface {
  /**
   * The session cache must be filled by getFromSession before getItemList is read. Its item order
   * decides the row order, and getItemPageNumber maps each display index to its page number.
   */
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.getFromSession(httpRequest);
    DisplayListCacheItem itemList[] = displayListCache.getItemList();


    // data delivery
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    // Each row passes a ready-made query string with id, displayIndex and the
    // calledFromReviewContentTestIframe flag. The fixed window name makes repeated clicks reuse
    // one popup window.
    httpResponse.println("function PopupModifyContentTest(params) {");
    httpResponse.println("  F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestWeblet\" + params, \"ModifyContentTest\", \"width=1170,height=720,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
    httpResponse.println("</HEAD>");
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", httpRequest));


		// check selected test method: 1 = compare by size, 2 = content test disabled
		int selectContentTest = httpRequest.getParameterAsInt("selectContentTest");
		// This branch and the next one close BODY and HTML themselves, because the return skips
		// the closing tags at the end of the method.
		if (selectContentTest == 1) {
			httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			httpResponse.println("<FONT COLOR=\"RED\">&nbsp;[compare received content by size: &plusmn;5%]</FONT> &sup1;<BR>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      httpResponse.println("<TR><TD VALIGN=TOP NOWRAP>&nbsp;&sup1;&nbsp;</TD><TD VALIGN=TOP><SMALL>not recommended:<BR>Some malformed web pages may not be detected during the load test. Automatic protection against \"false positive\" measurements is partially disabled.</SMALL></TD></TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD></TR></TABLE>");
	    httpResponse.println("</BODY>");
	    httpResponse.println("</HTML>");
      return;
    }
		if (selectContentTest == 2) {
			httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			httpResponse.println("<FONT COLOR=\"RED\">&nbsp;[response content test disabled]</FONT> &sup1;<BR>");
      httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      httpResponse.println("<TR><TD VALIGN=TOP NOWRAP>&nbsp;&sup1;&nbsp;</TD><TD VALIGN=TOP><SMALL>not recommended:<BR>Only the received status code and the content type will be compared against the recorded data.<BR>Automatic protection against \"false positive\" measurements is disabled.</SMALL></TD></TR>");
      httpResponse.println("</TABLE>");
      httpResponse.println("</TD></TR></TABLE>");
	    httpResponse.println("</BODY>");
	    httpResponse.println("</HTML>");
      return;
    }


		// display content tests
    httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%><TR><TD BGCOLOR=\"#EEEEEE\">");
    httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
    // firstRow only chooses the spacer height above a page header: 4 pixels before the first
    // header and 8 before each later one.
    boolean firstRow = true;
    for (int i = 0; i < itemList.length; i++) {
      ProxyDataRecord dataRecord = itemList[i].getProxyDataRecord();
      // This check and the content-test check below are independent ifs. A record that is a page
      // break and also carries a test gets both a header row and a test row.
      if (dataRecord.isDataTypePageBreak()) {
				if (!firstRow) httpResponse.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8></TD></TR>");
				else httpResponse.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD></TR>");
	      HttpPageBreak httpPageBreak = dataRecord.getHttpPageBreak();
	      httpResponse.print("<TR BGCOLOR=\"#EDD072\"><TD NOWRAP COLSPAN=3 HEIGHT=16>&nbsp;<SMALL>");
	      // The page number comes from the cache by display index rather than from counting
	      // headers in this loop.
	      httpResponse.print("Page #"+displayListCache.getItemPageNumber(itemList[i].getDisplayIndex())+":&nbsp;");
	      String pageName = httpPageBreak.getComment();
	      httpResponse.print(Lib.toHtmlText(pageName));
	      httpResponse.println("</SMALL></TD></TR>");
	      firstRow = false;
			}
		  if (dataRecord.hasHttpContentTest()) {
				HttpContentTest httpContentTest = dataRecord.getHttpContentTest();
				syteto.proxysniffer.HttpResponse recordedResponse = dataRecord.getHttpResponse();
				// The flag starts false and is only ever set to true. One matching condition below
				// is therefore enough, and later checks cannot clear it.
				boolean displayContentTest = false;
				// test methods: 1 = string, 2 = size, 3 = content verification disabled
				if (httpContentTest.getTestMethod() == 1) displayContentTest = true;
				else {
					// check HTTP status code
					if (httpContentTest.getOriginalHttpStatusCode() != null) {
						// An original code without a test code means status verification was
						// switched off, which is worth showing.
						if (httpContentTest.getTestHttpStatusCode() == null) {
							displayContentTest = true;
						}
						else {						
							// intValue compares the numbers; != on the Integer objects themselves
							// would compare references.
							if (httpContentTest.getTestHttpStatusCode().intValue() != httpContentTest.getOriginalHttpStatusCode().intValue()) {
								displayContentTest = true;
							}
						}
					}
					// check alternate HTTP status code
					if (httpContentTest.getAlternateHttpStatusCode() != null) {
						displayContentTest = true;
					}
					// check content type
					if (httpContentTest.getOriginalMimeType() != null) {
						if (httpContentTest.getTestMimeType() == null) {
							displayContentTest = true;
						}
						else {
							// compareTo returns 0 only on an exact, case-sensitive match. For
							// example, "text/HTML" against "text/html" counts as changed.
							if (httpContentTest.getTestMimeType().compareTo(httpContentTest.getOriginalMimeType()) != 0) {
								displayContentTest = true;
							}
						}
					}
					else {
						// There is no recorded type, but a test type was set, so a verification
						// was added.
						if (httpContentTest.getTestMimeType() != null) {
							displayContentTest = true;
						}
					}
					if (recordedResponse != null) {
						// check content size
						String contentType = recordedResponse.getContentType();
						// This flags large textual 200 responses so the reviewer can consider a
						// string test. Example: "text/html; charset=utf-8" with status 200 and
						// 1000 bytes qualifies, while 999 bytes does not. Types containing "css"
						// or "javascript" are excluded by substring.
						if (contentType != null && contentType.toLowerCase().indexOf("text") >= 0 && recordedResponse.getStatus() == 200) {
							if (contentType.toLowerCase().indexOf("css") == -1 && contentType.toLowerCase().indexOf("javascript") == -1) {
	              if (recordedResponse.getContentLength() >= 1000) { // at least 1kB
	    						displayContentTest = true;
	              }
							}
						}
						if (httpContentTest.getTestMethod() == 2) {
							// A size test shows if its expected size differs from the recorded
							// length, or if it reads its size from a variable.
							if (httpContentTest.getTestSizeSize() != recordedResponse.getContentLength() || httpContentTest.getTestSizeVarName() != null) {
	      						displayContentTest = true;
							}
						}
					}
					// A disabled check (method 3) is listed only when the recorded response has
					// content.
					if (recordedResponse != null && recordedResponse.hasContent()) {
						// check disabled content verification
						if (httpContentTest.getTestMethod() == 3) {
	    						displayContentTest = true;
						}
					}
				}
				// display content test
	      if (displayContentTest) {
		      httpResponse.print("<TR>");
		      httpResponse.print("<TD NOWRAP>&nbsp;<SMALL>["+itemList[i].getDisplayIndex()+"]</SMALL>&nbsp;&nbsp;</TD>");
		      httpResponse.print("<TD><A HREF=\"javascript:PopupModifyContentTest('?id="+dataRecord.getId()+"&displayIndex="+itemList[i].getDisplayIndex()+"&calledFromReviewContentTestIframe=1')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Response Verification\"></A></TD>");
		      httpResponse.print("<TD NOWRAP>&nbsp;&nbsp;<SMALL>");
		      // display http status code
					if (httpContentTest.getOriginalHttpStatusCode() != null) {
						if (httpContentTest.getTestHttpStatusCode() == null) {
				      httpResponse.print("[http status code not verified]&nbsp;&nbsp;");
			      }
			      else {
							// A matching code with no alternate prints nothing. Example: test 200
							// with alternate 302 prints "[http status code = 200 or 302]".
							if (httpContentTest.getTestHttpStatusCode().intValue() != httpContentTest.getOriginalHttpStatusCode().intValue() || httpContentTest.getAlternateHttpStatusCode() != null) {
				        httpResponse.print("[http status code = "+httpContentTest.getTestHttpStatusCode().intValue());
								if (httpContentTest.getAlternateHttpStatusCode() != null) {
					        httpResponse.print("&nbsp;or&nbsp;"+httpContentTest.getAlternateHttpStatusCode().intValue());
				        }
				        httpResponse.print("]&nbsp;&nbsp;");
							}
						}
					}
		      // display content type
					if (httpContentTest.getOriginalMimeType() != null) {
						if (httpContentTest.getTestMimeType() == null) {
				      httpResponse.print("[content type not verified]&nbsp;&nbsp;");
			      }
			      else {
							if (httpContentTest.getTestMimeType().compareTo(httpContentTest.getOriginalMimeType()) != 0) {
				        httpResponse.print("[content type = "+Lib.toHtmlText(httpContentTest.getTestMimeType())+"]&nbsp;&nbsp;");
							}
						}
					}
		 			else {
						if (httpContentTest.getTestMimeType() != null) {
				      httpResponse.print("[content type = "+Lib.toHtmlText(httpContentTest.getTestMimeType())+"]&nbsp;&nbsp;");
						}
					}
		      // display test method
		      switch (httpContentTest.getTestMethod()) {
			      case 1:
			        httpResponse.print("&quot;"+Lib.toHtmlText(httpContentTest.getTestString())+"&quot;");
			        // getTestString2 must be non-null here, and length 0 means there is no second
			        // string. An operator of 1 prints OR, 2 prints AND, and any other value prints
			        // only spacing.
			        if (httpContentTest.getTestString2().length() > 0) {
					      httpResponse.print("&nbsp;&nbsp;");
				        if (httpContentTest.getTestStringOp1() == 1) httpResponse.print("OR");
				        if (httpContentTest.getTestStringOp1() == 2) httpResponse.print("AND");
					      httpResponse.print("&nbsp;&nbsp;");
			        	httpResponse.print("&quot;"+Lib.toHtmlText(httpContentTest.getTestString2())+"&quot;");
							}
			      	break;
			      case 2:
			      	// Example: deviation 5 and size 12345 without a variable print "[size ± 5%]
			      	// 12345 bytes". With variable name "len", the size part becomes "{$len}
			      	// bytes".
			      	if (httpContentTest.getTestSizeVarName() == null) httpResponse.print("[size &plusmn; "+httpContentTest.getTestSizeDeviation()+"%] "+httpContentTest.getTestSizeSize()+" bytes");
				      else httpResponse.print("[size &plusmn; "+httpContentTest.getTestSizeDeviation()+"%] {$"+httpContentTest.getTestSizeVarName()+"} bytes");
			      	break;
			      case 3:
		        	httpResponse.print("[content verification disabled]");
			      	break;
						// An unknown method adds no method text, but the cell and row are still
						// closed.
						default:
			      	break;
						}
			      httpResponse.print("</SMALL></TD>");
		        httpResponse.println("</TR>");
				  }
		    }
	    }
    // These close the inner and outer tables opened before the loop; both run even when the item
    // list is empty.
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD></TR></TABLE>");
    
    
		// finish html body
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }
}
