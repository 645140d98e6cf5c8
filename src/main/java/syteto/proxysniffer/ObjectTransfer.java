package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Null-safe transfer of strings, byte arrays, integers and string vectors
 * over big-endian data streams. Used by the network protocols and by the
 * stored objects (recorded sessions, load test results).
 */
public class ObjectTransfer {

	private ObjectTransfer() {
	}

	/**
	 * A string as present flag, byte length and UTF-8 bytes.
	 */
	public static void writeObjectString(DataOutputStream out, String s) throws IOException {
		// The flag tells null apart from "". For example, "é" is written as true, length 2, then
		// bytes C3 A9.
		out.writeBoolean(s != null);
		if (s != null)
			writeObjectByteArray(out, s.getBytes("UTF-8"));
	}

	public static String readObjectString(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		return new String(readObjectByteArray(in), "UTF-8");
	}

	/**
	 * A string of binary data, one byte per char (ISO-8859-1).
	 */
	public static void writeObjectStringBinary(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			writeObjectByteArray(out, s.getBytes("ISO-8859-1"));
	}

	public static String readObjectStringBinary(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		return new String(readObjectByteArray(in), "ISO-8859-1");
	}

	/**
	 * A byte array as length (-1 for null) and bytes.
	 */
	public static void writeObjectByteArray(DataOutputStream out, byte[] b) throws IOException {
		if (b == null) {
			// -1 marks null, so an empty array (length 0) stays distinct from null.
			out.writeInt(-1);
			return;
		}
		out.writeInt(b.length);
		out.write(b);
	}

	public static byte[] readObjectByteArray(DataInputStream in) throws IOException {
		int len = in.readInt();
		// Any negative length reads as null, not only -1.
		if (len < 0)
			return null;
		// The whole array is allocated from the length before any data is read.
		byte[] b = new byte[len];
		// readFully throws EOFException if the stream ends before len bytes.
		in.readFully(b);
		return b;
	}

	public static void writeObjectInteger(DataOutputStream out, Integer i) throws IOException {
		out.writeBoolean(i != null);
		if (i != null)
			out.writeInt(i.intValue());
	}

	public static Integer readObjectInteger(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		return Integer.valueOf(in.readInt());
	}

	/**
	 * A vector of strings as size (-1 for null) and strings.
	 */
	public static void writeObjectStringVector(DataOutputStream out, Vector v) throws IOException {
		if (v == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(v.size());
		// Each element goes through writeObjectString, so null elements survive the round trip.
		for (int i = 0; i < v.size(); i++)
			writeObjectString(out, (String) v.elementAt(i));
	}

	public static Vector readObjectStringVector(DataInputStream in) throws IOException {
		int size = in.readInt();
		if (size < 0)
			return null;
		Vector v = new Vector(size);
		for (int i = 0; i < size; i++)
			v.addElement(readObjectString(in));
		return v;
	}
}
