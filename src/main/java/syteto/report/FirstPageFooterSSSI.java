package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.WebAdmin;

/**
 * <p>
 * SSSI that prints the footer of the first page with the version filled in.
 */
public class FirstPageFooterSSSI implements HttpdSssiInterface
{
  //===========================================================================================	
  public String execute (String[] Params, HttpRequest httpRequest, HttpdProperties httpdProperties) throws Exception
  {
    // The "{$prxVersion}" placeholder in the configured footer is replaced with the fixed version
    // text first. htmlToUnicode then converts the whole result.
    return Lib.htmlToUnicode (
        Lib.replaceTextPattern (
        WebAdmin.getWebAdminJavaSetup().reportFirstPageFooter
        , "{$prxVersion}", "V4.2-A",0)
    );
  } //== execute === execute =========================================================	
} //=============== a S S I =============================================================
