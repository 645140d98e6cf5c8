package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.WebAdmin;

/**
 * <p>
 * SSSI that inserts the title 
 */
public class DetailReportTitleSSSI implements HttpdSssiInterface
{
  //===========================================================================================  
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    //-------------------------------------------------------------------------
    return Lib.htmlToUnicode (WebAdmin.getWebAdminJavaSetup().reportDetailTitle); 
  } //== execute === execute =========================================================
} //=============== a S S I =============================================================
