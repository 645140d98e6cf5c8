package syteto.webadmininterface;

import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;

import java.net.URL;

/**
 * The display filter of the recorded session: which recorded HTTP calls are hidden.
 */
public class HttpFilter
{
	private boolean filterBinary;
	private boolean filterCache;
	private boolean filterError;
	private boolean filterNoRedirections;
	private boolean filterNoHtmlText;
	private String filterHost;

	/**
	 * @param filterBinary hide binary content (images, flash ...)
	 * @param filterCache hide responses "304 not modified"
	 * @param filterError hide errors: no response, status below 100 or from 400
	 * @param filterNoRedirections hide redirections (3xx but 304)
	 * @param filterNoHtmlText hide CSS and JavaScript
	 * @param filterHost if not empty: hide calls to other hosts ("host" or "host:port")
	 */
	public HttpFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoRedirections, boolean filterNoHtmlText, String filterHost)
	{
		this.filterBinary = filterBinary;
		this.filterCache = filterCache;
		this.filterError = filterError;
		this.filterNoRedirections = filterNoRedirections;
		this.filterNoHtmlText = filterNoHtmlText;
		// A null host becomes "", and blanks are trimmed, so a blank host turns the host check
		// off.
		this.filterHost = (filterHost == null) ? "" : filterHost.trim();
	}

	/**
	 * @return true if the recorded HTTP call is hidden
	 */
	public boolean isFiltered(ProxyDataRecord record)
	{
		// Records that are not HTTP data are never hidden, whatever the flags.
		if (!record.isDataTypeHttpData())
			return false;
		// The host check comes before the response checks, so it also hides calls without a
		// response. A record without a request is never hidden by host.
		if (filterHost.length() > 0 && record.hasHttpRequest() && !hostMatches(record.getHttpRequest().getUrl()))
			return true;
		// A call without a response counts as an error.
		if (!record.hasHttpResponse())
			return filterError;
		HttpResponse response = record.getHttpResponse();
		int status = response.getStatus();
		if (filterError && (status < 100 || status >= 400))
			return true;
		if (filterCache && status == 304)
			return true;
		// 304 is excluded here so that only filterCache decides on it.
		if (filterNoRedirections && status >= 300 && status < 400 && status != 304)
			return true;
		String contentType = response.getContentType();
		if (contentType == null)
			contentType = "";
		String file = record.hasHttpRequest() ? record.getHttpRequest().getPlainFile().toLowerCase() : "";
		// The content type is compared case-sensitively against upper-case words, while the file
		// name is lowered first.
		if (filterNoHtmlText && (contentType.indexOf("CSS") >= 0 || contentType.indexOf("JAVASCRIPT") >= 0 || file.endsWith(".css") || file.endsWith(".js")))
			return true;
		if (filterBinary && (contentType.startsWith("IMAGE") || contentType.indexOf("SHOCKWAVE") >= 0 || file.endsWith(".swf") || (response.hasContent() && !response.isAsciiContent())))
			return true;
		return false;
	}

	private boolean hostMatches(String url)
	{
		try
		{
			URL u = new URL(url);
			return u.getHost().equalsIgnoreCase(filterHost) || (u.getHost() + ":" + u.getPort()).equalsIgnoreCase(filterHost);
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
