package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The Java setup of the GUI and of the exec agent: the JVM and compiler that run and build load
 * test programs, and the branding of PDF reports. It is kept in the file WebAdminJavaSetup.dat
 * beside prxsniff.jar (or in the current directory), one name=value line per setting, so that the
 * GUI and an exec agent on the same machine read the same values.
 */
public class WebAdminJavaSetup
{
	/**
	 * The file is resolved by getProductDirectoryFile.
	 */
	public static final String JAVA_SETUP_FILE = "WebAdminJavaSetup.dat";

	public String javaPath;
	public String javaClasspath;
	public String javaBootclasspath;
	public String javaOptions;
	public String javaVirtualIpAddresses;
	/** max heap of the load test JVM in MB, -1 = JRE default */
	public int javaXmx;
	public String javacPath;
	public String javacClasspath;
	public String javacOptions;
	public String javaEditor;
	public String reportLogo;
	public String reportFirstPageFooter;
	public String reportDetailTitle;
	public String reportSummaryTitle;
	public String reportComparisonTitle;

	/**
	 * Set by readFromDisk (even when no file exists) and by a writeToDisk that succeeded;
	 * otherwise null.
	 */
	private String lastFilePath = null;

	public WebAdminJavaSetup()
	{
		applyDefaults();
	}

	/**
	 * A field-by-field copy. A new setting has to be added here and in applyDefaults, the request
	 * constructor, setValue and writeToDisk.
	 */
	public WebAdminJavaSetup(WebAdminJavaSetup setup)
	{
		javaPath = setup.javaPath;
		javaClasspath = setup.javaClasspath;
		javaBootclasspath = setup.javaBootclasspath;
		javaOptions = setup.javaOptions;
		javaVirtualIpAddresses = setup.javaVirtualIpAddresses;
		javaXmx = setup.javaXmx;
		javacPath = setup.javacPath;
		javacClasspath = setup.javacClasspath;
		javacOptions = setup.javacOptions;
		javaEditor = setup.javaEditor;
		reportLogo = setup.reportLogo;
		reportFirstPageFooter = setup.reportFirstPageFooter;
		reportDetailTitle = setup.reportDetailTitle;
		reportSummaryTitle = setup.reportSummaryTitle;
		reportComparisonTitle = setup.reportComparisonTitle;
		lastFilePath = setup.lastFilePath;
	}

	/**
	 * Takes the values from the form fields of the same names; a blank field takes the default.
	 */
	public WebAdminJavaSetup(HttpRequest request)
	{
		// Defaults are set first, so blank form fields keep them.
		applyDefaults();
		javaPath = formValue(request, "javaPath", javaPath);
		javaClasspath = formValue(request, "javaClasspath", javaClasspath);
		javaBootclasspath = formValue(request, "javaBootclasspath", javaBootclasspath);
		javaOptions = formValue(request, "javaOptions", javaOptions);
		javaVirtualIpAddresses = formValue(request, "javaVirtualIpAddresses", javaVirtualIpAddresses);
		// javaXmx does not go through formValue: the int the request gives is used as is.
		javaXmx = request.getParameterAsInt("javaXmx");
		javacPath = formValue(request, "javacPath", javacPath);
		javacClasspath = formValue(request, "javacClasspath", javacClasspath);
		javacOptions = formValue(request, "javacOptions", javacOptions);
		javaEditor = formValue(request, "javaEditor", javaEditor);
		reportLogo = formValue(request, "reportLogo", reportLogo);
		reportFirstPageFooter = formValue(request, "reportFirstPageFooter", reportFirstPageFooter);
		reportDetailTitle = formValue(request, "reportDetailTitle", reportDetailTitle);
		reportSummaryTitle = formValue(request, "reportSummaryTitle", reportSummaryTitle);
		reportComparisonTitle = formValue(request, "reportComparisonTitle", reportComparisonTitle);
	}

	private static String formValue(HttpRequest request, String name, String defaultValue)
	{
		// The value is trimmed, so a field of blanks counts as blank, and stored values have no
		// outer blanks.
		String value = request.getParameterString(name).trim();
		return (value.length() == 0) ? defaultValue : value;
	}

	/**
	 * Sets every value to its default: the JVM and compiler of the running Java, and a class path
	 * of the job directory and prxsniff.jar.
	 */
	public void applyDefaults()
	{
		// java.home is the JRE of the running JVM, e.g. "/opt/jre" gives "/opt/jre/bin/java".
		String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		File productJar = WebAdmin.getPrxsniffProductJar();
		javaPath = javaBin + "java";
		// E.g. ".:/opt/prx/prxsniff.jar" on Unix or ".;C:\prx\prxsniff.jar" on Windows; just "."
		// when the jar is unknown.
		javaClasspath = "." + ((productJar == null) ? "" : getClasspathDelimiter() + productJar.getPath());
		javaBootclasspath = "";
		javaOptions = "";
		javaVirtualIpAddresses = "";
		javaXmx = -1;
		javacPath = javaBin + "javac";
		// The compile class path starts equal to the run class path.
		javacClasspath = javaClasspath;
		javacOptions = "";
		javaEditor = "";
		reportLogo = "";
		reportFirstPageFooter = "Version {$prxVersion}";
		reportDetailTitle = "Load Test Detail Report";
		reportSummaryTitle = "Load Curve Report";
		reportComparisonTitle = "Load Test Comparison Report";
	}

	/**
	 * @return the file of that name beside prxsniff.jar, or in the current directory
	 */
	static File getProductDirectoryFile(String fileName)
	{
		File productJar = WebAdmin.getPrxsniffProductJar();
		if (productJar != null)
			return new File(productJar.getParentFile(), fileName);
		// A relative File, which resolves against the JVM's working directory.
		return new File(fileName);
	}

	/**
	 * @return the setup from the file, the defaults for values the file does not hold (or if there is no file)
	 */
	public static WebAdminJavaSetup readFromDisk() throws IOException
	{
		WebAdminJavaSetup setup = new WebAdminJavaSetup();
		File f = getProductDirectoryFile(JAVA_SETUP_FILE);
		// The path is kept before the existence check, so getLastFilePath names the file even when
		// none was read.
		setup.lastFilePath = f.getPath();
		if (!f.exists())
			return setup;
		BufferedReader in = new BufferedReader(new FileReader(f));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int eq = line.indexOf('=');
				// Lines without '=', or starting with it, are skipped. The name is trimmed and the
				// value kept as is, split at the first '=', so a value may hold '='.
				if (eq > 0)
					setup.setValue(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
		finally
		{
			in.close();
		}
		return setup;
	}

	private void setValue(String name, String value)
	{
		// Unknown names are ignored. If a name appears twice, the later line wins.
		if (name.equals("javaPath")) javaPath = value;
		if (name.equals("javaClasspath")) javaClasspath = value;
		if (name.equals("javaBootclasspath")) javaBootclasspath = value;
		if (name.equals("javaOptions")) javaOptions = value;
		if (name.equals("javaVirtualIpAddresses")) javaVirtualIpAddresses = value;
		// A value that is not a number throws NumberFormatException out of readFromDisk, which is
		// not an IOException.
		if (name.equals("javaXmx")) javaXmx = Integer.parseInt(value.trim());
		if (name.equals("javacPath")) javacPath = value;
		if (name.equals("javacClasspath")) javacClasspath = value;
		if (name.equals("javacOptions")) javacOptions = value;
		if (name.equals("javaEditor")) javaEditor = value;
		if (name.equals("reportLogo")) reportLogo = value;
		if (name.equals("reportFirstPageFooter")) reportFirstPageFooter = value;
		if (name.equals("reportDetailTitle")) reportDetailTitle = value;
		if (name.equals("reportSummaryTitle")) reportSummaryTitle = value;
		if (name.equals("reportComparisonTitle")) reportComparisonTitle = value;
	}

	public void writeToDisk() throws IOException
	{
		File f = getProductDirectoryFile(JAVA_SETUP_FILE);
		// FileWriter here and FileReader in readFromDisk both use the platform default encoding.
		PrintWriter out = new PrintWriter(new FileWriter(f));
		// Values are written unescaped, so none may hold a line break; readLine would split it
		// into two lines.
		out.print("javaPath=" + javaPath + "\r\n");
		out.print("javaClasspath=" + javaClasspath + "\r\n");
		out.print("javaBootclasspath=" + javaBootclasspath + "\r\n");
		out.print("javaOptions=" + javaOptions + "\r\n");
		out.print("javaVirtualIpAddresses=" + javaVirtualIpAddresses + "\r\n");
		out.print("javaXmx=" + javaXmx + "\r\n");
		out.print("javacPath=" + javacPath + "\r\n");
		out.print("javacClasspath=" + javacClasspath + "\r\n");
		out.print("javacOptions=" + javacOptions + "\r\n");
		out.print("javaEditor=" + javaEditor + "\r\n");
		out.print("reportLogo=" + reportLogo + "\r\n");
		out.print("reportFirstPageFooter=" + reportFirstPageFooter + "\r\n");
		out.print("reportDetailTitle=" + reportDetailTitle + "\r\n");
		out.print("reportSummaryTitle=" + reportSummaryTitle + "\r\n");
		out.print("reportComparisonTitle=" + reportComparisonTitle + "\r\n");
		// PrintWriter keeps write errors to itself. checkError after close reports them, so
		// lastFilePath changes only after a complete write.
		out.close();
		if (out.checkError())
			throw new IOException("unable to write " + f.getPath());
		lastFilePath = f.getPath();
	}

	/**
	 * @return the path of the file last read or written
	 */
	public String getLastFilePath()
	{
		return lastFilePath;
	}

	public static String getClasspathDelimiter()
	{
		// ':' on Unix, ';' on Windows.
		return File.pathSeparator;
	}
}
