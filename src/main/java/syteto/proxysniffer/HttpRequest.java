package syteto.proxysniffer;

import syteto.utils.Lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

/**
 * A recorded HTTP request, as the browser sent it to the recording proxy: start time, method,
 * absolute URL, protocol version, header lines ("Name: value") and content.
 */
public class HttpRequest {

	private Date requestStartDate = null;
	private String httpMethod = null;
	private String url = null;
	private String httpProtocolVersion = null;
	private Vector header = new Vector();
	private byte[] content = null;

	public HttpRequest() {
		super();
	}

	public HttpRequest(Date requestStartDate, String httpMethod, String url, String httpProtocolVersion, Vector header, byte[] content) {
		super();
		this.requestStartDate = requestStartDate;
		this.httpMethod = httpMethod;
		this.url = url;
		this.httpProtocolVersion = httpProtocolVersion;
		this.header = header;
		this.content = content;
	}

	public Date getRequestStartDate() {
		return requestStartDate;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * @return the absolute URL, e.g. "http://host:8080/a/b.html?x=1"
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return path and query of the URL, e.g. "/a/b.html?x=1"
	 */
	public String getUri() {
		int i = url.indexOf("://");
		i = url.indexOf('/', (i < 0) ? 0 : i + 3);
		return (i < 0) ? "/" : url.substring(i);
	}

	/**
	 * @return the path of the URL without the query, e.g. "/a/b.html"
	 */
	public String getPlainFile() {
		String uri = getUri();
		int i = uri.indexOf('?');
		return (i < 0) ? uri : uri.substring(0, i);
	}

	public String getHttpProtocolVersion() {
		return httpProtocolVersion;
	}

	/**
	 * @return the value of the first header field of this name (case-insensitive), or null
	 */
	public String getHeaderField(String name) {
		return getHeaderField(header, name);
	}

	public static String getHeaderField(Vector header, String name) {
		for (int i = 0; i < header.size(); i++) {
			String line = (String)header.elementAt(i);
			int colon = line.indexOf(':');
			// colon > 0 skips lines that have no colon or an empty name. The name is trimmed and
			// compared without case, and the first match wins.
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/**
	 * @return true if a header line (name and value) contains the text
	 */
	public boolean hasHeaderFieldTextPattern(String text) {
		for (int i = 0; i < header.size(); i++) {
			// A case-sensitive match against the whole line, so the text can match in the name as
			// well as the value.
			if (((String)header.elementAt(i)).indexOf(text) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the Content-Type before any ';', as sent, or null
	 */
	public String getContentType() {
		return getContentType(header);
	}

	public static String getContentType(Vector header) {
		String type = getHeaderField(header, "Content-Type");
		if (type == null) {
			return null;
		}
		int i = type.indexOf(';');
		// "text/html; charset=UTF-8" gives "text/html", with its case kept.
		return (i < 0) ? type.trim() : type.substring(0, i).trim();
	}

	/**
	 * @return the part of the Content-Type after the first ';', e.g. "boundary=xyz", or null
	 */
	public String getContentSubtype() {
		String type = getHeaderField("Content-Type");
		if (type == null || type.indexOf(';') < 0) {
			return null;
		}
		// Everything after the first ';' is kept, further parameters included:
		// "multipart/form-data; boundary=xyz; a=b" gives "boundary=xyz; a=b".
		return type.substring(type.indexOf(';') + 1).trim();
	}

	public int getContentLength() {
		// null content counts as length 0.
		return (content == null) ? 0 : content.length;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentString() {
		return contentToString(content, getHeaderField("Content-Type"));
	}

	public boolean isAsciiContent() {
		return Lib.isAsciiContent(content);
	}

	/**
	 * The content as text, in the charset that the Content-Type names, else ISO-8859-1.
	 */
	public static String contentToString(byte[] content, String contentType) {
		if (content == null) {
			return "";
		}
		String charset = "ISO-8859-1";
		// The search runs on a lower-case copy, so "Charset=" and "CHARSET=" also match.
		int i = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (i >= 0) {
			// 8 is the length of "charset=". From "text/html; charset=\"UTF-8\"; x=y" the first
			// part is "\"UTF-8\"". The quotes are turned into spaces and trimmed away, which gives
			// "UTF-8".
			charset = contentType.substring(i + 8).split(";")[0].replace('"', ' ').trim();
		}
		try {
			return new String(content, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(content, java.nio.charset.Charset.forName("ISO-8859-1"));
		}
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		// -1 stands for a null date, and readObject maps -1 back to null.
		dout.writeLong((requestStartDate == null) ? -1 : requestStartDate.getTime());
		ObjectTransfer.writeObjectString(dout, httpMethod);
		ObjectTransfer.writeObjectString(dout, url);
		ObjectTransfer.writeObjectString(dout, httpProtocolVersion);
		ObjectTransfer.writeObjectStringVector(dout, header);
		ObjectTransfer.writeObjectByteArray(dout, content);
	}

	public void readObject(DataInputStream din) throws IOException {
		// The version tag is read and not checked.
		ObjectTransfer.readObjectString(din);
		long time = din.readLong();
		requestStartDate = (time == -1) ? null : new Date(time);
		httpMethod = ObjectTransfer.readObjectString(din);
		url = ObjectTransfer.readObjectString(din);
		httpProtocolVersion = ObjectTransfer.readObjectString(din);
		header = ObjectTransfer.readObjectStringVector(din);
		content = ObjectTransfer.readObjectByteArray(din);
	}

}
