/*
 * Holds the page scanner form's settings as public fields with defaults, and applyInputData
 * overwrites every field from the request's parameters. Most free text fields are trimmed, but the
 * basic auth credentials, browser language and SSL version are kept exactly as sent. Check boxes
 * go through checkBox, so the on/off fields only ever hold 1 or 0 after a request is applied.
 */
package syteto.pagescanner;

import syteto.femtowebserver.httpd.HttpRequest;

/**
 * The input of the page scanner form: where the scan starts, what it follows and includes, and
 * its limits. Check boxes are 1 (on) or 0 (off); a limit of -1 means unlimited.
 */
public class PageScannerGuiInputData
{
	public String startUrl = "http://";
	public String charEncoding = "";
	public String excludePathPatterns = "";
	public String followWebServers = "";
	public int verifyExternalLinks = 0;
	public int includeImages = 1;
	public int includePDF = 0;
	public int includeOffice = 0;
	public int includeAscii = 0;
	public int includeMM = 0;
	public int includeBinary = 0;
	public String includeOptions = "";
	/** minutes */
	public int maxScanTime = 10;
	public int maxWebPages = 100;
	public int maxMB = 10;
	public int maxUrlCalls = 1000;
	/** seconds */
	public int urlTimeout = 30;
	public int maxPathDepth = 5;
	/** redirections followed in the whole scan */
	public int followRedirections = 5;
	public int followPathRepetitions = 1;
	public int followCgi = 0;
	public int useBasicAuth = 0;
	public String basicAuthUsername = "";
	public String basicAuthPassword = "";
	public int useNtlm = 0;
	public int usePkcs12 = 0;
	public String browserLanguage = "en";
	public int useProxy = 0;
	public String sslVersion = "all";
	public String annotation = "";

	/**
	 * A new instance keeps the defaults above; PageScannerThread passes one when it loads a saved
	 * scan, before the processor reads its stored state.
	 */
	public PageScannerGuiInputData()
	{
	}

	/**
	 * Takes the values of the page scanner form; a check box that is not sent is off.
	 */
	public void applyInputData(HttpRequest request)
	{
		startUrl = request.getParameterString("startUrl").trim();
		charEncoding = request.getParameterString("charEncoding").trim();
		excludePathPatterns = request.getParameterString("excludePathPatterns").trim();
		followWebServers = request.getParameterString("followWebServers").trim();
		verifyExternalLinks = checkBox(request, "verifyExternalLinks");
		includeImages = checkBox(request, "includeImages");
		includePDF = checkBox(request, "includePDF");
		includeOffice = checkBox(request, "includeOffice");
		includeAscii = checkBox(request, "includeAscii");
		includeMM = checkBox(request, "includeMM");
		includeBinary = checkBox(request, "includeBinary");
		includeOptions = request.getParameterString("includeOptions").trim();
		// Limits are taken as sent, with no range check, so -1 (unlimited) passes through
		// unchanged.
		maxScanTime = request.getParameterAsInt("maxScanTime");
		maxWebPages = request.getParameterAsInt("maxWebPages");
		maxMB = request.getParameterAsInt("maxMB");
		maxUrlCalls = request.getParameterAsInt("maxUrlCalls");
		urlTimeout = request.getParameterAsInt("urlTimeout");
		// the form sends the depth as "maxPathDepth<n>", or -1 for unlimited
		String depth = request.getParameterString("maxPathDepth");
		// For example, "maxPathDepth3" starts with the 12-character prefix, and parsing the rest
		// gives 3, while "-1" has no prefix and is read as a plain int; a prefix followed by
		// non-digits makes parseInt throw NumberFormatException.
		maxPathDepth = depth.startsWith("maxPathDepth") ? Integer.parseInt(depth.substring("maxPathDepth".length())) : request.getParameterAsInt("maxPathDepth");
		followRedirections = request.getParameterAsInt("followRedirections");
		followPathRepetitions = request.getParameterAsInt("followPathRepetitions");
		followCgi = checkBox(request, "followCgi");
		useBasicAuth = checkBox(request, "useBasicAuth");
		// Not trimmed, so leading or trailing spaces of the username and password are kept.
		basicAuthUsername = request.getParameterString("basicAuthUsername");
		basicAuthPassword = request.getParameterString("basicAuthPassword");
		useNtlm = checkBox(request, "useNtlm");
		usePkcs12 = checkBox(request, "usePkcs12");
		browserLanguage = request.getParameterString("browserLanguage");
		useProxy = checkBox(request, "useProxy");
		sslVersion = request.getParameterString("sslVersion");
		annotation = request.getParameterString("annotation").trim();
	}

	private static int checkBox(HttpRequest request, String name)
	{
		// Only a value equal to 1 counts as on; any other value gives 0, so the field is never
		// outside 0 and 1.
		return (request.getParameterAsInt(name) == 1) ? 1 : 0;
	}
}
