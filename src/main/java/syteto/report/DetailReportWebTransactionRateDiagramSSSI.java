package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

/**
 * <p>
 * SSSI that prints the diagram image with 
 * the web transaction rate
 */
public class DetailReportWebTransactionRateDiagramSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //----------------- get the optional parameter of the URL:----------------------------
	int  Param_Width  = -1;
	int  Param_Height = -1;
	//----------------------------------------
	for (int i = 0; i < Params.length; i++) {
      switch (i) {
        // Only the first two parameters are read. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException before executeFirst runs.
        case 0: Param_Width  = Integer.valueOf (Params[i]); break;
        case 1: Param_Height = Integer.valueOf (Params[i]); break;
      }
	}
    //----------------- get the values from the super class ----------------------------	
    executeFirst (Params,httpRequest,httpdProperties);
    //----------------------------------------------------------------------------------
    StringBuffer sb = new StringBuffer(256);
    //----------------------------------------------------------------------------------
    String Weblet  = "/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet?key_0="+getKey();
    // Width and height are written only when both are given; otherwise the image keeps its own
    // size. An explicit "-1" counts as not given.
    if ((Param_Width == -1) || (Param_Height == -1)) {
      sb.append ("<img src=\"" + Weblet + "\" alt=\"\" />");
    }
    else {
      sb.append ("<img src=\"" + Weblet + "\" width=\""+Param_Width+"\" height=\""+Param_Height+"\" alt=\"\" />");
    }
    return sb.toString(); //--- return the created html-text
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
