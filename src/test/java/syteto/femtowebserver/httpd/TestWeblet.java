/*
 * Echoes the request method, then each parameter as name=value in the request's name order, then
 * the session id when there is a session. ?fail throws, so the server's error answer can be
 * tested.
 */
package syteto.femtowebserver.httpd;

/**
 * Test page: prints method, parameters and session id; throws on ?fail.
 */
public class TestWeblet implements HttpdWebletInterface{

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception{
		if (request.getParameter("fail") != null){
			throw new IllegalStateException("fail");
		}
		response.print(request.getMethod());
		String[] names = request.getParameterNames();
		for (int i = 0; i < names.length; i++){
			response.print(" " + names[i] + "=" + request.getParameter(names[i]));
		}
		if (request.getSession() != null){
			response.print(" session=" + request.getSession().getId());
		}
	}
}
