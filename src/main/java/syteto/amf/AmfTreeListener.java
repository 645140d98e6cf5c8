package syteto.amf;

import java.io.IOException;

/**
 * Receives the nodes of an AmfTree, parents before their members.
 */
public interface AmfTreeListener
{
	/**
	 * @param depth 0 for the top nodes
	 * @param name the member name, or "[i]" for an array element
	 * @param key the path of the node from the root, e.g. "[0].data.items[2]"
	 * @param value the value of the node
	 * @param formattedValue the value as text; null for objects and arrays
	 */
	public void treeNode(int depth, String name, String key, Object value, String formattedValue) throws IOException;
}
