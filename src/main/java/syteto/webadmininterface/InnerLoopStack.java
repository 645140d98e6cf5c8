package syteto.webadmininterface;

import syteto.appserver.ServerImageColor;
import syteto.proxysniffer.PageBreakActionInnerLoop;

import java.util.Vector;

/**
 * The inner loops that are open while the recorded session is listed page by page: a loop is
 * pushed at its first page and removed when the listing passes its last page.
 */
public class InnerLoopStack
{
	private String userBgColor;
	private Vector openLoops = new Vector();

	/**
	 * @param userBgColor background colour of the listing, RRGGBB
	 */
	public InnerLoopStack(String userBgColor)
	{
		this.userBgColor = userBgColor;
	}

	public void pushInnerLoopAction(PageBreakActionInnerLoop innerLoop)
	{
		// There is no duplicate check. A loop pushed twice keeps two entries until markPosition
		// removes both.
		openLoops.addElement(innerLoop);
	}

	/**
	 * The page that starts with this page break is listed: the loops that end with it are closed.
	 */
	public void markPosition(long pageBreakId)
	{
		// The loop runs backwards so removing an element does not skip the next one. Every loop
		// ending at this page break is closed.
		for (int i = openLoops.size() - 1; i >= 0; i--)
		{
			if (((PageBreakActionInnerLoop)openLoops.elementAt(i)).getEndPageBreakId() == pageBreakId)
				openLoops.removeElementAt(i);
		}
	}

	/**
	 * @return one colour (of the loop's bar) per open loop, outermost first
	 */
	public ServerImageColor[] getColorList()
	{
		// One entry per open loop. Every entry is black, whichever loop it belongs to.
		ServerImageColor[] colors = new ServerImageColor[openLoops.size()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = ServerImageColor.black();
		return colors;
	}

	public String getUserBgColor()
	{
		return userBgColor;
	}
}
