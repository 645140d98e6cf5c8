package syteto.proxysniffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

public class ObjectTransferTest
{
	@Test
	public void valuesAndNullsReadBackInOrder() throws Exception
	{
		Vector v = new Vector();
		v.addElement("a\u20ac");
		v.addElement(null);
		String binary = "\u0000\u00ff\u0080x";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		ObjectTransfer.writeObjectString(out, "V4.2-A \u00e4\u20ac");
		ObjectTransfer.writeObjectString(out, null);
		ObjectTransfer.writeObjectStringBinary(out, binary);
		ObjectTransfer.writeObjectStringBinary(out, null);
		ObjectTransfer.writeObjectByteArray(out, new byte[] {1, -1, 0});
		ObjectTransfer.writeObjectByteArray(out, null);
		ObjectTransfer.writeObjectInteger(out, Integer.valueOf(-7));
		ObjectTransfer.writeObjectInteger(out, null);
		ObjectTransfer.writeObjectStringVector(out, v);
		ObjectTransfer.writeObjectStringVector(out, null);
		out.writeInt(42);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("V4.2-A \u00e4\u20ac", ObjectTransfer.readObjectString(in));
		assertNull(ObjectTransfer.readObjectString(in));
		assertEquals(binary, ObjectTransfer.readObjectStringBinary(in));
		assertNull(ObjectTransfer.readObjectStringBinary(in));
		assertArrayEquals(new byte[] {1, -1, 0}, ObjectTransfer.readObjectByteArray(in));
		assertNull(ObjectTransfer.readObjectByteArray(in));
		assertEquals(Integer.valueOf(-7), ObjectTransfer.readObjectInteger(in));
		assertNull(ObjectTransfer.readObjectInteger(in));
		assertEquals(v, ObjectTransfer.readObjectStringVector(in));
		assertNull(ObjectTransfer.readObjectStringVector(in));
		assertEquals(42, in.readInt());
	}
}
