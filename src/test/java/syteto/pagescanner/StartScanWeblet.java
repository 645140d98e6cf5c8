/*
 * Builds scan input from the request's parameters, stores a new PageScannerThread in the static
 * WebAdmin.pageScannerThread field, starts it and answers "started" without waiting for the scan
 * to finish.
 */
package syteto.pagescanner;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.webadmininterface.WebAdmin;

/**
 * Starts a scan as PopupPageScannerWeblet does after its licence check (test only).
 */
public class StartScanWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		PageScannerGuiInputData input = new PageScannerGuiInputData();
		input.applyInputData(request);
		// The thread is stored in the shared field before start, so the field already refers to it
		// while it runs.
		WebAdmin.pageScannerThread = new PageScannerThread(input);
		WebAdmin.pageScannerThread.start();
		response.println("started");
	}
}
