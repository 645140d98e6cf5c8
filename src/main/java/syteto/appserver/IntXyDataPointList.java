package syteto.appserver;

import java.util.Vector;

/**
 * Points (x,y) in the order they are added, e.g. the points a spline runs through.
 */
public class IntXyDataPointList {

	private final Vector points = new Vector();

	public void addDataPoint(int x, int y) {
		points.addElement(new IntXyDataPoint(x, y));
	}

	public IntXyDataPoint[] getDataPoints() {
		// Returns a new array on each call; changing it leaves the list as it is.
		IntXyDataPoint[] list = new IntXyDataPoint[points.size()];
		points.copyInto(list);
		return list;
	}
}
