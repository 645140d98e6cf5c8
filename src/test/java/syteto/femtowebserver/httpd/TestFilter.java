package syteto.femtowebserver.httpd;

/**
 * Test filter: answers 403 on ?deny, else marks the response with a header field.
 */
public class TestFilter extends HttpdFilter{

	public void filterRequest(HttpRequest request, HttpResponse response) throws Exception{
		if (request.getParameter("deny") != null){
			// The abort response replaces the weblet's, so a denied request never reaches it.
			createAbortResponse().setError(403, "Denied By Filter");
		}
	}

	public void filterResponse(HttpRequest request, HttpResponse response) throws Exception{
		// Runs on every response that passed; the first filter argument is the header value.
		response.setAdditionalHeaderField("X-Filtered", getFilterArguments()[0]);
	}
}
