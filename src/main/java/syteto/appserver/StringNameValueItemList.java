package syteto.appserver;

import java.util.Vector;

/**
 * Names with their values in the order they are added.
 */
public class StringNameValueItemList {

	private final Vector items = new Vector();

	public void addItem(String name, String value) {
		// Duplicate names are kept as separate items, in adding order.
		items.addElement(new StringNameValueItem(name, value));
	}

	public StringNameValueItem[] getItems() {
		// A new array each call, so later additions do not change an array already returned.
		StringNameValueItem[] list = new StringNameValueItem[items.size()];
		items.copyInto(list);
		return list;
	}
}
