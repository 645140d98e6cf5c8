package syteto.pagescanner;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One URL called by the page scanner: a web page (reached by a hyperlink) or a resource of the
 * page with the number getPageNr() (embedded, or a linked document).
 */
public class HtmlPageScannerProcessedItem
{
	private String absoluteUrl;
	private boolean webPage;
	private int pageNr;
	private int httpStatus;
	private String mimeType;
	private long contentSize;
	private long responseTime;

	/**
	 * Only for readObject, which sets every field.
	 */
	HtmlPageScannerProcessedItem()
	{
	}

	/**
	 * @param mimeType MIME type of the response without parameters, "" if none
	 */
	public HtmlPageScannerProcessedItem(String absoluteUrl, boolean webPage, int pageNr, int httpStatus, String mimeType, long contentSize, long responseTime)
	{
		this.absoluteUrl = absoluteUrl;
		this.webPage = webPage;
		this.pageNr = pageNr;
		this.httpStatus = httpStatus;
		this.mimeType = mimeType;
		this.contentSize = contentSize;
		this.responseTime = responseTime;
	}

	public String getAbsoluteUrl()
	{
		return absoluteUrl;
	}

	public boolean isWebPage()
	{
		return webPage;
	}

	/**
	 * @return the number of the web page (1, 2, ..) that this call is or belongs to
	 */
	public int getPageNr()
	{
		return pageNr;
	}

	/**
	 * @return the HTTP status code, or a negative HttpTestURL status if the call failed
	 */
	public int getHttpStatus()
	{
		// Negative values are failures of the call, not HTTP codes.
		return httpStatus;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public long getContentSize()
	{
		return contentSize;
	}

	/**
	 * @return milliseconds
	 */
	public long getResponseTime()
	{
		return responseTime;
	}

	/**
	 * The field order and types here are the wire format. readObject must read exactly the same
	 * sequence.
	 */
	void writeObject(DataOutputStream out) throws IOException
	{
		ObjectTransfer.writeObjectString(out, absoluteUrl);
		out.writeBoolean(webPage);
		out.writeInt(pageNr);
		out.writeInt(httpStatus);
		// The MIME type is "" rather than null when the response has none. The map's filter calls
		// length() on it.
		ObjectTransfer.writeObjectString(out, mimeType);
		out.writeLong(contentSize);
		out.writeLong(responseTime);
	}

	void readObject(DataInputStream in) throws IOException
	{
		absoluteUrl = ObjectTransfer.readObjectString(in);
		webPage = in.readBoolean();
		pageNr = in.readInt();
		httpStatus = in.readInt();
		mimeType = ObjectTransfer.readObjectString(in);
		contentSize = in.readLong();
		responseTime = in.readLong();
	}
}
