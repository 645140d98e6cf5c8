/*
 * Builds an HTML fragment that explains one recorded load test failure, served through the
 * HttpdSssiInterface callback of the embedded web server. execute first finds a
 * PerformanceDataRecord, either from the analysis result cache by key or by asking an exec agent
 * for a record of a running job. It then takes one failure entry from that record and the
 * HttpTestURL that failed. It branches on the URL's status type, and for status type 10 also on
 * the status code. Each branch appends a red heading and an explanatory paragraph to one buffer,
 * which is returned as the page text.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

/**
 * Generates the HTML explanation of a load test error.<br>
 * The request parameters are:<br>
 * key:= cache key of an analysed load test result. If missing, execAgentId and jobId select the data of a job.<br>
 * dataRecordIndex:= index to the PerformanceDataRecord.<br>
 * failureInfoIndex:= index to the PerformanceDataRecordFailureInfo.<br>
 */
public class SssiHelpErrorExplanation implements HttpdSssiInterface
{
  /**
   * Returns either a short bracketed placeholder message, when no failure data can be found, or
   * the HTML explanation. args and props are not read. The two index parameters are used in both
   * lookup paths, so they always refer to a record and a failure entry within it. Array indexes
   * are used as given, so an out-of-range value throws ArrayIndexOutOfBoundsException, which
   * leaves execute through its throws clause.
   */
  public String execute(String args[], HttpRequest request, HttpdProperties props) throws Exception
  {
	// Both locals are assigned in each branch of the if below, which lets the compiler accept
	// their use after it without an initializer.
	PerformanceDataRecordFailureInfo failureInfo;
	HttpTestURL errorUrl;

    String key = request.getParameter("key");
    int dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
	int failureInfoIndex = request.getParameterAsInt("failureInfoIndex");

	// A present key selects already analysed results held in AnalyseLoadtestResultCache. Without a
	// key, the data comes live from an exec agent, identified by execAgentId and jobId.
	if (key != null)
	{
	  AnalyseLoadtestResultCacheItem dataItem = AnalyseLoadtestResultCache.getItem(key);
	  // An unknown key, or one whose item is no longer cached, gives the generic placeholder
	  // instead of an exception.
	  if (dataItem == null) return "[no error detail available]";
	  // The record is picked straight from the cached performance data array, and then the failure
	  // entry from that record's failure info array.
	  PerformanceDataRecord dataRecord = dataItem.getPerformanceData().getPerformanceDataRecord()[dataRecordIndex];
	  failureInfo = dataRecord.getFailureInfo()[failureInfoIndex];
	  // The failed URL is resolved from the record with the chosen failure entry, so the
	  // explanation below describes the URL that this failure belongs to.
	  errorUrl = dataRecord.getFailedUrl(failureInfo);
	}
	else
	{
	  long execAgentId = request.getParameterAsLong("execAgentId");
	  int jobId = request.getParameterAsInt("jobId");
      // The connect data of the agent is looked up by its numeric id in the list held by WebAdmin,
      // then wrapped in a new ExecAgentNetCmd for a network query.
      ExecAgentConnectDataItem item = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
	  // dataRecordIndex is passed as both bounds of the selection, so the returned array is
	  // expected to hold just the wanted record at position 0.
	  PerformanceDataRecord rec[] = (new ExecAgentNetCmd(item)).getSelectedDataRecords(jobId,dataRecordIndex,dataRecordIndex);
      // A null result is reported as a completed job, and the user is pointed to the analysis
      // menu, which uses the cached path above.
      if (rec == null)
        return "[no error explanation available - job completed.<BR>Acquire the load test result data and use the Analyse Load Test menu]";

	  // Only element 0 is read, because the query asked for a range of one record.
	  PerformanceDataRecord dataRecord = rec[0];
      failureInfo = dataRecord.getFailureInfo()[failureInfoIndex];
      errorUrl = dataRecord.getFailedUrl(failureInfo);
	}
    // Both guards run before any member of failureInfo or errorUrl is used below. Either null
    // value gives the same placeholder text as a missing cache item.
    if (failureInfo == null)
      return "[no error detail available]";
    if (errorUrl == null)
      return "[no error detail available]";

    // A single buffer collects the heading and the body for every branch. 2048 is only its
    // starting capacity, and it grows for the longer texts such as the socket tuning tables.
    StringBuffer sb = new StringBuffer(2048);
    // The status type chooses the kind of check that failed. Each case appends its own heading, so
    // exactly one heading is written per call.
    switch(errorUrl.getStatusType())
    {
	  // Status type 10 holds two families of codes in getStatus: values below 100 are errors
	  // raised by the test program itself, and the rest are HTTP status codes returned by the
	  // server.
	  case 10: // unexpected status code
	    int errorCode = errorUrl.getStatus();
	    // For example, a status of -9 takes this path. The heading comes from
	    // httpStatusToString(-9), the connection refused text is appended, and the break after the
	    // inner switch leaves the outer case. So the HTTP heading and the closing mismatch
	    // paragraph are not written. Any code below 100 without its own case, including 0 to 99,
	    // gets the default text.
	    if (errorCode < 100) // error code of the test program itself (and not HTTP status code from web server)
	    {
		  // Unlike the HTTP path, this heading shows only the text form of the code, without the
		  // number.
		  sb.append("<FONT COLOR=RED><B>"+HttpTestURL.httpStatusToString(errorCode)+"</B></FONT><P>\r\n");
	      switch(errorCode)
		  {
	        case -11: // connection to the proxy server failed
			  sb.append("The load test is not valid. The network connection to the proxy server has failed. You have to tune the (network) configuration of the proxy server.");
	          break;
			case -9: // connection refused or no route to host
			  sb.append("The test program was unable to open a new network connection to the web server. Connection refused by server or no route to host. This can happen if the web server is temporarily overloaded or if it died under heavy load.");
	          break;
			case -2: // no response from web server
			  sb.append("No response from web server - the request has been sent to the server but there was no response received. The maximum response wait-time of the URL call was exceeded. This can happen if the web server is temporarily overloaded. You may accept this as an error or you may start the load test again by using a higher <A HREF=\"helpProjectNavigatorExecuteLoadTest.html\">Request Timeout per URL</A>.");
	          break;
			case -8: // connection aborted by peer
			  sb.append("The network connection was aborted by peer. The web server has first accepted the URL request, but later closed/aborted the network connection - before the requested response data have sent back. This can happen if the web server is temporarily overloaded.");
	          break;
			case -7: // invalid HTTP protocol data
			  sb.append("Invalid HTTP protocol data have been received from the web server.");
	          break;
			case -10: // TCP/IP hostname not found
			  sb.append("The TCP/IP hostname of the URL call is unknown. DNS problem or wrong hostname.");
	          break;
			// The socket exhaustion case writes several appends in a row: a general statement,
			// registry tables for two Windows releases, a patch note, and a ulimit hint for Unix.
			// All of them land in the same paragraph flow before the break.
			case -98: // no more client sockets on the load source
			  sb.append("The load test is not valid. The load initiating system (load source, your computer where Proxy Sniffer is running) has no more available client sockets (free network connections) and you <B>must</B> tune the TCP/IP configuration of your system to increase this resource.\r\n<P>");
			  sb.append("<B>Windows NT/2000</B><BR>Add the following new entries with <B>regedit</B> on \\HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters<BR>and <FONT COLOR=RED>reboot afterwards the system</FONT>:");
	          sb.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"#EEEEEE\"><TR><TD>MaxFreeTcbs</TD><TD>5000</TD><TD>(REG_DWORD, decimal)</TD></TR><TR><TD>MaxUserPorts</TD><TD>65534</TD><TD>(REG_DWORD, decimal)</TD></TR><TR><TD>TcpTimedWaitDelay</TD><TD>60</TD><TD>(REG_DWORD, decimal)</TD></TR></TABLE><P>");
			  sb.append("<B>Windows XP</B><BR>Add the following new entries with <B>regedit</B> on \\HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters<BR>and <FONT COLOR=RED>reboot afterwards the system</FONT>:");
	          sb.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"#EEEEEE\"><TR><TD>MaxFreeTcbs</TD><TD>10000</TD><TD>(REG_DWORD, decimal)</TD></TR><TR><TD>TcpTimedWaitDelay</TD><TD>90</TD><TD>(REG_DWORD, decimal)</TD></TR></TABLE><P>");
			  sb.append("<B>Windows XP with Service Pack 2</B><BR>Additionally to the suggestions above you <B>must install the patch</B> from <A HREF=\"http://www.tcpip-patch.example/?lang=en&url=tools\" TARGET=\"tcpippatch\">http://www.tcpip-patch.example</A>. We recommend to increase the number of half-open concurrent network connections per host to a value of 500..5000.<P>");
			  sb.append("<B>Unix Systems</B><BR>Check with \"ulimit -n\" the number of maximal available file and network connections (TCP/IP sockets) per process. Increasing this value can be done with \"ulimit -n &#060;number&#062;\". Example: \"ulimit -n 2048\". This must be made before a Proxy Sniffer <A HREF=\"helpExecAgentConfig.html\">Exec Agent</A> process is started.");
	          break;
			default:
			  sb.append("No explanation available for this kind of error. <P>Please contact support@vendor.example");
			  break;
	      }

		  // This break ends case 10 of the outer switch. Without it, control would fall into the
		  // HTTP heading and explanation below, and describe the program error a second time as an
		  // HTTP code.
		  break;
	    }

	    // Reached only for codes of 100 and above. The heading shows the numeric code together
	    // with its text form from httpStatusToString.
	    sb.append("<FONT COLOR=RED><B>HTTP Status Code "+errorCode+": "+HttpTestURL.httpStatusToString(errorCode)+"</B></FONT><P>\r\n");
        // The cases follow the standard meanings of HTTP status codes, grouped by their hundreds
        // digit. Codes without a case, such as 402 or 306, fall to the default text.
        switch(errorCode)
        {
          // The 1xx and 2xx codes are informational or success codes. They are explained here as
          // well, since any received code that differs from the recorded one counts as a failure.
          case 100: 
       	    sb.append("The client SHOULD continue with its request.");
         	break;
		   case 101: 
       	    sb.append("The web server understands and is willing to comply with the client's request, via the Upgrade message header field.");
         	break;
          case 102: 
       	    sb.append("The web server sends interim response used to inform the client that the server has accepted the complete request, but has not yet completed it.");
         	break;
	      case 200: 
       	    sb.append("The request has succeeded.");
         	break;
	      case 201:
       	    sb.append("The request has been fulfilled and resulted in a new resource being created.");
         	break;
	      case 202:
       	    sb.append("The request has been accepted for processing, but the processing has not been completed.");
        	break;
	      case 203:
       	    sb.append("The returned metainformation in the entity-header is not the definitive set as available from the origin server, but is gathered from a local or a third-party copy.");
        	break;
	      case 204:
       	    sb.append("The web server has fulfilled the request but does not need to return an entity-body, and might want to return updated metainformation.");
        	break;
	      case 205:
       	    sb.append("The web server has fulfilled the request and the user agent SHOULD reset the document view which caused the request to be sent.");
        	break;
	      case 206:
       	    sb.append("The web server has fulfilled the partial GET request for the resource.");
        	break;

          case 207: 
       	    sb.append("the web server returns multiple status codes for for multiple independent operations .");
         	break;

	      // In the 3xx redirect group, 302 and 307 get the same wording, and 306 has no case.
	      case 300: 
       	    sb.append("The requested resource corresponds to any one of a set of representations, each with its own specific location, and agent-driven negotiation information is being provided so that the user (or user agent) can select a preferred representation and redirect its request to that location.");
         	break;
	      case 301:
       	    sb.append("Redirection by web server: the requested resource has been assigned a new permanent URL and any future references to this resource SHOULD use the returned URL (\"location\" response header field).");
        	break;
	      case 302:
       	    sb.append("Redirection by web server: rhe requested resource resides temporarily under a different URL (\"location\" response header field).");
        	break;
	      case 303:
       	    sb.append("Redirection by web server: the response to the request can be found under a different URL and SHOULD be retrieved using a GET method on that resource.");
        	break;
	      case 304: 
       	    sb.append("Already in client cache: if the client has performed a conditional GET request and access is allowed, but the document has not been modified, the server may respond with this status code.");
         	break;
	      case 305:
       	    sb.append("The requested resource MUST be accessed through a proxy server given by the location field.");
        	break;
	      case 307:
       	    sb.append("Redirection by web server: the requested resource resides temporarily under a different URL (\"location\" response header field).");
        	break;
	
	      case 400: 
       	    sb.append("The request could not be understood by the web server due to malformed syntax.");
         	break;
	      case 401: 
       	    sb.append("The request requires user authentication on the web server.");
         	break;
	      case 403: 
       	    sb.append("The web server understood the request, but is refusing to fulfill it. Authorization will not help.");
         	break;
	      case 404: 
       	    sb.append("The web server has not found anything matching the Request-URL.");
         	break;
	      case 405:
       	    sb.append("The method specified in the URL is not allowed for the resource identified by the Request-URL.");
        	break;
	      case 406:
       	    sb.append("The resource identified by the request URL is only capable of generating response entities which have content characteristics not acceptable according to the accept headers sent in the request.");
        	break;
	      case 407:
       	    sb.append("This code is similar to 401 (unauthorized), but indicates that the client must first authenticate itself with the proxy server.");
        	break;
	      case 408:
       	    sb.append("The client did not produce a request within the time that the server was prepared to wait.");
        	break;
	      case 409: 
       	    sb.append("The request could not be completed due to a conflict with the current state of the resource.");
         	break;
	      case 410: 
       	    sb.append("The requested resource is no longer available at the server and no forwarding address is known.");
         	break;
	      case 411:
       	    sb.append("The web server refuses to accept the request without a defined Content- Length.");
        	break;
	      case 412:
       	    sb.append("The precondition given in one or more of the request-header fields evaluated to false when it was tested on the web server.");
        	break;
	      case 413:
       	    sb.append("The web server is refusing to process a request because the request entity is larger than the server is willing or able to process.");
        	break;
	      case 414: 
       	    sb.append("The web server is refusing to service the request because the Request-URL is longer than the server is willing to interpret.");
         	break;
	      case 415: 
       	    sb.append("The web server is refusing to service the request because the entity of the request is in a format not supported by the requested resource for the requested method.");
         	break;
	      case 416: 
       	    sb.append("The web server returns a response with this status code if a request included a range request-header field, and none of the range-specifier values in this field overlap the current extent of the selected resource, and the request did not include an If-Range request-header field.");
         	break;
	      case 417: 
       	    sb.append("The expectation given in an Expect request-header field could not be met by this web server.");
         	break;

          // 422, 423 and 424 are the WebDAV extension codes. 418 to 421 have no case and use the
          // default text.
          case 422: 
       	    sb.append("The web server understands the content type of the request entity, and the syntax of the request entity is correct, but was unable to process the contained instructions");
         	break;
          case 423:
       	    sb.append("The source or destination resource of a method is locked.");
         	break;
          case 424: 
       	    sb.append("The method could not be performed on the resource because the requested action depended on another action and that action failed.");
         	break;

	      case 500: 
       	    sb.append("The web server encountered an unexpected internal error which prevented it from fulfilling the request.");
         	break;
	      case 501: 
       	    sb.append("The web server does not support the functionality required to fulfill the request.");
         	break;
	      case 502: 
       	    sb.append("The reverse proxy server received an invalid response from the upstream server (web server unavailable).");
         	break;
	      case 503: 
       	    sb.append("The web server is currently unable to handle the request due to a temporary overloading or maintenance of the server.");
         	break;
	      case 504: 
       	    sb.append("The reverse proxy server did not receive a timely response from the upstream server (web server timeout).");
         	break;
	      case 505: 
       	    sb.append("The web server does not support, or refuses to support, the HTTP protocol version that was used in the request message.");
         	break;

          case 507: 
       	    sb.append("The method could not be performed on the resource because the server is unable to store the representation needed to successfully complete the request.");
         	break;

	      // Unknown HTTP codes still receive the closing mismatch paragraph below, because this
	      // break exits only the inner switch.
	      default:
       	    sb.append("No explanation available for this kind of error. <P>Please contact direct@vendor.example");
         	break;
        }
	    // Appended after every HTTP code branch, the default included. For example, a 503 gives
	    // the 503 heading, the overload text, this paragraph, and then the error text of the
	    // failure entry run through Lib.toHtmlText.
	    sb.append("<P>This error has occurred because the actual received HTTP status code from the web server response is not the same as the originally recorded HTTP status code which is checked by the load test program.<P>"+Lib.toHtmlText(failureInfo.getErrorText()));

        break;
      // Status types 12 to 20 and the default all share one pattern. The heading is the text form
      // of the status type from statusTypeToString, not of the status code.
      case 12: // MIME type mismatch
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    // Besides the HTTP path of case 10, this is the only branch that appends the failure
	    // entry's own error text after the explanation.
	    sb.append("This error has occurred because the actual received MIME type of the web server response (for example TEXT/HTML or IMAGE/GIF) is not the same as the originally recorded MIME type which is checked by the load test program. You may get more hints by checking the received response content of the error snapshot.<P>"+Lib.toHtmlText(failureInfo.getErrorText()));
        break;
      case 14: // content size mismatch
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    // The content size branch writes only fixed text plus a help link, and none of the failure
	    // entry's details.
	    sb.append("This error has occurred because the actual received size of the response-content is not equal to the content size expected by the load test program. If this error occurs because advertisement banners are included on the web page, which are changing their size on each new URL call, you should remove such URLs from your test. Or you may <A HREF=\"helpContentTestConfiguration.html\">change the content test algorithm</A> of this URL call. After changing the content test algorithm you have to generate and compile the load test program again before you start a new test-run.");
        break;
      case 16: // no response content
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    sb.append("This error has occurred because the load test program expects, based on the recorded web surfing session, to receive a response content from the web sever for this URL call. This error may happen if the web server is not stable under heavy load.");
        break;
      case 18: // expected text not found in content
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    sb.append("This error has occurred because the actual received response-content has been checked by the load test program by searching a text-string inside the received content which was not found. This may happen if the content of this page has changed or if the web server responses with a HTML formatted error message instead of delivering the real content. You may accept this as an error. Or you may record the web surfing session again, or you may <A HREF=\"helpContentTestConfiguration.html\">change the content test algorithm</A> of this URL call (thereafter you have to generate and compile the load test program again before you start a new test-run).");
        break;
      case 19: // error text found in content
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    sb.append("This error has occurred because the actual received response-content has been checked by the load test program by searching an error text-string inside the received content which was unexpected found. This may happen if the web server responses with a HTML formatted error message instead of delivering the real expected content.");
        break;
      case 20: // session variable extraction failed
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    sb.append("This error has occurred because the load test program was unable to extract session variables (defined by using the var handler) from the received content of the URL call. Please check carefully the received content of the error snapshot. This may also happen if the web server responses with a HTML formatted error message instead of delivering the real content.");
        break;

      // An unlisted status type still gets a heading from statusTypeToString, followed by a
      // generic note with no further detail.
      default:
		sb.append("<FONT COLOR=RED><B>"+HttpTestURL.statusTypeToString(errorUrl.getStatusType())+"</B></FONT><P>\r\n");
	    sb.append("No explanation available for this kind of error. <P>Please contact support@vendor.example");
        break;
    }

    // The returned string is an HTML fragment with no enclosing page tags, so the caller embeds it
    // in a surrounding page.
    return sb.toString();
  }

}
