package syteto.appserver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Values with their index, e.g. one per URL, to find the largest ones.
 */
public class FloatValueDataPointList {

	private final Vector points = new Vector();

	public void addDataPoint(int index, float value) {
		points.addElement(new FloatValueDataPoint(index, value));
	}

	/** The largest value, 0 when there is none larger. */
	public float getMaxValue() {
		// Because it starts at 0, an empty list or a list of only negative values gives 0.
		float max = 0;
		for (int i = 0; i < points.size(); i++)
			max = Math.max(max, ((FloatValueDataPoint) points.elementAt(i)).getValue());
		return max;
	}

	/** Largest value first; equal values keep the order they were added in. */
	public FloatValueDataPoint[] getDataPointsSortByValue() {
		Vector sorted = new Vector(points);
		// Sorts a copy, so the added order stays. Collections.sort is stable, which keeps equal
		// values in that order; comparing b before a gives descending order, with NaN first.
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				return Float.compare(((FloatValueDataPoint) b).getValue(), ((FloatValueDataPoint) a).getValue());
			}
		});
		FloatValueDataPoint[] list = new FloatValueDataPoint[sorted.size()];
		sorted.copyInto(list);
		return list;
	}
}
