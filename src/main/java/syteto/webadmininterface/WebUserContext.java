package syteto.webadmininterface;

/**
 * What the GUI keeps per browser session: the project directory selected in the project
 * navigator. It starts at the MyTests directory.
 */
public class WebUserContext
{
	/**
	 * Set once per session; a null MyTests path leaves no directory selected.
	 */
	private String currentProjectDirectory = WebAdmin.getMyTestsPath();

	public WebUserContext()
	{
	}

	/**
	 * @return the full path of the current project directory, null if none is selected
	 */
	public String getCurrentProjectDirectory()
	{
		return currentProjectDirectory;
	}

	/**
	 * @return the current project directory relative to the MyTests directory, e.g. "/shop/test1"
	 */
	public String getCurrentProjectDirectoryShortPath()
	{
		String myTests = WebAdmin.getMyTestsPath();
		if (currentProjectDirectory == null || myTests == null || !currentProjectDirectory.startsWith(myTests))
			return currentProjectDirectory;
		// E.g. MyTests "C:\MyTests" and current "C:\MyTests\shop\test1" give "/shop/test1".
		String shortPath = currentProjectDirectory.substring(myTests.length()).replace('\\', '/');
		// The MyTests directory itself shows as "/".
		return (shortPath.length() == 0) ? "/" : shortPath;
	}
}
