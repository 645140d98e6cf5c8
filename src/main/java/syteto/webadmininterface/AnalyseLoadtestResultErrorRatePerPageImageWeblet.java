package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;

/**
 * Bar chart of the pages with the most failed calls (up to 20), with their error rate in the
 * legend.
 */
public class AnalyseLoadtestResultErrorRatePerPageImageWeblet extends AnalyseLoadtestResultErrorRatePerUrlImageWeblet {

	/**
	 * Selects page records instead of URL records; the chart, legend and download are inherited
	 * unchanged.
	 */
	protected int getRecordDataType() {
		return PerformanceDataRecord.DATA_TYPE_PAGE;
	}

	/**
	 * Appears in the title, legend, bar tooltips and download name, e.g. "ErrorsPerPage".
	 */
	protected String getRecordName() {
		return "Page";
	}
}
