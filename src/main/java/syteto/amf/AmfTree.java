package syteto.amf;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Walks the values of an AmfData as a tree: every array element and object member is a node.
 * An object or array that contains itself is shown once.
 */
public class AmfTree
{
	private AmfTreeFormatter formatter;
	private AmfTreeListener listener;
	/**
	 * Holds the objects on the current path, compared by identity, since equals and hashCode of a
	 * map that contains itself would recurse without end.
	 */
	private IdentityHashMap shown = new IdentityHashMap();

	public AmfTree(AmfTreeFormatter formatter, AmfTreeListener listener)
	{
		this.formatter = formatter;
		this.listener = listener;
	}

	/**
	 * Passes the members of the value (e.g. AmfData.getBodies()) to the listener.
	 * @param key the path of the value, "" for the root
	 */
	public void displayTree(Object value, String key) throws IOException
	{
		shown.clear();
		displayMembers(value, key, 0);
	}

	private void displayMembers(Object value, String key, int depth) throws IOException
	{
		// An object already on the path is skipped, which ends a cycle; removing it afterwards
		// lets it appear again in another branch.
		if (shown.put(value, value) != null)
			return;
		if (value instanceof Vector)
		{
			Vector array = (Vector)value;
			for (int i = 0; i < array.size(); i++)
				displayNode("[" + i + "]", key + "[" + i + "]", array.elementAt(i), depth);
		}
		else
		{
			// Anything that is not a Vector must be a Map with String keys.
			Iterator members = ((Map)value).entrySet().iterator();
			while (members.hasNext())
			{
				Map.Entry member = (Map.Entry)members.next();
				String name = (String)member.getKey();
				displayNode(name, (key.length() == 0) ? name : key + "." + name, member.getValue(), depth);
			}
		}
		shown.remove(value);
	}

	private void displayNode(String name, String key, Object value, int depth) throws IOException
	{
		boolean branch = (value instanceof Vector) || (value instanceof Map);
		listener.treeNode(depth, name, key, value, branch ? null : formatter.formatValue(value));
		if (branch)
			displayMembers(value, key, depth + 1);
	}
}
