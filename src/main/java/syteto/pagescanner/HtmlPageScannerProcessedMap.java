/*
 * Keeps every call of a scan twice: in a list in the order of the calls, and in a table by
 * absolute URL for lookups. Both are changed together under the object's lock by add and by the
 * removal filter, and are written and read as a count followed by the items.
 */
package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The URLs called by a scan, in the order of their calls, by absolute URL.
 */
public class HtmlPageScannerProcessedMap
{
	/**
	 * The calls in the order they were added; getItems and writeObject keep this order.
	 */
	private Vector items = new Vector();
	/**
	 * Maps the absolute URL to its item; if one URL is added twice, the list holds both and the
	 * table holds the later one.
	 */
	private Hashtable byUrl = new Hashtable();

	public synchronized void add(HtmlPageScannerProcessedItem item)
	{
		items.addElement(item);
		byUrl.put(item.getAbsoluteUrl(), item);
	}

	public synchronized boolean contains(String absoluteUrl)
	{
		return byUrl.containsKey(absoluteUrl);
	}

	/**
	 * Returns a new array, so the caller can go through it while the scan keeps adding.
	 */
	public synchronized HtmlPageScannerProcessedItem[] getItems()
	{
		HtmlPageScannerProcessedItem[] result = new HtmlPageScannerProcessedItem[items.size()];
		items.copyInto(result);
		return result;
	}

	/**
	 * Removes the calls that have this MIME type ("[any]" = every type, "[none]" = no type) and
	 * this HTTP status (-9999 = every status).
	 */
	public synchronized void removeMimeTypeWithStatusCode(String mimeType, int httpStatus)
	{
		// Runs from the end so that removing an element does not shift the elements still to be
		// checked.
		for (int i = items.size() - 1; i >= 0; i--)
		{
			HtmlPageScannerProcessedItem item = (HtmlPageScannerProcessedItem) items.elementAt(i);
			boolean mimeMatches = mimeType.equals("[any]") || (mimeType.equals("[none]") ? item.getMimeType().length() == 0 : item.getMimeType().equalsIgnoreCase(mimeType.trim()));
			if (mimeMatches && (httpStatus == -9999 || item.getHttpStatus() == httpStatus))
			{
				items.removeElementAt(i);
				byUrl.remove(item.getAbsoluteUrl());
			}
		}
	}

	synchronized void writeObject(DataOutputStream out) throws IOException
	{
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
			((HtmlPageScannerProcessedItem) items.elementAt(i)).writeObject(out);
	}

	synchronized void readObject(DataInputStream in) throws IOException
	{
		int n = in.readInt();
		for (int i = 0; i < n; i++)
		{
			HtmlPageScannerProcessedItem item = new HtmlPageScannerProcessedItem();
			item.readObject(in);
			// Goes through add so that the URL table is rebuilt along with the list.
			add(item);
		}
	}
}
