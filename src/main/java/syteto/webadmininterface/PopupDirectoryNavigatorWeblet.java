package syteto.webadmininterface;

/**
 * The project navigator. Only its file name rule is here; the navigator page itself is not part
 * of these sources.
 */
public class PopupDirectoryNavigatorWeblet
{
	/**
	 * A valid file name names a file in the current directory: not empty, no leading dot (the
	 * ".txt" a new text file starts with still lacks its name), no leading or trailing blank, and
	 * none of the characters that a path or a Windows file name can't hold.
	 */
	public static boolean isValidFileName(String fileName)
	{
		if (fileName == null || fileName.length() == 0 || fileName.startsWith(".") || !fileName.equals(fileName.trim()))
			return false;
		for (int i = 0; i < fileName.length(); i++)
		{
			char c = fileName.charAt(i);
			// Characters below blank (control characters) are rejected as well as the path and
			// Windows reserved characters.
			if (c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0)
				return false;
		}
		return true;
	}
}
