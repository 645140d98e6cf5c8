package syteto.splines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syteto.appserver.IntXyDataPointList;

public class SplineTest {

	@Test
	public void runsThroughThePointsAndSmoothlyBetween() {
		IntXyDataPointList points = new IntXyDataPointList();
		points.addDataPoint(0, 0);
		points.addDataPoint(10, 10);
		points.addDataPoint(20, 0);
		Spline spline = new Spline(points);
		// The spline runs exactly through each given point.
		assertEquals(0f, spline.CalcValue(0), 1e-4);
		assertEquals(10f, spline.CalcValue(10), 1e-4);
		assertEquals(0f, spline.CalcValue(20), 1e-4);
		// natural spline through a symmetric peak: 6.875 at a quarter
		assertEquals(6.875f, spline.CalcValue(5), 1e-4);
		assertEquals(6.875f, spline.CalcValue(15), 1e-4);
	}

	@Test
	public void pointsBreakingAscendingXAreLeftOut() {
		// a point whose x does not ascend, such as a trailing (0,0), is left out
		float[] x = { 40, 120, 200, 0 };
		// The three ascending points lie on y = 240 - x, so the spline is that line, and x = 160
		// gives 80.
		float[] y = { 200, 120, 40, 0 };
		// The count 4 includes the trailing (0,0), which must be skipped, not fitted.
		Spline spline = new Spline(x, y, 4);
		assertEquals(200f, spline.CalcValue(40), 1e-3);
		assertEquals(80f, spline.CalcValue(160), 1e-3);
		assertEquals(40f, spline.CalcValue(200), 1e-3);
	}
}
