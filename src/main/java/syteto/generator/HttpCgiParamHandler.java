package syteto.generator;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The parameters of a form content or query string "a=1&b=2", as they were sent (not decoded).
 */
public class HttpCgiParamHandler
{
	private Vector paramNameVector = new Vector();
	private Vector paramValueVector = new Vector();

	public HttpCgiParamHandler(String params)
	{
		// params must not be null; empty pieces as in "a=1&&b=2" are skipped.
		StringTokenizer st = new StringTokenizer(params.trim(), "&");
		while (st.hasMoreTokens())
		{
			String param = st.nextToken();
			// Only the first '=' splits: "a=b=c" gives name "a", value "b=c"; "flag" gives value
			// "".
			int equalsIndex = param.indexOf('=');
			paramNameVector.addElement(equalsIndex < 0 ? param : param.substring(0, equalsIndex));
			paramValueVector.addElement(equalsIndex < 0 ? "" : param.substring(equalsIndex + 1));
		}
	}

	/** @return the names (String) in the order sent */
	public Vector getParamNameVector()
	{
		return paramNameVector;
	}

	/** @return the values (String), "" for a name without value */
	public Vector getParamValueVector()
	{
		return paramValueVector;
	}
}
