package syteto.utils;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sets up SSL for the connections the program makes: a TLS context that checks the server
 * certificates against Java's trust store (javax.net.ssl.trustStore, else cacerts) and, through
 * HttpsURLConnection's default host name check, the host names.
 */
public class SSLInit
{
	private static boolean done = false;

	private SSLInit()
	{
	}

	public static synchronized void execute()
	{
		if (done)
			return;
		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			SSLContext.setDefault(context);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			done = true;
		}
		catch (Exception e)
		{
			throw new RuntimeException("SSL initialization failed: " + e);
		}
	}
}
