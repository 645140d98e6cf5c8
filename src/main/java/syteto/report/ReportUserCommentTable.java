package syteto.report;

import java.util.Hashtable;

/**
 * The user comments of the report comment fields, by field name. The current table holds the
 * comments that the next report prints; the old table keeps them to fill the comment fields of
 * the preview again. Report SSSIs are loaded anew per tag, so the tables live here.
 */
public class ReportUserCommentTable
{
	/**
	 * Hashtable allows no null keys or values, so put with a null field name or null comment
	 * throws NullPointerException.
	 */
	private static Hashtable table = new Hashtable();
	private static Hashtable oldTable = new Hashtable();

	public static synchronized void put(String fieldName, String comment)
	{
		// The comment is written to both tables. clear() empties only the current one, so the
		// preview keeps the text but the next report prints it only if it is put again.
		table.put(fieldName, comment);
		oldTable.put(fieldName, comment);
	}

	/**
	 * @return the comment of the next report, "" if none
	 */
	public static synchronized String get(String fieldName)
	{
		String comment = (String)table.get(fieldName);
		return (comment == null) ? "" : comment;
	}

	/**
	 * @return the comment to fill the field of the preview with, "" if none
	 */
	public static synchronized String getOld(String fieldName)
	{
		String comment = (String)oldTable.get(fieldName);
		return (comment == null) ? "" : comment;
	}

	public static synchronized void clear()
	{
		table.clear();
	}

	public static synchronized void clearOldTable()
	{
		oldTable.clear();
	}
}
