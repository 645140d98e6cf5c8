package syteto.webadmininterface;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A load test program in a zip file: its main class at the top of the archive, beside the jar
 * files it needs. The main class is the top-level .class entry named like the zip file
 * (MyTest.zip holds MyTest.class), else the first top-level .class entry.
 */
public class PopupDirectoryNavigatorMimeZippedLoadTestProgram
{
	private String className = null;
	private byte[] classData = null;
	private byte[] fileData = null;

	public PopupDirectoryNavigatorMimeZippedLoadTestProgram()
	{
	}

	/**
	 * @throws IOException if the file cannot be read or holds no top-level .class entry
	 */
	public PopupDirectoryNavigatorMimeZippedLoadTestProgram(File zipFile) throws IOException
	{
		// The whole archive is kept in memory: it is parsed from these bytes below and is also
		// what getFileData and writeObject hand on.
		fileData = readAll(new FileInputStream(zipFile));
		String mainName = zipFile.getName();
		// The suffix test ignores case ("MyTest.ZIP" looks for "MyTest.class"), but the entry name
		// must match mainName exactly, case included.
		if (mainName.toLowerCase().endsWith(".zip"))
			mainName = mainName.substring(0, mainName.length() - 4);
		mainName = mainName + ".class";
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fileData));
		try
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				String name = entry.getName();
				// Only entries without '/' count. The first .class entry is taken, and a later
				// entry named exactly like mainName replaces it.
				if (name.endsWith(".class") && (name.indexOf('/') < 0) && ((className == null) || name.equals(mainName)))
				{
					className = name;
					// On a ZipInputStream this reads only the current entry's data and leaves the
					// stream open, so getNextEntry can go on.
					classData = readAll(zip);
				}
			}
		}
		finally
		{
			zip.close();
		}
		if (className == null)
			throw new IOException("no load test program class in " + zipFile.getPath());
	}

	/**
	 * reads the stream to its end and closes it unless it is a zip stream
	 */
	private static byte[] readAll(java.io.InputStream in) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[32 * 1024];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			data.write(buffer, 0, n);
		// A zip stream stays open because its caller still reads further entries from it.
		if (!(in instanceof ZipInputStream))
			in.close();
		return data.toByteArray();
	}

	/**
	 * @return the file name of the main class, e.g. "MyTest.class"
	 */
	public String getClassName()
	{
		return className;
	}

	public byte[] getClassData()
	{
		return classData;
	}

	/**
	 * @return the whole zip file
	 */
	public byte[] getFileData()
	{
		return fileData;
	}

	public void writeObject(DataOutputStream out) throws IOException
	{
		// A format tag goes first. readObject reads and drops it, and it must read the fields in
		// the same order as they are written here.
		ObjectTransfer.writeObjectString(out, "V4.2-A");
		ObjectTransfer.writeObjectString(out, className);
		ObjectTransfer.writeObjectByteArray(out, classData);
		ObjectTransfer.writeObjectByteArray(out, fileData);
	}

	public void readObject(DataInputStream in) throws IOException
	{
		ObjectTransfer.readObjectString(in);
		className = ObjectTransfer.readObjectString(in);
		classData = ObjectTransfer.readObjectByteArray(in);
		fileData = ObjectTransfer.readObjectByteArray(in);
	}
}
