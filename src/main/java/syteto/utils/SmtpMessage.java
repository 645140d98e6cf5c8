/*
 * Builds a MIME message from stored settings and sends it over SMTP with the JavaMail API on a
 * separate worker thread. The setup methods fill a Properties object with host, timeouts and the
 * auth flag, and queue attachments and inline HTML images in two vectors. send() copies the header
 * fields and starts the worker, whose run() assembles the body, transmits it, records any
 * exception and then sets a volatile completion flag. The wait and result methods read that flag,
 * and the result methods throw until it is set.
 */
package syteto.utils;

import syteto.webadmininterface.PopupDirectoryNavigatorMime;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Convenience class to set up and send an SMTP message using the Java Mail API.
 * 
 * send() starts the transmission in a separate thread and returns immediately.
 * Use isSendCompleted() or waitForSendCompletion() to wait for the end of the
 * transmission, and isSendSuccessful() or getErrorException() to check the
 * result. If setDebug() has been called before send(), the Java Mail debug
 * output can be read with getDebugOutput().
 * 
 * Attachments are added as byte arrays together with a virtual file name and
 * a MIME type.
 * 
 * @see syteto.utils.ParseArgs
 */
public class SmtpMessage extends Thread {
	/**
	 * Passed to Session.getInstance in run(), so the host, timeout and auth keys put here by the
	 * setters configure the session.
	 */
	private Properties props = null;

	private String authUsername = null;

	private String authPassword = null;

	/**
	 * Each element is an Object[3] of name, byte[] data and MIME type, in the order attachFileData
	 * writes it and run() casts it back.
	 */
	private Vector attachObjectVector = new Vector();

	private boolean isHtmlMessage = false;

	/**
	 * Each element is an Object[2] of image file path and Content-ID. The file is read from disk
	 * only when run() builds the message, so it must still exist then.
	 */
	private Vector htmlImageObjectVector = new Vector();

	private String from = null;

	private String to = null;

	private String subject = null;

	private String messageText = null;

	private Thread thread = null;

	private volatile boolean transmissionCompleted = false;

	/**
	 * Assigned only in run(); a null value after completion means the send succeeded.
	 */
	private Exception errorException = null;

	private ByteArrayOutputStream debugByteArrayOutputStream = null;

	private PrintStream debugPrintStream = null;

	/**
	 * Sets the default timeouts of 30 s to connect and 300 s for I/O, stored as the millisecond
	 * strings "30000" and "300000".
	 */
	public SmtpMessage(String host) {
		props = new Properties();
		props.put("mail.smtp.host", host);
		setConnectionTimeout(30);
		setIOTimeout(300);
	}

	/**
	 * Queued HTML images are added to the message only when this flag is set.
	 */
	public void markHtmlMessage() {
		isHtmlMessage = true;
	}

	/**
	 * Adds an image file that the HTML message references by its Content-ID.
	 */
	public void addHtmlImage(String thisFileName, String imageControlID) {
		Object objectAry[] = new Object[2];
		objectAry[0] = thisFileName;
		objectAry[1] = imageControlID;
		htmlImageObjectVector.addElement(objectAry);
	}

	public void setSmtpAuthentication(String username, String password) {
		// The auth property makes JavaMail authenticate, and the non-null authUsername makes run()
		// pass these credentials to connect().
		props.put("mail.smtp.auth", "true");
		authUsername = new String(username);
		authPassword = new String(password);
	}

	public void setConnectionTimeout(int seconds) {
		// Seconds are converted to a millisecond string, e.g. 30 becomes "30000".
		props.put("mail.smtp.connectiontimeout", "" + seconds * 1000);
	}

	public void setIOTimeout(int seconds) {
		props.put("mail.smtp.timeout", "" + seconds * 1000);
	}

	public void attacheFile(File thisFile) throws IOException {
		// The MIME type is looked up from the file name; an unknown type raises an exception
		// rather than guessing.
		String mimeType = PopupDirectoryNavigatorMime
				.getMimeType(thisFile.getName());
		if (mimeType == null)
			throw new RuntimeException(
					"*** SmtpMessage.attacheFile() error: unable to detect MIME type of file. Hint: use attacheFile(File f, String mimeType) and set the MIME type manually ***");
		else
			attacheFile(thisFile, mimeType);
	}

	public void attacheFile(File thisFile, String mimeType) throws IOException {
		// If file size zero - ignore.
		if (thisFile == null)
			throw new RuntimeException(
					"*** SmtpMessage.attacheFile() input error: file is null ***");
		if (!thisFile.exists())
			throw new RuntimeException(
					"*** SmtpMessage.attacheFile() input error: file does not exist ***");
		if (thisFile.isDirectory())
			throw new RuntimeException(
					"*** SmtpMessage.attacheFile() input error: file is a directory ***");
		// A file of length zero returns here without adding anything to the message.
		int fileSize = (int) thisFile.length();
		if (fileSize <= 0)
			return;
		byte fileSizeBuffer[] = new byte[fileSize];
		int fileBytesRead = 0;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(
					thisFile));
			// A single read may return fewer bytes than requested, so the loop advances the offset
			// until the buffer is full; e.g. a 10-byte file read as 6 and then 4 bytes.
			while (fileBytesRead < fileSize) {
				int bytesRead = bufferedInputStream
						.read(fileSizeBuffer, fileBytesRead, fileSize
								- fileBytesRead);
				// End of stream before the buffer is full means the file shrank after length() was
				// taken.
				if (bytesRead == -1)
					throw new IOException(
							"*** SmtpMessage.attachFileData() error: unexpected end of file occurred after reading "
									+ fileBytesRead + " bytes ***");
				fileBytesRead += bytesRead;
			}
			bufferedInputStream.close();
		} catch (IOException ex) {
			if (bufferedInputStream != null)
				try {
					bufferedInputStream.close();
				} catch (Exception ex2) {
				}
			throw ex;
		}
		// The attachment takes the bare file name, without its directory.
		attachFileData(thisFile.getName(), fileSizeBuffer, mimeType);
	}

	/**
	 * Null arguments are rejected here, in the caller's thread, instead of surfacing later as
	 * errorException. The array is stored by reference.
	 */
	public void attachFileData(String virtualFileName, byte[] fileData,
			String mimeType) {
		if (virtualFileName == null)
			throw new RuntimeException(
					"*** SmtpMessage.attachFileData() input error: virtual file name is null - not allowed ***");
		if (fileData == null)
			throw new RuntimeException(
					"*** SmtpMessage.attachFileData() input error: file data are null - not allowed ***");
		if (mimeType == null)
			throw new RuntimeException(
					"*** SmtpMessage.attachFileData() input error: MIME type is null - not allowed ***");
		Object objectAry[] = new Object[3];
		objectAry[0] = virtualFileName;
		objectAry[1] = fileData;
		objectAry[2] = mimeType;
		attachObjectVector.addElement(objectAry);
	}

	/**
	 * Must be called before send() to take effect; each call starts a new empty buffer.
	 */
	public void setDebug() {
		debugByteArrayOutputStream = new ByteArrayOutputStream();
		debugPrintStream = new PrintStream(debugByteArrayOutputStream);
	}

	/**
	 * Resets the flag and the error so a reused object reports only on this send. A null argument
	 * throws NullPointerException here, in the caller's thread.
	 */
	public void send(String from, String to, String subject, String messageText) {
		this.from = new String(from);
		this.to = new String(to);
		this.subject = new String(subject);
		this.messageText = new String(messageText);
		transmissionCompleted = false;
		errorException = null;
		// Runs this object's run() on a new thread.
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		javax.mail.Transport transport = null;
		try {
			// The null authenticator means credentials are supplied only through connect() below.
			javax.mail.Session session = javax.mail.Session.getInstance(props,
					null);
			if (debugPrintStream != null) {
				session.setDebugOut(debugPrintStream);
				session.setDebug(true);
			}
			javax.mail.internet.MimeMessage message = new javax.mail.internet.MimeMessage(
					session);
			message
					.setFrom(new javax.mail.internet.InternetAddress(this.from));
			// The string is parsed as an address list, so several comma-separated recipients can
			// be given.
			message.setRecipients(javax.mail.Message.RecipientType.TO, to);
			message.setSubject(subject);
			message.setSentDate(new java.util.Date());
			// Four layouts: plain text alone, HTML alone, multipart/related of HTML plus images,
			// or a multipart with the text first, then any HTML images, then the attachments.
			if (attachObjectVector.size() == 0) {
				if (isHtmlMessage == false)
					message.setText(messageText);
				else {
					if (htmlImageObjectVector.size() == 0)
						message.setContent(messageText, "text/html");
					else {
						javax.mail.Multipart multipart = new javax.mail.internet.MimeMultipart(
								"related");
						javax.mail.BodyPart messageBodyPart = new javax.mail.internet.MimeBodyPart();
						messageBodyPart.setContent(messageText, "text/html");
						multipart.addBodyPart(messageBodyPart);
						for (int i = 0; i < htmlImageObjectVector.size(); i++) {
							Object objectAry[] = (Object[]) htmlImageObjectVector
									.elementAt(i);
							String thisFileName = (String) objectAry[0];
							String imageControlID = (String) objectAry[1];
							messageBodyPart = new javax.mail.internet.MimeBodyPart();
							javax.activation.FileDataSource fds = new javax.activation.FileDataSource(
									thisFileName);
							messageBodyPart.setDataHandler(new javax.activation.DataHandler(
									fds));
							// The ID is wrapped in angle brackets; an ID "logo" gives the header
							// "<logo>", which HTML references as src="cid:logo".
							messageBodyPart.setHeader("Content-ID", "<"
									+ imageControlID + ">");
							multipart.addBodyPart(messageBodyPart);
						}
						message.setContent(multipart);
					}
				}
			} else {
				javax.mail.Multipart multipart = null;
				// The subtype depends only on whether images are queued; the default MimeMultipart
				// subtype is mixed.
				if (htmlImageObjectVector.size() == 0) {
					multipart = new javax.mail.internet.MimeMultipart();
				} else {
					multipart = new javax.mail.internet.MimeMultipart("related");
				}
				javax.mail.BodyPart messageBodyPart = new javax.mail.internet.MimeBodyPart();
				if (isHtmlMessage == false) {
					messageBodyPart.setText(messageText);
					multipart.addBodyPart(messageBodyPart);
				} else {
					messageBodyPart.setContent(messageText, "text/html");
					multipart.addBodyPart(messageBodyPart);
					for (int i = 0; i < htmlImageObjectVector.size(); i++) {
						Object objectAry[] = (Object[]) htmlImageObjectVector
								.elementAt(i);
						String thisFileName = (String) objectAry[0];
						String imageControlID = (String) objectAry[1];
						messageBodyPart = new javax.mail.internet.MimeBodyPart();
						javax.activation.FileDataSource fds = new javax.activation.FileDataSource(
								thisFileName);
						messageBodyPart.setDataHandler(new javax.activation.DataHandler(
								fds));
						messageBodyPart.setHeader("Content-ID", "<"
								+ imageControlID + ">");
						multipart.addBodyPart(messageBodyPart);
					}
				}
				for (int i = 0; i < attachObjectVector.size(); i++) {
					Object objectAry[] = (Object[]) attachObjectVector
							.elementAt(i);
					String virtualFileName = (String) objectAry[0];
					byte fileData[] = (byte[]) objectAry[1];
					String mimeType = (String) objectAry[2];
					messageBodyPart = new javax.mail.internet.MimeBodyPart();
					// Raw bytes are sent with the stored MIME type, and setFileName gives the name
					// the recipient sees.
					messageBodyPart.setContent(fileData, mimeType);
					messageBodyPart.setFileName(virtualFileName);
					multipart.addBodyPart(messageBodyPart);
				}
				message.setContent(multipart);
			}
			transport = session.getTransport("smtp");
			if (authUsername != null)
				transport.connect(authUsername, authPassword);
			else
				transport.connect();
			// getAllRecipients returns the TO addresses set above.
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			if (debugPrintStream != null) {
				debugPrintStream.close();
				debugByteArrayOutputStream.close();
			}
		} catch (Exception ex) {
			// Any exception from building or sending is kept for getErrorException, and the
			// transport is closed quietly.
			errorException = ex;
			if (transport != null)
				try {
					transport.close();
				} catch (Exception ex2) {
				}
		}
		// This flag is set last on both the success and the failure path. Readers therefore see
		// errorException already assigned once the flag is true. The field is volatile, so
		// this ordering is guaranteed to other threads as well.
		transmissionCompleted = true;
	}

	public void waitForSendCompletion() {
		try {
			// An interrupt ends the wait silently, so isSendCompleted() tells whether the send
			// actually finished.
			thread.join();
		} catch (InterruptedException ex) {
		}
	}

	public boolean waitForSendCompletion(int seconds) {
		try {
			// The cast to long before multiplying keeps large second counts from overflowing int.
			// Zero seconds gives join(0), which waits without limit.
			thread.join((long) seconds * 1000);
		} catch (InterruptedException ex) {
		}
		// If send not completed yet, then timeout expired
		return transmissionCompleted;
	}

	public boolean isSendCompleted() {
		return transmissionCompleted;
	}

	/**
	 * This method IS NOT SYNCHRONIZED! We assume that errorException is set
	 * before isSendCompleted() returns true.
	 */
	public boolean isSendSuccessful() {
		// Throws instead of returning false so that an unfinished send is not mistaken for a
		// failed one.
		if (transmissionCompleted == false)
			throw new RuntimeException(
					"*** SmtpMessage.isSendSuccessful() calling error: send not completed ***");
		else
			return errorException == null;
	}

	/**
	 * This method IS NOT SYNCHRONIZED! We assume that errorException is set
	 * before isSendCompleted() returns true.
	 */
	public Exception getErrorException() {
		if (transmissionCompleted == false)
			throw new RuntimeException(
					"*** SmtpMessage.getErrorException() calling error: send not completed ***");
		else
			return errorException;
	}

	/**
	 * Use this if the Java Mail API seems to hang on sending an SMTP message and
	 * to check what's the reason.
	 * 
	 * @return null if setDebug() has not been called before send()
	 */
	public String[] getDebugOutput() throws IOException {
		if (debugByteArrayOutputStream == null)
			return null;
		Vector vec = new Vector();
		// Decodes a snapshot of the buffer with the platform default charset and splits it into
		// lines; a call made during sending returns only the output so far.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(new ByteArrayInputStream(
						debugByteArrayOutputStream.toByteArray())));
		String str = bufferedReader.readLine();
		while (str != null) {
			vec.addElement(str);
			str = bufferedReader.readLine();
		}
		bufferedReader.close();
		str = null;
		String ret[] = new String[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			ret[i] = (String) vec.elementAt(i);
		return ret;
	}

	/**
	 * Command-line entry: each value comes from ParseArgs.getStringOrAsk with a flag and a prompt.
	 * It always enables debug, waits for the send, then prints the captured debug lines.
	 */
	public static void main(String argAry[]) {
		try {
			String host = ParseArgs.getStringOrAsk(argAry, "-host",
					"SMTP server name or IP address: ", null);
			String username = ParseArgs.getStringOrAsk(argAry, "-user",
					"SMTP auth username (optional): ", null);
			String password = ParseArgs.getStringOrAsk(argAry, "-pwd",
					"SMTP auth password (optional): ", null);
			String from = ParseArgs.getStringOrAsk(argAry, "-from", "from: ",
					null);
			String to = ParseArgs.getStringOrAsk(argAry, "-to", "to: ", null);
			String subject = ParseArgs.getStringOrAsk(argAry, "-subject",
					"subject: ", null);
			String messageText = ParseArgs.getStringOrAsk(argAry, "-message",
					"message: ", null);
			SmtpMessage sm = new SmtpMessage(host);
			// A blank username skips authentication, and the password is then unused.
			if (username != null && username.trim().length() > 0)
				sm.setSmtpAuthentication(username, password);
			sm.setDebug();
			sm.send(from, to, subject, messageText);
			System.out.println("--- waiting for completion ---");
			sm.waitForSendCompletion();
			String debugOutputAry[] = sm.getDebugOutput();
			for (int i = 0; i < debugOutputAry.length; i++)
				System.out.println(debugOutputAry[i]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
