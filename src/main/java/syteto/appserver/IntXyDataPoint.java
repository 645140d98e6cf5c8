/*
 * An immutable pair of pixel coordinates, set once by the constructor and only read afterwards.
 */
package syteto.appserver;

/**
 * A point (x,y) in pixels.
 */
public class IntXyDataPoint {

	private final int xvalue;
	private final int yvalue;

	public IntXyDataPoint(int xvalue, int yvalue) {
		this.xvalue = xvalue;
		this.yvalue = yvalue;
	}

	public int getXvalue() {
		return xvalue;
	}

	public int getYvalue() {
		return yvalue;
	}
}
