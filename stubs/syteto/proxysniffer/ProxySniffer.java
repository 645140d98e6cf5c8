/*
 * Stand-in for the recording proxy "Proxy Sniffer", a separate program that is not part of these
 * files. It is an HTTP forward proxy on a port of this machine (-proxyPort, default 7999) that
 * records each call as a ProxyDataRecord while the record state is "recording" (from the start),
 * and serves every ProxyAdminNetCmd command on its admin port (-adminPort, default 7998).
 * HTTPS is tunnelled (CONNECT) but not recorded. -nextProxy host:port forwards through an
 * outgoing proxy; -ntlm domain/user:password and -pkcs12 file -pkcs12Password password are the
 * personal settings that the GUI reads.
 */
package syteto.proxysniffer;

import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.ParseArgs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs two accept loops on daemon threads and gives every accepted connection its own thread,
 * closing the socket when that thread is done. A proxy connection carries one request, which is
 * forwarded over a new socket. While recording, the request is stored as a numbered record. An
 * admin connection carries one int command, which is answered while holding the lock on this
 * object; that is the same lock held while a record is appended. main blocks by joining the proxy
 * accept thread, which ends only when accept throws.
 */
public class ProxySniffer implements ProxySnifferProcessInterface {

	public static final int RECORD_STATE_STOPPED	= 0;
	public static final int RECORD_STATE_RECORDING	= 1;

	private ServerSocket proxyServerSocket;
	private ServerSocket adminServerSocket;
	private Thread proxyThread;

	private int recordState = RECORD_STATE_RECORDING;
	private Vector records = new Vector();
	private Vector[] alternateRecords = { new Vector(), new Vector() };
	private Hashtable collapsedPageBreaks = new Hashtable();
	private long nextId = 1;
	private ProxyDataDumpSessionFilter sessionFilter = new ProxyDataDumpSessionFilter();
	private ProxySnifferVarHandler varHandler = new ProxySnifferVarHandler();
	private ProxySnifferVarSourceHandler varSourceHandler = new ProxySnifferVarSourceHandler();
	private ProxyRecorderSettings recorderSettings;
	private NtlmConfig ntlmConfig;
	private PKCS12Container pkcs12Container;

	public static String recordStateToString(int recordState) {
		switch (recordState) {
		case RECORD_STATE_STOPPED:
			return "stopped";
		case RECORD_STATE_RECORDING:
			return "recording";
		}
		return "unknown";
	}

	/**
	 * Opens both ports (0 = any free port); start() serves them.
	 */
	public ProxySniffer(int proxyPort, int adminPort, NextProxyConfig nextProxyConfig, NtlmConfig ntlmConfig, PKCS12Container pkcs12Container) throws IOException {
		proxyServerSocket = new ServerSocket(proxyPort);
		adminServerSocket = new ServerSocket(adminPort);
		this.recorderSettings = new ProxyRecorderSettings(nextProxyConfig);
		this.ntlmConfig = ntlmConfig;
		this.pkcs12Container = pkcs12Container;
	}

	public static void main(String[] args) throws Exception {
		Integer proxyPort = ParseArgs.getInteger(args, "-proxyPort");
		Integer adminPort = ParseArgs.getInteger(args, "-adminPort");
		NextProxyConfig nextProxyConfig = new NextProxyConfig();
		String nextProxy = ParseArgs.getString(args, "-nextProxy");
		if (nextProxy != null) {
			int colon = nextProxy.lastIndexOf(':');
			nextProxyConfig = new NextProxyConfig(nextProxy.substring(0, colon), Integer.parseInt(nextProxy.substring(colon + 1)));
		}
		NtlmConfig ntlmConfig = new NtlmConfig();
		String ntlm = ParseArgs.getString(args, "-ntlm");
		if (ntlm != null) {
			int slash = ntlm.indexOf('/');
			int colon = ntlm.indexOf(':', slash + 1);
			ntlmConfig = new NtlmConfig(true, ntlm.substring(0, Math.max(slash, 0)), ntlm.substring(slash + 1, colon), ntlm.substring(colon + 1));
		}
		PKCS12Container pkcs12Container = new PKCS12Container();
		if (ParseArgs.getString(args, "-pkcs12") != null) {
			pkcs12Container.addItem(ParseArgs.getString(args, "-pkcs12"), ParseArgs.getString(args, "-pkcs12Password"), true);
		}
		ProxySniffer proxySniffer = new ProxySniffer((proxyPort == null) ? 7999 : proxyPort.intValue(), (adminPort == null) ? 7998 : adminPort.intValue(), nextProxyConfig, ntlmConfig, pkcs12Container);
		proxySniffer.start();
		Stdout.log("Proxy Sniffer (stand-in): HTTP proxy on port " + proxySniffer.getProxyPort() + ", admin port " + proxySniffer.getAdminPort());
		new ProxySnifferWindowThread(ProxySniffer.class.getName(), proxySniffer, args);
		proxySniffer.proxyThread.join();
	}

	public int getProxyPort() {
		return proxyServerSocket.getLocalPort();
	}

	public int getAdminPort() {
		return adminServerSocket.getLocalPort();
	}

	public synchronized int getRecordState() {
		return recordState;
	}

	/**
	 * Serves both ports, each connection in its own thread.
	 */
	public void start() {
		proxyThread = acceptLoop(proxyServerSocket, false);
		acceptLoop(adminServerSocket, true);
	}

	private Thread acceptLoop(final ServerSocket serverSocket, final boolean admin) {
		Thread thread = new Thread() {
			public void run() {
				while (true) {
					final Socket socket;
					try {
						socket = serverSocket.accept();
					} catch (IOException e) {
						Stdout.log(e);
						return;
					}
					new Thread() {
						public void run() {
							try {
								if (admin) {
									serveAdmin(socket);
								} else {
									serveProxy(socket);
								}
							} catch (Exception e) {
								Stdout.log(e);
							} finally {
								try {
									socket.close();
								} catch (IOException e) {
								}
							}
						}
					}.start();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	//
	// HTTP proxy
	//

	private void serveProxy(Socket client) throws IOException {
		InputStream in = new BufferedInputStream(client.getInputStream());
		OutputStream out = new BufferedOutputStream(client.getOutputStream());
		String requestLine = readLine(in);
		if (requestLine == null || requestLine.split(" ").length != 3) {
			return;
		}
		String[] request = requestLine.split(" ");
		Vector requestHeader = readHeader(in);
		if (request[0].equalsIgnoreCase("CONNECT")) {
			tunnel(client, in, out, request[1], request[2]);
			return;
		}
		byte[] requestContent = readContent(in, requestHeader, true);
		Date startDate = new Date();
		HttpRequest httpRequest = new HttpRequest(startDate, request[0], request[1], request[2], requestHeader, requestContent);
		HttpResponse httpResponse = null;
		try {
			httpResponse = forward(httpRequest, requestHeader, requestContent);
		} catch (IOException e) {
			write(out, request[2] + " 502 Bad Gateway\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n" + e + "\r\n");
		}
		synchronized (this) {
			if (recordState == RECORD_STATE_RECORDING) {
				records.addElement(new ProxyDataRecord(nextId++, httpRequest, httpResponse));
			}
		}
		if (httpResponse != null) {
			writeResponse(out, request[2], httpResponse);
		}
		out.flush();
	}

	/**
	 * Sends the request to the web server (or the next proxy) and reads its whole response.
	 */
	private HttpResponse forward(HttpRequest httpRequest, Vector requestHeader, byte[] requestContent) throws IOException {
		URL url = new URL(httpRequest.getUrl());
		NextProxyConfig nextProxy = recorderSettings.getNextProxyConfig();
		Socket server = nextProxy.isActive() ? new Socket(nextProxy.getHost(), nextProxy.getPort())
				: new Socket(url.getHost(), (url.getPort() == -1) ? 80 : url.getPort());
		try {
			OutputStream out = new BufferedOutputStream(server.getOutputStream());
			write(out, httpRequest.getHttpMethod() + " " + (nextProxy.isActive() ? httpRequest.getUrl() : httpRequest.getUri()) + " " + httpRequest.getHttpProtocolVersion() + "\r\n"
					+ forwardedHeader(requestHeader, httpRequest.getContentLength()));
			if (requestContent != null) {
				out.write(requestContent);
			}
			out.flush();
			InputStream in = new BufferedInputStream(server.getInputStream());
			String statusLine = readLine(in);
			if (statusLine == null) {
				throw new IOException("no response from " + url.getHost());
			}
			String[] status = statusLine.split(" ", 3);
			Vector header = readHeader(in);
			int statusCode = Integer.parseInt(status[1]);
			while (statusCode / 100 == 1) {
				// skip "100 Continue" and the like
				status = readLine(in).split(" ", 3);
				header = readHeader(in);
				statusCode = Integer.parseInt(status[1]);
			}
			byte[] content = null;
			if (!httpRequest.getHttpMethod().equalsIgnoreCase("HEAD") && statusCode >= 200 && statusCode != 204 && statusCode != 304) {
				content = readContent(in, header, false);
			}
			return new HttpResponse(new Date(), statusCode, (status.length > 2) ? status[2] : null, header, content);
		} finally {
			server.close();
		}
	}

	private static void writeResponse(OutputStream out, String version, HttpResponse httpResponse) throws IOException {
		write(out, version + " " + httpResponse.getStatus() + " " + ((httpResponse.getStatusText() == null) ? "" : httpResponse.getStatusText()) + "\r\n"
				+ forwardedHeader(httpResponse.getHeader(), httpResponse.getContentLength()));
		if (httpResponse.hasContent()) {
			out.write(httpResponse.getContent());
		}
	}

	/**
	 * The header lines to pass on, ending with an empty line: without the hop-by-hop fields, and
	 * a chunked content (read here as a whole) goes on with its length instead.
	 */
	private static String forwardedHeader(Vector header, int contentLength) {
		StringBuffer head = new StringBuffer();
		for (int i = 0; i < header.size(); i++) {
			String line = (String)header.elementAt(i);
			if (line.toLowerCase().startsWith("transfer-encoding:")) {
				head.append("Content-Length: " + contentLength + "\r\n");
			} else if (!isHopByHop(line)) {
				head.append(line + "\r\n");
			}
		}
		return head + "Connection: close\r\n\r\n";
	}

	/**
	 * HTTPS: a plain byte tunnel to the target, not recorded.
	 */
	private static void tunnel(Socket client, InputStream clientIn, OutputStream clientOut, String target, String version) throws IOException {
		int colon = target.lastIndexOf(':');
		final Socket server = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
		try {
			write(clientOut, version + " 200 Connection established\r\n\r\n");
			clientOut.flush();
			final InputStream serverIn = server.getInputStream();
			final OutputStream out = client.getOutputStream();
			Thread back = new Thread() {
				public void run() {
					copy(serverIn, out);
				}
			};
			back.start();
			copy(clientIn, server.getOutputStream());
			server.shutdownOutput();
			back.join();
		} catch (InterruptedException e) {
		} finally {
			server.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		}
	}

	private static boolean isHopByHop(String headerLine) {
		String name = headerLine.substring(0, Math.max(headerLine.indexOf(':'), 0)).trim();
		return name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Proxy-Connection") || name.equalsIgnoreCase("Keep-Alive");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("ISO-8859-1"));
	}

	/**
	 * @return a line without its CR LF, or null at the end of the stream
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				return (line.length() == 0) ? null : line.toString();
			}
			if (c != '\r') {
				line.append((char)c);
			}
		}
		return line.toString();
	}

	private static Vector readHeader(InputStream in) throws IOException {
		Vector header = new Vector();
		for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
			header.addElement(line);
		}
		return header;
	}

	/**
	 * Reads a chunked content, one of Content-Length bytes, or (for a response without either)
	 * the rest of the stream.
	 */
	private static byte[] readContent(InputStream in, Vector header, boolean isRequest) throws IOException {
		String encoding = HttpRequest.getHeaderField(header, "Transfer-Encoding");
		String length = HttpRequest.getHeaderField(header, "Content-Length");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		DataInputStream din = new DataInputStream(in);
		if (encoding != null && encoding.equalsIgnoreCase("chunked")) {
			for (int size = chunkSize(readLine(in)); size > 0; size = chunkSize(readLine(in))) {
				byte[] chunk = new byte[size];
				din.readFully(chunk);
				content.write(chunk);
				readLine(in);
			}
			readHeader(in);
		} else if (length != null) {
			byte[] buffer = new byte[8192];
			for (int rest = Integer.parseInt(length.trim()), n; rest > 0; rest -= n) {
				din.readFully(buffer, 0, n = Math.min(buffer.length, rest));
				content.write(buffer, 0, n);
			}
		} else if (!isRequest) {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				content.write(buffer, 0, n);
			}
		}
		return content.toByteArray();
	}

	private static int chunkSize(String line) throws IOException {
		if (line == null) {
			throw new IOException("chunked content ends early");
		}
		return Integer.parseInt(line.split(";")[0].trim(), 16);
	}

	//
	// admin port
	//

	private void serveAdmin(Socket socket) throws IOException {
		socket.setSoTimeout(60000);
		DataInputStream din = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		int command = din.readInt();
		synchronized (this) {
			execute(command, din, dout);
		}
		dout.flush();
	}

	private void execute(int command, DataInputStream din, DataOutputStream dout) throws IOException {
		switch (command) {
		case ProxyAdminNetCmd.CMD_GET_RECORD_STATE:
			dout.writeInt(recordState);
			break;
		case ProxyAdminNetCmd.CMD_CLEAR_RECORD:
			records = new Vector();
			collapsedPageBreaks.clear();
			varHandler = new ProxySnifferVarHandler();
			varSourceHandler = new ProxySnifferVarSourceHandler();
			dout.writeBoolean(true);
			break;
		case ProxyAdminNetCmd.CMD_GET_RECORD_VECTOR_SIZE:
			dout.writeInt(records.size());
			break;
		case ProxyAdminNetCmd.CMD_GET_RECORD_VECTOR:
			ProxyDataRecord.writeVector(dout, records);
			break;
		case ProxyAdminNetCmd.CMD_GET_RECORD_VECTOR_ELEMENT: {
			int index = din.readInt();
			writeRecordOrNull(dout, (index >= 0 && index < records.size()) ? (ProxyDataRecord)records.elementAt(index) : null);
			break;
		}
		case ProxyAdminNetCmd.CMD_GET_RECORD_VECTOR_ELEMENT_BY_ID:
			writeRecordOrNull(dout, getRecordById(din.readLong()));
			break;
		case ProxyAdminNetCmd.CMD_SET_RECORD_VECTOR:
			records = ProxyDataRecord.readVector(din);
			collapsedPageBreaks.clear();
			for (int i = 0; i < records.size(); i++) {
				nextId = Math.max(nextId, ((ProxyDataRecord)records.elementAt(i)).getId() + 1);
			}
			dout.writeBoolean(true);
			break;
		case ProxyAdminNetCmd.CMD_GET_ALTERNATE_RECORD_VECTOR:
			ProxyDataRecord.writeVector(dout, alternateRecords[din.readInt()]);
			break;
		case ProxyAdminNetCmd.CMD_SET_ALTERNATE_RECORD_VECTOR: {
			int index = din.readInt();
			alternateRecords[index] = ProxyDataRecord.readVector(din);
			dout.writeBoolean(true);
			break;
		}
		case ProxyAdminNetCmd.CMD_IS_COLLAPSED_PAGE_BREAK:
			dout.writeBoolean(collapsedPageBreaks.containsKey(new Integer(din.readInt())));
			break;
		case ProxyAdminNetCmd.CMD_SET_COLLAPSED_PAGE_BREAK: {
			Integer index = new Integer(din.readInt());
			if (din.readBoolean()) {
				collapsedPageBreaks.put(index, index);
			} else {
				collapsedPageBreaks.remove(index);
			}
			dout.writeBoolean(true);
			break;
		}
		case ProxyAdminNetCmd.CMD_CLEANUP_PAGE_BREAK_ACTIONS:
			dout.writeInt(cleanupPageBreakActions());
			break;
		case ProxyAdminNetCmd.CMD_DELETE_ALL_PAGE_BREAK_ACTIONS:
			for (int i = 0; i < records.size(); i++) {
				ProxyDataRecord record = (ProxyDataRecord)records.elementAt(i);
				if (record.isDataTypePageBreak()) {
					record.getHttpPageBreak().getPageBreakActionHandler().clear();
				}
			}
			dout.writeBoolean(true);
			break;
		case ProxyAdminNetCmd.CMD_GET_VAR_HANDLER:
			varHandler.writeObject(dout);
			break;
		case ProxyAdminNetCmd.CMD_SET_VAR_HANDLER:
			varHandler = new ProxySnifferVarHandler();
			varHandler.readObject(din);
			dout.writeBoolean(true);
			break;
		case ProxyAdminNetCmd.CMD_GET_VAR_SOURCE_HANDLER:
			varSourceHandler.writeObject(dout);
			break;
		case ProxyAdminNetCmd.CMD_SET_VAR_SOURCE_HANDLER:
			varSourceHandler = new ProxySnifferVarSourceHandler();
			varSourceHandler.readObject(din);
			dout.writeBoolean(true);
			break;
		case ProxyAdminNetCmd.CMD_SET_SESSION_FILTER:
			sessionFilter = new ProxyDataDumpSessionFilter();
			sessionFilter.readObject(din);
			dout.writeBoolean(true);
			break;
		case ProxyAdminNetCmd.CMD_GET_PROXY_RECORDER_SETTINGS:
			recorderSettings.writeObject(dout);
			break;
		case ProxyAdminNetCmd.CMD_GET_NTLM_AUTHENTICATION:
			ntlmConfig.writeObject(dout);
			break;
		case ProxyAdminNetCmd.CMD_GET_PKCS12_CONTAINER:
			pkcs12Container.writeObject(dout);
			break;
		case ProxyAdminNetCmd.CMD_SET_HTTP_CONTENT_TEST: {
			ProxyDataRecord record = getRecordById(din.readLong());
			HttpContentTest test = new HttpContentTest();
			test.readObject(din);
			if (record != null) {
				record.setHttpContentTest(test);
			}
			dout.writeBoolean(record != null);
			break;
		}
		case ProxyAdminNetCmd.CMD_RESET_SINGLE_HTTP_RESPONSE_TEST: {
			ProxyDataRecord record = getRecordById(din.readLong());
			if (record != null && record.hasHttpResponse()) {
				record.setHttpContentTest(new HttpContentTest(record.getHttpResponse()));
			}
			dout.writeBoolean(record != null);
			break;
		}
		default:
			dout.writeInt(changeContentTests(command, din));
		}
	}

	/**
	 * The commands that change the content tests of all matching records.
	 * @return the number of changed records
	 */
	private int changeContentTests(int command, DataInputStream din) throws IOException {
		String text1 = null, text2 = null, text3 = null, text4 = null;
		int number1 = 0, number2 = 0;
		switch (command) {
		case ProxyAdminNetCmd.CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS:
			text1 = ObjectTransfer.readObjectString(din);
			text2 = ObjectTransfer.readObjectString(din);
			text3 = ObjectTransfer.readObjectString(din);
			text4 = ObjectTransfer.readObjectString(din);
			break;
		case ProxyAdminNetCmd.CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME:
			number2 = din.readInt();
			number1 = din.readInt();
			text1 = ObjectTransfer.readObjectString(din);
			break;
		case ProxyAdminNetCmd.CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME:
		case ProxyAdminNetCmd.CMD_RESET_ALL_HTTP_RESPONSE_TESTS:
			number1 = din.readInt();
			text1 = ObjectTransfer.readObjectString(din);
			break;
		case ProxyAdminNetCmd.CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS:
			number1 = din.readInt();
			number2 = din.readInt();
			break;
		case ProxyAdminNetCmd.CMD_DISABLE_ALL_MIME_TYPE_TESTS:
			text1 = ObjectTransfer.readObjectString(din);
			break;
		default:
			throw new IOException("unknown admin command " + command);
		}
		int changed = 0;
		for (int i = 0; i < records.size(); i++) {
			ProxyDataRecord record = (ProxyDataRecord)records.elementAt(i);
			if (!record.hasHttpContentTest() || !record.hasHttpResponse()) {
				continue;
			}
			HttpContentTest test = record.getHttpContentTest();
			HttpResponse response = record.getHttpResponse();
			switch (command) {
			case ProxyAdminNetCmd.CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS:
				if (test.getTestMethod() == HttpContentTest.CONTENT_TEST_STRING && test.getTestString().equals(text1) && test.getTestString2().equals(text3)) {
					test.applyStringTest(text2, test.getTestStringOp1(), text4);
					changed++;
				}
				break;
			case ProxyAdminNetCmd.CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME:
				if (matches(response, number1, text1)) {
					test.applySizeTest(number2);
					changed++;
				}
				break;
			case ProxyAdminNetCmd.CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME:
				if (matches(response, number1, text1)) {
					test.applyNoTest();
					changed++;
				}
				break;
			case ProxyAdminNetCmd.CMD_RESET_ALL_HTTP_RESPONSE_TESTS:
				if (matches(response, number1, text1)) {
					record.setHttpContentTest(new HttpContentTest(response));
					changed++;
				}
				break;
			case ProxyAdminNetCmd.CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS:
				if (test.getTestHttpStatusCode() != null && test.getTestHttpStatusCode().intValue() == number1) {
					test.setAlternateHttpStatusCode((number2 >= 100) ? new Integer(number2) : null);
					changed++;
				}
				break;
			case ProxyAdminNetCmd.CMD_DISABLE_ALL_MIME_TYPE_TESTS:
				if (matches(response, -9999, text1)) {
					test.setTestMimeType(null);
					changed++;
				}
				break;
			}
		}
		return changed;
	}

	/**
	 * @param status -9999 = any
	 * @param mimeType "[any]" = any, null = the response has no content type
	 */
	private static boolean matches(HttpResponse response, int status, String mimeType) {
		if (status != -9999 && response.getStatus() != status) {
			return false;
		}
		if (mimeType == null) {
			return response.getContentType() == null;
		}
		return mimeType.equals("[any]") || mimeType.equalsIgnoreCase(response.getContentType());
	}

	/**
	 * Deletes the inner loops whose start or end page break is gone, or whose variable is not
	 * defined.
	 */
	private int cleanupPageBreakActions() {
		Vector pageBreaks = new Vector();
		for (int i = 0; i < records.size(); i++) {
			if (((ProxyDataRecord)records.elementAt(i)).isDataTypePageBreak()) {
				pageBreaks.addElement(records.elementAt(i));
			}
		}
		long[] pageBreakIds = new long[pageBreaks.size()];
		for (int i = 0; i < pageBreakIds.length; i++) {
			pageBreakIds[i] = ((ProxyDataRecord)pageBreaks.elementAt(i)).getId();
		}
		int deleted = 0;
		for (int i = 0; i < pageBreaks.size(); i++) {
			deleted += ((ProxyDataRecord)pageBreaks.elementAt(i)).getHttpPageBreak().getPageBreakActionHandler().cleanupPageBreakActionsInnerLoops(pageBreakIds, varHandler.getVarNames());
		}
		return deleted;
	}

	private ProxyDataRecord getRecordById(long id) {
		for (int i = 0; i < records.size(); i++) {
			if (((ProxyDataRecord)records.elementAt(i)).getId() == id) {
				return (ProxyDataRecord)records.elementAt(i);
			}
		}
		return null;
	}

	private static void writeRecordOrNull(DataOutputStream dout, ProxyDataRecord record) throws IOException {
		dout.writeBoolean(record != null);
		if (record != null) {
			record.writeObject(dout);
		}
	}

}
