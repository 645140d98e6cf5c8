package syteto.generator;

import java.util.Vector;

/**
 * Splits a multipart/form-data request content into its fragments, in their order: each
 * boundary line, each header line of a part, the empty line after the headers (as an empty
 * fragment) and the data of the part. The boundary is taken from the first line.
 */
public class RequestDispositionBuffer
{
	private Vector fragmentVector = new Vector();

	public RequestDispositionBuffer(byte[] content)
	{
		// The first line, e.g. "--xyz", without its line end, is the boundary; empty content gives
		// one empty fragment and no parts.
		int pos = lineEnd(content, 0);
		byte[] delimiter = copy(content, 0, pos);
		fragmentVector.addElement(delimiter);
		pos = next(content, pos);
		while (pos < content.length)
		{
			// header lines up to the empty line
			int end;
			// Each header line up to the empty line becomes one fragment.
			while ((end = lineEnd(content, pos)) > pos)
			{
				fragmentVector.addElement(copy(content, pos, end));
				pos = next(content, end);
			}
			fragmentVector.addElement(new byte[0]);
			// Skips the line end of the empty line.
			pos = next(content, end);
			// data up to CRLF and the boundary line
			end = indexOf(content, delimiter, pos);
			int dataEnd = end < 0 ? content.length : end;
			// The CRLF before a boundary belongs to it, not to the data; a lone LF stays in the
			// data.
			if (dataEnd >= pos + 2 && content[dataEnd - 2] == '\r' && content[dataEnd - 1] == '\n')
				dataEnd -= 2;
			fragmentVector.addElement(copy(content, pos, Math.max(pos, dataEnd)));
			// No further boundary: the data runs to the end and parsing stops.
			if (end < 0)
				break;
			int lineEnd = lineEnd(content, end);
			fragmentVector.addElement(copy(content, end, lineEnd));
			pos = next(content, lineEnd);
			// Longer than the first line means closing: "--xyz--" has 7 bytes against 5 of
			// "--xyz".
			if (lineEnd - end > delimiter.length)
				break; // closing boundary "--boundary--"
		}
	}

	/** @return the fragments (byte[]) */
	public Vector getFragmentVector()
	{
		return fragmentVector;
	}

	/** @return the index of the CR or LF that ends the line at pos (or the end of the content) */
	private static int lineEnd(byte[] content, int pos)
	{
		while (pos < content.length && content[pos] != '\r' && content[pos] != '\n')
			pos++;
		return pos;
	}

	/** @return the index after the line end at pos */
	private static int next(byte[] content, int pos)
	{
		if (pos < content.length && content[pos] == '\r')
			pos++;
		if (pos < content.length && content[pos] == '\n')
			pos++;
		return pos;
	}

	private static int indexOf(byte[] content, byte[] pattern, int from)
	{
		// i stops at length minus pattern length so content[i + j] stays in range; an empty
		// pattern never matches.
		for (int i = from; i <= content.length - pattern.length; i++)
		{
			int j = 0;
			while (j < pattern.length && content[i + j] == pattern[j])
				j++;
			if (j == pattern.length && pattern.length > 0)
				return i;
		}
		return -1;
	}

	private static byte[] copy(byte[] content, int from, int to)
	{
		// to must not be below from.
		byte[] b = new byte[to - from];
		System.arraycopy(content, from, b, 0, b.length);
		return b;
	}
}
