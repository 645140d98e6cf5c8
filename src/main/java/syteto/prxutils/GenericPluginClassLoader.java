package syteto.prxutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Loads one load test plug-in class from its .class file (MyTests/Plugins). A plug-in is a
 * public class that declares the constant <code>public static final int PLUGIN_TYPE</code>,
 * which tells the kind of plug-in.
 */
public class GenericPluginClassLoader extends ClassLoader
{
	/**
	 * One loader holds one plug-in. Defining a second class of the same name in this loader fails,
	 * and defineClass then returns null.
	 */
	private Class pluginClass = null;
	private int pluginType = -1;

	public GenericPluginClassLoader()
	{
		// The parent is the loader of this class, so a plug-in can use the classes of the program.
		super(GenericPluginClassLoader.class.getClassLoader());
	}

	/**
	 * @return the class defined by the file, null if the file is not a class that can be loaded
	 */
	public Class defineClass(File classFile)
	{
		try
		{
			// The buffer is sized from the file length. read may return fewer bytes than asked
			// for, so the loop reads until the buffer is full.
			byte[] b = new byte[(int) classFile.length()];
			FileInputStream in = new FileInputStream(classFile);
			try
			{
				int total = 0;
				while (total < b.length)
				{
					int rc = in.read(b, total, b.length - total);
					if (rc < 0)
						throw new IOException("unexpected end of file");
					total += rc;
				}
			}
			finally
			{
				in.close();
			}
			// With a null name, the class takes its name from the class bytes.
			pluginClass = defineClass(null, b, 0, b.length);
			resolveClass(pluginClass);
		}
		catch (Throwable e)
		{
			pluginClass = null;
			return null;
		}
		try
		{
			// getField finds public fields only. A missing field, or one that cannot be read, sets
			// pluginType to -1.
			Field f = pluginClass.getField("PLUGIN_TYPE");
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Integer.TYPE)
				pluginType = f.getInt(null);
		}
		catch (Throwable e)
		{
			pluginType = -1;
		}
		return pluginClass;
	}

	/**
	 * @return true if a public plug-in class with a PLUGIN_TYPE has been loaded
	 */
	public boolean isValid()
	{
		// A class that loaded fine is still invalid if it is not public or if its PLUGIN_TYPE is
		// negative.
		return (pluginClass != null) && Modifier.isPublic(pluginClass.getModifiers()) && (pluginType >= 0);
	}

	public int getPluginType()
	{
		return pluginType;
	}

	public String getClassName()
	{
		return (pluginClass == null) ? null : pluginClass.getName();
	}
}
