/*
 * Crawls a site breadth first from a start URL, keeping a FIFO queue of web pages and a table of
 * URLs already queued or called so each is handled once. process takes pages from the queue, and
 * scanWebPage calls each one and parses HTML pages for tags whose links go to considerLink.
 * considerLink either queues a page or calls a resource at once through callResource. Every call
 * goes through call, which builds a raw HTTP/1.0 GET, sends it directly or through the next proxy,
 * and updates the counters that limitReached checks before each page, tag and resource. The status
 * field is written by the scanning thread and can be read, or ended through triggerTerminate, from
 * another thread.
 */
package syteto.pagescanner;

import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.NextProxyConfig;
import syteto.webadmininterface.WebAdmin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans a web site: calls the starting web page, then the web pages it links to on the same web
 * server (and on the servers to follow), breadth first, with their embedded resources and linked
 * documents as selected, until all are called or a limit of the input is reached. Each call is
 * kept in the processed map.
 */
public class HtmlPageScannerProcessor
{
	public static final int STATUS_NOT_STARTED = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_ABORTED = 3;
	public static final int STATUS_MAX_SCAN_TIME = 4;
	public static final int STATUS_MAX_WEB_PAGES = 5;
	public static final int STATUS_MAX_BYTES = 6;
	public static final int STATUS_MAX_URL_CALLS = 7;
	public static final int STATUS_INVALID_START_URL = 8;
	public static final int STATUS_NO_PROXY_SETTINGS = 9;

	/**
	 * Images together with style sheets, scripts and Flash; includeImages selects all of these at
	 * once.
	 */
	private static final String[] IMAGE_TYPES = {".gif", ".jpg", ".jpeg", ".png", ".bmp", ".ico", ".svg", ".css", ".js", ".swf"};
	private static final String[] PDF_TYPES = {".pdf"};
	private static final String[] OFFICE_TYPES = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".odt", ".ods", ".odp", ".rtf"};
	private static final String[] ASCII_TYPES = {".txt", ".csv", ".xml", ".log"};
	private static final String[] MM_TYPES = {".mp3", ".mp4", ".avi", ".mov", ".wav", ".mpg", ".mpeg", ".wmv", ".ogg", ".flv"};
	private static final String[] BINARY_TYPES = {".zip", ".gz", ".tar", ".exe", ".bin", ".jar", ".rar", ".7z", ".iso", ".msi"};

	/**
	 * Finds the opening tags that can carry links; group 1 is the tag name, and group 2 is the
	 * text up to '>', which is searched for attributes.
	 */
	private static final Pattern TAG = Pattern.compile("<\\s*(a|area|frame|iframe|img|script|link|embed|input|body|base)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 3, 4 or 5 holds the value, double-quoted, single-quoted or unquoted, and exactly one
	 * of them is set for each match.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("\\b(href|src|background)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

	private PageScannerGuiInputData input;
	private HtmlPageScannerProcessedMap processedMap = new HtmlPageScannerProcessedMap();
	/**
	 * Volatile because getStatus and scanTerminated may be called from other threads while the
	 * scan runs.
	 */
	private volatile int status = STATUS_NOT_STARTED;
	/**
	 * Set from another thread and checked at the next limitReached, so an abort takes effect
	 * between calls, not during one.
	 */
	private volatile boolean terminate = false;
	private long scanStartTime = 0;
	private long scanEndTime = 0;
	private int executedUrlCounter = 0;
	private int scannedWebPagesCounter = 0;
	private long totalScannedBytes = 0;

	private Vector pageQueue = new Vector();
	/**
	 * Holds each URL that has been queued or called, so that no URL is queued or called a second
	 * time.
	 */
	private Hashtable seenUrls = new Hashtable();
	/**
	 * Servers in the form host or host:port, lower case; only links to these are followed as
	 * pages.
	 */
	private Vector followedServers = new Vector();
	private int followedRedirections = 0;
	private NextProxyConfig nextProxyConfig = null;

	HtmlPageScannerProcessor(PageScannerGuiInputData input)
	{
		this.input = input;
	}

	void setRunning()
	{
		status = STATUS_RUNNING;
	}

	void triggerTerminate()
	{
		terminate = true;
	}

	/**
	 * Runs the scan to its end.
	 */
	void process()
	{
		scanStartTime = System.currentTimeMillis();
		status = STATUS_RUNNING;
		try
		{
			URL start = new URL(input.startUrl);
			// The start page's own server is always followed, next to the ones listed in
			// followWebServers.
			followedServers.addElement(serverOf(start));
			StringTokenizer st = new StringTokenizer(input.followWebServers, " ,;");
			while (st.hasMoreTokens())
				followedServers.addElement(st.nextToken().toLowerCase());
			// "Use Proxy" calls through the next proxy of the recording proxy's settings
			if (input.useProxy == 1)
				nextProxyConfig = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getProxyRecorderSettings().getNextProxyConfig();
			queuePage(start.toString());
			// Taking the first element and adding at the end makes the scan breadth first: all
			// links of one page are queued before any of them is scanned.
			while (pageQueue.size() > 0 && !limitReached())
			{
				String url = (String) pageQueue.elementAt(0);
				pageQueue.removeElementAt(0);
				scanWebPage(url);
			}
			// A limit reached during the loop has already set its own status, which is kept in
			// place of completed.
			if (status == STATUS_RUNNING)
				status = STATUS_COMPLETED;
		}
		catch (MalformedURLException e)
		{
			status = STATUS_INVALID_START_URL;
		}
		catch (IOException e)
		{
			// Any IOException in the setup, such as from fetching the recording proxy's settings,
			// ends the scan with this status.
			status = STATUS_NO_PROXY_SETTINGS;
		}
		scanEndTime = System.currentTimeMillis();
	}

	/**
	 * @return true if the scan has to end, then the status tells why
	 */
	private boolean limitReached()
	{
		// A status already set elsewhere, such as max web pages by scanWebPage, also ends the
		// scan.
		if (status != STATUS_RUNNING)
			return true;
		// Only the first true condition in this order sets the status. For example, maxMB 5 ends
		// the scan once 5 * 1048576 = 5242880 bytes have been received, and -1 turns the byte, URL
		// call and page limits off.
		if (terminate)
			status = STATUS_ABORTED;
		else if (System.currentTimeMillis() - scanStartTime >= input.maxScanTime * 60000L)
			status = STATUS_MAX_SCAN_TIME;
		else if (input.maxMB != -1 && totalScannedBytes >= input.maxMB * 1048576L)
			status = STATUS_MAX_BYTES;
		else if (input.maxUrlCalls != -1 && executedUrlCounter >= input.maxUrlCalls)
			status = STATUS_MAX_URL_CALLS;
		return status != STATUS_RUNNING;
	}

	private void scanWebPage(String url)
	{
		// The page limit is checked before the call, so the page that would exceed it is neither
		// called nor counted.
		if (input.maxWebPages != -1 && scannedWebPagesCounter >= input.maxWebPages)
		{
			status = STATUS_MAX_WEB_PAGES;
			return;
		}
		HttpTestURL call = call(url);
		int pageNr = ++scannedWebPagesCounter;
		String mimeType = getMimeType(call);
		processedMap.add(new HtmlPageScannerProcessedItem(url, true, pageNr, call.getStatus(), mimeType, call.getResponseContentSize(), call.getTotalTime()));

		String location = getHeaderField(call, "Location");
		// A 3xx answer is followed through its Location header as a hyperlink, until
		// followRedirections redirections have been followed in the whole scan.
		if (call.getStatus() >= 300 && call.getStatus() < 400 && location != null && followedRedirections < input.followRedirections)
		{
			followedRedirections++;
			considerLink(url, location, pageNr, false);
		}
		// Only a 200 answer of type text/html is parsed for links.
		if (call.getStatus() != 200 || !mimeType.equals("text/html"))
			return;

		String base = url;
		Matcher tag = TAG.matcher(getContent(call));
		// The limit is checked before each tag, so a large page can stop the scan partway through.
		while (tag.find() && !limitReached())
		{
			String name = tag.group(1).toLowerCase();
			Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
			while (attribute.find())
			{
				String value = attribute.group(3) != null ? attribute.group(3) : (attribute.group(4) != null ? attribute.group(4) : attribute.group(5));
				value = value.trim().replaceAll("&amp;", "&");
				// A base tag changes the URL against which all later links of this page are
				// resolved.
				if (name.equals("base"))
					base = value;
				else
					considerLink(base, value, pageNr, !(name.equals("a") || name.equals("area") || name.equals("frame") || name.equals("iframe")));
			}
		}
	}

	/**
	 * Queues a hyperlink as web page, or calls a resource (embedded or a linked document) for the page.
	 */
	private void considerLink(String base, String href, int pageNr, boolean embedded)
	{
		String lower = href.toLowerCase();
		// Fragment-only links and the non-HTTP schemes listed here have nothing to call.
		if (lower.startsWith("javascript:") || lower.startsWith("mailto:") || lower.startsWith("data:") || lower.startsWith("#"))
			return;
		URL url;
		try
		{
			url = new URL(new URL(base), href);
		}
		catch (MalformedURLException e)
		{
			return;
		}
		String absoluteUrl = url.toString();
		// Cutting the fragment makes page.html#a and page.html#b the same URL in the seen table.
		if (absoluteUrl.indexOf('#') >= 0)
			absoluteUrl = absoluteUrl.substring(0, absoluteUrl.indexOf('#'));
		if (seenUrls.containsKey(absoluteUrl) || !(url.getProtocol().equals("http") || url.getProtocol().equals("https")))
			return;
		if (!followedServers.contains(serverOf(url)))
		{
			// links to other web servers are only verified, neither followed nor parsed
			if (input.verifyExternalLinks == 1)
				callResource(absoluteUrl, pageNr);
			return;
		}
		String path = url.getPath();
		StringTokenizer st = new StringTokenizer(input.excludePathPatterns, " ,;");
		while (st.hasMoreTokens())
		{
			// The patterns are matched as substrings of the path together with its query, not only
			// at the start.
			if (url.getFile().indexOf(st.nextToken()) >= 0)
				return;
		}
		boolean included = input.includeImages == 1 && endsWith(path, IMAGE_TYPES);
		// A document is any link whose path ends in a known type, whether or not that type is
		// selected.
		boolean document = endsWith(path, IMAGE_TYPES) || endsWith(path, PDF_TYPES) || endsWith(path, OFFICE_TYPES) || endsWith(path, ASCII_TYPES) || endsWith(path, MM_TYPES) || endsWith(path, BINARY_TYPES);
		included = included || (input.includePDF == 1 && endsWith(path, PDF_TYPES)) || (input.includeOffice == 1 && endsWith(path, OFFICE_TYPES))
			|| (input.includeAscii == 1 && endsWith(path, ASCII_TYPES)) || (input.includeMM == 1 && endsWith(path, MM_TYPES))
			|| (input.includeBinary == 1 && endsWith(path, BINARY_TYPES));
		st = new StringTokenizer(input.includeOptions, " ,;");
		while (st.hasMoreTokens())
			included = included || path.toLowerCase().endsWith(st.nextToken().toLowerCase());
		// Embedded resources and documents are called at once and never queued or parsed. An
		// embedded resource without a known type, such as a script URL with no extension, is
		// called only when includeImages is 1.
		if (embedded || document)
		{
			if (included || (embedded && !document && input.includeImages == 1))
				callResource(absoluteUrl, pageNr);
			return;
		}
		if (url.getQuery() != null && input.followCgi != 1)
			return;
		if (input.maxPathDepth != -1 && pathDepth(path) > input.maxPathDepth)
			return;
		// For example, "/a/b/a/a/x.html" repeats "a" 3 times, so with followPathRepetitions 2 it
		// is not queued.
		if (maxPathRepetitions(path) > input.followPathRepetitions)
			return;
		queuePage(absoluteUrl);
	}

	private void queuePage(String absoluteUrl)
	{
		// Marked as seen on queuing, not when scanned, so a link found again before its turn is
		// not queued twice.
		seenUrls.put(absoluteUrl, absoluteUrl);
		pageQueue.addElement(absoluteUrl);
	}

	private void callResource(String absoluteUrl, int pageNr)
	{
		// Marked as seen even when the limit stops the call, so it is not tried again later.
		seenUrls.put(absoluteUrl, absoluteUrl);
		if (limitReached())
			return;
		HttpTestURL call = call(absoluteUrl);
		processedMap.add(new HtmlPageScannerProcessedItem(absoluteUrl, false, pageNr, call.getStatus(), getMimeType(call), call.getResponseContentSize(), call.getTotalTime()));
	}

	/**
	 * Calls the URL with a GET request.
	 */
	private HttpTestURL call(String absoluteUrl)
	{
		HttpTestURL call;
		try
		{
			URL url = new URL(absoluteUrl);
			int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
			String file = (url.getFile().length() == 0) ? "/" : url.getFile();
			boolean viaProxy = nextProxyConfig != null && nextProxyConfig.isActive();
			// Through a proxy the request line carries the absolute URL; directly it carries only
			// the path and query, "/" if both are empty.
			StringBuffer header = new StringBuffer("GET " + (viaProxy ? absoluteUrl : file) + " HTTP/1.0\r\n");
			// The port goes into the Host header only when the URL names one.
			header.append("Host: " + url.getHost() + ((url.getPort() == -1) ? "" : ":" + port) + "\r\n");
			if (input.browserLanguage.length() > 0)
				header.append("Accept-Language: " + input.browserLanguage + "\r\n");
			// The credentials are sent only to followed servers, not to external links that are
			// only verified.
			if (input.useBasicAuth == 1 && followedServers.contains(serverOf(url)))
				header.append("Authorization: Basic " + Base64Encoder.encode(input.basicAuthUsername + ":" + input.basicAuthPassword) + "\r\n");
			header.append("\r\n");
			if (viaProxy)
				call = new HttpTestURL("http", nextProxyConfig.getHost(), nextProxyConfig.getPort(), header.toString(), null, input.urlTimeout, null, null, null);
			else
				call = new HttpTestURL(url.getProtocol(), url.getHost(), port, header.toString(), null, input.urlTimeout, null, null, null);
		}
		catch (MalformedURLException e)
		{
			// A URL that cannot be parsed is still counted as a call, using a request with an
			// empty host.
			call = new HttpTestURL("http", "", 0, "GET / HTTP/1.0\r\n\r\n", null, input.urlTimeout, null, null, null);
		}
		call.execute();
		// Counted after each call, whether page or resource, and checked by limitReached against
		// maxUrlCalls and maxMB.
		executedUrlCounter++;
		totalScannedBytes += call.getResponseContentSize();
		return call;
	}

	private static String serverOf(URL url)
	{
		return url.getHost().toLowerCase() + ((url.getPort() == -1) ? "" : ":" + url.getPort());
	}

	private static boolean endsWith(String path, String[] types)
	{
		String lower = path.toLowerCase();
		for (int i = 0; i < types.length; i++)
		{
			if (lower.endsWith(types[i]))
				return true;
		}
		return false;
	}

	/**
	 * @return the number of directories of the path: 0 for "/" and "/index.html", 1 for "/a/index.html"
	 */
	private static int pathDepth(String path)
	{
		// Starts at -1 because the leading '/' opens no directory; "/a/b/c.html" has three slashes
		// and a depth of 2.
		int depth = -1;
		for (int i = 0; i < path.length(); i++)
		{
			if (path.charAt(i) == '/')
				depth++;
		}
		return Math.max(depth, 0);
	}

	/**
	 * @return how often the most repeated directory or file name stands in the path
	 */
	private static int maxPathRepetitions(String path)
	{
		Hashtable counts = new Hashtable();
		int max = 0;
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens())
		{
			String name = st.nextToken();
			Integer count = (Integer) counts.get(name);
			int n = (count == null) ? 1 : count.intValue() + 1;
			counts.put(name, new Integer(n));
			max = Math.max(max, n);
		}
		return max;
	}

	/**
	 * @return the MIME type in lower case without parameters, "" if none
	 */
	private static String getMimeType(HttpTestURL call)
	{
		String type = call.getContentType();
		if (type == null)
			return "";
		// For example, "Text/HTML; charset=UTF-8" becomes "text/html".
		if (type.indexOf(';') >= 0)
			type = type.substring(0, type.indexOf(';'));
		return type.trim().toLowerCase();
	}

	private static String getHeaderField(HttpTestURL call, String name)
	{
		Vector header = call.getHeader();
		// Starts at index 1, so the first element of the header vector is never matched as a
		// field.
		for (int i = 1; header != null && i < header.size(); i++)
		{
			String line = (String) header.elementAt(i);
			if (line.toLowerCase().startsWith(name.toLowerCase() + ":"))
				return line.substring(name.length() + 1).trim();
		}
		return null;
	}

	/**
	 * @return the response content, decoded with the char encoding of the input, or else of the response
	 */
	private String getContent(HttpTestURL call)
	{
		Vector lines = call.getContentStringVector();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			sb.append((String) lines.elementAt(i) + "\n");
		String encoding = input.charEncoding;
		String type = call.getContentType();
		// The charset of the response is used only when the input names no encoding, and CHARSET=
		// is found only as written here, in upper case.
		if (encoding.length() == 0 && type != null && type.indexOf("CHARSET=") >= 0)
			encoding = type.substring(type.indexOf("CHARSET=") + 8).trim();
		try
		{
			// The joined text is turned back into bytes with ISO-8859-1 and decoded again with the
			// chosen encoding; if that encoding is not supported, the joined text is returned as
			// it is.
			if (encoding.length() > 0)
				return new String(sb.toString().getBytes("ISO-8859-1"), encoding);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return sb.toString();
	}

	public static String processorStatusToString(int status)
	{
		switch (status)
		{
			case STATUS_NOT_STARTED: return "not started";
			case STATUS_RUNNING: return "scan running";
			case STATUS_COMPLETED: return "scan completed";
			case STATUS_ABORTED: return "scan aborted";
			case STATUS_MAX_SCAN_TIME: return "max scan time reached";
			case STATUS_MAX_WEB_PAGES: return "max web pages reached";
			case STATUS_MAX_BYTES: return "max received bytes reached";
			case STATUS_MAX_URL_CALLS: return "max URL calls reached";
			case STATUS_INVALID_START_URL: return "invalid starting web page";
			case STATUS_NO_PROXY_SETTINGS: return "next proxy settings not available";
			default: return "unknown status " + status;
		}
	}

	public int getStatus()
	{
		return status;
	}

	public boolean scanTerminated()
	{
		// True for every status other than not started and running, including the limit and error
		// statuses.
		return status != STATUS_NOT_STARTED && status != STATUS_RUNNING;
	}

	public HtmlPageScannerProcessedMap getHtmlPageScannerProcessedMap()
	{
		return processedMap;
	}

	/**
	 * @return the start of the scan, in milliseconds since 1970
	 */
	public long getScanStartTime()
	{
		return scanStartTime;
	}

	/**
	 * @return the seconds the scan has run
	 */
	public int getElapsedScanTime()
	{
		// Uses the current time while the scan runs and the end time once process has finished.
		return (int) (((scanEndTime > 0) ? scanEndTime : System.currentTimeMillis()) - scanStartTime) / 1000;
	}

	public int getExecutedUrlCounter()
	{
		return executedUrlCounter;
	}

	public int getScannedWebPagesCounter()
	{
		return scannedWebPagesCounter;
	}

	public long getTotalScannedBytes()
	{
		return totalScannedBytes;
	}

	void writeObject(DataOutputStream out) throws IOException
	{
		out.writeInt(status);
		out.writeLong(scanStartTime);
		out.writeLong(scanEndTime);
		out.writeInt(executedUrlCounter);
		out.writeInt(scannedWebPagesCounter);
		out.writeLong(totalScannedBytes);
		// readObject must read the fields in exactly this order.
		processedMap.writeObject(out);
	}

	void readObject(DataInputStream in) throws IOException
	{
		status = in.readInt();
		scanStartTime = in.readLong();
		scanEndTime = in.readLong();
		executedUrlCounter = in.readInt();
		scannedWebPagesCounter = in.readInt();
		totalScannedBytes = in.readLong();
		// The calls read here are added to those already in the map.
		processedMap.readObject(in);
	}
}
