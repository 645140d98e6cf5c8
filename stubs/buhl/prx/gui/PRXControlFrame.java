/*
 * Stand-in for buhl.prx.gui.PRXControlFrame, the desktop control window of the recording proxy
 * (an outside class that no package registry serves). It opens no window: it logs the arguments
 * it is given and the record state of the proxy process.
 */
package buhl.prx.gui;

import syteto.proxysniffer.ProxySniffer;
import syteto.proxysniffer.ProxySnifferProcessInterface;
import syteto.proxysniffer.Stdout;

public class PRXControlFrame {

	public void init(ProxySnifferProcessInterface processInterface, String[] args) {
		StringBuffer text = new StringBuffer("control window (stand-in):");
		for (int i = 0; i < args.length; i++) {
			text.append(" " + args[i]);
		}
		Stdout.log(text + " - record state " + ProxySniffer.recordStateToString(processInterface.getRecordState()));
	}

}
