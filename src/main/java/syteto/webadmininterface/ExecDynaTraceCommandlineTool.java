package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs the command line tool of the APM server once, as set up in WebAdminDynaTraceSetup, and
 * reads its answer. The tool is called as
 * <pre>
 *   &lt;tool&gt; -server &lt;name&gt; status
 *   &lt;tool&gt; -server &lt;name&gt; profiles
 *   &lt;tool&gt; -server &lt;name&gt; -user &lt;u&gt; -password &lt;p&gt; start &lt;profile&gt; [&lt;session name&gt;]
 *   &lt;tool&gt; -server &lt;name&gt; -user &lt;u&gt; -password &lt;p&gt; stop &lt;profile&gt;
 * </pre>
 * and answers with "name: value" lines on stdout: "state: recording" or "state: stopped",
 * "profile: &lt;name&gt;" per profile, "session: &lt;name&gt;" for the session started or stopped.
 * Errors go to stderr with a non-zero exit code.
 */
public class ExecDynaTraceCommandlineTool
{
	public static final int CMD_GET_RECORDING_STATE = 1;
	public static final int CMD_LIST_PROFILES = 2;
	public static final int CMD_START_RECORDING = 3;
	public static final int CMD_STOP_RECORDING = 4;

	/**
	 * The limit on how long execute() waits for the tool.
	 */
	private static final long TIMEOUT_SECONDS = 60;

	private int cmd;
	private String recordingProfile = "";
	private String sessionName = null;
	private String command = "";
	private String commandOutput = "";
	private String commandError = "";

	public ExecDynaTraceCommandlineTool(int cmd)
	{
		this.cmd = cmd;
	}

	public void setRecordingProfile(String profile)
	{
		recordingProfile = profile;
	}

	public void setSessionName(String name)
	{
		sessionName = name;
	}

	/**
	 * Runs the tool and waits for its end. A tool that can't be started, or that doesn't end in
	 * time, leaves its reason in getCommandError().
	 */
	public void execute()
	{
		// Clears the results of an earlier run of this object.
		commandOutput = "";
		commandError = "";
		try
		{
			WebAdminDynaTraceSetup setup = WebAdminDynaTraceSetup.readFromDisk();
			Vector args = new Vector();
			args.addElement(setup.getStartCommandlineToolCmd());
			args.addElement("-server");
			args.addElement(setup.getCmdToolServerName());
			// Only start and stop pass the user and password.
			if (cmd == CMD_START_RECORDING || cmd == CMD_STOP_RECORDING)
			{
				args.addElement("-user");
				args.addElement(setup.getCmdToolUsername());
				args.addElement("-password");
				args.addElement(setup.getCmdToolPassword());
			}
			switch (cmd)
			{
				case CMD_GET_RECORDING_STATE: args.addElement("status"); break;
				case CMD_LIST_PROFILES: args.addElement("profiles"); break;
				case CMD_START_RECORDING: args.addElement("start"); args.addElement(recordingProfile); break;
				case CMD_STOP_RECORDING: args.addElement("stop"); args.addElement(recordingProfile); break;
				// This exception is caught below and ends up in getCommandError().
				default: throw new IllegalArgumentException("unknown command " + cmd);
			}
			// The session name is optional and is passed only to start.
			if (cmd == CMD_START_RECORDING && sessionName != null)
				args.addElement(sessionName);

			String[] argv = new String[args.size()];
			args.copyInto(argv);
			StringBuffer sb = new StringBuffer();
			// This string is only for display. Arguments that contain a space or are empty are
			// quoted, e.g. my profile becomes "my profile". The process gets argv as it is.
			for (int i = 0; i < argv.length; i++)
				sb.append((i > 0 ? " " : "") + (argv[i].indexOf(' ') >= 0 || argv[i].length() == 0 ? "\"" + argv[i] + "\"" : argv[i]));
			command = sb.toString();

			Process p = new ProcessBuilder(argv).start();
			// Closing stdin means the tool sees end of input if it reads any.
			p.getOutputStream().close();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			// Both streams are drained before waitFor(), so the tool can't block on a full pipe.
			Thread errReader = copyInBackground(p.getErrorStream(), err);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Thread outReader = copyInBackground(p.getInputStream(), out);
			// On timeout the tool is destroyed and the reason is added to the error text.
			if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS))
			{
				p.destroy();
				err.write(("no answer within " + TIMEOUT_SECONDS + " seconds\n").getBytes());
			}
			// Waits up to one second per reader so that the output is copied before it is read.
			outReader.join(1000);
			errReader.join(1000);
			commandOutput = out.toString();
			commandError = err.toString();
			// A non-zero exit code with empty stderr still leaves an error.
			if (p.exitValue() != 0 && commandError.length() == 0)
				commandError = "exit code " + p.exitValue();
		}
		catch (Exception e)
		{
			// The exception text is appended to any error already collected.
			commandError = commandError + e;
		}
	}

	/**
	 * Starts a thread that copies the stream into out, so that the tool never waits on a full pipe.
	 */
	private static Thread copyInBackground(final InputStream in, final ByteArrayOutputStream out)
	{
		Thread reader = new Thread()
		{
			public void run()
			{
				// A read error ends the copy without a message.
				try { copy(in, out); } catch (IOException e) { }
			}
		};
		reader.start();
		return reader;
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
	}

	/**
	 * @return the values of all output lines "name: value" with this name
	 */
	private String[] getValues(String name)
	{
		Vector values = new Vector();
		// Splits on both "\n" and "\r\n" line ends.
		String[] lines = commandOutput.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			// The name must start the line and be followed by a colon, and the value is trimmed.
			// For example, "profile: Load A" gives "Load A".
			if (lines[i].startsWith(name + ":"))
				values.addElement(lines[i].substring(name.length() + 1).trim());
		}
		String[] result = new String[values.size()];
		values.copyInto(result);
		return result;
	}

	/**
	 * @return the command line that was run
	 */
	public String getCommand()
	{
		return command;
	}

	public String getCommandOutput()
	{
		return commandOutput;
	}

	public String getCommandError()
	{
		return commandError;
	}

	/**
	 * @return the profiles of the server, an empty array if it lists none
	 */
	public String[] getProfiles()
	{
		return getValues("profile");
	}

	/**
	 * @return the name of the session that was started or stopped, null if there is none
	 */
	public String getRealSessionName()
	{
		String[] sessions = getValues("session");
		if (sessions.length == 0)
			return null;
		// Only the first session line is used.
		return sessions[0];
	}

	/**
	 * @return 1 = recording, 0 = not recording, -1 = unknown
	 */
	public int getRecordingState()
	{
		String[] states = getValues("state");
		if (states.length == 0)
			return -1;
		// Only the first state line counts, and any other text gives -1.
		if (states[0].equals("recording"))
			return 1;
		if (states[0].equals("stopped"))
			return 0;
		return -1;
	}

	public String getRecordingStateToString()
	{
		switch (getRecordingState())
		{
			case 1: return "recording";
			case 0: return "not recording";
			default: return "unknown";
		}
	}
}
