/*
 * Holds one recorded item and writes it to a stream or reads it back, alone or as a counted
 * vector. The data type picks page break or HTTP call; the two constructors fill only the parts of
 * their kind and leave the others null. In the stream form each of the four optional parts has a
 * presence flag, followed by the part itself when the flag is true, so readObject can tell which
 * parts to rebuild.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One item of a recorded session: a page break (data type 2) or an HTTP call (data type 10)
 * with its request, response and response content test. The id identifies the item across
 * admin calls and recorded session files.
 */
public class ProxyDataRecord {

	public static final int DATA_TYPE_PAGE_BREAK	= 2;
	public static final int DATA_TYPE_HTTP_DATA		= 10;

	/**
	 * Stays -1 until a constructor sets it or readObject reads it.
	 */
	private long id = -1;
	private int dataType = DATA_TYPE_HTTP_DATA;
	private HttpRequest httpRequest = null;
	private HttpResponse httpResponse = null;
	private HttpContentTest httpContentTest = null;
	private HttpPageBreak httpPageBreak = null;

	public ProxyDataRecord() {
		super();
	}

	/**
	 * An HTTP call; a response gets its default content test.
	 */
	public ProxyDataRecord(long id, HttpRequest httpRequest, HttpResponse httpResponse) {
		super();
		this.id = id;
		this.dataType = DATA_TYPE_HTTP_DATA;
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		// No response means no content test, so hasHttpContentTest returns false for such a
		// record.
		if (httpResponse != null) {
			httpContentTest = new HttpContentTest(httpResponse);
		}
	}

	public ProxyDataRecord(long id, HttpPageBreak httpPageBreak) {
		super();
		this.id = id;
		this.dataType = DATA_TYPE_PAGE_BREAK;
		this.httpPageBreak = httpPageBreak;
	}

	public long getId() {
		return id;
	}

	public int getDataType() {
		return dataType;
	}

	public boolean isDataTypePageBreak() {
		return dataType == DATA_TYPE_PAGE_BREAK;
	}

	public boolean isDataTypeHttpData() {
		return dataType == DATA_TYPE_HTTP_DATA;
	}

	public boolean hasHttpRequest() {
		return httpRequest != null;
	}

	public boolean hasHttpResponse() {
		return httpResponse != null;
	}

	public boolean hasHttpContentTest() {
		return httpContentTest != null;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public HttpContentTest getHttpContentTest() {
		return httpContentTest;
	}

	public void setHttpContentTest(HttpContentTest httpContentTest) {
		this.httpContentTest = httpContentTest;
	}

	public HttpPageBreak getHttpPageBreak() {
		return httpPageBreak;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		dout.writeLong(id);
		dout.writeInt(dataType);
		// Order is request, response, content test, page break; readObject expects exactly this
		// order after the version string, id and data type.
		dout.writeBoolean(httpRequest != null);
		if (httpRequest != null) httpRequest.writeObject(dout);
		dout.writeBoolean(httpResponse != null);
		if (httpResponse != null) httpResponse.writeObject(dout);
		dout.writeBoolean(httpContentTest != null);
		if (httpContentTest != null) httpContentTest.writeObject(dout);
		dout.writeBoolean(httpPageBreak != null);
		if (httpPageBreak != null) httpPageBreak.writeObject(dout);
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
		id = din.readLong();
		dataType = din.readInt();
		// Each part is reset to null first, so reading into a used record does not keep a part
		// that the stream marks as absent.
		httpRequest = null;
		if (din.readBoolean()) {
			httpRequest = new HttpRequest();
			httpRequest.readObject(din);
		}
		httpResponse = null;
		if (din.readBoolean()) {
			httpResponse = new HttpResponse();
			httpResponse.readObject(din);
		}
		httpContentTest = null;
		if (din.readBoolean()) {
			httpContentTest = new HttpContentTest();
			httpContentTest.readObject(din);
		}
		httpPageBreak = null;
		if (din.readBoolean()) {
			httpPageBreak = new HttpPageBreak();
			httpPageBreak.readObject(din);
		}
	}

	/**
	 * Writes a vector of records as their count and the records.
	 */
	public static void writeVector(DataOutputStream dout, Vector records) throws IOException {
		// The count comes first so readVector knows how many records follow; every element must be
		// a ProxyDataRecord or the cast throws ClassCastException.
		dout.writeInt(records.size());
		for (int i = 0; i < records.size(); i++) {
			((ProxyDataRecord)records.elementAt(i)).writeObject(dout);
		}
	}

	public static Vector readVector(DataInputStream din) throws IOException {
		int n = din.readInt();
		// A negative count yields an empty vector: Math.max keeps the capacity at 0 and the loop
		// below does not run; for example n = -3 gives size 0, while n = 2 reads two records.
		Vector records = new Vector(Math.max(n, 0));
		for (int i = 0; i < n; i++) {
			ProxyDataRecord record = new ProxyDataRecord();
			record.readObject(din);
			records.addElement(record);
		}
		return records;
	}

}
