package syteto.proxysniffer;

import syteto.utils.ScreenshotImage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A page break of a recorded session: the name of the page that follows it, the user's think
 * time before it (fixed, or taken from a variable), its randomization in +/- percent, the page
 * break actions (inner loops) that start here, and a screenshot of the page if one was taken.
 */
public class HttpPageBreak {

	private String comment = null;
	private long delayMillis = 0;
	private String delaySecondsVarName = null;
	private int randomization = 0;
	private PageBreakActionHandler pageBreakActionHandler = new PageBreakActionHandler();
	private ScreenshotImage screenshotImage = null;

	public HttpPageBreak() {
		super();
	}

	public HttpPageBreak(String comment, long delayMillis, String delaySecondsVarName, int randomization) {
		super();
		this.comment = comment;
		this.delayMillis = delayMillis;
		this.delaySecondsVarName = delaySecondsVarName;
		this.randomization = randomization;
	}

	public String getComment() {
		return comment;
	}

	public long getDelayMillis() {
		return delayMillis;
	}

	/**
	 * @return the name of the variable that holds the think time in seconds, or null for the
	 * fixed time of getDelayMillis()
	 */
	public String getDelaySecondsVarName() {
		return delaySecondsVarName;
	}

	public int getRandomization() {
		return randomization;
	}

	public PageBreakActionHandler getPageBreakActionHandler() {
		return pageBreakActionHandler;
	}

	/**
	 * @return the screenshot of the page, or null
	 */
	public ScreenshotImage getScreenshotImage() {
		return screenshotImage;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		// A version tag is written, but readObject reads it and does not check it.
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		ObjectTransfer.writeObjectString(dout, comment);
		dout.writeLong(delayMillis);
		ObjectTransfer.writeObjectString(dout, delaySecondsVarName);
		dout.writeInt(randomization);
		pageBreakActionHandler.writeObject(dout);
		// The flag comes before the screenshot so readObject knows whether one follows. Both
		// methods must keep this order.
		dout.writeBoolean(screenshotImage != null);
		if (screenshotImage != null) screenshotImage.writeObject(dout);
	}

	public void readObject(DataInputStream din) throws IOException {
		ObjectTransfer.readObjectString(din);
		comment = ObjectTransfer.readObjectString(din);
		delayMillis = din.readLong();
		delaySecondsVarName = ObjectTransfer.readObjectString(din);
		randomization = din.readInt();
		// Read into a new handler rather than the current one.
		pageBreakActionHandler = new PageBreakActionHandler();
		pageBreakActionHandler.readObject(din);
		// Reset first, so an object read again does not keep an old screenshot when the stream has
		// none.
		screenshotImage = null;
		if (din.readBoolean()) {
			screenshotImage = new ScreenshotImage();
			screenshotImage.readObject(din);
		}
	}

}
