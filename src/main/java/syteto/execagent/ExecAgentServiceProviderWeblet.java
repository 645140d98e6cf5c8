/*
 * Serves an HTML admin page for an exec agent whose local ticket type is 4. Access is gated by a
 * password form or a cookie. Each request then performs at most one token-checked action,
 * blacklisting a ticket ID or aborting a job. It then renders a status report built by execute
 * calling displayActiveJobs, displayTicketBlacklist and displayMaxTrafficTable in that order, all
 * writing to the same response. Authentication state is only the two random tokens, fixed per
 * class load, and the fail counter shared through ExecAgent, so a restart invalidates issued
 * cookies and rendered links.
 */
package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Vector;

public class ExecAgentServiceProviderWeblet implements HttpdWebletInterface
{
private static final String AUTH_COOKIE_NAME = "prxServiceProvider";
private static final SecureRandom RANDOM = new SecureRandom();
/**
 * Each token is two random longs in hex, joined; Long.toHexString drops leading zeros, so a token
 * is between 2 and 32 characters long.
 */
private static final String AUTH_TOKEN = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
/**
 * Embedded in every rendered form and abort link; a request lacking it has its action ignored, so
 * a valid cookie alone cannot trigger an action.
 */
private static final String ACTION_TOKEN = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
/**
 * Serializes updates and reads of ExecAgent.serviceProviderAuthFailCount across concurrent
 * requests.
 */
private static final Object AUTH_FAIL_LOCK = new Object();



public ExecAgentServiceProviderWeblet()
  {
  }

/**
 * Steps run in a fixed order: reject wrong ticket type, accept cookie or password, otherwise show
 * the login form, then reset the fail counter, run the optional action, and print the report.
 */
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties properties) throws Exception
  {
  boolean authPassed = false;

  // reject the request if the local ticket is not of service provider type (4)
  if (ExecAgent.ticketManager.getLocalTicketType() != 4)
    {
    httpResponse.setStatus(403,"Forbidden");
    return;
    }

  // check if we already have an auth cookie
  String authCookieValue = httpRequest.getCookieValue(AUTH_COOKIE_NAME);
  if (authCookieValue != null)
    {
    // The cookie only matches the in-memory token, so it stays usable only while this process
    // lives.
    if (authCookieValue.compareTo(AUTH_TOKEN) == 0)
      {
      authPassed = true;
      }
    }

  // if not authenticated, check if we have a valid password in this request
  if (authPassed == false)
    {
    if (httpRequest.getParameter("auth") != null)
      {
      String authText = httpRequest.getParameterString("auth");
      if (authText.compareTo(ExecAgent.serviceProviderPassword) == 0)
        {
        authPassed = true;

        // set an auth cookie for this request
        authCookieValue = AUTH_TOKEN;
        // The cookie path limits it to this weblet's URL, so other pages never receive the token.
        httpResponse.setTransientCookie(AUTH_COOKIE_NAME,authCookieValue,"/syteto/execagent/ExecAgentServiceProviderWeblet",false);
        }
      }
    }


  // if not authenticated, print HTML auth form and return
  if (authPassed == false)
    {
    // Only a submitted password counts as a failure; a plain page load shows the form without
    // counting or delay.
    if (httpRequest.getParameter("auth") != null)
      {
      long failCount;
      // The counter is global across all clients, and the sleep runs after the lock is released;
      // e.g. the third consecutive failure sleeps 1000*3*3 = 9000 ms.
      synchronized (AUTH_FAIL_LOCK)
        {
        ExecAgent.serviceProviderAuthFailCount++;
        failCount = ExecAgent.serviceProviderAuthFailCount;
        }

      // delay grows quadratically with the number of consecutive failed attempts
      Thread.currentThread().sleep(1000L * failCount * failCount);
      }

    httpResponse.println("<HTML>");
    httpResponse.println("<BODY>");
    // The request path is escaped so quotes or angle brackets in it cannot end the ACTION
    // attribute.
    httpResponse.println("<FORM ACTION=\"" + toHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=POST>");
    httpResponse.println("<INPUT TYPE=\"PASSWORD\" autocomplete=\"off\" NAME=\"auth\">");
    httpResponse.println("<INPUT TYPE=\"SUBMIT\">");
    httpResponse.println("</FORM>");
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
    return;
    }
  else
    {
    // Any successful login, by cookie or password, resets the counter, so the next failure waits
    // only 1000*1*1 ms.
    synchronized (AUTH_FAIL_LOCK)
      {
      ExecAgent.serviceProviderAuthFailCount = 0L;
      }
    }


  // we passed password authentication.

  // check if an action was requested
  String action = httpRequest.getParameterString("action");
  // A missing or different token blanks the action, so neither branch below runs, while the report
  // is still shown.
  if (ACTION_TOKEN.equals(httpRequest.getParameterString("token")) == false)
    {
    action = "";
    }
  if (action.equalsIgnoreCase("addToBlacklist"))
    {
    int id = httpRequest.getParameterAsInt("blacklistId");
    // Only positive IDs are blacklisted; passing true makes the blacklist thread rewrite its file
    // at once.
    if (id > 0)
      {
      ExecAgent.ticketBlackListThread.addTicketToBlackList(id,true);
      }
    }

  if (action.equalsIgnoreCase("abortJob"))
    {
    int jobId = httpRequest.getParameterAsInt("jobId");
    if (jobId > 0)
      {
      // The abort text includes the job ID, e.g. job 7 gives "*** job 7 aborted by service
      // provider ***".
      ExecAgentJob.abortRunningJobWithMessage(jobId,"*** job " + jobId + " aborted by service provider ***");
      }
    }


  // print HTML status report
  httpResponse.println("<HTML>");
  httpResponse.println("<HEAD>");
  httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
  httpResponse.println("<TITLE>PRX Exec Agent on " + Lib.getLocalHostIpAddress() + " (" + ExecAgent.dispatcherPort + ")</TITLE>");
  httpResponse.println("<STYLE TYPE=\"text/css\">");
  httpResponse.println("<!--");
  httpResponse.println("body,p,a,ul,ol,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
  httpResponse.println("//-->");
  httpResponse.println("</STYLE>");
  httpResponse.println("</HEAD>");
  httpResponse.println("<BODY>");

  httpResponse.println("<FONT SIZE=+1><B>Exec Agent on " + Lib.getLocalHostIpAddress() + ":" + ExecAgent.dispatcherPort + " (Service Provider Mode) - Host '" + Lib.toHtmlText(Lib.getLocalHostName()) + "'</FONT></B><BR>");

  httpResponse.println("<HR SIZE=1>");

  httpResponse.println("Job Directory: " + Lib.toHtmlText(ExecAgent.workingDir) + "<BR>");

  httpResponse.println("<HR SIZE=1>");

  // print "refresh display" link and input field to add a ticket ID to the blacklist file
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
  httpResponse.println("<TD NOWRAP><A HREF=\"" + toHtmlAttribute(httpRequest.getRequest()) + "\">Refresh Display</A>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP>");
  httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + toHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=POST>");
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addToBlacklist\">");
  // The hidden token lets the add-to-blacklist post pass the check in execute.
  httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"token\" VALUE=\"" + ACTION_TOKEN + "\">");
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 BGCOLOR=\"#DDDDDD\"><TR>");
  httpResponse.println("<TD NOWRAP>&nbsp;Add Ticket to Blacklist: ID =&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=6 NAME=\"blacklistId\"></TD>");
  httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Add\"></TD>");
  httpResponse.println("</TR></TABLE>");
  httpResponse.println("</FORM>");
  httpResponse.println("</TD>");
  httpResponse.println("</TR></TABLE>");

  // list active jobs
  displayActiveJobs(httpRequest,httpResponse);

  // list ticket blacklist
  displayTicketBlacklist(httpResponse);

  // list traffic table
  displayMaxTrafficTable(httpResponse);


  httpResponse.println("</BODY>");
  httpResponse.println("</HTML>");
  }


/**
 * Lists the working directory and keeps directories named "job_" plus a parsable ID. It asks each
 * job for its status and shows only statuses 0 and -1, with -1 rows tinted red. Job details are
 * read from disk per row.
 */
private void displayActiveJobs(HttpRequest httpRequest, HttpResponse httpResponse)
  {
  // determine running load test jobs from dir listing of all load test directories
  ExecAgentJobFileItem[] jobList = ExecAgentClientThread.getWorkingDirectoryLookup(null);

  // keep only job directories with a valid job ID
  Vector runningJobVector = new Vector();
  for (int i=0; i<jobList.length; i++)
    {
    if (isJobDirectory(jobList[i]) == true)
      {
      int jobId = getJobId(jobList[i]);
      if (jobId != -1)
        {
        // Stores the parsed ID on the item so the rendering loop can use item.getJobId().
        jobList[i].setJobId(jobId);

        runningJobVector.addElement(jobList[i]);
        }
      }
    }


  httpResponse.println("&nbsp;<BR>");
  httpResponse.println("<B>List of Running Jobs:</B><BR>");

  // list running jobs in table:
  httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
  httpResponse.println("<TR>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>State</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Job ID</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Ticket ID</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Started</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Elapsed</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Traffic (Bytes)</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Remote IP</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Users</B>&nbsp;</TD>");
  httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Command</B>&nbsp;</TD>");
  httpResponse.println("</TR>");

  int numberOfRunningJobs = 0;

  for (int i=0; i<runningJobVector.size(); i++)
    {
    String bgColor1 = "#EEEEEE";

    // check the job status
    ExecAgentJobFileItem item = (ExecAgentJobFileItem) runningJobVector.elementAt(i);

    int status = ExecAgentClientThread.getJobStatus(item.getJobId());
    // Jobs with any other status are skipped entirely and not counted, so they never suppress the
    // "[no running jobs]" line.
    if (status == 0 || status == -1)
      {
      // Counted before the disk read, so a job whose data fails to load prints no row yet still
      // suppresses the "[no running jobs]" line.
      numberOfRunningJobs++;

      String bgColor = "#A3D8EE"; // light blue

      if (status == -1)
        {
        bgColor = "#F8BFBF"; // light red
        }

      try
        {
        // An IOException here prints a stack trace and skips the row, and the table continues with
        // the next job.
        ExecAgentJob jobData = ExecAgentJob.readJobDataFromDisk(item.getJobId());

        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgColor + "\">&nbsp;" + Lib.toHtmlText(ExecAgentJob.jobStatusToString(status)) + "&nbsp;</TD>");

        // The abort link is a GET URL carrying the token; it is escaped on output, so each &
        // becomes &amp; inside the HREF.
        String actionUrl = httpRequest.getRequest() + "?action=abortJob&jobId=" + item.getJobId() + "&token=" + ACTION_TOKEN;
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + item.getJobId() + "&nbsp;<A HREF=\"" + toHtmlAttribute(actionUrl) + "\">abort</A>&nbsp;</TD>");

        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + jobData.getTicketId() + "&nbsp;</TD>");

        // A start time of zero or less shows "---" instead of a date.
        if (jobData.getExecStartTime() > 0)
          {
          httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + Lib.toHtmlText(ZoneTime.dateToShortString(new Date(jobData.getExecStartTime()),ZoneTime.getDefaultTimeZone(),false)) + "&nbsp;</TD>");
          }
        else
          {
          httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgColor1 + "\">&nbsp;---&nbsp;</TD>");
          }

        // print elapsed time
        int elapsedSeconds = (int)((System.currentTimeMillis() - jobData.getExecStartTime()) / 1000L);
        // Elapsed seconds come from the wall clock minus the exec start time, truncated; e.g.
        // 90500 ms gives 90.
        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + Lib.formatElapsedSeconds(elapsedSeconds) + "&nbsp;</TD>");

        long trafficBytes = ExecAgentJob.getCumulatedTraffic(item.getJobId());
        // Zero or negative traffic totals are shown as "---".
        if (trafficBytes > 0)
          {
          httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + Lib.formatLong(trafficBytes) + "&nbsp;</TD>");
          }
        else
          {
          httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgColor1 + "\">&nbsp;---&nbsp;</TD>");
          }

        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + jobData.getLoadedFromIP() + "&nbsp;</TD>");

        httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + jobData.getConcurrentUsers() + "&nbsp;</TD>");

        httpResponse.println("<TD NOWRAP BGCOLOR=\"" + bgColor1 + "\">&nbsp;" + Lib.toHtmlText(jobData.getLoadTestFilename() + " " + jobData.getLoadTestArgs()) + "&nbsp;</TD>");


        httpResponse.println("</TR>");
        }
      catch (IOException e)
        {
        e.printStackTrace();
        }
      }
    }

  httpResponse.println("</TABLE>");

  if (numberOfRunningJobs == 0)
    {
    httpResponse.println("[no running jobs]<BR>");
    }
  }

/**
 * Escapes the five characters that can break a quoted HTML attribute; null yields an empty string.
 * Example: a"b&c becomes a&quot;b&amp;c.
 */
private static String toHtmlAttribute(String text)
  {
  if (text == null)
    {
    return "";
    }

  // The extra 16 chars of capacity cover a few entity expansions; the buffer grows if more are
  // needed.
  StringBuffer sb = new StringBuffer(text.length() + 16);
  for (int i=0; i<text.length(); i++)
    {
    char c = text.charAt(i);
    switch (c)
      {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
  return sb.toString();
  }

/**
 * Matches directories whose name starts with "job_"; plain files with that prefix are rejected.
 */
private boolean isJobDirectory(ExecAgentJobFileItem item)
  {
  if (item.isDirectory() == false)
    {
    return false;
    }

  if (item.getFileName().startsWith("job_") == false)
    {
    return false;
    }

  return true;
  }

/**
 * Parses the text after the last underscore: "job_42" gives 42 and "job_x_17" gives 17. A name
 * with no underscore or only a leading one returns -1, and "job_abc" returns -1 through
 * NumberFormatException.
 */
private int getJobId(ExecAgentJobFileItem item)
  {
  // the job ID follows the last underscore of the file name
  String fileName = item.getFileName();

  int p = fileName.lastIndexOf("_");
  if (p <= 0)
    {
    return -1;
    }

  String jobIdStr = fileName.substring(p + 1);
  int jobId;
  try
    {
    jobId = Integer.valueOf(jobIdStr).intValue();
    }
  catch (NumberFormatException e)
    {
    jobId = -1;
    }

  return jobId;
  }

private void displayTicketBlacklist(HttpResponse httpResponse)
  {
  httpResponse.println("&nbsp;<BR>");
  httpResponse.println("<B>List of Blacklisted Tickets:</B><BR>");

  // Takes a snapshot copy from the blacklist thread as an int array, so printing works on a fixed
  // list.
  int[] ticketList = ExecAgent.ticketBlackListThread.getTicketBlacklist();

  if (ticketList.length == 0)
    {
    httpResponse.println("[no blacklist entries]<BR>");
    }
  else
    {
    // print a list of all blacklisted tickets
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    for (int i=0; i<ticketList.length; i++)
      {
      httpResponse.println("<TR><TD NOWRAP><FONT COLOR=\"RED\">- Ticket ID " + ticketList[i] + "</FONT></TD></TR>");
      }
    httpResponse.println("</TABLE>");
    }
  }

private void displayMaxTrafficTable(HttpResponse httpResponse)
  {
  httpResponse.println("&nbsp;<BR>");
  httpResponse.println("<B>List of Cumulated Traffic per Ticket:</B><BR>");

  Integer[] ticketList = ExecAgent.maxTrafficTable.getTicketList();

  if (ticketList.length == 0)
    {
    httpResponse.println("[no ticket traffic data]<BR>");
    }
  else
    {
    // sort ticket list
    ExecAgentTicketMaxTrafficTable.sortTicketList(ticketList);

    // print table of ticket IDs and traffic data
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Ticket ID</B>&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Traffic (MB)</B>&nbsp;</TD>");
    httpResponse.println("</TR>");

    for (int i=0; i<ticketList.length; i++)
      {
      httpResponse.println("<TR>");
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;" + ticketList[i].intValue() + "&nbsp;</TD>");

      // Traffic is looked up per ticket in megabytes and printed with one decimal place.
      httpResponse.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;" + Lib.formatFloat(ExecAgent.maxTrafficTable.getTrafficMb(ticketList[i].intValue()),1) + "&nbsp;</TD>");
      httpResponse.println("</TR>");
      }

    httpResponse.println("</TABLE>");
    }
  }


}
