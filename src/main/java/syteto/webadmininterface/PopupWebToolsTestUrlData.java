package syteto.webadmininterface;

/**
 * The HTTP(S) request that the web tools test: the form values of "Test HTTP(S) Request".
 */
public class PopupWebToolsTestUrlData
{
	/**
	 * Plain public fields with no checks; every String field stays null until it is set.
	 */
	public int importItem;
	public String httpURL;
	public int httpProtocol;
	public String httpMethod;
	public String httpUserAgent;
	public String httpLanguage;
	public boolean httpAuthorizationEnabled;
	public String httpAuthorizationUsername;
	public String httpAuthorizationPassword;
	public boolean httpCookieEnabled;
	public String httpCookie;
	public boolean httpUseActiveClientCert;
	public boolean httpNextProxyEnabled;
	public boolean httpPostDataEnabled;
	public String httpPostData;
	public boolean httpNtlmEnabled;
}
