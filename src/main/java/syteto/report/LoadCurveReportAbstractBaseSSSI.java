package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.GenericDiagram;

/**
 * The abstract base SSSI of the "LoadCurveReportXYZ" classes: finds the given tests (request
 * parameters "key_*") in the result cache, sorted by the number of users as the load curve
 * diagrams sort them.
 */
public abstract class LoadCurveReportAbstractBaseSSSI
{
	private PerformanceData[] performanceData = null;
	private String[] keys = null;

	/**
	 * Must be called first by the inherited classes.
	 */
	public void executeFirst(String[] parameter, HttpRequest request, HttpdProperties props) throws Exception
	{
		GenericDiagram diagram = new GenericDiagram();
		performanceData = diagram.getPerformanceDataFromCache(request);
		// Keys and results come from separate calls on the same request. getKeysAsCgi renumbers
		// the keys from key_0 in the order of this array.
		keys = diagram.getPerformanceKeys(request);
	}

	public PerformanceData[] getPerformanceData()
	{
		return performanceData;
	}

	/**
	 * @return true if the info texts of the tests differ
	 */
	public boolean isMixedTest()
	{
		// Every test is compared with the first one. With fewer than two tests, the result is
		// false.
		for ( int i=1; i<performanceData.length; i++ )
		{
			if ( !performanceData[i].getInfoText().equals(performanceData[0].getInfoText()) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the keys as query string of the load curve diagram weblets, e.g. "?key_0=3&amp;key_1=5"
	 */
	public String getKeysAsCgi()
	{
		StringBuffer sb = new StringBuffer();
		for ( int i=0; i<keys.length; i++ )
		{
			// The keys are numbered from 0. For example, keys {"3","5"} give "?key_0=3&key_1=5",
			// and no keys give "".
			sb.append((i == 0 ? "?" : "&") + "key_" + i + "=" + keys[i]);
		}
		return sb.toString();
	}
}
