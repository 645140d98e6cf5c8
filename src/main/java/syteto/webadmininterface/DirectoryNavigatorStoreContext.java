package syteto.webadmininterface;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the Project Navigator stores as a new file: the file name and the URL that delivers the
 * file's content; for a generated load test program also its plug-in classes. It travels as one
 * URL parameter ("context").
 */
public class DirectoryNavigatorStoreContext
{
	private String fileName;
	private String downloadUrl;
	private boolean createLoadtestPluginClasses = false;

	public DirectoryNavigatorStoreContext(String fileName, String downloadUrl)
	{
		this.fileName = fileName;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * The load test plug-in classes that the stored program uses are stored with it.
	 */
	public void setCreateLoadtestPluginClasses()
	{
		createLoadtestPluginClasses = true;
	}

	/**
	 * @return this context as URL parameter value: version tag, file name, download URL and
	 * plug-in flag, Base64 encoded for CGI
	 */
	public String getObjectString() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The version tag goes first, and the reader must read the fields in this same order.
		ObjectTransfer.writeObjectString(out, "V4.2-A");
		ObjectTransfer.writeObjectString(out, fileName);
		ObjectTransfer.writeObjectString(out, downloadUrl);
		// The flag is written as one byte, after the two strings.
		out.writeBoolean(createLoadtestPluginClasses);
		// Flushes so that toByteArray() holds every field.
		out.flush();
		return Base64Encoder.encodeForCGI(bytes.toByteArray());
	}
}
