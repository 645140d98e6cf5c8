package syteto.proxysniffer;

import syteto.utils.NtlmConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Client of the admin port of the recording proxy. Every call opens its own TCP connection,
 * writes the command code and its arguments, reads the answer and closes the connection. A call
 * fails with an IOException when the proxy cannot be reached or does not answer in time.
 */
public class ProxyAdminNetCmd {

	public static final int CMD_GET_RECORD_STATE							= 1;
	public static final int CMD_CLEAR_RECORD								= 3;
	public static final int CMD_GET_RECORD_VECTOR_SIZE						= 4;
	public static final int CMD_GET_RECORD_VECTOR							= 5;
	public static final int CMD_GET_RECORD_VECTOR_ELEMENT					= 6;
	public static final int CMD_GET_RECORD_VECTOR_ELEMENT_BY_ID				= 7;
	public static final int CMD_SET_RECORD_VECTOR							= 8;
	public static final int CMD_GET_ALTERNATE_RECORD_VECTOR					= 9;
	public static final int CMD_SET_ALTERNATE_RECORD_VECTOR					= 10;
	public static final int CMD_IS_COLLAPSED_PAGE_BREAK						= 11;
	public static final int CMD_SET_COLLAPSED_PAGE_BREAK					= 12;
	public static final int CMD_CLEANUP_PAGE_BREAK_ACTIONS					= 13;
	public static final int CMD_DELETE_ALL_PAGE_BREAK_ACTIONS				= 14;
	public static final int CMD_GET_VAR_HANDLER								= 15;
	public static final int CMD_SET_VAR_HANDLER								= 16;
	public static final int CMD_GET_VAR_SOURCE_HANDLER						= 17;
	public static final int CMD_SET_VAR_SOURCE_HANDLER						= 18;
	public static final int CMD_SET_SESSION_FILTER							= 19;
	public static final int CMD_GET_PROXY_RECORDER_SETTINGS					= 20;
	public static final int CMD_GET_NTLM_AUTHENTICATION						= 21;
	public static final int CMD_GET_PKCS12_CONTAINER						= 22;
	public static final int CMD_SET_HTTP_CONTENT_TEST						= 23;
	public static final int CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS		= 24;
	public static final int CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME	= 25;
	public static final int CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME	= 26;
	public static final int CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS	= 27;
	public static final int CMD_DISABLE_ALL_MIME_TYPE_TESTS					= 28;
	public static final int CMD_RESET_SINGLE_HTTP_RESPONSE_TEST				= 29;
	public static final int CMD_RESET_ALL_HTTP_RESPONSE_TESTS				= 30;

	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 60000;

	private String host;
	private int port;

	private Socket socket = null;
	private DataOutputStream dout = null;
	private DataInputStream din = null;

	public ProxyAdminNetCmd(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public int getRecordState() throws IOException {
		try {
			connect(CMD_GET_RECORD_STATE);
			return send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * Deletes all records of the current session.
	 */
	public void clearRecord() throws IOException {
		try {
			connect(CMD_CLEAR_RECORD);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	public int getRecordVectorSize() throws IOException {
		try {
			connect(CMD_GET_RECORD_VECTOR_SIZE);
			return send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * @return all records (ProxyDataRecord) of the current session, in order
	 */
	public Vector getRecordVector() throws IOException {
		try {
			connect(CMD_GET_RECORD_VECTOR);
			return ProxyDataRecord.readVector(send());
		} finally {
			disconnect();
		}
	}

	/**
	 * @return the record at this position of the record vector, or null
	 */
	public ProxyDataRecord getRecordVectorElement(int vectorIndex) throws IOException {
		try {
			connect(CMD_GET_RECORD_VECTOR_ELEMENT);
			dout.writeInt(vectorIndex);
			return readRecordOrNull(send());
		} finally {
			disconnect();
		}
	}

	/**
	 * @return the record with this id, or null
	 */
	public ProxyDataRecord getRecordVectorElementById(long id) throws IOException {
		try {
			connect(CMD_GET_RECORD_VECTOR_ELEMENT_BY_ID);
			dout.writeLong(id);
			return readRecordOrNull(send());
		} finally {
			disconnect();
		}
	}

	/**
	 * Replaces the records of the current session; their ids are kept.
	 */
	public void setRecordVector(Vector records) throws IOException {
		try {
			connect(CMD_SET_RECORD_VECTOR);
			ProxyDataRecord.writeVector(dout, records);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	/**
	 * @return the records of the alternate session 0 or 1 (empty if none is set)
	 */
	public Vector getAlternateRecordVector(int index) throws IOException {
		try {
			connect(CMD_GET_ALTERNATE_RECORD_VECTOR);
			dout.writeInt(index);
			return ProxyDataRecord.readVector(send());
		} finally {
			disconnect();
		}
	}

	public void setAlternateRecordVector(int index, Vector records) throws IOException {
		try {
			connect(CMD_SET_ALTERNATE_RECORD_VECTOR);
			dout.writeInt(index);
			ProxyDataRecord.writeVector(dout, records);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	public boolean isCollapsedPageBreak(int vectorIndex) throws IOException {
		try {
			connect(CMD_IS_COLLAPSED_PAGE_BREAK);
			dout.writeInt(vectorIndex);
			return send().readBoolean();
		} finally {
			disconnect();
		}
	}

	public void setCollapsedPageBreak(int vectorIndex, boolean collapsed) throws IOException {
		try {
			connect(CMD_SET_COLLAPSED_PAGE_BREAK);
			dout.writeInt(vectorIndex);
			dout.writeBoolean(collapsed);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	/**
	 * Deletes the inner loops whose page breaks or variables no longer exist.
	 */
	public void cleanupPageBreakActions() throws IOException {
		try {
			connect(CMD_CLEANUP_PAGE_BREAK_ACTIONS);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	public void deleteAllPageBreakActions() throws IOException {
		try {
			connect(CMD_DELETE_ALL_PAGE_BREAK_ACTIONS);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	/**
	 * @return the variables of the current session
	 */
	public ProxySnifferVarHandler getVarHandler() throws IOException {
		try {
			connect(CMD_GET_VAR_HANDLER);
			ProxySnifferVarHandler varHandler = new ProxySnifferVarHandler();
			varHandler.readObject(send());
			return varHandler;
		} finally {
			disconnect();
		}
	}

	/**
	 * Replaces the variables of the current session.
	 */
	public void setVarHandler(ProxySnifferVarHandler varHandler) throws IOException {
		try {
			connect(CMD_SET_VAR_HANDLER);
			varHandler.writeObject(dout);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	/**
	 * @return the sources of variable data (input files, plug-ins) of the current session
	 */
	public ProxySnifferVarSourceHandler getVarSourceHandler() throws IOException {
		try {
			connect(CMD_GET_VAR_SOURCE_HANDLER);
			ProxySnifferVarSourceHandler varSourceHandler = new ProxySnifferVarSourceHandler();
			varSourceHandler.readObject(send());
			return varSourceHandler;
		} finally {
			disconnect();
		}
	}

	public void setVarSourceHandler(ProxySnifferVarSourceHandler varSourceHandler) throws IOException {
		try {
			connect(CMD_SET_VAR_SOURCE_HANDLER);
			varSourceHandler.writeObject(dout);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	public void setSessionFilter(ProxyDataDumpSessionFilter sessionFilter) throws IOException {
		try {
			connect(CMD_SET_SESSION_FILTER);
			sessionFilter.writeObject(dout);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	public ProxyRecorderSettings getProxyRecorderSettings() throws IOException {
		try {
			connect(CMD_GET_PROXY_RECORDER_SETTINGS);
			ProxyRecorderSettings settings = new ProxyRecorderSettings();
			settings.readObject(send());
			return settings;
		} finally {
			disconnect();
		}
	}

	public NtlmConfig getNtlmAuthentication() throws IOException {
		try {
			connect(CMD_GET_NTLM_AUTHENTICATION);
			NtlmConfig ntlmConfig = new NtlmConfig();
			ntlmConfig.readObject(send());
			return ntlmConfig;
		} finally {
			disconnect();
		}
	}

	public PKCS12Container getPkcs12Container() throws IOException {
		try {
			connect(CMD_GET_PKCS12_CONTAINER);
			PKCS12Container container = new PKCS12Container();
			container.readObject(send());
			return container;
		} finally {
			disconnect();
		}
	}

	/**
	 * Replaces the content test of the record with this id.
	 */
	public void setHttpContentTest(long id, HttpContentTest httpContentTest) throws IOException {
		try {
			connect(CMD_SET_HTTP_CONTENT_TEST);
			dout.writeLong(id);
			httpContentTest.writeObject(dout);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	/**
	 * Every string test with the old test strings gets the new ones.
	 */
	public void replaceStringAllHttpContentTests(String oldTestString, String newTestString, String oldTestString2, String newTestString2) throws IOException {
		try {
			connect(CMD_REPLACE_STRING_ALL_HTTP_CONTENT_TESTS);
			ObjectTransfer.writeObjectString(dout, oldTestString);
			ObjectTransfer.writeObjectString(dout, newTestString);
			ObjectTransfer.writeObjectString(dout, oldTestString2);
			ObjectTransfer.writeObjectString(dout, newTestString2);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * Every test of a response with this status (-9999 = any) and content type ("[any]" = any,
	 * null = none) becomes a size test.
	 */
	public void setSizeAllHttpContentTestsStatusAndMime(int sizeDeviation, int status, String mimeType) throws IOException {
		try {
			connect(CMD_SET_SIZE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME);
			dout.writeInt(sizeDeviation);
			dout.writeInt(status);
			ObjectTransfer.writeObjectString(dout, mimeType);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * Switches off the content test of the responses with this status (-9999 = any) and content
	 * type ("[any]" = any, null = none).
	 */
	public void disableAllHttpContentTestsStatusAndMime(int status, String mimeType) throws IOException {
		try {
			connect(CMD_DISABLE_ALL_HTTP_CONTENT_TESTS_STATUS_AND_MIME);
			dout.writeInt(status);
			ObjectTransfer.writeObjectString(dout, mimeType);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * Every test of this status code also accepts the alternate status (below 100 = none).
	 */
	public void applySecondaryStatusForAllPrimaryStatus(int primaryStatus, int alternateStatus) throws IOException {
		try {
			connect(CMD_APPLY_SECONDARY_STATUS_FOR_ALL_PRIMARY_STATUS);
			dout.writeInt(primaryStatus);
			dout.writeInt(alternateStatus);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * Drops the MIME type test of the responses with this content type ("[any]" = all).
	 */
	public void disableAllMimeTypeTests(String mimeType) throws IOException {
		try {
			connect(CMD_DISABLE_ALL_MIME_TYPE_TESTS);
			ObjectTransfer.writeObjectString(dout, mimeType);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	/**
	 * Gives the record with this id its default content test again.
	 */
	public void resetSingleHttpResponseTest(long id) throws IOException {
		try {
			connect(CMD_RESET_SINGLE_HTTP_RESPONSE_TEST);
			dout.writeLong(id);
			send().readBoolean();
		} finally {
			disconnect();
		}
	}

	/**
	 * Gives the responses with this status (-9999 = any) and content type ("[any]" = any,
	 * null = none) their default content test again.
	 */
	public void resetAllHttpResponseTests(int status, String mimeType) throws IOException {
		try {
			connect(CMD_RESET_ALL_HTTP_RESPONSE_TESTS);
			dout.writeInt(status);
			ObjectTransfer.writeObjectString(dout, mimeType);
			send().readInt();
		} finally {
			disconnect();
		}
	}

	private void connect(int command) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
		socket.setSoTimeout(READ_TIMEOUT_MILLIS);
		dout = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		din = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		dout.writeInt(command);
	}

	private DataInputStream send() throws IOException {
		dout.flush();
		return din;
	}

	private void disconnect() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
		socket = null;
		dout = null;
		din = null;
	}

	private static ProxyDataRecord readRecordOrNull(DataInputStream din) throws IOException {
		if (!din.readBoolean()) {
			return null;
		}
		ProxyDataRecord record = new ProxyDataRecord();
		record.readObject(din);
		return record;
	}

}
