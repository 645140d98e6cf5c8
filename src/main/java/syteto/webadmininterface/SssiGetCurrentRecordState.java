/*
 * Builds an HTML fragment that shows the recorder's item count and state next to icon links for
 * searching, toggling the session cutter, and starting, stopping or clearing recording. Each call
 * first stores any sessionCutter request parameter in WebAdminHashtable, then reads the stored
 * flag back to choose the cutter icon and the value its link sends. It then asks a
 * ProxyAdminNetCmd, built from WebAdmin's admin host and port, for the record state and recorded
 * item count. Those values are laid out in a nested table with an icon row, a thin spacer row and
 * a caption row.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySniffer;
import syteto.proxysniffer.ProxySnifferSettings;

/**
 * As an HttpdSssiInterface, its execute result is the markup string handed back to the web server.
 */
public class SssiGetCurrentRecordState implements HttpdSssiInterface
{
	/**
	 * Site-absolute paths used directly as IMG SRC values.
	 */
	private static String	RECORD_SEARCH		= "/syteto/webadmininterface/htdocs/recordSearch.gif";
	private static String	RECORD_CUT		= "/syteto/webadmininterface/htdocs/sessionCutterSmall.gif";
	private static String	RECORD_CUT_ACTIVE	= "/syteto/webadmininterface/htdocs/sessionCutterSmallCut.gif";
	private static String	RECORD_START		= "/syteto/webadmininterface/htdocs/recordStart.gif";
	private static String	RECORD_START_BLINK	= "/syteto/webadmininterface/htdocs/recordStartBlink.gif";
	private static String	RECORD_STOP		= "/syteto/webadmininterface/htdocs/recordStop.gif";
	private static String	RECORD_CLEAR		= "/syteto/webadmininterface/htdocs/recordClear.gif";

	/**
	 * Spacer image, always drawn one pixel high with a set width, that pads the columns between
	 * buttons.
	 */
	private static String	IMG_A0A0A0		= "/syteto/webadmininterface/htdocs/A0A0A0.gif";

	public SssiGetCurrentRecordState() {
	}

	@Override
	public String execute(String args[], HttpRequest reqdata, HttpdProperties p)
			throws Exception
	{
		// With no key, no markup is built and no admin connection is opened.
		if (ProxySnifferSettings.key == null)
			return "";

		// Default
		String nActSC = "true";
		String actSC = RECORD_CUT;

		// Only the parameter's presence is checked, and any value other than "true" (any case)
		// stores false: ?sessionCutter=TRUE stores true, ?sessionCutter=yes stores false. Storing
		// before the read below makes this response reflect the click that produced it.
		if (reqdata.getParameter("sessionCutter") != null) {
			WebAdminHashtable.putBoolean("sessionCutter", reqdata.getParameterString("sessionCutter").equalsIgnoreCase("true"));
		}

		// Defaults to off when the flag has never been stored.
		if (WebAdminHashtable.getBoolean("sessionCutter", false)) {
			nActSC = "false";
			actSC = RECORD_CUT_ACTIVE;
		}

		StringBuffer sb = new StringBuffer(1024);

		// A new command object is created per call, and nothing here catches its failures, so they
		// leave execute as exceptions.
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		int rState = cmd.getRecordState();
		int rSize = cmd.getRecordVectorSize();

		sb.append("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 style=\"border-color:#FFFFFF;border-style:solid\"><TR><TD style=\"border-color:#A0A0A0;border-style:solid;padding-bottom:2px;padding-top:2px;padding-left:2px\" BGCOLOR=\"#A0A0A0\">");

		sb.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		sb.append("<TR>");

		// Both text cells span the three rows, so count and state sit left of icons and captions
		// alike.
		sb.append("<TD ROWSPAN=3 NOWRAP VALIGN=CENTER>&nbsp;Recorded Items:<BR>&nbsp;Current State:</TD><TD ROWSPAN=3 NOWRAP VALIGN=CENTER>&nbsp;&nbsp;<B>" + rSize + "</B><BR>&nbsp;&nbsp;<B>" + ProxySniffer.recordStateToString(rState).toUpperCase() + "</B></TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=26 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowSearchInsideRecordedData()\"><IMG SRC=\"" + RECORD_SEARCH + "\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Search Overall\"></A></TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=14 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER><A HREF=\"/?sessionCutter=" + nActSC + "\"><IMG SRC=\"" + actSC + "\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Session Cutter\"></A></TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=24 HEIGHT=1></TD>");

		// record state 1 shows the blinking start icon
		if (rState == 1)
			sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"/syteto/webadmininterface/SetRecordStateWeblet?recordState=startRecord&target=/\"><IMG SRC=\"" + RECORD_START_BLINK + "\" WIDTH=21 HEIGHT=16 BORDER=0 TITLE=\"Start Recording\"></A></TD>");
		else
			sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"/syteto/webadmininterface/SetRecordStateWeblet?recordState=startRecord&target=/\"><IMG SRC=\"" + RECORD_START + "\" WIDTH=21 HEIGHT=16 BORDER=0 TITLE=\"Start Recording\"></A></TD>");

		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=6 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"/syteto/webadmininterface/SetRecordStateWeblet?recordState=stopRecord&target=/\"><IMG SRC=\"" + RECORD_STOP + "\" WIDTH=21 HEIGHT=16 BORDER=0 TITLE=\"Stop Recording\"></A></TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=6 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"/syteto/webadmininterface/SetRecordStateWeblet?recordState=clearRecord&target=/\"><IMG SRC=\"" + RECORD_CLEAR + "\" WIDTH=21 HEIGHT=16 BORDER=0 TITLE=\"Reset Recording\"></A></TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=2 HEIGHT=1></TD>");

		sb.append("</TR>");
		// COLSPAN=11 matches the eleven cells after the two row-spanning text cells.
		sb.append("<TR><TD COLSPAN=11><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=1 HEIGHT=1></TD></TR>");
		sb.append("<TR>");
		// The caption row repeats the spacer widths of the icon row (26, 14, 24, 6, 6, 2) so each
		// caption lines up under its icon.
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=26 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=TOP>" + smallButtonFont("Search<BR>Overall") + "</TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=14 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=TOP>" + smallButtonFont("Session<BR>Cutter") + "</TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=24 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=BOTTOM>" + smallButtonFont("Start<BR>Recording") + "</TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=6 HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=BOTTOM>" + smallButtonFont("Stop<BR>Recording") + "</TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=6s HEIGHT=1></TD>");
		sb.append("<TD NOWRAP ALIGN=CENTER VALIGN=BOTTOM>" + smallButtonFont("Reset<BR>Recording") + "</TD>");
		sb.append("<TD><IMG SRC=\"" + IMG_A0A0A0 + "\" WIDTH=2 HEIGHT=1></TD>");
		sb.append("</TR>");
		sb.append("</TABLE>");
		sb.append("</TD></TR></TABLE>");
		return (sb.toString());
	}

	/**
	 * msg is inserted unescaped, so the <BR> in each caption breaks it onto two lines.
	 */
	private static String smallButtonFont(String msg) {
		return ("<FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">" + msg + "</FONT>");
	}
}
