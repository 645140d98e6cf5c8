/*
 * Client side of a command protocol spoken with an execution agent over a paired output and input
 * data stream. Each static method writes one command code from the constants below, then its
 * arguments, flushes, and then blocks reading the agent's reply in a fixed layout. The streams are
 * reused from call to call, so each reply must be read completely before the next command; a reply
 * read short or long misaligns every later read. Many job-scoped replies start with a presence
 * flag and map a false flag to null. No method locks the streams, so calls on one pair must not
 * overlap.
 */
package syteto.execagent;

import syteto.collector.CollectorConnectDataItem;
import syteto.keymanager.common.TestKey;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stateless holder of the command codes and one static method per command; it keeps no connection
 * of its own, and the caller supplies the open streams each time.
 */
class ExecAgentCmd {

	/**
	 * Command codes sent as the first int of every request; the agent side must use the same
	 * values, including the negative ones and 101, which lies outside the 1 to 21 run.
	 */
	public static final int CMD_GET_SERVICE_PROVIDER_LOGO = -7;
	public static final int CMD_GET_VIRTUAL_USER_INFO = -6;
	public static final int CMD_GET_PROXY_SNIFFER_VERSION = -5;
	public static final int CMD_GET_EXEC_AGENT_PULIC_KEY = -4;
	public static final int CMD_GET_SYSTEM_TIME = -3;
	public static final int CMD_GET_SYSTEM_SPEED_FACTOR=-2;
	public static final int CMD_GET_OS_TYPE=0;
	public static final int CMD_TRANSMIT_JOB_REQUEST=1;
	public static final int CMD_SET_DYNATRACE_SESSION_NAME=101;
	public static final int CMD_START_JOB=2;
	public static final int CMD_GET_JOB_DIRECTORY=3;
	public static final int CMD_GET_JOB_STATUS=4;
	public static final int CMD_GET_JOB_DIRECTORY_LOOKUP=5;
	public static final int CMD_ACQUIRE_JOB_FILE=6;
	public static final int CMD_GET_JOB_PERFORMANCE_SNAPSHOT=7;
	public static final int CMD_ABORT_RUNNING_JOB=8;
	public static final int CMD_GET_WORKING_DIRECTORY_LOOKUP=10;
	public static final int CMD_GET_JOB_INPUT=11;
	public static final int CMD_DELETE_JOB=12;
	public static final int CMD_DELETE_JOBS=13;
	public static final int CMD_GET_JOB_PERFORMANCE_DATA_RECORDS=14;
	public static final int CMD_GET_USER_THREAD_STEP_SNAPSHOT=15;
	public static final int CMD_GET_SELECTED_DATA_RECORDS=16;
	public static final int CMD_GET_PAGE_INFO_TEXT_OF_URL=17;
	public static final int CMS_EXEC_DATA_COLLECTOR_CALL=20;
	public static final int CMD_EXEC_ADD_REAL_TIME_COMMENT=21;
	
	/**
	 * No arguments follow the code; the reply is read as a byte array through ObjectTransfer.
	 */
	static byte[] getServiceProviderLogo(DataOutputStream dataOutputStream, DataInputStream dataInputStream)throws IOException {
		dataOutputStream.writeInt(CMD_GET_SERVICE_PROVIDER_LOGO);
		dataOutputStream.flush();
		return ObjectTransfer.readObjectByteArray(dataInputStream);
	}

	/**
	 * The result object parses its own fields from the reply, so its readObject must match the
	 * agent's layout.
	 */
	static ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo(DataOutputStream dataOutputStream, DataInputStream dataInputStream)throws IOException {
		dataOutputStream.writeInt(CMD_GET_VIRTUAL_USER_INFO);
		dataOutputStream.flush();
		ExecAgentCmdVirtualUserInfoResult result=new ExecAgentCmdVirtualUserInfoResult();
		result.readObject(dataInputStream);
		return result;
	}

	static String getProxySnifferVersion(DataOutputStream dataOutputStream, DataInputStream dataInputStream) throws IOException {
		dataOutputStream.writeInt(CMD_GET_PROXY_SNIFFER_VERSION);
		dataOutputStream.flush();
		return ObjectTransfer.readObjectString(dataInputStream);
	}

	static String getExecAgentPublicKey(DataOutputStream dataOutputStream, DataInputStream dataInputStream) throws IOException {
		dataOutputStream.writeInt(CMD_GET_EXEC_AGENT_PULIC_KEY);
		dataOutputStream.flush();
		return ObjectTransfer.readObjectString(dataInputStream);
	}

	/**
	 * The reply is a raw 8-byte long from the agent, read without any prefix.
	 */
	static long getSystemTime(DataOutputStream dataOutputStream, DataInputStream dataInputStream) throws IOException {
		dataOutputStream.writeInt(CMD_GET_SYSTEM_TIME);
		dataOutputStream.flush();
		return dataInputStream.readLong();
	}

	/**
	 * The reply is a raw 4-byte float.
	 */
	static float getSystemSpeedFactor(DataOutputStream dataOutputStream, DataInputStream dataInputStream) throws IOException {
		dataOutputStream.writeInt(CMD_GET_SYSTEM_SPEED_FACTOR);
		dataOutputStream.flush();
		return dataInputStream.readFloat();
	}

	static String getOsType(DataOutputStream dataOutputStream, DataInputStream dataInputStream) throws IOException {
		dataOutputStream.writeInt(CMD_GET_OS_TYPE);
		dataOutputStream.flush();
		return ObjectTransfer.readObjectString(dataInputStream);
	}

	/**
	 * The job writes its own request body after the code. The id in the reply is stored back into
	 * the job together with maxVirtualUser, which is never sent to the agent.
	 */
	static int transmitJobRequest(DataOutputStream dataOutputStream, DataInputStream dataInputStream,ExecAgentJob job,int maxVirtualUser) throws IOException {
		dataOutputStream.writeInt(CMD_TRANSMIT_JOB_REQUEST);
		job.transmitJobRequest(dataOutputStream);
		dataOutputStream.flush();
		int jobId=dataInputStream.readInt();
		job.setJobId(jobId,maxVirtualUser);
		return jobId;
	}

	/**
	 * The job id and session name follow the code; the agent answers with a single boolean.
	 */
	static boolean setDynaTraceSessionName(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId,
			String dynaTraceSessionName) throws IOException {
		dataOutputStream.writeInt(CMD_SET_DYNATRACE_SESSION_NAME);
		dataOutputStream.writeInt(jobId);
		ObjectTransfer.writeObjectString(dataOutputStream, dynaTraceSessionName);
		dataOutputStream.flush();
		return dataInputStream.readBoolean();
	}
	
	/**
	 * Ensures a key is set, encrypts the ticket signature, sends the start request and parses the
	 * agent's start result.
	 */
	static ExecAgentStartJobResult startJob(DataOutputStream dataOutputStream, DataInputStream dataInputStream, String executionAgentPublicKey, int jobId, ExecAgentTicket ticket) throws IOException {
		// Runs only while the shared static key is still null; once it is set, later calls skip
		// this block. It finishes before any byte is written, so it cannot leave a partial request
		// on the stream.
		if (ProxySnifferSettings.key == null) {
			TestKey testKey = new TestKey();
			testKey.validate(true, false);
			ProxySnifferSettings.key = testKey.getKey();
		}

		// All parts are encrypted before the command code is written, so a failure during
		// encryption sends nothing.
		byte[][] encryptedTicketLines = null;
		if (ticket != null) {
			String[] ticketLines = Lib.splitString(ticket.getTicketSignature(), 64);
			encryptedTicketLines = new byte[ticketLines.length][];
			// Each 64-character part of the ticket signature is encrypted with the execution agent's public key
			for (int i1 = 0; i1 < ticketLines.length; i1++) {
				encryptedTicketLines[i1] = ExecAgentKeyPair.encryptString(executionAgentPublicKey, ticketLines[i1]);
			}
		}

		dataOutputStream.writeInt(CMD_START_JOB);
		dataOutputStream.writeInt(jobId);
		// Without a ticket, nothing follows the job id. With one, a part count comes first and
		// then each encrypted part as a byte array, in split order.
		if (ticket != null) {
			dataOutputStream.writeInt(encryptedTicketLines.length);
			for (int i1 = 0; i1 < encryptedTicketLines.length; i1++) {
				ObjectTransfer.writeObjectByteArray(dataOutputStream, encryptedTicketLines[i1]);
			}
		}
		dataOutputStream.flush();
		ExecAgentStartJobResult result = new ExecAgentStartJobResult();
		result.readObject(dataInputStream);
		return result;
	}

	static String getJobDirectory(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_JOB_DIRECTORY);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		return ObjectTransfer.readObjectString(dataInputStream);
	}

	static int getJobStatus(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_JOB_STATUS);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		return dataInputStream.readInt();
	}

	/**
	 * The reply is a file count followed by that many items. A count of 0 gives an empty array,
	 * not null.
	 */
	static ExecAgentJobFileItem[] getJobDirectoryLookup(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_JOB_DIRECTORY_LOOKUP);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		int fileCount=dataInputStream.readInt();
		ExecAgentJobFileItem[] jobFiles=new ExecAgentJobFileItem[fileCount];
		for (int i=0; i< fileCount; ++i) {
			jobFiles[i]=new ExecAgentJobFileItem();
			jobFiles[i].readObject(dataInputStream);
		}
		return jobFiles;
	}

	/**
	 * The path is sent as a string after the job id; the file contents come back as one byte
	 * array.
	 */
	static byte[] acquireJobFile(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId, String filePath) throws IOException {
		dataOutputStream.writeInt(CMD_ACQUIRE_JOB_FILE);
		dataOutputStream.writeInt(jobId);
		ObjectTransfer.writeObjectString(dataOutputStream, filePath);
		dataOutputStream.flush();
		return ObjectTransfer.readObjectByteArray(dataInputStream);
	}

	static ExecAgentPerformanceData getJobPerformanceSnapshot(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_JOB_PERFORMANCE_SNAPSHOT);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		// A false flag means the agent has no snapshot for this job, and no further bytes follow.
		boolean exists=dataInputStream.readBoolean();
		if (!exists) {
			return null;
		}
		ExecAgentPerformanceData  performanceSnapshot=new ExecAgentPerformanceData();
		performanceSnapshot.readObject(dataInputStream);
		return performanceSnapshot;
	}

	/**
	 * The reply is a presence flag, then a record count and that many records. Each record is
	 * parsed with false as its flag, where getSelectedDataRecords passes true, so each call must
	 * match what the agent sends for that command.
	 */
	static PerformanceDataRecord[] getJobPerformanceDataRecords(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_JOB_PERFORMANCE_DATA_RECORDS);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		boolean exists=dataInputStream.readBoolean();
		if (!exists) {
			return null;
		}
		int recordCount=dataInputStream.readInt();
		PerformanceDataRecord[] performanceDataRecords=new PerformanceDataRecord[recordCount];
		for (int i=0; i< recordCount; ++i) {
			performanceDataRecords[i]=new PerformanceDataRecord();
			performanceDataRecords[i].readObject(dataInputStream, false, "V4.2-A");
		}
		return performanceDataRecords;
	}

	/**
	 * The index is sent after the job id; a false flag yields null and no text follows.
	 */
	static String getPageInfoTextOfUrl(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId, int index) throws IOException {
		dataOutputStream.writeInt(CMD_GET_PAGE_INFO_TEXT_OF_URL);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.writeInt(index);
		dataOutputStream.flush();
		boolean exists=dataInputStream.readBoolean();
		if (!exists) {
			return null;
		}
		return ObjectTransfer.readObjectString(dataInputStream);
	}

	/**
	 * The reply is a presence flag, then a thread count and one int per thread, kept in the order
	 * they arrive.
	 */
	static int[] getUserThreadStepSnapshot(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_USER_THREAD_STEP_SNAPSHOT);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		boolean exists=dataInputStream.readBoolean();
		if (!exists) {
			return null;
		}
		int threadCount=dataInputStream.readInt();
		int[] userThreadStepSnapshot=new int[threadCount];
		for (int i=0; i<threadCount; ++i) {
			userThreadStepSnapshot[i]=dataInputStream.readInt();
		}
		return userThreadStepSnapshot;
	}

	static PerformanceDataRecord[] getSelectedDataRecords(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId, int fromDataRecord, int toDataRecord) throws IOException {
		dataOutputStream.writeInt(CMD_GET_SELECTED_DATA_RECORDS);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.writeInt(fromDataRecord);
		dataOutputStream.writeInt(toDataRecord);
		dataOutputStream.flush();
		// Unlike getJobPerformanceDataRecords, no count follows the flag.
		boolean exists=dataInputStream.readBoolean();
		if (!exists) {
			return null;
		}
		// The array size comes from the requested range, not from the reply, so the agent must
		// send exactly that many records. Example: from 5 to 9 gives 9-5+1 = 5 records, stored at
		// indices 0 to 4 through i-fromDataRecord.
		PerformanceDataRecord[] performanceDataRecords=new PerformanceDataRecord[toDataRecord-fromDataRecord+1];
		for (int i=fromDataRecord; i<=toDataRecord; ++i) {
			performanceDataRecords[i-fromDataRecord]=new PerformanceDataRecord();
			performanceDataRecords[i-fromDataRecord].readObject(dataInputStream, true, "V4.2-A");
		}
		return performanceDataRecords;
	}

	static boolean abortRunningJob(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_ABORT_RUNNING_JOB);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		return dataInputStream.readBoolean();
	}

	/**
	 * Same reply layout as getJobDirectoryLookup, but no job id is sent.
	 */
	static ExecAgentJobFileItem[] getWorkingDirectoryLookup(DataOutputStream dataOutputStream, DataInputStream dataInputStream) throws IOException {
		dataOutputStream.writeInt(CMD_GET_WORKING_DIRECTORY_LOOKUP);
		dataOutputStream.flush();
		int fileCount=dataInputStream.readInt();
		ExecAgentJobFileItem[] jobFiles=new ExecAgentJobFileItem[fileCount];
		for (int i=0; i< fileCount; ++i) {
			jobFiles[i]=new ExecAgentJobFileItem();
			jobFiles[i].readObject(dataInputStream);
		}
		return jobFiles;
	}

	/**
	 * A true flag is followed by a full serialized job, which a fresh ExecAgentJob reads for
	 * itself.
	 */
	static ExecAgentJob getJobInput(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_GET_JOB_INPUT);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		boolean exists=dataInputStream.readBoolean();
		if (!exists) {
			return null;
		}
		ExecAgentJob  jobInput=new ExecAgentJob();
		jobInput.readObject(dataInputStream);
		return jobInput;
	}

	static boolean deleteJob(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId) throws IOException {
		dataOutputStream.writeInt(CMD_DELETE_JOB);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.flush();
		return dataInputStream.readBoolean();
	}

	/**
	 * The id count is sent first, then each id; one boolean answers for the whole batch. An empty
	 * array sends a count of 0.
	 */
	static boolean deleteJobs(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int[] jobIds) throws IOException {
		dataOutputStream.writeInt(CMD_DELETE_JOBS);
		dataOutputStream.writeInt(jobIds.length);
		for (int i=0; i<jobIds.length; ++i) {
			dataOutputStream.writeInt(jobIds[i]);
		}
		dataOutputStream.flush();
		return dataInputStream.readBoolean();
	}

	/**
	 * The connect item writes itself before the call string. The reply bytes are turned into text
	 * with the platform default charset, and a null byte array gives a null result.
	 */
	static String execDataCollectorCall(DataOutputStream dataOutputStream, DataInputStream dataInputStream, CollectorConnectDataItem collectorConnectDataItem, String collectorCall) throws IOException {
		dataOutputStream.writeInt(CMS_EXEC_DATA_COLLECTOR_CALL);
		collectorConnectDataItem.writeObject(dataOutputStream);
		ObjectTransfer.writeObjectString(dataOutputStream, collectorCall);
		dataOutputStream.flush();
		byte[] responseData=ObjectTransfer.readObjectByteArray(dataInputStream);
		if (responseData==null) {
			return null;
		}
		return new String(responseData);
	}

	/**
	 * The job id, the 8-byte time and the comment string are sent in that order; the agent replies
	 * with one boolean.
	 */
	static boolean addRealTimeComment(DataOutputStream dataOutputStream, DataInputStream dataInputStream, int jobId, long time, String comment) throws IOException {
		dataOutputStream.writeInt(CMD_EXEC_ADD_REAL_TIME_COMMENT);
		dataOutputStream.writeInt(jobId);
		dataOutputStream.writeLong(time);
		ObjectTransfer.writeObjectString(dataOutputStream, comment);
		dataOutputStream.flush();
		return dataInputStream.readBoolean();
	}
}
