package syteto.appserver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Values with their index, e.g. the times of the URLs of a page.
 */
public class LongValueDataPointList {

	private final Vector points = new Vector();

	public void addDataPoint(int index, long value) {
		points.addElement(new LongValueDataPoint(index, value));
	}

	public int size() {
		return points.size();
	}

	/** Smallest index first. */
	public LongValueDataPoint[] getDataPointsSortByIndex() {
		return sorted(new Comparator() {
			public int compare(Object a, Object b) {
				// The difference fits an int as long as both indexes are non-negative.
				return ((LongValueDataPoint) a).getIndex() - ((LongValueDataPoint) b).getIndex();
			}
		});
	}

	/** Largest value first; equal values keep the order they were added in. */
	public LongValueDataPoint[] getDataPointsSortByValue() {
		return sorted(new Comparator() {
			public int compare(Object a, Object b) {
				long va = ((LongValueDataPoint) a).getValue(), vb = ((LongValueDataPoint) b).getValue();
				// Compared rather than subtracted, since the difference of two longs need not fit
				// an int; the larger value comes first.
				return va < vb ? 1 : (va > vb ? -1 : 0);
			}
		});
	}

	private LongValueDataPoint[] sorted(Comparator order) {
		// Sorts a copy, so the added order stays; Collections.sort is stable, which keeps ties in
		// that order.
		Vector sorted = new Vector(points);
		Collections.sort(sorted, order);
		LongValueDataPoint[] list = new LongValueDataPoint[sorted.size()];
		sorted.copyInto(list);
		return list;
	}
}
