/*
 * A plain holder for one failure: two positions (the failure info's index among the failure infos
 * of the data record at the record index), the two objects they point to, and a cluster flag.
 * Every field is set once in the constructor and is only read afterwards.
 */
package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

/**
 * One failure of a FailureInfoList: the failure info at its index in the failure infos of the
 * data record at its index.
 */
public class FailureInfoListItem {

	private int dataRecordIndex;
	private int failureInfoIndex;
	private PerformanceDataRecord dataRecord;
	private PerformanceDataRecordFailureInfo failureInfo;
	private boolean isClusterDataCollection;

	/**
	 * The arguments are stored as given: the indexes are not checked against the objects, and null
	 * objects are kept and returned.
	 */
	public FailureInfoListItem(int dataRecordIndex, int failureInfoIndex, PerformanceDataRecord dataRecord, PerformanceDataRecordFailureInfo failureInfo, boolean isClusterDataCollection) {
		this.dataRecordIndex = dataRecordIndex;
		this.failureInfoIndex = failureInfoIndex;
		this.dataRecord = dataRecord;
		this.failureInfo = failureInfo;
		this.isClusterDataCollection = isClusterDataCollection;
	}

	public int getDataRecordIndex() {
		return dataRecordIndex;
	}

	public int getFailureInfoIndex() {
		return failureInfoIndex;
	}

	public PerformanceDataRecord getDataRecord() {
		return dataRecord;
	}

	public PerformanceDataRecordFailureInfo getFailureInfo() {
		return failureInfo;
	}

	public boolean isClusterDataCollection() {
		return isClusterDataCollection;
	}
}
