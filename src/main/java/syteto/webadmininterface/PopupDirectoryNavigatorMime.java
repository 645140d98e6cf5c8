package syteto.webadmininterface;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * MIME types and kinds of the files in the project directories.
 */
public class PopupDirectoryNavigatorMime
{
	/**
	 * Pairs of extension and type. The array must have an even length because getMimeType reads i
	 * + 1.
	 */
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
		// Lowered first, so extensions match in any case. The table entries must therefore be
		// lower case.
		String name = fileName.toLowerCase();
		for (int i = 0; i < MIME_MAP.length; i += 2)
		{
			if (name.endsWith(MIME_MAP[i]))
				return MIME_MAP[i + 1];
		}
		return null;
	}

	/**
	 * Reads only the project name, author and comment of a recorded session file (.prxdat).
	 * @return the session without its records, null if the file is not a recorded session
	 */
	public static ProxyDataDump readProxyDataDumpPartially(File file)
	{
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			// Any other first string, including another format tag, gives null instead of an
			// exception.
			if (!"V4.2-A".equals(ObjectTransfer.readObjectString(in)))
				return null;
			// The three strings are read in the order they follow the tag in the file.
			String projectName = ObjectTransfer.readObjectString(in);
			String author = ObjectTransfer.readObjectString(in);
			String comment = ObjectTransfer.readObjectString(in);
			// The session has an empty filter and no records; only the three header strings are
			// filled.
			return new ProxyDataDump(projectName, author, comment, new ProxyDataDumpSessionFilter(), new Vector());
		}
		catch (IOException e)
		{
			// Covers a file that is too short or unreadable. Other exceptions are not caught here.
			return null;
		}
		finally
		{
			// A close error is ignored because the result has already been decided.
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
