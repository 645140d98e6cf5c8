package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Renders a level-2 numbered heading inside a div, but only when the cached performance data meets
 * a named condition. Otherwise it returns an empty string, and no chapter number is used up. The
 * arguments are positional: title, CSS class, inline style, then condition name. Only a known
 * condition name can suppress the heading.
 */
public class ReportTitleWithConditionLevel_2_SSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		String title = "";
		String optionalClass = "";
		String optionalStyle = "";
		String condition = "";
		// Arguments beyond the fourth are ignored, and missing ones stay empty. An empty or
		// unrecognised condition matches none of the checks below, so the heading is always shown.
		for (int i=0; i<text.length; i++ )
		{
			switch (i)
			{
				case 0:
					title = text[0].trim();
					break;
				case 1:
					optionalClass  = text[1].trim();
					break;
				case 2:
					optionalStyle  = text[2].trim();
					break;
				case 3:
					condition  = text[3].trim();
					break;
			}
		}
		executeFirst(text, request, props);
		request.getParameterString("media");
		
		// This pass finds whether any data set has page breaks at all, before it checks their
		// records.
		if ( condition.equalsIgnoreCase("hasPagePercentile") )
		{
			PerformanceData[] performanceData = getPerformanceDataFromCache(request);
			//Get max pagebreak count:
			int maxPageBreaks = 0;
			for ( int j=0; j<performanceData.length; j++ )
			{
				int[] pb = performanceData[j].getPageBreakIndexes();
				if ( pb.length > maxPageBreaks )
				{
					maxPageBreaks = pb.length;
				}
			}
			// No data set has page breaks, so there are no page response times to report.
			if ( maxPageBreaks == 0 )
			{
				//There is no page response time data available.
				return "";
			}
			boolean found = false;
			for ( int j=0; j<performanceData.length; j++ )
			{
				int[] pb = performanceData[j].getPageBreakIndexes();
				PerformanceDataRecord[] prd = performanceData[j].getPerformanceDataRecord();
				// The break only leaves this inner loop, and the outer loop keeps scanning. That
				// does not change the result, because found stays true.
				for ( int i=0; i<pb.length; i++ )
				{
					// Each page break value is an index into the record array, and a page
					// qualifies once it has at least 5 passed ticks.
					if ( prd[pb[i]].hasMinNumberOfPassedPerformanceDataTicks(5) )
					{
						found = true;
						break;
					}
				}
			}
			if ( !found )
			{
				return "";
			}
		}
		if ( condition.equalsIgnoreCase("hasUrlPercentile") )
		{
			PerformanceData[] performanceData = getPerformanceDataFromCache(request);
			boolean found = false;
			for ( int j=0; j<performanceData.length; j++ )
			{
				PerformanceDataRecord[] prd = performanceData[j].getPerformanceDataRecord();
				for ( int i=0; i<prd.length; i++ )
				{
					// Any record counts if it holds valid performance data and has at least 5
					// passed ticks, whether or not it is a page.
					if ( prd[i].isValidPerformanceData() && prd[i].hasMinNumberOfPassedPerformanceDataTicks(5) )
					{
						found = true;
						break;
					}
				}
			}
			if ( !found )
			{
				return "";
			}
		}
		if ( condition.equalsIgnoreCase("hasSslCacheStatistic") )
		{
			PerformanceData[] performanceData = getPerformanceDataFromCache(request);
			boolean found = false;
			for ( int j=0; j<performanceData.length; j++ )
			{
				// -1f means the data set has no SSL cache statistic, so any other value shows the
				// heading.
				if ( performanceData[j].getSSLCacheEfficiency() != -1f )
				{
					found = true;
					break;
				}
			}
			if ( !found )
			{
				return "";
			}
		}
		if ( condition.equalsIgnoreCase("hasExternalData") )
		{
			PerformanceData[] performanceData = getPerformanceDataFromCache(request);
			boolean found = false;
			for (int i=0; i<performanceData.length; i++)
			{
				// The heading appears once any data set carries at least one external data
				// collection sequence.
				if ( performanceData[i].getDataCollectionSet().getDataCollectionSequences().length > 0 )
				{
					found = true;
					break;
				}
			}
			if ( !found )
			{
				return "";
			}
		}

		if ( condition.equalsIgnoreCase("hasErrorSnapshots") )
		{
			PerformanceData[] performanceData = getPerformanceDataFromCache(request);
			boolean found = false;
			for (int i=0; i<performanceData.length; i++)
			{
				PerformanceDataRecord[] prd = performanceData[i].getPerformanceDataRecord();
				for ( int k=0; k<prd.length; k++ )
				{
					// Only records of data type 1 that hold failure info count as having error
					// snapshots.
					if ( prd[k].getDataType() == 1 && prd[k].getFailureInfo().length > 0 )
					{
						found = true;
						break;
					}
				}
			}
			if ( !found )
			{
				return "";
			}
		}
		
		final StringBuffer sb = new StringBuffer(256);
		sb.append("<div");
		// The class and style strings are inserted as given, and each attribute is added only when
		// non-empty.
		if ( optionalClass.length() > 0 )
		{
			sb.append(" class=\""+optionalClass+"\"");
		}
		if ( optionalStyle.length() > 0 )
		{
			sb.append(" style=\""+optionalStyle+"\"");
		}
		sb.append(">");
		// The level-2 counter advances only here, after every condition has passed, so a
		// suppressed heading leaves the numbering unchanged.
		sb.append(Lib.htmlToUnicode(ChapterCounters.addTitle2(getKey())+" "+title));
		sb.append("</div>");
		return sb.toString();
	}
}
