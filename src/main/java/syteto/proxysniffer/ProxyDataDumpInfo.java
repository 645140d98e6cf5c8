/*
 * Carries the four display strings of a recorded session; only the file name can change after
 * construction, and project name, author and comment stay null unless copied from another info.
 */
package syteto.proxysniffer;

/**
 * File name, project, author and comment of the recorded session that the GUI shows.
 */
public class ProxyDataDumpInfo {

	private String filename = null;
	private String projectName = null;
	private String author = null;
	private String comment = null;

	public ProxyDataDumpInfo() {
	}

	/**
	 * Copies the four string fields one by one.
	 */
	public ProxyDataDumpInfo(ProxyDataDumpInfo info) {
		filename = info.filename;
		projectName = info.projectName;
		author = info.author;
		comment = info.comment;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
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
}
