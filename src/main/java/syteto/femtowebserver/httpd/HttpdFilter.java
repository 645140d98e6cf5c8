package syteto.femtowebserver.httpd;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Base of the filters added by Httpd.addFilter. A filter is loaded anew for every request; it
 * sees the request before the page runs and the response after it. A filter that calls
 * createAbortResponse() answers with that response instead, and the later filters and the page
 * are skipped.
 */
public abstract class HttpdFilter{

	private BufferedOutputStream clientOutputStream = null;
	private String clientAddress = null;
	private HttpdProperties httpdProperties = null;
	private String[] filterArguments = null;

	/**
	 * Null until createAbortResponse() is called; a non-null value makes the server answer with
	 * it.
	 */
	private HttpResponse abortResponse = null;

	public HttpdFilter(){
	}

	/**
	 * Runs before the page; to answer instead of the page, call createAbortResponse() and fill in
	 * what it returns.
	 */
	public abstract void filterRequest(HttpRequest request, HttpResponse response) throws Exception;

	public abstract void filterResponse(HttpRequest request, HttpResponse response) throws Exception;

	/**
	* @return the response to send instead, or null to go on
	*/
	public HttpResponse getAbortResponse(){
		return abortResponse;
	}

	/**
	* makes the response that is sent instead of the normal one; the filter fills it in
	*/
	protected HttpResponse createAbortResponse() throws IOException{
		// Uses the client stream, address and properties from the package-private setters; before
		// they are set, those are null.
		abortResponse = new HttpResponse(clientOutputStream, clientAddress, httpdProperties);
		return abortResponse;
	}

	protected HttpdProperties getHttpdProperties(){
		return httpdProperties;
	}

	/**
	* @return the arguments given to Httpd.addFilter, an empty array if none
	*/
	protected String[] getFilterArguments(){
		return filterArguments;
	}

	/**
	 * Package-private, so only classes of this package fill in the filter's context.
	 */
	void setClientOutputStream(BufferedOutputStream clientOutputStream){
		this.clientOutputStream = clientOutputStream;
	}

	void setClientAddress(String clientAddress){
		this.clientAddress = clientAddress;
	}

	void setHttpdProperties(HttpdProperties httpdProperties){
		this.httpdProperties = httpdProperties;
	}

	void setFilterArguments(String[] filterArguments){
		this.filterArguments = filterArguments;
	}
}
