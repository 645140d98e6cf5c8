package syteto.splines;

import syteto.appserver.IntXyDataPoint;
import syteto.appserver.IntXyDataPointList;

/**
 * A natural cubic spline through points of ascending x. A point whose x is not larger than
 * the x of the point kept before it is left out.
 */
public class Spline {

	private final float[] x;
	private final float[] y;
	private final int n;
	/* the second derivative at each point; 0 at both ends */
	private final double[] m;

	/** Through the first count points of xs, ys. */
	public Spline(float[] xs, float[] ys, int count) {
		// The arrays keep length count, but only the first n entries are valid.
		x = new float[count];
		y = new float[count];
		int kept = 0;
		for (int i = 0; i < count; i++) {
			// Only strictly rising x values are kept. For example, x 1, 3, 2, 3, 4 keeps 1, 3, 4.
			if (kept == 0 || xs[i] > x[kept - 1]) {
				x[kept] = xs[i];
				y[kept] = ys[i];
				kept++;
			}
		}
		n = kept;
		m = new double[Math.max(n, 1)];
		// With fewer than 3 points, all m stay 0. Two points then give a straight line.
		if (n < 3)
			return;
		// tridiagonal system for m[1..n-2], solved forward then backward
		double[] diagonal = new double[n];
		double[] right = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double h0 = x[i] - x[i - 1], h1 = x[i + 1] - x[i];
			diagonal[i] = 2 * (h0 + h1);
			right[i] = 6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0);
			if (i > 1) {
				// This eliminates the lower diagonal. Its entry in row i is h0, the same as the
				// upper entry of row i-1.
				double factor = h0 / diagonal[i - 1];
				diagonal[i] -= factor * h0;
				right[i] -= factor * right[i - 1];
			}
		}
		// Back substitution. m[n-1] is 0, the natural end condition, so the first step needs no
		// special case.
		for (int i = n - 2; i >= 1; i--)
			m[i] = (right[i] - (x[i + 1] - x[i]) * m[i + 1]) / diagonal[i];
	}

	public Spline(IntXyDataPointList list) {
		this(coordinates(list, true), coordinates(list, false), list.getDataPoints().length);
	}

	private static float[] coordinates(IntXyDataPointList list, boolean xAxis) {
		IntXyDataPoint[] points = list.getDataPoints();
		float[] values = new float[points.length];
		for (int i = 0; i < points.length; i++)
			values[i] = xAxis ? points[i].getXvalue() : points[i].getYvalue();
		return values;
	}

	/** The y of the spline at xValue; outside the points, that of the nearest end piece. */
	public float CalcValue(int xValue) {
		if (n == 0)
			return 0;
		if (n == 1)
			return y[0];
		int i = 0;
		// This finds the piece with x[i] <= xValue <= x[i+1]. The search stops at n-2, so values
		// past either end use the cubic of the end piece.
		while (i < n - 2 && xValue > x[i + 1])
			i++;
		double h = x[i + 1] - x[i];
		double a = (x[i + 1] - xValue) / h, b = (xValue - x[i]) / h;
		return (float) (a * y[i] + b * y[i + 1] + ((a * a * a - a) * m[i] + (b * b * b - b) * m[i + 1]) * h * h / 6);
	}
}
