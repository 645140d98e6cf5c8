/*
 * Holds the APM tool setup in memory and moves it to and from a Java properties file. A new object
 * starts with defaults, readFromDisk overlays them with whatever keys the file holds, and
 * writeToDisk stores every value back to the same file. The file location comes from
 * WebAdminJavaSetup.getProductDirectoryFile, so it sits beside the product jar or in the current
 * directory. Setters change only the object: nothing reaches the file until writeToDisk is called.
 */
package syteto.webadmininterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The setup of the APM tool integration: whether its options are shown in the GUI, how its
 * diagnostics client is started, and the command line tool (path, server, user, password, default
 * profile) that queries and controls its recordings. It is kept in the file
 * WebAdminDynaTraceSetup.dat beside prxsniff.jar (or in the current directory), as Java
 * properties, and read again on every use.
 */
public class WebAdminDynaTraceSetup
{
	/**
	 * File name only; the directory is chosen at each read and write.
	 */
	public static final String DYNATRACE_SETUP_FILE = "WebAdminDynaTraceSetup.dat";

	private boolean enableDynaTraceOnGUI;
	private String startDiagnosticsClientCmd;
	private String diagnosticsClientWorkingDirectory;
	/**
	 * These argument texts are stored exactly as typed; this class does not combine them into a
	 * command.
	 */
	private String searchPurePathArg;
	private String showPurePathArg;
	private String diagnosticsClientCmdAppendix;
	private String startCommandlineToolCmd;
	private String cmdToolServerName;
	private String cmdToolUsername;
	private String cmdToolPassword;
	private String cmdToolDefaultProfile;

	public WebAdminDynaTraceSetup()
	{
		// The defaults set here are the fallbacks readFromDisk uses for missing keys.
		applyDefaultValues();
	}

	/**
	 * Sets every value to its default: options off, no client and no command line tool, server on this machine.
	 */
	public void applyDefaultValues()
	{
		enableDynaTraceOnGUI = false;
		startDiagnosticsClientCmd = "";
		diagnosticsClientWorkingDirectory = "";
		searchPurePathArg = "";
		showPurePathArg = "";
		diagnosticsClientCmdAppendix = "";
		startCommandlineToolCmd = "";
		// The server name is the only text with a non-empty default.
		cmdToolServerName = "localhost";
		cmdToolUsername = "";
		cmdToolPassword = "";
		cmdToolDefaultProfile = "";
	}

	/**
	 * @return the setup from the file, the defaults for values the file does not hold (or if there is no file)
	 */
	public static WebAdminDynaTraceSetup readFromDisk() throws IOException
	{
		WebAdminDynaTraceSetup setup = new WebAdminDynaTraceSetup();
		File f = WebAdminJavaSetup.getProductDirectoryFile(DYNATRACE_SETUP_FILE);
		// A missing file gives the defaults without an exception; IOException comes only from
		// opening or loading an existing file.
		if (!f.exists())
			return setup;
		Properties p = new Properties();
		InputStream in = new FileInputStream(f);
		try
		{
			p.load(in);
		}
		finally
		{
			// Closed in finally, so a failing load does not leave the file open.
			in.close();
		}
		// Only the exact lowercase text "true" switches the option on; "TRUE", "yes" or a missing
		// key give false.
		setup.enableDynaTraceOnGUI = p.getProperty("enableDynaTraceOnGUI", "false").equals("true");
		// Each lookup passes the field's current default, so a key absent from the file keeps its
		// default instead of becoming null.
		setup.startDiagnosticsClientCmd = p.getProperty("startDiagnosticsClientCmd", setup.startDiagnosticsClientCmd);
		setup.diagnosticsClientWorkingDirectory = p.getProperty("diagnosticsClientWorkingDirectory", setup.diagnosticsClientWorkingDirectory);
		setup.searchPurePathArg = p.getProperty("searchPurePathArg", setup.searchPurePathArg);
		setup.showPurePathArg = p.getProperty("showPurePathArg", setup.showPurePathArg);
		setup.diagnosticsClientCmdAppendix = p.getProperty("diagnosticsClientCmdAppendix", setup.diagnosticsClientCmdAppendix);
		setup.startCommandlineToolCmd = p.getProperty("startCommandlineToolCmd", setup.startCommandlineToolCmd);
		setup.cmdToolServerName = p.getProperty("cmdToolServerName", setup.cmdToolServerName);
		setup.cmdToolUsername = p.getProperty("cmdToolUsername", setup.cmdToolUsername);
		setup.cmdToolPassword = p.getProperty("cmdToolPassword", setup.cmdToolPassword);
		setup.cmdToolDefaultProfile = p.getProperty("cmdToolDefaultProfile", setup.cmdToolDefaultProfile);
		return setup;
	}

	/**
	 * @return the file written
	 */
	public File writeToDisk() throws IOException
	{
		Properties p = new Properties();
		// Written as "true" or "false", the form the read at enableDynaTraceOnGUI compares
		// against.
		p.setProperty("enableDynaTraceOnGUI", "" + enableDynaTraceOnGUI);
		p.setProperty("startDiagnosticsClientCmd", startDiagnosticsClientCmd);
		p.setProperty("diagnosticsClientWorkingDirectory", diagnosticsClientWorkingDirectory);
		p.setProperty("searchPurePathArg", searchPurePathArg);
		p.setProperty("showPurePathArg", showPurePathArg);
		p.setProperty("diagnosticsClientCmdAppendix", diagnosticsClientCmdAppendix);
		p.setProperty("startCommandlineToolCmd", startCommandlineToolCmd);
		p.setProperty("cmdToolServerName", cmdToolServerName);
		p.setProperty("cmdToolUsername", cmdToolUsername);
		p.setProperty("cmdToolPassword", cmdToolPassword);
		p.setProperty("cmdToolDefaultProfile", cmdToolDefaultProfile);
		// Uses the same location as readFromDisk, so a written file is found again on the next
		// read.
		File f = WebAdminJavaSetup.getProductDirectoryFile(DYNATRACE_SETUP_FILE);
		// Overwrites the whole file; keys that are no longer set are not kept.
		OutputStream out = new FileOutputStream(f);
		try
		{
			// Properties.store escapes the values and adds the comment and a date line, so a later
			// load returns the same texts. A null value set through a setter makes setProperty
			// throw NullPointerException before anything is written.
			p.store(out, "APM tool setup");
		}
		finally
		{
			// Closed in finally, so a failing store still releases the file.
			out.close();
		}
		return f;
	}

	public boolean getEnableDynaTraceOnGUI() { return enableDynaTraceOnGUI; }
	public String getStartDiagnosticsClientCmd() { return startDiagnosticsClientCmd; }
	public String getDiagnosticsClientWorkingDirectory() { return diagnosticsClientWorkingDirectory; }
	public String getSearchPurePathArg() { return searchPurePathArg; }
	public String getShowPurePathArg() { return showPurePathArg; }
	public String getDiagnosticsClientCmdAppendix() { return diagnosticsClientCmdAppendix; }
	public String getStartCommandlineToolCmd() { return startCommandlineToolCmd; }
	public String getCmdToolServerName() { return cmdToolServerName; }
	public String getCmdToolUsername() { return cmdToolUsername; }
	public String getCmdToolPassword() { return cmdToolPassword; }
	public String getCmdToolDefaultProfile() { return cmdToolDefaultProfile; }

	/**
	 * Setters change only this object; call writeToDisk to keep the change.
	 */
	public void setEnableDynaTraceOnGUI(boolean value) { enableDynaTraceOnGUI = value; }
	public void setStartDiagnosticsClientCmd(String value) { startDiagnosticsClientCmd = value; }
	public void setDiagnosticsClientWorkingDirectory(String value) { diagnosticsClientWorkingDirectory = value; }
	public void setSearchPurePathArg(String value) { searchPurePathArg = value; }
	public void setShowPurePathArg(String value) { showPurePathArg = value; }
	public void setDiagnosticsClientCmdAppendix(String value) { diagnosticsClientCmdAppendix = value; }
	public void setStartCommandlineToolCmd(String value) { startCommandlineToolCmd = value; }
	public void setCmdToolServerName(String value) { cmdToolServerName = value; }
	public void setCmdToolUsername(String value) { cmdToolUsername = value; }
	public void setCmdToolPassword(String value) { cmdToolPassword = value; }
	public void setCmdToolDefaultProfile(String value) { cmdToolDefaultProfile = value; }
}
