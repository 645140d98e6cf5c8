/*
 * Serves the popup page that saves a recorded proxy session under a chosen filename. Each request
 * first asks the admin server, through ProxyAdminNetCmd, how many records the selected session
 * holds, and shows an error page when there are none. With no action it renders a form prefilled
 * from the shared WebAdmin ProxyDataDumpInfo, from resubmitted input or from a saved file picked
 * in a files iframe, beside a directory tree iframe. On action=store it validates the basename,
 * updates the main window's session label by script, records the filename in the shared info and
 * redirects to the directory navigator with a download URL.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Weblet behind the "Save Session" popup; it keeps no fields, so all state lives in request
 * parameters and in WebAdmin's shared ProxyDataDumpInfo.
 */
public class PopupStoreDataWeblet implements HttpdWebletInterface
{  
  /**
   * Dispatches on sessionIndex and action and writes one complete HTML page per branch, each
   * framed by htmlHeader and htmlFooter; only the record check is always done first.
   */
  public void execute (HttpRequest request, HttpResponse response, HttpdProperties webletProperties) throws Exception
  {
    // The current session is 0 and the two alternate record vectors are 1 and 2.
    int sessionIndex = request.getParameterAsInt ("sessionIndex");
    if (sessionIndex == -1)
    {
      // A value of -1 is mapped to 0, so the session without an explicit index is the current one.
      sessionIndex = 0; // current session instead of alternate session
    }
    // Each request opens its own command object against the admin host and port held by WebAdmin.
    ProxyAdminNetCmd cmd = new ProxyAdminNetCmd (WebAdmin.adminHost, WebAdmin.adminPort);
    // Stays 0 for any sessionIndex outside 0..2, so for example sessionIndex=5 falls through the
    // default case and gets the "No Data Recorded" page.
    int recordSizeCheck = 0;
    switch (sessionIndex)
    {
      case 0: recordSizeCheck = cmd.getRecordVectorSize(); break;
      // Alternate vector 0 backs sessionIndex 1 and vector 1 backs sessionIndex 2.
      case 1: recordSizeCheck = cmd.getAlternateRecordVector(0).size(); break;
      case 2: recordSizeCheck = cmd.getAlternateRecordVector(1).size(); break;
      
      default: break;
    }
    // Read before the size check but only used after it; an empty action selects the form, "store"
    // (any case) the save step.
    String action = request.getParameterString ("action");
    
    //==== nothing recorded ====//
    if (recordSizeCheck == 0)
    {
      // The form's onSubmit returns the result of PopupWindowClose, which is false, so "Close"
      // only closes the popup and never submits.
      htmlHeader (request, response);
      response.println ("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
      response.println ("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
      response.println ("<FORM onSubmit=\"return PopupWindowClose()\" ACTION=\"" + request.getRequestFile() + "\" METHOD=\"GET\">");
      response.println ("<TR><TD NOWRAP><B><FONT COLOR=RED>Input Error:&nbsp;&nbsp;</FONT> No Data Recorded !</B></TD></TR>");
      response.println ("<TR><TD>&nbsp;</TD></TR>");
      response.println ("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Close\"></TD></TR>");
      response.println ("</FORM>");
      response.println ("</TABLE>");
      response.println ("</TD></TR></TABLE>");
      htmlFooter (response);
      return;
    }
    
    //==== nothing selected by user ====//
    if (action.length() == 0)
    {
      // Defaults come from the session info shared across the admin interface; the store step
      // writes its filename back into it, so reopening the popup proposes the last saved name.
      ProxyDataDumpInfo proxyDataDumpInfo = WebAdmin.getProxyDataDumpInfo();
      String filenamePrev = nullToString (proxyDataDumpInfo.getFilename());
      if (filenamePrev.length() > 0)
      {
        // Keeps only the text before the first dot, so "Run_01.prxdat" becomes "Run_01" and
        // "a.b.prxdat" becomes "a".
        StringTokenizer st = new StringTokenizer (filenamePrev, ".");
        if (st.hasMoreTokens()) {filenamePrev = st.nextToken().trim();}
      }
      String projectNamePrev = nullToString (proxyDataDumpInfo.getProjectName());
      String authorPrev = nullToString (proxyDataDumpInfo.getAuthor());
      String commentPrev = nullToString (proxyDataDumpInfo.getComment());
      String filename = filenamePrev, projectName = projectNamePrev, author = authorPrev, comment = commentPrev;
      // reapplyInput=1 is sent by the invalid-filename page so the user's typed values replace the
      // stored defaults.
      boolean reapplyInputValues = (request.getParameterAsInt ("reapplyInput") == 1);
      if (reapplyInputValues)
      {
        filename = request.getParameterString ("filename");
        projectName = request.getParameterString ("projectName");
        author = request.getParameterString ("author");
        comment = request.getParameterString ("comment");
      }
      
      //=== get selected file from 'small file iframe' ===//
      if (request.getParameter ("selectDefaultInputFileB64") != null)
      {
        // The parameter comes from the files iframe link built below; the path is Base64-decoded
        // and the file read partially for its metadata. This runs after the reapply step, so a
        // picked file overrides both defaults and reapplied input.
        File defaultInputFile = new File (Base64Decoder.decodeForCGI (request.getParameter ("selectDefaultInputFileB64")));
        ProxyDataDump proxyDataDump = PopupDirectoryNavigatorMime.readProxyDataDumpPartially (defaultInputFile);
        // When the file cannot be read as a dump the fields keep their earlier values.
        if (proxyDataDump != null)
        {
          // Same first-dot rule as for the stored filename, but the token is not trimmed here.
          StringTokenizer st = new StringTokenizer (defaultInputFile.getName(), ".");
          if (st.hasMoreTokens()) {filename = st.nextToken();}
          projectName = proxyDataDump.getProjectName();
          author = proxyDataDump.getAuthor();
          comment = proxyDataDump.getComment();
        }
      }
      
      
      htmlHeader (request, response);
      
      response.println ("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>");
      response.println ("<TR>");
      
      //=== left side: DirectoryNavigatorTreeIframe ===//
      String javascriptSelectAction =
          ""
        + "parent.PopupStoreDataSmallFilesIframe.location.reload();"
        + "";
      // When a directory is chosen in the tree iframe this script reloads the iframe named
      // PopupStoreDataSmallFilesIframe, so that name must match the files iframe written further
      // down.
      String javascriptSelectActionB64 = Base64Encoder.encodeForCGI (javascriptSelectAction);
      String src =
          ""
        + "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet"
        + "?javascriptSelectActionB64=" + javascriptSelectActionB64
        + "";
      response.println ("<TD VALIGN=TOP>");      
      // The tree iframe receives its select action Base64-encoded for CGI use instead of as raw
      // script text.
      response.println ("<IFRAME SRC=\"" + src + "\" WIDTH=\"" + 290 + "\" HEIGHT=\"" + 470 + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PopupStoreDataIframe\"></IFRAME>");
      response.println ("</TD>");
      
      //=== right side: 'Save' form + 'small file iframe' ===//
      response.println ("<TD VALIGN=TOP>");
      response.println ("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      response.println ("<TR><TD COLSPAN=2 HEIGHT=20 BGCOLOR=\"#CCCCCC\">");      
      response.println ("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>&nbsp;<B>Save Recorded Session</B></TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=22 BORDER=0></TD></TR></TABLE>");           
      response.println ("</TD></TR>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8 BORDER=0></TD></TR>");
      
      // The form submits back to this weblet; the hidden action and sessionIndex ensure the store
      // step saves the same session that passed the record check.
      response.println ("<FORM style=\"display: inline\" NAME=\"storeSessionForm\" ACTION=\"" + request.getRequestFile() + "\" METHOD=\"GET\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"store\">");
      response.println ("<INPUT TYPE=HIDDEN NAME=\"sessionIndex\" VALUE=\"" + sessionIndex + "\">");
      // Every prefilled value is HTML-escaped with Lib.toHtmlText before going into a quoted VALUE
      // attribute; the filename field is limited to 24 characters.
      response.println ("<TR><TD NOWRAP>&nbsp;<B>Filename:</B>&nbsp;<FONT COLOR=RED>*</FONT>&nbsp;&nbsp;</TD><TD><INPUT TYPE=TEXT NAME=\"filename\" VALUE=\"" + Lib.toHtmlText (filename, false) + "\" SIZE=24 MAXLENGTH=24></TD></TR>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0></TD></TR>");
      response.println ("<TR><TD NOWRAP>&nbsp;<B>Comment:</B>&nbsp;<FONT COLOR=RED>&sup1;</FONT>&nbsp;&nbsp;</TD><TD><INPUT TYPE=TEXT NAME=\"comment\" VALUE=\"" + Lib.toHtmlText (comment, false) + "\" SIZE=60 MAXLENGTH=78></TD></TR>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0></TD></TR>");
      response.println ("<TR><TD NOWRAP>&nbsp;Project:&nbsp;&nbsp;</TD><TD><INPUT TYPE=TEXT NAME=\"projectName\" VALUE=\"" + Lib.toHtmlText (projectName, false) + "\" SIZE=60 MAXLENGTH=80></TD></TR>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2 BORDER=0></TD></TR>");
      response.println ("<TR><TD NOWRAP>&nbsp;Author:&nbsp;&nbsp;</TD><TD><INPUT TYPE=TEXT NAME=\"author\" VALUE=\"" + Lib.toHtmlText (author, false) + "\" SIZE=60 MAXLENGTH=80></TD></TR>");
      response.println ("<TR><TD COLSPAN=2>&nbsp;</TD></TR>");
      response.println ("<TR><TD COLSPAN=2>&nbsp;<INPUT TYPE=SUBMIT NAME=\"storeSessionFormSubmit\" VALUE=\"Save\"></TD></TR>");
      response.println ("</FORM>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD></TR>");

      //=== focus field or button ===//
      if (filename.length() > 0)
      {
        // Printed after the form so the named elements already exist; a prefilled filename focuses
        // Save, an empty one the filename field.
        response.println ("<script type=\"text/javascript\">document.storeSessionForm.storeSessionFormSubmit.focus();</script>");
      }
      else
      {
        response.println ("<script type=\"text/javascript\">document.storeSessionForm.filename.focus();</script>");
      }
      
      //=== comment/required field information ===//
      response.println ("<TR><TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
      response.println ("<TR>");
      response.println ("<TD NOWRAP><FONT COLOR=RED><SMALL>&nbsp;* required:&nbsp;&nbsp;</SMALL></FONT></TD>");
      response.println ("<TD NOWRAP><SMALL>Enter a \"simple\" filename, with no path and no file extension.</SMALL></TD>");
      response.println ("</TR>");
      response.println ("<TR>");
      response.println ("<TD NOWRAP><FONT COLOR=RED><SMALL>&nbsp;</SMALL></FONT></TD>");
      response.println ("<TD NOWRAP><SMALL>The file extension is always *.prxdat. Example: \"SurfSession_01\"</SMALL></TD>");
      response.println ("</TR>");
      response.println ("<TR>");
      response.println ("<TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD>");
      response.println ("</TR>");
      response.println ("<TR>");
      response.println ("<TD NOWRAP><FONT COLOR=RED><SMALL>&nbsp;&sup1; recommended:&nbsp;&nbsp;</SMALL></FONT></TD>");
      response.println ("<TD NOWRAP><SMALL>will be displayed as hint in Project Navigator </SMALL></TD>");
      response.println ("</TR>");
      response.println ("</TABLE></TD></TR>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD></TR>");
      response.println ("<TR><TD NOWRAP COLSPAN=2><HR SIZE=1></TD></TR>");
            
      //=== 'small file iframe' ===//
      response.println ("<TR  BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD></TR>");
      response.println ("<TR BGCOLOR=\"#CCCCCC\"><TD VALIGN=TOP>&nbsp;&nbsp;Saved&nbsp;<BR>&nbsp;&nbsp;Sessions:&nbsp;</TD><TD NOWRAP>");      
      
      // Restricts the files iframe to saved dumps with the .prxdat extension.
      String fileExtensionFilterB64 = Base64Encoder.encodeForCGI (".prxdat");
      // Clicking a file replaces the parent page with this weblet plus selectDefaultInputFileB64,
      // which the form branch above decodes; location.replace adds no history entry. The
      // %FileNameB64% token is passed on as written.
      String selectUrlHrefAction = "javascript:parent.location.replace('" + request.getRequest() + "?selectDefaultInputFileB64=%FileNameB64%')";
      String selectUrlHrefActionB64 = Base64Encoder.encodeForCGI (selectUrlHrefAction);
      String filesIframeSrc =
          ""
        + "/syteto/webadmininterface/DirectoryNavigatorSmallFilesIframeWeblet"
        + "?fileExtensionFilterB64=" + fileExtensionFilterB64
        + "&selectUrlHrefActionB64=" + selectUrlHrefActionB64
        + "";
      
      // NAME must stay "PopupStoreDataSmallFilesIframe" because the tree iframe's select action
      // reloads it by that name.
      response.println ("<IFRAME SRC=\"" + filesIframeSrc + "\" WIDTH=\"" + 330 + "\" HEIGHT=\"" + 208 + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"PopupStoreDataSmallFilesIframe\"></IFRAME>");
      response.println ("</TD></TR>");
      response.println ("<TR  BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0></TD></TR>");
      response.println ("</TABLE>");
      response.println ("</TD>");
      response.println ("</TR>");
      response.println ("</TABLE>");
      response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=15><BR>");
      
      //=== hint ===//
      response.println ("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
      // Closing hint row, shown only in the form branch and not on the error or redirect pages.
      response.println ("<TD HEIGHT=22 NOWRAP VALIGN=BOTTOM>Hint: saved sessions can be restored by clicking on the \"Load Recorded Session\" icons&nbsp;</TD>");
      response.println ("<TD HEIGHT=22><IMG SRC=\"/syteto/webadmininterface/htdocs/filePrxDataDump.gif\" WIDTH=20 HEIGHT=20></TD>");
      response.println ("<TD HEIGHT=22 NOWRAP VALIGN=BOTTOM>&nbsp;inside Project Navigator</TD>");
      response.println ("</TR></TABLE>");
      
      htmlFooter (response);
      return;
    }
    
    //==== store data ====//
    if (action.equalsIgnoreCase ("store"))
    {
      // All four inputs are trimmed; the same trimmed values go into the error page, the main
      // window label and the download URL.
      String filename = request.getParameterString ("filename").trim();
      String projectName = request.getParameterString ("projectName").trim();
      String author = request.getParameterString ("author").trim();
      String comment = request.getParameterString ("comment").trim();
      
      // basename ends up null for any unusable name: "" gives null, "..." has no tokens and gives
      // null, ".prxdat" yields the token "prxdat", and "Run_01.prxdat" yields "Run_01".
      String basename = null;
      if (filename.trim().length() == 0) {basename = null;}
      else
      {
        StringTokenizer st = new StringTokenizer (filename, ".");
        basename = st.hasMoreTokens() ? st.nextToken().trim() : "";
        if (basename.length() == 0) {basename = null;}
      }
      // Names rejected by PopupCreateLoadtestWeblet.classnameValid are also treated as invalid, so
      // both failures lead to the same error page.
      if (basename != null) {if (!PopupCreateLoadtestWeblet.classnameValid (basename)) {basename = null;}}
          
      //=== 'invalid filename' error ===//
      if (basename == null)
      {
        // The error form resubmits project, author and comment with reapplyInput=1 so the form
        // keeps them; it sends no filename field and no action.
        htmlHeader (request, response);
        
        response.println ("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
        response.println ("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
        response.println ("<FORM ACTION=\"" + request.getRequestFile() + "\" METHOD=\"GET\">");
        response.println ("<INPUT TYPE=HIDDEN NAME=\"reapplyInput\" VALUE=\"1\">");
        response.println ("<INPUT TYPE=HIDDEN NAME=\"projectName\" VALUE=\"" + Lib.toHtmlText (projectName, false) + "\">");
        response.println ("<INPUT TYPE=HIDDEN NAME=\"author\" VALUE=\"" + Lib.toHtmlText (author, false) + "\">");
        response.println ("<INPUT TYPE=HIDDEN NAME=\"comment\" VALUE=\"" + Lib.toHtmlText (comment, false) + "\">");
        response.println ("<TR><TD NOWRAP><B><FONT COLOR=RED>Error:&nbsp;&nbsp;</FONT>invalid filename</B></TD></TR>");
        response.println ("<TR><TD NOWRAP>Valid characters for a filename are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.</TD></TR>");
        response.println ("<TR><TD>&nbsp;</TD></TR>");
        response.println ("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
        response.println ("</FORM>");
        response.println ("</TABLE>");
        response.println ("</TD></TR></TABLE>");
        htmlFooter (response);
        return;
      }

      // The header comes first so the main-window update script and the redirect both run inside a
      // complete page.
      htmlHeader (request, response);
      
      //=== update 'session information' in main menu ===//
      updateSessionInfoInMainWindow (response, basename, projectName, comment);
      
      //=== set filename and new download url, popup Directory Navigator ===//
      String storeAsFileName = basename + ".prxdat";
      // The extension is always forced to ".prxdat" whatever the user typed after the first dot,
      // and the name is stored in the shared info for the next form.
      WebAdmin.getProxyDataDumpInfo().setFilename (storeAsFileName);
      // Each value collected by the form, plus sessionIndex, is URL-encoded into the query string
      // so the download request carries everything needed to write the file.
      String downloadUrl =
          request.getRequestPath() + "/DownloadStoreDataWeblet"
        + "?sessionIndex=" + sessionIndex
        + "&filename=" + URLEncoder.encode (storeAsFileName)
        + "&projectName=" + URLEncoder.encode (projectName)
        + "&author=" + URLEncoder.encode (author)
        + "&comment=" + URLEncoder.encode (comment)
        + "";
      
      //=== redirect to Directory Navigator ===//
      DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext (storeAsFileName, downloadUrl);      
      // The context string is appended to the navigator URL as returned, and the redirect runs in
      // the popup itself through window.location.href.
      String parameter = "?action=storeNewFile&context=" + context.getObjectString();
      response.println ("<script type=\"text/javascript\">");
      response.println ("<!--");
      response.println ("window.location.href = '/syteto/webadmininterface/PopupDirectoryNavigatorWeblet" + parameter + "';");
      response.println ("// -->");
      response.println ("</script>");      
      htmlFooter (response);      
    } // endif action.equalsIgnoreCase ("store")
  }
  
  
  //-----------------------------------------------------------------------------------------------
  
  
  private void htmlHeader (HttpRequest request, HttpResponse response) throws IOException
  {
    // Opens the document and defines the script functions that the page forms and header icons
    // call, so it must be written before any branch's content.
    response.println ("<HTML>");
    response.println ("<HEAD>");
    response.println ("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // An EXPIRES of 0 keeps browsers from caching the page, since its content depends on live
    // recorder state.
    response.println ("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        
    response.println ("<TITLE>PRX: Save Session</TITLE>");
    response.println ("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println ("</HEAD>");
    // The BODY opening tag comes from SssiGetHtmlBody and is closed by htmlFooter.
    response.println (SssiGetHtmlBody.htmlBody ("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println ("<script type=\"text/javascript\">");
    response.println ("<!--");
    // Brings the popup to the front each time a page loads in it.
    response.println ("window.focus();");
    response.println ("function PopupWindowAboutProxySniffer() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println ("}");
    response.println ("function PopupHelp() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpStoreData.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println ("}");
    response.println ("function PopupNotImplemented() {");
    response.println ("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println ("}");
    // Returns false so it can act as an onSubmit handler that cancels the submission; it also
    // refocuses the opener window if that is still open.
    response.println ("function PopupWindowClose() {");
    response.println ("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println ("window.close();");
    response.println ("return false;");
    response.println ("}");
    
    response.println ("// -->");
    response.println ("</script>");
 
    response.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println ("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println ("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println ("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Project Navigator / Save Session</B></FONT></TD>");
    response.println ("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println ("<TR>");
    response.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println ("<TD ALIGN=CENTER><A HREF=\"javascript:location.reload()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println ("</TR>");
    response.println ("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println ("<TR>");
    response.println ("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println ("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Refresh</FONT></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println ("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    response.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");        
    response.println ("</TR>");
    response.println ("</TABLE>");
    response.println ("</TD>");
    response.println ("</TR></TABLE>");
    response.println ("<HR SIZE=1>");
    response.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
  }
  
  /**
   * Closes the BODY and HTML elements opened by htmlHeader; each branch of execute calls the two
   * as a pair.
   */
  private void htmlFooter (HttpResponse response)
  {
    response.println ("</BODY>");
    response.println ("</HTML>");
  }
  
  
  //-----------------------------------------------------------------------------------------------
  
  
  private static String nullToString (String s)
  {
    // Lets the stored metadata, which may be null, be used with length() and Lib.toHtmlText
    // without null checks.
    if (s == null) {return "";}
    else return s;
  }


  //-----------------------------------------------------------------------------------------------
  
  
  private void updateSessionInfoInMainWindow (HttpResponse response,
      String filenameBasename, String projectName, String comment)
  {
    // Builds the HTML label for the main window. Example: project "Shop", basename "Run1", comment
    // "first" gives "&nbsp;Shop&nbsp;(Run1.prxdat)&nbsp;&nbsp;&nbsp;'first'&nbsp;"; an empty
    // project or comment drops that part.
    StringBuffer sb = new StringBuffer();
    sb.append ("&nbsp;");
    if (projectName.length() > 0)
    {
      sb.append (Lib.toHtmlText (projectName) + "&nbsp;");
    }
    sb.append ("(" + Lib.toHtmlText (filenameBasename + ".prxdat") + ")");
    if (comment.length() > 0)
    {
      sb.append ("&nbsp;&nbsp;&nbsp;'" + Lib.toHtmlText (comment) + "'");        
    }
    sb.append ("&nbsp;");
    response.println ("<script type=\"text/javascript\">");
    response.println ("<!--");
    
    //=== find window [PrxMainMenu] and update information ===//
    response.println ("var x = opener;");
    // The emitted script walks up from this popup's opener looking for the window named
    // 'PrxMainMenu'.
    response.println ("var y;");
    response.println ("var tryCount = 0;");
    response.println ("try {");
    response.println ("while (x)");
    response.println ("{");
    response.println ("tryCount++;");
    // Stops after seven steps, so a long or circular opener/parent chain cannot loop forever.
    response.println ("if (tryCount > 7) break;");
    response.println ("if ((!x.closed) && (x.name == 'PrxMainMenu'))");
    response.println ("{");
    // The label is inserted into the prxDataDumpInfoCell element inside a double-quoted script
    // string.
    response.println ("x.document.getElementById('prxDataDumpInfoCell').innerHTML=\"" + sb.toString() + "\";");
    response.println ("break;");
    response.println ("}"); // endif (x.name == 'PrxMainMenu')
    response.println ("if (!x.closed)");
    response.println ("{");
    response.println ("y = x;");
    response.println ("x = x.opener;");
    // When a window has no opener the walk continues with the parent frame of the last window
    // visited.
    response.println ("if (!x) x = y.parent;");
    response.println ("}"); // endif (!x.closed)
    response.println ("}"); // endwhile (x)
    // Any script error during the walk, such as access to another window being refused, is
    // swallowed, and the main window label simply stays as it was.
    response.println ("} catch (e) { }"); // end try
    response.println ("// -->");
    response.println ("</script>");
    
  }
  
  
}
