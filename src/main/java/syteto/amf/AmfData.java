/*
 * Decodes a whole AMF message from a byte array when the object is built, through one
 * DataInputStream that every read method shares. Header values are read only to move past them.
 * Each body becomes a map holding its two URIs and its decoded value. readAmf0 switches on a
 * marker byte, hands marker 17 to readAmf3, and both recurse into nested arrays and objects. The
 * reference tables are cleared before each body, so a back-reference finds only values that
 * appeared earlier in the same body.
 */
package syteto.amf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A decoded AMF message (Flash remoting, content type application/x-amf): its message bodies
 * with their values in AMF0 or AMF3 encoding. Values become Double, Integer, Boolean, String,
 * Date, byte[] (AMF3 byte array), null, Vector (arrays) and LinkedHashMap (objects and
 * associative arrays, in the order of their members). A message that cannot be decoded to its
 * end keeps the bodies decoded before the error.
 */
public class AmfData
{
	/**
	 * Filled only by the constructor; getBodies returns this same Vector.
	 */
	private Vector bodies = new Vector();

	private DataInputStream in;
	/**
	 * Index table for AMF0 marker 7. It holds the maps and Vectors made by markers 3, 8, 10 and
	 * 16, in the order they were met.
	 */
	private Vector amf0References = new Vector();
	/**
	 * Strings for AMF3 string references. Empty strings are never added, so they take no index.
	 */
	private Vector amf3Strings = new Vector();
	/**
	 * Dates, XML strings, byte arrays, arrays and objects for AMF3 references, in the order they
	 * were met.
	 */
	private Vector amf3Objects = new Vector();
	/**
	 * Each entry is an Object[] of {Boolean dynamic, String[] sealed member names}.
	 */
	private Vector amf3Traits = new Vector();

	public AmfData(byte[] content)
	{
		in = new DataInputStream(new ByteArrayInputStream(content));
		// Any exception, including a bad reference index, stops decoding and keeps the bodies
		// completed before it.
		try
		{
			in.readUnsignedShort(); // version
			int headerCount = in.readUnsignedShort();
			for (int i = 0; i < headerCount; i++)
			{
				in.readUTF(); // name
				in.readUnsignedByte(); // must understand
				in.readInt(); // length
				// The length field is ignored, so the header value must be decoded fully just to
				// reach the next header.
				readAmf0();
			}
			int bodyCount = in.readUnsignedShort();
			for (int i = 0; i < bodyCount; i++)
			{
				LinkedHashMap body = new LinkedHashMap();
				body.put("targetUri", in.readUTF());
				body.put("responseUri", in.readUTF());
				in.readInt(); // length
				// Clearing here restarts reference indexes at 0 for each body.
				amf0References.removeAllElements();
				amf3Strings.removeAllElements();
				amf3Objects.removeAllElements();
				amf3Traits.removeAllElements();
				body.put("data", readAmf0());
				bodies.addElement(body);
			}
		}
		catch (Exception e)
		{
			// a broken message: the bodies decoded so far
		}
	}

	/**
	 * @return the message bodies, each a LinkedHashMap with "targetUri", "responseUri" and "data"
	 */
	public Vector getBodies()
	{
		return bodies;
	}

	private Object readAmf0() throws IOException
	{
		int marker = in.readUnsignedByte();
		switch (marker)
		{
			case 0: return new Double(in.readDouble());
			case 1: return Boolean.valueOf(in.readUnsignedByte() != 0);
			case 2: return in.readUTF();
			case 3: return readAmf0Members(new LinkedHashMap());
			case 5:
			case 6: return null;
			// An index outside the table throws, and the constructor catches it.
			case 7: return amf0References.elementAt(in.readUnsignedShort());
			case 8:
				// The count is not needed: the members end at an empty name.
				in.readInt(); // count
				return readAmf0Members(new LinkedHashMap());
			case 10:
			{
				Vector array = new Vector();
				// The array is registered before its elements, so an element that refers back to
				// it gets this same Vector.
				amf0References.addElement(array);
				int n = in.readInt();
				for (int i = 0; i < n; i++)
					array.addElement(readAmf0());
				return array;
			}
			case 11:
			{
				// The double holds milliseconds; the cast drops any fraction.
				Date date = new Date((long)in.readDouble());
				in.readShort(); // time zone
				return date;
			}
			case 12:
			case 15: return readUtf8(in.readInt());
			case 16:
				in.readUTF(); // class name
				return readAmf0Members(new LinkedHashMap());
			case 17: return readAmf3();
			default: throw new IOException("unknown AMF0 type " + marker);
		}
	}

	private LinkedHashMap readAmf0Members(LinkedHashMap object) throws IOException
	{
		// The object is registered before its members so that they can refer to it.
		amf0References.addElement(object);
		for (String name = in.readUTF(); name.length() > 0; name = in.readUTF())
			object.put(name, readAmf0());
		in.readUnsignedByte(); // object end marker 9
		return object;
	}

	private Object readAmf3() throws IOException
	{
		int marker = in.readUnsignedByte();
		switch (marker)
		{
			case 0:
			case 1: return null;
			case 2: return Boolean.FALSE;
			case 3: return Boolean.TRUE;
			case 4:
			{
				int i = readU29();
				// Bit 28 is the sign of the 29-bit value, e.g. 0x1FFFFFFF - 0x20000000 = -1.
				return new Integer((i & 0x10000000) != 0 ? i - 0x20000000 : i);
			}
			case 5: return new Double(in.readDouble());
			case 6: return readAmf3String();
			case 7:
			case 11:
			{
				// Low bit 0 means ref>>1 is an index into amf3Objects; otherwise ref>>1 is the
				// inline byte length, e.g. ref 11 means 5 bytes.
				int ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				String xml = readUtf8(ref >> 1);
				amf3Objects.addElement(xml);
				return xml;
			}
			case 8:
			{
				int ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				Date date = new Date((long)in.readDouble());
				amf3Objects.addElement(date);
				return date;
			}
			case 9: return readAmf3Array();
			case 10: return readAmf3Object();
			case 12:
			{
				int ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				byte[] bytes = readBytes(ref >> 1);
				amf3Objects.addElement(bytes);
				return bytes;
			}
			default: throw new IOException("unknown AMF3 type " + marker);
		}
	}

	private Object readAmf3Array() throws IOException
	{
		int ref = readU29();
		if ((ref & 1) == 0)
			return amf3Objects.elementAt(ref >> 1);
		int denseCount = ref >> 1;
		// An empty first key gives a plain Vector. Otherwise named entries come first, then the
		// dense elements under keys "0", "1", and so on.
		String key = readAmf3String();
		if (key.length() == 0)
		{
			Vector array = new Vector();
			amf3Objects.addElement(array);
			for (int i = 0; i < denseCount; i++)
				array.addElement(readAmf3());
			return array;
		}
		LinkedHashMap map = new LinkedHashMap();
		amf3Objects.addElement(map);
		for (; key.length() > 0; key = readAmf3String())
			map.put(key, readAmf3());
		for (int i = 0; i < denseCount; i++)
			map.put(String.valueOf(i), readAmf3());
		return map;
	}

	private Object readAmf3Object() throws IOException
	{
		int ref = readU29();
		if ((ref & 1) == 0)
			return amf3Objects.elementAt(ref >> 1);
		Object[] traits; // {Boolean dynamic, String[] member names}
		// ref 0x0B (binary 1011) gives inline traits, not externalizable, dynamic, and ref>>4 = 0
		// sealed names.
		if ((ref & 2) == 0)
			traits = (Object[])amf3Traits.elementAt(ref >> 2);
		else
		{
			if ((ref & 4) != 0)
				throw new IOException("externalizable AMF3 object " + readAmf3String());
			readAmf3String(); // class name
			String[] names = new String[ref >> 4];
			for (int i = 0; i < names.length; i++)
				names[i] = readAmf3String();
			traits = new Object[] {Boolean.valueOf((ref & 8) != 0), names};
			amf3Traits.addElement(traits);
		}
		LinkedHashMap object = new LinkedHashMap();
		amf3Objects.addElement(object);
		String[] names = (String[])traits[1];
		for (int i = 0; i < names.length; i++)
			object.put(names[i], readAmf3());
		// Dynamic members follow the sealed ones and end at an empty name.
		if (((Boolean)traits[0]).booleanValue())
		{
			for (String name = readAmf3String(); name.length() > 0; name = readAmf3String())
				object.put(name, readAmf3());
		}
		return object;
	}

	private String readAmf3String() throws IOException
	{
		int ref = readU29();
		if ((ref & 1) == 0)
			return (String)amf3Strings.elementAt(ref >> 1);
		String s = readUtf8(ref >> 1);
		if (s.length() > 0)
			amf3Strings.addElement(s);
		return s;
	}

	private int readU29() throws IOException
	{
		int value = 0;
		// Each of up to three bytes gives 7 bits, and the high bit marks that another byte
		// follows, e.g. 0x81 0x00 gives 128.
		for (int i = 0; i < 3; i++)
		{
			int b = in.readUnsignedByte();
			value = (value << 7) | (b & 0x7F);
			if ((b & 0x80) == 0)
				return value;
		}
		// A fourth byte gives all 8 bits, for 29 bits in total.
		return (value << 8) | in.readUnsignedByte();
	}

	private String readUtf8(int length) throws IOException
	{
		return new String(readBytes(length), "UTF-8");
	}

	private byte[] readBytes(int length) throws IOException
	{
		// available() is the number of unread bytes here, so a negative or too-large length fails
		// before any allocation.
		if (length < 0 || length > in.available())
			throw new IOException("AMF length " + length + " past the end of the content");
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}
}
