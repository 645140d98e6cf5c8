package syteto.pagescanner;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scans the web pages of a web site (see the page scanner screens); WebAdmin holds the running
 * scan. A scan can be saved to a file and loaded again from it.
 */
public class PageScannerThread extends Thread
{
	private static final String FILE_VERSION = "V4.2-A";

	private String startingWebPage;
	private String comment;
	private HtmlPageScannerProcessor processor;

	/**
	 * A new scan, started by start().
	 */
	public PageScannerThread(PageScannerGuiInputData input)
	{
		startingWebPage = input.startUrl;
		comment = input.annotation;
		processor = new HtmlPageScannerProcessor(input);
		// A daemon thread, so a running scan does not keep the JVM alive when the rest of the
		// program ends.
		setDaemon(true);
	}

	/**
	 * A scan loaded from the file that saveToFile() wrote.
	 */
	public PageScannerThread(String filePath) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
		try
		{
			// The version string comes first, so a file of another kind is rejected before
			// anything else is read from it.
			if (!FILE_VERSION.equals(ObjectTransfer.readObjectString(in)))
				throw new IOException("not a page scanner result: " + filePath);
			startingWebPage = ObjectTransfer.readObjectString(in);
			comment = ObjectTransfer.readObjectString(in);
			// These form defaults serve only to build the processor; its scan data is then read
			// from the file.
			processor = new HtmlPageScannerProcessor(new PageScannerGuiInputData());
			processor.readObject(in);
		}
		finally
		{
			// Also runs when the version check throws, so the file is closed on every path.
			in.close();
		}
	}

	public void saveToFile(File file) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try
		{
			// The order must match the loading constructor: version, start page, comment,
			// processor.
			ObjectTransfer.writeObjectString(out, FILE_VERSION);
			ObjectTransfer.writeObjectString(out, startingWebPage);
			ObjectTransfer.writeObjectString(out, comment);
			processor.writeObject(out);
		}
		finally
		{
			out.close();
		}
	}

	public synchronized void start()
	{
		// The processor is marked running before the thread starts, so getStatus() already reports
		// running when start() returns, not only once run() begins.
		processor.setRunning();
		super.start();
	}

	public void run()
	{
		processor.process();
	}

	/**
	 * Ends a running scan after its current URL call.
	 */
	public void triggerTerminateScan()
	{
		processor.triggerTerminate();
	}

	/**
	 * @return see HtmlPageScannerProcessor.processorStatusToString(), 1 = running
	 */
	public int getStatus()
	{
		return processor.getStatus();
	}

	public HtmlPageScannerProcessor getHtmlPageScannerProcessor()
	{
		return processor;
	}

	/**
	 * @return the URL calls of the scan
	 */
	public HtmlPageScannerProcessedItem[] getHtmlPageScannerResources()
	{
		return processor.getHtmlPageScannerProcessedMap().getItems();
	}

	public String getStartingWebPage()
	{
		return startingWebPage;
	}

	/**
	 * @return the annotation of the scan, "" if none
	 */
	public String getComment()
	{
		return comment;
	}
}
