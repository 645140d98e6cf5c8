package syteto.femtowebserver.httpd;

import syteto.femtowebserver.lib.Stdout;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A received request: request line, header fields, content and the parameters of the query
 * string and of a form content. Parameter names and values are decoded: '+' is a space, %XX an
 * ISO-8859-1 character and %uXXXX a UTF-16 character (as JavaScript's escape() writes it).
 */
public class HttpRequest{

	private BufferedInputStream inputStream = null;
	private String protocol = null;
	private String clientAddress = null;
	private HttpdProperties httpdProperties = null;

	private String requestLine = null;
	private String method = null;
	private String request = null;
	private String queryString = "";

	private Vector headerFieldName = new Vector();
	private Vector headerFieldValue = new Vector();
	private byte[] content = new byte[0];

	private Vector parameterName = new Vector();
	private Vector parameterValue = new Vector();

	private HttpdSession httpdSession = null;

	/**
	* reads the request from the client
	*
	* @param protocol "http" or "https"
	* @exception IOException (no request or input/output)
	*/
	HttpRequest(BufferedInputStream inputStream, String protocol, String clientAddress, HttpdProperties httpdProperties) throws IOException{
		this.inputStream = inputStream;
		this.protocol = protocol;
		this.clientAddress = clientAddress;
		this.httpdProperties = httpdProperties;

		// request line: METHOD target HTTP/x.y
		requestLine = readLine();
		// A missing request line is treated as empty, so it fails the token count below.
		StringTokenizer st = new StringTokenizer((requestLine == null) ? "" : requestLine, " ");
		// Only the method and the target are required; the HTTP version may be absent.
		if (st.countTokens() < 2){
			throw new IOException("invalid request line: " + requestLine);
		}
		// Upper case, so "get" compares equal to "GET".
		method = st.nextToken().toUpperCase();
		request = st.nextToken();
		// The target is split before decoding, so an encoded %3F stays part of the path.
		int queryIndex = request.indexOf('?');
		if (queryIndex >= 0){
			queryString = request.substring(queryIndex + 1);
			request = request.substring(0, queryIndex);
		}
		// With form false, a '+' in the path stays '+'.
		request = decode(request, false);

		// header fields up to the empty line
		String line;
		// The end of the input also ends the header.
		while (((line = readLine()) != null) && (line.length() > 0)){
			int colon = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped.
			if (colon > 0){
				headerFieldName.addElement(line.substring(0, colon).trim());
				headerFieldValue.addElement(line.substring(colon + 1).trim());
			}
		}

		// content
		String contentLength = getHeaderField("Content-Length");
		if (contentLength != null){
			int length;
			try{
				length = Integer.parseInt(contentLength.trim());
			} catch (NumberFormatException nfe){
				throw new IOException("invalid Content-Length: " + contentLength);
			}
			if (length < 0){
				throw new IOException("invalid Content-Length: " + contentLength);
			}
			// The first buffer is capped at 8192 bytes, so a large declared length does not
			// allocate memory up front; memory grows with what arrives.
			ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, 8192));
			byte[] buffer = new byte[8192];
			int count = 0;
			while (count < length){
				// Never reads past the declared length, so bytes after the content stay unread on
				// the stream.
				int size = inputStream.read(buffer, 0, Math.min(buffer.length, length - count));
				if (size == -1){
					throw new IOException("content shorter than Content-Length");
				}
				received.write(buffer, 0, size);
				count += size;
			}
			content = received.toByteArray();
		}

		// parameters of the query string, then of a form (or of a script's send() without type)
		addParameters(queryString);
		String contentType = getHeaderField("Content-Type");
		contentType = (contentType == null) ? "" : contentType.toLowerCase();
		// Other types, e.g. multipart, give no parameters; their bytes are only in getContent.
		if (contentType.equals("") || contentType.startsWith("application/x-www-form-urlencoded") || contentType.startsWith("text/plain")){
			// ISO-8859-1 maps each byte to one char before the %XX escapes are decoded.
			addParameters(new String(content, "ISO-8859-1"));
		}
	}

	/**
	* @return a line without its line end, null at the end of the input
	*/
	private String readLine() throws IOException{
		ByteArrayOutputStream line = new ByteArrayOutputStream(256);
		int b;
		// A line ends at '\n', and every '\r' is dropped, also inside the line.
		while (((b = inputStream.read()) != -1) && (b != '\n')){
			if (b != '\r'){
				line.write(b);
			}
		}
		// Null only if nothing was read before the end; a last line without '\n' is still
		// returned.
		if ((b == -1) && (line.size() == 0)){
			return null;
		}
		return line.toString("ISO-8859-1");
	}

	/**
	* adds the parameters of "a=1&b=2"; a name given twice keeps its first value
	*/
	private void addParameters(String parameters){
		// The tokenizer skips empty pieces, as in "a=1&&b=2".
		StringTokenizer st = new StringTokenizer(parameters, "&");
		while (st.hasMoreTokens()){
			String parameter = st.nextToken();
			int equalsIndex = parameter.indexOf('=');
			// The first '=' splits name and value, so "a=1=2" gives a the value "1=2".
			String name = decode((equalsIndex < 0) ? parameter : parameter.substring(0, equalsIndex), true);
			if (!parameterName.contains(name)){
				parameterName.addElement(name);
				parameterValue.addElement((equalsIndex < 0) ? "" : decode(parameter.substring(equalsIndex + 1), true));
			}
		}
	}

	/**
	* @param form true: '+' is a space
	*/
	private static String decode(String text, boolean form){
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			if ((c == '+') && form){
				c = ' ';
			} else if ((c == '%') && text.regionMatches(true, i + 1, "u", 0, 1) && (hexValue(text, i + 2, 4) >= 0)){
				c = (char)hexValue(text, i + 2, 4);
				i += 5;
			} else if ((c == '%') && (hexValue(text, i + 1, 2) >= 0)){
				c = (char)hexValue(text, i + 1, 2);
				i += 2;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	* @return the value of count hex digits at index, -1 if there are none
	*/
	private static int hexValue(String text, int index, int count){
		// Too few chars left means this is no escape.
		if (index + count > text.length()){
			return -1;
		}
		int value = 0;
		for (int i = index; i < index + count; i++){
			// Character.digit accepts both upper and lower case hex digits.
			int digit = Character.digit(text.charAt(i), 16);
			if (digit < 0){
				return -1;
			}
			value = value * 16 + digit;
		}
		return value;
	}

	/**
	* @return the decoded value, "" if given without value, null if not given
	*/
	public String getParameter(String name){
		int index = parameterName.indexOf(name);
		return (index < 0) ? null : (String)parameterValue.elementAt(index);
	}

	/**
	* @return the decoded value, "" if not given
	*/
	public String getParameterString(String name){
		String value = getParameter(name);
		return (value == null) ? "" : value;
	}

	/**
	* @return the value, -1 if not given or not a number
	*/
	public int getParameterAsInt(String name){
		try{
			// A missing parameter makes trim throw, and the catch turns it into -1, like a
			// non-number.
			return Integer.parseInt(getParameter(name).trim());
		} catch (Exception e){
			return -1;
		}
	}

	/**
	* @return the value, -1 if not given or not a number
	*/
	public long getParameterAsLong(String name){
		try{
			return Long.parseLong(getParameter(name).trim());
		} catch (Exception e){
			return -1;
		}
	}

	/**
	* @return the names of all parameters in the order given
	*/
	public String[] getParameterNames(){
		String[] names = new String[parameterName.size()];
		parameterName.copyInto(names);
		return names;
	}

	public void removeParameter(String name){
		int index = parameterName.indexOf(name);
		if (index >= 0){
			parameterName.removeElementAt(index);
			parameterValue.removeElementAt(index);
		}
	}

	/**
	* @return the decoded path without query string, e.g. "/a/b/C"
	*/
	public String getRequest(){
		return request;
	}

	/**
	* @return the last part of the path, e.g. "C" of "/a/b/C"
	*/
	public String getRequestFile(){
		// Without a '/', lastIndexOf gives -1 and the whole path is returned.
		return request.substring(request.lastIndexOf('/') + 1);
	}

	/**
	* @return the path without the last part, e.g. "/a/b" of "/a/b/C"
	*/
	public String getRequestPath(){
		// For example, "/C" and "C" both give "".
		return request.substring(0, Math.max(request.lastIndexOf('/'), 0));
	}

	/**
	* @return the query string as received (not decoded), "" if none
	*/
	public String getQueryString(){
		return queryString;
	}

	public String getMethod(){
		return method;
	}

	public String getProtocol(){
		return protocol;
	}

	public String getRemoteAddress(){
		return clientAddress;
	}

	/**
	* @return the host the client addressed (Host header field), else the server name
	*/
	public String getVirtualHost(){
		String host = getHeaderField("Host");
		if (host == null){
			return httpdProperties.serverName;
		}
		int colon = host.lastIndexOf(':');
		// Only a colon after the last ']' separates the port, so "[::1]:8080" gives "[::1]" and
		// "[::1]" stays whole.
		return (colon > host.lastIndexOf(']')) ? host.substring(0, colon) : host;
	}

	/**
	* @return the port the client addressed (Host header field), else the server port
	*/
	public int getVirtualPort(){
		String host = getHeaderField("Host");
		if (host == null){
			return httpdProperties.serverPort;
		}
		int colon = host.lastIndexOf(':');
		if (colon > host.lastIndexOf(']')){
			try{
				return Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException nfe){
			}
		}
		// A Host without a port, or with a non-numeric one, gives the protocol's default port, not
		// the server port.
		return protocol.equals("https") ? 443 : 80;
	}

	/**
	* @return the value of the first header field of that name (any case), null if none
	*/
	public String getHeaderField(String name){
		for (int i = 0; i < headerFieldName.size(); i++){
			if (((String)headerFieldName.elementAt(i)).equalsIgnoreCase(name)){
				return (String)headerFieldValue.elementAt(i);
			}
		}
		return null;
	}

	/**
	* @return the value of a cookie the client sent, null if none
	*/
	public String getCookieValue(String cookieName){
		for (int i = 0; i < headerFieldName.size(); i++){
			if (((String)headerFieldName.elementAt(i)).equalsIgnoreCase("Cookie")){
				StringTokenizer st = new StringTokenizer((String)headerFieldValue.elementAt(i), ";");
				while (st.hasMoreTokens()){
					String cookie = st.nextToken().trim();
					// The name must match exactly, including case; the value is returned as sent,
					// without decoding.
					if (cookie.startsWith(cookieName + "=")){
						return cookie.substring(cookieName.length() + 1);
					}
				}
			}
		}
		return null;
	}

	/**
	* @return the content as received, empty if none
	*/
	public byte[] getContent(){
		// The array itself is returned, not a copy.
		return content;
	}

	public void setSession(HttpdSession session){
		httpdSession = session;
	}

	public HttpdSession getSession(){
		return httpdSession;
	}

	/**
	* logs the request line and the header fields
	*/
	public void dump(){
		Vector dumpLines = new Vector();
		dumpLines.addElement("-> dump(): " + requestLine);
		for (int i = 0; i < headerFieldName.size(); i++){
			dumpLines.addElement("-> dump(): " + headerFieldName.elementAt(i) + ": " + headerFieldValue.elementAt(i));
		}
		Stdout.log(dumpLines);
	}

	void close() throws IOException{
		inputStream.close();
	}
}
