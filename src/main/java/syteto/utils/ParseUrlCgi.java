package syteto.utils;

import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits a URL path of the form <code>/path/file?name=value&amp;name2=value2</code> into the
 * file part and the decoded CGI parameters.
 */
public class ParseUrlCgi
{
	private boolean valid = false;
	private String file = null;
	private String[] names = new String[0];
	private String[] values = new String[0];

	public ParseUrlCgi(String url)
	{
		// A null URL leaves file null and the object not valid.
		if (url == null)
			return;
		// Only the first '?' splits. Any later '?' stays in the query.
		int q = url.indexOf('?');
		file = (q < 0) ? url : url.substring(0, q);
		Vector n = new Vector();
		Vector v = new Vector();
		try
		{
			if (q >= 0)
			{
				// StringTokenizer skips empty tokens, so "a=1&&b=2" yields two pairs.
				StringTokenizer st = new StringTokenizer(url.substring(q + 1), "&");
				while (st.hasMoreTokens())
				{
					String pair = st.nextToken();
					// The first '=' splits a pair. A pair without '=' gets the value "".
					int eq = pair.indexOf('=');
					// Decoding turns '+' into a space and %xx into ISO-8859-1 characters. A
					// malformed escape throws, which is handled below.
					n.addElement(URLDecoder.decode((eq < 0) ? pair : pair.substring(0, eq), "ISO-8859-1"));
					v.addElement(URLDecoder.decode((eq < 0) ? "" : pair.substring(eq + 1), "ISO-8859-1"));
				}
			}
		}
		catch (Exception e)
		{
			// The file part is already set, but names and values stay empty and isValid() returns
			// false.
			return;
		}
		names = (String[]) n.toArray(new String[n.size()]);
		values = (String[]) v.toArray(new String[v.size()]);
		valid = true;
	}

	/**
	 * @return false if the URL was null or its parameters could not be decoded
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * @return the URL without its query
	 */
	public String getFile()
	{
		return file;
	}

	public String[] getParameterNames()
	{
		return names;
	}

	/**
	 * @return the values, in the order of getParameterNames()
	 */
	public String[] getParameterValues()
	{
		return values;
	}
}
