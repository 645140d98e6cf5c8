package syteto.appserver;

import java.util.TreeSet;
import java.util.Iterator;

/**
 * Adds up several curves over time (e.g. those of the members of a cluster) into one.
 */
public class AggregateMap {

	private final AggregateCourveList[] courves;

	public AggregateMap(AggregateCourveList[] courves) {
		this.courves = courves;
	}

	/** At each time that any curve has, in ascending order, the sum of all curves at that time. */
	public AggregateItem[] mergeCourves() {
		// A TreeSet of Long holds each time once, in ascending order, even when several curves
		// share that time.
		TreeSet times = new TreeSet();
		for (int c = 0; c < courves.length; c++)
			for (int i = 0; i < courves[c].items.size(); i++)
				times.add(new Long(((AggregateItem) courves[c].items.elementAt(i)).getTime()));
		AggregateItem[] merged = new AggregateItem[times.size()];
		Iterator it = times.iterator();
		for (int m = 0; m < merged.length; m++) {
			long time = ((Long) it.next()).longValue();
			float sum = 0;
			for (int c = 0; c < courves.length; c++)
				sum += courves[c].valueAt(time);
			merged[m] = new AggregateItem(time, sum);
		}
		return merged;
	}
}
