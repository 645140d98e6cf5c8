package syteto.webadmininterface;

import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Compares the load test plug-ins of a recorded session with their class files in the Plugins
 * directory: a class file that changed since the session took its code is an update.
 */
public class CheckUpdatedLoadtestPlugins
{
	private ProxySnifferVarSourceHandler varSourceHandler;

	public CheckUpdatedLoadtestPlugins(ProxySnifferVarSourceHandler varSourceHandler)
	{
		this.varSourceHandler = varSourceHandler;
	}

	/**
	 * @return true if the class file of a plug-in of the session has changed
	 */
	public boolean needUpdate()
	{
		ProxySnifferVarSourceDataInstance[] sources = varSourceHandler.getVarSources();
		for (int i = 0; i < sources.length; i++)
		{
			// One changed class file is enough, so the search stops at the first.
			if (updatedClassFile(sources[i]) != null)
				return true;
		}
		return false;
	}

	/**
	 * Gives the plug-ins of the session the code of their changed class files.
	 */
	public static void doVarSourceHandlerUpdate(ProxySnifferVarSourceHandler varSourceHandler) throws IOException
	{
		ProxySnifferVarSourceDataInstance[] sources = varSourceHandler.getVarSources();
		for (int i = 0; i < sources.length; i++)
		{
			File classFile = updatedClassFile(sources[i]);
			// Only load test plug-ins get a non-null file, so the cast holds. Storing the file's
			// time makes the next check see this file as unchanged.
			if (classFile != null)
				((ProxySnifferVarSourceLoadtestPlugin)sources[i]).setPluginCode(Files.readAllBytes(classFile.toPath()), classFile.lastModified());
		}
	}

	/**
	 * @return the class file of a load test plug-in if it changed since the plug-in took its code, else null
	 */
	private static File updatedClassFile(ProxySnifferVarSourceDataInstance source)
	{
		if (!(source instanceof ProxySnifferVarSourceLoadtestPlugin))
			return null;
		ProxySnifferVarSourceLoadtestPlugin plugin = (ProxySnifferVarSourceLoadtestPlugin)source;
		String className = plugin.getPluginClassName();
		// The package is dropped, so "a.b.Plug" is looked up as "Plug.class" in the Plugins
		// directory.
		File classFile = new File(WebAdmin.getMyTestsPath() + File.separator + WebAdmin.PLUGINDIR, className.substring(className.lastIndexOf('.') + 1) + ".class");
		// Any difference in time counts, earlier or later. A missing file never counts as an
		// update.
		if (classFile.isFile() && classFile.lastModified() != plugin.getFileLastModified())
			return classFile;
		return null;
	}
}
