/*
 * Builds the HTML for the recorder screen of the web admin interface. execute writes the header: a
 * recorded-session caption, a filter form and tool buttons. Below the header it embeds an iframe
 * whose URL carries the view mode and filter flags. The filter flags persist in WebAdminHashtable
 * between requests. When a request carries applyFilter, the flags are rebuilt from it, stored back
 * and pushed to the proxy through ProxyAdminNetCmd. doRecorderOutput and doCompilerOutput each
 * walk a Vector of ProxyDataRecord objects, skip records an HttpFilter rejects, write one table
 * row per shown record, start page headers at page breaks, and register shown records in a
 * DisplayListCache put into the session.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PageBreakActionHandler;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Vector;

public class SssiGetRecordVector implements HttpdSssiInterface
{
  // view modes
  public final static String VIEW_MODE_RECORDER = "recorder";
  /**
   * Both modes are matched ignoring case in filterInputForm; a stored mode matching neither
   * constant leaves the View button without an icon link.
   */
  public final static String VIEW_MODE_COMPILER = "compiler";

  /**
   * Used as a sized spacer through WIDTH and HEIGHT attributes; several spacer tags below write
   * the same path literally instead of using this field.
   */
  private static String IMG_TRANSP = "/syteto/webadmininterface/htdocs/XXXXXX.gif";
  private static String IMG_COLLAPSE_PLUS  = "/syteto/webadmininterface/htdocs/collapsePlus.gif";
  private static String IMG_COLLAPSE_MINUS = "/syteto/webadmininterface/htdocs/collapseMinus.gif";
  private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
  private static String ARROW_BLACK_LEFT = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

  /**
   * Icons chosen by getResponseImage from a record's response status and content type.
   */
  private static String RESPONSE_ERROR          = "/syteto/webadmininterface/htdocs/responseError.gif";
  private static String RESPONSE_REDIRECT       = "/syteto/webadmininterface/htdocs/responseRedirect.gif";
  private static String RESPONSE_IMAGE          = "/syteto/webadmininterface/htdocs/responseContentImage.gif";
  private static String RESPONSE_HTML           = "/syteto/webadmininterface/htdocs/responseContentHtml.gif";
  private static String RESPONSE_TEXT           = "/syteto/webadmininterface/htdocs/responseContentText.gif";
  private static String RESPONSE_ANY            = "/syteto/webadmininterface/htdocs/responseContentAny.gif";

  /**
   * Weblet path for a page's throughput diagram; doRecorderOutput appends ?data= with the key
   * returned by ThroughputVector.putToCache.
   */
  private static String THROUGHPUT_IMAGE = "/syteto/webadmininterface/ThroughputImageWeblet";


  /**
   * Returns an HTML fragment, not a full page: it begins by closing a cell and row and ends with a
   * table filling the remaining height. The session cutter branch returns early with only its
   * iframe. Otherwise the filter state is resolved, then the caption, filter form and tools are
   * written, and the main iframe follows.
   */
  public String execute(
      String[] PARA_,
      HttpRequest localHttpRequest_,
      HttpdProperties localHttpProperties_
    ) throws Exception
  {
    // A null key swaps the main iframe for KeyNotValidWeblet and makes filterInputForm write
    // nothing, so the header keeps only its caption.
    Key key = ProxySnifferSettings.key;

    StringBuffer localStringBuffer = new StringBuffer(4096);

    // When the sessionCutter flag is set (false if absent), only the session cutter iframe is
    // returned and none of the filter or recorder code below runs.
    if (WebAdminHashtable.getBoolean("sessionCutter", false))
    {
      localStringBuffer.append("</TD></TR>");
      localStringBuffer.append("<TR><TD HEIGHT=100%>");
      String str_ = "/syteto/webadmininterface/SessionCutterIframeWeblet";

      //
      // Session Cutter Iframe
      //
      localStringBuffer.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% BGCOLOR=\"#A0A0A0\">\r\n");
      localStringBuffer.append("<TR><TD HEIGHT=100%><IFRAME SRC=\""+str_+"\""+
                               " WIDTH=\"100%\" HEIGHT=\"100%\""+
                               " SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\""+
                               " NAME=\"SessionCutterIframe\""+
                               " ID=\"SessionCutterIframe\""+
                               "></IFRAME></TD></TR>\r\n");

      localStringBuffer.append("</TABLE>\r\n");

      return localStringBuffer.toString();
    }

    // Local defaults used when WebAdminHashtable holds no value. filterCache is seeded as true in
    // the table just below, so a fresh session starts with the No Cached Data box checked.
    String  viewMode          = VIEW_MODE_RECORDER;
    boolean filterBinary      = false;
    boolean filterCache       = false;
    boolean filterError       = false;
    boolean filterNoRedirections = false;
    boolean filterNoHtmlText  = false;
    String  filterHost        = "";

    Object obj_ = null;

    // viewMode
    obj_ = WebAdminHashtable.getAttribute("viewMode");
    // A stored viewMode string is taken as is; it is not checked against the two constants here.
    if (obj_!=null)
    {
      viewMode = (String)obj_;
    }


    // init filter
    if (WebAdminHashtable.getAttribute("filterCache")==null)
    {
      WebAdminHashtable.setAttribute("filterCache", new Boolean(true));
    }

    // Each flag is read only if present, and stored values are cast to Boolean or String, so any
    // code writing these keys must store those types.
    if (WebAdminHashtable.getAttribute("filterBinary")!=null)
    {
      filterBinary = ((Boolean)WebAdminHashtable.getAttribute("filterBinary")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterCache")!=null)
    {
      filterCache = ((Boolean)WebAdminHashtable.getAttribute("filterCache")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterError")!=null)
    {
      filterError = ((Boolean)WebAdminHashtable.getAttribute("filterError")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoRedirections")!=null)
    {
      filterNoRedirections = ((Boolean)WebAdminHashtable.getAttribute("filterNoRedirections")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterNoHtmlText")!=null)
    {
      filterNoHtmlText = ((Boolean)WebAdminHashtable.getAttribute("filterNoHtmlText")).booleanValue();
    }
    if (WebAdminHashtable.getAttribute("filterHost")!=null)
    {
      filterHost = (String)WebAdminHashtable.getAttribute("filterHost");
    }

    // apply filter
    if (localHttpRequest_.getParameterAsInt("applyFilter")!=-1)
    {
      // The form's hidden applyFilter field marks a submission. Browsers omit unchecked
      // checkboxes, and a parameter answering -1 counts as off, so every flag is rebuilt from this
      // request alone. The form has no filterNoRedirections field, so submitting it turns that
      // flag off.
      filterBinary = (localHttpRequest_.getParameterAsInt("filterBinary")!=-1);
      filterCache = (localHttpRequest_.getParameterAsInt("filterCache")!=-1);
      filterError = (localHttpRequest_.getParameterAsInt("filterError")!=-1);
      filterNoRedirections = (localHttpRequest_.getParameterAsInt("filterNoRedirections")!=-1);
      filterNoHtmlText = (localHttpRequest_.getParameterAsInt("filterNoHtmlText")!=-1);
      // The host text is stored unescaped; toHtmlAttribute escapes it wherever it is written into
      // markup.
      filterHost = localHttpRequest_.getParameterString("filterHost");
      WebAdminHashtable.setAttribute("filterBinary", new Boolean(filterBinary));
      WebAdminHashtable.setAttribute("filterCache", new Boolean(filterCache));
      WebAdminHashtable.setAttribute("filterError", new Boolean(filterError));
      WebAdminHashtable.setAttribute("filterNoRedirections", new Boolean(filterNoRedirections));
      WebAdminHashtable.setAttribute("filterNoHtmlText", new Boolean(filterNoHtmlText));
      WebAdminHashtable.setAttribute("filterHost", filterHost);

      // The proxy receives its own filter object built from five of the six flags, sent through
      // setSessionFilter on a new admin connection to WebAdmin.adminHost and adminPort.
      ProxyDataDumpSessionFilter filter = new ProxyDataDumpSessionFilter(filterBinary, filterCache, filterError, filterNoHtmlText, filterHost);
      new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).setSessionFilter(filter);
    }

    localStringBuffer.append("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=14><BR>");


    // The iframe URL carries the whole filter state as 0 or 1 values from booleanToInt, plus the
    // escaped host. With only filterCache set and an empty host it ends in
    // filterBinary=0&filterCache=1&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost=.
    String str_ = "/syteto/webadmininterface/MainRecorderIframeWeblet"+
                   "?viewMode="+viewMode+
                   "&filterBinary="+booleanToInt(filterBinary)+
                   "&filterCache="+booleanToInt(filterCache)+
                   "&filterError="+booleanToInt(filterError)+
                   "&filterNoRedirections="+booleanToInt(filterNoRedirections)+
                   "&filterNoHtmlText="+booleanToInt(filterNoHtmlText)+
                   "&filterHost="+toHtmlAttribute(filterHost);

    // Without a key the iframe loads KeyNotValidWeblet with noHtmlPageHeader=1 instead of the
    // recorder list.
    if (key==null) 
    { 
      str_ = "/syteto/webadmininterface/KeyNotValidWeblet"+
             "?noHtmlPageHeader=1";
    }

    //
    // Main Recorder Iframe
    //
    localStringBuffer.append("</TD></TR>");
    localStringBuffer.append("<TR><TD HEIGHT=100%>");
    localStringBuffer.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% BGCOLOR=\"#A0A0A0\">\r\n");
    // The header bar holds a caption row, then the filter form and tool buttons, then a thin
    // spacer row.
    localStringBuffer.append("<TR BGCOLOR=\"#CD3836\" HEIGHT=20 style=\"background-image:url(/syteto/webadmininterface/htdocs/recordBackgroundRed.gif)\"><TD>");
    localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
    localStringBuffer.append("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=4></TD></TR>");
    localStringBuffer.append("<TR><TD NOWRAP COLSPAN=2>"); 
    localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); 

    localStringBuffer.append("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>"); 
    localStringBuffer.append("<TD NOWRAP><B>Recorded Session</B></TD>"); 

    // The file info cell appears only when getRecordedFilename is non-empty. Project name and
    // comment are each added only when non-empty, and all three pass through Lib.toHtmlText. For
    // project P, file F and comment C the cell reads P (F) 'C'.
    String recordedFilename = SssiShowProject.getRecordedFilename();
    if (recordedFilename.length() > 0)
    {
      localStringBuffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>"); 

      String recordedProjectName = SssiShowProject.getRecordedProjectName();
      String recordedComment = SssiShowProject.getRecordedComment();

      localStringBuffer.append("<TD NOWRAP BGCOLOR=\"#D55957\" ID=\"prxDataDumpInfoCell\">"); 

      localStringBuffer.append("&nbsp;");
      if (recordedProjectName.length() > 0)
      {
        localStringBuffer.append(Lib.toHtmlText(recordedProjectName)+"&nbsp;");
      }
      localStringBuffer.append("("+Lib.toHtmlText(recordedFilename)+")");
      if (recordedComment.length() > 0)
      {
        localStringBuffer.append("&nbsp;&nbsp;&nbsp;'"+Lib.toHtmlText(recordedComment)+"'");
      }
      localStringBuffer.append("&nbsp;");

      localStringBuffer.append("</TD>"); 
    }
    localStringBuffer.append("</TR></TABLE>"); 
    localStringBuffer.append("</TD></TR>"); 

    localStringBuffer.append("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=4></TD></TR>");

    //
    //    F i l t e r   I n p u t   F o r m
    //
    localStringBuffer.append("<TR><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=2 HEIGHT=1></TD><TD>"); 
    // Writes into the same buffer; with a null key it adds nothing, leaving this cell empty.
    filterInputForm(localHttpRequest_, 
                    localStringBuffer,
                    filterBinary,
                    filterCache,
                    filterError,
                    filterNoRedirections,
                    filterNoHtmlText,
                    filterHost,
                    viewMode,
                    key);
    localStringBuffer.append("</TD></TR>"); 

    localStringBuffer.append("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=2></TD></TR>"); 
    localStringBuffer.append("</TABLE>");

    localStringBuffer.append("</TD></TR>\r\n");


    //
    //    Header End
    //
    localStringBuffer.append("<TR><TD HEIGHT=100%><IFRAME SRC=\""+str_+"\""+
                             " WIDTH=\"100%\" HEIGHT=\"100%\""+
                             " SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\""+
                             " NAME=\"MainRecorderIframe\""+
                             " ID=\"MainRecorderIframe\""+
                             "></IFRAME></TD></TR>\r\n");

    localStringBuffer.append("</TABLE>\r\n");

    return localStringBuffer.toString();
  }


  /**
   * Appends the filter form and tool buttons (save, export, variable finder, view toggle) to the
   * caller's buffer. The form prefills its checkboxes and host text from the arguments and submits
   * back to the current path, where execute picks it up. filterNoRedirections is accepted as a
   * parameter but gets no field in the form.
   */
  public static void filterInputForm(
    HttpRequest localHttpRequest_, 
    StringBuffer localStringBuffer,
    boolean filterBinary,
    boolean filterCache,
    boolean filterError,
    boolean filterNoRedirections,
    boolean filterNoHtmlText,
    String  filterHost,
    String viewMode,
    Key key)
  {
    // Without a key nothing is written, so the caller's cell stays empty.
    if (key==null) { return; }

    localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD WIDTH=100%>");
    localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=1 BORDER=1 style=\"border-color:#FFFFFF;border-style:solid\"><TR BGCOLOR=\"#F0C05E\"><TD style=\"border-color:#F0C05E;border-style:solid;padding-bottom:0px\">");
    // getRequest supplies the action. With METHOD GET the browser replaces any query on that path
    // with the form fields, and the hidden applyFilter=1 makes execute treat the load as a filter
    // submission.
    localStringBuffer.append("<FORM style=\"display: inline\" ACTION=\""+localHttpRequest_.getRequest()+"\" METHOD=\"GET\">");
    localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    localStringBuffer.append("<INPUT TYPE=\"HIDDEN\" NAME=\"applyFilter\" VALUE=\"1\">"); // if parameters available == apply filter
    localStringBuffer.append("<TR>"); 

    localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Filter: </B></TD>");
    localStringBuffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");

    // checked yields " CHECKED " or an empty string; each checkbox sends value 1 only when ticked,
    // matching the -1 test in execute.
    localStringBuffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterBinary\" VALUE=\"1\""+checked(filterBinary)+"></TD><TD NOWRAP>&nbsp;No Binary Data (Images ...)&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    localStringBuffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterNoHtmlText\" VALUE=\"1\""+checked(filterNoHtmlText)+"></TD><TD NOWRAP>&nbsp;No CSS, JS (Only HTML)&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    localStringBuffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterCache\" VALUE=\"1\""+checked(filterCache)+"></TD><TD NOWRAP>&nbsp;No Cached Data (304)&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    localStringBuffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterError\" VALUE=\"1\""+checked(filterError)+"></TD><TD NOWRAP>&nbsp;No Errors&nbsp;&nbsp;&nbsp;</TD>");

    localStringBuffer.append("<TD NOWRAP>&nbsp;Host:&nbsp;</TD>");
    // The host value is escaped for the double-quoted attribute; MAXLENGTH only limits typing in
    // the browser.
    localStringBuffer.append("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"filterHost\" VALUE=\""+toHtmlAttribute(filterHost)+"\" class=\"smallFormText\" SIZE=18 MAXLENGTH=256>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");


    localStringBuffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    localStringBuffer.append("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Apply Filter\" class=\"smallFormText\"></TD>");
    localStringBuffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");

    localStringBuffer.append("</TR>");
    localStringBuffer.append("</TABLE>"); 
    localStringBuffer.append("</FORM>");
    localStringBuffer.append("</TD></TR></TABLE>"); 
    localStringBuffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1 BORDER=0></TD><TD>");

    localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    // Tool buttons call JavaScript functions such as PopupWindowStoreData, which the surrounding
    // page has to define.
    localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowStoreData()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/saveSession.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Save Recorded Session\"></A></TD></TR>");
    localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Save</FONT></TD></TR>");
    localStringBuffer.append("</TABLE>"); 

    localStringBuffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=5 HEIGHT=1 BORDER=0></TD><TD>");

    // The Export button and its spacer cell appear only when key.isEnhancedEdition() is false. key
    // is non-null here because of the early return.
    if (!key.isEnhancedEdition())
    {
      localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
      localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
      localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupExportRecordData()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/exportExcel.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Export Session Data\"></A></TD></TR>");
      localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
      localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD></TR>");
      localStringBuffer.append("</TABLE>"); 
      localStringBuffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=5 HEIGHT=1 BORDER=0></TD><TD>");
    }

    localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowVarFinder()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varFinderBig.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Var Finder\"></A></TD></TR>");
    localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Var</FONT></TD></TR>");
    localStringBuffer.append("</TABLE>"); 

    localStringBuffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=2 HEIGHT=1 BORDER=0></TD><TD>");

    localStringBuffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    // The View icon links to SetViewModeWeblet with the opposite mode: recorder links to compiler
    // and compiler to recorder. A mode matching neither gets only the View label.
    if (viewMode.equalsIgnoreCase(VIEW_MODE_RECORDER))
    {
      localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\""+
                               "/syteto/webadmininterface/SetViewModeWeblet"+
                               "?viewMode="+VIEW_MODE_COMPILER+
                               "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/viewModeRecorder.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Alter View\"></A></TD></TR>");
    }
    if (viewMode.equalsIgnoreCase(VIEW_MODE_COMPILER))
    {
      localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\""+
                               "/syteto/webadmininterface/SetViewModeWeblet"+
                               "?viewMode="+VIEW_MODE_RECORDER+
                               "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/viewModeCompiler.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Alter View\"></A></TD></TR>");
    }
    localStringBuffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    localStringBuffer.append("<TR><TD NOWRAP ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">View</FONT></TD></TR>");
    localStringBuffer.append("</TABLE>"); 

    // Closes the outer layout table opened at the start of this method.
    localStringBuffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1 BORDER=0></TD></TR></TABLE>");
  }


  /**
   * Renders the compiler view. Each request shows its response icon, method, shortened URL, status
   * and content type, plus the configured response verification. Page breaks start header rows
   * with page number, comment, think time and a collapse toggle. Type-10 records the filter
   * rejects are skipped. Type-10 records without a response are counted and cached but draw no
   * row.
   */
  public static String doCompilerOutput(
          HttpRequest localHttpRequest_,
          String viewMode,
          Vector v_,
          boolean filterBinary,
          boolean filterCache,
          boolean filterError,
          boolean filterNoRedirections,
          boolean filterNoHtmlText,
          String  filterHost,
          Key key) 
          throws IOException
  {
    // Each page break asks the proxy over this connection whether it is collapsed.
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    StringBuffer localStringBuffer = new StringBuffer(4096);
    // True after a collapsed page break: rows for the records up to the next page break are
    // suppressed, while page-break rows are still written.
    boolean collapsed1 = false;

    // Cell spacing is 1 when the background cookie reads FFFFFF in any case, otherwise 2.
    int spacing = 2;
    if (ServerCookie.getBgColor(localHttpRequest_).equalsIgnoreCase("FFFFFF"))
    {
      spacing = 1;
    }

    // Put into the session before any record is added; add then maps each shown record to its
    // index i in v_ and to displayIndex.
    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.putToSession(localHttpRequest_);

    localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=2><TR><TD>");
    localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING="+spacing+">\r\n");

    // pageNumber counts page breaks met so far, starting at 1 for the first. displayIndex counts
    // records that passed the filter from 0, so after skips it is smaller than i.
    int pageNumber = 0;
    int displayIndex = -1;

    HttpFilter filter = new HttpFilter(filterBinary,
                                       filterCache,
                                       filterError,
                                       filterNoRedirections,
                                       filterNoHtmlText,
                                       filterHost);

    for (int i = 0; i < v_.size(); i++)
    {
      ProxyDataRecord localProxyDataRecord = (ProxyDataRecord)v_.elementAt(i);

      // filter?
      if (localProxyDataRecord.getDataType()==10)
      {
        // A rejected record writes no row and does not advance displayIndex. If the next record is
        // a page break, a blank spacer row is still written, as it would be after a shown record.
        if (filter.isFiltered(localProxyDataRecord))
        {
          if ((i < v_.size()-1) && 
             (((ProxyDataRecord)v_.elementAt(i+1)).getDataType()==2))
          {
            localStringBuffer.append("<TR><TD COLSPAN=6>&nbsp;</TD></TR>\r\n");
          }
          continue;
        }
      }
      displayIndex++;
      displayListCache.add(localProxyDataRecord, i, displayIndex);

      // Only non-type-10 records and type-10 records with a response get a row; a request with no
      // response is cached above but stays invisible in this view.
      if ((localProxyDataRecord.getDataType() != 10) ||
          (localProxyDataRecord.hasHttpResponse()))
      {
        //
        //   M a i n   d i s p l a y   m a i n   h e a d e r   t i t l e   a n d   i n f o
        //
        boolean bool = true;
        // Rows default to the #CCCCCC background. A type-10 record gets #EEA9A9 unless it has both
        // request and response with status exactly 200, so a 304 or 302 is marked too.
        if (localProxyDataRecord.getDataType()==10)
        {
          bool = false;
          if ((localProxyDataRecord.hasHttpRequest() && (localProxyDataRecord.hasHttpResponse())))
          {
            bool = localProxyDataRecord.getHttpResponse().getStatus()==200;
          }
        }

        //
        //  DISPLAY RECORD INFO
        //
        if ((collapsed1==false) || 
            (localProxyDataRecord.getDataType()==2))
        {
          // A page break always opens its row. collapsed1 here still reflects the previous page,
          // because the switch below refreshes it only afterwards.
          if (bool)
          {
            localStringBuffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
          }
          else
          {
            localStringBuffer.append("<TR BGCOLOR=#EEA9A9>\r\n");
          }
        }

        if ((collapsed1==false) || 
            (localProxyDataRecord.getDataType()==2))
        {
          // The item cell holds a delete link and the vector index i. A page break links its
          // number to PopupWindowManageItem with i and deletes by record id; a request uses the
          // record id for both links.
          localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP HEIGHT=20 WIDTH=100%>");
          localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");

          String deleteUrl = null;
          String string4 = null;
          String title = "";
          if (localProxyDataRecord.getDataType()==2)
          {
            deleteUrl = "javascript:PopupWindowDeletePage("+localProxyDataRecord.getId()+")";
            string4 = "javascript:PopupWindowManageItem("+i+")";
            title = "Manage Page";
          }
          if (localProxyDataRecord.getDataType()==10)
          {
            deleteUrl = "javascript:PopupWindowDeleteUrl("+localProxyDataRecord.getId()+")";
            string4 = "javascript:PopupWindowManageUrlItem("+localProxyDataRecord.getId()+")";
            title = "Insert Page Break";
          }
          localStringBuffer.append("<TD ALIGN=LEFT NOWRAP><A HREF=\""+deleteUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
          // The anchor index<i> uses the vector index, while the next cell's anchor
          // test<displayIndex> uses the filtered count, so the two numbers differ once any record
          // is skipped.
          localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=100%>&nbsp;<A NAME=\"index"+i+"\"></A><A HREF=\""+string4+"\" TITLE=\""+title+"\">"+i+"</A></TD>");
          localStringBuffer.append("</TR></TABLE>");
          localStringBuffer.append("</TD>\r\n");
        }

        if ((collapsed1==false) || 
            (localProxyDataRecord.getDataType()==2))
        {
          localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=25><A NAME=\"test"+displayIndex+"\">["+displayIndex+"]</A></TD>");
        }



        //
        //  DISPLAY RECORD
        //
        switch (localProxyDataRecord.getDataType())
        {
          case 10:

                if (!collapsed1) 
                { 
                  localStringBuffer.append("<TD NOWRAP>"); // url, response code, file info ...
                }

                if (localProxyDataRecord.hasHttpRequest())
                {
                  syteto.proxysniffer.HttpRequest localHttpRequest0 =
                      localProxyDataRecord.getHttpRequest();
                  localHttpRequest0.getRequestStartDate();

                  // determine javascript url
                  String str_ = "javascript:PopupWindowItemDetails('?displayIndex="+i+"')";
  
                  // The details link passes i, the vector index, under the parameter name
                  // displayIndex.
                  if (!collapsed1)
                  {
                    localStringBuffer.append(getResponseImage(localProxyDataRecord, str_));
                  }

                  //
                  // http-method text
                  //
                  if (!collapsed1) 
                  {
                    // Short method names are padded with spaces to four characters, so GET becomes
                    // GET plus one space; longer names are kept whole.
                    String method = localHttpRequest0.getHttpMethod();
                    while (method.length()<4) { method = method+" "; }
                    localStringBuffer.append(method); // e.g. GET
                  }

                  //
                  // truncated url
                  //
                  if (!collapsed1)
                  {
                    // URLs over 80 characters are cut to the first 76 plus " ...", giving exactly
                    // 80; a 120-character URL keeps characters 0 to 75. The cut happens before
                    // escaping, so the escaped text can be longer.
                    String str2 = localHttpRequest0.getUrl();
                    if (str2.length() > 80) { str2 = str2.substring(0, 76) + " ..."; }
                    localStringBuffer.append(" ");
                    localStringBuffer.append("<A HREF=\""+str_+"\" TITLE=\"Request & Response Details ... / Var Handler\">");
                    localStringBuffer.append(Lib.toHtmlText(str2));
                    localStringBuffer.append("</A>");
                  }
                }
                else
                {
                  if (!collapsed1) { localStringBuffer.append("[--- no http request data ---]"); }
                }

                if (!collapsed1) { localStringBuffer.append("&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;"); }

                if (localProxyDataRecord.hasHttpResponse())
                {
                  HttpResponse localHttpResponse = localProxyDataRecord.getHttpResponse();

                  if (!collapsed1)
                  {
                    // Only the numeric status is shown here; the recorder view also appends the
                    // status text.
                    localStringBuffer.append(localHttpResponse.getStatus());
                  }
                  if (!collapsed1)
                  {
                    localStringBuffer.append("&nbsp;&nbsp;");
                    String str2 = localHttpResponse.getContentType();
                    if (str2!=null)
                    {
                      localStringBuffer.append(Lib.toHtmlText(str2));
                    }
                    else
                    {
                      localStringBuffer.append("-- no content type --");
                    }
                  }
                }
                else
                {
                  if (!collapsed1) { localStringBuffer.append("[-- no http response data --]"); }
                }

                if (!collapsed1) { localStringBuffer.append("</TD>\r\n"); } // end of '.. request -- response ..' info cell

                // content verification
                HttpContentTest test = localProxyDataRecord.getHttpContentTest();

                // test is dereferenced without a null check, so every shown type-10 record must
                // carry an HttpContentTest.
                if (!collapsed1) 
                { 
                  localStringBuffer.append("<TD NOWRAP>&nbsp;");

                  // The modify link carries the record id, i as displayIndex, and
                  // calledFromMainRecorderIframe=1.
                  localStringBuffer.append("<A HREF=\"javascript:PopupModifyContentTest('?id="+localProxyDataRecord.getId()+
                                           "&displayIndex="+i+
                                           "&calledFromMainRecorderIframe=1"+
                          "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Response Verification\"></A>");
                  localStringBuffer.append("&nbsp;");

                  if (test.getTestHttpStatusCode()==null)
                  {
                    localStringBuffer.append("[http status code not verified]&nbsp;");
                  }
                  else
                  {
                    // A status code is shown only when both test and original codes exist and
                    // either they differ or an alternate is set. Original 200 with test 200 shows
                    // nothing; test 302 shows [http status code = 302]; an alternate of 301 adds
                    // "or 301". A test code without an original code also shows nothing.
                    if (test.getOriginalHttpStatusCode() != null)
                    {
                      if ((test.getTestHttpStatusCode().intValue()!=test.getOriginalHttpStatusCode().intValue())
                            || (test.getAlternateHttpStatusCode()!=null))
                      {
                        localStringBuffer.append("[http status code = "+test.getTestHttpStatusCode().intValue());
                        if (test.getAlternateHttpStatusCode()!=null)
                        {
                            localStringBuffer.append("&nbsp;or&nbsp;"+test.getAlternateHttpStatusCode());
                        }
                        localStringBuffer.append("]&nbsp;");
                      }
                    }
                  }
                  // With an original type, a missing test type is flagged as not verified and a
                  // differing one is shown. compareTo is case-sensitive, so text/html and
                  // TEXT/HTML count as different. Without an original type, only a set test type
                  // is shown.
                  if (test.getOriginalMimeType()!=null)
                  {
                    if (test.getTestMimeType()==null)
                    {
                      localStringBuffer.append("[content type not verified]&nbsp;");
                    }
                    else
                    {
                      if (test.getTestMimeType().compareTo(test.getOriginalMimeType())!=0) // different mime types
                      {
                        localStringBuffer.append("[content type = "+Lib.toHtmlText(test.getTestMimeType())+"]&nbsp;");
                      }
                    }
                  }
                  else
                  {
                    if (test.getTestMimeType()!=null)
                    {
                      localStringBuffer.append("[content type = "+Lib.toHtmlText(test.getTestMimeType())+"]&nbsp;");
                    }
                  }

                  // 1 = test by string, 2 = test by size, 3 = no verification
                  switch (test.getTestMethod())
                  {
                    // The second string appears only when non-empty. The joining word is OR for op
                    // 1 and AND for op 2; any other op writes the two quoted strings with nothing
                    // between them.
                    case 1:
                         localStringBuffer.append("&quot;"+Lib.toHtmlText(test.getTestString())+"&quot;");
                         if (test.getTestString2().length()>0)
                         {
                           localStringBuffer.append("&nbsp;&nbsp;");
                           if (test.getTestStringOp1()==1) {   localStringBuffer.append("OR"); }
                           if (test.getTestStringOp1()==2) {   localStringBuffer.append("AND"); }
                           localStringBuffer.append("&nbsp;&nbsp;");
                           localStringBuffer.append("&quot;"+Lib.toHtmlText(test.getTestString2())+"&quot;");
                         }
                         break;
                    case 2:
                         // A variable name wins and shows as {$name}; otherwise the fixed size is
                         // formatted with Lib.formatLong. With deviation 10 the text starts [size
                         // ± 10%] and ends with bytes.
                         String sizeString = "";
                         if (test.getTestSizeVarName()!=null)
                           { sizeString = "{$"+test.getTestSizeVarName()+"}"; }
                         else
                           { sizeString = ""+Lib.formatLong(test.getTestSizeSize()); }
                         localStringBuffer.append("[size &plusmn; "+test.getTestSizeDeviation()+"%] "+sizeString+" bytes");
                         break;

                    // Any other test method adds nothing between the surrounding spaces.
                    case 3: localStringBuffer.append("[content verification disabled]"); break;
                  }
                  localStringBuffer.append("&nbsp;</TD>");
                }

                break;
          case 2:
                // collapsed1 is refreshed from the proxy for index i, so it governs this page's
                // header and every following row up to the next page break.
                HttpPageBreak local = localProxyDataRecord.getHttpPageBreak();
                collapsed1 = proxyAdminNetCmd.isCollapsedPageBreak(i);


                // The toggle reloads MainRecorderIframeWeblet in the MainRecorderIframe frame with
                // the same mode and filter values, plus collapse=1 or 0 and cIndex=i. Without a
                // key it targets KeyNotValidWeblet, with those two parameters appended to its own
                // query.
                String str3 = "/syteto/webadmininterface/MainRecorderIframeWeblet"+
                               "?viewMode="+viewMode+
                               "&filterBinary="+booleanToInt(filterBinary)+
                               "&filterCache="+booleanToInt(filterCache)+
                               "&filterError="+booleanToInt(filterError)+
                               "&filterNoRedirections="+booleanToInt(filterNoRedirections)+
                               "&filterNoHtmlText="+booleanToInt(filterNoHtmlText)+
                               "&filterHost="+toHtmlAttribute(filterHost);
                if (key==null)
                {
                  str3 = "/syteto/webadmininterface/KeyNotValidWeblet"+
                         "?noHtmlPageHeader=1";
                }

                String collapseText = "";
                if (!collapsed1)
                {
                  collapseText = "<A HREF=\""+str3+
                                 "&collapse=1&cIndex="+i+
                                 "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_MINUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Collapse Page\"></A>";
                }
                else
                {
                  collapseText = "<A HREF=\""+str3+
                                 "&collapse=0&cIndex="+i+
                                 "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_PLUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Expand Page\"></A>";
                }

                pageNumber++;
                // write page name header     |  page # .. comment | ...
                String msg_ = "";
                String msg1_ = "";
                // Think time is whole seconds by integer division, so 2500 ms shows 2 and 999 ms
                // shows 0; a variable name replaces the number as {$name}.
                if (local.getDelaySecondsVarName()==null)
                {
                  msg_ = ""+(local.getDelayMillis()/1000);
                }
                else
                {
                  msg_ = "{$"+local.getDelaySecondsVarName()+"}";
                }
                // The header cell spans two columns and the row is closed right after it. An
                // expanded page then opens a column-title row, which the shared </TR> after the
                // switch closes.
                localStringBuffer.append("<TD COLSPAN=2 NOWRAP BGCOLOR=#A0A0A0><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=BOTTOM>"+
                                         collapseText+
                                         "</TD><TD NOWRAP VALIGN=BOTTOM>&nbsp;<B>Page #"+pageNumber+": "+
                                         SssiGetDataRecordDetails.htmlToHtml(local.getComment(),false)+"</B>&nbsp;&nbsp;&nbsp;&nbsp;user's think time:&nbsp;"+
                                         msg_+" seconds&nbsp;&nbsp;&plusmn;"+
                                         local.getRandomization()+"%"+
                                         "</TD></TR></TABLE></TD>\r\n");

                localStringBuffer.append("</TR>\r\n");
                if (!collapsed1)
                {
                  localStringBuffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
                  localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Item</B></TD>");
                  localStringBuffer.append("<TD NOWRAP><B>Test</B></TD>");
                  localStringBuffer.append("<TD NOWRAP><B>HTTP Request</B>&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;<B>HTTP Response</B></TD>");
                  localStringBuffer.append("<TD NOWRAP><B>Response Verification</B></TD>");
                }
                break;

        default:
        }

        // Closes the row of a shown request, or the title row opened by an expanded page break.
        if (!collapsed1) { localStringBuffer.append("</TR>\r\n"); }

        //
        //  page break summary
        //
        if ((i<v_.size()-1) && (((ProxyDataRecord)v_.elementAt(i+1)).getDataType()==2))
        {
          // A blank row precedes each page break to separate pages; it is written for collapsed
          // pages as well, since collapsed1 is not checked.
          localStringBuffer.append("<TR><TD COLSPAN=4>&nbsp;</TD></TR>\r\n");
        }
      }
    }

    localStringBuffer.append("</TABLE>\r\n");
    localStringBuffer.append("</TD></TR></TABLE>\r\n");

    return localStringBuffer.toString();
  }



  /**
   * Renders the recorder view. Each request row shows its offset from the page's first request, a
   * timing bar, content size, duration, and a request and response summary. Per page it tracks
   * start and end dates, bytes and request count, writes a totals row before the next page break
   * or after the last record, and may add a throughput diagram. Inner loops of page breaks go onto
   * an InnerLoopStack drawn as the leading column of every row.
   */
  public static String doRecorderOutput(HttpRequest localHttpRequest_,
                                        String viewMode,
                                        Vector v_,
                                        boolean filterBinary,
                                        boolean filterCache,
                                        boolean filterError,
                                        boolean filterNoRedirections,
                                        boolean filterNoHtmlText,
                                        String  filterHost,
                                        Key key) 
                                        throws IOException
  {
    StringBuffer localStringBuffer = new StringBuffer(4096);
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);

    // screenshot functionality only when accessed from the local host
    boolean localHost = false;
    if ((localHttpRequest_.getVirtualHost().equalsIgnoreCase("127.0.0.1")) ||
        (localHttpRequest_.getVirtualHost().equalsIgnoreCase("localhost")) ||
        (localHttpRequest_.getVirtualHost().equalsIgnoreCase(syteto.utils.Lib.getLocalHostName())) ||
        (localHttpRequest_.getVirtualHost().equalsIgnoreCase(syteto.utils.Lib.getLocalHostIpAddress())))
    {
      localHost = true;
    }

    // Throughput diagrams are written only when this cookie-based setting is on.
    boolean bool_ = ServerCookie.throughputDiagramEnabled(localHttpRequest_);

    String bgColor = ServerCookie.getBgColor(localHttpRequest_);
    InnerLoopStack stack = new InnerLoopStack(bgColor);

    // Per-page accumulators reset at each page break and read by insertPageSummary. startDate is
    // set by the first shown record with a request; endDate comes from a forward scan at that
    // point.
    Date startDate = null;
    Date endDate = null;
    long totalBytes = 0;
    long totalRequests = 0;
    int pageNumber = 0;
    boolean collapsed2 = false;


    localStringBuffer.append("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=4><BR>");

    int spacing = 2;
    if (ServerCookie.getBgColor(localHttpRequest_).equalsIgnoreCase("FFFFFF"))
    {
      spacing = 1;
    }

    localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=2><TR><TD>");
    localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING="+spacing+">\r\n");

    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.putToSession(localHttpRequest_);

    int displayIndex = -1;
    // Id of the latest page break, handed through insertPageSummary to stack.markPosition; stays
    // -1 before the first page break.
    long lastPageBreakId = -1;
    // Created with the first request of a page, fed each shown type-10 record, and set back to
    // null once its diagram is written.
    ThroughputVector throughputVector = null;

    HttpFilter filter = new HttpFilter(filterBinary,
                                       filterCache,
                                       filterError,
                                       filterNoRedirections,
                                       filterNoHtmlText,
                                       filterHost);

    // start main loop
    for (int i = 0; i < v_.size(); i++)
    {
      ProxyDataRecord localProxyDataRecord = (ProxyDataRecord)v_.elementAt(i);

      // Inner loops of a page break are pushed before the filter check, so every page break adds
      // to the stack whether or not rows are hidden.
      if (localProxyDataRecord.isDataTypePageBreak())
      {
        PageBreakActionInnerLoop[] innerLoops = localProxyDataRecord.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
        for (int j=0; j<innerLoops.length; j++)
        {
          stack.pushInnerLoopAction(innerLoops[j]);
        }
        lastPageBreakId = localProxyDataRecord.getId();
      }

      // filter?
      if (localProxyDataRecord.getDataType()==10)
      {
        // A rejected record draws nothing and adds to no totals. A page summary is still written
        // if it is the last record before a page break or the last record overall, so a page
        // ending in filtered records keeps its totals row.
        if (filter.isFiltered(localProxyDataRecord))
        {
          if ((i < v_.size()-1) && 
             (((ProxyDataRecord)v_.elementAt(i+1)).getDataType()==2))
          {
            localStringBuffer.append(insertPageSummary(startDate, endDate, totalBytes, totalRequests, stack, lastPageBreakId));
            localStringBuffer.append("<TR>"+displayInnerLoops(stack)+"<TD COLSPAN=6>&nbsp;</TD></TR>\r\n");
          }
          if ((i == v_.size()-1) &&
              (localProxyDataRecord.getDataType()!=2))
          {
            localStringBuffer.append(insertPageSummary(startDate, endDate, totalBytes, totalRequests, stack, lastPageBreakId));
          }
          if (localProxyDataRecord.isDataTypePageBreak())
          {
            stack.markPosition(localProxyDataRecord.getId());
          }
          continue;
        }
      }


      //
      // target color
      //
      boolean bool3 = true;
      // Same colouring rule as the compiler view: a type-10 record keeps #CCCCCC only with
      // request, response and status 200; otherwise it turns #EEA9A9.
      if (localProxyDataRecord.getDataType()==10)
      {
        bool3 = false;
        if ((localProxyDataRecord.hasHttpRequest() && (localProxyDataRecord.hasHttpResponse())))
        {
          bool3 = localProxyDataRecord.getHttpResponse().getStatus()==200;
        }
      }

      //
      //  DISPLAY RECORD INFO
      //
      if ((collapsed2==false) || 
          (localProxyDataRecord.getDataType()==2))
      {
        if (bool3)
        {
          localStringBuffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
        }
        else
        {
          localStringBuffer.append("<TR BGCOLOR=#EEA9A9>\r\n");
        }
        // The inner-loop column comes first in every row, so all rows of a page share the same
        // left indentation.
        localStringBuffer.append(displayInnerLoops(stack));
      }

      if ((collapsed2==false) || 
          (localProxyDataRecord.getDataType()==2))
      {
        localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP HEIGHT=20 WIDTH=100%>");
        localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");

        String deleteUrl = null;
        String string4 = null;
        String title = "";
        if (localProxyDataRecord.getDataType()==2)
        {
          deleteUrl = "javascript:PopupWindowDeletePage("+localProxyDataRecord.getId()+")";
          string4 = "javascript:PopupWindowManageItem("+i+")";
          title = "Manage Page";
        }
        if (localProxyDataRecord.getDataType()==10)
        {
          deleteUrl = "javascript:PopupWindowDeleteUrl("+localProxyDataRecord.getId()+")";
          string4 = "javascript:PopupWindowManageUrlItem("+localProxyDataRecord.getId()+")";
          title = "Insert Page Break";
        }
        localStringBuffer.append("<TD ALIGN=LEFT NOWRAP><A HREF=\""+deleteUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
        localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP WIDTH=100%>&nbsp;<A NAME=\"index"+i+"\"></A><A HREF=\""+string4+"\" TITLE=\""+title+"\">"+i+"</A></TD>");
        localStringBuffer.append("</TR></TABLE>");
        localStringBuffer.append("</TD>\r\n");
      }

      // display index
      displayIndex++;
      // Unlike the compiler view, every record that passes the filter is counted and cached here,
      // whether or not it has a response.
      displayListCache.add(localProxyDataRecord, i, displayIndex);

      if (localProxyDataRecord.hasHttpRequest())
      {
        // The first shown request after a page break fixes startDate and shows offset 0.00. Later
        // requests show their start minus startDate in seconds, so one starting 1250 ms later
        // shows 1.25.
        if (startDate==null)
        {
          startDate = localProxyDataRecord.getHttpRequest().getRequestStartDate();
          if (!collapsed2)
          {
            localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;"+formatDeltaTime(0)+" sec&nbsp;</TD>\r\n");
          }

          // look for total end date
          for (int k=i; k<v_.size(); k++)
          {
            // The scan starts at the current record, stops after the next page break, and keeps
            // the latest response end date. It ignores the filter, so hidden records can extend
            // endDate; ends at 3.2 s and 4.1 s after start yield the 4.1 s value.
            ProxyDataRecord pdr2 = (ProxyDataRecord)v_.elementAt(k);
            if ((pdr2.hasHttpResponse()) && (pdr2.getHttpResponse().getResponseEndDate()!=null))
            {
              if (endDate==null)
              {
                endDate = pdr2.getHttpResponse().getResponseEndDate();
              }
              else // compare dates
              {
                if (pdr2.getHttpResponse().getResponseEndDate().getTime() > endDate.getTime())
                {
                  endDate = pdr2.getHttpResponse().getResponseEndDate();
                }
              }
              
            }
            if (pdr2.getDataType()==2) { break; }
          }
          // The diagram spans the same window; endDate stays null if no record in the page has a
          // response end date, and insertPageSummary then writes no totals.
          throughputVector = new ThroughputVector(startDate, endDate);

          // Page name and number are set only when the page break directly precedes this record in
          // v_; if filtered records lie between, they stay unset.
          if ((i > 0) && 
              (((ProxyDataRecord)v_.elementAt(i-1)).getDataType()==2))
          {
            throughputVector.setPageBreakName(((ProxyDataRecord)v_.elementAt(i-1)).getHttpPageBreak().getComment());
            throughputVector.setPageBreakNumber(pageNumber);
          }
        }
        else
        {
          long l = localProxyDataRecord.getHttpRequest().getRequestStartDate().getTime() - startDate.getTime();
          if (!collapsed2)
          {
            localStringBuffer.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;"+formatDeltaTime((float)l/1000f)+" sec&nbsp;</TD>\r\n");
          }
        }
      }
      else
      {
        if ((collapsed2==false) || 
            (localProxyDataRecord.getDataType()==2))
        {
          // Records without a request get a 50-pixel spacer in the offset column.
          localStringBuffer.append("<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=50 HEIGHT=1></TD>\r\n");
        }
      }


      //
      //  DISPLAY RECORD
      //
      switch (localProxyDataRecord.getDataType())
      {
        case 10:
              Date requestStartDate = null;
              Date requestEndDate = null;

              // Records are added only once a vector exists, and it is created by the first record
              // with a request in the page.
              if (throughputVector!=null) { throughputVector.add(localProxyDataRecord, i); }

              if (localProxyDataRecord.hasHttpRequest())
              {
                requestStartDate = localProxyDataRecord.getHttpRequest().getRequestStartDate();
              }
              if (localProxyDataRecord.hasHttpResponse())
              {
                requestEndDate = localProxyDataRecord.getHttpResponse().getResponseEndDate();
              }

              // The timing bar needs all four dates. The popup link passes i and this request's
              // offset from startDate in milliseconds.
              if ((startDate!=null) && (endDate!=null) && (requestStartDate!=null) && (requestEndDate!=null))
              {
                DataRecordOverviewGraphic graphic = 
                  new DataRecordOverviewGraphic(startDate, // overallStartDate
                                                endDate, // overallEndDate
                                                requestStartDate, // actualStartDate
                                                requestEndDate); // actualEndDate

                String str0 = "javascript:PopupDataRecordTimes('?displayIndex="+i+
                                                                "&timeOffset="+(requestStartDate.getTime()-startDate.getTime())+"')";

                if (!collapsed2)
                {
                  localStringBuffer.append("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD>&nbsp;</TD><TD>"+
                          graphic.getGraphic(str0)+"</TD><TD>&nbsp;</TD></TR></TABLE></TD>\r\n");
                }
              }
              else
              {
                if (!collapsed2) { localStringBuffer.append("<TD>&nbsp;</TD>\r\n"); }
              }

              if (localProxyDataRecord.hasHttpResponse())
              {
                // Content length is summed even while collapsed, so totals cover the hidden rows
                // of a collapsed page.
                long l2 = localProxyDataRecord.getHttpResponse().getContentLength();

                if (!collapsed2)
                {
                  localStringBuffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(l2)+" bytes&nbsp;</TD>\r\n");
                }
                totalBytes += l2;
              }
              else
              {
                if (!collapsed2) { localStringBuffer.append("<TD>&nbsp;</TD>\r\n"); }
              }

              if ((requestStartDate!=null) && (requestEndDate!=null))
              {
                if (!collapsed2)
                {
                  // Duration is response end minus request start in milliseconds; a start at 1000
                  // and an end at 1340 shows 340 ms.
                  long l2 = (requestEndDate.getTime()-requestStartDate.getTime());
                  localStringBuffer.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong(l2)+" ms&nbsp;</TD>\r\n");
                }
              }
              else
              {
                if (!collapsed2) { localStringBuffer.append("<TD>&nbsp;</TD>\r\n"); }
              }

              if ((!collapsed2))
              {
                localStringBuffer.append("<TD NOWRAP>"); // request url and data
              }

              if (localProxyDataRecord.hasHttpRequest())
              {
                // totalRequests counts shown records that have a request, collapsed or not.
                totalRequests++;
                syteto.proxysniffer.HttpRequest httpRequest = localProxyDataRecord.getHttpRequest();
                httpRequest.getRequestStartDate();

                // javascript url
                String str0 = "javascript:PopupWindowItemDetails('?displayIndex="+i+"')";
  
                if (!collapsed2)
                {
                  localStringBuffer.append(getResponseImage(localProxyDataRecord, str0));
                }

                //
                // http-method text
                //
                if (!collapsed2) 
                {
                  String method = httpRequest.getHttpMethod();
                  while (method.length()<4) { method = method+" "; }
                  localStringBuffer.append("<SPAN style=\"vertical-align:text-top;\">"+method+"</SPAN>"); // e.g. GET
                }

                //
                // url
                //
                if (!collapsed2)
                {
                  // Unlike the compiler view, the full URL is shown without truncation.
                  localStringBuffer.append(" ");
                  localStringBuffer.append("<A HREF=\""+str0+"\" style=\"vertical-align:text-top;\" TITLE=\"Request & Response Details ... / Var Handler\">");
                  localStringBuffer.append(Lib.toHtmlText(httpRequest.getUrl()));
                  localStringBuffer.append("</A>");
                }
              }
              else
              {
                if (!collapsed2) { localStringBuffer.append("[--- no http request data ---]"); }
              }

              if (!collapsed2) { localStringBuffer.append("&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;"); }

              if (localProxyDataRecord.hasHttpResponse())
              {
                HttpResponse localHttpResponse = localProxyDataRecord.getHttpResponse();
                localHttpResponse.getResponseEndDate();

                if (!collapsed2)
                {
                  // Status text follows in parentheses when present, e.g. 404 (Not Found).
                  localStringBuffer.append(localHttpResponse.getStatus());
                  String str2 = localHttpResponse.getStatusText();
                  if (str2!=null) { localStringBuffer.append(" ("+Lib.toHtmlText(str2)+")"); }
                }
                if (!collapsed2)
                {
                  localStringBuffer.append("&nbsp;&nbsp;");
                  String str2 = localHttpResponse.getContentType();
                  if (str2!=null)
                  {
                    localStringBuffer.append(Lib.toHtmlText(str2));
                  }
                  else
                  {
                    localStringBuffer.append("-- no content type --");
                  }
                }
              }
              else
              {
                if (!collapsed2) { localStringBuffer.append("[-- no http response data --]"); }
              }

              if (!collapsed2) { localStringBuffer.append("</TD>\r\n"); } // end of request -- response info cell

          break;
        case 2:
              HttpPageBreak pageBreak = localProxyDataRecord.getHttpPageBreak();
              PageBreakActionInnerLoop[] innerLoops = pageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
              // Applied to this page break's inner loops before they are listed in its header.
              PageBreakActionHandler.sortByUniqueKeyReverse(innerLoops);

              // Collapse state comes from the proxy for index i and holds until the next page
              // break.
              collapsed2 = proxyAdminNetCmd.isCollapsedPageBreak(i);


              String str3 = "/syteto/webadmininterface/MainRecorderIframeWeblet"+
                             "?viewMode="+viewMode+
                             "&filterBinary="+booleanToInt(filterBinary)+
                             "&filterCache="+booleanToInt(filterCache)+
                             "&filterError="+booleanToInt(filterError)+
                             "&filterNoRedirections="+booleanToInt(filterNoRedirections)+
                             "&filterNoHtmlText="+booleanToInt(filterNoHtmlText)+
                             "&filterHost="+toHtmlAttribute(filterHost);
              if (key==null)
              {
                str3 = "/syteto/webadmininterface/KeyNotValidWeblet"+
                       "?noHtmlPageHeader=1";
              }

              String collapseText = "";
              if (!collapsed2)
              {
                collapseText = "<A HREF=\""+str3+
                               "&collapse=1&cIndex="+i+
                               "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_MINUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Collapse Page\"></A>";
              }
              else
              {
                collapseText = "<A HREF=\""+str3+
                               "&collapse=0&cIndex="+i+
                               "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\""+IMG_COLLAPSE_PLUS+"\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Expand Page\"></A>";
              }

              // Resetting here starts the new page's totals; the previous page's summary was
              // written while the preceding record was processed.
              startDate = null;
              endDate = null;
              totalBytes = 0;
              totalRequests = 0;
              pageNumber++;

              String msg_ = "";
              String msg1_ = "";
              // Seconds come from integer division of the delay, and the unit is singular only for
              // exactly 1 after division: 1500 ms reads 1 second and 2000 ms reads 2 seconds. A
              // variable name always reads seconds.
              if (pageBreak.getDelaySecondsVarName()==null)
              {
                msg_ = ""+(pageBreak.getDelayMillis()/1000);
                msg1_ = "second";
                if (pageBreak.getDelayMillis()/1000!=1) { msg1_ = "seconds"; }
              }
              else
              {
                msg_ = "{$"+pageBreak.getDelaySecondsVarName()+"}";
                msg1_ = "seconds";
              }
              localStringBuffer.append("<TD COLSPAN=4 NOWRAP BGCOLOR=#A0A0A0>");
              localStringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
              localStringBuffer.append("<TD>&nbsp;</TD>");
              localStringBuffer.append("<TD VALIGN=CENTER>"+collapseText+"</TD>");
              localStringBuffer.append("<TD>&nbsp;</TD>");

              // The screenshot link carries the page record id and page number; its icon shows
              // whether getScreenshotImage is set.
              if (localHost)
              {
                if (pageBreak.getScreenshotImage()==null)
                {
                  localStringBuffer.append("<TD>"+
                                           "<A HREF=\"javascript:PopupWindowPageBreakScreenshot('"+
                                             "?pageId="+localProxyDataRecord.getId()+
                                             "&pageNr="+pageNumber+
                                             "')\" TITLE=\"Add Screenshot\">"+
                                           "<IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotEmpty11x11.gif\" WIDTH=11 HEIGHT=11 BORDER=0>"+
                                           "</A></TD>");
                }
                else
                {
                  localStringBuffer.append("<TD>"+
                                           "<A HREF=\"javascript:PopupWindowPageBreakScreenshot('"+
                                             "?pageId="+localProxyDataRecord.getId()+
                                             "&pageNr="+pageNumber+
                                             "')\" TITLE=\"Modify Screenshot\">"+
                                           "<IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotFull11x11.gif\" WIDTH=11 HEIGHT=11 BORDER=0>"+
                                           "</A></TD>");
                }
              }
              else
              {
                localStringBuffer.append("<TD>&nbsp;</TD>");
              }

              // page name
              localStringBuffer.append("<TD NOWRAP VALIGN=CENTER HEIGHT=18>&nbsp;&nbsp;<B>Page #"+pageNumber+": "+
                                       SssiGetDataRecordDetails.htmlToHtml(pageBreak.getComment(), false)+"</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;user's think time:&nbsp;"+
                                       "<A HREF=\"javascript:PopupWindowManageItem("+i+")\" TITLE=\"Modify Page Break\">"+msg_+"</A>"+
                                       " "+msg1_+
                                       "&nbsp;&nbsp;&plusmn;"+
                                       pageBreak.getRandomization()+"%"+
                                       "&nbsp;&nbsp;&nbsp;</TD>");

              // write out inner loops (loop type 1 = fixed iterations, 2 = variable iterations)
              for (int j=0; j<innerLoops.length; j++)
              {
                // Each inner loop is addressed by the page index i and its unique key; loop types
                // other than 1 and 2 show only the description and the pacing mark.
                String str0 = "?index="+i+"&action=modifyInnerLoop&uniqueKey="+innerLoops[j].getUniqueKey();

                localStringBuffer.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=10></TD>");
                localStringBuffer.append("<TD NOWRAP><A HREF=\"javascript:PopupWindowManageItemDetail('"+str0+"')\" TITLE=\"Modify or Delete Inner Loop\">"+
                                         "<IMG SRC=\"/syteto/webadmininterface/htdocs/loopBlue.gif\" BORDER=0></A></TD>");
                localStringBuffer.append("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(innerLoops[j].getLoopDescription())+"</TD>");
                if (innerLoops[j].getLoopType()==1)
                {
                  // The plural s is added unless the count is exactly 1.
                  localStringBuffer.append("<TD NOWRAP>&nbsp;-&nbsp;<A HREF=\"javascript:PopupWindowManageItemDetail('"+str0+"')\" TITLE=\"Modify or Delete Inner Loop\">"+innerLoops[j].getFixedIterationsCount()+"</A>&nbsp;iteration");
                  if (innerLoops[j].getFixedIterationsCount()!=1) { localStringBuffer.append("s"); }
                  localStringBuffer.append("</TD>");
                }
                if (innerLoops[j].getLoopType()==2)
                {
                  localStringBuffer.append("<TD NOWRAP>&nbsp;-&nbsp;<A HREF=\"javascript:PopupWindowManageItemDetail('"+str0+"')\" TITLE=\"Modify or Delete Inner Loop\">{$"+
                                           innerLoops[j].getVarIterationsVarName()+"}</A>&nbsp;iterations</TD>");
                }
                if (innerLoops[j].isEnablePacing())
                {
                  localStringBuffer.append("<TD NOWRAP>&nbsp;[pacing]</TD>");
                }
              }
              localStringBuffer.append("</TR>");
              localStringBuffer.append("</TABLE>");
              localStringBuffer.append("</TD>\r\n");

              localStringBuffer.append("</TR>\r\n");
              if (!collapsed2)
              {
                // The title row repeats the inner-loop column, which already includes this page's
                // loops, then six headings matching the cells of a request row.
                localStringBuffer.append("<TR BGCOLOR=#CCCCCC>\r\n");
                localStringBuffer.append(displayInnerLoops(stack));
                localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Item</B></TD>");
                localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Offset</B>&nbsp;</TD>");
                localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Position</B>&nbsp;</TD>");
                localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Content Size</B>&nbsp;</TD>");
                localStringBuffer.append("<TD NOWRAP>&nbsp;<B>Time</B>&nbsp;</TD>");
                localStringBuffer.append("<TD NOWRAP>&nbsp;<B>HTTP Request</B>&nbsp;&nbsp;<IMG SRC=\""+ARROW_BLACK_LEFT+"\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;<B>HTTP Response</B></TD>");
              }
          break;
        default:
              if (!collapsed2)
              {
                // Records of any other type get an invalid-data cell instead of a request row.
                localStringBuffer.append("<TD COLSPAN=4 NOWRAP>"+"[-- invalid data --]"+"</TD>\r\n");
              }
      }

      if (!collapsed2) { localStringBuffer.append("</TR>\r\n"); }

      //
      //  page break summary
      //
      if ((i<v_.size()-1) && (((ProxyDataRecord)v_.elementAt(i+1)).getDataType()==2))
      {
        // Before each page break, the page's totals are written and the stack is given the latest
        // page-break id.
        localStringBuffer.append(insertPageSummary(startDate, endDate, totalBytes, totalRequests, stack, lastPageBreakId));

        if ((throughputVector!=null) && (bool_)) // overview diagram
        {
          // The vector is sorted and cached. The returned key is used for both the clickable map
          // popup and the image source, and the vector is then nulled so each page gets one
          // diagram.
          throughputVector.sort();
          String str4 = throughputVector.putToCache();

          String str3 = "/syteto/webadmininterface/PopupThroughputMapWeblet"+
                         "?data="+str4;

          localStringBuffer.append("<TR>"+displayInnerLoops(stack)+
                                   "<TD COLSPAN=6>"+
                                   "<A HREF=\""+str3+"\" TARGET=\"ThroughputDetails\">"+
                                   "<IMG SRC=\""+THROUGHPUT_IMAGE+"?data="+str4+"\" ISMAP WIDTH="+688+" HEIGHT="+110+" BORDER=0 TITLE=\"Page #"+pageNumber+": Throughput Details\"></A>"+
                                   "</TD></TR>\r\n");
          throughputVector = null;
          // When a diagram is shown, a spacer and rule follow it instead of the plain blank row.
          localStringBuffer.append("<TR>"+displayInnerLoops(stack)+"<TD COLSPAN=6>");
          localStringBuffer.append("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=10><BR><HR SIZE=1>");
          localStringBuffer.append("</TD></TR>\r\n");
        }
        else
        {
          localStringBuffer.append("<TR>"+displayInnerLoops(stack)+"<TD COLSPAN=6>&nbsp;</TD></TR>\r\n");
        }
      }

      // After the last record, unless it is a page break, the last page gets its totals and
      // diagram; no separator row follows.
      if ((i==v_.size()-1) && (localProxyDataRecord.getDataType()!=2))
      {
        localStringBuffer.append(insertPageSummary(startDate, endDate, totalBytes, totalRequests, stack, lastPageBreakId));

        if ((throughputVector!=null) && (bool_)) // overview diagram
        {
          throughputVector.sort();
          String str4 = throughputVector.putToCache();

          String str3 = "/syteto/webadmininterface/PopupThroughputMapWeblet"+
                         "?data="+str4;

          localStringBuffer.append("<TR>"+displayInnerLoops(stack)+
                                   "<TD COLSPAN=6>"+ 
                                   "<A HREF=\""+str3+"\" TARGET=\"ThroughputDetails\">"+
                                   "<IMG SRC=\""+THROUGHPUT_IMAGE+"?data="+str4+"\" ISMAP WIDTH="+688+" HEIGHT="+110+" BORDER=0 TITLE=\"Page #"+pageNumber+": Throughput Details\"></A>"+
                                   "</TD></TR>\r\n");
          throughputVector = null;
        }
      }
    }

    localStringBuffer.append("</TABLE>\r\n");
    localStringBuffer.append("</TD></TR></TABLE>\r\n");

    return localStringBuffer.toString();
  }



  /**
   * Draws the inner-loop column as one cell in the user's background colour. It holds one bar
   * image per entry of getColorList, each followed by a 2-pixel gap, or a 1-pixel spacer when the
   * list is empty. With two open loops it shows two bars; only the list's length decides the
   * count.
   */
  private static String displayInnerLoops(InnerLoopStack stack_)
  {
    ServerImageColor[] list = stack_.getColorList();
    if (list.length==0)
    {
      return("<TD BGCOLOR=\"#"+stack_.getUserBgColor()+"\"><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD>");
    }

    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("<TD NOWRAP BGCOLOR=\"#"+stack_.getUserBgColor()+"\" VALIGN=CENTER><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 HEIGHT=\"100%\"><TR>");

    for (int i=0; i<list.length; i++)
    {
      localStringBuffer.append("<TD NOWRAP VALIGN=CENTER ALIGN=CENTER>"+
       "<IMG SRC=\""+"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=2 HEIGHT=17></TD>"+
       "<TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=2 HEIGHT=1></TD>");
    }

    localStringBuffer.append("</TR></TABLE></TD>");

    return localStringBuffer.toString();
  }



  /**
   * Returns a totals row only when both dates are set, otherwise an empty string. Either way it
   * passes lastPageBreakId to stack.markPosition, so it must run once at each page end, in order.
   * The rate divides bytes by milliseconds, which equals kilobytes per second: 50000 bytes over
   * 2000 ms gives 25.00 kbytes/sec.
   */
  private static String insertPageSummary(Date startDate, Date endDate, long totalBytes, long totalRequests, InnerLoopStack stack, long lastPageBreakId)
  {
    StringBuffer localStringBuffer = new StringBuffer(256);
    if ((startDate!=null) && (endDate!=null)) // display page overview
    {
      // Stays -1 for zero bytes, which hides the rate below.
      float bytesPerSecond = -1;
      if (totalBytes > 0)
      {
        bytesPerSecond = (float)totalBytes/(float)(endDate.getTime()-startDate.getTime());
      }

      localStringBuffer.append("<TR>");
      localStringBuffer.append(displayInnerLoops(stack));
      localStringBuffer.append("<TD COLSPAN=2 NOWRAP>&nbsp;<B>Total:</B>&nbsp;</TD>");
      // Page duration in seconds, so 3450 ms shows 3.45 sec.
      localStringBuffer.append("<TD NOWRAP>&nbsp;<B>"+formatDeltaTime((float)(endDate.getTime()-startDate.getTime())/1000)+" sec</B>&nbsp;</TD>");
      localStringBuffer.append("<TD NOWRAP>&nbsp;<B>"+Lib.formatLong(totalBytes)+" bytes</B>&nbsp;</TD>");
      localStringBuffer.append("<TD>&nbsp;</TD>");

      String str_ = "Requests";
      // Singular only for exactly one request.
      if (totalRequests==1) { str_ = "Request"; }

      localStringBuffer.append("<TD NOWRAP>&nbsp;<B>"+Lib.formatLong(totalRequests)+" "+str_);

      if (bytesPerSecond > 0)
      {
        localStringBuffer.append("  , "+formatDeltaTime(bytesPerSecond)+" kbytes/sec");
      }
      localStringBuffer.append("</B>&nbsp;</TD>");

      localStringBuffer.append("</TR>\r\n");
    }

    stack.markPosition(lastPageBreakId);

    return localStringBuffer.toString();
  }



  /**
   * Formats with at least one integer digit and exactly two decimals, using the default locale's
   * decimal separator. In a locale using a point, 1.5 gives 1.50 and 0.004 gives 0.00.
   */
  private static String formatDeltaTime(float deltaTimeInSeconds)
  {
    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    decimalFormatSymbols.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
    DecimalFormat decimalFormat = new DecimalFormat("###0.00", decimalFormatSymbols);

    return decimalFormat.format(deltaTimeInSeconds);
  }

  /**
   * Adds the attribute with surrounding spaces so it can follow the VALUE attribute directly.
   */
  private static String checked(boolean b)
  {
    if (b==false) return "";
    return " CHECKED ";
  }



  // ---------------------------------------------------------------------------------
  //   g e t   R e s p o n s e   I m a g e 
  // ---------------------------------------------------------------------------------
  private static String getResponseImage(ProxyDataRecord localProxyDataRecord, String str_)
  {
    if (localProxyDataRecord.getDataType() != 10)
    {
      return "";
    }

    StringBuffer localStringBuffer = new StringBuffer(128);

    // write icon
    localStringBuffer.append("&nbsp;<A HREF=\""+str_+"\">"); // to modify variables etc.
    localStringBuffer.append("<IMG SRC=\"");

    if (!localProxyDataRecord.hasHttpResponse())
    {
      localStringBuffer.append(RESPONSE_ERROR);
    }
    else
    {
      int status = localProxyDataRecord.getHttpResponse().getStatus();
      if ((status<100) || (status>=400))
      {
        localStringBuffer.append(RESPONSE_ERROR);
      }
      else
      {
        if ((status>=300) && (status<400))
        {
          localStringBuffer.append(RESPONSE_REDIRECT);
        }
        else
        {
          String contentType = localProxyDataRecord.getHttpResponse().getContentType();
          if (contentType==null)
          {
            localStringBuffer.append(RESPONSE_ANY);
          }
          else
          {
            // Prefix checks are case-sensitive against upper-case text: TEXT/HTML with a charset
            // gives the HTML icon, and TEXT/CSS gives the text icon.
            if (contentType.startsWith("TEXT"))
            {
              if (contentType.startsWith("TEXT/HTML"))
              {
                localStringBuffer.append(RESPONSE_HTML);
              }
              else
              {
                localStringBuffer.append(RESPONSE_TEXT);
              }
            }
            else
            {
              // IMAGE types, types containing SHOCKWAVE, or a plain file ending in .swf get the
              // image icon; this reads getHttpRequest, so the record must have a request.
              // JAVASCRIPT anywhere in the type, as in APPLICATION/X-JAVASCRIPT, gives the text
              // icon.
              if ((contentType.startsWith("IMAGE")) ||
                  (contentType.indexOf("SHOCKWAVE")>=0) ||
                  (localProxyDataRecord.getHttpRequest().getPlainFile().endsWith(".swf")))
              {
                localStringBuffer.append(RESPONSE_IMAGE);
              }
              else
              {
                if  (contentType.indexOf("JAVASCRIPT")>=0)
                {
                  localStringBuffer.append(RESPONSE_TEXT);
                }
                else
                {
                  localStringBuffer.append(RESPONSE_ANY);
                }
              }
            }
          }
        }
      }
    }

    localStringBuffer.append("\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Request & Response Details ... / Var Handler\">");
    localStringBuffer.append("</A>");

    return localStringBuffer.toString();
  }



  // escapes a value placed inside a double-quoted HTML attribute
  private static String toHtmlAttribute(String str_)
  {
    // & is replaced first so the entities added by later replacements are not escaped again; a&"b
    // becomes a&amp;&quot;b. null is returned unchanged.
    if (str_==null) { return null; }
    return str_.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }


  /**
   * Maps true to 1 and false to 0 for the filter query parameters.
   */
  private static int booleanToInt(boolean b)
  {
    if (b==true) { return 1; }
    return 0;
  }
}
