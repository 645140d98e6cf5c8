package syteto.webadmininterface;

import syteto.proxysniffer.ProxyDataRecord;

/**
 * One recorded item of the session as the GUI lists it.
 */
public class DisplayListCacheItem {

	/**
	 * These fields are set only in the constructor.
	 */
	private ProxyDataRecord proxyDataRecord;
	private int displayIndex;
	private int loadTestIndex;

	/**
	 * @param displayIndex index of the item in the GUI's list
	 * @param loadTestIndex index of the item in the load test program
	 */
	public DisplayListCacheItem(ProxyDataRecord proxyDataRecord, int displayIndex, int loadTestIndex) {
		this.proxyDataRecord = proxyDataRecord;
		this.displayIndex = displayIndex;
		this.loadTestIndex = loadTestIndex;
	}

	public ProxyDataRecord getProxyDataRecord() {
		return proxyDataRecord;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public int getLoadTestIndex() {
		return loadTestIndex;
	}
}
