package syteto.webadmininterface;

/**
 * MIME types and kinds of the files in the project directories.
 */
public class PopupDirectoryNavigatorMime
{
	private static final String[] MIME_MAP = {
		".html", "text/html", ".htm", "text/html", ".txt", "text/plain", ".log", "text/plain",
		".csv", "text/csv", ".xml", "text/xml", ".css", "text/css", ".js", "application/javascript",
		".java", "text/plain", ".properties", "text/plain", ".gif", "image/gif", ".jpg", "image/jpeg",
		".jpeg", "image/jpeg", ".png", "image/png", ".pdf", "application/pdf", ".zip", "application/zip",
		".jar", "application/java-archive", ".class", "application/java-vm",
		".prxdat", "application/octet-stream", ".prxres", "application/octet-stream"
	};

	private PopupDirectoryNavigatorMime()
	{
	}

	/**
	 * @return true for a zipped load test program (*.zip)
	 */
	public static boolean isZipFile(String fileName)
	{
		return fileName.toLowerCase().endsWith(".zip");
	}

	/**
	 * @return true for a load test result (*.prxres)
	 */
	public static boolean isPerformanceData(String fileName)
	{
		return fileName.toLowerCase().endsWith(".prxres");
	}

	/**
	 * @return the MIME type of the file name's extension, null if it is unknown
	 */
	public static String getMimeType(String fileName)
	{
		String name = fileName.toLowerCase();
		for (int i = 0; i < MIME_MAP.length; i += 2)
		{
			if (name.endsWith(MIME_MAP[i]))
				return MIME_MAP[i + 1];
		}
		return null;
	}
}
