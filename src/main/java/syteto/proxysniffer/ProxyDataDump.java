/*
 * Holds one recorded session and turns it into a stream and back. writeObject writes a version
 * string, the three header strings, the session filter, the record vector, then the variables and
 * their sources, and flushes. readObject reads the same parts in the same order and puts fresh
 * objects in place of the current ones. The getters return the held objects themselves, so changes
 * made through them alter this dump.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A recorded session as stored in a .prxdat file: project name, author and comment first (so
 * that they can be read alone), then the session filter, the records, and the variables with
 * their sources.
 */
public class ProxyDataDump {

	private String projectName = null;
	private String author = null;
	private String comment = null;
	private ProxyDataDumpSessionFilter sessionFilter = new ProxyDataDumpSessionFilter();
	/**
	 * Vector of ProxyDataRecord items; the five-argument constructor keeps the empty variable and
	 * source handlers set here.
	 */
	private Vector proxyData = new Vector();
	private ProxySnifferVarHandler varHandler = new ProxySnifferVarHandler();
	private ProxySnifferVarSourceHandler varSourceHandler = new ProxySnifferVarSourceHandler();

	public ProxyDataDump() {
		super();
	}

	public ProxyDataDump(String projectName, String author, String comment, ProxyDataDumpSessionFilter sessionFilter, Vector proxyData) {
		super();
		this.projectName = projectName;
		this.author = author;
		this.comment = comment;
		this.sessionFilter = sessionFilter;
		this.proxyData = proxyData;
	}

	public ProxyDataDump(String projectName, String author, String comment, ProxyDataDumpSessionFilter sessionFilter, Vector proxyData, ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler) {
		this(projectName, author, comment, sessionFilter, proxyData);
		this.varHandler = varHandler;
		this.varSourceHandler = varSourceHandler;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	public ProxyDataDumpSessionFilter getSessionFilter() {
		return sessionFilter;
	}

	/**
	 * @return the records (ProxyDataRecord)
	 */
	public Vector getProxyData() {
		return proxyData;
	}

	public ProxySnifferVarHandler getVarHandler() {
		return varHandler;
	}

	public ProxySnifferVarSourceHandler getVarSourceHandler() {
		return varSourceHandler;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		// readObject reads this version string back and drops it; any change to the order below
		// must be made in readObject too.
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		ObjectTransfer.writeObjectString(dout, projectName);
		ObjectTransfer.writeObjectString(dout, author);
		ObjectTransfer.writeObjectString(dout, comment);
		sessionFilter.writeObject(dout);
		ProxyDataRecord.writeVector(dout, proxyData);
		varHandler.writeObject(dout);
		varSourceHandler.writeObject(dout);
		// Flushing makes a buffered stream hand on the whole session before the caller goes on;
		// the stream itself stays open.
		dout.flush();
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
		projectName = ObjectTransfer.readObjectString(din);
		author = ObjectTransfer.readObjectString(din);
		comment = ObjectTransfer.readObjectString(din);
		// Each part gets a new instance before reading, so nothing read earlier into this dump
		// survives.
		sessionFilter = new ProxyDataDumpSessionFilter();
		sessionFilter.readObject(din);
		proxyData = ProxyDataRecord.readVector(din);
		varHandler = new ProxySnifferVarHandler();
		varHandler.readObject(din);
		varSourceHandler = new ProxySnifferVarSourceHandler();
		varSourceHandler.readObject(din);
	}

}
