package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * This class implements the Server Side Script tag <!--#DETAIL_REPORT_DISPLAY_WARNINGS ...--> used in the test detail report.<p>
 *
 */
public class DetailReportDisplayWarningsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {


	/**
	 * public default constructor
	 */
	public DetailReportDisplayWarningsSSSI()
	{
	}
	
	
	/**
	 * Executes the SSSI and returns the result.<p>
	 * 
	 * @param initArr The name of the script tag or the parameters
	 * @param request the HTTP request
	 * @param props HTTP server properties
	 * @return The result of the SSSI to be included in the servlet output
	 */
	public String execute(String[] initArr, HttpRequest request, HttpdProperties props) throws Exception
	{
		// Called before any getPerformanceData() access, because the warning count below is read
		// through it.
		executeFirst(initArr, request, props);
			
		int sizeOfWarnings = getPerformanceData().getTestDescription().length;
		
		// nothing to do, return empty
		if (sizeOfWarnings == 0) {
			// With no warnings the tag renders nothing at all, not even the label header row.
			return "";
		}
		
		/*
		 * SSSI script tag parameters with the following default values
		 */
		String label       = "";
		String bgColor     = "#BBBBBB";
		String marginStyle = "";

		// Parameters are positional: index 0 is the label, 1 the header background colour and 2
		// the top margin. Missing entries keep their defaults and extra entries are ignored.
		for (int i=0; i<initArr.length; i++) {
			
			switch(i) {

			case 0:  
				label = initArr[0].trim();
				break;
				
			case 1:  
				bgColor = initArr[1].trim();
				break;
				
			case 2:  
				// For example, "5px" yields style="margin-top: 5px;", which is appended inside the
				// opening table tag.
				marginStyle = " style=\"margin-top: " +initArr[2].trim()+ ";\"";
				break;
			}
		}

		StringBuffer str = new StringBuffer(1024);
		
		// output
		str.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"2\" bgcolor=\"#FFFFFF\""+marginStyle+">");
		str.append("<tr><td bgcolor=\""+bgColor+"\">&#160;<b>"+Lib.htmlToUnicode(label)+"</b>&#160;</td></tr>");
		
		// list all warning messages
		for (int i=0; i<sizeOfWarnings; i++) {
			// Each warning gets its own row in the failure colour.
			str.append("<tr><td bgcolor=\""+ServerImageColor.prxFailure().toString()+"\">&#160;" + Lib.htmlToUnicode(Lib.toHtmlText( getPerformanceData().getTestDescription()[i] )) + "&#160;</td></tr>");
		}
		
		str.append("</table>");
		
		return str.toString();
	}

}
