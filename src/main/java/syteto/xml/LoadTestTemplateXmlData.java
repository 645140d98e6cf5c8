package syteto.xml;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A load test template: the load test program with its arguments and users, and the exec agent
 * (an id of the GUI's exec agent list, the default one if none is named) or the cluster of exec
 * agents that runs it. XML form:
 * <pre>
 * &lt;loadTestTemplate&gt;
 *   &lt;loadTestProgram path="MyTest.class" arguments="-d 60 -annotation &amp;quot;first run&amp;quot;"/&gt;
 *   &lt;concurrentUsers&gt;10&lt;/concurrentUsers&gt;
 *   &lt;execAgent id="0"/&gt;
 * &lt;/loadTestTemplate&gt;
 * </pre>
 * A path is relative to the template's directory; a program is a .class file (its name is the
 * class name) or a .zip file. A cluster job names instead of execAgent:
 * <pre>
 *   &lt;cluster id="1" name="Cluster 1"&gt;
 *     &lt;member execAgentId="1" loadFactor="1"/&gt;
 *     &lt;member execAgentId="2" loadFactor="2.5"/&gt;
 *   &lt;/cluster&gt;
 * </pre>
 */
public class LoadTestTemplateXmlData {

	private String loadTestProgramPath = null;
	private String loadTestArguments = "";
	private int concurrentUsers = 0;
	private long execAgentId = -1;
	private ExecAgentClusterData clusterData = null;

	private LoadTestTemplateXmlData() {
		super();
	}

	/**
	 * @exception IOException if the file is no template
	 */
	public static LoadTestTemplateXmlData loadFromXml(File file) throws IOException {
		LoadTestTemplateXmlData data = new LoadTestTemplateXmlData();
		try {
			// Parser errors are rethrown below as IOException naming the file.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			// The first loadTestProgram element anywhere in the document; element() throws if none
			// exists.
			Element program = element(document, "loadTestProgram");
			File path = new File(program.getAttribute("path"));
			if (!path.isAbsolute()) {
				// Resolved against the absolute form, so a template given by a bare file name
				// still has a parent directory.
				path = new File(file.getAbsoluteFile().getParentFile(), path.getPath());
			}
			data.loadTestProgramPath = path.getPath();
			// DOM returns "" for a missing attribute, so no arguments attribute means no
			// arguments.
			data.loadTestArguments = program.getAttribute("arguments").trim();
			// A number that does not parse ends in the "invalid load test template" IOException.
			data.concurrentUsers = Integer.parseInt(element(document, "concurrentUsers").getTextContent().trim());
			NodeList agents = document.getElementsByTagName("execAgent");
			if (agents.getLength() > 0) {
				// Only the first execAgent element counts.
				data.execAgentId = Long.parseLong(((Element) agents.item(0)).getAttribute("id"));
			}
			NodeList clusters = document.getElementsByTagName("cluster");
			// If both execAgent and cluster are present, XmlConfigJob uses the cluster.
			if (clusters.getLength() > 0) {
				Element cluster = (Element) clusters.item(0);
				data.clusterData = new ExecAgentClusterData(Long.parseLong(cluster.getAttribute("id")), cluster.getAttribute("name"));
				NodeList members = cluster.getElementsByTagName("member");
				for (int i = 0; i < members.getLength(); i++) {
					Element member = (Element) members.item(i);
					// Users start at 0; XmlConfigJob splits them among the members.
					data.clusterData.addMember(new ExecAgentClusterDataMember(Long.parseLong(member.getAttribute("execAgentId")), Float.parseFloat(member.getAttribute("loadFactor")), 0));
				}
				if (members.getLength() == 0) {
					// Passes the catch below unwrapped, keeping this message.
					throw new IOException("the cluster has no member");
				}
			}
		}
		catch (IOException e) {
			// Rethrown as is, so IOExceptions thrown here are not wrapped a second time.
			throw e;
		}
		catch (Exception e) {
			throw new IOException("invalid load test template " + file + ": " + e.getMessage());
		}
		return data;
	}

	private static Element element(Document document, String name) throws IOException {
		NodeList list = document.getElementsByTagName(name);
		if (list.getLength() == 0) {
			throw new IOException("element " + name + " missing");
		}
		return (Element) list.item(0);
	}

	public String getLoadTestProgramPath() {
		return loadTestProgramPath;
	}

	public int getConcurrentUsers() {
		return concurrentUsers;
	}

	/**
	 * @return the arguments of the program, users first
	 */
	public String getLoadTestArgs() {
		// E.g. 10 users and "-d 60" give "-u 10 -d 60"; without arguments, trim drops the trailing
		// space and leaves "-u 10".
		return ("-u " + concurrentUsers + " " + loadTestArguments).trim();
	}

	/**
	 * @return the id in the GUI's exec agent list, -1 = the default exec agent
	 */
	public long getExecAgentId() {
		return execAgentId;
	}

	/**
	 * @return the cluster with its members (no users yet), null if the job is no cluster job
	 */
	public ExecAgentClusterData getClusterData() {
		return clusterData;
	}

}
