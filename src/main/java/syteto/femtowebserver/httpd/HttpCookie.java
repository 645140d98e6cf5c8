/*
 * The permanent form reuses the transient form and appends a max-age, so both forms share their
 * name, path and secure parts.
 */
package syteto.femtowebserver.httpd;

/**
 * Builds the values of Set-Cookie header fields.
 */
class HttpCookie{

	static String makeTransientResponseCookie(String cookieName, String cookieValue, String cookiePath, boolean forceSSL){
		// For example, name "s", value "1", path "/" and forceSSL true give "s=1; path=/; secure".
		return cookieName + "=" + cookieValue + "; path=" + cookiePath + (forceSSL ? "; secure" : "");
	}

	static String makePermanentResponseCookie(String cookieName, String cookieValue, String cookiePath, int cookieMaxAge, boolean forceSSL){
		// The max-age is in seconds and comes after any secure flag, e.g. "s=1; path=/; secure;
		// max-age=3600".
		return makeTransientResponseCookie(cookieName, cookieValue, cookiePath, forceSSL) + "; max-age=" + cookieMaxAge;
	}
}
