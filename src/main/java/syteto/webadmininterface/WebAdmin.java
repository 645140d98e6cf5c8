/*
 * Starts the Web admin GUI: `main` prints a banner or help text, validates the license key, finds
 * the MyTests and install directories, and loads the Java setup and the exec-agent and collector
 * connect lists from disk. It then applies command-line overrides to shared static settings and
 * runs an embedded `Httpd` until that server ends. The static fields hold process-wide state that
 * other code reads and replaces through the getters and setters. Further helpers find the product
 * jar, scan the MyTests `Plugins` directory for plugin classes and parse user report templates
 * from MyTests `ReportTemplates`.
 */
package syteto.webadmininterface;

import syteto.collector.CollectorConnectDataList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentPerformanceSetTable;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.lib.ZoneTime;
import syteto.jobcontroller.JobPerformanceSetTable;
import syteto.keymanager.common.TestKey;
import syteto.pagescanner.PageScannerThread;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.Lib;
import syteto.utils.ParseArgs;
import syteto.utils.SSLInit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class WebAdmin {

	public static boolean										firstRun = true;						// true after each restart

	public static final String									fileSeparator = ""+File.separatorChar;
	public static final String									INSTALLDIR_FILE = "installdir.dat";		// this file is expected in the root of the class path, it contains the install directory path
	/**
	 * Stays null unless `findInstallDirectory` reads a non-blank first line from `installdir.dat`.
	 */
	private static String										installDirPath = null;
	public static final String									MYTESTSDIR_FILE = "mytests.dat";		// this file is expected in the root of the class path, it contains the path to the "MyTests" directory
																												// note: if file not found then "/MyTests" directory is used relative to current java path
	private static String										myTestsPath = null;
	public static final String									TRASHNAME = "Trash";
	
	public static final String									PLUGINDIR = "Plugins";
	public static final String									REPORT_TEMPLATES_WEB_PATH = "/ReportTemplates";
	public static final String									REPORT_TEMPLATES_DIR = "ReportTemplates";
	
	/**
	 * Set by a static initializer when the class loads, so the product jar is looked up before
	 * `main` runs.
	 */
	public static final File									prxsniffProductJar = findPrxsniffProductJar();
	
	private static WebAdminJavaSetup							webAdminJavaSetup = new WebAdminJavaSetup();
	
	private static ExecAgentConnectDataList						execAgentConnectDataList = new ExecAgentConnectDataList();
	
	public static ExecAgentPerformanceSetTable					jobPerformanceTable = new ExecAgentPerformanceSetTable();
	public static JobPerformanceSetTable						clusterJobPerformanceTable = new JobPerformanceSetTable();
	public static CollectorConnectDataList						collectorConnectDataList = new CollectorConnectDataList();
	
	public static PageScannerThread								pageScannerThread = null;
	
	/**
	 * Default listening port, replaced by the `-port` option before the server is configured.
	 */
	public static int											httpdPort = 7990;
	
	/**
	 * Target of the `-remote` option, which can override the host alone or both host and port.
	 */
	public static String										adminHost = "127.0.0.1";
	public static int											adminPort = 7998;
	
	private static ProxyDataDumpInfo							proxyDataDumpInfo = new ProxyDataDumpInfo();
	

	public static void main(String[] args)  {
	
		String pageScannerVersion= "";
		
		String proxySnifferVersion = "Proxy Sniffer V4.2-A / Femto Web Server V1.4-F3";
		
		String welcomeMessage =
			proxySnifferVersion + pageScannerVersion;

		if (!ParseArgs.hasIgnoreCaseOption(args, "-nowelcome")) {
			System.out.println("");
			System.out.println("+----------------------------------------------------------------+");
			System.out.print("| " + welcomeMessage);
			// Pads the banner line so the closing bar lines up at column 66; a 50-character
			// message gets 13 spaces, and a message of 63 or more characters gets none.
			for (int i=0; i<(((63)-welcomeMessage.length())); i++) System.out.print(" ");
			System.out.println("|");
			System.out.println("| Welcome to the Proxy Sniffer Web GUI Interface                 |");
			System.out.println("| Copyright by Example Vendor GmbH                               |");
			System.out.println("| http://www.vendor.example                                      |");
			System.out.println("| All Rights Reserved                                            |");
			System.out.println("+----------------------------------------------------------------+");
			System.out.println("");
		}
		
		if (ParseArgs.hasOption(args, "-h") || ParseArgs.hasOption(args, "-help")) {
			
			System.out.println("Help:");
			System.out.println("");
			System.out.println("-port <port>                      ->> starts web admin server on port <port>");
			System.out.println("-remote <host>                    ->> connect to a proxy sniffer at a remote <host> on default port "+adminPort);
			System.out.println("-remote <host>:<port>             ->> connect to a proxy sniffer at a remote <host> on port <port>");
			System.out.println("-tz <timezone>                    ->> set time zone");
			System.out.println("-dgs a|c                          ->> set number format (decimal group separator) a = '  c = ,");
			System.out.println("-largeCodeUrlPerSubpage <number>  ->> set number of max URL calls per sub-page when generating code (large code model)");
			
			System.out.println("");
			System.out.println("-debug                            ->> debug integrated femto web server");
			System.out.println("");
			System.out.println("-h                                ->> display this help text");
			System.out.println("-help                             ->> display this help text");
			System.out.println("");
			
			return;	
		}
		

		
		{
			// The key is validated before `findMyTestsDirectory` runs, because that method reads
			// `ProxySnifferSettings.key` to decide whether to create the Plugins directory.
			TestKey test = new TestKey();
			if (test.validate(false, true)) {
				ProxySnifferSettings.key = test.getKey();
				
				if (ProxySnifferSettings.key.isSslEnabled())
					SSLInit.execute();
			}
		}
		
		
		// Runs before the server setup because `myTestsPath` is needed later to map the report
		// template web path to disk.
		findMyTestsDirectory();
		findInstallDirectory();
		
		
		try {
			
			// Defaults are applied to the existing instance first, so if `readFromDisk` throws,
			// the defaulted setup stays in place.
			webAdminJavaSetup.applyDefaults();
			webAdminJavaSetup = WebAdminJavaSetup.readFromDisk();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			
			// Each disk load has its own try block, so one failed file does not stop the other
			// lists or the server from loading.
			ExecAgentConnectDataList.readFromDisk(execAgentConnectDataList);
												
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			
			CollectorConnectDataList.readFromDisk(collectorConnectDataList);
												
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
				
		try {
			
			Httpd httpd = new Httpd();
			
			// do most other settings on default values
			
			if (ParseArgs.hasOption(args, "-nolog")) {
				Httpd.setLogStream(null);
			}
			
			// A missing option leaves `httpdPort` at its default.
			Integer portArg = ParseArgs.getInteger(args, "-port");				
			if (portArg != null) 
				httpdPort = portArg.intValue();
			
			String tzArg = ParseArgs.getString(args, "-tz");
			if (tzArg != null) {
				// The same zone is applied to `ZoneTime`, the sniffer settings and the server, so
				// timestamps agree across all three.
				ZoneTime.setDefaultTimeZone(tzArg);
				ProxySnifferSettings.setTimeZone(tzArg);
				Httpd.setTimeZone(ProxySnifferSettings.getTimeZone());
			}
			
			String dgsArg = ParseArgs.getString(args, "-dgs");
			// Only `a` (apostrophe) and `c` (comma) are recognised, case-insensitively; any other
			// value leaves the default separator unchanged.
			if (dgsArg != null) {
				if (dgsArg.equalsIgnoreCase("a"))
					ProxySnifferSettings.defaultNumberGroupingSeparator = '\'';  
				
				if (dgsArg.equalsIgnoreCase("c"))
					ProxySnifferSettings.defaultNumberGroupingSeparator = ',';
				
			}
			
			String remoteArg = ParseArgs.getString(args, "-remote");
			if (remoteArg != null) {
				// Splits on colons: `host:8000` sets `adminHost` to `host` and `adminPort` to
				// 8000, while a bare `host` leaves the port at 7998.
				StringTokenizer st = new StringTokenizer(remoteArg, ":");
				int cnt = st.countTokens();				
				
				if (cnt>0) {					
					adminHost = st.nextToken();
				}

				if (cnt>1) {					
					adminPort = Lib.getInt(st.nextToken());
				}
			}
			
			String largeCodeUrlCallsPerSubpage = ParseArgs.getString(args, "-largeCodeUrlPerSubpage");
			if (largeCodeUrlCallsPerSubpage != null) {
				// A non-numeric value throws `NumberFormatException`; the outer catch handles it,
				// so the server is then not started.
				ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE = Integer.valueOf(largeCodeUrlCallsPerSubpage);
			}
			
			// now start the server
			
			String serverName = "127.0.0.1";
			try {
				// If the local host name can't be resolved, the loopback address set above is kept
				// as the server name.
				serverName = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception ex) {				
			}			
			
			httpd.setWelcomePage("/syteto/webadmininterface/htdocs/index.html");			
			httpd.setServerName(serverName);
			httpd.setServerPort(httpdPort);
			httpd.setRestrictedMimeMapping();
			httpd.setRequestTimeout(420);
			httpd.addFilter("syteto.webadmininterface.WebUserContextFilter");
			// Serves files under `/ReportTemplates` straight from the `ReportTemplates` folder in
			// MyTests, the same folder `loadUserDefinedXhtmlReportTemplateItems` parses.
			httpd.addDiskDirectoryPath(REPORT_TEMPLATES_WEB_PATH, myTestsPath + WebAdmin.fileSeparator + REPORT_TEMPLATES_DIR);
			
			if (ParseArgs.hasOption(args, "-debug")) {
				httpd.addFilter("syteto.webadmininterface.HttpDebugFilter");
			}
								
			httpd.start();		
			
			// Blocks the main thread until the server thread ends, so `main` returns only when the
			// server stops.
			httpd.join();
						
		}
		catch (Exception ex) {
			ex.printStackTrace();	
		}
		
	}	
	

	public static void setProxyDataDumpInfo(ProxyDataDumpInfo _proxyDataDumpInfo) {
		// Stores a new instance built from the argument, not the caller's reference, while the
		// getter below hands out the stored instance itself.
		proxyDataDumpInfo = new ProxyDataDumpInfo(_proxyDataDumpInfo);
	}
	
	public static ProxyDataDumpInfo getProxyDataDumpInfo() {
		return proxyDataDumpInfo;
	}
		
	public static String getInstallDirPath() {
		return installDirPath;
	}
	
	public static String getMyTestsPath() {
		return myTestsPath;
	}
	
	public static String getMyTestsTrashPath() {
		// Built from `myTestsPath`, so it is only meaningful after `findMyTestsDirectory` has run.
		return myTestsPath + WebAdmin.fileSeparator + TRASHNAME;
	}
	
	public static String getTrashName() {
		return TRASHNAME;
	}
	
	/**
	 * Takes the first line of `installdir.dat` from the system class path, trimmed, as the install
	 * path; a missing file, blank line or read error leaves `installDirPath` unchanged. The return
	 * value is always null, and the result is kept only in the field.
	 */
	private static String findInstallDirectory() {
		
		try { 
			
			URL url = ClassLoader.getSystemClassLoader().getResource(INSTALLDIR_FILE);

			if (url != null) {
	      	  
      	       BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			   String line = in.readLine(); 					
			   in.close();
				
			   if (line != null) {
				   String t = line.trim();
				   if (t.length()>0) {
					   installDirPath = t;
				   }
			   }
	        }
		}
		catch (Exception ex) {
		}
		
		return null;
	}
	
	private static void findMyTestsDirectory() {
		
		String fileSeparator = System.getProperty("file.separator");	
		String currentDir = System.getProperty("user.dir"); 
		
		
		try { 
			
			URL url = ClassLoader.getSystemClassLoader().getResource(MYTESTSDIR_FILE);

			if (url != null) {
	      	  
      	       BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			   String line = in.readLine(); 					
			   in.close();
				
			   if (line != null) {
				   String t = line.trim();
				   if (t.length()>0) {
					   // Only the first non-blank line counts; any further lines in the file are
					   // ignored.
					   myTestsPath = t;
				   }
			   }

	        }

		}
		catch (Exception ex) {
		}
		
	
		// Falls back to `MyTests` under the process working directory; for example, `user.dir`
		// `/opt/ps` gives `/opt/ps/MyTests`.
		if (myTestsPath == null)
				myTestsPath = currentDir + fileSeparator + "MyTests";
		
		

		try {
			
			File mytestdir = new File(myTestsPath);
			
			if (!mytestdir.exists()) {
				// After creating the directory, the code writes a `mytests.dat` into its parent,
				// naming that directory. For `/opt/ps/MyTests`, this writes `/opt/ps/mytests.dat`
				// containing `/opt/ps/MyTests`. Failures here are ignored.
				mytestdir.mkdirs();
				
				System.out.println("");
				System.out.println("*** directory '"+myTestsPath+"' created ***");
				System.out.println("");
				
				try {					
					File parentdir = mytestdir.getParentFile();					
					FileWriter o = new FileWriter(parentdir.getPath() + fileSeparator + MYTESTSDIR_FILE);					
					o.write(parentdir.getPath() + fileSeparator + "MyTests");					
					o.close();					
				}
				catch (Exception e) {					
				}
			}
			
			// The Trash subdirectory is created on every start if it is absent, whether or not
			// MyTests itself was just created.
			mytestdir = new File(myTestsPath + fileSeparator + TRASHNAME);
			if (!mytestdir.exists()) {
				mytestdir.mkdir();						
			}
			
			// Demo keys get no Plugins directory, which is why `loadPluginList` has to cope with a
			// missing directory.
			if (!ProxySnifferSettings.key.isOnlyDemo()) {
				mytestdir = new File(myTestsPath + fileSeparator + PLUGINDIR);
				if (!mytestdir.exists()) {
					mytestdir.mkdir();						
				}
			}
		}
		catch (Exception e) {	
		}
	}	
	
	
	public static File getPrxsniffProductJar() {
		return prxsniffProductJar;
	}
	
	private static File findPrxsniffProductJar() {
		
		// Prefers the jar found on the system class path. The URL's file part may be URL-encoded,
		// so it is decoded only when it contains `+` or `%`: `/My%20Apps/prxsniff.jar` becomes
		// `/My Apps/prxsniff.jar`, and a `+` also turns into a space.
		URL url = ClassLoader.getSystemClassLoader().getResource("prxsniff.jar");

 		if (url != null) {
 			
	     	String path = url.getFile();	

	     	if ((path.indexOf("+") >= 0) || (path.indexOf("%") >= 0)) {
	     		path = URLDecoder.decode(path);
	     	}

	     	return new File(path);
 		}
 		
		// fallback : look for a jar in the current directory

		try {
			
			// Fallback returns the canonical path of `prxsniff.jar` in the working directory, or
			// null when it is absent or canonicalisation fails.
			File relativePath = new File("."+fileSeparator+"prxsniff.jar");
			
			if (!relativePath.exists())
				return null;
			else
				return relativePath.getCanonicalFile();   			
		}
		catch (IOException ex) {
		}
		
 		return null;
	}
	

	public static WebAdminJavaSetup getWebAdminJavaSetup() {
		return webAdminJavaSetup;
	}
	
	public static void setWebAdminJavaSetup(WebAdminJavaSetup javaConfig) throws IOException {		
		// The in-memory setup is replaced before the write, so if `writeToDisk` throws
		// `IOException`, the new setup stays active without being saved.
		webAdminJavaSetup = new WebAdminJavaSetup(javaConfig);		
		webAdminJavaSetup.writeToDisk();
	}
	
	/**
	 * Rescans the Plugins directory on every call and gives each `.class` file its own loader. A
	 * loader is kept only if `defineClass` returns non-null and `isValid` holds. Order follows
	 * `listFiles`, which the platform does not guarantee.
	 */
	public static GenericPluginClassLoader[] loadPluginList() {
		
		Vector<GenericPluginClassLoader> defs = new Vector<GenericPluginClassLoader>();
		
		File f = new File(myTestsPath + WebAdmin.fileSeparator + WebAdmin.PLUGINDIR);
		
		File[] filelist = f.listFiles();
		// the plugin directory may be missing (it is not created in demo mode)
		if (filelist == null)
			filelist = new File[0];
		for (int i=0; i < filelist.length; i++) {
			
			GenericPluginClassLoader loader = new GenericPluginClassLoader();
			
			if (filelist[i].getName().endsWith(".class") && (loader.defineClass(filelist[i]) != null)) {	
				if (loader.isValid())
					defs.addElement(loader);
			}
		}
			
		GenericPluginClassLoader[] ret = new GenericPluginClassLoader[defs.size()];			
		for (int i=0; i<defs.size(); i++)
			ret[i] = defs.elementAt(i);		
		
		return ret;
	}
	
	/**
	 * Filters a fresh full scan by `getPluginType`; an unknown type yields an empty array, not
	 * null.
	 */
	public static GenericPluginClassLoader[] loadPluginList(int whatPlugin) {
		
		Vector<GenericPluginClassLoader> defs = new Vector<GenericPluginClassLoader>();
		
		GenericPluginClassLoader[] loaders = loadPluginList();	

		for (int i=0; i < loaders.length; i++) {
			if (loaders[i].getPluginType() == whatPlugin)
				defs.addElement(loaders[i]);			
		}
			
		GenericPluginClassLoader[] ret = new GenericPluginClassLoader[defs.size()];			
		for (int i=0; i<defs.size(); i++)
			ret[i] = defs.elementAt(i);		
		
		return ret;
	}	
	
	/**
	 * Returns the first plugin whose class name matches case-insensitively, or null if none
	 * matches; every call rescans the directory.
	 */
	public static GenericPluginClassLoader loadPlugin(String pluginName) {
		
		GenericPluginClassLoader[] loaders = loadPluginList();	

		for (int i=0; i < loaders.length; i++) {
			if (loaders[i].getClassName().equalsIgnoreCase(pluginName)) {
				return loaders[i];			
			}
		}
			
		return null;
	}	
	
	
	/**
	 * Parses each file ending in `.html` (any case) in the ReportTemplates folder, passing its web
	 * path, such as `/ReportTemplates/x.html`, which the server maps back to this folder. Files
	 * that parse to null are skipped, and a failing file is closed and logged without stopping the
	 * scan. A missing folder gives an empty array.
	 */
	public static XhtmlReportTemplateItem[] loadUserDefinedXhtmlReportTemplateItems() {
		
		Vector<XhtmlReportTemplateItem> items = new Vector<XhtmlReportTemplateItem>();
			
		File f = new File(myTestsPath + WebAdmin.fileSeparator + WebAdmin.REPORT_TEMPLATES_DIR);
		if (f.exists()) {
			File[] filelist = f.listFiles();
			for (int i=0; i < filelist.length; i++) {
				
				if ((filelist[i].isDirectory()) ||
				    (!filelist[i].getName().toLowerCase().endsWith(".html")))
					continue;
				
				BufferedReader in = null;

				try {
					
					in = new BufferedReader(new FileReader(filelist[i]));
					
					XhtmlReportTemplateItem item = XhtmlReportTemplateList.parseReportTemplate(in, WebAdmin.REPORT_TEMPLATES_WEB_PATH + "/" + filelist[i].getName(), false);
					in.close();
					
					if (item != null)
						items.addElement(item);					
				}
				catch (Exception e) {
					
					try {
						if (in != null)
							in.close();
					}
					catch (Exception ex) {					
					}
					
					e.printStackTrace();
				}
			}
		}
		
		XhtmlReportTemplateItem[] ret_items = new XhtmlReportTemplateItem[items.size()];			
		for (int i=0; i<items.size(); i++)
			ret_items[i] = items.elementAt(i);		
		
		return ret_items;		
	}	
	
	public static byte[] getXXXXXX() {
		// empty 1x1 pixel gif
		int arr[] = {0x47,0x49,0x46,0x38,0x39,0x61,0x01,0x00,0x01,0x00,0x80,0xFF,0x00,0xc0,0xc0,0xc0,0x00,0x00,0x00,0x21,0xF9,0x04,0x01,0x00,0x00,0x00,0x00,0x2C,0x00,0x00,0x00,0x00,0x01,0x00,0x01,0x00,0x00,0x02,0x02,0x44,0x01,0x00,0x3B};
		byte ret[] = new byte[arr.length];
		
		for (int i=0; i<arr.length; i++) {
			// The narrowing cast keeps the low eight bits, so entries above `0x7F` become negative
			// byte values with the same bit pattern.
			ret[i] = (byte)arr[i];
		}
		return ret;
	}
	
	
	public static ExecAgentConnectDataList getExecAgentConnectDataList() {
		// Callers get a new list built from the stored one, not the stored reference itself.
		return new ExecAgentConnectDataList(execAgentConnectDataList);
	}

	public static void setExecAgentConnectDataList(ExecAgentConnectDataList connectDataList) {
		// Stores a new list built from the argument, so later changes the caller makes to its own
		// object do not replace the stored reference.
		execAgentConnectDataList = new ExecAgentConnectDataList(connectDataList);
	}
}
