package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Base64Encoder;

/**
 * Writes the AMF tree of a recorded response content; values link to the var handler, which
 * extracts a variable by the key of the value in the tree.
 */
public class DataRecordResponseContentAmfDisplay extends DataRecordRequestContentAmfDisplay
{
	public DataRecordResponseContentAmfDisplay(HttpRequest httpRequest, HttpResponse httpResponse, boolean varHandlerLinks, String recordIndexParams)
	{
		super(httpRequest, httpResponse, varHandlerLinks, recordIndexParams);
	}

	/**
	 * Key and value are Base64-encoded for CGI so that they travel as URL parameters, and
	 * recordIndexParams adds the record they belong to.
	 */
	protected String varHandlerLink(String key, Object value)
	{
		// 60 = ProxySnifferVarExtractorDataInstance.VAR_EXTRACTOR_FROM_AMF_TREE_KEY
		return "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?action=extractVarMenu&varExtractorType=60"
			+ "&amfTreeKeyB64=" + Base64Encoder.encodeForCGI(key)
			+ "&recordedValueB64=" + Base64Encoder.encodeForCGI(String.valueOf(value))
			+ recordIndexParams;
	}
}
