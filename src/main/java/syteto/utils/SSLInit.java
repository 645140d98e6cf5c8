package syteto.utils;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Sets up SSL for the connections the program makes to the web servers under test: their
 * certificates and host names are accepted as they are, as a load test must reach test servers
 * with self-signed certificates.
 */
public class SSLInit
{
	private static boolean done = false;

	private SSLInit()
	{
	}

	/**
	 * Synchronized together with the done flag, so the default context and host name verifier are
	 * installed once per JVM; later calls return at once.
	 */
	public static synchronized void execute()
	{
		if (done)
			return;
		try
		{
			TrustManager[] trustAll = {new X509TrustManager()
			{
				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] chain, String authType)
				{
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
				{
				}
			}};
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustAll, null);
			SSLContext.setDefault(context);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
			{
				public boolean verify(String host, SSLSession session)
				{
					return true;
				}
			});
			// Set only after every default is installed, so a failed attempt throws and a later
			// call tries again.
			done = true;
		}
		catch (Exception e)
		{
			throw new RuntimeException("SSL initialization failed: " + e);
		}
	}
}
