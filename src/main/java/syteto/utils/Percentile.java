package syteto.utils;

import java.util.Arrays;

/**

Title: Percentile
the percentiles of the response times of sampled calls: getPercent(90) is the response time
that 90% of the samples do not exceed. Without samples no percentile is defined and getPercent
throws ArrayIndexOutOfBoundsException.
*/
public class Percentile
{
	private int[] percentValues;

	/** calculates the percentiles 0..100 of the response times of the passed ticks */
	public Percentile( final PerformanceDataTick[] ticks )
	{
		int[] times = new int[ticks.length];
		for( int i = 0; i < ticks.length; i++ )
			times[i] = ticks[i].getResponseTime();
		Arrays.sort( times );
		// No ticks give an empty table.
		percentValues = new int[times.length == 0 ? 0 : 101];
		for( int p = 0; p < percentValues.length; p++ )
			percentValues[p] = times[Math.max( 0, (int)Math.ceil( p * times.length / 100.0 ) - 1 )];
	}

	/** @return the response time in milliseconds that percent% of the samples do not exceed */
	public int getPercent( final int percent )
	{
		// A percent outside 0..100 throws ArrayIndexOutOfBoundsException.
		return percentValues[percent];
	}
}

/* ----------------- end of file ------------------------------ */
