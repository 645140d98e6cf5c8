package syteto.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/** 

Title: DigestAuthContext
This class supports client-side Digest Authentication, as described in RFC2617

Methods:
- boolean isInitialized()
- boolean read401DigestResponse(HttpResponseHeader header, Object logger)
- String calcFirstDigestRequestHeaderLine(HttpRequestHeader httpRequestHeader)
- void updateFromResponseHeader(HttpResponseHeader header)
- String calcNextDigestRequestHeaderLine(HttpRequestHeader header)
*/

public class DigestAuthContext
{
	private String username = null;
	private String password = null;

	/**
	 * All fields below are reset by every read401DigestResponse; ncCounter counts the requests
	 * sent with the current nonce.
	 */
	private boolean digestInitialized = false;	// flag: first calc of digest response done()
	private int ncCounter = 0;					// no of subsequent requests of current context
	private String realm = null;
	private String domain = null;
	private String nonce = null;
	private String opaque = null;
	private String stale = null;
	private String algorithm = "MD5";
	private String qop = null;


	/** method checks if web server responds with header required for digest authentication
	 @return true if header for digest authentication available in response
	 */
	public static boolean requiresDigestAuth( final HttpResponseHeader header )
	{
		if( header.getHttpStatusCode() != 401 )
			return false; // only for 401er messages required

		// check if WWW-Authenticate response header available

		Vector v = header.getHeader();
		for( int i = 0; i < v.size(); i++ )
		{
			String s = (String)v.elementAt( i );
			// Only the text up to the next colon or tab is looked at, which is enough to test the
			// scheme prefix. "digest " needs the trailing space, so a bare "Digest" does not
			// match.
			StringTokenizer st = new StringTokenizer( s, ":\t" ); // colon and tab
			if( st.hasMoreTokens() )
			{
				String key = st.nextToken().trim();
				if( key.equalsIgnoreCase( "WWW-Authenticate" ) )
				{
					// return true if response header requires digest authentication
					if( st.hasMoreTokens() )
					{
						String value = st.nextToken().trim();
						if( value.toLowerCase().startsWith( "digest " ) )
							return true;
					}
				}
			}
		}
		return false;
	}


	public DigestAuthContext( final String username, final String password )
	{
		this.username = new String( username );
		this.password = new String( password );
	}

	/** flag: first calc of digest response done()
	 @return true if initialization is done */
	public boolean isInitialized()
	{
		return digestInitialized;
	}

	/** method reads response in case of response code 401er (Authorization Required)
	 @return true if Digest Authentication is required, false otherwise: message can be displayed, no digest auth required */
	boolean read401DigestResponse( final HttpResponseHeader header, final Object logVectorInterface )
	{
		// logger is a LogVectorInterface

		// parse message and read header line (WWW-Authenticate)
		// return true if response header requires digest authentication

		String wwwAuthenticate = null;
		Vector v = header.getHeader();
		for( int i = 0; i < v.size(); i++ )
		{
			String s = (String)v.elementAt( i );
			StringTokenizer st = new StringTokenizer( s, ":\t" ); // colon and tab
			if( st.hasMoreTokens() )
			{
				final String key = st.nextToken().trim();
				if( key.equalsIgnoreCase( "WWW-Authenticate" ) )
				{
					// return true if response header requires digest authentication
					if( st.hasMoreTokens() )
					{
						// nextToken("") drops all delimiters and returns the rest of the line,
						// including the leading colon that substring(1) removes. This keeps colons
						// inside parameter values, such as URIs in domain.
						String value = st.nextToken( "" ).substring( 1 ).trim();
						if( value.toLowerCase().startsWith( "digest " ) )
						{
							wwwAuthenticate = value;
							break;
						}
					}
				}
			}
		}
		if( wwwAuthenticate == null )
			return false;

		// evaluate authorization information from wwwAuthenticate
		digestInitialized = false;
		ncCounter = 0;						// no of subsequent requests of current context
		realm = null;
		domain = null;
		nonce = null;
		opaque = null;
		stale = null;
		algorithm = "MD5";
		qop = null;


		// 7 is the length of "Digest ", the prefix matched above: "Digest realm=\"x\"" becomes
		// "realm=\"x\"".
		final String authInfo = wwwAuthenticate.substring( 7 );
		KeyValueParser parser = new KeyValueParser( authInfo );
		realm = parser.getValue( "realm" );
		domain = parser.getValue( "domain" );
		nonce = parser.getValue( "nonce" );
		opaque = parser.getValue( "opaque" );
		stale = parser.getValue( "stale" );
		if( parser.getValue( "algorithm" ) != null )
			algorithm = parser.getValue( "algorithm" );
		if( parser.getValue( "qop" ) != null )
		{
			qop = parser.getValue( "qop" );
			// The server may offer a list such as "auth,auth-int". If "auth" is anywhere in it,
			// qop becomes exactly "auth"; otherwise the raw list stays.
			StringTokenizer qt = new StringTokenizer( qop, ", \t" );
			while( qt.hasMoreTokens() )
				if( qt.nextToken().equalsIgnoreCase( "auth" ) )
					qop = "auth";
		}

		// The response hash cannot be built without realm and nonce, so the challenge is rejected.
		if( realm == null || nonce == null )
		{
			if( logVectorInterface != null )
			{
				((LogVectorInterface)logVectorInterface).log( "*** --- vvv --- invalid response for digest authentication received from web server received ---vvv--- *** " );
				((LogVectorInterface)logVectorInterface).log( "realm = " + realm );
				((LogVectorInterface)logVectorInterface).log( "nonce = " + nonce );
				((LogVectorInterface)logVectorInterface).log( "*** --- ^^^ --- invalid response for digest authentication received from web server received ---^^^--- *** " );
			}

			return false;
		}

		if( algorithm.equalsIgnoreCase( "MD5" ) == false )
		{
			if( logVectorInterface != null )
			{
				((LogVectorInterface)logVectorInterface).log( "*** --- vvv --- invalid response for digest authentication received from web server received ---vvv--- *** " );
				((LogVectorInterface)logVectorInterface).log( "algorithm = " + algorithm + "   (only MD5 is supported!)" );
				((LogVectorInterface)logVectorInterface).log( "*** --- ^^^ --- invalid response for digest authentication received from web server received ---^^^--- *** " );
			}

			return false;
		}

		// qop can be 'auth' or 'auth-int' -> only auth is supported
		if( qop != null && qop.equalsIgnoreCase( "auth" ) == false && logVectorInterface != null )
		{
			((LogVectorInterface)logVectorInterface).log( "*** --- vvv --- invalid response for digest authentication received from web server received ---vvv--- *** " );
			((LogVectorInterface)logVectorInterface).log( "qop = " + qop + "   (only \"auth\" is supported!)" );
			((LogVectorInterface)logVectorInterface).log( "*** --- ^^^ --- invalid response for digest authentication received from web server received ---^^^--- *** " );
		}

		// ok, message is accepted!
		if( logVectorInterface != null )
		{
			((LogVectorInterface)logVectorInterface).log( "--- vvv --- digest authentication ---vvv---" );
			((LogVectorInterface)logVectorInterface).log( "realm = " + realm );
			((LogVectorInterface)logVectorInterface).log( "domain = " + domain );
			((LogVectorInterface)logVectorInterface).log( "nonce = " + nonce );
			if( opaque != null )
				((LogVectorInterface)logVectorInterface).log( "opaque = " + opaque );
			if( stale != null )
				((LogVectorInterface)logVectorInterface).log( "stale = " + stale );
			((LogVectorInterface)logVectorInterface).log( "algorithm = " + algorithm );
			if( qop != null )
				((LogVectorInterface)logVectorInterface).log( "qop = " + qop );
			((LogVectorInterface)logVectorInterface).log( "--- ^^^ --- digest authentication ---^^^---" );
		}
		// qop can be 'auth' or 'auth-int' -> only auth is supported
		if( qop == null )
			qop = "auth";	// default quality of protection

		// From here realm and nonce are set, the algorithm is MD5 and qop is non-null. A qop other
		// than auth is only logged, not rejected.
		return true;
	}

	/** helper method calculates next nc value
	 @return nc value for next HTTP request */
	private String getNextNcCounter()
	{
		// Incremented before formatting, so the first request after a challenge sends "00000001"
		// and the next "00000002". The value is padded with zeros to 8 characters.
		ncCounter++;
		String s = "" + ncCounter;
		while( s.length() < 8 )
			s = "0" + s;
		return s;
	}

	/** helper method calculates HA1 value
	HA1 = MD5( A1 ) = MD5( username:realm:password )
	 @return HA1 value */
	private static String calcHA1( final String username, final String realm, final String password )
	{
		final String A1 = "" + username + ":" + realm + ":" + password;
		MD5 md5 = new MD5( A1 );
		md5.calc();
		return md5.toString();
	}

	/** helper method calculates HA2 value
	HA2 = MD5( A2 ) = MD5( method:uri )
	 @return HA2 value */
	private static String calcHA2( final String httpMethod /* GET or POST */, final String uri /* example: "/sample_buy3.html" */ )
	{
		final String A2 = "" + httpMethod + ":" + uri;
		MD5 md5 = new MD5( A2 );
		md5.calc();
		return md5.toString();
	}

	/** helper method calculates digest response according to RFC2617:
	1. response = MD5( HA1:nonce:nc:cnonce:qop:HA2 ); HA1 = MD5(A1); A1 = username:realm:password;
	2. HA2 = MD5(A2); A2 = method:uri;
	3. domain: not yet used
	4. opaque: reflect value from server in new request
	5.algorithm: MD5 (requested)
	6. qop: quality of protection value "auth"

	 @return response for digest auth */
	private static String calcDigestResponse( final String HA1, final String nonce, final String nc, final String cnonce, final String qop, final String HA2 )
	{
		final String A3 = HA1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + HA2;
		MD5 md5 = new MD5( A3 );
		md5.calc();
		return md5.toString();
	}

	/** helper method for generating a random value with length=16.
	 @return random value with 16 hex digits */
	private String calcCnonce()
	{
		// A fresh value for every request: the MD5 hex of a random double, cut to its first 16
		// characters.
		MD5 md5 = new MD5( "" + Math.random() );
		md5.calc();
		return md5.toString().substring( 0, 16 );
	}

	/** helper method for generating the response header line for digest authentication
	 @return first header for digest auth. Notice that the nc count is now 1 */
	public String calcFirstDigestRequestHeaderLine( final HttpRequestHeader httpRequestHeader )
	{
		final String HA1 = calcHA1( username, realm, password );
		final String httpMethod = httpRequestHeader.getHttpRequestMethod(); // GET or POST
		// This same uri feeds both HA2 and the uri= field. The server hashes the uri= field, so
		// the two must match.
		final String uri = httpRequestHeader.getParsedUrl().getFile();	// example: "/sample_buy3.html"
		final String HA2 = calcHA2( httpMethod, uri );
		final String nc = getNextNcCounter();			// Notice that if the same URI is requested again without a new nonce, the nc-value MUST be incremented. For this reason, clients should keep the request count for each nonce. -> increment for each subsequent call
		final String cnonce = calcCnonce();	// client-generated random value, 16 hex digits
		// Needs a successful read401DigestResponse first; otherwise realm and nonce are null and
		// go into the hash as the text "null".
		final String response = calcDigestResponse( HA1, nonce, nc, cnonce, qop, HA2 );
		String digestOption = "Digest username=\"" + username + "\", " +
			"realm=\"" + realm + "\", " +
			"nonce=\"" + nonce + "\", " +
			"uri=\"" + uri + "\", " +
			"algorithm=MD5, " +
			"response=\"" + response + "\", " +
			"qop=auth, " +
			"nc=" + nc + ", " +
			"cnonce=\"" + cnonce + "\"";
		if( opaque != null )
			digestOption += ", opaque=\"" + opaque + "\"";

		// Only the first request line sets this flag; calcNextDigestRequestHeaderLine leaves it
		// unchanged.
		digestInitialized = true; // next subsequent request can be called
		return digestOption;
	}

	/** helper method updates DigestContext from HttpResponseHeader */
	public void updateFromResponseHeader( final HttpResponseHeader header )
	{
		// get Authentication-Info Header Field
		// example, update nextnonce -> value is saved in parameter nonce
		// Authentication-Info: rspauth="", cnonce="8bf3547cb6684", qop="auth", nc="00000001", nextnonce="5f8ce97395002493548c82cf6147c725f088657a8"
		String value = header.getHeaderField( "Authentication-Info" );
		if( value == null )
			return;

		// Only nextnonce is taken from Authentication-Info. The next request line then uses it,
		// while ncCounter keeps counting.
		String nextnonce = new KeyValueParser( value ).getValue( "nextnonce" );
		if( nextnonce != null )
			nonce = nextnonce;
	}

	/** helper method for generating the subsequent response header line for digest authentication
	 @return the n. header for digest auth. Notice that the nc count is incremented */
	public String calcNextDigestRequestHeaderLine( final HttpRequestHeader httpRequestHeader )
	{
		// Builds the same line as calcFirstDigestRequestHeaderLine with the next nc and a new
		// cnonce, but does not touch digestInitialized.
		final String HA1 = calcHA1( username, realm, password );
		final String httpMethod = httpRequestHeader.getHttpRequestMethod(); // GET or POST
		final String uri = httpRequestHeader.getParsedUrl().getFile();	// example: "/sample_buy3.html"
		final String HA2 = calcHA2( httpMethod, uri );
		final String nc = getNextNcCounter();			// Notice that if the same URI is requested again without a new nonce, the nc-value MUST be incremented. For this reason, clients should keep the request count for each nonce. -> increment for each subsequent call
		final String cnonce = calcCnonce();	// client-generated random value, 16 hex digits
		final String response = calcDigestResponse( HA1, nonce, nc, cnonce, qop, HA2 );
		String digestOption = "Digest username=\"" + username + "\", " +
			"realm=\"" + realm + "\", " +
			"nonce=\"" + nonce + "\", " +
			"uri=\"" + uri + "\", " +
			"algorithm=MD5, " +
			"response=\"" + response + "\", " +
			"qop=auth, " +
			"nc=" + nc + ", " +
			"cnonce=\"" + cnonce + "\"";
		if( opaque != null )
			digestOption += ", opaque=\"" + opaque + "\"";

		return digestOption;
	}

	/** test method */
	public static void main( String[] args )
	{
		try
		{
			String response = "HTTP/1.1 401 Authorization Required\r\n" + "WWW-Authenticate: Digest realm=\"Access To Private Area\", nonce=\"I5dq+bo2BAA=19a31b4932858aa2fdb10b9a61037f6ddffeac30\", algorithm=MD5, domain=\"/\", qop=\"auth\"\r\n\r\n";
			LogVector lv = new LogVector();
			BufferedInputStream bIn = new BufferedInputStream( new ByteArrayInputStream( response.getBytes() ) );
			HttpResponseHeader rh = new HttpResponseHeader( null, bIn, 0, null, null );
			DigestAuthContext dac = new DigestAuthContext( "exampleuser", "PASSWORD_PLACEHOLDER" );
			if( dac.requiresDigestAuth( rh ) == true )
			{
			}
			dac.read401DigestResponse( rh, lv );
			lv.dumpLog( System.out );
			bIn.close();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}

/* ----------------- end of file ------------------------------ */
