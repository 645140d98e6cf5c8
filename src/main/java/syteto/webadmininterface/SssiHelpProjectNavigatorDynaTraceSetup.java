/*
 * Builds an HTML table that pairs directory placeholder names with the paths they resolve to for
 * the current request, served through the HttpdSssiInterface callback.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * Generates the HTML code of a table to display placeholder variable names
 * and their actual values.
 */
public class SssiHelpProjectNavigatorDynaTraceSetup implements HttpdSssiInterface
{
  /**
   * Writes a header row, then four rows in a fixed order: user home, temp directory, current
   * project directory, and top directory. args and props are not read.
   */
  public String execute(String args[], HttpRequest request, HttpdProperties props) throws Exception
  {
    StringBuffer sb = new StringBuffer(1024);
    String style, currentProjectDir;

    sb.append("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse:collapse;\">\r\n");
    // One inline style string is reused for every cell, so a border or padding change here applies
    // to the whole table.
    style = "style=\"padding-left:4px; padding-right:4px; padding-top:2px; padding-bottom:2px; border-width:1px; border-color:black; border-style:solid;\"";

    // header
    sb.append("<TR><TD NOWRAP "+style+" BGCOLOR=\"#DDDDDD\"><B>Directory Placeholder</B></TD><TD NOWRAP "+style+" BGCOLOR=\"#DDDDDD\"><B>Actual Value</B></TD></TR>\r\n");

    // value
    sb.append("<TR><TD NOWRAP "+style+">"+Lib.toHtmlText("{$user_home_dir}")+"</TD><TD NOWRAP "+style+">"+Lib.toHtmlText(System.getProperty("user.home"))+"</TD></TR>\r\n");

    // value
    sb.append("<TR><TD NOWRAP "+style+">"+Lib.toHtmlText("{$temp_dir}")+"</TD><TD NOWRAP "+style+">"+Lib.toHtmlText(System.getProperty("java.io.tmpdir"))+"</TD></TR>\r\n");

    // value
    currentProjectDir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
    // With no project selected in the user's context, the top-level tests path is used instead. In
    // that case the third and fourth rows show the same path.
    if (currentProjectDir == null)
      currentProjectDir = WebAdmin.getMyTestsPath();
    sb.append("<TR><TD NOWRAP "+style+">"+Lib.toHtmlText("{$current_web_admin_dir}")+"</TD><TD NOWRAP "+style+">"+Lib.toHtmlText(currentProjectDir)+"</TD></TR>\r\n");
    
    // value
    sb.append("<TR><TD NOWRAP "+style+">"+Lib.toHtmlText("{$web_admin_top_dir}")+"</TD><TD NOWRAP "+style+">"+Lib.toHtmlText(WebAdmin.getMyTestsPath())+"</TD></TR>\r\n");
      
    sb.append("</TABLE>\r\n");
	
    return sb.toString();
  }

}
