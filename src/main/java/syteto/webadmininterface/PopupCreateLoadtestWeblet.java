/*
 * Renders a two-step popup dialog that turns the recorded session into a generated load test
 * program. The first step runs when the action is empty or "retry" and shows an option form. On
 * the first launch the form is filled from values kept in the shared WebAdminHashtable, from the
 * data dump info and from the recorded display list. The "createProgram" step checks the
 * classname, saves every option back into WebAdminHashtable for the next launch, and builds
 * download, display and save links that carry the options as query parameters. Each page is
 * written with htmlHeader and htmlFooter as a pair: the header leaves a table cell open and the
 * footer closes it.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/////////////////////////////////////////////////////////////////////////////////////
// Generate Load Test Program / Execute Load Test over HTTP Proxy Server
/////////////////////////////////////////////////////////////////////////////////////
public class PopupCreateLoadtestWeblet implements HttpdWebletInterface
  {
  private static String IMG_WHITE = "/syteto/webadmininterface/htdocs/FFFFFF.gif";
  /**
   * Image paths served from the admin interface's htdocs directory; IMG_TRANSP is used throughout
   * as a spacer whose WIDTH and HEIGHT attributes set cell sizes and gaps.
   */
  private static String IMG_TRANSP = "/syteto/webadmininterface/htdocs/XXXXXX.gif";
  private static String IMG_BLACK = "/syteto/webadmininterface/htdocs/000000.gif";
  private static String ARROW_BLUE_LEFT = "/syteto/webadmininterface/htdocs/arrowBlueLeft.gif";
  private static String ARROW_BLUE_WHITE_BLINK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlueWhiteBlinkRight.gif";
  private static String ZEBRA_LOGO = "/syteto/webadmininterface/htdocs/ZebraLogoFischerBlack.gif";

  /**
   * Reads every dialog option from the request first, so both steps share the same variables, then
   * branches on the action parameter. The empty and "retry" actions and "createProgram" each write
   * a full page and return; any other action falls through to a parameter listing.
   */
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties properties) throws Exception
    {
    Key key = ProxySnifferSettings.key;
    // Without a license key the page shows only an error, and it returns before any parameter is
    // read or any admin connection is made.
    if(key == null)
      {
      // Passing a null key makes htmlHeader skip the edition label. Passing a null previousUrl
      // leaves out the Back icon.
      htmlHeader(httpRequest,httpResponse,null,null);
      httpResponse.println("<B>Invalid GUI License Key</B>");
      htmlFooter(httpResponse);
      return;
      }
    // An empty action marks the first launch of the dialog. "retry" comes from the Back links
    // built in the second step, and "createProgram" comes from the hidden field of the first-step
    // form.
    String action = httpRequest.getParameterString("action");

    // The classname is trimmed here, so leading or trailing blanks never reach the later token
    // split or validation.
    String classname = httpRequest.getParameterString("classname").trim();
    int selectContentTest = httpRequest.getParameterAsInt("selectContentTest");
    // Throughout this method a value of -1 from getParameterAsInt is treated as "not given" and
    // replaced by a default. Here 0 selects the first content test option, the heuristic check.
    if(selectContentTest == -1) selectContentTest = 0;
    int selectCharEncoding = httpRequest.getParameterAsInt("selectCharEncoding");
    // The default of 2 matches the ISO-8859-1 option in the character encoding select written
    // further down.
    if(selectCharEncoding == -1) selectCharEncoding = 2;

    // authentication options
    boolean useBasicAuthFile = httpRequest.getParameterAsInt("useBasicAuthFile") == 1;
    // Checkbox flags count as set only when the parameter equals 1, so an absent parameter and any
    // other value both read as false.
    boolean addDigestSupport = httpRequest.getParameterAsInt("addDigestSupport") == 1;
    int digestSupportOption = httpRequest.getParameterAsInt("digestSupportOption");
    // The default of 1 selects the radio button for the common digest username and password. Value
    // 2 stands for the per-user input file.
    if(digestSupportOption == -1) digestSupportOption = 1;
    String digestUsername = httpRequest.getParameterString("digestUsername").trim();
    String digestPassword = httpRequest.getParameterString("digestPassword").trim();
    boolean addNTLMsupport = httpRequest.getParameterAsInt("addNTLMsupport") == 1;
    // This value keeps -1 when it is not given. In that case neither NTLM option is marked
    // SELECTED, and the browser shows the first option, the common account.
    int ntlmSupportOption = httpRequest.getParameterAsInt("ntlmSupportOption");
    boolean addPKCS12support = httpRequest.getParameterAsInt("addPKCS12support") == 1;
    // This value can stay -1 here. The first step changes it to 1 only when an SSL-enabled key
    // finds an active PKCS#12 item.
    int pkcs12SupportOption = httpRequest.getParameterAsInt("pkcs12SupportOption");

    // http options
    boolean useNextProxyConfig = httpRequest.getParameterAsInt("useNextProxyConfig") == 1;
    int selectHttpProtocolVersion = httpRequest.getParameterAsInt("selectHttpProtocolVersion");
    // The default of 1 matches the HTTP/1.1 option. Value 0 is HTTP/1.0.
    if(selectHttpProtocolVersion == -1) selectHttpProtocolVersion = 1;
    boolean allowKeepAlive = httpRequest.getParameterAsInt("allowKeepAlive") == 1;
    boolean stripReferer = httpRequest.getParameterAsInt("stripReferer") == 1;
    boolean acceptAll = httpRequest.getParameterAsInt("acceptAll") == 1;
    // An unchecked checkbox is not submitted at all, so on a later submit a missing flag must mean
    // "off". Only on the first launch, when there is no action, are these three flags forced on as
    // dialog defaults.
    if(action.equalsIgnoreCase("")) // default settings for launching dialog
      {
      allowKeepAlive = true;
      stripReferer = true;
      acceptAll = true;
      }
    // code structure model: 1 = small, 2 = large
    int codeStructureModel = httpRequest.getParameterAsInt("codeStructureModel");
    // When the request carries no valid model (1 = small, 2 = large), the model is derived from
    // the recorded display list. The derived value is stored in WebAdminHashtable.
    if(codeStructureModel != 1 && codeStructureModel != 2)
      {
      DisplayListCache displayListCache = new DisplayListCache();
      displayListCache.getFromSession(httpRequest);
      int itemListSize = displayListCache.getItemListSize();
      // This threshold is on the total item count. For example, 150 items start as small (1), and
      // 300 items become large (2).
      if(itemListSize < 220)
        codeStructureModel = 1;
      else
        codeStructureModel = 2;

      // A small model is kept only if no single page has more URL calls than
      // ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE.
      if(codeStructureModel == 1)
        {
        int maxUrlCalls = 0;
        int urlCalls = 0;
        // Walks every page break, counts the URLs that belong to that page, and keeps the largest
        // count. For example, pages with 12, 40 and 7 URLs give maxUrlCalls = 40.
        DisplayListCacheItem itemPageBreaks[] = displayListCache.getItemListPageBreaks();
        for(int i=0; i<itemPageBreaks.length; i++)
          {
          DisplayListCacheItem pageProxyDataRecords[] = displayListCache.getUrlsOfPage(itemPageBreaks[i].getProxyDataRecord().getId());
          urlCalls = pageProxyDataRecords.length;
          if(urlCalls > maxUrlCalls) maxUrlCalls = urlCalls;
          }
        if(maxUrlCalls > ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE)
          codeStructureModel = 2;
        }
      WebAdminHashtable.setAttribute("createLoadtestCodeStructureModel",new Integer(codeStructureModel));
      }

    String testDescription = httpRequest.getParameterString("testDescription").trim();
    // On the first launch, every option saved by a successful second step is restored from
    // WebAdminHashtable. Each key overrides the request value only when present, so before any
    // saved run the defaults above stay in force.
    if(action.equalsIgnoreCase(""))
      {
      // The classname is not among the restored keys. It comes only from the request or from the
      // dump filename below.
      String tmpStr = null; Integer tmpInt; Boolean tmpBool;

      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestSelectContentTest");
      if(tmpInt != null) selectContentTest = tmpInt.intValue();
      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestSelectCharEncoding");
      if(tmpInt != null) selectCharEncoding = tmpInt.intValue();

      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestUseBasicAuthFile");
      if(tmpBool != null) useBasicAuthFile = tmpBool.booleanValue();

      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestAddDigestSupport");
      if(tmpBool != null) addDigestSupport = tmpBool.booleanValue();
      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestDigestSupportOption");
      if(tmpInt != null) digestSupportOption = tmpInt.intValue();
      tmpStr = (String)WebAdminHashtable.getAttribute("createLoadtestDigestUsername");
      if(tmpStr != null) digestUsername = new String(tmpStr);
      tmpStr = (String)WebAdminHashtable.getAttribute("createLoadtestDigestPassword");
      if(tmpStr != null) digestPassword = new String(tmpStr);

      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestAddNTLMsupport");
      if(tmpBool != null) addNTLMsupport = tmpBool.booleanValue();
      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestNtlmSupportOption");
      if(tmpInt != null) ntlmSupportOption = tmpInt.intValue();

      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestAddPKCS12support");
      if(tmpBool != null) addPKCS12support = tmpBool.booleanValue();
      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestPkcs12SupportOption");
      if(tmpInt != null) pkcs12SupportOption = tmpInt.intValue();

      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestUseNextProxyConfig");
      if(tmpBool != null) useNextProxyConfig = tmpBool.booleanValue();
      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestSelectHttpProtocolVersion");
      if(tmpInt != null) selectHttpProtocolVersion = tmpInt.intValue();

      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestAllowKeepAlive");
      if(tmpBool != null) allowKeepAlive = tmpBool.booleanValue();
      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestStripReferer");
      if(tmpBool != null) stripReferer = tmpBool.booleanValue();
      tmpBool = (Boolean)WebAdminHashtable.getAttribute("createLoadtestAcceptAll");
      if(tmpBool != null) acceptAll = tmpBool.booleanValue();

      tmpInt = (Integer)WebAdminHashtable.getAttribute("createLoadtestCodeStructureModel");
      if(tmpInt != null) codeStructureModel = tmpInt.intValue();

      tmpStr = (String)WebAdminHashtable.getAttribute("createLoadtestTestDescription");
      if(tmpStr != null) testDescription = new String(tmpStr);

      // Empty fields are filled from the current data dump: the classname from its filename, and
      // the description from its comment. A field the user already gave is left as it is.
      if(classname.length() == 0 || testDescription.length() == 0)
        {
        ProxyDataDumpInfo ddInfo = WebAdmin.getProxyDataDumpInfo();
        if(classname.length() == 0)
          {
          if(ddInfo.getFilename() != null)
            {
            classname = new String(ddInfo.getFilename());
            // Only a ".prxdat" ending is cut, at the last dot. For example, "session1.prxdat"
            // becomes "session1". A name like "a.b.prxdat" becomes "a.b", and the second step
            // later keeps only "a".
            if(classname.endsWith(".prxdat"))
              {
              classname = classname.substring(0,classname.lastIndexOf("."));
              }
            }
          }
        if(testDescription.length() == 0)
          {
          if(ddInfo.getComment() != null)
            {
            testDescription = new String(ddInfo.getComment());
            }
          }
        }
      }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // 1st step - enter classname and create code
    if(action.equalsIgnoreCase("") || action.equalsIgnoreCase("retry"))
      {
      // The proxy admin connection is opened with WebAdmin.adminHost and adminPort on every call,
      // but it is queried only in this first-step branch. The proxy and NTLM settings decide
      // whether their captions get a help arrow.
      NextProxyConfig nextProxyConfig = proxyAdminNetCmd.getProxyRecorderSettings().getNextProxyConfig();
      NtlmConfig ntlmConfig = proxyAdminNetCmd.getNtlmAuthentication();

      // pkcs12Container stays null unless the key is SSL-enabled. It may be dereferenced only
      // inside later blocks that test key.isSslEnabled() again.
      PKCS12Container pkcs12Container = null;
      if(key.isSslEnabled())
        {
        pkcs12Container = proxyAdminNetCmd.getPkcs12Container();
        // When an active client certificate exists and no option was given, the common certificate
        // option is preselected.
        if(pkcs12Container.hasActiveItem()) // delivers a valid PKCS#12 item ?
          {
          if(pkcs12SupportOption == -1) pkcs12SupportOption = 1;
          }
        }

      // The first step gets no previousUrl, so its header shows Help, Project Navigator, Refresh
      // and Close, with no Back icon.
      htmlHeader(httpRequest,httpResponse,key,null);

      // The form submits by GET to the same weblet. The hidden action field sends the user into
      // the "createProgram" step.
      httpResponse.println("<FORM NAME=\"generateForm\" style=\"display: inline\" ACTION=\""+ httpRequest.getRequestFile() + "\" METHOD=\"GET\">");
      httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"createProgram\">");

      // An outer one-cell table with BORDER=1 draws the frame, and the inner table holds the rows.
      // The same pattern is repeated for each option group below.
      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD>"); // border

      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0>"); // content

      // prepare infos for display
      DisplayListCache displayListCache = new DisplayListCache();
      // The display list is read from the session to build the headline summary of what will be
      // turned into code.
      displayListCache.getFromSession(httpRequest);
      int itemListSize = displayListCache.getItemListSize();
      // Counts get a plural "s" unless they are exactly 1. For example, 1 gives "1 Item", and 0 or
      // 5 give "0 Items" or "5 Items".
      String str = ""+itemListSize+" Item";
      if(itemListSize != 1) str+="s";
      String selected = str;
      int itemListSizePages = displayListCache.getItemListPageBreakCount();
      String selectedPages = ""+itemListSizePages+" Page";
      if(itemListSizePages != 1) selectedPages+="s";
      int itemListHttpDataRecords = displayListCache.getItemListHttpDataCount();
      String numHttpDataRecords = ""+itemListHttpDataRecords;
      // The request label reads "HTTP/S Request" for SSL-enabled keys. Both the request and the
      // response words get a plural, so 3 records give "3 HTTP Requests/Responses".
      String selectedHttpData = "";
      if(!key.isSslEnabled())
        {
        selectedHttpData = numHttpDataRecords + " HTTP Request";
        }
      else
        {
        selectedHttpData = numHttpDataRecords + " HTTP/S Request";
        }
      if(itemListHttpDataRecords != 1) selectedHttpData+="s";
      String selectedHttpData2 = selectedHttpData + "/Response";
      if(itemListHttpDataRecords != 1) selectedHttpData2+="s";
      // With zero recorded HTTP records, a red warning is appended to the headline. Generation is
      // still not blocked here.
      if(itemListHttpDataRecords == 0)
        selectedHttpData2+=":&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\"><B style=\"text-decoration:blink\">Warning: No Data Recorded !</B></FONT>";

      httpResponse.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
      httpResponse.println("<TD NOWRAP COLSPAN=4 HEIGHT=22>&nbsp;<B>Load Test Program</B> - "+selected+" selected:&nbsp;&nbsp;"+selectedPages+" - "+selectedHttpData2+"</TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP COLSPAN=4><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");
      httpResponse.println("</TR>");

      // classname
      httpResponse.println("<TR>");
      // The classname caption always passes true as its active flag, so it always shows the red
      // arrow that opens the help anchor "helpJavaClassName".
      httpResponse.println("<TD NOWRAP>"+ captionText("<B>Java&trade; Classname:</B>&nbsp;<FONT COLOR=RED>*</FONT>",true,"Enter Name of Load Test Program","helpJavaClassName") +"</TD>");
      // The value is HTML-escaped with Lib.toHtmlText so that quotes in a prefilled name cannot
      // break the VALUE attribute. MAXLENGTH limits browser input to 24 characters.
      httpResponse.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"classname\" VALUE=\""+ Lib.toHtmlText(classname) +"\" SIZE=24 MAXLENGTH=24></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>Java&trade; Code Model:</B></TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT>");
      httpResponse.println("&nbsp;<SELECT NAME=\"codeStructureModel\" SIZE=1>");
      // The selected helper adds " SELECTED" only to the option that matches the current value.
      httpResponse.println("<OPTION VALUE=\"1\""+selected(codeStructureModel == 1)+">small</OPTION>");
      httpResponse.println("<OPTION VALUE=\"2\""+selected(codeStructureModel == 2)+">large</OPTION>");
      httpResponse.println("</SELECT>&nbsp;&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      // select content test of recorded session, response time check, character encoding
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Content Test Algorithm:</B></TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=3>");
      httpResponse.println("&nbsp;<SELECT NAME=\"selectContentTest\" SIZE=1>");
      // Option values 0, 1 and 2 are the selectContentTest codes. The second step passes the
      // chosen code on to the review iframe and the download URL.
      httpResponse.println("<OPTION VALUE=\"0\""+selected(selectContentTest == 0)+">[+]&nbsp;&nbsp;&nbsp;apply (heuristic) methods from recorded session to check received content</OPTION>");
      httpResponse.println("<OPTION VALUE=\"1\""+selected(selectContentTest == 1)+">[&plusmn;]&nbsp;&nbsp;&nbsp;compare received content of all URL calls with recorded size (+/- 5%)</OPTION>");
      httpResponse.println("<OPTION VALUE=\"2\""+selected(selectContentTest == 2)+">[&#150;]&nbsp;&nbsp;&nbsp;none - response content test disabled</OPTION>");
      httpResponse.println("</SELECT>&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Character Encoding:</B></TD>");
      // print is used without a newline so the whole select stays on one line, and the println
      // below closes it.
      httpResponse.print("<TD NOWRAP COLSPAN=3>&nbsp;<SELECT NAME=\"selectCharEncoding\">"
        + "<OPTION VALUE=\"1\""+ selected(selectCharEncoding == 1) +">OS Default</OPTION>"
        + "<OPTION VALUE=\"2\""+ selected(selectCharEncoding == 2) +">ISO-8859-1</OPTION>"
        + "<OPTION VALUE=\"3\""+ selected(selectCharEncoding == 3) +">UTF-8</OPTION>"
        );
      httpResponse.println("</SELECT></TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR><TD COLSPAN=4 NOWRAP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=4><BR>&nbsp;<FONT COLOR=RED>* required:</FONT>&nbsp;&nbsp;<I>specify a \"simple\" classname for the load test program, with no path and no file extension.</TD></TR>");
      httpResponse.println("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=180 HEIGHT=1></TD><TD COLSPAN=3><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");
      httpResponse.println("</TABLE>"); // content
      httpResponse.println("</TD></TR></TABLE>"); // border
      httpResponse.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=16><BR>");

      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD>"); // border
      httpResponse.println("<TABLE CELLSPACING=1 CELLPADDING=2 BORDER=0>"); // content

      httpResponse.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
      httpResponse.println("<TD NOWRAP COLSPAN=4>&nbsp;<B>HTTP Protocol Options</B></TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>HTTP Protocol Version:</B></TD>");
      httpResponse.println("<TD NOWRAP>");
      // Changing the version calls noNtlmForHttp10 from htmlHeader. Choosing 1.0 unchecks NTLM and
      // keep-alive, and choosing 1.1 checks keep-alive again.
      httpResponse.println("&nbsp;<SELECT NAME=\"selectHttpProtocolVersion\" SIZE=1 onChange=\"noNtlmForHttp10()\">");
      httpResponse.println("<OPTION VALUE=\"0\""+selected(selectHttpProtocolVersion == 0)+">1.0</OPTION>");
      httpResponse.println("<OPTION VALUE=\"1\""+selected(selectHttpProtocolVersion == 1)+">1.1</OPTION>");
      httpResponse.println("</SELECT>");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><B>Allow Keep-Alive:</B></TD>");
      httpResponse.println("<TD NOWRAP>");
      // Clicking the checkbox calls noNtlmForNoKeepAlive. Turning keep-alive off also unchecks
      // NTLM, and turning it on forces version 1.1.
      httpResponse.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"allowKeepAlive\" VALUE=\"1\""+checked(allowKeepAlive)+" onClick=\"noNtlmForNoKeepAlive()\">");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Strip Referer Header Field:</B></TD>");
      httpResponse.println("<TD NOWRAP>");
      httpResponse.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"stripReferer\" VALUE=\"1\""+checked(stripReferer)+">");
      httpResponse.println("</TD>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT><B>Strip Accept Header Field to */* :</B></TD>");
      httpResponse.println("<TD NOWRAP>");
      httpResponse.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"acceptAll\" VALUE=\"1\""+checked(acceptAll)+">");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      // optional load test over outgoing proxy
      String proxyEnabled = "";
      // This builds the same " CHECKED" text that checked(useNextProxyConfig) would return.
      if(useNextProxyConfig) proxyEnabled = " CHECKED";
      httpResponse.println("<TR>");
      // The active flag reduces to "proxy config active or checkbox set". For example, an inactive
      // config with the box unchecked shows a plain caption with no help arrow. The two branches
      // differ only in the HTTP or HTTP(S) wording.
      if(!key.isSslEnabled())
        httpResponse.println("<TD NOWRAP>"+ captionText("<B>Load Test over HTTP Proxy:</B>",nextProxyConfig.isActive() || (useNextProxyConfig && !nextProxyConfig.isActive()),"Enable Checkbox to Execute Load Test via outgoing Proxy Server","helpLoadTestOverProxy") +"</TD>");
      else
        httpResponse.println("<TD NOWRAP>"+ captionText("<B>Load Test over HTTP(S) Proxy:</B>",nextProxyConfig.isActive() || (useNextProxyConfig && !nextProxyConfig.isActive()),"Enable Checkbox to Execute Load Test via outgoing Proxy Server","helpLoadTestOverProxy") +"</TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=3>");
      httpResponse.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"useNextProxyConfig\" VALUE=\"1\""+proxyEnabled+">");
      httpResponse.print("&nbsp;Apply next proxy configuration from <A HREF=\"javascript:PopupWindowPersonalSettings()\">personal settings</A>&nbsp;");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=180 HEIGHT=1></TD><TD COLSPAN=3><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");
      httpResponse.println("</TABLE>"); // content
      httpResponse.println("</TD></TR></TABLE>"); // border

      httpResponse.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=16><BR>");

      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1><TR><TD>"); // border
      httpResponse.println("<TABLE CELLSPACING=1 CELLPADDING=2 BORDER=0>"); // content

      httpResponse.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
      httpResponse.println("<TD NOWRAP COLSPAN=4 NOWRAP>&nbsp;<B>HTTP / SSL Authentication Options</B>&nbsp;</TD>");
      httpResponse.println("</TR>");

      // Basic authentication
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP>&nbsp;<B>Basic Authentication:</B></TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=3>");
      // The per-user Basic Authentication file is offered as a plain on/off checkbox, with no
      // option value.
      httpResponse.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"useBasicAuthFile\" VALUE=\"1\""+checked(useBasicAuthFile)+">");
      httpResponse.print("&nbsp;Apply individual Basic Authentication per user from input file ("+ "basicauth.txt" +")");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      // Digest authentication
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP VALIGN=TOP><IMG SRC=\"" + IMG_TRANSP +"\" WIDTH=1 HEIGHT=2><BR>&nbsp;<B>Digest Authentication:</B></TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=3><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
      httpResponse.print("<TR>");
      // The digest checkbox turns the feature on, and the radio pair picks its source. Value 2
      // means the per-user file, and value 1 means the common credentials typed into the row
      // below.
      httpResponse.print("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"addDigestSupport\" VALUE=\"1\""+checked(addDigestSupport)+"></TD>");
      httpResponse.print("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"digestSupportOption\" VALUE=\"2\""+checked(digestSupportOption==2)+"></TD>");
      httpResponse.print("<TD NOWRAP COLSPAN=5>Apply individual Digest Authentication per user from input file ("+ "digestauth.txt" +")</TD>");
      httpResponse.print("</TR>");
      httpResponse.print("<TR>");
      httpResponse.print("<TD NOWRAP>&nbsp;</TD>");
      httpResponse.print("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"digestSupportOption\" VALUE=\"1\""+checked(digestSupportOption==1)+"></TD>");
      httpResponse.print("<TD NOWRAP>use common&nbsp;</TD>");
      httpResponse.print("<TD NOWRAP>&nbsp;Username:&nbsp;&nbsp;</TD>");
      // Username and password are HTML-escaped into their VALUE attributes so that a retry shows
      // them again.
      httpResponse.print("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"digestUsername\" VALUE=\"" + Lib.toHtmlText(digestUsername) + "\" SIZE=14 MAXLENGTH=64></TD>");
      httpResponse.print("<TD NOWRAP>&nbsp;Password:&nbsp;</TD>");
      httpResponse.print("<TD NOWRAP><INPUT TYPE=\"PASSWORD\" NAME=\"digestPassword\" VALUE=\"" + Lib.toHtmlText(digestPassword) + "\" SIZE=14 MAXLENGTH=64></TD>");
      httpResponse.print("</TR>");
      httpResponse.println("</TABLE></TD>");
      httpResponse.println("</TR>");

      // NTLM authentication - available in all editions
      httpResponse.println("<TR>");
      // Clicking NTLM calls http11ForNtlm, which forces HTTP/1.1 and keep-alive on, so the form
      // never submits NTLM together with HTTP/1.0 unless scripts are off.
      httpResponse.println("<TD NOWRAP>"+ captionText("<B>NTLM Authentication:</B>",ntlmConfig.isActive() || (addNTLMsupport && !ntlmConfig.isActive()),"Enable Checkbox to use NTLM Authentication in Load Test Program","helpNtlmAuthentication") +"</TD>");
      httpResponse.println("<TD NOWRAP COLSPAN=3>");
      httpResponse.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"addNTLMsupport\" VALUE=\"1\"" + checked(addNTLMsupport) + " onClick=\"http11ForNtlm()\">&nbsp;");
      httpResponse.print("<SELECT NAME=\"ntlmSupportOption\" SIZE=1>");
      httpResponse.print("<OPTION VALUE=\"1\"" + selected(ntlmSupportOption==1) + ">use common NTLM account from personal settings</OPTION>");
      httpResponse.print("<OPTION VALUE=\"2\"" + selected(ntlmSupportOption==2) + ">apply individual NTLM account per user from input file ("+ "ntlmauth.txt" +")</OPTION>");
      httpResponse.print("</SELECT>");
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      // The client certificate row is written only for SSL-enabled keys, which is the same
      // condition under which pkcs12Container was fetched above.
      if(key.isSslEnabled())
        {
        // PKCS#12 configuration - available in Professional Edition
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP>"+ captionText("<B>HTTPS Client Certificates:</B>",pkcs12Container.hasActiveItem() || (addPKCS12support && !pkcs12Container.hasActiveItem()),"Enable Checkbox to use PKCS#12 Client Certificates in Load Test Program","helpClientCertificates") +"</TD>");
        httpResponse.println("<TD NOWRAP COLSPAN=3>");
        httpResponse.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"addPKCS12support\" VALUE=\"1\""+checked(addPKCS12support)+">&nbsp;");
        httpResponse.print("<SELECT NAME=\"pkcs12SupportOption\" SIZE=1>");
        // With an active certificate, both options are offered and the current value is marked.
        // Without one, only the per-user file option exists and it is preselected.
        if(pkcs12Container.hasActiveItem())
          {
          httpResponse.print("<OPTION VALUE=\"1\"" + selected(pkcs12SupportOption==1) + ">use common, active PKCS#12 certificate from personal settings</OPTION>");
          httpResponse.print("<OPTION VALUE=\"2\"" + selected(pkcs12SupportOption==2) + ">apply individual PKCS#12 certificate per user from input file ("+ "pkcs12auth.txt" +")</OPTION>");
          }
        else
          {
          httpResponse.print("<OPTION VALUE=\"2\" SELECTED>apply individual PKCS#12 certificate per user from input file ("+ "pkcs12auth.txt" +")</OPTION>");
          }
        httpResponse.print("</SELECT>");
        }
      else
        {
        // Non-SSL keys get a hidden field fixing the certificate option at 2, so the second step
        // always receives a value.
        httpResponse.print("<INPUT TYPE=HIDDEN NAME=\"pkcs12SupportOption\" VALUE=\"2\">");
        }
      httpResponse.println("</TD>");
      httpResponse.println("</TR>");

      httpResponse.println("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=180 HEIGHT=1></TD><TD COLSPAN=3><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");
      httpResponse.println("</TABLE>"); // content
      httpResponse.println("</TD></TR></TABLE>"); // border

      // OK
      httpResponse.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=20><BR>");
      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>"); // border
      httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=3 BORDER=0>"); // content
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP><B>Program Description:&nbsp;<FONT COLOR=RED>&sup1;</FONT></B></TD>");
      // The description is escaped like the classname and limited to 78 characters by the browser.
      httpResponse.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=TEXT NAME=\"testDescription\" VALUE=\""+ Lib.toHtmlText(testDescription) +"\" SIZE=78 MAXLENGTH=78></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR>");
      // Submitting sends every field, together with the hidden action "createProgram", back to
      // this weblet.
      httpResponse.println("<TD COLSPAN=1 NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD>");
      httpResponse.println("<TD COLSPAN=3 NOWRAP><FONT COLOR=RED>&sup1; recommended:</FONT>&nbsp;&nbsp;<I>will be displayed as hint in Project Navigator</I></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("</TABLE>"); // content
      httpResponse.println("</TD></TR></TABLE>"); // border
      httpResponse.println("</FORM>");

      // focus to first input element
      httpResponse.println("<script type=\"text/javascript\">");
      // The script moves the keyboard focus to the classname field once the page loads.
      httpResponse.println("<!--");
      httpResponse.println("document.generateForm.classname.focus();");
      httpResponse.println("// -->");
      httpResponse.println("</script>");

      // Returning here keeps the first step from falling through to the parameter listing and its
      // extra footer.
      htmlFooter(httpResponse); return;
      }
    // 2nd step - display result
    else if(action.equalsIgnoreCase("createProgram"))
      {
      // Rebuilds a link that reopens the first step with action "retry" and every current option,
      // so Back shows the form as it was submitted. The one-argument URLEncoder.encode uses the
      // platform default charset.
      String previousUrl = httpRequest.getRequest() + "?action=retry"
        + "&classname=" + URLEncoder.encode(classname)
        + "&selectContentTest=" + selectContentTest
        + "&selectCharEncoding=" + selectCharEncoding;
      // Flags are written explicitly as 1 or 0. On a retry the action is not empty, so a 0 or a
      // missing flag both read back as false.
      if(addPKCS12support)
        previousUrl += "&addPKCS12support=1";
      else
        previousUrl += "&addPKCS12support=0";
      // Numeric options are passed through as they are, including -1 when a value was never given.
      previousUrl += "&pkcs12SupportOption="+ pkcs12SupportOption;

      // authentication settings
      if(useBasicAuthFile)
        {
        // Only the set state is sent. A missing useBasicAuthFile already reads back as false.
        previousUrl += "&useBasicAuthFile=1";
        }
      if(addDigestSupport)
        previousUrl += "&addDigestSupport=1";
      else
        previousUrl += "&addDigestSupport=0";
      previousUrl += "&digestSupportOption=" + digestSupportOption;
      // Digest credentials are URL-encoded into the link so that the retry form can refill both
      // text fields.
      previousUrl += "&digestUsername=" + URLEncoder.encode(digestUsername);
      previousUrl += "&digestPassword=" + URLEncoder.encode(digestPassword);
      if(addNTLMsupport)
        previousUrl += "&addNTLMsupport=1";
      else
        previousUrl += "&addNTLMsupport=0";
      previousUrl += "&ntlmSupportOption="+ ntlmSupportOption;

      // outgoing proxy settings
      if(useNextProxyConfig)
        {
        previousUrl += "&useNextProxyConfig=1";
        }
      else
        {
        previousUrl += "&useNextProxyConfig=0";
        }

      // HTTP protocol and header options follow the same 1 or 0 pattern as the authentication
      // flags.
      previousUrl += "&selectHttpProtocolVersion="+ selectHttpProtocolVersion;
      if(allowKeepAlive)
        previousUrl += "&allowKeepAlive=1";
      else
        previousUrl += "&allowKeepAlive=0";
      if(stripReferer)
        previousUrl += "&stripReferer=1";
      else
        previousUrl += "&stripReferer=0";
      if(acceptAll)
        previousUrl += "&acceptAll=1";
      else
        previousUrl += "&acceptAll=0";

      // The resolved code model, including one derived from the item count, goes into the retry
      // link so that it stays fixed after a round trip.
      previousUrl += "&codeStructureModel="+ codeStructureModel;

      previousUrl += "&testDescription="+ URLEncoder.encode(testDescription);

      // The program name is the first token of the classname split on dots. For example,
      // "MyTest.java" gives "MyTest". Because StringTokenizer skips empty tokens, ".java" gives
      // "java", and "..." gives no token, which becomes null.
      String loadTestProgramName = null;
      if(classname.trim().length() == 0) loadTestProgramName = null;
      else
        {
        StringTokenizer stCFName = new StringTokenizer(classname,".");
        if(!stCFName.hasMoreTokens()) loadTestProgramName = null;
        else
          {
          // The token is trimmed, so "My Test" stays as one token with an inner blank and is then
          // rejected by classnameValid.
          loadTestProgramName = stCFName.nextToken().trim();
          if(loadTestProgramName.length() == 0) loadTestProgramName = null;
          }
        }
      // A missing name shows an error page whose header Back icon and two links all return to the
      // prefilled form.
      if(loadTestProgramName == null)
        {
        htmlHeader(httpRequest,httpResponse,key,previousUrl);
        httpResponse.println("&nbsp;<BR>");
        httpResponse.println("<B><FONT COLOR=RED>Error:&nbsp;&nbsp;</FONT>Java&trade; Classname required</B><P>");
        httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=3 BORDER=0><TR>");
        httpResponse.println("<TD><A HREF=\""+ previousUrl +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
        httpResponse.println("<TD>&nbsp;</TD>");
        httpResponse.println("<TD><A HREF=\""+ previousUrl +"\">back to previous menu</A></TD>");
        httpResponse.println("</TR></TABLE>");

        htmlFooter(httpResponse); return;
        }
      // The name must consist only of ASCII letters, digits and underscores, and it must start
      // with a letter. For example, "1Test" and "My-Test" both end up here.
      if(!classnameValid(loadTestProgramName))
        {
        htmlHeader(httpRequest,httpResponse,key,previousUrl);
        httpResponse.println("&nbsp;<BR>");
        // The rejected name is HTML-escaped with Lib.toHtmlText before it is echoed.
        httpResponse.println("<B><FONT COLOR=RED>Error:&nbsp;&nbsp;</FONT>Java&trade; Classname invalid: \""+ Lib.toHtmlText(loadTestProgramName,true) +"\"</B><BR>");
        httpResponse.println("&nbsp;<BR>Valid characters for a classname are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'.<BR>");
        httpResponse.println("The first character must be a letter.<P>");
        httpResponse.println("<TABLE CELLSPACING=0 CELLPADDING=3 BORDER=0><TR>");
        httpResponse.println("<TD><A HREF=\""+ previousUrl +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
        httpResponse.println("<TD>&nbsp;</TD>");
        httpResponse.println("<TD><A HREF=\""+ previousUrl +"\">back to previous menu</A></TD>");
        httpResponse.println("</TR></TABLE>");

        htmlFooter(httpResponse); return;
        }

      // remember current settings for the next call of this dialog
      WebAdminHashtable.setAttribute("createLoadtestSelectContentTest",new Integer(selectContentTest));
      // Options are saved only after the classname passes validation, so a failed attempt never
      // overwrites the values that the next first launch restores.
      WebAdminHashtable.setAttribute("createLoadtestSelectCharEncoding",new Integer(selectCharEncoding));

      WebAdminHashtable.setAttribute("createLoadtestUseBasicAuthFile",new Boolean(useBasicAuthFile));
      WebAdminHashtable.setAttribute("createLoadtestAddDigestSupport",new Boolean(addDigestSupport));
      WebAdminHashtable.setAttribute("createLoadtestDigestSupportOption",new Integer(digestSupportOption));
      WebAdminHashtable.setAttribute("createLoadtestDigestUsername",new String(digestUsername));
      WebAdminHashtable.setAttribute("createLoadtestDigestPassword",new String(digestPassword));
      WebAdminHashtable.setAttribute("createLoadtestAddNTLMsupport",new Boolean(addNTLMsupport));
      WebAdminHashtable.setAttribute("createLoadtestNtlmSupportOption",new Integer(ntlmSupportOption));
      WebAdminHashtable.setAttribute("createLoadtestAddPKCS12support",new Boolean(addPKCS12support));
      WebAdminHashtable.setAttribute("createLoadtestPkcs12SupportOption",new Integer(pkcs12SupportOption));

      WebAdminHashtable.setAttribute("createLoadtestUseNextProxyConfig",new Boolean(useNextProxyConfig));
      WebAdminHashtable.setAttribute("createLoadtestSelectHttpProtocolVersion",new Integer(selectHttpProtocolVersion));
      WebAdminHashtable.setAttribute("createLoadtestAllowKeepAlive",new Boolean(allowKeepAlive));
      WebAdminHashtable.setAttribute("createLoadtestStripReferer",new Boolean(stripReferer));
      WebAdminHashtable.setAttribute("createLoadtestAcceptAll",new Boolean(acceptAll));
      WebAdminHashtable.setAttribute("createLoadtestCodeStructureModel",new Integer(codeStructureModel));
      WebAdminHashtable.setAttribute("createLoadtestTestDescription",new String(testDescription));

      String downloadURL = "";
      // This uses the request's own selectHttpProtocolVersion parameter, turned into text by
      // String.valueOf, rather than the defaulted variable.
      downloadURL += "&selectHttpProtocolVersion=" + URLEncoder.encode(String.valueOf(httpRequest.getParameter("selectHttpProtocolVersion")));
      // Boolean options are appended only when they are set. Numeric options and the encoded
      // credentials and description are always appended.
      if(useNextProxyConfig) downloadURL += "&useNextProxyConfig=1";
      if(allowKeepAlive) downloadURL += "&allowKeepAlive=1";
      if(stripReferer) downloadURL += "&stripReferer=1";
      if(acceptAll) downloadURL += "&acceptAll=1";
      if(useBasicAuthFile)
        {
        downloadURL += "&useBasicAuthFile=1";
        }
      if(addDigestSupport) downloadURL += "&addDigestSupport=1";
      if(addNTLMsupport) downloadURL += "&addNTLMsupport=1";
      if(addPKCS12support) downloadURL += "&addPKCS12support=1";
      downloadURL += "&digestSupportOption=" + digestSupportOption;
      downloadURL += "&digestUsername=" + URLEncoder.encode(digestUsername);
      downloadURL += "&digestPassword=" + URLEncoder.encode(digestPassword);
      downloadURL += "&ntlmSupportOption=" + ntlmSupportOption;
      downloadURL += "&pkcs12SupportOption=" + pkcs12SupportOption;

      downloadURL += "&selectContentTest=" + selectContentTest;
      downloadURL += "&selectCharEncoding=" + selectCharEncoding;
      downloadURL += "&codeStructureModel=" + codeStructureModel;
      downloadURL += "&testDescription=" + URLEncoder.encode(testDescription);

      // The program name is inserted without encoding. It has already passed classnameValid, so it
      // holds only ASCII letters, digits and underscores.
      downloadURL = "/syteto/webadmininterface/DownloadLoadtestWeblet?classname="+ loadTestProgramName + downloadURL;

      // main display
      htmlHeader(httpRequest,httpResponse,key,previousUrl);
      // The result page has a left column holding the directory navigator iframe, a spacer column,
      // and a wide middle column with the download, display, review and save controls.
      httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
      httpResponse.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD COLSPAN=3 HEIGHT=22>&nbsp;&nbsp;<B>Load Test Program <FONT COLOR=RED>" + loadTestProgramName + ".java</FONT> ready to save.</B></TD></TR>");
      httpResponse.println("<TR><TD COLSPAN=3><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=10></TD></TR>");
      httpResponse.println("<TR><TD NOWRAP VALIGN=TOP>");

      // Directory Navigator
      String previousUrlIframe = "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet";

      httpResponse.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3><TR><TD>");
      // The iframe is named PopupStoreDataIframe and loads the small directory tree at a fixed 250
      // by 425 pixels.
      httpResponse.println("<IFRAME SRC=\""+ previousUrlIframe +"\" WIDTH=\""+ 250 +"\" HEIGHT=\""+ 425 +"\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PopupStoreDataIframe\"></IFRAME>");
      httpResponse.println("</TD></TR></TABLE>");

      httpResponse.println("</TD><TD NOWRAP>");
      httpResponse.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=42 HEIGHT=1>");

      httpResponse.println("</TD><TD NOWRAP VALIGN=TOP  WIDTH=100%>"); // MIDDLE
      httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>"); // middle body

      httpResponse.println("<TR><TD COLSPAN=3><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=2></TD></TR>");

      // Download
      httpResponse.println("<TR>");
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+ downloadURL +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileDownload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Download\"></A></TD>");
      httpResponse.println("<TD>&nbsp;&nbsp;</TD>");
      // The display link reuses the download URL with displayOnly=1 added.
      String displayOnlyURL = downloadURL + "&displayOnly=1";
      // The window name adds the current time in milliseconds, so each click opens a fresh window
      // instead of reusing the old one.
      String displayUrl = "javascript:PopupDisplayLoadTestProgramInWebBrowser('"+displayOnlyURL+"','tJavaFile"+System.currentTimeMillis()+"')";
      httpResponse.println("<TD NOWRAP>Display Load Test Program <A HREF=\""+ displayUrl +"\" TITLE=\"Display Load Test Program in Web Browser\">"+ loadTestProgramName + ".java</A></TD>");
      httpResponse.println("</TR>");
      httpResponse.println("<TR><TD COLSPAN=3><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=12></TD></TR>");

      // JavaScript to store data
      previousUrl = "javascript:PopupWindowStoreData()";

      httpResponse.println("<TR><TD COLSPAN=3 WIDTH=100%><TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3 WIDTH=98%><TR><TD><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");

      // Response Verification Summary - Iframe
      previousUrlIframe = "/syteto/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet?selectContentTest=" + selectContentTest;
      // The review iframe gets the chosen content test code, so its summary matches what the
      // generated program will check.
      int heightIframe = 371;

      // previousUrl was changed into the store-data script link only after htmlHeader had already
      // written the retry Back link, so this reuse does not affect the header.
      httpResponse.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Response Verification Summary</B>&nbsp;&nbsp;</TD><TD ALIGN=CENTER><A HREF=\""+ previousUrl +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/saveSession.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Save Recorded Session\"></A></TD></TR>");
      httpResponse.println("<TR><TD COLSPAN=2 WIDTH=100%><IFRAME SRC=\""+ previousUrlIframe +"\" WIDTH=\"100%\" HEIGHT=\""+ heightIframe +"\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"ReviewContentTestIframe\"></IFRAME></TD></TR>");

      httpResponse.println("</TD></TR></TABLE></TABLE></TD></TR>");

      httpResponse.println("</TABLE>");
      httpResponse.println("</TD></TR>");

      // save load test program
      httpResponse.println("<TR><TD NOWRAP COLSPAN=3>");
      httpResponse.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=19><BR>");
      // The store context pairs the target file name "<name>.java" with the download URL, and it
      // is marked for the load test plugin classes before it is serialized.
      DirectoryNavigatorStoreContext directoryNavigatorStoreContext = new DirectoryNavigatorStoreContext(loadTestProgramName + ".java",downloadURL);
      directoryNavigatorStoreContext.setCreateLoadtestPluginClasses();
      // getObjectString turns the context into text for the query string of the directory
      // navigator popup.
      String storeContext = "?action=storeNewFile&context="+ directoryNavigatorStoreContext.getObjectString();
      // onSubmit calls PopupWindowDirectoryNavigatorForm, which returns false. The POST to this
      // weblet is therefore cancelled, and the directory navigator popup opens instead.
      httpResponse.println("<FORM style=\"display: inline\" NAME=\"saveLoadTestForm\" ACTION=\""+ httpRequest.getRequest() + "\" onSubmit=\"return PopupWindowDirectoryNavigatorForm('"+ storeContext +"');\" METHOD=POST>");
      httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
      httpResponse.println("<TD NOWRAP><INPUT NAME=\"saveLoadTestFormSubmit\" TYPE=SUBMIT VALUE=\"Save Load Test Program\"></TD>");
      httpResponse.println("<TD NOWRAP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=24 HEIGHT=1></TD>");
      // The "Overwrite & Compile" checkbox starts checked only when the shared value is 1. The
      // default of -1 leaves it unchecked.
      httpResponse.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"optionSaveAndCompile\" VALUE=\"1\""+ checked(WebAdminHashtable.getInt("PopupCreateLoadtestWeblet-optionSaveAndCompile",-1) == 1) +"></TD>");
      httpResponse.println("<TD NOWRAP>&nbsp;Overwrite &amp; Compile</TD>");
      httpResponse.println("</TR></TABLE>");
      httpResponse.println("</FORM>");
      httpResponse.println("</TD></TR>");

      httpResponse.println("</TABLE>"); // middle body

      // focus to save button
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      // The focus moves to the save button, so pressing Enter starts saving at once.
      httpResponse.println("document.saveLoadTestForm.saveLoadTestFormSubmit.focus();");
      httpResponse.println("// -->");
      httpResponse.println("</script>");

      htmlFooter(httpResponse); return;
      }
    // debug output
    else
      {
      // Any other action lists each request parameter name and value, both HTML-escaped, one per
      // line.
      String enums[] = httpRequest.getParameterNames();
      for(int i=0; i<enums.length; i++)
        {
        // String.valueOf turns a value object into text before escaping.
        httpResponse.println(Lib.toHtmlText(enums[i])+" = "+ Lib.toHtmlText(String.valueOf(httpRequest.getParameter(enums[i]))) +"<BR>");
        }
      }
    // Only the parameter listing reaches this line, because every other branch has already
    // returned.
    htmlFooter(httpResponse);
    }
  ////////////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////////////
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, Key key, String previousUrl) throws IOException
    {
    // Writes the HTML head, the shared JavaScript functions, the icon bar and the left logo
    // column. It ends with an open TD that htmlFooter must close, so each call to this method
    // needs a matching htmlFooter.
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    // The page is declared as ISO-8859-1, and an EXPIRES of 0 tells the browser not to keep it as
    // fresh.
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    if(key != null && !key.isSslEnabled())
      httpResponse.println("<TITLE>PRX: Generate HTTP Load Test Program</TITLE>");
    else
      httpResponse.println("<TITLE>PRX: Generate HTTP(S) Load Test Program</TITLE>");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody, with blue link colors and the current request.
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",httpRequest));

    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    httpResponse.println("window.focus();");

    httpResponse.println("function PopupWindowAboutProxySniffer() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    // The help target depends on the step. PopupHelpWithAnchor is defined only outside
    // "createProgram", which is enough because captionText links to it only from the first-step
    // form.
    if(httpRequest.getParameterString("action").equalsIgnoreCase("createProgram"))
      {
      httpResponse.println("function PopupHelp() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpGenerateLoadTestStep2.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      }
    else
      {
      httpResponse.println("function PopupHelp() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpGenerateLoadtest.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");

      // The anchor name is appended after "#" so that the help page opens at the matching section.
      httpResponse.println("function PopupHelpWithAnchor(anchorName) {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpGenerateLoadtest.html#\" + anchorName, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      }

    httpResponse.println("function PopupNotImplemented() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowPersonalSettings() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1130,height=675,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowDirectoryNavigator() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    // Adds optionSaveAndCompile=1 when the save form's checkbox is set, then opens the directory
    // navigator with the store context.
    httpResponse.println("function PopupWindowDirectoryNavigatorForm(params) {");
    httpResponse.println("if (document.saveLoadTestForm.optionSaveAndCompile.checked)");
    httpResponse.println("  params = params + '&optionSaveAndCompile=1';");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\" + params, \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
    // This popup closes itself 3000 ms after opening the navigator. Returning false cancels the
    // form's own submission.
    httpResponse.println("window.setTimeout(\"window.close()\", 3000);");
    httpResponse.println("return false;");
    httpResponse.println("}");

    // Opens the store-data weblet in the same named window as the directory navigator, so the two
    // replace each other.
    httpResponse.println("function PopupWindowStoreData() {");
    httpResponse.println("  F = window.open(\"/syteto/webadmininterface/PopupStoreDataWeblet\", \"DirectoryNavigator\", \"width=1010,height=620,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("function PopupWindowClose() {");
    // Before closing, focus goes back to the window that opened this popup, if that window still
    // exists.
    httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    httpResponse.println("window.close();");
    httpResponse.println("return false;");
    httpResponse.println("}");

    // NTLM authentication requires HTTP protocol version 1.1 with keep-alive
    httpResponse.println("function http11ForNtlm() {");
    // The three functions below keep NTLM tied to HTTP/1.1 with keep-alive. Checking NTLM sets
    // version 1.1 and keep-alive. Picking 1.0 unchecks NTLM and keep-alive and shows a warning.
    // Unchecking keep-alive unchecks NTLM.
    httpResponse.println("if (document.generateForm.addNTLMsupport.checked == true)");
    httpResponse.println("  {");
    httpResponse.println("  document.generateForm.selectHttpProtocolVersion.value = \"1\";");
    httpResponse.println("  document.generateForm.allowKeepAlive.checked=true;");
    httpResponse.println("  }");
    httpResponse.println("}");
    // These functions work only on the generateForm form, which exists in the first step alone.
    // They are called only from controls in that form.
    httpResponse.println("function noNtlmForHttp10() {");
    httpResponse.println("if (document.generateForm.selectHttpProtocolVersion.value == \"0\")");
    httpResponse.println("  {");
    httpResponse.println("  document.generateForm.addNTLMsupport.checked=false;");
    httpResponse.println("  document.generateForm.allowKeepAlive.checked=false;");
    httpResponse.println("  alert('Warning: executing load tests with HTTP protocol version 1.0 is not recommended.');");
    httpResponse.println("  }");
    httpResponse.println("if (document.generateForm.selectHttpProtocolVersion.value == \"1\")");
    httpResponse.println("  {");
    httpResponse.println("  document.generateForm.allowKeepAlive.checked=true;");
    httpResponse.println("  }");
    httpResponse.println("}");
    // Checking keep-alive again also sets the version back to 1.1.
    httpResponse.println("function noNtlmForNoKeepAlive() {");
    httpResponse.println("if (document.generateForm.allowKeepAlive.checked == false)");
    httpResponse.println("  {");
    httpResponse.println("  document.generateForm.addNTLMsupport.checked=false;");
    httpResponse.println("  }");
    httpResponse.println("if (document.generateForm.allowKeepAlive.checked == true)");
    httpResponse.println("  {");
    httpResponse.println("  document.generateForm.selectHttpProtocolVersion.value = \"1\";");
    httpResponse.println("  }");
    httpResponse.println("}");

    // Opens the generated source in a sized window. The caller supplies a unique target name.
    httpResponse.println("function PopupDisplayLoadTestProgramInWebBrowser(urlOfFile, target) {");
    httpResponse.println("F = window.open(urlOfFile, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");

    httpResponse.println("// -->");
    httpResponse.println("</script>");

    // Header
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    // The logo link opens the about popup defined in the script above.
    httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    httpResponse.println("<TD NOWRAP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    // The banner says HTTP(S) only for a non-null SSL-enabled key.
    if(key != null && key.isSslEnabled())
      httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Generate HTTP(S) Load Test Program</B></FONT></TD>");
    else
      httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Generate HTTP Load Test Program</B></FONT></TD>");
    httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    // navigation icons
    String closeURL = "javascript:PopupWindowClose()";
    // The icon row and the label row below must keep the same cell order: Help, Project Navigator,
    // an optional Back, Refresh and Close, each followed by a spacer.
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=22 HEIGHT=1></TD>");

    String projectNavigatorURL = "javascript:PopupWindowDirectoryNavigator()";
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+ projectNavigatorURL +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=16 HEIGHT=1></TD>");

    // The Back icon appears only when a previousUrl is given, which is the case for every
    // second-step page and error page.
    if(previousUrl != null)
      {
      httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+ previousUrl +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" TITLE=\"Back to Previous Menu\" WIDTH=20 HEIGHT=14 BORDER=0></A></TD>");
      httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");
      }

    String refreshPage = "javascript:location.reload()";
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+ refreshPage +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");

    httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+ closeURL +"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");

    httpResponse.println("</TR>");
    // The spacer row spans 10 columns when the Back pair of cells is present, and 8 columns when
    // it is not.
    if(previousUrl != null)
        {
        httpResponse.println("<TR><TD COLSPAN=10><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=2></TD></TR>");
        }
    else
        {
        httpResponse.println("<TR><TD COLSPAN=8><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=2></TD></TR>");
        }
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=22 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Project<BR>Navigator</FONT></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=16 HEIGHT=1></TD>");
    // The Back label must follow the same condition as the Back icon, or the labels shift under
    // the wrong icons.
    if(previousUrl != null)
    {
    httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Back</FONT></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");
    }
    httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Refresh</FONT></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    httpResponse.println("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");

    httpResponse.println("</TD>");
    httpResponse.println("</TR></TABLE>");

    httpResponse.println("<HR SIZE=1>");

    // Body
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 HEIGHT=85% WIDTH=100%><TR>");
    httpResponse.println("<TD NOWRAP VALIGN=TOP BGCOLOR=\"#000000\" WIDTH=150><CENTER>");
    httpResponse.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=10><BR>");
    httpResponse.println("<IMG SRC=\""+ ZEBRA_LOGO +"\" WIDTH=141 HEIGHT=119 BORDER=0>");
    httpResponse.println("<BR><IMG SRC=\""+ IMG_BLACK +"\" WIDTH=1 HEIGHT=9><BR>");
    // Without a key no edition label is written. Otherwise the label is chosen in this order: demo
    // first, then non-SSL, then SSL-enabled.
    if(key != null)
      {
      if(key.isOnlyDemo())
        {
        httpResponse.println("<FONT COLOR=\"#FFCC33\">Proxy Sniffer<BR>Free Edition</FONT><BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=8>");
        }
      else
        {
        if(!key.isSslEnabled())
          httpResponse.println("<FONT COLOR=\"#FFCC33\">Proxy Sniffer<BR>Enhanced Edition</FONT><BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=8>");
        else
          httpResponse.println("<FONT COLOR=\"#FFCC33\">Proxy Sniffer<BR>Professional Edition</FONT><BR><IMG SRC=\""+IMG_BLACK+"\" WIDTH=1 HEIGHT=8>");
        }
      }
    httpResponse.println("</CENTER></TD>");
    httpResponse.println("<TD><IMG SRC=\""+ IMG_TRANSP +"\" WIDTH=20 HEIGHT=1></TD>");
    httpResponse.println("<TD VALIGN=TOP>");
    }
  ////////////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////////////
  private void htmlFooter(HttpResponse httpResponse)
    {
    // Closes the content cell, row and table opened at the end of htmlHeader, then the BODY and
    // HTML elements.
    httpResponse.println("</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
    }
  ///////////////////////////////////////////////////////////////////////////////////


  ///////////////////////////////////////////////////////////////////////////////////
  // returns caption text, with optional title and anchor (for online help)
  private String captionText(String caption, boolean activeFlag, String titleStr, String anchor)
    {
    // An inactive caption is returned as plain text with a leading non-breaking space, with no
    // arrow and no link.
    if(!activeFlag) return "&nbsp;"+ caption;
    String classNameDisplayInfo = "";
    // A non-blank title becomes a tooltip on the arrow image, after trimming.
    if(titleStr != null && titleStr.trim().length() > 0)
      classNameDisplayInfo = " TITLE=\""+ titleStr.trim() + "\"";
    String startHyperlink = "", endHyperlink = "";
    // A non-blank anchor wraps the arrow in a link to PopupHelpWithAnchor. The anchor text is
    // placed inside the JavaScript string as it is.
    if(anchor != null && anchor.trim().length() > 0) // make hyperlink to online help
      {
      startHyperlink = "<A HREF=\"javascript:PopupHelpWithAnchor('"+ anchor + "')\">";
      endHyperlink = "</A>";
      }
    // The active caption is built as a one-row table: a space, the caption, a space, the arrow
    // image (linked when an anchor is given), and a closing space.
    StringBuffer sb = new StringBuffer();
    sb.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    sb.append("<TD NOWRAP>&nbsp;</TD>");
    sb.append("<TD NOWRAP>"+ caption +"</TD>");
    sb.append("<TD NOWRAP>&nbsp;</TD>");
    sb.append("<TD NOWRAP>"+ startHyperlink + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0"+ classNameDisplayInfo +">"+ endHyperlink +"</TD>");
    sb.append("<TD NOWRAP>&nbsp;</TD>");
    sb.append("</TR></TABLE>");
    return sb.toString();
    }
  ///////////////////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////////////////
  public static boolean classnameValid(String classname)
    {
    // Null or all-blank names are rejected before any character is read, so the charAt(0) tests
    // below always have a character to check.
    if(classname == null) return false;
    // A name such as "  " fails here. A name such as "a b" passes this line and then fails in the
    // character loop.
    if(classname.trim().length() == 0) return false;
    // Every character must be an ASCII letter, digit or underscore. Non-ASCII letters such as 'Ü'
    // are rejected.
    for(int i=0; i<classname.length(); i++)
      {
      char c = classname.charAt(i);
      if(!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')) return false;
      }
    // A leading digit is rejected. For example, "9Users" returns false, while "Users9" passes.
    if(classname.charAt(0) >= '0' && classname.charAt(0) <= '9') return false;
    // A leading underscore is rejected too, so together with the loop the first character must be
    // an ASCII letter. For example, "_Test" returns false.
    if(classname.charAt(0) == '_') return false;
    return true;
    }
  ///////////////////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////////////////
  private static String checked(boolean flag)
    {
    // Returns the attribute text for a checked checkbox or radio, with its leading space, or an
    // empty string so the tag stays unchanged.
    if(!flag) return "";
    return " CHECKED";
    }
  ///////////////////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////////////////
  private static String selected(boolean flag)
    {
    // Returns the attribute text for a preselected option in the same way as checked.
    if(!flag) return "";
    return " SELECTED";
    }
  ///////////////////////////////////////////////////////////////////////////////////
  }
/////////////////////////////////////////////////////////////////////////////////////
