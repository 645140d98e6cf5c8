/*
 * Checks two parts of the AMF code. AmfData parses a hand-built message whose first body uses AMF3
 * string references and whose second body is broken. AmfTree walks decoded bodies and reports each
 * node through a formatter and a listener.
 */
package syteto.amf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.junit.Test;

public class AmfDataTest
{
	@Test
	public void amf3ReferencesResolveAndABrokenBodyKeepsTheBodiesBefore() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The third short, 2, matches the two bodies written below. Each body is two UTF strings
		// and an int, followed by its value bytes.
		out.writeShort(3);
		out.writeShort(0);
		out.writeShort(2);
		out.writeUTF("a");
		out.writeUTF("/1");
		out.writeInt(-1);
		// AMF3 object, dynamic, no sealed members: {x: "ab", y: <string reference 0>}
		out.write(new byte[] {17, 10, 11, 1, 3, 'x', 6, 5, 'a', 'b', 3, 'y', 6, 0, 1});
		out.writeUTF("b");
		out.writeUTF("/2");
		out.writeInt(-1);
		out.write(new byte[] {2, 0, 9, 'x'}); // AMF0 string shorter than its length
		// Parsing stops at the broken second body without throwing, and the first body is kept, so
		// the size is 1.
		Vector bodies = new AmfData(bytes.toByteArray()).getBodies();
		assertEquals(1, bodies.size());
		LinkedHashMap data = (LinkedHashMap)((LinkedHashMap)bodies.elementAt(0)).get("data");
		assertEquals("ab", data.get("x"));
		// The reference resolves to "x", the first string the object read, not to the value "ab".
		assertEquals("x", data.get("y"));
	}

	@Test
	public void anObjectReferencedTwiceIsListedWithItsMembersAtBothPlaces() throws Exception
	{
		LinkedHashMap shared = new LinkedHashMap();
		shared.put("x", "1");
		Vector bodies = new Vector();
		bodies.addElement(shared);
		bodies.addElement(shared);
		final StringBuffer keys = new StringBuffer();
		new AmfTree(new AmfTreeFormatter() { public String formatValue(Object value) { return "" + value; } },
			new AmfTreeListener() { public void treeNode(int depth, String name, String key, Object value, String formatted) { keys.append(key + " "); } }).displayTree(bodies, "");
		// The same map sits at both indexes and is listed with its member each time, each key
		// prefixed by its body index.
		assertEquals("[0] [0].x [1] [1].x ", keys.toString());
	}
}
