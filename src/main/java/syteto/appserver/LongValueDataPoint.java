package syteto.appserver;

/**
 * A value with the index of what it belongs to (e.g. the index of a URL).
 */
public class LongValueDataPoint {

	/**
	 * Both fields are final, so a point never changes once it is made.
	 */
	private final int index;
	private final long value;

	public LongValueDataPoint(int index, long value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public long getValue() {
		return value;
	}
}
