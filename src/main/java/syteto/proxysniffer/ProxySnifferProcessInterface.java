package syteto.proxysniffer;

/**
 * The recording proxy process as its control window sees it.
 */
public interface ProxySnifferProcessInterface {

	/**
	 * @return the record state, 1 = recording
	 */
	public int getRecordState();

}
