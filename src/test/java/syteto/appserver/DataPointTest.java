/*
 * Checks the data point lists of the app server and AggregateMap. The lists report their maximum
 * value and sort by value, largest first, or by index. AggregateMap sums several time curves into
 * one.
 */
package syteto.appserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataPointTest {

	@Test
	public void floatValuesSortLargestFirst() {
		FloatValueDataPointList list = new FloatValueDataPointList();
		// An empty list reports 0 as its maximum.
		assertEquals(0f, list.getMaxValue(), 0);
		list.addDataPoint(3, 1.5f);
		list.addDataPoint(7, 4.25f);
		list.addDataPoint(9, 1.5f);
		assertEquals(4.25f, list.getMaxValue(), 0);
		FloatValueDataPoint[] sorted = list.getDataPointsSortByValue();
		// Largest value first; of the two equal 1.5 values, index 3 comes ahead of 9.
		assertEquals(7, sorted[0].getIndex());
		assertEquals(3, sorted[1].getIndex());
		assertEquals(9, sorted[2].getIndex());
	}

	@Test
	public void longValuesSortByIndexOrLargestValue() {
		LongValueDataPointList list = new LongValueDataPointList();
		list.addDataPoint(12, 300L);
		// 5000000000 exceeds the int range, so the list must keep the full long through sorting
		// and return.
		list.addDataPoint(4, 5000000000L);
		list.addDataPoint(8, 20L);
		assertEquals(3, list.size());
		LongValueDataPoint[] byIndex = list.getDataPointsSortByIndex();
		assertEquals(4, byIndex[0].getIndex());
		assertEquals(12, byIndex[2].getIndex());
		LongValueDataPoint[] byValue = list.getDataPointsSortByValue();
		assertEquals(5000000000L, byValue[0].getValue());
		assertEquals(20L, byValue[2].getValue());
	}

	@Test
	public void mergedCourveSumsTheCourvesAtEachTime() {
		AggregateCourveList a = new AggregateCourveList();
		a.addItem(new AggregateItem(10000, 1f));
		a.addItem(new AggregateItem(20000, 2f));
		AggregateCourveList b = new AggregateCourveList();
		b.addItem(new AggregateItem(15000, 4f));
		b.addItem(new AggregateItem(20000, 8f));
		b.addItem(new AggregateItem(25000, 16f));
		AggregateItem[] sum = new AggregateMap(new AggregateCourveList[] { a, b }).mergeCourves();
		// One item per distinct time of either curve. Per the expected values, a curve without a
		// point at a time adds the value of its next later point, and nothing after its last
		// point: 1+4=5, 2+4=6, 2+8=10, 0+16=16.
		assertEquals(4, sum.length);
		long[] times = { 10000, 15000, 20000, 25000 };
		float[] values = { 5f, 6f, 10f, 16f };
		for (int i = 0; i < sum.length; i++) {
			assertEquals(times[i], sum[i].getTime());
			assertEquals(values[i], sum[i].getValue(), 0);
		}
	}
}
