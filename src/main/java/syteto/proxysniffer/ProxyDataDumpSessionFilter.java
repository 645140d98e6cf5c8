/*
 * Holds five filter settings, moves them into the web admin attribute table for display, and
 * writes them to a stream or reads them back. The stream form is a version string, the four flags
 * in field order, then the host string; readObject must keep that order.
 */
package syteto.proxysniffer;

import syteto.webadmininterface.WebAdminHashtable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The display filter of a recorded session (hide binary items, cached (304) items, errors,
 * CSS/JavaScript, other hosts), kept with the session in the proxy and in its file.
 */
public class ProxyDataDumpSessionFilter {

	private boolean filterBinary = false;
	private boolean filterCache = false;
	private boolean filterError = false;
	private boolean filterNoHtmlText = false;
	/**
	 * Empty host text is the default; the constructor can also set null, which
	 * writeToWebAdminHashtable turns back into an empty string.
	 */
	private String filterHost = "";

	public ProxyDataDumpSessionFilter() {
		super();
	}

	public ProxyDataDumpSessionFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoHtmlText, String filterHost) {
		super();
		this.filterBinary = filterBinary;
		this.filterCache = filterCache;
		this.filterError = filterError;
		this.filterNoHtmlText = filterNoHtmlText;
		this.filterHost = filterHost;
	}

	/**
	 * Makes this filter the one that the recorded session view applies.
	 */
	public void writeToWebAdminHashtable() {
		// The attribute names match the field names, and each flag goes in as a boxed Boolean.
		WebAdminHashtable.setAttribute("filterBinary", new Boolean(filterBinary));
		WebAdminHashtable.setAttribute("filterCache", new Boolean(filterCache));
		WebAdminHashtable.setAttribute("filterError", new Boolean(filterError));
		WebAdminHashtable.setAttribute("filterNoHtmlText", new Boolean(filterNoHtmlText));
		WebAdminHashtable.setAttribute("filterHost", (filterHost == null) ? "" : filterHost);
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		dout.writeBoolean(filterBinary);
		dout.writeBoolean(filterCache);
		dout.writeBoolean(filterError);
		dout.writeBoolean(filterNoHtmlText);
		ObjectTransfer.writeObjectString(dout, filterHost);
	}

	public void readObject(DataInputStream din) throws IOException {
		// Reads and drops the version string written first by writeObject.
		ObjectTransfer.readObjectString(din);
		filterBinary = din.readBoolean();
		filterCache = din.readBoolean();
		filterError = din.readBoolean();
		filterNoHtmlText = din.readBoolean();
		filterHost = ObjectTransfer.readObjectString(din);
	}

}
