/*
 * Serves a popup page that creates or edits one text file in a directory, driven by the "action"
 * form parameter. A request runs through a chain of if-blocks in which one action can turn into
 * another. A successful saveNewFile becomes editFile, a failed one falls back to newFile, editFile
 * reads the file's text into the form, and updateFile overwrites the file and becomes editFile.
 * Each file read or write first passes isInMyTests, which answers 403 and ends the request when
 * the file lies outside the MyTests path. After a new file is saved, the page can script its
 * opener back to the var handler and close itself; otherwise it renders a form whose hidden
 * "action" field chooses the next step.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

// This class implements a dialog to edit a text file.
// Two modes are supported:
//   1. New file (can be used to create and save a new text file)
//   2. Update file (can be used to edit existing files)
 
public class PopupDirectoryNavigatorTextFileWeblet implements HttpdWebletInterface {
  
  public static final String NOTE_EXTENSION = ".note";

  /**
   * Handles one request. The processing blocks below must run in this order, because each may
   * rewrite Action, and the final Action decides both the page subtitle and which form controls
   * appear. Any IOException from file access goes to the caller.
   */
  public void execute(HttpRequest Request,
                      HttpResponse Response,
                      HttpdProperties Properties) throws Exception {
    
    // -----------------------------------------
    // --- get parameters from HTML form-data
    // -----------------------------------------
    String  Action                       = Request.getParameterString("action");
    String  Message                      = "";
    // The raw Base64 value is kept as well as the decoded one, because it is echoed back unchanged
    // in a hidden field so the directory survives every POST.
    String  SelectDirB64                 = Request.getParameter("selectDirB64");
    String  SelectDir                    = (new Base64Decoder(SelectDirB64, true)).processString();
    String  FilePathB64                  = Request.getParameterString("filePathB64");
    String  FilePath                     = null;
    // FilePath is only decoded when filePathB64 is non-null. The editFile and updateFile paths
    // need it set, since new File(null) throws NullPointerException.
    if (FilePathB64 != null) FilePath    = (new Base64Decoder(FilePathB64, true)).processString();
    // Each flag is true only for the text "true" in any letter case; any other value leaves it
    // false.
    boolean ReturnToVarHandler           = Request.getParameterString("returnToVarHandler").equalsIgnoreCase("true");
    boolean ReturnToVarHandler2          = Request.getParameterString("returnToVarHandler2").equalsIgnoreCase("true");
    // The display index is not used for file work. It is only passed on to the var handler URL and
    // re-emitted as a hidden field.
    int     DataRecordDetailsDisplayIndex = Request.getParameterAsInt("dataRecordDetailsDisplayIndex");
    
    // -----------------------------------
    // --- prepare local variables
    // -----------------------------------
    File   File     = null;
    String FileName = "";
    String FileText = "";
    
    // -----------------------------------------
    // --- process input for new text file
    // -----------------------------------------
    if (Action.equalsIgnoreCase("newFile")) {
      // Pre-fills the name input with ".txt", unless a non-empty defaulFileNameB64 supplies a
      // decoded default name.
      FileName = ".txt";
      String DefaulFileNameB64 = Request.getParameterString("defaulFileNameB64");
      if (DefaulFileNameB64.length() > 0) FileName = Base64Decoder.decodeForCGI(DefaulFileNameB64);
    }
    
    // -------------------------------------------
    // --- process input for file being saved
    // -------------------------------------------
    boolean FileWasSaved = false;
    // On a rejected name or an existing file, Action drops back to newFile and nothing is written,
    // so the form reappears with the posted name, text and error message.
    if (Action.equalsIgnoreCase("saveNewFile")) {
      FileName = Request.getParameterString("fileName");
      FileText = Request.getParameterString("fileText");
      if (!PopupDirectoryNavigatorWeblet.isValidFileName(FileName)) {
        Action   = "newFile";
        Message  = "Error: invalid file name";
      }
      else {
        // The containment check runs on the joined directory-plus-name path, so it covers the
        // posted directory as well as the name before exists() or any write.
        File = new File(SelectDir + WebAdmin.fileSeparator + FileName);
        if (!isInMyTests(File, Response)) return;
        if (File.exists()) {
          Action   = "newFile";
          Message  = "Error: file alredy exists";
        }
        else {
          // FileWriter encodes with the platform default charset.
          BufferedWriter FileWriter = new BufferedWriter(new FileWriter(File));
          FileWriter.write(FileText);
          FileWriter.close();
          // FileWasSaved is set only here, so the return-to-var-handler branches fire only after a
          // new file is saved, never after an update.
          FileWasSaved = true;
          Action   = "editFile";
          Message  = "File saved";
          // Setting FilePath and FilePathB64 lets the editFile block that follows reload the file
          // just written, and lets the edit form carry its path for later updates.
          FilePath = File.getPath();
          FilePathB64 = Base64Encoder.encodeForCGI(FilePath);
        }
      }
    }
    
    // ---------------------------------------------------
    // --- read recently saved data for file being edited
    // ---------------------------------------------------
    if (Action.equalsIgnoreCase("editFile")) {
      // Runs both for a direct edit request and straight after a successful saveNewFile. It reads
      // one char at a time until read() returns -1, so the textarea shows exactly what is on disk.
      File = new File(FilePath);
      if (!isInMyTests(File, Response)) return;
      FileName = File.getName();
      StringBuffer DataText = new StringBuffer();

      BufferedReader DataReader = new BufferedReader(new FileReader(File));
      int DataInput;
      DataInput = DataReader.read();
      while (DataInput != -1) {
        DataText.append((char) DataInput);
        DataInput = DataReader.read();
      } 
      DataReader.close();
      FileText = DataText.toString();
    }
    
    // -------------------------------------------
    // --- process input for file being updated
    // -------------------------------------------
    if (Action.equalsIgnoreCase("updateFile")) {
      // Overwrites the whole file with the posted text. Action becomes editFile only after the
      // editFile block has already run, so the page shows the posted text rather than a re-read of
      // the file.
      File = new File(FilePath);
      if (!isInMyTests(File, Response)) return;
      FileName = File.getName();
      FileText =  Request.getParameterString("fileText");
      BufferedWriter FileWriter = new BufferedWriter(new FileWriter(File));
      FileWriter.write(FileText);
      FileWriter.close();
      Action = "editFile";
      Message = "Update saved";
    }
    
    // ------------------------------------------------------------------------------------
    // --- if file was saved to disk and caller is Var Handler then return to Var Handler
    // ------------------------------------------------------------------------------------
    htmlHeader(Request, Response, Action);

    // The script points the opener at the var handler with setInputFile and the Base64 file name,
    // then closes this popup after 3000 ms through PopupWindowClose, which htmlHeader defines. The
    // return skips the form.
    if (FileWasSaved && ReturnToVarHandler) {
      Response.println("<script type=\"text/javascript\">");
      Response.println("<!--");
      Response.println("opener.location.href = '/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?displayIndex=" + DataRecordDetailsDisplayIndex + "&action=setInputFile&preSelectedInputFileB64=" + Base64Encoder.encodeForCGI(FileName) + "';");
      Response.println("window.setTimeout(\"PopupWindowClose()\", 3000);");
      Response.println("// -->");
      Response.println("</script>");
      Response.println("&nbsp;<BR>");
      Response.println("<FONT COLOR=\"RED\"><B>[window closes automatically]</B></FONT>");
      htmlFooter(Response);
      return;
    }
    // This variant only reloads the var handler at the display index. If both flags are true, the
    // branch above wins because it returns first.
    if (FileWasSaved && ReturnToVarHandler2) {
      Response.println("<script type=\"text/javascript\">");
      Response.println("<!--");
      Response.println("opener.location.href = '/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?displayIndex=" + DataRecordDetailsDisplayIndex + "';");
      Response.println("window.setTimeout(\"PopupWindowClose()\", 3000);");
      Response.println("// -->");
      Response.println("</script>");
      Response.println("&nbsp;<BR>");
      Response.println("<FONT COLOR=\"RED\"><B>[window closes automatically]</B></FONT>");
      htmlFooter(Response);
      return;
    }

    // ---------------------------
    // --- create HTML response
    // ---------------------------
    Response.println("<FORM ACTION=\"" + Request.getRequest() + "\" METHOD=POST>");

    Response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + SelectDirB64 + "\">");

    Response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
    Response.println("<TR BGCOLOR=\"#CCCCCC\">");
      Response.println("<TD NOWRAP HEIGHT=24>&nbsp;<B>File:</B>&nbsp;</TD>");
      // Only newFile mode offers an editable name. Edit mode shows the name as read-only, since
      // the file is identified by filePathB64.
      if (Action.equalsIgnoreCase("newFile")) {
        Response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"fileName\" VALUE=\"" + Lib.toHtmlText(FileName) + "\" SIZE=50 MAXLENGTH=50>&nbsp;</TD>");
      }
      else {
        Response.println("<TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText(FileName) + "</B>&nbsp;</TD>");
      }
      Response.println("<TD NOWRAP WIDTH=100%>&nbsp;&nbsp;&nbsp;Directory: " + Lib.toHtmlText(SelectDir) + "</TD>");
    Response.println("</TR>");
    Response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");
    Response.println("<TR BGCOLOR=\"#EEEEEE\">");
      Response.println("<TD NOWRAP VALIGN=TOP>&nbsp;<B>Text:</B>&nbsp;</TD>");
      Response.println("<TD NOWRAP COLSPAN=2>&nbsp;<TEXTAREA NAME=\"fileText\" COLS=256 ROWS=31>" + Lib.toHtmlText(FileText) + "</TEXTAREA>&nbsp;</TD>");
    Response.println("</TR>");
    Response.println("<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14></TD></TR>");

    // The hidden action saveNewFile makes the next POST save the file. The return flags and
    // display index are re-emitted so they survive that POST; if both flags are set, the index
    // field appears twice with the same value.
    if (Action.equalsIgnoreCase("newFile")) {
      Response.println("<TR>");
      String ButtonLabel = "Save";
      // Only the first flag changes the label, even though either flag leads to a redirect after
      // saving.
      if (ReturnToVarHandler)   ButtonLabel = "Save &amp; Return to Var Handler";
      Response.println("<TD WIDTH=100><INPUT TYPE=SUBMIT VALUE=\"" + ButtonLabel + "\"></TD>");
      if (Message.length() > 0) {
        // The message is shown in red together with the current short date and time.
        Response.println("<TD NOWRAP COLSPAN=2>&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\"><B>" + Message + "</B>&nbsp;&nbsp;&nbsp;" + ZoneTime.dateToShortString(false) + "</FONT>&nbsp;</TD>");
      }
      else {
        Response.println("<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
      }
      Response.println("</TR>");
      Response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"saveNewFile\">");
      if (ReturnToVarHandler) {
        Response.println("<INPUT TYPE=HIDDEN NAME=\"returnToVarHandler\" VALUE=\"true\">");
        Response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordDetailsDisplayIndex\" VALUE=\"" + DataRecordDetailsDisplayIndex + "\">");
      }
      if (ReturnToVarHandler2) {
        Response.println("<INPUT TYPE=HIDDEN NAME=\"returnToVarHandler2\" VALUE=\"true\">");
        Response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordDetailsDisplayIndex\" VALUE=\"" + DataRecordDetailsDisplayIndex + "\">");
      }
    }

    // In edit mode the next POST is updateFile. filePathB64 travels in a hidden field because the
    // name cannot be edited and the path cannot be rebuilt from it.
    if (Action.equalsIgnoreCase("editFile")) {
      Response.println("<TR>");
      Response.println("<TD WIDTH=100><INPUT TYPE=SUBMIT VALUE=\"Update\"></TD>");
      if (Message.length() > 0) {
        Response.println("<TD NOWRAP COLSPAN=2>&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\"><B>" + Message + "</B>&nbsp;&nbsp;&nbsp;" + ZoneTime.dateToShortString(false) + "</FONT>&nbsp;</TD>");
      }
      else {
        Response.println("<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
      }
      Response.println("</TR>");
      Response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"updateFile\">");
      Response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + FilePathB64 + "\">");
    }

    Response.println("</TABLE>");
    Response.println("</FORM>");

    htmlFooter(Response);
  }

  // -----------------------------------------------------------------------------
  // --- true if the file lies inside the MyTests directory, else the answer is 403
  // -----------------------------------------------------------------------------
  private boolean isInMyTests(File File, HttpResponse Response) throws IOException {
    // Delegates to isInsideDirectory with the MyTests root. On false it sets a 403 error, and
    // every caller returns at once without writing a page.
    if (PopupDirectoryNavigatorAcquireLoadTestWeblet.isInsideDirectory(new File(WebAdmin.getMyTestsPath()), File)) return true;
    Response.setError(403, "Forbidden");
    return false;
  }

  // ----------------------------
  // --- html page header
  // ----------------------------
  private void htmlHeader(HttpRequest  Request,
                          HttpResponse Response,
                          String       Action) throws IOException {
    // SubTitle stays empty for any action other than newFile or editFile. Because execute turns
    // saves and updates into one of these, a form page normally gets a subtitle.
    String SubTitle = "";
    if (Action.equalsIgnoreCase("newFile")) SubTitle = " - New Text File";
    if (Action.equalsIgnoreCase("editFile")) SubTitle = " - Edit Text File";
    if (Action.equalsIgnoreCase("editFile")) SubTitle = " - Edit Text File";
    Response.println("<HTML>");
    Response.println("<HEAD>");
    Response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    Response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    Response.println("<TITLE>PRX: Project Navigator" + SubTitle + "</TITLE>");
    Response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    Response.println("</HEAD>");
    // The opening body line comes from SssiGetHtmlBody.htmlBody, built from the link colour
    // attributes and the request.
    Response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", Request));
    Response.println("<script type=\"text/javascript\">");
    Response.println("<!--");
    Response.println("window.focus();");
    Response.println("function PopupWindowAboutProxySniffer() {");
    Response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    Response.println("}");
    Response.println("function PopupHelp() {");
    Response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigator.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    Response.println("}");
    Response.println("function PopupNotImplemented() {");
    Response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    Response.println("}");
    Response.println("");
    // Focuses the opener if it is still open, then closes the popup. Both the Close icon and the
    // 3-second timer in execute use it.
    Response.println("function PopupWindowClose() {");
    Response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    Response.println("window.close();");
    Response.println("return false;");
    Response.println("}");
    Response.println("// -->");
    Response.println("</script>");
    Response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    Response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    Response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    Response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator" + SubTitle + "</SPAN></TD>");
    Response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    Response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    Response.println("<TR>");
    Response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    Response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    Response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    Response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    Response.println("</TR>");
    Response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    Response.println("<TR>");
    Response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    Response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    Response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    Response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    Response.println("</TR>");
    Response.println("</TABLE>");
    Response.println("</TD>");
    Response.println("</TR></TABLE>");
    Response.println("<HR SIZE=1>");
  }
  
  // ------------------------------------------
  // --- html page footer
  // ------------------------------------------
  private void htmlFooter (HttpResponse Response) {
    // Closes the body and html opened by htmlHeader. Every path that wrote the header calls this
    // before it returns, while the 403 paths return before any header is written.
    Response.println("</BODY>");
    Response.println("</HTML>");
  }

}
