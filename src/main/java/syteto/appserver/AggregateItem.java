package syteto.appserver;

/**
 * A point of a curve over time: the value measured in the interval that ends at the time.
 */
public class AggregateItem {

	/**
	 * Both fields are final, so an item never changes once it is made.
	 */
	private final long time;
	private final float value;

	/** @param time milliseconds, e.g. since the start of the test */
	public AggregateItem(long time, float value) {
		this.time = time;
		this.value = value;
	}

	public long getTime() {
		return time;
	}

	public float getValue() {
		return value;
	}
}
