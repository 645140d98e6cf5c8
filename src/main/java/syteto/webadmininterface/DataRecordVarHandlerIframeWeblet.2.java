package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;

import java.io.File;
import java.util.Vector;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

  // Displays a table of the supported combinations of var scope and initial value.
  private static void displayVarHandlerInvalidInitialValueTypeInfo(final HttpResponse response) {
    response.println("<SPAN class=\"smallFormText\">Supported combinations of var scope and initial values are:</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
    // The superscript variants refer to the footnotes at the end: 1 is loop counter over all
    // users, 2 is loop counter per user, 3 is multihomed support.
    final String tdDepend1 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&nbsp;</TD>";
    final String tdDepend2 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup1;&nbsp;</TD>";
    final String tdDepend3 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup2;&nbsp;</TD>";
    final String tdDepend4 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup3;&nbsp;</TD>";
    final String tdDependers = "<TD ALIGN=CENTER>-</TD>";
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>Initial Value</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>G</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>U</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>L</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>IL</B>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;constant value&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;null&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current user counter&nbsp;</TD>");
    response.println(tdDependers);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    // A loop counter is offered only for global and user vars, with a different counting meaning
    // in each, per the footnotes.
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;loop counter&nbsp;</TD>");
    response.println(tdDepend2);
    response.println(tdDepend3);
    response.println(tdDependers);
    response.println(tdDependers);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;inner loop counter&nbsp;</TD>");
    response.println(tdDependers);
    response.println(tdDependers);
    response.println(tdDependers);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;system time milliseconds&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    // Load source host name and address are not available for inner loop vars. For user and loop
    // vars they carry the multihomed footnote.
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP host name&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend4);
    response.println(tdDepend4);
    response.println(tdDependers);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP address&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend4);
    response.println(tdDepend4);
    response.println(tdDependers);
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD class=\"smallFormText\"><B>G</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[global var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>U</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[user var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>L</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[loop var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>IL</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[inner loop var]</TD></TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD>&sup1;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter over all users</TD></TR>");
    response.println("<TR><TD>&sup2;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter per user</TD></TR>");
    response.println("<TR><TD>&sup3;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;multihomed support included</TD></TR>");
    response.println("</TABLE>");
  }

  // Assigns the var to all HTTP requests whose ASCII content contains the replace text.
  private static void assignVarToAllHttpRequestContentTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final String varName, final String reorderedValue, final String replaceText, int replaceOccurrencePosition) {
    // All assigners are attached to the one var looked up by name. Every HTTP record in the
    // display list that matches the pattern adds a further assigner to it.
    ProxySnifferVar globalVar = pxsnifVarHandler.getVar(varName);
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        syteto.proxysniffer.HttpRequest httpRequest = displayItems[i].getProxyDataRecord().getHttpRequest();
        String contentType = httpRequest.getContentType();
        // Only requests with a content type, a non-empty body and a type other than
        // multipart/form-data are searched. Binary content is skipped below, because the text
        // search runs on the content string.
        if (contentType != null && httpRequest.getContentLength() > 0 && !contentType.equalsIgnoreCase("multipart/form-data")) {
          if (httpRequest.isAsciiContent()) {
            // findMatchTextIndex returns -1 when the given occurrence of the replace text is not
            // present. Only requests that contain it get an assigner.
            if (ProxySnifferVarAssignerRequestContentTextPattern.findMatchTextIndex(httpRequest.getContentString(), replaceText, replaceOccurrencePosition) != -1) {
              // One assigner is added per matching record, each keyed by that record's id, so the
              // var is replaced in every matching request of the display list.
              ProxySnifferVarAssignerRequestContentTextPattern varAssignerRequestContentPattern = (ProxySnifferVarAssignerRequestContentTextPattern) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern(varName, displayItems[i].getProxyDataRecord().getId(), reorderedValue, replaceText, replaceOccurrencePosition));
            }
          }
        }
      }
    }
  }

  // Assigns the var to all HTTP requests whose URI contains the replace text.
  private static void assignVarToAllHttpRequestFileTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final String varName, final String reorderedValue, final String replaceText, int replaceOccurrencePosition) {
    ProxySnifferVar globalVar = pxsnifVarHandler.getVar(varName);
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        // The search runs on the request URI only, not on the content or the headers.
        if (ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex(displayItems[i].getProxyDataRecord().getHttpRequest().getUri(), replaceText, replaceOccurrencePosition) != -1) {
          ProxySnifferVarAssignerRequestFileTextPattern varAssignerRequestFilePattern = (ProxySnifferVarAssignerRequestFileTextPattern) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern(varName, displayItems[i].getProxyDataRecord().getId(), reorderedValue, replaceText, replaceOccurrencePosition));
        }
      }
    }
  }

  // Assigns the var to all HTTP requests having the given header field (assign methods 1 and 2).
  private static void assignVarToAllHttpRequestHeader(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final ProxySnifferVarAssignerRequestHeader varAssignerRequestHeader) {
    ProxySnifferVar globalVar = pxsnifVarHandler.getVar(varAssignerRequestHeader.getVarName());
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        String httpHeaderFieldValue = displayItems[i].getProxyDataRecord().getHttpRequest().getHeaderField(varAssignerRequestHeader.getFieldName());
        if (httpHeaderFieldValue != null) {
          // Method 1 needs only the header field to be present; its value is not searched.
          if (varAssignerRequestHeader.getAssignMethod() == 1) {
            // Each matching record gets its own assigner bound to that record's id. The remaining
            // settings are copied from the template assigner.
            ProxySnifferVarAssignerRequestHeader varAssigner = (ProxySnifferVarAssignerRequestHeader) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(varAssignerRequestHeader.getVarName(), displayItems[i].getProxyDataRecord().getId(), varAssignerRequestHeader.getReordedValue(), varAssignerRequestHeader.getFieldName(), varAssignerRequestHeader.getAssignMethod(), varAssignerRequestHeader.getReplaceText(), varAssignerRequestHeader.getReplaceOccurrencePosition(), varAssignerRequestHeader.getValueAction()));
          }
          // Method 2 adds an assigner only where the replace text is found in this request's
          // header value. With occurrence position 0 the match index must be above 0, so a match
          // at the very start of the value does not count. Any other position accepts any index
          // from 0 up.
          if (varAssignerRequestHeader.getAssignMethod() == 2) {
            boolean doIt = false;
            int index = ProxySnifferVarAssignerRequestHeader.findMatchTextIndex(httpHeaderFieldValue, varAssignerRequestHeader.getReplaceText(), varAssignerRequestHeader.getReplaceOccurrencePosition());
            if (varAssignerRequestHeader.getReplaceOccurrencePosition() == 0) {
              if (index > 0) {
                doIt = true;
              }
            } else if (index >= 0) {
              doIt = true;
            }
            if (doIt) {
              ProxySnifferVarAssignerRequestHeader varAssigner = (ProxySnifferVarAssignerRequestHeader) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(varAssignerRequestHeader.getVarName(), displayItems[i].getProxyDataRecord().getId(), varAssignerRequestHeader.getReordedValue(), varAssignerRequestHeader.getFieldName(), varAssignerRequestHeader.getAssignMethod(), varAssignerRequestHeader.getReplaceText(), varAssignerRequestHeader.getReplaceOccurrencePosition(), varAssignerRequestHeader.getValueAction()));
            }
          }
        }
      }
    }
  }

  // Auto variable assignment for all HTTP requests containing specific header/value pairs.
  private static void assignVarToAllHttpRequestHeaderTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final ProxySnifferVarAssignerRequestHeaderTextPattern varAssignerStatementHeaderText) {
    ProxySnifferVar varER = pxsnifVarHandler.getVar(varAssignerStatementHeaderText.getVarName());
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        // The match is decided by the header text pattern alone. The occurrence position and value
        // action from the template are copied into each new assigner but do not affect which
        // records match.
        if (displayItems[i].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(varAssignerStatementHeaderText.getReplaceText())) {
          ProxySnifferVarAssignerRequestHeaderTextPattern varAssigner = (ProxySnifferVarAssignerRequestHeaderTextPattern) varER.addVarAssigner(new ProxySnifferVarAssignerRequestHeaderTextPattern(varAssignerStatementHeaderText.getVarName(), displayItems[i].getProxyDataRecord().getId(), varAssignerStatementHeaderText.getReordedValue(), varAssignerStatementHeaderText.getReplaceText(), varAssignerStatementHeaderText.getReplaceOccurrencePosition(), varAssignerStatementHeaderText.getValueAction()));
        }
      }
    }
  }

  // Auto variable assignment for all HTTP requests containing specific header/value pairs.
  private static void assignVarToAllHttpRequestHeaderTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final String varName, final String reorderedValue, final String replaceText) {
    ProxySnifferVar varER = pxsnifVarHandler.getVar(varName);
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        if (displayItems[i].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(replaceText)) {
          // The last two arguments are the occurrence position and value action, both 0.
          ProxySnifferVarAssignerRequestHeaderTextPattern varAssigner = (ProxySnifferVarAssignerRequestHeaderTextPattern) varER.addVarAssigner(new ProxySnifferVarAssignerRequestHeaderTextPattern(varName, displayItems[i].getProxyDataRecord().getId(), reorderedValue, replaceText, 0, 0));
        }
      }
    }
  }

  /**
   * Builds a var name from the letters and digits of the text and drops every other character, so
   * "session-id" becomes "sessionid". An empty or all-symbol text gives an empty name. Without
   * force2Unique, a name that is not a Java keyword is returned even if a var of that name already
   * exists.
   */
  public static String getDefaultVarName(final String text, boolean force2Unique, final ProxySnifferVarHandler pxsnifVarHandler) {
    StringBuffer varNameMaker = new StringBuffer();

    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch >= 'A' && ch <= 'Z') {
        varNameMaker.append(ch);
      } else if (ch >= 'a' && ch <= 'z') {
        varNameMaker.append(ch);
      } else if (ch >= '0' && ch <= '9') {
        varNameMaker.append(ch);
      }
    }

    String varName = varNameMaker.toString();
    while (varName.startsWith("_")) {
      varName = varName.substring(1);
    }

    /* check on unique */
    if (!force2Unique && !ProxySnifferVarHandler.isJavaKeyword(varName)) {
      return varName;
    } else if (pxsnifVarHandler.getVar(varName) == null  && !ProxySnifferVarHandler.isJavaKeyword(varName)) {
      return varName;
    }

    // Suffixes start at 1 here, so a taken "sessionid" becomes "sessionid_1", then "sessionid_2",
    // and so on. The loop ends only when the handler reports a free name.
    for (int i = 1; ; i++) {
      String newVarName = varName + "_" + i;
      if (pxsnifVarHandler.getVar(newVarName) == null) {
        return newVarName;
      }
    }
  }

  // Returns varName itself if unused, otherwise the first unused of varName_2, varName_3, ...
  private static String getNewVarName(final ProxySnifferVarHandler pxsnifVarHandler, final String varName) {
    String newVarName = varName;

    for (int i = 2; pxsnifVarHandler.getVar(newVarName) != null; i++) {
      newVarName = varName + "_" + i;
    }

    return newVarName;
  }

  /**
   * Lists the file names in the current project directory that may be offered as input files for a
   * var. Returns an empty array when no project directory is set, when it does not exist, or when
   * it is not a directory.
   */
  private String[] doDirectoryLoopupForInputFiles(final HttpRequest httpRequest) {
    Vector vCandidate = new Vector();
    final String currentProjectDirectory = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
    if (currentProjectDirectory == null) {
      return new String[0];
    }
    File projectFolder = new File(currentProjectDirectory);

    if (projectFolder.exists()) {
      if (projectFolder.isDirectory()) {
        // The order of names follows File.listFiles, which gives no guaranteed order.
        final File[] files = projectFolder.listFiles();
        for (int i = 0; i < files.length; i++) {
          // A name must first pass the text file source's name check. The extension filter below
          // is applied only after that.
          if (ProxySnifferVarSourceTextfile.isValidFileName(files[i].getName()) == true) {
            String fileNameLowercase = files[i].getName().toLowerCase();
            // check on file extension to skip
            if (fileNameLowercase.endsWith(".class")
                || fileNameLowercase.endsWith(".java")
                || fileNameLowercase.endsWith(".zip")
                || fileNameLowercase.endsWith(".xml")
                || fileNameLowercase.endsWith(".prxres")
                || fileNameLowercase.endsWith(".prxdat")
                || fileNameLowercase.endsWith(".prxscn")
                || fileNameLowercase.endsWith(".exe")
                || fileNameLowercase.endsWith(".bat")
                || fileNameLowercase.endsWith(".pdf")
                || fileNameLowercase.endsWith(".doc")
                || fileNameLowercase.endsWith(".docx")
                || fileNameLowercase.endsWith(".gif")
                || fileNameLowercase.endsWith(".jpg")
                || fileNameLowercase.endsWith(".bmp")
                || fileNameLowercase.endsWith(".dll")
                || fileNameLowercase.endsWith(".jar")
              ) {
              // these files are not offered as input file
              continue;
            }
            vCandidate.addElement(files[i].getName());
          }
        }
      }
    }
    
    // Copied into a typed array because the Vector holds raw Objects.
    String[] arrInputFiles = new String[vCandidate.size()];
    for (int i = 0; i < vCandidate.size(); i++) {
      arrInputFiles[i] = (String) vCandidate.elementAt(i);
    }

    return arrInputFiles;
  }

  /**
   * A fixed worked example for the text line extractor. The line is split on the delimiters = and
   * ", and token 3 of the located line gives the recorded value 5668BC9D. The example values are
   * display text only.
   */
  private static void displayHintExtractVarFromTextLinePattern(final HttpResponse response) {
    response.println("<SPAN class=\"smallFormText\"><B>Hint:</B> this Var Extractor searches a unique text pattern inside the HTTP response content. The retrieved line will divided into fragments (tokens) which are separated by one of the token delimiter characters. The value of the extracted variable is determined by the token number.</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
    response.println("<CENTER><TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 style=\"border-collapse: collapse; border-color: #505050;\"><TR><TD>");
    String styleLabel = "border-width: 1px; border-color: #707070; border-style: solid; padding-top: 0px; padding-bottom: 0px; padding-left: 4px; padding-right: 4px; white-space:nowrap;";
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse; color: #000000;\">");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"#303030\"><B>Example:</B></FONT></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Line 46 of the HTTP Response Content contains:&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"RED\">... call(&quot;listener?sessID=5668BC9D&quot;, ...</FONT></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Extract Parameters:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Text Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">contains text</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" WIDTH=100%>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Search Text:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">(&quot;listener?sessID</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Extract Var on:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">located line</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Token Delimiters:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">=&quot;</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Extract Token No.:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">3</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Result:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Recorded Value:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">5668BC9D</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Extracted on Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">46</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD></TR></TABLE></CENTER>");
  }


}
