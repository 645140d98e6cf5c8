package syteto.proxysniffer;

import syteto.keymanager.common.Key;
import syteto.utils.ZoneTime;

/**
 * Settings of the running program.
 */
public class ProxySnifferSettings {

	/** the valid GUI license key, null if there is none */
	public static Key key = null;

	/** grouping separator of formatted numbers (-dgs a|c) */
	public static char defaultNumberGroupingSeparator = '\'';

	/** max URL calls per sub-page when generating code (large code model) */
	public static int MAX_URL_CALLS_PER_SUBPAGE = 100;

	/** host of the cluster job controller */
	public static String jobControllerHost = "127.0.0.1";

	/** port of the cluster job controller */
	public static int jobControllerPort = 7996;

	/**
	 * Not instantiable. All settings are static and shared by the whole program.
	 */
	private ProxySnifferSettings() {
	}

	/**
	 * Sets the time zone of all date output and date checks.
	 */
	public static void setTimeZone(String timeZone) {
		// Forwarded to ZoneTime. getTimeZone reads the value back from there.
		ZoneTime.setDefaultTimeZone(timeZone);
	}

	public static String getTimeZone() {
		return ZoneTime.getDefaultTimeZone();
	}
}
