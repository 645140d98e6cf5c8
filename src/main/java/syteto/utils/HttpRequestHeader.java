package syteto.utils;

import java.util.StringTokenizer;

/**

Title: HttpRequestHeader
the parsed request line of an HTTP request header and the target it was sent to.
A request line with an absolute URL ("GET http://host/path HTTP/1.0") is a proxy request.
*/
public class HttpRequestHeader
{
	private String httpRequestMethod = null;
	private String targetPath = null;
	private boolean httpProxyRequest = false;
	private boolean useSSL = false;
	private String targetHost = null;
	private int targetPort = -1;

	/**
	 * @param requestHeader the request header text, the request line first
	 * @param useSSL true if the request is sent over SSL
	 * @param targetHost host the request is sent to
	 * @param targetPort port the request is sent to
	 */
	public HttpRequestHeader( final String requestHeader, final boolean useSSL, final String targetHost, final int targetPort )
	{
		this.useSSL = useSSL;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
		// Splitting on the characters "\r" and "\n" lets both CRLF and a bare LF end the request
		// line. An empty header leaves method and path null.
		StringTokenizer st = new StringTokenizer( requestHeader, "\r\n" );
		if( st.hasMoreTokens() )
		{
			// StringTokenizer skips empty tokens, so several blanks count as one. The third token
			// (the HTTP version) is not used.
			StringTokenizer requestLine = new StringTokenizer( st.nextToken(), " " );
			if( requestLine.hasMoreTokens() )
				httpRequestMethod = requestLine.nextToken();
			if( requestLine.hasMoreTokens() )
				targetPath = requestLine.nextToken();
		}
		httpProxyRequest = targetPath != null && !targetPath.startsWith( "/" ) && targetPath.indexOf( "://" ) > 0;
	}

	public String getHttpRequestMethod()
	{
		return httpRequestMethod;
	}

	public String getTargetHost()
	{
		return targetHost;
	}

	public int getTargetPort()
	{
		return targetPort;
	}

	/** @return path and query of the request line (the absolute URL for a proxy request), or null */
	public String getTargetPath()
	{
		return targetPath;
	}

	public boolean useSSL()
	{
		return useSSL;
	}

	public boolean isHttpProxyRequest()
	{
		return httpProxyRequest;
	}

	/** @return the parsed target path */
	public ParseUrlCgi getParsedUrl()
	{
		// targetPath is null if the request line had fewer than two tokens.
		return new ParseUrlCgi( targetPath );
	}
}

/* ----------------- end of file ------------------------------ */
