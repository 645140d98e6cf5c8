package syteto.femtowebserver.lib;

/**
 * Time zone setting of the web server. It is the default time zone of
 * syteto.utils.ZoneTime, so that every date check reads the same zone.
 */
public class ZoneTime {

	private ZoneTime() {
	}

	public static void setDefaultTimeZone(String newTimeZone) {
		// Sets the zone of syteto.utils.ZoneTime, which also dates the log lines.
		syteto.utils.ZoneTime.setDefaultTimeZone(newTimeZone);
	}
}
