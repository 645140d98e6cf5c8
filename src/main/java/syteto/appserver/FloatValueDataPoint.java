package syteto.appserver;

/**
 * A value with the index of what it belongs to (e.g. the index of a URL).
 */
public class FloatValueDataPoint {

	/**
	 * Both fields are final, so a point never changes once it is made.
	 */
	private final int index;
	private final float value;

	public FloatValueDataPoint(int index, float value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public float getValue() {
		return value;
	}
}
