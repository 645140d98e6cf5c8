package syteto.appserver;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * A multipart/form-data content split into its parts.
 */
public class HttpMultipartUpload {

	/**
	 * ISO-8859-1 maps each byte to one char, so the header text keeps the byte offsets.
	 */
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private HttpDisposition[] httpDispositions = null;

	/**
	 * @param content the content
	 * @param boundary the boundary of the parts, as the Content-Type names it
	 */
	public HttpMultipartUpload(byte[] content, String boundary) {
		// Without content or a boundary, the parts stay null rather than empty.
		if (content == null || boundary == null) {
			return;
		}
		byte[] delimiter = latin1Bytes("--" + boundary);
		Vector parts = new Vector();
		int pos = indexOf(content, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			// A "--" right after a delimiter marks the closing one; the bounds test keeps a
			// delimiter at the very end from throwing.
			if (pos + 1 < content.length && content[pos] == '-' && content[pos + 1] == '-') {
				break; // closing delimiter
			}
			int next = indexOf(content, delimiter, pos);
			// A part with no delimiter after it is dropped.
			if (next < 0) {
				break;
			}
			// the part: CRLF, header lines, empty line, data, CRLF
			int headerEnd = indexOf(content, latin1Bytes("\r\n\r\n"), pos);
			// A header end beyond the next delimiter belongs to a later part, so parsing stops.
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			Vector header = new Vector();
			// pos is at the CRLF after the delimiter, which gives an empty first line that is
			// dropped below.
			String[] lines = new String(content, pos, headerEnd - pos, LATIN1).split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() > 0) {
					header.addElement(lines[i]);
				}
			}
			int dataStart = headerEnd + 4;
			// next - 2 leaves out the CRLF before the delimiter, and max keeps the length from
			// going negative. E.g. with headerEnd 40 and next 50, the data is bytes 44 to 47.
			int dataEnd = Math.max(dataStart, next - 2);
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(content, dataStart, data, 0, data.length);
			parts.addElement(new HttpDisposition(header, data));
			// The loop adds the delimiter length again.
			pos = next;
		}
		httpDispositions = new HttpDisposition[parts.size()];
		parts.copyInto(httpDispositions);
	}

	/**
	 * @return the parts, in their order; null if there is no content
	 */
	public HttpDisposition[] getHttpDispositions() {
		return httpDispositions;
	}

	private static byte[] latin1Bytes(String s) {
		return s.getBytes(LATIN1);
	}

	private static int indexOf(byte[] content, byte[] pattern, int from) {
		// A plain search starting at from; a pattern longer than the rest of the content gives -1.
		for (int i = from; i <= content.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && content[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
