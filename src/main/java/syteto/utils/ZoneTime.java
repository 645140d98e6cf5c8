package syteto.utils;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// S A M M E L K L A S S E
public class ZoneTime {
	private static String defaultTimeZone = "ECT";

	public static synchronized void setDefaultTimeZone(String newTimeZone) {
		// Stores the ID in upper case, so lowercase input still matches the IDs in timeZoneArray.
		// A null argument throws.
		defaultTimeZone = new String(newTimeZone.toUpperCase());
	}

	public static String getDefaultTimeZone() {
		return defaultTimeZone;
	}

	/**
	 * Returns the Java time zone for the given ID. "WET" is mapped to the time
	 * zone "ECT" with its raw offset set to zero.
	 * 
	 * @see TimeZone
	 */
	public static TimeZone getTimeZone(String timeZoneID) {
		TimeZone this_timeZone;
		// "WET" is handled separately: it borrows ECT's rules but with a zero raw offset, so it
		// follows ECT's daylight-saving switches. IDs that TimeZone does not recognise fall back
		// to GMT.
		if (timeZoneID.compareTo("WET") == 0) {
			this_timeZone = TimeZone.getTimeZone("ECT");
			this_timeZone.setRawOffset(0);
		} else
			this_timeZone = TimeZone.getTimeZone(timeZoneID);
		return this_timeZone;
	}

	public final static String MONTH_STRING[] = {
		"January", "February", "March",
		"April", "May",
		"June", "July",
		"August", "September",
		"October", "November",
		"December"
	};
	public final static String MONTH_SHORT_STRING[] = {
		"Jan", "Feb", "Mar",
		"Apr", "May",
		"Jun", "Jul",
		"Aug", "Sep",
		"Oct", "Nov",
		"Dec"
	};
	public final static String MONTH_SHORT_STRING_UPPERCASE[] = {
		"JAN", "FEB", "MAR",
		"APR", "MAY",
		"JUN", "JUL",
		"AUG", "SEP",
		"OCT", "NOV",
		"DEC"
	};
	/**
	 * Each entry is {display text, ID}. The IDs are the ones accepted by getTimeZone(), and
	 * timeZoneToFullString() looks entries up by the ID column.
	 */
	public final static String timeZoneArray[][] = {
		{ "(GMT -11:00) Midway-Islands, Samoa", "MIT" },
		{ "(GMT -10:00) Hawaii", "HST" },
		{ "(GMT -9:00)  Alaska", "AST" },
		{ "(GMT -8:00)  Pacific Time (US and Canada), Tijuana", "PST" },
		{ "(GMT -7:00)  Mountain Time (US and Canada)", "MST" },
		{ "(GMT -7:00)  Arizona", "PNT" },
		{ "(GMT -6:00)  Central Time (US and Canada)", "CST" },
		{ "(GMT -5:00)  Eastern Time", "EST" },
		{ "(GMT -5:00)  Bogota, Lima, Quito, Indiana", "IET" },
		{ "(GMT -4:00)  Atlantic", "PRT" },
		{ "(GMT -3:30)  Newfoundland", "CNT" },
		{ "(GMT -3:00)  Brasil", "BET" },
		{ "(GMT -1:00)  Azores, Cape Verde Islands", "CAT" },
		{ "(GMT)        GMT, Casablanca, Monrovia", "GMT" },
		{ "(GMT)        Dublin, Edinburg, Lissabon, London", "WET" },
		{ "(GMT +1:00)  Berlin, Bern, Paris, Madrid, Rom, Wien", "ECT" },
		{ "(GMT +2:00)  Athen, Istambul, Helsinki", "EET" },
		{ "(GMT +3:00)  Bagdad, Kuwait, Riad", "EAT" },
		{ "(GMT +4:00)  Abu Dhabi, Tiflis", "NET" },
		{ "(GMT +5:00)  Islamabad, Karachi", "PLT" },
		{ "(GMT +5:30)  New-Dehlhi, Bombay, Calcutta", "IST" },
		{ "(GMT +6:00)  Dakka, Colombo", "BST" },
		{ "(GMT +7:00)  Bangkok, Hanoi, Jakarta", "VST" },
		{ "(GMT +8:00)  Peking, Hongkong", "CTT" },
		{ "(GMT +9:00)  Osaka, Sapporor, Tokio", "JST" },
		{ "(GMT +9:30)  Darwin", "ACT" },
		{ "(GMT +10:00) Canberra, Melbourne, Sydney", "AET" },
		{ "(GMT +11:00) Salomon-Islands", "SST" },
		{ "(GMT +12:00) Auckland, Wellington", "NST" } };

	/**
	 * Returns the display text of a time zone ID listed in timeZoneArray.
	 */
	public static String timeZoneToFullString(String timeZone) {
		for (int ii = 0; ii < timeZoneArray.length; ii++) {
			if (timeZone.compareTo(timeZoneArray[ii][1]) == 0)
				return timeZoneArray[ii][0];
		}
		// An unknown ID returns an error text rather than null, so callers can display the result
		// directly.
		return new String(
				"*** --- invalid time zone \"" + timeZone + "\" --- ***");
	}

	private ZoneTime() {
	}

	/**
	 * Returns the current date and time.
	 * 
	 * @see #getTimeZone(String)
	 */
	public static java.util.Date currentDate() {
		// A Date is an absolute instant, so the zone passed here has no effect on the value
		// returned.
		return new java.util.GregorianCalendar(getTimeZone("GMT")).getTime();
	}

	/**
	 * Returns a calendar set to the current date in the default time zone.
	 * 
	 * @see #currentDate()
	 */
	public static GregorianCalendar getGregorianCalendar() {
		return getGregorianCalendar(
			currentDate(), getDefaultTimeZone());
	}

	/**
	 * Returns a calendar set to the given date in the given time zone, or null
	 * if one of them is null.
	 * 
	 * @see #currentDate()
	 * @param date
	 *            a date
	 * @param timeZone
	 *            a time zone ID
	 */
	public static GregorianCalendar getGregorianCalendar(
		java.util.Date date, String timeZone) {
		if (date == null || timeZone == null)
			return null;
		GregorianCalendar cal = new java.util.GregorianCalendar(getTimeZone(timeZone));
		cal.setTime(date);
		return cal;
	}

	/**
	 * Pads values from 0 to 9 with a leading zero to two digits.
	 */
	private static String fillZeroXX(int i) {
		// Negative numbers and numbers of 10 or more are returned unpadded. Example: 7 becomes
		// "07", and 123 stays "123".
		if (i >= 0 && i < 10)
			return "0" + i;
		return Integer.toString(i);
	}

	/**
	 * Pads values from 0 to 99 with leading zeros to three digits.
	 */
	private static String fillZeroXXX(int i) {
		if (i >= 0 && i < 100) {
			if (i < 10)
				return "00" + i;
			else
				return "0" + i;
		}
		return Integer.toString(i);
	}

	/**
	 * Pads the value with leading zeros to at least four characters.
	 */
	private static String fillZeroXXXX(int i) {
		StringBuffer sb = new StringBuffer(4);
		sb.append(i);
		// Padding is applied to the digits with the sign included. Example: 5 becomes "0005", and
		// -5 becomes "00-5".
		while (sb.length() < 4)
			sb.insert(0, "0");
		return sb.toString();
	}

	/** <b>Returns</b><br>
	 * returns a char string like "06 Jun 2006 15:02:36.037" in the
	 * default time zone */
	public static String dateToShortString() {
		return dateToShortString(defaultTimeZone, true);
	}

	public static String dateToShortString(boolean milliSecondsValid) {
		return dateToShortString(defaultTimeZone, milliSecondsValid);
	}

	public static String dateToShortString(
		String timeZone, boolean milliSecondsValid) {
		java.util.Date date = currentDate();
		return ZoneTime.dateToShortString(date, timeZone, milliSecondsValid);
	}

	public static String dateToShortString(java.util.Date date, boolean milliSecondsValid) {
		return dateToShortString(date, defaultTimeZone, milliSecondsValid);
	}

	public static String dateToShortString(
		java.util.Date date, String fromTimeZone, boolean milliSecondsValid) {
		return dateToShortString(date, fromTimeZone, true, milliSecondsValid);
	}

	public static String dateToShortString(
		java.util.Date date, String fromTimeZone, boolean secondsValid,
		boolean milliSecondsValid) {
		GregorianCalendar cal = getGregorianCalendar(date, fromTimeZone);
		if (cal == null)
			return null;
		StringBuffer sb = new StringBuffer(20);
		sb.append(fillZeroXX(cal.get(GregorianCalendar.DAY_OF_MONTH)));
		sb.append(" ");
		// Calendar.MONTH is zero-based, so it indexes the array directly: January is 0 and gives
		// "Jan".
		sb.append(MONTH_SHORT_STRING[cal.get(GregorianCalendar.MONTH)]);
		sb.append(" ");
		sb.append(fillZeroXXXX(cal.get(GregorianCalendar.YEAR)));
		sb.append(" ");
		sb.append(fillZeroXX(cal.get(GregorianCalendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(fillZeroXX(cal.get(GregorianCalendar.MINUTE)));
		if (secondsValid) {
			sb.append(":");
			sb.append(fillZeroXX(cal.get(GregorianCalendar.SECOND)));
		}
		if (milliSecondsValid) {
			sb.append(".");
			sb.append(fillZeroXXX(cal.get(GregorianCalendar.MILLISECOND)));
		}
		return sb.toString();
	}

	/** returns a char string like "23Feb06_144540-037" in the default time zone */
	public static String dateToFileString() {
		return dateToFileString(
			defaultTimeZone, true, true);
	}

	/** returns a char string like "23Feb06_144540-037" in the default time zone */
	public static String dateToFileString(
		boolean secondsValid, boolean milliSecondsValid) {
		return dateToFileString(
			defaultTimeZone, secondsValid, milliSecondsValid);
	}

	public static String dateToFileString(
		String timeZone, boolean secondsValid, boolean milliSecondsValid) {
		return dateToFileString(
			currentDate(), timeZone, secondsValid, milliSecondsValid);
	}

	/** returns a char string like "23Feb06_144540-037" in the default time zone */
	public static String dateToFileString(java.util.Date date,
		boolean secondsValid, boolean milliSecondsValid) {
		return dateToFileString(date, defaultTimeZone, secondsValid, milliSecondsValid);
	}

	/** returns a char string like "23Feb06_144540-037" in the given time zone */
	public static String dateToFileString(
		java.util.Date date, String fromTimeZone, boolean secondsValid, boolean milliSecondsValid) {
		GregorianCalendar cal = getGregorianCalendar(date, fromTimeZone);
		if (cal == null)
			return null;
		StringBuffer sb = new StringBuffer(20);
		sb.append(fillZeroXX(cal.get(GregorianCalendar.DAY_OF_MONTH)));
		sb.append(MONTH_SHORT_STRING[cal.get(GregorianCalendar.MONTH)]);
		// Only two digits of the year are written. For 2006 this gives "06". Years before 2000
		// produce a negative value that fillZeroXX leaves unpadded, and years from 2100 give three
		// digits.
		sb.append(fillZeroXX(cal.get(GregorianCalendar.YEAR) - 2000));
		sb.append("_");
		sb.append(fillZeroXX(cal.get(GregorianCalendar.HOUR_OF_DAY)));
		sb.append(fillZeroXX(cal.get(GregorianCalendar.MINUTE)));
		if (secondsValid)
			sb.append(fillZeroXX(cal.get(GregorianCalendar.SECOND)));
		if (milliSecondsValid) {
			sb.append("-");
			sb.append(fillZeroXXX(cal.get(GregorianCalendar.MILLISECOND)));
		}
		return sb.toString();
	}
}
