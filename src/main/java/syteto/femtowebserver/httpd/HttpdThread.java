/*
 * Serves one accepted connection on its own thread. run builds the request and response on the
 * connection's buffered streams and creates a fresh instance of every configured filter. The
 * request passes through the filters in order, HttpdProcessEngine fills the response, then the
 * response passes through the filters in the same order and is transmitted. A filter may supply an
 * abort response, which is sent instead and ends processing; a failure while creating or running
 * filters sends a 500 error. Every path ends in closeSocket.
 */
package syteto.femtowebserver.httpd;

import syteto.femtowebserver.lib.Stdout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

class HttpdThread extends Thread{

	private HttpdConnection httpdConnection = null;

	private HttpdProperties httpdProperties = null;

	private BufferedInputStream inputStream = null;
	private BufferedOutputStream outputStream = null;

	private HttpRequest httpRequest = null;
	private HttpResponse httpResponse = null;

	/**
	* a server thread
	*
	* @param httpdConnection (all from protocol handshake)
	* @param httpdProperties (implementations, filters, settings)
	* @exception IOException (input/output)
	*/
	HttpdThread(HttpdConnection httpdConnection, HttpdProperties httpdProperties) throws IOException{
		// The streams are wrapped here, so an IOException from the connection prevents the thread
		// from being constructed.
		this.httpdConnection = httpdConnection;
		inputStream = new BufferedInputStream(httpdConnection.getInputStream());
		outputStream = new BufferedOutputStream(httpdConnection.getOutputStream());

		this.httpdProperties = httpdProperties;
	}

	/**
	* process a request
	*/
	@Override
	public void run(){
		try{
			int loadFilterCount = 0;
			HttpdFilter[] filter = null;

			// req header reader
			httpRequest = new HttpRequest(inputStream, httpdConnection.getProtocol(), httpdConnection.getClientAddress(), httpdProperties);

			// res
			httpResponse = new HttpResponse(outputStream, httpdConnection.getClientAddress(), httpdProperties);

			// make sure filters are ready
			loadFilterCount = httpdProperties.getAllFilter().size();

			filter = null;
			// Filters are created anew for each request; class names and argument arrays come from
			// two parallel Vectors read at the same index.
			if (loadFilterCount > 0){
				filter = new HttpdFilter[loadFilterCount];
				for (int i = 0; i < loadFilterCount; i++){
					String classPath = (String)httpdProperties.getAllFilter().elementAt(i);
					String[] args = (String[])httpdProperties.getAllFilterArguments().elementAt(i);
					try {
						HttpdLoadFilter loadFilter = new HttpdLoadFilter(classPath);
						filter[i] = loadFilter.getNewFilter(outputStream, httpdConnection.getClientAddress(), httpdProperties, args);
					} catch (Exception e){
						// If any filter cannot be created, no filter runs. A 500 response is sent
						// and the connection is closed here, so the closeSocket at the end of run
						// is not reached.
						httpResponse.setError(500, "Internal Server Error");
						if (Stdout.getLogStream() != null){
							Stdout.log("# *** 500 Internal Server Error ***");
							Stdout.log("# ", e);
						} else {
							System.out.println("500 Internal Server Error");
							e.printStackTrace();
						}
						httpResponse.transmit();
						closeSocket();
						return;
					}
				}
			}

			// pre filter
			if (loadFilterCount > 0){
				try{
					for (int i = 0; i < loadFilterCount; i++){
						// req
						filter[i].filterRequest(httpRequest, httpResponse);

						// send abort res ?
						HttpResponse tmpHttpResponse = filter[i].getAbortResponse();
						// The first filter with an abort response wins: that response is
						// transmitted instead of httpResponse, and the later filters are skipped.
						if (tmpHttpResponse != null){
							tmpHttpResponse.transmit();
							closeSocket();
							return;
						}
					}
				} catch (Exception e){
					httpResponse.setError(500, "Internal Server Error");
					if (Stdout.getLogStream() != null){
						Stdout.log("# *** 500 Internal Server Error ***");
						Stdout.log("# ", e);
					} else {
						System.out.println("500 Internal Server Error");
						e.printStackTrace();
					}
					httpResponse.transmit();
					closeSocket();
					return;
				}
			}

			// process request
			new HttpdProcessEngine(httpRequest, httpResponse, httpdProperties).execute();

			// post filter
			if (loadFilterCount > 0){
				try{
					// Response filters run in the same order as the request filters, not reversed.
					for (int i = 0; i < loadFilterCount; i++){
						// res
						filter[i].filterResponse(httpRequest, httpResponse);

						// send abort res ?
						HttpResponse tmpHttpResponse = filter[i].getAbortResponse();
						if (tmpHttpResponse != null){
							tmpHttpResponse.transmit();
							closeSocket();
							return;
						}
					}
				} catch (Exception e){
					httpResponse.setError(500, "Internal Server Error");
					if (Stdout.getLogStream() != null){
						Stdout.log("# *** 500 Internal Server Error ***");
						Stdout.log("# ", e);
					} else {
						System.out.println("500 Internal Server Error");
						e.printStackTrace();
					}
					httpResponse.transmit();
					closeSocket();
					return;
				}
			}

			// transmit response header and body
			httpResponse.transmit();
		} catch(InterruptedIOException iioe){
			// This catch must come before the IOException one because InterruptedIOException is
			// its subclass. These handlers only log; no response is sent from them.
			Stdout.log("# *** error: client request aborted: java.io.InterruptedIOException ***");
		} catch(IOException ioe){
			Stdout.log("# *** error: client request aborted - i/o exception ***");
			Stdout.log("# ", ioe);
		} catch(Exception e){
			Stdout.log("# *** error: client request aborted - exception ***");
			Stdout.log("# ", e);
		} catch(Error err){
			// Errors are caught too, so the connection is still closed below.
			Stdout.log("# *** error: client request aborted - error ***");
			Stdout.log("" + err);
		}

		// Reached after a normal transmit or any caught failure; the early returns close the
		// socket themselves.
		closeSocket();
	}

	/**
	* clean close request
	*/
	void closeSocket(){
		// close input ?
		if (httpRequest != null) try {httpRequest.close();} catch(Exception e){}
		// Each close has its own catch, so one failure does not skip the rest; httpRequest is null
		// if its constructor failed. Closing the buffered output stream flushes unsent bytes
		// before the connection itself is closed.
		try {inputStream.close();} catch(Exception e){}

		// close output ?
		try {outputStream.close();} catch(Exception e){}

		// close socket
		try {httpdConnection.closeConnection();} catch(Exception e){}
	}
}
