package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.File;

/**
 * Saves the page scan into the current project directory, in its plainest form: a file name
 * form (action=save&amp;fileName=..), then the path written and a link that loads the file again.
 */
public class PopupPageScannerSaveResultWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<TITLE>PRX: Save Page Scanner Result</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

		String directory = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
		if (directory == null)
			directory = WebAdmin.getMyTestsPath();
		String fileName = request.getParameterString("fileName").trim();
		if (fileName.length() == 0)
			fileName = "PageScannerResult.prxscan";
		String message = "";

		if (WebAdmin.pageScannerThread == null || !WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated())
		{
			message = "[no scan result data]";
		}
		else if (request.getParameterString("action").equalsIgnoreCase("save"))
		{
			if (!PopupDirectoryNavigatorWeblet.isValidFileName(fileName))
				message = "Error: invalid file name";
			else
			{
				File file = new File(directory, fileName);
				WebAdmin.pageScannerThread.saveToFile(file);
				String loadRequest = "/syteto/webadmininterface/PopupPageScannerResultWeblet?action=loadScanFile&selectDir=" + Base64Encoder.encodeForCGI(directory)
						+ "&filePath=" + Base64Encoder.encodeForCGI(file.getPath());
				response.println("<B>Scan result saved to " + Lib.toHtmlText(file.getPath()) + "</B><BR>&nbsp;<BR>");
				response.println("<A HREF=\"" + loadRequest + "\">Load this scan result</A>");
				response.println("</BODY>");
				response.println("</HTML>");
				return;
			}
		}

		response.println("<FORM ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"save\">");
		response.println("<B>Save Scan Result in</B> " + Lib.toHtmlText(directory) + "&nbsp;&nbsp;");
		response.println("<INPUT TYPE=TEXT NAME=\"fileName\" VALUE=\"" + Lib.toHtmlText(fileName) + "\" SIZE=40 MAXLENGTH=128>&nbsp;");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Save\">&nbsp;&nbsp;<FONT COLOR=\"RED\"><B>" + message + "</B></FONT>");
		response.println("</FORM>");
		response.println("</BODY>");
		response.println("</HTML>");
	}
}
