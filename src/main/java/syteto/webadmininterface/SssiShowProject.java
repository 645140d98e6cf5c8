package syteto.webadmininterface;

/**
 * File name, project and comment of the recorded session that the GUI has loaded or saved.
 */
public class SssiShowProject
{
	/**
	 * @return the file name of the session, "" if it has none
	 */
	public static String getRecordedFilename()
	{
		// Each getter turns a null value into "", never returning null.
		return nullToEmpty(WebAdmin.getProxyDataDumpInfo().getFilename());
	}

	public static String getRecordedProjectName()
	{
		return nullToEmpty(WebAdmin.getProxyDataDumpInfo().getProjectName());
	}

	public static String getRecordedComment()
	{
		return nullToEmpty(WebAdmin.getProxyDataDumpInfo().getComment());
	}

	private static String nullToEmpty(String s)
	{
		return (s == null) ? "" : s;
	}
}
