package syteto.proxysniffer;

import syteto.utils.Lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A recorded HTTP response, as the web server sent it to the recording proxy: end time, status,
 * reason phrase, header lines ("Name: value") and content (still in its Content-Encoding).
 */
public class HttpResponse {

	private Date responseEndDate = null;
	private int status = 0;
	private String statusText = null;
	private Vector header = new Vector();
	private byte[] content = null;

	public HttpResponse() {
		super();
	}

	public HttpResponse(Date responseEndDate, int status, String statusText, Vector header, byte[] content) {
		super();
		this.responseEndDate = responseEndDate;
		this.status = status;
		this.statusText = statusText;
		this.header = header;
		this.content = content;
	}

	public Date getResponseEndDate() {
		return responseEndDate;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	/**
	 * @return the header lines ("Name: value")
	 */
	public Vector getHeader() {
		return header;
	}

	/**
	 * @return the content as received
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * @return the Content-Type before any ';', in upper case (e.g. "TEXT/HTML"), or null
	 */
	public String getContentType() {
		String type = HttpRequest.getContentType(header);
		// Upper case, so callers compare against forms like "TEXT/HTML" whatever case the server
		// sent.
		return (type == null) ? null : type.toUpperCase();
	}

	/**
	 * @return the number of content bytes as received
	 */
	public int getContentLength() {
		return (content == null) ? 0 : content.length;
	}

	public boolean hasContent() {
		return getContentLength() > 0;
	}

	/**
	 * @return the content decoded by its Content-Encoding (gzip, deflate); as received when it
	 * has no such encoding or cannot be decoded
	 */
	public byte[] getDecompressedContent() {
		String encoding = HttpRequest.getHeaderField(header, "Content-Encoding");
		// null content, or no Content-Encoding header, returns the bytes as received.
		if (content == null || encoding == null) {
			return content;
		}
		try {
			InputStream in;
			if (encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(new ByteArrayInputStream(content));
			} else if (encoding.equalsIgnoreCase("deflate")) {
				in = new InflaterInputStream(new ByteArrayInputStream(content));
			} else {
				// Encodings other than gzip and deflate are returned unchanged.
				return content;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads until the stream reports its end (-1).
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			// A corrupt stream returns the raw bytes instead of throwing, and anything decoded so
			// far is dropped.
			return content;
		}
	}

	public boolean isAsciiContent() {
		// The check runs on the decoded bytes, so gzip-compressed text still counts as text.
		return Lib.isAsciiContent(getDecompressedContent());
	}

	public String getContentString() {
		// Decoding comes first because the Content-Type charset applies to the decoded bytes.
		return HttpRequest.contentToString(getDecompressedContent(), HttpRequest.getHeaderField(header, "Content-Type"));
	}

	/**
	 * @return the lines of the content text, each trimmed
	 */
	public Vector getTrimmedContentStringVector() {
		Vector lines = new Vector();
		// Splitting on "\n" leaves a '\r' on CRLF lines, which the trim removes. split also drops
		// empty strings at the end.
		String[] text = getContentString().split("\n");
		for (int i = 0; i < text.length; i++) {
			lines.addElement(text[i].trim());
		}
		return lines;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		dout.writeLong((responseEndDate == null) ? -1 : responseEndDate.getTime());
		dout.writeInt(status);
		ObjectTransfer.writeObjectString(dout, statusText);
		ObjectTransfer.writeObjectStringVector(dout, header);
		// The content is stored as received, still in its Content-Encoding.
		ObjectTransfer.writeObjectByteArray(dout, content);
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
		long time = din.readLong();
		responseEndDate = (time == -1) ? null : new Date(time);
		status = din.readInt();
		statusText = ObjectTransfer.readObjectString(din);
		header = ObjectTransfer.readObjectStringVector(din);
		content = ObjectTransfer.readObjectByteArray(din);
	}

}
