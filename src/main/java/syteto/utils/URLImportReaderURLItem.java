package syteto.utils;

/**
 * One URL read from an import list, with the expected response values given for it. Each value
 * that the list does not give is -1 (numbers) or null (texts).
 */
public class URLImportReaderURLItem {

	private int httpStatusCode = -1;
	private String responseContentType = null;
	private long responseContentSize = -1;
	private int responseContentSizeDeviation = 0;
	private String responseContentTestString = null;

	/**
	 * Values are stored as given, without range checks; -1 and null mean the list gave no value.
	 * The field default of 0 for the deviation is always overwritten here.
	 */
	public URLImportReaderURLItem(int httpStatusCode, String responseContentType, long responseContentSize, int responseContentSizeDeviation, String responseContentTestString) {
		super();
		this.httpStatusCode = httpStatusCode;
		this.responseContentType = responseContentType;
		this.responseContentSize = responseContentSize;
		this.responseContentSizeDeviation = responseContentSizeDeviation;
		this.responseContentTestString = responseContentTestString;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	public long getResponseContentSize() {
		return responseContentSize;
	}

	public int getResponseContentSizeDeviation() {
		return responseContentSizeDeviation;
	}

	public String getResponseContentTestString() {
		return responseContentTestString;
	}

}
