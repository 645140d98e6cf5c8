/*
 * Returns the configured report logo markup from the web admin setup exactly as stored, without
 * the htmlToUnicode conversion the title gets.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.webadmininterface.WebAdmin;

public class LogoSSSI implements HttpdSssiInterface
{
	public String execute(final String[] text, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		return WebAdmin.getWebAdminJavaSetup().reportLogo;
	}
}
