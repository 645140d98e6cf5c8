package syteto.appserver;

import java.util.Vector;

/**
 * One curve over time (e.g. of one cluster member), its items in ascending time.
 */
public class AggregateCourveList {

	final Vector items = new Vector();

	public void addItem(AggregateItem item) {
		items.addElement(item);
	}

	/** The value at the time: that of the first item at or after it, 0 after the last item. */
	float valueAt(long time) {
		// The first match is the right one only while the items are in ascending time. E.g. with
		// items at 10 and 20, valueAt(15) gives the value at 20.
		for (int i = 0; i < items.size(); i++) {
			AggregateItem item = (AggregateItem) items.elementAt(i);
			if (item.getTime() >= time)
				return item.getValue();
		}
		return 0;
	}
}
