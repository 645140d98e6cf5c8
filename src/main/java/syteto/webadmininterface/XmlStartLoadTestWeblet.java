/*
 * Handles a request to start a load test from an XML template. It decodes the Base64 file and
 * directory parameters, loads the template and checks that the program it references exists. When
 * the program is a zip archive older than its source files in the selected directory, it serves
 * yes/no forms that post back to the same URL with zipAction set. On that second pass it either
 * rebuilds the archive first or skips the check. It then creates an XmlConfigJob and answers with
 * a 302 redirect to the cluster or exec agent start page, or shows an error page when the job
 * could not be created.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class XmlStartLoadTestWeblet implements HttpdWebletInterface
{
  public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
  {
    // Without a license key the request gets only a message page, and no parameters are read.
    if(ProxySnifferSettings.key == null)
    {
      htmlHeader(req, res);
      res.println("<B>Invalid GUI License Key</B>");
      htmlFooter(res);
      return;
    }

    // The raw Base64 values are kept so they can be echoed unchanged into the hidden fields of the
    // rezip forms.
    String filePathB64 = req.getParameterString("filePathB64");
    String filePath    = Base64Decoder.decodeForCGI(filePathB64);
    String selectDirB64 = req.getParameterString("selectDirB64");
    String selectDir    = Base64Decoder.decodeForCGI(selectDirB64);
    String zipAction   = req.getParameterString("zipAction");
    LoadTestTemplateXmlData loadTestTemplateXmlData = LoadTestTemplateXmlData.loadFromXml(new File(filePath));
    String loadTestProgramFileNameWithPath = loadTestTemplateXmlData.getLoadTestProgramPath();
    // Only a path ending in lowercase ".zip" is treated as an archive for the staleness check.
    boolean zipped = loadTestProgramFileNameWithPath.endsWith(".zip");

    File f = new File(loadTestProgramFileNameWithPath);
    if(!f.exists())
    {
      displayError(req, res, filePath, "Referenced load test program <FONT COLOR=\"RED\">" + Lib.toHtmlText(loadTestProgramFileNameWithPath) + "</FONT> does not exist.");
      return;
    }

    // Rebuilding before the check below means the new archive is normally no older than its
    // sources, so the start then proceeds.
    if(zipAction.equalsIgnoreCase("startZippedLoadTestProgramYesRezip")) doRezip(selectDir, loadTestProgramFileNameWithPath);
    // The "NoRezip" action skips the prompt; any other zipAction value shows the prompt again
    // while the archive is stale.
    if(zipped && needRezip(selectDir, loadTestProgramFileNameWithPath) && !zipAction.equalsIgnoreCase("startZippedLoadTestProgramNoRezip"))
    {
      htmlHeader(req, res);

      res.print("<B><FONT COLOR=\"RED\">File " + Lib.toHtmlText(f.getName()) + " out of date.</FONT>&nbsp;&nbsp;Re-ZIP before executing the load test ?</B>&nbsp;&nbsp;&nbsp;&nbsp;");

      // Both inline forms post back to this URL with the original parameters; "no" continues
      // without rezipping, and "yes" rebuilds the archive first.
      res.print("<FORM NAME=\"askForRezipNoForm\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=POST>");
      res.print("<INPUT TYPE=HIDDEN NAME=\"zipAction\" VALUE=\"startZippedLoadTestProgramNoRezip\">");
      res.print("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64 + "\">");
      res.print("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 + "\">");
      res.print("<INPUT TYPE=SUBMIT NAME=\"askForRezipNoFormSubmit\" VALUE=\"no\"></span>");
      res.print("</FORM>");

      res.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

      res.print("<FORM NAME=\"askForRezipYesForm\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=POST>");
      res.print("<INPUT TYPE=HIDDEN NAME=\"zipAction\" VALUE=\"startZippedLoadTestProgramYesRezip\">");
      res.print("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64 + "\">");
      res.print("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 + "\">");
      res.print("<INPUT TYPE=SUBMIT NAME=\"askForRezipYesFormSubmit\" VALUE=\"yes\"></span>");
      res.println("</FORM>");
      // Focusing the yes button makes Enter choose rezipping.
      res.println("<script type=\"text/javascript\">document.askForRezipYesForm.askForRezipYesFormSubmit.focus();</script>");

      htmlFooter(res);
      return;
    }

    XmlConfigJob configJob = new XmlConfigJob(loadTestTemplateXmlData);

    // A job id of -1 signals failure, with a message and possibly an exception.
    int jobId = configJob.getJobId();
    if(jobId == -1)
    {
      String errTmp = Lib.toHtmlText(configJob.getErrorMessage()) + "<BR>&nbsp;";
      if(configJob.getErrorException() != null)
      {
        // displayError wraps the message in bold, so the stack trace is placed outside the bold
        // tags. Each trace line is HTML-escaped and put on its own line.
        errTmp += "</B>";
        StringWriter sw = new StringWriter(1024);
        PrintWriter pw = new PrintWriter(sw);
        configJob.getErrorException().printStackTrace(pw);
        pw.close();
        sw.close();
        StringTokenizer st = new StringTokenizer(sw.toString(), "\r\n");
        while(st.hasMoreTokens()) errTmp += "<BR>" + Lib.toHtmlText(st.nextToken());
        errTmp += "<B>";
      }
      displayError(req, res, filePath, errTmp);
      return;
    }

    // Only the Location header and status are set; no body is written. Cluster jobs pass the
    // concurrent user count, and other jobs pass the exec agent id.
    if(configJob.isClusterJob())
    {
      res.setAdditionalHeaderField("Location", "/syteto/webadmininterface/PopupClusterStartConfigUsersWeblet?" +
                                               "jobId=" + jobId + "&" +
                                               "concurrentUsers=" + loadTestTemplateXmlData.getConcurrentUsers());
      res.setStatus(302, "Found");
    }
    else
    {
      res.setAdditionalHeaderField("Location", "/syteto/webadmininterface/PopupExecAgentStartConfigWeblet?" +
                                               "execAgentId=" + configJob.getExecAgentId() + "&" +
                                               "jobId=" + jobId);
      res.setStatus(302, "Found");
    }
  }

  /**
   * Shows only the template's file name. The message is inserted as HTML without escaping, so
   * callers escape any plain text themselves.
   */
  private void displayError(HttpRequest req, HttpResponse res, String filePath, String message) throws IOException
  {
    File f = new File(filePath);
    htmlHeader(req, res);

    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
    res.println("<B><FONT COLOR=\"RED\">Error in " + Lib.toHtmlText(f.getName()) + ":</FONT><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" + message + "</B>");
    res.println("</TD></TR></TABLE>");
    htmlFooter(res);
  }

  /**
   * Returns true only when every file entry of the archive has a same-named file under zipPath and
   * at least one of those files is newer than the archive. With 3 entries of which 2 exist on disk
   * it returns false whatever the dates. An archive with no file entries also gives false, and an
   * IOException is printed and gives false.
   */
  public static boolean needRezip(String zipPath, String fileName)
  {
    boolean res = false;
    File f = new File(fileName);
    try
    {
      int fileEntryCount = 0;
      Vector v = new Vector();
      ZipFile zipFile = new ZipFile(f);
      Enumeration entries = zipFile.entries();
      while(entries.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry)entries.nextElement();
        if(!entry.isDirectory())
        {
          fileEntryCount++;
          String nameTmp = entry.getName();
          File test = new File(zipPath + File.separatorChar + nameTmp);
          if(test.exists()) v.addElement(test);
        }
      }
      zipFile.close();

      if(fileEntryCount == v.size())
      {
        long compareDate = f.lastModified();
        for(int a=0; a<v.size(); a++)
        {
          File aa = (File)v.elementAt(a);
          if(aa.lastModified() > compareDate) return(true);
        }
      }
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    return(res);
  }

  /**
   * Rewrites the archive with the same entry names in the same order, reading each file's content
   * from zipPath. It writes to fileName + ".tmp" first and then replaces the original. A missing
   * source file ends the rebuild: the temp file is removed, the original is left as it was, and
   * the exception is printed.
   */
  public static void doRezip(String zipPath, String fileName)
  {
    File f = new File(fileName);
    try
    {
      Vector v = new Vector();
      ZipFile zipFile1 = new ZipFile(f);
      Enumeration entries = zipFile1.entries();
      while(entries.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry)entries.nextElement();
        String nameTmp = entry.getName();
        v.addElement(nameTmp);
      }
      zipFile1.close();

      File f2 = new File(fileName + ".tmp");
      ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(f2));
      boolean written = false;
      try
      {
        for(int a=0; a<v.size(); a++)
        {
          // A new entry takes the default compression, and isDirectory is true for names ending in
          // '/', so directory entries are written empty.
          ZipEntry entry = new ZipEntry((String)v.elementAt(a));
          zipOut.putNextEntry(entry);
          if(!entry.isDirectory())
          {
            BufferedInputStream bin = new BufferedInputStream(new FileInputStream(zipPath+File.separatorChar+(String)v.elementAt(a)));
            int i = 0;
            byte b[] = new byte[8192];
            while((i = bin.read(b)) != -1) zipOut.write(b, 0, i);
            bin.close();
          }
          zipOut.closeEntry();
        }
        zipOut.close();
        written = true;
      }
      finally
      {
        // When the loop threw, the partial temp archive is closed and deleted before the exception
        // reaches the outer catch.
        if(!written)
        {
          try { zipOut.close(); } catch(IOException e2) {}
          f2.delete();
        }
      }

      // The original must be deleted before the rename can take its name; if deletion fails, the
      // temp archive is dropped and the original remains.
      boolean res = f.delete();
      if(res) f2.renameTo(f);
      else f2.delete();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Writes the page head, the body tag from SssiGetHtmlBody, the popup JavaScript helpers and a
   * title bar with help and close icons. Every page that calls it ends with htmlFooter.
   */
  private void htmlHeader(HttpRequest req, HttpResponse res) throws IOException
  {
    res.println("<HTML>");
    res.println("<HEAD>");
    res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    res.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    res.println("<TITLE>PRX: XML - Execute Load Test</TITLE>");
    res.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    res.println("</HEAD>");

    res.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));

    res.println("<script type=\"text/javascript\">");
    res.println("<!--");
    res.println("window.focus();");
    res.println("function PopupWindowAboutProxySniffer() {");
    res.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("function PopupHelp() {");
    res.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpXmlStartLoadTest.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println("}");
    res.println("function PopupNotImplemented() {");
    res.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    res.println("}");
    // Returns focus to the opening window, if it is still open, before closing this popup.
    res.println("function PopupWindowClose() {");
    res.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    res.println("window.close();");
    res.println("return false;");
    res.println("}");
    res.println("// -->");
    res.println("</script>");

    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    res.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    res.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Execute Load Test (XML Template)</SPAN></TD>");
    res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    res.println("<TR>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println("</TR>");
    res.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    res.println("<TR>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println("</TR>");
    res.println("</TABLE>");
    res.println("</TD>");
    res.println("</TR></TABLE>");
    res.println("<HR SIZE=1>");
    res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
  }

  private void htmlFooter(HttpResponse res)
  {
    res.println("</BODY>");
    res.println("</HTML>");
  }
}
